/*
 * Activity that plays a fixed list of three MOD tracks through MODResourcePlayer. It shows the
 * track name, channel count and rate, with a volume seek bar, a next-track button and a play/pause
 * button. onPause saves the track index, stops the player and sets it to null. onResume then
 * builds a new player from the saved index and the current volume. After onCreate the player
 * already exists, so the first onResume only unpauses it. mPlaying follows the toggle and is set
 * to true again on every resume.
 */
package com.symerex.rocketmania.modplayer2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ModPlayer2 extends Activity {
	
	private static final String LOGPREFIX = "SUPER2KMODPLAYER";
	/** MOD Resynth Player */
    private MODResourcePlayer resplayer=null;
    /** Volume for software synthesis */
    private float volume=1.0f;

    public static final int DEFAULT_SONG = 0;
    public static final String SHARED_PREFS_NAME="MRPlayerPrefs";
    public static final String PREFS_SONGNUM="SongNum";

    /* Shared preferences */
    private SharedPreferences mConfig;
    
    //View stuff   
    private TextView modnameText, numtracksText,volumeText;
    private Button nextsongButton;
    private SeekBar volumeseekbar;
    private ImageButton playpauseButton;
    
    private int currmod;
    private boolean mPlaying;
    
    //Resource MOD id table
    private final int [] MODlist = {R.raw.enigma,R.raw.galaxyii,R.raw.megaend};
    

    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	this.setContentView(R.layout.main);
        
        SetupUserInterface();
        
        // A fresh start always plays DEFAULT_SONG; the saved index is read only in onResume when
        // the player has been dropped.
        currmod =DEFAULT_SONG;        
        resplayer = new MODResourcePlayer(this);
        resplayer.LoadMODResource(MODlist[currmod]); 
        modnameText.setText("Name: "+resplayer.getModName());
        numtracksText.setText(resplayer.getNumChannels()+" channels "+resplayer.getRate()+"Hz");  
        resplayer.start();
        mPlaying =true;
        Log.v(LOGPREFIX,"onCreate()");
    }   
    
	@Override
	protected void onPause()
	{
		
		super.onPause();
		
		
        // commit writes the index synchronously, before the player is torn down.
        SharedPreferences.Editor prefs = getSharedPreferences(SHARED_PREFS_NAME,MODE_PRIVATE).edit();
        
        prefs.putInt(PREFS_SONGNUM, currmod);
        prefs.commit();
        
        resplayer.StopAndClose();
        // The null value is how onResume knows it must build and load a new player.
        resplayer = null;
        Log.v(LOGPREFIX,"onPause()");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(resplayer==null)
		{			
			mConfig = getSharedPreferences(SHARED_PREFS_NAME,MODE_PRIVATE);        	
        	currmod = mConfig.getInt(PREFS_SONGNUM, DEFAULT_SONG);
        	resplayer = new MODResourcePlayer(this);
        	resplayer.LoadMODResource(MODlist[currmod]); 
        	modnameText.setText("Name: "+resplayer.getModName());
        	numtracksText.setText(resplayer.getNumChannels()+" channels "+resplayer.getRate()+"Hz");  
        	// The new player takes the volume that the seek bar shows.
        	resplayer.setVolume((int)(volume*255f));
        	resplayer.start();      
		}
		else 
		{
			resplayer.UnPausePlay();
		}		
		// It plays either way, so the flag must say so for the next toggle to pause it.
		mPlaying = true;
		playpauseButton.setImageResource(R.drawable.pause);
		Log.v(LOGPREFIX,"onResume()");
	}    
	
	
	private void SetupUserInterface()
	{
		volumeText = (TextView)findViewById(R.id.volumetext);
		volumeText.setText("Music Volume:"+(int)(volume*100f)+"%");
		volumeseekbar = (SeekBar)findViewById(R.id.volume);
		volumeseekbar.setProgress((int)(volume*100f));
		volumeseekbar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int vol,
					boolean fromUser) {
				// Values above 90 snap to 100 and values below 10 snap to 0; 95 gives volume 1.0
				// and player level 255, while 50 gives 0.5 and (int)127.5 = 127.
				if(vol>90)
					vol=100;
				if(vol<10)
					vol=0;
				volume=vol/100f;
				volumeText.setText("Music Volume:"+(int)(volume*100f)+"%");
				resplayer.setVolume((int)(volume*255f));
				// This moves the thumb to the snapped value. If that value differs, the listener
				// runs once more with 100 or 0, and both of these snap to themselves.
				volumeseekbar.setProgress((int)(volume*100f));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			
		});
		
		modnameText = (TextView)findViewById(R.id.modnametext);
		numtracksText =  (TextView)findViewById(R.id.numtrackstext);
		nextsongButton = (Button)findViewById(R.id.nextsongbutton);
		nextsongButton.setBackgroundResource(R.drawable.graybutton);
		nextsongButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	NextMOD();
        }});
		 
		playpauseButton = (ImageButton)findViewById(R.id.playpausebutton);
		playpauseButton.setBackgroundResource(R.drawable.graybutton);
		playpauseButton.setVisibility(View.VISIBLE);
		playpauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	TogglePlayPause();	        	
        }});
		
	}

	

	/**
	 * Pauses the current player, advances to the next index (with three tracks, 2 wraps to 0),
	 * loads that track into the same player, refreshes both labels and unpauses.
	 */
	public void NextMOD()
	{
		resplayer.PausePlay();
		currmod++; 		    	
		if(currmod>=MODlist.length)
			currmod=0;
		resplayer.LoadMODResource(MODlist[currmod]); 
		modnameText.setText("Name: "+resplayer.getModName());
		numtracksText.setText(resplayer.getNumChannels()+" channels "+resplayer.getRate()+"Hz");  
		resplayer.UnPausePlay();
	}
	
	/**
	 * The flag is flipped first, and its new value decides whether to unpause or pause and which
	 * icon to show.
	 */
	public void TogglePlayPause()
	{
		mPlaying = !mPlaying;
	    if(mPlaying)        		
	    {
	    	resplayer.UnPausePlay();
	    	playpauseButton.setImageResource(R.drawable.pause);
	    }
		else
	    {
			resplayer.PausePlay();
			playpauseButton.setImageResource(R.drawable.play);
	    }	
	}
	
	

}
