package com.symerex.gameengine.nibbler;

import com.symerex.openglen.utils.Log;

/**
 * Factory class that takes care of creating the correct SFXPlayer for
 * each platform. Use this factory to create SFXPlayer objects.
 *   
 */

public class SoundFXFactory {

	// Name of the SFX player classes
	public static final String ANDROID_SFXPLAYER_CLASSNAME = "com.symerex.gameengine.nibbler.android.AndroidSFXPlayer";	
	/**
	 * These names are resolved only by reflection at run time, so renaming or moving either player
	 * class fails with ClassNotFoundException rather than at compile time.
	 */
	public static final String J2SE_SFXPLAYER_CLASSNAME = "com.symerex.gameengine.nibbler.j2se.J2SESFXPlayer";	

	/**
	 * Creates a SFXPlayer instance to be used with the current running
	 * platform. This is meant to be used for all SFXPlayer creation.
	 * 	 
	 * @return the SFXPlayer instance
	 */
	public static final SoundFXPlayer createPlayer( int tracks, int type, int sampleRate, int channelConfig, int pcm ) {		
		try {
			String vendor = System.getProperty("java.vendor");
			SoundFXPlayerImplementer player = null;
			// Android reports this vendor string; every other vendor gets the J2SE player.
			if (vendor.equalsIgnoreCase("the android project")) {
				Log.d("GAMEINATOR", "Creating SFXPlayer for Android");
				// Loading by name keeps the other platform's player off this class's compile-time
				// dependencies.
				player = (SoundFXPlayerImplementer)Class.forName(ANDROID_SFXPLAYER_CLASSNAME).newInstance();
			} else {
				Log.d("GAMEINATOR", "Creating SFXPlayer for J2SE");
				player = (SoundFXPlayerImplementer)Class.forName(J2SE_SFXPLAYER_CLASSNAME).newInstance();
			}						
			player.create(tracks, type, sampleRate, channelConfig);
			
			return player;
		} catch (ClassNotFoundException cnfe) {
			// Checked reflection failures are rethrown unchecked, so callers declare nothing.
			throw new RuntimeException(cnfe);
		} catch (IllegalAccessException iae) {
			throw new RuntimeException(iae);
		} catch (InstantiationException ie) {
			throw new RuntimeException(ie);
		}		
	}	
}
