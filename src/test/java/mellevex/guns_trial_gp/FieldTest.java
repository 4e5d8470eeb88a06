package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * New game, continue, the field and the world map. The player starts on
 * dungeon 0 at (47,57) (feet tile; PY is the row above); the old soldier stands at (44,54), the
 * stairs out at (50,60), a chest with dynamite at (53,51), a rock at (41,48)-(41,49) and a 100 G
 * chest behind it at (41,45). Random battles on the way are fought with AUTO.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldTest {
	Host h;

	Global gb() {
		return Global.getInstance();
	}

	SaveData sd() {
		return SaveData.getInstance();
	}

	int mode() {
		return gb().getMd().mode;
	}

	/** From the title: row 0, and the opening talk read to its end. */
	Host newGame() throws Exception {
		h = new Host().boot().frames(20);
		h.press("ok").frames(120);
		while (mode() == 100) {
			h.press("ok").frames(20);
		}
		return h;
	}

	/** Steps on the field (one press, one tile); a random battle on the way is fought with AUTO. */
	void walk(String dir, int n) {
		for (int i = 0; i < n; i++) {
			h.press(dir).frames(2);
			if (h.canv.scene instanceof SceneMain && ((SceneMain) h.canv.scene).SceneSwitch) {
				h.frames(60);
				h.press("soft1");
				for (int f = 0; f < 3000 && !(h.canv.scene instanceof SceneMain && mode() == 1 && gb().fd.f_type == -1); f += 20) {
					h.frames(20);
				}
				assertEquals(1, mode());
			}
		}
	}

	void at(int x, int y) {
		assertEquals(x, gb().getPX());
		assertEquals(y, gb().getPY() + 1);
	}

	@Test
	public void newGameOpensDungeon0WithTheParty() throws Exception {
		newGame();
		assertTrue(h.canv.scene instanceof SceneMain);
		assertEquals(1, mode());
		assertEquals(3, sd().map_type);
		assertEquals(0, sd().map_no);
		at(47, 57);
		assertEquals(500, sd().p_money);
		assertEquals(9001, gb().party.getMemberCharID(0));
		assertEquals(9002, gb().party.getMemberCharID(1));
		assertEquals(9004, gb().party.getMemberCharID(2));
		assertTrue(sd().item.search(2002) != -1);
		// the first steps are no battle: the step counter is set for the new game
		assertTrue(sd().p_walk > 11);
	}

	@Test
	public void anEmptyPartyEntryLeavesTheNextMemberItsImage() throws Exception {
		newGame();
		HumanDB hm = gb().h_map_db;
		hm.load(new short[] { 9001, -1, 9004 }, null);
		assertEquals(hm.getChNo(9004), hm.img_map[hm.img_tb[2]]);
	}

	@Test
	public void aWallTurnsThePlayerInPlace() throws Exception {
		newGame();
		walk("down", 3);
		at(47, 60);
		walk("right", 1);
		walk("down", 1);
		at(48, 60);
		assertEquals(1, sd().p_dir);
	}

	@Test
	public void theOldSoldierTalksAndTheCaveGreetsThePartyOnItsReturn() throws Exception {
		newGame();
		walk("left", 3);
		walk("up", 2);
		walk("up", 1);
		assertEquals(100, mode());
		talkThrough();
		h.frames(120);
		// quest 1 ends: to town 0; quest 2 waits at the guild (row 3), then at the cave's entry
		assertEquals(8, mode());
		assertEquals(2, sd().mqno);
		h.press("down").press("down").press("down").press("ok").frames(30);
		talkThrough();
		int leave = gb().getMd().maxCur - 1;
		while (gb().getMd().getCur() != leave) {
			h.press("down");
		}
		h.press("ok").frames(60);
		h.press("down").press("ok").frames(90);
		assertEquals(3, sd().map_type);
		assertEquals(100, mode());
		h.frames(60);
		assertEquals("風穴の洞窟に戻ってきた。", gb().msg.getLine(0));
	}

	void talkThrough() {
		while (mode() == 100) {
			h.press("ok").frames(20);
		}
	}

	@Test
	public void chestGivesDynamiteOrIsLeftWhenTheBagIsFull() throws Exception {
		newGame();
		walk("right", 6);
		walk("up", 5);
		while (sd().addItem(2002)) {
		}
		walk("up", 1);
		assertEquals(221, mode());
		h.press("ok").frames(4);
		assertEquals(222, mode());
		h.press("ok").frames(4);
		assertEquals(1, mode());
		assertEquals(-1, sd().item.search(2001));
		sd().delItem(2002);
		walk("up", 1);
		h.press("ok").frames(4);
		assertEquals(1, mode());
		assertNotEquals(-1, sd().item.search(2001));
	}

	@Test
	public void rockNeedsDynamiteThenIsBlownAway() throws Exception {
		newGame();
		walk("left", 6);
		walk("up", 7);
		at(41, 50);
		walk("up", 1);
		assertEquals(225, mode());
		h.press("ok").frames(4);
		sd().addItem(2001);
		walk("up", 1);
		assertEquals(235, mode());
		if (gb().getMd().getCur() != 0) {
			h.press("up");		// はい
		}
		h.press("ok").frames(20);
		assertEquals(1, mode());
		assertEquals(-1, sd().item.search(2001));
		int money = sd().p_money;
		walk("up", 4);
		at(41, 46);
		walk("up", 1);
		h.press("ok").frames(4);
		assertEquals(money + 100, sd().p_money);
	}

	@Test
	public void stairsLeadToTheWorldMapWhichWarpsToTownAndBack() throws Exception {
		newGame();
		walk("right", 3);
		walk("down", 3);
		h.frames(60);
		assertEquals(10, mode());
		// the cursor stands on the dungeon the party came from; the town is the row above
		assertEquals(1, gb().getMd().getCur());
		h.press("up").press("ok").frames(60);
		assertEquals(8, mode());
		assertEquals(1, sd().map_type);
		int leave = gb().getMd().maxCur - 1;
		while (gb().getMd().getCur() != leave) {
			h.press("down");
		}
		h.press("ok").frames(60);
		assertEquals(10, mode());
		assertEquals(0, gb().getMd().getCur());
		h.press("down").press("ok").frames(60);
		assertEquals(1, mode());
		assertEquals(3, sd().map_type);
		at(47, 57);
	}

	@Test
	public void saveThenContinueBringsTheGameBack() throws Exception {
		newGame();
		walk("right", 2);
		sd().p_money = 777;
		sd().addItem(2075);
		h.press("soft1");
		assertEquals(123, mode());
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(new File(dir, "guns0.sp").exists());
		assertTrue(new File(dir, "guns1.sp").exists());
		h.frames(40);
		assertEquals(1, mode());
		h.press("soft2");
		assertEquals(180, mode());
		h = new Host().boot().frames(20);
		// with a save the title's cursor stands on row 1, つづきから
		assertEquals(1, gb().getMd(0).getCur());
		h.press("ok").frames(120);
		assertEquals(1, mode());
		assertEquals(3, sd().map_type);
		at(49, 57);
		assertEquals(777, sd().p_money);
		assertNotEquals(-1, sd().item.search(2075));
	}

	@Test
	public void continueWithoutASaveStartsANewGame() throws Exception {
		h = new Host().boot().frames(20);
		h.press("down");
		assertEquals(1, gb().getMd(0).getCur());
		h.press("ok").frames(120);
		assertEquals(100, mode());
		assertEquals(3, sd().map_type);
		at(47, 57);
		assertEquals(500, sd().p_money);
	}
}
