/*
 * Drives a MODResourcePlayer through pause, load, start, resume, stop and a second load, judging
 * it only by the audio Robolectric's ShadowAudioTrack sees written. The listener counts written
 * bytes, notes the sample rate of the last write and whether any byte was non-zero. isPlaying and
 * isSilent decide state by whether that count grows over a time window. The listener is registered
 * statically, so tearDown removes it to keep it from seeing later tests' audio.
 */
package com.symerex.rocketmania.modplayer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MODResourcePlayerTest {

	private static final String RAW = "src/main/res/raw/";

	/**
	 * Updated on the player's audio thread and read on the test thread, hence the atomic counter
	 * and volatile fields.
	 */
	private final AtomicInteger mBytes = new AtomicInteger();
	private volatile int mRate;
	/**
	 * Sticky: once one non-zero byte arrives it stays true.
	 */
	private volatile boolean mSound;
	private final ShadowAudioTrack.OnAudioDataWrittenListener mListener =
			new ShadowAudioTrack.OnAudioDataWrittenListener() {
				@Override
				public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
					mRate = format.getSampleRate();
					for (byte b : data)
						mSound |= b != 0;
					mBytes.addAndGet(data.length);
				}
			};

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(mListener);
	}

	/**
	 * Polls up to 100 times 50 ms, about 5 s, and stops as soon as the count moves past its value
	 * at the call.
	 */
	private boolean isPlaying() throws InterruptedException {
		int before = mBytes.get();
		for (int i = 0; i < 100 && mBytes.get() == before; i++) {
			Thread.sleep(50);
		}
		return mBytes.get() > before;
	}

	private boolean isSilent() throws InterruptedException {
		// A write already under way may still land.
		Thread.sleep(500);
		// Only the second half-second must pass with no bytes written.
		int before = mBytes.get();
		Thread.sleep(500);
		return mBytes.get() == before;
	}

	@Test
	public void theEngineSequenceStopLoadPlayKeepsOneThreadAndStopThreadEndsIt() throws Exception {
		ShadowAudioTrack.addAudioDataListener(mListener);
		MODResourcePlayer player = new MODResourcePlayer();
		// A pause and resume before any music are harmless.
		player.PausePlay();
		player.UnPausePlay();
		// A relative path, so the test expects to run from the module directory.
		player.loadMODResource(new FileInputStream(RAW + "enigma.mod"));
		assertEquals("enigma", player.getModName());
		assertEquals(4, player.getNumChannels());
		player.start();
		assertTrue(isPlaying());
		// The module decodes to sound, not silence, at the rate the player gives.
		assertTrue(mSound);
		// mRate holds the rate of the last write's format.
		assertEquals(player.getRate(), mRate);

		player.PausePlay();
		assertTrue(isSilent());
		player.UnPausePlay();
		assertTrue(isPlaying());

		player.StopAndClose();
		assertTrue(isSilent());
		// StopAndClose silences the music but keeps the thread running, which the second load
		// relies on.
		assertTrue(player.isAlive());
		// Loading alone starts the music again, as play() does not start a live thread twice.
		player.loadMODResource(new FileInputStream(RAW + "galaxyii.mod"));
		assertEquals("galaxyii", player.getModName());
		assertTrue(isPlaying());

		player.StopThread();
		// Waits at most one second for StopThread to end the thread.
		player.join(1000);
		assertFalse(player.isAlive());
	}
}
