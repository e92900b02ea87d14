/*
 * Looks up a touch button by its string ID in mButtons and reports whether it is a selected
 * ToggleObject; an unknown ID or a plain TouchObject reads as not selected.
 */
package com.symerex.rocketmania.objects.editor;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.ToggleObject;
import com.symerex.gameengine.objects.TouchObject;

import java.util.Hashtable;

public class ButtonHandler
{
    protected Hashtable<String, TouchObject> mButtons = new Hashtable<String, TouchObject>();

    public boolean isSelected(GameInator game, String ID)
    {
        boolean selected = false;

        TouchObject object = mButtons.get(ID);

        if (object != null)
        {
            if (object instanceof ToggleObject)
            {
                selected = ((ToggleObject) object).isSelected();
            }
        }
        return selected;
    }
}
