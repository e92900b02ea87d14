package com.symerex.openglen.geometry;

import com.symerex.openglen.texture.Texture2D;

/**
 * Surface description of a drawn object: shading mode, colours, blend factors and textures.
 * A shading of -1 means the object is not drawn.
 */
public class Material
{
	public int materialShading;
	/**
	 * RGBA colours. Components may exceed 1, e.g. a highlight of {1.5, 1.5, 1.5, 1}.
	 */
	public float[] ambient = new float[] { 1, 1, 1, 1 };
	public float[] diffuse = new float[] { 1, 1, 1, 1 };
	public float[] specular = new float[] { 0, 0, 0, 1 };
	public float power;
	/**
	 * GL blend factors, GL_ONE and GL_ZERO until set.
	 */
	public int srcBlend = 1;
	public int dstBlend = 0;
	/**
	 * May be null for an untextured material.
	 */
	public Texture2D[] texture;
	public float xBlurFactor;
	public float yBlurFactor;

	public Material()
	{
	}

	/**
	 * Copies another material. Colour arrays and the texture array are new arrays, so changing a
	 * colour or replacing a texture slot of the copy leaves the original as it was; the textures
	 * themselves are shared.
	 */
	public Material(Material other)
	{
		materialShading = other.materialShading;
		ambient = other.ambient.clone();
		diffuse = other.diffuse.clone();
		specular = other.specular.clone();
		power = other.power;
		srcBlend = other.srcBlend;
		dstBlend = other.dstBlend;
		if(other.texture != null)
			texture = other.texture.clone();
		xBlurFactor = other.xBlurFactor;
		yBlurFactor = other.yBlurFactor;
	}

	public void setAmbient(float r, float g, float b, float a)
	{
		ambient[0] = r;
		ambient[1] = g;
		ambient[2] = b;
		ambient[3] = a;
	}

	public void setDiffuse(float r, float g, float b, float a)
	{
		diffuse[0] = r;
		diffuse[1] = g;
		diffuse[2] = b;
		diffuse[3] = a;
	}

	public void setSpecular(float r, float g, float b, float a)
	{
		specular[0] = r;
		specular[1] = g;
		specular[2] = b;
		specular[3] = a;
	}

	/**
	 * Copies four floats from rgba, starting at offset, into diffuse.
	 */
	public void setDiffuseRGBA(float[] rgba, int offset)
	{
		System.arraycopy(rgba, offset, diffuse, 0, 4);
	}

	public void setBlendFunc(int src, int dst)
	{
		srcBlend = src;
		dstBlend = dst;
	}
}
