/*
 * Contract for poolable objects that are created from data, destroyed and released, and that carry
 * an integer key and type.
 */
package com.symerex.openglen.objects;

public interface PooledObject {
    public static int NOT_POOLED_OBJECT = -1;

    void createObject(Object data);
    void destroy();
    void setKey(int key);
    int getKey();
    void setType(int type);
    int getType();
    void releaseObject();
}
