package com.symerex.openglen.nibbler;

import java.io.IOException;

/**
 * Creates and edits images for the platform; images are passed around as plain Objects.
 * Formats are 28672 (ARGB8888), 28673 (ARGB4444) and 28674 (RGB565).
 */
public interface BitmapHandler
{
	/**
	 * Loads an image through the resolver. A name starting with InputStreamResolver.DIRECT_PREFIX
	 * is opened without the resolver's path.
	 *
	 * @return the image, or null when it could not be decoded.
	 * @throws IOException when the resource can not be opened.
	 */
	public Object createBitmap(String name, InputStreamResolver resolver, int format) throws IOException;

	/**
	 * Creates a blank, fully transparent image.
	 */
	public Object createBitmap(int width, int height, int format);

	/**
	 * Creates a new image of exactly width x height from source; the source is left as it was.
	 */
	public Object createScaledBitmap(Object source, int width, int height, int format);

	/**
	 * Fills a rectangle with an RGBA colour whose components lie in 0..1.
	 */
	public void fill(Object image, int x, int y, int width, int height, float[] rgba);

	/**
	 * Draws text at (x, y) in an ARGB colour with the given text size in pixels.
	 */
	public void drawText(Object image, int x, int y, String text, int color, float size);

	public int getWidth(Object image);

	public int getHeight(Object image);

	/**
	 * @return the pixel at (x, y) as ARGB, 8 bits each.
	 */
	public int getPixel(Object image, int x, int y);

	/**
	 * Frees the image; it must not be used afterwards.
	 */
	public void recycle(Object image);
}
