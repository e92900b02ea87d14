// Stand-in for Google Play games OnScoreSubmittedListener: result of a score submission.
package com.google.android.gms.games.leaderboard;

public interface OnScoreSubmittedListener
{
	void onScoreSubmitted(int statusCode, SubmitScoreResult result);
}
