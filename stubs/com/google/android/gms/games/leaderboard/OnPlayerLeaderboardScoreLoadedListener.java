// Stand-in for Google Play games OnPlayerLeaderboardScoreLoadedListener: result of loading the player's leaderboard score.
package com.google.android.gms.games.leaderboard;

public interface OnPlayerLeaderboardScoreLoadedListener
{
	void onPlayerLeaderboardScoreLoaded(int statusCode, LeaderboardScore score);
}
