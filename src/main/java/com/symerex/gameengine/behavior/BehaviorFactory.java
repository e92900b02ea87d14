package com.symerex.gameengine.behavior;

/**
 * Interface for a class that creates and reuse Behavior objects.
 */
public interface BehaviorFactory {

	/**
	 * Creates a list (or pool) of Behavior objects. The pool should be created
	 * during the loading of a level or game. The objects
	 * are stored in this factory, and can be accessed
	 * using the BehaviorFactory.getBehavior() method.
	 * 
	 * @param count
	 *            The amount of Behavior objects in the list.
	 * @param type
	 *            Identifier for the returned list, there can be many lists of
	 *            different Behavior objects.
	 * @param classname
	 *            Full class name of the behavior object.
	 */
	public abstract void createPool(int count, int type, String classname);

	/**
	 * Creates a single new Behavior and returns the reference.
	 * This is typically done during baking, not during use.
	 * 
	 * @param classname
	 * @return
	 */
	public abstract Behavior createBehavior(String classname, String name);
	
	/**
	 * Gets a Behavior class by searching for it inside the pool with key ID.
	 * If no behaviour is left to get, this method throws IllegalArgumentException("..").
	 * 
	 * @return A Behavior class specified by the ID key.
	 */
	public abstract Behavior getBehavior(int ID);
	
	/**
	 * Releases a Behavior by returning it to pool.
	 * 
	 * @param behavior
	 */
	public abstract void releaseBehavior(Behavior behavior);
}
