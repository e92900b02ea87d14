package com.symerex.openglen.nibbler;

import com.symerex.openglen.EGLRenderer;
import com.symerex.openglen.Renderer;

/**
 * Keeps the renderer and the surface size given to setup. Subclasses run the frames and take
 * the input.
 */
public abstract class BaseCompatibilityRunner implements CompatibilityRunner {
    protected static final String TAG = "GAMEINATOR";

    protected Renderer mRenderer;
    /** The same renderer when it is an EGLRenderer, else null; buffers are swapped through it. */
    protected EGLRenderer mEglRenderer;
    protected int mWidth;
    protected int mHeight;
    protected float[] mPerspectiveMatrix = new float[16];

    public void setup(Renderer renderer, InputStreamResolver resolver, int width, int height){
        mRenderer = renderer;
        mEglRenderer = (renderer instanceof EGLRenderer) ? (EGLRenderer)renderer : null;
        mWidth = width;
        mHeight = height;
    }

    public void start(){
    }

    public void destroy(){
    }
}
