package com.symerex.rocketmania;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.GameInatorCore;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.nibbler.android.AndroidAudioDevice;
import com.symerex.gameengine.nibbler.android.AndroidModPlayer2;
import com.symerex.gameengine.nibbler.android.AndroidSFXPlayer;
import com.symerex.gameengine.objects.Player;
import com.symerex.openglen.standin.StandInRenderer;
import com.symerex.rocketmania.objects.PlayerRocket;
import com.symerex.rocketmania.objects.RocketManiaCredit;
import com.symerex.rocketmania.modplayer2.MODResourcePlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/**
 * Does the host's part for an activity under Robolectric, as a device would: it reports the
 * Android vendor, has a gravity sensor, gives the game's surface a size, delivers touches, keys,
 * tilts and clicks, and lets real time pass while the game loop runs on its own thread.
 */
public class GameHost {

	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;

	public final ActivityController<? extends Activity> controller;
	public final Activity activity;
	/** The game's view, or null for an activity with plain Android views. */
	public final SurfaceView surface;
	/** The first exception that ended a thread, such as the game loop. */
	public volatile Throwable failure;

	private final SensorManager mSensorManager;
	private final Sensor mGravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
	private long mDownTime;
	private ShadowActivity.IntentSenderRequest mAnsweredSender;

	// What reached the audio tracks since it was last asked for: the loudest sample of the
	// music, which alone is stereo, and the tracks of the sound effects that played.
	private int mMusicPeak = -1;
	private final List<AudioTrack> mEffects = new ArrayList<AudioTrack>();
	private final ShadowAudioTrack.OnAudioDataWrittenListener mAudio = (track, data, format) -> {
		synchronized (mEffects) {
			if (format.getChannelCount() == 1)
				mEffects.add(track);
			else
				for (int i = 0; i + 1 < data.length; i += 2)
					mMusicPeak = Math.max(mMusicPeak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
		}
	};

	public GameHost(Class<? extends Activity> activityClass) {
		System.setProperty("java.vendor", "The Android Project");
		newProcess();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (failure == null)
				failure = e;
			e.printStackTrace();
		});
		mSensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(mSensorManager).addSensor(mGravity);
		ShadowAudioTrack.addAudioDataListener(mAudio);
		controller = Robolectric.buildActivity(activityClass).setup();
		activity = controller.get();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		surface = content instanceof SurfaceView ? (SurfaceView) content : null;
		if (surface != null) {
			shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, WIDTH, HEIGHT);
			waitFrames(2);
		}
	}

	/**
	 * Robolectric keeps the game's classes, and so their static fields, from one test to the
	 * next, where a device would start each test's app in a new process: the statics that outlive
	 * an activity start empty again, as in a new process. The high score preferences would
	 * otherwise stay those of the first test's app.
	 */
	private static void newProcess() {
		try {
			Field preferences = RocketManiaCredit.class.getDeclaredField("mEditPreferences");
			preferences.setAccessible(true);
			preferences.set(null, null);
			Field collected = PlayerRocket.class.getDeclaredField("collectedObjects");
			collected.setAccessible(true);
			((Map<?, ?>) collected.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets real time pass while the main looper runs what other threads posted to it. */
	public void waitMillis(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(5);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 30 seconds until the condition holds; fails with the last frame if it does not, or if the game loop failed. */
	public void await(String what, BooleanSupplier condition) {
		for (int i = 0; i < 1500 && !condition.getAsBoolean() && failure == null; i++)
			waitMillis(20);
		assertNull(failure);
		assertTrue(what + ": " + StandInRenderer.getLastFrame(), condition.getAsBoolean());
	}

	/** Waits up to 30 seconds until a line that starts so is drawn. */
	public void await(String start) {
		await(start, () -> drawn(start));
	}

	/** True if a line of the last frame starts so. */
	public static boolean drawn(String start) {
		return StandInRenderer.getLastFrame().stream().anyMatch(line -> line.startsWith(start));
	}

	/** Starts the game and goes from the title through the world select into world 1's level select. */
	public static GameHost openWorld1() {
		GameHost host = new GameHost(RocketManiaActivity.class);
		host.await("TouchObject id=11");
		host.tap(400, 384);
		host.await("WorldSelectTile");
		host.tap(240, 96);
		return host;
	}

	/** Waits until the renderer has completed count more frames, or the game has ended. */
	public void waitFrames(int count) {
		int target = StandInRenderer.getFrameCount() + count;
		long end = System.currentTimeMillis() + 20000;
		while (StandInRenderer.getFrameCount() < target && !activity.isFinishing() && failure == null
				&& System.currentTimeMillis() < end)
			waitMillis(10);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			mDownTime = now;
		MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
		surface.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitFrames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		waitFrames(2);
	}

	public void drag(float x1, float y1, float x2, float y2, long ms) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitFrames(1);
		long start = System.currentTimeMillis();
		float f;
		do {
			waitMillis(16);
			f = Math.min(1f, (System.currentTimeMillis() - start) / (float) Math.max(ms, 1));
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
		} while (f < 1f);
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitFrames(2);
	}

	/** Presses and releases a key, named as in KeyEvent without its KEYCODE_ prefix, e.g. BACK. */
	public void key(String name) {
		key(name, 0);
	}

	/** Presses a key, holds it down for two frames and ms milliseconds more, and releases it. */
	public void key(String name, long ms) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN)
			throw new IllegalArgumentException("Unknown key: " + name);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitFrames(2);
		waitMillis(ms);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitFrames(2);
	}

	/** The device id of the game pad that the host plugs in. */
	public static final int PAD = 7;

	/** Moves a game pad's left and right sticks (-1 to 1 each axis), as a device reports a joystick. */
	public void stick(float lx, float ly, float rx, float ry) {
		MotionEvent.PointerProperties[] pointer = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] axes = { new MotionEvent.PointerCoords() };
		axes[0].setAxisValue(MotionEvent.AXIS_X, lx);
		axes[0].setAxisValue(MotionEvent.AXIS_Y, ly);
		axes[0].setAxisValue(MotionEvent.AXIS_Z, rx);
		axes[0].setAxisValue(MotionEvent.AXIS_RZ, ry);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, pointer, axes, 0, 0, 1, 1, PAD, 0,
				InputDevice.SOURCE_JOYSTICK, 0);
		activity.dispatchGenericMotionEvent(event);
		event.recycle();
		waitFrames(2);
	}

	/** Presses a game pad button, named as in KeyEvent without KEYCODE_ (BUTTON_A), for ms. */
	public void button(String name, long ms) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		long down = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
		waitFrames(2);
		waitMillis(ms);
		activity.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, PAD, 0, 0,
				InputDevice.SOURCE_GAMEPAD));
		waitFrames(2);
	}

	/**
	 * Stores a string in the app's saved preferences, as a device keeps them from earlier play;
	 * the game reads them when it starts.
	 */
	public static void preference(String file, String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void tilt(float x, float y, float z) {
		shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(mGravity).setValues(new float[] { x, y, z })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		waitFrames(2);
	}

	/**
	 * The user backs out of the screen that the game opened for a result: the account picker, a
	 * leaderboard or the buy screen.
	 */
	public void cancel() {
		answer(null, Activity.RESULT_CANCELED, null);
	}

	/** The user chooses this account in the account picker that the game opened. */
	public void chooseAccount(String name) {
		answer(AccountPicker.ACTION_CHOOSE_ACCOUNT, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
	}

	/**
	 * Waits up to 10 seconds for a screen that the game opened for a result, with this action if
	 * one is given, and gives the activity its answer, as the screen would on closing.
	 */
	private void answer(String action, int resultCode, Intent data) {
		ShadowActivity shadow = shadowOf(activity);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; waitMillis(20)) {
			ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
			ShadowActivity.IntentSenderRequest sender = shadow.getLastIntentSenderRequest();
			int request;
			if (started != null && (action == null || action.equals(started.intent.getAction())))
				request = shadow.getNextStartedActivityForResult().requestCode;
			else if (action == null && sender != null && sender != mAnsweredSender)
				request = (mAnsweredSender = sender).requestCode;
			else
				continue;
			shadow.callOnActivityResult(request, resultCode, data);
			waitFrames(2);
			return;
		}
		throw new IllegalStateException("No screen is open for a result" + (action != null ? ": " + action : ""));
	}

	public View view(String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View view = id != 0 ? activity.findViewById(id) : null;
		if (view == null)
			throw new IllegalArgumentException("No view: " + idName);
		return view;
	}

	public void click(String idName) {
		view(idName).performClick();
		waitMillis(50);
	}

	public void seek(String idName, int value) {
		((SeekBar) view(idName)).setProgress(value);
		waitMillis(50);
	}

	/** The game that the activity runs, or null. */
	public GameInator game() {
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField("mGameInator");
				field.setAccessible(true);
				return (GameInator) field.get(activity);
			} catch (ReflectiveOperationException e) {
				// look further up
			}
		}
		return null;
	}

	private static Object field(Class<?> c, String name, Object object) throws ReflectiveOperationException {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** The module that the game plays, or null, and the player's volume. */
	public String music() throws ReflectiveOperationException {
		Object player = field(AndroidModPlayer2.class, "mPlayer", field(GameInatorCore.class, "mModPlayer", game()));
		return field(GameInatorCore.class, "mModMusic", game()) + ", volume "
				+ field(MODResourcePlayer.class, "mVolume", player);
	}

	/** The loudest music sample written since the last call, or -1 if none was written. */
	public int musicPeak() {
		synchronized (mEffects) {
			int peak = mMusicPeak;
			mMusicPeak = -1;
			return peak;
		}
	}

	/**
	 * Waits for half a second of music that passes the test: -1 if nothing was written, 0 if all
	 * was silent, else the loudest sample. A buffer mixed before a change may still arrive, so
	 * half seconds are tried until one passes or 20 seconds are over.
	 */
	public boolean music(IntPredicate test) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			musicPeak();
			waitMillis(500);
			if (test.test(musicPeak()))
				return true;
		}
		return false;
	}

	/** The ids of the game's sound effects that played since the last call, in order of id. */
	@SuppressWarnings("unchecked")
	public List<Integer> soundEffects() throws ReflectiveOperationException {
		List<Integer> ids = new ArrayList<Integer>();
		Object player = field(GameInatorCore.class, "mSFXPlayer", game());
		Object[] devices = player == null ? null : (Object[]) field(AndroidSFXPlayer.class, "mAudioDevices", player);
		Map<Integer, Integer> tracks = (Map<Integer, Integer>) field(GameInatorCore.class, "mSFXTracks", game());
		synchronized (mEffects) {
			for (Map.Entry<Integer, Integer> entry : tracks.entrySet())
				if (devices != null && mEffects.contains(field(AndroidAudioDevice.class, "mTrack", devices[entry.getValue()])))
					ids.add(entry.getKey());
			mEffects.clear();
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * The file name of the loaded level, with its world and level number; a game level, loaded
	 * without a name, is world.dat with its level file.
	 */
	public String level() throws ReflectiveOperationException {
		LevelManager manager = game().getLevelManager();
		Field name = com.symerex.gameengine.SuperLevelManager.class.getDeclaredField("mLevelName");
		name.setAccessible(true);
		Object file = name.get(manager);
		if (file == null)
			file = "world.dat+" + SceneDirector.getSceneProperty("LEVEL_FILENAME");
		return file + " (world " + manager.getWorld() + ", level " + manager.getLevel() + ")";
	}

	/**
	 * What a player follows in a game level: the game state (1 playing, 2 game over), whether the
	 * game is paused, and the player's score, lives and time left.
	 */
	public String play() {
		GameInator game = game();
		Player player = game.getLevelManager().getPlayer("1");
		float[] time = game.getLevelManager().getFloatParameter("time");
		return String.format(Locale.US, "game state %d%s, score %d, lives %d, time %.1f", game.getGameState(),
				game.getBehaviorController().getState() == 2 ? " paused" : "", player.getScore(), player.getLives(),
				time != null ? time[0] : 0f);
	}

	/** The texts and values of the plain Android views, one line each. */
	public List<String> viewTexts() {
		List<String> lines = new ArrayList<String>();
		addViewTexts(activity.getWindow().getDecorView(), lines);
		return lines;
	}

	private void addViewTexts(View view, List<String> lines) {
		String name = (view.getId() >>> 24) == 0x7f ? activity.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView)
			lines.add(name + ": " + ((TextView) view).getText());
		else if (view instanceof SeekBar)
			lines.add(name + ": " + ((SeekBar) view).getProgress());
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			lines.add(name + ": icon " + activity.getResources().getResourceEntryName(
					shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				addViewTexts(((ViewGroup) view).getChildAt(i), lines);
	}

	/** Ends the activity, which stops the game loop. */
	public void close() {
		ShadowAudioTrack.removeAudioDataListener(mAudio);
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
