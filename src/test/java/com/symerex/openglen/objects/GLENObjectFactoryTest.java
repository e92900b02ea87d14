/*
 * Checks how GLENObjectFactory builds objects from a class name and keeps them in pools under
 * integer keys. Pools hand out distinct instances until they are empty and take released ones back
 * with their animation slots cleared. Unknown keys, objects from a destroyed pool and classes that
 * are not blit objects are rejected with IllegalArgumentException. The same file checks blit
 * sizing against the texture, per-object material copies, anchors, texture repeat, a few vector
 * helpers and particle sampling from an image served by PixelHandler.
 */
package com.symerex.openglen.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.symerex.openglen.animation.LinearAnimation;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.geometry.Vector2;
import com.symerex.openglen.geometry.Vector3;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.nibbler.InputStreamResolver;
import com.symerex.openglen.particles.ParticleBitmapData;
import com.symerex.openglen.particles.ParticleUtils;
import com.symerex.openglen.texture.Texture2D;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class GLENObjectFactoryTest {

	/**
	 * The factory builds objects from a class name, so this string is what gets passed.
	 */
	private static final String BLIT = GLBlitObject.class.getName();

	/**
	 * Only an IllegalArgumentException passes; any other exception propagates and fails the test.
	 */
	private static void assertThrows(Runnable r) {
		try {
			r.run();
			fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void blitPoolHandsOutItsInstancesAndTakesThemBackEmptied() {
		final GLENObjectFactory f = new GLENObjectFactory(null);
		// Key 7 holds two instances: a third get throws, as does a get under a key with no pool.
		f.createBlitObjectPool(BLIT, 7, 2, 1, 1.0f, 1.0f);
		GLBlitObject a = f.getObject(7);
		GLBlitObject b = f.getObject(7);
		assertNotSame(a, b);
		assertEquals(7, a.getKey());
		assertThrows(() -> f.getObject(7));
		assertThrows(() -> f.getObject(8));

		// The slots are emptied, so a reused object can be given new animations.
		a.anim[2] = new LinearAnimation();
		// Release clears the animation slots and returns the object to its pool; as the only free
		// instance, it is handed out next.
		f.releaseObject(a);
		assertNull(a.anim[2]);
		assertSame(a, f.getObject(7));

		// An unpooled object is reset but not taken into any pool.
		GLBlitObject loose = f.createBlitObject(BLIT, 1, 1.0f, 1.0f);
		loose.anim[0] = new LinearAnimation();
		f.releaseObject(loose);
		assertNull(loose.anim[0]);
		// Both pooled objects are out again, so the loose object did not join pool 7.
		assertThrows(() -> f.getObject(7));

		f.destroyPool(7);
		assertThrows(() -> f.getObject(7));
		// After destroyPool the key is unknown, and releasing an object from the destroyed pool
		// throws as well.
		assertThrows(() -> f.releaseObject(b));
		assertThrows(() -> f.createBlitObjectPool(String.class.getName(), 9, 1, 1, 1.0f, 1.0f));
	}

	@Test
	public void particlePoolGivesTheSameArraysAfterRelease() {
		GLENObjectFactory f = new GLENObjectFactory(null);
		// A pool under key 3 from which three arrays are taken, each holding up to 50 particles.
		f.createParticlesPool(GLParticleArray.class.getName(), 3, 3, 50, 4, false);
		// The level loader fetches every array once, lists them for drawing, then releases them all.
		GLParticleArray[] first = new GLParticleArray[3];
		for (int i = 0; i < 3; i++) {
			first[i] = f.getParticle(3);
			first[i].renderFlag = true;
			assertEquals(50 * 18, first[i].arrayBuffer.capacity());
			assertEquals(50, first[i].getMaxParticleCount());
		}
		for (GLParticleArray p : first) {
			f.releaseParticle(p);
			// Release clears the renderFlag that the loop above set on each array.
			assertFalse(p.renderFlag);
		}
		HashSet<GLParticleArray> again = new HashSet<GLParticleArray>();
		for (int i = 0; i < 3; i++) {
			again.add(f.getParticle(3));
		}
		// The second round yields the same three instances in some order, hence the set
		// comparison.
		assertEquals(new HashSet<GLParticleArray>(Arrays.asList(first)), again);
	}

	@Test
	public void everyObjectGetsItsOwnMaterial() {
		Texture2D t1 = new Texture2D(null, -1, 64, 32);
		Texture2D t2 = new Texture2D(null, -1, 16, 16);
		Material shared = new Material();
		shared.texture = new Texture2D[] { t1 };
		GLBlitObject a = new GLBlitObject();
		GLBlitObject b = new GLBlitObject();
		// set and setMaterial each take a copy, texture array included: changing a's diffuse and
		// texture leaves b and the shared material at diffuse 1.0 and t1.
		a.set(10, 10, 0x22, shared);
		b.setMaterial(shared);
		a.material.diffuse[0] = 0.5f;
		a.material.texture[0] = t2;
		assertEquals(1.0f, b.material.diffuse[0], 0);
		assertEquals(1.0f, shared.diffuse[0], 0);
		assertSame(t1, b.material.texture[0]);
		assertSame(t1, shared.texture[0]);
	}

	@Test
	public void sizesAnchorsAndTextureRepeat() {
		Texture2D tex = new Texture2D(null, -1, 64, 32);
		Material mat = new Material();
		mat.texture = new Texture2D[] { tex };
		GLENObjectFactory f = new GLENObjectFactory(null);

		// A negative size is a factor of the texture size; without a texture it is kept as given.
		GLBlitObject o = f.createBlitObject(BLIT, mat, 0x22, -2, -1);
		assertEquals(128, o.width, 0);
		assertEquals(32, o.height, 0);
		// The cull radius is half the diagonal: sqrt(128² + 32²) / 2, about 65.97.
		assertEquals(Math.sqrt(128 * 128 + 32 * 32) / 2, o.mCullRadius, 1e-3);
		GLBlitObject raw = f.createBlitObject(BLIT, new Material(), 0x11, -1, -1);
		assertEquals(-1, raw.width, 0);
		assertEquals(0x11, raw.mAnchor);

		// A flip keeps the sign and only the vertical anchor changes.
		o.setHeight(-32, 0x40);
		assertEquals(-32, o.height, 0);
		assertEquals(0x42, o.mAnchor);
		// getAnchor reads a 0x prefix as hex and anything else as decimal.
		assertEquals(0x41, GLBlitObject.getAnchor("0x41"));
		assertEquals(34, GLBlitObject.getAnchor("34"));

		// With a texture and no material the object still shows it, repeated over its size.
		GLBlitObject tiled = new GLBlitObject();
		tiled.set(128, 16, 0x22, null, tex);
		assertSame(tex, tiled.material.texture[0]);
		// 128 by 16 over a 64 by 32 texture repeats it twice across and half down, so u runs to 2
		// and v to 0.5.
		assertArrayEquals(new float[] { 0, 0.5f, 0, 0, 2, 0.5f, 2, 0 }, tiled.textureCoordinates, 0);
	}

	@Test
	public void vectorRotationAndZeroNormalize() {
		// Rotating within one array, as ReleaseCapsules does: (0,1) a quarter turn gives (-1,0).
		float[] v = { 0, 1, 9, 9 };
		// The source pair at index 0 is left intact while the result goes to index 2.
		Vector2.rotateZAxis(v, 0, v, 2, (float) (Math.PI / 2));
		assertArrayEquals(new float[] { 0, 1, -1, 0 }, v, 1e-6f);
		Vector3 zero = new Vector3();
		// A zero vector stays zero instead of turning into NaN from a division by length 0.
		zero.normalize();
		assertArrayEquals(new float[] { 0, 0, 0 }, zero.values, 0);
		float[] z2 = { 0, 0 };
		Vector3.normalize2D(z2, 0);
		assertArrayEquals(new float[] { 0, 0 }, z2, 0);
	}

	@Test
	public void imageSamplingSkipsTransparentPixelsAndCentres() {
		// 2x2 image: opaque red, transparent, opaque blue, half transparent white.
		final int[] pixels = { 0xffff0000, 0x00ffffff, 0xff0000ff, 0x80ffffff };
		BitmapHandler h = new PixelHandler(pixels, 2);
		// At full resolution over a 4 by 4 area the pixels are 2 units apart and centred by
		// subtracting 2, so the three visible pixels land at (-2,-2), (-2,0) and (0,0).
		ParticleBitmapData d = ParticleUtils.createPositionsAndColor2D(null, h, 4, 4, 3, 1, 1, 1.0f, 0.01f);
		assertArrayEquals(new float[] { -2, -2, -2, 0, 0, 0 }, d.position, 0);
		// Colours are RGB without alpha: red, blue, white. The half-transparent pixel is kept and
		// the transparent one skipped.
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 1, 1, 1 }, d.color, 0);
		assertEquals(4, d.width);
		// Half resolution takes every second pixel only.
		d = ParticleUtils.createPositionsAndColor2D(null, h, 2, 2, 3, 1, 1, 0.5f, 0.01f);
		// Only pixel (0,0) is sampled, giving one particle of two coordinates.
		assertEquals(2, d.position.length);
	}

	/** Serves pixels from an array, row by row. */
	private static class PixelHandler implements BitmapHandler {
		private final int[] mPixels;
		private final int mWidth;

		PixelHandler(int[] pixels, int width) {
			mPixels = pixels;
			mWidth = width;
		}

		public Object createBitmap(String name, InputStreamResolver r, int format) { return null; }
		public Object createBitmap(int w, int h, int format) { return null; }
		public Object createScaledBitmap(Object src, int w, int h, int format) { return null; }
		public void fill(Object img, int x, int y, int w, int h, float[] rgba) { }
		public void drawText(Object img, int x, int y, String text, int color, float size) { }
		public int getWidth(Object img) { return mWidth; }
		public int getHeight(Object img) { return mPixels.length / mWidth; }
		/**
		 * Row-major lookup: index y times width plus x, with the height taken as the array length
		 * divided by the width.
		 */
		public int getPixel(Object img, int x, int y) { return mPixels[y * mWidth + x]; }
		public void recycle(Object img) { }
	}
}
