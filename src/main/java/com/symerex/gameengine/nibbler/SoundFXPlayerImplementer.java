package com.symerex.gameengine.nibbler;

/**
 * This interface is here just to make sure that this method is present only in the SFX player implementations.
 * It is not meant to be used by client code. Use SoundFXFactory.createPlayer to create a SFX player
 *   
 */

public interface SoundFXPlayerImplementer extends SoundFXPlayer {
	
	/**
	 * Create the SFXPlayer. This 
	 * creation is specific for each platform  
	 *  
	 * @param numberOfSounds number of sounds (tracks)
	 * @param streamType the stream type
	 * @param sampleRate the sample rate
	 * @param channelConfig the channel config
	 */		
	void create(int numberOfSounds, int streamType, int sampleRate, int channelConfig);
}
