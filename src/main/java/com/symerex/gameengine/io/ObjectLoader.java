/*
 * Reads a level's command file after its settings section and turns each command block into
 * entries in shared tables: bitmaps, textures built from those bitmaps, materials that point at
 * textures, animations, object definitions, particle arrays, synthesized sound samples, float
 * parameters, and lists of frame, world-position, event and level-based placements.
 * loadASCIICommands reads a type line and a count line, then calls one loader per record.
 * Textures, materials, text and image emitters look up earlier tables when they load, so blocks
 * must follow what they reference, and linkFile runs another file through the same loop and
 * tables. Image sizes are proportions of the screen size: bitmaps come from a subfolder picked by
 * screen height and are resized when they differ too much. After loading, fixAnimationCoordinates
 * turns position values into pixels once, restoreTextures rebuilds textures from stored image
 * definitions, and destroy frees bitmaps and texture names.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.animation.GameInatorAnimationID;
import com.symerex.gameengine.level.EventObjectDefinition;
import com.symerex.gameengine.level.FrameObjectDefinition;
import com.symerex.gameengine.level.LevelBasedObjectDefinition;
import com.symerex.gameengine.level.WorldPositionObjectDefinition;
import com.symerex.gameengine.nibbler.SFXRData;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.nibbler.InputStreamResolver;
import com.symerex.openglen.particles.ParticleBitmapData;
import com.symerex.openglen.particles.ParticleUtils;
import com.symerex.openglen.primitive.Point;
import com.symerex.openglen.primitive.Projection;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.texture.TextureHandler;
import com.symerex.openglen.utils.JavaUtils;
import com.symerex.openglen.utils.Log;
import com.symerex.openglen.utils.Metrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ObjectLoader extends SettingsLoader{

	/**
	 * Five asset tiers. Each tier's width, height and height limit are gathered into the parallel
	 * tables below, and loadImage uses them to pick a subfolder and the size that folder's bitmaps
	 * were authored for.
	 */
	public static final int ASSET_TARGET_HEIGHT_720 = 720;
	public static final int ASSET_TARGET_WIDTH_720 = 1196;
	public static final int HEIGHT_LIMIT_FOR_720 = 801;

	public static final int ASSET_TARGET_HEIGHT_540 = 570;
	public static final int ASSET_TARGET_WIDTH_540 = 960;
	public static final int HEIGHT_LIMIT_FOR_540 = 601;

	public static final int ASSET_TARGET_HEIGHT_480 = 460;
	public static final int ASSET_TARGET_WIDTH_480 = 740;
	public static final int HEIGHT_LIMIT_FOR_480 = 500;

	public static final int ASSET_TARGET_HEIGHT_320 = 320;
	public static final int ASSET_TARGET_WIDTH_320 = 480;
	public static final int HEIGHT_LIMIT_FOR_320 = 400;

	public static final int ASSET_TARGET_HEIGHT_240 = 240;
	public static final int ASSET_TARGET_WIDTH_240 = 320;
	public static final int HEIGHT_LIMIT_FOR_240 = 281;
	
	/**
	 * Each folder name ends in a slash because loadImage puts it directly in front of an image
	 * name.
	 */
	public static final String FOLDER_720 = "720/";
	public static final String FOLDER_540 = "540/";
	public static final String FOLDER_480 = "480/";
	public static final String FOLDER_320 = "320/";
	public static final String FOLDER_240 = "240/";
	
	/**
	 * All four tables share one index, from the largest tier at 0 to the smallest at 4. The height
	 * limits must stay strictly descending, because loadImage walks them while the screen height
	 * is still below a limit.
	 */
	public static final int[] HEIGHT_LIMIT_TABLE = new int[]{HEIGHT_LIMIT_FOR_720, HEIGHT_LIMIT_FOR_540, HEIGHT_LIMIT_FOR_480,
		HEIGHT_LIMIT_FOR_320, HEIGHT_LIMIT_FOR_240};
	public static final String[] FOLDER_NAME_TABLE = new String[]{FOLDER_720, FOLDER_540, FOLDER_480,
		FOLDER_320, FOLDER_240};
	public static final int[] ASSET_TARGET_WIDTH_TABLE = new int[]{ASSET_TARGET_WIDTH_720, ASSET_TARGET_WIDTH_540, ASSET_TARGET_WIDTH_480,
		ASSET_TARGET_WIDTH_320, ASSET_TARGET_WIDTH_240};
	public static final int[] ASSET_TARGET_HEIGHT_TABLE = new int[]{ASSET_TARGET_HEIGHT_720, ASSET_TARGET_HEIGHT_540, ASSET_TARGET_HEIGHT_480,
		ASSET_TARGET_HEIGHT_320, ASSET_TARGET_HEIGHT_240};


	public static final String FORMAT_PARAMETER = "format";
	/**
	 * Parallel to FORMAT_TABLE_VALUES. getBitmapFormat matches these names without regard to case,
	 * and the ARGB and RGBA spellings of each depth map to the same value.
	 */
	public static final String[] FORMAT_TABLE_NAMES = new String[]{"ARGB8888", "RGB565", "ARGB4444", "RGBA8888", "RGBA4444"};
	public static final int[] FORMAT_TABLE_VALUES = new int[]{	28672, 28674,
		28673, 28672, 28673
	};

	/**
	 * Key words in an image line: fill introduces four fill floats, and an image named create (in
	 * any case) is made blank at the given size instead of being read from a file.
	 */
	public static final String FILL_PARAMETER = "fill";
	public static final String CREATE_IMAGE = "create";
	/**
	 * Alpha threshold handed to ParticleUtils when an image emitter samples its bitmap into
	 * particle positions and colors.
	 */
	public static final float ALPHA_IMAGE_THRESHOLD = 0.01f;
	/**
	 * Z size used by convertToAbsolute when the size array holds only a width and a height.
	 */
	public static final int DEFAULT_Z = 1;


	/**
	 * Object definitions keyed by their resolved variable; loadObjectDefinition rejects a repeated
	 * key.
	 */
	protected Hashtable<Integer, LoadedObjectDefinition> mObjectDefs = new Hashtable<Integer, LoadedObjectDefinition>();
	/**
	 * Bitmaps keyed by resolved image ID. loadTexture removes an entry once it uploads it, so
	 * later text, texture or emitter blocks can no longer use that image.
	 */
	protected Hashtable<Integer, Object> mImages = new Hashtable<Integer, Object>();
	/**
	 * Every image definition loaded, never removed here, so restoreTextures can rebuild a texture
	 * from tex.sourceRef after its bitmap was recycled.
	 */
	protected Hashtable<Integer, LoadedImage> mLoadedImageDef = new Hashtable<Integer, LoadedImage>();
	/**
	 * Textures and materials are keyed by their raw ID line, not by a resolved variable.
	 */
	protected Hashtable<String, Texture2D> mTextures = new Hashtable<String, Texture2D>();
	protected Hashtable<String, Material> mMaterials = new Hashtable<String, Material>();
	protected Hashtable<Integer, LoadedAnimation> mAnimations = new Hashtable<Integer, LoadedAnimation>();
	/**
	 * Scratch table for one pool line; it is cleared before each pool record.
	 */
	protected Hashtable<Integer, String> mObjPool = new Hashtable<Integer, String>();
	protected Hashtable<Integer, LoadedEmitter> mParticleEmitters = new Hashtable<Integer, LoadedEmitter>();
	protected Hashtable<Integer, LoadedParticleArray> mParticleArrays = new Hashtable<Integer, LoadedParticleArray>();

	/**
	 * Synthesized samples by sound ID; a repeated ID replaces the earlier samples.
	 */
	protected Hashtable<Integer, short[]> mSoundFXSamples = new Hashtable<Integer, short[]>();
	
	/**
	 * Created by the first UI projection record and reused, so each later record parses into the
	 * same object.
	 */
	protected Projection mUIProjection;

	protected LinkedList<String> mProperties = new LinkedList<String>();

	/**
	 * Keyed by the text before the equals sign of each parameter line.
	 */
	protected Hashtable<String, float[]> mFloatParameters = new Hashtable<String, float[]>();

	protected LinkedList<FrameObjectDefinition> mFrameTimedObjects = new LinkedList<FrameObjectDefinition>();
	protected LinkedList<WorldPositionObjectDefinition> mWorldPositionObjects = new LinkedList<WorldPositionObjectDefinition>();
	protected LinkedList<EventObjectDefinition> mEventObjects = new LinkedList<EventObjectDefinition>();
	protected LinkedList<LevelBasedObjectDefinition> mLevelbasedObjects = new LinkedList<LevelBasedObjectDefinition>();

	/**
	 * One synthesizer shared by all sound records, seeded with the current time cut to an int by
	 * the cast.
	 */
	protected SFXRData mSFX = new SFXRData((int)System.currentTimeMillis());
	
	protected InputStreamResolver mResolver;

	/**
	 * Screen [width, height] in pixels; loadASCII copies it into mProportionalSize.
	 */
	protected int mScreenSize[];

	/**
	 * [width, height] the assets were authored for; loadImage divides a bitmap's size by it when
	 * an image line gives no size.
	 */
	protected int mTargetDimension[];

	/**
	 * Screen-to-target ratios fixed in the constructor. mScreenScale is a ratio of summed sides
	 * and is handed to emitter animations.
	 */
	float mScreenScale, mScreenScaleX, mScreenScaleY;

	/**
	 * Static, so every loader shares them: a bitmap is resized only when one side differs from its
	 * wanted size by more than this fraction, 8% by default.
	 */
	protected static float mResizeXPrecision = 0.08f;
	protected static float mResizeYPrecision = 0.08f;

	/**
	 * Only null is checked; both arrays need at least two entries. Example: screen 960x540 and
	 * target 1920x1080 give mScreenScale 1500/3000 = 0.5, and both axis scales are 0.5.
	 */
	public ObjectLoader(InputStreamResolver resolver, BitmapHandler bitmapHandler, TextureHandler textureHandler, LevelManager levelManager, int[] screenSize, int[] targetDimension)
	{
		super(bitmapHandler, textureHandler, levelManager);

		if (screenSize == null || targetDimension == null)
			throw new IllegalArgumentException("Illegal screenSize or targetDimension, null: " + screenSize + ", " + targetDimension);
		if (resolver == null)
			throw new IllegalArgumentException("Resolver is null.");


		mResolver = resolver;
		mScreenSize = screenSize;
		mTargetDimension = targetDimension;
		mScreenScale = (float)(screenSize[0] + screenSize[1]) / (float) (targetDimension[0] + targetDimension[1]);
		mScreenScaleX = (float) screenSize[0] / (float) targetDimension[0];
		mScreenScaleY = (float) screenSize[1] / (float) targetDimension[1];
	}


	@Override
	protected void loadASCII(BufferedReader reader) throws IOException, OpenGLENException
	{
		super.loadASCII(reader);

		// The settings section is read first. Then proportional sizes become the screen size in
		// pixels, which every proportional image size and fixAnimationCoordinates multiply by.
		mProportionalSize[0] = mScreenSize[0];
		mProportionalSize[1] = mScreenSize[1];
		
	
		loadASCIICommands(reader);
	}

	/**
	 * Reads blocks until getLine returns null. Each block is a type name resolved through
	 * SceneDirector.getVariable, a count, then that many records handled by the loader for the
	 * type. A count that is not a plain integer is rethrown as IllegalArgumentException naming the
	 * type line. An unknown type throws only after its count has been read.
	 */
	protected void loadASCIICommands(BufferedReader reader) throws IOException, OpenGLENException
	{
		int type;
		String typeStr;
		int count;
		while ((typeStr = getLine(reader)) != null)
		{

			try
			{
				type = SceneDirector.getVariable(typeStr);
				count = Integer.parseInt(getLine(reader)); 
			}catch (NumberFormatException nfe)
			{
				throw new IllegalArgumentException("Mismatch in leveldata when parsing count, wrong number of commands?\r" + typeStr, nfe);
			}

			// Records are read strictly in file order, so every reference a record makes must
			// already be in the tables.
			for (int i=0; i < count; i++)
			{
				switch(type)
				{
					case TYPE_IMAGE: //Images
						loadImage(reader, mResolver, mImages, mLoadedImageDef);
						break;

					case TYPE_TEXTURE: //Textures
						loadTexture(reader, mTextures, mImages);
						break;

					case TYPE_MATERIAL: //Materials
						loadMaterial(null, reader, mMaterials, mTextures);
						break;

					case TYPE_OBJECT: //General objects
						loadObjectDefinition(reader, mObjectDefs,mLevelManager.resolveVariable(getLine(reader)));
						break;

					case TYPE_PARTICLE_ARRAY: //Particle array
						loadParticleArray(reader, mParticleArrays,Integer.valueOf(getLine(reader)));
						break;

					// Each record is one line stored under the loop index in the just-cleared
					// table, so each createObjectPools call receives exactly one pool line.
					case TYPE_POOL_OBJECT: //Object pool definition
						mObjPool.clear();
						loadLines(reader, mObjPool, i, 1);
						mLevelManager.createObjectPools(mObjPool.elements(), mProportionalSize);
						break;

					case TYPE_FRAMEBASED_OBJECTS: //Frame timed objects
						loadFrameObject(reader, mFrameTimedObjects);
						break;
						
					case TYPE_WORLDPOSITION_OBJECTS: //World position objects
						loadWorldPositionObject(reader, mWorldPositionObjects);
						break;
						
					case TYPE_EVENTBASED_OBJECTS: //Event object
						loadEventObject(reader, mEventObjects);
						break;

					case TYPE_LEVELBASED_OBJECTS: //Level based objects
						loadLevelBasedObjects(reader, mLevelbasedObjects);
						break;
						
					case TYPE_LEVEL_PARAMETERS: //Float parameters
						loadFloatParameters(reader, mFloatParameters, 1);
						break;

					// The linked file's blocks load into these same tables before the next record
					// of this file is read.
					case TYPE_LINK_FILE: //Link file
						linkFile(reader);
						break;
						
						
					case TYPE_TEXT: //Create text
						createTextImage(reader);
						break;
						
					case TYPE_SOUNDFX: //Create sound effect
						createSoundFX(reader);
						break;
						
						
					case TYPE_PROPERTIES: //Set property
						setProperty(reader);
						break;

					// Animation type IDs share this switch with the block types, so their values
					// must differ from every TYPE_ constant.
					case GameInatorAnimationID.LINEAR_ID:
					case GameInatorAnimationID.SINUS_ID:
					case GameInatorAnimationID.VELOCITY_ID:
					case GameInatorAnimationID.LINKED_ID:
					case GameInatorAnimationID.EVENT_ID:
					case GameInatorAnimationID.EMITTER_ID:
					case GameInatorAnimationID.EMITTER_POSITION_ID:
					case GameInatorAnimationID.FRAME_ID:
						loadAnimation(reader, type, mAnimations);
						break;

					case TYPE_UI_PROJECTION: //UI projection
						// The projection line is read straight from the reader, not through
						// getLine.
						loadUIProjection(reader.readLine());
						break;

					default:
						throw new IllegalArgumentException("Unknown type: " + type);
				}
			}
		}
	}

	/**
	 * Line format: an image ID as a plain integer, then the fields drawText expects. The image
	 * must still be in mImages, so text has to be drawn before a texture consumes the image.
	 */
	private void createTextImage(BufferedReader reader) throws IOException
	{
		String line = getLine(reader);
		StringTokenizer st =  new StringTokenizer(line, ",[ ");
		Integer imgref = Integer.parseInt(st.nextToken());
		Object img = mImages.get(imgref);
		if (img == null)
			throw new IllegalArgumentException("Invalid image ref:" + imgref);
		
		drawText(img, st);
		// Kept with the image's definition, so restoreTextures draws the text again.
		mLoadedImageDef.get(imgref).getTexts().add(line);
	}
	
	/**
	 * The ID is a plain integer. The remaining tokens go to the shared synthesizer, whose output
	 * is rendered to 16-bit samples and stored under that ID.
	 */
	private void createSoundFX(BufferedReader reader) throws IOException
	{
		StringTokenizer st =  new StringTokenizer(getLine(reader), ",[ ");
		int ID = Integer.parseInt(st.nextToken());
		mSFX.load(st);
		
		short[] samples = mSFX.synthToShortBuffer();
		mSoundFXSamples.put(ID, samples);
	}

	/**
	 * The whole line is handed to the level manager unparsed.
	 */
	private void setProperty(BufferedReader reader) throws IOException
	{
		String property = getLine(reader);
		mLevelManager.setProperty(property);
	}

	/**
	 * The reader is closed in finally even when a block throws, and the exception still propagates
	 * to the caller's loop.
	 */
	private void linkFile (BufferedReader reader) throws IOException, OpenGLENException
	{
		String name = getLine(reader);
		
		Log.d("GAMEINATOR", "Linking file:" + name);
		BufferedReader linkreader = openDataFile(name);
		
		try
		{
			loadASCIICommands(linkreader);
		}
		finally
		{
			linkreader.close();
		}
	}

	/**
	 * A name starting with # is replaced before opening: #LEVEL_FILENAME takes that scene
	 * property, which must exist, and any other # name takes the level manager's level name.
	 * Because this swap comes first, a swapped-in value may itself carry the external prefix.
	 */
	protected BufferedReader openDataFile (String name) throws IOException
	{
		if (name.startsWith("#"))
		{
			
			String variable = name.substring("#".length());
			
			if (variable.equals("LEVEL_FILENAME"))
			{
				name = SceneDirector.getSceneProperty(variable) ;
				if (name == null)
					throw new IllegalArgumentException("Could not find: " + variable);
			}
			else
				name = mLevelManager.getLevelName();
		}
		
		InputStream s;
	
		// With the external prefix, the rest of the name is appended to this loader's resolver
		// path and opened through the resolver SceneDirector supplies for editpath. Example:
		// externaldatafile:l1.txt opens getPath() plus l1.txt.
		if (name.startsWith("externaldatafile:"))
		{
			InputStreamResolver resolver = SceneDirector.getPropertyResolver("editpath", File.separator + "assets");
			s = resolver.openInputStream(mResolver.getPath() + name.substring("externaldatafile:".length()));
		}
		else
			s = mResolver.openInputStream(name);
		
		return new BufferedReader(new InputStreamReader(s));
	}

	/**
	 * Token order: x and y as fractions of the image size, an int color, a font size scaled by
	 * screen density, then the text.
	 */
	private void drawText (Object image, StringTokenizer st) throws IOException
	{
		//Get position
		float[] pos = new float[2];
		LevelLoader.parseAsciiFloat(st, pos, 0, 2);
		
		//Get color
		int color = LevelLoader.parseAsciiInt(st);
		
		//Get fontsize
		float[] size = new float[1];
		Metrics m = Metrics.getMetrics();
		LevelLoader.parseAsciiFloat(st, size, 0, 1);
		// Example: size 0.1 with xdpi 160 and ydpi 240 becomes 0.1 * 200 = 20.
		size[0] *= (m.getXDPI() + m.getYDPI()) / 2.0f;   //Scale font based on xdpi + ydpi
		
		
		
		StringBuffer result = new StringBuffer();
		while (st.hasMoreTokens())
		{
			// From here on tokens split only at double quotes, so spaces and commas inside the
			// text survive. Pieces are appended in order, and a piece starting with # is replaced
			// by that scene property, which must exist.
			String str = st.nextToken("\"");
			if (str.startsWith("#"))  //Property
			{
				String val = SceneDirector.getSceneProperty(str.substring("#".length()));
				if (val == null)
					throw new IllegalArgumentException("No scene property for: " + str);
				
				str = val;
			}
			
			result.append(str);
		}
			

		// Fractions become pixels: x 0.5 on a 256-pixel-wide image draws at 128.
		mBitmapHandler.drawText(image, (int)(pos[0] * mBitmapHandler.getWidth(image)), (int)(pos[1] * mBitmapHandler.getHeight(image)), result.toString(), color, size[0]);
		
	}
	
	
	/**
	 * Line format, split at bars and spaces: an event variable, an object count, then one token
	 * per object as loadRuntimeObject reads it.
	 */
	private void loadEventObject (BufferedReader reader, LinkedList<EventObjectDefinition> list) throws IOException
	{
		StringTokenizer st =  new StringTokenizer(getLine(reader), "| ");
		int eventID = mLevelManager.resolveVariable(st.nextToken());
		int count = Integer.parseInt(st.nextToken());
		
		int[] objects = new int[count];
		Point[] points = new Point[count];
		LinkedList<float[]> data = new LinkedList<float[]>();
		
		loadRuntimeObject(st, count, objects, points, data);
		
		EventObjectDefinition eventObject = new EventObjectDefinition(eventID, objects, points, data);
		
		list.add(eventObject);
	}
	
	private void loadLevelBasedObjects (BufferedReader reader, LinkedList<LevelBasedObjectDefinition> list) throws IOException
	{
		StringTokenizer st =  new StringTokenizer(getLine(reader), "| ");
		int ID = mLevelManager.resolveVariable(st.nextToken());
		int count = Integer.parseInt(st.nextToken());
		
		int[] objects = new int[count];
		Point[] points = new Point[count];
		LinkedList<float[]> data = new LinkedList<float[]>();
		
		loadRuntimeObject(st, count, objects, points, data);
	
		LevelBasedObjectDefinition object = new LevelBasedObjectDefinition(ID, objects, points, data);
		
		list.add(object);
	}

	/**
	 * Fills the three outputs from count object tokens. Example: ENEMY[1.0,2.0]:0.5,0.25 splits
	 * into ENEMY, 1.0,2.0 and 0.5,0.25, giving data [1.0, 2.0] and a 2D point (0.5, 0.25).
	 * ENEMY:0.1,0.2,0.3 gives null data and a 3D point. An object with no position leaves its
	 * point null. Fewer tokens than count throws NoSuchElementException.
	 */
	private void loadRuntimeObject(final StringTokenizer st, final int count, final int[] objects, final Point[] points, final LinkedList<float[]> data) {
		for (int i=0; i < count; i++)
		{
			String objectStr = st.nextToken();
			StringTokenizer objectSt = new StringTokenizer(objectStr, "[]:");
			objects[i] = mLevelManager.resolveVariable(objectSt.nextToken());
			
			// Data is given only in brackets; without them the next token is the position.
			if (objectStr.indexOf('[') != -1 && objectSt.hasMoreTokens())
			{
				String str = objectSt.nextToken();
				
				StringTokenizer collection = new StringTokenizer(str,"[]:,: ");
				int datacount = collection.countTokens();
				
				if (datacount > 0)
				{
					float[] array = new float[datacount];
					
					for (int dloop = 0; dloop < datacount; dloop++)
						array[dloop] = Float.parseFloat(collection.nextToken());
					
					
					// The data list is indexed by object, so an object without brackets gets a
					// null entry and later entries keep their index.
					data.add(i, array);
					
				}
			}
			else
				data.add(i, null);
			
			
			
			
			// A position must contain at least one comma. Only the first two commas are split on,
			// so a third part stays inside the z value.
			if (objectSt.hasMoreTokens())
			{
				objectStr = objectSt.nextToken();
				int comma = objectStr.indexOf(",");
				String str = objectStr.substring(0, comma);
				                                                          
				float x = Float.parseFloat(str);
				objectStr = objectStr.substring(comma + 1);
				comma = objectStr.indexOf(",");
				if (comma == -1) //2D
				{
					points[i] = new Point(2);
					points[i].point[0] = x;
					points[i].point[1] = Float.parseFloat(objectStr);
				}
				else  //3D
				{
					points[i] = new Point(3);
					points[i].point[0] = x;
					points[i].point[1] = Float.parseFloat(objectStr.substring(0, comma));
					points[i].point[2] = Float.parseFloat(objectStr.substring(comma+1));
				}
			}
		}
		
		
		if (st.hasMoreTokens()) ///All points must be matched, fatal error
			throw new IllegalArgumentException("Unmatched frame timed object data.");
	}




	/**
	 * Line format: a plain integer frame number, an object count, then the object tokens.
	 */
	private void loadFrameObject (BufferedReader reader, LinkedList<FrameObjectDefinition> list) throws IOException
	{
		StringTokenizer st =  new StringTokenizer(getLine(reader), "| ");
		int frameNumber = Integer.parseInt(st.nextToken());
		int count = Integer.parseInt(st.nextToken());
		
		int[] objects = new int[count];
		Point[] points = new Point[count];
		LinkedList<float[]> data = new LinkedList<float[]>();
		
		loadRuntimeObject(st, count, objects, points, data);
		
		FrameObjectDefinition frameObject = new FrameObjectDefinition(frameNumber, objects, points, data);
		
		list.add(frameObject);
	}
	
	
	/**
	 * Line format: two position floats, an integer mode, an object count, then the object tokens.
	 */
	private void loadWorldPositionObject (BufferedReader reader, LinkedList<WorldPositionObjectDefinition> list) throws IOException
	{
		StringTokenizer st =  new StringTokenizer(getLine(reader), "| ");
		float[] pos = new float[2];
		LevelLoader.parseAsciiFloat(st, pos, 0, 2);
		
		int mode = Integer.parseInt(st.nextToken());
		int count = Integer.parseInt(st.nextToken());
		
		int[] objects = new int[count];
		Point[] points = new Point[count];
		LinkedList<float[]> data = new LinkedList<float[]>();
		
		loadRuntimeObject(st, count, objects, points, data);
		
		WorldPositionObjectDefinition worldPositionObject = new WorldPositionObjectDefinition(pos, mode, objects, points, data);
		
		list.add(worldPositionObject);
	}

	/**
	 * Joins the lines with no separator between them and stores the result under id, replacing any
	 * earlier entry.
	 */
	private void loadLines(BufferedReader reader, Hashtable<Integer, String> table, Integer id, int lines) throws IOException
	{
		if (lines <= 0)
			throw new IllegalArgumentException("Lines must be > 0");

		StringBuffer result = new StringBuffer();
		while(lines-- > 0)
		{
			result.append(getLine(reader));
		}

		table.put(id, result.toString());
	}

	/**
	 * Each line reads key=v1,v2,... and stores the floats under the key. Example: speed=1,2.5
	 * stores [1.0, 2.5]. A missing equals sign or value logs the line and rethrows. A bad number
	 * throws NumberFormatException unlogged.
	 */
	private void loadFloatParameters(BufferedReader reader, Hashtable<String, float[]> table, int lines) throws IOException
	{
		if (lines <= 0)
			throw new IllegalArgumentException("Lines must be > 0");

		String line = null;
		
		try
		{
			for (int i=0; i < lines; i++)
			{
				line = getLine(reader);
				StringTokenizer keyst = new StringTokenizer(line, "=");
				String key = keyst.nextToken();
				StringTokenizer st = new StringTokenizer(keyst.nextToken(), ",");
	
				int count = st.countTokens();
				float[] data = new float[count];
	
				for (int loop=0; loop < count; loop++)
				{
					data[loop] = Float.parseFloat(st.nextToken());
				}
	
				table.put(key, data);
			}
		}
		catch (NoSuchElementException e)
		{
			Log.e("GAMEINATOR", "Exception loading float parameters on line:\n" + line);
			throw e;
		}

	}
	

	/**
	 * Two lines: the image ID variable, then name[, width, height[, format=NAME][, fill=r,g,b,a]].
	 * The width and height must both be present when any extras are, and they are proportions of
	 * the screen size. The format defaults to ARGB8888, and an unknown format name yields -1.
	 */
	private LoadedImage loadImage(BufferedReader reader, InputStreamResolver resolver, Hashtable<Integer, Object> table, Hashtable<Integer, LoadedImage> loadedDefTable) throws IOException
	{

		try
		{
			Integer id = mLevelManager.resolveVariable(getLine(reader));
			StringTokenizer st = new StringTokenizer(getLine(reader), ",[ ");
			String name = mLevelManager.resolveProperty(st.nextToken());

			int format = getBitmapFormat("ARGB8888");
			float[] fillColor = null;
			float destWidth = -1;
			float destHeight = -1;

			if (st.hasMoreTokens())  //Extra parameters exist, parse them
			{

				destWidth = Float.parseFloat(st.nextToken());
				destHeight = Float.parseFloat(st.nextToken());

				while (st.hasMoreTokens())
				{
					// Changing the delimiters lets each extra split at its equals sign; the set
					// stays in effect for the rest of the line.
					String str = st.nextToken("=, ");
					if (str.startsWith(FORMAT_PARAMETER))
					{
						format = getBitmapFormat(st.nextToken());
					}
					else
					{
						if (str.startsWith(FILL_PARAMETER))
							fillColor = new float[4];

						LevelLoader.parseAsciiFloat(st, fillColor, 0, 4);
					}
				}
			}

			LoadedImage loaded = new LoadedImage(id, name, destWidth, destHeight, format, fillColor);

			// The new bitmap is loaded and mapped before any old one under this ID is recycled, so
			// a failed load leaves the old image in place.
			Object img = loadImage(loaded, resolver);
			loadedDefTable.put(id, loaded);
			Object oldimg = table.get(id);
			table.put(id, img);

			if (oldimg != null) //Delete old image, map new one instead
			{
				mBitmapHandler.recycle(oldimg);
				Log.d("GAMEINATOR", "Replaced image with ID: " + id + ", recycled old image.");
			}

			return loaded;
		}catch(NoSuchElementException e)
		{
			Log.e("GAMEINATOR", "Missing ID for image.");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Produces the bitmap for a definition, also used by restoreTextures. A width or height of -1
	 * means the image's own size relative to the target size of the folder it came from. The
	 * result is rescaled to the proportional size when a side differs by more than the resize
	 * precision.
	 */
	public Object loadImage(LoadedImage loaded, InputStreamResolver resolver) throws IOException 
	{
		int targetWidth = mTargetDimension[0];
		int targetHeight = mTargetDimension[1];

		String name = loaded.getName();
		int format = loaded.getFormat();
		Object img = null;
		float width = loaded.getWidth();
		float height = loaded.getHeight();

		if (!name.equalsIgnoreCase(CREATE_IMAGE)) 
		{

			// A subfolder is tried only when the screen height is below both the target height and
			// the largest tier limit. Example: height 540 is below 801 and 601 but not 500, so the
			// loop stops at 2 and the decrement selects 540/.
			if ( mProportionalSize[1] < targetHeight && mProportionalSize[1] < HEIGHT_LIMIT_TABLE[0]) //Try finding the corresponding subfolder!
			{

				int index = 0;
				while ( index < HEIGHT_LIMIT_TABLE.length && mProportionalSize[1] < HEIGHT_LIMIT_TABLE[index] )
				{
					index++;
				}

				// The guard above makes the loop run at least once, so the index is never below 0.
				// A height under every limit, such as 200, ends at 5 and selects 240/.
				index--;

				String folder = FOLDER_NAME_TABLE[index];

				try
				{
					// For a name starting with &, the marker stays in front and the folder goes
					// after it.
					if (name.startsWith("&")) //Shortcut without path....
						img = mBitmapHandler.createBitmap("&" + folder + name.substring("&".length()), resolver, format);
					else
						img = mBitmapHandler.createBitmap(folder + name, resolver, format);
					// Target sizes switch to the tier's only once the subfolder load succeeds. An
					// IOException leaves the defaults and falls back to the plain name.
					targetWidth = ASSET_TARGET_WIDTH_TABLE[index];
					targetHeight = ASSET_TARGET_HEIGHT_TABLE[index];
				}catch (IOException e)
				{
					Log.d("GAMEINATOR", "Could not load image " + name + " from " + folder);
				}
			}

			if (img == null)
				img = mBitmapHandler.createBitmap(name, resolver, format);

			if (img == null)
			{
				throw new IllegalArgumentException("Could not load image: " + name);
			}

			int imgWidth = mBitmapHandler.getWidth(img);
			int imgHeight = mBitmapHandler.getHeight(img);

			// Example: a 480-pixel-wide bitmap from 540/ gives 480/960 = 0.5; on a 1024-wide
			// screen xSize is 512.
			if (width == -1) width = (float)imgWidth / (float)targetWidth;
			if (height == -1) height = (float)imgHeight / (float)targetHeight;

			int xSize = (int)(mProportionalSize[0] * width + 0.5f);
			int ySize = (int)(mProportionalSize[1] * height + 0.5f);

			if ((xSize > 0 && xSize != imgWidth) || (ySize > 0 && ySize != imgHeight)) //Size is adjusted, resize...
			{
				// Each fraction is the smaller side ratio, at most 1. Example: 480 against 512
				// gives 0.9375, which is not below 0.92, so no resize happens.
				float xfraction = (float)imgWidth / (float) xSize;
				if (xfraction > 1.0f) xfraction = 1.0f / xfraction;

				float yfraction = (float)imgHeight/ (float) ySize;
				if (yfraction > 1.0f) yfraction = 1.0f / yfraction;
				
				if (xfraction < 1.0f - mResizeXPrecision || yfraction < 1.0f - mResizeYPrecision) //If one of the sides change more than precision allows, resize image
				{
					// (n-1) & n is zero for powers of two. When both sides are powers of two, the
					// new sizes come from JavaUtils.toPOT of three quarters of the wanted sizes;
					// the reset fractions only affect the log line.
					if ((((imgWidth-1) & imgWidth) == 0) && (((imgHeight-1) & imgHeight) == 0)) //Image in POT, it's probably need to be a POT
					{
						//POT texture, resize to POT
						xSize = JavaUtils.toPOT((int)(xSize * 0.75));
						ySize = JavaUtils.toPOT((int)(ySize * 0.75));
						xfraction = 1.0f;
						yfraction = 1.0f;
						
					}
					
					Log.d("GAMEINATOR", "Resized image " + name + " from: " + imgWidth + ", " + imgHeight + " to: " + xSize + ", " + ySize + " fraction: " + xfraction + ", " + yfraction);
					// The unscaled bitmap is recycled once the scaled copy exists.
					Object img2 = mBitmapHandler.createScaledBitmap(img, xSize, ySize, format);
					mBitmapHandler.recycle(img);
					img = img2;
				}
				else
					Log.d("GAMEINATOR", "No resize, image " + name + " within precision: " + imgWidth + ", " + imgHeight + " to: " + xSize + ", " + ySize);

			}
		}
		else //Create dynamic image
		{
		
			// A created image has no file. Its width and height are proportions that must both
			// round to a nonzero pixel count. Example: 0.25 of 1024 gives 256.
			int xSize = (int)(mProportionalSize[0] * width + 0.5f);
			int ySize = (int)(mProportionalSize[1] * height + 0.5f);
			if (xSize == 0 || ySize == 0)
				throw new IllegalArgumentException("Must specify size of image.");
			
			img = mBitmapHandler.createBitmap(xSize, ySize , format);
			
			if (loaded.getFillColor() != null)
			{
				mBitmapHandler.fill(img, 0, 0, xSize, ySize, loaded.getFillColor());				
			}
		}

		return img;
	}


	/**
	 * Two lines: a texture ID, then an image variable and six integers taken in pairs by
	 * setTextureFilter, setTextureWrap and setFormatAndType. The image must still be in mImages.
	 */
	private void loadTexture(BufferedReader reader, Hashtable<String, Texture2D> table, Hashtable<Integer, Object> imageTable) throws IOException, OpenGLENException
	{
		String id = getLine(reader);
		String line = getLine(reader);
		StringTokenizer st = new StringTokenizer(line, ", ");
		int imageRef = mLevelManager.resolveVariable(st.nextToken());
		Object img = imageTable.get(imageRef);

		if (img == null)
			throw new IllegalArgumentException("Could not find image reference: " + imageRef + ", on line\n" + line);

		Texture2D tex = new Texture2D(img, -1, mBitmapHandler.getWidth(img), mBitmapHandler.getHeight(img));
		tex.setTextureFilter(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		tex.setTextureWrap(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		tex.setFormatAndType(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));


		Log.d("GAMEINATOR", "Preparing texture: " + id);
		mTextureHandler.prepareTexture(0, tex);

		// After the upload the bitmap is recycled and removed from mImages, while sourceRef keeps
		// the link to its definition. An image can therefore back only one texture: a second
		// texture naming it fails the lookup above.
		mBitmapHandler.recycle(tex.getTextureData());
		tex.setData(null);
		tex.clearCurrentTexParams();

		Log.d("GAMEINATOR", "Removing image: " + imageRef + ", recycled for texture: " + id);
		tex.sourceRef = imageRef;
		imageTable.remove(imageRef); //Recycle old data

		// A replaced texture's GL name is deleted after the new texture is mapped.
		Texture2D oldtex = table.get(id);
		table.put(id, tex);
		if (oldtex != null)
		{
			int[] texname = new int[]{oldtex.getTextureName()};
			mTextureHandler.deleteTextures(1, texname, 0);
			Log.d("GAMEINATOR", "Replaced texture with ID: " + id + "deleted old with texturename: " + texname[0]);
		}
	}
	
	/**
	 * Prepares every texture in mTextures again. A texture whose bitmap was recycled at load is
	 * reloaded and rescaled through loadImage from its stored definition, its texts drawn again,
	 * uploaded, and recycled again. OpenGLENException is rethrown unchecked.
	 */
	public void restoreTextures(InputStreamResolver resolver) throws OpenGLENException, IOException
	{
		Enumeration<Texture2D> list = mTextures.elements();
		
		while (list.hasMoreElements())
		{
			Texture2D tex = list.nextElement();
			
			try{
				tex.setTextureName(-1, 0);
				if (tex.getTextureData() == null)  //Reload image from disk
				{
					// The stored definition is reloaded and rescaled the same way as at first
					// load, so the result follows the current proportional size.
					tex.setData(loadImage(mLoadedImageDef.get(tex.sourceRef), resolver)); 
					for (String text : mLoadedImageDef.get(tex.sourceRef).getTexts())
					{
						StringTokenizer st = new StringTokenizer(text, ",[ ");
						// Skips the image ID so drawText reads the same tokens that
						// createTextImage gave it.
						st.nextToken();
						drawText(tex.getTextureData(), st);
					}
					mTextureHandler.prepareTexture(0, tex);
					mBitmapHandler.recycle(tex.getTextureData());
					tex.setData(null);
				}
				else
				{
					mTextureHandler.prepareTexture(0, tex);
				}
				
				tex.clearCurrentTexParams();
			}
			catch (OpenGLENException e)
			{
				Log.d("GAMEINATOR", "Could not prepare texture: " + e.getMessage());
				throw new IllegalArgumentException("Could not prepare texture: " + e.getMessage());
			}
		}
	}

	/**
	 * This loader always passes null, so each record builds a new Material. Two lines: an ID, then
	 * whitespace-separated shading, ambient, diffuse and specular as four floats each, power, and
	 * two blend ints, sixteen tokens in all.
	 */
	private void loadMaterial(Material material, BufferedReader reader, Hashtable<String, Material> table, Hashtable<String, Texture2D> textureTable) throws IOException
	{
		if (material == null)//Creating new material, if null, using supplied
			material = new Material();

		String id = getLine(reader);
		StringTokenizer st = new StringTokenizer(getLine(reader));

		material.materialShading = Integer.parseInt(st.nextToken());

		material.setAmbient(Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()), 
				Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()));
		material.setDiffuse(Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()), 
				Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()));
		material.setSpecular(Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()), 
				Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()));
		material.power =  Float.parseFloat(st.nextToken());

		material.setBlendFunc(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));

		Vector<Texture2D> textureList = new Vector<Texture2D>();

		// Tokens tex=NAME add textures by ID in order; other trailing tokens are ignored.
		while (st.hasMoreTokens())
		{
			String param = st.nextToken();
			if (param.startsWith("tex="))
			{
				Texture2D t = textureTable.get(param.substring("tex=".length()));
				if (t == null)
					throw new IllegalArgumentException("Could not find texture with name: " + param.substring("tex=".length()) );

				textureList.add(t);
			}
		}

		// The texture array is set only when at least one texture is named, so otherwise it is
		// left as the new Material has it.
		int size = textureList.size();
		if (size > 0)
		{
			material.texture = new Texture2D[size];

			for (int i=0; i < size; i++)
			{
				material.texture[i] = textureList.elementAt(i);
			}
		}

		// A repeated material ID replaces the earlier material.
		table.put(id, material);
	}

	private void loadUIProjection(String projection)
	{
		if (mUIProjection == null)
			mUIProjection = new Projection();

		// Brackets, commas and spaces all separate values of the projection line.
		parseProjection(new StringTokenizer(projection, ",[] "), mUIProjection);
	}

	/**
	 * Reads the ID line, builds the subclass for the block type, and lets it read its own data. An
	 * image emitter is then given particle data sampled from its image. The ID is resolved as a
	 * variable, and a repeated key throws.
	 */
	private void loadAnimation(BufferedReader reader, int type, Hashtable<Integer, LoadedAnimation> table) throws IOException
	{
		String id = getLine(reader);
		LoadedAnimation anim;

		switch(type)
		{
			case GameInatorAnimationID.LINKED_ID:
				anim = new LoadedLinkedAnimation(mLevelManager);
				break;

			case GameInatorAnimationID.LINEAR_ID:
				anim = new LoadedLinearAnimation(mLevelManager);
				break;

			case GameInatorAnimationID.EVENT_ID:
				anim = new LoadedEventAnimation(mLevelManager);
				break;

			case GameInatorAnimationID.EMITTER_ID:
				anim = new LoadedEmitter(mLevelManager, mScreenScale);
				break;

			case GameInatorAnimationID.EMITTER_POSITION_ID:
				anim = new LoadedImageEmitter(mLevelManager, mScreenScale);
				break;

			case GameInatorAnimationID.SINUS_ID:
				anim = new LoadedSinusAnimation(mLevelManager);
				break;

			case GameInatorAnimationID.VELOCITY_ID:
				anim = new LoadedVelocityAnimation(mLevelManager);
				break;

			case GameInatorAnimationID.FRAME_ID:
				anim = new LoadedFrameAnimation(mLevelManager);
				break;


			default:
				throw new IllegalArgumentException("Illegal animation type: " + type);

		}

		anim.loadAscii(reader);

		// The referenced image must still be in mImages, so it must not have been consumed by a
		// texture.
		if (type == GameInatorAnimationID.EMITTER_POSITION_ID) //Load image texels
		{
			LoadedImageEmitter imgEmitter = (LoadedImageEmitter) anim;
			Object img = mImages.get(imgEmitter.getImageReference());
			if (img == null)
				throw new IllegalArgumentException("Could not find Image ID: " + imgEmitter.getImageReference());

			int texWidth = mBitmapHandler.getWidth(img);
			int texHeight = mBitmapHandler.getHeight(img);

			float w = texWidth;
			float h = texHeight;

			// For a frustum projection, w and h equal the projection size, since each ratio of
			// texture size to itself is 1; otherwise they stay in pixels.
			if (mLevelManager.getObjectLoader().getProjection().getType() == Projection.FRUSTUM)
			{
				float[] projSize = mLevelManager.getObjectLoader().getProjection().getProjectionSize();

				w = (float) texWidth / (float) texWidth * projSize[0];
				h = (float) texHeight / (float) texHeight * projSize[1];
			}


			// Half sizes via unsigned shift: a 256-pixel-wide image gives 128.
			ParticleBitmapData bitmapData = ParticleUtils.createPositionsAndColor2D(img, mBitmapHandler, w, h, imgEmitter.getColorComponents(), texWidth>>>1, texHeight>>>1, imgEmitter.getResolution(), ALPHA_IMAGE_THRESHOLD);
			imgEmitter.setBitmapData(bitmapData);
		}

		if (table.put(mLevelManager.resolveVariable(id), anim) != null)
		{
			throw new IllegalArgumentException("Already contains animation for key: " + mLevelManager.resolveVariable(id) + "(" + id + ")");
		}
	}

	/**
	 * Values are scaled in place, so a second call would scale them again. Targets POSITION and POSITION_OFFSET are
	 * converted from proportions to pixels. The other listed targets are left unchanged, and an
	 * unknown target throws.
	 */
	public void fixAnimationCoordinates()
	{
		Enumeration<LoadedAnimation> list = mAnimations.elements();

		while (list.hasMoreElements())
		{
			LoadedAnimation anim = list.nextElement();
			int target = anim.getTarget();
			int type = anim.getType();

			// Types LINKED_ID and EVENT_ID are never converted, whatever their target.
			if (type == GameInatorAnimationID.LINKED_ID || type == GameInatorAnimationID.EVENT_ID)
				continue;

			if (target == LoadedAnimation.POSITION || target == LoadedAnimation.POSITION_OFFSET)
			{
				if (type == GameInatorAnimationID.LINEAR_ID)
				{
					LoadedLinearAnimation lanim= (LoadedLinearAnimation) anim;
					// Example: start values [0.5, 0.25] with target index 0 on a 1024x600 screen
					// become [512, 150].
					convertToAbsolute(lanim.getStartValues(), anim.getTargetIndex(), mProportionalSize);
					convertToAbsolute(lanim.getEndValues(), anim.getTargetIndex(), mProportionalSize);
				}
				else if (type == GameInatorAnimationID.VELOCITY_ID)
				{
					LoadedVelocityAnimation vanim= (LoadedVelocityAnimation) anim;
					// Only element 3 of the velocity array is scaled, and only by the width.
					vanim.getVelocity()[3] *= mProportionalSize[0];

				}
				else if (type == GameInatorAnimationID.SINUS_ID) //Fix Amplitude
				{
					LoadedSinusAnimation sanim= (LoadedSinusAnimation) anim;
					convertToAbsolute(sanim.getAmplitude(), anim.getTargetIndex(), mProportionalSize);
				}

			}
			else
			{
				// Frame animations with non-position targets are skipped before the target check.
				if (type == GameInatorAnimationID.FRAME_ID)
				{
					Log.d("GAMEINATOR", "Check if anim contains coordinate data");
					continue;
				}


				switch(target)
				{
					case LoadedAnimation.ROTATION:
					case LoadedAnimation.SCALE:
					case LoadedAnimation.DIFFUSE:
					case LoadedAnimation.PARTICLE_ARRAY:
					case LoadedAnimation.ROTATE_OFFSET:
					case LoadedAnimation.SCALE_OFFSET:
						break;
					default:
						throw new IllegalArgumentException("Not implemented support for target: " + target + " and class:" + anim.getClass().getName());
				}
			}
		}
	}


	/**
	 * The index names the axis of array element 0, and each following element is the next axis.
	 * Example: index 1 and [0.5] on 1024x600 multiply by y, giving 300. Index 0 with three values
	 * multiplies by x, y and z. Any axis past 2 throws.
	 */
	private void convertToAbsolute(float[] proportional, int index, int[] absoluteDimensions)
	{
		if (proportional == null || absoluteDimensions == null)
			throw new IllegalArgumentException("Input array is null.");

		int x = absoluteDimensions[0];
		int y = absoluteDimensions[1];
		int z = DEFAULT_Z;

		if (absoluteDimensions.length > 2)
			z = absoluteDimensions[2];

		for (int i=0; i < proportional.length; i++)
		{
			switch(index + i)
			{
				case 0: //X
					proportional[0] *= x;
					break;

					//Cyclic Y&Z, uses same target as X
				case 1: //Y
					proportional[1-index] *= y;

					break;

				case 2: //Z
					proportional[2-index] *= z;

					break;
				default:
					throw new IllegalArgumentException("Invalid index: " + (index + i));
			}
		}
	}

	/**
	 * The record is read in full before the duplicate check, so a repeated key throws with the
	 * reader already past its data.
	 */
	private void loadObjectDefinition(BufferedReader reader, Hashtable<Integer, LoadedObjectDefinition> table, Integer key) throws IOException
	{
		LoadedObjectDefinition loadedObj = new LoadedObjectDefinition();
		loadedObj.loadAscii(reader, mAnimations, mMaterials, mImages, mTextures, mBitmapHandler, mLevelManager);

		if (table.containsKey(key))
			throw new IllegalArgumentException("Redefinition of loaded object with key: " + key + ", is this intentional?)");

		table.put(key, loadedObj);
	}

	private void loadParticleArray(BufferedReader reader, Hashtable<Integer, LoadedParticleArray> table, Integer key) throws IOException
	{
		LoadedParticleArray particle = new LoadedParticleArray();
		// The key is a plain integer, not a variable, and a repeated key replaces the earlier
		// array.
		particle.loadAscii(reader);
		table.put(key, particle);
	}

	//Getters
	public Hashtable<Integer, LoadedObjectDefinition> getObjectsDefinitions() {
		// Every getter returns the loader's own table or list, not a copy, so callers see changes
		// from later loading and their edits reach this loader.
		return mObjectDefs;
	}

	public Hashtable<Integer, short[]> getSoundFXSamples() {
		return mSoundFXSamples;
	}

	public LinkedList<FrameObjectDefinition> getFrameTimedObjects()
	{
		return mFrameTimedObjects;
	}
	
	public LinkedList<WorldPositionObjectDefinition> getWorldPositionObjects()
	{
		return mWorldPositionObjects;
	}

	public LinkedList<EventObjectDefinition> getEventObjects()
	{
		return mEventObjects;
	}
	
	public LinkedList<LevelBasedObjectDefinition> getLevelBasedObjects()
	{
		return mLevelbasedObjects;
	}


	public Hashtable<Integer, Object> getImages() {
		return mImages;
	}

	public Hashtable<String, Texture2D> getTextures() {
		return mTextures;
	}

	public Hashtable<String, Material> getMaterials() {
		return mMaterials;
	}

	public Hashtable<Integer, LoadedAnimation> getAnimations() {
		return mAnimations;
	}


	public LinkedList<String> getProperties() {
		return mProperties;
	}

	public Hashtable<Integer, LoadedParticleArray> getParticleArrays() {
		return mParticleArrays;
	}

	public Projection getUIProjection() {
		return mUIProjection;
	}

	public float[] getFloatParameter(String name)
	{
		// Null when no line defined this name.
		return mFloatParameters.get(name);
	}

	public void setFloatParameter(String name, float[] array)
	{
		// Hashtable rejects a null name or array with NullPointerException.
		mFloatParameters.put(name, array);
	}

	/**
	 * Recycles only the bitmaps still in mImages, since images uploaded as textures were recycled
	 * and removed at load, then deletes each texture's GL name one at a time. Both tables are
	 * cleared, so a later restoreTextures finds no textures. Other tables and image definitions
	 * are kept.
	 */
	public void destroy()
	{
		Log.d("GAMEINATOR", "Destroying " + mImages.size() + " images.");
		Log.d("GAMEINATOR", "Destroying " + mTextures.size() + " textures.");

		Enumeration<Object> imgList = mImages.elements();
		while (imgList.hasMoreElements())
		{
			mBitmapHandler.recycle(imgList.nextElement());			
		}

		Enumeration<Texture2D> texList = mTextures.elements();
		int[] texname = new int[1];
		while (texList.hasMoreElements())
		{
			Texture2D tex = texList.nextElement();
			texname[0] = tex.getTextureName();
			mTextureHandler.deleteTextures(1, texname, 0);
		}

		mImages.clear();
		mTextures.clear();
	}

	/**
	 * Case-insensitive lookup in the parallel format tables; an unknown name returns -1 instead of
	 * throwing.
	 */
	private int getBitmapFormat(String format)
	{
		for (int index = 0; index < FORMAT_TABLE_NAMES.length; index++)
		{
			if (format.equalsIgnoreCase(FORMAT_TABLE_NAMES[index]))
				return FORMAT_TABLE_VALUES[index];
		}

		return -1;
	}

}
