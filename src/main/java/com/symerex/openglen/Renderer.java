package com.symerex.openglen;

import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.objects.GLParticleArray;
import com.symerex.openglen.primitive.Projection;
import com.symerex.openglen.texture.TextureHandler;

import java.util.LinkedList;

/**
 * Draws the game's objects each frame, between beginFrame and endFrame. Besides drawing it owns
 * the frame timing, the render state and the image and texture handlers.
 */
public interface Renderer {

	/**
	 * The renderer's own frame timing; the same instance is updated every frame.
	 */
	public ProfileInfo getProfileInfo();
	/**
	 * The live render state, changed in place by the caller.
	 */
	public RenderSetting getRenderSetting();
	public GraphicsUtilities getGraphicsUtilities();
	/**
	 * Projection values are in pixels, in Projection's index order.
	 */
	public void setProjection(Projection projection);
	/**
	 * Orthogonal projection from six values at offset: left, right, bottom, top, near, far.
	 */
	public void setOrthogonalProjection(float[] values, int offset);
	public void beginFrame();
	public void endFrame();
	public void renderGLBlitObjects(LinkedList<GLBlitObject> objects);
	public void renderGLParticleArray(LinkedList<GLParticleArray> particles);
	/**
	 * The viewport as {x0, y0, x1, y1} in pixels, e.g. {0, 0, 800, 480}.
	 */
	public int[] getViewPort();
	/**
	 * The visible area as {x, y, width, height}.
	 */
	public float[] getScreenBounds();
	public BitmapHandler getBitmapHandler();
	public TextureHandler getTextureHandler();

}
