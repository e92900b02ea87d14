package com.symerex.gameengine.animation;

import com.symerex.openglen.animation.AnimationID;

/**
 * Each constructor stores one of these in mType, so values must stay unique here and against those
 * inherited from AnimationID.
 */
public interface GameInatorAnimationID extends AnimationID
{
	/**
	 * Animation ID for the Linked animation.
	 */
	public static final int LINKED_ID               =   10005;

	/**
	 * Animation ID for the Event animation.
	 */
	public static final int EVENT_ID                =   10006;
	
	/**
	 * Animation ID for the emitter animation.
	 */
	public static final int EMITTER_ID				=	11000;

	/**
	 * Animation ID for the emitter position animation.
	 */
	public static final int EMITTER_POSITION_ID		=	11001;
	
	/**
	 * Animation ID for the frame animation.
	 */
	public static final int FRAME_ID				=	11002;
}
