// Stand-in for Google Analytics v3 Tracker: keeps and logs every hit it is sent (readable through getSentHits) instead of uploading it.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
	private final String mTrackingId;
	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId)
	{
		mTrackingId = trackingId;
	}

	/**
	 * Records a copy of the hit, with the tracking id under "&tid" when this tracker has one.
	 */
	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<String, String>(params);
		if (mTrackingId != null)
		{
			hit.put("&tid", mTrackingId);
		}
		System.out.println("Analytics stand-in: " + new TreeMap<String, String>(hit));
		synchronized (mSentHits)
		{
			mSentHits.add(hit);
		}
	}

	/**
	 * The hits sent so far, oldest first.
	 */
	public List<Map<String, String>> getSentHits()
	{
		synchronized (mSentHits)
		{
			return new ArrayList<Map<String, String>>(mSentHits);
		}
	}
}
