/*
 * Drives the player's rocket through a level as an abstract sprite whose concrete subclasses
 * supply launching, steering and the attached phase. initBehavior has to run first: it reads the
 * rocket tuning values, start position, auto-scroll, optional elevator and player lives, then
 * calls resetRocket. Each frame, doBehavior reads touch input and dispatches on the single value
 * in mState. The released path runs steering, engine thrust, drag, gravity, auto-scroll and bullet
 * release, while boost, teleport and invincibility temporarily take over mState. collide turns
 * pickups, teleporters and energy loss into goal updates, lost lives, level completion or game
 * over, and the static goal and pickup table are shared by every instance.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.input.TouchInputTracker;
import com.symerex.gameengine.io.LevelLoader;
import com.symerex.gameengine.objects.Player;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.WorldPositionSprite;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.geometry.Vector2;
import com.symerex.openglen.geometry.Vector3;
import com.symerex.openglen.geometry.Velocity3;
import com.symerex.openglen.utils.JavaUtils;
import com.symerex.openglen.utils.Log;
import com.symerex.rocketmania.RocketMania;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * The STATE_ values are powers of two, but mState holds exactly one of them at a time and every
 * check compares it with == or a switch, so they are never combined.
 */
public abstract class PlayerRocket extends WorldPositionSprite {
	/**
	 * Engine direction (x, y, z) followed by a magnitude in the fourth slot. setupEngine copies it
	 * into mRocketEngine, rocketThrust overwrites the magnitude, and addVelocityTime multiplies
	 * each component by it.
	 */
	protected static final float[] ENGINE_VELOCITY = { 1.0f, 0.0f, 0.0f, 1.0f };
	public static final String ROCKET_VARIABLE = "rocket";
	public static final String ROCKET_NAME_VARIABLE = "rocketname";
	public static final String ROCKET_TEXTURE_VARIABLE = "rockettexture";
	public static final String DEFAULT_ROCKET = "3";
	public static final String CONTROL_VARIABLE = "control";
	public static final String DEFAULT_CONTROL = "3";
	protected static final float ROCKET_STILL_LIMIT = 0.01f;
	protected static final int LAUNCH_ELEVATOR = 1;
	protected static final int STATE_ROCKET_ATTACHED = 1;
	protected static final int STATE_ROCKET_RELEASED = 2;
	protected static final int STATE_ROCKET_OFFSCREEN = 8;
	protected static final int STATE_ROCKET_DESTROYED = 16;
	protected static final int STATE_GAMOVER = 32;
	protected static final int STATE_LEVEL_FINISHED = 4;
	protected static final int STATE_ROCKET_INVINCIBLE = 64;
	protected static final int STATE_ROCKET_TELEPORTING = 128;
	protected static final int STATE_ROCKET_BOOSTER = 256;
	/**
	 * Positions in mData, which getRocketData fills from the comma-separated "rocket" scene
	 * property in order. For example, the second value is the drag and the third the launch speed.
	 */
	public static final int ROCKET_CONTROL_INDEX = 0;
	public static final int ROCKET_DRAG_INDEX = 1;
	public static final int ROCKET_LAUNCH_SPEED_INDEX = 2;
	public static final int ROCKET_POWER_INDEX = 3;
	public static final int ROCKET_MIN_POWER_INDEX = 4;
	public static final int ROCKET_MAX_POWER_INDEX = 5;
	public static final int ROCKET_ANGLESPEED_INDEX = 6;
	public static final int ROCKET_SIDEFACTOR_INDEX = 7;
	public static final int ROCKET_INDEX_COUNT = 7;
	protected static final float ROTATE_LENGTH = 0.5f;
	protected static final int DRAG_ANGLE_BUFFER_SIZE = 5;
	protected static final float DRAG_THRESHOLD = 60.0f;
	protected static final float DEFAULT_DRAG_SPEED_SENSITIVITY = 0.5f;
	protected static final int CONTROL_RUBBERBAND = 1;
	protected static final int CONTROL_RELATIVE_RUBBERBAND = 2;
	protected static final int CONTROL_GRAVITY = 3;
	protected static final int CONTROL_TWOHAND = 4;
	protected static final int CONTROL_PUSH = 6;
	protected static final int CONTROL_SWIPE = 7;
	protected static final int CONTROL_TILT = 8;
	protected static final float WAIT_GAMEOVER = 2.0f;
	protected static final float WAIT_LEVEL = 1.7f;
	protected static final float WAIT_INVINCIBLE = 2.0f;
	protected static final float WAIT_INVINCIBLE_FLASH = 0.1f;
	public static final float ROCKET_TELEPORT_MOVE_FACTOR = 0.7f;
	/**
	 * Static, so every rocket shares the goal set by the latest initBehavior. checkPickup also
	 * uses it, so it needs an initBehavior to have run before it is called.
	 */
	protected static LevelGoal mGoal;
	/**
	 * Maps a pickup's userId to how many times it was collected. Because it is static, the counts
	 * outlive any one rocket instance.
	 */
	protected static Hashtable<Integer, Integer> collectedObjects = new Hashtable<Integer, Integer>();
	protected float[] mDragAngle = new float[DRAG_ANGLE_BUFFER_SIZE];
	protected int mDragAngleIndex = 0;
	protected int mTouchState = 0;
	protected float mDragSpeedSensitivity = 0.5f;
	protected Vector3 mDragVector = new Vector3();
	protected Vector3 mSwipeVector = new Vector3();
	/**
	 * Rolling window of the latest 20 values. See AverageFloatArray.
	 */
	protected AverageFloatArray mDirectionArray = new AverageFloatArray(20);
	protected Velocity3 mGravity = new Velocity3();
	protected float[] mGravityMovement = new float[3];
	protected Velocity3 mRocketEngine = new Velocity3();
	protected Velocity3 mRotatedEngine = new Velocity3();
	protected float[] mCurrentEngine = new float[3];
	/**
	 * Rocket velocity in screen sizes per second. addVectorsTime multiplies x by the screen width
	 * and y by the screen height to get pixels.
	 */
	protected float[] mRocketMovement = new float[3];
	protected Vector3 mRocketStartSpeed = new Vector3();
	protected int mShipSize;
	protected LevelManager mLevelManager;
	protected int mRocketControl;
	/**
	 * The first two slots are scroll speed in pixels per second, scaled from the "autoscroll"
	 * fractions. The last two are the factors updateWorldLimit applies to the world limit on each
	 * axis.
	 */
	protected float[] mAutoScroll = new float[4];
	protected Velocity3 mMoveDirection = new Velocity3();
	protected GameInator mGameInator;
	/**
	 * Start x and y in pixels, a third value copied as is, and the start rotation in the fourth
	 * slot, which stays 0 unless "startpos" has four values.
	 */
	protected float[] mStartPos = new float[4];
	protected TouchInputTracker mInputTracker;
	protected float[] mRocketRotateSpeed = new float[2];
	protected float[] mRocketPower = new float[2];
	protected int mRocketRadius;
	protected int mPrevTouchState;
	/**
	 * Left, bottom, width and height of the allowed area, taken from the viewport with the left
	 * edge moved in by BOUNDS_LEFT_ADJUST of the screen width.
	 */
	protected int[] mBounds = new int[4];
	protected int mState;
	protected boolean mKeepMoving = false;
	/**
	 * startBoost stores the caller's array itself here, not a copy.
	 */
	protected float[] mBoosterMovement = new float[2];
	protected float mFallofCounter;
	protected float mFallofTime;
	protected float mFullPowerCounter;
	/**
	 * State to return to when the booster ends. It is written only when a boost starts outside the
	 * booster state.
	 */
	protected int mSaveState;
	protected float mTeleportCounter;
	protected float mTeleportDelay;
	protected int mTeleportSaveState;
	protected Velocity3 mSideForce = new Velocity3();
	protected float[] mSideVector = new float[3];
	protected RocketInputData mInputData = new RocketInputData();
	protected float[] mTeleportMovePs = new float[2];
	protected float mCounter = 0.0f;
	protected float mInvincible = 0.0f;
	protected float mInvincibleFlash = 0.0f;
	protected float mRotateDistance;
	protected TimeGage mTime;
	protected Elevator mElevator;
	protected Player mPlayer;
	protected boolean mTouchMove;
	/**
	 * Stays null until a bullet pickup is collected, then holds that pickup's type data, indexed
	 * by the BULLET_ constants.
	 */
	protected float[] mBulletRelease;
	/**
	 * Scratch vectors for releaseBullet, kept as fields so no arrays are allocated per shot.
	 */
	float[] mTempPos = new float[2];
	float[] mTempPos2 = new float[2];
	public static final int BULLET_DURATION = 0;
	public static final int BULLET_RELOAD = 1;
	public static final int BULLET_SPEED = 2;
	public static final int BULLET_POWER = 3;
	public static final int BULLET_RELOAD_TIMER = 4;
	public static final int BULLET_ANGLE = 5;
	/**
	 * Share of the screen width added to the viewport's left edge, e.g. 800 px wide gives 64 px.
	 */
	public static final float BOUNDS_LEFT_ADJUST = 0.08f;

	public PlayerRocket() {
		mType = RocketManiaObjID.PLAYERROCKET_OBJ_ID;
		mRenderPrio = 1;
	}

	/**
	 * Initializes the rocket.
	 * 
	 * @param inator -
	 *            GameInator used
	 */
	@Override
	public void initBehavior(GameInator inator) {
		super.initBehavior(inator);
		// mData must be filled before resetRocket below, which reads the launch speed from it.
		getRocketData(inator);
		mInputTracker = new TouchInputTracker(inator.getInputHandler());
		mLevelManager = inator.getLevelManager();
		renderFlag = true;
		mGameInator = inator;
		mGoal = (LevelGoal) inator.getBehaviorController().getObject(RocketMania.GOAL_VALUE);
		mGravity.velocity = mLevelManager.getFloatParameter("gravity");
		mTime = (TimeGage) inator.getBehaviorController().getObject(RocketMania.TIME_VALUE);
		mShipSize = material.texture[0].getWidth();
		// This fills spritePos, which is then handed to the Elevator below, and mStartPos, whose
		// rotation resetRocket takes.
		getStartPos(mLevelManager, spritePos, mScreenSize);
		getStartPos(mLevelManager, mStartPos, mScreenSize);
		getAutoScroll(mLevelManager, mAutoScroll, mScreenSize);
		// Half the screen height, e.g. 240 px on a 480 px tall screen.
		mRotateDistance = ROTATE_LENGTH * mScreenSize[1];
		float[] data = mLevelManager.getFloatParameter("elevator");
		// An elevator is set up only when the level defines an "elevator" parameter.
		if (data != null) {
			mElevator = new Elevator(data, spritePos, mScreenSize);
		}
		resetRocket(inator);
		initPlayer(inator);
		// Half the sprite diagonal, so a circle of this radius covers the rotated sprite. A 64x48
		// sprite gives sqrt(4096 + 2304) / 2 = 40.
		mRocketRadius = (int) (Math.sqrt(width * width + height * height) / 2.0);
		inator.setGameState(1);
		int[] vp = inator.getRenderer().getViewPort();
		// The left bound is moved inward, e.g. viewport x 0 on an 800 px screen gives 0 + 800 *
		// 0.08 = 64.
		mBounds[0] = (int) (vp[0] + mScreenSize[0] * BOUNDS_LEFT_ADJUST);
		mBounds[1] = vp[1];
		mBounds[2] = vp[2];
		mBounds[3] = vp[3];
	}

	/**
	 * Starts a booster.
	 * 
	 * @param fullpowerTime
	 *            duration of full power
	 * @param fallOff
	 *            time spent cancelling the powered move.
	 * @param movement
	 *            added to Rocket Movement.
	 */
	public void startBoost(float fullpowerTime, float fallOff, float[] movement) {
		mFullPowerCounter = fullpowerTime;
		mFallofCounter = fallOff;
		mFallofTime = fallOff;
		// When a boost is already running, the saved state is kept, so stopBooster later returns
		// to the state from before the first boost, not to the booster state.
		if (mState != PlayerRocket.STATE_ROCKET_BOOSTER) {
			mSaveState = mState;
			mState = PlayerRocket.STATE_ROCKET_BOOSTER;
		}
		mBoosterMovement = movement;
	}

	/**
	 * Handles the rocket booster. If booster is active begins to cancel out the
	 * movement.
	 * 
	 * @param inator -
	 *            GameInator to use.
	 * @param seconds
	 *            time passed.
	 */
	protected void doBooster(GameInator inator, float seconds) {
		// Three phases. While full power lasts, the whole booster movement is added each frame.
		// During fall-off the share added shrinks, and once both counters are used up, stopBooster
		// restores the saved state. For example, movement x 2, a 0.1 s frame and 0.25 s of a 0.5 s
		// fall-off left add 2 * 0.1 * 0.5 = 0.1.
		if (mFullPowerCounter > 0) {
			mFullPowerCounter -= seconds;
			mRocketMovement[0] += mBoosterMovement[0] * seconds;
			mRocketMovement[1] += mBoosterMovement[1] * seconds;
		} else if (mFallofCounter > 0) {
			mFallofCounter -= seconds;
			if (mFallofCounter > 0) {
				// The share of the fall-off time still left, so the booster movement tapers off
				// from full to nothing as the counter runs out.
				float f = mFallofCounter / mFallofTime;
				mRocketMovement[0] += mBoosterMovement[0] * seconds * f;
				mRocketMovement[1] += mBoosterMovement[1] * seconds * f;
			}
		} else {
			stopBooster();
		}
	}

	/**
	 * Stops the rocket booster
	 */
	protected void stopBooster() {
		// Restores the state saved by startBoost.
		mState = mSaveState;
	}

	/**
	 * Gets the rocket properties from level descriptor
	 * 
	 * @param inator -
	 *            GameInator
	 */
	protected void getRocketData(GameInator inator) {
		String rocket = SceneDirector.getSceneProperty(ROCKET_VARIABLE);
		// The token count sizes mData, so "a,b,c" yields three values in ROCKET_ index order.
		StringTokenizer t = new StringTokenizer(rocket, ",");
		int count = t.countTokens();
		mData = new float[count];
		LevelLoader.parseAsciiFloat(t, mData, 0, count);

	}

	/**
	 * Gets the start position from level descriptor.
	 * 
	 * @param lm -
	 *            the level manager.
	 * @param out -
	 *            output array.
	 * @param size -
	 *            two-value array of screen size.
	 */
	public static void getStartPos(LevelManager lm, float[] out, int[] size) {
		// The first two values are fractions of the screen size, e.g. 0.5,0.25 on 800x480 gives
		// 400,120. The third is copied as is, and the optional fourth only when present. startPos needs
		// at least three values.
		float[] startPos = lm.getFloatParameter("startpos");
		out[0] = startPos[0] * size[0];
		out[1] = startPos[1] * size[1];
		out[2] = startPos[2];
		if (startPos.length > 3) {
			out[3] = startPos[3];
		}
	}

	/**
	 * Get the autoscroll information
	 * 
	 * @param lm -
	 *            the level manager
	 * @param out -
	 *            the output array
	 * @param size -
	 *            two-value array for screen size.
	 */
	public static void getAutoScroll(LevelManager lm, float[] out, int[] size) {
		float[] autoScroll = lm.getFloatParameter("autoscroll");
		// When present, "autoscroll" needs four values, e.g. 0.1,0 on 800x480 scrolls 80 px per
		// second along x. When it is absent, all four slots are zeroed, so nothing scrolls and the
		// world limit is never scaled.
		if (autoScroll != null) {
			out[0] = autoScroll[0] * size[0];
			out[1] = autoScroll[1] * size[1];
			out[2] = autoScroll[2];
			out[3] = autoScroll[3];
		} else {
			JavaUtils.clear(out, 0, out.length);
		}
	}

	/**
	 * Initialized the rocket to starting position.
	 * 
	 */
	protected void resetRocket(GameInator inator) {
		// Restores state, engine, rotation, energy and counters, but not spritePos. Callers that
		// need the start position re-read it first, as decreaseCounter does.
		mState = STATE_ROCKET_ATTACHED;
		setupEngine();
		spriteRotation[2] = mStartPos[3];
		renderFlag = true;
		// The rotated engine starts equal to the unrotated one, so until steering rotates it,
		// thrust points along +x.
		mRotatedEngine.set(mRocketEngine);
		mEnergy = mStartEnergy;
		mCounter = 0.0f;
		mInvincible = 0.0f;

		mRocketStartSpeed.set(mData[ROCKET_LAUNCH_SPEED_INDEX], 0, 0);
	}

	/**
	 * Add additional bounds to rocket.
	 * 
	 * @param inator -
	 *            GameInator
	 */
	@Override
	protected void addBounds(GameInator inator) {
		// Once the level is finished, the base class adds no bounds for the rocket.
		if (mState != STATE_LEVEL_FINISHED) {
			super.addBounds(inator);
		}
	}

	/**
	 * Tries to figure out if the collided object was an energy cell, and if so
	 * adds it to player's score
	 * 
	 * @param inator -
	 *            GameInator used
	 * @param b -
	 *            the colliding object
	 */
	public static void checkPickup(GameInator inator, SpriteObject b) {
		// The first pickup of a userId stores 1, and each later one raises the count by one.
		if (isEnergyPickup(inator, b)) {
			mGoal.collectObjects(inator, b.mPoints, b.mPickupValue);
			Integer count = collectedObjects.get(b.userId);
			if (count == null) {
				collectedObjects.put(b.userId, 1);
			} else {
				collectedObjects.put(b.userId, count + 1);
			}
			Log.d("GAMEINATOR", "Collected "
					+ collectedObjects.get(b.userId) + " with ID: " + b.userId);
		}
	}

	/**
	 * Only the three capsule types count as energy pickups; any other type returns false.
	 */
	public static boolean isEnergyPickup(GameInator in, SpriteObject b) {
		switch (b.getType()) {
		case RocketManiaObjID.RELEASE_CAPSULES_OBJ_ID:
		case RocketManiaObjID.EVENT_CAPSULE_OBJ_ID:
		case RocketManiaObjID.ENERGYCAPSULE_OBJ_ID:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Reacts to collision: handles pickups, bullet pickups, teleporters and
	 * loss of energy.
	 * 
	 * @param inator -
	 *            GameInator used
	 * @param b -
	 *            colliding object.
	 * 
	 */
	@Override
	public void collide(GameInator inator, SpriteObject b) {
		// The base collision runs first, so the energy check at the end sees its result as well as
		// anything changed by the pickup handling.
		super.collide(inator, b);
		checkPickup(inator, b);
		switch (b.getType()) {
		case RocketMania.BULLET_PICKUP_VALUE:
			// The first bullet pickup sizes mBulletRelease, and later pickups copy their data into
			// the same array.
			b.collide(inator, 1);
			float[] tmp = b.getTypeData();
			if (tmp != null) {
				if (mBulletRelease == null) {
					mBulletRelease = new float[tmp.length];
				}
				System.arraycopy(tmp, 0, mBulletRelease, 0, tmp.length);
			}
			break;
		case RocketManiaObjID.TELEPORTER_OBJ_ID:
			Teleporter t = (Teleporter) b;
			// The rocket's current speed, the length of its x and y movement, is handed to the
			// teleporter to decide whether it connects.
			if (t.checkConnect(inator, Vector2.length(mRocketMovement, 0))) {
				finishLevel();
				mGoal.mState = LevelGoal.WAITING_FOR_TELEPORTER;
			}
		}
		if (mEnergy <= 0) {
			// While invincible, a hit that empties the energy is undone: energy goes back to 1 and
			// the destroy flag is cleared.
			if (mState == PlayerRocket.STATE_ROCKET_INVINCIBLE) {
				mEnergy = 1;
				mDestroyFlag = false;
			} else {
				if (mTime != null) {
					mTime.decreasePenalty();
				}
				// Running out of time takes priority: checkOutOfTime then switches to game over,
				// and no life is taken.
				if (!checkOutOfTime()) {
					decreaseLife(inator);
				}
			}
		}
	}

	@Override
	protected void removeSprite(GameInator inator) {
		// Intentionally left empty.
	}

	/**
	 * Decreases rocket life.
	 * 
	 * @param inator
	 *            used.
	 */
	protected void decreaseLife(GameInator inator) {
		int current = mPlayer.getLives();
		// A lives count of -1 leaves lives, goal and state untouched.
		if (current != -1) {
			mGoal.rocketValue(-1.0f);
			current -= 1;
			mPlayer.setLives(current);
			// If the goal's capsule check passes, the level finishes even when this was the last
			// life. Otherwise reaching 0 lives, e.g. going from 1 to 0, means game over.
			if (mGoal.checkPickupCapsules(inator)) {
				finishLevel();
			} else if (current <= 0) {
				setGameOverState();
			}
		}
	}

	/**
	 * Sets the game over state.
	 */
	protected void setGameOverState() {
		mState = STATE_GAMOVER;
		// decreaseCounter calls gameOver once these 2 seconds have run down.
		mCounter = WAIT_GAMEOVER;
		mGameInator.setGameState(2);
		renderFlag = false;
		mDestroyFlag = true;
		sendAnalytics();
	}

	/**
	 * Finishes the level.
	 */
	protected void finishLevel() {
		mState = STATE_LEVEL_FINISHED;
	}

	/**
	 * Decreases counters and handles game states
	 * 
	 * @param inator -
	 *            GameInator used
	 * @param seconds -
	 *            time passed
	 */
	protected void decreaseCounter(GameInator inator, float seconds) {
		if (mCounter > 0) {
			mCounter -= seconds;
			// This is reached once per countdown. A destroyed rocket starts again from its start
			// position and GAMOVER shows game over, while finished and offscreen just stop
			// counting. Any other state throws.
			if (!(mCounter > 0)) {
				switch (mState) {
				case STATE_ROCKET_DESTROYED:
					// The start position is re-read into spritePos because resetRocket does not
					// move the sprite.
					getStartPos(mLevelManager, spritePos, mScreenSize);
					resetRocket(inator);
					break;
				case STATE_LEVEL_FINISHED:
				case STATE_ROCKET_OFFSCREEN:
					break;
				case STATE_GAMOVER:
					gameOver();
					break;
				default:
					throw new IllegalArgumentException("Invalid state: "
							+ mState);

				}
			}
		}
	}

	/**
	 * Behavior hook method. Moves the rocket
	 * @param inator GameInator used
	 * @param seconds time passed
	 */
	@Override
	public void doBehavior(GameInator inator, float seconds) {
		// The back key is checked before touch input so a pause or back request is seen in the
		// same frame.
		handleKeyInput(inator, seconds);
		mInputTracker.processInput();
		// The previous touch state is saved before reading the new one, so checkKeepMoving can see
		// a SWIPE to NO_TOUCH transition.
		mPrevTouchState = mTouchState;
		mTouchState = mInputTracker.getState();
		switch (mState) {
		case STATE_ROCKET_ATTACHED:
			rocketAttached(inator, seconds);
			break;
		case STATE_ROCKET_RELEASED:
			rocketReleased(inator, seconds);
			break;
		case STATE_ROCKET_DESTROYED:
			decreaseCounter(inator, seconds);
			break;
		case STATE_LEVEL_FINISHED:
			// A finished rocket neither moves nor counts down.
			break;
		case STATE_ROCKET_OFFSCREEN:
			decreaseCounter(inator, seconds);
			break;
		case STATE_GAMOVER:
			decreaseCounter(inator, seconds);
			break;
		case STATE_ROCKET_INVINCIBLE:
			// The rocket keeps flying while invincible, and renderFlag flips every
			// WAIT_INVINCIBLE_FLASH seconds to make it flash. When the time runs out, the state
			// returns to released with the rocket visible.
			mInvincible -= seconds;
			if (mInvincible <= 0) {
				mState = STATE_ROCKET_RELEASED;
				renderFlag = true;
				rocketReleased(inator, seconds);
			} else {
				mInvincibleFlash -= seconds;
				if (mInvincibleFlash <= 0) {
					mInvincibleFlash += WAIT_INVINCIBLE_FLASH;
					renderFlag = !renderFlag;
				}
				rocketReleased(inator, seconds);
			}
			break;
		case STATE_ROCKET_TELEPORTING:
			// The rocket is hidden for the whole delay. World coordinates glide toward the target
			// only during the first 70 % of it, e.g. the first 0.7 s of a 1 s delay. After the
			// delay, the saved state returns.
			renderFlag = false;
			mTeleportCounter += seconds;
			if (mTeleportCounter > mTeleportDelay) {
				mState = mTeleportSaveState;
				renderFlag = true;
				break;
			}
			if (mTeleportCounter < (mTeleportDelay * ROCKET_TELEPORT_MOVE_FACTOR)) {
				float xmove = mTeleportMovePs[0] * seconds;
				float ymove = mTeleportMovePs[1] * seconds;
				mWorldCoordinates[0] += xmove;
				mWorldCoordinates[1] += ymove;
				updateWorldLimit(xmove, xmove, 0, mAutoScroll[2]);
				updateWorldLimit(ymove, ymove, 1, mAutoScroll[3]);
			}
			break;
		case STATE_ROCKET_BOOSTER:
			doBooster(inator, seconds);
			moveRocket(inator, seconds);
			break;
		default:
			throw new IllegalArgumentException("Illegal state: " + mState);
		}
		// The base behavior runs after the state handling in every state that does not throw.
		super.doBehavior(inator, seconds);
	}

	/**
	 * Adds x * a to the limit on the given axis only when x and y share a sign. For example, x 5,
	 * y 3 and a 0.5 add 2.5, while x 5 and y -3 add nothing. teleport passes the same value twice,
	 * so any non-zero move counts.
	 */
	protected void updateWorldLimit(float x, float y, int offset, float a) {
		if (x > 0 && y > 0) {
			mWorldLimit[offset] += x * a;
		} else if (x < 0 && y < 0) {
			mWorldLimit[offset] += x * a;
		}
	}

	/**
	 * Sets the keep moving flag when a touch move is released, clears it while
	 * touching.
	 */
	protected void checkKeepMoving() {
		// The second test runs after the first, so any touch clears the flag, even in the frame a
		// swipe ends with a new touch.
		if (mPrevTouchState == TouchInputTracker.SWIPE
				&& mTouchState == TouchInputTracker.NO_TOUCH) {
			mKeepMoving = true;
		}
		if (mTouchState != TouchInputTracker.NO_TOUCH) {
			mKeepMoving = false;
		}
	}

	/**
	 * Launches the rocket.
	 * 
	 * @param inator -
	 *            GameInator used
	 * @param seconds -
	 *            time passed
	 */
	protected abstract void launchRocket(GameInator inator, float seconds);

	/**
	 * Controls the rocket
	 * 
	 * @param seconds -
	 *            time passed
	 */
	protected abstract void controlRocket(float seconds);

	/**
	 * Rocket still attached to the parachute
	 * 
	 * @param inator -
	 *            GameInator used
	 * @param seconds -
	 *            time passed
	 */
	protected abstract void rocketAttached(GameInator inator, float seconds);

	/**
	 * Moves the rocket after control is released
	 * 
	 * @param inator -
	 *            GameInator used
	 * @param seconds -
	 *            time passed
	 */
	protected void rocketReleased(GameInator inator, float seconds) {
		// Order matters: steering sets the engine, the engine's velocity is added to the movement,
		// the sprite moves, then scrolling and bullet release use the new position.
		controlRocket(seconds);
		addVelocityTime(mRotatedEngine, seconds, mRocketMovement);
		moveRocket(inator, seconds);
		autoScroll(inator, seconds);
		releaseBullets(inator, seconds);
	}

	protected void autoScroll(GameInator inator, float seconds) {
		mWorldCoordinates[0] += mAutoScroll[0] * seconds;
		mWorldCoordinates[1] += mAutoScroll[1] * seconds;
		mWorldLimit[0] += mAutoScroll[0] * seconds;
		mWorldLimit[1] += mAutoScroll[1] * seconds;
		// checkBounds fills mTemp, and that amount is taken off spritePos.
		checkBounds(mBounds, position, mRocketRadius, mTemp);
		spritePos[0] -= mTemp[0];
		spritePos[1] -= mTemp[1];
		// The world limit grows only when the rocket's own move on an axis has the same sign as
		// the scroll on that axis.
		updateWorldLimit(mAdd[0] * seconds, mAutoScroll[0], 0, mAutoScroll[2]);
		updateWorldLimit(mAdd[1] * seconds, mAutoScroll[1], 1, mAutoScroll[3]);
		checkPastTeleporters();
	}

	protected void releaseBullets(GameInator inator, float seconds) {
		// Bullets fire only after a BULLET_PICKUP_VALUE pickup. The reload timer is reset only when a bullet
		// is released, so while isReleaseBullet is false it is retried every frame.
		if (mBulletRelease != null) {
			mBulletRelease[BULLET_RELOAD_TIMER] -= seconds;
			if (mBulletRelease[BULLET_RELOAD_TIMER] <= 0) {
				if (isReleaseBullet()) {
					releaseBullet(inator);
					mBulletRelease[BULLET_RELOAD_TIMER] = mBulletRelease[BULLET_RELOAD];
				}
			}
		}
	}

	protected boolean isReleaseBullet() {
		return true;
	}

	private void releaseBullet(GameInator inator) {
		try {
			// The spawn point is width / 1.5 ahead along the rocket's heading, e.g. 40 px for a 60
			// px wide rocket. It is then turned to the rocket's angle and stored as a fraction of
			// the screen size.
			mTempPos[0] = width / 1.5f;
			mTempPos[1] = 0.0f;
			Vector2.rotateZAxis(mTempPos, mTempPos2, -rotation[2]);
			mTempPos[0] = (spritePos[0] + mTempPos2[0]) / mScreenSize[0];
			mTempPos[1] = (spritePos[1] + mTempPos2[1]) / mScreenSize[1];
			// The bullet is given the rocket's heading through the release data passed to
			// getSpriteObject.
			mBulletRelease[BULLET_ANGLE] = -rotation[2];
			SpriteObject shot = inator.getSpriteObject(RocketMania.BULLET_VALUE, mTempPos, mBulletRelease);

			inator.getBehaviorController().addBehaviorObject(shot);
			inator.playSoundFX(201);
		} catch (OpenGLENException e) {
			// The failure is only logged, and since releaseBullet returns normally, releaseBullets
			// still resets the reload timer.
			Log.e("GAMEINATOR", "Error releasing bullet: " + e);
		}
	}

	/**
	 * Moves the rocket in the air.
	 * 
	 * @param inator -
	 *            GameInator used
	 * @param seconds -
	 *            time passed
	 */
	protected void moveRocket(GameInator inator, float seconds) {
		// The current speed is passed as a share of the maximum power, e.g. speed 0.5 with maximum
		// 2 gives 0.25.
		checkMoveScreenCircular(mScroll[0], rotation[2], Vector2.length(
				mRocketMovement, 0)
				/ mData[ROCKET_MAX_POWER_INDEX], seconds);
		checkMoveScreen(inator.getRenderer().getViewPort(), mRocketRadius);

		// Drag acts only on x and y of the rocket movement. Gravity builds up in its own vector,
		// which no drag reduces and which only clearRocketMovement empties.
		applyDrag(mRocketMovement, mData[ROCKET_DRAG_INDEX], seconds, 0, 2);
		addVelocityTime(mGravity, seconds, mGravityMovement);
		addVectorsTime(mRocketMovement, seconds, mScreenSize[0],
				mScreenSize[1], spritePos);
		addVectorsTime(mGravityMovement, seconds, mScreenSize[0],
				mScreenSize[1], spritePos);
		// The reported move direction is rocket movement plus gravity movement.
		mMoveDirection.setFromVector(mRocketMovement);
		mMoveDirection.addVector(mGravityMovement);
	}

	public void teleport(float[] startPos, float startDelay) {
		// The current state is saved so doBehavior can return to it when the teleport delay ends.
		mTeleportSaveState = mState;
		mState = STATE_ROCKET_TELEPORTING;
		mTeleportDelay = startDelay;
		mTeleportCounter = 0.0f;
		// Deltas are truncated to whole pixels. The rate covers the distance in 70 % of the delay,
		// e.g. 140 px over a 1 s delay gives 140 / 0.7 = 200 px per second.
		int deltax = (int) (startPos[0] - spritePos[0]);
		int deltay = (int) (startPos[1] - spritePos[1]);
		mTeleportMovePs[0] = deltax / (startDelay * ROCKET_TELEPORT_MOVE_FACTOR);
		mTeleportMovePs[1] = deltay / (startDelay * ROCKET_TELEPORT_MOVE_FACTOR);
		setSpritePosition(startPos, 0);
	}

	protected void addVectorsTime(float[] vector, float seconds, int screenWidth,
			int screenHeight, float[] out) {
		// Converts screen sizes per second into pixels, e.g. 0.25 * 0.1 s * 800 = 20 px.
		out[0] += vector[0] * seconds * screenWidth;
		out[1] += vector[1] * seconds * screenHeight;
	}

	protected void applyDrag(float[] vector, float dragFactor, float seconds,
			int offset, int length) {
		for (int i = 0; i < length; i++) {
			drag(vector, offset + i, dragFactor, seconds);
		}
	}

	private void drag(float[] vector, int index, float dragFactor, float seconds) {
		// The magnitude drops by sqrt(|v|) * seconds * dragFactor and is clamped at zero, so drag
		// never flips the sign. For example, 4 with factor 0.5 over 0.1 s becomes 4 - 2 * 0.05 =
		// 3.9.
		if (vector[index] > 0) {
			if (vector[index] > 1) {
				vector[index] -= Math.sqrt(vector[index]) * seconds
						* dragFactor;
			} else {
				vector[index] -= Math.sqrt(vector[index]) * seconds
						* dragFactor;
			}
			if (vector[index] < 0) {
				vector[index] = 0;
			}
		} else if (vector[index] < 0) {
			if (vector[index] < -1) {
				vector[index] += Math.sqrt(Math.abs(vector[index])) * seconds
						* dragFactor;
			} else {
				vector[index] += Math.sqrt(Math.abs(vector[index])) * seconds
						* dragFactor;
			}
			if (vector[index] > 0) {
				vector[index] = 0;
			}
		}
	}

	protected void clearRocketEngine() {
		// A zero magnitude makes addVelocityTime add nothing from either engine vector.
		mRotatedEngine.velocity[3] = 0;
		mRocketEngine.velocity[3] = 0;
	}

	/**
	 * Sets the rocket movement
	 * 
	 * @param power -
	 *            power used
	 * @param seconds -
	 *            time passed
	 * @param maxPower -
	 *            maximum power
	 * @param angle -
	 *            engine rotation
	 */
	protected float rocketThrust(float power, float seconds, float maxPower,
			float angle) {
		// Infinite power and a NaN angle are rejected. Power above maxPower is clamped (3 with a
		// maximum of 2 gives 2), and there is no lower clamp. The power actually used is returned.
		if (Float.isInfinite(power)) {
			throw new IllegalArgumentException("Speed is Infinite.");
		}
		if (Float.isNaN(angle)) {
			throw new IllegalArgumentException("Rotation is NaN");
		}
		if (power > maxPower) {
			power = maxPower;
		}
		mRocketEngine.velocity[3] = power;
		// The rotated copy in mRotatedEngine is what rocketReleased adds to the movement.
		mRocketEngine.rotateZAxis(angle, mRotatedEngine);
		return power;
	}

	protected void clearDragAngle() {
		mDragAngleIndex = 0;
		for (int i = 0; i < mDragAngle.length; i++) {
			mDragAngle[i] = 0;
		}

	}

	protected void setupEngine() {
		// Resets both direction and magnitude, undoing any earlier thrust or clearRocketEngine.
		System.arraycopy(ENGINE_VELOCITY, 0, mRocketEngine.velocity, 0, 4);
	}

	/**
	 * Fixed-size ring buffer that averages its most recent values.
	 */
	protected class AverageFloatArray {
		public float[] mArray;
		public int mPosition;
		public int mAverageCount;

		public AverageFloatArray(int size) {
			mArray = new float[size];
		}

		public void addValue(float value) {
			// Writes at mPosition and wraps to 0. The count is capped at the capacity, so the
			// oldest value is overwritten once the buffer is full.
			mArray[mPosition++] = value;
			if (mPosition == mArray.length) {
				mPosition = 0;
			}
			mAverageCount++;
			if (mAverageCount > mArray.length) {
				mAverageCount = mArray.length;
			}
		}

		/**
		 * Walks back from the newest value, wrapping at index 0, over at most mAverageCount
		 * values. With capacity 3 after adding 1, 2, 3, 4, the array is [4, 2, 3] with position 1,
		 * and getAverage(2) reads 4 and 3 for 3.5. With no values, 0 / 0 gives NaN.
		 */
		public float getAverage(int values) {
			if (values > mAverageCount) {
				values = mAverageCount;
			}
			float[] a = mArray;
			float average = 0.0f;
			int pos = mPosition - 1;
			for (int i = 0; i < values; i++) {
				if (pos < 0) {
					pos = a.length - 1;
				}
				average += a[pos--];
			}
			average /= values;
			return average;
		}

		public void clear() {
			// Old values stay in the array but cannot be read, because the count is reset.
			mPosition = 0;
			mAverageCount = 0;
		}
	}

	protected void clearRocketMovement() {
		Vector3.clear(mRocketMovement);
		Vector3.clear(mGravityMovement);
	}

	protected boolean checkOutOfTime() {
		if (mTime != null) {
			// Applies only once: an existing game over is not set again. Returning true tells
			// collide to skip the life loss.
			if ((mTime.getTimeLeft() <= 0) && (mState != STATE_GAMOVER)) {
				setGameOverState();
				return true;
			}
		}
		return false;
	}

	protected void checkPastTeleporters() {
		// Game over unless at least one teleporter lies beyond the world limit on both axes. An
		// empty teleporter array also ends the game, because the loop never returns.
		if (mState != STATE_GAMOVER && mGoal.mTeleporter != null) {
			int x = (int) mWorldLimit[0];
			int y = (int) mWorldLimit[1];
			for (int i = 0; i < mGoal.mTeleporter.length; i++) {
				if (x < mGoal.mTeleporter[i].spritePos[0]
						&& y < mGoal.mTeleporter[i].spritePos[1]) {
					return;
				}
			}
			setGameOverState();
		}
	}

	protected void gameOver() {
		try {
			// Sets the game-over event, adds the game-over object, shows the level number, hides
			// the restart button and zeroes the score. An engine error is rethrown unchecked.
			mGameInator.setVariable("EVENT",
					"#GAMEOVER_EVENT");
			mGameInator.getBehaviorController().addBehaviorObject(
					mGameInator.getSpriteObject(
							GameInator.GAMEOVER_OBJ, null, null));
			renderFlag = false;
			mGoal.enableLevelNumber(true);
			RocketMania.showRestartButton(mGameInator, false);
			if (mPlayer != null) {
				mPlayer.setScore(0);
			}
		} catch (OpenGLENException exc) {
			throw new IllegalArgumentException(exc);
		}
	}

	protected void sendAnalytics() {
		mGameInator.getUserAnalytics().gameOver(mLevelManager.getWorld(),
				mLevelManager.getLevel());
	}

	@Override
	public void releaseObject() {
		// Resets state, counters and touch flags before the base release.
		mState = STATE_ROCKET_ATTACHED;
		mCounter = 0.0f;
		mInvincible = 0.0f;
		mTouchState = TouchInputTracker.NO_TOUCH;
		mKeepMoving = false;
		super.releaseObject();
	}

	/**
	 * Adds velocity to the given vector
	 * 
	 * @param velocity -
	 *            velocity to use
	 * @param rate -
	 *            time since update
	 * @param vector -
	 *            to receive the new vector values.
	 */
	protected void addVelocityTime(Velocity3 velocity, float rate,
			float[] vector) {
		// Each component is scaled by the magnitude in the fourth slot, e.g. direction (1, 0, 0),
		// magnitude 2 and rate 0.1 add 0.2 to x.
		vector[0] += velocity.velocity[0] * velocity.velocity[3] * rate;
		vector[1] += velocity.velocity[1] * velocity.velocity[3] * rate;
		vector[2] += velocity.velocity[2] * velocity.velocity[3] * rate;
	}

	/**
	 * Finds if nessescary and updates rotation
	 * 
	 * @param angle -
	 *            the angle to update
	 * @param seconds -
	 *            time passed
	 */
	protected float updateRotation(float angle, float seconds) {
		if (Float.isNaN(angle)) {
			throw new IllegalArgumentException("NaN, " + seconds);
		}
		float result = 0.0f;
		// A zero difference from the current rotation returns 0 and leaves the rotation unchanged.
		float delta = angle - spriteRotation[2];
		if (delta != 0) {
			result = updateRotationFromDelta(delta, seconds);
		}
		return result;
	}

	/**
	 * Update rotation using delta rotation angle.
	 * 
	 * @param delta
	 *            difference in angle
	 * @param seconds
	 *            time passed
	 */
	protected float updateRotationFromDelta(float delta, float seconds) {
		// Takes the shorter way round. For example, current 0.2 and target 6.0 give a delta of 5.8
		// above pi, so the current angle becomes 6.483 and the delta -0.483.
		if (delta > 3.1415927f) {
			spriteRotation[2] += 6.2831855f;
			delta -= 6.2831855f;
		} else if (delta < -3.1415927f) {
			spriteRotation[2] -= 6.2831855f;
			delta += 6.2831855f;
		}
		// Limits the turn rate to the angle speed, e.g. delta 0.5 in 0.1 s is 5 rad/s, and with an
		// angle speed of 3 only 0.3 rad is applied. The result is then wrapped into 0 to 2 pi.
		float ratio = delta / seconds;
		if (Math.abs(ratio) > mData[ROCKET_ANGLESPEED_INDEX]) {
			if (ratio < 0) {
				ratio = -mData[ROCKET_ANGLESPEED_INDEX];
			} else {
				ratio = mData[ROCKET_ANGLESPEED_INDEX];
			}
		}
		float result = ratio * seconds;
		spriteRotation[2] += result;
		while (spriteRotation[2] > 6.2831855f) {
			spriteRotation[2] -= 6.2831855f;
		}
		while (spriteRotation[2] < 0) {
			spriteRotation[2] += 6.2831855f;
		}
		if (Float.isNaN(spriteRotation[2])) {
			spriteRotation[2] = 0;
		}
		return result;
	}

	protected void updateSideForce(float movement, float maxPower,
			float sideForce, float angle) {
		// Side forces with a magnitude of 0.001 or less are ignored.
		if (Math.abs(sideForce) > 0.001f) {
			if (movement > maxPower) {
				movement = maxPower;
			}
			mSideForce.velocity[0] = 1.0f;
			mSideForce.velocity[1] = 0.0f;
			mSideForce.velocity[2] = 0.0f;
			// The magnitude is movement, capped at maxPower, times sideForce times the tuning
			// factor. The unit x vector is turned by -(angle - pi/2) and added on top of the
			// current rotated engine.
			mSideForce.velocity[3] = movement * sideForce
					* mData[ROCKET_SIDEFACTOR_INDEX];
			mSideForce.rotateZAxis(-(angle - 1.5707964f));
			Velocity3.setToVector(mSideForce, mSideVector);
			mRotatedEngine.addVector(mSideVector);
		}
	}

	public void initPlayer(GameInator in) {
		// Uses player "1" and, when it exists, takes its lives from the first value of the
		// "player" level parameter.
		mPlayer = in.getLevelManager().getPlayer("1");
		if (mPlayer != null) {
			mPlayer.clearLevelScore();
			mPlayer.setLives((int) in.getLevelManager().getFloatParameter(
					"player")[0]);
		}
	}

	protected void handleKeyInput(GameInator inator, float seconds) {
		if (inator.getInputHandler().isKeyDown(InputHandler.BACK_KEY)) {
			// The key codes are cleared so a single press is handled only once.
			inator.getInputHandler().clearKeyCodes();
			if (mGoal.mState == LevelGoal.NEXT_LEVEL) {
				inator.setVariable("BACK", "TRUE");
			} else {
				LinkedList<SpriteObject> list = new LinkedList<SpriteObject>();
				inator.displayPauseIcons(inator, list,
						8006, GameInator.PLAY_BUTTON,
						(int) LevelSelect.LEVELNUMBER_DIGITS[0]);
			}
		}
	}

	/**
	 * Touch coordinates and flags for the subclasses' control code.
	 */
	protected class RocketInputData {
		public int[] mCurrentTouch = new int[2];
		public int[] mPreviousTouch = new int[2];
		public int[] mFirstTouch = new int[2];
		public boolean hasMoved = false;
		public boolean thruster = false;
	}

	@Override
	public void destroy() {
		super.destroy();
		// References are dropped after the base destroy.
		mGameInator = null;
		mInputData = null;
		mLevelManager = null;
	}

	public void continueGame(GameInator in) {
		// The rocket state is reset, but its position is left as it is, since resetRocket does not
		// touch spritePos.
		resetRocket(in);
		// As in collide and checkOutOfTime, a TimeGage need not be present.
		if (mTime != null) {
			mTime.reset();
		}
		// Undoes what gameOver showed: the level number is hidden again and the restart button
		// comes back.
		mGoal.enableLevelNumber(false);
		RocketMania.showRestartButton(mGameInator, true);
		mGoal.reopenTeleporters(in);
	}

	/**
	 * Equals the size of mDirectionArray.
	 */
	public static final int MAX_ANGLE_AVERAGE = 20;
}
