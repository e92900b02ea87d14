// Stand-in for Google Play games GamesClient: no games server; connect answers through the listeners with a settable result (default SUCCESS); submitted scores and unlocked achievements are kept and logged.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;

import java.util.ArrayList;
import java.util.List;

public final class GamesClient
{
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	public static final int STATUS_OK = 0;

	private static volatile int mConnectResult = ConnectionResult.SUCCESS;
	private static final List<String> mSubmittedScores = new ArrayList<String>();
	private static final List<String> mUnlockedAchievements = new ArrayList<String>();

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
		 * The account is only logged: there is no server to sign in to.
		 */
		public Builder setAccountName(String accountName)
		{
			System.out.println("Google Play stand-in: account " + accountName);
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

	/**
	 * The scores submitted so far, oldest first, each as "leaderboardId score [tag]".
	 */
	public static List<String> getSubmittedScores()
	{
		synchronized (mSubmittedScores)
		{
			return new ArrayList<String>(mSubmittedScores);
		}
	}

	/**
	 * The achievement ids unlocked so far, oldest first.
	 */
	public static List<String> getUnlockedAchievements()
	{
		synchronized (mUnlockedAchievements)
		{
			return new ArrayList<String>(mUnlockedAchievements);
		}
	}

	public void connect()
	{
		int result = mConnectResult;
		System.out.println("Google Play stand-in: connect, result " + result);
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
		System.out.println("Google Play stand-in: sign out");
		mConnected = false;
	}

	public void disconnect()
	{
		mConnected = false;
	}

	/**
	 * There is no leaderboard server: the score is kept and reported as submitted.
	 */
	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score, String scoreTag)
	{
		keep(mSubmittedScores, "submitScore", leaderboardId + " " + score + (scoreTag != null ? " " + scoreTag : ""));
		listener.onScoreSubmitted(STATUS_OK, null);
	}

	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score)
	{
		submitScoreImmediate(listener, leaderboardId, score, null);
	}

	/**
	 * There is no achievement server: the id is kept and reported as unlocked.
	 */
	public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId)
	{
		keep(mUnlockedAchievements, "unlockAchievement", achievementId);
		listener.onAchievementUpdated(STATUS_OK, achievementId);
	}

	private static void keep(List<String> list, String call, String value)
	{
		System.out.println("Google Play stand-in: " + call + " " + value);
		synchronized (list)
		{
			list.add(value);
		}
	}

	public Intent getLeaderboardIntent(String leaderboardId)
	{
		System.out.println("Google Play stand-in: show leaderboard " + leaderboardId);
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
