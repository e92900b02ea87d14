/*
 * Plain JUnit tests of AnimationEditor with the game built from java.lang.reflect.Proxy objects.
 * GameInator answers getLevelManager with a LevelManager proxy, whose getAnimationFactory gives a
 * factory proxy returning a new LinearAnimation from every call; every other method returns null.
 * The editor, object and game are instance fields, so each test starts from new ones.
 */
package com.symerex.rocketmania.objects.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.AnimationFactory;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.animation.LinearAnimation;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.LinkedList;

import org.junit.Test;

/**
 * The animation editor's rotate animation and the deleting of an animation, on an object of a
 * game whose animation factory hands out linear animations.
 */
public class AnimationEditorTest {

	private final AnimationEditor editor = new AnimationEditor();
	private final MovingObject object = new MovingObject();

	/**
	 * Answers the one method with the given name with a fixed object and every other with null; a
	 * method with a primitive return type would fail to unbox that null.
	 */
	private static <T> T proxy(Class<T> type, String name, Object answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getName().equals(name) ? answer : null));
	}

	/**
	 * Any factory method, whatever its arguments, yields a fresh LinearAnimation.
	 */
	private final GameInator game = proxy(GameInator.class, "getLevelManager", proxy(LevelManager.class,
			"getAnimationFactory", Proxy.newProxyInstance(AnimationFactory.class.getClassLoader(),
					new Class<?>[] { AnimationFactory.class }, (proxy, method, args) -> new LinearAnimation())));

	@Test
	public void aRotateAnimationTurnsTheObjectAndLeavesItsPlace() {
		// Type 134 is passed in here and read back from the animation below.
		editor.startLinearEdit(game, object, 134);
		// A drag of 50 pixels: the start key turns by +10, the end key by -10.
		editor.touchMovement(game, 0.02f, null, new float[] { 50, 0 });
		// Advances one second; linearly 10 + (−10 − 10) × 1/5 = 6.
		object.anim[AnimationEditor.OBJECT_ANIMATION_INDEX].animate(1);
		assertEquals(134, object.anim[AnimationEditor.OBJECT_ANIMATION_INDEX].getAnimationType());
		// One second of five, from 10 to -10.
		assertEquals(6f, object.spriteRotateOffset[0], 1e-4f);
		// Only rotation changes: all four position offsets stay zero.
		assertArrayEquals(new float[4], object.spritePosOffset, 0f);
	}

	@Test
	public void aDeletedAnimationIsNotWritten() throws Exception {
		editor.startLinearEdit(game, object, 134);
		editor.deleteAnimation(game, object);
		assertNull(object.anim[AnimationEditor.OBJECT_ANIMATION_INDEX]);
		LinkedList<SpriteObject> objects = new LinkedList<SpriteObject>();
		objects.add(object);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Written for an 800 by 480 screen.
		editor.writeAnimations(objects, out, new int[] { 800, 480 });
		// The written text itself is the failure message, so a failing run shows what was written.
		assertFalse(out.toString(), out.toString().contains("6000"));
	}
}
