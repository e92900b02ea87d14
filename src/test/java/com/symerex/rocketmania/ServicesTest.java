/*
 * Drives the game from the title into the world select and levels, then checks what its outside
 * services recorded: purchases, game service sign-ins, scores, achievements, Facebook requests and
 * analytics hits. Those records are read through static calls, so each test notes a list's size
 * before acting and reads only the entries added after it, through since. Waiting polls the
 * renderer's last frame and stops early when the game loop has stored a failure in host.failure.
 * close restores the static ownership and connect result that some tests change, so they do not
 * carry into the next test.
 */
package com.symerex.rocketmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.whispersync.model.SyncableStringElement;
import com.android.vending.billing.util.IabHelper;
import com.facebook.Request;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;
import com.symerex.gameengine.android.GooglePlayService;
import com.symerex.openglen.standin.StandInRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Buying world 2, the game services a user signs in to, sharing on Facebook and analytics, each
 * from the menus as a user reaches it. The outside services are the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private GameHost host;

	@After
	public void close() {
		// These are static settings, so without this reset a bought world 2 or a failing connect
		// would leak into later tests.
		IabHelper.setOwnedForTest("world2", false);
		GamesClient.setConnectResultForTest(ConnectionResult.SUCCESS);
		if (host != null)
			host.close();
	}

	/**
	 * True when any line of the last frame starts with start and contains part. An empty part
	 * matches any line with that start, which is how the one-argument await uses it.
	 */
	private static boolean drawn(String start, String part) {
		return StandInRenderer.getLastFrame().stream().anyMatch(line -> line.startsWith(start) && line.contains(part));
	}

	/** Waits up to 30 seconds until a line that starts so and holds part is drawn, or no longer is. */
	private void await(String start, String part, boolean shown) {
		// 1500 polls of 20 ms make the 30 seconds. A game failure ends the loop early and is
		// reported by the next assertion instead of a timeout.
		for (int i = 0; i < 1500 && drawn(start, part) != shown && host.failure == null; i++)
			host.waitMillis(20);
		assertNull(host.failure);
		// The whole frame is the message, so a failed wait shows what was drawn.
		assertEquals(StandInRenderer.getLastFrame().toString(), shown, drawn(start, part));
	}

	private void await(String start) {
		await(start, "", true);
	}

	private void awaitLevel(String name) throws Exception {
		// At most 400 polls of 25 ms. There is no failure check after the loop, so a stopped game
		// shows up as the level assertion failing.
		for (int i = 0; i < 400 && !host.level().startsWith(name) && host.failure == null; i++)
			host.waitMillis(25);
		assertTrue(host.level(), host.level().startsWith(name));
	}

	private void openWorldSelect() {
		host = new GameHost(RocketManiaActivity.class);
		// The title's touch object id 11 is drawn at 400,384, the spot tapped next.
		await("TouchObject id=11");
		host.tap(400, 384);
		await("SKUWorldSelectTile");
	}

	/** From the world select into level 1 of world 1, flown into the goal up to the reward's buttons. */
	private void finishLevelOne() {
		// 240,96 is world 1's tile, and 104,216 is the first level tile of the level select.
		host.tap(240, 96);
		await("TouchObject id=32");
		host.tap(104, 216);
		await("RubberbandRocket");
		// The touch is held until the goal is drawn and released only then.
		host.touch(android.view.MotionEvent.ACTION_DOWN, 404, 240);
		await("LevelGoal");
		host.touch(android.view.MotionEvent.ACTION_UP, 404, 240);
		await("SpriteObject id=8402");
		// The reward waits for a tap before its buttons appear, so it is tapped until id 8403
		// shows, at most 20 times.
		for (int i = 0; i < 20 && !drawn("TouchObject id=8403", ""); i++)
			host.tap(400, 240);
		await("TouchObject id=8403");
	}

	private static <T> List<T> since(List<T> list, int size) {
		// This copies the tail, so later additions to the list do not change the result. If size
		// is larger than the list, subList throws.
		return new ArrayList<T>(list.subList(size, list.size()));
	}

	private static List<Map<String, String>> events() {
		return EasyTracker.getInstance(RuntimeEnvironment.getApplication()).getSentHits();
	}

	@Test
	public void aCancelledPurchaseLeavesWorldTwoLocked() throws Exception {
		openWorldSelect();
		int events = events().size();
		host.tap(560, 96);
		// The tap opened the buy screen, which the user leaves.
		host.cancel();
		host.waitFrames(2);
		// The tile still shows image 3, the one it has while not bought.
		assertTrue(drawn("SKUWorldSelectTile id=21 ", " image=3 "));
		// "&ea" is the event action of an analytics hit. One of the hits added since the tap must
		// be CANCELLED.
		assertTrue(since(events(), events).stream().anyMatch(hit -> "CANCELLED".equals(hit.get("&ea"))));
		host.tap(560, 96);
		host.waitMillis(300);
		assertEquals("worldselect.dat (world -1, level -1)", host.level());
	}

	@Test
	public void aPurchaseThatTheTestMadeOwnedOpensWorldTwo() throws Exception {
		openWorldSelect();
		assertTrue(drawn("SKUWorldSelectTile id=21 ", " image=3 "));
		// Ownership is set before the tap, so the tap finds world 2 owned.
		IabHelper.setOwnedForTest("world2", true);
		host.tap(560, 96);
		// The first tap only switches the tile to image 2; the second tap enters the world.
		await("SKUWorldSelectTile id=21 ", " image=2 ", true);
		host.tap(560, 96);
		awaitLevel("levelselect.dat (world 2, level -1)");
		host.tap(104, 216);
		awaitLevel("world.dat+level1.dat (world 2, level 1)");
		await("RubberbandRocket");
	}

	@Test
	public void levelsStartAndRestartThroughTheBillingGateWithoutPaying() throws Exception {
		openWorldSelect();
		host.tap(240, 96);
		await("TouchObject id=32");
		host.tap(104, 216);
		await("EnergyCapsule");
		host.key("BACK");
		// The back key in a level shows a screen with id 1108. Tapping 400,384 there restarts the
		// level, as the level name checked below shows.
		await("TouchObject id=1108");
		host.tap(400, 384);
		await("TouchObject id=1108", "", false);
		await("EnergyCapsule");
		assertEquals("world.dat+level1.dat (world 1, level 1)", host.level());
		// No intent sender request means no purchase screen was started by starting or restarting.
		assertNull(shadowOf(host.activity).getLastIntentSenderRequest());
	}

	@Test
	public void googlePlaySignInShowsTheLeaderboardAndConnectsAgainAtTheNextStart() throws Exception {
		openWorldSelect();
		assertFalse(drawn("GameServiceButton", ""));
		host.tap(400, 446);
		host.chooseAccount("player@example.com");
		// After the chosen account, the test expects login button 26 to show image 13 and the
		// leaderboard button 28 to appear.
		await("GameServiceLoginButton id=26 ", " image=13 ", true);
		await("GameServiceButton id=28");
		host.tap(720, 446);
		ShadowActivity.IntentForResult board = null;
		for (int i = 0; i < 500 && board == null; i++, host.waitMillis(20))
			board = shadowOf(host.activity).peekNextStartedActivityForResult();
		// The leaderboard is started with request code 1004 and the world 1 total leaderboard id
		// as its extra.
		assertEquals(1004, board.requestCode);
		assertEquals("leaderboard_world1_total", board.intent.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		host.cancel();
		// The next start signs in again with the account kept, without asking.
		host.close();
		openWorldSelect();
		await("GameServiceLoginButton id=26 ", " image=13 ", true);
		// Reopened after close, the game signs in again on its own and starts no activity, so no
		// account is asked for.
		assertNull(shadowOf(host.activity).peekNextStartedActivityForResult());
		host.tap(400, 446);
		await("GameServiceLoginButton id=26 ", " image=12 ", true);
		await("GameServiceButton", "", false);
	}

	@Test
	public void googlePlayNotSignedInShowsNoLeaderboardAndRetriesAFailedSignInOnce() throws Exception {
		openWorldSelect();
		// Called while not signed in, this starts no activity.
		host.game().getGameService("GOOGLE_PLAY").displayLeaderboard("leaderboard_world1_total");
		assertNull(shadowOf(host.activity).peekNextStartedActivityForResult());
		GamesClient.setConnectResultForTest(ConnectionResult.SIGN_IN_REQUIRED);
		host.tap(400, 446);
		host.chooseAccount("player@example.com");
		// The sign-in screen answers that sign-in failed: it is tried once more, and fails again.
		shadowOf(host.activity).callOnActivityResult(GooglePlayService.REQUEST_CODE_CONNECTION_RESOLUTION, 10002, null);
		GamesClient.setConnectResultForTest(ConnectionResult.SUCCESS);
		shadowOf(host.activity).callOnActivityResult(GooglePlayService.REQUEST_CODE_CONNECTION_RESOLUTION, 10002, null);
		host.waitFrames(3);
		assertTrue(drawn("GameServiceLoginButton id=26 ", " image=12 "));
		// The user's own tap tries again.
		host.tap(400, 446);
		await("GameServiceLoginButton id=26 ", " image=13 ", true);
	}

	@Test
	public void aFinishedLevelGoesToTheSignedInServicesAndIsSharedOnFacebook() throws Exception {
		// Sizes are noted before the game starts, so only entries added by this test are read.
		int google = GamesClient.getSubmittedScores().size(), achievements = GamesClient.getUnlockedAchievements().size();
		int amazon = AmazonGamesClient.getSubmittedScores().size(), progress = AmazonGamesClient.getAchievementProgress().size();
		int requests = Request.getExecutedRequests().size();
		openWorldSelect();
		host.tap(400, 446);
		host.chooseAccount("player@example.com");
		// This signs in to the second service too; its login button id 27 is then expected to show
		// image 15.
		host.tap(560, 446);
		await("GameServiceLoginButton id=27 ", " image=15 ", true);
		finishLevelOne();
		// The level's percent and the player's total go to the leaderboards of world 1; level 1
		// flown straight on is a supernova.
		List<String> scores = since(GamesClient.getSubmittedScores(), google);
		assertEquals(scores.toString(), 2, scores.size());
		// Each submitted score reads as leaderboard id, value and level tag, such as
		// "leaderboard_world1 N world1_level1".
		assertTrue(scores.get(0), scores.get(0).matches("leaderboard_world1 \\d+ world1_level1"));
		assertTrue(scores.get(1), scores.get(1).matches("leaderboard_world1_total \\d+ world1_level1"));
		assertEquals(List.of("achievement_supernova"), since(GamesClient.getUnlockedAchievements(), achievements));
		// scores now holds the Amazon entries, which the share check below reads from.
		scores = since(AmazonGamesClient.getSubmittedScores(), amazon);
		assertTrue(scores.toString(), scores.size() == 2 && scores.get(0).startsWith("rocketnova.world1 ")
				&& scores.get(1).startsWith("rocketnova.world1.total "));
		assertEquals(List.of("rocketnova.supernova 100.0"), since(AmazonGamesClient.getAchievementProgress(), progress));
		// The high scores of world 1 are kept in Whispersync too.
		boolean kept = false;
		for (SyncableStringElement element : AmazonGamesClient.getWhispersyncClient().getGameData().getStringSet("highscore1"))
			kept |= element.getValue().startsWith("1,1,");
		assertTrue(kept);
		// The tap at 720,384 shares. Up to 250 polls of 20 ms wait for a new request.
		host.tap(720, 384);
		for (int i = 0; i < 250 && Request.getExecutedRequests().size() == requests; i++)
			host.waitMillis(20);
		// The value is the second word of the first Amazon score, so the shared text must carry
		// the same number as that leaderboard.
		String score = scores.get(0).split(" ")[1];
		assertTrue(since(Request.getExecutedRequests(), requests).stream()
				.anyMatch(request -> request.contains("method: POST, graphPath: me/objects/rocketnova:game")
						&& request.contains("I just got " + score + " on level World 1 level 1")));
	}

	@Test
	public void analyticsHearPagesEventsAndCrashesOfTheGameLoop() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The tracker is looked up by the id held in the engine's string resource.
		Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(
				context.getString(com.symerex.gameengine.android.R.string.tracker_id));
		int pages = tracker.getSentHits().size(), events = events().size();
		openWorldSelect();
		List<Map<String, String>> hits = since(tracker.getSentHits(), pages);
		// "&cd" is the screen name. The first two page hits are the title and then the world
		// select.
		assertEquals("credit.dat", hits.get(0).get("&cd"));
		assertEquals("worldselect.dat", hits.get(1).get("&cd"));
		Map<String, String> screen = since(events(), events).get(0);
		assertEquals("screensize", screen.get("&ec"));
		// The screensize event reports the 800x480 display these tests use.
		assertEquals("800,480", screen.get("&ea"));
		// An exception on the game loop's thread is reported, then handed on.
		host.game().addInputListener((type, touch, position, time) -> {
			throw new IllegalStateException("crash in the loop");
		});
		host.touch(android.view.MotionEvent.ACTION_DOWN, 400, 240);
		for (int i = 0; i < 250 && host.failure == null; i++)
			host.waitMillis(20);
		// The crash must reach host.failure as the same exception type.
		assertTrue(host.failure instanceof IllegalStateException);
		Map<String, String> crash = tracker.getSentHits().get(tracker.getSentHits().size() - 1);
		assertEquals("exception", crash.get("&t"));
		// The latest hit must be an exception hit. Its description starts with the message and a
		// "Cause: null" line, and its stack text names GameInatorCore.
		assertTrue(crash.get("&exd"), crash.get("&exd").startsWith("crash in the loop\n\rCause: null\n\r")
				&& crash.get("&exd").contains("GameInatorCore"));
	}
}
