package com.symerex.gameengine.animation;

import com.symerex.gameengine.io.ObjectLoader;
import com.symerex.openglen.ObjectFactory;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;

/**
 * Creates pooled Animation3D objects by class name. Pools are built with a key and a count, and
 * are addressed by that key as poolID.
 */
public interface AnimationFactory
{
	public Animation3D create(String classname);
	public Animation3D get(int poolID);
	public void createAnimationPool(String classname, ObjectLoader loader, ObjectFactory objFactory, int key, int count) throws OpenGLENException;
	public void destroyPool(int poolID);
	public void release(Animation3D object);
}
