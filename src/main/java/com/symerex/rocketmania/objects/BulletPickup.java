package com.symerex.rocketmania.objects;

import com.symerex.gameengine.objects.MovingObject;

public class BulletPickup extends MovingObject {
    public BulletPickup() {
        // Pickup identified only by type 200; all behaviour comes from MovingObject.
        mType = 200;
    }

}
