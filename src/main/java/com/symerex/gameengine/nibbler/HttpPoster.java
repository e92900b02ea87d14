package com.symerex.gameengine.nibbler;

/**
 * This is the main interface class for posting data over HTTP
 * The client application should be calling the posting methods
 * to send data.
 * 
 */
public abstract class HttpPoster
{
    /**
     * Implementers are loaded by name through reflection, so this class has no compile-time link
     * to either platform; renaming or moving one fails only at runtime, in createPoster.
     */
    public static final String ANDROID_HTTPPOSTER_CLASSNAME = "com.symerex.gameengine.nibbler.android.AndroidHttpPoster"; 
    public static final String J2SE_HTTPPOSTER_CLASSNAME = "com.symerex.gameengine.nibbler.j2se.J2SEHttpPoster";
    
    public static final String NAME = "name";
    public static final String VERSION = "version";
    public static final String ACTION = "action";
    public static final String ACTION_START = "0";
    public static final String UID = "uid";
    public static final String WORLD = "world";
    public static final String LEVEL = "level";
    public static final String STACKTRACE = "stacktrace";
    public static final String EXCEPTION = "exception";
    
	/**
	 * create the posting implementer and return
	 * it so that it can be used to post data
	 * 
	 * @return an instance of an http poster implementer
	 */
	public static HttpPoster createPoster()
	{
	    try
	    {
            String implementerClassName = null;

            // Android is recognised by the java.vendor property, compared ignoring case; every
            // other vendor gets the J2SE implementer.
            if (System.getProperty("java.vendor").equalsIgnoreCase("the android project"))
            {
                implementerClassName = ANDROID_HTTPPOSTER_CLASSNAME;
            }
            else
            {
                implementerClassName = J2SE_HTTPPOSTER_CLASSNAME;
            }

            // newInstance needs a public no-argument constructor; a class that is not a HttpPoster
            // fails here with ClassCastException.
            return (HttpPoster)Class.forName(implementerClassName).newInstance();
	    }
	    catch (ClassNotFoundException cnfe)
	    {
            // Checked reflection failures are rethrown unchecked with the original as cause, so
            // callers need no throws clause.
            throw new RuntimeException(cnfe);
	    }
	    catch (IllegalAccessException iae)
	    {
            throw new RuntimeException(iae);
	    }	    
	    catch (InstantiationException ie)
	    {
            throw new RuntimeException(ie);
	    }                
	}
	
	/**
	 * post usage data
	 * 
	 * @param url - the address to post to
	 * @param uid - the unique id of the user
	 * @param action - the action that corresponds to the data being sent
	 * @param level - the level the action happened in
	 * @param world - the world the action happened in
	 */
	public abstract void postUsage(String url, String uid, String action, String level, String world);

    /**
     * post exception data
     * 
     * @param url - the address to post to
     * @param uid - the unique id of the user
     * @param exception - the exception to send to the server
     * @param stacktrace - the stacktrace to send to the server
     */	
	public abstract void postException(String url, String uid, String exception, String stacktrace);
	
	/**
	 * post statistics
	 * 
	 * @param url - the address to post to
	 * @param uid - the unique id of the user
	 * @param version - the version of the application/game/app
	 * @param name - the name of the media the statistics are for
	 */
	public abstract void postStatistics(String url, String uid, String version, String name);

	/**
	 * clean up
	 */
	public abstract void destroy();
}
