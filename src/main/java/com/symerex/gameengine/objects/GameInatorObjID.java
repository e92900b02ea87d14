/*
 * Integer type tags that the object constructors write into mType to identify their kind. The
 * game-object ids run from 1200 to 1210 without gaps, while the background id stands apart at
 * 1114.
 */
package com.symerex.gameengine.objects;

public interface GameInatorObjID {
	public static final int TOGGLE_OBJECT_ID = 1200;
	public static final int ASCIIFONT_OBJECT_ID = 1201;
	public static final int NUMBER_OBJECT_ID = 1202;
	public static final int SCORE_OBJECT_ID = 1203;
	public static final int SELECTABLE_OBJECT_ID = 1204;
	public static final int LIVES_OBJECT_ID = 1205;
	public static final int SPRITE_OBJECT_ID = 1206;
	public static final int CHILD_OBJECT_ID = 1207;
	public static final int MOVING_OBJ_ID = 1208;
	public static final int METER_OBJECT_ID = 1209;
	public static final int PROPERTY_TEXTURE_OBJECT_ID = 1210;

	public static final int BACKGROUND_OBJ_ID = 1114;
}
