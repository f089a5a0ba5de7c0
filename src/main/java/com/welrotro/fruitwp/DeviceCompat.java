package com.welrotro.fruitwp;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

/** Device rules for setting the wallpaper, read from android.os.Build. */
final class DeviceCompat
{

	/** From Android 2.1 on, the system's "Set as" targets crop the photo to the screen. */
	static boolean prefersSetAsChooser()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}

	/** Amazon's devices have no "Set as" targets and keep the wallpaper to themselves. */
	static boolean needsSetAsNotice()
	{
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	static void showSetAsNotice(Activity activity)
	{
		Toast.makeText(activity, R.string.set_as_notice, Toast.LENGTH_LONG).show();
	}
}
