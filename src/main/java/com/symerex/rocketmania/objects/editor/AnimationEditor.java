package com.symerex.rocketmania.objects.editor;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.animation.GameInatorAnimationID;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.io.LevelLoader;
import com.symerex.gameengine.io.LoadedAnimation;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.ToggleObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.animation.LinearAnimation;
import com.symerex.openglen.animation.SinusAnimation;
import com.symerex.openglen.utils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Class for editing animations in the GameINATOR 2D engine. This are the current functions:
 * 
 * <ul>
 * <li>Move an object, item or block</li>
 * <li>Changes the speed and direction of the move</li>
 * <li>Changes the way the animation is looping (infinite, ping-pong or once)</li>
 * </ul>
 * 
 */
public class AnimationEditor
        implements TouchObject.ButtonListener
{
    // ********************** INTERNAL CLASS CONSTANTS *********************** //
    /**
     * Logging tag
     */
    public static final String  TAG                     = AnimationEditor.class
                                                                .getSimpleName();

    /**
     * The maximum allowed time of a linear movement animation. If a linear
     * animation have the maximum time of the animation then this value will
     * change the time of the animation so that it does not exceed this time
     */
    public static final float   MAX_ANIMATION_TIME      = 30;

    /**
     * The minimum allowed time of a linear movement animation. If a linear
     * animation have the minimum time of the animation then this value will
     * change the time of the animation so that it does not go below this time
     */
    public static final float   MIN_ANIMATION_TIME      = 0.25f;

    /**
     * The constant for the movement mode. If the mode is set to this, then
     * moving the finger will move the current animation. This is default
     * behaviour of the editor
     */
    public static final int     MODE_MOVE               = 1;

    /**
     * The constant for the time mode. If the mode is set to this, then moving
     * the finger will change the animation speed (change the time of the
     * animation)
     */
    public static final int     MODE_TIME               = 2;

    /**
     * The divisor applied to the finger touch movement when moving the
     * animation keys
     */
    public static final int     MOVEMENT_FACTOR         = 5;

    /**
     * The divisor applied to the finger touch movement when changing the time
     * of a linear animation
     */
    public static final int     TIME_FACTOR             = 10;

    // ********************** INTERNAL BUTTON CONSTANTS *********************** //
    /**
     * The icon button id for the time button
     */
    public static final int     ANIM_TIME_BUTTON_ID     = 407;
    /**
     * The text for the animation time button
     */
    public static final String  ANIM_TIME_COMMAND       = "ANIMTIME";
    /**
     * The editor button icon ids used by this editor
     */
    public static final int[]   EDITOR_ICONS            = new int[] {
            ANIM_TIME_BUTTON_ID };

    /**
     * The editor button text commands fpr texts associated with the button ids
     */
    public static final String[] EDITOR_ICON_NAMES      = new String[] {
            ANIM_TIME_COMMAND };

    // *********************** INTERNAL CONSTANTS ************************* //

    /**
     * The index of the object animation
     */
    public static final int     OBJECT_ANIMATION_INDEX  = 2;

    /**
     * First id tried by getFreeAnimationID; new ids count upward from here past any id already
     * registered.
     */
    public static final int     DEFAULT_ANIMATION_ID    = 6000;

    // ********************** INTERNAL VARIABLES *********************** //

    /**
     * The selected animation to edit
     */
    protected Animation3D       mSelectedAnim;
    /**
     * The selected animation object for edit
     */
    protected SpriteObject      mSelectedAnimobject;
    /**
     * The target that is currently selected for editing
     */
    protected float[]           mSelectedTarget;
    /**
     * New relative
     */
    protected boolean[]         mNewRelative            = new boolean[2];
    /**
     * New pingpong
     */
    protected boolean[]         mNewPingPong            = new boolean[] { true,
            true                                       };
    /**
     * New endtime
     */
    protected float[]           mNewEndTime             = new float[] { 5, 5 };
    /**
     * The start position of the animation (the position of the first key frame)
     */
    protected float[]           mAnimStartPos           = new float[2];

    /**
     * The end position of the animation (the position of the last key frame)
     */
    protected float[]           mAnimEndPos             = new float[2];

    /**
     * The current time of the animation
     */
    protected float[]           mCurrentTime            = new float[2];

    /**
     * The two key objects used to draw linear movement in the editor screen
     */
    protected LinkedList<MovingObject> mKeyObjects      = new LinkedList<MovingObject>();

    /**
     * The current input mode
     */
    protected int               mMode                   = MODE_MOVE;

    /**
     * The current anim anchor: 1 moves the start key, 4 moves the end key,
     * 2 moves both keys
     */
    protected int               mAnimAnchor             = 2;

    /**
     * Hashtable containing animations. Key is the animation id
     */
    protected Hashtable<Integer, Animation3D> mAnimations = new Hashtable<Integer, Animation3D>();

    // ********************** INTERNAL METHODS *********************** //
    /**
     * Method that unselects the current selected animation and clears the
     * key objects
     * 
     * @param game
     *            The GameINATOR object
     */
    protected void unselectAnimations(GameInator game)
    {
        mSelectedAnim = null;
        mSelectedAnimobject = null;

        mKeyObjects.clear();
    }

    /**
     * Method that select the current object(s) and moves it to the selected
     * list for edit purposes
     * 
     * @param game
     *            The GameINATOR object
     * @param object
     *            The object that should be animated
     */
    protected void startLinearEdit(GameInator game, MovingObject object,
            int target)
    {
        // fetchLinearAnimation may replace whatever sits in the object's animation slot, so the
        // object's animation can change even when nothing ends up selected.
        mSelectedAnim = fetchLinearAnimation(game, object, target);

        if (mSelectedAnim != null)
        {
            mSelectedAnimobject = object;

            // Only target POSITION_OFFSET sets mSelectedTarget and creates the key markers; for other targets
            // the animation is selected but no markers are drawn.
            switch (target)
            {
                case LoadedAnimation.POSITION_OFFSET:
                    mSelectedTarget = mSelectedAnimobject.spritePosOffset;
                    createNewAnimObjects(game, object);
                    break;
            }
        }
    }

    /**
     * Creates two markers that share the object's material and start at its sprite position;
     * renderSelectedObjects treats the first as the start key and the second as the end key.
     */
    private void createNewAnimObjects(GameInator game, MovingObject object)
    {
        try
        {
            MovingObject move1 = (MovingObject) game.getLevelManager()
                    .getObjectFactory()
                    .createBlitObject(
                            MovingObject.class.getCanonicalName(),
                            object.material,
                            34,
                            -1, -1);
            move1.setSpritePosition(object.spritePos, 0);
            move1.initBehavior(game);

            MovingObject move2 = (MovingObject) game.getLevelManager()
                    .getObjectFactory()
                    .createBlitObject(
                            MovingObject.class.getCanonicalName(),
                            object.material,
                            34,
                            -1, -1);
            move2.setSpritePosition(object.spritePos, 0);
            move2.initBehavior(game);

            // Both are added only after both were created, so the list is either empty or holds a
            // full start/end pair.
            mKeyObjects.add(move1);
            mKeyObjects.add(move2);
        }
        catch (OpenGLENException e)
        {
            // A factory failure is only logged, leaving the selection without markers.
            Log.d("GAMEINATOR", e.toString());
        }
    }

    /**
     * Reuses a LinearAnimation already in the object's slot; otherwise releases whatever is there
     * and builds a new one.
     */
    private LinearAnimation fetchLinearAnimation(GameInator game,
            MovingObject object, int target)
    {
        LinearAnimation linear = null;

        if (object.anim[OBJECT_ANIMATION_INDEX] != null)
        {
            if (object.anim[OBJECT_ANIMATION_INDEX] instanceof LinearAnimation)
            {
                // Animation already exists and is of right type!
                linear = (LinearAnimation) object.anim[OBJECT_ANIMATION_INDEX];
                // Rewinds to the start so the edited object begins from the first key frame.
                linear.setTime(linear.getAnimationStart());

                float[] d = linear.getTargetKeys();
                // Keys are stored flat, getTargetCount() values per key, so this is the offset of
                // the last key; for 2 targets and 3 keys it is 2 * 2 = 4, giving d[4], d[5].
                int index = linear.getTargetCount() * (linear.getKeyCount() - 1);

                // Only the first two values of each key are read, so each key needs at least two
                // targets.
                mAnimStartPos[0] = d[0];
                mAnimStartPos[1] = d[1];

                mAnimEndPos[0] = d[index];
                mAnimEndPos[1] = d[index + 1];
            }
            else
            {
                // Animation exists but is of wrong type. Release the old
                // animation and proced!
                game.releaseAnimation(object.anim[OBJECT_ANIMATION_INDEX]);
                // If createLinearAnimation then throws, the slot is left null rather than pointing
                // at the released animation.
                object.anim[OBJECT_ANIMATION_INDEX] = null;

                linear = createLinearAnimation(game, object, target);
            }
        }
        else
        {
            linear = createLinearAnimation(game, object, target);
        }

        return linear;
    }

    /**
     * Takes a fresh type LINEAR_ID animation from the factory, gives the object a new id and registers
     * the animation under that id.
     */
    private LinearAnimation createLinearAnimation(GameInator game,
            MovingObject object, int target)
    {
        LinearAnimation linear = (LinearAnimation) game.getLevelManager()
                .getAnimationFactory().get(GameInatorAnimationID.LINEAR_ID);

        object.createObjectData();

        int id = getFreeAnimationID();
        object.setObjectAnimationID(id);

        switch (target)
        {
            case LoadedAnimation.POSITION_OFFSET:
                float width = object.width;
                float height = object.height;

                // For target POSITION_OFFSET the keys span the object around its position; width 64 and height
                // 32 give a start of (-32, -16) and an end of (32, 16). Other targets keep the
                // previous positions.
                mAnimStartPos[0] = -width / 2f;
                mAnimStartPos[1] = -height / 2f;

                mAnimEndPos[0] = width / 2f;
                mAnimEndPos[1] = height / 2f;
                break;
        }

        setAnimation(linear, object, target);
        // Registering the id here makes the next getFreeAnimationID call skip it.
        addAnimation(id, linear);

        return linear;
    }

    /**
     * Probes upward from DEFAULT_ANIMATION_ID; with 6000 and 6001 taken it returns 6002. Ids freed
     * by removeAnimation are reused.
     */
    protected int getFreeAnimationID()
    {
        int ID = DEFAULT_ANIMATION_ID;

        while (mAnimations.containsKey(ID))
        {
            ID++;
        }

        return ID;
    }

    /**
     * Rebuilds a type LINEAR_ID animation from the editor's current start and end positions, end
     * times, relative flags and ping-pong flags. Any other type is stored unchanged. Targets other
     * than POSITION_OFFSET and ROTATE_OFFSET throw before the slot is written.
     */
    private void setAnimation(Animation3D anim, SpriteObject object, int target)
    {
        if (anim.getType() == GameInatorAnimationID.LINEAR_ID)
        {
            switch (target)
            {
                case LoadedAnimation.POSITION_OFFSET:
                    ((LinearAnimation) anim).setup(object.spritePosOffset, 0,
                            mAnimStartPos, mAnimEndPos, new float[] { 0, 0 },
                            mNewEndTime, -1,
                            mNewRelative,
                            mNewPingPong);
                    anim.setAnimationType(target);
                    break;

                case LoadedAnimation.ROTATE_OFFSET:
                    ((LinearAnimation) anim).setup(object.spriteRotateOffset, 0,
                            mAnimStartPos, mAnimEndPos, new float[] { 0, 0 },
                            mNewEndTime, -1,
                            mNewRelative,
                            mNewPingPong);
                    anim.setAnimationType(target);
                    break;

                default:
                    throw new IllegalArgumentException("Invalid animationtype: "
                            + target);
            }
        }

        object.anim[OBJECT_ANIMATION_INDEX] = anim;
    }

    /**
     * Method that renders the slected animation objects to the screen
     * 
     * @param game
     *            The GameINATOR object
     * @param dt
     *            The delta time since last render
     */
    protected void renderSelectedObjects(GameInator game, float dt)
    {
        // The edited object is advanced only while markers exist, and markers exist only after an
        // object was selected.
        if (mKeyObjects.size() > 0)
        {
            mSelectedAnimobject.doBehavior(game, dt);
        }

        for (int i = 0; i < mKeyObjects.size(); i++)
        {
            MovingObject object = mKeyObjects.get(i);
            object.doBehavior(game, dt);

            // Index 0 is the start key and every later marker sits on the end key; offsets are set
            // after doBehavior so each frame shows the current edited keys.
            if (i > 0)
            {
                object.setSpriteOffsetPos(mAnimEndPos[0], mAnimEndPos[1], 0);
            }
            else
            {
                object.setSpriteOffsetPos(mAnimStartPos[0], mAnimStartPos[1], 0);
            }

            game.renderObject(object, object.mRenderPrio);
        }
    }

    /**
     * Method that handles the key commands for animation editing during edit
     * mode
     * 
     * @param game
     *            The GameINATOR object
     */
    protected void checkAnimationKeys(GameInator game)
    {
        // At most one key is handled per call, checked in the order I, O, P, C. Key codes are
        // cleared only while an animation is selected.
        if (mSelectedAnim != null)
        {
            if (game.getInputHandler().isKeyDown(InputHandler.KEYCODE_I))
            {
                Log.d("GAMEINATOR", "Animation loop INFINITE");
                mSelectedAnim.setLoopCount(-1);
            }
            else if (game.getInputHandler().isKeyDown(InputHandler.KEYCODE_O))
            {
                Log.d("GAMEINATOR", "Animation loop ONCE");
                mSelectedAnim.setLoopCount(1);
            }
            else if (game.getInputHandler().isKeyDown(InputHandler.KEYCODE_P))
            {
                Log.d("GAMEINATOR", "Animation toggle PING-PONG");
                boolean[] pingpong = mSelectedAnim.getPingPong();

                // Each target's flag is flipped on its own, so mixed flags stay mixed.
                for (int i = 0; i < pingpong.length; i++)
                {
                    if (!pingpong[i])
                    {
                        mSelectedAnim.setPingPong(true, i);
                        Log.d("GAMEINATOR", "TRUE");
                    }
                    else
                    {
                        mSelectedAnim.setPingPong(false, i);
                        Log.d("GAMEINATOR", "FALSE");
                    }
                }
            }
            else if (game.getInputHandler().isKeyDown(InputHandler.KEYCODE_C))
            {
                toggleAnimAnchor();
            }

            game.getInputHandler().clearKeyCodes();
        }
    }

    /**
     * Method that toggles the animation anchor and moves the movement vectors
     * depending on the current anchor
     */
    private void toggleAnimAnchor()
    {
        // Cycles the anchor 1 -> 2 -> 4 -> 1 and keeps the x span: start -20, end 0 becomes -10,
        // 10; then 0, 20; then -20, 0 again. The y values are not touched.
        switch (mAnimAnchor)
        {
            case 1:
                mAnimAnchor = 2;
                mAnimStartPos[0] /= 2f;
                mAnimEndPos[0] = -mAnimStartPos[0];
                break;

            case 2:
                mAnimAnchor = 4;
                mAnimEndPos[0] -= mAnimStartPos[0];
                mAnimStartPos[0] = 0;
                break;

            case 4:
                mAnimAnchor = 1;
                mAnimStartPos[0] -= mAnimEndPos[0];
                mAnimEndPos[0] = 0;
                break;
        }

        Log.d("GAMEINATOR", "Animation toggle anchor: " + mAnimAnchor);

        // Needs a selected animation; checkAnimationKeys calls this only after its null check.
        setAnimation(mSelectedAnim, mSelectedAnimobject,
                mSelectedAnim.getAnimationType());
    }

    /**
     * Needs a selected animation. Start moves with the finger and end moves against it, so a move
     * of 10 shifts start by +2 and end by -2 under anchor 2.
     */
    protected void touchMovement(GameInator game, float dt, float[] position,
            float[] moveVector)
    {
        switch (mMode)
        {
            case MODE_MOVE:
                switch (mAnimAnchor)
                {
                    case 1:
                        mAnimStartPos[0] = mAnimStartPos[0] + moveVector[0] / MOVEMENT_FACTOR;
                        mAnimStartPos[1] = mAnimStartPos[1] + moveVector[1] / MOVEMENT_FACTOR;
                        break;

                    case 4:
                        mAnimEndPos[0] = mAnimEndPos[0] - moveVector[0] / MOVEMENT_FACTOR;
                        mAnimEndPos[1] = mAnimEndPos[1] - moveVector[1] / MOVEMENT_FACTOR;
                        break;

                    case 2:
                        mAnimStartPos[0] = mAnimStartPos[0] + moveVector[0] / MOVEMENT_FACTOR;
                        mAnimStartPos[1] = mAnimStartPos[1] + moveVector[1] / MOVEMENT_FACTOR;

                        mAnimEndPos[0] = mAnimEndPos[0] - moveVector[0] / MOVEMENT_FACTOR;
                        mAnimEndPos[1] = mAnimEndPos[1] - moveVector[1] / MOVEMENT_FACTOR;
                        break;
                }

                setAnimation(mSelectedAnim, mSelectedAnimobject,
                        mSelectedAnim.getAnimationType());
                break;

            case MODE_TIME:
                // Only the vertical drag changes the time; a move of 20 adds 2 to both end times.
                mNewEndTime[0] = mNewEndTime[0] + moveVector[1] / TIME_FACTOR;
                mNewEndTime[1] = mNewEndTime[1] + moveVector[1] / TIME_FACTOR;

                // Each end time is clamped to MIN_ANIMATION_TIME..MAX_ANIMATION_TIME, so 29.5 plus
                // 2 becomes 30.
                if (mNewEndTime[0] < MIN_ANIMATION_TIME)
                {
                    mNewEndTime[0] = MIN_ANIMATION_TIME;
                }

                if (mNewEndTime[1] < MIN_ANIMATION_TIME)
                {
                    mNewEndTime[1] = MIN_ANIMATION_TIME;
                }

                if (mNewEndTime[0] > MAX_ANIMATION_TIME)
                {
                    mNewEndTime[0] = MAX_ANIMATION_TIME;
                }

                if (mNewEndTime[1] > MAX_ANIMATION_TIME)
                {
                    mNewEndTime[1] = MAX_ANIMATION_TIME;
                }

                Log.d("GAMEINATOR", "Set animation end: " + mNewEndTime[0]);

                setAnimation(mSelectedAnim, mSelectedAnimobject,
                        mSelectedAnim.getAnimationType());
                break;

            default:
                throw new IllegalArgumentException("Invalid mode: " + mMode);
        }
    }

    /**
     * Rejecting other values keeps mMode valid for the switch in touchMovement.
     */
    protected void setInputMode(int mode)
    {
        switch (mode)
        {
            case MODE_MOVE:
            case MODE_TIME:
                mMode = mode;
                break;

            default:
                throw new IllegalArgumentException("Invalid mode:" + mode);
        }
    }

    /**
     * Collects one animation per id, taken from the first moving object that has it, so shared
     * animations are written once. Ids of 0 or less are skipped, and unsupported types throw
     * before anything is written. Linear animations are written before sinus ones.
     */
    public void writeAnimations(LinkedList<SpriteObject> list,
            OutputStream stream, int[] screenSizes) throws IOException
    {
        Hashtable<String, LinearAnimation> linearanim = new Hashtable<String, LinearAnimation>();
        Hashtable<String, SinusAnimation> sinusanim = new Hashtable<String, SinusAnimation>();

        int size = list.size();
        for (int i = 0; i < size; i++)
        {
            SpriteObject object = list.get(i);

            if (object instanceof MovingObject)
            {
                int animID = ((MovingObject) object).getObjectAnimationID();

                if (animID > 0)
                {
                    // Every moving object with a positive id is expected to have an animation in
                    // its slot.
                    switch (object.anim[OBJECT_ANIMATION_INDEX].getType())
                    {
                        case GameInatorAnimationID.LINEAR_ID:
                            if (!linearanim.containsKey(Integer.toString(animID)))
                            {
                                linearanim.put(Integer.toString(animID),
                                        (LinearAnimation) object.anim[OBJECT_ANIMATION_INDEX]);
                            }
                            break;

                        case GameInatorAnimationID.SINUS_ID:
                            if (!sinusanim.containsKey(Integer.toString(animID)))
                            {
                                sinusanim.put(Integer.toString(animID),
                                        (SinusAnimation) object.anim[OBJECT_ANIMATION_INDEX]);
                            }
                            break;

                        default:
                            throw new IllegalArgumentException(
                                    "Not implemented support for saving animation: "
                                            + object.anim[OBJECT_ANIMATION_INDEX]
                                                    .getType());
                    }
                }
            }
        }

        LevelLoader.writeLinearAnimations(stream, linearanim, screenSizes);
        LevelLoader.writeSinusAnimations(stream, sinusanim, screenSizes);
    }

    /**
     * Registers the slot animation under the first object data value, replacing any entry with
     * that id. Null objects and empty slots are ignored.
     */
    public void addAnimation(MovingObject object)
    {
        if (object != null)
        {
            if (object.anim[OBJECT_ANIMATION_INDEX] != null)
            {
                mAnimations.put((int) object.getData()[0],
                        object.anim[OBJECT_ANIMATION_INDEX]);
            }
        }
    }

    public void addAnimation(int ID, Animation3D animation)
    {
        mAnimations.put(ID, animation);
    }

    public void removeAnimation(int ID)
    {
        mAnimations.remove(ID);
    }

    public Animation3D getAnimation(int ID)
    {
        return mAnimations.get(ID);
    }

    public boolean containsAnimation(int ID)
    {
        return mAnimations.containsKey(ID);
    }

    /**
     * Unselects first so the editor holds no reference to the released animation. The object's
     * slot and its animation id are cleared, so the animation is no longer written; the
     * mAnimations entry is left as it is.
     */
    public void deleteAnimation(GameInator game, SpriteObject object)
    {
        unselectAnimations(game);

        game.releaseAnimation(object.anim[OBJECT_ANIMATION_INDEX]);
        object.anim[OBJECT_ANIMATION_INDEX] = null;
        ((MovingObject) object).setObjectAnimationID(0);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.symerex.gameengine.objects.TouchObject.ButtonListener#pressed(com
     * .symerex.gameengine.GameInator,
     * com.symerex.gameengine.objects.TouchObject)
     */
    @Override
    public void pressed(GameInator game, TouchObject object)
    {
        // Only the ANIMTIME toggle, matched without regard to case, has an effect. Its state after
        // the press picks the mode: selected gives time mode, deselected gives move mode.
        Log.d(TAG, "pressed: " + object.getUserVariable());

        if (object instanceof ToggleObject)
        {
            ToggleObject toggle = (ToggleObject) object;
            if (object.getUserVariable().equalsIgnoreCase(ANIM_TIME_COMMAND))
            {
                if (toggle.isSelected())
                {
                    setInputMode(MODE_TIME);
                }
                else
                {
                    setInputMode(MODE_MOVE);
                }
            }
        }
    }

    public Animation3D cloneAnimation(GameInator game, Animation3D source,
            int targetID, SpriteObject parent)
            throws OpenGLENException
    {
        Animation3D animation = null;

        // Only type LINEAR_ID can be cloned; every other type throws.
        switch (source.getType())
        {
            case GameInatorAnimationID.LINEAR_ID:
                animation = game.getLevelManager()
                        .getAnimationFactory()
                        .get(GameInatorAnimationID.LINEAR_ID);

                animation.copy(source);

                animation.getAnimationType();
                break;

            case GameInatorAnimationID.SINUS_ID:
            default:
                throw new IllegalArgumentException("Not implemented");
        }

        return animation;
    }
}
