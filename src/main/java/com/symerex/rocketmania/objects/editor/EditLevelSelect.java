package com.symerex.rocketmania.objects.editor;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.rocketmania.objects.LevelSelect;

/**
 * Level select used by the editor. All levels are unlocked and a tap loads
 * the edit file.
 *
 */
public class EditLevelSelect extends LevelSelect
{
    /**
     * The name of the file that should be loaded for editing
     */
    public static final String EDIT_FILENAME = "&edit.dat";

    /*
     * (non-Javadoc)
     * @see
     * com.symerex.rocketmania.objects.LevelSelect#getItemCount(com.symerex
     * .gameengine.GameInator)
     */
    @Override
    protected int getItemCount(GameInator game)
    {
        // Probes setLevel with 0, 1, 2 and so on until it throws IllegalArgumentException. Level
        // 0 is accepted too, so the count is the first rejected index less one: accepting levels
        // 0 to 4 gives 4. Any other exception propagates. The world is the level manager's, as in
        // LevelSelect.
        LevelManager levelManager = game.getLevelManager();
        mWorld = levelManager.getWorld();

        int count = 0;

        // Counts levels until the level manager rejects the index
        try
        {
            do
            {
                levelManager.setLevel(count);
                count++;
            }
            while (true);
        }
        catch (IllegalArgumentException e)
        {
            mLevelCount = count - 1;
        }

        return mLevelCount;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.symerex.rocketmania.objects.LevelSelect#doAfterTap(com.symerex
     * .gameengine.GameInator, float)
     */
    @Override
    protected void doAfterTap(GameInator game, float dt)
    {
        // Every tap opens the same edit file, whichever tile was tapped.
        loadLevel(EDIT_FILENAME, "externaldatafile:");
    }

    @Override
    protected void lockTile(GameInator game, int iconID, int index,
            SpriteObject object)
    {
        // All is unlocked!
    }

}
