/*
 * Scrolls a background texture against the world position to give a parallax effect. initBehavior
 * reads the texture size and optional type data, addPosition recomputes the quad's texture
 * coordinates each time the position is set, and doBehavior lets the X and Y keys brighten or
 * darken the material. Layers with a larger z scroll more slowly because world coordinates are
 * divided by z.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.openglen.utils.Log;

public class BackgroundScrollScreen extends BackgroundObject {
    /**
     * Texture coordinates for the four quad corners as (s,t) pairs; addPosition overwrites all
     * eight values each time it runs.
     */
    protected float[] mTexCoords = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };
    protected float[] mTexScreenRatio = new float[2];
    protected float mTextureWidth;
    protected float mTextureHeight;
    protected float mTextureS = 1.0f;
    protected float mHalfS = 0f;
    protected float mTextureT = 1.0f;
    protected float mHalfT = 0f;

    @Override
    public void initBehavior(GameInator gameInator) {
        super.initBehavior(gameInator);
        mTextureWidth = material.texture[0].getWidth();
        mTextureHeight = material.texture[0].getHeight();
        float[] typeData = getTypeData();
        if (typeData != null) {
            // With a type-data span of 1 the half offsets stay 0, so each corner maps to a plain
            // 0..1 range shifted only by the scroll.
            mTextureS = 1 / typeData[0];
            mTextureT = 1 / typeData[1];
            mHalfS = (typeData[0] - 1) / 2;
            mHalfT = (typeData[1] - 1) / 2;
        }
    }

    @Override
    public void doBehavior(GameInator gameInator, float interval) {
        super.doBehavior(gameInator, interval);

        if (gameInator.getInputHandler().getKeyCodes() == InputHandler.KEYCODE_X) {
            // Scales the first two diffuse channels by (1 + interval), so the change is per
            // second: at interval 0.5 a value of 0.8 becomes 1.2.
            material.diffuse[0] += material.diffuse[0] * interval;
            material.diffuse[1] += material.diffuse[1] * interval;
            Log.d("GAMEINATOR", Float.toString(material.diffuse[0]));
        }
        if (gameInator.getInputHandler().getKeyCodes() == InputHandler.KEYCODE_Y) {
            material.diffuse[0] -= material.diffuse[0] * interval;
            material.diffuse[1] -= material.diffuse[1] * interval;
            Log.d("GAMEINATOR", Float.toString(material.diffuse[0]));
        }
    }

    @Override
    public void addPosition() {
        // Position is set first because its z component is the parallax divisor used below.
        position[0] = spritePos[0] + spritePosOffset[0];
        position[1] = spritePos[1] + spritePosOffset[1];
        position[2] = spritePos[2] + spritePosOffset[2];
        // Now update the texture coordinates.
        // Take screen coordinates...
        float newOfW = 1.0f / position[2]; // Switch from screen coordinates based on z-offset
        int wc = 0;
        // TODO this can be optimized...
        float xpos = (mWorldCoordinates[0] * newOfW) % mTextureWidth;
        // Example: world x 300, z 2 and texture width 256 give 150 % 256 = 150, then 150 / 256 ≈
        // 0.59; Java's float remainder keeps the sign, so negative world coordinates give negative
        // offsets.
        float ypos = (mWorldCoordinates[1] * newOfW) % mTextureHeight;

        xpos /= mTextureWidth;
        ypos /= mTextureHeight;
        mTexCoords[wc++] = mHalfS + xpos;
        mTexCoords[wc++] = 1.0f - mHalfT + ypos;
        mTexCoords[wc++] = mHalfS + xpos;
        mTexCoords[wc++] = mHalfT + ypos;
        mTexCoords[wc++] = 1.0f - mHalfS + xpos;
        mTexCoords[wc++] = 1.0f - mHalfT + ypos;
        mTexCoords[wc++] = 1.0f - mHalfS + xpos;
        mTexCoords[wc++] = mHalfT + ypos;
        setTextureCoordinates(mTexCoords, 0);

    }

}
