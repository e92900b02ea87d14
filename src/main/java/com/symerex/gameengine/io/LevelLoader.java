/*
 * Reads and writes the engine's text level format. A loader moves through fixed states:
 * setInputStream opens it, validateHeader reads the four-byte type tag and, for the ASCII tag,
 * copies the rest of the stream into an in-memory reader, load passes that reader to the
 * subclass's loadASCII, and close resets it so a new stream can be set. The static helpers skip
 * blank and comment lines and parse tokens for subclasses and loaded animations. The write methods
 * emit blocks that each start with a type-code line and a count line. NAME_LOOKUP and VALUE_LOOKUP
 * pair symbolic names with those codes by index.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.GameInatorAnimationID;
import com.symerex.gameengine.collision.Bounds;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.editor.GameObjectExternalizor;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.animation.LinearAnimation;
import com.symerex.openglen.animation.SinusAnimation;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.texture.TextureHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Subclasses supply loadASCII, which receives the reader that validateHeader built, and
 * loadBinary.
 */
public abstract class LevelLoader
{
    // Data types
    public static final int TYPE_IMAGE = 1000;
    public static final int TYPE_TEXTURE = 1001;
    public static final int TYPE_MATERIAL = 1002;
    public static final int TYPE_OBJECT = 1003;
    public static final int TYPE_POOL_OBJECT = 1004;
    public static final int TYPE_PARTICLE_POOL = 1005;
    public static final int TYPE_PARTICLE_ARRAY = 1007;
    public static final int TYPE_UI_PROJECTION = 1008;
    /**
     * Written as the command line of the block that writeFrameObjects emits.
     */
    public static final int TYPE_FRAMEBASED_OBJECTS = 3000;
    /**
     * Written as the command line of the block that writeLinks emits.
     */
    public static final int TYPE_LINK_FILE = 3001;
    public static final int TYPE_TEXT = 3002;
    public static final int TYPE_EVENTBASED_OBJECTS = 3003;
    public static final int TYPE_SOUNDFX = 3004;
    public static final int TYPE_LEVELBASED_OBJECTS = 3005;
    public static final int TYPE_WORLDPOSITION_OBJECTS = 3006;
    /**
     * Written as the command line of the block that writeProperties emits.
     */
    public static final int TYPE_PROPERTIES = 7007;
    /**
     * Written as the command line of the block that writeParameters emits.
     */
    public static final int TYPE_LEVEL_PARAMETERS = 1337;

    // Object types
    public static final int OBJECT_TYPE_GLBLIT = 9000;
    public static final int OBJECT_TYPE_GLPARTICLE = 9001;
    /**
     * The names ANIM_OBJECT and PARTICLE_ANIM_OBJECT map to these pool codes through VALUE_LOOKUP.
     */
    public static final int POOL_ANIMATION = 9002;
    public static final int POOL_PARTICLE_ANIMATION = 9004;


    // Filestatus
    public static final int CREATED = 1;
    public static final int OPENED = 2;
    public static final int CLOSED = 3;
    /**
     * load runs only in this state, which validateHeader reaches after it accepts a tag.
     */
    public static final int VALIDATED = 4;


    /**
     * Transitions are setInputStream to OPENED, validateHeader to VALIDATED, and close to CLOSED.
     * A loader that has been opened must be closed before it can take another stream.
     */
    protected int mState = CREATED;
    /**
     * Holds ASCII or BINARY once validateHeader succeeds; before that it has no meaning.
     */
    protected int mType;
    /**
     * Held from setInputStream until validateHeader wraps it. close only clears this field, so the
     * caller still owns the stream and must close it.
     */
    protected InputStream mInputStream;
    /**
     * Reads the in-memory copy of the data after an ASCII tag; it stays null until an ASCII header
     * is validated.
     */
    protected BufferedReader mBufferedReader;
    protected BitmapHandler mBitmapHandler;
    protected TextureHandler mTextureHandler;
    protected LevelManager mLevelManager;

    // Line delimiter
    public static final String NEWLINE = System.getProperty("line.separator");
    /**
     * These are internal values for mType, not the four-character tags in FileData.
     */
    public static final int ASCII = 100;
    public static final int BINARY = 101;

    /**
     * All three handlers are required; if any of them is null, construction fails with
     * IllegalArgumentException.
     */
    public LevelLoader(final BitmapHandler bitmapHandler, final TextureHandler textureHandler,
                       final LevelManager levelManager)
    {
        if (bitmapHandler == null || textureHandler == null || levelManager == null)
        {
            throw new IllegalArgumentException("Illegal parameter: null");
        }

        mBitmapHandler = bitmapHandler;
        mTextureHandler = textureHandler;
        mLevelManager = levelManager;
    }

     // Setup inputstream
    public void setInputStream(final InputStream in)
    {
        if (in == null)
        {
            throw new IllegalArgumentException("Stream is null.");
        }

        // A second call while the loader is OPENED or VALIDATED throws, so the previous stream is
        // never replaced silently.
        if ((mState == CREATED) || (mState == CLOSED))
        {
            mInputStream = in;
            mState = OPENED;
        }
        else
        {
            throw new IllegalStateException("Wrong state: " + mState);
        }
    }

    // Check header
    public void validateHeader()throws IOException
    {
        // The state check means this runs once per stream. A repeat call after success finds
        // VALIDATED and throws.
        if (mState != OPENED)
        {
            throw new IllegalStateException("Wrong state: " + mState);
        }

        // The buffered wrapper may read ahead past the tag, so all further reads must go through
        // this wrapper and not through mInputStream.
        final BufferedInputStream bufInputStream = new BufferedInputStream(mInputStream);
        byte[] buffer = new byte[FileData.FILETYPE_LENGTH];
        int nRead = 0;
        // read may return fewer bytes than asked for. For example, a stream that delivers 2 and
        // then 2 bytes fills the 4-byte tag in two passes.
        while (nRead != buffer.length)
        {
            final int n = bufInputStream.read(buffer, nRead, buffer.length - nRead);
            if (n == -1)
            {
                throw new EOFException("Leveldata is shorter than its type tag.");
            }
            nRead += n;
        }
        // The bytes are decoded with the platform's default charset.
        final String datatype = new String(buffer);

        // The comparison ignores case, so "ASCI" is accepted as well as "asci".
        if (datatype.equalsIgnoreCase(FileData.FILETYPE_ASCII))
		{
			mType = ASCII;

			// Read the rest of the stream, up to its end, into a string buffer
			final ByteArrayOutputStream rest = new ByteArrayOutputStream();
			// Reading continues until read returns -1, so the source stream is fully consumed
			// here. loadASCII later parses only the in-memory copy.
			buffer = new byte[8192];
			while ((nRead = bufInputStream.read(buffer)) != -1)
			{
				rest.write(buffer, 0, nRead);
			}
			// toString decodes the collected bytes with the platform's default charset.
			final StringReader strReader = new StringReader(rest.toString());
			mBufferedReader = new BufferedReader(strReader);
        }
		else if (datatype.equalsIgnoreCase(FileData.FILETYPE_BINARY))
		{
			// For this tag nothing past the tag is read, and no reader is built.
			mType = BINARY;
        }
        else
		{
			// For an unknown tag the state stays OPENED, so validateHeader can only be retried on
			// the same stream after close and a new setInputStream.
			throw new IllegalArgumentException("Leveldata is invalid type: "+datatype);
        }

        mState = VALIDATED;
    }

    /**
     * The state stays VALIDATED after loading; only close moves it on.
     */
    public void load()throws IOException, OpenGLENException
    {
        if (mState != VALIDATED)
        {
            throw new IllegalStateException("Wrong state: " + mState);
        }

        switch (mType)
        {
            case ASCII:
                {
                    // The reader already holds everything after the tag, so loadASCII never sees
                    // the four tag bytes.
                    loadASCII(mBufferedReader);
                    break;
                }

            case BINARY:
                {
                    throw new IllegalArgumentException("Not implemented loadlevelinfo for binary.");
                }

            default:
                throw new IllegalArgumentException("Not implemented loadlevelinfo for binary.");
        }
    }


    /**
     * close can be called in any state. It closes only the in-memory reader and leaves the state
     * CLOSED, so setInputStream can take a new stream.
     */
    public void close() throws IOException
    {
        if (mBufferedReader != null)
        {
            mBufferedReader.close();
            mBufferedReader = null;
        }

        mState = CLOSED;
        mInputStream = null;
    }
    
    

    // Load an ASCII-type resource file
    protected abstract void loadASCII(final BufferedReader reader)throws IOException, OpenGLENException;

    // Load a BINARY-type resource file
    protected abstract void loadBinary(final BufferedReader reader)throws IOException;


    // Animation-settings
    public static final int ABSOLUTE = 8192;
    /**
     * ABSOLUTE and PROPORTIONAL are the first two entries of VALUE_LOOKUP, paired with the same
     * words in NAME_LOOKUP.
     */
    public static final int PROPORTIONAL = 8193;

    // Collections
    public static final String COLLECTION_START_DELIMITER = "[";
    public static final String COLLECTION_END_DELIMITER = "]";
    /**
     * The delimiter strings are character sets for StringTokenizer: each character splits tokens
     * on its own. For example, "[]:" splits at either bracket or at a colon.
     */
    public static final String COLLECTION_DELIMITER = "[]:";
    /**
     * Adds comma and space to the bracket and colon set, so "a:1, b" gives the tokens a, 1 and b.
     */
    public static final String END_COLLECTION_DELIMITER = "[]:,: ";

    // Within data
    public static final String DATA_DELIMITER = ",";
    /**
     * Splits at comma, '[' and space.
     */
    public static final String DEFAULT_DELIMITER = DATA_DELIMITER+COLLECTION_START_DELIMITER+" ";
    public static final String RUNTIME_OBJECT_DELIMITER = "|";
    /**
     * The '|' character also separates the objects on one line written by writeFrameObjects.
     */
    public static final String RUNTIME_DELIMITER = RUNTIME_OBJECT_DELIMITER+" ";

    // Base parameters
    public static final String EXTERNAL_DATAFILE = "externaldatafile:";

    // Names
    public static final String[] NAME_LOOKUP = {"ABSOLUTE", "PROPORTIONAL", "IMAGE", "TEXTURE", "MATERIAL", "OBJECT",
        "LINEAR_ANIM", "VELOCITY_ANIM", "EMITTER_ANIM", "IMAGE_EMITTER_ANIM", "SINUS_ANIM", "FRAME_ANIM",
        "LINKED_ANIM", "EVENT_ANIM", "PARAMETERS", "FRAME_OBJECTS",
        "BLIT_OBJECT", "PARTICLE_OBJECT", "ANIM_OBJECT", "PARTICLE_ANIM_OBJECT", "OBJECT_POOL",
        "UI_PROJECTION","POSITION", "ROT", "SCALE", "DIFFUSE", "PARTICLES", "POS_OFFS", "ROT_OFFS",
        "SCALE_OFFS", "CIRC_BOUNDS", "RECT_BOUNDS", "CIRC_DEPTH_BOUNDS","PROPERTIES",
		"LINK", "TEXT", "EVENT_OBJECTS", "SOUNDFX", "LEVELBASED_OBJECTS", "WORLDPOSITION_OBJECTS"};
    // Values matching NAME_LOOKUP by index
    public static final int[] VALUE_LOOKUP = {ABSOLUTE, PROPORTIONAL, TYPE_IMAGE, TYPE_TEXTURE, TYPE_MATERIAL, TYPE_OBJECT,
        GameInatorAnimationID.LINEAR_ID, GameInatorAnimationID.VELOCITY_ID,
        GameInatorAnimationID.EMITTER_ID, GameInatorAnimationID.EMITTER_POSITION_ID, GameInatorAnimationID.SINUS_ID,
        GameInatorAnimationID.FRAME_ID, GameInatorAnimationID.LINKED_ID, GameInatorAnimationID.EVENT_ID,
        TYPE_LEVEL_PARAMETERS, TYPE_FRAMEBASED_OBJECTS,
        OBJECT_TYPE_GLBLIT, OBJECT_TYPE_GLPARTICLE, POOL_ANIMATION, POOL_PARTICLE_ANIMATION,
        TYPE_POOL_OBJECT, TYPE_UI_PROJECTION, LoadedAnimation.POSITION, LoadedAnimation.ROTATION, LoadedAnimation.SCALE, 
        LoadedAnimation.DIFFUSE, LoadedAnimation.PARTICLE_ARRAY, LoadedAnimation.POSITION_OFFSET, LoadedAnimation.ROTATE_OFFSET,
        LoadedAnimation.SCALE_OFFSET, Bounds.CIRCULAR_BOUNDS, Bounds.RECTANGULAR_BOUNDS, Bounds.CIRCULAR_DEPTH_BOUNDS,
        TYPE_PROPERTIES,
		TYPE_LINK_FILE, TYPE_TEXT, TYPE_EVENTBASED_OBJECTS, TYPE_SOUNDFX, TYPE_LEVELBASED_OBJECTS, TYPE_WORLDPOSITION_OBJECTS};

    /**
     * Each of these token prefixes ends with '=', the same character as PARAMETER_NAME_DELIMETER.
     */
    public static final String VARIABLE_PARAMETER = "var=";

    public static final String ANCHOR_PARAMETER = "anchor="; 
    public static final String UV_PARAMETER = "uv=";
    public static final String EXTRA_PARAMETER = "ex=";
    public static final String MATERIAL_PARAMETER = "mat=";
    public static final String REMOVE_PARAMETER = "remove=";
    public static final String HIT_SOUND = "hs=";
    public static final String DESTROY_SOUND = "ds=";
    public static final String HIT_ANIMATION = "hit=";
    public static final String DESTROY_ANIMATION = "d=";
    public static final String IMAGE_PARAMETER = "img=";
    public static final String TEXTURE_PARAMETER = "tex=";
    public static final String ROTATE_PARAMETER = "rot=";
    public static final String ANIMATION_PARAMETER = "anim=";
    
    /**
     * getLine skips a line only when the line starts with this string after trimming. Text after
     * data on the same line is kept.
     */
    public static final String COMMENT_STRING = "//";

    /**
     * writeParameters places this between a parameter's name and its values.
     */
    public static final String PARAMETER_NAME_DELIMETER = "=";


    // Helper to return a non-empty-string; returns null if end of file
    public static final String getLine(final BufferedReader reader) throws IOException
    {
        // Lines are trimmed before the test, and the trimmed form is returned. For example, "   //
        // note" and "" are skipped, and "  12 " comes back as "12".
        String line = reader.readLine();
        while (line != null)
        {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith(LevelLoader.COMMENT_STRING))
            {
                break;
            }
            line = reader.readLine();
        }
        return line;
    }

    // Parse floats
    public static final void parseAsciiFloat(final StringTokenizer st, final float[] result,
            final int offset, final int length)
    {
        if (st == null || result == null)
        {
            throw new IllegalArgumentException("Invalid parameter, null");
        }
        // The result array must hold offset+length entries; for example, offset 2 with length 3
        // needs at least 5. Running out of tokens makes nextToken throw NoSuchElementException,
        // and a bad number throws NumberFormatException.
        if (result.length < offset + length)
        {
            throw new IllegalArgumentException("Insufficient storage in result array, "+
                    offset+", "+length);
        }
        int index = offset;
        for (int i = 0; i < length; i++, index++)
        {
            result[index] = Float.parseFloat(st.nextToken());
        }
    }

    // Parse int
    public static final void parseAsciiInt(final StringTokenizer st, final int[] result,
            final int offset, final int length)
    {
        if (st == null || result == null)
        {
            throw new IllegalArgumentException("Invalid parameter, null");
        }
        // This uses the same storage rule and the same failure modes as parseAsciiFloat, with
        // Integer.parseInt.
        if (result.length < offset + length)
        {
            throw new IllegalArgumentException("Insufficient storage in result array, "+
                    offset+", "+length);
        }
        int index = offset;
        for (int i = 0; i < length; i++, index++)
        {
            result[index] = Integer.parseInt(st.nextToken());
        }
    }

    public static final boolean parseAsciiBoolean(final StringTokenizer st)
    {
        final String boolString = st.nextToken();
        // Only "1" or "true", ignoring case, count as true; any other token, such as "yes" or "0",
        // gives false.
        return boolString.equalsIgnoreCase("1") || boolString.equalsIgnoreCase("true");
    }

    public static final int parseAsciiInt(final StringTokenizer st)
    {
        return Integer.parseInt(st.nextToken());
    }

    
    
    // Write the links
    public static void writeLinks(final OutputStream out, final LinkedList<String> list) throws IOException
    {
        if (list == null)
        {
            throw new IllegalArgumentException("Array is null.");
        }

        final int length = list.size();
        // The block is the TYPE_LINK_FILE code, the entry count, and then one line per string.
        LevelLoader.writeCommand(out, TYPE_LINK_FILE, length);

        // Write object
        for (int i = 0; i < length; i++)
        {
            out.write((list.get(i)+NEWLINE).getBytes());
        }
    }
    
    
    // Write the frame objects, objectsPerLine objects per line
    public static void writeFrameObjects(final GameInator gameInator, final OutputStream out, final LinkedList<SpriteObject> list,
            final int frameNum, final int objectsPerLine) throws IOException
    {
        // Only objects that implement GameObjectExternalizor are written or counted; the rest are
        // dropped, and the list order is kept.
        final LinkedList<SpriteObject> outlist = LevelLoader.fetchExternalizeableObjects(list);
    
        // objectsPerLine must be positive, because zero makes the division below throw
        // ArithmeticException.
        final int len = outlist.size();
        // A partial page counts as a whole page. For example, 10 objects at 4 per line give 3
        // lines; 8 objects give 2 lines.
        final int pageLen = (len+objectsPerLine-1)/objectsPerLine;

        // The count written here is the number of lines, not the number of objects.
        LevelLoader.writeCommand(out, TYPE_FRAMEBASED_OBJECTS, pageLen);

        int index = 0;
        for (int i = 0; i < pageLen; i++)
        {
            // The last line takes the remainder. For example, 10 objects at 4 per line are written
            // as 4, 4 and 2.
            int objectsOnLine = len-index;
            if (objectsOnLine > objectsPerLine)
            {
                objectsOnLine = objectsPerLine;
            }
            // Each line starts with the frame number and the number of objects on that line.
            out.write((Integer.toString(frameNum)+" "+Integer.toString(objectsOnLine)+" ").getBytes());

            for (int j = 0; j < objectsOnLine; j++)
            {
                final SpriteObject obj = outlist.get(index++);
                if (j > 0)
                {
                    // The '|' separator goes between objects, not before the first one.
                    out.write(LevelLoader.RUNTIME_OBJECT_DELIMITER.getBytes());
                }
                // The filter in fetchExternalizeableObjects ensures this cast succeeds.
                final GameObjectExternalizor ext = (GameObjectExternalizor)obj;
                ext.write(gameInator, out, Integer.toString(obj.userId));
            }
            out.write((LevelLoader.NEWLINE).getBytes());
        }
    }

    /**
     * The filter keeps the input order and leaves the input list unchanged.
     */
    public static LinkedList<SpriteObject> fetchExternalizeableObjects(final LinkedList<SpriteObject> list)
    {
        final LinkedList<SpriteObject> result = new LinkedList<SpriteObject>();
        final int len = list.size();
        for (int i = 0; i < len; i++)
        {
            final SpriteObject obj = list.get(i);
            if (obj instanceof GameObjectExternalizor)
            {
                result.add(obj);
            }
        }
        return result;
    }

    // All parameters
    public static void writeParameters(final OutputStream out, final Hashtable<String, float[]> set) throws IOException
    {
        final int len = set.size();
        // The count is the number of entries, and the loop below takes exactly that many keys from
        // the enumeration. Hashtable order is unspecified, so the line order can differ between
        // runs.
        LevelLoader.writeCommand(out, TYPE_LEVEL_PARAMETERS, len);

        // Write parameters
        final Enumeration<String> names = set.keys();
        for (int i = 0; i < len; i++)
        {
            final String name = names.nextElement();
            // For example, "g" mapped to {0.0, -9.8} is written as "g=0.0,-9.8". An empty array
            // writes "g=".
            final float values[] = set.get(name);

            final StringBuffer buf = new StringBuffer();
            for (int j = 0; j < values.length; j++)
            {
                if (j > 0)
                {
                    buf.append(DATA_DELIMITER);
                }
                buf.append(Float.toString(values[j]));
            }
            out.write((name+PARAMETER_NAME_DELIMETER+buf.toString()+NEWLINE).getBytes());
        }
    }
    
    // All properties
    public static void writeProperties(final OutputStream out, final Hashtable<String, String> set) throws IOException
    {
        final int len = set.size();
        // Each entry becomes one "name:value" line, in Hashtable enumeration order.
        LevelLoader.writeCommand(out, TYPE_PROPERTIES, len);

        // Write parameters
        final Enumeration<String> names = set.keys();
        for (int i = 0; i < len; i++)
        {
            final String name = names.nextElement();
            final String values = set.get(name);

            out.write((name+":"+values+NEWLINE).getBytes());
        }
    }

    // Writes a command
    public static void writeCommand(final OutputStream out, final int command, final int size) throws IOException
    {
        // Every block starts with these two lines. For example, writeCommand(out, 3001, 2) writes
        // "3001" and then "2".
        out.write((Integer.toString(command)+NEWLINE).getBytes());
        out.write((Integer.toString(size)+NEWLINE).getBytes());
    }

    // Write Float
    public static void writeFloats(final OutputStream out, final float[] array, int index, final int length, final String delimiter) throws IOException
    {
        // Every value is followed by the delimiter, including the last one. For example, {1.5, 2}
        // with "," writes "1.5,2.0,". The array must hold index+length entries.
        for (int i = 0; i < length; i++)
        {
            out.write((Float.toString(array[index++])+delimiter).getBytes());
        }
    }

    // Write Linear-animation
    public static void writeLinearAnimations(final OutputStream out, final Hashtable<String, LinearAnimation> set, final int[] screenSize) throws IOException
    {
        if (set == null)
        {
            throw new IllegalArgumentException("Parameter is null.");
        }

        // Write all objects
        final int len = set.size();

        // LINEAR_ID is the code paired with LINEAR_ANIM in VALUE_LOOKUP, so a reader maps it back to
        // this format.
        LevelLoader.writeCommand(out, GameInatorAnimationID.LINEAR_ID, len);
        // Each entry is written by writeLinearAnimation, in Hashtable enumeration order.
        final Enumeration<String> names = set.keys();
        while (names.hasMoreElements())
        {
            final String name = names.nextElement();
            final LinearAnimation anim = set.get(name);
            LevelLoader.writeLinearAnimation(out, name, anim, screenSize);
        }
    }

    // Write sinus-animation
    public static void writeSinusAnimations(final OutputStream out, final Hashtable<String, SinusAnimation> set, final int[] screenSize) throws IOException
    {
        if (set == null)
        {
            throw new IllegalArgumentException("Parameter is null.");
        }

        final int len = set.size();
        
        // Write all objects
        LevelLoader.writeCommand(out, GameInatorAnimationID.SINUS_ID, len);
        // Each entry is written by writeSinusAnimation, in Hashtable enumeration order.
        final Enumeration<String> names = set.keys();
        while (names.hasMoreElements())
        {
            final String name = names.nextElement();
            final SinusAnimation obj = set.get(name);
            LevelLoader.writeSinusAnimation(out, name, obj, screenSize);
        }
    }


    /**
     * Writes the name on its own line. The next line holds key, loop count, target count and a
     * literal 0, then targets*keys target values, targets*keys time keys, one flag per target, and
     * finally the animation type. Every field except the type is followed by a comma.
     */
    private static void writeLinearAnimation(final OutputStream out, final String name, final LinearAnimation anim, final int[] screenSize) throws IOException
    {
        // Write key and scale
        final int targets = anim.getTargetCount();
        final int keys = anim.getKeyCount();

        out.write((name+NEWLINE).getBytes());
        out.write((anim.getKey()+DATA_DELIMITER+anim.getLoopCount()+DATA_DELIMITER+Integer.toString(targets)+DATA_DELIMITER+"0"+DATA_DELIMITER).getBytes());

        // Positions (POSITION, POSITION_OFFSET) are written as screen fractions, which the reader scales
        // back; other targets, such as ROTATE_OFFSET, are written as they are.
        final float[] normalized = new float[targets*keys];
        final int type = anim.getAnimationType();
        // The {1, 1} screen size leaves values unchanged. For example, a rotation of 90 stays 90,
        // while a position x of 400 on an 800-wide screen becomes 0.5.
        LevelLoader.normalizeCoordinates(anim.getTargetKeys(), 0, targets*keys, normalized, type == LoadedAnimation.POSITION || type == LoadedAnimation.POSITION_OFFSET ? screenSize : new int[] {1, 1});
        LevelLoader.writeFloats(out, normalized, 0, targets*keys, DATA_DELIMITER);
        // The time keys are written at the same count as the target values, targets*keys.
        LevelLoader.writeFloats(out, anim.getTimeKeys(), 0, targets*keys, DATA_DELIMITER);
        LevelLoader.writeAnimFlags(out, anim);
        out.write((Integer.toString(anim.getAnimationType())+NEWLINE).getBytes());
    }

    private static void writeAnimFlags(final OutputStream out, final Animation3D anim) throws IOException
    {
        // Each target's flag adds 1 for relative and 2 for ping-pong, so a target with both is
        // written as 3. LoadedAnimation.parseFlags reads these bits back.
        final int targets = anim.getTargetCount();
        final StringBuffer buf = new StringBuffer();
        boolean pingPong[] = anim.getPingPong();
        boolean relative[] = anim.getRelative();

        for (int i = 0; i < targets; i++)
        {
            // Create flag
            int flag = 0;
            if (pingPong[i])
            {
                flag += 2;
            }

            if (relative[i])
            {
                flag += 1;
            }

            buf.append(Integer.toString(flag)+DATA_DELIMITER);
        }

        out.write(buf.toString().getBytes());
    }
    
    /**
     * Writes the name on its own line. The next line holds key, loop count, target count and 0,
     * then targets*keys time keys, and then one amplitude, one time factor and one sine offset per
     * target. Flags and the type follow.
     */
    private static void writeSinusAnimation(final OutputStream out, final String name, final SinusAnimation anim, final int[] screenSize) throws IOException
    {
        // Write key and scale
        final int targets = anim.getTargetCount();
        final int keys = anim.getKeyCount();

        out.write((name+NEWLINE).getBytes());
        out.write((anim.getKey()+DATA_DELIMITER+anim.getLoopCount()+DATA_DELIMITER+Integer.toString(targets)+DATA_DELIMITER+"0"+DATA_DELIMITER).getBytes());

        LevelLoader.writeFloats(out, anim.getTimeKeys(), 0, targets*keys, DATA_DELIMITER);
        final float[] normalized = new float[targets*keys];
        // Amplitudes are always divided by the screen size, whatever the animation type. Only the
        // first targets entries of the buffer are filled and written.
        LevelLoader.normalizeCoordinates(anim.getAmplitude(), 0, targets, normalized, screenSize);
        LevelLoader.writeFloats(out, normalized, 0, targets, DATA_DELIMITER);
        LevelLoader.writeFloats(out, anim.getTimeFactor(), 0, targets, DATA_DELIMITER);
        LevelLoader.writeFloats(out, anim.getSineAdd(), 0, targets, DATA_DELIMITER);
        LevelLoader.writeAnimFlags(out, anim);
        out.write((Integer.toString(anim.getAnimationType())+NEWLINE).getBytes());
    }

    /**
     * Each in[offset+i] is divided by screenSize[i&1], so even positions use width and odd
     * positions use height. For example, {400, 300} on an {800, 600} screen gives {0.5, 0.5}.
     * Results are stored at the same positions in result.
     */
    public final static void normalizeCoordinates(final float[] in, final int offset, final int length, final float[] result, final int[] screenSize)
    {
        if (in == null || result == null || in.length < offset+length || result.length < length)
        {
            throw new IllegalArgumentException("Invalid parameters, null or too small.");
        }
        for (int i = 0; i < length; i++)
        {
            result[i+offset] = in[i+offset]/screenSize[i&1];
        }
    }
}
