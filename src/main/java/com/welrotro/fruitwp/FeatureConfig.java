package com.welrotro.fruitwp;

/** Build switches of this app. */
final class FeatureConfig
{

	static boolean isWallpaperDisabled()
	{
		return false;
	}
}
