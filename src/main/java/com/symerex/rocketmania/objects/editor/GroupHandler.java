/*
 * Keeps groups of sprites in a table keyed by integer group id, with a counter that hands out new
 * ids. A group's list is created the first time addObject uses its id, and emptying a group leaves
 * its empty list in the table. A sprite may sit in several groups, so lookups and removals by
 * sprite alone scan every group.
 */
package com.symerex.rocketmania.objects.editor;

import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.utils.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * The GroupHandler class handles the group features of the editor.
 * </p>
 * <p>
 * A Group is a collection of SpriteObjects.
 * </p>
 * 
 */
public class GroupHandler
{

    /**
     * Next id to hand out: getGroupID only reads it, while nextGroupID returns it and then
     * increments it, so two nextGroupID calls starting from 0 give 0 and then 1.
     */
    private int nextGroupID = 0;

    private final Hashtable<Integer, List<SpriteObject>> mGroupTable = new Hashtable<Integer, List<SpriteObject>>();

    public int getGroupID()
    {
        return nextGroupID;
    }

    public int nextGroupID()
    {
        return nextGroupID++;
    }

    public void addObject(int groupID, SpriteObject sprite)
    {
        List<SpriteObject> group = mGroupTable.get(groupID);

        if (group == null)
        {
            group = new ArrayList<SpriteObject>();
            mGroupTable.put(groupID, group);
        }

        // Repeated adds are ignored, so a sprite appears at most once in any one group.
        if (!group.contains(sprite))
        {
            group.add(sprite);
        }
    }

    public List<SpriteObject> getGroup(int id)
    {
        return mGroupTable.get(id);
    }

    public void removeObject(int groupID, SpriteObject sprite)
    {
        List<SpriteObject> group = mGroupTable.get(groupID);

        if (group != null)
        {
            group.remove(sprite);
        }
    }

    public boolean isInGroup(int groupID, SpriteObject sprite)
    {
        List<SpriteObject> group = mGroupTable.get(groupID);

        return group != null && group.contains(sprite);
    }

    public boolean isInGroups(SpriteObject sprite)
    {
        for (List<SpriteObject> group : mGroupTable.values())
        {
            if (group.contains(sprite))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first group found holding the sprite, or -1 if there is none; when the sprite is
     * in several groups, the Hashtable's key order decides which id is returned.
     */
    public int getGroup(SpriteObject sprite)
    {
        int result = -1;

        Enumeration<Integer> e = mGroupTable.keys();

        while (e.hasMoreElements())
        {
            Integer id = e.nextElement();

            List<SpriteObject> group = mGroupTable.get(id);

            if (group.contains(sprite))
            {
                result = id;
                break;
            }
        }

        return result;
    }

    public void addObjects(int groupID, LinkedList<SpriteObject> list)
    {
        for (SpriteObject sprite : list)
        {
            addObject(groupID, sprite);
        }

        Log.d("GAMEINATOR", "Added " + list.size() + " objects to group "
                + groupID);
    }

    public void removeObjects(LinkedList<SpriteObject> list)
    {
        for (SpriteObject sprite : list)
        {
            removeObject(sprite);
        }
    }

    /**
     * Removes the sprite from every group; one List.remove per group is enough because addObject
     * never stores a sprite twice in the same group, and the following check throws if the sprite
     * is still found.
     */
    public void removeObject(SpriteObject sprite)
    {
        for (List<SpriteObject> group : mGroupTable.values())
        {
            group.remove(sprite);
        }

        if (isInGroups(sprite))
        {
            throw new IllegalArgumentException("Not removed!!!!");
        }
    }
}
