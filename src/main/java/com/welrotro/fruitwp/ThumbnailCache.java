package com.welrotro.fruitwp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/** The app's decoded photos, keyed by asset path. */
public final class ThumbnailCache
{
	private static ThumbnailCache instance;
	private final LruCache<String, BitmapDrawable> drawables;

	private ThumbnailCache()
	{
		// Sized in kilobytes: an eighth of what the VM may use.
		drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8192))
		{
			@Override
			protected int sizeOf(String path, BitmapDrawable drawable)
			{
				return drawable.getBitmap().getByteCount() / 1024 + 1;
			}
		};
	}

	public static synchronized ThumbnailCache getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ThumbnailCache();
		}

		return instance;
	}

	/** Returns the cached drawable, or starts the task that loads it and returns null. */
	public BitmapDrawable get(String path, ThumbnailLoadTask task)
	{
		BitmapDrawable drawable = drawables.get(path);

		if (drawable == null)
		{
			task.execute();
		}

		return drawable;
	}

	void put(String path, BitmapDrawable drawable)
	{
		drawables.put(path, drawable);
	}
}
