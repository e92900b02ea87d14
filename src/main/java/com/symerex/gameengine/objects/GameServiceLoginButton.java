/*
 * A touch button that logs in to or out of the game service named by its user variable, and shows
 * a login or logout texture to match. At init it registers itself as the service's listener and
 * takes its state from the service's current one. A tap then disconnects when the state is OPENED
 * and connects otherwise, and later service events switch the state and texture. mServiceState is
 * the shared state: taps read and write it, and onEvent writes it, while destroy removes the
 * listener.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.gameengine.gameservices.GameServiceListener;
import com.symerex.gameengine.gameservices.LeaderBoardScore;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.utils.Log;

public class GameServiceLoginButton extends TouchObject implements GameServiceListener{
	public static final int LOGIN_TEXTURE_INDEX = 0;
	public static final int LOGOUT_TEXTURE_INDEX = 1;
	

	protected Texture2D mLoginButton;
	protected Texture2D mLogoutButton;
	/**
	 * Volatile, so a state written by onEvent is seen by the next read in doAfterTap even if the
	 * two run on different threads.
	 */
	protected volatile int mServiceState;
	protected GameInator mGameInator;

	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#initBehavior(com.symerex.gameengine.GameInator)
	 */
	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		mRestoreButton = false;
		if (mTypeData != null) {
			// Type data slot 0 holds the login texture id and the optional slot 1 the logout
			// texture id. Without slot 1 the open state keeps whatever texture is current.
			mLoginButton = gameInator.getLevelManager().getTexture((int) mTypeData[LOGIN_TEXTURE_INDEX]);
			if (mTypeData.length > 1) {
				mLogoutButton = gameInator.getLevelManager().getTexture((int) mTypeData[LOGOUT_TEXTURE_INDEX]);
			} 
		}
		mGameInator = gameInator;
		// Registering as listener here lets onEvent drive the later texture swaps. destroy removes
		// the registration again.
		GameService gs = gameInator.getGameService(mUserVariable);
		if (gs != null) {
			gs.setGameServiceListener(this);
			// OPENED is the connected state
			if (gs.getState() == GameService.OPENED) {
				setStateOpen();
			} else {
				setStateClosed();
			}
		} else {
			setStateClosed();
			Log.e("GAMEINATOR", "Gameservice: " + mUserVariable + " not present.");
			// A missing service leaves the button in the closed state and hidden.
			renderFlag = false;
		}
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.TouchObject#doBehavior(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		super.doBehavior(gameInator, frameTime);
	}

	@Override
	protected void doAfterTap(GameInator gameInator, float frameTime) {
		super.doAfterTap(gameInator, frameTime);
		// State OPENED disconnects. Any other state, including a pending one, starts a connect.
		if (mServiceState == GameService.OPENED) {
			Log.d("GAMEINATOR", "doAfterTap() - service is open, closing gameservice");
			gameInator.getGameService(mUserVariable).disconnect();
			gameInator.getUserAnalytics().hitAppPage("DISCONNECT" + mUserVariable);
		} else {
			Log.d("GAMEINATOR", "doAfterTap() - service state: " + mServiceState + ", opening gameservice");
			// Set before connect() so a second tap does not read the old value. onEvent later
			// replaces it with OPENED or CLOSED.
			mServiceState = GameService.OPENING;
			gameInator.getGameService(mUserVariable).connect();
			gameInator.getUserAnalytics().hitAppPage("CONNECT-" + mUserVariable);
		}
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.gameservices.GameServiceListener#onEvent(int)
	 */
	@Override
	public void onEvent(int state) {
		Log.d("GAMEINATOR", "onEvent, STATE= " + state);
		// Only OPENED opens, and CLOSED and CLOSED_LOGIN_FAILED both close. Any other state leaves the button as it is.
		switch (state) {
		case GameService.OPENED:
			setStateOpen();
			break;
		case GameService.CLOSED:
		case GameService.CLOSED_LOGIN_FAILED:
			setStateClosed();
			break;
		default:
		}
	}


	/* (non-Javadoc)
	 * @see com.symerex.gameengine.gameservices.GameServiceListener#onLeaderBoardScoreLoaded(int, com.symerex.gameengine.gameservices.LeaderBoardScore)
	 */
	@Override
	public void onLeaderBoardScoreLoaded(int resultCode, LeaderBoardScore score) {
	}

	
	protected void setStateClosed() {
		restoreButton(true);
		mServiceState = GameService.CLOSED;
		// The closed state always writes the login texture into slot 0 of the material, while the
		// open state only swaps when a logout texture exists.
		material.texture[0] = mLoginButton;
	}
	
	protected void setStateOpen() {
		restoreButton(true);
		mServiceState = GameService.OPENED;
		if (mLogoutButton != null) {
			material.texture[0] = mLogoutButton;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.TouchObject#destroy()
	 */
	@Override
	public void destroy() {
		// Only an initialised button has a listener to remove. Clearing mGameInator makes a second
		// destroy do nothing.
		if (mGameInator != null) {
			GameService gs = mGameInator.getGameService(mUserVariable);
			if (gs != null) {
				gs.setGameServiceListener(null);
			}
			mGameInator = null;
		}
		
	}
	
	
}
