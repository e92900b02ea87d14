/*
 * Describes one game object as read from a single line of a level file: its reference, size,
 * position, an optional collision bounds block and a list of key=value parameters. loadAscii looks
 * up the named animations, material and texture or image in the tables it is given, so those must
 * already be loaded. It also adds any texture made from an image back into the texture table. The
 * bounds object is built last because rectangular bounds depend on the anchor and texture size
 * found earlier. Rejected parameters, lookups and bounds raise IllegalArgumentException.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.collision.Bounds;
import com.symerex.gameengine.collision.CircularBounds;
import com.symerex.gameengine.collision.CircularDepthBounds;
import com.symerex.gameengine.collision.RectangleBounds;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class LoadedObjectDefinition {
    
    /**
     * The sound and destroy-animation fields default to 0 and keep it when no ds=, hs= or d=
     * parameter appears. mShootToPickup is read as a flag where any nonzero value counts as true.
     */
    protected int mEnergy, mPower, mAnchor, mPoints, mPickupValue, mShootToPickup, mCollisionPool, mDestroySound, mHitSound, mDestroyAnimation;
    protected float[] mPosition;
    /**
     * mRotation starts as four zeros until a rot= parameter fills it; mExtra stays null unless ex=
     * is given, so getExtra can return null.
     */
    protected float[] mSize, mRotation, mExtra;
    protected Texture2D mTexture;
    protected Material mMaterial;
    protected LoadedAnimation[] mAnimations;
    protected LoadedAnimation mHitAnimation;
    protected Bounds mBounds;
    protected String mObjectRef, mVariable, mRemove;
    public static final int MAX_TARGET_ANIMS=3;
    
    public LoadedObjectDefinition() {
        mPosition=new float[3];
        mSize=new float[2];
        mRotation=new float[4];
        // Up to MAX_TARGET_ANIMS animations fit; anim= parameters fill the slots in the order they
        // appear.
        mAnimations=new LoadedAnimation[MAX_TARGET_ANIMS];
        mDestroySound=0;
        mHitSound=0;
        mDestroyAnimation=0;
    }
    
    public void setPosition(float x, float y, float z) {
        mPosition[0]=x;
        mPosition[1]=y;
        mPosition[2]=z;
    }
    
    public float[] getPosition() {
        return mPosition;
    }
    
    public void setSize(float width, float height) {
        mSize[0]=width;
        mSize[1]=height;
    }
    
    public float[] getSize() {
        return mSize;
    }
    
    public void setTexture(Texture2D texture) {
        mTexture=texture;
    }
    
    public Texture2D getTexture() {
        return mTexture;
    }
    
    public void setMaterial(Material material) {
        mMaterial=material;
    }
    
    public Material getMaterial() {
        return mMaterial;
    }
    
    /**
     * The index must be below MAX_TARGET_ANIMS.
     */
    public void setAnimation(LoadedAnimation animation, int index) {
        mAnimations[index]=animation;
    }
    
    public float[] getExtra() {
        return mExtra;
    }
    
    public LoadedAnimation getAnimation(int index) {
        return mAnimations[index];
    }
    
    public int getPoints() {
        return mPoints;
    }
    
    public int getPickupvalue() {
        return mPickupValue;
    }
    
    public boolean isShootToPickup() {
        return mShootToPickup!=0;
    }
    
    public void loadAscii(BufferedReader reader, Hashtable<Integer, LoadedAnimation> loadedAnims, Hashtable<String, Material> loadedMaterials, Hashtable<Integer, Object> loadedImages, Hashtable<String, Texture2D> loadedTextures, BitmapHandler bitmapHandler, LevelManager levelManager) throws IOException {
        // The line begins with the object reference, two size floats and three position floats,
        // read with commas, spaces and an opening bracket as separators.
        String line=LevelLoader.getLine(reader);
        StringTokenizer st=new StringTokenizer(line, ",[ ");
        mObjectRef=st.nextToken();
        LevelLoader.parseAsciiFloat(st, mSize, 0, mSize.length);
        LevelLoader.parseAsciiFloat(st, mPosition, 0, mPosition.length);
        String materialName=null, textureName=null, imageName=null;
        int index=0;
        float data[]=null;
        // Switching the delimiters makes the bounds name end at the bracket that opens its block.
        // NO_BOUNDS means no block follows.
        int bounds=SceneDirector.getVariable(st.nextToken("[ "));
        if(bounds!=Bounds.NO_BOUNDS) {
            // The block text runs from after the opening bracket up to the closing bracket and is
            // tokenised on its own. The text after the closing bracket, up to any further bracket
            // or colon, becomes the new source for the parameter loop.
            StringTokenizer bSt=new StringTokenizer(st.nextToken("[]:"), ",[ ");
            if(st.hasMoreTokens())
                st=new StringTokenizer(st.nextToken(), ",[ ");
            // The block always starts with collision pool, energy and power. Shape data follows:
            // one float for the circular kinds, eight for rectangular.
            mCollisionPool=Integer.parseInt(bSt.nextToken());
            mEnergy=Integer.parseInt(bSt.nextToken());
            mPower=Integer.parseInt(bSt.nextToken());
            switch(bounds) {
                case Bounds.CIRCULAR_BOUNDS:
                    data=new float[1];
                    LevelLoader.parseAsciiFloat(bSt, data, 0, 1);
                    break;
                case Bounds.RECTANGULAR_BOUNDS:
                    data=new float[8];
                    LevelLoader.parseAsciiFloat(bSt, data, 0, 8);
                    break;
                case Bounds.CIRCULAR_DEPTH_BOUNDS:
                    data=new float[1];
                    LevelLoader.parseAsciiFloat(bSt, data, 0, 1);
                    break;
                default:
                    throwIllegalArgument("Illegal bounds type: "+bounds, line);
            }
            // After the shape data come up to three optional integers: points, then pickup value
            // and shoot-to-pickup as a pair. If the pickup value is present but the last one is
            // not, the error is logged and the pickup value keeps the number already read.
            if(bSt.hasMoreTokens()) {
                try {
                    mPoints=Integer.parseInt(bSt.nextToken());
                    if(bSt.hasMoreElements()) {
                        mPickupValue=Integer.parseInt(bSt.nextToken());
                        mShootToPickup=Integer.parseInt(bSt.nextToken());
                    }
                } catch(NoSuchElementException e) {
                    Log.e("GAMEINATOR", "No more tokens at:"+line);
                }
            }
        }
        // Anchor used when no anchor= parameter is given; it also steers the rectangular bounds
        // offsets below.
        mAnchor=34;
        while(st.hasMoreTokens()) {
            // Parameters are split on spaces only, so commas inside values such as ex=1,2,3 or
            // rot= stay in one token. A token matching no known prefix is rejected.
            String param=st.nextToken(" ");
            if(param.startsWith("anchor=")) {
                mAnchor=GLBlitObject.getAnchor(param.substring("anchor=".length()));
                continue;
            }
            if(param.startsWith("img=")) {
                imageName=param.substring("img=".length());
                continue;
            }
            if(param.startsWith("mat=")) {
                materialName=param.substring("mat=".length());
                continue;
            }
            if(param.startsWith("anim=")) {
                // Animation names are resolved to numbers by the level manager before the lookup,
                // and a missing animation is an error.
                mAnimations[index]=loadedAnims.get(levelManager.resolveVariable(param.substring("anim=".length())));
                if(mAnimations[index]==null)
                    throw new IllegalArgumentException("Could not find animation: "+param.substring("anim=".length()));
                index++;
                continue;
            }
            if(param.startsWith("tex=")) {
                textureName=param.substring("tex=".length());
                continue;
            }
            if(param.startsWith("hit=")) {
                // Unlike anim=, a hit animation that is not found is not an error; mHitAnimation
                // is left null.
                mHitAnimation=loadedAnims.get(levelManager.resolveVariable(param.substring("hit=".length())));
                continue;
            }
            if(param.startsWith("d=")) {
                mDestroyAnimation=levelManager.resolveVariable(param.substring("d=".length()));
                continue;
            }
            if(param.startsWith("ds=")) {
                mDestroySound=levelManager.resolveVariable(param.substring("ds=".length()));
                continue;
            }
            if(param.startsWith("hs=")) {
                mHitSound=levelManager.resolveVariable(param.substring("ds=".length()));
                continue;
            }
            if(param.startsWith("var=")) {
                mVariable=param.substring(("var=").length());
                continue;
            }
            if(param.startsWith("ex=")) {
                // The extra array is sized to however many comma-separated floats follow, so ex=
                // with three values gives three entries.
                StringTokenizer eSt=new StringTokenizer(param.substring("ex=".length()), ",");
                int count=eSt.countTokens();
                mExtra=new float[count];
                LevelLoader.parseAsciiFloat(eSt, mExtra, 0, count);
                continue;
            }
            if(param.startsWith("remove=")) {
                mRemove=param.substring("remove=".length());
                continue;
            }
            if(param.startsWith("rot=")) {
                // rot= supplies the four rotation floats, separated by commas.
                LevelLoader.parseAsciiFloat(new StringTokenizer(param.substring("rot=".length()), ","), mRotation, 0, mRotation.length);
                continue;
            }
            throw new IllegalArgumentException("Unknown parameter: "+param);
        }
        // A texture and an image are mutually exclusive because both end up in mTexture.
        if(textureName!=null&&imageName!=null)
            throwIllegalArgument("Can not specify both texture and image: "+textureName+", "+imageName, line);
        if(materialName!=null) {
            // Materials are looked up under the level manager's property value for the name, while
            // textures below use the name as written.
            mMaterial=loadedMaterials.get(levelManager.resolveProperty(materialName));
            if(mMaterial==null)
                throwIllegalArgument("Could not get material: "+materialName, line);
        }
        if(textureName!=null) {
            mTexture=loadedTextures.get(textureName);
            if(mTexture==null)
                throwIllegalArgument("Could not find texture: "+textureName, line);
        } else if(imageName!=null) {
            // An image is looked up by its resolved number and wrapped in a new Texture2D sized
            // from the bitmap handler. It is stored in the texture table under the unresolved
            // image name, so a later tex= with that name finds it.
            Object bitmap=loadedImages.get(levelManager.resolveVariable(imageName));
            if(bitmap==null)
                throwIllegalArgument("Bitmap does not exist: "+imageName, line);
            mTexture=new Texture2D(bitmap, -1, bitmapHandler.getWidth(bitmap), bitmapHandler.getHeight(bitmap));
            loadedTextures.put(imageName, mTexture);
        }
        
        switch(bounds) {
            case Bounds.NO_BOUNDS:
                break; // No bound type
            case Bounds.CIRCULAR_BOUNDS:
                mBounds=new CircularBounds(data[0]);
                break;
            case Bounds.RECTANGULAR_BOUNDS:
                // Offsets start at -0.5 on each axis; the anchor bits tested below switch x to 0
                // and y to -1.
                float xoffs=-0.5f, yoffs=-0.5f;
                if((mAnchor&1)!=0)
                    xoffs=0.0f;
                else if((mAnchor&4)!=0)
                    xoffs=0.0f;
                if((mAnchor&0x10)!=0)
                    yoffs=-1.0f;
                else if((mAnchor&0x40)!=0)
                    yoffs=-1.0f;
                int width=0, height=0;
                // Rectangle size comes from the texture. A positive size keeps the texture's pixel
                // size, and a negative one multiplies it by its magnitude; for example, a
                // 64-pixel-wide texture with size -0.5 gives width 32.
                if(mTexture!=null) {
                    width=mTexture.getWidth();
                    height=mTexture.getHeight();
                    if(mSize[0]<0)
                        // Negative size will scale within respects to texture width/height
                        width=(int)(width*-mSize[0]);
                    if(mSize[1]<0)
                        // Negative size will scale within respects to texture width/height
                        height=(int)(height*-mSize[1]);
                    
                    if(width<=0||height<=0)
                        throwIllegalArgument("Invalid size", line);
                } else
                    throwIllegalArgument("No texture", line);
                // The eight data values scale four corner points. With the default offsets, width
                // 32, height 16 and all data 1, the corners are (-16,-8), (16,-8), (16,8) and
                // (-16,8).
                mBounds=new RectangleBounds(data[0]*xoffs*width, data[1]*yoffs*height, -xoffs*data[2]*width, data[3]*yoffs*height, -xoffs*data[4]*width, -yoffs*data[5]*height, data[6]*xoffs*width, -yoffs*data[7]*height);
                if(mMaterial==null&&mTexture==null)
                    throw new IllegalArgumentException("No texture present");
                break;
            case Bounds.CIRCULAR_DEPTH_BOUNDS:
                mBounds=new CircularDepthBounds(data[0]);
                break;
            default:
                throw new IllegalArgumentException("Illegal bounds type: "+bounds);
        }
    }
    
    /**
     * Always throws, so code after a call to it is never reached; the message carries the line and
     * object reference.
     */
    private void throwIllegalArgument(String msg, String line) {
        throw new IllegalArgumentException("Error on line containing: "+line+"\n"+msg+", objRef:"+mObjectRef);
    }
    
    public int getCollisionPool() {
        return mCollisionPool;
    }

    public String getObjectRef() {
        return mObjectRef;
    }

    public LoadedAnimation[] getAnimations() {
        return mAnimations;
    }
    
    public int getAnchor() {
        return mAnchor;
    }
    
    public LoadedAnimation getHitAnimation() {
        return mHitAnimation;
    }
    
    public int getDestroyAnimation() {
        return mDestroyAnimation;
    }
    
    public int getDestroySound() {
        return mDestroySound;
    }
    
    public int getHitSound() {
        return mHitSound;
    }

    public Bounds getBounds() {
        return mBounds;
    }
    
    public int getEnergy() {
        return mEnergy;
    }
    
    public int getPower() {
        return mPower;
    }
    
    public float[] getRotation() {
        return mRotation;
    }
    
    public String getUserVariable() {
        return mVariable;
    }
    
    public String getRemoveEvent() {
        return mRemove;
    }
}
