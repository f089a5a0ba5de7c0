package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that is not in the SDK 35 host: Robolectric 4.18.1's
 * WallpaperManager shadow names it in two method signatures, and WallpaperManager cannot load
 * without it. Nothing calls it.
 */
public final class WallpaperDescription
{
}
