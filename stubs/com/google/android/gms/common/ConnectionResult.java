// Stand-in for Google Play services ConnectionResult: the status of a connection attempt; sign-in is not rebuilt, so no result carries a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int NETWORK_ERROR = 7;
	public static final int SERVICE_INVALID = 9;

	private final int mStatusCode;

	public ConnectionResult(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public int getErrorCode()
	{
		return mStatusCode;
	}

	/**
	 * There is no sign-in screen to start, so this always throws.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		throw new IntentSender.SendIntentException("No resolution for status " + mStatusCode + ": sign-in is not available.");
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{statusCode=" + mStatusCode + "}";
	}
}
