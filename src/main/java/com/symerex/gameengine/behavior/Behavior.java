package com.symerex.gameengine.behavior;

import com.symerex.gameengine.GameInator;

public interface Behavior {
	/**
	 * Marks a behavior that has no ID assigned yet. getID() returns it until setID() is called
	 * with a real ID.
	 */
	public static final int UNUSED_ID = -1;
	
	/**
	 * This is called inside the GameInator after the function Level:onInit() 
	 * has been called.
	 * You should use this function to get objects, rotations and so forth.
	 */
	public void initBehavior(GameInator gameinator);
	
	/**
	 * This is called inside the GameInator class.
	 *
	 * @param gameinator
	 * @param delta
	 */
	public void doBehavior(GameInator gameinator, float delta);
	
	/**
	 * Returns the unique ID of this object.
	 * 
	 * @return A unique ID for this object, UNUSED_ID if unused.
	 */
	public int getID();
	
	/**
	 * Sets the unique ID for this object.
	 * 
	 * @param id The new unique ID.
	 */
	public void setID(int id);
	
	/**
	 * Type for this object; ENEMY, ITEM or TRIGGER.
	 * 
	 * @return Type of object.
	 */
	public int getType();
	
	
	/**
	 * Returns true if initBehavior has been called successfully.
	 * 
	 * @return true if initBehavior has been called successfully
	 */
	public boolean isInitialized();
}
