/*
 * Adapts a MOD resource player, which runs as its own thread, to the engine's media-player
 * interface. Paused and playing flags decide whether play starts the thread, resumes it or does
 * nothing, and whether stop closes it.
 */
package com.symerex.gameengine.nibbler.android;

import com.symerex.gameengine.nibbler.BaseMediaPlayer;
import com.symerex.gameengine.nibbler.NibblerMediaPlayer;
import com.symerex.openglen.nibbler.InputStreamResolver;
import com.symerex.openglen.utils.Log;
import com.symerex.rocketmania.modplayer2.MODResourcePlayer;

import java.io.IOException;

public class AndroidModPlayer2 extends BaseMediaPlayer implements NibblerMediaPlayer
{

	MODResourcePlayer mPlayer;
	boolean mPause = false;
	boolean mPlaying = false;
	
	public AndroidModPlayer2()
	{
		super();
		
		mPlayer = new MODResourcePlayer();
	}
	
	@Override
	public void open(String respath, InputStreamResolver resolver)
			throws IOException 
	{
		// Loads the module from the stream the resolver opens for respath.
		mPlayer.loadMODResource(resolver.openInputStream(respath));
		
		mPause = false;
	}

	@Override
	public void prepare() throws IOException 
	{
	}

	@Override
	public void play()
	{
		if (mPause == false)
		{
			// A thread can be started only once, so later play calls on a running player just set
			// mPlaying.
			if (mPlayer.isAlive() == false)
				mPlayer.start();
		}
		else
		{
			mPlayer.UnPausePlay();
			mPause = false;
		}
		mPlaying = true;
	}

	@Override
	public void stop()
	{
		Log.d("GAMEINATOR", "ModPlayer2:Stop()");
		if (mPlaying == true)
		{
			mPlayer.StopAndClose();
			mPlaying = false;
		}

		mPause = false;
	}

	@Override
	public void pause()
	{
		mPlayer.PausePlay();
		mPause = true;
	}

	@Override
	public void release()
	{
		mPause = false;
		mPlaying = false;
		mPlayer.StopThread();
		
		try 
		{
			// Blocks the caller until the player thread has ended.
			mPlayer.join();
		} 
		catch (InterruptedException e) 
		{
			Log.d("GAMEINATOR", e.toString());
		}
	}


	@Override
	public void setVolume(float left, float right)
	{
		// The player takes one volume, so the two channels are averaged: 0.2 and 0.6 give 0.4.
		mPlayer.setVolume((left + right) / 2);
	}

	
}
