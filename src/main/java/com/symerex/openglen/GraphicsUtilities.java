package com.symerex.openglen;

/**
 * Buffer operations offered by the renderer.
 */
public interface GraphicsUtilities {

	/**
	 * Clears the buffers named by the GL mask bits, e.g. 16640 for colour and depth. The clear
	 * colour is read from clearColor at offset (four values, RGBA).
	 */
	public void clearBuffer(int mask, float clearDepth, float[] clearColor, int offset, int clearStencil);

}
