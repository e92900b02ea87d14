package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.geometry.Vector3;
import com.symerex.rocketmania.RocketMania;

/**
 * Teleporter draws the player rocket toward the portal and teleports it once activated.
 * 
 */
public class Teleporter extends MovingObject {

	/** Parameter for accessing Teleporter data. Returns float-array with specifications. */
	public final static String PARAMETER_TELEPORTER = "teleporter";
	
	/**
	 * Indices into the float array read from the "teleporter" level parameter;
	 * TELEPORTER_DATACOUNT is also the size createObjectData gives mData.
	 */
	public final static int RADIUS_INDEX = 0;
	public final static int STRENGTH_INDEX = 1;
	public final static int ROCKET_MAX_SPEED_INDEX = 2;
	public final static int ENERGY_LIMIT_INDEX = 3;
	public final static int TELEPORTER_DATACOUNT = 4;

	protected float mWidthStrength;
	protected float mHeightStrength;
	protected float[] mTeleporterData;
	protected float[] mTimeRef;
	protected PlayerRocket mRocket;
	protected Animation3D[] mTeleportAnim;
	protected Vector3 mDirection = new Vector3();

	/**
	 * This class moves the state from CREATED to ACTIVATED, then TELEPORTED and CLOSED; CLOSING is
	 * accepted by doBehavior but never set here.
	 */
	public final static int CREATED = 0;

	public final static int ACTIVATED = 1;

	public final static int TELEPORTED = 2;

	public final static int CLOSING = 3;
	
	public final static int CLOSED = 4;

	protected int mState = CREATED;
	protected float[] mCapsuleCounter;

	/**
	 * Inner limit of the pull, in the same thousandths-of-screen units as the distance in
	 * drawRocket.
	 */
	public final static float MIN_DISTANCE = 2.0f;
    
	/**
	 * Constructor sets type and render priority.
	 */
	public Teleporter() {
		super();
		mType = RocketManiaObjID.TELEPORTER_OBJ_ID;
		mRenderPrio = 3;
	}
	
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);	
		// Teleporter data, specifications.
		mTeleporterData = gameInator.getLevelManager().getFloatParameter(PARAMETER_TELEPORTER);
		mWidthStrength = mScreenSize[0] * mTeleporterData[STRENGTH_INDEX];
		mHeightStrength = mScreenSize[1] * mTeleporterData[STRENGTH_INDEX];
		mTimeRef = gameInator.getLevelManager().getFloatParameter(TimeGage.PARAMETER_TIME);
		// A null result passes the cast; an object of any other class throws ClassCastException.
		mRocket = (PlayerRocket) gameInator.getBehaviorController().getObject(RocketMania.ROCKET_VALUE);
		mState = CREATED;
		// Element 0 is read every frame in CREATED state as the capsule energy, truncated to int.
		mCapsuleCounter = gameInator.getLevelManager().getFloatParameter("counter");
	}

	/**
	 * Check current state and level state and close Teleporter, if necessary.
	 * 
	 * @param gameInator	Game Engine reference.
	 */
	public void checkCloseTeleporter(GameInator gameInator) {
		// check if level is completed and close teleporter
		if (gameInator.getGameState() == 2) {
			closeTeleporter();
		}
	}
	
	/**
	 * The state step runs first; transform, animations, collision registration and rendering then
	 * run every frame in every state, CLOSED included.
	 */
	public void doBehavior(GameInator gameInator, float elapsedTime) {
		// teleporter state machine
		switch (mState) {
		case CREATED:		// teleporter created
			checkActivate(gameInator, (int) mCapsuleCounter[0]);
			checkCloseTeleporter(gameInator);
			break;
		case ACTIVATED:		// ready to teleport
			drawRocket(gameInator, elapsedTime);
			checkCloseTeleporter(gameInator);
			break;
		case TELEPORTED:	// rocket teleported, level done.
			break;
		case CLOSING:
		case CLOSED:
			break;
		default:
			throw new IllegalArgumentException("Invalid state:" + mState);
		}
		addTransform();				
		handleAnimations(gameInator, elapsedTime);
		gameInator.getBehaviorController().getCollisionHandler().add(this, mPool);
		gameInator.renderObject(this, 1);
		// Move via animation
		if (mTeleportAnim != null) {
			// Animations with loop count -1 loop endlessly and never end the sequence; once one
			// finite animation is finished, the rocket is hidden and each finite animation from
			// there on is released in the same pass.
			boolean finished = false;
			for (int i = 0; i < mTeleportAnim.length; i++) {
				mTeleportAnim[i].animate(elapsedTime);
				if (mTeleportAnim[i].getLoopCount() != -1) {
					finished = finished || mTeleportAnim[i].isFinished();
					// hide the rocket
					if (finished) {
						mRocket.renderFlag = false;
					}
					// final animation
					if (finished) {
						gameInator.getLevelManager().releaseAnimation(mTeleportAnim[i]);
					}
				}
			}
			// last animation finished, set teleported state
			if (finished) {
				// Clearing the array stops this block from running again; closeTeleporter then
				// moves the state on to CLOSED in the same frame.
				mTeleportAnim = null;
				mState = TELEPORTED;
				LevelGoal goal = (LevelGoal) gameInator.getBehaviorController().getObject(RocketMania.GOAL_VALUE);
				if (goal != null) {
					goal.setRewardState(gameInator);
				}
				closeTeleporter();
			}
		}

	}

	public void collide(GameInator gameInator, SpriteObject collider) {
		super.collide(gameInator, collider);
	}
	
	/**
	 * Resets the state and any running teleport, so a reused instance starts over in CREATED.
	 */
	public void releaseObject() {
		mState = CREATED;
		mTeleportAnim = null;
		super.releaseObject();
	}

	/**
	 * Check to see if there is enough capsule energy to activate Teleporter.
	 * 
	 * @param gameInator	Game Engine reference.
	 * @param energy		Current energy of the capsule.
	 */
	public void checkActivate(GameInator gameInator, int energy) {
		// Only a CREATED teleporter activates, so repeated calls don't restart the animations;
		// energy equal to the limit is enough, e.g. limit 5 and energy 5.
		if ((mState == CREATED) && (energy >= mData[ENERGY_LIMIT_INDEX])) {
			mState = ACTIVATED;
			// Turn on idle animations
			for (int i = 0; i < anim.length; i++) {
				if (anim[i] != null) {
					// Only animations with loop count 0 become endless (-1); animations that
					// already have a loop count keep it.
					if (anim[i].getLoopCount() == 0) {
						anim[i].setLoopCount(-1);
					}
				}
			}
			// turn on idle animation
			if (mDestroyAnimRef != 0) {
				mDestroyAnimation = setAnimation(gameInator, mDestroyAnimRef);
			}
		}
	}

	/**
	 * Checks to see if the rocket is slow enough to connect with the Teleporter.
	 * If so, start the teleport animation.
	 * 
	 * @param gameInator	Game Engine reference.
	 * @param velocity		Current speed of the rocket.
	 * @return				true if rocket is teleported, false if not.
	 */
	public boolean checkConnect(GameInator gameInator, float velocity) {
		if (mState == ACTIVATED) {
			// if slow enough do standard teleport
			if (!(velocity > getRocketMaxSpeed())) {
				// Returns true on every call while activated and slow, but the animation starts
				// only once.
				if (mTeleportAnim == null) {
					setTeleportAnim(gameInator);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pull the rocket toward the Teleporter.
	 * 
	 * @param gameInator	Game Engine reference.
	 * @param elapsedTime	Elapsed time since last calculation in seconds.
	 */
	private final void drawRocket(GameInator gameInator, float elapsedTime) {
    	// direction
		float xDirection = (mRocket.spritePos[0] - spritePos[0]);
		float yDirection = (mRocket.spritePos[1] - spritePos[1]);
		xDirection = xDirection / mScreenSize[0] * 1000.0f;
		yDirection = yDirection / mScreenSize[1] * 1000.0f;
		float distance = (float) Math.sqrt(xDirection * xDirection + yDirection * yDirection);
		// Pull applies only between MIN_DISTANCE and the radius; intensity falls linearly from
		// near 1 at the centre to 0 at the radius, e.g. radius 200 and distance 50 give 0.75.
		if (distance < mTeleporterData[RADIUS_INDEX] && distance > MIN_DISTANCE) {
			// calibrate direction intensity by pull area.
			mDirection.set(xDirection, yDirection, 0.0f);
			mDirection.normalize();
			float intensity = (mTeleporterData[RADIUS_INDEX] - distance) / mTeleporterData[RADIUS_INDEX];
			xDirection = mDirection.values[0] * intensity * mTeleporterData[STRENGTH_INDEX] * elapsedTime;
			yDirection = mDirection.values[1] * intensity * mTeleporterData[STRENGTH_INDEX] * elapsedTime;
       		// modify velocity of rocket to get a falling velocity toward Teleporter
       		mRocket.mRocketMovement[0] -= xDirection;
       		mRocket.mRocketMovement[1] -= yDirection;
    	}
	}
	
	/**
	 * Set animation for the portal movement.
	 * 
	 * @param gameInator	Game Engine reference.
	 */
	public void setTeleportAnim(GameInator gameInator) {
		try {
			// Both animations act on the rocket; an OpenGLENException is rethrown unchecked.
			mTeleportAnim = new Animation3D[2];
			mTeleportAnim[0] = gameInator.getLevelManager().getAnimation(RocketMania.TELEPORT_ANIM1_VALUE, mRocket);
			mTeleportAnim[1] = gameInator.getLevelManager().getAnimation(RocketMania.TELEPORT_ANIM2_VALUE, mRocket);
			if (mDestroySound > 0) {
				gameInator.playSoundFX(mDestroySound);
			}
		} catch (OpenGLENException e) {
			throw new IllegalArgumentException(e);
		}
	}

	protected String getObjectData(boolean create) {
		String data = super.getObjectData(true);
		// The energy limit is appended as the last comma-separated value.
		data += "," + Float.toString(mData[ENERGY_LIMIT_INDEX]);
		return data;
	}

	/**
	 * Create the array for Teleporter values.
	 */
	public void createObjectData() {
		// An existing array is kept; a new one has TELEPORTER_DATACOUNT entries.
		if (mData == null) {
			mData = new float[TELEPORTER_DATACOUNT];
		}
	}
	
	public int getState() {
		return mState;
	}
	
	public float getRocketMaxSpeed() {
		return mTeleporterData[ROCKET_MAX_SPEED_INDEX];
	}

	/**
	 * Repeated calls do nothing; the hit animation is set to one more loop so it ends instead of
	 * repeating.
	 */
	public void closeTeleporter() {
		if (mState != CLOSED) {
			mState = CLOSED;
			if (mHitAnimation != null) {
				mHitAnimation.setLoopCount(1);
			}
		}
	}
}
