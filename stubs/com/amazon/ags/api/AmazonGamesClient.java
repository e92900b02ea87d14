// Stand-in for Amazon GameCircle AmazonGamesClient: there is no GameCircle service, so initialize answers "not ready" unless a test makes it available; Whispersync data lives in memory.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient
{
	private static boolean mServiceAvailable;
	private static AmazonGamesClient mClient;
	private static final WhispersyncClient mWhispersyncClient = new WhispersyncClient();

	/**
	 * There is no leaderboard server: scores go nowhere and no overlay is shown.
	 */
	private final LeaderboardsClient mLeaderboardsClient = new LeaderboardsClient()
	{
		@Override
		public void submitScore(String leaderboardId, long score)
		{
		}

		@Override
		public void showLeaderboardsOverlay()
		{
		}
	};

	/**
	 * There is no achievement server: progress goes nowhere.
	 */
	private final AchievementsClient mAchievementsClient = new AchievementsClient()
	{
		@Override
		public void updateProgress(String achievementId, float percentComplete)
		{
		}
	};

	private AmazonGamesClient()
	{
	}

	/**
	 * For tests only: whether later initialize calls find the service ready.
	 */
	public static synchronized void setServiceAvailableForTest(boolean available)
	{
		mServiceAvailable = available;
	}

	/**
	 * Answers at once through the callback: ready with the client when the service is available,
	 * else not ready.
	 */
	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		AmazonGamesClient client = null;
		synchronized (AmazonGamesClient.class)
		{
			if (mServiceAvailable)
			{
				if (mClient == null)
				{
					mClient = new AmazonGamesClient();
				}
				client = mClient;
			}
		}

		if (client != null)
		{
			callback.onServiceReady(client);
		}
		else
		{
			callback.onServiceNotReady(AmazonGamesStatus.SERVICE_NOT_AVAILABLE);
		}
	}

	public static synchronized boolean isInitialized()
	{
		return mClient != null;
	}

	public static synchronized void release()
	{
		mClient = null;
	}

	public static synchronized void shutdown()
	{
		mClient = null;
	}

	/**
	 * The one Whispersync client; its data outlives release and shutdown.
	 */
	public static WhispersyncClient getWhispersyncClient()
	{
		return mWhispersyncClient;
	}

	public LeaderboardsClient getLeaderboardsClient()
	{
		return mLeaderboardsClient;
	}

	public AchievementsClient getAchievementsClient()
	{
		return mAchievementsClient;
	}
}
