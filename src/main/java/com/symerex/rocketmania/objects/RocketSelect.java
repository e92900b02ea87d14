/*
 * Shows the rockets as a scrolling row of tiles and lets the player pick or unlock one; each tile
 * holds a rocket picture, a control icon, a cost number and a currency sprite. initBehavior reads
 * one float row per rocket from the level parameters "rocket1", "rocket2" and so on until one is
 * missing, restores the saved choice, then calls the base initBehavior. The createTile, moveToLeft
 * and moveToRight overrides end in prepareTile, which refills a slot's children from the rocket
 * row it shows and colors them by locked or unlocked state. A tap on a locked rocket builds a
 * modal unlock dialog and pauses behavior on it. A tap on an unlocked rocket publishes its data as
 * scene properties and saves its index to the "player" preferences.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.EditPreferences;
import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.Preferences;
import com.symerex.gameengine.PreferencesFactory;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.objects.ChildObject;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.Number;
import com.symerex.gameengine.objects.Player;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RocketSelect extends HorizontalList {
	public static final String PARAMETER_LOCKED_MATERIAL = "lockedmat";
	public static final String PARAMETER_LOCKED_OVERLAY_MATERIAL = "lockedoverlaymat";
	public static final String PARAMETER_UNLOCKED_MATERIAL = "unlockedmat";
	public static final String PARAMETER_UNLOCKED_OVERLAY_MATERIAL = "unlockedoverlaymat";
	public static final String PARAMETER_COST = "COST";
	/**
	 * Indexes 0 to 4 address a rocket row from rocketDataList; a COST at or below 0 makes the
	 * rocket free.
	 */
	public static final int ROCKET_ID_INDEX = 0;
	public static final int TEXTURE_INDEX = 1;
	public static final int COST_TYPE_INDEX = 2;	// Sprite object id for currency kind
	public static final int COST_INDEX = 3;
	public static final int CONTROL_INDEX = 4;	// Offset of the control icon texture
	/**
	 * Indexes 5 to 10 address mData, the list's own parameters, as fractions of tile height or
	 * width where 0.5 gives offset 0; for example COST_XPOS 0.75 on a 200-wide tile gives an x
	 * offset of 50.
	 */
	public static final int ROCKET_POS_INDEX = 5;
	public static final int ICON_POS_INDEX = 6;
	public static final int COST_POS_INDEX = 7;
	public static final int COST_XPOS_INDEX = 8;
	public static final int CURRENCY_POS_INDEX = 9;
	public static final int CURRENCY_XPOS_INDEX = 10;
	/**
	 * selectRocket exports the 11 values from here, row entries 4 to 14, so each rocket row needs
	 * at least 15 entries; the first of them is the control offset at CONTROL_INDEX.
	 */
	public static final int ROCKET_START_DATA_INDEX = 4;
	public static final String PARAMETER_UNLOCK_DATA = "unlock";
    public static final String PREFERENCE_ROCKET = "rocket";
	Player player;
	/**
	 * These colors are static, so every instance shares the arrays that the last initBehavior
	 * loaded.
	 */
	static float[] lockedTileMaterial;
	static float[] unlockedTileMaterial;
	static float[] lockedOverlayMaterial;
	static float[] unlockedOverlayMaterial;
	
	/**
	 * One float row per rocket, in the order of its "rocketN" parameter; the list position is the
	 * rocket index used by every other method.
	 */
	List<float[]> rocketDataList;
	/**
	 * selectedIndex is the tile slot last tapped, which doBehavior reads; selectedRocket and
	 * centeredRocket are rocket indexes and start at -1.
	 */
	int selectedIndex;
	int selectedRocket;
	int centeredRocket;
	/**
	 * Texture id used for a control offset of 1; see prepareTile.
	 */
	int controlIcon;
	EditPreferences mPlayerPrefs;
	/**
	 * Set through setUpdateCurrentTile and cleared by doBehavior after one refresh; because it is
	 * static, one call affects every instance.
	 */
	static boolean updateCurrentTile;
	public static final String CONTROL_ICON_STRING = "controlicon";
	
	public RocketSelect() {
		super();
		rocketDataList = new ArrayList<float[]>();
		selectedRocket = -1;
		centeredRocket = -1;
	}


	public static final void setUpdateCurrentTile(boolean update)
	{
		updateCurrentTile = update;
	}
	
	@Override
	public void initBehavior(GameInator gameInator) {
		// Load Player data
		this.player = gameInator.getLevelManager().getPlayer("1");
		// Load tile materials
		lockedTileMaterial = gameInator.getLevelManager().getFloatParameter(PARAMETER_LOCKED_MATERIAL);
		unlockedTileMaterial = gameInator.getLevelManager().getFloatParameter(PARAMETER_UNLOCKED_MATERIAL);
		lockedOverlayMaterial = gameInator.getLevelManager().getFloatParameter(PARAMETER_LOCKED_OVERLAY_MATERIAL);
		unlockedOverlayMaterial = gameInator.getLevelManager().getFloatParameter(PARAMETER_UNLOCKED_OVERLAY_MATERIAL);
		
		int parameterCount = 1;
		// Reading stops at the first missing number, so a gap such as a missing "rocket3" ends the
		// list at two rockets.
		float[] data = gameInator.getLevelManager().getFloatParameter(PREFERENCE_ROCKET+Integer.toString(parameterCount));
		while( data != null ) {
			// Load rocket data
			rocketDataList.add(data);
			parameterCount++;
			data = gameInator.getLevelManager().getFloatParameter(PREFERENCE_ROCKET+Integer.toString(parameterCount));
		}
		Log.d("GAMEINATOR", "Found "+rocketDataList.size()+" rockets");

		// Load control icon index
		controlIcon = Integer.parseInt(gameInator.getLevelManager().getProperty(CONTROL_ICON_STRING));
		
		// Load user preferences
		mPlayerPrefs = PreferencesFactory.createEditPreferences("player");
		// Restores the saved rocket before the base initBehavior runs; mPlayerPrefs is kept for
		// savePreferences.
		loadPreferences(gameInator, mPlayerPrefs.getPreferences());
		
		// Update
		super.initBehavior(gameInator);
	}


	@Override
	public void doBehavior(GameInator gameInator, float deltaTime) {
		super.doBehavior(gameInator, deltaTime);
		
		// Refreshes the slot last tapped with the rocket it now shows, so a changed locked state
		// becomes visible; selectedIndex is 0 if no tile has been tapped yet.
		if( updateCurrentTile ) {
			prepareTile(gameInator, tileObjects[selectedIndex], tileIndexes[selectedIndex], rocketObjects[selectedIndex], controlObjects[selectedIndex], currencyObjects[selectedIndex], costObjects[selectedIndex]);
			setUpdateCurrentTile(false);
		}
	}


	@Override
	protected int getItemCount(GameInator gameInator) {
		return rocketDataList.size();
	}

	public boolean isRocketUnlocked( int index, Player player)
	{
		// A cost of 0 or less means always unlocked; otherwise the player's unlock state for this
		// rocket's id, the one UnlockRocket stores, decides. index must lie within rocketDataList.
		float[] data = rocketDataList.get(index);
		if( data[COST_INDEX] > 0 )
		{
			if( !player.isUnlocked((int) data[ROCKET_ID_INDEX]))
				return false;
		}
		return true;
	}
	
	SpriteObject[] tileObjects;
	ChildObject[] rocketObjects;
	ChildObject[] controlObjects;
	Number[] costObjects;
	ChildObject[] currencyObjects;
	
	protected void createTiles(GameInator gameInator) {
		// The per-slot arrays are allocated before super.createTiles so that createTile can store
		// into them by slot index.
		tileObjects = new SpriteObject[mRows*mColumns];
		rocketObjects = new ChildObject[mRows*mColumns];
		controlObjects = new ChildObject[mRows*mColumns];
		costObjects = new Number[mRows*mColumns];
		currencyObjects = new ChildObject[mRows*mColumns];
		super.createTiles(gameInator);
	}

	
	
	@Override
	protected void moveToLeft(GameInator gameInator, TouchObject sprite, int index, int left) {
		super.moveToLeft(gameInator, sprite, index, left);
		// left - 1 is the rocket index the slot now shows, so left must be at least 1 here or
		// rocketDataList.get fails.
		prepareTile(gameInator, sprite, left - 1, rocketObjects[index], controlObjects[index], currencyObjects[index], costObjects[index]);
		sprite.renderFlag = true;
	}
	
	@Override
	protected void moveToRight(GameInator gameInator, TouchObject sprite, int index, int right) {
		super.moveToRight(gameInator, sprite, index, right);
		// Past the last rocket the slot is hidden instead: with 5 rockets, right 6 gives index 5,
		// which is not below 5, so renderFlag turns false.
		if( (right-1) < (getItemCount(gameInator))) {
			prepareTile(gameInator, sprite, right - 1, rocketObjects[index], controlObjects[index], currencyObjects[index], costObjects[index]);
			sprite.renderFlag = true;
		} else
			sprite.renderFlag = false;
	}


	/**
	 * index is the tile slot, and rocketIndex is the rocket index first shown in it.
	 */
	@Override
	protected void createTile(GameInator gameInator, TouchObject tile, int index, int rocketIndex) throws OpenGLENException {
		// Create children
		ChildObject rocketChild = createRocket(gameInator, tile);
		ChildObject controlChild = createControl(gameInator, tile);
		// The currency sprite kind comes from this rocket's COST_TYPE entry; prepareTile replaces
		// the child when the slot later shows a rocket of another kind.
		ChildObject currencyChild = createCostCurrency(gameInator, tile, rocketIndex);
		Number costNumber = createCostNumber(gameInator, tile, rocketIndex);
		// Add to children
		mActiveObjects.add(rocketChild);
		mActiveObjects.add(controlChild);
		mActiveObjects.add(costNumber);
		mActiveObjects.add(currencyChild);
		// Set proper references
		tileObjects[index] = tile;
		rocketObjects[index] = rocketChild;
		controlObjects[index] = controlChild;
		costObjects[index] = costNumber;
		currencyObjects[index] = currencyChild;
		
		prepareTile(gameInator, tile, rocketIndex, rocketObjects[index], controlObjects[index], currencyObjects[index], costObjects[index]);
		
	}

	private void prepareTile( GameInator gameInator, SpriteObject tile, int index, ChildObject rocketChild, ChildObject controlChild, ChildObject currencyChild, Number costNumber) {
		// Populate dynamic data
		float overlayMaterial[];
		float[] data = rocketDataList.get(index);
		// Copies the tile color into the tile's own diffuse array, which must be at least as long
		// as the material array; the overlay color chosen with it tints the rocket and control
		// children.
		if( !isRocketUnlocked(index, player)) {
			System.arraycopy(lockedTileMaterial, 0, tile.material.diffuse, 0, lockedTileMaterial.length);
			overlayMaterial = lockedOverlayMaterial;
		} else {
			System.arraycopy(unlockedTileMaterial, 0, tile.material.diffuse, 0, unlockedTileMaterial.length);
			overlayMaterial = unlockedOverlayMaterial;
		}
		// Update textures
		Texture2D texture = gameInator.getLevelManager().getTexture((int)data[TEXTURE_INDEX]);
		setupRocket(tile, rocketChild, texture, overlayMaterial);
		// The control texture id is CONTROL plus controlIcon minus 1: with controlIcon 40 and
		// CONTROL 3 it loads texture 42.
		texture = gameInator.getLevelManager().getTexture((int) (data[CONTROL_INDEX]+controlIcon-1));
		setupControl(tile, controlChild, texture, overlayMaterial);
		// Update text
		setupCostNumber(gameInator, tile, costNumber, index);
		// Update Currency: a rocket of another currency kind than the slot's child (its userId is
		// the kind's object id) gets a child of its own kind.
		if( currencyChild.userId != (int) data[COST_TYPE_INDEX] ) {
			ChildObject previous = currencyChild;
			// prepareTile declares no checked exception, so a failed creation is rethrown as an
			// unchecked IllegalArgumentException.
			try {
				currencyChild = createCostCurrency(gameInator, tile, index);
			} catch( OpenGLENException ogle ) {
				throw new IllegalArgumentException(ogle);
			}
			// The new child takes the old one's place in mActiveObjects and in the slot array
			// before the old sprite is released.
			mActiveObjects.set(mActiveObjects.indexOf(previous), currencyChild);
			currencyObjects[tile.userId] = currencyChild;
			gameInator.releaseSpriteObject(previous);
		}
		// The currency sprite shows only while the rocket is locked; an unlocked rocket shows cost
		// 0 and no currency.
		setupCostCurrency(tile, currencyChild, index, !isRocketUnlocked(index, player));
		
	}

	private Number createCostNumber(GameInator gameInator, SpriteObject tile, int index)  throws OpenGLENException{
		// The cost digits are a child of the tile, offset by the COST_XPOS and COST_POS fractions
		// of tile width and height.
		Number obj = (Number) gameInator.getLevelManager().getSpriteObject(gameInator, GameInatorObjID.NUMBER_OBJECT_ID, mScreenSize, null, new float[]{4});
		obj.mRenderPrio = 0;
		obj.setParent(tile);
		obj.setOffset((mData[COST_XPOS_INDEX]-0.5f)*tile.width, (mData[COST_POS_INDEX]-0.5f)*tile.height, 0);
		obj.initBehavior(gameInator);
		return obj;
	}


	/**
	 * Returns the same Number so that unlockRocket can add it to its list in one step.
	 */
	private Number setupCostNumber(GameInator gameInator, SpriteObject tile, Number obj, int index) {
		float[] data = rocketDataList.get(index);
		if( isRocketUnlocked(index, player)) {
			obj.setNumber(0);
		} else {
			obj.setNumber((int) data[COST_INDEX]);
		}
		return obj;
		
	}


	private ChildObject createCostCurrency(GameInator gameInator, SpriteObject tile, int index)  throws OpenGLENException{
		float[] data = rocketDataList.get(index);
		// The sprite object id comes from the row's COST_TYPE entry.
		ChildObject obj = (ChildObject) gameInator.getLevelManager().getSpriteObject(gameInator, (int) data[COST_TYPE_INDEX], mScreenSize, null, new float[]{4});
		obj.mRenderPrio = 0;
		obj.setParent(tile);
		obj.setOffset((mData[CURRENCY_XPOS_INDEX]-0.5f)*tile.width, (mData[CURRENCY_POS_INDEX]-0.5f)*tile.height, 0);
		obj.initBehavior(gameInator);
		return obj;
	}


	private ChildObject setupCostCurrency(SpriteObject tile, ChildObject obj, int index, boolean visible) {
		obj.setOffset((mData[CURRENCY_XPOS_INDEX]-0.5f)*tile.width, (mData[CURRENCY_POS_INDEX]-0.5f)*tile.height, 0);
		obj.renderFlag = visible;
		return obj; 
	}


	private ChildObject createRocket(GameInator gameInator, SpriteObject tile)  throws OpenGLENException {
		// A plain child sprite with no texture yet; setupRocket later gives it a texture, a size
		// and an offset.
		ChildObject obj =  (ChildObject) gameInator.getLevelManager().getSpriteObject(gameInator, GameInatorObjID.CHILD_OBJECT_ID, mScreenSize, null, null);
		obj.mRenderPrio = 0;
		obj.setParent(tile);
		obj.initBehavior(gameInator);
		return obj;

	}


	private void setupRocket(SpriteObject tile, ChildObject obj, Texture2D texture, float[] color)  {
		// place texture
		obj.material.texture[0] = texture;
		setDiffuseColor(obj, color);
		obj.setVertices(texture.getWidth(), texture.getHeight());
		// Adds half the texture height (>>> 1 halves it) to the ROCKET_POS line: tile height 100,
		// ROCKET_POS 0.3 and texture height 40 give -20 + 20 = 0.
		obj.setOffset(0,(mData[ROCKET_POS_INDEX]-0.5f)*tile.height+(texture.getHeight() >>> 1), 0);
	}


	private ChildObject createControl(GameInator gameInator, SpriteObject tile)  throws OpenGLENException{
		ChildObject obj =  (ChildObject) gameInator.getLevelManager().getSpriteObject(gameInator, GameInatorObjID.CHILD_OBJECT_ID, mScreenSize, null, null);
		obj.mRenderPrio = 0;
		obj.setParent(tile);
		obj.initBehavior(gameInator);
		return obj;
	}


	private void setupControl(SpriteObject tile, ChildObject obj, Texture2D texture, float[] color) {
		obj.material.texture[0] = texture;
		setDiffuseColor(obj, color);
		obj.setVertices(texture.getWidth(), texture.getHeight());
		// Subtracts half the texture height, the opposite shift to the rocket's: tile height 100,
		// ICON_POS 0.8 and texture height 30 give 30 - 15 = 15.
		obj.setOffset(0,(mData[ICON_POS_INDEX]-0.5f)*tile.height-(texture.getHeight() >>> 1), 0);
	}


	private void setDiffuseColor(SpriteObject obj, float[] color) {
		// A null color leaves the material unchanged.
		if( color != null ) {
			obj.material.setDiffuseRGBA(color, 0);
			obj.material.materialShading = 5;
		}
		
	}
	@Override
	protected void selected(GameInator gameInator, TouchObject tile) {
		// tile.userId is the slot, and tileIndexes maps it to the rocket index that slot shows;
		// tapping the rocket that is already selected does nothing.
		selectedIndex = tile.userId;
		int rocketIndex = tileIndexes[tile.userId];
		// Already selected?
		if( !isRocketUnlocked(rocketIndex, player )) {
			// Try to unlock this rocket
			unlockRocket( gameInator, tile, rocketIndex, player );
		} else if( selectedRocket != rocketIndex) {
			selectedRocket = rocketIndex;
			// select tile + save preferences
			selectRocket( gameInator, selectedRocket );
			savePreferences( mPlayerPrefs, selectedRocket );
		}
	}
	
	private void unlockRocket( GameInator gameInator, TouchObject tile, int index, Player player)
	{
		// Objects shown while unlocking
		LinkedList<SpriteObject> statusObjects = new LinkedList<SpriteObject>();
		try {
			// Set Unlocking of rocket for behavior
			float[] rocketData = rocketDataList.get(index);
			// Publishes the whole rocket row under "unlock" for the dialog's own behavior to read.
			gameInator.getLevelManager().setFloatParameter(PARAMETER_UNLOCK_DATA, rocketData);
			
			// Display Back Button
			SpriteObject buttonBack = gameInator.getSpriteObject(RocketManiaObjID.COMET_OBJ_ID, null, null);
			statusObjects.add(buttonBack);
			// Button accept (if enough currency collected) and decline
			if( player.getCollectedCount((int) rocketData[COST_TYPE_INDEX]) >= rocketData[COST_INDEX]) {
				SpriteObject buttonAccept = gameInator.getSpriteObject(gameInator.getLevelManager().resolveVariable("#ACCEPT"), null, null);
				statusObjects.add(buttonAccept);
			}
			// Display Decline Button
			SpriteObject buttonDecline = gameInator.getSpriteObject(gameInator.getLevelManager().resolveVariable("#DECLINE"), null, null);
			statusObjects.add(buttonDecline);

			SpriteObject textObj = gameInator.getSpriteObject(RocketManiaObjID.UNLOCK_ROCKET_ID, null, null);
			statusObjects.add(textObj);
			
			// The rocket and control icons are children of the unlock text object and are drawn in
			// white instead of the locked overlay tint.
			ChildObject rocket = createRocket(gameInator,textObj );
			// Place Rocket Icon + Control Icon in status object overlay + scale
			// Set diffuse to white
			Texture2D texture = gameInator.getLevelManager().getTexture((int)rocketData[TEXTURE_INDEX]);
			Texture2D controlicon = gameInator.getLevelManager().getTexture((int) (rocketData[CONTROL_INDEX]+controlIcon-1));
			setupRocket(textObj, rocket, texture, new float[]{1,1,1,1});
			statusObjects.add(rocket);
			
			ChildObject control = createControl(gameInator,textObj );
			// Set diffuse to white
			setupControl(textObj, control, controlicon, new float[]{1,1,1,1});
			statusObjects.add(control);
			
			Number number = createCostNumber(gameInator,textObj, index );
			statusObjects.add(setupCostNumber(gameInator, textObj, number, index));
			// Place cost next to currency!
			ChildObject currency = createCostCurrency(gameInator,textObj, index );
			
			// The currency is forced visible here, unlike on tiles, where it follows the locked
			// state.
			statusObjects.add(setupCostCurrency(textObj, currency, index, true));
		}
		catch( OpenGLENException ogle )
		{
			// On failure the error is logged, and the partly filled list still goes to pause
			// below.
			Log.e("GAMEINATOR", ogle.getMessage());
		}
        // Disable further until callback from modal object comes
        gameInator.getBehaviorController().pause(statusObjects);
		
	}

	private void loadPreferences( GameInator gameInator, Preferences prefs ) {
		if (prefs != null) {			
			String rocketStr = prefs.getString(PREFERENCE_ROCKET);
			// A missing value or one starting with "rocket" falls back to rocket 3; other
			// non-numeric text makes parseInt throw NumberFormatException. With null prefs,
			// selectedRocket stays -1 and nothing is selected.
			if (rocketStr == null)
				rocketStr = "3";
			else if (rocketStr.startsWith("rocket"))
				rocketStr = "3";
			selectedRocket = Integer.parseInt(rocketStr);
			selectRocket(gameInator, selectedRocket);
		}
	}
	
	private void savePreferences( EditPreferences prefs, int selectedRocket ) {
		if( prefs != null ) {
			// Stored as a decimal string, the form that loadPreferences parses.
			prefs.putString(PREFERENCE_ROCKET, Integer.toString(selectedRocket) );
			prefs.commit();
		}
	}
	
	private void selectRocket( GameInator gameInator, int newRocket )
	{
		// Indexes past the end clamp to the last rocket, and a locked result falls back to index
		// 0: with 5 rockets, 7 becomes 4, then 0 if rocket 4 is locked. Negative indexes are not
		// clamped.
		if( newRocket >= rocketDataList.size())
			newRocket = rocketDataList.size()-1;
		if( !isRocketUnlocked(newRocket, player ))
			newRocket = 0;
		// selectedRocket follows the fallback, so a later tap on the rocket asked for selects it.
		selectedRocket = newRocket;
		float[] rocketData = rocketDataList.get(newRocket);
		StringBuffer rocketStr = new StringBuffer();
		// Joins the 11 values from ROCKET_START_DATA_INDEX with commas for the "rocket" scene property, for example
		// "2.0,0.5,1.0,...".
		for( int i=0; i<11; i++ )
		{
			if( i > 0 )
				rocketStr.append(",");
			rocketStr.append(rocketData[i+ROCKET_START_DATA_INDEX]);
		}
		Log.d("GAMEINATOR", "Selected rocket: "+newRocket+" : "+rocketStr.toString());
		SceneDirector.setSceneProperty("rocket", rocketStr.toString());
		SceneDirector.setSceneProperty("rocketname", Integer.toString(newRocket));
		// The global "%rocket" becomes "&rocket" plus the index plus ".png", for example
		// "&rocket2.png" for index 2.
		gameInator.getLevelManager().setGlobalProperty("%rocket", "&rocket"+newRocket+".png");
		// Set texture
		SceneDirector.setSceneProperty("rockettexture", Integer.toString((int)rocketData[TEXTURE_INDEX]));
	}
	
	private void checkCenteredTile( SpriteObject tile, int index )
	{
		// screenX is the tile's distance from mXStart; within half a tile width, ±100 for width
		// 200, the tile counts as centered. Properties update only when the centered rocket
		// changes, so the first centered tile always triggers an update, since centeredRocket
		// starts at -1.
		int screenX = (int)(mXStart - tile.position[0]);
		if( Math.abs(screenX) <= (mTileWidth >>> 1) && centeredRocket != index) {
			centeredRocket = index;
			Log.d("GAMEINATOR", "New centered rocket "+centeredRocket);
			// Update property
			if( isRocketUnlocked(centeredRocket, player )) {
				// COST is "0" for an unlocked rocket and otherwise the rocket's cost cast to int.
				SceneDirector.setSceneProperty(PARAMETER_COST, "0");
			} else {
				float[] rocketData = rocketDataList.get(centeredRocket);
				SceneDirector.setSceneProperty(PARAMETER_COST, Integer.toString((int) rocketData[COST_INDEX]));
			}
		}
	}
	
	@Override
	protected void updateTile(SpriteObject sprite) {
		// Scale down tiles by their distance from the screen center
            float delta = (sprite.position[0] -(mScreenSize[0]>>>1))/mScreenSize[0];
            sprite.spriteScale[0] = 1.0f-Math.abs(delta);
            sprite.spriteScale[1] = 1.0f-Math.abs(delta);
            // Every scale update also checks centering, so the COST property follows the
            // scrolling.
            checkCenteredTile(sprite, tileIndexes[sprite.userId]);
	}
	
	
	@Override
	public void touch(GameInator gameInator, TouchObject sprite, int pointerIndex, int action) {
		// Touches without the TOUCH_TAP bit pass straight through. With the bit set, only a tile within
		// half a tile width of mXStart gets the touch; any other tile has mDestroyAnimRef reset to
		// 0 instead.
		if( (action & TOUCH_TAP) == 0 )
			super.touch(gameInator, sprite, pointerIndex, action);
		else {
            int diff = (int) (mXStart - sprite.position[0]);
            if( Math.abs(diff) > (mTileWidth >>> 1) )
                sprite.mDestroyAnimRef = 0;
            else
                super.touch(gameInator, sprite, pointerIndex, action);
		}
	}
}
