/*
 * Contract for an application driven by a host: it is set up with a renderer, resolver and size,
 * then gets frame, touch, gamepad and lifecycle calls.
 */
package com.symerex.openglen.nibbler;

import com.symerex.openglen.Renderer;

public interface CompatibilityRunner  extends TouchListener, GamePadListener {
    public static int DESTROY = -1;
    void setup(Renderer renderer, InputStreamResolver resolver, int width, int height);
    int processFrame(Object generic);
    void pause();
    void resume();
    void start();
    void userEvent(UserEvent event);
    void destroy();
}
