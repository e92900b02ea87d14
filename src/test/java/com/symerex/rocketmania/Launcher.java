package com.symerex.rocketmania;

import android.app.Activity;

import com.symerex.gameengine.objects.ASCIIFont;
import com.symerex.openglen.standin.StandInRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the game in Robolectric and plays a script of inputs, one step a line:
 * tap x y | drag x1 y1 x2 y2 ms | key NAME [ms] | back | tilt x y z | stick lx ly rx ry |
 * button NAME ms | wait ms | click viewid | seek viewid value | pause | resume | restart |
 * cancel | choose account | preference FILE KEY VALUE. Lines starting with # are comments. After
 * each step it prints the level that is loaded, what a player follows in a game level, the music
 * and the sound effects since the last step, and what the renderer drew, or the texts and icons
 * of the plain Android views.
 *
 * mvn -q test -Dtest=Launcher -Dscript=FILE [-Dactivity=RocketManiaActivity|ModPlayer2|DummyActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		String name = System.getProperty("activity", "RocketManiaActivity");
		String className = name.equals("RocketManiaActivity") ? RocketManiaActivity.class.getName()
				: "com.symerex.rocketmania.modplayer2." + name;
		Class<? extends Activity> activity = Class.forName(className).asSubclass(Activity.class);
		GameHost host = new GameHost(activity);
		try {
			report(host, "start " + name);
			String script = System.getProperty("script");
			for (String line : script != null ? Files.readAllLines(Paths.get(script)) : java.util.List.<String>of()) {
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				if ((host.activity.isFinishing() && !w[0].equals("restart")) || host.failure != null)
					break;
				switch (w[0]) {
				case "tap": host.tap(f(w[1]), f(w[2])); break;
				case "drag": host.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), Long.parseLong(w[5])); break;
				case "key": host.key(w[1], w.length > 2 ? Long.parseLong(w[2]) : 0); break;
				case "back": host.key("BACK"); break;
				case "tilt": host.tilt(f(w[1]), f(w[2]), f(w[3])); break;
				case "stick": host.stick(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
				case "button": host.button(w[1], Long.parseLong(w[2])); break;
				case "preference": GameHost.preference(w[1], w[2], w[3]); break;
				case "wait": host.waitMillis(Long.parseLong(w[1])); break;
				case "click": host.click(w[1]); break;
				case "seek": host.seek(w[1], Integer.parseInt(w[2])); break;
				case "restart": host.close(); host = new GameHost(activity); break;
				case "cancel": host.cancel(); break;
				case "choose": host.chooseAccount(w[1]); break;
				case "pause": host.controller.pause(); host.waitMillis(100); break;
				case "resume": host.controller.resume(); host.waitFrames(2); break;
				default: throw new IllegalArgumentException("Unknown step: " + line);
				}
				report(host, line.trim());
			}
		} finally {
			host.close();
		}
	}

	/**
	 * The character that a font glyph shows: font frame 0 is "!", so digit d is frame 15+d.
	 */
	private static String glyph(String drawn) {
		Matcher frame = Pattern.compile(" frame=(\\d+)").matcher(drawn);
		if (!drawn.startsWith("ASCIIFont") || !frame.find())
			return "";
		return " '" + (char) ('0' + Integer.parseInt(frame.group(1)) - ASCIIFont.NUMBER_FRAME) + "'";
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	private static String written(int peak) {
		return peak < 0 ? "nothing written" : "loudest sample written " + peak;
	}

	private static void report(GameHost host, String step) throws Exception {
		System.out.println("> " + step);
		if (host.failure != null)
			System.out.println("  game stopped: " + host.failure);
		if (host.surface != null) {
			System.out.println("  level: " + host.level());
			if (host.game().getLevelManager().getWorld() != -1 && host.game().getLevelManager().getLevel() != -1)
				System.out.println("  " + host.play());
			System.out.println("  music: " + host.music() + ", " + written(host.musicPeak()));
			System.out.println("  sound effects played: " + host.soundEffects());
			System.out.println("  frame " + StandInRenderer.getFrameCount() + " drew:");
			for (String drawn : StandInRenderer.getLastFrame())
				System.out.println("    " + drawn + glyph(drawn));
		} else {
			for (String text : host.viewTexts())
				System.out.println("  " + text);
			System.out.println("  music: " + written(host.musicPeak()));
		}
		if (host.activity.isFinishing())
			System.out.println("  activity finished");
	}
}
