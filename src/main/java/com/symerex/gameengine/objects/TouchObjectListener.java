/*
 * Callback through which TouchObject.touch passes the touch action flags for a cursor.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;

public interface TouchObjectListener 
{
	public void touch(GameInator game, TouchObject button, int cursor, int action);
}
