/*
 * Steers the player rocket from touch, the gravity sensor or a game pad, in the control mode read
 * from mData[ROCKET_CONTROL_INDEX] by initBehavior. controlRocket decides for each mode whether to
 * coast through noRocketThrust or call moveToTarget. moveToTarget turns the input into a steering
 * vector and a power through getPowerFromFinger, scales the power by
 * mData[ROCKET_RUBBERBAND_POWER_INDEX] and passes both to moveToAngle. While the rocket is
 * attached, rocketAttached checks each mode's launch condition and launchRocket moves it to
 * STATE_ROCKET_RELEASED. Thrust drains the shared time object through rocketThrust, and the game
 * pad callbacks claim one controller and fill mGamePad for getPowerFromFinger.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.input.GravityInputHander;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.input.TouchInputTracker;
import com.symerex.gameengine.sensor.Sensor;
import com.symerex.gameengine.sensor.SensorManager;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.geometry.Vector2;
import com.symerex.openglen.nibbler.GamePadEvent;
import com.symerex.openglen.nibbler.GamePadListener;
import com.symerex.openglen.utils.Log;
import com.symerex.openglen.utils.MathUtils;
import com.symerex.openglen.utils.Metrics;
import com.symerex.rocketmania.RocketMania;

/**
 * Player rocket steered by one of several control modes chosen by mData[ROCKET_CONTROL_INDEX]. In CONTROL_RELATIVE_RUBBERBAND it also
 * takes input from a game pad.
 */
public class RubberbandRocket extends PlayerRocket implements GamePadListener {
	/**
	 * RELATIVE BUTTON OBJECT
	 */
	public static final int RELATIVE_BUTTON_OBJECT = 7009;

	/**
	 * ROCKET MAX RUBBERBAND SPEED
	 */
	public static final int ROCKET_MAX_RUBBERBAND_INDEX = 8;
	/**
	 * ROCKET RUBBERBAND POWER
	 */
	public static final int ROCKET_RUBBERBAND_POWER_INDEX = 9;
	/**
	 * ROCKET TIME
	 */
	public static final int ROCKET_TIMECONSUMPTION_INDEX = 10;

	/**
	 * STATE INITIAL
	 */
	public static final int STATE_NO_KEEP = 0;
	/**
	 * STATE MOVE TO
	 */
	public static final int STATE_MOVE_TO = 1;
	/**
	 * STATE SWIPE TO
	 */
	public static final int STATE_SWIPE_TO = 2;

	public static final int RUBBERBAND_ROCKET_INDEX_COUNT = 10;

	private static final float TILT_THRESHOLD = 0.0f;
	/**
	 * TILT_SENSITIVITY and GRAVITY_SENSITIVITY are the first two arguments of the mGravityHandler
	 * constructor below.
	 */
	private static final float TILT_SENSITIVITY = 800;
	private static final float GRAVITY_SENSITIVITY = 800;
	private static final float GRAVITY_THRESHOLD = 0.0f;
	private static final float TURN_SENSITIVITY = 2.0f;
	/**
	 * initBehavior turns this into pixels with the average screen DPI, so 320 DPI on both axes
	 * gives 160 px.
	 */
	protected static final float RELATIVE_DISPLACE_INCHES = 0.5f;

	/**
	 * Pixel radius around a reference point inside which input is ignored. initBehavior sets it
	 * only for CONTROL_RUBBERBAND, CONTROL_RELATIVE_RUBBERBAND and CONTROL_PUSH, so it stays 0 in
	 * the other modes.
	 */
	protected int mIgnoreRadius;

	protected SpriteObject mFlame;
	/**
	 * Touch position of pointer 0, read again at the start of every controlRocket call.
	 */
	protected float[] mTarget;
	/**
	 * Copy of the last target passed to moveToTarget. In CONTROL_GRAVITY, rocketAttached also uses
	 * it as scratch space for the gravity vector.
	 */
	protected float[] mSaveTarget = new float[2];
	protected float mSaveAngle;

	protected float[] mMiddleScreen = new float[2];

	protected int ROCKET_GRAVITY_RELEASE = 400;

	/**
	 * Set to STATE_SWIPE_TO by checkKeepMoving when a swipe ends.
	 */
	protected int mKeepState;
	GravityInputHander mGravityHandler = new GravityInputHander(TILT_SENSITIVITY, GRAVITY_SENSITIVITY, TILT_THRESHOLD,
			GRAVITY_THRESHOLD);

	protected SpriteObject mRelativeButton;

	protected float mRelativeDisplace;
	/**
	 * -1 means no controller is claimed. Only onGamePadEvent and onKeyDown set it, and only in
	 * CONTROL_RELATIVE_RUBBERBAND.
	 */
	protected int mGamePadID;

	/**
	 * Summed analog values of both sticks from the claimed controller. getPowerFromFinger
	 * multiplies them by 40.
	 */
	protected float[] mGamePad = new float[2];

	@Override
	public void initBehavior(GameInator game) {
		super.initBehavior(game);
		mMiddleScreen[0] = mScreenSize[0] / 2;
		mMiddleScreen[1] = mScreenSize[1] / 2;
		mRocketControl = (int) mData[ROCKET_CONTROL_INDEX];
		fetchFlame(game);
		// Valid modes are the CONTROL_* values except CONTROL_SWIPE. Any other value throws, and getPowerFromFinger
		// rejects the same values.
		switch (mRocketControl) {
		case CONTROL_RUBBERBAND:
			fetchRelativeButton(game);
			// The sprite's diagonal, so a 30 by 40 sprite ignores touches within 50 px of the
			// rocket.
			mIgnoreRadius = (int) Math.sqrt(width * width + height * height);
			break;
		case CONTROL_RELATIVE_RUBBERBAND:
			fetchRelativeButton(game);
			// One percent of width plus height, so an 800 by 480 screen gives 12 px.
			mIgnoreRadius = (int) ((mScreenSize[0] + mScreenSize[1]) * 0.01f);
			mRelativeDisplace = (Metrics.getMetrics().getXDPI() + Metrics.getMetrics()
					.getYDPI()) / 2 * RELATIVE_DISPLACE_INCHES;
			mGamePadID = -1;
			// A controller claimed before its first analog event then gives zero power instead of
			// stale values.
			clearGamePad();
			game.getInputHandler().setGamePadListener(this);
			break;
		case CONTROL_GRAVITY:
		case CONTROL_TILT:
			// CONTROL_GRAVITY and CONTROL_TILT share one gravity handler. destroy and releaseObject unregister it.
			game.getSensorManager().registerListener(mGravityHandler, Sensor.TYPE_GRAVITY, SensorManager.DELAY_GAME);
			break;
		case CONTROL_TWOHAND:
			break;
		case CONTROL_PUSH:
			// Half the sprite diagonal, so a 30 by 40 sprite gives 25.
			mIgnoreRadius = (int) Math.sqrt(width / 2.0f * (width / 2.0f) + height / 2.0f * (height / 2.0f));
			break;
		default:
			throw new IllegalArgumentException("Invalid control: " + mRocketControl);
		}

	}

	private void clearGamePad() {
		mGamePad[0] = 0;
		mGamePad[1] = 0;
	}

	/**
	 * positionFlame reads mFlame's fields directly, so doBehavior relies on this lookup having
	 * found the flame object.
	 */
	private void fetchFlame(GameInator game) {
		mFlame = game.getBehaviorController().getObject(RocketMania.ROCKET_FLAME);
		positionFlame();

	}

	/**
	 * On failure mRelativeButton stays null and only the error is logged. The button starts
	 * hidden.
	 */
	private void fetchRelativeButton(GameInator game) {
		try {
			mRelativeButton = game.getSpriteObject(RELATIVE_BUTTON_OBJECT,
					null, null);
			mRelativeButton.initBehavior(game);
			mRelativeButton.renderFlag = false;
			game.getBehaviorController().addBehaviorObject(mRelativeButton);
		} catch (OpenGLENException oe) {
			Log.e("GAMEINATOR", "Could not get relative button.");
		}
	}

	@Override
	protected void finishLevel() {
		super.finishLevel();
		// Hide the drag button and the flame once the level ends. setGameOverState does the same
		// on game over.
		setSpriteRenderFlag(mRelativeButton, false);
		setSpriteRenderFlag(mFlame, false);
	}

	@Override
	protected void setGameOverState() {
		super.setGameOverState();
		setSpriteRenderFlag(mRelativeButton, false);
		setSpriteRenderFlag(mFlame, false);
	}

	/**
	 * Coasts by using mData[ROCKET_MIN_POWER_INDEX] as both thrust and deceleration, and drops the direction history.
	 */
	private void noRocketThrust(float dt) {
		setSpriteRenderFlag(mRelativeButton, false);
		setSpriteRenderFlag(mFlame, false);
		rocketThrust(mData[ROCKET_MIN_POWER_INDEX], dt, mData[ROCKET_MIN_POWER_INDEX],
				-spriteRotation[2]);
		mDirectionArray.clear();
	}

	/**
	 * True if any of BUTTON_1, BUTTON_2 or BUTTON_3 is down. The non-short-circuit | queries all
	 * three keys every time.
	 */
	private boolean isThrustPressed() {
		InputHandler input = mGameInator.getInputHandler();
		return input.isKeyDown(InputHandler.BUTTON_1)
				| input.isKeyDown(InputHandler.BUTTON_2)
				| input.isKeyDown(InputHandler.BUTTON_3);
	}

	@Override
	protected void controlRocket(float dt) {
		mTarget = mInputTracker.getInputHandler().getTouchPosition(0);
		switch (mRocketControl) {
		case CONTROL_RUBBERBAND:
			if (mTouchState == TouchInputTracker.NO_TOUCH) {
				noRocketThrust(dt);
				return;
			}
			// The touch counts as inside the radius when its distance is at most mIgnoreRadius.
			// With a radius of 50, a touch 30 px from the rocket makes it coast.
			if (isInsideRadius(mIgnoreRadius, position, mTarget)) {
				noRocketThrust(dt);
				return;
			}
			break;
		case CONTROL_RELATIVE_RUBBERBAND:
			// CONTROL_RELATIVE_RUBBERBAND thrusts while the screen is touched or once a pad is claimed.
			if ((mTouchState == TouchInputTracker.NO_TOUCH) && (mGamePadID == -1)) {
				noRocketThrust(dt);
				return;
			} else if (mGamePadID == -1) {
				// The button is placed only while it is hidden, which means on the first frame of
				// a touch after noRocketThrust hid it. After that it stays put, and moveToTarget
				// measures the finger's drag from it.
				if (mRelativeButton.renderFlag == false) {
					// slightly off relative button
												// center
					float[] offset = new float[2];
					float[] dest = new float[2];
					// The button sits mRelativeDisplace pixels from the touch-down point along the
					// rocket's axis. With rotation 0 and a displacement of 160 it is 160 px to the
					// left.
					offset[0] = -mRelativeDisplace;
					Vector2.rotateZAxis(offset, dest, -rotation[2]);
					float[] pos = mInputTracker.getInputHandler().getTouchDownPosition(0);
					mRelativeButton.spritePos[0] = pos[0] + dest[0];
					mRelativeButton.spritePos[1] = pos[1] + dest[1];

				}
				setSpriteRenderFlag(mRelativeButton, true);
			}
			break;
		case CONTROL_GRAVITY:
		case CONTROL_TILT:
			// There is no return here, so moveToTarget still runs and CONTROL_TILT keeps updating its
			// tilt angle.
			if (mTouchState == TouchInputTracker.NO_TOUCH) {
				noRocketThrust(dt);
			}
			break;
		case CONTROL_TWOHAND:
			if (mTouchState == TouchInputTracker.NO_TOUCH) {
				noRocketThrust(dt);
				return;
			}
			break;
		default:
			break;
		}
		// Copied before moveToTarget so the values survive the next getTouchPosition result.
		mSaveTarget[0] = mTarget[0];
		mSaveTarget[1] = mTarget[1];
		mSaveAngle = moveToTarget(mTarget, dt);
	}

	/**
	 * Ignores null, so sprites that were never fetched can be passed in every mode.
	 */
	private void setSpriteRenderFlag(SpriteObject obj, boolean flag) {
		if (obj != null) {
			obj.renderFlag = flag;
		}
	}

	/**
	 * The boundary counts as inside. For example, an offset of (3, 4) with a radius of 5 is
	 * inside, and a radius of 0 contains only the exact point.
	 */
	private boolean isInsideRadius(float radius, float[] point, float[] intSpot) {
		float dx = point[0] - intSpot[0];
		float dy = point[1] - intSpot[1];
		return !(Math.sqrt(dx * dx + dy * dy) > radius);
	}

	/**
	 * The offset is in thousandths of the screen size, e.g. 400 px on an 800-wide screen gives
	 * 500. dest receives the steering vector. The return value is the length of (dx, dy), which in
	 * CONTROL_TWOHAND and CONTROL_PUSH is not the length of dest.
	 */
	protected float getPowerFromFinger(float[] point, float[] intSpot, float[] dest) {
		// A null intSpot leaves dx and dy at zero. The game pad and gravity branches then set them
		// from their own vectors.
		float dx = 0, dy = 0;
		if (intSpot != null) {
			dx = (point[0] - intSpot[0]) / mScreenSize[0] * 1000;
			dy = (point[1] - intSpot[1]) / mScreenSize[1] * 1000;
		}
		switch (mRocketControl) {
		case CONTROL_RELATIVE_RUBBERBAND:
			if (mGamePadID == -1) {
				dest[0] = dx;
				dest[1] = dy;
			} else {
				// A stick value of (0.5, 0) gives dest (20, 0) and an unscaled power of 20.
				dest[0] = mGamePad[0] * 40;
				dest[1] = mGamePad[1] * 40;
				dx = dest[0];
				dy = dest[1];
			}
			break;
		case CONTROL_RUBBERBAND:
			dest[0] = dx;
			dest[1] = dy;
			break;
		case CONTROL_GRAVITY:
			// Power becomes the length of the gravity vector, but it is 0 while nothing touches
			// the screen.
			mGravityHandler.getGravity(dest, 0);
			dx = dest[0];
			dy = dest[1];
			if (mTouchState == TouchInputTracker.NO_TOUCH) {
				return 0;
			}
			break;
		case CONTROL_TWOHAND:
			// One touch turns at a rate of (mid - x) / mid * 2 with a fixed power of 500. On an
			// 800-wide screen a touch at x = 600 gives -1 and a touch at x = 0 gives 2. With more
			// touches dest is not written and keeps its last values, dx becomes 500 and dy keeps
			// its screen-relative value.
			if (mInputTracker.getTouchCount() == 1) {
				if (point[0] > mMiddleScreen[0]) {
					dx = 500;
					dest[0] = ((mMiddleScreen[0] - point[0]) / mMiddleScreen[0]) * 2;
				} else {
					dx = -500;
					dest[0] = ((mMiddleScreen[0] - point[0]) / mMiddleScreen[0]) * 2;
				}
				dy = 0;
				dest[1] = dy;
			}
			if (mInputTracker.getTouchCount() > 1) {
				Log.d("GAMEINATOR", "Full POWER");
				dx = 500;
			}
			break;
		case CONTROL_PUSH:
			// dest points from the finger toward the middle, so the rocket is pushed away from the
			// touch. On a 1000-wide screen a touch 100 px right of center gives dest[0] = -100, dx
			// = 900 and dy = 1000, so the power is about 1345.
			dest[0] = -dx;
			dest[1] = -dy;
			dx = 1000 - dx;
			dy = 1000 - dy;
			break;
		default:
			throw new IllegalArgumentException("Invalid rocket control:" + (int) mData[ROCKET_CONTROL_INDEX]);
		}
		float power = 0;
		// A zero vector returns 0 without calling sqrt.
		if ((dx != 0) || (dy != 0)) {
			power = (float) Math.sqrt(dx * dx + dy * dy);
		}
		return power;
	}

	/**
	 * Adds the tilt rate times dt and wraps the result into 0 to 2π. For example, 6.2 plus 0.2
	 * gives 6.4, which wraps to about 0.117.
	 */
	private float updateTiltAngle(float dt, float angle, int axis) {
		angle = angle + mGravityHandler.getTiltAngle(axis) * dt;
		while (angle < 0) {
			angle += 6.2831855f;
		}
		while (angle > 6.2831855f) {
			angle -= 6.2831855f;
		}
		return angle;
	}

	/**
	 * Same wrapping as updateTiltAngle, but driven by the CONTROL_TWOHAND turn rate.
	 */
	private float updateTurnAngle(float dt, float angle, float turn) {
		angle = angle + dt * turn;
		while (angle < 0) {
			angle += 6.2831855f;
		}
		while (angle > 6.2831855f) {
			angle -= 6.2831855f;
		}
		return angle;
	}

	protected float moveToTarget(float[] point, float dt) {
		float angle = 0;
		float power = 0;

		// Read before the calls below overwrite mDragVector, so CONTROL_RUBBERBAND, CONTROL_GRAVITY and CONTROL_PUSH steer by the
		// previous frame's vector.
		angle = MathUtils.angle(mDragVector.values[1], mDragVector.values[0]);
		switch (mRocketControl) {
		case CONTROL_RUBBERBAND:
			power = getPowerFromFinger(point, position, mDragVector.values);
			// The button is placed on the rocket, rotated to the drag angle and stretched along x
			// to the finger distance. A 200 px distance with a 100 px wide texture gives a scale
			// of 2.
			mRelativeButton.spriteRotation[2] = angle;
			float dx = point[0] - position[0];
			float dy = point[1] - position[1];
			mRelativeButton.spritePos[0] = position[0];
			mRelativeButton.spritePos[1] = position[1];
			float scale = (float) Math.sqrt(dx * dx + dy * dy)
					/ mRelativeButton.material.texture[0].getWidth();
			mRelativeButton.spriteScale[0] = scale;
			break;
		case CONTROL_RELATIVE_RUBBERBAND:
			if (mGamePadID == -1) {
				power = getPowerFromFinger(point, mRelativeButton.position, mDragVector.values);
				mRelativeButton.spriteRotation[2] = angle;
			} else {
				// GamePad control
				power = getPowerFromFinger(point, null, mDragVector.values);
				// A zero stick keeps the current heading instead of taking the angle of a zero
				// vector.
				if (power > 0) {
					angle = MathUtils.angle(mDragVector.values[1], mDragVector.values[0]);
				} else {
					angle = spriteRotation[2];
				}
			}
			break;
		case CONTROL_GRAVITY:
			power = getPowerFromFinger(point, null, mDragVector.values);
			break;
		case CONTROL_TILT:
			angle = updateTiltAngle(dt, spriteRotation[2], 1);
			if (mInputTracker.getInputHandler().getTouchCount() > 0) {
				// Any touch gives full power from mData[ROCKET_POWER_INDEX]. Steering comes only from tilt.
				power = 1000 * mData[ROCKET_POWER_INDEX];
			} else {
				power = 0;
			}
			break;
		case CONTROL_TWOHAND:
			power = getPowerFromFinger(point, mMiddleScreen, mDragVector.values);
			// In CONTROL_TWOHAND, dest[0] holds the turn rate in radians per second.
			angle = updateTurnAngle(dt, spriteRotation[2], mDragVector.values[0]);
			break;
		case CONTROL_PUSH:
			power = getPowerFromFinger(point, mMiddleScreen, mDragVector.values);
			break;
		default:
			break;
		}

		// The raw power is in thousandths of the screen. For example, 500 times a factor of 0.02
		// gives 10.
		power = power * mData[ROCKET_RUBBERBAND_POWER_INDEX];
		if (power > 0) {
			// Only turns the flame on. noRocketThrust, finishLevel, setGameOverState,
			// rocketAttached and positionFlame turn it off.
			setSpriteRenderFlag(mFlame, true);
		}
		moveToAngle(angle, power, dt);
		return angle;
	}

	@Override
	public void doBehavior(GameInator game, float dt) {
		super.doBehavior(game, dt);
		// Runs after super.doBehavior so the flame follows the position and heading of this frame.
		positionFlame();
	}

	/**
	 * Both engines get the same power. The turn rate from updateRotation sets the rotate speed
	 * only when not coasting after a swipe, and the side force uses the heading from before the
	 * turn.
	 */
	protected void moveToAngle(float angle, float power, float dt) {
		mRocketPower[0] = power;
		mRocketPower[1] = power;
		float orgAngle = spriteRotation[2];
		float rotation = updateRotation(angle, dt);
		if (!mKeepMoving) {
			mRocketRotateSpeed[0] = rotation;
			mRocketRotateSpeed[1] = rotation;
		}
		updateSideForce(power, mData[ROCKET_MAX_POWER_INDEX], rotation, orgAngle);
		rocketThrust(power, dt, mData[ROCKET_MAX_POWER_INDEX], -spriteRotation[2]);
	}

	private void positionFlame() {
		mFlame.spriteRotation[2] = spriteRotation[2];
		mFlame.spritePos[0] = spritePos[0];
		mFlame.spritePos[1] = spritePos[1];
		mFlame.spritePos[2] = spritePos[2];
		// Hides the flame along with a hidden rocket. It is never shown here.
		if (!renderFlag) {
			mFlame.renderFlag = false;
		}
	}

	@Override
	protected void checkKeepMoving() {
		// A swipe (SWIPE state) that ends in release starts coasting. Any touch stops it.
		if (((mPrevTouchState == TouchInputTracker.SWIPE) && (mTouchState == TouchInputTracker.NO_TOUCH))) {
			mKeepMoving = true;
			mKeepState = STATE_SWIPE_TO;
		}
		if (mTouchState != TouchInputTracker.NO_TOUCH) {
			mKeepMoving = false;
		}
	}

	@Override
	protected void rocketAttached(GameInator game, float dt) {
		setSpriteRenderFlag(mFlame, false);
		switch (mRocketControl) {
		case CONTROL_RUBBERBAND:
		case CONTROL_PUSH:
			if (mTouchState != TouchInputTracker.NO_TOUCH) {
				launchRocket(game, dt);
			}
			break;
		case CONTROL_RELATIVE_RUBBERBAND:
			if ((mTouchState != TouchInputTracker.NO_TOUCH) || (mGamePadID != -1)) {
				launchRocket(game, dt);
			}
			break;
		case CONTROL_GRAVITY:
			// A zero gravity vector leaves the rocket attached with its heading unchanged.
			// Otherwise the rocket faces the gravity direction before the touch check.
			mGravityHandler.getGravity(mSaveTarget, 0);
			if ((mSaveTarget[0] == 0) && (mSaveTarget[1] == 0)) {
				break;
			}
			spriteRotation[2] = MathUtils.angle(mSaveTarget[1], mSaveTarget[0]);
			if (mTouchState != TouchInputTracker.NO_TOUCH) {
				launchRocket(game, dt);
			}
			break;
		case CONTROL_TWOHAND:
			if (mTouchState != TouchInputTracker.NO_TOUCH) {
				launchRocket(game, dt);
			}
			break;
		case CONTROL_TILT:
			float angle = spriteRotation[2];
			spriteRotation[2] = updateTiltAngle(dt, angle, 1);
			// initBehavior sets no radius for CONTROL_TILT, so it is 0. Any touch-down point other than
			// the exact rocket position launches.
			if (!isInsideRadius(mIgnoreRadius, position, mInputTracker.getInputHandler()
					.getTouchDownPosition(0))) {
				launchRocket(game, dt);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void launchRocket(GameInator game, float dt) {
		clearRocketMovement();
		clearRocketEngine();
		// CONTROL_GRAVITY keeps the heading that rocketAttached took from gravity.
		if (mTouchState == TouchInputTracker.SWIPE && mRocketControl != CONTROL_GRAVITY) {
			float angle = mInputTracker.getAngle();
			spriteRotation[2] = angle;
			// On a swipe the start speed is rotated to the swipe heading and written into
			// mRocketMovement.
			mRocketStartSpeed.rotateZAxis(-spriteRotation[2], mRocketMovement);
		}
		mState = STATE_ROCKET_RELEASED;
		clearDragAngle();
	}

	@Override
	protected void decreaseLife(GameInator game) {
		super.decreaseLife(game);
		// Unless that ended the game or the level, the rocket is not destroyed. It enters
		// STATE_ROCKET_INVINCIBLE with 2 seconds of invincibility and a 0.1 flash interval.
		if (mState == STATE_GAMOVER || mState == STATE_LEVEL_FINISHED)
			return;
		mDestroyFlag = false;
		mEnergy = 1;
		mState = STATE_ROCKET_INVINCIBLE;
		// Flash interval 0.1 and invincibility time 2, matching the comment above.
		mInvincibleFlash = 0.05f * 2;
		mInvincible = 1.0f * 2;
	}

	@Override
	protected float rocketThrust(float thrust, float dt, float decel, float angle) {
		// Thrust consumes time; without a time object no thrust is applied
		if (mTime != null) {
			// Consumption is per second. At 2 per second and dt 0.016, 0.032 is removed.
			mTime.decreaseTime(mData[ROCKET_TIMECONSUMPTION_INDEX] * dt);
			return super.rocketThrust(thrust, dt, decel, angle);
		}
		return 0;
	}

	@Override
	public void collide(GameInator game, SpriteObject collider) {
		switch (collider.getType()) {
		// A type TIME_PICKUP_OBJ_ID collider adds the time in its first data value before super handles the
		// collision.
		case RocketManiaObjID.TIME_PICKUP_OBJ_ID:
			if (mTime != null) {
				mTime.addTime(collider.getTypeData()[TimePickup.TIME_REFILL_INDEX]);
			}
			break;
		default:
			break;
		}
		super.collide(game, collider);
	}

	@Override
	public void destroy() {
		// Unregisters the gravity handler in every mode, including those that never registered it.
		// releaseObject does the same.
		if (mGameInator != null) {
			mGameInator.getSensorManager().unRegisterListener(mGravityHandler,
					Sensor.TYPE_GRAVITY);
		}
		super.destroy();
	}

	@Override
	public void releaseObject() {
		if (mGameInator != null) {
			mGameInator.getSensorManager().unRegisterListener(mGravityHandler,
					Sensor.TYPE_GRAVITY);
		}
		super.releaseObject();
	}

	@Override
	public void onGamePadEvent(GamePadEvent ge) {
		// The first controller to send analog values claims CONTROL_RELATIVE_RUBBERBAND. Events from other controllers
		// are ignored after that.
		if (mGamePadID == -1 && mRocketControl == CONTROL_RELATIVE_RUBBERBAND) {
			mGamePadID = ge.getController();
		}
		if (mGamePadID == ge.getController()) {
			// Combine both joysticks
			float[] values = ge.getAnalogValues();
			// Index pairs 0 and 1 and 2 and 3 are summed, so a left stick x of 0.5 and a right
			// stick x of 0.5 give 1.0.
			mGamePad[0] = values[0] + values[2];
			mGamePad[1] = values[1] + values[3];
		}
	}

	@Override
	public void onKeyDown(int controller, int key) {
		// A button press can also claim the controller before any analog event arrives.
		if (mRocketControl == CONTROL_RELATIVE_RUBBERBAND && mGamePadID == -1) {
			mGamePadID = controller;
		}
	}

	@Override
	public void onKeyUp(int controller, int key) {
	}

	@Override
	protected boolean isReleaseBullet() {
		// With a claimed controller, bullets fire only while BUTTON_1 is held. Every other case
		// always allows them.
		if (mRocketControl == CONTROL_RELATIVE_RUBBERBAND && mGamePadID != -1) {
			return mGameInator.getInputHandler().isKeyDown(InputHandler.BUTTON_1);
		} else {
			return true;
		}
	}
}
