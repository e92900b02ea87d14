package com.symerex.gameengine.io;

import java.util.LinkedList;

/**
 * Plain holder for image parameters. The fill color array is stored as passed, without a copy, so
 * the caller's later changes to it show through. The TEXT records drawn into the image are kept,
 * so a rebuilt image can draw them again.
 */
public class LoadedImage {
    
    protected int  mID,mFormat;
    protected String mName;
    protected float mWidth,mHeight,mFillColor[];
    protected LinkedList<String> mTexts = new LinkedList<String>();
    
    public LoadedImage(int ID, String name, float width, float height, int format, float[] fillColor) {
        super();
        mID=ID;
        mName = name;
        mWidth = width;
        mHeight = height;
        mFormat = format;
        mFillColor = fillColor;
    }
    public int getID() {
        return mID;
    }
    public String getName() {
        return mName;
    }
    public float getWidth() {
        return mWidth;
    }
    public float getHeight() {
        return mHeight;
    }
    public int getFormat() {
        return mFormat;
    }
    public float[] getFillColor() {
        return mFillColor;
    }
    public LinkedList<String> getTexts() {
        return mTexts;
    }
}
