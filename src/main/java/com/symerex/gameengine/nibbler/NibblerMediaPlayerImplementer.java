package com.symerex.gameengine.nibbler;

/**
 * MediaFactory casts new players to this type to call setName.
 */
public interface NibblerMediaPlayerImplementer extends NibblerMediaPlayer
{
	/**
	 * set the name for this player
	 * 
	 * @param name - the name to set
	 */
	public abstract void setName(String name);	
}
