/*
 * Defines the analytics contract: constants naming event kinds, one method per gameplay moment
 * that takes the world and level numbers, with finishLevel also taking the score, hitAppPage for
 * page names, and a general sendEvent.
 */
package com.symerex.gameengine;

/**
 * Names for analytics events, plus one call per gameplay event with the world and level.
 */
public interface UserAnalytics {
	public static final String HIGHSCORE_EVENT = "highscore";
	public static final String PLAY_EVENT = "play";
	public static final String GAMEOVER_EVENT = "gameover";
	public static final String RESTART_LEVEL_EVENT = "restart_level";
	public static final String CANCEL_LEVEL_EVENT = "cancel_level";
	public static final String FINISH_LEVEL_EVENT = "finish_level";
	public static final String GAME_EVENT = "game_action";
	public static final String SCREENSIZE_EVENT = "screensize";
	
	public void highscore(int world, int level);
	
	public void gameOver(int world, int level);
	
	public void restartLevel(int world, int level);
	
	public void hitAppPage(String page);
	
	public void cancelLevel(int world, int level);
	
	public void finishLevel(int world, int level, int score);
	
	/**
	 * value is a Long object rather than a primitive, so the signature allows null.
	 */
	void sendEvent(String category, String action, String label, Long value);
}
