/*
 * Checks the game's sound on the title screen through a GameHost, which sees what reaches each
 * AudioTrack. Music is judged by the loudness of its stereo writes over half-second spans, as the
 * MUSIC toggle, pausing and leaving the app change it. Effects are told apart by the mono tracks
 * they write to and are muted by the SOUND toggle. Each test starts a new host and closes it
 * afterwards.
 */
package com.symerex.rocketmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.nibbler.SFXRData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class GameSoundTest {

	// The title's MUSIC and SOUND toggles.
	private static final int MUSIC_X = 96;
	private static final int SOUND_X = 704;
	private static final int TOGGLE_Y = 442;

	private GameHost host;

	@Before
	public void start() {
		host = new GameHost(RocketManiaActivity.class);
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void theTitleMusicFollowsTheMusicToggleAndTheAppAndEndsWithTheGame() throws Exception {
		// The peak is -1 when nothing was written, 0 when all was silent, and the loudest sample
		// otherwise.
		assertTrue(host.music(peak -> peak > 0));
		assertEquals("title.mod, volume 1.0", host.music());
		host.tap(MUSIC_X, TOGGLE_Y);
		// With music off, silence is still written (peak 0).
		assertTrue(host.music(peak -> peak == 0));
		host.tap(MUSIC_X, TOGGLE_Y);
		assertTrue(host.music(peak -> peak > 0));

		host.controller.pause();
		// A paused app writes no music at all, so the peak is -1, not 0.
		assertTrue(host.music(peak -> peak < 0));
		host.controller.resume();
		assertTrue(host.music(peak -> peak > 0));

		host.key("BACK");
		assertTrue(host.activity.isFinishing());
		assertTrue(host.music(peak -> peak < 0));
		assertNull(host.failure);
	}

	@Test
	public void anEffectPlaysByIdAndNotWhileSoundEffectsAreOff() throws Exception {
		GameInator game = host.game();
		// Clears effects heard earlier, so only the call below counts.
		host.soundEffects();
		game.playSoundFX(201);
		assertEquals(Arrays.asList(201), host.soundEffects());
		host.tap(SOUND_X, TOGGLE_Y);
		game.playSoundFX(1010);
		assertEquals(Collections.emptyList(), host.soundEffects());
		host.tap(SOUND_X, TOGGLE_Y);
		game.playSoundFX(1010);
		assertEquals(Arrays.asList(1010), host.soundEffects());
	}

	@Test
	public void anEffectPlaysAtTheRateOfItsClipUntilItsLastFrame() throws Exception {
		List<AudioTrack> tracks = new ArrayList<AudioTrack>();
		List<Integer> frames = new ArrayList<Integer>();
		// Only effects are mono; a 16-bit mono clip of n bytes holds n / 2 frames.
		ShadowAudioTrack.OnAudioDataWrittenListener effects = (track, data, format) -> {
			if (format.getChannelCount() == 1) {
				tracks.add(track);
				frames.add(data.length / 2);
			}
		};
		ShadowAudioTrack.addAudioDataListener(effects);
		// The finally removes this listener even if playSoundFX throws.
		try {
			host.game().playSoundFX(201);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(effects);
		}
		assertEquals(1, tracks.size());
		// DeviceAudioTrack keeps the marker the game set, so it can be read back here.
		assertEquals(SFXRData.SAMPLE_RATE, tracks.get(0).getSampleRate());
		// The track stops at its marker, so the marker is the clip's last frame, not its middle.
		assertEquals(frames.get(0).intValue(), tracks.get(0).getNotificationMarkerPosition());
	}
}
