/*
 * Extends the setup header parse with one projection line: a projection type, then the projection
 * values, from which it derives three extent sizes stored in the same Projection. The result is
 * kept for getProjection once loadASCII has run.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.primitive.Projection;
import com.symerex.openglen.texture.TextureHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class ProjectionLoader extends SetupLoader {
	
	protected Projection mProjection;
	
	public ProjectionLoader(BitmapHandler bitmapHandler,TextureHandler texHandler, LevelManager manager) {
		super(bitmapHandler, texHandler, manager);
	}
	public Projection getProjection(){
		return mProjection;
	}
	@Override
	protected void loadASCII(BufferedReader reader) throws IOException,	OpenGLENException {
		super.loadASCII(reader);
		// Because '[' and ']' are delimiters, bracketed value lists parse as plain numbers.
		StringTokenizer tok = new StringTokenizer(getLine(reader), ",[] ");
		mProjection = new Projection();
		parseProjection(tok, mProjection);
	}
	protected void parseProjection(StringTokenizer tok, Projection proj) {
		proj.setType(Integer.parseInt(tok.nextToken()));
		float[] projection = proj.getProjection();
		float[] projectionSize = proj.getProjectionSize();
		// The array's own length, set by Projection, decides how many floats are consumed.
		LevelLoader.parseAsciiFloat(tok, projection, 0, projection.length);
		
		// The first size is the absolute distance between values 0 and 1, so 1 and -1 give 2 in
		// either order.
		if(projection[1] > projection[0]){
			projectionSize[0] =  Math.abs(projection[1]-projection[0]);
		}else{
			projectionSize[0] =  Math.abs(projection[1]-projection[0]);
		}
		// The second size is the absolute distance between values 2 and 3, so 2 and -2 give 4 in
		// either order.
		if(projection[2]>projection[3]){
			projectionSize[1] = Math.abs(projection[2]-projection[3]);
		}else{
			projectionSize[1] = Math.abs(projection[3]-projection[2]);
		}
		// The third size keeps its sign: value 5 minus value 4, so 1 and 10 give 9 but 10 and 1
		// give -9.
		projectionSize[2] = (projection[5]-projection[4]);
	}

}
