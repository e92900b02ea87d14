/*
 * Sums timing values for the timeline, collision, behavior, OpenGLEN render and buffer-swap
 * stages, plus a frame count. getCurrentAverage divides each sum by the frame count, and reset
 * sets every counter back to zero to start a new sampling window. Callers add each stage's value
 * and call increaseFrameCount once per frame so the averages stay per frame.
 */
package com.symerex.gameengine;

/**
 * Object to store profile values of GameInator and OpenGLENProfiler, if a debug version of game is used.
 *
 */
public class GameInatorProfiler 
{
	protected int mFrameCount;
	protected int mTimeline;
	protected int mCollision;
	protected int mBehavior;
	protected int mOpenGLENRender;	// OpenGLENProfiler log holder.
	protected int mSwapBuffers;
	
	public GameInatorProfiler() {
		
	}
	
	public final void increaseFrameCount()
	{
		mFrameCount++;
	}
	
	public final void addTimeline(int mikros) 
	{
		mTimeline += mikros;
	}
	
	public final void addCollision(int mikros) 
	{
		mCollision += mikros;
	}
	
	public final void addBehavior(int mikros) 
	{
		mBehavior += mikros;
	}
	
	public final void addOpenGLENRender(int mikros)
	{
		mOpenGLENRender += mikros;
	}
	
	public final void addSwapBuffers(int mikros)
	{
		mSwapBuffers += mikros;
	}
	
	public final String getCurrentAverage()
	{
		// Integer division drops the fraction: a timeline total of 1000 over 3 frames reports 333.
		// With a frame count of 0 the division throws ArithmeticException, so call this only after
		// at least one increaseFrameCount.
		return 
			"Frames: " + mFrameCount
			+ ", timeline: " + (mTimeline / mFrameCount)
			+ ", collision: " + (mCollision / mFrameCount)
			+ ", behavior: " + (mBehavior / mFrameCount)
			+ ", GLEN: " + (mOpenGLENRender / mFrameCount)
			+ ", swapbuffer: " + (mSwapBuffers / mFrameCount);
	}
	
	public final void reset() 
	{
		mFrameCount = 0;
		mTimeline = 0;
		mCollision = 0;
		mBehavior = 0;
		mOpenGLENRender = 0;
		mSwapBuffers = 0;
	}
	
	public final int getFrameCount()
	{
		return mFrameCount;
	}
	
}
