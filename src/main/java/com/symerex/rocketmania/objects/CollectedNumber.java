/*
 * Shows a count read from a scene property and, at start, adds the sprite whose ID is the first
 * type-data value to the behavior controller. The property is either one plain number or a
 * comma-separated list of object ID and count pairs, from which the count for that ID is taken; a
 * missing variable, empty property or unmatched ID gives 0.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.utils.Log;

import java.util.StringTokenizer;

public class CollectedNumber extends com.symerex.gameengine.objects.Number {

    @Override
    public void initBehavior(GameInator gameInator) {
        super.initBehavior(gameInator);
        try {
            // A failure to build the sprite is only logged, so the number still shows.
            SpriteObject sprite = gameInator.getSpriteObject((int) getTypeData()[0], null, null);
            gameInator.getBehaviorController().addBehaviorObject(sprite);
        } catch (OpenGLENException ogl) {
            Log.e("GAMEINATOR", "Could not fetch object ID: " + getTypeData()[0]);
        }
    }

    @Override
    protected int getNumberVariable() {
        int number = 0;
        if (mUserVariable != null) {
            String numberStr = SceneDirector.getSceneProperty(mUserVariable);
            if (numberStr != null && numberStr.length() != 0) {
                if (numberStr != null) {
                    // Check if a comma is in string, indicating multiple numbers for multiple objects.
                    if (numberStr.indexOf(",") > 0) {
                        // Go with separator.
                        StringTokenizer tokenizer = new StringTokenizer(numberStr, ",");
                        while (tokenizer.hasMoreElements()) {
                            String objStr = tokenizer.nextToken();
                            // Tokens are read in pairs: "12,3,7,5" with type ID 7 gives 5; an
                            // unpaired last ID throws NoSuchElementException from nextToken when
                            // reached.
                            String numStr = tokenizer.nextToken();
                            int object = Integer.parseInt(objStr);
                            if (object == getTypeData()[0]) {
                                number = Integer.parseInt(numStr);
                                break;
                            }
                        }
                    } else {
                        // Without a comma after the first character the whole value is the count
                        // for any ID; a non-numeric value throws NumberFormatException.
                        number = Integer.parseInt(numberStr);
                    }
                }
            }
        }
        return number;
    }

}
