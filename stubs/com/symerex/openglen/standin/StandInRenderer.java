package com.symerex.openglen.standin;

import android.graphics.Rect;

import com.symerex.openglen.EGLRenderer;
import com.symerex.openglen.GraphicsUtilities;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.ProfileInfo;
import com.symerex.openglen.RenderSetting;
import com.symerex.openglen.android.AndroidBitmapHandler;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.objects.GLParticleArray;
import com.symerex.openglen.primitive.Projection;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.texture.TextureHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the OpenGL ES renderer: it draws nothing. It keeps what each frame was asked to
 * draw, one line per blit object or particle array, and publishes the last complete frame through
 * getLastFrame. It times real frames for ProfileInfo, waiting in swapBuffers as a display's
 * vertical sync would (60 frames a second), hands out real Android bitmaps, gives textures names,
 * and takes its viewport and screen bounds from the surface frame passed to createEGL.
 */
public class StandInRenderer implements EGLRenderer {

	public static final long FRAME_NANOS = 1000000000L / 60;

	private static volatile List<String> sLastFrame = Collections.emptyList();
	private static volatile int sFrameCount;

	protected ProfileInfo mProfileInfo = new ProfileInfo();
	protected RenderSetting mRenderSetting = new RenderSetting();
	protected BitmapHandler mBitmapHandler = new AndroidBitmapHandler();
	protected TextureHandler mTextureHandler = new NamingTextureHandler();
	protected GraphicsUtilities mGraphicsUtilities = new GraphicsUtilities() {
		public void clearBuffer(int mask, float clearDepth, float[] clearColor, int offset, int clearStencil) {
		}
	};
	protected int[] mViewPort = new int[4];
	protected float[] mScreenBounds = new float[4];
	protected List<String> mFrame = new ArrayList<String>();
	protected long mLastSwap;

	public StandInRenderer() {
		sLastFrame = Collections.emptyList();
		sFrameCount = 0;
	}

	/**
	 * What the last complete frame drew, in drawing order. Each blit object reads
	 * "Class id=N texture=N image=N x=X y=Y w=W h=H", where id is its userId (the definition it
	 * was made from) and x, y its position with a child's offset added, then " rot=R" when it is
	 * turned (radians), " scale=X,Y" when it is scaled, " colour=R,G,B,A" when its diffuse
	 * colour is not opaque white, " shading=N" when its shading is not the plain 1 (7 blurs),
	 * " frame=N" when it shows one cell of its texture, and " hidden" when its renderFlag is
	 * false; each particle array reads "particles texture=N max=N", with " hidden" likewise; an
	 * orthogonal projection that a frame sets reads "orthogonal projection left=L right=R
	 * bottom=B top=T" (pixels of the world that the screen shows).
	 * texture is the texture name (-1 for none), image the id of the image it was made from.
	 */
	public static List<String> getLastFrame() {
		return sLastFrame;
	}

	/**
	 * Frames completed by the current renderer.
	 */
	public static int getFrameCount() {
		return sFrameCount;
	}

	public ProfileInfo getProfileInfo() {
		return mProfileInfo;
	}

	public RenderSetting getRenderSetting() {
		return mRenderSetting;
	}

	public GraphicsUtilities getGraphicsUtilities() {
		return mGraphicsUtilities;
	}

	public void setProjection(Projection projection) {
	}

	public void setOrthogonalProjection(float[] values, int offset) {
		mFrame.add(String.format(Locale.US, "orthogonal projection left=%.0f right=%.0f bottom=%.0f top=%.0f",
				values[offset], values[offset + 1], values[offset + 2], values[offset + 3]));
	}

	public void beginFrame() {
		mFrame = new ArrayList<String>();
		// The first frame is timed from its start.
		if (mLastSwap == 0) {
			mLastSwap = System.nanoTime();
		}
	}

	public void endFrame() {
		sLastFrame = Collections.unmodifiableList(mFrame);
		sFrameCount++;
	}

	public void renderGLBlitObjects(LinkedList<GLBlitObject> objects) {
		for (GLBlitObject blit : objects) {
			Texture2D texture = (blit.material != null && blit.material.texture != null) ? blit.material.texture[0] : null;
			// A child's offset is turned and scaled with it.
			float[] p = blit.position;
			double cos = Math.cos(blit.rotation[2]);
			double sin = Math.sin(blit.rotation[2]);
			float ox = p[4] * blit.scale[0];
			float oy = p[5] * blit.scale[1];
			StringBuilder line = new StringBuilder(String.format(Locale.US, "%s id=%d texture=%d image=%d x=%.1f y=%.1f w=%.1f h=%.1f",
					blit.getClass().getSimpleName(), blit.userId,
					texture != null ? texture.getTextureName() : -1,
					texture != null ? texture.sourceRef : -1,
					p[0] + ox * cos - oy * sin, p[1] + ox * sin + oy * cos, blit.width, blit.height));
			if (blit.rotation[2] != 0) {
				line.append(String.format(Locale.US, " rot=%.2f", blit.rotation[2]));
			}
			if (blit.scale[0] != 1 || blit.scale[1] != 1) {
				line.append(String.format(Locale.US, " scale=%.2f,%.2f", blit.scale[0], blit.scale[1]));
			}
			float[] d = blit.material != null ? blit.material.diffuse : null;
			if (d != null && (d[0] != 1 || d[1] != 1 || d[2] != 1 || d[3] != 1)) {
				line.append(String.format(Locale.US, " colour=%.2f,%.2f,%.2f,%.2f", d[0], d[1], d[2], d[3]));
			}
			if (blit.material != null && blit.material.materialShading != 1) {
				line.append(" shading=").append(blit.material.materialShading);
			}
			// A texture cut into a grid of cells (a frame animation) shows one cell: its index,
			// counted row by row from texture coordinate 0,0.
			float[] c = blit.textureCoordinates;
			float cellWidth = c[4] - c[0];
			float cellHeight = c[1] - c[3];
			if (cellWidth > 0 && cellHeight > 0 && c[0] >= 0 && c[4] <= 1 && c[3] >= 0 && c[1] <= 1
					&& (cellWidth < 0.999f || cellHeight < 0.999f)) {
				int columns = Math.round(1 / cellWidth);
				line.append(" frame=").append(Math.round(c[3] / cellHeight) * columns + Math.round(c[0] / cellWidth));
			}
			mFrame.add(line.append(blit.renderFlag ? "" : " hidden").toString());
		}
	}

	public void renderGLParticleArray(LinkedList<GLParticleArray> particles) {
		for (GLParticleArray array : particles) {
			Texture2D texture = (array.material.texture != null) ? array.material.texture[0] : null;
			mFrame.add(String.format(Locale.US, "particles texture=%d max=%d%s",
					texture != null ? texture.getTextureName() : -1,
					array.getMaxParticleCount(),
					array.renderFlag ? "" : " hidden"));
		}
	}

	/**
	 * {0, 0, width, height} of the surface.
	 */
	public int[] getViewPort() {
		return mViewPort;
	}

	/**
	 * {0, 0, width, height} of the surface.
	 */
	public float[] getScreenBounds() {
		return mScreenBounds;
	}

	public BitmapHandler getBitmapHandler() {
		return mBitmapHandler;
	}

	public TextureHandler getTextureHandler() {
		return mTextureHandler;
	}

	/**
	 * Waits out the rest of the frame time, then records the frame's length in microseconds.
	 */
	public boolean swapBuffers() {
		long wait = mLastSwap + FRAME_NANOS - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
		long now = System.nanoTime();
		mProfileInfo.addFrameTicks((int) ((now - mLastSwap) / 1000));
		mLastSwap = now;
		return true;
	}

	/**
	 * @param display the surface frame, an android.graphics.Rect.
	 * @param window the surface holder, returned as the surface drawn to.
	 */
	public Object createEGL(Object display, Object window) throws OpenGLENException {
		if (!(display instanceof Rect)) {
			throw new OpenGLENException("The display must be the surface frame.");
		}
		Rect frame = (Rect) display;
		mViewPort[0] = 0;
		mViewPort[1] = 0;
		mViewPort[2] = frame.width();
		mViewPort[3] = frame.height();
		mScreenBounds[0] = 0;
		mScreenBounds[1] = 0;
		mScreenBounds[2] = frame.width();
		mScreenBounds[3] = frame.height();
		return window;
	}

	public void releaseEGL() {
	}

	/**
	 * There is no EGL configuration.
	 */
	public Object getEGLConfig() {
		return null;
	}

	/**
	 * Gives each uploaded texture a new name; names are never reused, so deleting frees nothing.
	 */
	protected static class NamingTextureHandler implements TextureHandler {
		protected int mNextName = 1;

		public void prepareTexture(int unit, Texture2D texture) throws OpenGLENException {
			if (texture.getTextureData() == null) {
				throw new OpenGLENException("Texture has no image to upload.");
			}
			texture.setTextureName(mNextName++, unit);
		}

		public void deleteTextures(int n, int[] names, int offset) {
		}
	}
}
