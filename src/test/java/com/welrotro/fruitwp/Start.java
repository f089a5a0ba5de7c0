/*
 * Launches the gallery in Robolectric with native graphics and waits until every thumbnail the
 * adapter counts is drawn. It then renders the whole window into a bitmap and writes that bitmap
 * to a PNG file.
 */
package com.welrotro.fruitwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): launches the app in its host, Robolectric, and saves the screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Gallery204284 gallery = GalleryTest.launch();
		// Positions with no bound holder count as not loaded, so the wait holds only once every
		// item is laid out with its bitmap.
		GalleryTest.await(() -> GalleryTest.thumbnailsLoaded(gallery.recyclerView,
				gallery.adapter.getItemCount()));
		View screen = gallery.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so it holds the whole window, toolbar included.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));

		try (OutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
