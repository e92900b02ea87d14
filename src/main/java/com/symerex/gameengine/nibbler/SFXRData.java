package com.symerex.gameengine.nibbler;

import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Synthesises one sound effect from an sfxr style parameter line into 16-bit mono PCM at
 * 44100 Hz.
 * <p>
 * load reads 24 numbers in this order:
 * <pre>
 *  0 wave type: 0 square, 1 saw, 2 sine, 3 noise
 *  1 attack time        2 sustain time       3 sustain punch      4 decay time
 *  5 start frequency    6 min frequency      7 slide (+-)         8 delta slide (+-)
 *  9 vibrato depth     10 vibrato speed     11 change amount (+-) 12 change speed
 * 13 square duty       14 duty sweep (+-)   15 repeat speed
 * 16 phaser offset (+-) 17 phaser sweep (+-)
 * 18 low-pass cutoff   19 low-pass cutoff sweep (+-) 20 low-pass resonance
 * 21 high-pass cutoff  22 high-pass cutoff sweep (+-)
 * 23 master volume
 * </pre>
 * Values run from 0 to 1, those marked (+-) from -1 to 1. Each envelope stage lasts
 * time squared times 100000 samples, so sustain 0.5 and decay 0.5 give 50000 samples. A min
 * frequency above 0 ends the sound early once the pitch slides below it.
 * <p>
 * Noise comes from a generator seeded with the constructor's seed at the start of every synthesis,
 * so one seed and one line always give the same samples.
 */
public class SFXRData
{
	public static final int SAMPLE_RATE = 44100;

	public static final int WAVE_SQUARE = 0;
	public static final int WAVE_SAW = 1;
	public static final int WAVE_SINE = 2;
	public static final int WAVE_NOISE = 3;

	private static final int PARAMETER_COUNT = 24;
	private static final int OVERSAMPLING = 8;
	private static final int NOISE_VALUES = 32;
	private static final int PHASER_LENGTH = 1024;

	private final int mSeed;
	private final float[] mParams = new float[PARAMETER_COUNT];

	// Pitch state, set again on every repeat
	private double mFrequency;
	private double mSlide;
	private double mSlideChange;
	private double mDuty;
	private double mDutyChange;
	private double mArpeggioFactor;
	private int mArpeggioTime;

	public SFXRData(int seed)
	{
		mSeed = seed;
	}

	/**
	 * Reads the 24 parameters from the tokenizer's next tokens. Each load replaces all of them.
	 */
	public void load(StringTokenizer st)
	{
		for (int i = 0; i < PARAMETER_COUNT; i++)
		{
			mParams[i] = Float.parseFloat(st.nextToken());
		}
	}

	public short[] synthToShortBuffer()
	{
		Random random = new Random(mSeed);
		int waveType = (int) mParams[0];

		int[] stageLength = {
				stageLength(mParams[1]), stageLength(mParams[2]), stageLength(mParams[4])};
		int total = stageLength[0] + stageLength[1] + stageLength[2];
		short[] samples = new short[total];

		double punch = mParams[3];
		double minFrequency = frequency(mParams[6]);
		double vibratoDepth = mParams[9] * mParams[9] * 0.5;
		double vibratoStep = mParams[10] * mParams[10] * 0.01;
		int repeatTime = 0;
		if (mParams[15] != 0)
		{
			repeatTime = delay(mParams[15]);
		}

		double phaserOffset = signedSquare(mParams[16]) * 1020;
		double phaserStep = signedSquare(mParams[17]);
		float[] phaser = new float[PHASER_LENGTH];

		boolean lowPassOn = mParams[18] < 1;
		double lowPass = Math.pow(mParams[18], 3) * 0.1;
		double lowPassChange = 1 + mParams[19] * 0.0001;
		double damping = 5 / (1 + mParams[20] * mParams[20] * 20.0) * (0.01 + lowPass);
		damping = Math.min(damping, 0.8);
		double highPass = mParams[21] * mParams[21] * 0.1;
		double highPassChange = 1 + mParams[22] * 0.0003;
		double lowPassPosition = 0, lowPassVelocity = 0, highPassPosition = 0;

		double volume = mParams[23] * 0.5;
		float[] noise = new float[NOISE_VALUES];
		fillNoise(random, noise);

		resetPitch();
		double phase = 0;
		double vibratoPhase = 0;
		int stage = 0, stageTime = 0, repeatCounter = 0, arpeggioCounter = 0;
		int written = 0;

		for (; written < total; written++)
		{
			if (repeatTime > 0 && ++repeatCounter >= repeatTime)
			{
				repeatCounter = 0;
				arpeggioCounter = 0;
				resetPitch();
			}

			// Arpeggio: one jump in pitch after the change time
			if (mArpeggioTime > 0 && ++arpeggioCounter == mArpeggioTime)
			{
				mFrequency *= mArpeggioFactor;
			}

			mSlide += mSlideChange;
			mFrequency *= mSlide;
			if (mParams[6] > 0 && mFrequency < minFrequency)
			{
				break;
			}
			mFrequency = Math.min(mFrequency, 0.5);

			vibratoPhase += vibratoStep;
			double frequency = mFrequency * (1 + Math.sin(vibratoPhase) * vibratoDepth);

			mDuty = Math.max(0, Math.min(0.5, mDuty + mDutyChange));

			// Envelope: a rise, a hold that starts raised by the punch, a fall
			while (stage < 3 && stageTime >= stageLength[stage])
			{
				stage++;
				stageTime = 0;
			}
			double t = (double) stageTime / stageLength[stage];
			double envelope;
			if (stage == 0)
			{
				envelope = t;
			}
			else if (stage == 1)
			{
				envelope = 1 + (1 - t) * 2 * punch;
			}
			else
			{
				envelope = 1 - t;
			}
			stageTime++;

			phaserOffset += phaserStep;
			int phaserDelay = Math.min(PHASER_LENGTH - 1, (int) Math.abs(phaserOffset));

			if (lowPassOn)
			{
				lowPass = Math.max(0, Math.min(0.1, lowPass * lowPassChange));
			}
			highPass = Math.max(0.00001, Math.min(0.1, highPass * highPassChange));

			double sum = 0;
			for (int s = 0; s < OVERSAMPLING; s++)
			{
				phase += frequency / OVERSAMPLING;
				if (phase >= 1)
				{
					phase -= Math.floor(phase);
					if (waveType == WAVE_NOISE)
					{
						fillNoise(random, noise);
					}
				}
				double value;
				switch (waveType)
				{
				case WAVE_SQUARE:
					value = phase < mDuty ? 1 : -1;
					break;
				case WAVE_SAW:
					value = 1 - 2 * phase;
					break;
				case WAVE_SINE:
					value = Math.sin(2 * Math.PI * phase);
					break;
				default:
					value = noise[(int) (phase * NOISE_VALUES)];
					break;
				}

				double previous = lowPassPosition;
				if (lowPassOn)
				{
					lowPassVelocity += (value - lowPassPosition) * lowPass;
					lowPassVelocity -= lowPassVelocity * damping;
				}
				else
				{
					lowPassVelocity = value - lowPassPosition;
				}
				lowPassPosition += lowPassVelocity;

				highPassPosition += lowPassPosition - previous;
				highPassPosition -= highPassPosition * highPass;
				sum += highPassPosition;
			}
			double sample = sum / OVERSAMPLING;

			phaser[written & (PHASER_LENGTH - 1)] = (float) sample;
			sample += phaser[(written - phaserDelay + PHASER_LENGTH) & (PHASER_LENGTH - 1)];

			sample = Math.max(-1, Math.min(1, sample * envelope * volume));
			samples[written] = (short) (sample * Short.MAX_VALUE);
		}
		return written == total ? samples : Arrays.copyOf(samples, written);
	}

	private void resetPitch()
	{
		mFrequency = frequency(mParams[5]);
		mSlide = 1.0 / (1.0 - Math.pow(mParams[7], 3) * 0.01);
		mSlideChange = Math.pow(mParams[8], 3) * 0.000001;
		mDuty = 0.5 - mParams[13] * 0.5;
		mDutyChange = -mParams[14] * 0.00005;
		if (mParams[11] >= 0)
		{
			mArpeggioFactor = 1.0 / (1.0 - mParams[11] * mParams[11] * 0.9);
		}
		else
		{
			mArpeggioFactor = 1.0 / (1.0 + mParams[11] * mParams[11] * 10);
		}
		mArpeggioTime = mParams[12] == 1 ? 0 : delay(mParams[12]);
	}

	/**
	 * Cycles per sample for a frequency parameter; 0.5 is about 890 Hz.
	 */
	private static double frequency(float value)
	{
		return (value * value + 0.001) * 0.08;
	}

	private static int stageLength(float time)
	{
		return (int) (time * time * 100000);
	}

	private static int delay(float speed)
	{
		return (int) ((1 - speed) * (1 - speed) * 20000 + 32);
	}

	private static double signedSquare(float value)
	{
		return value < 0 ? -value * value : value * value;
	}

	private static void fillNoise(Random random, float[] noise)
	{
		for (int i = 0; i < noise.length; i++)
		{
			noise[i] = random.nextFloat() * 2 - 1;
		}
	}
}
