/*
 * Keeps one HighScore per level, grouped by world in nested hashtables. populate rebuilds them
 * from comma-separated strings, and checkScore tells whether a new score beats the stored one.
 * putScore records a score, and save writes one world's scores as a string set keyed by the world
 * number.
 */
package com.symerex.gameengine.level;

import com.symerex.gameengine.EditPreferences;
import com.symerex.openglen.utils.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class HighScoreManager {
	
	protected Hashtable<Integer, Hashtable<Integer, HighScore>> mWorldScores;
	
	public HighScoreManager(){
		mWorldScores = new Hashtable<Integer, Hashtable<Integer,HighScore>>();
	}
	/**
	 * Throws IllegalArgumentException through getStringSet when the world has no scores yet.
	 */
	public void save(EditPreferences prefs, int world) {
		prefs.putStringSet(Integer.toString(world), getStringSet(world));
		prefs.commit();
	}
	public void populate(Set<String> scores){
		if(scores!=null){
			Iterator<String> list = scores.iterator();
			while (list.hasNext()) {
				// Each entry needs four tokens in HighScore.toString order; a malformed entry
				// throws from nextToken or a parse call.
				StringTokenizer tok = new StringTokenizer(list.next(), ",");
				HighScore hscore = new HighScore(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()), 
						Float.parseFloat(tok.nextToken()), Integer.parseInt(tok.nextToken()));
				// A later entry for the same world and level replaces an earlier one.
				putScore(hscore);
			}
		}
	}
	public Set<String> getStringSet(int world){
		Hashtable<Integer, HighScore> hscores = mWorldScores.get(world);
		if(hscores == null){
			throw new IllegalArgumentException("No scores for world: "+world);
		}
		Enumeration<HighScore> list = hscores.elements();
		// The TreeSet drops duplicate strings and orders the rest lexically.
		TreeSet<String> savelist = new TreeSet<String>();
		while (list.hasMoreElements()) {
			HighScore score = list.nextElement();
			savelist.add(score.toString());
		}
		
		return savelist;
	}
	/**
	 * True when there is no table for the world, no entry for the level, or a strictly higher
	 * score; an equal score gives false. The lookup uses the world and level arguments, not the
	 * ones inside newscore.
	 */
	public boolean checkScore(int world, int level, HighScore newscore){
		
		Hashtable<Integer, HighScore> current = mWorldScores.get(world);
		if(current==null){
			return true;
		}else{
			HighScore score = current.get(level);
			if(score==null){
				return true;
			}else if(newscore.getScore()>score.getScore()){
				return true;
			}
		}
		return false;
	}
	/**
	 * Replaces any existing score for the same world and level without comparing; the comparison
	 * is left to checkScore.
	 */
	public void putScore(HighScore score){
		Hashtable<Integer, HighScore> current = mWorldScores.get(score.getWorld());
		if(current == null){
			current = new Hashtable<Integer, HighScore>();
			mWorldScores.put(score.getWorld(), current);
		}
		current.put(score.getLevel(), score);
	}
	/**
	 * Returns null when the world is unknown, which is logged, or when the level has no entry,
	 * which is not.
	 */
	public HighScore getScore(int world, int level) {
		Hashtable<Integer, HighScore> levelScore = mWorldScores.get(world);
		if(levelScore == null){
			Log.d("GAMEINATOR", "Could not get levelscores for world: "+world);
			return null;
		}
		return levelScore.get(level);
	}
}
