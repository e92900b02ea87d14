package com.symerex.gameengine.animation;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.io.LoadedAnimation;
import com.symerex.gameengine.io.LoadedFrameAnimation;
import com.symerex.gameengine.io.LoadedImageEmitter;
import com.symerex.gameengine.io.LoadedLinearAnimation;
import com.symerex.gameengine.io.LoadedLinkedAnimation;
import com.symerex.gameengine.io.LoadedSinusAnimation;
import com.symerex.gameengine.io.LoadedVelocityAnimation;
import com.symerex.gameengine.io.ObjectLoader;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.ObjectFactory;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.animation.LinearAnimation;
import com.symerex.openglen.animation.SinusAnimation;
import com.symerex.openglen.animation.VelocityAnimation;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.utils.Log;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Random;

/**
 * Creates new Animation3D objects.
 * Use create() to create a new animation, then setup() it with the 
 * the loaded data.
 */
public class SuperAnimationFactory implements AnimationFactory {
	/**
	 * Seeded from the clock, so random end times, amplitudes and start offsets differ between
	 * runs. Shared by every factory instance and by the static setup methods.
	 */
	protected static Random mRandom = new Random(System.currentTimeMillis());
	
	/**
	 * Free animations per key. get() takes from the end and release() appends, so the most
	 * recently released animation is handed out first.
	 */
	protected Hashtable<Integer, LinkedList<Animation3D>> mPool = new Hashtable<Integer, LinkedList<Animation3D>>();
	/**
	 * Every animation ever created per key, whether free or handed out. destroyPool() walks this
	 * list so that animations not yet released are destroyed too.
	 */
	protected Hashtable<Integer, LinkedList<Animation3D>> mCreatedPool = new Hashtable<Integer, LinkedList<Animation3D>>();
	
	Animation3D mTempAnim;
	LinkedList<Animation3D> mTempList;
	/**
	 * Scratch buffers shared by the static setup methods. They hold four components, so the source
	 * arrays copied into them must have at most four entries.
	 */
	protected static float[] mTempAmp = new float[4];
	protected static float[] mTempTime = new float[4];
	protected static float[] mTempTimeOffset = new float[4];
	/**
	 * Check if the given parameters are valid, classname and amount of animations. 
	 * If not, it throws IllegalArgumentException.
	 * 
	 * @param classname Name of animation class.
	 * @param key Number of animation.
	 * @param count How many animations in pool.
	 */
	private void checkParameters(String classname, int key, int count) {
		
		// Any key is accepted, including negative ones. Only a null class name or a count of zero
		// or less is rejected.
		if (classname == null || count <= 0) 
			throw new IllegalArgumentException("Invalid parameter.");
	}
	
	@Override
	public void createAnimationPool(String classname,
			ObjectLoader loader,
			ObjectFactory factory,
			int key,
			int count) throws OpenGLENException {
		
		checkParameters(classname, key, count);
		
		// A second call for an existing key appends count more animations to both lists instead of
		// replacing them.
		LinkedList<Animation3D> list = mPool.get(key);
		LinkedList<Animation3D> created = mCreatedPool.get(key);
		
		if (list == null) {
			list = new LinkedList<Animation3D>();
			created = new LinkedList<Animation3D>();
		} else {
			Log.d("GAMEINATOR", "Adding animations to pool: " + key + ", classname: " + classname);
		}
		
		// One instance is built only to test whether the class is a ParticlePositionAnimation. The
		// loaded emitter is looked up only in that case.
		Animation3D anim = create(classname);
		LoadedImageEmitter loadedEmitter = null;
		
		if (anim instanceof ParticlePositionAnimation) {
			// Lets try to optimize ImageEmitter objects.
			// They load up a lot of data, so we copy the original
			// loaded animation to all objects.
			loadedEmitter = 
				(LoadedImageEmitter)loader.getAnimations().get(key);
			
			if (loadedEmitter == null)
				throw new IllegalArgumentException("Could not get ImageEmitter animation for key: " + key);
		}
		ParticlePositionAnimation particleAnim = null;
		Animation3D pooledAnim = null;
		for (int i = 0; i < count; i++) {
			pooledAnim = create(classname);
			pooledAnim.setKey(key);
			
			// Within one call, the first emitter is set up from the loaded data and the rest copy
			// it. This avoids repeating the heavy setup for every pooled object.
			if (loadedEmitter != null) {
				if (particleAnim == null) {
    				// This is the first ImageEmitter object.
					createImageEmitterAnimation(loadedEmitter, (ParticlePositionAnimation)pooledAnim);
					particleAnim = (ParticlePositionAnimation)pooledAnim;
				} else {
					copyImageEmitterAnimation(particleAnim, (ParticlePositionAnimation)pooledAnim);
				}
				
			}
			list.add(pooledAnim);
			created.add(pooledAnim);
		}
		// Storing the lists back is needed on the first call, when they are new. On later calls it
		// stores the same lists again.
		mPool.put(key, list);
		mCreatedPool.put(key, created);
	}

	/** 
	 * Creates a Animation3D object with the given class name.
	 * 
	 * The animation has to extend Animation3D class.
	 * 
	 * @param classname Name of animation class.
	 * 
	 * @return New animation object of class classname.
	 * @throws IllegalArgumentException If the class was not found or animation creation failed.
	 */
	@Override
    public Animation3D create(String classname) {
		Animation3D object = null;
		
		try {
			// The class needs an accessible no-argument constructor. Every failure, including a
			// class that is not an Animation3D, is rethrown as IllegalArgumentException.
			Class<?> objClass = Class.forName(classname);
			object = (Animation3D)objClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	/**
	 * Returns an animation with the given key in the pool.
	 * Throws IllegalArgumentException if there is no pool for the key
	 * or no animation left in the pool.
	 * 
	 * @param key Pool number for the animation.
	 */
	@Override
	public Animation3D get(int key) {
		mTempList = mPool.get(key);
		
		if (mTempList == null)
			throw new IllegalArgumentException("No animation pool for key: " + key);
		
		
		// An empty pool throws instead of growing. The pool size passed to createAnimationPool is
		// a hard limit on animations in use at once.
		if (mTempList.size() == 0) {
			
			throw new IllegalArgumentException("No animation left for key: " + key);
			
			
		}
		
		return mTempList.removeLast();
	}
	
	/**
	 * Sets up or initialize an Animation with the given parameters.
	 * Depending on the animation type of the LoadedAnimation object;
	 * delegate the setup to the correct method for the animation 
	 * object.
	 * 
	 * @param source LoadedAnimation from a file or input stream.
	 * @param anim Animation3D object to set up.
	 * @param animationData Data array to put the values in.
	 * @param animationPos Index of where in the animationData to start.
	 */
	public final static void setupAnimation(LoadedAnimation source, Animation3D anim, float[] animationData, int animationPos) {
				
		// anim must be the matching class or the cast throws ClassCastException.
		switch (source.getType()) {
		case GameInatorAnimationID.LINEAR_ID: {
			setupLinearAnimation((LoadedLinearAnimation)source, (LinearAnimation)anim, animationData, animationPos);
			break;
		}
		case GameInatorAnimationID.SINUS_ID: {
			setupSinusAnimation((LoadedSinusAnimation)source, (SinusAnimation)anim, animationData, animationPos);
			break;
		}
		case GameInatorAnimationID.VELOCITY_ID: {
			setupVelocityAnimation((LoadedVelocityAnimation)source, (VelocityAnimation)anim, animationData, animationPos);
			break;
		}
		default: {
			throw new IllegalArgumentException("Not implemented support for animation:" + source.getType());
		}
		}
		
		// Set special settings for the animation.
		anim.setAnimationType(source.getTarget());
	}
	
	/**
	 * Initializes a Linear animation with the given parameters.
	 * Set up the animation with the correct values. 
	 * 
	 * @param source LoadedLinearAnimation object, the values to set.
	 * @param anim LinearAnimation object to set up.
	 * @param animationData Data array to put the values in.
	 * @param animationPos Index of where in the animationData to start.
	 */
	public final static void setupLinearAnimation(LoadedLinearAnimation source, LinearAnimation anim, float[] animationData, int animationPos) {
		float[] randomTime = source.getRandomEndTime();
		
		if (randomTime != null) {
			// One random value is added to every end time component. With randomTime[0] = 2 and
			// nextFloat() = 0.25, end times {1, 3} become {1.5, 3.5}.
			float random = mRandom.nextFloat() * randomTime[0];
			float[] endTime = source.getEndTime();
			for (int i = 0; i < endTime.length; i++) {
				mTempTime[i] = endTime[i] + random;
			}
			anim.setup(
					animationData,
					animationPos,
					source.getStartValues(),
					source.getEndValues(),
					source.getStartTime(),
					mTempTime,
					source.getLoopCount(),
					source.getRelative(),
					source.getPingPong());
		} else {
			anim.setup(
					animationData,
					animationPos,
					source.getStartValues(),
					source.getEndValues(),
					source.getStartTime(),
					source.getEndTime(),
					source.getLoopCount(),
					source.getRelative(),
					source.getPingPong());
		}
		
		// Reset comes before the random offset, so the offset set below is not cleared.
		anim.resetAnimation();
		
		// This is to set a start time offset for animations that
		// should not run simultaneously.
		float[] randomOffset = source.getRandomStartTime();
		if (randomOffset != null) {
			// The offset lies in [0, randomOffset[0]). It gives copies of the same animation
			// different phases.
			anim.setTime(randomOffset[0] * mRandom.nextFloat());
		}
	}
	
	/**
	 * Initializes a ParticlePositionAnimation object with the given parameters.
	 * 
	 * @param source LoadedImageEmitter object.
	 * @param anim ParticlePositionAnimation to set up.
	 * @throws OpenGLENException
	 */
	public static final void createImageEmitterAnimation(LoadedImageEmitter source, ParticlePositionAnimation anim) throws OpenGLENException {
		anim.setup(
				source.getParticleRef(),
				source.getBitmapData(),
				source.getVelocity(),
				source.getRandomVelocity(),
				source.getGravity(),
				source.getStartTime(), 
				source.getEndTime(),
				source.getParticleSize());
		
		anim.setBlendFunc(source.getBlendFunc(), 0);
		anim.setLoopCount(source.getLoopCount());
		anim.setColor(source.getColor());
		anim.setColorAdd(source.getColorAdd());
		anim.clearRotationPosition();
		// Set before setRandomSize and prepareEmitData, which run later in this order.
		anim.setRandomMode(ParticlePositionAnimation.RANDOM_VELOCITY);
		anim.setRandomSize(source.getRandomParticleSize());
		anim.setTrackTarget(source.isTrackTarget());
		anim.mEmitPattern = source.getEmitPattern();
		anim.setColorComponents(source.getColorComponents());
		anim.setRandomStartTime(source.getRandomStartTime());
		// Runs last, once all emitter settings above are in place.
		anim.prepareEmitData();
	}
	
	/**
	 * Copies a ParticlePositionAnimation, to optimize more complex animations.
	 * 
	 * @param source Original ParticlePositionAnimation.
	 * @param dest Destination ParticlePositionAnimation.
	 */
	public static final void copyImageEmitterAnimation(ParticlePositionAnimation source, 
			ParticlePositionAnimation dest) {
		// Used for every emitter after the first in a pool, in place of
		// createImageEmitterAnimation.
		dest.setup(source);
	}
	
	/**
	 * Re-initializes a ParticlePositionAnimation object with the given parameters.
	 * 
	 * @param source LoadedImageEmitter object.
	 * @param anim ParticlePositionAnimation to set up.
	 * @param blit GLBlitObject with the correct positions and rotation.
	 * @param factory ObjectFactory to get the particles from.
	 * @throws OpenGLENException
	 */	
	public static final void setupImageEmitterAnimation(LoadedImageEmitter source, 
			ParticlePositionAnimation anim,
			GLBlitObject blit,
			ObjectFactory factory) throws OpenGLENException {
		
		anim.setLoopCount(source.getLoopCount());
		anim.setColor(source.getColor());
		anim.setColorAdd(source.getColorAdd());
		anim.clearRotationPosition();
		
		// Rotation and position are cleared first, so a null blit leaves them cleared instead of
		// keeping values from earlier use.
		if (blit != null)
			anim.setRotationPosition(blit.rotation, 
					blit.position);
		
		anim.setTrackTarget(source.isTrackTarget());
		// The particle reference stored at setup picks which particles the factory returns.
		anim.setParticles(factory.getParticle(anim.getParticleRef()));
		float[] tempSpeedFactor = source.getSpeedFactor();
		// The speed factor array needs two entries: base plus random spread. With {1, 0.5} and
		// nextFloat() = 0.4 the factor is 1.2.
		anim.setSpeedFactor(tempSpeedFactor[0] + (tempSpeedFactor[1] * mRandom.nextFloat()));
	}
	
	public final static void setupFrameAnimation(LoadedFrameAnimation source, FrameAnimation anim, GLBlitObject target, int resourceNo) {
		// resourceNo 0 is allowed; only negative values are rejected.
		if (source == null || anim == null || target == null || resourceNo < 0) 
			throw new IllegalArgumentException("Invalid parameter.");
		
		anim.createFrames(target, source.getLoopCount(), resourceNo, source.getFrameCount(), source.getColumns(), source.getRows(), source.getFrameTimes());
	}
	
	/**
	 * Initializes a Sinus animation with the given parameters.
	 * Set up the animation with the correct values. 
	 * 
	 * @param source LoadedSinusAnimation object, the values to set.
	 * @param anim SinusAnimation object to set up.
	 * @param animationData Data array to put the values in.
	 * @param animationPos Index of where in the animationData to start.
	 */
	public final static void setupSinusAnimation(LoadedSinusAnimation source, SinusAnimation anim, float[] animationData, int animationPos) {
		
		float[] randAmp = source.getRandomAmplitude();
		float initTime = 0.0f;
		if (randAmp != null) {
			// The random arrays set the loop length. Time factor, amplitude and random time arrays
			// must be at least this long.
			int size = randAmp.length;
			float[] randTime = source.getRandomTimeFactor();
			float[] amp = source.getAmplitude();
			float[] time = source.getTimeFactor();
			for (int i = 0; i < size; i++) {
				// The amplitude is spread evenly around its base. With randAmp 2 and nextFloat() =
				// 0.75 it is amp + 0.5, ranging over amp ± 1.
				mTempAmp[i] = (randAmp[i] * (mRandom.nextFloat() - 0.5f)) + amp[i];
				// The time factor is only raised: time plus [0, randTime).
				mTempTime[i] = (randTime[i] * mRandom.nextFloat()) + time[i];
			}
			anim.setup(
					animationData, 
					animationPos, 
					source.getStartTime(), 
					source.getEndTime(), 
					mTempAmp, 
					mTempTime,
					source.getSineOffset(),
					source.getRelative(),
					source.getPingPong());
			
			// A random start offset is used only when random amplitudes are given.
			initTime = source.getRandomTimeOffset() * mRandom.nextFloat();
		} else {
			anim.setup(
					animationData, 
					animationPos, 
					source.getStartTime(), 
					source.getEndTime(), 
					source.getAmplitude(), 
					source.getTimeFactor(),
					source.getSineOffset(),
					source.getRelative(),
					source.getPingPong());
		}
		
		// A positive offset starts the animation partway through. Otherwise it starts from the
		// beginning.
		if (initTime > 0.0f)
			anim.setTime(initTime);
		else
			anim.resetAnimation();
		// Set after setup and time, for both branches.
		anim.setLoopCount(source.getLoopCount());
	}
	
	/**
	 * Initializes a Velocity animation with the given parameters.
	 * Set up the animation with the correct values. 
	 * 
	 * @param source LoadedVelocityAnimation source data.
	 * @param anim VelocityAnimation data target.
	 * @param animationData Data array to put the values in.
	 * @param animationPos Index of where in the animationData to start.
	 */
	public final static void setupVelocityAnimation(LoadedVelocityAnimation source, 
			VelocityAnimation anim, 
			float[] animationData, 
			int animationPos) {
		anim.setup(animationData, animationPos, source.getVelocity());
	}
	
	/**
	 * Initializes a LinkedAnimation with the given parameters.
	 * 
	 * @param source LoadedLinkedAnimation reference.
	 * @param anim Target LinkedAnimation.
	 * @param target Target SpriteObject.
	 * @param levelManager LevelManager passed on to the animation.
	 */
	public final static void setupLinkedAnimation(LoadedLinkedAnimation source, 
			LinkedAnimation anim,
			SpriteObject target,
			LevelManager levelManager) {
		anim.setup(source.getLoopCount(), 
				source.getAnimationCount(), 
				source.getAnimationIDs(), 
				source.getLoopCounts(),
				target, 
				levelManager);
	}
	
	/**
	 * Release Animation3D object back to pool.
	 * 
	 * @param animation Animation to return to its pool.
	 */
	@Override
	public void release(Animation3D animation) {
		// The animation's key, set when its pool was built, picks the pool it returns to. After
		// destroyPool() for that key, release throws.
		mTempList = mPool.get(animation.getKey());
		if (mTempList == null) {
			throw new IllegalArgumentException("Animation not in pool, key: " + animation.getKey());
		}
		// State is cleared before the animation goes back on the free list.
		animation.releaseObject();
		mTempList.add(animation);
	}
	
	/**
	 * Destroy (delete) an animation pool from memory.
	 * 
	 * @param key Pool number to destroy.
	 */
	@Override
	public void destroyPool(int key) {
		mTempList = mCreatedPool.get(key);
		if (mTempList == null) {
			throw new IllegalArgumentException("No pool for key: " + key);
		}
		// The size is taken before the loop because removeLast shrinks the list each pass.
		int size = mTempList.size();
		for (int i = 0; i < size; i++) {
			mTempAnim = mTempList.removeLast();
			mTempAnim.destroy();
		}
		
		// Both maps drop the key, so later get() or release() calls for it throw.
		mPool.remove(key);
		mCreatedPool.remove(key);
		Log.d("OPENGLEN", "Destroyed pool for key: " + key + ", deleted " + size + " objects.");
		
	}

	
	
}
