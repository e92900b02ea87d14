/*
 * A moving object that checks for the back key each frame after its normal movement. On a press it
 * clears the pending key codes and sets the game variable BACK to TRUE.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.input.InputHandler;

public class CreditObject extends MovingObject {


	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.MovingObject#doBehavior(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		super.doBehavior(gameInator, frameTime);
		if (gameInator.getInputHandler().isKeyDown(InputHandler.BACK_KEY)) {
			gameInator.getInputHandler().clearKeyCodes();
			gameInator.setVariable("BACK", "TRUE");
		}
	}

}
