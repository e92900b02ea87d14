package com.symerex.gameengine.gameservices;

/**
 * <pre>
 * Leaderboard score from a games service.
 * </pre>
 */
public class LeaderBoardScore {
	protected float mScore;
	
	/**
	 * The int is stored as a float, so scores above 16777216 can lose precision.
	 */
	public LeaderBoardScore(int pScore) {
		mScore = pScore;
	}
	
	/**
	 * Get the score.
	 */
	public float getScore() {
		return mScore;
	}
}
