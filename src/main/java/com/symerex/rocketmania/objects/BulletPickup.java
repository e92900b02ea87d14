package com.symerex.rocketmania.objects;

import com.symerex.gameengine.objects.MovingObject;
import com.symerex.rocketmania.RocketMania;

public class BulletPickup extends MovingObject {
    public BulletPickup() {
        // Pickup identified only by type BULLET_PICKUP_VALUE; all behaviour comes from MovingObject.
        mType = RocketMania.BULLET_PICKUP_VALUE;
    }

}
