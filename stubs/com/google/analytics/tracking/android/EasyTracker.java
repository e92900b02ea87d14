// Stand-in for Google Analytics v3 EasyTracker: the app-wide recording Tracker; activity start/stop send nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker
{
	private static EasyTracker mInstance;

	private EasyTracker()
	{
		// No tracking id is configured for the stand-in.
		super(null);
	}

	public static synchronized EasyTracker getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new EasyTracker();
		}
		return mInstance;
	}

	public void activityStart(Activity activity)
	{
	}

	public void activityStop(Activity activity)
	{
	}
}
