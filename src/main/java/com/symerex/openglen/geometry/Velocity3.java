/*
 * Stores a velocity as a direction in elements 0-2 and a speed in element 3, not as a raw vector.
 * setFromVector splits a vector into this form, and setToVector rebuilds the vector from it.
 * addVector goes through both steps and uses mTempVector as scratch space, which each call
 * overwrites. The Z-axis rotations turn only the x and y of the direction and leave z and the
 * speed unchanged.
 */
package com.symerex.openglen.geometry;

public class Velocity3
{
    public float[] velocity = new float[4]; // 0-2 -> vector, 3 -> speed
    public float[] mTempVector = new float[3];    // temporary vector.
    
    public final void set(Velocity3 another)
    {
        // All four elements are copied, so the speed travels with the direction.
        System.arraycopy(another.velocity, 0, this.velocity, 0, velocity.length);
    }
    
    public final void clear()
    {
        velocity[0] = 0.0f;
        velocity[1] = 0.0f;
        velocity[2] = 0.0f;
        velocity[3] = 0.0f;
    }
    
    /**
     * Splits a vector into a direction and a speed, e.g. (3,4,0) becomes direction (0.6,0.8,0) and
     * speed 5. A zero vector gives direction (0,0,0) and speed 0.
     */
    public final void setFromVector(float[] vector)
    {
        float speed = Vector3.length(vector, 0);
        float divisor = speed == 0.0f ? 1.0f : speed;
        velocity[0] = vector[0] / divisor;
        velocity[1] = vector[1] / divisor;
        velocity[2] = vector[2] / divisor;
        velocity[3] = speed;
        
        // The fields are written before this check, so on overflow the object already holds the
        // infinite speed when the exception is thrown.
        if(Float.isInfinite(speed))
            throw new IllegalArgumentException("Infinte: "+vector[0]+", "+vector[1]+", "+vector[2]);
    }
    
    public final void addVector(float[] vector)
    {
        // Example: direction (1,0,0) at speed 2, plus (0,2,0), gives (2,2,0), which is stored as
        // direction (0.707,0.707,0) at speed 2.83.
        Velocity3.setToVector(this, mTempVector);
        mTempVector[0] += vector[0];
        mTempVector[1] += vector[1];
        mTempVector[2] += vector[2];
        setFromVector(mTempVector);
    }
    
    public final float[] rotateZAxis(float angleRadians) // rotate the direction around the global Z axis
    {
        float sin = (float)Math.sin(angleRadians);
        float cos = (float)Math.cos(angleRadians);
        // newX is held aside because the new y still needs the old velocity[0]; rotating (1,0) by
        // pi/2 gives (0,1).
        float newX = velocity[0] * cos - velocity[1] * sin;
        velocity[1] = velocity[0] * sin + velocity[1] * cos;
        velocity[0] = newX;
        return velocity;
    }
    
    public final static void setToVector(Velocity3 velocity, float[] outVector)
    {
        float speed = velocity.velocity[3];
        // Scales the stored direction by the speed, so a speed of 0 gives a zero vector whatever
        // the direction.
        outVector[0] = velocity.velocity[0] * speed;
        outVector[1] = velocity.velocity[1] * speed;
        outVector[2] = velocity.velocity[2] * speed;
    }
    
    public Velocity3()
    {
    }
    
    public Velocity3(float x, float y, float z, float speed)
    {
        this.velocity[0] = x;
        this.velocity[1] = y;
        this.velocity[2] = z;
        this.velocity[3] = speed;
    }

    public final float[] rotateZAxis(float angleRadians, Velocity3 outputVelocity) // rotate the direction around the global Z axis into outputVelocity
    {
        float sin = (float)Math.sin(angleRadians);
        float cos = (float)Math.cos(angleRadians);
        float newX = velocity[0] * cos - velocity[1] * sin;
        // If outputVelocity is this object, each old value is read before it is overwritten, so
        // the result matches the one-argument form.
        outputVelocity.velocity[1] = velocity[0] * sin + velocity[1] * cos;
        outputVelocity.velocity[0] = newX;
        outputVelocity.velocity[2] = velocity[2];
        outputVelocity.velocity[3] = velocity[3];
        
        return outputVelocity.velocity;
    }
}
