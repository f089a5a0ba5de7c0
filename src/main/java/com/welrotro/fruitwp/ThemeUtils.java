package com.welrotro.fruitwp;

import android.content.Context;

final class ThemeUtils
{

	/** The theme that the manifest gives the app. */
	static int getThemeId(Context context)
	{
		return context.getApplicationInfo().theme;
	}
}
