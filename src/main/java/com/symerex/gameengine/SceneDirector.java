/*
 * Loads a scene description and builds the game object it names, keeping the scene's settings in
 * static tables shared by the whole process. loadScene reads the scene file's lines, appends the
 * engine's global commands as "#name:value" lines, and splits each line into a string property or
 * an integer variable. It then builds the named main class by reflection, gives it the lines of
 * properties.dat, and attaches a resolver. The remaining static methods read and write those
 * tables, open storage paths chosen by a property, and copy player data into them. Because the
 * state is static, only one scene's settings exist at a time.
 */
package com.symerex.gameengine;

import com.symerex.gameengine.gameservices.GameService;
import com.symerex.gameengine.io.LevelLoader;
import com.symerex.gameengine.objects.Player;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.nibbler.InputStreamResolver;
import com.symerex.openglen.nibbler.J2SEInputStreamResolver;
import com.symerex.openglen.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.LinkedList;

public class SceneDirector {
	public static final String ASSET_FOLDER = "assets";
	public static final String EXTERNAL_STORAGE = "sdcard";
	public static final String APPVERSION_VARIBLE = "APP_VERSION";
	public static final String PLAYER_PREFERENCE_NAME = "player";
	public static final String LEVEL_FILE_VARIABLE = "LEVEL_FILENAME";
	public static final String PLAYER_COLLECTED_VARIABLE = "PLAYERCOLLECTED";
	public static final String PLAYER_HIGHSCORE_VARIABLE = "HIGHSCORE";
	public static final String PLAYER_NAME_VARIABLE = "PLAYERNAME";
	public static final String PLAYER_XP_VARIABLE = "PLAYERXP";
	
	public static final String PROPERTY_MAIN_CLASS = "mainclass";
	public static final String PROPERTY_SCENE_NAME = "scenename";
	public static final String PROPERTY_CREDIT_LEVEL = "credit";
	public static final String PROPERTY_LEVELSELECT = "levelselect";
	public static final String PROPERTY_WORLDSELECT = "worldselect";
	public static final String PROPERTY_SETPATH = "path";
	public static final String PROPERTY_PREFIX = "#";
	public static final String PROPERTY_EDITPATH = "editpath";
	public static final String PROPERTY_STORAGE_PATH = "StoragePath";
    
	
	private static final String TAG = SceneDirector.class.getSimpleName();
	
	/**
	 * Raw lines of the current scene file followed by the appended global command lines; loadScene
	 * clears it before each load.
	 */
	protected static LinkedList<String> mSceneDataList = new LinkedList<String>();
	/**
	 * String values for names without the '#' prefix, including scene settings and the player
	 * values written by setPlayerVariables.
	 */
	protected static Hashtable<String, String> mSceneProperties = new Hashtable<String, String>();
	/**
	 * Integer values for '#'-prefixed names, filled by setProperty and read through getVariable.
	 */
	protected static Hashtable<String, Integer> mSceneCommands = new Hashtable<String, Integer>();
    protected static String mClassname;
    protected static String mSceneName;
    
	public static GameInator loadScene(InputStreamResolver resolver, String scenefile) throws IOException, OpenGLENException {		
		// load properties for scene
		mSceneDataList.clear();
		loadPropertyFile(scenefile, resolver,mSceneDataList);
		// The global commands are appended before parsing so setProperties sends them to
		// mSceneCommands together with the scene's own '#' entries. loadScene does not clear
		// mSceneCommands, and setProperty rejects a '#' name that is already present, so a second
		// load throws unless initialize() runs first.
		fetchGlobalCommands(mSceneDataList);
		setProperties(mSceneDataList, mSceneProperties, mSceneCommands);
        
		mSceneName = getSceneProperty(PROPERTY_SCENE_NAME);
		mClassname = getSceneProperty(PROPERTY_MAIN_CLASS);
		
		if(mSceneName==null || mClassname==null)
		{
			throw new IllegalArgumentException("Must set scenename and mainclass in scenedata file.");
		}
		
		LinkedList<String> list = new LinkedList<String>();
		// properties.dat is read through the same resolver into its own list and passed unparsed
		// to the level manager, so its lines never reach the scene tables.
		SceneDirector.loadPropertyFile("properties.dat", resolver, list);
		
		try
		{
			// The class needs a no-argument constructor it can reach and must be a GameInator; a
			// failed cast throws ClassCastException, which is not caught below. Each of the three
			// caught reflection failures is logged and rethrown as IllegalArgumentException.
			Class<?> myClass = Class.forName(mClassname);
        	GameInator game = (GameInator) myClass.newInstance();
    		game.getLevelManager().clear();
        	game.getLevelManager().addGlobalProperties(list);
        	
        	// The path is the game's name plus the asset folder, e.g. a game named "demo" gives
        	// "demo/assets" with a '/' separator.
        	InputStreamResolver propertyResolver = getPropertyResolver(PROPERTY_SETPATH, game.getName()+File.separator+ASSET_FOLDER);
        	
        	// getPropertyResolver returns null unless "path" is set to "sdcard", and in that case
        	// the resolver that loaded the scene is used.
        	game.setResolver((propertyResolver!=null)?propertyResolver:resolver);
        	return game;
		}
		catch(ClassNotFoundException cnfe)
		{
			Log.d(TAG, "Could not create class "+mClassname);			
			throw new IllegalArgumentException(cnfe);
		} catch (InstantiationException ie) {
			Log.d(TAG, "Could not instantiate class "+mClassname);
			throw new IllegalArgumentException(ie);
		} catch (IllegalAccessException ia) {
			Log.d(TAG, "Could not access class "+mClassname);
			throw new IllegalArgumentException(ia);
		}		
	}
	
	/**
	 * Returns a file resolver only when the named scene property equals "sdcard", ignoring case,
	 * and null otherwise. The root is the StoragePath system property; for example, with it unset
	 * and path "demo/assets", the root is "../demo/assets".
	 */
	public static final InputStreamResolver getPropertyResolver(String propertyid, String path)
	{		
		InputStreamResolver sr = null;
        String property = getSceneProperty(propertyid);
        
        if( property!=null && property.equalsIgnoreCase(EXTERNAL_STORAGE)) {
        	String storage_path = System.getProperty(PROPERTY_STORAGE_PATH);
        	
        	if( storage_path==null ) {        		
        		Log.d("GAMEINATOR", "No property for: "+PROPERTY_STORAGE_PATH+", using relative path.");        			
        		
				//Set path relative to installation path
        		storage_path ="..";        		   
        	}
        			
        	// A null path becomes empty, leaving just the storage root plus a separator.
        	if( path==null) {
        	   path = "";
        	}
        	
        	String data_path = storage_path+File.separator+path;    				    				    	
        	Log.d("GAMEINATOR", "Opening propertyresolver to: "+data_path);        			
        	sr = new J2SEInputStreamResolver(data_path); 	
        }
        
        return sr;
	}
	
	/**
	 * Follows the same "sdcard" rule and path building as getPropertyResolver but opens a
	 * FileOutputStream, which creates or truncates the file. It returns null when the property
	 * does not match, and the caller must close the stream.
	 */
	public static final OutputStream openOutputStream(String propertyid, String path) throws IOException
	{		
		OutputStream os = null;
		String property = getSceneProperty(propertyid);
		
		if( property!=null && property.equalsIgnoreCase(EXTERNAL_STORAGE)) {
			String storage_path = System.getProperty(PROPERTY_STORAGE_PATH);
			
	    	if( storage_path==null ) {    		    	
	    		//Set path relative to installation path
	    		storage_path ="..";        		   
	    	}    	
	        			
	    	if( path==null) {
	    		path = "";
	        }
	        	
	        String data_path = storage_path+File.separator+path;        	
	        os = new FileOutputStream(data_path);
		}
		
		return os;
	}
	
	/**
	 * Appends every line of the file to list, blank and untrimmed lines included, unlike
	 * loadProperties. The stream is read to its end, whatever its available count says, and
	 * closed. Bytes are decoded with the platform default charset.
	 */
	protected static void loadPropertyFile(String file,InputStreamResolver resolver, LinkedList<String> list) throws IOException {
		BufferedInputStream stream = new BufferedInputStream(resolver.openInputStream(file));
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(stream));

			while(true) {
				String str = br.readLine();
				
				if( str==null ) {
					break;
				}

				list.add(str);
			}
		} finally {
			stream.close();
		}
	}

	/**
	 * Entries of the two lookup arrays are paired by index, so VALUE_LOOKUP needs at least as many
	 * entries as NAME_LOOKUP, and every value must print as an integer because setProperty parses
	 * it.
	 */
	private static void fetchGlobalCommands(LinkedList<String> list) {
		int size = LevelLoader.NAME_LOOKUP.length;
		
		for(int i=0; i<size;i++) {
			list.add(PROPERTY_PREFIX+LevelLoader.NAME_LOOKUP[i]+":"+LevelLoader.VALUE_LOOKUP[i]);
		}
	}
	
	/**
	 * Trims each line and drops blank ones; the reader is not closed here, so the caller still
	 * owns it.
	 */
	public static LinkedList<String> loadProperties(FileReader fileReader) throws IOException {
		BufferedReader br = new BufferedReader(fileReader);	
		LinkedList<String> list = new LinkedList<String>();		
		while (true) {

			String line = br.readLine();
			if (line == null) {
				break;
			}

			String tmp = line.trim();

			if (tmp.length() > 0) {
				list.add(tmp);
			}
		};

		return list;
	}
		
	protected static void setProperties(LinkedList<String> list, Hashtable<String, String> property, Hashtable<String, Integer> variable) {			
		int count = list.size();
		
		for( int i=0; i<count;i++) {
			String str = list.get(i);
			
			// The line is split at its first colon, so "path:a:b" gives name "path" and value
			// "a:b", and a line with no colon stops the whole parse.
			int index = str.indexOf(":");
			
			if(index==-1) {
				throw new IllegalArgumentException("Invalid property at "+i+", "+property);
			}
					
			String name = str.substring(0,index);
			String value = str.substring(index+1);			

			setProperty(name, value, property, variable);
		}
	}
	
	/**
	 * Empties all three tables; loadScene relies on this between loads.
	 */
	public static void initialize() {
		mSceneDataList.clear();
		mSceneProperties.clear();
		mSceneCommands.clear();
	}
	
	/**
	 * Names starting with '#' are parsed to integers, so a non-numeric value throws
	 * NumberFormatException, and a repeated name throws. Other names overwrite any earlier value.
	 */
	protected static void setProperty(String name, String value, Hashtable<String, String> property, Hashtable<String, Integer> variable) {
		if( name==null||value==null) {
			throw new IllegalArgumentException("Invalid parameter, null.");
		}

		if(name.startsWith(PROPERTY_PREFIX)) {
			if( variable.containsKey(name)) {
				throw new IllegalArgumentException("Already contains key: "+name);
			}
			
			variable.put(name, Integer.parseInt(value));
		}else {
			property.put(name, value);
		}		
	}
	
	/**
	 * Uses the same '#' routing as setProperty; a name that is absent is simply ignored.
	 */
	protected static void removeProperty(String name, Hashtable<String, String> property, Hashtable<String, Integer> variable) {
		if( name==null) {
			throw new IllegalArgumentException("Invalid parameter, null.");
		}
		
		if(name.startsWith(PROPERTY_PREFIX)) {
			variable.remove(name);
		}else {
			property.remove(name);
		}		
	}	
	
	public static String getSceneProperty(String name) {
		return mSceneProperties.get(name);
	}
	
	public static void removeSceneProperty(String name) {
		removeProperty(name, mSceneProperties, mSceneCommands);
	}
	
	public static void setSceneProperty(String name, String value) {
		setProperty(name, value, mSceneProperties, mSceneCommands);
	}
	
	/**
	 * A '#' name is looked up, so "#X" throws if it was never set, while any other string is
	 * parsed as a literal, so "12" gives 12.
	 */
	public static Integer getVariable(String strName) {
		Integer value;
		
		if( strName.startsWith(PROPERTY_PREFIX)) {
			value = mSceneCommands.get(strName);
			
			if( value==null ) {
				throw new IllegalArgumentException("No value for variable:"+strName);
			}
		}else {
			value = Integer.parseInt(strName);			
		}
		
		return value;		
	}

	/**
	 * The player is filled from stored preferences, registered with the manager under key "1", and
	 * copied into scene properties, and only then gets its edit preferences.
	 */
	public static void createPlayer(LevelManager manager) {
		Player player = new Player();		
		Preferences p = PreferencesFactory.createPreferences(PLAYER_PREFERENCE_NAME);
		player.setFromPreferences(p);
		manager.putPlayer(player, "1");
		setPlayerVariables(player);
		player.setEditPreferences(PreferencesFactory.createEditPreferences(PLAYER_PREFERENCE_NAME));
	}

	public static void setPlayerVariables(Player player) {
		if( player==null ) {
			throw new IllegalArgumentException("Player is null.");
		}
		
		// These names lack the '#' prefix, so the values are stored as strings in
		// mSceneProperties.
		setSceneProperty(PLAYER_XP_VARIABLE, Integer.toString(player.getXP()));
		setSceneProperty(PLAYER_HIGHSCORE_VARIABLE, Integer.toString(player.getHighscore()));
		setSceneProperty(PLAYER_COLLECTED_VARIABLE, player.getCollectedAsString());
		
		// A null name is skipped because setProperty throws on null values.
		if( player.getName() != null) {		
			setSceneProperty(PLAYER_NAME_VARIABLE, player.getName());
		}
	}

	public static int getCurrentHighscore() {
		String score_str = getSceneProperty(PLAYER_HIGHSCORE_VARIABLE);
		// Returns 0 when setPlayerVariables has not run; a non-numeric stored value throws
		// NumberFormatException.
		return (score_str==null)?0:Integer.parseInt(score_str);
	}

	/**
	 * The leaderboard argument is a key into the level manager's properties, not the board id
	 * itself. The label comes from the current world and level, e.g. world 2, level 5 gives
	 * "world2_level5". A null service or a missing id is only logged, and nothing is thrown.
	 */
	public static void sendScore(GameInator game, GameService gs, String leaderboard, int score) {
		if( gs==null ) {
			Log.e("GAMEINATOR", "Can not send score, gs=null");
		}else {
			String leaderboard_id = game.getLevelManager().getProperty(leaderboard);
			
			if( leaderboard_id!=null) {
				gs.submitScore(leaderboard_id, score, "world"+game.getLevelManager().getWorld()+"_level"+game.getLevelManager().getLevel());
			}else {
				Log.e("GAMEINATOR", "Could not get leaderboard id for: "+leaderboard);
			}
		}
	}	
}
