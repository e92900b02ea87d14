// Stand-in for Amazon GameCircle LeaderboardsClient: score submission and a leaderboard's overlay.
package com.amazon.ags.api.leaderboards;

public interface LeaderboardsClient
{
	void submitScore(String leaderboardId, long score);

	void showLeaderboardOverlay(String leaderboardId);
}
