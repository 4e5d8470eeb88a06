package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Town 0's menu (J29-J43). Each test continues a game the game itself saved in town 0 right after
 * quest 1 (524 G; src/test/resources/town) and picks the facilities with the pad.
 */
@RunWith(RobolectricTestRunner.class)
public class TownTest {
	// menu rows of town 0
	static final int INN = 0, ITEMS = 1, GUNS = 2, GUILD = 3, TAVERN = 4, GOODS = 5, WORKSHOP = 6, STORAGE = 7,
			PEOPLE = 8, DINER = 9, FARM = 11, CHURCH = 13, RECEPTION = 14, LEAVE = 15;

	Host h;
	Global gb;
	SaveData sd;

	/** The title, つづきから, town 0's menu. */
	void town() throws Exception {
		h = new Host();
		for (String f : new String[] { "guns0.sp", "guns1.sp" }) {
			try (InputStream in = getClass().getResourceAsStream("/town/" + f)) {
				Files.copy(in, new File(h.app.getFilesDir(), f).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		h.boot().frames(20);
		// with a save the title's cursor stands on つづきから
		h.press("ok").frames(60);
		gb = Global.getInstance();
		sd = SaveData.getInstance();
		assertEquals(8, gb.getMd(0).mode);
	}

	int mode() {
		return gb.getMd().mode;
	}

	/** Picks a row of the list on top. */
	void pick(int row) {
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
		for (int i = 0; i < 20 && mode() == 100; i++) {
			h.press("ok").frames(6);
		}
		h.frames(20);
	}

	@Test
	public void leavingTownOpensTheWorldMap() throws Exception {
		town();
		pick(LEAVE);
		h.frames(30);
		assertEquals(10, gb.getMd(0).mode);
	}

	@Test
	public void theInnTakesItsPriceAndHeals() throws Exception {
		town();
		pick(INN);
		assertEquals(126, mode());
		h.press("ok").frames(200);
		assertEquals(524 - 50, sd.p_money);
		for (int i = 0; i < gb.party.countMember(); i++) {
			assertEquals(gb.party.getParam(i, Player.P_MAX_HP), gb.party.getParam(i, Player.P_HP));
		}
	}

	@Test
	public void theItemShopSellsItemsAndAMagicBook() throws Exception {
		town();
		pick(ITEMS);
		assertEquals(101, mode());
		h.press("ok").frames(10);
		assertEquals(226, mode());
		int herbs = sd.countId((short) 2002);
		pick(0);
		h.press("ok").frames(10);
		assertEquals(herbs + 1, sd.countId((short) 2002));
		assertEquals(524 - 20, sd.p_money);
		pick(6);
		h.press("ok").frames(10);
		assertNotEquals(-1, sd.searchitem(4020));
		assertEquals(524 - 20 - 300, sd.p_money);
	}

	@Test
	public void theGunShopSellsBulletsByQuantity() throws Exception {
		town();
		pick(GUNS);
		h.press("ok").frames(10);
		int bullets = sd.bullet;
		pick(gb.getMd().maxCur - 1);
		assertEquals(331, mode());
		h.press("right").press("ok").frames(10);
		assertTrue(sd.bullet > bullets);
		assertEquals(524 - 20 * (sd.bullet - bullets), sd.p_money);
	}

	@Test
	public void theWorkshopMakesAGunFromMaterials() throws Exception {
		town();
		pick(WORKSHOP);
		assertEquals(102, mode());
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
	public void storageTakesAnItemFromTheBag() throws Exception {
		town();
		pick(STORAGE);
		assertEquals(161, mode());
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
		pick(PEOPLE);
		assertEquals(160, mode());
		h.press("ok").frames(10);
		read();
		assertEquals(231, mode());
		h.press("ok").frames(10);
		read();
		assertEquals(2, Global.sq_db.sq_f[1]);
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
		assertEquals(524 - 60 + 1000, sd.p_money);
		assertNotEquals(-1, sd.searchitem(2078));
	}


	@Test
	public void theTavernTalksInTurn() throws Exception {
		town();
		SceneMain m = (SceneMain) h.canv.scene;
		pick(TAVERN);
		assertEquals(100, mode());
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
		for (int i = 0; i < 30 && (mode() != 8 || gb.fd.isFade()); i++) {
			h.press("ok").frames(6);
		}
		pick(GUILD);
		assertEquals(100, mode());
		assertEquals(1, ((SceneMain) h.canv.scene).gu_no);
	}
}
