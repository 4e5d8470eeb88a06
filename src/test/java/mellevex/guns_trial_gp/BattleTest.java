package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Battles: commands, enemy turns, rewards, openings and the deep map's master. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	Host h;

	static int mode() {
		return Global.getInstance().getMd().mode;
	}

	/** A field of the running battle (most are private). */
	Object f(String name) throws Exception {
		java.lang.reflect.Field x = SceneBattle.class.getDeclaredField(name);
		x.setAccessible(true);
		return x.get(h.canv.scene);
	}

	int pno() throws Exception {
		return ((Number) f("p_no")).intValue();
	}

	/** From the title: a new game, the opening talk paged, then up and down until a battle starts. */
	Host walkToBattle() throws Exception {
		h = new Host().boot().frames(20);
		h.press("ok").frames(60);
		return walkOn();
	}

	/** In the field: pages talks and walks up and down until a battle starts. */
	Host walkOn() throws Exception {
		String dir = "up";
		for (int i = 0; i < 300 && !(h.canv.scene instanceof SceneBattle); i++) {
			if (h.canv.scene instanceof SceneMain && mode() == 1) {
				dir = dir.equals("up") ? "down" : "up";
				float[] p = Host.pad(dir);
				h.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
				// let go as the battle shows: a held down would move its command cursor
				for (int k = 0; k < 14 && !(h.canv.scene instanceof SceneBattle); k++) {
					h.frame();
				}
				h.touch(MotionEvent.ACTION_UP, p[0], p[1]);
				h.frames(2);
			} else {
				h.press("ok");
			}
		}
		assertTrue(h.canv.scene instanceof SceneBattle);
		return h;
	}

	/** Frames until the battle shows mode m (bounded); other message modes wait out. */
	boolean until(int m) {
		for (int i = 0; i < 3000; i++) {
			if (h.canv.scene instanceof SceneBattle && mode() == m) {
				return true;
			}
			h.frame();
		}
		return false;
	}

	/** A battle at a member's command (mode 2). */
	Host command() throws Exception {
		walkToBattle();
		assertTrue(until(2));
		return h;
	}

	/** Attack with cell 0 at every command until the scene leaves the battle (bounded). */
	void fightOut() {
		for (int i = 0; i < 20000 && h.canv.scene instanceof SceneBattle; i++) {
			int m = mode();
			if (m == 2) {
				Global.getInstance().getMd().setCur(0);
				h.press("ok");
			} else if (m == 104 || m == 17 || m == 102 || m == 19 || m == 23 || m == 62) {
				h.press("ok");
			} else {
				h.frame();
			}
		}
	}

	@Test
	public void walkingStartsABattleOfTheDungeonsGroup() throws Exception {
		command();
		Global gb = Global.getInstance();
		assertTrue(gb.emy.emy_num == 1 || gb.emy.emy_num == 2);
		assertEquals(0, gb.emy.getno(0)); // e0 row 0: 7000
		assertEquals(3, gb.party.countBTMember());
		// the critical chance: the gun's plus the armour's
		MasterData mst = MasterData.getInstance();
		assertEquals(mst.getNumParam(5000)[9] + mst.getNumParam(6000)[13], gb.party.getCTR(0));
	}

	@Test
	public void attackingSpendsARoundAndWinsTheBattle() throws Exception {
		command();
		SaveData sd = SaveData.getInstance();
		Global gb = Global.getInstance();
		int mag = gb.party.getWeapon(pno(), 0).getParam(100);
		int money = sd.p_money;
		h.press("ok");
		assertEquals(104, mode());
		h.press("ok");
		assertEquals(mag - 1, gb.party.getWeapon(pno(), 0).getParam(100));
		fightOut();
		assertTrue(h.canv.scene instanceof SceneMain);
		assertTrue(sd.p_money > money);
	}

	@Test
	public void defendingEndsTheTurn() throws Exception {
		command();
		int p = pno();
		h.press("right").press("ok");
		assertEquals(1, ((byte[]) f("def_flag"))[p]);
		// the defence lasts until the member's next turn
		for (int i = 0; i < 20000 && !(mode() == 2 && pno() == p); i++) {
			if (mode() == 2) {
				Global.getInstance().getMd().setCur(1);
				h.press("ok");
			}
			h.frame();
		}
		assertEquals(0, ((byte[]) f("def_flag"))[p]);
	}

	@Test
	public void escapeEndsTheBattleOrFails() throws Exception {
		command();
		pickUntilOver(5);
		h.frames(60);
		assertTrue(h.canv.scene instanceof SceneMain);
	}

	@Test
	public void aFallenPartyEndsAtTheTitle() throws Exception {
		command();
		Global gb = Global.getInstance();
		for (int i = 0; i < 3; i++) {
			gb.party.setParam(i, 203, 1);
		}
		for (int i = 0; i < 20000 && mode() != 16; i++) {
			if (mode() == 2) {
				Global.getInstance().getMd().setCur(1);
				h.press("ok");
			} else {
				h.frame();
			}
		}
		assertEquals(16, mode());
		h.frames(30).press("ok").frames(30);
		assertTrue(h.canv.scene instanceof SceneTitle);
	}

	/** Frames until member m has the command (bounded), defending for the others. */
	void commandOf(int m) throws Exception {
		for (int i = 0; i < 20 && !(mode() == 2 && pno() == m); i++) {
			if (mode() == 2) {
				Global.getInstance().getMd().setCur(1);
				h.press("ok");
			}
			assertTrue(until(2));
		}
		assertEquals(m, pno());
	}

	@Test
	public void eachWeaponTypeFires() throws Exception {
		command();
		Global gb = Global.getInstance();
		// the machine gun last: its five hits may end the battle
		int[] ids = { 5301, 5100, 5200 };
		int[] used = { 0, 1, 5 };
		for (int k = 0; k < ids.length; k++) {
			assertTrue(until(2));
			int p = pno();
			gb.party.setWeapon(p, 0, ids[k]);
			Weapon w = gb.party.getWeapon(p, 0);
			w.setParam(100, w.getParam(101));
			int mag = w.getParam(100);
			h.press("ok").press("ok");
			assertEquals(8, mode());
			assertEquals(mag - used[k], w.getParam(100));
		}
	}

	@Test
	public void anEmptyMagazineReloadsFromTheStock() throws Exception {
		command();
		SaveData sd = SaveData.getInstance();
		int p = pno();
		Weapon w = Global.getInstance().party.getWeapon(p, 0);
		w.setParam(100, 1); // the last round in the magazine
		h.press("ok").press("ok");
		assertEquals(0, w.getParam(100));
		assertTrue(until(2));
		commandOf(p);
		int stock = sd.bullet;
		h.press("ok");
		assertEquals(42, mode());
		h.press("ok");
		assertEquals(w.getParam(101), w.getParam(100));
		assertEquals(stock - w.getParam(101), sd.bullet);
	}

	/** Bag entries of an item (one entry a piece). */
	static int count(int id) {
		SaveData sd = SaveData.getInstance();
		int n = 0;
		for (int i = 0; i < sd.item.count(); i++) {
			n += sd.item.getID(i) == id ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aBattleItemHealsTheChosenMember() throws Exception {
		command();
		SaveData sd = SaveData.getInstance();
		Global gb = Global.getInstance();
		int p = pno();
		gb.party.setParam(p, 203, 10);
		int n = count(2002);
		h.press("down").press("left").press("ok");
		assertEquals(100, mode());
		gb.getMd().setCur(sd.item.search(2002));
		h.press("ok");
		assertEquals(40, mode());
		h.press("ok");
		assertTrue(until(0));
		assertEquals(n - 1, count(2002));
		assertTrue(gb.party.getParam(p, 203) > 10);
	}

	@Test
	public void magicShowsTheCutInAndCostsMp() throws Exception {
		command();
		Global gb = Global.getInstance();
		commandOf(1);
		gb.party.setParam(1, 203, 10);
		int mp = gb.party.getParam(1, 204);
		gb.getMd().setCur(3);
		h.press("ok");
		assertEquals(101, mode());
		h.press("ok");
		assertEquals(41, mode());
		h.press("ok");
		assertEquals(3, mode());
		assertTrue(until(4));
		assertEquals(mp - 4, gb.party.getParam(1, 204));
		assertTrue(until(0));
		assertTrue(gb.party.getParam(1, 203) > 10);
	}

	@Test
	public void theSpecialShotNeedsAFullGaugeAndHitsAWeakPoint() throws Exception {
		command();
		Global gb = Global.getInstance();
		Weapon w = gb.party.getWeapon(pno(), 0);
		w.setParam(111, 60);
		gb.getMd().setCur(4);
		h.press("ok");
		assertEquals(2, mode());
		w.setParam(111, 100);
		h.press("ok");
		assertEquals(121, mode());
		h.frames(30);
		// the weak point the sight must find (e_weak row of the enemy's group)
		Enemy e = gb.emy.getemy(0);
		short[] weak = MasterData.getInstance().getNumParam_key((byte) 14, e.getparam(31), 1, e.weak_no[e.weak_count]);
		int gx = e.getSrcX(false) + weak[2], gy = e.getSrcY(false) + weak[3];
		h.tap(200 + 2 * gx, 2 * gy);
		assertEquals(1, gb.emy.but_hit_cl_num[0][0]);
	}

	@Test
	public void withoutASubWeaponSoft2DoesNothingAndWithOneSwaps() throws Exception {
		command();
		Global gb = Global.getInstance();
		int p = pno();
		h.press("soft2");
		assertEquals(2, mode());
		gb.party.setWeapon(p, 1, 5100);
		h.press("soft2");
		assertEquals(43, mode());
		assertTrue(until(0));
		assertEquals(5100, gb.party.getWeapon(p, 0).getParam(206));
	}

	@Test
	public void autoBattleFightsToTheEnd() throws Exception {
		command();
		h.press("soft1");
		for (int i = 0; i < 20000 && h.canv.scene instanceof SceneBattle; i++) {
			assertTrue(mode() != 104);
			if (mode() == 17 || mode() == 102 || mode() == 19 || mode() == 23) {
				h.press("ok");
			}
			h.frame();
		}
		assertTrue(h.canv.scene instanceof SceneMain);
	}

	@Test
	public void theEnemyHitsAMember() throws Exception {
		command();
		Global gb = Global.getInstance();
		int hp = 0;
		for (int i = 0; i < 3; i++) {
			hp += gb.party.getParam(i, 203);
		}
		boolean hit = false;
		for (int i = 0; i < 20000 && !hit; i++) {
			if (mode() == 2) {
				gb.getMd().setCur(1);
				h.press("ok");
			}
			h.frame();
			hit = mode() == 14;
		}
		assertTrue(hit);
		assertTrue(until(0));
		int now = 0;
		for (int i = 0; i < 3; i++) {
			now += gb.party.getParam(i, 203);
		}
		assertTrue(now < hp);
	}

	@Test
	public void victoryGivesLevelsAndWeaponLevels() throws Exception {
		command();
		Global gb = Global.getInstance();
		gb.party.setParam(0, 400, 19); // one short of level 2 (lv0: 20)
		short[] wl = gb.party.getWlv_hiki(0)[0]; // the pistol's track: uses, level
		int wlv0 = wl[1];
		wl[0] = (short) (LvData.getInstance().getNumParam_key((byte) 5, wlv0 + 1, 1, 0)[2] - 1);
		boolean lv = false, wlv = false;
		int lv0 = gb.party.getParam(0, 100);
		for (int i = 0; i < 20000 && h.canv.scene instanceof SceneBattle; i++) {
			int m = mode();
			lv |= m == 19;
			wlv |= m == 23;
			if (m == 2) {
				gb.getMd().setCur(0);
				h.press("ok");
			} else if (m == 104 || m == 17 || m == 102 || m == 19 || m == 23) {
				h.press("ok");
			} else {
				h.frame();
			}
		}
		assertTrue(lv && wlv);
		assertEquals(lv0 + 1, gb.party.getParam(0, 100));
		assertEquals(wlv0 + 1, gb.party.getWlv(0));
	}

	/** One frame of mode 12 with e_skill row 13000 set to effect code on one member, sure to hit; returns the target. */
	int enemySkill(int code) throws Exception {
		SceneBattle b = (SceneBattle) h.canv.scene;
		short[] param = MasterData.getInstance().getNumParam(13000);
		short[] keep = param.clone();
		param[4] = 0; // one member
		param[5] = (short) code;
		param[7] = 3; // turns
		param[8] = -20; // gauge or stat change
		param[9] = 127; // status rate
		Global.getInstance().emy.getemy(0).e_st_ud[2][0] = 300;
		b.emy_no = 0;
		b.e_atk = 13000;
		b.wait = 0;
		b.changeMode(12, true, -1);
		h.frame();
		System.arraycopy(keep, 0, param, 0, keep.length);
		return ((Number) f("select")).intValue();
	}

	@Test
	public void enemySkillsAndStatusesTakeTheirOwnEntries() throws Exception {
		command();
		Global gb = Global.getInstance();
		SceneBattle b = (SceneBattle) h.canv.scene;
		Enemy e = gb.emy.getemy(0);
		// a blinded enemy misses a single member more often, not less
		e.e_st[4] = 3;
		b.emy_no = 0;
		boolean missed = false;
		for (int i = 0; i < 40 && !missed; i++) {
			b.e_atk_select();
			b.e_atk_hitchk();
			missed = b.p_dmg_type[((Number) f("select")).intValue()] == -2;
		}
		assertTrue(missed);
		e.e_st[4] = 0;
		// skill 123 on one member: status 3 (and the gauge), as on the whole party
		int p = enemySkill(123);
		assertEquals(3, gb.p_st[p][3]);
		assertEquals(0, gb.p_st[p][8]);
		// skill 163 lowers entry 2, as 173 does
		p = enemySkill(163);
		assertEquals(80, gb.p_st_ud[p][2][0]);
		assertEquals(100, gb.p_st_ud[p][1][0]);
		// an enemy with a regeneration percent (e0 [5]) starts regenerating (status 12)
		short[] ep = MasterData.getInstance().getNumParam(e.id_tb);
		short regen = ep[5];
		ep[5] = 10;
		e.setEnemy(e.id_tb, e.pos);
		ep[5] = regen;
		assertTrue(e.e_st[12] > 0);
		assertEquals(0, e.e_st[1]);
	}

	@Test
	public void aWholePartySkillLeavesNoFactorOrTargetBehind() throws Exception {
		command();
		Global gb = Global.getInstance();
		SceneBattle b = (SceneBattle) h.canv.scene;
		for (int i = 0; i < 3; i++) {
			gb.party.setParam(i, 203, gb.party.getParam(i, 201));
		}
		// e_skill 13001 hits every member at 80%; the next plain attack is at 100% again
		b.emy_no = 0;
		b.e_atk = 13001;
		b.wait = 0;
		b.changeMode(12, true, -1);
		assertTrue(until(0));
		assertEquals(100, b.e_atk_hosei2);
		// select stays -1 after the sweep: a shotgun's special shot at all enemies still ends
		b.at_gage[0] = 100;
		assertTrue(until(2));
		assertEquals(-1, f("select"));
		gb.party.setWeapon(pno(), 0, 5100);
		gb.party.getWeapon(pno(), 0).setParam(111, 100);
		gb.getMd().setCur(4);
		h.press("ok");
		assertTrue(until(9));
	}

	@Test
	public void avoidKeepsItsBaseAndTheSightStaysOnItsLayers() {
		short[][] stud = new short[3][2];
		for (int i = 0; i < 30; i++) {
			int avo = BattleMath.avoid(100, stud, 0);
			assertTrue(avo >= 90 && avo < 110);
		}
		Sight s = new Sight();
		s.py = 200; // pushed past the bottom edge
		s.proc(0);
		assertEquals(-1, s.ishit());
	}

	/** Leaves the field as the setup of a talk's battle macros would (frames until the field's mode 1). */
	void inField() throws Exception {
		h = new Host().boot().frames(20);
		h.press("ok").frames(60);
		for (int i = 0; i < 100 && !(h.canv.scene instanceof SceneMain && mode() == 1); i++) {
			h.press("ok");
		}
	}

	@Test
	public void aBattleOpensWithAFirstStrikeOrAnAmbushSometimes() throws Exception {
		walkToBattle();
		int opening = 0;
		for (int n = 0; n < 30 && opening == 0; n++) {
			if (n > 0) {
				walkOn();
			}
			opening = ((Number) f("first_pt")).intValue();
			if (opening == 0) {
				h.press("soft1");
				autoToField();
			}
		}
		assertTrue(opening > 0);
		assertTrue(until(62));
	}

	/** AUTO again where the command waits: a press during the battle's fade-in is lost. */
	void autoAgain() {
		if (mode() == 2 && !((SceneBattle) h.canv.scene).auto) {
			h.press("soft1");
		}
	}

	void autoToField() {
		for (int i = 0; i < 20000 && h.canv.scene instanceof SceneBattle; i++) {
			if (mode() == 17 || mode() == 102 || mode() == 19 || mode() == 23 || mode() == 62) {
				h.press("ok");
			}
			autoAgain();
			h.frame();
		}
	}

	@Test
	public void escapeFailsOrIsForbidden() throws Exception {
		walkToBattle();
		boolean failed = false;
		for (int n = 0; n < 30 && !failed; n++) {
			if (n > 0) {
				walkOn();
			}
			for (int i = 0; i < 20000 && !failed && h.canv.scene instanceof SceneBattle; i++) {
				if (mode() == 2) {
					Global.getInstance().getMd().setCur(5);
					h.press("ok");
				} else {
					h.frame();
				}
				failed = mode() == 7;
			}
		}
		assertTrue(failed);
		// a battle that forbids escape (a talk's battle macro with escape 0)
		inField();
		Global.getInstance().bt_esc_f = 0;
		walkOn();
		assertTrue(until(2));
		Global.getInstance().getMd().setCur(5);
		h.press("ok");
		assertEquals(7, mode());
		assertTrue(until(2));
	}

	@Test
	public void theBattleTutorialShowsItsPagesOnTheFirstTurns() throws Exception {
		inField();
		SaveData.getInstance().ctl_f = 1; // talk macro 33
		walkOn();
		assertTrue(until(106));
		assertEquals(1, ((Number) f("tu_no")).intValue());
		assertEquals("弾が尽きたらリロードします。", ((String[][]) f("tu_str"))[1][1]);
		h.press("ok");
		assertEquals(2, mode());
		assertEquals(2, ((Number) f("tu_no")).intValue());
	}

	@Test
	public void theRandomBoxGivesEachNumberOnceThenMinusOne() {
		Utils.setrandbox(2);
		assertEquals(1, Utils.randbox(0) + Utils.randbox(0));
		assertEquals(-1, Utils.randbox(0));
	}

	@Test
	public void aScriptedExitEndsTheBattleAfterItsTurns() throws Exception {
		inField();
		Global.getInstance().bt_exit_turn = 1; // talk macro 53
		walkOn();
		pickUntilOver(1);
		assertTrue(h.canv.scene instanceof SceneMain);
		assertTrue(Global.getInstance().emy.emy_num > 0);
	}

	/** The deep map (dest 400), reached as the dungeon's stairs take the party. */
	SaveData deepMap() throws Exception {
		inField();
		SaveData sd = SaveData.getInstance();
		((SceneMain) h.canv.scene).goNext_id(400);
		for (int i = 0; i < 200 && !(sd.map_type == 4 && mode() == 1); i++) {
			h.frame();
		}
		assertEquals(4, sd.map_type);
		return sd;
	}

	/** Up the middle to the master (bounded), until a battle starts. */
	void upToTheMaster() {
		float[] p = Host.pad("up");
		for (int i = 0; i < 40 && !(h.canv.scene instanceof SceneBattle); i++) {
			h.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
			h.frames(14);
			h.touch(MotionEvent.ACTION_UP, p[0], p[1]);
			h.frames(2);
		}
	}

	/** Picks command cur at every command (5: escape) until the scene leaves the battle (bounded). */
	void pickUntilOver(int cur) {
		for (int i = 0; i < 20000 && h.canv.scene instanceof SceneBattle; i++) {
			if (mode() == 2) {
				Global.getInstance().getMd().setCur(cur);
				h.press("ok");
			} else {
				h.frame();
			}
		}
	}

	@Test
	public void theMasterOfTheDeepMapChasesUntilBeaten() throws Exception {
		SaveData sd = deepMap();
		// up the middle to the master (talk 1000)
		upToTheMaster();
		assertTrue(h.canv.scene instanceof SceneBattle);
		assertEquals(1, Global.getInstance().emy.getno(0)); // e0 row 1: the boss 7001
		assertEquals(2, sd.deep_enc);
		// escaped, the chase goes on: a few steps start the boss battle again
		pickUntilOver(5);
		assertTrue(h.canv.scene instanceof SceneMain);
		walkOn();
		assertEquals(1, Global.getInstance().emy.getno(0));
	}

	@Test
	public void theDeepMapsStairsKeepTheDungeonsExploredBlocks() throws Exception {
		inField();
		SaveData sd = SaveData.getInstance();
		Global.getInstance().map.map_flag[9][9] = 1; // a block seen on the way
		short[] stairs = new short[6];
		stairs[4] = 400; // down to the deep map, then back up
		for (int type = 4; type >= 3; type--) {
			((SceneMain) h.canv.scene).setnextchk(stairs);
			for (int i = 0; i < 200 && !(sd.map_type == type && mode() == 1); i++) {
				h.frame();
			}
		}
		assertEquals(3, sd.map_type);
		assertEquals(1, Global.getInstance().map.map_flag[9][9]);
	}

	@Test
	public void talk60MakesACharacterStartTheBossBattle() throws Exception {
		SaveData sd = deepMap();
		Global gb = Global.getInstance();
		// a quest's talk step (type 2) gives the master talk 60: event 60, the battle without a talk
		gb.cevt.setTalkID(400 + sd.map_no, 9076, 60);
		upToTheMaster();
		assertTrue(h.canv.scene instanceof SceneBattle);
		assertEquals(1, gb.emy.getno(0)); // the dungeon's boss party (map[13])
		assertEquals(0, sd.deep_enc); // no chase
	}

	@Test
	public void aTrophyForAFullBagIsLeft() throws Exception {
		inField();
		SaveData sd = SaveData.getInstance();
		while (sd.addItem(2002)) {
		}
		boolean left = false;
		for (int n = 0; n < 30 && !left; n++) {
			walkOn();
			short[] trophy = (short[]) f("trophy");
			boolean any = false;
			for (short t : trophy) {
				any |= t > 0;
			}
			h.press("soft1");
			for (int i = 0; i < 20000 && h.canv.scene instanceof SceneBattle && mode() != 102; i++) {
				if (mode() == 17 || mode() == 62) {
					h.press("ok");
				}
				autoAgain();
				h.frame();
			}
			if (any && h.canv.scene instanceof SceneBattle) {
				boolean[] flag = (boolean[]) f("trophy_flag");
				for (int i = 0; i < trophy.length; i++) {
					left |= trophy[i] > 0 && !flag[i];
				}
			}
			autoToField();
		}
		assertTrue(left);
		assertEquals(60, sd.item.count());
	}
}
