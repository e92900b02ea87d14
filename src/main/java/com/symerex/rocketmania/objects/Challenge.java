/*
 * Runs an endless wave level: while the game state is 1 it releases batches of level objects from
 * its own position at growing frequency, count and speed, all driven by the float parameter
 * "challenge". When its energy drops to zero it tells the rocket the level is finished, waits two
 * seconds, then hands the level score to the goal object as a reward. As an event listener it also
 * passes the score to the goal on a game-over event. The score display follows the player's level
 * score each frame until the bonus starts.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.WorldPosition;
import com.symerex.gameengine.level.HighScore;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.Player;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.geometry.Vector2;
import com.symerex.openglen.utils.Log;

import com.symerex.rocketmania.RocketMania;
import java.util.List;
import java.util.Random;

/**
 * Collect goal object, collecting external events.
 */
public class Challenge extends GravityObject implements GameInator.EventListener {
    public static final String PARAMETER_CHALLENGE = "challenge";
    /**
     * Offsets into mGameData; resetValues reads up to index 11, so the parameter array needs at
     * least twelve entries.
     */
    public static final int NEXT_DELAY_INDEX = 0;
    public static final int NEXT_RANDOM_INDEX = 1;
    public static final int DECREASE_INDEX = 2;
    public static final int MIN_DELAY_VALUE_INDEX = 3;
    public static final int START_COUNTER_INDEX = 4;
    public static final int VELOCITY_INCREASE_DELAY_INDEX = 5;
    public static final int VELOCITY_INCREASE_INDEX = 6;
    public static final int VELOCITY_INDEX = 7;
    public static final int VELOCITY_RANDOM_INDEX = 8;
    public static final int MAX_VELOCITY_INDEX = 9;
    public static final int OBJECT_INCREASE_INTERVAL_INDEX = 10;
    public static final int BONUS_VELOCITY_INDEX = 11;
    
    /**
     * Unit vector that releaseRandomObject rotates to a random heading, writing the result into
     * mDest.
     */
    float[] mDirection = { 1.0f, 0.0f };
    float[] mDest = { 0, 0, 0 };
    float[] mGameData;

    /*
     * Elements to control difficulty level throughout the challenge.
     */
    protected float mCounter;
    protected float mNextDelay;
    protected float mNextRandom;
    protected float mVelocityIncreaseDelay;
    protected float mVelocityIncreaseTimer;
    protected float mVelocityIncrease;
    protected float mVelocity;
    protected float mRandomVelocity;
    protected float mBonusVelocity;

    /**
     * mMax is how many objects each release asks for, and mReleaseCounter counts releases since
     * mMax last grew.
     */
    protected int mObjectsPerLevel;
    protected int mMax;
    protected int mReleaseCounter;
    protected int mDifficulty;
    protected WorldPosition mWorldPosition;
    protected Random mRandom;
    protected com.symerex.gameengine.objects.Number mScore;
    protected Player mPlayer;
    protected GameInator mGameInator;
    /*
     * Countdown after the level is finished, before the bonus is shown.
     */
    protected float mEndLevelCountdown;
    /**
     * Stages run in order: in progress, finished (a countdown of FINISH_LEVEL_WAIT seconds), then
     * bonus, which does nothing further here.
     */
    private static final float FINISH_LEVEL_WAIT = 2.0f;
    private static final int STATE_IN_PROGRESS = 1;
    private static final int STATE_LEVEL_FINISHED = 2;
    private static final int STATE_BONUS = 3;
    protected int mState;

    public Challenge() {
        // Seeded from the clock, so each run releases a different sequence.
        mRandom = new Random(System.currentTimeMillis());
        mType = RocketMania.CHALLENGE_VALUE;
    }

    @Override
    public void initBehavior(GameInator gameInator) {
        super.initBehavior(gameInator);
        mWorldPosition = gameInator.getWorldPosition();
        mGameData = gameInator.getLevelManager().getFloatParameter(PARAMETER_CHALLENGE);
        // Must follow the read of mGameData, since resetValues copies from it and does nothing
        // when the parameter is missing.
        resetValues();
        mDifficulty = 1;
        mScore = (com.symerex.gameengine.objects.Number) gameInator.getBehaviorController()
                .getObject(GameInatorObjID.NUMBER_OBJECT_ID);
        mPlayer = gameInator.getLevelManager().getPlayer("1");
        // mGameInator is kept so the listener can be removed again in releaseObject or destroy.
        gameInator.addEventListener(this);
        mGameInator = gameInator;
        mRenderPrio = 0;
        mState = STATE_IN_PROGRESS;
    }

    @Override
    public void collide(GameInator gameInator, int appliedPower) {
        super.collide(gameInator, appliedPower);
        // Each call with energy at or below zero sets the finished state and restarts the
        // countdown.
        if (mEnergy <= 0) {
            finishLevel(gameInator);
        }
    }

    /*
     * Fetch data and reset timers. This is a method so it can be used when level is reset.
     */
    private void resetValues() {
        if (mGameData != null) {
            mCounter = mGameData[START_COUNTER_INDEX];

            mNextDelay = mGameData[NEXT_DELAY_INDEX];
            mNextRandom = mGameData[NEXT_RANDOM_INDEX];

            mVelocityIncreaseDelay = mGameData[VELOCITY_INCREASE_DELAY_INDEX];
            mVelocityIncreaseTimer = 0;
            mVelocityIncrease = mGameData[VELOCITY_INCREASE_INDEX];

            mVelocity = mGameData[VELOCITY_INDEX];
            mRandomVelocity = mGameData[VELOCITY_RANDOM_INDEX];
            mBonusVelocity = mGameData[BONUS_VELOCITY_INDEX];

            // Batches start at one object.
            mMax = 1;
            mReleaseCounter = 0;
        }
    }

    @Override
    public void doBehavior(GameInator gameInator, float interval) {
        super.doBehavior(gameInator, interval);
        // Without the challenge parameter only the inherited behavior runs.
        if (mGameData == null) {
            return;
        }
        // startBonusCountdown sets mScore to null, which stops these updates.
        if (mPlayer != null && mScore != null) {
            mScore.setNumber(mPlayer.getLevelScore());
        }
        switch (mState) {
            case STATE_IN_PROGRESS:
                // Spawning and speed-up advance only while the engine reports game state 1, so
                // their timers are frozen in any other state.
                if (gameInator.getGameState() == 1) {
                    // Level is finished when energy is 0.

                    checkDifficulty(interval);
                    checkNextObject(gameInator, interval);
                }
                break;
            case STATE_LEVEL_FINISHED:
                mEndLevelCountdown -= interval;
                // Moving to the bonus state makes the reward setup run once.
                if (mEndLevelCountdown <= 0f) {
                    startBonusCountdown(gameInator);
                    mState = STATE_BONUS;
                }
                break;
            case STATE_BONUS:
                break;
        }
    }

    /**
     * @param gameInator
     */
    public void finishLevel(GameInator gameInator) {
        mState = STATE_LEVEL_FINISHED;
        mEndLevelCountdown = FINISH_LEVEL_WAIT;
        // Expects the ROCKET_VALUE object to exist and be a PlayerRocket.
        PlayerRocket rocket = (PlayerRocket) gameInator.getBehaviorController().getObject(RocketMania.ROCKET_VALUE);
        // Relies on the ROCKET_VALUE object existing; a null result would throw here.
        rocket.finishLevel();
    }

    /**
     * @param gameInator
     */
    protected void startBonusCountdown(GameInator gameInator) {
        LevelGoal levelGoal = (LevelGoal) gameInator.getBehaviorController().getObject(RocketMania.GOAL_VALUE);
        // The goal shows the supernova reward with the level score as its points, while the
        // player's score is cleared and the on-screen number hidden.
        levelGoal.mRewardLevel = LevelGoal.SUPERNOVA;
        levelGoal.mPoints = mPlayer.getLevelScore();
        // Remove score.
        mPlayer.clearLevelScore();
        levelGoal.setRewardState(gameInator);
        mScore.renderFlag = false;
        mScore = null;
    }

    /**
     * Check if we need to increase the velocity.
     * 
     * @param interval
     */
    protected void checkDifficulty(float interval) {
        // The timer starts at 0, so the first frame already raises the speed: delay 5, increase
        // 0.1, start 0.5 and max 1 give 0.6 at once, then +0.1 every 5 seconds until held at 1.
        mVelocityIncreaseTimer -= interval;

        if (mVelocityIncreaseTimer < 0) {
            mVelocityIncreaseTimer = mVelocityIncreaseDelay;
            mVelocity += mVelocityIncrease;
            if (mVelocity > mGameData[MAX_VELOCITY_INDEX]) {
                mVelocity = mGameData[MAX_VELOCITY_INDEX];
            }
        }

    }

    /**
     * Check if a new object should be released.
     * 
     * @param gameInator
     * @param interval
     */
    protected void checkNextObject(GameInator gameInator, float interval) {
        mCounter -= interval;
        if (mCounter < 0) {
            // The next wait is drawn before mNextDelay shrinks, so each wait uses the delay from
            // before this release.
            resetTimers();
            releaseRandomObject(gameInator, mDifficulty, mMax);
            mReleaseCounter++;
            // With an interval of 5, the batch size grows by one after every five releases.
            if (mReleaseCounter >= mGameData[OBJECT_INCREASE_INTERVAL_INDEX]) {
                mMax++;
                mReleaseCounter = 0;
            }
            mNextDelay -= mGameData[DECREASE_INDEX];
            // Example: delay 2, decrease 0.1 and minimum 0.5 reach the floor after fifteen
            // releases.
            if (mNextDelay < mGameData[MIN_DELAY_VALUE_INDEX]) {
                mNextDelay = mGameData[MIN_DELAY_VALUE_INDEX];
            }
        }
    }

    @Override
    public void releaseObject() {
        removeEventListener();
    }

    private void removeEventListener() {
        // Nulling mGameInator makes a second call do nothing, so releaseObject and destroy can
        // both run.
        if (mGameInator != null) {
            mGameInator.removeEventListener(this);
            mGameInator = null;
        }
    }

    @Override
    public void destroy() {
        removeEventListener();
    }

    /**
     * @param gameInator
     * @param difficulty
     * @param max
     */
    protected void releaseRandomObject(GameInator gameInator, int difficulty, int max) {
        try {
            // Objects come from the level manager for the given difficulty and count; any
            // exception is logged and that batch skipped.
            List<SpriteObject> list = gameInator.getLevelManager().createLevelObjects(gameInator,
                    mRandom, difficulty, max, mScreenSize, mWorldPosition.getCoordinates());

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    SpriteObject sprite = list.get(i);
                    // Each object starts at this challenge's x and y at depth 1.
                    sprite.spritePos[0] = spritePos[0];
                    sprite.spritePos[1] = spritePos[1];
                    sprite.spritePos[2] = 1.0f;
                    Vector2.rotateZAxis(mDirection, mDest, mRandom.nextFloat() * 6.2831855f);
                    
                    float vel;
                    // An object with zero power counts as a bonus and flies at the fixed bonus
                    // speed.
                    if (sprite.mPower == 0) {
                        // Fixed bonus.
                        vel = mBonusVelocity;
                    }
                    else {
                        // Example: velocity 0.4 and random 0.5 give a speed from 0.4 up to 0.6.
                        vel = mVelocity + mRandomVelocity * mRandom.nextFloat() * mVelocity;
                    }
                    // Speed is a fraction of screen size per axis, so headings are stretched on
                    // non-square screens.
                    mDest[0] = mDest[0] * mScreenSize[0] * vel;
                    mDest[1] = mDest[1] * mScreenSize[1] * vel;
                    sprite.setMovement(mDest, 0);
                    sprite.mRenderPrio = 3; 

                }
            }
        } catch (Exception e) {
            // Failed to get other object.
            Log.e("GAMEINATOR", "Exception getting object: " + e);
        }
    }

    /**
     * Reset counters
     */
    private void resetTimers() {
        // Example: delay 2 and random 1 give a wait between 2 and 3 seconds.
        mCounter = mNextDelay + mRandom.nextFloat() * mNextRandom;
    }

    @Override
    public void event(GameInator gameInator, GameInator.Event evt) {
        // Any event name starting with GAMEOVER_EVENT records the level score; the goal receives
        // two HighScore objects with the same world, level and score.
        if (evt.getName().startsWith("GAMEOVER_EVENT")) {
            LevelGoal levelGoal = (LevelGoal) gameInator.getBehaviorController().getObject(RocketMania.GOAL_VALUE);
            if (levelGoal != null) {
                // Check points.
                HighScore score = new HighScore(gameInator.getLevelManager().getWorld(), gameInator
                        .getLevelManager().getLevel(), mPlayer.getLevelScore(), 1);
                levelGoal.handlePlayerFinishedLevel(gameInator, score, new HighScore(score.getWorld(),
                        score.getLevel(), score.getScore(), 1));
            }
        }
    }

}
