package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The story engine along the main quests: quest 2's script and cut-scene (J59, J60, J66).
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	static Global gb() {
		return Global.getInstance();
	}

	static SaveData sd() {
		return SaveData.getInstance();
	}

	static int mode() {
		return gb().getMd().mode;
	}

	/** Presses decide while the talk (mode 100, with its tutorial, bomb and warp) runs, n presses at most. */
	static Host talk(Host h, int n) {
		for (int i = 0; i < n && (mode() == 100 || mode() == 240 || mode() == 241 || mode() == 153 || gb().fd.f_type > 0); i++) {
			h.press("ok").frames(4);
		}
		return h;
	}


	static Host walk(Host h, String dir, int steps) {
		sd().p_walk = 100; // no random encounter on the way
		for (int i = 0; i < steps; i++) {
			h.press(dir).frames(6);
		}
		return h;
	}

	/** A new game through quest 1 (the field's) to town 0, where quest 2 waits at the guild. */
	static Host town(Host h) throws Exception {
		h.boot().frames(20).press("ok").frames(60);
		talk(h, 20);
		walk(h, "left", 3);
		walk(h, "up", 3);
		talk(h, 20).frames(120);
		assertEquals(8, gb().getMd(0).mode);
		assertEquals(2, sd().mqno);
		return h;
	}

	/** Picks the town row of facility fac. */
	static Host facility(Host h, int fac) {
		MasterData mst = MasterData.getInstance();
		int rows = mst.count_key((byte) 17, sd().map_no, 1);
		int row = rows;
		for (int i = 0; i < rows; i++) {
			if (mst.getNumParam_key((byte) 17, sd().map_no, 1, i)[2] == fac) {
				row = i;
			}
		}
		for (int i = 0; i < 20 && gb().getMd().getCur() != row; i++) {
			h.press("down");
		}
		return h.press("ok").frames(4);
	}





	@Test
	public void mainQuestScriptRunsItsStepsAndCutScene() throws Exception {
		Host h = town(new Host());
		int money = sd().p_money;
		facility(h, 21);
		assertEquals(100, mode()); // IF: the guild, then the talk
		talk(h, 20).frames(10);
		assertEquals(money + 200, sd().p_money);
		assertTrue(sd().item.search(2082) >= 0);
		assertEquals(8, sd().mq_evt_no[0]); // IF on the cave's entry tile
		facility(h, -1).frames(30);
		h.press("right").press("ok").frames(90);
		assertEquals(3, sd().map_type);
		assertEquals(100, mode()); // the cut-scene started on the entry tile
		// J60: the soldier walks two tiles down, speaks with his bust-up, a sound and a flash
		HumanDB hm = gb().h_map_db;
		int y = hm.y_tb[hm.search(9010)];
		h.press("ok").frames(30);
		assertEquals(y + 48, hm.y_tb[hm.search(9010)]);
		assertEquals(9010, gb().cevt.scr_talk_id);
		h.press("ok").frames(4);
		assertEquals(3, gb().cevt.scr_flush[2]); // the flash after the sound
		for (int i = 0; i < 10 && mode() == 100; i++) {
			h.press("ok").frames(4);
		}
		// J66: the field tutorial (t0 and the tu text), back to the talk with decide
		assertEquals(240, mode());
		assertEquals("十字キーで移動します。", ((SceneMain) h.canv.scene).tu_str[0][0]);
		h.press("ok").frames(4);
		assertEquals(100, mode());
		talk(h, 20);
		walk(h, "up", 3);
		assertEquals(100, mode()); // the wait for the soldier's talk ends
		talk(h, 10);
		assertTrue(h.canv.scene instanceof SceneBattle); // the battle event
	}
}
