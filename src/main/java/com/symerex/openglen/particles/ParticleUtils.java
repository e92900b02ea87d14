package com.symerex.openglen.particles;

import com.symerex.openglen.nibbler.BitmapHandler;

/**
 * Turns images into particle data.
 */
public class ParticleUtils
{
	/**
	 * Samples an image into one particle per visible sample. Samples are taken every
	 * 1 / resolution pixels across and down, so resolution 1 samples every pixel and 0.5 every
	 * second one. A sample whose alpha (0..1) is not above alphaThreshold gives no particle.
	 * Positions are relative to the pixel (centerX, centerY) and scaled so that the whole image
	 * spans width x height; y grows downwards as in the image. Colours are colorComponents values
	 * per particle in 0..1: red, green, blue and, for 4, alpha.
	 *
	 * @return data whose width and height are the given size, in the units of the positions.
	 * @throws IllegalArgumentException when resolution is not positive.
	 */
	public static ParticleBitmapData createPositionsAndColor2D(Object image, BitmapHandler handler,
			float width, float height, int colorComponents, int centerX, int centerY,
			float resolution, float alphaThreshold)
	{
		if(!(resolution > 0.0f))
		{
			throw new IllegalArgumentException("Invalid resolution: " + resolution);
		}
		int imageWidth = handler.getWidth(image);
		int imageHeight = handler.getHeight(image);
		float step = 1.0f / resolution;
		int columns = (int)Math.ceil(imageWidth / step);
		int rows = (int)Math.ceil(imageHeight / step);
		float xScale = width / imageWidth;
		float yScale = height / imageHeight;

		// First pass counts the particles, the second fills them in.
		int count = 0;
		for(int row = 0; row < rows; row++)
		{
			for(int column = 0; column < columns; column++)
			{
				if(alpha(handler.getPixel(image, (int)(column * step), (int)(row * step))) > alphaThreshold)
				{
					count++;
				}
			}
		}

		ParticleBitmapData data = new ParticleBitmapData(count);
		data.color = new float[colorComponents * count];
		data.width = (int)width;
		data.height = (int)height;
		int p = 0;
		int c = 0;
		for(int row = 0; row < rows; row++)
		{
			int y = (int)(row * step);
			for(int column = 0; column < columns; column++)
			{
				int x = (int)(column * step);
				int argb = handler.getPixel(image, x, y);
				if(alpha(argb) > alphaThreshold)
				{
					data.position[p++] = (x - centerX) * xScale;
					data.position[p++] = (y - centerY) * yScale;
					data.color[c++] = ((argb >>> 16) & 0xff) / 255.0f;
					data.color[c++] = ((argb >>> 8) & 0xff) / 255.0f;
					data.color[c++] = (argb & 0xff) / 255.0f;
					if(colorComponents == 4)
					{
						data.color[c++] = alpha(argb);
					}
				}
			}
		}
		return data;
	}

	private static float alpha(int argb)
	{
		return (argb >>> 24) / 255.0f;
	}
}
