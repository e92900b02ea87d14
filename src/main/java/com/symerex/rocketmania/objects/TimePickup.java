package com.symerex.rocketmania.objects;

import com.symerex.gameengine.objects.MovingObject;

/**
 * TimePickup will add a time bonus amount if picked up during levels.
 * 
 */
public class TimePickup extends MovingObject {

	/** Index of the time refill value. */
	public final static int TIME_REFILL_INDEX = 0;
	
	/**
	 * Constructor sets type.
	 */
	public TimePickup() {
		super();
		// All behaviour comes from MovingObject; this class only sets the type.
		mType = RocketManiaObjID.TIME_PICKUP_OBJ_ID;
	}
	
}
