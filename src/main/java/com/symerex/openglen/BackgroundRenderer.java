/*
 * Background lifecycle: set up with resources, factory and screen size, then render, then destroy
 * against a Renderer.
 */
package com.symerex.openglen;

import com.symerex.openglen.nibbler.InputStreamResolver;

public interface BackgroundRenderer {

	public void renderBackground(Renderer engine);
	public void setupBackground(Renderer engine, InputStreamResolver res, ObjectFactory factory,
			int screenWidth, int screenHeight);
	public void destroyBackground(Renderer engine);
	
}
