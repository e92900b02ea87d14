package com.symerex.gameengine.animation;

import com.symerex.gameengine.io.ObjectLoader;
import com.symerex.openglen.ObjectFactory;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;

/**
 * Creates pooled Animation3D objects by type name. Pools are built with an initial size and resize
 * count, and are addressed by poolID.
 */
public interface AnimationFactory
{
	public Animation3D create(String Type);
	public Animation3D get(int poolID);
	public void createAnimationPool(String Type, ObjectLoader loader, ObjectFactory objFactory, int initialPoolSize, int resizeCount) throws OpenGLENException;
	public void destroyPool(int poolID);
	public void release(Animation3D object);
}
