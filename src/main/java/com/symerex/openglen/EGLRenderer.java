/*
 * Renderer that also manages an EGL context: creates it from display and window, swaps buffers,
 * releases it.
 */
package com.symerex.openglen;

public interface EGLRenderer extends Renderer {

	public boolean swapBuffers();
	public Object createEGL(Object display, Object window) throws OpenGLENException;
	public void releaseEGL();
	public Object getEGLConfig();
	
}
