// Stand-in for Google Analytics v3 GoogleAnalytics: hands out one recording Tracker per tracking id, sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics
{
	private static GoogleAnalytics mInstance;

	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new GoogleAnalytics();
		}
		return mInstance;
	}

	/**
	 * The same id always gives the same tracker.
	 */
	public synchronized Tracker getTracker(String trackingId)
	{
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null)
		{
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
