package com.symerex.gameengine.nibbler;

/**
 * This is an interface used to set an exit listener on the Nibbler applet/app.
 *
 */
public interface ExitListener
{
	/**
	 * This method is called when the application/applet is willing to exiting so that clean up can be done
	 */
	public void onExit();
}
