package com.symerex.gameengine.nibbler;

/**
 * Sound effects player interface that acts as base for all SFX players. 
 *   
 */
public interface SoundFXPlayer {
	
	/** State Created */
	public static final int STATE_CREATED  = 1;
	
	/** State Running */
	public static final int STATE_RUNNING  = 2;

	/** State Stopped */
	public static final int STATE_STOPPED 	= 3;

	/** State Destroyed */
	public static final int STATE_DESTROYED  = 4;
	
	/** Static type */
	public static final int TYPE_STATIC  = 1;

	/** Sample format */
	public static final int FORMAT_PCM_16 = 2;

	/** Channel config */
	public static final int CONFIG_MONO = 1;
	/**
	 * These are passed on as channelConfig to create. Constants in different groups share values
	 * (CONFIG_STEREO, FORMAT_PCM_16 and STATE_RUNNING are all 2), so an int alone does not say
	 * which group it belongs to. Pass each one only to the parameter meant for its group.
	 */
	public static final int CONFIG_STEREO = 2;
	
	/** Default number of tracks */
	public static final int DEFAULT_TRACKS = 16;
	
	/** Default number of samples */
	public static final int DEFAULT_SAMPLES = 2048;
	
	/** Mode MODE_SOUND_PER_TRACK */
	public static final int MODE_SOUND_PER_TRACK = 1;

	/** Mode MODE_WRITE_TRACK */
	public static final int MODE_WRITE_TRACK = 2;
	
	/** Default Mode */
	public static final int DEFAULT_MODE = MODE_SOUND_PER_TRACK;
	
	/**
	 * Play the given sound. The sfx player state will change
	 * to STATE_RUNNING. 
	 */
	void play(int sound);	
	
	/**
	 * Play the given samples. The sfx player state will change
	 * to STATE_RUNNING. 
	 */
	void play(short[] sfx);	
	
	/**
	 * Stop playing in this sfx player. The sfx player state will change
	 * to STATE_STOPPED. 
	 */
	void stop();	
	
	/**
	 * Resumes the sfx player if it has been stopped using the stop
	 * method. 
	 */
	void resume();
	
	/**
	 * Mutes the stream
	 */
	void mute();
	
	/**
	 * Releases the resources associated with this sfx player.
	 */
	void release();	
	
	/**
	 * Sets the volume for the sound associated with this sfx player.
	 * 
	 * @param leftVol left volume. Range 0 to 1.0 inclusive
	 * @param rightVol right volume. Range 0 to 1.0 inclusive
	 */	
	void setVolume(float leftVol, float rightVol);
	
	/**
	 * Writes samples to the sound buffer
	 * @param track the track to write to
	 * @param samples the samples to write
	 */	
	void write(int track, short[] samples);	
}
