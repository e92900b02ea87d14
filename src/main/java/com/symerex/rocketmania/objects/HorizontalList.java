package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.collision.RectangleBounds;
import com.symerex.gameengine.input.TouchInputTracker;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.gameengine.objects.TouchObjectListener;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.geometry.Velocity3;
import com.symerex.openglen.texture.Texture2D;

import java.util.LinkedList;

/**
 * Abstract horizontally scrolling grid of touch tiles, filled column by column with mRows tiles
 * each. Only mColumns columns of tiles exist; a column that scrolls off one side is moved to the
 * other side and given new item indexes.
 */
public abstract class HorizontalList extends TouchObject implements TouchObjectListener {
    // Vars
    protected TouchInputTracker mInput;
    protected TouchObject mSelected;

    /**
     * Holds the same tiles as mParentObjects, in creation order; tiles here get doBehavior every
     * frame.
     */
    protected LinkedList<SpriteObject> mActiveObjects = new LinkedList<SpriteObject>();
    /**
     * Shifting, recycling and moving all walk this list, using each tile's userId as its slot
     * number.
     */
    protected LinkedList<TouchObject> mParentObjects = new LinkedList<TouchObject>();
    protected Texture2D[] mTextures;

    protected Velocity3 mInputVelocity;

    protected int mXPadding;
    protected int mYPadding;
    protected float mFlingDecrease;
    protected int mXStart;
    protected int mYStart;
    // End Vars

    // Fling/scroll vars
    protected float mFlingSpeed;

    /**
     * mPosition is the offset within one column step and is brought back into [0, mThreshold) by
     * shifting columns. mTotalPosition is the whole scroll distance, held between mMinPosition and
     * mMaxPosition.
     */
    protected float mPosition;
    protected float mLeftSide = 0;
    protected float mScreenShift;
    protected float mMinPosition = 0;
    protected float mMaxPosition;
    protected float mThreshold;
    protected float mTotalPosition;
    // End fling/scroll

    // List dims
    protected int mColumns;
    protected int mRows;
    // End List dims

    // Constants
    public static final int LIST_DATACOUNT = 4;

    /**
     * Indexes into mData. Each value is a fraction of the screen width or height, scaled in
     * getValues.
     */
    public static final int XPADDING_INDEX = 0;
    public static final int YPADDING_INDEX = 1;
    public static final int FLING_DECREASE_INDEX = 2;
    public static final int XSTART_INDEX = 3;
    public static final int YSTART_INDEX = 4;
    // Constants

    // Scroll vars
    protected int mOffset;
    protected int mScrollOffset;
    // End scroll

    // Tile sizes
    protected int mTileWidth;
    protected int mTileHeight;
    // End Tile sizes

    // User id to index mapping
    protected int[] tileIndexes;

    @Override
    public void initBehavior(GameInator gameInator) {
        // Order matters: column count needs tile size and padding, the scroll limits need the
        // column count, and createTiles changes mMaxPosition and writes tileIndexes.
        super.initBehavior(gameInator);

        // Get values from object data
        getValues();

        // Set tile size
        setTileSize();

        // Calculate column/row count based on object size
        calculateColumnRows();

        // Set scroll threshold
        mThreshold = mTileWidth + mXPadding;

        // Set screen shift value
        mScreenShift = (mColumns) * (mTileWidth + mXPadding);

        // Set max position
        int items = getItemCount(gameInator);
        // E.g. 20 items in 2 rows, 100px tiles, 10px padding, 480px screen: 10 * 110 - 480 = 620;
        // 21 items take a partly filled 11th column. Zero or less disables scrolling.
        mMaxPosition = ((items + mRows - 1) / mRows) * (mTileWidth + mXPadding) - mScreenSize[0];

        tileIndexes = new int[items];

        // Set tiles
        createTiles(gameInator);

        // Set bounds
        setBounds();
        // Only the tiles are drawn, not the list's own sprite.
        renderFlag = false;

        // Set up the input tracker
        mInput = new TouchInputTracker(gameInator.getInputHandler());

        mInputVelocity = mInput.getInputVelocity();
    }

    // Set bounds to rectangle: the rows' height, from the top of the first row as createTiles
    // places it (centred when the y start is negative).
    protected void setBounds() {
        int rowsHeight = mTileHeight * mRows + mYPadding * (mRows - 1);
        int top = mYStart >= 0 ? mYStart - (mTileHeight >>> 1) : (mScreenSize[1] - rowsHeight) >>> 1;
        mBounds = new RectangleBounds(0, top, width, rowsHeight);
    }

    protected void createTiles(GameInator gameInator) {
        LevelManager levelManager = gameInator.getLevelManager();

        // Vertical space left over; half of it centers the rows. E.g. 800 - (2*100 + 10) = 590, so
        // the first row is at 50 + 295 = 345.
        int pad = mScreenSize[1] - (mTileHeight * mRows + mYPadding * (mRows - 1));

        int xpos = (mTileWidth >>> 1) + mXPadding;
        int setxpos = mXStart;
        // A negative start keeps the default layout. E.g. start 200, step 110: total = -140 (also
        // the minimum), max grows by 140, left side = 110 - 90 = 20.
        if (setxpos >= 0) {
            // Start from the given x position
            mTotalPosition = -setxpos + xpos;
            xpos = setxpos;
            mMinPosition = mTotalPosition;
            mMaxPosition += -mTotalPosition;
            int offset = mTileWidth + mXPadding;
            mLeftSide = offset - setxpos % offset;
        }

        int ypos;
        int index = 0;
        // userIds number tiles column-major, starting at mOffset / mRows.
        int frame = mOffset / mRows;

        ypos = (mTileHeight >>> 1) + ((pad) >>> 1);
        int setypos = mYStart;
        if (setypos >= 0) {
            ypos = setypos;
        }

        for (int x = 0; x < mColumns; x++) {
            int py = ypos;

            for (int y = 0; y < mRows; y++) {
                try {
                    // With fewer items than grid slots, tile creation stops here and the remaining
                    // slots stay empty.
                    if (index < getItemCount(gameInator)) {
                        // Add new tile
                        TouchObject obj = (TouchObject) levelManager.getSpriteObject(gameInator, GameInatorObjID.SELECTABLE_OBJECT_ID,
                                mScreenSize, null, null);

                        obj.setSpritePosition(xpos, py, position[2]);
                        obj.initBehavior(gameInator);
                        obj.setTouchListener(this);

                        obj.userId = frame;

                        tileIndexes[index] = index;

                        mActiveObjects.add(obj);
                        mParentObjects.add(obj);

                        // The subclass receives the item index first and the userId second.
                        createTile(gameInator, obj, index, frame);
                    } else
                        return;
                } catch (OpenGLENException osException) {
                    // Rethrown unchecked so initBehavior keeps its signature.
                    throw new IllegalArgumentException(osException);
                }

                frame++;
                index++;

                py += mTileHeight + mYPadding;
            }

            xpos += mTileWidth + mXPadding;
        }
    }

    // Do the behavior
    @Override
    public void doBehavior(GameInator gameInator, float deltaTime) {
        // Updates the touch count and velocity before the state logic reads them.
        mInput.processInput();

        switch (mState) {
            case STATE_CREATED:
            case STATE_DESTROYED:
            case STATE_INACTIVE:
                break; // Do nothing: created, destroyed or inactive
            case STATE_WAITING:
                doStateWaiting(gameInator, deltaTime); // Update contents of selector
                break;
            case STATE_SELECTED:
                // If an object is selected, wait in this state
                if (mSelected != null) {
                    // While a tile is selected, the list takes on that tile's state each frame.
                    mState = mSelected.getState();
                    break;
                } else
                    doStateSelected(gameInator, deltaTime);
                break;
            case STATE_AFTER_TAP:
                // Run after-tap handling once a tile is selected
                if (mSelected != null) {
                    doAfterTap(gameInator, deltaTime);
                    // After-tap handling runs once, then the list idles in STATE_INACTIVE unless
                    // doAfterTap chose STATE_DESTROYED.
                    if (mState != STATE_DESTROYED) {
                        mState = STATE_INACTIVE;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid state: " + mState);
        }

        // Move tiles
        if (mState != STATE_DESTROYED) {
            // Update parent positions
            for (SpriteObject obj : mParentObjects) {
                updateTile(obj);
            }

            // Update active objects
            for (SpriteObject obj : mActiveObjects)
                obj.doBehavior(gameInator, deltaTime);
        }
    }

    protected void setTexture(int length, SpriteObject tile) {
        // Leaves the tile's texture as it is when no texture exists for that index.
        if (mTextures != null && length < mTextures.length)
            tile.material.texture[0] = mTextures[length];
    }

    @Override
    protected void doStateWaiting(GameInator gameInator, float deltaTime) {
        checkScroll(gameInator, deltaTime);
    }

    protected void calculateColumnRows() {
        // E.g. width 480, step 110: 480/110 = 4, 440 < 480 gives 5, plus one spare gives 6. The
        // spare column covers partly visible columns while scrolling.
        mColumns = (int) (width / (mXPadding + mTileWidth));
        if (mColumns * (mXPadding + mTileWidth) < mScreenSize[0])
            mColumns++;
        mColumns++; // Add a column to make sure to fit in the screen
        mRows = (int) (height / (mYPadding + mTileHeight));
        // At least one row, even when the list is shorter than one tile.
        if (mRows == 0)
            mRows = 1;
    }

    protected void getValues() {
        // Truncated to whole pixels, e.g. 0.02 * 480 = 9.6 becomes 9.
        mXPadding = (int) (mData[XPADDING_INDEX] * mScreenSize[0]);
        mYPadding = (int) (mData[YPADDING_INDEX] * mScreenSize[1]);
        mFlingDecrease = mScreenSize[0] * mData[FLING_DECREASE_INDEX];
        mXStart = (int) (mData[XSTART_INDEX] * mScreenSize[0]);
        mYStart = (int) (mData[YSTART_INDEX] * mScreenSize[1]);
    }

    protected void setTileSize() {
        // Tile size comes from this object's own first texture.
        mTileWidth = material.texture[0].getWidth();
        mTileHeight = material.texture[0].getHeight();
    }

    // Scroll list if item is dragged
    protected void checkScroll(GameInator gameInator, float deltaTime) {
        if (mInput.getTouchCount() > 0) {
            if (mBounds.isPointInside(mInput.getInputHandler().getTouchPosition(0), 0)) {
                final float[] velocity = mInput.getInputVelocity().velocity;
                float speed = velocity[0] * mScreenSize[0] * deltaTime * velocity[3] * 0.001f;

                // NaN velocity is ignored, and speeds in [0, 1) keep the previous fling speed.
                if (!Float.isNaN(speed)) {
                    if (speed < 1 && speed >= 0)
                        return;
                    mFlingSpeed = speed;
                    scroll(gameInator, (int) speed);
                }
            }
        } else {
            // After release, the last drag speed keeps scrolling while it decays.
            decreaseFlingSpeed(deltaTime);
            scroll(gameInator, (int) mFlingSpeed);
        }
    }

    /**
     * A positive speed moves tiles right and lowers both positions.
     */
    public void scroll(GameInator gameInator, float speed) {
        if (speed == 0)
            return;

        mPosition -= speed;
        mTotalPosition -= speed;

        if (mPosition < 0) {
            if (mTotalPosition < mLeftSide) {
                // Check if need to cutoff
                if (mTotalPosition <= mMinPosition) {
                    // Overshoot past the minimum is taken off the speed, so tiles stop exactly at
                    // the limit.
                    final float offset = mPosition;
                    mPosition = 0;
                    mTotalPosition = mMinPosition;
                    speed += offset;
                }
                // Move backwards
                else {
                    // Near the left end, only the column offset wraps and no tiles are recycled.
                    mPosition += mThreshold;
                }
            } else {
                shiftScreenRight(gameInator);
            }
        } else {
            if (mMaxPosition <= 0) {
                // Disallow scroll
                mPosition = 0;
                mTotalPosition = 0;
                speed = 0;
            } else if (mTotalPosition >= mMaxPosition) {
                // Check if need to cutoff
                final float offset = mTotalPosition - mMaxPosition;
                speed += offset;
                mPosition -= offset;
                mTotalPosition -= offset;
            } else if (mPosition >= mThreshold) {
                if (mTotalPosition >= mThreshold) {
                    shiftScreenLeft(gameInator);
                } else {
                    mPosition -= mThreshold;
                }
            }
        }

        // Move objects
        moveObjects(speed);
    }

    /**
     * Moves the column in slots [mScrollOffset, mScrollOffset + mRows) one full screen shift to
     * the left. E.g. 2 rows, 6 columns: offset 0 becomes -2, wraps to 10, and tiles 10 and 11
     * move.
     */
    protected boolean shiftScreenRight(GameInator gameInator) {
        mPosition += mThreshold;

        mOffset -= mRows;
        mScrollOffset -= mRows;

        if (mScrollOffset < 0) {
            mScrollOffset = mRows * (mColumns - 1);
        }

        int index = 1;
        int count = mParentObjects.size();
        int rightSide = mScrollOffset + mRows;

        for (int i = 0; i < count; i++) {
            TouchObject obj = mParentObjects.get(i);
            final int oidx = obj.userId;

            // Check if off screen
            if (oidx >= mScrollOffset && oidx < rightSide) {
                // Move tile to other side (off screen left)
                moveToLeft(gameInator, obj, oidx, mOffset + index);

                index++;
            }
        }

        return true;
    }

    protected void moveToLeft(GameInator gameInator, TouchObject parent, int oidx, int index) {
        // Move left
        parent.spritePos[0] -= mScreenShift;

        tileIndexes[oidx] = index - 1;
    }

    protected void moveToRight(GameInator gameInator, TouchObject parent, int oidx, int index) {
        // Move right
        parent.spritePos[0] += mScreenShift;

        tileIndexes[oidx] = index - 1;
    }

    /**
     * Moves the column just before mScrollOffset (the last column when the offset wrapped to 0) to
     * the right. E.g. 2 rows, 6 columns: offset 0 becomes 2 and tiles 0 and 1 move, showing items
     * mOffset + 10 and + 11.
     */
    protected boolean shiftScreenLeft(GameInator gameInator) {
        mPosition -= mThreshold;

        mOffset += mRows;
        mScrollOffset += mRows;

        if (mScrollOffset >= mRows * mColumns) {
            mScrollOffset = 0;
        }

        int index = 1;
        int count = mParentObjects.size();
        int leftSide = mScrollOffset == 0 ? mRows * mColumns : mScrollOffset;

        for (int i = 0; i < count; i++) {
            TouchObject obj = mParentObjects.get(i);

            final int oidx = obj.userId;

            // Check if off screen
            if (oidx >= leftSide - mRows && oidx < leftSide) {
                // Move tile to other side (off screen right)
                moveToRight(gameInator, obj, oidx, mOffset + index + mRows * (mColumns - 1));

                index++;
            }
        }

        return true;
    }

    // Move objects
    protected void moveObjects(float speed) {
        int count = mParentObjects.size();

        for (int i = 0; i < count; i++) {
            TouchObject obj = mParentObjects.get(i);
            obj.spritePos[0] += speed;
        }
    }

    /**
     * Moves the speed toward zero by mFlingDecrease * deltaTime and clamps it so it never changes
     * sign.
     */
    protected void decreaseFlingSpeed(float deltaTime) {
        if (mFlingSpeed > 0) {
            mFlingSpeed -= mFlingDecrease * deltaTime;

            // If slower than 0, set to 0 to stop
            if (mFlingSpeed < 0) {
                mFlingSpeed = 0;
            }
        } else if (mFlingSpeed < 0) {
            mFlingSpeed += mFlingDecrease * deltaTime;

            // If faster than 0, set to 0 to stop
            if (mFlingSpeed > 0) {
                mFlingSpeed = 0;
            }
        }
    }

    // Disable
    @Override
    public void destroy() {
        super.destroy();
        // Set after super.destroy so doBehavior stops moving tiles.
        mState = STATE_DESTROYED;
    }

    // Tile was selected
    @Override
    public void touch(GameInator gameInator, TouchObject selected, int finger, int action) {
        // If object selected, save and animate
        if ((action & TOUCH_TAP) != 0) {
            mSelected = selected;
            // The selected tile takes the list's destroy animation before the subclass handles the
            // selection.
            selected.mDestroyAnimRef = this.mDestroyAnimRef;
            selected(gameInator, selected);
        }
    }

    // Called when a tile is tapped
    protected abstract void selected(GameInator gameInator, TouchObject obj);

    // Called each frame for every tile
    protected abstract void updateTile(SpriteObject obj);

    // Called once per tile
    protected abstract void createTile(GameInator gameInator, TouchObject obj, int oidx, int index) throws OpenGLENException;

    /**
     * Called again for every tile in createTiles, so it should return the same count throughout.
     */
    protected abstract int getItemCount(GameInator gameInator);
}
