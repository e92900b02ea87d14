// Stand-in for Google Play games SubmitScoreResult: only named by the code, no member is used.
package com.google.android.gms.games.leaderboard;

public final class SubmitScoreResult
{
	private SubmitScoreResult()
	{
	}
}
