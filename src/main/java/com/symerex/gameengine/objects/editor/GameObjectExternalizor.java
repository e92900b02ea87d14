/*
 * Contract for writing an engine's game objects to a stream under a root name.
 */
package com.symerex.gameengine.objects.editor;

import com.symerex.gameengine.GameInator;

import java.io.IOException;
import java.io.OutputStream;

public interface GameObjectExternalizor {

	public void write(GameInator engine, OutputStream stream, String root)
			throws IOException;
	
}
