/*
 * Shows a grid of photos bundled as assets and lets the user open one in a detail screen, set it
 * as the wallpaper, or share it. The activity builds a RecyclerView whose adapter reads file names
 * from a string array and gets thumbnails from a shared cache. A tap reaches the activity through
 * the IndexItemListener openDetail callback, and a long press builds a context menu whose group id
 * chooses the action. Setting a wallpaper first checks the external-storage write permission. It
 * then either streams the asset straight into WallpaperManager, or copies it to the public
 * pictures directory, registers it with MediaStore and offers a "Set as" chooser. The
 * wallpaperPending flag links the direct path to a receiver registered in onCreate, which shows a
 * success toast when the system reports a wallpaper change.
 */
package com.welrotro.fruitwp;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery204284 extends AndromoActivity implements IndexItemListener
{

	/**
	 * Both flags are static so the nested ThumbnailHolder can read them without an activity
	 * reference; they decide whether a context menu is attached and which entries it gets.
	 */
	private static boolean wallpaperEnabled = !FeatureConfig.isWallpaperDisabled();
	private static boolean shareEnabled = true;
	Gallery204284.ThumbnailAdapter adapter;
	/**
	 * Passed to requestPermissions; the value 2 matches the case that onRequestPermissionsResult
	 * handles to resume a pending wallpaper request.
	 */
	int permissionRequestCode;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * -1 means the theme has not been resolved yet; onCreate looks it up only in that case.
	 */
	int themeId;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	/**
	 * Position of the photo waiting on the permission answer; stored before the request and read
	 * again in onRequestPermissionsResult.
	 */
	private int pendingPosition;
	private int selectedIndex;
	private final BroadcastReceiver wallpaperReceiver;
	/**
	 * Set only by the direct WallpaperManager paths; the receiver clears it after its toast, and
	 * an IOException clears it without one.
	 */
	private boolean wallpaperPending;
	/**
	 * columnWidth and spanCount are derived from the display size in onCreate and then give the
	 * thumbnail size and the grid's column count.
	 */
	private int columnWidth;
	private int spanCount;
	/**
	 * 0 selects a linear list and 1 a grid; any other value falls back to a linear list.
	 */
	private int layoutMode;

	
	public Gallery204284()
	{
		themeId = -1;
		selectedIndex = -1;
		wallpaperPending = false;
		// Created per instance because the receiver is an inner class that reads and clears this
		// activity's wallpaperPending.
		wallpaperReceiver = new WallpaperReceiver();
		columnWidth = 0;
		spanCount = 0;
		layoutMode = 1;
	}
	
	private Uri exportPhoto(int index, boolean forWallpaper)
	{
		String assetName = assetPath(index);

		if (assetName != "")
		{
			Uri uri = Uri.parse(assetName);

			if (uri != null)
			{
				// Pull apart full URI into filename and extension.
				String fName = uri.getLastPathSegment();
				// The extension keeps its dot, so a segment such as "pear.png" gives ".png".
				String ext = fName.substring(fName.lastIndexOf("."));
				String newName = "image";

				if (forWallpaper)
				{
					newName = "wallpaper";

					if (fName != null && !"".equals(fName))
					{
						ext = fName.substring(fName.lastIndexOf("."));
						fName = newName;
					}
					else
					{
						fName = newName;
						ext = ".jpg";
					}
				}
				else
				{
					if (fName == null || "".equals(fName))
					{
						ext = ".jpg";
						fName = newName;
					}
				}

				// Find the system standard (public) pictures directory
				// so that we can save the bundled image asset file
				// there so that it's available to the system wallpaper
				// and image chooser intents.
				File path;

				// Below API 8 there is no public-directory getter, so the same Pictures subfolder
				// is built by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					path = new File(
							Environment
									.getExternalStoragePublicDirectory(
											Environment.DIRECTORY_PICTURES),
							File.separator + "Cute Fruit Wallpaper");
				}
				else
				{
					path = new File(Environment
							.getExternalStorageDirectory() + File.separator
							+ "Pictures" + File.separator + "Cute Fruit Wallpaper");
				}

				if (!path.exists())
				{
					// The result of mkdirs is not checked; if the folder is missing, opening the
					// output stream in copyAsset throws an IOException, which the catch below
					// turns into a null result.
					path.mkdirs();
				}

				String strPath = path.getAbsolutePath();

				if (strPath != null)
				{
					strPath = uniqueFilePath(strPath, fName, ext);
				}

				Uri fileUri = null;
				File newFile = null;

				if (strPath != null)
				{
					fileUri = Uri.parse(strPath);

					if (fileUri != null)
					{
						newFile = new File(fileUri.getPath());
					}
				}

				if (newFile != null)
				{
					try
					{
						AssetManager assetManager = getResources().getAssets();
						// openFd only works for assets stored uncompressed in the APK; for a
						// compressed asset it throws an IOException, which takes the same cleanup
						// path as a failed copy.
						AssetFileDescriptor afd = assetManager.openFd(assetName);
						copyAsset(afd, newFile);

						// Scanning the new file lets MediaStore, and through it gallery and
						// chooser apps, find the exported image.
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								fileUri);
						sendBroadcast(intent);
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
						// A failed copy leaves no file to hand on: drop what was written.
						newFile.delete();
						fileUri = null;
					}
				}

				return fileUri;
			}
		}

		return null;
	}

	/**
	 * Returns the MediaStore content Uri for file, built as EXTERNAL_CONTENT_URI plus the row id,
	 * by matching the DATA column against the absolute path. With no match it inserts a row
	 * holding only DATA if the file exists, and otherwise returns null. The insert covers the case
	 * where the scan requested by exportPhoto has not finished, because sendBroadcast returns
	 * before any receiver runs.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file)
	{
		String filePath = file.getAbsolutePath();

		Cursor imageCursor = context
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]
						{ MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=? ",
						new String[]
						{ filePath }, null);

		if (imageCursor != null && imageCursor.moveToFirst())
		{
			int id = imageCursor.getInt(imageCursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			// The cursor is closed on both the found and not-found paths before anything is
			// returned.
			imageCursor.close();
			return Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));
		}

		if (imageCursor != null)
		{
			imageCursor.close();
		}

		if (file.exists())
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		else
		{
			return null;
		}
	}

	private static String uniqueFilePath(String path, String baseName,
			String ext)
	{
		String fileName = baseName + ext;
		int start = 0;
		File file = new File(path, fileName);

		while (file.exists())
		{
			fileName = baseName + (++start) + ext;
			file = new File(path, fileName);
		}

		return "file://" + path + File.separator + fileName;
	}

	/**
	 * Streams the asset into dest in 8 KiB chunks. Both streams are closed in finally, and any
	 * read, write or close IOException is logged and rethrown so that exportPhoto can delete the
	 * partial file and return null.
	 */
	private static void copyAsset(AssetFileDescriptor fd, File dest)
			throws IOException
	{
		InputStream in = null;
		OutputStream out = null;

		try
		{
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			int len = 0;

			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a grid position to the full-size asset path "Gallery204284/gallery_0/<name>" using the
	 * photo_files array, or "" for an empty entry. The index must be within that array. The
	 * adapter counts items from a different array, so the two arrays have to line up entry for
	 * entry.
	 */
	private String assetPath(int index)
	{
		String assetPath = "";
		String[] fileNames = getResources().getStringArray(R.array.Gallery204284_photo_files);

		if (fileNames[index] != "")
		{
			assetPath = "Gallery204284" + "/" + "gallery_0" + "/" + fileNames[index];
		}

		return assetPath;
	}

	/**
	 * Sets the wallpaper directly only below Gingerbread and when DeviceCompat does not prefer the
	 * chooser; in every other case it hands off to openSetWallpaperIntent. wallpaperPending is
	 * raised before setStream so that the resulting WALLPAPER_CHANGED broadcast produces the
	 * success toast.
	 */
	private void setWallpaper(int index)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceCompat.prefersSetAsChooser())
			{
				String assetName = assetPath(index);

				if (assetName != "")
				{
					try
					{
						wallpaperPending = true;

						InputStream stream = getResources().getAssets()
								.open(assetName);
						try
						{
							WallpaperManager manager = WallpaperManager
									.getInstance(this);
							manager.setStream(stream);
						}
						finally
						{
							stream.close();
						}

						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						// Clearing the flag here keeps a later, unrelated wallpaper change from
						// showing a success toast.
						wallpaperPending = false;
						String toastText = getString(R.string.failed_to_set_wallpaper);
						Toast.makeText(this, toastText, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else
			{
				openSetWallpaperIntent(index);
			}
		}
	}

	/**
	 * Exports the asset, resolves the exported file to a MediaStore Uri, and offers it through an
	 * ACTION_ATTACH_DATA chooser with read and write grants on that Uri. If no MediaStore Uri can
	 * be obtained, nothing happens. If no activity can take the chooser, it shows DeviceCompat's
	 * notice or falls back to setting the wallpaper directly.
	 */
	private void openSetWallpaperIntent(int index)
	{
		if (wallpaperEnabled)
		{
			String assetName = assetPath(index);

			if (assetName != "")
			{
				// Export the image to the filesystem to make it accessible
				// to the system image chooser and wallpaper chooser intents.
				Uri imageUri = exportPhoto(index, wallpaperEnabled);
				File file = imageUri != null ? new File(imageUri.getPath()) : null;
				Uri mediaUri = file != null ? findOrInsertMediaUri(this, file) : null;

				if (mediaUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
									Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try
					{
						startActivity(chooser);
					}
					catch (ActivityNotFoundException e)
					{
						// No "Set as" options were found.
						if (DeviceCompat.needsSetAsNotice())
						{
							DeviceCompat.showSetAsNotice(this);
						}
						else
						{
							// Fall back to setting the wallpaper directly.
							try
							{
								if (assetName != "")
								{
									try
									{
										// Same steps as the direct path in setWallpaper, so the
										// receiver's toast still follows a successful set.
										wallpaperPending = true;

										InputStream stream = getResources().getAssets()
												.open(assetName);
										try
										{
											WallpaperManager manager = WallpaperManager
													.getInstance(this);
											manager.setStream(stream);
										}
										finally
										{
											stream.close();
										}

										getActivityTitleForAnalytics();
									}
									catch (IOException ioe)
									{
										wallpaperPending = false;
										String toastText = getString(R.string.failed_to_set_wallpaper);
										Toast.makeText(this, toastText, Toast.LENGTH_LONG)
												.show();
									}
								}
							}
							catch (NullPointerException npe)
							{
								// NOP
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the detail activity class by name at runtime and starts it with the tapped position in
	 * the "index_position" extra. If the class cannot be found, the tap does nothing.
	 */
	@Override
	public final void openDetail(int position)
	{
		String detailClassName = "com.welrotro.fruitwp.Gallery204284_Content";
		final Class<?> activityClass;

		try
		{
			activityClass = Class.forName(detailClassName);

			final Intent intent = new Intent(Gallery204284.this,
					activityClass);
			// CLEAR_TOP brings an existing instance of the detail activity forward and clears the
			// activities above it in the task, instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add index position so the content pager (activity) will open with
			// the correct selected tab.
			intent.putExtra("index_position", position);
			ActivityStarter.start(this, intent);
		}
		catch (ClassNotFoundException e)
		{
			// NOP
		}
	}
 
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery204284_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		// Use custom theme to determine whether parent page is reachable.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		
		super.onBackPressed();
	}

	/**
	 * The item id carries the adapter position and the group id carries the action, both set in
	 * onCreateContextMenu: 1 sets the wallpaper, 3 shares, and 2 is consumed with no action. A
	 * position of -1 goes to super instead.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Get the menuentry item extra info... i.e. the int data.
		int position = item.getItemId();

		if (position != -1)
		{
			// Return true if consumed.
			switch (item.getGroupId())
			{
				case 1:
					// Set as wallpaper.
					if (wallpaperEnabled)
					{
						// The request code and pendingPosition are stored before the check because
						// the permission answer arrives later in onRequestPermissionsResult, which
						// reads both.
						permissionRequestCode = 2;

						// Get access rights to write to external storage.
						pendingPosition = position;
						int permissionCheck = ContextCompat
								.checkSelfPermission(this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if (permissionCheck != PackageManager.PERMISSION_GRANTED)
						{
							// Explain to the user why we need to write to
							// external storage before launching the request.
							if (ActivityCompat
									.shouldShowRequestPermissionRationale(
											this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String message = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener confirmListener =
										new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												// Show permission request.
												if (which == DialogInterface.BUTTON_POSITIVE)
												{
													ActivityCompat.requestPermissions(Gallery204284.this,
															new String[]
															{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
															permissionRequestCode);
												}
											}
										};

								// Both buttons share one listener, and only the positive button
								// starts the request, so Cancel drops the pending wallpaper
								// action.
								AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message)
										.setPositiveButton(android.R.string.ok, confirmListener)
										.setNegativeButton(android.R.string.cancel, confirmListener)
										.create();

								dialog.show();
							}
							else
							{

								ActivityCompat
										.requestPermissions(
												this,
												new String[]
												{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
												permissionRequestCode);
							}
						}
						else
						{
							// Permission is already held, so the wallpaper is set at once without
							// waiting for a callback.
							setWallpaper(pendingPosition);
						}
					}

					return true;
				case 2:
					return true;
				case 3:
					// Share

					if (shareEnabled)
					{
						Intent intent = null;
						// Shares through a content Uri built from the provider authority and the
						// asset path, so no file is exported and no storage permission is needed;
						// the MIME type is image/jpeg whatever the file's extension.
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String assetName = assetPath(position);

						if (assetName != "")
						{
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://com.welrotro.fruitwp.provider.FileAssetProvider/"
											.concat(assetName)));
							intent = Intent.createChooser(shareIntent,
									getString(R.string.share_using));
						}

						// intent stays null when the asset path is empty, and then no chooser is
						// started.
						if (intent != null)
						{
							startActivity(intent);
						}
					}

					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before anything else in onCreate and unregistered in onDestroy, so the
		// receiver lives exactly as long as the activity.
		registerReceiver(wallpaperReceiver, filter);

		if (themeId == -1)
		{
			themeId = ThemeUtils.getThemeId(this);
		}
		
		setToolbarTitle(R.string.Gallery204284_activity_title);
		
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			// Get the screen display height and width.
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			
			// A third of the shorter screen side is the target width, and the span count is
			// rounded up so that columns never exceed it. Portrait 1080×1920: min(360,640)=360,
			// 1080/360=3, 3<3.0 fails, so 3 columns of 360. Landscape 1920×1080: 360 again,
			// 1920/360=5 but 5<5.33, so 6 columns of 1920/6=320.
			columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
			spanCount = display.getWidth()/columnWidth;
			
			if (spanCount < (((double)display.getWidth())/columnWidth))
			{
				spanCount = spanCount + 1;
			}
			columnWidth = display.getWidth()/spanCount;
			
			// The RecyclerView's own size does not depend on its items, so adapter changes can
			// skip a full relayout.
			recyclerView.setHasFixedSize(true);
			
			switch (layoutMode)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			
			recyclerView.setLayoutManager(layoutManager);
			
			// columnWidth becomes the edge of each square thumbnail, and the activity itself
			// receives taps as the IndexItemListener.
			adapter = new ThumbnailAdapter(this, columnWidth, this);
			
			if (layoutMode == 1)
			{
				// Spacing between cells is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			
			recyclerView.setAdapter(adapter);
			
		}

		// Content [ads] section.
		ContentAds.load(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Content [ads] section.
		ContentAds.load(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause()
	{
		
		super.onPause();
	}

	/**
	 * Case 2 resumes the wallpaper request stored in pendingPosition. An empty grantResults, which
	 * an interrupted request can produce, is treated like a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				// This request is used to get permission to save files to
				// external storage.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setWallpaper(pendingPosition);
				}
				else
				{
					// Permission denied, so we can't use external storage or
					// save the photo.
				}

				break;
			}

			default:

				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onResume()
	{
		
		super.onResume();
	}

	@Override
	public void onStart()
	{
		
		super.onStart();
	}

	@Override
	public void onStop()
	{
		
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		// Set content view.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Reacts to every WALLPAPER_CHANGED broadcast while it is registered, but shows a toast only
	 * when this activity started the change directly, then clears the flag so each set gives one
	 * toast.
	 */
	final class WallpaperReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				String toastText = context
						.getString(R.string.wallpaper_set_successfully);
				Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Supplies one grid cell per entry in the photo_index_files array. It is static, so it holds
	 * no implicit activity reference and reaches the activity only through the listener it is
	 * given.
	 */
	public static final class ThumbnailAdapter extends
			RecyclerView.Adapter<Gallery204284.ThumbnailAdapter.ThumbnailHolder>
	{
		String[] photoFiles;
		private final LayoutInflater inflater;
		private int thumbnailSize;
		Resources resources;
		private ThumbnailCache thumbnailCache;
		private IndexItemListener itemClickListener;
		private int arrayResId;

		public ThumbnailAdapter(Context context, int size,
				IndexItemListener itemClickListener)
		{
			this.inflater = LayoutInflater.from(context);
			this.arrayResId = R.array.Gallery204284_photo_index_files;
			// One cache instance is obtained from the context, so thumbnails loaded here can be
			// reused by other users of ThumbnailCache.
			this.thumbnailCache = ThumbnailCache.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = this.resources.getStringArray(this.arrayResId);
			this.thumbnailSize = size;
			this.itemClickListener = itemClickListener;
		}

		@Override
		public int getItemCount()
		{
			return this.photoFiles.length;
		}

		@Override
		public void onBindViewHolder(ThumbnailHolder holder, int position)
		{
			if (holder != null && holder.thumbnail != null)
			{
				// Build asset path for thumbnails... We just need to
				// create our own to point at our assets rather than
				// using the resource path.
				String path = "Gallery204284/gallery_0/" + this.photoFiles[position];

				ThumbnailLoadTask task = new ThumbnailLoadTask(
						holder.thumbnail, path);
				// The view is tagged with its path before the lookup. On a cache hit the drawable
				// is applied at once and the tag is cleared; on a miss the tag and the
				// ThumbnailLoadTask handed to get remain.
				holder.thumbnail.setTag(path);
				BitmapDrawable drawable = this.thumbnailCache
						.get(path, task);

				if (drawable != null)
				{
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public Gallery204284.ThumbnailAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// attachToRoot is false because RecyclerView attaches item views itself and throws if
			// they already have a parent.
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view,
					thumbnailSize, itemClickListener);
		}

		/**
		 * Holds a square thumbnail of the given size, forwards taps to the listener as adapter
		 * positions, and attaches a context menu only when at least one menu action is enabled.
		 */
		public static final class ThumbnailHolder extends
				RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener
		{
			ImageView thumbnail;
			private IndexItemListener clickListener;

			public ThumbnailHolder(View itemView, int size,
					IndexItemListener listener)
			{
				super(itemView);

				this.clickListener = listener;
				itemView.setOnClickListener(this);
				if (Gallery204284.wallpaperEnabled || Gallery204284.shareEnabled)
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				// ImageView.
				this.thumbnail = itemView
						.findViewById(R.id.thumbnail);

				if (this.thumbnail != null)
				{
					this.thumbnail
							.setLayoutParams(new LinearLayout.LayoutParams(
									size, size));
				}
			}

			@Override
			public void onClick(View view)
			{
				if (clickListener != null)
				{
					// getAdapterPosition returns -1 (NO_POSITION) while the holder is being
					// removed, and openDetail receives that value unchanged.
					int listItemIndex = getAdapterPosition();
					this.clickListener.openDetail(listItemIndex);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes the menu item id, and groups 1 and 3 match the cases in
				// onContextItemSelected, which reads both values back.
				int listItemIndex = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (Gallery204284.wallpaperEnabled)
				{
					menu.add(1,
							listItemIndex, 0,
							R.string.photo_context_menu_wallpaper);
				}

				if (Gallery204284.shareEnabled)
				{
					menu.add(3,
							listItemIndex, 0, R.string.photo_context_menu_share);
				}
			}

			// end class ThumbnailHolder
		}

		// end class ThumbnailAdapter
	}

}
