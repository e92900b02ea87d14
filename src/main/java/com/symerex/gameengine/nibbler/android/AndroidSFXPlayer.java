/*
 * Plays sound effects through a fixed pool of audio devices built by create. play(short[]) hands
 * each clip to the next device in turn. write(id, samples) loads a clip into one numbered device,
 * and play(id) replays it, guarded by the mute flag, a valid index and the player state. stop sets
 * DESTROYED so play(id) is skipped until resume, and mute silences every existing track.
 */
package com.symerex.gameengine.nibbler.android;

import com.symerex.gameengine.nibbler.SoundFXPlayerImplementer;
import com.symerex.openglen.utils.Log;

public class AndroidSFXPlayer implements SoundFXPlayerImplementer
{
    /**
     * Next device for play(short[]), kept between 0 and the pool size minus one.
     */
    int                            index = 0;
    AndroidAudioDevice[]           mAudioDevices;
    boolean                        mMute = false;
    int                            mState = AndroidAudioDevice.CREATED;
    
    
	@Override
	public void play(short[] samples) 
	{
        if (mMute == false)
        {
	        // Get and increase index
	        AndroidAudioDevice thePlayer = mAudioDevices[index];
	        // With three devices the index runs 0, 1, 2, 0 and so on.
	        index++;
	        if (index >= mAudioDevices.length)
	        	index = 0;
	        		
	        // A device plays only if write has already initialized it.
	        if (thePlayer != null)
	        	thePlayer.playSamples(samples);
	        else 
	            Log.e("GAMEINATOR", "Cound not get audio device." );       
        }
	}

	@Override
	public void create(int theNumTracks, int theType, int theSampleRate, int theChannelConfiguration) 
	{
		// A count of zero or less logs an error and leaves any existing pool in place.
		if (theNumTracks > 0)
		{
			mAudioDevices = new AndroidAudioDevice[theNumTracks];		
		
	        for (int i = 0; i < theNumTracks; i++)
	        {
	            mAudioDevices[i] = new AndroidAudioDevice(theType, theSampleRate, theChannelConfiguration);
	        }
	
	        mState = AndroidAudioDevice.INITIALIZED;
        }
        else
            Log.e("GAMEINATOR", "Can not create SFX Player with " + theNumTracks + " tracks: " );
	}

	@Override
	public void release() 
	{
		if (mAudioDevices != null)
		{
			 for (int i = 0; i < mAudioDevices.length; i++)
			 {
			     mAudioDevices[i].release();
			 }
			 
			 // Once the pool is null, validate rejects every index, so write and play(id) log an
			 // error and return.
			 mAudioDevices = null;
		}
	}

	@Override
	public void setVolume(float left, float right) 
	{
		// Any positive channel unmutes, but a zero volume does not mute; only mute sets the flag.
		if (left > 0.0f || right > 0.0f)
			mMute = false;
		
		if (mAudioDevices != null)
		{					
			for(int i = 0; i < mAudioDevices.length; i++)
			{
				if (mAudioDevices[i] != null)
				{
					// Devices that have not yet received a clip have no track and get no volume.
					if (mAudioDevices[i].mTrack != null)
						mAudioDevices[i].mTrack.setStereoVolume(left, right);
				}
			}
		}
	}
	
    /**
     * Accepts indices from 0 to length - 1, so a pool of 4 accepts 0 to 3.
     */
    private boolean validate(int theTrackIndex)
    {
        boolean vResult = false;
        if (mAudioDevices == null)
        {
        	Log.e("GAMEINATOR", "AudioDevices is null, release() called?" );

        } else if (theTrackIndex >= mAudioDevices.length || theTrackIndex < 0)
        {
            Log.e("GAMEINATOR", "Invalid track: " + theTrackIndex );
        }
        else
        	vResult = true;
        
        return vResult;
    }
	
	// Write to a track (buffer)
	@Override
	public void write(int theTrackID, short[] samples) 
	{
        if (validate(theTrackID))
       		mAudioDevices[theTrackID].writeSamples(samples);
	}

	// Play the track
	@Override
	public void play(int theTrackID)
	{
        if (mMute == false  && validate(theTrackID) && mState == AndroidAudioDevice.INITIALIZED)
        	mAudioDevices[theTrackID].play();
        else
    		Log.d(AndroidAudioDevice.TAG, "Skipping track " + theTrackID);        
	}

	@Override
	public void mute() 
	{
		mMute = true;
		setVolume(0.0f,0.0f);
	}

	@Override
	public void stop() 
	{
		// Set before the devices are stopped, so play(id) is skipped from this point on until
		// resume.
		mState = AndroidAudioDevice.DESTROYED;
		
		if (mAudioDevices != null)
		{					
			for(int i = 0; i < mAudioDevices.length; i++)
			{
				if (mAudioDevices[i] != null)
					mAudioDevices[i].stop();
			}
		}		
	}

	@Override
	public void resume() 
	{
		mState = AndroidAudioDevice.INITIALIZED;
	}

}
