package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.objects.Player;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.utils.Log;

/**
 * The UnlockRocket object handles the input for unlocking and refusing
 * a new rocket.
 * 
 * 
 */
public class UnlockRocket extends SpriteObject {

	public UnlockRocket() {
		super();
		mType = RocketManiaObjID.UNLOCK_ROCKET_ID;
	}
	
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		// clear out any input from previous scene.
		gameInator.getInputHandler().clearKeyCodes();
		gameInator.getInputHandler().clearTouchInput();
		gameInator.setVariable("ACCEPT", null);
		gameInator.setVariable("DECLINE", null);
	}
	
	public void doBehavior(GameInator gameInator, float elapsedTime) {
		super.doBehavior(gameInator, elapsedTime);
		// if yes or no pressed, set back state to game
		String control = gameInator.getVariable("ACCEPT");
		if ((control != null) && (control.equals("TRUE"))) {
			// player accepted unlocking new rocket
			Player player = gameInator.getLevelManager().getPlayer("1");
			float[] unlockdata = gameInator.getLevelManager().getFloatParameter("unlock");
			gameInator.setVariable("RESUME", "TRUE");
			// check new data and unlock routine
			int attr = (int) unlockdata[3];
			int type = (int) unlockdata[2];
			int collected = player.getCollectedCount(type);
			if (collected >= attr) {
				Log.d("GAMEINATOR","Unlocked rocket: " + (int) unlockdata[1]);
				player.decreaseCollectedCount(type, attr);
				player.addToUnlocked((int) unlockdata[0]);
				// Preferences are written after the count is decreased and the rocket added, so
				// both changes are stored.
				player.writePreferences();
				SceneDirector.setPlayerVariables(player);
				RocketSelect.setUpdateCurrentTile(true);
			}
		} else {
			// DECLINE is checked only when ACCEPT is not TRUE.
			control = gameInator.getVariable("DECLINE");
			// Handle inputs or backbutton and return to menu
			if ((control != null) && (control.equals("TRUE"))) {
				// player declined the unlocking of the rocket
				gameInator.setVariable("RESUME", "TRUE");						
			} else if (gameInator.getInputHandler().isKeyDown(InputHandler.BACK_KEY)) {
				// The key is cleared so the same press doesn't trigger again.
				gameInator.getInputHandler().clearKeyCodes();
				gameInator.setVariable("RESUME", "TRUE");
			}
		}
	}
}
