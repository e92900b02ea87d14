package com.symerex.gameengine.gameservices;

import java.util.Set;

public interface GameService {
	/**
	 * The names of the game services.
	 */
	public static final String GOOGLE_PLAY = "GOOGLE_PLAY";
	public static final String AMAZON = "AMAZON";
	public static final String FACEBOOK = "FACEBOOK";
	/**
	 * The value is "FBSHARE", not the constant's name.
	 */
	public static final String FACEBOOK_SHARE = "FBSHARE";
	/**
	 * The result codes.
	 */
	public static final int RESULT_OK = 0;
    /**
     * Results other than RESULT_OK are failures; RESULT_INTERNAL_ERROR is 10.
     */
    public static final int RESULT_INTERNAL_ERROR = 10;
	
	/**
	 * The service states.
	 */
	public static final int CREATED = 0;
	/**
	 * State codes are not contiguous. Only OPENED makes isConnected() true; every CLOSED variant
	 * reports not connected.
	 */
	public static final int OPENING = 2;
	public static final int OPENED = 4;
	public static final int CLOSED = 6;
	/**
	 * Both codes are distinct from CLOSED, so a check for CLOSED alone misses them.
	 */
	public static final int CLOSED_LOGIN_FAILED = 8;
	public static final int CLOSED_NOT_SUPPORTED = 9;
	
	public static final String LEADERBOARD_ID = "LEADERBOARD_ID";
	public static final String LEADERBOARD_TOTAL_ID = "LEADERBOARD_TOTAL_ID";
	public static final String AMAZON_LEADERBOARD_ID = "AMAZON_LEADERBOARD_ID";
	public static final String AMAZON_LEADERBOARD_TOTAL_ID = "AMAZON_LEADERBOARD_TOTAL_ID";
	/**
	 * The application event.
	 */
	public class ApplicationEvent {
		/**
		 * The event constants.
		 */
		public final static int APPLICATION_RESULT = 1;
		public final static int APPLICATION_SAVE = 2;
		public final static int APPLICATION_CREATE = 3;
		/**
		 * The properties
		 */
		public Object mData;
		public int mEvent;
		public int mResult;
		public int mRequest;
		
		/**
		 * This form leaves mRequest and mResult at 0, and 0 equals RESULT_OK, so a missing result
		 * reads as success.
		 */
		public ApplicationEvent(int event, Object data) {
			mEvent = event;
			mData = data;
		}
		
		/**
		 * Use this form when the request and result codes matter.
		 */
		public ApplicationEvent(int event, int request, int result, Object data) {
			mEvent = event;
			mRequest = request;
			mResult = result;
			mData = data;
		}
	}
	
	/**
	 * The connectionlistener.
	 */
	public interface ConnectionListener {
		/**
		 * Called when connected.
		 */
		void onConnected(GameService pGameService);
		/**
		 * Called when disconnected.
		 */
		void onDisconnected(GameService pGameService);
	}
	
	/**
	 * Get the name of the game service.
	 */
	String getName();
	/**
	 * Connect.
	 */
	void connect();
	/**
	 * Disconnect.
	 */
	void disconnect();
	/**
	 * Connection listener.
	 */
	void addConnectionListener(ConnectionListener pListener);
	/**
	 * Connection listener.
	 */
	void removeConnectionListener(ConnectionListener pListener);
	/**
	 * To catch the events from the user and of the application.
	 */
	public void onEvent(ApplicationEvent pEvent);
	/**
	 * Set account for login.
	 */
	public void setLoginAccount(Object pAccount);
	/**
	 * Get the connected account.
	 */
	public String getAccount();
	/**
	 * Show the leaderboard.
	 */
	public void displayLeaderboard(String pLeaderboardId);
	/**
	 * Unlock an achievement.
	 */
	void unlockAchievement(String pAchievementId);
	/**
	 * Submit score.
	 */
	void submitScore(String pLeaderboardId, int pHighscore, String pScoreTag);
	/**
	 * To retrieve the leaderboard scores.
	 */
	void loadPlayerLeaderboardScore(String pLeaderboardId);
	/**
	 * Get the preferences string set.
	 */
	Set<String> getStringSet(String pPreference);
	/**
	 * Save the preferences string set.
	 */
	void saveStringSet(String pPreference, Set<String> pSet);
	/**
	 * To set the games sevice listener.
	 */
	@Deprecated
	void setGameServiceListener(GameServiceListener pListener);
	/**
	 * Check if connected.
	 */
	boolean isConnected();
	/**
	 * Get the connection state.
	 */
	int getState();
	/**
	 * Life cycle.
	 */
	void onResume();
	void onStart();
	void onStop();
	void onPause();
	void onDestroy();
	/**
	 * The high score key.
	 */
	public static final String HIGHSCORE_ID = "highscore";
}
