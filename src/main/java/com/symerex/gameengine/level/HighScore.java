/*
 * A world, level, score and progress record. Its toString yields the comma-separated form that
 * HighScoreManager stores and parses back.
 */
package com.symerex.gameengine.level;

public class HighScore {
	
	protected int mWorld;
	protected int mLevel;
	protected float mScore;
	protected int mProgress;
	
	public HighScore() {
	}
	public HighScore(int world, int level, float score, int progress){
		setScore(score);
		setProgress(progress);
		setWorld(world);
		setLevel(level);
	}
	public void setWorld(int world) {
		mWorld = world;
	}
	public int getWorld() {
		return mWorld;
	}
	public void setLevel(int level) {
		mLevel = level;
	}
	public int getLevel() {
		return mLevel;
	}
	public void setScore(float score) {
		mScore = score;
	}
	public float getScore() {
		return mScore;
	}
	public void setProgress(int progress) {
		mProgress = progress;
	}
	public int getProgress() {
		return mProgress;
	}
	/**
	 * The order is world, level, score, progress, e.g. "2,5,120.5,3"; HighScoreManager.populate
	 * reads the tokens back in this same order.
	 */
	public String toString(){
		StringBuilder str = new StringBuilder(Integer.toString(mWorld));
		str.append(",");
		str.append(Integer.toString(mLevel));
		str.append(",");
		str.append(Float.toString(mScore));
		str.append(",");
		str.append(Integer.toString(mProgress));
		return str.toString();
	}
}
