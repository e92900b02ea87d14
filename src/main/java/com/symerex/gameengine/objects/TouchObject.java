package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.utils.Log;
import com.symerex.openglen.utils.Metrics;

import java.io.IOException;

@SuppressWarnings("nls")
public class TouchObject extends SpriteObject
{
	protected static final String TAG = "TouchObject";
	public final static int STATE_CREATED = 1;
	public final static int STATE_WAITING = 2;	// Waiting touch input
	public final static int STATE_SELECTED = 3; // Touched, select animation playing
	public final static int STATE_AFTER_TAP = 4;	// After tap: set user variable / handle level change
	public final static int STATE_DESTROYED = 5;   // Destroyed, not rendered
	public final static int STATE_INACTIVE = 6; 		// Set mState = STATE_INACTIVE to prevent touch on button
    
    // touch actions
    public final static int TOUCH_DOWN = 1;
	/**
	 * Actions are bit flags and can be combined, e.g. a tap arrives as TOUCH_UP + TOUCH_TAP = 34.
	 */
	public final static int TOUCH_UP = 2;
	public final static int TOUCH_MOVE = 4;
	public final static int TOUCH_CANCEL = 8;
	public final static int TOUCH_MOVE_OUTSIDE = 16;
	public final static int TOUCH_TAP = 32;
	
	/**
	 * Scaled by DPI and divided by the screen size in initBehavior, e.g. xdpi 320 on a 1080-wide
	 * screen gives 0.13 * 320 / 1080 = 0.0385 of the width, about 42 pixels.
	 */
	public final static float TAP_LIMIT = 0.13f;
	
	public interface ButtonListener
	{
		void pressed(GameInator game, TouchObject button);
	}
	
	protected boolean mRestoreButton;
	protected int mTouchCount;
	protected int mState = STATE_CREATED;
	/**
	 * Compared against System.currentTimeMillis() minus mTouchDownTime, so the touch-down time
	 * must use that same clock.
	 */
	protected int mTapTreshold = 800;   // ms
	protected long mTouchDownTime;
	protected TouchObjectListener mSelectedListener;
	protected ButtonListener mButtonListener;
	protected InputHandler mInput;
	protected float mXTapLimit;
	protected float mYTapLimit;
	
	// Back key press can be used to activate this button instead of touch (must have user variable BACK)
	protected boolean mCheckBackKey;
	
	public TouchObject()
	{
		super();
		mType = GameInatorObjID.SELECTABLE_OBJECT_ID;
	}
	
	@Override
	public void releaseObject()
	{
		super.releaseObject();
		mTouchCount = 0;
		mTouchDownTime = 0;
		mSelectedListener = null;
	}
	
	@Override
	public void initBehavior(GameInator game)
	{
		super.initBehavior(game);
		mRestoreButton = true;		// restores button after pressed
		mState = STATE_WAITING;
		mInput = game.getInputHandler();
		
		// Calculate the tap limit (how large area touch is allowed to move without canceling the tap)
		Metrics m = Metrics.getMetrics();
		mXTapLimit = TAP_LIMIT * m.getXDPI() / mScreenSize[0];
		// Limits are fractions of the screen, matching the normalized touch positions they are
		// compared with.
		mYTapLimit = TAP_LIMIT * m.getYDPI() / mScreenSize[1];
		
		// If the button state is based on the back key set mCheckBackKey
		if(mUserVariable != null && mUserVariable.equals("BACK"))
			mCheckBackKey = true;
		else
			mCheckBackKey = false;
	}
	
	/**
	 * STATE_INACTIVE stops touch handling but the object is still rendered.
	 */
	public void setState(int newState)
	{
		mState = newState;
	}
	
	/**
	 * If the back key is down, sets the BACK variable
	 * 
	 * @param game instance
	 * @return true if the back key was down
	 */
	public static boolean handleBackKey(GameInator game)
	{
		boolean handled = false;
		if(game.getInputHandler().isKeyDown(InputHandler.BACK_KEY))
		{
			game.setVariable("BACK", "TRUE");
			handled = true;
		}
		return handled;
	}
	
	@Override
	public void doBehavior(GameInator game, float deltaTime) 
	{
		if(mBounds != null)
			mBounds.updated();
		
		if(renderFlag)
		{
			// While the back key is down, this object skips state handling and rendering for the
			// frame.
			if( mCheckBackKey && handleBackKey(game) )
				; // just handle back key
			else
			{
				switch(mState)
				{
				case STATE_WAITING:
					doStateWaiting(game, deltaTime);
                    // Touch input is read before animations advance, so a tap in this frame takes
                    // effect immediately.
                    handleAnimations(game, deltaTime);
					break;
					
				case STATE_AFTER_TAP:
					doAfterTap(game, deltaTime);
					break;

					
				case STATE_SELECTED:
                    // Animations advance first so that the finish check sees this frame's loop
                    // count.
                    handleAnimations(game, deltaTime);
					doStateSelected(game, deltaTime);
					break;
					
                case STATE_INACTIVE:
                    break;
				case STATE_DESTROYED:
                    break;
                    
				default:
					// STATE_CREATED also ends up here, so initBehavior must run before the first
					// doBehavior.
					throw new IllegalArgumentException("Invalid state: " + mState);
				}
	
				if(mState != STATE_DESTROYED)
				{
					addTransform();
					game.renderObject(this, mRenderPrio);
				}
			}
		}
	}
	
	protected void doStateWaiting(GameInator game, float deltaTime)
	{
		processTouch(game, deltaTime);
	}
	
	protected void doStateSelected(GameInator game, float deltaTime)
	{
		handleSelectAnim(game, deltaTime);
	}
	
	protected void handleSelectAnim(GameInator game, float deltaTime)
	{
		// Play select animation until last loop reached
		if(mDestroyAnimation != null)
		{
			if(mDestroyAnimation.getCurrentLoop() >= mDestroyAnimation.getLoopCount() || mDestroyAnimation.isFinished())
			{
				mState = STATE_AFTER_TAP;
				Log.d(TAG, "handleSelectAnim: state=STATE_AFTER_TAP");
			}
		}
		else
			Log.d(TAG, "handleSelectAnim: anim=null");
	}
	
	protected void processTouch(GameInator game, float deltaTime)
	{
		if(mInput.getTouchCount() > 0 && mBounds != null) // touch down
		{
			// Only the first frame of a press is examined. A press starting outside still sets
			// mTouchCount but keeps mTouchDownTime at 0, so its release can never count as a tap.
			if(mTouchCount == 0)
			{
				mTouchCount = 1;
				float[] touch = mInput.getTouchPosition(0);
				if(mBounds.isPointInside(touch, 0))
				{
					mTouchDownTime = mInput.getTouchDownTime(0);
					mTouchCount = 1;
					touch(game, 0, TOUCH_DOWN);
				}
			}
		}
		else if(mTouchCount > 0 && mBounds != null) // touch up, moved or tapped
		{
			float[] touch = mInput.getTouchPosition(0);
			mTouchCount = 0;
			// Only the release position of cursor 0 decides between UP and CANCEL.
			if(mBounds.isPointInside(touch, 0))
			{
				// Check for tap
				int action = TOUCH_UP;
				long upDiff = System.currentTimeMillis() - mTouchDownTime;
				if(upDiff <= mTapTreshold)
				{
					// mTapTreshold is based on press time, so check if the touch point was moved much or not
					float[] dpoint = mInput.getTouchDownNormalized(0);	// get touch start pos
					float[] mpoint = mInput.getTouchNormalized(0);
					float xdist = Math.abs(dpoint[0] - mpoint[0]);
					float ydist = Math.abs(dpoint[1] - mpoint[1]);
					// Both axes must stay strictly under their limits for the release to count as
					// a tap.
					if(xdist < mXTapLimit && ydist < mYTapLimit )
					{
						action = TOUCH_UP + TOUCH_TAP;		// add tap flag
						mInput.clearTouchInput();
					}
					else
						Log.d(TAG, "-------No tap due to limit: " + xdist * mScreenSize[0] + ", " + ydist * mScreenSize[1]);
				}
				touch(game, 0, action);
			}
			else
				touch(game, 0, TOUCH_CANCEL);
			mTouchDownTime = 0;
		}
		else if(mTouchCount > 0)	// bounds were null, but touch count was > 0...
		{
			mTouchCount = 0;
			touch(game, 0, TOUCH_UP);
		}
	}
	
	public void setTouchListener(TouchObjectListener l)
	{
		mSelectedListener = l;
	}
	
	public void setButtonListener(ButtonListener l)
	{
		mButtonListener = l;
	}
	
	public void touch(GameInator game, int cursor, int action)
	{
		if(mSelectedListener != null)
			mSelectedListener.touch(game, this, cursor, action);
		// The listener sees every action, but only a tap on cursor 0 starts the tapped() sequence.
		if((action & TOUCH_TAP) != 0 && cursor == 0) // only one touch allowed in this onbject now
			tapped(game);
	}
	
	public void tapped(GameInator game)
	{
		// Start destroy animation
		if(mDestroyAnimRef != 0)
		{
			if(mDestroyAnimation != null)
			{
				mDestroyAnimation.resetAnimation();
			}
			else
			{
				mDestroyAnimation = setAnimation(game, mDestroyAnimRef);
				mDestroyAnimation.saveTarget();
			}
			// A loop count of 0 would satisfy currentLoop >= loopCount at once, skipping the
			// animation, so it is forced to at least one loop.
			if(mDestroyAnimation.getLoopCount() == 0)
				mDestroyAnimation.setLoopCount(1);
			mState = STATE_SELECTED;
			startHitAnimation(mHitAnimLoop);
		}
		else
			mState = STATE_AFTER_TAP;
		Log.d(TAG, "tapped() state=" + mState);
	}
	
	public int getState()
	{
		return mState;
	}
	
	protected void doAfterTap(GameInator game, float deltaTime)
	{
		// User variable set / or new level
		if(mDestroyAnimation != null)
			mDestroyAnimation.setLoopCount(0);	// disable destroy anim
		
		// Other listeners processed BEFORE user variable
		if(mButtonListener != null)
			mButtonListener.pressed(game, this);
		
		if(mUserVariable != null)
		{
			// Variable can point to level file (e.g. level.dat) or variable:value (CODE:1)
			mUserVariable = game.getLevelManager().resolveProperty(mUserVariable);
			if(mUserVariable.endsWith(".dat"))
			{
				game.getLevelManager().pushLevel();
				try {
					Log.d(TAG, "loadLevel(" + mUserVariable + ")");
					game.loadLevel(mUserVariable, null);
				} catch (OpenGLENException e) {
					// Checked load failures are rethrown unchecked because doAfterTap cannot
					// declare them.
					throw new IllegalArgumentException(e);
				} catch (IOException e) {
					throw new IllegalArgumentException(e);
				}
			}
			else
			{
				// Splits at the first colon: "CODE:1" sets CODE to "1", "CODE:a:b" sets CODE to
				// "a:b", and a value without a colon becomes "TRUE".
				int seppos = mUserVariable.indexOf(":");
				String var = mUserVariable;
				String val = "TRUE";
				if(seppos != -1)
				{
					val = mUserVariable.substring(seppos + 1);
					var = mUserVariable.substring(0, seppos);
				}
				Log.d(TAG, "Set gameinator variable: " + var + ", " + val);
				game.setVariable(var, val);
				// The variable is set before the event is sent, so handlers read the new value.
				game.sendEvent(var, val);
				
				// GUI input in the next frame
				restoreButton(mRestoreButton);
				mState = STATE_WAITING;
			}
		}
		else
		{
			Log.d(TAG, "doAfterTap() userVariable=null");
			mState = STATE_WAITING;
		}
	}
	
	public void restoreButton(boolean restore)
	{
		if(mDestroyAnimation != null && restore)
		{
			mDestroyAnimation.restoreTarget();
			mState = STATE_WAITING;
		}
		if(mHitAnimation != null && restore)
		{
			mHitAnimation.restoreTarget();
			mHitAnimation.setLoopCount(0);
		}
		// Reactivates an inactive button even when restore is false.
		if(mState == STATE_INACTIVE) mState = STATE_WAITING;
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		mState = STATE_DESTROYED;
	}
}
