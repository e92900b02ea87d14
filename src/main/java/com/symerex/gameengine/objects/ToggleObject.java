/*
 * Keeps an on/off state that taps toggle. The state is shown as frame 0 (on) or frame 1 (off) of
 * the first animation when that is a frame animation, and it is mirrored as "TRUE" or "FALSE" into
 * the game variable named by mUserVariable. initBehavior loads that variable, then setSelected
 * writes the state back; touch flips it and calls the button listener.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.animation.FrameAnimation;
import com.symerex.gameengine.animation.GameInatorAnimationID;

public class ToggleObject extends TouchObject
{
	protected boolean mSelected = false;
	protected float mUnselectedTime = 0;
	protected float mSelectedTime = 1;
	protected int mFrame;
	protected int mPrevisousAction;
	
	public ToggleObject()
	{
		super();
		mType = GameInatorObjID.TOGGLE_OBJECT_ID;
	}

	@Override
	public void initBehavior(GameInator game) 
	{
		super.initBehavior(game);
		if(mUserVariable != null)
		{
			String val = game.getVariable(mUserVariable);
			if(val != null && val.equalsIgnoreCase("TRUE"))
				mSelected = true;
		}
		setSelected(game, mSelected);
	}
	
	@Override
	public void touch(GameInator game, int cursor, int action)
	{
		// Handles taps without calling super.touch, so the touch listener and tapped() are skipped
		// here.
		if((action & TOUCH_TAP) != 0)
		{
			setSelected(game, !mSelected);
			if(mButtonListener != null)
				mButtonListener.pressed(game, this);
			
		}
	}
	
	public void setSelected(GameInator game, boolean sel)
	{
		mSelected = sel;
		// With no first animation, only mSelected changes and the variable is left as it was.
		if(anim[0] != null)
		{
			if(mSelected)
			{
				if(anim[0].getType() == GameInatorAnimationID.FRAME_ID)
					(( FrameAnimation)anim[0]).setFrame(0);
				if(mUserVariable != null)
					game.setVariable(mUserVariable, "TRUE");
			}
			else
			{
				if(anim[0].getType() == GameInatorAnimationID.FRAME_ID)
					(( FrameAnimation)anim[0]).setFrame(1);
				if(mUserVariable != null)
					game.setVariable(mUserVariable, "FALSE");
			}
		}
	}
	
	public boolean isSelected()
	{
		return mSelected;
	}
}
