/*
 * Writes level sections into a byte stream with the level editor's writers, puts a fixed header in
 * front, and reads the result back through ObjectLoader to check that each value survives the
 * round trip. The helper read drives the loader in the same order every test here uses: header
 * check, load, then animation coordinate fixing. Proxies that answer null stand in for image and
 * texture handling. Objects are written at pixel positions and come back as fractions of the 800
 * by 480 screen. Two tests feed hand-written level text instead, one of them handed out across two
 * streams.
 */
package com.symerex.gameengine.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symerex.gameengine.SuperLevelManager;
import com.symerex.gameengine.level.ObjectDefinition;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.animation.LinearAnimation;
import com.symerex.openglen.nibbler.J2SEInputStreamResolver;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.texture.TextureHandler;
import com.symerex.rocketmania.objects.editor.GroupHandler;
import com.symerex.rocketmania.objects.editor.LevelEditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/**
 * What the level editor writes, read back by the loader that reads level files: a saved level
 * must load as it was edited.
 */
public class LevelWriterTest {

	/**
	 * Passed to ObjectLoader as both of its size arguments and to the writers, so a pixel position
	 * divided by it gives the fraction read back: 400 of 800 is 0.5, 120 of 480 is 0.25.
	 */
	private static final int[] SCREEN = { 800, 480 };
	private static final float EPS = 1e-3f;

	/**
	 * Builds an object for the given interface whose every method returns null; the cast from the
	 * proxy to T is unchecked, hence the suppression.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T none(Class<T> type) {
		// A stub method whose return type is primitive throws NullPointerException when called,
		// because the proxy cannot unbox null; only void and reference-returning methods are
		// answered.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> null);
	}

	/** Loads a written level body behind a header, as a level file that links it would. */
	private static ObjectLoader read(ByteArrayOutputStream body, SuperLevelManager manager) throws Exception {
		// Images and textures go to null-answering stubs, so loading never depends on real
		// bitmaps.
		ObjectLoader loader = new ObjectLoader(new J2SEInputStreamResolver(""), none(BitmapHandler.class),
				none(TextureHandler.class), manager, SCREEN, SCREEN);
		// The same header opens the image test below; here only the body written by the test
		// follows it, read as one stream.
		String header = "asci\n1\n8193\nwritten\nlevel\n-\n0,0,1,1,0,-5,10\n519,16640,0,1,0,1,0,0,0,1\n";
		// The concatenation calls ByteArrayOutputStream.toString, which decodes with the platform
		// charset, and getBytes encodes back with that same charset.
		loader.setInputStream(new ByteArrayInputStream((header + body).getBytes()));
		// The header is checked before load reads the level, and fixAnimationCoordinates runs only
		// after load, on animations it has already filled in; every assertion sees values after
		// this last step.
		loader.validateHeader();
		loader.load();
		loader.fixAnimationCoordinates();
		return loader;
	}

	/**
	 * Builds a two-target linear animation running from start to end between time 0 and 5 and
	 * looping for ever (-1). Neither target is relative, and both are ping-pong.
	 */
	private static LinearAnimation animation(int target, float[] start, float[] end) {
		LinearAnimation anim = new LinearAnimation();
		anim.setup(new float[4], 0, start, end, new float[] { 0, 0 }, new float[] { 5, 5 }, -1,
				new boolean[2], new boolean[] { true, true });
		anim.setAnimationType(target);
		// This key is not what the loaded animation is filed under: read-back finds each one by
		// its hashtable key, 6000 or 6001, as an Integer.
		anim.setKey(10000);
		return anim;
	}

	@Test
	public void positionAndRotationAnimationsReadBackAsWritten() throws Exception {
		Hashtable<String, LinearAnimation> animations = new Hashtable<String, LinearAnimation>();
		// Values of both signs are used, so a lost minus or a scale left unapplied on reading
		// would show in the comparisons below.
		animations.put("6000", animation(133, new float[] { -100, 12 }, new float[] { 100, -12 }));
		animations.put("6001", animation(134, new float[] { 0, 0.5f }, new float[] { 3.1f, -0.5f }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the animations section is written, so after the header the loader finds nothing
		// else.
		LevelLoader.writeLinearAnimations(out, animations, SCREEN);

		Hashtable<Integer, LoadedAnimation> loaded = read(out, new SuperLevelManager()).getAnimations();
		LoadedLinearAnimation position = (LoadedLinearAnimation) loaded.get(6000);
		assertEquals(133, position.getTarget());
		// Loop count, end times and ping-pong come from animation(): -1, 5 for each target, and
		// true.
		assertEquals(-1, position.getLoopCount());
		assertArrayEquals(new float[] { -100, 12 }, position.getStartValues(), EPS);
		assertArrayEquals(new float[] { 100, -12 }, position.getEndValues(), EPS);
		assertArrayEquals(new float[] { 5, 5 }, position.getEndTime(), EPS);
		assertTrue(position.isPingPong(1));
		// A rotation offset is in radians, not screen fractions.
		LoadedLinearAnimation rotation = (LoadedLinearAnimation) loaded.get(6001);
		assertEquals(134, rotation.getTarget());
		assertArrayEquals(new float[] { 0, 0.5f }, rotation.getStartValues(), EPS);
		assertArrayEquals(new float[] { 3.1f, -0.5f }, rotation.getEndValues(), EPS);
	}

	/**
	 * Makes a MovingObject with a pixel position, optional data and the screen size. mScreenSize
	 * is set in an instance initializer of an anonymous subclass, so it is in place before the
	 * fields below are assigned.
	 */
	private static MovingObject object(int id, float x, float y, float[] data) {
		MovingObject object = new MovingObject() {
			{
				mScreenSize = SCREEN;
			}
		};
		object.userId = id;
		object.spritePos[0] = x;
		object.spritePos[1] = y;
		object.mCullRadius = 16;
		object.setData(data);
		return object;
	}

	/**
	 * Flattens the object ids of all definitions in list order; a repeated id is kept each time,
	 * so the size counts objects, not distinct ids.
	 */
	private static List<Integer> ids(List<? extends ObjectDefinition> lines) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ObjectDefinition line : lines)
			for (int id : line.getObjectID())
				ids.add(id);
		return ids;
	}

	@Test
	public void parametersPropertiesAndObjectsReadBackAsWritten() throws Exception {
		// All four sections go into one stream in this order: parameters, properties, frame
		// objects, position objects. One load reads them all back.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Hashtable<String, float[]> parameters = new Hashtable<String, float[]>();
		parameters.put("world", new float[] { 0.5f, 0, 0 });
		parameters.put("goal", new float[] { 75, 3, 10 });
		LevelLoader.writeParameters(out, parameters);
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("mod", "title.mod");
		LevelLoader.writeProperties(out, properties);
		// On the screen: an animated, turned asteroid and a capsule without data.
		LinkedList<SpriteObject> frame = new LinkedList<SpriteObject>();
		// Pixel positions become screen fractions on read: (400, 120) gives (0.5, 0.25) and (640,
		// 240) gives (0.8, 0.5).
		frame.add(object(501, 400, 120, new float[] { 6000, 0, 0.5f }));
		frame.add(object(500, 640, 240, null));
		LevelLoader.writeFrameObjects(null, out, frame, 0, 10);
		// Beyond it: a capsule and an asteroid grouped, and a time pickup between them.
		GroupHandler group = new GroupHandler();
		LinkedList<SpriteObject> beyond = new LinkedList<SpriteObject>();
		beyond.add(object(500, 1000, 100, null));
		beyond.add(object(502, 1200, 200, null));
		beyond.add(object(501, 1010, 300, null));
		// Objects 500 and 501 share group 0 while 502 stays out of any group, so the lines written
		// are the group and 502 on its own.
		group.addObject(0, beyond.get(0));
		group.addObject(0, beyond.get(2));
		LevelEditor.writePositionObjects(null, out, beyond, 10, SCREEN, group);

		SuperLevelManager manager = new SuperLevelManager();
		ObjectLoader loaded = read(out, manager);
		// Properties land in the manager passed to read, not on the loader.
		assertEquals("title.mod", manager.getProperty("mod"));
		assertArrayEquals(new float[] { 0.5f, 0, 0 }, loaded.getFloatParameter("world"), EPS);
		assertArrayEquals(new float[] { 75, 3, 10 }, loaded.getFloatParameter("goal"), EPS);
		// Both frame objects fit in one definition, with ids in list order: 501, then 500.
		ObjectDefinition objects = loaded.getFrameTimedObjects().get(0);
		assertArrayEquals(new int[] { 501, 500 }, objects.getObjectID());
		assertArrayEquals(new float[] { 0.5f, 0.25f }, objects.getPositions()[0].point, EPS);
		// The data array reads back as written.
		assertArrayEquals(new float[] { 6000, 0, 0.5f }, objects.getData(0), EPS);
		assertArrayEquals(new float[] { 0.8f, 0.5f }, objects.getPositions()[1].point, EPS);
		// The group is one line, and every object is there.
		assertEquals(2, loaded.getWorldPositionObjects().size());
		List<Integer> ids = ids(loaded.getWorldPositionObjects());
		// Three ids over two lines: 500 and 501 from the group, and 502 alone.
		assertEquals(3, ids.size());
		assertTrue(ids.toString(), ids.contains(502));
		// The group's line comes first and keeps the order in which objects were added to the
		// group.
		assertArrayEquals(new int[] { 500, 501 }, loaded.getWorldPositionObjects().get(0).getObjectID());
	}

	@Test
	public void oneObjectOnALineOfAHundredIsWritten() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LinkedList<SpriteObject> frame = new LinkedList<SpriteObject>();
		frame.add(object(500, 640, 240, null));
		LevelLoader.writeFrameObjects(null, out, frame, 0, 100);
		assertArrayEquals(new int[] { 500 }, read(out, new SuperLevelManager()).getFrameTimedObjects().get(0).getObjectID());
	}

	@Test
	public void aLevelHandedOutInPiecesWithABracketedProjectionAndAnObjectWithoutDataLoadsWhole() throws Exception {
		// Differs from the header used above only on the projection line, which is bracketed and
		// has its fourth and fifth values swapped.
		String head = "asci\n1\n8193\nwritten\nlevel\n-\n[0,0,1,0,1,-5,10]\n519,16640,0,1,0,1,0,0,0,1\n";
		// A hand-written body with one object whose position is already in screen fractions, with
		// no data after it.
		String body = "3000\n1\n0 1 500:0.5,0.25\n";
		ObjectLoader loader = new ObjectLoader(new J2SEInputStreamResolver(""), none(BitmapHandler.class),
				none(TextureHandler.class), new SuperLevelManager(), SCREEN, SCREEN);
		// As from a network or a zip file, the stream hands out one piece at a time.
		loader.setInputStream(new SequenceInputStream(new ByteArrayInputStream(head.getBytes()), new ByteArrayInputStream(body.getBytes())));
		loader.validateHeader();
		loader.load();
		// Top above bottom: still one screen wide and high.
		assertArrayEquals(new float[] { 1, 1, 15 }, loader.getProjection().getProjectionSize(), EPS);
		ObjectDefinition objects = loader.getFrameTimedObjects().get(0);
		// An object written without data reads back with null data rather than an empty array.
		assertNull(objects.getData(0));
		assertArrayEquals(new float[] { 0.5f, 0.25f }, objects.getPositions()[0].point, EPS);
	}

	@Test
	public void textDrawnIntoACreatedImageIsDrawnAgainWhenItsTextureIsRestored() throws Exception {
		final List<String> drawn = new ArrayList<String>();
		// Creating a bitmap yields a fresh placeholder, its size is 64 by 64, and each drawText
		// call records its fourth argument, the text; every other call returns null.
		BitmapHandler images = (BitmapHandler) Proxy.newProxyInstance(BitmapHandler.class.getClassLoader(),
				new Class<?>[] { BitmapHandler.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "createBitmap": return new Object();
						case "getWidth": case "getHeight": return 64;
						// No break is needed: drawText is the last case, so control leaves the
						// switch and returns null.
						case "drawText": drawn.add((String) args[3]);
					}
					return null;
				});
		ObjectLoader loader = new ObjectLoader(new J2SEInputStreamResolver(""), images, none(TextureHandler.class),
				new SuperLevelManager(), SCREEN, SCREEN);
		// After the header, the body creates an image, draws quoted text into it and builds a
		// texture on it.
		String level = "asci\n1\n8193\nwritten\nlevel\n-\n0,0,1,1,0,-5,10\n519,16640,0,1,0,1,0,0,0,1\n"
				+ "1000\n1\n7\ncreate,0.1,0.1\n3002\n1\n7,0.5,0.5,-1,0.1 \"HI\"\n1001\n1\nt\n7,9729,9729,33071,33071,6408,5121\n";
		loader.setInputStream(new ByteArrayInputStream(level.getBytes()));
		loader.validateHeader();
		loader.load();
		// Load draws the text once; restoring the textures must draw it again, so two identical
		// strings are recorded.
		loader.restoreTextures(null);
		assertEquals(2, drawn.size());
		assertEquals(drawn.get(0), drawn.get(1));
	}
}
