package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu (soft 2 in the field or the town). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	Host h;
	Global gb;
	SaveData sd;

	/** A new game, past the opening talk, in dungeon 0 (mode 1). */
	void field() throws Exception {
		h = new Host().boot().frames(20).press("ok").frames(60);
		gb = Global.getInstance();
		sd = SaveData.getInstance();
		for (int i = 0; i < 20 && gb.getMd().mode != 1; i++) {
			ok();
		}
		assertEquals(1, gb.getMd().mode);
	}

	/** Items the new game lacks: into the bag, saved by soft 1, back to the title and continued. */
	void carry(int... ids) throws Exception {
		for (int id : ids) {
			sd.addItem(id);
		}
		h.press("soft1").frames(30);
		menu(9).press("up");
		ok();
		h.frames(30);
		assertTrue(h.canv.scene instanceof SceneTitle);
		while (gb.getMd(0).getCur() != 1) {
			h.press("down");
		}
		h.press("ok").frames(60);
		for (int i = 0; i < 20 && gb.getMd().mode != 1; i++) {
			ok();
		}
	}

	/** The decide button for one frame (a message page takes the next press). */
	void ok() {
		float[] p = Host.pad("ok");
		h.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		h.frames(1);
		h.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		h.frames(3);
	}

	/** Soft 2, then row n of the menu. */
	Host menu(int row) {
		h.press("soft2");
		for (int i = 0; i < row; i++) {
			h.press("down");
		}
		ok();
		return h;
	}

	/** Item row k of the bag, then 使う (0) or 捨てる (1). */
	void item(int k, int use) {
		for (int i = 0; i < k; i++) {
			h.press("down");
		}
		ok();
		assertEquals(314, gb.getMd().mode);
		if (use == 1) {
			h.press("down");
		}
		ok();
	}

	@Test
	public void itemListSortsAndShowsTheValuables() throws Exception {
		field();
		menu(0);
		assertEquals(201, gb.getMd().mode);
		assertEquals(7, gb.getMd().maxCur);
		assertEquals(2002, sd.item.getID(0));
		h.press("soft1");
		assertEquals(2000, sd.item.getID(0));
		h.press("right");
		assertEquals(200, gb.getMd().mode);
		assertEquals(0, gb.getMd().maxCur);
	}

	@Test
	public void healUsesTheItemAndIsRefusedOnABleedingMember() throws Exception {
		field();
		gb.party.addParam(0, 203, -50);
		menu(0);
		item(0, 0);
		assertEquals(408, gb.getMd().mode);
		ok();
		assertEquals(409, gb.getMd().mode);
		ok();
		assertEquals(201, gb.getMd().mode);
		assertEquals(50, gb.party.getParam(0, 203));
		assertEquals(6, sd.item.count());
		// bleeding (a battle state): the heal is refused and the item kept
		gb.party.setBtst(1, Global.ST_BLOOD, false);
		item(0, 0);
		h.press("down");
		ok();
		assertEquals(408, gb.getMd().mode);
		assertEquals(6, sd.item.count());
	}

	@Test
	public void discardDropsAnItemButNotTheLamp() throws Exception {
		field();
		menu(0);
		item(0, 1);
		assertEquals(430, gb.getMd().mode);
		ok();
		ok();
		assertEquals(201, gb.getMd().mode);
		assertEquals(6, sd.item.count());
		item(5, 1);
		assertEquals(314, gb.getMd().mode);
		assertEquals(2000, sd.item.getID(5));
	}

	@Test
	public void returnItemGoesToTheWorldMapButNotInATown() throws Exception {
		field();
		carry(2075, 2075);
		menu(0);
		item(7, 0);
		ok();
		ok();
		assertEquals(10, gb.getMd(0).mode);
		assertEquals(8, sd.item.count());
		// to the town, where neither 2075 nor the lamp is used
		h.frames(30);
		for (int i = 0; i < 3 && gb.getMd(0).mode == 10; i++) {
			h.press("ok").frames(40);
		}
		assertEquals(8, gb.getMd(0).mode);
		menu(0);
		for (int i = 0; i < 7; i++) {
			h.press("down");
		}
		ok();
		assertEquals(201, gb.getMd().mode);
		assertEquals(8, sd.item.count());
		// the dungeon map is for dungeons only
		h.press("soft2");
		for (int i = 0; i < 8; i++) {
			h.press("down");
		}
		ok();
		assertEquals(180, gb.getMd().mode);
	}

	@Test
	public void theBagAndThePartyKeepTheirEntries() throws Exception {
		field();
		// lowering an item the bag lacks changes nothing
		assertEquals(false, sd.item.add(2076, -1));
		assertEquals(7, sd.item.count());
		// a skill item's skill reaches member 0 too, and leaves it again
		gb.party.setSkill_kouseki(21, 30);
		assertTrue(gb.party.getSkillNo(0, 30) > -1);
		gb.party.removeSkill_kouseki(21, 30);
		assertEquals(-1, gb.party.getSkillNo(0, 30));
		// a registered character out of the party is not deleted from it
		Party pt = new Party(3, 3);
		pt.registMember(9001);
		pt.registMember(9002);
		pt.addMember(9001, 1);
		assertEquals(false, pt.deleteMember(9002));
		assertEquals(1, pt.countMember());
	}

	@Test
	public void aTableReadsEachStringColumnAndACutTableFails() {
		// 1 row; columns: number, string (102), string (103), number
		ItemDB db = new ItemDB(new byte[] { 0, 1, 4, 2, 102, 103, 2, 0, 7, 1, 'a', 1, 'b', 0, 9 }, false, 0);
		assertEquals(9, db.param_tb[0][1]);
		assertEquals("a", db.str_tb[0][0][0]);
		assertEquals("b", db.str_tb[0][1][0]);
		try {
			new ItemDB(new byte[] { 0, 1, 1, 2, 0 }, false, 0);
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void lampTogglesTheLightRadius() throws Exception {
		field();
		menu(0);
		item(6, 0);
		assertEquals(409, gb.getMd().mode);
		ok();
		assertEquals(1, gb.light_size);
		item(0, 0);
		ok();
		assertEquals(0, gb.light_size);
		assertEquals(7, sd.item.count());
	}

	@Test
	public void weaponsSwapButNotFromAnEmptySlot() throws Exception {
		field();
		gb.party.setWeapon(1, 0, 5010); // キネ holds another gun, as bought in the gun shop
		menu(1);
		ok();
		assertEquals(300, gb.getMd().mode);
		ok();
		assertEquals(410, gb.getMd().mode);
		h.press("right");
		// キネ's sub slot is empty: the main weapon cannot go there
		ok();
		assertEquals(410, gb.getMd().mode);
		h.press("up");
		ok();
		assertEquals(300, gb.getMd().mode);
		assertEquals(5010, gb.party.getWeapon(0, 0).getParam(206));
		assertEquals(5000, gb.party.getWeapon(1, 0).getParam(206));
	}

	@Test
	public void armourIsEquippedAndTheRobeOnlyByMemberOne() throws Exception {
		field();
		carry(6001, 6102);
		menu(1);
		ok();
		h.press("right");
		ok();
		assertEquals(412, gb.getMd().mode);
		assertEquals(1, gb.getMd().maxCur);
		ok();
		assertEquals(300, gb.getMd().mode);
		assertEquals(6001, gb.party.getEqID(0, 0));
		assertTrue(sd.item.search(6000) > -1);
		h.press("down");
		ok();
		assertEquals(413, gb.getMd().mode);
		ok();
		assertEquals(413, gb.getMd().mode);
		assertTrue(gb.party.getEqID(0, 1) != 6102);
	}

	@Test
	public void magicSpendsMpAndNeedsEnoughOfIt() throws Exception {
		field();
		gb.party.addParam(2, 203, -30);
		int mp = gb.party.getParam(1, 204);
		int hp = gb.party.getParam(2, 203);
		menu(2);
		ok();
		assertEquals(414, gb.getMd().mode);
		h.press("down").press("down");
		ok();
		assertEquals(415, gb.getMd().mode);
		for (int i = 0; i < 3 && gb.getMd().mode == 415; i++) {
			ok();
		}
		assertEquals(209, gb.getMd().mode);
		assertEquals(mp - 4, gb.party.getParam(1, 204));
		assertTrue(gb.party.getParam(2, 203) > hp);
		gb.party.addParam(1, 204, -(mp - 4) + 3);
		ok();
		assertEquals(209, gb.getMd().mode);
	}

	@Test
	public void wholePartyHealAsksFirstAndCureStopsTheBleeding() throws Exception {
		field();
		carry(4001, 4002);
		gb.party.addParam(0, 203, -30);
		gb.party.addParam(2, 203, -30);
		int hp0 = gb.party.getParam(0, 203), hp2 = gb.party.getParam(2, 203), mp = gb.party.getParam(1, 204);
		menu(2);
		h.press("down");
		ok();
		assertEquals(315, gb.getMd().mode);
		ok();
		for (int i = 0; i < 8 && gb.getMd().mode == 415; i++) {
			ok();
		}
		assertEquals(209, gb.getMd().mode);
		assertTrue(gb.party.getParam(0, 203) > hp0 && gb.party.getParam(2, 203) > hp2);
		assertEquals(mp - 8, gb.party.getParam(1, 204));
		gb.party.setBtst(2, Global.ST_BLOOD, false);
		h.press("down");
		ok();
		assertEquals(414, gb.getMd().mode);
		h.press("down").press("down");
		ok();
		assertEquals(false, gb.party.getBtst(2, Global.ST_BLOOD));
		for (int i = 0; i < 8 && gb.getMd().mode == 415; i++) {
			ok();
		}
		assertEquals(mp - 11, gb.party.getParam(1, 204));
	}

	@Test
	public void statusPagesThroughTheMembers() throws Exception {
		field();
		menu(3);
		assertEquals(202, gb.getMd().mode);
		ok();
		assertEquals(311, gb.getMd().mode);
		SceneMain s = (SceneMain) h.canv.scene;
		h.press("right");
		assertEquals(1, s.mn_cur);
		// three members: the row wraps with the member
		h.press("right").press("right");
		assertEquals(0, s.mn_cur);
		assertEquals(0, s.mn_cur_3);
		h.press("left");
		assertEquals(2, s.mn_cur_3);
	}

	@Test
	public void questLogListsTheQuestInProgress() throws Exception {
		field();
		menu(4);
		assertEquals(206, gb.getMd().mode);
		ok();
		assertEquals(307, gb.getMd().mode);
		assertEquals(1, gb.getMd().maxCur);
		assertEquals(1, ((SceneMain) h.canv.scene).list[0]);
	}

	@Test
	public void optionsChangeAndAreSavedWithTheNextSave() throws Exception {
		field();
		menu(5);
		h.press("down");
		ok();
		assertEquals(302, gb.getMd().mode);
		h.press("down");
		ok();
		assertEquals(351, gb.getMd().mode);
		assertEquals(3, sd.snd_bgm);
		ok();
		h.press("soft2").press("soft2").frames(5);
		assertEquals(1, gb.getMd().mode);
		h.press("soft1").frames(5);
		assertEquals(3, P_CrWrapper.load(0, 8)[2]);
	}

	@Test
	public void helpPagesTurnAndEndAtTheLast() throws Exception {
		field();
		menu(6);
		ok();
		assertEquals(340, gb.getMd().mode);
		SceneMain s = (SceneMain) h.canv.scene;
		assertEquals(4, s.htxt.length);
		h.press("right");
		assertEquals(1, s.mn_cur);
		h.press("right").press("right").press("right");
		assertEquals(210, gb.getMd().mode);
	}

	@Test
	public void libraryListsWeaponsAndMonsters() throws Exception {
		field();
		menu(7);
		ok();
		assertEquals(312, gb.getMd().mode);
		assertEquals(MasterData.getInstance().count((byte) 5), gb.getMd().maxCur);
		h.press("soft2").press("down");
		ok();
		assertEquals(313, gb.getMd().mode);
		assertEquals(MasterData.getInstance().count((byte) 7), gb.getMd().maxCur);
	}

	@Test
	public void dungeonMapOpensInADungeon() throws Exception {
		field();
		menu(8);
		assertEquals(212, gb.getMd().mode);
		ok();
		assertEquals(180, gb.getMd().mode);
		// a map wider than 90 cells, shown whole (fill), needs no visibility block
		gb.map.dw = 100;
		assertEquals(4, gb.map.getMap(95, 0, 4, 1, true)[0].length);
	}

	@Test
	public void titleRowAsksAndReturnsToTheTitle() throws Exception {
		field();
		menu(9);
		assertEquals(208, gb.getMd().mode);
		assertEquals(1, gb.getMd().getCur());
		ok();
		assertEquals(180, gb.getMd().mode);
		ok();
		h.press("up");
		ok();
		h.frames(30);
		assertTrue(h.canv.scene instanceof SceneTitle);
	}

	@Test
	public void widePageDownStopsAtTheLastVisibleRowThenPages() {
		Mode m = new Mode(-1, false);
		m.change(0, 10, 4, null, true, true);
		P_CrWrapper.key_d = 0;
		P_CrWrapper.key = 22;
		m.proc(22);
		assertEquals(3, m.cur[0]);
		P_CrWrapper.key_d = 0;
		P_CrWrapper.key = 22;
		m.proc(22);
		assertEquals(8, m.getCur());
	}

	@Test
	public void aWindowDrawnAfterAnotherKeepsItsOwnType() throws Exception {
		h = new Host().boot();
		MsgWnd wnd = MsgWnd.getInstance();
		wnd.draw(h.canv.g, 0);
		// window 3 is of type 2, whose lines take w_color
		wnd.draw(h.canv.g, 3);
		assertEquals(wnd.w_color, h.canv.g.getpaint().getColor());
	}

	@Test
	public void aVerticallyFlippedPartOfAnImageStaysInPlace() throws Exception {
		h = new Host().boot();
		Image img = Image.createImage(40, 20);
		img.offcanv.drawColor(0xFFFF0000);
		Graphics.offcanv.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
		h.cw().setFlipMode(h.canv.g, P_CrWrapper.FLIP_VERTICAL);
		P_CrWrapper.drawImage(h.canv.g, img, 0, 0, 0, 0, 20, 10);
		P_CrWrapper.drawImage(Graphics.offcanv, img, 100, 0, 0, 0, 20, 10);
		h.cw().setFlipMode(h.canv.g, P_CrWrapper.FLIP_NONE);
		assertEquals(0xFFFF0000, Graphics.offscreen.getPixel(10, 10));
		assertEquals(0xFFFF0000, Graphics.offscreen.getPixel(210, 10));
	}
}
