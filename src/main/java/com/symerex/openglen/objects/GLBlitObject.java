package com.symerex.openglen.objects;

import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.texture.Texture2D;

/**
 * A textured quad: transform, size, anchor, material, texture coordinates and up to three
 * animations. The renderer draws it from these fields. The arrays are allocated once and never
 * replaced, so others may keep references to them.
 */
public class GLBlitObject implements PooledObject
{
	/**
	 * Anchor bits: 0x01, 0x02 and 0x04 select the horizontal anchor, 0x10, 0x20 and 0x40 the
	 * vertical one. 0x02 and 0x20 centre the quad on its position.
	 */
	protected static final int DEFAULT_ANCHOR = 0x22;
	protected static final int VERTICAL_ANCHOR_MASK = 0x70;

	/**
	 * [0..2] position, [4..6] offset of a child from its parent.
	 */
	public float[] position = new float[8];
	/**
	 * Rotation in radians about x, y and z.
	 */
	public float[] rotation = new float[4];
	public float[] scale = new float[] { 1, 1, 1, 1 };
	public Animation3D[] anim = new Animation3D[3];
	/**
	 * The object's own material, or null when the object has none.
	 */
	public Material material;
	/**
	 * Size of the quad. A negative value flips it.
	 */
	public float width;
	public float height;
	public boolean renderFlag;
	public int userId;
	public int mAnchor = DEFAULT_ANCHOR;
	/**
	 * Radius of the circle around the position that holds the quad at any rotation.
	 */
	public float mCullRadius;
	/**
	 * Pool key, NOT_POOLED_OBJECT for an object made outside a pool.
	 */
	public int key = NOT_POOLED_OBJECT;
	/**
	 * (s,t) pairs for the corners upper-left, lower-left, upper-right and lower-right.
	 */
	public float[] textureCoordinates = new float[] { 0, 1, 0, 0, 1, 1, 1, 0 };
	protected int mType;
	protected boolean mIsCulled;

	public GLBlitObject()
	{
	}

	/**
	 * Sets size and anchor and gives the object its own copy of mat, or no material when mat is
	 * null. The texture coordinates cover the texture once.
	 */
	public void set(float width, float height, int anchor, Material mat)
	{
		mAnchor = anchor;
		setMaterial(mat);
		setTextureCoordinates(0.0f, 0.0f, 1.0f, 1.0f);
		setVertices(width, height);
	}

	/**
	 * As set(width, height, anchor, mat), with tex as the first texture of the object's material
	 * (a new material when mat is null). The texture repeats over the size: a quad twice as wide
	 * as tex shows it twice across.
	 */
	public void set(float width, float height, int anchor, Material mat, Texture2D tex)
	{
		set(width, height, anchor, mat);
		if(material == null)
		{
			material = new Material();
		}
		if(material.texture == null || material.texture.length == 0)
		{
			material.texture = new Texture2D[] { tex };
		}
		else
		{
			material.texture[0] = tex;
		}
		setTextureCoordinates(0.0f, 0.0f, width / tex.getWidth(), height / tex.getHeight());
	}

	/**
	 * Gives the object its own copy of mat, with its own colour and texture arrays, so that
	 * changes to one object's material do not reach others made from the same definition.
	 */
	public void setMaterial(Material mat)
	{
		material = (mat != null) ? new Material(mat) : null;
	}

	public void setVertices(float width, float height)
	{
		this.width = width;
		this.height = height;
		updateCullRadius();
	}

	/**
	 * Sets the signed height, with verticalAnchor (0x10, 0x20 or 0x40) as the edge that stays in
	 * place; the horizontal anchor is kept.
	 */
	public void setHeight(float height, int verticalAnchor)
	{
		this.height = height;
		mAnchor = (mAnchor & ~VERTICAL_ANCHOR_MASK) | verticalAnchor;
		updateCullRadius();
	}

	/**
	 * Copies 8 floats from coordinates, starting at offset.
	 */
	public void setTextureCoordinates(float[] coordinates, int offset)
	{
		System.arraycopy(coordinates, offset, textureCoordinates, 0, 8);
	}

	protected void setTextureCoordinates(float s0, float t0, float s1, float t1)
	{
		float[] c = textureCoordinates;
		c[0] = s0; c[1] = t1;
		c[2] = s0; c[3] = t0;
		c[4] = s1; c[5] = t1;
		c[6] = s1; c[7] = t0;
	}

	protected void updateCullRadius()
	{
		mCullRadius = (float)Math.sqrt(width * width + height * height) / 2.0f;
	}

	/**
	 * Parses the anchor bits given after "anchor=", in decimal ("34") or hexadecimal ("0x22").
	 *
	 * @throws NumberFormatException when the text is not a number.
	 */
	public static int getAnchor(String anchor)
	{
		return Integer.decode(anchor.trim());
	}

	@Override
	public void createObject(Object data)
	{
		// Nothing to prepare: the arrays are made by the constructor and the size by set.
	}

	/**
	 * Resets the object for its next use from the pool. The animations were handed back by the
	 * caller; the slots are emptied so that the next user finds them free, and it is not culled
	 * until it is drawn again.
	 */
	@Override
	public void releaseObject()
	{
		for(int i = 0; i < anim.length; i++)
		{
			anim[i] = null;
		}
		mIsCulled = false;
	}

	@Override
	public void destroy()
	{
		for(int i = 0; i < anim.length; i++)
		{
			anim[i] = null;
		}
		material = null;
	}

	@Override
	public void setKey(int key)
	{
		this.key = key;
	}

	@Override
	public int getKey()
	{
		return key;
	}

	@Override
	public void setType(int type)
	{
		mType = type;
	}

	@Override
	public int getType()
	{
		return mType;
	}
}
