package com.symerex.openglen.texture;

/**
 * A texture made from an image. It keeps the image until the image has been uploaded, its pixel
 * size, the name a TextureHandler gave it, and the GL parameters to upload it with.
 */
public class Texture2D
{
	/**
	 * Id of the image the texture was made from, so that the image can be loaded again when the
	 * texture must be restored. -1 until set.
	 */
	public int sourceRef = -1;

	protected Object mData;
	protected int mWidth;
	protected int mHeight;
	protected int mTextureName;
	protected int mTextureUnit;
	protected int mMinFilter;
	protected int mMagFilter;
	protected int mWrapS;
	protected int mWrapT;
	protected int mFormat;
	protected int mType;
	/**
	 * True while parameters were set that no upload has applied yet.
	 */
	protected boolean mParamsChanged;

	/**
	 * @param bitmap the image, as the BitmapHandler created it.
	 * @param name the texture name, -1 for none yet.
	 * @param width the image width in pixels.
	 * @param height the image height in pixels.
	 */
	public Texture2D(Object bitmap, int name, int width, int height)
	{
		mData = bitmap;
		mTextureName = name;
		mWidth = width;
		mHeight = height;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	/**
	 * @return the image, or null once it was recycled after upload.
	 */
	public Object getTextureData()
	{
		return mData;
	}

	public void setData(Object data)
	{
		mData = data;
	}

	public int getTextureName()
	{
		return mTextureName;
	}

	/**
	 * Set by the TextureHandler on upload; (-1, 0) marks the texture as not uploaded.
	 */
	public void setTextureName(int name, int unit)
	{
		mTextureName = name;
		mTextureUnit = unit;
	}

	public void setTextureFilter(int minFilter, int magFilter)
	{
		mMinFilter = minFilter;
		mMagFilter = magFilter;
		mParamsChanged = true;
	}

	public void setTextureWrap(int wrapS, int wrapT)
	{
		mWrapS = wrapS;
		mWrapT = wrapT;
		mParamsChanged = true;
	}

	public void setFormatAndType(int format, int type)
	{
		mFormat = format;
		mType = type;
		mParamsChanged = true;
	}

	/**
	 * Marks the parameters as applied. They are kept, so a later upload uses them again.
	 */
	public void clearCurrentTexParams()
	{
		mParamsChanged = false;
	}
}
