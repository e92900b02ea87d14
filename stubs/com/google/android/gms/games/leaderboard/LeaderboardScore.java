// Stand-in for Google Play games LeaderboardScore: only named by the code, no member is used.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore
{
}
