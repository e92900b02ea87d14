/*
 * A GameInator event listener that is also an Animation3D, holding an event name, a wrapped
 * animation and a triggered flag; releasing it defers to the base release.
 */
package com.symerex.gameengine.animation;

import com.symerex.gameengine.GameInator;
import com.symerex.openglen.animation.Animation3D;

public class EventAnimation extends Animation3D implements GameInator.EventListener
{
	protected String mEvent;
	protected Animation3D mAnimation;
	protected boolean mTriggered = false;
	
	@Override
	public void event(GameInator game, GameInator.Event event)
	{
		
		
	}

	@Override
	public boolean animate(float timeDelta)
	{
		
		return false;
	}

	@Override
	public void releaseObject()
	{
		super.releaseObject();
	}
}
