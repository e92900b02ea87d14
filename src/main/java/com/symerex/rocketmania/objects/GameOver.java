/*
 * Game-over screen object: on init it saves the running music mod, switches to the game-over mod
 * and enters the start state from its type data. In the game-over state a fresh touch moves it to
 * the button state, which shows pause icons and listens for a CONTINUE event; that event or the
 * charge-restart state starts an in-app purchase. The purchase result either restarts the level,
 * continues the rocket's game and restores the mod, or falls back to the game-over state.
 */
package com.symerex.rocketmania.objects;

import android.util.Log;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.billing.InAppBilling;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.level.HighScore;
import com.symerex.gameengine.level.HighScoreManager;
import com.symerex.gameengine.objects.SpriteObject;

import java.util.LinkedList;

public class GameOver extends SpriteObject implements GameInator.EventListener,
		InAppBilling.BillingResultListener {
	public static final int STATE_GAMEOVER = 1;
	/* Waiting for the restart purchase to complete */
	public static final int STATE_CHARGE_RESTART = 3;
	public static final int STATE_BUTTONS = 2;

	public static final String GAMEOVER_MOD = "gameovermod";

	/* Prevents reacting to a touch that is still held down */
	private boolean mHasReleased = false;
	/**
	 * Overridden by the first type-data value; it also decides whether a touch in the game-over
	 * state goes back or shows the buttons.
	 */
	protected int mStartState = STATE_GAMEOVER;

	protected InputHandler mInput;
	protected int mState;
	protected String mCurrentMOD;
	protected GameInator mGameInator;
	/* The after level event waits while EVENT still holds the rocket's game-over event */
	protected boolean mAfterLevelEvent;

	public GameOver() {
		mType = 1111;
		mRenderPrio = 0;
	}

	@Override
	public void initBehavior(GameInator behaviors) {
		super.initBehavior(behaviors);

		mInput = behaviors.getInputHandler();

		// Save mod that was running
		mCurrentMOD = behaviors.getLevelManager().getProperty("mod");

		// Replace current MOD!
		behaviors.modPlayer(behaviors.getLevelManager().getProperty(
				GAMEOVER_MOD));

		mGameInator = behaviors;

		mAfterLevelEvent = true;

		float[] data = getTypeData();

		if (data != null) {
			mStartState = (int) data[0];
		}

		prepareState(behaviors, mStartState);
	}

	private void prepareState(GameInator behaviors, int state) {
		// Resetting this makes the player lift all fingers before the next touch counts in the new
		// state.
		mHasReleased = false;
		mState = state;

		int world = behaviors.getLevelManager().getWorld();
		int level = behaviors.getLevelManager().getLevel();

		switch (state) {
		case STATE_GAMEOVER:
			renderFlag = true;
			break;
		case STATE_CHARGE_RESTART:
			/* Wait for transaction to this level to complete. */
			behaviors.getBilling().purchaseEvent(world, level,
					101, this);

			renderFlag = false;
			break;
		case STATE_BUTTONS:
			HighScoreManager manager = behaviors.getHighScoreManager();
			HighScore score = manager.getScore(world, level);

			if (score != null) {
				if (score.getProgress() > 0) {
				}
			}

			LinkedList<SpriteObject> pauseObjects = new LinkedList<SpriteObject>();

			behaviors.displayPauseIcons(behaviors, pauseObjects,
					8006, -1,
					(int) LevelSelect.LEVELNUMBER_DIGITS[0]);

			mState = STATE_BUTTONS;
			// Registered here so a CONTINUE event with value TRUE starts purchase 100.
			behaviors.addEventListener(this);
			renderFlag = false;
			break;
		}
	}

	@Override
	public void doBehavior(GameInator behaviors, float timeElapsed) {

		super.doBehavior(behaviors, timeElapsed);

		// Sets EVENT once, on the first frame it is free, so an event already held there is not
		// overwritten.
		if (mAfterLevelEvent && behaviors.getVariable("EVENT") == null) {
			mAfterLevelEvent = false;
			behaviors.setVariable("EVENT", "#AFTER_LEVEL_EVENT");
		}

		if (mHasReleased == false) {
			if (mInput.getTouchCount() == 0) {
				mHasReleased = true;
			}
		} else {
			if (behaviors.getInputHandler().getTouchCount() > 0) {

				switch (mState) {
				case STATE_GAMEOVER:
					// When the screen started in the button state it only gets here after a failed
					// purchase, so a touch leaves the screen.
					if (mStartState == STATE_BUTTONS) {
						behaviors.back();
					} else {
						prepareState(behaviors, STATE_BUTTONS);
					}
					break;
				case STATE_CHARGE_RESTART:
					break;
				case STATE_BUTTONS:
					/* THIS STATE DOESN'T HANDLE TOUCHES! */
					break;
				default:
					throw new IllegalArgumentException("Invalid state"
							+ mState);
				}
			}
		}
	}

	public void event(GameInator behaviors, GameInator.Event event) {
		if (event.getName().equals("CONTINUE")) {
			if (event.getValue().equals("TRUE")) {
				InAppBilling inAppHandler = behaviors.getBilling();

				if (inAppHandler != null) {
					inAppHandler.purchaseEvent(behaviors.getLevelManager()
							.getWorld(),
							behaviors.getLevelManager().getLevel(),
							100, this);
				}
			}
		}
	}

	@Override
	public void onResult(int action, String itemID, int result, int id) {
		switch (action) {
		// Only action 4 is handled; any other action is logged and ignored.
		case 4:
			switch (result) {
			case 0:
				/* Transaction completed */
				switch (mState) {
				case STATE_CHARGE_RESTART:
					mGameInator.setGameState(1);
					mGameInator.restartLevel();
					break;
				// In the button state a successful purchase resumes play: the controller is
				// resumed if in state 2, this object unregisters and releases itself, the rocket
				// with ID 8000 continues, and the saved mod plays again if one was read.
				case STATE_BUTTONS:
					if (mGameInator.getBehaviorController().getState() == 2) {
						mGameInator.getBehaviorController().resume();
					}

					mGameInator.removeEventListener(this);
					mGameInator.releaseSpriteObject(this);

					PlayerRocket playerRocket = (PlayerRocket) mGameInator
							.getBehaviorController().getObject(8000);
					playerRocket.continueGame(mGameInator);

					/* Reset old mod */
					if (mCurrentMOD != null) {
						mGameInator.modPlayer(mCurrentMOD);
					}

					break;
				}
				break;
			default:
				/* Transaction canceled or failed */
				if (mState != STATE_GAMEOVER) {
					prepareState(mGameInator, STATE_GAMEOVER);
				}
				break;
			}
			break;

		default:
			Log.e("GAMEINATOR", "onResult() unknown action: " + action);
		}
	}
}
