package com.symerex.openglen.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.symerex.openglen.RenderSetting;
import com.symerex.openglen.utils.Metrics;

/**
 * Base activity of a game: sets up the window, lets the subclass build its OpenGLENThread in
 * setOpenGLENView, and passes the activity's life cycle and keys on to that thread.
 */
public class OpenGLENActivity extends Activity {

	protected OpenGLENThread mOpenGLENThread;
	protected RenderSetting mRenderSetting;
	/** EGL configuration attributes, null for the renderer's default. */
	protected int[] mSurfaceConfig;
	/** PixelFormat of the surface, PixelFormat.UNKNOWN (0) for the default. */
	protected int mWindowFormat;
	protected boolean mFullscreen;
	/** An ActivityInfo.SCREEN_ORIENTATION value, e.g. 0 for landscape. */
	protected int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Subclasses set mFullscreen and mOrientation before calling this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setOpenGLENView sets the content view.
		if (mFullscreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setRequestedOrientation(mOrientation);

		// Sizes in inches (touch slop, text) need the density before the first level loads.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Metrics.getMetrics().setDPI(metrics.xdpi, metrics.ydpi);

		setOpenGLENView();
	}

	/**
	 * Creates mOpenGLENThread and makes it the content view.
	 */
	protected void setOpenGLENView() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mOpenGLENThread != null) {
			mOpenGLENThread.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mOpenGLENThread != null) {
			mOpenGLENThread.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOpenGLENThread != null) {
			mOpenGLENThread.onDestroy();
		}
	}

	/**
	 * Keys the game knows go to the game; BACK is one of them, so it does not finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mOpenGLENThread != null && mOpenGLENThread.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mOpenGLENThread != null && mOpenGLENThread.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
