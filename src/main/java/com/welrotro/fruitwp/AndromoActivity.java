package com.welrotro.fruitwp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's pages: lays out the page, makes its Toolbar the action bar and leads Up to the
 * page that it came from.
 */
public abstract class AndromoActivity extends AppCompatActivity
{

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled())
		{
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
		}
	}

	/** Hook for pages that load their ads after the page is shown. */
	public void onDelayedAdLoad()
	{
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Up brings the parent page back to the top of the task, or, where no parent page
			// exists, returns to the page below.
			Class<?> parent = ParentChecker.findParent(this);

			if (parent != null)
			{
				startActivity(new Intent(this, parent).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}

			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int resId)
	{
		setTitle(resId);
	}

	static class ParentChecker
	{

		/** Whether the activity's parent array names a page of this app; every theme shows Up. */
		boolean isReachable(AndromoActivity activity, String themeName)
		{
			return findParent(activity) != null;
		}

		static Class<?> findParent(AndromoActivity activity)
		{
			for (String className : activity.getParentClassNamesArray())
			{
				try
				{
					return Class.forName(className);
				}
				catch (ClassNotFoundException e)
				{
					// Not a page of this build; try the next one.
				}
			}

			return null;
		}
	}
}
