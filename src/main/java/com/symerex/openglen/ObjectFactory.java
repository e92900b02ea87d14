/*
 * Creates the renderer's drawable objects: single blit objects from an image, texture, material or
 * name, particle arrays, and pooled instances. Pools of blit objects or particle arrays are filled
 * under an integer key. getObject and getParticle then borrow from a pool, releaseObject and
 * releaseParticle return objects to it, and destroyPool discards a pool by its key. Creation
 * methods signal failure with OpenGLENException.
 */
package com.symerex.openglen;

import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.objects.GLParticleArray;
import com.symerex.openglen.texture.Texture2D;

public interface ObjectFactory {
	public GLBlitObject createBlitObject(Object image, float x, float y, float scale_x,
			float scale_y, float depth, int animation_length, int layer, boolean clamp) throws OpenGLENException;

	public GLBlitObject createBlitObject(Texture2D tex, float x, float y, float scale_x,
			float scale_y, float depth, int animation_length, int layer, boolean clamp) throws OpenGLENException;

	public GLParticleArray createParticleArray(int max_size, int traces,
			boolean relative_coordinates) throws OpenGLENException;

	public void createBlitObjectPool(String classname, int key, int count,
			int divisor, float uMax, float vMax)
			throws OpenGLENException;

	public void destroyPool(int pool_id);
	
	/**
	 * Pools are created under an integer key, read here as pool_id; return objects with releaseObject.
	 */
	public GLBlitObject getObject(int pool_id);

	public void releaseObject(GLBlitObject object);

	public GLBlitObject createBlitObject(String classname, Material mat,
			int anchor, int width, int height)
			throws OpenGLENException;
	public GLBlitObject createBlitObject(String name, int layer, float x, float y);

	public void createParticlesPool(String classname, int key,
			int count, int particleCount, int particleSize,
			boolean clamp) throws OpenGLENException;

	/**
	 * Particle-pool counterpart of getObject; the key is the one given to createParticlesPool, and
	 * arrays go back through releaseParticle.
	 */
	public GLParticleArray getParticle(int pool_id);

	public void releaseParticle(GLParticleArray array);
	
}
