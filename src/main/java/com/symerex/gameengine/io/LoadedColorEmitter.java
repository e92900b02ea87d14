/*
 * Extends the loaded emitter with a base color and a color increment. Each is four floats read
 * from the same token line, right after the fields the emitter itself consumes.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;

import java.util.StringTokenizer;

public class LoadedColorEmitter extends LoadedEmitter
{
    protected float[] mColor = new float[4];
    protected float[] mColorAdd = new float[4];

    public LoadedColorEmitter(final LevelManager levelManager, final float sizeScale)
    {
        super(levelManager, sizeScale);
    }

    // Load from Stringtokenizer
    @Override
    protected void loadFromTokenizer(final StringTokenizer st)
    {
        super.loadFromTokenizer(st);
        // The order matters: the super tokens come first, then four color values, then four add
        // values.
        LevelLoader.parseAsciiFloat(st, mColor, 0, mColor.length);
        LevelLoader.parseAsciiFloat(st, mColorAdd, 0, mColorAdd.length);
    }

    // Returns the base color
    @Override
    public float[] getColor()
    {
        // The getters return the arrays themselves, so a caller's changes alter this object.
        return mColor;
    }

    // Returns the add-color
    @Override
    public float[] getColorAdd()
    {
        return mColorAdd;
    }
}
