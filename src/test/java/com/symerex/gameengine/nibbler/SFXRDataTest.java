package com.symerex.gameengine.nibbler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.junit.Test;

public class SFXRDataTest {

	// Wave, attack, sustain, punch, decay, start freq, min freq, slide, ...; all filters open.
	private static final String SQUARE = "201, 0,0,0.5,0.2,0.5,0.4,0,0,0,0,0,0,0,0.2,0,0,0,0,1,0,0,0,0,0.5";
	private static final String NOISE = "1000, 3,0.1,0.3,0,0.4,0.5,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0.5";
	private static final String FALLING = "1010, 1,0,0.5,0,0.5,0.5,0.3,-0.5,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0.5";

	private static short[] synth(SFXRData sfx, String line) {
		// Tokenized as the level loader does: the id first, then the parameters.
		StringTokenizer st = new StringTokenizer(line, ",[ ");
		st.nextToken();
		sfx.load(st);
		return sfx.synthToShortBuffer();
	}

	private static int peak(short[] samples) {
		int peak = 0;
		for (short s : samples) {
			peak = Math.max(peak, Math.abs(s));
		}
		return peak;
	}

	@Test
	public void envelopeTimesGiveTheLengthAndTheSoundIsNotSilent() {
		short[] samples = synth(new SFXRData(7), SQUARE);
		// Sustain 0.5 and decay 0.5 last 25000 samples each.
		assertEquals(50000, samples.length);
		assertTrue(peak(samples) > 8000);
		// The decay fades out: the last samples are far quieter than the sustain.
		assertTrue(peak(Arrays.copyOfRange(samples, 49000, 50000)) < peak(samples) / 10);
	}

	@Test
	public void oneSeedGivesTheSameNoiseOnEveryLoadAndAnotherSeedDoesNot() {
		SFXRData sfx = new SFXRData(42);
		short[] first = synth(sfx, NOISE);
		synth(sfx, SQUARE);
		assertArrayEquals(first, synth(sfx, NOISE));
		assertFalse(Arrays.equals(first, synth(new SFXRData(43), NOISE)));
	}

	@Test
	public void aPitchSlidingBelowTheMinimumFrequencyEndsTheSound() {
		short[] samples = synth(new SFXRData(1), FALLING);
		assertTrue(samples.length > 0);
		assertTrue(samples.length < 50000);
		assertTrue(peak(samples) > 1000);
	}
}
