/*
 * A background layer with render priority 3 that stores nothing: its write override is empty, so
 * these objects are left out of whatever the engine writes out.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;

import java.io.IOException;
import java.io.OutputStream;

public class BackgroundObject extends MovingObject {
    public static final String BACKGROUND_PROPERTY = "background";
    public static final String BACKGROUND_FILENAME = "background";

    public BackgroundObject() {
        mType = RocketManiaObjID.BACKGROUND_OBJ_ID;
        mRenderPrio = 3;
    }

    /**
     * Keeping this override empty is what excludes background objects from saved output.
     */
    @Override
    public void write(GameInator gameInator, OutputStream os, String path) throws IOException {
        // Background objects are not written.
    }
}
