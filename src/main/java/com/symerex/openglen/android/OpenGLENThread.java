package com.symerex.openglen.android;

import android.app.Activity;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.symerex.gameengine.input.InputHandler;
import com.symerex.nibbler.android.AndroidStreamResolver;
import com.symerex.openglen.EGLRenderer;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.RenderSetting;
import com.symerex.openglen.Renderer;
import com.symerex.openglen.nibbler.CompatibilityRunner;
import com.symerex.openglen.nibbler.GamePadEvent;
import com.symerex.openglen.nibbler.TouchListener;
import com.symerex.openglen.nibbler.UserEvent;
import com.symerex.openglen.utils.JavaUtils;
import com.symerex.openglen.utils.Log;

import java.util.LinkedList;

/**
 * The view the game is drawn in, and the thread that runs it. Once the surface has a size the
 * thread creates the renderer by class name, sets up and starts the runner and then runs one
 * processFrame after another (paced by the renderer's buffer swap) until the runner returns
 * CompatibilityRunner.DESTROY; then it destroys the runner and finishes the activity.
 *
 * Touches, keys and game pads arrive on the UI thread. They are queued and handed to the runner
 * on the loop thread before the next frame, as are pause and resume, so the runner is only ever
 * called from one thread.
 */
public class OpenGLENThread extends SurfaceView implements SurfaceHolder.Callback {

	protected static final String TAG = "OPENGLEN";

	/** How long onDestroy waits for the loop to destroy the runner. */
	public static final long DESTROY_TIMEOUT = 5000;

	private static final int STATE_NEW = 0;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_DONE = 2;

	private static final int TOUCH_DOWN = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_UP = 2;
	private static final int TOUCH_TAP = 3;
	private static final int LONG_PRESS = 4;
	private static final int KEY_DOWN = 5;
	private static final int KEY_UP = 6;
	private static final int GAMEPAD = 7;
	private static final int PAUSE = 8;
	private static final int RESUME = 9;

	protected Activity mActivity;
	protected String mRendererClassName;
	protected CompatibilityRunner mRunner;
	/** The display rotation the game is laid out for, a Surface.ROTATION value. */
	protected int mOrientation;
	protected Thread mThread;

	/** A touch that moves further than this many pixels is no tap or long press. */
	protected int mTouchSlop;
	protected long mLongPressTimeout;

	/** Guards everything below, which both threads use. */
	private final Object mLock = new Object();
	private final LinkedList<Event> mEvents = new LinkedList<Event>();
	private int mState = STATE_NEW;
	private boolean mPaused;
	private boolean mExit;
	private boolean mHasSurface;
	private boolean mSurfaceChanged;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	/** True while the loop uses the surface; surfaceDestroyed waits until it is released. */
	private boolean mSurfaceInUse;
	private final long[] mDownTime = new long[TouchListener.MAX_FINGERS];
	private final float[] mDownX = new float[TouchListener.MAX_FINGERS];
	private final float[] mDownY = new float[TouchListener.MAX_FINGERS];
	/** True while a pointer is down, has stayed within the slop and had no long press yet. */
	private final boolean[] mStill = new boolean[TouchListener.MAX_FINGERS];

	/**
	 * The render setting and surface configuration are not used here: the renderer created by
	 * name keeps its own render setting and chooses its own configuration.
	 *
	 * @param windowFormat a PixelFormat for the surface, 0 (PixelFormat.UNKNOWN) for the default.
	 * @param rendererClassName the Renderer class, created on the loop thread.
	 */
	public OpenGLENThread(Activity activity, RenderSetting renderSetting, int[] surfaceConfig, int windowFormat, String rendererClassName, CompatibilityRunner runner) {
		super(activity);
		mActivity = activity;
		mRendererClassName = rendererClassName;
		mRunner = runner;
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

		getHolder().addCallback(this);
		if (windowFormat != 0) {
			getHolder().setFormat(windowFormat);
		}
		// Keys and game pads reach the view first when it has the focus.
		setFocusable(true);
		setFocusableInTouchMode(true);

		mThread = new Thread(new Runnable() {
			public void run() {
				runLoop();
			}
		}, "OpenGLENThread");
		// The loop never keeps the process alive on its own.
		mThread.setDaemon(true);
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	/**
	 * Sets the handler of exceptions that end the loop thread.
	 */
	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
		mThread.setUncaughtExceptionHandler(handler);
	}

	/*
	 * Life cycle, from the activity. Before the loop runs the runner is called directly; once it
	 * runs the call is queued; after the runner is destroyed nothing is called.
	 */

	public void onPause() {
		synchronized (mLock) {
			mPaused = true;
			if (mState == STATE_RUNNING) {
				queue(new Event(PAUSE));
			}
			if (mState != STATE_NEW) {
				return;
			}
		}
		mRunner.pause();
	}

	public void onResume() {
		synchronized (mLock) {
			mPaused = false;
			if (mState == STATE_RUNNING) {
				queue(new Event(RESUME));
			}
			if (mState != STATE_NEW) {
				return;
			}
		}
		mRunner.resume();
	}

	/**
	 * Ends the loop, which destroys the runner, and waits for it to finish.
	 */
	public void onDestroy() {
		synchronized (mLock) {
			if (mState == STATE_RUNNING) {
				mExit = true;
				mLock.notifyAll();
			} else if (mState == STATE_NEW) {
				mState = STATE_DONE;
				mRunner.destroy();
				return;
			}
		}
		try {
			mThread.join(DESTROY_TIMEOUT);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
	}

	/*
	 * Surface.
	 */

	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * The first size starts the loop; a later one sets the runner up again for the new size.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (mLock) {
			if (mState == STATE_DONE) {
				return;
			}
			mHasSurface = true;
			mSurfaceChanged = true;
			mSurfaceWidth = width;
			mSurfaceHeight = height;
			if (mState == STATE_NEW) {
				mState = STATE_RUNNING;
				mThread.start();
			}
			mLock.notifyAll();
		}
	}

	/**
	 * Returns once the loop no longer uses the surface.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mLock) {
			mHasSurface = false;
			mSurfaceChanged = true;
			mLock.notifyAll();
			while (mSurfaceInUse && mState == STATE_RUNNING) {
				try {
					mLock.wait();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/*
	 * Input, on the UI thread.
	 */

	/**
	 * Pointer ids 0 to 3 are passed on, in surface pixels with System.currentTimeMillis() times
	 * (the game compares them with that clock). A pointer that goes up within the long press
	 * time, without moving further than the slop, is also a tap; one held still longer is a long
	 * press.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		long time = System.currentTimeMillis();
		synchronized (mLock) {
			if (mState != STATE_RUNNING) {
				return true;
			}
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: {
					int index = event.getActionIndex();
					int id = event.getPointerId(index);
					if (id < TouchListener.MAX_FINGERS) {
						mDownTime[id] = time;
						mDownX[id] = event.getX(index);
						mDownY[id] = event.getY(index);
						mStill[id] = true;
						queue(new Event(TOUCH_DOWN, id, mDownX[id], mDownY[id], time));
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					for (int index = 0; index < event.getPointerCount(); index++) {
						int id = event.getPointerId(index);
						if (id < TouchListener.MAX_FINGERS) {
							float x = event.getX(index);
							float y = event.getY(index);
							if (Math.abs(x - mDownX[id]) > mTouchSlop || Math.abs(y - mDownY[id]) > mTouchSlop) {
								mStill[id] = false;
							}
							queue(new Event(TOUCH_MOVE, id, x, y, time));
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP: {
					int index = event.getActionIndex();
					int id = event.getPointerId(index);
					if (id < TouchListener.MAX_FINGERS) {
						float x = event.getX(index);
						float y = event.getY(index);
						boolean tap = mStill[id] && time - mDownTime[id] < mLongPressTimeout;
						// A long press the loop has not seen yet comes before the up.
						checkLongPress(time);
						mStill[id] = false;
						queue(new Event(TOUCH_UP, id, x, y, time));
						if (tap) {
							queue(new Event(TOUCH_TAP, id, x, y, time));
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					for (int index = 0; index < event.getPointerCount(); index++) {
						int id = event.getPointerId(index);
						if (id < TouchListener.MAX_FINGERS) {
							mStill[id] = false;
							queue(new Event(TOUCH_UP, id, event.getX(index), event.getY(index), time));
						}
					}
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Keys the engine knows are passed on as a UserEvent, and from a game pad also to the runner's
	 * onKeyDown; they are consumed, BACK included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return queueKey(KEY_DOWN, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return queueKey(KEY_UP, keyCode, event) || super.onKeyUp(keyCode, event);
	}

	/**
	 * Joystick moves are passed on as a GamePadEvent of both sticks.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				&& event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			Event e = new Event(GAMEPAD);
			e.mGamePad = new GamePadEvent(event.getDeviceId(), event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y),
					event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
			synchronized (mLock) {
				if (mState == STATE_RUNNING) {
					queue(e);
				}
			}
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	/**
	 * The engine's key code for an Android one, 0 for a key the engine does not know. Letters are
	 * their upper-case character codes.
	 */
	protected static int getEngineKeyCode(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			return 'A' + (keyCode - KeyEvent.KEYCODE_A);
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
				return InputHandler.BACK_KEY;
			case KeyEvent.KEYCODE_BUTTON_START:
				return InputHandler.PLAY_KEY;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return InputHandler.DPAD_LEFT;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return InputHandler.DPAD_RIGHT;
			case KeyEvent.KEYCODE_DPAD_UP:
				return InputHandler.DPAD_UP;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return InputHandler.DPAD_DOWN;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				return InputHandler.BUTTON_1;
			case KeyEvent.KEYCODE_BUTTON_B:
				return InputHandler.BUTTON_2;
			case KeyEvent.KEYCODE_BUTTON_X:
				return InputHandler.BUTTON_3;
			case KeyEvent.KEYCODE_BUTTON_Y:
				return InputHandler.BUTTON_4;
			case KeyEvent.KEYCODE_BUTTON_L1:
				return InputHandler.BUTTON_5;
			case KeyEvent.KEYCODE_BUTTON_R1:
				return InputHandler.BUTTON_6;
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				return InputHandler.BUTTON_7;
			default:
				return 0;
		}
	}

	/**
	 * @return false when the engine does not know the key.
	 */
	private boolean queueKey(int type, int keyCode, KeyEvent event) {
		int engineKeyCode = getEngineKeyCode(keyCode);
		if (engineKeyCode == 0) {
			return false;
		}
		Event e = new Event(type);
		e.mKeyCode = engineKeyCode;
		e.mController = event.getDeviceId();
		e.mFromGamePad = (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
		synchronized (mLock) {
			if (mState == STATE_RUNNING) {
				queue(e);
			}
		}
		return true;
	}

	/** Called with mLock held. */
	private void queue(Event event) {
		mEvents.add(event);
		mLock.notifyAll();
	}

	/** Queues a long press for each pointer held still long enough. Called with mLock held. */
	private void checkLongPress(long time) {
		for (int id = 0; id < TouchListener.MAX_FINGERS; id++) {
			if (mStill[id] && time - mDownTime[id] >= mLongPressTimeout) {
				mStill[id] = false;
				mEvents.add(new Event(LONG_PRESS, id, mDownX[id], mDownY[id], time));
			}
		}
	}

	/*
	 * The loop thread.
	 */

	private void runLoop() {
		try {
			loop();
		} catch (OpenGLENException oe) {
			throw new IllegalArgumentException(oe);
		} catch (InterruptedException ie) {
			Log.d(TAG, "Loop interrupted.");
		} finally {
			synchronized (mLock) {
				mState = STATE_DONE;
				mSurfaceInUse = false;
				mEvents.clear();
				mLock.notifyAll();
			}
		}
	}

	private void loop() throws OpenGLENException, InterruptedException {
		Renderer renderer = (Renderer) JavaUtils.createClass(mRendererClassName, TAG);
		EGLRenderer egl = (renderer instanceof EGLRenderer) ? (EGLRenderer) renderer : null;
		// The runner reads its data through the resolver it was given before; this one only
		// completes setup's arguments.
		AndroidStreamResolver resolver = new AndroidStreamResolver(getContext().getAssets());
		LinkedList<Event> events = new LinkedList<Event>();
		// True once EGL exists for the current surface and the runner is started on it.
		boolean ready = false;
		boolean finish = false;
		int width = 0;
		int height = 0;

		while (true) {
			boolean surfaceChanged;
			boolean hasSurface;
			boolean paused;
			int surfaceWidth;
			int surfaceHeight;
			synchronized (mLock) {
				while (!mExit && mEvents.isEmpty() && !mSurfaceChanged && (mPaused || !mHasSurface)) {
					mLock.wait();
				}
				if (mExit) {
					break;
				}
				checkLongPress(System.currentTimeMillis());
				events.addAll(mEvents);
				mEvents.clear();
				surfaceChanged = mSurfaceChanged;
				mSurfaceChanged = false;
				hasSurface = mHasSurface;
				surfaceWidth = mSurfaceWidth;
				surfaceHeight = mSurfaceHeight;
				paused = mPaused;
				if (surfaceChanged && hasSurface) {
					mSurfaceInUse = true;
				}
			}

			if (surfaceChanged) {
				if (ready) {
					ready = false;
					if (egl != null) {
						egl.releaseEGL();
					}
					synchronized (mLock) {
						mSurfaceInUse = hasSurface;
						mLock.notifyAll();
					}
				}
				if (hasSurface) {
					// The display is given as the surface's frame, the window as its holder.
					if (egl != null) {
						egl.createEGL(new Rect(0, 0, surfaceWidth, surfaceHeight), getHolder());
					}
					// Setup runs again only for a new size. start restores the textures and
					// rendering of a running game, or loads the first level.
					if (surfaceWidth != width || surfaceHeight != height) {
						width = surfaceWidth;
						height = surfaceHeight;
						mRunner.setup(renderer, resolver, width, height);
					}
					mRunner.start();
					ready = true;
				}
			}

			while (!events.isEmpty()) {
				dispatch(events.removeFirst(), ready);
			}

			if (ready && !paused && mRunner.processFrame(null) == CompatibilityRunner.DESTROY) {
				finish = true;
				break;
			}
		}

		mRunner.destroy();
		if (ready && egl != null) {
			egl.releaseEGL();
		}
		if (finish) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.finish();
				}
			});
		}
	}

	/**
	 * Input before the runner is started on a surface is dropped.
	 */
	private void dispatch(Event e, boolean ready) {
		switch (e.mType) {
			case PAUSE:
				mRunner.pause();
				return;
			case RESUME:
				mRunner.resume();
				return;
		}
		if (!ready) {
			return;
		}
		switch (e.mType) {
			case TOUCH_DOWN:
				mRunner.touchDown(e.mPointer, e.mX, e.mY, e.mTime);
				break;
			case TOUCH_MOVE:
				mRunner.touchMove(e.mPointer, e.mX, e.mY, e.mTime);
				break;
			case TOUCH_UP:
				mRunner.touchUp(e.mPointer, e.mX, e.mY, e.mTime);
				break;
			case TOUCH_TAP:
				mRunner.touchTap(e.mPointer, e.mX, e.mY, e.mTime);
				break;
			case LONG_PRESS:
				mRunner.longPress(e.mPointer, e.mX, e.mY, e.mTime);
				break;
			// The game pad listeners read the controller first, then the key code.
			case KEY_DOWN:
				mRunner.userEvent(new UserEvent(UserEvent.KEY_DOWN, e.mKeyCode));
				if (e.mFromGamePad) {
					mRunner.onKeyDown(e.mController, e.mKeyCode);
				}
				break;
			case KEY_UP:
				mRunner.userEvent(new UserEvent(UserEvent.KEY_UP, e.mKeyCode));
				if (e.mFromGamePad) {
					mRunner.onKeyUp(e.mController, e.mKeyCode);
				}
				break;
			case GAMEPAD:
				mRunner.onGamePadEvent(e.mGamePad);
				break;
		}
	}

	/**
	 * One queued input or life cycle event.
	 */
	private static final class Event {
		final int mType;
		int mPointer;
		float mX;
		float mY;
		long mTime;
		int mKeyCode;
		int mController;
		boolean mFromGamePad;
		GamePadEvent mGamePad;

		Event(int type) {
			mType = type;
		}

		Event(int type, int pointer, float x, float y, long time) {
			mType = type;
			mPointer = pointer;
			mX = x;
			mY = y;
			mTime = time;
		}
	}
}
