package com.symerex.rocketmania.modplayer2;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity 
{
	private MODResourcePlayer resplayer=null;
    private int currmod;
    private final int [] MODlist = {R.raw.enigma,R.raw.galaxyii,R.raw.megaend};
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        
        
        // currmod stays 0 in this class, so the first module of MODlist is always the one played.
        currmod =0;        
        resplayer = new MODResourcePlayer(this);
        resplayer.LoadMODResource(MODlist[currmod]); 	        
        resplayer.start();
    }	

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a thread of its own and would play on after the activity is gone.
        resplayer.StopThread();
    }

}
