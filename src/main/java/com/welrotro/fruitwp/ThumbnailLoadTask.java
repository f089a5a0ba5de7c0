package com.welrotro.fruitwp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Decodes an asset photo off the UI thread into the ThumbnailCache and its ImageView. */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
	private final ImageView imageView;
	private final String path;
	private final Context context;

	public ThumbnailLoadTask(ImageView imageView, String path)
	{
		this.imageView = imageView;
		this.path = path;
		this.context = imageView.getContext().getApplicationContext();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params)
	{
		try (InputStream in = context.getAssets().open(path))
		{
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeStream(in));
			ThumbnailCache.getInstance(context).put(path, drawable);
			return drawable;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable)
	{
		// A recycled view may be waiting for another path by now.
		if (drawable != null && path.equals(imageView.getTag()))
		{
			imageView.setImageDrawable(drawable);
		}
	}
}
