package com.symerex.gameengine;

/**
 * Names for analytics events, plus one call per gameplay event with the level and score.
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
	
	public void highscore(int level, int score);
	
	public void gameOver(int level, int score);
	
	public void restartLevel(int level, int score);
	
	public void hitAppPage(String page);
	
	public void cancelLevel(int level, int score);
	
	public void finishLevel(int level, int score, int timetaken);
	
	/**
	 * value is a Long object, so null can be passed.
	 */
	void sendEvent(String category, String action, String label, Long value);
}
