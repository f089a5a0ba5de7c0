package com.welrotro.fruitwp;

import android.app.Activity;
import android.widget.LinearLayout;

/** Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the layout as it is. */
final class ContentAds
{

	static void load(Activity activity, LinearLayout layout)
	{
	}
}
