package com.symerex.rocketmania.modplayer2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.symerex.rocketmania.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModPlayer2Test {

	@Test
	public void playsTheFirstModuleAndMovesToTheNext() {
		GameHost host = new GameHost(ModPlayer2.class);
		try {
			assertEquals("Name: enigma", ((TextView) host.view("modnametext")).getText().toString());
			assertEquals("4 channels 44100Hz", ((TextView) host.view("numtrackstext")).getText().toString());
			host.click("nextsongbutton");
			assertEquals("Name: galaxyii", ((TextView) host.view("modnametext")).getText().toString());
		} finally {
			host.close();
		}
	}
}
