/*
 * Shows the gallery's photos full size, one per page, in a ViewPager that opens on the photo whose
 * position the gallery passes in the index_position extra. Each page is an ImageView tagged with
 * its asset path. It takes its drawable from the shared ThumbnailCache right away, or stays empty
 * until the ThumbnailLoadTask that the cache starts has decoded the photo and put it in the view.
 * Up is always offered here because the page counts as a detail page, and it leads back to
 * Gallery204284 through the checker in AndromoActivity.
 */
package com.welrotro.fruitwp;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** The content pager: the gallery's photos full size, one page each. */
public class Gallery204284_Content extends AndromoActivity
{
	/**
	 * One checker is shared by every instance; it holds no state, so sharing it is harmless.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery204284_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Content";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return new String[] { Gallery204284.class.getName() };
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		// The theme name is not read by isReachable, so the result is true whenever the
		// Gallery204284 class resolves.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery204284_activity_title);

		// Page count and page paths both come from this array, so a position from the gallery
		// indexes the same photo here.
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery204284_photo_files);
		ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return photoFiles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// Each page's key object is its ImageView itself, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				ImageView photo = new ImageView(container.getContext());
				String path = "Gallery204284/gallery_0/" + photoFiles[position];
				// The tag is set before the cache lookup so that a load task finishing later can
				// check the view still wants this path before setting its image.
				photo.setTag(path);
				// On a cache hit the drawable comes back at once; on a miss the cache starts the
				// task and returns null, and the task fills the view when it is done.
				BitmapDrawable drawable = ThumbnailCache.getInstance(photo.getContext())
						.get(path, new ThumbnailLoadTask(photo, path));

				if (drawable != null)
				{
					photo.setImageDrawable(drawable);
				}

				container.addView(photo);
				return photo;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				// The pager drops pages that move out of its kept range, and a page coming back is
				// built again through instantiateItem and the cache.
				container.removeView((View) object);
			}
		});
		// The gallery hands on the position of the photo that was tapped.
		pager.setCurrentItem(getIntent().getIntExtra("index_position", 0), false);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_content_main);
	}
}
