package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The story engine along the main quests: quest 2, its completion, the trial end in quest 3,
 * and with the tests' paid store the purchase, the ending in quest 4 and the new game with the
 * clear data.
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

	/** Frames until the quest-end jingle (mode 132) is over. */
	static Host jingle(Host h) {
		for (int i = 0; i < 100 && gb().getMd(0).mode != 8; i++) {
			h.frames(2);
		}
		return h.frames(20);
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

	/** Quest 2 from town 0: the guild, then the cave's entry tile, where the cut-scene starts. */
	static Host cave(Host h) throws Exception {
		town(h);
		facility(h, 21);
		talk(h, 20).frames(10);
		facility(h, -1).frames(30); // 街を出る: the world map
		h.press("right").press("ok").frames(90);
		return h;
	}

	/** Through the cut-scene, the soldier's talk and the battle (auto) to the talk after it. */
	static Host battle(Host h) throws Exception {
		cave(h);
		talk(h, 40);
		walk(h, "up", 3);
		talk(h, 10);
		assertTrue(h.canv.scene instanceof SceneBattle);
		return won(h);
	}

	static Host won(Host h) {
		h.press("soft1");
		for (int i = 0; i < 80 && !(h.canv.scene instanceof SceneMain); i++) {
			h.frames(20).press("ok");
		}
		return h.frames(60);
	}

	/** Quest 2 to its end and town 0, where quest 3 waits at the guild. */
	static Host questTwoDone(Host h) throws Exception {
		talk(battle(h), 40);
		walk(h, "right", 2);
		walk(h, "up", 3);
		talk(h, 10);
		gb().map.map_flag[9][9] = 1; // a block of the cave seen before the quest ends
		return jingle(h);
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
		// the soldier walks two tiles down, speaks with his bust-up, a sound and a flash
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
		// the field tutorial (t0 and the tu text), back to the talk with decide
		assertEquals(240, mode());
		assertEquals("十字キーで移動します。", ((SceneMain) h.canv.scene).tu_str[0][0]);
		h.press("ok").frames(4);
		assertEquals(100, mode());
		talk(h, 20);
		walk(h, "up", 3);
		assertEquals(100, mode()); // the wait for the soldier's talk ends
		talk(h, 10);
		assertTrue(h.canv.scene instanceof SceneBattle); // the battle event
		// macro 33 in the soldier's talk: the battle tutorial on the first turn
		for (int i = 0; i < 200 && mode() != 106; i++) {
			h.frame();
		}
		assertEquals(106, mode());
		// script step 53 ends the battle after one turn, the master unbeaten
		won(h);
		assertTrue(h.canv.scene instanceof SceneMain);
		assertTrue(gb().emy.emy_num > 0);
	}

	@Test
	public void talkTextKeepsItsLastLinesAndTakesAWordWhenTheTextReachesIt() {
		ScrStr s = new ScrStr();
		s.readData("あ\\n\nい");
		assertEquals(2, s.getMaxPage());
		s.setPage(1);
		assertEquals("い", s.getLine(0));
		s.readData("う{5,3,31}え\\n");
		s.nextStr();
		assertEquals(null, s.search(1));
		s.nextStr();
		assertEquals("5,3,31", s.search(1)[0]);
		assertEquals("うえ", s.getLine(0));
	}

	@Test
	public void scriptStepsWriteAndEraseAnEventPosition() throws Exception {
		new Host().boot().frames(20);
		sd().mq_type[0] = new short[] { 28, 29 };
		sd().mq_val[0] = new short[][] { { 300, 44, 54, 1 }, { 300, 44, 54, 0 } };
		sd().mq_evt_no[0] = 0;
		gb().cevt.procQuest();
		assertEquals(2, sd().mq_evt_no[0]);
		assertEquals(0, sd().evt_pos[0][0]);
	}

	@Test
	public void afterTheBattleBombWarpAndSubQuestWithAFullBag() throws Exception {
		Host h = battle(new Host());
		assertEquals(100, mode()); // the talk after the battle
		for (int i = 0; i < 10 && mode() != 241; i++) {
			h.press("ok").frames(4);
		}
		assertEquals(241, mode()); // the bomb animation, then the talk goes on
		h.frames(12);
		assertEquals(100, mode());
		gb().map.map_flag[9][9] = 1; // a block seen before the warp
		for (int i = 0; i < 10 && sd().map_type == 3 && gb().getPY() > 40; i++) {
			h.press("ok").frames(10);
		}
		assertEquals(13, gb().getPX()); // the event warp to the west room
		assertEquals(33, gb().getPY());
		assertEquals(1, gb().map.map_flag[9][9]);
		talk(h, 20);
		// the traveller (talk 1010) gives sub quest 10, then takes a 傷薬 for his reward
		walk(h, "left", 2);
		walk(h, "up", 3);
		assertEquals(1, Global.sq_db.sq_f[10]);
		talk(h, 10);
		while (sd().item.count() < 60) {
			sd().item.add(2082, 1); // the bag filled as by the shop
		}
		walk(h, "up", 1);
		assertEquals(101, Global.sq_db.sq_f[10]);
		talk(h, 10);
		// the reward does not fit: pick an item to give up, confirm
		assertEquals(290, mode());
		// a tap on the empty row under the one reward picks nothing
		MsgWnd w = MsgWnd.getInstance();
		int[] pos = w.getWndPos(26, 0, -35);
		h.tap(200 + 2 * (w.fillrectpos[0] + 4), 2 * (pos[1] + w.conf[0] * 5 / 2));
		assertEquals(290, mode());
		h.press("ok").frames(4);
		assertEquals(390, mode());
		h.press("ok").frames(4);
		assertEquals(1, mode());
		assertEquals(60, sd().item.count());
		assertTrue(sd().item.search(2083) >= 0);
	}

	@Test
	public void questCompletionThenTheTrialEndOffersTheFullVersion() throws Exception {
		Host h = questTwoDone(new Host());
		// quest 2 done (flag 101), the party healed, back in town 0 with quest 3 running
		assertEquals(101, sd().q_db_f[2]);
		assertEquals(3, sd().mqno);
		assertEquals(1, sd().map_type);
		assertEquals(0, sd().mq_evt_no[0]);
		assertEquals(1, sd().map_flag[0][9] >> 9 & 1); // the cave's blocks are kept
		// the trial stops the quest at the guild and offers the full version
		facility(h, 21);
		talk(h, 20);
		assertEquals(181, mode());
		assertEquals(-1, sd().mq_evt_no[0]);
		h.press("ok").frames(4); // はい: the store answers unpaid
		assertTrue(h.started().contains("store screen"));
		h.frames(10);
		assertEquals(0, P_App.pay_state);
		assertEquals(181, mode());
		assertTrue(SaveData.getInstance().tr_pay != 2);
		h.press("down").press("ok").frames(40); // いいえ: the title
		assertTrue(h.canv.scene instanceof SceneTitle);
	}

	@Test
	public void thePaidStoreResumesTheQuestToTheEndingAndTheClearData() throws Exception {
		Host h = questTwoDone(new Host(PurchaseTest.paid()));
		facility(h, 21);
		talk(h, 20);
		h.press("ok").frames(4);
		assertTrue(h.started().contains("store screen"));
		h.frames(4);
		// after the purchase: talk 106, and after it (talk_af 34) the battle the trial held back
		assertEquals(100, mode());
		assertEquals(34, gb().cevt.talk_af);
		assertEquals(2, SaveData.getInstance().tr_pay);
		talk(h, 10);
		assertTrue(h.canv.scene instanceof SceneBattle);
		won(h);
		talk(h, 20);
		jingle(h);
		assertEquals(4, sd().mqno);
		// the ending at the guild: its pictures, the clear save, the title
		facility(h, 21);
		for (int i = 0; i < 5 && gb().cevt.ed == 0; i++) {
			h.press("ok").frames(4);
		}
		assertEquals(1, gb().cevt.ed);
		assertTrue(gb().cevt.ed_img != null);
		talk(h, 60);
		assertEquals(149, mode());
		int money = sd().p_money;
		h.press("ok").frames(60);
		assertTrue(h.canv.scene instanceof SceneTitle);
		assertEquals(1, sd().gclear);
		// a new game asks to carry the clear data over; yes keeps the money
		h.frames(20).press("ok");
		h.press("ok").frames(60);
		assertTrue(h.canv.scene instanceof SceneMain);
		assertEquals(money, sd().p_money);
	}
}
