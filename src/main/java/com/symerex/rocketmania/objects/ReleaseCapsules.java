/*
 * Defines an energy capsule that, once flagged for destruction, waits a configured delay and then
 * spawns a ring of objects around its position, each moving outward along its spoke. Point and
 * energy totals include those spawned objects, taken from a temporary sample instance that is
 * released again.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.geometry.Vector2;
import com.symerex.openglen.utils.Log;

public class ReleaseCapsules
extends EnergyCapsule
{
	protected static final int CAPSULE_COUNT_INDEX = 0;
	protected static final int DELAY_INDEX = 1;
	protected static final int RELEASE_OBJECT_INDEX = 2;
	protected static final int RADIUS_INDEX = 3;
	protected static final int SPEED_INDEX= 4;
	
	protected float[] mVector;
	protected float mDelay;
	protected boolean mRelease;
	
	public ReleaseCapsules()
	{
		mVector = new float[4];
		mType = RocketManiaObjID.RELEASE_CAPSULES_OBJ_ID;
		mRelease = false;
	}
	
	

	@Override
	public void doBehavior(GameInator gameInator, float timeSpan) 
	{
		if(mDestroyFlag)
		{
			// The destroy flag arms the release and restarts the delay from the type data.
			mDelay = mTypeData[DELAY_INDEX];
			mRelease = true;
			
		}
		
		if(mRelease)
		{
			mDelay -= timeSpan;
			if(mDelay <= 0)
			{
				try{
					releaseCapsules(gameInator);
					// mRelease is cleared only on success, so a failed spawn is retried on the
					// next frame.
					mRelease = false;					
				}catch(OpenGLENException ogle)
				{
					Log.d("GAMEINATOR", "Could not release capsule: " + ogle.getMessage());
				}
			}
		}
		
		super.doBehavior(gameInator, timeSpan);
	}
	

	public void releaseCapsules(GameInator gameInator)
	throws OpenGLENException
	{
		mVector[0] = 0;
		mVector[1] = 1;
		float[] pos = new float[6];
		pos[3] = spritePos[0]+spritePosOffset[0];
		pos[4] = spritePos[1]+spritePosOffset[1];
		pos[2] = 1;
		// Objects are spaced evenly, starting from the sprite's own z rotation: with 4 objects the
		// step is pi/2.
		float angleAdd = (float)(Math.PI*2.0f)/mTypeData[CAPSULE_COUNT_INDEX];
		float angle = spriteRotation[2];
		
		
		for(int i=0; i<mTypeData[CAPSULE_COUNT_INDEX]; i++)
		{
			// The base direction (0, 1) is rotated into mVector[2] and mVector[3]; the same unit
			// vector sets both the offset and the velocity.
			Vector2.rotateZAxis(mVector,0, mVector,2, angle);
			// The radius scales by the mean screen side, so 800 by 480 with a radius of 0.1 gives
			// 64. Speed instead scales each axis by its own screen size.
			pos[0] = pos[3]+(mVector[2]*((mScreenSize[0]+mScreenSize[1])/2)*mTypeData[RADIUS_INDEX]);
			pos[1] = pos[4]+(mVector[3]*((mScreenSize[0]+mScreenSize[1])/2)*mTypeData[RADIUS_INDEX]);
			SpriteObject obj = gameInator.getSpriteObject((int)mTypeData[RELEASE_OBJECT_INDEX], null, null);
			gameInator.getBehaviorController().addBehaviorObject(obj);
			obj.setSpritePosition(pos[0], pos[1], pos[2]);
			obj.spriteRotation[2] = angle;
			angle += angleAdd;
			obj.setMovement(mVector[2]*mTypeData[SPEED_INDEX]*mScreenSize[0], mVector[3]*mTypeData[SPEED_INDEX]*mScreenSize[1], 0);
		}
		
	}
	
	@Override
	public int getTotalPoints(GameInator gameInator)
	throws OpenGLENException
	{
		SpriteObject obj = gameInator.getSpriteObject((int)mTypeData[RELEASE_OBJECT_INDEX], null, null);
		int points = 0;
		// Capsule children report their own totals, so nested releasers are counted recursively;
		// other objects add only their points. For example, 3 children worth 10 plus an own 5
		// gives 35.
		if(obj instanceof EnergyCapsule)
		{
			points = ((EnergyCapsule)obj).getTotalPoints(gameInator);
			points = points * (int)mTypeData[CAPSULE_COUNT_INDEX];
		}else
		{
			points = obj.mPoints*(int)mTypeData[CAPSULE_COUNT_INDEX];
		}
		gameInator.releaseSpriteObject(obj);
		points += mPoints;
		return points;
	}
	
	
	@Override 
	public int getTotalEnergy(GameInator gameInator)
	throws OpenGLENException
	{
		SpriteObject obj = gameInator.getSpriteObject((int)mTypeData[RELEASE_OBJECT_INDEX], null, null);
		int energy = 0;
		// Children that are not capsules add no energy.
		if(obj instanceof EnergyCapsule)
		{
			energy = ((EnergyCapsule)obj).getTotalEnergy(gameInator);
			energy = energy * (int)mTypeData[CAPSULE_COUNT_INDEX];
		}
		gameInator.releaseSpriteObject(obj);
		energy += getEnergy();
		return energy;
	}
	
	@Override
	public void releaseObject()
	{
		super.releaseObject();
		// Cleared so a reused instance starts unarmed.
		mDelay = 0;
		mRelease = false;
	}
}
