package com.symerex.openglen.texture;

import com.symerex.openglen.OpenGLENException;

/**
 * Uploads textures and frees their names; obtained from the Renderer.
 */
public interface TextureHandler
{
	/**
	 * Uploads the texture's image on the given texture unit and gives the texture its name.
	 */
	public void prepareTexture(int unit, Texture2D texture) throws OpenGLENException;

	/**
	 * Frees n texture names read from names, starting at offset.
	 */
	public void deleteTextures(int n, int[] names, int offset);
}
