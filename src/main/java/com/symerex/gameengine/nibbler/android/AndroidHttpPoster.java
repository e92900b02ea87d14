/*
 * Sends statistics, exception and usage reports to a server as URL-encoded form POSTs on a
 * background thread that the constructor starts. Each post method only checks its arguments and
 * stores the URL and a name/value list in shared fields. The thread polls every THREAD_SLEEP ms
 * and, when a list is waiting, builds the request, clears both fields and runs it. One report is
 * held at a time, so a second call before the thread picks up the first replaces it.
 */
package com.symerex.gameengine.nibbler.android;

import com.symerex.gameengine.nibbler.HttpPoster;
import com.symerex.openglen.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AndroidHttpPoster extends HttpPoster implements Runnable
{
	protected  String mURL;
	protected List<BasicNameValuePair> mPostValues = null;
	protected Thread mThread;
	/**
	 * Set by destroy to end the polling loop in run.
	 */
	protected boolean mDestroy;
	
	public static final int THREAD_SLEEP = 200;
	
	
	public AndroidHttpPoster()
	{
		super();
		
		mThread = new Thread(this);
		mThread.start();
	}
	
	@Override
	public void postStatistics(String theUrl, String theUid, String theVersion,
			String theMediaName)
	{
		
		// All four arguments must be non-null, or an IllegalArgumentException names them all.
		if (theUrl == null || theVersion == null || theMediaName == null || theUid == null)
			throw new IllegalArgumentException("Parameter is null: " + theUrl + ", " + theVersion + ", " + theMediaName + ", " + theUid);
	
        List<BasicNameValuePair> vValues = new ArrayList<BasicNameValuePair>();
        
        vValues.add(new BasicNameValuePair("version", theVersion));
        vValues.add(new BasicNameValuePair("name", theMediaName));
        vValues.add(new BasicNameValuePair("uid", theUid));
        
        // The URL is stored before the list because the thread tests only mPostValues to decide
        // whether a report is ready.
        mURL = theUrl;
        mPostValues = vValues;	
}

	/**
	 * A non-null value list is the only signal that a report is waiting.
	 */
	private void internalPost()
	{    			
		if (mPostValues != null)
			post();
	}
			
	// Runs in separate thread
	private void post()
	{
		Log.d("GAMEINATOR", "Posting to: " +  mURL);
		
        HttpClient vHttpClient = new DefaultHttpClient();

        HttpPost vHttpPost = new HttpPost(mURL);
        
        // Cleared once the request object holds the URL.
        mURL = null;
        
		double vRand = Math.random();
        
        // Add some random
        mPostValues.add(new BasicNameValuePair("rand", "r" + vRand)); 
		
        try
        {
            vHttpPost.setEntity(new UrlEncodedFormEntity(mPostValues));
            
            // Clearing the list before execute marks the report as consumed, so a failed request
            // is logged and not sent again.
            mPostValues = null;    // Reset for now
                        
            // Create a response handler
            ResponseHandler<String> vResponseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws for a status of 300 or above, which lands in the catch
            // below.
            vHttpClient.execute(vHttpPost, vResponseHandler);
        }
        catch (Exception e)
        {
        	Log.e("GAMEINATOR", e.toString() + " when posting to server." );
        }    
        // Each post has its own client, whose connections are closed once it is done.
        vHttpClient.getConnectionManager().shutdown();

	}	
    
    @Override
    public void run()
    {
    	Log.d("GAMEINATOR", "Starting HTTPPoster thread.");
    	
    	// The loop keeps running after destroy while a report is still waiting, so the last stored
    	// report is still sent.
    	while (mDestroy == false || mPostValues != null)
    	{
    		internalPost();
    		
    		try
    		{
    			// An interrupt is ignored and polling goes on.
    			Thread.sleep(THREAD_SLEEP);
    		}
    		catch (InterruptedException e)
    		{
    		}
    		
    	}
    	
    	Log.d("GAMEINATOR", "Exiting HTTPPoster thread.");
    }

    /**
     * Does not interrupt or join the thread; it ends within one sleep once no report is waiting.
     */
    @Override
	public void destroy() 
    {
    	mDestroy = true;
	}

	@Override
	public void postException(String theUrl, String theUid, String theException,
			String theStackTrace) 
	{
		// All four arguments must be non-null, or an IllegalArgumentException names them all.
		if (theUrl == null || theUid == null || theException == null || theStackTrace == null)
			throw new IllegalArgumentException("Parameter is null: " + theUrl + ", " + theUid + ", " + theException + ", " + theStackTrace);
		
        List<BasicNameValuePair> vValues = new ArrayList<BasicNameValuePair>();
        
        vValues.add(new BasicNameValuePair("uid", theUid));
        vValues.add(new BasicNameValuePair("exception", theException));
        vValues.add(new BasicNameValuePair("stacktrace", theStackTrace));
        
        mURL = theUrl;
        mPostValues = vValues;	
	}

	@Override
	public void postUsage(String theUrl, String theUid, String theAction, String theLevel,
			String theWorld) 
	{
		// theAction is not among the checked arguments.
		if (theUrl == null || theUid == null || theLevel == null || theWorld == null)
			throw new IllegalArgumentException("Parameter is null: " + theUrl + ", " + theUid + ", " + theLevel + ", " + theWorld);
		
        List<BasicNameValuePair> vValues = new ArrayList<BasicNameValuePair>();
        
        vValues.add(new BasicNameValuePair("uid", theUid));
        vValues.add(new BasicNameValuePair("world", theWorld));
        vValues.add(new BasicNameValuePair("level", theLevel));
        vValues.add(new BasicNameValuePair("action", theAction));
        
        mURL = theUrl;
        mPostValues = vValues;	
	}
	

}
