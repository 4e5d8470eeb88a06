/*
 * Robolectric tests of town 0's facility menu. Each test calls town(), which plays a new game
 * through quest 1 with StoryTest.town, and drives every facility with pad presses only. The
 * helpers pick, read and back share the host and singletons set in town(), so town() must run
 * first in each test. Checks compare the current mode number, p_money against the baseline taken
 * on arrival, bag and storage counts, and sub-quest flags in Global.sq_db.
 */
package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Town 0's menu. Each test plays a new game through quest 1 to town 0 and picks the
 * facilities with the pad.
 */
@RunWith(RobolectricTestRunner.class)
public class TownTest {
	// menu rows of town 0
	static final int INN = 0, ITEMS = 1, GUNS = 2, GUILD = 3, TAVERN = 4, GOODS = 5, WORKSHOP = 6, STORAGE = 7,
			PEOPLE = 8, DINER = 9, FARM = 11, CHURCH = 13, RECEPTION = 14, LEAVE = 15;

	/**
	 * Set by town(); money is the player's money on arrival, the baseline for price checks.
	 */
	Host h;
	Global gb;
	SaveData sd;
	int money;

	/** A new game through quest 1 (the field's dungeon) to town 0's menu. */
	void town() throws Exception {
		h = StoryTest.town(new Host());
		gb = Global.getInstance();
		sd = SaveData.getInstance();
		assertEquals(0, sd.map_no);
		money = sd.p_money;
	}

	/**
	 * The mode of the list on top, not of layer 0.
	 */
	int mode() {
		return gb.getMd().mode;
	}

	/** Picks a row of the list on top. */
	void pick(int row) {
		// Moves the cursor down, then up, at most twenty presses each, so a row past the list's
		// end picks whatever row the cursor stops on. Then ok and twenty frames: from row 0,
		// pick(3) is three downs and ok.
		for (int i = 0; i < 20 && gb.getMd().getCur() < row; i++) {
			h.press("down");
		}
		for (int i = 0; i < 20 && gb.getMd().getCur() > row; i++) {
			h.press("up");
		}
		h.press("ok").frames(20);
	}

	/** Reads a talk to its end. */
	void read() {
		// Presses ok while a talk (mode 100) runs, at most twenty times, then lets twenty frames
		// pass.
		for (int i = 0; i < 20 && mode() == 100; i++) {
			h.press("ok").frames(6);
		}
		h.frames(20);
	}

	/** Reads talks and waits out the stay's jingle back to the town menu. */
	void back() {
		// Up to a hundred rounds of six frames until layer 0 is back at mode 8 with no fade
		// running; ok is pressed only while a talk is open.
		for (int i = 0; i < 100 && (mode() != 8 || gb.fd.isFade()); i++) {
			if (mode() == 100) {
				h.press("ok");
			}
			h.frames(6);
		}
	}

	/** The people list's sub quest: three herbs from the goods shop for 1000 G and gift 2078. */
	void herbQuest() {
		// Mode 160 is the people list and 231 the offer; sq_f[1] is 2 once taken. Three herbs of
		// 20 G cost 60 G, and the quest ends with flag 101, hence money − 60 + 1000 in the test
		// that checks it.
		pick(PEOPLE);
		assertEquals(160, mode());
		h.press("ok").frames(10);
		read();
		assertEquals(231, mode());
		h.press("ok").frames(10);
		read();
		assertEquals(2, Global.sq_db.sq_f[1]);
		// soft2 backs out of the talk's list to the town menu.
		h.press("soft2").frames(20);
		pick(GOODS);
		for (int i = 0; i < 3; i++) {
			h.press("ok").frames(10).press("ok").frames(10);
		}
		assertEquals(3, sd.countId((short) 2012));
		h.press("soft2").frames(20);
		pick(PEOPLE);
		h.press("ok").frames(10);
		read();
		assertEquals(101, Global.sq_db.sq_f[1]);
		h.press("soft2").frames(20);
	}

	@Test
	public void leavingTownOpensTheWorldMap() throws Exception {
		town();
		pick(LEAVE);
		h.frames(30);
		// Leaving sets layer 0 to mode 10 after thirty frames.
		assertEquals(10, gb.getMd(0).mode);
	}

	@Test
	public void theInnTakesItsPriceAndHeals() throws Exception {
		town();
		pick(INN);
		assertEquals(126, mode());
		// Two hundred frames cover the stay; it costs 50 G and every member ends at full HP.
		h.press("ok").frames(200);
		assertEquals(money - 50, sd.p_money);
		for (int i = 0; i < gb.party.countMember(); i++) {
			assertEquals(gb.party.getParam(i, Player.P_MAX_HP), gb.party.getParam(i, Player.P_HP));
		}
	}

	@Test
	public void theItemShopSellsItemsAndAMagicBook() throws Exception {
		town();
		pick(ITEMS);
		// The shop opens at mode 101 and its buy list at 226. Row 0 adds one item 2002 for 20 G,
		// and row 6 adds book 4020 for 300 G more.
		assertEquals(101, mode());
		h.press("ok").frames(10);
		assertEquals(226, mode());
		int herbs = sd.countId((short) 2002);
		pick(0);
		h.press("ok").frames(10);
		assertEquals(herbs + 1, sd.countId((short) 2002));
		assertEquals(money - 20, sd.p_money);
		pick(6);
		h.press("ok").frames(10);
		assertNotEquals(-1, sd.searchitem(4020));
		assertEquals(money - 20 - 300, sd.p_money);
	}

	@Test
	public void theGunShopSellsBulletsByQuantity() throws Exception {
		town();
		pick(GUNS);
		h.press("ok").frames(10);
		int bullets = sd.bullet;
		// The last row buys bullets by quantity (mode 331); right raises the count, and the price
		// checked is 20 G for each bullet gained.
		pick(gb.getMd().maxCur - 1);
		assertEquals(331, mode());
		h.press("right").press("ok").frames(10);
		assertTrue(sd.bullet > bullets);
		assertEquals(money - 20 * (sd.bullet - bullets), sd.p_money);
	}

	@Test
	public void theWorkshopMakesAGunFromMaterials() throws Exception {
		town();
		pick(WORKSHOP);
		assertEquals(102, mode());
		// The first try shows the craft list (230); the materials are then bought at item rows 4
		// and 5, and crafting adds one gun to w_list and uses up item 2010.
		h.press("right").press("ok").frames(10);
		assertEquals(230, mode());
		h.press("soft2").frames(10).press("soft2").frames(20);
		// with the materials bought, the crafted gun goes to storage
		pick(ITEMS);
		h.press("ok").frames(10);
		pick(4);
		h.press("ok").frames(10);
		pick(5);
		h.press("ok").frames(10);
		h.press("soft2").frames(10).press("soft2").frames(20);
		pick(WORKSHOP);
		h.press("right").press("ok").frames(10);
		int guns = sd.w_list.count;
		pick(0);
		pick(gb.getMd().maxCur - 1);
		h.press("ok").frames(10);
		assertEquals(guns + 1, sd.w_list.count);
		assertEquals(-1, sd.searchitem(2010));
	}

	@Test
	public void theWorkshopRaisesAWeaponLevelForMoney() throws Exception {
		town();
		// ok opens 229 then 323; right and two oks pay for the level, and layer 1 returns to 102.
		pick(WORKSHOP);
		h.press("ok").frames(10);
		assertEquals(229, mode());
		h.press("ok").frames(10);
		assertEquals(323, mode());
		h.press("right").press("ok").frames(10);
		h.press("ok").frames(10);
		assertTrue(sd.p_money < money);
		assertEquals(102, gb.getMd(1).mode);
	}

	@Test
	public void storageTakesAnItemFromTheBag() throws Exception {
		town();
		pick(STORAGE);
		assertEquals(161, mode());
		// Storing moves one item from the bag (mode 232), leaving one item in the warehouse.
		int bag = sd.item.count();
		h.press("ok").frames(10);
		assertEquals(232, mode());
		h.press("ok").frames(10);
		assertEquals(bag - 1, sd.item.count());
		assertEquals(1, sd.item_Ware.count());
	}

	@Test
	public void aSubQuestOfThePeopleListPaysItsReward() throws Exception {
		town();
		herbQuest();
		assertEquals(money - 60 + 1000, sd.p_money);
		assertNotEquals(-1, sd.searchitem(2078));
	}

	@Test
	public void theTavernTalksInTurn() throws Exception {
		town();
		SceneMain m = (SceneMain) h.canv.scene;
		pick(TAVERN);
		assertEquals(100, mode());
		// The tavern's counter goes 1, 2, then back to 1 on the third visit.
		assertEquals(1, m.city_count[0]);
		read();
		pick(TAVERN);
		assertEquals(2, m.city_count[0]);
		read();
		pick(TAVERN);
		assertEquals(1, m.city_count[0]);
	}

	@Test
	public void theGuildTellsTheRumourOfAnOpenSubQuest() throws Exception {
		town();
		pick(GUILD);
		// The first visit's talk is read out before the second visit, which tells the rumour with
		// gu_no 1.
		for (int i = 0; i < 30 && (mode() != 8 || gb.fd.isFade()); i++) {
			h.press("ok").frames(6);
		}
		pick(GUILD);
		assertEquals(100, mode());
		assertEquals(1, ((SceneMain) h.canv.scene).gu_no);
	}

	@Test
	public void theReceptionFeeOpensTheDinerAndItsStay() throws Exception {
		town();
		// Before the reception fee the diner row does nothing and the menu stays at mode 8.
		pick(DINER);
		assertEquals(8, mode());
		pick(RECEPTION);
		read();
		assertEquals(171, mode());
		h.press("ok").frames(10);
		assertEquals(1, sd.rld_op_flag);
		// The fee is 500 G and sets rld_op_flag to 1.
		assertEquals(money - 500, sd.p_money);
		read();
		// less than 50 G: the inn does nothing
		pick(INN);
		h.press("ok").frames(30);
		assertEquals(money - 500, sd.p_money);
		h.press("soft2").frames(20);
		// three herbs sold: 30 G, more than the stay's 20 G
		pick(ITEMS);
		h.press("right").press("ok").frames(10);
		assertEquals(227, mode());
		for (int i = 0; i < 3; i++) {
			h.press("ok").frames(10).press("ok").frames(10);
		}
		// Three herbs sold at 10 G give 30 G, and the 20 G stay leaves money − 500 + 10, with
		// rld_count[0] at 1.
		assertEquals(money - 500 + 30, sd.p_money);
		h.press("soft2").frames(10).press("soft2").frames(20);
		pick(DINER);
		read();
		assertEquals(170, mode());
		h.press("ok").frames(10);
		assertEquals(money - 500 + 10, sd.p_money);
		read();
		assertEquals(1, sd.rld_count[0]);
	}

	@Test
	public void theGunShopPutsAGunInAMembersHandAndTheShopRefusesAPricelessItem() throws Exception {
		town();
		pick(GUNS);
		h.press("ok").frames(10);
		pick(1);
		// Buying at row 1 (mode 327) puts gun 5300 in member 0's first slot, moves 5000 to the
		// second slot and costs 150 G.
		assertEquals(327, mode());
		h.press("ok").frames(10);
		h.press("ok").frames(10);
		assertEquals(226, mode());
		assertEquals(5300, gb.party.getWeapon(0, 0).getParam(Weapon.W_ID));
		assertEquals(5000, gb.party.getWeapon(0, 1).getParam(Weapon.W_ID));
		assertEquals(money - 150, sd.p_money);
		h.press("soft2").frames(10).press("soft2").frames(20);
		// the lamp has no sell price
		pick(ITEMS);
		h.press("right").press("ok").frames(10);
		// The last bag row is the lamp 2000; picking it keeps the sell list open and the lamp
		// stays in the bag.
		pick(sd.item.count() - 1);
		assertEquals(227, mode());
		assertNotEquals(-1, sd.searchitem(2000));
	}

	@Test
	public void theGoodsShopOnlySellsAndAFullBagTakesNoMore() throws Exception {
		town();
		pick(GOODS);
		assertEquals(226, mode());
		// The bag is filled to sixty items by hand, so a purchase shows talk 7 (mode 320) and
		// takes no money.
		while (sd.item.count() < 60) {
			sd.addItem(2002);
		}
		h.press("ok").frames(10);
		// talk 7: the bag is full
		assertEquals(320, mode());
		assertEquals(money, sd.p_money);
		h.press("ok").frames(10);
		assertEquals(226, mode());
		h.press("soft2").frames(20);
		assertEquals(8, mode());
	}

	@Test
	public void storageHandsABoughtGunToAMember() throws Exception {
		town();
		pick(GUNS);
		h.press("ok").frames(10);
		pick(1);
		// the row after the members: storage
		pick(gb.getMd().maxCur - 1);
		h.press("ok").frames(10);
		assertEquals(1, sd.w_list.count);
		h.press("soft2").frames(10).press("soft2").frames(20);
		pick(STORAGE);
		h.press("right").press("ok").frames(10);
		assertEquals(233, mode());
		h.press("ok").frames(10);
		assertEquals(329, mode());
		h.press("ok").frames(10);
		assertEquals(5300, gb.party.getWeapon(0, 1).getParam(Weapon.W_ID));
		assertEquals(0, sd.w_list.count);
	}

	@Test
	public void theGuildPaysForACompletedMap() throws Exception {
		town();
		pick(GUILD);
		back();
		// The baseline is taken again after the first visit, so the 300 G checked is only the map
		// payment that moves map_fill from 1 to 2.
		money = sd.p_money;
		// dungeon 0 explored (the field sets map_fill 1 as its blocks open)
		sd.map_fill[0] = 1;
		pick(GUILD);
		assertEquals(100, mode());
		assertEquals(2, sd.map_fill[0]);
		assertEquals(money + 300, sd.p_money);
	}

	@Test
	public void theDinerGrowsByStaysAndAGiftToItsLevelFiveRequest() throws Exception {
		town();
		// herbQuest supplies gift 2078 for the later refusal check, and the reception opens the
		// diner. Goods row 1 buys gift 2076, which the diner's row 1 takes (mode 253) for
		// rld_point 1.
		herbQuest();
		assertEquals(8, mode());
		pick(RECEPTION);
		read();
		h.press("ok").frames(10);
		read();
		// the farm (42) stays closed in the trial
		pick(FARM);
		assertEquals(8, mode());
		pick(GOODS);
		pick(1);
		h.press("ok").frames(10);
		assertNotEquals(-1, sd.searchitem(2076));
		h.press("soft2").frames(20);
		pick(DINER);
		read();
		pick(1);
		assertEquals(253, mode());
		h.press("ok").frames(10);
		read();
		h.press("soft2").frames(10);
		back();
		assertEquals(1, sd.rld_point[0]);
		assertEquals(-1, sd.searchitem(2076));
		// Ten stays raise the diner to level 5; once at level 2 with rld_flag 1 a gift is refused
		// (mode 170) and 2078 stays in the bag.
		for (int i = 0; i < 10; i++) {
			pick(DINER);
			read();
			h.press("ok").frames(10);
			back();
			if (sd.rld_lv[0] == 2 && sd.rld_flag[0] == 1) {
				// from level 2 the trial refuses gifts
				pick(DINER);
				read();
				pick(1);
				assertEquals(170, mode());
				assertNotEquals(-1, sd.searchitem(2078));
				h.press("soft2").frames(10);
				back();
			}
		}
		assertEquals(5, sd.rld_lv[0]);
		// level 5: the diner's request
		pick(DINER);
		read();
		assertEquals(231, mode());
		h.press("ok").frames(10);
		read();
		assertEquals(2, Global.sq_db.sq_f[2]);
	}
}
