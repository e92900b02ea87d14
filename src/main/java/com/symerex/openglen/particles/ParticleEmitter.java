/*
 * Declares an emitter contract with setters for position, speed, velocity, direction and color.
 * Most setters take a float array paired with a size, and emitParticles works on a GLParticleArray
 * and returns an int.
 */
package com.symerex.openglen.particles;

import com.symerex.openglen.objects.GLParticleArray;

public interface ParticleEmitter {
    float[] getPosition();
    void setPosition(final float[] position, int size);
    void setSpeed(final float speed);
    void setVelocity(final float[] velocity, int size);
    void setDirection(final float[] direction, int size);
    void setEmitColor(final float[] color, int size);
    void setEmitColorDelta(float[] delta, int size);
    void setEmitColorCycle(float[] colour, float alphaDelta, float alphaLimit, int size);
    int emitParticles(GLParticleArray particles, int from, int count, int maxParticles, float gameTime);
}
