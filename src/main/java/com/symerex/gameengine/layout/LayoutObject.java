/*
 * Holds a bare x, y, z position whose fields have default access, so only code in this package
 * reads them.
 */
package com.symerex.gameengine.layout;

public class LayoutObject {
	float x;
	float y;
	float z;
}
