/*
 * Plain JUnit tests with no Android runtime: each calls the scoring helpers and objects directly
 * with fixed numbers. They cover LevelGoal's limit parsing and reward levels, Score's conversion
 * between points and percent, HighScoreManager's replace rule and its string round trip, and
 * TimeGage's floor and ceiling on time.
 */
package com.symerex.rocketmania.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.symerex.gameengine.level.HighScore;
import com.symerex.gameengine.level.HighScoreManager;
import com.symerex.gameengine.objects.Score;

import org.junit.Test;

import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The rules a level's end rests on: reward limits, percent scores, the high score table, and the
 * time gage's penalties.
 */
public class ScoringTest {

	@Test
	public void rewardLevelsAreTheLimitsPassed() {
		// The comma list becomes three limits in the given order.
		int[] limits = LevelGoal.createNovaLimits("400,550,700");
		assertArrayEquals(new int[] { 400, 550, 700 }, limits);
		// The result is the highest reward whose limit the score reaches: 399 reaches none and
		// gives 0, while 400 hits the first limit exactly.
		assertEquals(0, LevelGoal.hasPassedLevel(399, limits));
		assertEquals(LevelGoal.RED_STAR, LevelGoal.hasPassedLevel(400, limits));
		assertEquals(LevelGoal.YELLOW_STAR, LevelGoal.hasPassedLevel(550, limits));
		assertEquals(LevelGoal.SUPERNOVA, LevelGoal.hasPassedLevel(700, limits));
		assertThrows(IllegalArgumentException.class, () -> LevelGoal.createNovaLimits((String) null));
		// Two values are too few: reading the third runs out.
		assertThrows(NoSuchElementException.class, () -> LevelGoal.createNovaLimits("400,550"));
	}

	@Test
	public void percentScoresAreOfTheSupernovaLimitAndTurnBack() {
		// 350 of a 700 supernova limit is half: 350 / 700 × 100 = 50.
		assertEquals(50f, Score.toPercentile(350, 700, 100), 0.001f);
		// The reverse: 50 / 100 × 700 = 350.
		assertEquals(350f, Score.toPoints(50, 700, 100), 0.001f);
		// Without a percentile factor scores stay points.
		assertEquals(350f, Score.toPercentile(350, 700, 0), 0f);
	}

	@Test
	public void onlyAHigherScoreReplacesTheStoredOneAndTheTableReadsBack() {
		HighScoreManager manager = new HighScoreManager();
		// Any score counts when none is stored yet.
		assertTrue(manager.checkScore(1, 1, new HighScore(1, 1, 400, 1)));
		manager.putScore(new HighScore(1, 1, 400, 1));
		// An equal score is not higher.
		assertFalse(manager.checkScore(1, 1, new HighScore(1, 1, 400, 1)));
		assertTrue(manager.checkScore(1, 1, new HighScore(1, 1, 401, 1)));
		manager.putScore(new HighScore(1, 2, 650, 3));

		// World 1 written out as strings and read into a new manager must give back the same
		// scores.
		Set<String> stored = manager.getStringSet(1);
		HighScoreManager read = new HighScoreManager();
		read.populate(stored);
		assertEquals(650f, read.getScore(1, 2).getScore(), 0f);
		assertEquals(3, read.getScore(1, 2).getProgress());
		// Level 3 was never stored.
		assertNull(read.getScore(1, 3));
		// World 2 has no scores, and asking for its set throws.
		assertThrows(IllegalArgumentException.class, () -> manager.getStringSet(2));
	}

	@Test
	public void timeGagePenaltiesNeverGoBelowZeroAndAddedTimeStopsAtTheStart() {
		TimeGage gage = new TimeGage();
		// These values leave 7 of time (12 − 5): decreasePenalty reports 7 without using it, and
		// decreaseTime(9) can take only those 7.
		gage.mTimeRef = new float[] { 12, 5 };
		gage.mMaxTime = 12;
		assertEquals(7f, gage.decreasePenalty(), 0f);
		// Only the time that was left is used up.
		assertEquals(7f, gage.decreaseTime(9), 0f);
		assertEquals(0f, gage.getTimeLeft(), 0f);
		assertEquals(0f, gage.decreasePenalty(), 0f);
		// 0 + 20 would pass mMaxTime, so the time stops at 12.
		gage.addTime(20);
		assertEquals(12f, gage.getTimeLeft(), 0f);
	}
}
