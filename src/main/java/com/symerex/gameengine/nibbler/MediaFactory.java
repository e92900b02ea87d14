package com.symerex.gameengine.nibbler;

import com.symerex.openglen.utils.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents the thing or entity responsible for creating the media player used on either
 * android or j2se.
 * 
 *
 */
public class MediaFactory
{
	public static final String ANDROID_MEDIAPLAYER_CLASSNAME = "com.symerex.gameengine.nibbler.android.AndroidMediaPlayer";
	public static final String ANDROID_MODPLAYER2_CLASSNAME = "com.symerex.gameengine.nibbler.android.AndroidModPlayer2";
	public static final String J2SE_MEDIAPLAYER_CLASSNAME = "com.symerex.gameengine.nibbler.j2se.J2SEMediaPlayer";
	public static final String J2SE_MODPLAYER_CLASSNAME = "com.symerex.gameengine.nibbler.j2se.J2SEModPlayer2";
	/**
	 * The type of the media player
	 */
	public static final String MODPLAYER2 = "modplayer2";
	
	/**
	 * The type of the player
	 */
	public static final String WAV_MP3 = "wavmp3";
	
	/**
	 * Every player created here, keyed by the player with its id as value; setVolume and the
	 * release methods walk this table.
	 */
	protected static Hashtable<NibblerMediaPlayer, Integer> mPlayers = new Hashtable<NibblerMediaPlayer, Integer>();
	
	/**
	 * Create a media player of the media type
	 * 
	 * @param name - either 'modplayer2' or 'wavmp3'
	 * 
	 * @return a new media player of the desired type
	 */
	public static NibblerMediaPlayer createPlayer(String name)
	{
		// Here null is an error, while setVolume and release take null to mean every player.
		if (name == null)
		{
			throw new IllegalArgumentException("Must specify mediaplayer name.");
		}

		NibblerMediaPlayerImplementer player = null;

		try
		{
			if (System.getProperty("java.vendor").equalsIgnoreCase("the android project"))
			{
				// Names match ignoring case; an unknown name throws before any class is loaded,
				// and that exception is not caught below.
				if (name.equalsIgnoreCase(WAV_MP3))
				{
					Log.d("GAMEINATOR", "Creating WAV MediaPlayer for Android");
					player = (NibblerMediaPlayerImplementer)Class.forName(ANDROID_MEDIAPLAYER_CLASSNAME).newInstance();
				}
				else if (name.equalsIgnoreCase(MODPLAYER2))
				{
					Log.d("GAMEINATOR", "Creating ModPlayer2 for Android");
					player = (NibblerMediaPlayerImplementer)Class.forName(ANDROID_MODPLAYER2_CLASSNAME).newInstance();
				}
				else
				{
					throw new IllegalArgumentException("Unknown name: " + name);
				}
			}
			else
			{
				if (name.equalsIgnoreCase(WAV_MP3))
				{
					Log.d("GAMEINATOR", "Creating WAV MediaPlayer for J2SE");
					player = (NibblerMediaPlayerImplementer)Class.forName(J2SE_MEDIAPLAYER_CLASSNAME).newInstance();
				}
				else if (name.equalsIgnoreCase(MODPLAYER2))
				{
					Log.d("GAMEINATOR", "Creating ModPlayer2 for J2SE");
					player = (NibblerMediaPlayerImplementer)Class.forName(J2SE_MODPLAYER_CLASSNAME).newInstance();
				}				
				else
				{
					throw new IllegalArgumentException("Unknown name: " + name);
				}
			}
		}
		catch (ClassNotFoundException cnfe)
		{
			// Wrapped unchecked with the cause kept, as in HttpPoster.createPoster.
			throw new RuntimeException(cnfe);
		}
		catch (IllegalAccessException iae)
		{
			throw new RuntimeException(iae);
		}
		catch (InstantiationException ie)
		{
			throw new RuntimeException(ie);
		}

		//check to see if there is already a player with the same id
		//If there is throw an exception.  Id's should be unique
		if (mPlayers.containsValue(player.getID()))
		{
			throw new IllegalArgumentException(
					"Error, already added player with id: " + player.getID());
		}
		// The name is stored as given; setVolume and release compare it ignoring case, so "WAVMP3"
		// and "wavmp3" land in one group.
		player.setName(name);
		// Registered only after every check passed, so a failed creation leaves no entry.
		mPlayers.put(player, player.getID());
		
		return player;
	}

	/**
	 * Set the volume for all players of the specified player type.  If name is null
	 * all players volumes will be set.
	 * 
	 * @param name - the name of the player to adjust the volume for
	 * @param leftVolume - the desired volume for the left channel
	 * @param rightVolume - the desired volume for the right channel
	 */
	public static void setVolume(String name, float leftVolume, float rightVolume)
	{
		Enumeration<NibblerMediaPlayer> list = mPlayers.keys();
		
		while (list.hasMoreElements())
		{
			NibblerMediaPlayer player = list.nextElement();
			
			// A null name applies the volume to every registered player.
			if (name == null)
			{
				player.setVolume(leftVolume, rightVolume);
			}
			else if (player.getName().equalsIgnoreCase(name))
			{
				player.setVolume(leftVolume, rightVolume);				
			}
		}
	}
	
	/**
	 * Release the specified media player
	 * 
	 * @param player - the player to release
	 */
	public static void releasePlayer(NibblerMediaPlayer player)
	{
		if (player == null)
		{
			throw new IllegalArgumentException("Player is null.");
		}

		// Released before it is removed; if release throws, the player stays registered.
		player.release();
		mPlayers.remove(player);
	}
	
	/**
	 * Call release on all my media players that match the passed in name.
	 * If name is null them all players are released.
	 * 
	 * @param name - the name of the media players to release.
	 */
	public static void release(String name)
	{
		Enumeration<NibblerMediaPlayer> list = mPlayers.keys();
		
		while (list.hasMoreElements())
		{
			NibblerMediaPlayer player = list.nextElement();
			
			if (name == null)
			{
				player.release();
			}
			else if (player.getName().equalsIgnoreCase(name))
			{
				player.release();				
			}
		}		
	}
}
