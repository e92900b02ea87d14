/*
 * Wraps one Android AudioTrack in static mode that holds a single clip of 16-bit PCM samples and
 * plays it from its start on demand. writeSamples creates the track on first use, sized from that
 * clip, and loads the samples. play rewinds and starts the track, while playSamples writes and
 * starts in one step. Each start sets a notification marker near the clip end and registers this
 * object as listener, so onMarkerReached stops the track there. mState moves from CREATED to
 * INITIALIZED once the track reports a usable state, and release sets DESTROYED and drops the
 * track.
 */
package com.symerex.gameengine.nibbler.android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.symerex.openglen.utils.Log;

public class AndroidAudioDevice implements AudioTrack.OnPlaybackPositionUpdateListener
{
    /**
     * Null until the first writeSamples call and again after release.
     */
    AudioTrack          mTrack;
    short[]             mBuffer;

    /**
     * Holds one of the three constants below; only createTrack sets INITIALIZED, and DESTROYED
     * makes the next writeSamples build a new track.
     */
    int                 mState = CREATED;
    int                 mType;
    int                 mSampleRate;
    /**
     * Starts as mono and is replaced by the configuration the created track reports.
     */
    int                 mConfig = AudioFormat.CHANNEL_OUT_MONO;
    /**
     * Number of shorts the last write accepted; zero or a negative error code makes play log and
     * return.
     */
    int                 mBufferSize;
    /**
     * Chooses between the first-start path in play and the reload path used on every later call.
     */
    boolean             mHasPlayed = false;
    
    
    public static final  int CREATED = 1;
    public static final  int INITIALIZED = 2;
    public static final  int DESTROYED = 3;
    public static final String TAG = "AudioDevice";
    
    /**
     * Stores type and rate only; no AudioTrack exists until writeSamples is called.
     */
    public AndroidAudioDevice(int type, int sampleRate, int channelConfiguration)
    {
        mSampleRate = sampleRate;
        mType = type;
    }
    
    /**
     * The size argument is a byte count and is returned unchanged.
     */
    private int createTrack(int size)
    {
        // A track that never became ready is released before it is replaced.
        if (mTrack != null)
            mTrack.release();
        
        // MODE_STATIC needs the whole clip to fit in this buffer, and the size is in bytes, so
        // 1000 shorts need 2000. The rate is the constructor argument, the rate of the clips.
        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, mConfig, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC);
        
        // Config and rate are read back so later marker and rate calls use what the track
        // accepted.
        mConfig = mTrack.getChannelConfiguration();
        
        // A fresh static track reports STATE_NO_STATIC_DATA until data is written, so that state
        // also counts as ready; any other state leaves mState unchanged and the next writeSamples
        // tries again.
        if (mTrack.getState() == AudioTrack.STATE_INITIALIZED || mTrack.getState() == AudioTrack.STATE_NO_STATIC_DATA)
            mState = INITIALIZED;
        
        mSampleRate = mTrack.getSampleRate();
        
        return size;
    }
        
    /**
     * Treats loopLen as bytes and halves it into samples in both branches, so 2000 bytes gives
     * 1000, then uses that value for both the periodic notification and the marker.
     */
    private void setPositionNotification(int loopLen)
    {
        int vBufSize;
        
        // 16 bit = 2 bytes / sample
        if (mConfig == AudioFormat.CHANNEL_OUT_STEREO || mConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
        {
            vBufSize = loopLen / 2;
        }
        else
        {
            vBufSize = loopLen / 2;
        }
        
        mTrack.setPositionNotificationPeriod(vBufSize);
        int result = mTrack.setNotificationMarkerPosition(vBufSize);
        
        Log.d(TAG,"SetPositionNotificationPeriod Result: " + result);
    }
    
    /**
     * Requires an earlier writeSamples, since mTrack is used without a null check once mBufferSize
     * is positive.
     */
    public void play()
    {
    		// Covers no clip written yet, a failed write and a released device.
    		if (mBufferSize <= 0)
    		{
    			 Log.e(TAG,"Invalid buffersize: " + mBufferSize);
    			 return;
    		}
    			
    		int vState = mTrack.getPlayState();
    		
    		int vReload = 0;
    		int vMarkerResult = 0;
    		int vPlaybackHeadResult = 0;
    		
    		// A track that is still playing is stopped and its static data reloaded, so it
    		// restarts at frame 0 instead of carrying on.
    		if (vState == AudioTrack.PLAYSTATE_PLAYING)
    		{
    			mTrack.pause();
    			mTrack.stop();
    			vReload = mTrack.reloadStaticData();
    			vPlaybackHeadResult = mTrack.setPlaybackHeadPosition(0);
    			mTrack.setLoopPoints(0, 0, 0);
    			mTrack.play();
    		}
    		else if (mHasPlayed)
    		{
    			// After an earlier play the track was stopped at its marker, so the data is
    			// reloaded and the head rewound before starting again.
    			vReload = mTrack.reloadStaticData();
	   			vPlaybackHeadResult = mTrack.setPlaybackHeadPosition(0);
	   			mTrack.setLoopPoints(0, 0, 0);
	   			mTrack.play();
    		}
    		else
    		{
    			// This must be done the first time, after that the reload code above is used
    			mTrack.setLoopPoints(0, 0, 0);
    			mTrack.play();
    			mHasPlayed = true;
    		}

	        // Hook the notification:marker and stop the track there.
	        mTrack.setPlaybackPositionUpdateListener(this);
	        // The marker is counted in frames while mBufferSize counts shorts written, so 1000
	        // shorts put the marker at frame 1000 of a mono clip, at frame 500 of a stereo one.
	        mTrack.setNotificationMarkerPosition(mBufferSize / mTrack.getChannelCount());

    		Log.d(TAG,"Play state: " + vState + ", reload: " + vReload + ", markerresult: " + vMarkerResult + ", playbackheadposition: " + vPlaybackHeadResult + ", buffersize: " + mBufferSize);
            
    }

    /**
     * Only the first clip, or the first after release, decides the track size of samples.length *
     * 2 bytes; later clips are written into the existing track.
     */
    public void writeSamples(short[] samples) 
    {
        int       vRes = 0;
        int       vState;
        
        if (mState != INITIALIZED)
        {
            createTrack(samples.length * 2);
        }
         
        vState = mTrack.getPlayState();
        
        // A playing track is stopped before the new clip is written into it.
        if (vState == AudioTrack.PLAYSTATE_PLAYING)
        	mTrack.stop();
              
        vRes = mTrack.write(samples, 0, samples.length);
        mBuffer = samples;
        // AudioTrack.write returns the count of shorts written or a negative error code.
        mBufferSize = vRes;
                
        Log.d(TAG,"writeSamples result=" + vRes +  " sample size: " + samples.length + ", state: " + vState);
       
    }
    
    /**
     * Does nothing unless writeSamples has already created an initialized track, so it never
     * creates one itself.
     */
    public void playSamples(short[] samples) 
    {
        int       vState;
        
        if (mState == INITIALIZED)
        {
            vState = mTrack.getPlayState();
            
            // A clip still playing is paused, flushed and stopped, then the new samples are
            // written and the head rewound to 0.
            if (vState == AudioTrack.PLAYSTATE_PLAYING)
            {
            	mTrack.pause();
            	mTrack.flush();
				mTrack.stop();
				mBufferSize = mTrack.write(samples, 0, samples.length);
				mTrack.setPlaybackHeadPosition(0);
            }
            else // Should be the normal state
            {
				mBufferSize = mTrack.write(samples, 0, samples.length);           
            }
            
            int loopres = mTrack.setLoopPoints(0, 0, 0);
            mTrack.play();
                
                // Uses the rate read back from the track in createTrack.
                mTrack.setPlaybackRate(mSampleRate);
                // The marker is in frames, so samples.length marks the clip end for mono data; the
                // listener stops the track there.
                int marker  = mTrack.setNotificationMarkerPosition(samples.length);
    		        mTrack.setPlaybackPositionUpdateListener(this);
                
            
            Log.d(TAG,"writeSamples result=" + mBufferSize +  " sample size: " + samples.length + ", state: " + vState + ", loop: " + loopres + ", marker: " + marker);
        }
       
    }

    /**
     * The listener is cleared first so no callback reaches this object after the track is
     * released.
     */
    protected void release()
    {
        if (mTrack != null)
        {
            mTrack.setPlaybackPositionUpdateListener(null);
            mTrack.release();
            mTrack = null;
            mBufferSize = 0;
            mState = DESTROYED;
        }
    }

	/**
	 * Acts only on a playing track and rewinds the head so the next start plays from frame 0.
	 */
	public void stop()
	{
		if (mTrack != null)
		{
			int state = mTrack.getPlayState();
			
			if (state == AudioTrack.PLAYSTATE_PLAYING)
			{
				Log.d(TAG, "Stopping track with size: " + mBufferSize);
				mTrack.pause();
				mTrack.setPlaybackHeadPosition(0);
				mTrack.setLoopPoints(0, 0, 0);
                mTrack.stop();			
			}
		}
	}

	@Override
	public void onMarkerReached(AudioTrack track) 
	{
		Log.d(TAG,"Notification:Marker");
        // Clearing the marker stops it firing again until play or playSamples sets a new one.
        track.setNotificationMarkerPosition(0);

		int state = track.getPlayState();
		
		if (state != AudioTrack.PLAYSTATE_PLAYING)
		{
			Log.d(TAG,"Not playing.");
		}
		else
		{
			track.pause();
			track.setPlaybackHeadPosition(0);
			track.setLoopPoints(0, 0, 0);
			track.stop();
		}
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) 
	{
        // Setting the period to 0 makes this a one-time notification.
        track.setPositionNotificationPeriod(0);

		int state = track.getPlayState();
        
		if (state != AudioTrack.PLAYSTATE_PLAYING)
			Log.d(TAG,"Notification - already stopped");
		else
		{
			Log.d(TAG,"Notification");
			track.stop();
			
		}

	}

	
}
