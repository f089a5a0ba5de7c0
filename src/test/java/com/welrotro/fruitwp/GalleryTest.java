/*
 * Drives the app from its manifest's launcher activity and checks the gallery grid, the pager it
 * opens, the long-press wallpaper and share actions, the storage permission flow and the asset
 * provider. Each test launches the gallery, acts through the activity's public callbacks and reads
 * the outcome from Robolectric shadows: started intents, requested permissions, dialogs, toasts
 * and the wallpaper bitmap. Thumbnails decode on background tasks, so tests that need them poll
 * through await. Exported and shared files are compared byte for byte with the asset they came
 * from.
 */
package com.welrotro.fruitwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	/**
	 * The asset folder that the pager builds its page paths from, so paths built here match the
	 * pages' tags.
	 */
	static final String GALLERY = "Gallery204284/gallery_0/";

	/** Starts the launcher activity that the manifest names, as Android does. */
	static Gallery204284 launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The launcher class is read from the manifest's launch intent, so the cast below fails if
		// another activity becomes the launcher.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup takes the activity through creation to resumed and visible, so its views and view
		// holders exist on return.
		return (Gallery204284) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Lets background work and the UI thread run until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 250 times at 20 ms, about five seconds in all, before the final assertion
		// decides.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			// Idling the main looper runs the onPostExecute callbacks that finished background
			// decodes have posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static boolean hasImage(ImageView view)
	{
		// An empty view and a drawable without a bitmap both count as not loaded.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	static boolean thumbnailsLoaded(RecyclerView recycler, int count)
	{
		for (int i = 0; i < count; i++)
		{
			RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
			// A position with no bound holder counts as not loaded, so every position up to count
			// must be laid out.
			if (holder == null || !hasImage(holder.itemView.findViewById(R.id.thumbnail)))
			{
				return false;
			}
		}
		return true;
	}

	static byte[] asset(String name) throws Exception
	{
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(GALLERY + name))
		{
			return in.readAllBytes();
		}
	}

	static MenuItem menuItem(Gallery204284 gallery, int position, int group)
	{
		// Builds the long-press menu the way the framework does, by asking the cell's view to fill
		// a context menu.
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++)
		{
			// Items are matched by group; the first match is returned, or null if the group is
			// absent.
			if (menu.getItem(i).getGroupId() == group)
			{
				return menu.getItem(i);
			}
		}
		return null;
	}

	static Intent startedChooserTarget(Activity activity)
	{
		// getNextStartedActivity removes the intent from the shadow's queue; the chooser carries
		// the real target in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static File exported(String name)
	{
		// Exports are expected in a folder under the shared Pictures directory.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Cute Fruit Wallpaper/" + name);
	}

	@Test
	public void galleryShowsTitleAndOneLoadedThumbnailPerIndexEntry() throws Exception
	{
		// Other tests fill the app's one cache: start from an empty one, as the app does.
		Field cache = ThumbnailCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		// With the static field null, getInstance builds a fresh cache on its next call.
		cache.set(null, null);
		Gallery204284 gallery = launch();
		String[] files = gallery.getResources().getStringArray(R.array.Gallery204284_photo_index_files);
		RecyclerView recycler = gallery.findViewById(R.id.recycler);

		assertEquals(gallery.getString(R.string.Gallery204284_activity_title),
				((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
		// The gallery is the top page, so Up must be off.
		assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
		assertEquals(files.length, recycler.getAdapter().getItemCount());
		await(() -> thumbnailsLoaded(recycler, files.length));

		// Now cached: a new gallery shows them at once.
		Gallery204284 again = launch();
		// There is no await here: the second gallery finds every thumbnail in the shared cache and
		// binds it at once.
		assertTrue(thumbnailsLoaded(again.recyclerView, files.length));
	}

	@Test
	public void tapOpensPagerOnThatPhotoAndUpReturnsToGallery() throws Exception
	{
		Gallery204284 gallery = launch();
		// Tapping the third cell must start the pager with index_position 2.
		gallery.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery204284_Content.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("index_position", -1));

		// The pager is built from the gallery's own intent, as the system would start it.
		Gallery204284_Content content = Robolectric.buildActivity(Gallery204284_Content.class, intent)
				.setup().get();
		ViewPager pager = content.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		String path = GALLERY + content.getResources().getStringArray(R.array.Gallery204284_photo_files)[2];
		// The page is found by the asset path that the pager sets as its tag.
		ImageView page = pager.findViewWithTag(path);
		await(() -> hasImage(page));

		assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Up must return true, start the gallery with CLEAR_TOP and finish the pager.
		assertTrue(content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		Intent up = shadowOf(content).getNextStartedActivity();
		assertEquals(Gallery204284.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(content.isFinishing());
	}

	@Test
	public void longPressMenuHoldsWallpaperAndShareForThatPosition() throws Exception
	{
		Gallery204284 gallery = launch();
		// Both the wallpaper group, 1, and the share group, 3, carry the cell's adapter position
		// as the item id.
		assertEquals(3, menuItem(gallery, 3, 1).getItemId());
		assertEquals(3, menuItem(gallery, 3, 3).getItemId());
	}

	@Test
	public void wallpaperExportsPhotoUnderNextFreeNameAndStartsSetAsChooser() throws Exception
	{
		// The permission is granted before launch, so the export runs without a request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery204284 gallery = launch();
		String name = gallery.getResources().getStringArray(R.array.Gallery204284_photo_files)[1];

		assertTrue(gallery.onContextItemSelected(menuItem(gallery, 1, 1)));
		Intent attach = startedChooserTarget(gallery);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The chooser's data points into MediaStore images, where the exported copy is recorded.
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		assertArrayEquals(asset(name), Files.readAllBytes(exported("wallpaper.jpg").toPath()));

		// A second export of the same photo finds wallpaper.jpg taken and must write
		// wallpaper1.jpg.
		gallery.onContextItemSelected(menuItem(gallery, 1, 1));
		assertArrayEquals(asset(name), Files.readAllBytes(exported("wallpaper1.jpg").toPath()));
	}

	@Test
	public void wallpaperAsksForStorageAndResumesTheSamePhotoOnlyOnGrant() throws Exception
	{
		Gallery204284 gallery = launch();
		String name = gallery.getResources().getStringArray(R.array.Gallery204284_photo_files)[4];
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		gallery.onContextItemSelected(menuItem(gallery, 4, 1));
		// Without the permission, a request with code 2 goes out in place of the export.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		// Drains the queue so the null check below sees only what follows the denial.
		shadowOf(gallery).getNextStartedActivity();
		gallery.onRequestPermissionsResult(2, storage, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(gallery).getNextStartedActivity());

		// On grant, the photo picked before the request, position 4, is exported and the chooser
		// starts.
		gallery.onRequestPermissionsResult(2, storage, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Intent.ACTION_ATTACH_DATA, startedChooserTarget(gallery).getAction());
		assertArrayEquals(asset(name), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
	}

	@Test
	public void rationaleDialogAsksForStorageOnOk() throws Exception
	{
		Gallery204284 gallery = launch();
		// With a rationale due, a dialog comes first and no request goes out until its OK button
		// is pressed.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

		gallery.onContextItemSelected(menuItem(gallery, 2, 1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNull(shadowOf(gallery).getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's follow-up work is posted, so the looper runs it before the request is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withoutSetAsTargetWallpaperIsSetFromAssetAndToastedOnce() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With checkActivities on, an intent that nothing resolves is not started, so the app must
		// fall back to setting the wallpaper through WallpaperManager.
		shadowOf(app).checkActivities(true);
		Gallery204284 gallery = launch();

		gallery.onContextItemSelected(menuItem(gallery, 0, 1));
		assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		// Two wallpaper-changed broadcasts must still yield only one toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutSetAsTargetOnAmazonOnlyTheNoticeShows() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app).checkActivities(true);
		// The Amazon manufacturer makes DeviceCompat.needsSetAsNotice true.
		ShadowBuild.setManufacturer("Amazon");
		Gallery204284 gallery = launch();

		gallery.onContextItemSelected(menuItem(gallery, 0, 1));
		// On Amazon the app only shows the notice, so no wallpaper bitmap is set.
		assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals(app.getString(R.string.set_as_notice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareStreamsThePhotoThroughTheAppsProvider() throws Exception
	{
		Gallery204284 gallery = launch();
		String name = gallery.getResources().getStringArray(R.array.Gallery204284_photo_files)[0];

		assertTrue(gallery.onContextItemSelected(menuItem(gallery, 0, 3)));
		Intent send = startedChooserTarget(gallery);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream URI is served by FileAssetProvider, so reading it goes through openAssetFile.
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = gallery.getContentResolver().openInputStream(stream))
		{
			assertArrayEquals(asset(name), in.readAllBytes());
		}

		try
		{
			// A path that names no asset must surface as FileNotFoundException.
			gallery.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
			// Reached only if the missing asset opened.
			assertTrue("a missing asset opened", false);
		}
		catch (FileNotFoundException expected)
		{
		}
	}
}
