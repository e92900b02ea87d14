package com.symerex.openglen.objects;

import com.symerex.openglen.ObjectFactory;
import com.symerex.openglen.Renderer;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.texture.Texture2D;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Makes blit objects and particle arrays by class name, either one at a time or in pools read by
 * an integer key. A pool hands out its free instances and takes them back on release; it never
 * grows, so its size is the most instances of it in use at once.
 */
public class GLENObjectFactory implements ObjectFactory
{
	protected Renderer mRenderer;
	/**
	 * Free instances per key. get takes from the end and release appends, so the most recently
	 * released instance is handed out first.
	 */
	protected Hashtable<Integer, LinkedList<GLBlitObject>> mBlitPool = new Hashtable<Integer, LinkedList<GLBlitObject>>();
	protected Hashtable<Integer, LinkedList<GLParticleArray>> mParticlePool = new Hashtable<Integer, LinkedList<GLParticleArray>>();
	/**
	 * Every instance ever made per key, free or handed out, for destroyPool.
	 */
	protected Hashtable<Integer, LinkedList<PooledObject>> mCreated = new Hashtable<Integer, LinkedList<PooledObject>>();

	public GLENObjectFactory(Renderer renderer)
	{
		mRenderer = renderer;
	}

	/**
	 * Makes an instance of the named class through its public no-argument constructor. Every
	 * failure, a class of another type included, is thrown as IllegalArgumentException.
	 */
	protected static <T> T create(String classname, Class<T> type)
	{
		try
		{
			return type.cast(Class.forName(classname).getConstructor().newInstance());
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Can not create " + classname, e);
		}
		catch(ClassCastException e)
		{
			throw new IllegalArgumentException(classname + " is not a " + type.getName(), e);
		}
	}

	/**
	 * Makes one unpooled object showing tex, scaled by scale_x and scale_y, at (x, y, depth).
	 */
	@Override
	public GLBlitObject createBlitObject(Texture2D tex, float x, float y, float scale_x,
			float scale_y, float depth, int animation_length, int layer, boolean clamp)
	{
		GLBlitObject blit = new GLBlitObject();
		blit.set(tex.getWidth() * scale_x, tex.getHeight() * scale_y, GLBlitObject.DEFAULT_ANCHOR, null, tex);
		blit.position[0] = x;
		blit.position[1] = y;
		blit.position[2] = depth;
		return blit;
	}

	/**
	 * As createBlitObject(Texture2D, ...), for an image sized by the renderer's BitmapHandler.
	 */
	@Override
	public GLBlitObject createBlitObject(Object image, float x, float y, float scale_x,
			float scale_y, float depth, int animation_length, int layer, boolean clamp)
	{
		Texture2D tex = new Texture2D(image, -1, mRenderer.getBitmapHandler().getWidth(image),
				mRenderer.getBitmapHandler().getHeight(image));
		return createBlitObject(tex, x, y, scale_x, scale_y, depth, animation_length, layer, clamp);
	}

	@Override
	public GLParticleArray createParticleArray(int max_size, int traces, boolean relative_coordinates)
	{
		GLParticleArray particles = new GLParticleArray();
		particles.createObject(new int[] { max_size, 1 });
		return particles;
	}

	/**
	 * Adds count instances of classname to the pool under key; a pool that exists already grows
	 * by count. divisor, uMax and vMax are not used.
	 */
	@Override
	public void createBlitObjectPool(String classname, int key, int count, int divisor,
			float uMax, float vMax)
	{
		checkParameters(classname, count);
		LinkedList<GLBlitObject> free = mBlitPool.get(key);
		if(free == null)
		{
			free = new LinkedList<GLBlitObject>();
			mBlitPool.put(key, free);
		}
		LinkedList<PooledObject> created = getCreated(key);
		for(int i = 0; i < count; i++)
		{
			GLBlitObject blit = create(classname, GLBlitObject.class);
			blit.setKey(key);
			free.add(blit);
			created.add(blit);
		}
	}

	/**
	 * Adds count arrays of classname, each with room for particleCount particles of the given
	 * size, to the pool under key.
	 */
	@Override
	public void createParticlesPool(String classname, int key, int count, int particleCount,
			int particleSize, boolean clamp)
	{
		checkParameters(classname, count);
		LinkedList<GLParticleArray> free = mParticlePool.get(key);
		if(free == null)
		{
			free = new LinkedList<GLParticleArray>();
			mParticlePool.put(key, free);
		}
		LinkedList<PooledObject> created = getCreated(key);
		for(int i = 0; i < count; i++)
		{
			GLParticleArray particles = create(classname, GLParticleArray.class);
			particles.createObject(new int[] { particleCount, particleSize });
			particles.setKey(key);
			free.add(particles);
			created.add(particles);
		}
	}

	/**
	 * Destroys every instance made for the pool, handed out or not, and forgets the pool.
	 */
	@Override
	public void destroyPool(int key)
	{
		LinkedList<PooledObject> created = mCreated.remove(key);
		if(created == null)
		{
			throw new IllegalArgumentException("No pool for key: " + key);
		}
		for(PooledObject object : created)
		{
			object.destroy();
		}
		mBlitPool.remove(key);
		mParticlePool.remove(key);
	}

	/**
	 * @throws IllegalArgumentException when there is no pool for the key or it has no free
	 * object left.
	 */
	@Override
	public GLBlitObject getObject(int key)
	{
		return take(mBlitPool.get(key), key);
	}

	/**
	 * Resets the object and returns it to its pool. An object made outside a pool is only reset.
	 */
	@Override
	public void releaseObject(GLBlitObject object)
	{
		object.releaseObject();
		if(object.getKey() != PooledObject.NOT_POOLED_OBJECT)
		{
			giveBack(mBlitPool.get(object.getKey()), object);
		}
	}

	/**
	 * Makes an unpooled instance of classname with its own copy of mat. A negative width or height
	 * is a factor of the size of the material's first texture: -1 gives the texture size. When
	 * the size is still not positive, it is stored as given.
	 */
	@Override
	public GLBlitObject createBlitObject(String classname, Material mat, int anchor, int width,
			int height)
	{
		GLBlitObject blit = create(classname, GLBlitObject.class);
		float w = width;
		float h = height;
		if(mat != null && mat.texture != null)
		{
			if(w < 0)
				w = mat.texture[0].getWidth() * -w;
			if(h < 0)
				h = mat.texture[0].getHeight() * -h;
		}
		if(w > 0 && h > 0)
		{
			blit.set(w, h, anchor, mat);
		}
		else
		{
			blit.width = w;
			blit.height = h;
			blit.mAnchor = anchor;
			blit.setMaterial(mat);
		}
		return blit;
	}

	/**
	 * Makes an unpooled instance of classname. The other arguments are not used; the caller places
	 * and sizes the object.
	 */
	@Override
	public GLBlitObject createBlitObject(String classname, int layer, float x, float y)
	{
		return create(classname, GLBlitObject.class);
	}

	/**
	 * @throws IllegalArgumentException when there is no pool for the key or it has no free
	 * array left.
	 */
	@Override
	public GLParticleArray getParticle(int key)
	{
		return take(mParticlePool.get(key), key);
	}

	@Override
	public void releaseParticle(GLParticleArray particles)
	{
		particles.releaseObject();
		giveBack(mParticlePool.get(particles.getKey()), particles);
	}

	private static void checkParameters(String classname, int count)
	{
		if(classname == null || count <= 0)
		{
			throw new IllegalArgumentException("Invalid pool: " + classname + ", count " + count);
		}
	}

	private LinkedList<PooledObject> getCreated(int key)
	{
		LinkedList<PooledObject> created = mCreated.get(key);
		if(created == null)
		{
			created = new LinkedList<PooledObject>();
			mCreated.put(key, created);
		}
		return created;
	}

	private static <T> T take(LinkedList<T> free, int key)
	{
		if(free == null)
		{
			throw new IllegalArgumentException("No pool for key: " + key);
		}
		if(free.isEmpty())
		{
			throw new IllegalArgumentException("No object left in pool: " + key);
		}
		return free.removeLast();
	}

	private static <T extends PooledObject> void giveBack(LinkedList<T> free, T object)
	{
		if(free == null)
		{
			throw new IllegalArgumentException("Object not in a pool, key: " + object.getKey());
		}
		free.add(object);
	}
}
