/*
 * Robolectric tests of the boot and the title screen, each on a fresh Host booted for twenty
 * frames. They press soft keys and the pad. Then they read the requested orientation, the static
 * offsets of Graphics and DrawFit, the soft key labels, the started intent and the exit code.
 */
package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start and the title screen. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

	/**
	 * Twenty frames after boot the title scene is current with its menu on layer 0.
	 */
	Host title() throws Exception {
		return new Host().boot().frames(20);
	}

	@Test
	public void bootShowsTheTrialTitleWithFourRows() throws Exception {
		Host h = title();
		assertTrue(h.canv.scene instanceof SceneTitle);
		// Four menu rows; tr_pay is not 2, the value StoryTest reads after a purchase.
		assertEquals(4, Global.getInstance().getMd(0).maxCur);
		assertNotEquals(2, SaveData.getInstance().tr_pay);
		// the title is drawn: the logo's dark band at the game's (9,38) lies at screen (218,76)
		assertNotEquals(h.pixel(5, 5), h.pixel(230, 90));
	}

	@Test
	public void softKey3TurnsTheScreenAndBack() throws Exception {
		Host h = title();
		// Each press of soft3 flips the orientation: portrait sets canv_addy to 10, landscape sets
		// canv_addx to 200, and the label of soft key slot 4 changes with it.
		h.press("soft3");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, h.app.getRequestedOrientation());
		assertEquals(10, Graphics.canv_addy);
		assertEquals("横画面", P_SmartPhoneUI.Softkey[4]);
		h.press("soft3");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.app.getRequestedOrientation());
		assertEquals(200, Graphics.canv_addx);
		assertEquals("縦画面", P_SmartPhoneUI.Softkey[4]);
	}

	@Test
	public void aButtonPlacedByCoordinatesIsDrawnAndStaysOnTurning() throws Exception {
		Host h = title();
		P_SmartPhoneUI ui = P_SmartPhoneUI.getInstance();
		// Slot 6 is placed by a point and slot 7 by a rectangle; after turning the screen both
		// keep their stored left and top of 300.
		ui.setImage(6, "key2");
		ui.setpos(6, 300, 200);
		ui.setImage(7, "key2");
		ui.setpos(7, new android.graphics.RectF(300, 300, 400, 380));
		ui.drawImage(h.canv.g);
		h.press("soft3");
		assertEquals(300f, ui.pos[6].left, 0f);
		assertEquals(300f, ui.pos[7].top, 0f);
	}

	@Test
	public void aWideScreenCentresThe800x480Layout() {
		// The fit takes the smaller scale: 1280/800 = 1.6 and 720/480 = 1.5, so 1.5. The scaled
		// width 800 × 1.5 = 1200 leaves (1280 − 1200) / 2 = 40 on each side, and the height 480 ×
		// 1.5 = 720 leaves 0.
		P_App.w = 1280;
		P_App.h = 720;
		DrawFit.getInstance().initfit();
		assertEquals(1.5f, DrawFit.fit, 0f);
		assertEquals(40, DrawFit.addx);
		assertEquals(0, DrawFit.addy);
	}

	@Test
	public void softKey1CyclesTheTitleMusicVolume() throws Exception {
		Host h = title();
		// The label of slot 2 changes with each press; three presses reach the label checked last.
		h.press("soft1");
		assertEquals("♪大", P_SmartPhoneUI.Softkey[2]);
		h.press("soft1").press("soft1");
		assertEquals("♪無", P_SmartPhoneUI.Softkey[2]);
	}

	@Test
	public void softKey2OpensTheWebPage() throws Exception {
		Host h = title();
		h.press("soft2");
		Intent i = shadowOf(h.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The VIEW intent carries appParam[2] as its data.
		assertEquals(Global.getInstance().appParam[2], i.getDataString());
	}

	@Test
	public void quitEndsTheProgram() throws Exception {
		Host h = title();
		// Two downs move the cursor to row 2, and ok on that row sets exited to 0.
		h.press("down").press("down");
		assertEquals(2, Global.getInstance().getMd(0).getCur());
		h.press("ok");
		assertEquals(0, h.exited);
	}
}
