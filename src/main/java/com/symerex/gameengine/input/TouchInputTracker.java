package com.symerex.gameengine.input;

import com.symerex.openglen.geometry.Vector2;
import com.symerex.openglen.geometry.Vector3;
import com.symerex.openglen.geometry.Velocity3;
import com.symerex.openglen.utils.Log;
import com.symerex.openglen.utils.MathUtils;
import com.symerex.openglen.utils.Metrics;

/**
 * <pre>
 *
 * Recognize touch input types:
 *	- None, no input.
 *	- Input.
 *	- Swipe.
 *	- Drag(only 1 input, long drag).
 * 
 * </pre>
 */
public class TouchInputTracker {
	public static final int NO_TOUCH = 0;
	public static final int NO_MOVEMENT = 1;
	public static final int SWIPE = 2;
	public static final int DRAG = 3;
	public static final float DRAG_SPEED = 5;
	public static final float SWIPE_SPEED = 1500;
	public static final float TOUCH_SLOP_INCHES = 0.11811024f; // 3 mm in inches.
	public static final float DEFAULT_TOUCH_DELTATIME = 0.016667f; // The default touch delta time.
	public static final float SMALLEST_TOUCH_DELTATIME = 1.0f / 250.0f; // The smallest possible touch delta time.
	
	/**
	 * Touch state.
	 */
	protected int mTouchState;
	/**
	 * Touch deltas array.
	 */
	protected TouchDelta[] mTouchDeltas = new TouchDelta[5];
	/**
	 * Vectors.
	 */
	protected Velocity3 mInputVelocity = new Velocity3();
	/**
	 * Whether the touch has moved beyond the touch slop.
	 */
	protected boolean mHasMoved;
	/**
	 * Move vector to temporarly hold movement vector.
	 */
	protected float[] mMoveVector = new float[2];
	/**
	 * Touch slop is the minimum amount of touch movements to cause a movement reaction.
	 */
	protected float mTouchSlop;
	
	protected InputHandler mInputHandler;
	
	/**
	 * Constructor
	 */
	public TouchInputTracker(InputHandler pInputHandler) {
		// Starts as NO_MOVEMENT, not NO_TOUCH, until processInput first runs.
		mTouchState = NO_MOVEMENT;
		
		if(pInputHandler == null)
			throw new IllegalArgumentException("InputHandler must not be null.");
			
		mInputHandler = pInputHandler;
		
		Metrics mets = Metrics.getMetrics();
		// Slop in pixels is the mean DPI times 0.118 inches. At 320 dpi on both axes it is about
		// 37.8 pixels.
		mTouchSlop = (mets.getXDPI() + mets.getYDPI()) * 0.5f * TOUCH_SLOP_INCHES;
	}
	
	public int getState() {
		return mTouchState;
	}
	
	public void processInput() {
		if(mInputHandler.getTouchCount() > 0) {
			// The state is recomputed on every call. SWIPE is tested first because its speed limit
			// is higher. Both states need mHasMoved, which is set only after these checks, so the
			// frame that first crosses the slop still reports NO_MOVEMENT.
			mTouchState = NO_MOVEMENT;
			
			if(getSwipeVector(mInputVelocity)) {
				if(mInputVelocity.velocity[3] > SWIPE_SPEED && mHasMoved) {
					mTouchState = SWIPE;
				} else if(mInputVelocity.velocity[3] > DRAG_SPEED && mHasMoved) {
					mTouchState = DRAG;
				}
				
				// Calculate if touch has been moved beyond the touch slop(touch radius).
				if(!mHasMoved) {
					float[] lTouchDown = mInputHandler.getTouchDownPosition(InputHandler.TOUCH_1_INDEX);
					float[] lTouchCurrent = mInputHandler.getTouchPosition(InputHandler.TOUCH_1_INDEX);
					
					Vector2.set(lTouchCurrent, lTouchDown, mMoveVector);
					
					// Once set, this stays true until no touches remain.
					if(Vector2.length(mMoveVector, 0) > mTouchSlop)
						mHasMoved = true;
				}
			}
		} else {
			// Releasing all touches resets the velocity and the moved flag so the next touch
			// starts fresh.
			mTouchState = NO_TOUCH;
			mInputVelocity.clear();
			mHasMoved = false;
		}
	}
	
	public boolean hasMoved() {
		return mHasMoved;
	}
	
	/**
	 * Calculate the drag vector by scaling the normalized drag distance.
	 */
	public void calculateDragVector(Vector3 pDrag) {
		float[] lDown = mInputHandler.getTouchDownNormalized(InputHandler.TOUCH_1_INDEX);
		float[] lCurrent = mInputHandler.getTouchNormalized(InputHandler.TOUCH_1_INDEX);
		
		// The normalized difference is scaled by 1000, so moving from 0.2 to 0.5 gives 300. Only x
		// and y are written.
		pDrag.values[0] = 1000 * (lCurrent[0] - lDown[0]);
		pDrag.values[1] = 1000 * (lCurrent[1] - lDown[1]);
	}
	
	/**
	 * Get the velocity.
	 */
	public Velocity3 getInputVelocity() {
		return mInputVelocity;
	}

	/**
	 * Get the speed vector of a touch, averaged over the most recent movements.
	 */
	protected boolean getSwipeVector(Velocity3 pVelocity) {
		boolean lSwipeVectorExist = true;
		pVelocity.clear();
		
		// Collect all movement deltas.
		int lTouchDeltas = mInputHandler.getTouchDelta(InputHandler.TOUCH_1_INDEX, mTouchDeltas, 0, 5);
		
		if(lTouchDeltas > 0) {
			float lTimeSum = 0;
			float[] lDelta;
			float lDeltaTime;
			
			for(int i = 0; i < lTouchDeltas; i++) {
				lDelta = mTouchDeltas[i].getDeltaMovement();
				pVelocity.velocity[0] += lDelta[0];
				pVelocity.velocity[1] += lDelta[1];
				
				lDeltaTime = mTouchDeltas[i].getDeltaTime();
				
				// The clamp keeps a zero or tiny delta time from inflating the speed or dividing
				// by zero.
				if(lDeltaTime < SMALLEST_TOUCH_DELTATIME) {
					Log.d("GAMEINATOR", "-------------------Very small touch delta time: " + lDeltaTime + "---------------------------------");
					lDeltaTime = SMALLEST_TOUCH_DELTATIME;
				}
				
				lTimeSum += lDeltaTime;
			}
			
			// Scale the summed movement by the total delta time.
			float lScale = 1000.0f / lTimeSum;
			pVelocity.velocity[0] *= lScale;
			pVelocity.velocity[1] *= lScale;
			// processInput and getSpeed later read velocity[3] as the speed.
			pVelocity.setFromVector(pVelocity.velocity);
		} else {
			lSwipeVectorExist = false;
		}
		
		return lSwipeVectorExist;
	}
	
	/**
	 * Get SWIPE direction.
	 */
	public float getAngle() {
		// The arguments are passed y first, then x.
		return MathUtils.angle(mInputVelocity.velocity[1], mInputVelocity.velocity[0]);
	}
	
	/**
	 * Get SWIPE speed.
	 */
	public float getSpeed() {
		return mInputVelocity.velocity[3];
	}
	
	/**
	 * Get input handler.
	 */
	public InputHandler getInputHandler() {
		return mInputHandler;
	}
	
	/**
	 * Get touch count.
	 */
	public int getTouchCount() {
		return mInputHandler.getTouchCount();
	}
}
