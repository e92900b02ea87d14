// Stand-in for Amazon GameCircle AmazonGamesClient: initialize answers "ready" unless a test makes the service unavailable; scores and achievement progress are kept and logged, Whispersync data lives in memory.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AmazonGamesClient
{
	private static boolean mServiceAvailable = true;
	private static final List<String> mSubmittedScores = new ArrayList<String>();
	private static final List<String> mAchievementProgress = new ArrayList<String>();
	private static AmazonGamesClient mClient;
	private static final WhispersyncClient mWhispersyncClient = new WhispersyncClient();

	/**
	 * There is no leaderboard server: scores are kept and no overlay is shown.
	 */
	private final LeaderboardsClient mLeaderboardsClient = new LeaderboardsClient()
	{
		@Override
		public void submitScore(String leaderboardId, long score)
		{
			keep(mSubmittedScores, "submitScore", leaderboardId + " " + score);
		}

		@Override
		public void showLeaderboardOverlay(String leaderboardId)
		{
			System.out.println("Amazon stand-in: show leaderboard " + leaderboardId);
		}
	};

	/**
	 * There is no achievement server: progress is kept.
	 */
	private final AchievementsClient mAchievementsClient = new AchievementsClient()
	{
		@Override
		public void updateProgress(String achievementId, float percentComplete)
		{
			keep(mAchievementProgress, "updateProgress", achievementId + " " + percentComplete);
		}
	};

	private static void keep(List<String> list, String call, String value)
	{
		System.out.println("Amazon stand-in: " + call + " " + value);
		synchronized (list)
		{
			list.add(value);
		}
	}

	/**
	 * The scores submitted so far, oldest first, each as "leaderboardId score".
	 */
	public static List<String> getSubmittedScores()
	{
		synchronized (mSubmittedScores)
		{
			return new ArrayList<String>(mSubmittedScores);
		}
	}

	/**
	 * The achievement progress sent so far, oldest first, each as "achievementId percent".
	 */
	public static List<String> getAchievementProgress()
	{
		synchronized (mAchievementProgress)
		{
			return new ArrayList<String>(mAchievementProgress);
		}
	}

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
		System.out.println("Amazon stand-in: initialize " + features);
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
