// Stand-in for Google Analytics v3 GAServiceManager: the hit dispatcher; the stand-in trackers keep hits locally, so it has nothing to dispatch.
package com.google.analytics.tracking.android;

public class GAServiceManager
{
	private static GAServiceManager mInstance;

	private GAServiceManager()
	{
	}

	public static synchronized GAServiceManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new GAServiceManager();
		}
		return mInstance;
	}
}
