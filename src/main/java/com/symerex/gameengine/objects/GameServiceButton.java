/*
 * A touch button tied to a named game service. At init its user variable is split at commas into
 * service name, command and an optional data key. Each frame it is drawn only while that service
 * exists and is connected. After a tap with the leaderboard command it shows the leaderboard whose
 * id is the level property named by the data key, and records the command as an analytics page
 * hit.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.gameengine.gameservices.GameServiceListener;
import com.symerex.gameengine.gameservices.LeaderBoardScore;

import java.util.StringTokenizer;

public class GameServiceButton extends TouchObject implements GameServiceListener{
	public static final String LEADERBOARD = "leaderboard";
	protected String mGameService;
	protected String mCommand;
	protected String mData;
	
	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.gameservices.GameServiceListener#onLeaderBoardScoreLoaded(int, com.symerex.gameengine.gameservices.LeaderBoardScore)
	 */
	@Override
	public void onLeaderBoardScoreLoaded(int resultCode, LeaderBoardScore score) {
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.gameservices.GameServiceListener#onEvent(int)
	 */
	@Override
	public void onEvent(int state) {
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#initBehavior(com.symerex.gameengine.GameInator)
	 */
	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		// The user variable needs at least two comma-separated tokens, or nextToken throws. For
		// example "svc,leaderboard,boardKey" gives service svc, command leaderboard and data key
		// boardKey.
		StringTokenizer st = new StringTokenizer(mUserVariable, ",");
		mGameService = st.nextToken();
		mCommand = st.nextToken();
		if (st.hasMoreTokens()) {
			mData = st.nextToken();
		}
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.TouchObject#doBehavior(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		// Visibility is refreshed every frame, so the button appears or hides as the service
		// connects or disconnects.
		enableIcon(gameInator, mGameService);
		super.doBehavior(gameInator, frameTime);
	}

	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.TouchObject#doAfterTap(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	protected void doAfterTap(GameInator gameInator, float frameTime) {
		super.doAfterTap(gameInator, frameTime);
		if (mCommand != null) {
			if (mCommand.equals(LEADERBOARD)) {
				GameService service = gameInator.getGameService(mGameService);
				if (service != null && service.isConnected()) {
					// Without a data key there is no leaderboard id to look up, so nothing is
					// displayed.
					if (mData != null) {
						service.displayLeaderboard(gameInator.getLevelManager().getProperty(mData));
					}
				}
				// The page hit is recorded for every leaderboard tap, even when the service is
				// missing or disconnected.
				gameInator.getUserAnalytics().hitAppPage(mCommand);
			}
		}
	}
	
	protected void enableIcon(GameInator gameInator, String gameServiceName) {
		final GameService service = gameInator.getGameService(gameServiceName);
		if (service != null && service.isConnected()) {
			renderFlag = true;
		} else {
			renderFlag = false;
		}
	}


}
