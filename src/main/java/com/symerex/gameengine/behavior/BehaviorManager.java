/*
 * Builds a BehaviorFactory: the built-in implementation when no class name is given, otherwise a
 * new instance of the named class, loaded by reflection.
 */
package com.symerex.gameengine.behavior;

import com.symerex.gameengine.behavior.implementation.BehaviorFactoryImplementation;

public class BehaviorManager {

	public static BehaviorFactory createFactory(String className) {
		BehaviorFactory factory = null;
		
		if (className == null) {
			factory = new BehaviorFactoryImplementation();
		} else {
			try {
        	   Class<?> factoryClass = Class.forName(className);
        	   factory = (BehaviorFactory)factoryClass.newInstance();
           } catch (Throwable t) {
        	   // Any failure, such as an unknown class or one that does not implement
        	   // BehaviorFactory, is rethrown wrapped in an IllegalArgumentException.
        	   throw new IllegalArgumentException(t);
           }
		}
		return factory;
	}
}
