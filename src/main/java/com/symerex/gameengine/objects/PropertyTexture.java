/*
 * Swaps the texture to match a scene property naming a resource: the level manager resolves the
 * name to an id, the texture goes into slot 0 and the vertices are resized to its size.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;

public class PropertyTexture extends ChildObject {
	String currentValue;

	public PropertyTexture() {
		mType=GameInatorObjID.PROPERTY_TEXTURE_OBJECT_ID;
	}

	@Override
	public void doBehavior(GameInator gameInator, float elapsedTime) {
		super.doBehavior(gameInator, elapsedTime);
		if (mUserVariable!=null) {
			String newName=SceneDirector.getSceneProperty(mUserVariable);
			// A missing or empty property keeps the current texture.
			if (newName==null ||
					newName.length()==0) {
				return;
			}

			if (currentValue==null ||
					currentValue!=newName) {
				int ressourceID=gameInator.getLevelManager().resolveVariable(newName);
				material.texture[0]=gameInator.getLevelManager().getTexture(ressourceID);
				setVertices(material.texture[0].getWidth(), material.texture[0].getHeight());
			}
		}
	}
}
