/*
 * Starts the given intent from the given activity, without wrapping it.
 */
package com.welrotro.fruitwp;

import android.app.Activity;
import android.content.Intent;

final class ActivityStarter
{

	static void start(Activity activity, Intent intent)
	{
		activity.startActivity(intent);
	}
}
