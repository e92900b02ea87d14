/*
 * Behaves exactly as RubberbandRocket, adding no members of its own.
 */
package com.symerex.rocketmania.objects;

public class GamePadRocket extends RubberbandRocket {
}
