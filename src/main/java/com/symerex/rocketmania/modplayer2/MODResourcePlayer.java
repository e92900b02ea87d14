package com.symerex.rocketmania.modplayer2;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import de.quippy.javamod.io.ModfileInputStream;
import de.quippy.javamod.multimedia.mod.loader.Module;
import de.quippy.javamod.multimedia.mod.loader.tracker.ProTrackerMod;
import de.quippy.javamod.multimedia.mod.mixer.BasicModMixer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thread that plays a ProTracker module through a streaming AudioTrack, 16-bit stereo at 44100 Hz,
 * starting again at the end of the song.
 * <p>
 * A loaded module plays as soon as the thread runs, and loading into a running player switches to
 * the new module, unpaused. PausePlay and UnPausePlay may be called before start. StopAndClose
 * ends the output and frees the track but keeps the thread alive for the next load; StopThread
 * makes run return within one buffer.
 */
public class MODResourcePlayer extends Thread {

	private static final int RATE = 44100;
	/** Frames mixed at a time; the mixer needs at least one tick, 3445 frames at the slowest tempo. */
	private static final int BUFFER_FRAMES = 8192;
	/** Interpolation: linear. */
	private static final int INTERPOLATION = 1;
	/** Play the song as written, its own jumps back included. */
	private static final int PLAY_LOOPS = 0;
	/** How far output may run ahead of real time when the track does not block, in ms. */
	private static final int MAX_AHEAD_MS = 300;

	private final Context mContext;
	private final Object mLock = new Object();

	private Module mModule;
	private BasicModMixer mMixer;
	private boolean mPaused;
	private boolean mQuit;
	private volatile float mVolume = 1.0f;

	public MODResourcePlayer() {
		this(null);
	}

	public MODResourcePlayer(Context context) {
		super("MODResourcePlayer");
		mContext = context;
		// A closed player waits for its next module forever, so it must not keep the process alive.
		setDaemon(true);
	}

	/**
	 * Loads a raw resource through the context given to the constructor.
	 */
	public void LoadMODResource(int rawResId) {
		try {
			loadMODResource(mContext.getResources().openRawResource(rawResId));
		} catch (IOException e) {
			throw new IllegalArgumentException("Could not load MOD resource: " + rawResId, e);
		}
	}

	/**
	 * Reads the whole stream and closes it. The new module replaces the current one and plays
	 * from its start.
	 */
	public void loadMODResource(InputStream in) throws IOException {
		// The module reader needs a file to seek in.
		File file = File.createTempFile("mod", ".mod");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			ModfileInputStream modIn = new ModfileInputStream(file);
			Module module;
			try {
				module = new ProTrackerMod().loadModFile(modIn);
			} finally {
				modIn.close();
			}
			BasicModMixer mixer = createMixer(module);
			synchronized (mLock) {
				mModule = module;
				mMixer = mixer;
				mPaused = false;
				mLock.notifyAll();
			}
		} finally {
			file.delete();
		}
	}

	public String getModName() {
		synchronized (mLock) {
			return mModule != null ? mModule.getSongName() : null;
		}
	}

	public int getNumChannels() {
		synchronized (mLock) {
			return mModule != null ? mModule.getNChannels() : 0;
		}
	}

	public int getRate() {
		return RATE;
	}

	public void PausePlay() {
		synchronized (mLock) {
			mPaused = true;
			mLock.notifyAll();
		}
	}

	public void UnPausePlay() {
		synchronized (mLock) {
			mPaused = false;
			mLock.notifyAll();
		}
	}

	/**
	 * Stops the output and drops the module; the thread waits for the next load.
	 */
	public void StopAndClose() {
		synchronized (mLock) {
			mMixer = null;
			mLock.notifyAll();
		}
	}

	public void StopThread() {
		synchronized (mLock) {
			mQuit = true;
			mLock.notifyAll();
		}
	}

	/** Volume from 0 to 1. */
	public void setVolume(float volume) {
		mVolume = volume;
	}

	/** Volume from 0 to 255. */
	public void setVolume(int volume) {
		mVolume = volume / 255f;
	}

	@Override
	public void run() {
		int[] left = new int[BUFFER_FRAMES];
		int[] right = new int[BUFFER_FRAMES];
		byte[] pcm = new byte[BUFFER_FRAMES * 4];
		AudioTrack track = null;
		long startTime = 0;
		long framesWritten = 0;
		try {
			while (true) {
				BasicModMixer mixer;
				Module module;
				synchronized (mLock) {
					while (!mQuit && (mMixer == null || mPaused)) {
						if (track != null) {
							track.pause();
							if (mMixer == null) {
								track.flush();
								track.release();
								track = null;
							}
						}
						startTime = 0;
						mLock.wait();
					}
					if (mQuit) {
						break;
					}
					mixer = mMixer;
					module = mModule;
				}
				if (track == null) {
					track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_STEREO,
							AudioFormat.ENCODING_PCM_16BIT, BUFFER_FRAMES * 4, AudioTrack.MODE_STREAM);
				}
				if (startTime == 0) {
					track.play();
					startTime = System.currentTimeMillis();
					framesWritten = 0;
				}

				int frames = mixer.mixIntoBuffer(left, right, BUFFER_FRAMES);
				if (frames < 0) {
					// End of the song: start it again unless another module came in meanwhile.
					BasicModMixer again = createMixer(module);
					synchronized (mLock) {
						if (mMixer == mixer) {
							mMixer = again;
						}
					}
					continue;
				}
				float volume = mVolume;
				for (int i = 0; i < frames; i++) {
					putPCM(pcm, i * 4, left[i], volume);
					putPCM(pcm, i * 4 + 2, right[i], volume);
					// The mixer adds into the buffers, so they are cleared for the next round.
					left[i] = 0;
					right[i] = 0;
				}
				track.write(pcm, 0, frames * 4);
				framesWritten += frames;

				// A track that does not block would let the mixer race ahead of the music.
				long ahead = framesWritten * 1000 / RATE - (System.currentTimeMillis() - startTime);
				if (ahead > MAX_AHEAD_MS) {
					synchronized (mLock) {
						mLock.wait(ahead - MAX_AHEAD_MS / 2);
					}
				}
			}
		} catch (InterruptedException e) {
			// Interrupting the thread ends it like StopThread.
		} finally {
			if (track != null) {
				track.release();
			}
		}
	}

	private static BasicModMixer createMixer(Module module) {
		BasicModMixer mixer = module.getModMixer(RATE, INTERPOLATION, PLAY_LOOPS);
		mixer.initializeMixer();
		return mixer;
	}

	/** The mixer gives 24-bit values; their top 16 bits go out, low byte first. */
	private static void putPCM(byte[] pcm, int offset, int value, float volume) {
		int sample = (int) ((value >> 8) * volume);
		sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
		pcm[offset] = (byte) sample;
		pcm[offset + 1] = (byte) (sample >> 8);
	}

}
