/*
 * Holds one indexed draw list: 16-bit indices in a native-order direct buffer, a draw mode, a
 * count, an offset and a Material. Constructors can allocate a buffer of a given size, wrap an
 * existing buffer, or copy another list, making a new index buffer and a new Material from the
 * other's.
 */
package com.symerex.openglen.geometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class ElementList
{
	public Material material;
	public byte colourMode;
	public ShortBuffer indexBuffer = null;
	public int count;
	public int mode;
	public int offset;
	
	public ElementList()
	{
	}
	
	public ElementList(int max, int type)
	{
		mode = type;
		count = max;
		if(count>0)
			indexBuffer = ByteBuffer.allocateDirect(max*2).order(ByteOrder.nativeOrder()).asShortBuffer();
		material = new Material();
	}
	
	public ElementList(ElementList other)
	{
		colourMode = other.colourMode;
		mode = other.mode;
		count = other.count;
		offset = other.offset;
		// A list made from a buffer has no material.
		material = other.material != null ? new Material(other.material) : null;
		if(other.indexBuffer!=null)
		{
			indexBuffer = ByteBuffer.allocateDirect(other.indexBuffer.capacity()*2).order(ByteOrder.nativeOrder()).asShortBuffer();
			((Buffer) other.indexBuffer).rewind();
			copy(other.indexBuffer, indexBuffer);
		}
	}
	
	public ElementList(ShortBuffer buffer, int type)
	{
		indexBuffer = buffer;
		mode = type;
		// count is the full capacity, and material stays null.
		count = indexBuffer.capacity();
	}
	
	private void copy(ShortBuffer src, ShortBuffer dest)
	{
		if(src.hasArray())
			dest.put(src.array());
		else
		{
			for(int i= src.capacity(); i>0; i--)
			{
				dest.put(src.get());
			}
		}
	}

}
