// Stand-in for GooglePlayServicesUtil: reports Google Play services as available (settable by a test); nothing can be installed, so no error is recoverable.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil
{
	private static volatile int mAvailability = ConnectionResult.SUCCESS;

	private GooglePlayServicesUtil()
	{
	}

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return mAvailability;
	}

	public static boolean isUserRecoverableError(int errorCode)
	{
		return false;
	}

	/**
	 * No install or update dialog exists here.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return null;
	}

	/**
	 * For tests only: the code isGooglePlayServicesAvailable answers from now on.
	 */
	public static void setAvailabilityForTest(int connectionResult)
	{
		mAvailability = connectionResult;
	}
}
