package com.symerex.gameengine.nibbler;

import com.symerex.openglen.nibbler.InputStreamResolver;

import java.io.IOException;

/**
 * Common interface for the media players used on either Android or J2SE.
 * <p>
 * Use MediaFactory to create the desired media player; the same calls are used
 * on both platforms.
 * <p>
 *
 */
public interface NibblerMediaPlayer
{
	/**
	 * open the specified file and prepare it
	 * 
	 * @param filename - the filename to prepare
	 * @param finder - an object that knows how to locate the file...and get an InputStream to it
	 * @exception IOException - exception thrown by openFile from subclass
	 */
	public void open(String filename, InputStreamResolver finder) throws IOException;
		
	/**
	 * play the file 
	 */
    public void play();
    
    /**
     * stop playing the music
     */
    public void stop();
    
    /**
     * pause the music/mod
     */
    public void pause();
   
    /**
     * prepare the player for playing
     * 
     * @exception IOException - error preparing the player for open at the file system level
     */
    public void prepare() throws IOException;
    
    /**
     * Release this media player.  Will no longer be able to play.
     * call prepare and start to use again
     */
    public void release();
    
    /**
     * Static variable used to set the id for ojects of this type so that
     * they can reference if they are the owner if called on to cleanup because of
     * an error
     */
    public static final int CURRENT_ID = 0x1337;
    
	/**
	 * Set the volume for the NibblerMediaPlayer
	 * If you choose to support this on your platform then
	 * volume is between [0 - 1.0], with 1.0 being full volume.
	 * <p>
	 * This assumes both left and right volumes within the 0.0 - 1.0 range.
	 * If the values are not then a runtime exception will be thrown
	 * <p>
	 * @param leftVolume - the volume for the left channel.  
	 * @param rightVolume - the volume for the right channel.
	 */
    public abstract void setVolume(float leftVolume, float rightVolume);    
    
    /**
     * Get the id of this concrete object
     * 
     * @return the int that indicates who an object is
     */
    public int getID();
    
    /**
     * return the name of this player
     * @return the name of the player
     */
    public String getName();
}
