/*
 * Robolectric tests for the Activity's own jobs around the game, each starting a fresh Host that
 * boots the app and advances frames. They drive the Activity with touches, key events, the
 * lifecycle controller and surface callbacks. They then check the dialogs shown, the intents
 * started, the pause flag in the Global singleton, the scene held in the static P_App.sc, and the
 * draw loop's thread. The last test checks the HTTP helper of P_CrWrapper against a local echo
 * server.
 */
package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Activity's own jobs around the game: recommended apps, suspend and resume, back. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * Returns the latest dialog only while it is still showing, so a dialog already dismissed
	 * reads as null.
	 */
	static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Clicks a button of the showing dialog, then idles the host so the button's listener runs on
	 * the main looper before the caller checks state. A dialog must be showing, or dialog() gives
	 * null and this throws.
	 */
	static void answer(Host h, int button) {
		dialog().getButton(button).performClick();
		h.idle();
	}

	@Test
	public void softKey4AsksOnceAndOpensTheRecommendedApps() throws Exception {
		// Twenty frames bring the boot to the title before any input.
		Host h = new Host().boot().frames(20);
		// The soft key is held for ten frames between down and up at the pad's centre; two frames
		// after the release dialog_mode is 3 and exactly one dialog has been shown.
		h.touch(android.view.MotionEvent.ACTION_DOWN, Host.pad("soft4")[0], Host.pad("soft4")[1]);
		h.frames(10);
		h.touch(android.view.MotionEvent.ACTION_UP, Host.pad("soft4")[0], Host.pad("soft4")[1]);
		h.frames(2);
		assertEquals(3, h.app.dialog_mode);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The negative answer starts no activity and puts dialog_mode back to 1.
		answer(h, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(h.app).getNextStartedActivity());
		assertEquals(1, h.app.dialog_mode);

		// A second press asks again; the positive answer starts a VIEW intent, and two frames
		// later the title scene is still current.
		h.press("soft4");
		answer(h, DialogInterface.BUTTON_POSITIVE);
		Intent i = shadowOf(h.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1/apps", i.getDataString());
		h.frames(2);
		assertTrue(h.canv.scene instanceof SceneTitle);
	}

	@Test
	public void backAsksBeforeTheProgramEnds() throws Exception {
		Host h = new Host().boot().frames(20);
		// The key goes straight to the Activity; idling lets the confirmation dialog show before
		// its message is read.
		h.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.idle();
		assertEquals("ゲームを終了しますか？", shadowOf(dialog()).getMessage());
		answer(h, DialogInterface.BUTTON_NEGATIVE);
		h.frames(2);
		// After the negative answer exited stays -1 and the Activity keeps running; after the
		// positive one it is finishing and exited becomes 0.
		assertEquals(-1, h.exited);
		assertFalse(h.app.isFinishing());
		h.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.idle();
		answer(h, DialogInterface.BUTTON_POSITIVE);
		assertTrue(h.app.isFinishing());
		assertEquals(0, h.exited);
	}

	@Test
	public void suspendKeepsTheSceneAndTheMusicComesBack() throws Exception {
		Host h = new Host().boot().frames(20);
		// The scene is kept to check by identity that neither pause nor stop replaces it.
		Scene scene = h.canv.scene;
		assertTrue(h.cw().ap[0].isPlaying());
		// paused with the surface kept
		h.controller.pause();
		// Pause leaves P_App.sc on the same scene, sets the global pause flag and stops music
		// track 0; resume clears the flag and plays it again.
		assertSame(scene, P_App.sc);
		assertTrue(Global.getInstance().pause);
		assertFalse(h.cw().ap[0].isPlaying());
		h.controller.resume();
		assertFalse(Global.getInstance().pause);
		assertTrue(h.cw().ap[0].isPlaying());
		// stopped: the surface goes, and P_Canv.run takes the scene back when it returns
		h.controller.pause();
		// Both the view and the Activity get surfaceDestroyed with the host as holder before the
		// stop, restart and resume cycle.
		h.canv.surfaceDestroyed(h);
		h.app.surfaceDestroyed(h);
		h.controller.stop().restart().resume();
		// With no surface yet the pause flag stays set after resume.
		assertTrue(Global.getInstance().pause);
		// The scene and the saved BGM volume are put back by hand before restart, so two frames
		// later the same scene is current and track 0 plays.
		h.canv.scene = (Scene) P_App.sc;
		h.cw().setVolume(0, SaveData.getInstance().snd_bgm);
		h.canv.restart();
		h.frames(2);
		assertSame(scene, h.canv.scene);
		assertTrue(h.cw().ap[0].isPlaying());
	}

	@Test
	public void aFrameBeforeTheSurfaceIsValidDrawsNothing() throws Exception {
		Host h = new Host().boot().frames(2);
		// Robolectric's own holder gives no canvas, as a surface not yet valid
		h.canv.g.hollder = h.canv.getHolder();
		// With a holder that gives no canvas, lock leaves canv null and unlock(true) must return
		// without throwing.
		h.canv.g.lock();
		assertNull(h.canv.g.canv);
		h.canv.g.unlock(true);
	}

	@Test
	public void aDragIsSeenAsAMove() throws Exception {
		Host h = new Host().boot().frames(2);
		// A move of 12 px across and 3 px down after the press sets move_f to 1; the release ends
		// the touch.
		h.touch(android.view.MotionEvent.ACTION_DOWN, 400, 200);
		h.touch(android.view.MotionEvent.ACTION_MOVE, 412, 203);
		assertEquals(1, P_Canv.move_f);
		h.touch(android.view.MotionEvent.ACTION_UP, 412, 203);
	}

	@Test
	public void aQuicklyRecreatedSurfaceLeavesOneLoop() throws Exception {
		Host h = new Host().boot().frames(20);
		// P_App.sc is seeded with the current scene so each loop started by surfaceUp has a scene
		// to run.
		P_App.sc = h.canv.scene;
		// The loop's thread is private, so it is read by reflection after each surfaceUp.
		java.lang.reflect.Field f = P_Canv.class.getDeclaredField("thread");
		f.setAccessible(true);
		h.surfaceUp();
		Thread first = (Thread) f.get(h.canv);
		// destroyed and at once created again, as on a quick resume: the first loop ends
		h.surfaceDown();
		h.surfaceUp();
		Thread second = (Thread) f.get(h.canv);
		// The join has a ten-second bound, so a loop that does not end fails the assertion instead
		// of hanging the test.
		first.join(10000);
		assertFalse(first.isAlive());
		assertTrue(second.isAlive());
		h.surfaceDown();
		second.join(10000);
		assertFalse(second.isAlive());
	}

	@Test
	public void httpconngetPostsAndReturnsTheAnswer() throws Exception {
		// Port 0 lets the system pick a free port; the handler echoes the request body back with
		// status 200 and the body's length.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = x.getRequestBody().readAllBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			P_CrWrapper cw = P_CrWrapper.getInstance();
			// The body "a=1" is posted and echoed, so the bytes returned must equal it; a null
			// result is compared as null so a failure shows in the assertion.
			byte[] b = cw.httpconnget("http://127.0.0.1:" + server.getAddress().getPort() + "/", "a=1");
			assertEquals("a=1", b == null ? null : new String(b));
			assertEquals(200, cw.lastHttpRCode);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
