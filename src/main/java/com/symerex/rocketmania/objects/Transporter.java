package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;

import com.symerex.rocketmania.RocketMania;
import java.util.LinkedList;

/**
 * The Transporter interacts with the Transporters connected by type and identification 
 * number to teleport the Rocket.
 * 	
 * 
 */
public class Transporter extends MovingObject {
	
	/**
	 * TRANSPORT_DELAY is passed to PlayerRocket.teleport; ID_INDEX locates the transporter id in
	 * the data array.
	 */
	public final static int TRANSPORT_DELAY = 3;
	public final static int ID_INDEX = 3;
	
	protected int mTransporterID = -1;

	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		if (mData != null) {
			// the ID number is kept in the data array.
			mTransporterID = (int) mData[ID_INDEX];
		}
	}
	
	public void collide(GameInator gameInator, SpriteObject object) {
		LinkedList<SpriteObject> transporterList = gameInator.getBehaviorController().getObjects(RocketMania.ROCKET_TELEPORTER);
		// Reads mData directly, not mTransporterID.
		int currentID = (int) mData[ID_INDEX];
		int destinationID = -1;
		int transporters = transporterList.size();
		// search for next ID as destination (only up)
		for (int i = 0; i < transporters; i++) {
			float[] data = transporterList.get(i).getData();
			if (data != null) {
				if (currentID == (int) data[ID_INDEX]) {
					// found current ID, search for next in list
					destinationID = currentID + 1;
					break;
				}
			}
		}
		// The destination is the transporter whose id is the next one. Only objects of type PLAYERROCKET_OBJ_ID
		// are transported, cast to PlayerRocket.
		for (int i = 0; destinationID != -1 && i < transporters; i++) {
			float[] data = transporterList.get(i).getData();
			if (data != null && (int) data[ID_INDEX] == destinationID && object.getType() == RocketManiaObjID.PLAYERROCKET_OBJ_ID) {
				transport(gameInator, (PlayerRocket) object, transporterList.get(i));
			}
		}
	}
	
	/**
	 * Teleport the Rocket to the destination Transporter position.
	 * 
	 * @param gameInator	Game Engine reference.
	 * @param rocket		The PlayerRocket reference.
	 * @param destination	The destination Transporter.
	 */
	protected void transport(GameInator gameInator, PlayerRocket rocket, SpriteObject destination) {
		// move rocket.
		rocket.teleport(destination.spritePos, TRANSPORT_DELAY);
		if (mDestroySound > 0) {
			gameInator.playSoundFX(mDestroySound);
		}
	}	
	
	protected String getObjectData(boolean create) {
		String data = super.getObjectData(true);
		data += "," + Integer.toString(mTransporterID);
		return data;
	}
	
	public void setTransporterID(int id) {
		mTransporterID = id;
	}	
}
