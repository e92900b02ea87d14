/*
 * Holds per-particle positions and colors in flat float arrays, together with a width and a
 * height.
 */
package com.symerex.openglen.particles;

public class ParticleBitmapData {
    public float    position[];     // x, y
    public float    color[];        // rgb
    public int      width;
    public int      height;

    public ParticleBitmapData(){
    }

    /**
     * Particle i occupies position[2i] and position[2i+1], and color[3i] through color[3i+2].
     */
    public ParticleBitmapData(int count){
        position = new float[2 * count];
        color = new float[3 * count];
    }

}
