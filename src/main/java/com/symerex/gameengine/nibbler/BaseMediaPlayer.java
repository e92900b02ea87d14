package com.symerex.gameengine.nibbler;

/**
 * Base of the media players: gives each player its own id, counting up from
 * NibblerMediaPlayer.CURRENT_ID, and keeps the name MediaFactory sets. Players are table keys,
 * so equals and hashCode stay those of Object.
 */
public abstract class BaseMediaPlayer implements NibblerMediaPlayerImplementer
{
	private static int mNextID = CURRENT_ID;

	private final int mID;
	private String mName;

	public BaseMediaPlayer()
	{
		synchronized (BaseMediaPlayer.class)
		{
			mID = mNextID++;
		}
	}

	@Override
	public int getID()
	{
		return mID;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public void setName(String name)
	{
		mName = name;
	}
}
