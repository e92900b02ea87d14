package com.symerex.openglen.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.nibbler.InputStreamResolver;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images as android.graphics.Bitmap, decoded by BitmapFactory at their real size. Loaded images
 * are mutable, so text and fills can be drawn into them as into created ones.
 */
public class AndroidBitmapHandler implements BitmapHandler {

	public static final int FORMAT_ARGB8888 = 28672;
	public static final int FORMAT_ARGB4444 = 28673;
	public static final int FORMAT_RGB565 = 28674;

	public Object createBitmap(String name, InputStreamResolver resolver, int format) throws IOException {
		// The resolver handles the direct prefix itself.
		InputStream is = resolver.openInputStream(name);
		if (is == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = getConfig(format);
			options.inMutable = true;
			// Null when the stream holds no image that can be decoded.
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}

	public Object createBitmap(int width, int height, int format) {
		return Bitmap.createBitmap(width, height, getConfig(format));
	}

	public Object createScaledBitmap(Object source, int width, int height, int format) {
		// Always a new bitmap, even at the source's size, because the caller recycles the source.
		Bitmap result = Bitmap.createBitmap(width, height, getConfig(format));
		new Canvas(result).drawBitmap((Bitmap) source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	public void fill(Object image, int x, int y, int width, int height, float[] rgba) {
		Paint paint = new Paint();
		paint.setColor(Color.argb(toByte(rgba[3]), toByte(rgba[0]), toByte(rgba[1]), toByte(rgba[2])));
		// The colour replaces the pixels, alpha included, rather than blending over them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		new Canvas((Bitmap) image).drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * The text is centred on (x, y).
	 */
	public void drawText(Object image, int x, int y, String text, int color, float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		float baseline = y - (paint.ascent() + paint.descent()) / 2.0f;
		new Canvas((Bitmap) image).drawText(text, x, baseline, paint);
	}

	public int getWidth(Object image) {
		return ((Bitmap) image).getWidth();
	}

	public int getHeight(Object image) {
		return ((Bitmap) image).getHeight();
	}

	public int getPixel(Object image, int x, int y) {
		return ((Bitmap) image).getPixel(x, y);
	}

	public void recycle(Object image) {
		if (image != null) {
			((Bitmap) image).recycle();
		}
	}

	/**
	 * Unknown formats, such as the -1 of an unknown format name, decode as ARGB8888.
	 */
	protected static Bitmap.Config getConfig(int format) {
		switch (format) {
			case FORMAT_RGB565:
				return Bitmap.Config.RGB_565;
			case FORMAT_ARGB4444:
				return Bitmap.Config.ARGB_4444;
			default:
				return Bitmap.Config.ARGB_8888;
		}
	}

	/**
	 * A colour component in 0..1 as 0..255.
	 */
	private static int toByte(float component) {
		return (int) (component * 255.0f + 0.5f);
	}
}
