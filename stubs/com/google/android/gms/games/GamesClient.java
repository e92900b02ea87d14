// Stand-in for Google Play games GamesClient: no games server; connect answers through the listeners with a settable result (default NETWORK_ERROR).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;

public final class GamesClient
{
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	private static volatile int mConnectResult = ConnectionResult.NETWORK_ERROR;

	private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener;
	private volatile boolean mConnected;

	public static final class Builder
	{
		private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks connectedListener,
				GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener)
		{
			mConnectionCallbacks = connectedListener;
			mConnectionFailedListener = connectionFailedListener;
		}

		/**
		 * The account is not used: there is no server to sign in to.
		 */
		public Builder setAccountName(String accountName)
		{
			return this;
		}

		public GamesClient create()
		{
			return new GamesClient(mConnectionCallbacks, mConnectionFailedListener);
		}
	}

	private GamesClient(GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener)
	{
		mConnectionCallbacks = connectionCallbacks;
		mConnectionFailedListener = connectionFailedListener;
	}

	/**
	 * For tests only: the result of every later connect(); SUCCESS connects.
	 */
	public static void setConnectResultForTest(int connectionResult)
	{
		mConnectResult = connectionResult;
	}

	/**
	 * No popups are shown, so the view is not kept.
	 */
	public void setViewForPopups(View gamesContentView)
	{
	}

	public void connect()
	{
		int result = mConnectResult;
		if (result == ConnectionResult.SUCCESS)
		{
			mConnected = true;
			mConnectionCallbacks.onConnected(null);
		}
		else
		{
			mConnected = false;
			mConnectionFailedListener.onConnectionFailed(new ConnectionResult(result));
		}
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public void signOut()
	{
		mConnected = false;
	}

	public void disconnect()
	{
		mConnected = false;
	}

	/**
	 * There is no leaderboard server: the score goes nowhere and no result arrives.
	 */
	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score, String scoreTag)
	{
	}

	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score)
	{
	}

	/**
	 * There is no achievement server: nothing is unlocked and no result arrives.
	 */
	public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId)
	{
	}

	public Intent getLeaderboardIntent(String leaderboardId)
	{
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
