/*
 * Integer object ids from 8000 to 8017, with no 8004 or 8005 here, that game code passes when
 * asking for sprite objects; RocketSelect requests COMET_OBJ_ID and UNLOCK_ROCKET_ID for its
 * unlock dialog.
 */
package com.symerex.rocketmania.objects;

/**
 * Object ID's for Game objects
 */
public interface RocketManiaObjID {
	int PLAYERROCKET_OBJ_ID = 8000;
	int ENERGYCAPSULE_OBJ_ID = 8001;
	int MOVING_OBJ_ID = 8002;
	int TIMEGAGE_OBJ_ID = 8003;
    int BACKGROUND_OBJ_ID = 8006;
    int CREDIT_OBJ_ID = 8007;
    int TELEPORTER_OBJ_ID = 8008;
    int GOAL_OBJ_ID = 8009;
    int TIME_PICKUP_OBJ_ID = 8010;
    int COMET_OBJ_ID = 8011;
    int GRAVITY_OBJ_ID = 8012;
    int RELEASE_CAPSULES_OBJ_ID = 8013;
    int REPEAT_CAPSULE_OBJ_ID = 8014;
    int EVENT_CAPSULE_OBJ_ID = 8015;
    int LINKED_CAPSULE_OBJ_ID = 8016;
    int UNLOCK_ROCKET_ID = 8017;
}
