/*
 * Receives state codes from sendState and loaded leaderboard scores.
 */
package com.symerex.gameengine.gameservices;

public interface GameServiceListener {
	public void onEvent(int pEvent);
	public void onLeaderBoardScoreLoaded(int pState, LeaderBoardScore pScore);
}
