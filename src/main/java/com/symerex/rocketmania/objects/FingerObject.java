package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.rocketmania.RocketMania;

public class FingerObject extends MovingObject {

	protected PlayerRocket mRocket;
	
	@Override
	public void initBehavior(GameInator behaviors) {
		super.initBehavior(behaviors);
		
		mRocket = (PlayerRocket) behaviors.getBehaviorController().getObject(RocketMania.ROCKET_VALUE);
	}
	
	@Override
	public void doBehavior(GameInator behaviors, float timeElapsed) {

		// No finger touch if we are not in a state to receive
		if(mRocket != null) {
			// Movement and touch handling run only while the ROCKET_VALUE rocket is in STATE_ROCKET_ATTACHED.
			if(mRocket.mState == PlayerRocket.STATE_ROCKET_ATTACHED) {
				super.doBehavior(behaviors, timeElapsed);
			}
		}
	}
}
