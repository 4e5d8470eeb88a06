/*
 * Holds the game's shared state and constants in one lazily created instance, and runs the startup
 * load that fills it: init reads images, message windows, master data tables, level tables and the
 * save, drawing a progress gauge after each step. After startup, loadMap rebuilds map layers,
 * characters and traps from SaveData, then setHOData and procSpMaptip apply per-map overrides and
 * special tiles. Dialogue goes through the setTalk family, which picks a line from the global_talk
 * segments and feeds it to the ScrStr and CtmEvent script objects. Battle helpers keep per-actor
 * status bytes in p_st and timed stat rates in p_st_ud, which item use, buffs and status restore
 * read and write.
 */
package mellevex.guns_trial_gp;

final class Global
{
	static boolean debug = true;

	public static final int ATK_HI = 0;
	public static final int ATK_MIZU = 1;
	public static final int ATK_KAZE = 2;
	public static final int ATK_KAMINARI = 3;
	public static final int ATK_TUTI = 4;
	public static final int ATK_HIKARI = 5;
	public static final int ATK_YAMI = 6;
	public static final int ATK_MU = 7;


	/**
	 * Item IDs; by the id / 1000 type rule used in isShoumou and isUse, 2027, 2076 and 2075 fall
	 * under type 2 (DB_ITEM) and 5300 under type 5 (DB_WEAPON).
	 */
	public static final int ITEM_WP = 2027;
    public static final int ITEM_GIFT = 2076;
	public static final int ITEM_PATI = 5300;
	public static final int ITEM_RETURN = 2075;

	public static final byte ST_HIT = 2;
	public static final byte ST_AVO = 4;

	static final short WIDTH = 800;
	static final short HEIGHT = 480;

	static final byte MEMBER_MAX = 3;

	static final byte BATTLE_MAX = 3;

	static final byte WTYPE_CHOUKENJUTSU = 5;

	static final byte WLV = 5;

	static final String RECORD_NAME = "guns";
	public static final int MagicP_no = 1;

	static final short FUNE = 9048;

	static final byte LV0 = 1;
	static final byte LV1 = 2;
	static final byte LV2 = 3;
	static final byte LV3 = 4;

	//--------------------------------------------------
	static final short Critical_Point = 150;

	static final byte TYPE_POINT = 15;

	static final byte BLIND_POINT = 25;
	static final byte FEAR_POINT = 10;

	static final byte PRI_POINT = 45;
	//--------------------------------------------------

	static final byte ST_BLOOD = 1;
	/**
	 * Together with ST_BLOOD above, these index each actor's status bytes in p_st (sized ST_MAX)
	 * and are also passed to Party.getBtst and setBtst; procItem case 5 clears the BLOOD and BURN
	 * pair together.
	 */
	static final byte ST_BURN = 2;

	static final byte ST_BLIND = 4;
	static final byte ST_FEAR = 5;


	/**
	 * Indexes into the second dimension of p_st_ud, which has ST_UD_MAX (5) slots; procItem starts
	 * timed buffs through p_st_udset with ST_ATK, ST_DEF and ST_SPD.
	 */
	static final byte ST_ATK = 0;
	static final byte ST_DEF = 1;
	static final byte ST_SPD = 3;
	static final byte ST_SLP = 6;

	static final byte ST_POI = 0;

	static final byte ST_PRI = 3;


	static final byte ST_UD_MAX = 5;
	/**
	 * Length of each actor's row in p_st, so any ST_ index used with p_st must stay below 13.
	 */
	static final byte ST_MAX = 13;


	static final short PT_ZYUGO = 9001;
	static final short PT_KINE = 9002;
	static final short PT_BYIA = 9004;


	static final byte ST_SKL = 7;
	static final byte ST_STN = 8;

	static final byte ST_HEAL = 12;
	static final byte ST_SEKIKA = 10;

	static final byte ST_KONRAN = 11;


	static final short NIMO = 9025;
	static final short NAMED_ID = 9076;


	// マスターデータ番号
	static final byte DB_ITEM_VAL = 1;
	/**
	 * Master data table numbers. isShoumou and isUse take id / 1000 as one of these, so id 2076 is
	 * DB_ITEM and an id in the 4000s is DB_MAGIC; getIcon gets the same kind from
	 * MasterData.getType.
	 */
	static final byte DB_ITEM = 2;
	static final byte DB_BOOK = 3;
	static final byte DB_MAGIC = 4;
	static final byte DB_WEAPON = 5;
	static final byte DB_DEFENSE = 6;
	static final byte DB_ENEMY = 7;
	static final byte DB_ENEMY_PARTY = 8;
	static final byte DB_HUMAN = 9;
	static final byte DB_MOTION = 10;
	static final byte DB_ENEMY_THINK_M = 11;
	static final byte DB_ENEMY_THINK = 12;
	static final byte DB_ENEMY_SKILL = 13;
	static final byte DB_ENEMY_WEAK = 14;
	static final byte DB_EF_MA = 16;
	static final byte DB_CITY = 17;
	static final byte DB_CITY_TALK = 18;
	static final byte DB_Q = 19;
	static final byte DB_Q2 = 20;
	static final byte DB_Q3 = 21;
	static final byte DB_MAINQUEST = 22;
	static final byte DB_MAP = 23;
	static final byte DB_ITEM_STR = 24;
	static final byte DB_ITEM_STR_M = 25;
	static final byte DB_CITY_RLD = 26;
	static final byte DB_CITY_RLD_LV = 27;

	static final short GIFT_MAX = 6;
	static final int HELP_MAX = 9;

	/**
	 * Count passed to MasterData.initdb in init; it equals the highest table number,
	 * DB_CITY_RLD_LV.
	 */
	static final byte DB_MAX = 27;

	static SubQuest sq_db;
	/**
	 * The single instance handed out by getInstance; init, procItem, getUseMsg, setFune and
	 * setlight reach shared state through this static reference, so the working object must be the
	 * one getInstance created.
	 */
	private static Global global;
	static TrapMng trap_mng;
	static final byte P_UP = 0;
	static final byte P_DOWN = 1;
	static final byte P_LEFT = 2;
	static final byte P_RIGHT = 3;

	static Image bg = null;
	static int tick = 0x00;

	public int proc_evt;

	int guard_acc;
	int itemdrop_acc;
	int counter_acc;
	int addmp_acc;

	short nextMode;
	boolean opening;


	boolean battle;
	int bt_af_bgm;


	boolean title;
	boolean tk_skip;


	/**
	 * Index of the player character in h_map_db, set near the end of loadMap from a search on
	 * getPlayerID.
	 */
	int p_idx;
	EnemyManager emy;

	Party party;

	ItemDB kaidandata;

	HumanDB h_map_db;


	/**
	 * Backup rows written by setHOData before it overrides a character: [0] the evt_tk index, [1]
	 * the previous talk ID, [2] the previous event; a row is taken only when its [0] is -1.
	 */
	short[][] h_data_bk = new short[5][4];
	boolean battle_q = false;

	String[] appParam;

	DlchkAuth auth;

	Image[] imgBustUp;

	short HTSuishou_cnt;

	short ht_shint_md;

	/**
	 * Tab-split talk segments chosen by tkid / 100 in setTalk; segments 0, 2 and 4 are loaded in
	 * init, 3 per city in loadMap and 1 per main quest in loadQState.
	 */
	String[][] global_talk = new String[5][];
	short q_part = -1;

	//debugフラグ群
	boolean dbg_talk = false;
	byte dbg_enc = -1;
	short dgb_pty_id = -1;
	short dbg_dmg = -1;
	short dbg_p_dmg = -1;
	byte dbg_bt_skip = -1;
	byte dbg_bt_scn = -1;
	int  dbg_bt_num = 0;
	int[] dbg_bt_e_num = null;


	/**
	 * Index of the active entry in md; getMd, getCurType and drawCurRect compare against it, so it
	 * must stay within the six modes.
	 */
	byte md_cur;
	boolean pause = false;
	private Mode[] md = new Mode[6];

	int p_walk = 0;

	byte light_size = 0;
	Map map;
	public short[] dropID = new short[2];

	int world_no = 0;


	Image imgCity_bg;
	public Image imgFace;


	int bt_enc = 0;
	byte enc_type;
	short enc_time;
	short enc_id;

	int bt_talk_id;
	short bt_kenlv;
	short bt_esc_f;
	boolean bt_no_hit_f;
	byte bt_exit_turn;
	short pty_id;


	boolean bt_first;

	// ItemDB
	ItemDB Wall;

	// レベルデータ
	LvData lv = LvData.getInstance();

	// store
	ItemDB shop_db;
	public Image imgTrial;
	short[][] use_msg;
	short[] talk_tri_end_type;
	short[][] talk_tri_end_val;



	byte bat_flag = 0;
	byte battleBGM;
	byte battleField;

	byte libat_flag = 0;

	int touch_move_count = 0;
	int swipe_count = 0;

	int talk_tri_end_no = 0;


	CtmEvent cevt;


	/**
	 * init fills indexes 1 to 20 from resources r1 to r20; index 0 is not loaded there.
	 */
	Image[] imgRes = new Image[21];
	Image[] imgMap = new Image[4];

	boolean bt_load = false;


	static final short MAP_W = 180;
	static final short MAP_H = 180;

	boolean touth_flag = false;

	Image[] waku = new Image[4];

 	static final String SC_PAY = "_pay";


	final static byte VIEW_UNKNOWN = 0;
	final static byte VIEW_VALID = 1;
	final static byte VIEW_INVALID = 2;

	// 描画色
	int color = P_CrWrapper.getColorOfRGB(109, 0, 5);
	int sel_color = P_CrWrapper.getColorOfRGB(109, 0, 5);
	int invalid_color = P_CrWrapper.getColorOfRGB(128, 128, 128);
	int valid_color = P_CrWrapper.getColorOfRGB(219,135,61);

	boolean save_f = true;
	short[][] party_id;
	ScrStr msg = new ScrStr();
	Fade fd= new Fade();


	public static final short light_r = 120;
	public static final short light_r_touth = 240;


	byte bgid = 0;


	static final int LV_MAX = 50;
	static final int EX_MAX = 9999999;
	static final int MONEY_MAX = 9999999;
	static final int DMG_MAX = 9999;

	String[][] map_name = new String[9][];

	/**
	 * Accumulator rates reset by initacc: money to 100, drop to 0, and with all set each member's
	 * HP rate to 100 and jukuren_acc to 0.
	 */
	int[] hp_acc = new int[]{100, 100, 100};
	int money_acc = 100;
	int[] jukuren_acc = new int[3];

	int ken_ctr = 0;

	public int map_gtype = 0;

	public int deep_flag = -1;


	public boolean touchin = false;
	public boolean go_touch = false;
	public byte go_touch_ex=-1;
	public byte go_touch_wait=0;

	/**
	 * Per-actor status bytes, four actors by ST_MAX statuses; initst zeroes a row, loadBtst copies
	 * BLOOD and BURN in from the party, and procItem treats a 0 bleeding byte as not bleeding.
	 */
	byte p_st[][] = new byte[4][ST_MAX];
	/**
	 * Per-actor timed rates, [actor][kind][0] a rate that initst resets to 100 and [1] the
	 * remaining turns; p_st_udset adds to the rate and clears the turns when the rate comes back
	 * to exactly 100.
	 */
	short[][][] p_st_ud = new short[4][ST_UD_MAX][2];

	Image imgBG[] = new Image[2];

	byte[][] shop_view = new byte[6][];

	/**
	 * party_id rows are in party order: replaceParty and init's bust-up loop read them in that
	 * order, and getFieldGID, getBustUpGIndex and getLvid match on column 0.
	 */
	private Global()
	{
		// キャラID, フィールド画像番号, バストアップ画像番号, レベルデータ番号
		party_id = new short[][]
		{
			{9001, 0, 0, 0},
			{9004, 1, 3, 1},
			{9003, 2, 2, 2}
		};
	}

	/**
	 * Creates the object on the first call and returns that same object on every later call; the
	 * private constructor leaves this as the only way to get one.
	 */
	public static Global getInstance()
	{
		if (global == null)
		{
			global = new Global();
		}

		return global;
	}

	/**
	 * Runs the full startup load in a fixed order and returns the last gauge value it reached.
	 * Each stage ends with drawGauge, so the screen shows rough progress; the value climbs past
	 * 100 by the end, which drawGauge shows as complete.
	 */
	int init(Graphics g)
	
	{
		int draw_gauge_code = 0;

		MsgWnd msgWnd = MsgWnd.getInstance();
		MasterData masterData = MasterData.getInstance();
		P_CrWrapper wrapper = P_CrWrapper.getInstance();
		SaveData saveData = SaveData.getInstance();

		// Goes through the static global, which getInstance has already set by the time this runs.
		global.fd.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));

		pause = false;

		// 初期化でエラーハンドリング
		try
		{
			byte[] buff;

			appParam = P_CrWrapper.getArgs();

			// Create DLCheck Authorize Object
			auth = new DlchkAuth((byte) 1);

			// auth must exist before the first drawGauge, which reads auth.getCode() and, on an
			// error code, never returns.
			draw_gauge_code = 3;
			drawGauge(g, draw_gauge_code);

			// The result of this check reaches the screen through auth.getCode() in the next
			// drawGauge call, which can stop startup there.
			auth.check(appParam, P_CrWrapper.getUuid());

			draw_gauge_code = 6;
			drawGauge(g, draw_gauge_code);


			// Load Message Window Data
			msgWnd.imgW[0] = P_CrWrapper.getImage("w0");
			msgWnd.imgW2[0][0] = P_CrWrapper.getImage("w0_1");
			msgWnd.imgW2[0][1] = P_CrWrapper.getImage("w0_2");
			msgWnd.imgW[1] = P_CrWrapper.getImage("w1");
			msgWnd.imgW[2] = P_CrWrapper.getImage("w2");
			msgWnd.imgW2[2][0] = P_CrWrapper.getImage("w2_1");
			msgWnd.imgW2[2][1] = P_CrWrapper.getImage("w2_2");
			msgWnd.imgW[3] = P_CrWrapper.getImage("w3");
			msgWnd.imgW2[3][0] = P_CrWrapper.getImage("w3_1");
			msgWnd.imgW2[3][1] = P_CrWrapper.getImage("w3_2");

			msgWnd.bg_img[0] = P_CrWrapper.getImage("wbg0");
			msgWnd.bg_img[1] = P_CrWrapper.getImage("wbg1");
			msgWnd.bg_img[2] = P_CrWrapper.getImage("wbg2");

			imgTrial = P_CrWrapper.getImage("r6");


			draw_gauge_code = 9;
			drawGauge(g, draw_gauge_code);

			// Load Message Window Configuration
			buff = P_CrWrapper.getByteData("wnd");
			msgWnd.load(buff);
			buff = P_CrWrapper.getByteData("wc");
			msgWnd.loadConf(buff);

			draw_gauge_code = 12;
			drawGauge(g, draw_gauge_code);

			cevt = new CtmEvent();

			// Each of the six modes gets its own Mode object; getMd indexes this array by md_cur.
			for (int i = 0; i < md.length; i++)
			{
				md[i] = new Mode(1, false);
			}

			imgBG[0] = Image.createImage(120, 100);
			imgBG[1] = Image.createImage(120, 100);

			draw_gauge_code = 16;
			drawGauge(g, draw_gauge_code);

			map = new Map(MAP_W, MAP_H, 24, 24, 4, 8);

			System.gc();
			Thread.sleep(50);
			Utils.setrandbox(100);


			draw_gauge_code = 18;
			drawGauge(g, draw_gauge_code);

			wrapper.setAudio(34);

			Utils.outprintln("canv::se::ok");

			// draw_gauge_code++ passes the current value and then increases it, so these loops add
			// one step per image: 20 for imgRes, 4 each for imgMap and waku, and 3 for the
			// bust-ups.
			for (int i = 1; i < imgRes.length; i++)
			{
				imgRes[i] = P_CrWrapper.getImage("r" + i);

				drawGauge(g, draw_gauge_code++);

			}

			Utils.outprintln("canv::imgRes::ok");
			for (int i = 0; i < imgMap.length; i++)
			{
				imgMap[i] = P_CrWrapper.getImage("map" + i);

				drawGauge(g, draw_gauge_code++);

			}

			for (int i = 0; i < waku.length; i++)
			{
				waku[i] = P_CrWrapper.getImage("w" + i);

				drawGauge(g, draw_gauge_code++);

			}

			Utils.outprintln("canv::imgMap::ok");

			imgBustUp = new Image[12];
			// Bust-up images are named by column 2 of party_id; for character 9004 getBustUpGIndex
			// gives 3, so "b3" is loaded into slot 1.
			for (int i = 0; i < party_id.length; i++)
			{
				short index = getBustUpGIndex(party_id[i][0]);
				Utils.outprintln("bustup::index=" + index,this);
				imgBustUp[i] = P_CrWrapper.getImage("b" + index);

				drawGauge(g, draw_gauge_code++);

			}

			String word = P_CrWrapper.getString("t0");
			// Each talk file holds tab-separated lines; a talk ID's last two digits pick the line
			// inside its segment.
			global_talk[0] = Utils.parseString(word, '\t');




			word = P_CrWrapper.getString("t400");
			global_talk[4] = Utils.parseString(word, '\t');
			word = P_CrWrapper.getString("t200");
			global_talk[2] = Utils.parseString(word, '\t');
			draw_gauge_code += 5;
			drawGauge(g, draw_gauge_code);


			trap_mng = new TrapMng();

			buff = P_CrWrapper.getByteData("sqm");
			sq_db = new SubQuest(buff);

			draw_gauge_code += 3;
			drawGauge(g, draw_gauge_code);

			// Load Message Window Data
			buff = P_CrWrapper.getByteData("wnd");
			msgWnd.load(buff);
			buff = P_CrWrapper.getByteData("wc");
			msgWnd.loadConf(buff);

			h_map_db = new HumanDB();

			draw_gauge_code += 3;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("h_db end");

			Utils.outprintln("kiri end");

			// initdb has to run before any masterData.load; each load then fills the table number
			// it is given.
			masterData.initdb(DB_MAX, false);
			masterData.load("i", DB_ITEM, false, 2);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("item end");

			masterData.load("iv", DB_ITEM_VAL, false, 2);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("item val end");

			masterData.load("bk", DB_BOOK, false, 2);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);

			Utils.outprintln("book end");

			masterData.load("w", DB_WEAPON, false, 2);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("w end");

			masterData.load("d", DB_DEFENSE, false, 2);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("d end");

			masterData.load("mag", DB_MAGIC, false, 2);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("s end");

			// Load Master Data - Human
			masterData.load("hm", DB_HUMAN, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("hm end");

			// Load Master Data - Motion_p
			masterData.load("ef", DB_MOTION, false);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("ef end");

			// Load Master Data - Enemy_think
			masterData.load("think", DB_ENEMY_THINK, false);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("en end");

			// Load Master Data - Enemy_think_multi
			masterData.load("think_m", DB_ENEMY_THINK_M, false);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);

			masterData.load("e_skill", DB_ENEMY_SKILL, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);

			masterData.load("e_weak", DB_ENEMY_WEAK, false);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("lv1 end");


			// Load Master Data - Motion_m
			masterData.load("ef_m", DB_EF_MA, false);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("ef_m end");


			// Load Master Data - City
			masterData.load("city", DB_CITY, false);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("city end");

			// Load Master Data - CityAct
			masterData.load("cityact", DB_CITY_TALK, false);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("cityact end");

			masterData.load("q1", DB_Q, false, 2);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);

			masterData.load("q2", DB_Q2, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);

			masterData.load("q3", DB_Q3, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);

			Utils.outprintln("sq end");

			masterData.load("main_q", DB_MAINQUEST, true);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			Utils.outprintln("q end");


			masterData.load("map", DB_MAP, false, 1);
			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);


			masterData.load("i_str", DB_ITEM_STR, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);

			masterData.load("i_str_m", DB_ITEM_STR_M, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);


			masterData.load("cityrld", DB_CITY_RLD, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);


			masterData.load("cityrldlv", DB_CITY_RLD_LV, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);

			buff = P_CrWrapper.getByteData("wall");
			Wall = new ItemDB(buff, false, 0);

			loadSHint(P_CrWrapper.getByteData("h"));

			// Load Map Image(s)
			map.loadImg(0, "m0");
			map.loadImg(1, "m1");
			map.loadImg(2, "m2");
			map.loadImg(6, "m6");

			draw_gauge_code += 5;
			drawGauge(g, draw_gauge_code);

			// Level tables 1 to 4 come from lv0 to lv3 and table 5 from wlv, after initdb sizes
			// the store for five.
			lv.initdb(5, false);
			lv.load("lv0", 1, false, 1);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			lv.load("lv1", 2, false, 1);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			lv.load("lv2", 3, false, 1);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			lv.load("lv3", 4, false, 1);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);
			lv.load("wlv", 5, false);

			draw_gauge_code += 2;
			drawGauge(g, draw_gauge_code);



			emy = new EnemyManager();


			buff = P_CrWrapper.getByteData("i_str");

			// 先頭1バイトが件数、以降1件につき8バイト
			int pos = 0;
			// Masking keeps the count in 0..255, while each following byte goes into use_msg
			// unmasked, so entries range from -128 to 127; a count of 3 reads 1 + 24 bytes.
			int max = buff[pos++] & 0xFF;
			use_msg = new short[max][8];
			for (int i = 0; i < max; i++)
			{
				for (int k = 0; k <= 7; k++)
				{
					use_msg[i][k] = (buff[pos++]);
				}
			}
			draw_gauge_code += 3;
			drawGauge(g, draw_gauge_code);

			// party is built before loadGame runs at the end of the load.
			party = new Party(MEMBER_MAX, MEMBER_MAX);
			System.gc();
			Thread.sleep(50);


			saveData.loadGame(-1);

			drawGauge(g, draw_gauge_code++);

		}
		catch (Exception ex)
		{
			// Any failure is logged and swallowed; the method still returns the gauge value
			// reached, so a load that stopped early returns a smaller number.
			Utils.outprintln("Global::init::error=" + ex.toString());
			ex.printStackTrace();


		}

		return draw_gauge_code;

	}
	/**
	 * Shows talk line tkid from global_talk, optionally wrapped with extra text; negative IDs are
	 * ignored.
	 */
	void setTalk(int tkid,String[] add){
		if (tkid>-1){
			try {
				// talkid is set before the lookup, so it holds the new ID even when the lookup
				// fails below.
				cevt.talkid = tkid;

				int seg = tkid / 100;
				int id = tkid;
				if (id >= 100) {
					id = id - seg * 100;
				}
				Utils.outprint("■setTalk::");
				Utils.outprintln("tkid=" + tkid + "/global_talk[" + seg + "]=" + global_talk[seg].length + "/id=" + id);



				h_map_db.talk_f = true;
				// add[0] is placed before the line and add[1] after it.
				if (add!=null) {
					setTalk(add[0] + global_talk[seg][id] + add[1], false);
				}else{
					setTalk(global_talk[seg][id], false);

				}
			}catch(Exception e){
				// An index out of range or an unloaded segment lands here and only logs; talkid
				// and talk_f may already have been set.
				Utils.outprintln("▲setTalk::error id="+tkid);

			}

		}
	}
	void setTalkrld(int tkid,String[] add){
		if (tkid>-1){
			try {
				cevt.talkid = tkid;

				int seg = 2;
				int id = tkid;

				Utils.outprint("■setTalk::");
				Utils.outprintln("tkid=" + tkid + "/global_talk[" + seg + "]=" + global_talk[seg].length + "/id=" + id);



				h_map_db.talk_f = true;
				if (add!=null) {
					setTalk(add[0] + global_talk[seg][id] + add[1], false);
				}else{
					setTalk(global_talk[seg][id], false);

				}
			}catch(Exception e){
				Utils.outprintln("▲setTalk::error id="+tkid);

			}

		}
	}

	/**
	 * Uses the same segment split as setTalk(int, String[]), but also resets scr_talk_id to -1 and
	 * runs initSCR before the text is set, then calls msg.allStr so the whole text appears at
	 * once.
	 */
	void setTalkall(int tkid,String[] add){
		if (tkid>-1){
			try {
				int seg;
				int id;
				id = tkid;
				cevt.talkid = id;
				cevt.scr_talk_id = -1;
				seg = id / 100;
				if (id >= 100) {
					id = id - seg * 100;
				}
				Utils.outprint("■setTalk::");
				Utils.outprintln("tkid=" + tkid + "/global_talk[" + seg + "]=" + global_talk[seg].length + "/id=" + id);
				h_map_db.talk_f = true;
				cevt.initSCR();



				if (add!=null) {
					setTalk(add[0] + global_talk[seg][id] + add[1], false);
				}else{
					setTalk(global_talk[seg][id], false);
				}

				msg.allStr();
			}catch(Exception e){
				Utils.outprintln("▲setTalk::error id="+tkid);

			}
			
		}
	}
	/**
	 * Loads text into msg, resets the script state, moves to the first string and runs the macros
	 * msg.search(1) finds; with all set it then shows the rest through viewAllMsg.
	 */
	void setTalk(String text, boolean all)
	{

		msg.readData(text);
		cevt.initSCR();
		msg.nextStr();
		cevt.procMacro(msg.search(1));


		if (all)
		{
			viewAllMsg();
		}

	}

	/**
	 * Shows every remaining string and runs the macros msg.search(0) returns.
	 */
	void viewAllMsg()
	{
		msg.allStr();
		String[] type = msg.search(0);
		cevt.procMacro(type);

	}

	void setcity_bg(int bgno)
	{
		imgCity_bg = P_CrWrapper.getImage("city_bg" + bgno);

	}


	/**
	 * Decides a hit from a chance val in percent; with l false one roll is made, with l true three
	 * rolls and the best-of-three rule below.
	 */
	boolean isHit(int val, boolean l)
	{

		boolean ishit = true;
		int max = 1;
		int c = 10;
		int hit_ctr = 1;
		int seed = ((int)(System.currentTimeMillis())) * -1;
		int rr = 0;

		// Chances over 100 are clamped, so any val of 100 or more counts every roll as a success.
		if (val > 100)
		{
			val = 100;
		}
		// In three-roll mode the counter starts at 0, so at least two of three rolls must succeed;
		// in one-roll mode it starts at 1 and one success lifts it to the 2 a hit needs.
		if (l)
		{
			max = 3;
			hit_ctr = 0;
		}
		for (int i = 0; i < max; i++)
		{


			for (int j = 0; j < c; j++)
			{
				rr += Utils.rand.nextInt() >>> 1 % seed;
				seed = ((int)(System.currentTimeMillis())) * -1;
			}

			if (rr < 0)
			{
				rr *= -1;
			}

			// rr carries over from the previous roll and is cut to 0..99 here; since the test is
			// rr <= val, val 0 still succeeds when rr is 0.
			rr %= 100;


			if (rr <= val)
			{
				hit_ctr++;
			}

		}

		if (hit_ctr <= 1)
		{
			ishit = false;
		}
		return ishit;

	}

	/**
	 * Draws an 11x11 cursor frame from imgRes[2], taken at x offset frame * 11, where getCurType
	 * gives frame 0 for the active layer and 1 otherwise.
	 */
	void drawAnimCur(Graphics g, int x, int y, int ly)
	{
		int anim_no = getCurType(ly);
		if (anim_no == 0)
		{
			P_CrWrapper.drawImage(g, imgRes[2], x, y, anim_no * 11, 0, 11, 11);
		}
		else
		{
			P_CrWrapper.drawImage(g, imgRes[2], x, y, anim_no * 11, 0, 11, 11);
		}

	}

	int getCurType(int ly)
	{
		return (ly == md_cur) ? 0 : 1;
	}

	/**
	 * Advances one string in msg and runs the macros msg.search(1) finds on it.
	 */
	void nextTalk()
	{
		msg.nextStr();
		cevt.procMacro(msg.search(1));
	}

	/**
	 * Maps an item ID's master data kind to an icon index; defense uses 4 plus its equipment slot,
	 * so slot 2 gives icon 6, and kinds not listed give 0.
	 */
	int getIcon(int id){
		int icon = 0;

		int type = MasterData.getType(id);
		switch (type){
			case DB_ITEM_VAL:
				icon = 10;
				break;
			case DB_ITEM:
				icon = 9;
				break;
			case DB_BOOK:
				icon = 12;
				break;
			case DB_MAGIC:
				icon = 11;
				break;
			case DB_WEAPON:
				icon = 0;
				break;
			case DB_DEFENSE:
				int no = getEqNo(id);
				icon = 4 + no;
				break;
		}
		return icon;

	}



	/**
	 * Draws num as up to four digits right-aligned in cells of width w starting at x; each digit's
	 * glyph sits at source x digit * w on the 9-pixel row idx.
	 */
	void drawNum(Graphics g, Image img, int num, int x, int y, int idx, int w ){
		int i, i_num, j, k = 0, buf;
		i_num = Utils.getFigure(num);
		buf = num;
		j = 0;
		// Digits are taken from thousands down; a digit is drawn only when the figure count from
		// Utils.getFigure reaches its place, so for 57 only the cells at x + 2w and x + 3w get the
		// 5 and 7.
		k = buf / 1000;
		if (i_num >= 4) {
			P_CrWrapper.drawImage(g, img, x + j * w,   y, k * w, idx * 9, w, 9);
		}
		buf -= k * 1000;
		++j;
		k = buf / 100;
		if (i_num >= 3) {
			P_CrWrapper.drawImage(g, img, x + w, 	   y, k * w, idx * 9, w, 9);
		}

		buf -= k * 100;
		++j;
		k = buf / 10;
		if (i_num >= 2) {
			P_CrWrapper.drawImage(g, img, x + w * 2,    y, k * w, idx * 9, w, 9);
		}

		i=j+1;
		k = buf % 10;
		P_CrWrapper.drawImage(g, img, x + w * 3, y, k * w, idx * 9, w, 9);

	}

	/**
	 * Hundreds digit of the last three digits: 5234 gives 2.
	 */
	static int getWeaponType(int id)
	{
		return (id % 1000) / 100;
	}

	/**
	 * Builds shop_db from the shop file, passing the static debug flag to ItemDB.
	 */
	public void loadShopDB(byte[] data, int offset)
	{
		shop_db = new ItemDB(data, debug, 0);
	}

	/**
	 * Returns the active mode, md[md_cur].
	 */
	public Mode getMd()
	{
		return md[md_cur];
	}

	public Mode getMd(int no)
	{
		return md[no];
	}

	/**
	 * Draws the loading screen for a rate in percent, or, when auth reports a negative code, an
	 * error screen that never returns.
	 */
	void drawGauge(Graphics g, int rate)
	{
		int sys_code = auth.getCode();
		P_CrWrapper.getInstance();
		SaveData.getInstance();
		if (sys_code > -1)
		{
			P_CrWrapper.lock(g);
			g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
			g.fillRect(0, 0, 240, 240);
			int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
			// Rates of 100 or more show the completion text and n is capped at 100 so the bar
			// stops at full.
			int n = rate;
			if (sys_code == 1)
			{
				P_CrWrapper.drawStringShadow(g, "会員認証中\u3000...", 81, 234, color);
			}
			else if (rate < 100)
			{
				P_CrWrapper.drawStringShadow(g, "ロード中\u3000..." + n + "%", 72, 225, color);
			}
			else
			{
				n = 100;
				P_CrWrapper.drawStringShadow(g, "ロード完了", 72, 225, color);
			}

			// ゲージ枠と背景
			g.setColor(P_CrWrapper.getColorOfRGB(196, 196, 196));
			g.drawRect(42, 205, 151, 4);
			g.setColor(P_CrWrapper.getColorOfRGB(47, 69, 121));
			g.fillRect(43, 206, 150, 1);
			g.setColor(P_CrWrapper.getColorOfRGB(79, 110, 184));
			g.fillRect(43, 207, 150, 1);
			g.setColor(P_CrWrapper.getColorOfRGB(128, 151, 205));
			g.fillRect(43, 208, 150, 1);

			// 進捗分
			int len = n * 150 / 100;
			// len scales the percent onto the 150-pixel track: rate 40 gives 60 pixels.
			g.setColor(P_CrWrapper.getColorOfRGB(241, 192, 121));
			g.fillRect(43, 206, len, 1);
			g.setColor(P_CrWrapper.getColorOfRGB(244, 181, 58));
			g.fillRect(43, 207, len, 1);
			g.setColor(P_CrWrapper.getColorOfRGB(254, 146, 30));
			g.fillRect(43, 208, len, 1);
			P_CrWrapper.unlock(g, true);
			return;
		}

		// 認証エラー時はエラー画面を表示し続け、キー入力で終了する
		int wcolor = P_CrWrapper.getColorOfRGB(255, 255, 255);
		// This loop repaints the error text each pass and ends only through P_CrWrapper.terminate
		// when select is pressed; code -1 shows the communication error and any other negative
		// code the membership error.
		while (true)
		{
			P_CrWrapper.lock(g);
			g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
			g.fillRect(0, 0, 240, 240);
			if (sys_code == -1)
			{
				g.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
				P_CrWrapper.drawStringShadow(g, "ラストアイランド", 42, 39, wcolor);
				P_CrWrapper.drawStringShadow(g, "通信エラーが発生しため、", 30, 99, wcolor);
				P_CrWrapper.drawStringShadow(g, "アプリを継続できませんでした", 30, 114, wcolor);
				P_CrWrapper.drawStringShadow(g, "通信を許可してください", 30, 129, wcolor);
			}
			else
			{
				g.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
				P_CrWrapper.drawStringShadow(g, "ラストアイランド", 42, 39, wcolor);
				P_CrWrapper.drawStringShadow(g, "会員情報が取得できませんでした", 24, 99, wcolor);
			}
			if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT))
			{
				P_CrWrapper.terminate();
			}
			P_CrWrapper.unlock(g, true);
		}
	}

	/**
	 * Returns the BGM number for city, seiju and both dungeon kinds from column 12 of the DB_MAP
	 * row keyed map_type * 100 + map_no (type 3, number 5 gives 305); other map types give -1.
	 */
	byte getBGM()
	{
		SaveData saveData = SaveData.getInstance();
		MasterData masterData = MasterData.getInstance();
		byte bgm = -1;
		switch (saveData.map_type)
		{
			case Map.MAP_CITY:
			case Map.MAP_SEIJU:
			case Map.MAP_DUNGEON:
			case Map.MAP_DUNGEON_DEEP:
				bgm = (byte) masterData.getNumParam_key(DB_MAP, saveData.map_type * 100 + saveData.map_no, 1, 0)[12];
				break;
		}
		Utils.outprintln("bgm=" + bgm, this);
		return bgm;
	}

	/**
	 * Loads the map of the given type and number. City maps load only background, shop and talk
	 * data; field maps stop after the light flags; other types rebuild all layers, characters,
	 * traps and saved overrides, then place the player. Failures are only printed.
	 */
	void loadMap(int type, int no, int dir, short[] param)
	{
		SaveData saveData = SaveData.getInstance();
		try
		{
			boolean trap_data = false;
			System.gc();
			Thread.sleep(30);
			short[] fune_param = null;
			String path;
			switch (type)
			{
				case Map.MAP_FIELD:
					path = "field_" + no;
					break;
				case Map.MAP_CITY:
					path = "city_0_" + no;
					trap_data = true;
					break;
				case Map.MAP_DUNGEON:
					path = "dg_" + no;
					trap_data = true;
					break;
				case Map.MAP_DUNGEON_DEEP:
					path = "dg2_" + no;
					trap_data = true;
					break;
				default:
					path = "field_0";
					break;
			}

			// light_size is reset to 0 on every load; param[10] == 1 only turns on touth_flag,
			// which setlight checks.
			if (param[10] == 1)
			{
				touth_flag = true;
				light_size = 0;
			}
			else
			{
				touth_flag = false;
				light_size = 0;
			}

			// City loads end after this branch, with no layer, character or trap reload.
			if (type == Map.MAP_CITY)
			{
				// 街：背景・ショップ・会話データのみ読み込む
				setcity_bg(param[9]);
				path = "city_0_" + no;
				byte[] data = P_CrWrapper.getByteData(path + "_shop");
				loadShopDB(data, 1);
				String word = P_CrWrapper.getString(path + "_t300");
				global_talk[3] = Utils.parseString(word, '\t');
			}
			else
			{
				// Field maps stop here; the dungeon kinds load stairs data, and any other type
				// skips that and goes on to the layer load.
				if (type != Map.MAP_DUNGEON && type != Map.MAP_DUNGEON_DEEP)
				{
					if (type == Map.MAP_FIELD)
					{
						return;
					}
				}
				else
				{
					byte[] data = P_CrWrapper.getByteData(path + "_stairs");
					kaidandata = new ItemDB(data, false, 0);
				}

				// param[7] and param[8] give the map width and height; param[9] picks the tile
				// image "m" + n and is kept as map_gtype for loadBattleData.
				int map_w = param[7];
				int map_h = param[8];
				map.dw = (short) map_w;
				map.dh = (short) map_h;
				Utils.outprintln("Canv::map_w=" + map_w + "/map_h=" + map_h + "/type=" + type + "/no=" + no);
				Utils.outprintln("Canv::path=" + path);
				map.loadImg(1, "m" + param[9]);
				Utils.outprintln("Canv::Img");
				map_gtype = param[9];
				// Flags are reset and reapplied only when the saved map type is DUNGEON, using
				// saveData.map_no rather than the no argument.
				if (saveData.map_type == Map.MAP_DUNGEON)
				{
					map.initmap_flag();
					map.setflag(saveData.map_no, saveData.map_flag[saveData.map_no]);
				}

				Utils.outprintln("Canv::Ly1");
				// Layers 0 to 2 come from the _1, _2 and _3 files and layer 3 is built from the
				// width alone; stairs are placed once all layers exist.
				byte[] data = P_CrWrapper.getByteData(path + "_1");
				map.loadMap(0, data, map_w);
				Utils.outprintln("Canv::Ly2");
				data = P_CrWrapper.getByteData(path + "_2");
				map.loadMap(1, data, map_w);
				Utils.outprintln("Canv::Ly2");
				data = P_CrWrapper.getByteData(path + "_3");
				map.loadMap(2, data, map_w);
				Utils.outprintln("Canv::Ly3");
				map.loadMap(3, map_w);
				map.setkaidan(kaidandata, param[9]);

				Utils.outprintln("Canv::loadMapData::char-s");
				// Characters are unloaded and reloaded from the party's IDs as returned by
				// replaceParty.
				h_map_db.unload();
				short[] pt_id = replaceParty();
				h_map_db.load(pt_id, fune_param);
				Utils.outprintln("●●●Canv::loadMapData::char-e");

				// Traps are always cleared, but only types flagged by trap_data above read a new
				// _obj file.
				trap_mng.unload();
				if (trap_data)
				{
					data = P_CrWrapper.getByteData(path + "_obj");
					trap_mng.load(data, type, no, true, param[9]);
				}

				// type 4 のマップで deep_enc が 0 なら、固定キャラと会話を登録する
				if (type == Map.MAP_DUNGEON_DEEP && saveData.deep_enc == 0)
				{
					// Slot 7 is overwritten with NAMED_ID one row above param[15]; the talk key
					// map_no + 400 matches setHOData's map_type * 100 + map_no test only when
					// map_type is 4, and 1000 becomes that character's talk ID there.
					byte count = 7;
					saveData.hm_pos[count][0] = 1;
					saveData.hm_pos[count][1] = param[14];
					saveData.hm_pos[count][2] = (short) (param[15] - 1);
					saveData.hm_pos[count][3] = 4;
					saveData.hm_pos[count][4] = (short) saveData.map_no;
					saveData.hm_pos[count][5] = NAMED_ID;
					saveData.hm_pos[count][6] = 1;
					saveData.evt_tk[count][0] = (short) (saveData.map_no + 400);
					saveData.evt_tk[count][1] = NAMED_ID;
					saveData.evt_tk[count][2] = 1000;
				}

				Utils.outprintln("Canv::loadMapData::5-ok");
				// reload follows the slot 7 write, and setHOData then applies per-map talk
				// overrides and saved tiles to what was loaded.
				h_map_db.reload();
				Utils.outprintln("Canv::loadMapData::6-ok");
				Utils.outprintln("Canv::loadMapData::talk-ok");
				Utils.outprintln("Canv::loadMapData::field-set-ok");
				setHOData();

				// dir -1 keeps the saved facing; the result is written back to saveData.p_dir.
				if (dir == -1)
				{
					dir = saveData.p_dir;
				}
				int idx = h_map_db.search(getPlayerID());
				// The player is placed at the saved position plus 108 on each axis (120 - 12): mx
				// 240 puts the sprite at x 348.
				h_map_db.setPos(idx, saveData.mx + 120 - 12, saveData.my + 120 - 12);
				h_map_db.setMove(getPlayerID(), 0, 0, dir, saveData.p_mv_sp);
				saveData.p_dir = dir;
				h_map_db.setMovePri(idx);
				p_idx = idx;
				procSpMaptip(saveData.map_type, 0, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Registers or moves a character in the saved placement table for a map, and optionally sets
	 * its talk.
	 */
	void setFune(int x, int y, int char_id, int map_type, int map_no, int tk_id)
	{
		SaveData saveData = SaveData.getInstance();
		boolean flag = false;

		// 既に登録済みなら位置だけ更新
		for (int i = 0; i < saveData.hm_pos.length; i++)
		{
			// An entry matches when active, on the same map key (type 3, number 12 give 312) and
			// for the same character; y is always stored one row up.
			if (saveData.hm_pos[i][0] == 1
				&& saveData.hm_pos[i][3] * 100 + saveData.hm_pos[i][4] == map_type * 100 + map_no
				&& saveData.hm_pos[i][5] == char_id)
			{
				saveData.hm_pos[i][1] = (short) x;
				saveData.hm_pos[i][2] = (short) (y - 1);
				flag = true;
				break;
			}
		}

		// 未登録なら空きスロットに登録
		if (!flag)
		{
			// If no slot has [0] == 0 nothing is stored, though the talk below is still set.
			for (int i = 0; i < saveData.hm_pos.length; i++)
			{
				if (saveData.hm_pos[i][0] == 0)
				{
					saveData.hm_pos[i][0] = 1;
					saveData.hm_pos[i][1] = (short) x;
					saveData.hm_pos[i][2] = (short) (y - 1);
					saveData.hm_pos[i][3] = (short) map_type;
					saveData.hm_pos[i][4] = (short) map_no;
					saveData.hm_pos[i][5] = (short) char_id;
					saveData.hm_pos[i][6] = 1;
					break;
				}
			}
		}

		if (tk_id > -1)
		{
			// The talk is registered for NIMO whatever char_id was given.
			global.cevt.setTalkID(map_type * 100 + map_no, NIMO, tk_id);
		}
	}


	/**
	 * Items (type 2) are consumable unless their param[5] is 3; every other type counts as
	 * consumable.
	 */
	boolean isShoumou(int id)
	{

		int type = id / 1000;
		boolean result = true;
		SaveData.getInstance();
		MasterData masterData = MasterData.getInstance();
		switch (type)
		{
			case DB_ITEM:
				short[] item_param = masterData.getNumParam(id);
				if (item_param[5] == 3)
				{
					result = false;
				}
				if (result)
				{
					short qnum = item_param[3];
				}
				break;
		}
		return result;
	}

	/**
	 * Decides whether id can be used in the given mode. Items need use_type 0, then mode 1 rejects
	 * param[5] == 1 and other modes reject param[5] == 0, so param[5] == 2 passes in any mode.
	 */
	boolean isUse(int id, int mode, short[] param, int use_type, int act_no)
	{
		int type = id / 1000;
		boolean result = false;
		SaveData saveData = SaveData.getInstance();
		MasterData.getInstance();
		switch (type)
		{
			case DB_ITEM:
				if (use_type == 0)
				{
					result = true;
					if (mode == 1)
					{
						if (param[5] == 1)
						{
							result = false;
						}
					}
					else
					{
						if (param[5] == 0)
						{
							result = false;
						}
					}
					if (result)
					{
						short qnum = param[3];

					}
				}
				break;

			// Magic follows the same mode rule on param[12], and param[12] == 3 is never usable.
			case DB_MAGIC:
				result = true;

				if (mode == 1)
				{
					if (param[12] == 1)
					{
						result = false;
					}
				}
				else
				{
					if (param[12] == 0)
					{
						result = false;
					}
				}


				if (param[12] == 3)
				{
					result = false;
				}

				// Effect codes 101 and 102 limit magic to the field and to dungeons; these checks
				// come last and can only turn true into false.
				if (param[5] == 101 && saveData.map_type != Map.MAP_FIELD)
				{

					result = false;

				}
				if (param[5] == 102 && saveData.map_type != Map.MAP_DUNGEON)
				{

					result = false;

				}

				break;


			// Other types: in mode 0 only use_type 1 allows use; any other mode allows it.
			default:
				if (mode == 0)
				{
					if (use_type == 1)
					{
						result = true;
					}
				}
				else
				{
					result = true;
				}
		}
		return result;
	}


	/**
	 * Clears one actor's status bytes and resets each timed rate to 100 with no turns left, the
	 * neutral state p_st_udset tests for.
	 */
	public void initst(int act_no)
	{


		for (int p = 0; p < p_st[act_no].length; p++)
		{
			p_st[act_no][p] = 0;
		}

		for (int s = 0; s < p_st_ud[act_no].length; s++)
		{
			p_st_ud[act_no][s][0] = 100;
			p_st_ud[act_no][s][1] = 0;
		}


	}




	// 回復アイテムの使用と効果の適用
	int[] procItem(int act_no, int id)
	{
		// val[0] is the amount to show and val[1] a VIEW_ code; an id of 0 or less returns {0,
		// VIEW_UNKNOWN}, and unlisted effect types return {0, VIEW_INVALID}.
		int[] val = new int[2];
		if (id > 0)
		{
			if (act_no == -1)
			{
				act_no = 0;
			}
			party.getIdx(act_no);
			SaveData.getInstance();
			MasterData masterData = MasterData.getInstance();
			short[] item_param = masterData.getNumParam(id);
			Utils.outprintln("procItem::type=" + item_param[3],this);



			val[1] = Global.VIEW_INVALID;
			switch (item_param[3])
			{

				// HP is added only when the bleeding byte is 0, yet val still reports the amount
				// with VIEW_VALID.
				case 1:
					if (global.p_st[act_no][ST_BLOOD] == 0)
					{
						party.addParam(act_no, Player.P_HP, item_param[4]);
					}
					val[0] = item_param[4];
					val[1] = VIEW_VALID;
					break;
				case 2:
					party.addParam(act_no, Player.P_MP, item_param[4]);
					val[0] = item_param[4];
					val[1] = VIEW_INVALID;
					break;
				// Clears BLOOD and BURN both in the party's state and in p_st, so loadBtst does
				// not copy them back.
				case 5:
					party.setBtst(act_no, Global.ST_BLOOD, true);
					party.setBtst(act_no, Global.ST_BURN, true);

					p_st[act_no][ST_BLOOD] = 0;
					p_st[act_no][ST_BURN] = 0;
					break;
				// Clears every status byte except BLOOD and BURN, the pair case 5 handles.
				case 6:
					for (int i = 0; i < p_st[act_no].length; i++)
					{
						if (i != ST_BLOOD && i != ST_BURN)
						{
							p_st[act_no][i] = 0;
						}
					}
					break;
				// Cases 50 to 52 start a five-turn rate change of item_param[4] on attack, defense
				// or speed.
				case 50:
					p_st_udset(act_no, ST_ATK, item_param[4], 5);

					val[1] = VIEW_INVALID;
					break;
				case 51:
					p_st_udset(act_no, ST_DEF, item_param[4], 5);

					val[1] = VIEW_INVALID;
					break;
				case 52:
					p_st_udset(act_no, ST_SPD, item_param[4], 5);

					val[1] = VIEW_INVALID;
					break;
				// Cases 100 and up raise stats through party.addParam; 100 and 101 each raise two
				// stats by the same amount.
				case 100:
					party.addParam(act_no, Player.P_STR, item_param[4]);
					party.addParam(act_no, Player.P_AP, item_param[4]);
					val[0] = item_param[4];
					break;

				case 101:
					party.addParam(act_no, Player.P_V, item_param[4]);
					party.addParam(act_no, Player.P_DP, item_param[4]);
					val[0] = item_param[4];
					break;

				case 102:
					party.addParam(act_no, Player.P_AGI, item_param[4]);
					val[0] = item_param[4];
					break;
				case 103:
					party.addParam(act_no, Player.P_AVOID, item_param[4]);
					val[0] = item_param[4];
					break;
				case 104:
					party.addParam(act_no, Player.P_LUC, item_param[4]);
					val[0] = item_param[4];
					break;
				case 105:
					party.addParam(act_no, Player.P_MAX_HP, item_param[4]);
					val[0] = item_param[4];
					break;
				case 106:
					party.addParam(act_no, Player.P_MAX_MP, item_param[4]);
					val[0] = item_param[4];
					break;
			}
		}

		return val;
	}

	/**
	 * Starts a timed rate change for one actor, or for every battle member when act_no is -1: the
	 * turns are set, stud is added to the rate, and a rate back at exactly 100 clears the turns.
	 * From 100, +20 gives 120; a later -20 gives 100 with 0 turns.
	 */
	void p_st_udset(int act_no, int p_up_no, int stud, int nturn)
	{
		if (act_no == -1)
		{

			for (int i = 0; i < party.countBTMember(); i++)
			{
				// The (byte) cast cuts nturn to -128..127 before it is stored.
				p_st_ud[i][p_up_no][1] = (byte) nturn;
				p_st_ud[i][p_up_no][0] += stud;
				if (p_st_ud[i][p_up_no][0] == 100)
				{
					p_st_ud[i][p_up_no][1] = 0;
				}
			}

		}
		else
		{
			p_st_ud[act_no][p_up_no][1] = (byte) nturn;
			p_st_ud[act_no][p_up_no][0] += stud;
			if (p_st_ud[act_no][p_up_no][0] == 100)
			{
				p_st_ud[act_no][p_up_no][1] = 0;
			}

			Utils.outprintln("ud:" + p_st_ud[act_no][p_up_no][0]);
		}
	}

	/**
	 * Builds an item-use message from template row param_i[10] of DB_ITEM_STR_M; item 2000 with
	 * light_size 1 uses row 1 instead.
	 */
	String getUseMsg(int sel, short[] param_i)
	{
		boolean end = false;
		String msg = "";
		MasterData masterData = MasterData.getInstance();


		short[] param_m = masterData.getNumParam(DB_ITEM_STR_M, param_i[10]);
		if (param_i[0] == 2000 && global.light_size == 1)
		{
			param_m = masterData.getNumParam(DB_ITEM_STR_M, 1);
		}

		// A template value above -1 in column 1 becomes a leading {5,3,n} macro line.
		if (param_m[1] > -1)
		{
			msg += "{5,3," + param_m[1] + "}\\n\r\n";
		}
		// Each later column names a DB_ITEM_STR entry whose column 1 picks the part: 0 fixed text,
		// 1 the item name, 2 the value param_i[4], 3 the status recovery line.
		for (int i = 2; i < param_m.length; i++)
		{
			if (!end)
			{
				short[] param_m2 = masterData.getNumParam(DB_ITEM_STR, param_m[i]);
				switch (param_m2[1])
				{
					case 0:
						msg += masterData.getDetail(DB_ITEM_STR, param_m[i])[0];
						break;
					case 1:
						msg += masterData.getName(param_i[0]);
						break;
					case 2:
						msg += param_i[4];
						break;
					case 3:
						// Case 3 adds nothing when sel is -1; otherwise it reports recovery if the
						// member is bleeding or burning, else entry 21's text, and either way
						// stops the later parts.
						if (sel != -1)
						{
							if (global.party.getBtst(sel, Global.ST_BURN) || global.party.getBtst(sel, Global.ST_BLOOD))
							{
								msg += global.party.getMemberName(sel) + "は状態異常から復帰した";
								end = true;
							}
							else
							{
								msg += masterData.getDetail(DB_ITEM_STR, 21)[0];
								end = true;
							}
						}
						break;
				}

				// A line break follows the third part, column 4.
				if (i == 4)
				{
					msg += "\r\n";
				}

			}
		}
		// The closing backslash-n marker and CRLF are added even when a part ended the message
		// early.
		msg += "\\n\r\n";

		Utils.outprintln("msg=" + msg);
		return msg;
	}




	/**
	 * Applies saved per-map overrides after a load. For each evt_tk entry keyed to this map whose
	 * character is present, the character's talk and event are backed up in h_data_bk and
	 * replaced; then saved object and background tiles are written back.
	 */
	void setHOData()
	{
		SaveData saveData = SaveData.getInstance();
		for (int i = 0; i < saveData.evt_tk.length; i++)
		{
			if (saveData.evt_tk[i][0] != 0)
			{
				boolean ok = false;
				int no = h_map_db.search(saveData.evt_tk[i][1]);
				if (saveData.evt_tk[i][0] == saveData.map_type * 100 + saveData.map_no)
				{
					if (no > -1)
					{
						ok = true;
					}

				}
				if (ok)
				{
					for (int j = 0; j < h_data_bk.length; j++)
					{
						if (h_data_bk[j][0] == -1)
						{
							h_data_bk[j][0] = (short) i;
							h_data_bk[j][1] = h_map_db.getTalk(no);
							h_data_bk[j][2] = h_map_db.getEvent(no);
							break;
						}
					}

					Utils.outprintln("■setHOData=" + saveData.evt_tk[i][2]);

					h_map_db.setQID(no, saveData.mqno);
					h_map_db.setTalk(no, saveData.evt_tk[i][2]);
					// Only talk ID 60 is also set as the event; any other talk clears the event to
					// -1.
					if (saveData.evt_tk[i][2] == 60)
					{
						h_map_db.setEvent(no, saveData.evt_tk[i][2]);
					}
					else
						h_map_db.setEvent(no, -1);

				}
			}

		}

		// Saved object tiles go to layer 1 and background tiles to layer 0, each only for active
		// entries on the current map type and number.
		for (int i = 0; i < saveData.obj_pos.length; i++)
		{
			if (saveData.obj_pos[i][0] == 1)
			{
				if (saveData.obj_pos[i][4] == saveData.map_type && saveData.obj_pos[i][5] == saveData.map_no)
				{
					map.setMapTip(1, saveData.obj_pos[i][1], saveData.obj_pos[i][2], saveData.obj_pos[i][3]);
				}
			}
		}
		for (int i = 0; i < saveData.bg_pos.length; i++)
		{


			if (saveData.bg_pos[i][0] == 1)
			{
				if (saveData.bg_pos[i][4] == saveData.map_type && saveData.bg_pos[i][5] == saveData.map_no)
				{
					map.setMapTip(0, saveData.bg_pos[i][1], saveData.bg_pos[i][2], saveData.bg_pos[i][3]);
				}

			}
		}



	}

	/**
	 * Loads quest state file sq_<id>_e for slot 1 or mq_<id>_e otherwise; only slot 0 also loads
	 * talk segment 1, so id 7 in slot 0 reads mq_7_e and mq_7_t100.
	 */
	public void loadQState(int id, int slot)
	{
		SaveData saveData = SaveData.getInstance();
		try
		{
			int no = id;
			byte[] data;
			Utils.outprintln("loadQState::no=" + no+"/slot="+slot,this);
			if (slot == 1)
			{
				data = P_CrWrapper.getByteData("sq_" + no + "_e");
			}
			else
			{
				data = P_CrWrapper.getByteData("mq_" + no + "_e");
			}

			saveData.loadMQSt(id, data, slot);


			String word;
			if (slot == 0)
			{
				word = P_CrWrapper.getString("mq_" + no + "_t100");
				global_talk[1] = Utils.parseString(word, '\t');
			}
		}
		catch (Exception e)
		{
			Utils.outprintln("×loadQState::err");
			e.printStackTrace();
		}
	}

	void loadQuestSet()
	{
	}

	void loadSHint(byte[] data)
	{
		int pos = 0;

		int m = data[pos++] & 0xFF;

	}

	/**
	 * Always PT_ZYUGO (9001), the first row of party_id.
	 */
	int getPlayerID()
	{
		return PT_ZYUGO;
	}

	/**
	 * Converts entry 0's pixel x to a 24-pixel tile, 240 giving 10; -30 is returned when no table
	 * is loaded.
	 */
	int getPX()
	{
		return ((h_map_db.x_tb != null) ? (h_map_db.x_tb[0] / 24) : -30);
	}

	int getPY()
	{
		return ((h_map_db.y_tb != null) ? (h_map_db.y_tb[0] / 24) : -30);

	}

	/**
	 * Equipment slot for an item: weapons use 0, defense its hundreds digit (6315 gives 3), and
	 * other kinds -1.
	 */
	int getEqNo(int item_id)
	{
		MasterData md = MasterData.getInstance();
		int type = md.getType(item_id);
		int no;
		if (type == DB_WEAPON)
		{
			no = 0;
		}
		else if (type == DB_DEFENSE)
		{
			int type_detail = ((item_id % 1000) / 100);
			no = type_detail;
		}
		else
		{
			no = -1;
		}
		return no;
	}

	int getMapTypeIndex(int type)
	{
		return type;
	}

	/**
	 * Draws param after a space, yellow when hparam is positive, red when negative and in the
	 * given color when zero.
	 */
	void drawParamMsg(Graphics g, int param, int hparam, int x, int y, int color)
	{
		String msg = "";
		int color2 = color;
		if (hparam >= 0)
		{

			if (hparam > 0)
			{
				color2 = P_CrWrapper.getColorOfRGB(255, 255, 0);

			}
			msg = " " + param;
		}
		else
		{
			color2 = P_CrWrapper.getColorOfRGB(255, 0, 0);
			msg = " " + param;
		}
		P_CrWrapper.drawStringShadow(g, msg, x, y, color2);
	}

	/**
	 * Returns {equipped params, new item params, differences} for comparing id against the actor's
	 * current gear. An empty slot leaves [0] null and puts the new item's own values in [2]; a
	 * non-equipment id leaves [2] all zeros and the other two null.
	 */
	short[][] getDfParam(int act_no, int id)
	{

		int eq_no = getEqNo(id);
		short[][] param = new short[3][];
		SaveData.getInstance();

		MasterData masterData = MasterData.getInstance();
		int type = MasterData.getType(id);
		param[2] = new short[5];
		if (eq_no > -1)
		{
			int idx = party.getIdx(act_no);


			if (party.p[idx].eq[eq_no] == 0)
			{
				param[1] = masterData.getNumParam(id);
				param[2][0] = param[1][3];
				param[2][1] = param[1][4];
				param[2][2] = param[1][5];
				param[2][3] = param[1][6];

				// The fifth compared value comes from column 8 for defense and column 7 otherwise.
				if (type == DB_DEFENSE)
				{
					param[2][4] = param[1][8];
				}
				else
				{
					param[2][4] = param[1][7];
				}


			}
			else
			{
				param[0] = masterData.getNumParam(party.p[idx].eq[eq_no]);
				param[1] = masterData.getNumParam(id);
				// Differences are new minus equipped: 30 over an equipped 22 gives 8.
				param[2][0] = (short) (param[1][3] - param[0][3]);
				param[2][1] = (short) (param[1][4] - param[0][4]);
				param[2][2] = (short) (param[1][5] - param[0][5]);
				param[2][3] = (short) (param[1][6] - param[0][6]);
				if (type == DB_DEFENSE)
				{
					param[2][4] = (short) (param[1][8] - param[0][8]);
				}
				else
				{
					param[2][4] = (short) (param[1][7] - param[0][7]);
				}


			}

		}
		return param;
	}

	/**
	 * Loads the two battle background layers once per request set by bt_load. An explicit
	 * battleField wins; map types 3 and 4 use map_gtype 1 to 4, other map_gtype values leave 0,
	 * and all other types use 4.
	 */
	void loadBattleData()
	{
		if (bt_load)
		{
			SaveData saveData = SaveData.getInstance();
			int tip_idx = 0;

			if (battleField > 0)
			{
				tip_idx = battleField;

			}
			else
			{

				switch (saveData.map_type)
				{
					case 3:
					case 4:
							switch (map_gtype)
							{
								case 1:
									tip_idx = 1;
									break;
								case 2:
									tip_idx = 2;
									break;
								case 3:
									tip_idx = 3;
									break;
								case 4:
									tip_idx = 4;
									break;
							}
						break;
					default:
						tip_idx = 4;
						break;
				}

			}


			bgid=(byte)(tip_idx);

			// 読み込めなければGC・待機を挟んで再試行
			imgBG[0] = P_CrWrapper.getImage("bf" + (tip_idx) + "_1");
			// A failed load is retried once after a GC and once more after Utils.sleep.
			if (imgBG[0] == null)
			{
				System.gc();

				imgBG[0] = P_CrWrapper.getImage("bf" + (tip_idx) + "_1");

				if (imgBG[0] == null)
				{
					Utils.sleep();

					imgBG[0] = P_CrWrapper.getImage("bf" + (tip_idx) + "_1");

				}

			}

			// The second layer follows the same three-try pattern; either image can still be null
			// after the last try.
			imgBG[1] = P_CrWrapper.getImage("bf" + (tip_idx) + "_2");
			if (imgBG[1] == null)
			{
				System.gc();
				imgBG[1] = P_CrWrapper.getImage("bf" + (tip_idx) + "_2");
				if (imgBG[1] == null)
				{
					Utils.sleep();
					imgBG[1] = P_CrWrapper.getImage("bf" + (tip_idx) + "_2");
				}
			}


			// Clearing bt_load makes later calls return at once until it is set again.
			bt_load = false;


			Utils.outprintln("★Canv::Thread::End");
		}
	}

	/**
	 * Copies column 0 of each party_id row, in row order, into the ID list loadMap gives to
	 * h_map_db.
	 */
	short[] replaceParty()
	{
		int ctr = 0;
		short[] pt_id = new short[party_id.length];
		Utils.outprintln("partycount:"+party.countMember());

		for (int i = 0; i < pt_id.length; i++)
		{
			pt_id[ctr++] = party_id[i][0];
		}
		return pt_id;
	}



	/**
	 * In dungeons, reads the layer 0 tile one row below the player, shifted by addx and addy, and
	 * sets the invisible or light flag for one of two tile values; both flags are cleared first so
	 * leaving the tile turns them off.
	 */
	void procSpMaptip(int map_type, int addx, int addy)
	{
		if (map_type == Map.MAP_DUNGEON)
		{
			int bunpu_id = map.getMapTip(0, getPX()+addx, getPY() + 1+addy);
			h_map_db.p_toumei_f = false;
			h_map_db.p_light_f = false;


			if (bunpu_id == 134)
			{
				h_map_db.p_toumei_f = true;
			}
			else if (bunpu_id == 179)
			{

				h_map_db.p_light_f = true;
			}
		}


	}

	void setacc(int act_no)
	{
		setacc(act_no, act_no);
	}

	/**
	 * money_acc and itemdrop_acc are always reset; the per-member rates only when all is true.
	 */
	void initacc(boolean all)

	{
		money_acc = 100;
		itemdrop_acc = 0;
		if (all)
		{
			for (int i = 0; i < hp_acc.length; i++)
			{
				hp_acc[i] = 100;
				jukuren_acc[i] = 0;
			}
		}

	}

	void setacc(int i, int act_no)
	{
	}


	/**
	 * Looks up the field image number (column 1) for a character ID; a negative or unknown ID
	 * gives -1, and 9004 gives 1.
	 */
	short getFieldGID(int p_id)
	{
		short id = -1;
		Utils.outprintln("p_id:" + p_id);
		if (p_id > -1)
		{
			for (int i = 0; i < party_id.length; i++)
			{
				if (party_id[i][0] == p_id)
				{
					Utils.outprintln("p_id" + party_id[i][1]);
					return party_id[i][1];
				}
			}
		}
		return id;
	}

	/**
	 * Returns column 2, the bust-up image number, the same way: 9004 gives 3.
	 */
	short getBustUpGIndex(int p_id)
	{
		short id = -1;
		Utils.outprintln("char_id:" + p_id);
		if (p_id > -1)
		{
			for (int i = 0; i < party_id.length; i++)
			{
				if (party_id[i][0] == p_id)
				{
					Utils.outprintln("p_id" + party_id[i][1]);
					return party_id[i][2];
				}
			}
		}
		return id;
	}

	/**
	 * Returns column 3, the level table number, the same way: 9004 gives 1.
	 */
	short getLvid(int p_id)
	{
		short id = -1;
		Utils.outprintln("char_id:" + p_id);
		if (p_id > -1)
		{
			for (int i = 0; i < party_id.length; i++)
			{
				if (party_id[i][0] == p_id)
				{
					Utils.outprintln("p_id" + party_id[i][0]);
					return party_id[i][3];
				}
			}
		}
		return id;
	}

	/**
	 * Darkens the 240x240 area with half-alpha black.
	 */
	public void backBlack(Graphics g)
	{
		g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0), 128);
		g.fillRect(0, 0, 240, 240);
	}

	static void drawStringCenter(Graphics g, String str, int x, int y, int w, int color)
	{
		P_CrWrapper.drawStringShadow(g, str, P_CrWrapper.getStrCenterX(g, str, w) + x, y, color);
	}

	/**
	 * Fills the cursor box bright red for the active layer and dark red otherwise, both half
	 * transparent.
	 */
	public void drawCurRect(Graphics g, int x, int y,int w, int h,int ly)
	{

		if (md_cur == ly)
		{
			g.setColor(P_CrWrapper.getColorOfRGB(235, 32, 32, 128));
		}
		else
		{
			g.setColor(P_CrWrapper.getColorOfRGB(125, 32, 32, 128));
		}
		g.fillRect(x, y, w, h);
	}
	// メッセージ設定
	void setSubTalk(int tkid,int sta){

		int id =  tkid;
		try {
			// The quest talk file is read and split on each call and sta picks the line; a missing
			// file or an index past the end only logs.
			String[] txt = Utils.parseString(P_CrWrapper.getString("sq_"+id+"_t100"), '\t');

			msg.readData(txt[sta]);
			cevt.initSCR();
			h_map_db.talk_f = true;

			msg.nextStr();
			cevt.procMacro(msg.search(1));
		}catch(Exception e){
			Utils.outprintln("▲setTalk::error");

		}
	}
	/**
	 * Only sets BLOOD and BURN bytes the party reports; bytes already set stay set.
	 */
	void loadBtst(){
		for (int i=0;i<party.countMember();i++){
			if (party.getBtst(i,ST_BLOOD)){
				p_st[i][ST_BLOOD] =1;
			}
			if (party.getBtst(i,ST_BURN)){
				p_st[i][ST_BURN] = 1;
			}
		}

	}

	/**
	 * Moves the light circle in dungeons when touth_flag is set by loadMap.
	 */
	public void setlight()
	{
		SaveData saveData = SaveData.getInstance();
		if (saveData.map_type == Map.MAP_DUNGEON && global.touth_flag)
		{

			int x_add=0;
			int y_add=0;
			// With pvw_f, the center is the player's map position less the scroll; otherwise it
			// starts from a fixed 120. Both add the move offset plus 12 and 24.
			if (h_map_db.pvw_f){
				x_add=global.h_map_db.x_tb[0]-saveData.mx;
				x_add+=global.h_map_db.mv_c_pos[0]+12;
				y_add=global.h_map_db.y_tb[0]-saveData.my;

				y_add+=global.h_map_db.mv_c_pos[1]+24;
			}else{
				x_add=120;
				x_add+=global.h_map_db.mv_c_pos[0]+12;
				y_add=120;
				y_add+=global.h_map_db.mv_c_pos[1]+24;

			}
			// The radius is 120 or 240, the values of light_r and light_r_touth.
			if (global.light_size==0)
			{
				global.map.setlight(x_add,y_add,120);
			}
			else
			{
				global.map.setlight(x_add,y_add,240);
			}

		}

	}
	/**
	 * Returns Utils.rand over 20 and 28, cast to a byte.
	 */
	public byte setenc(){
		return (byte)Utils.rand(20,28);
	}




	/**
	 * True when both coordinates lie in 0..240, ends included.
	 */
	public static boolean isCanvin(int x,int y){
		boolean flag=false;
		if(x<=240&&x>=0&&y<=240&&y>=0)flag=true;
		return flag;
	}
	public static boolean Ftouch(){   // タッチされていればフラグを下ろしてtrueを返す
		boolean flag=false;
		if(P_Canv.F_Touch) {
			P_Canv.F_Touch=false;
			flag=true;
		}

		return flag;
	}
	public boolean isgotouch(){   // go_touchの状態を返し、フラグを下ろす
		boolean flag=false;
		if(go_touch){
			flag=true;
		}
		go_touch=false;
		return flag;
	}
	/**
	 * Inclusive rectangle test: x 10 and w 20 accept tx from 10 to 30.
	 */
	public boolean isTouch(int tx, int ty, int x, int y, int w, int h)
	{


		return x <= tx && y <= ty &&
			x + w  >= tx && y + h   >= ty;
	}

	/**
	 * Counts entries greater than zero; zero and negative entries are not counted.
	 */
	public static int countmap(short[] map) {
		int count = 0;
		for (int i = 0; i < map.length; i++) {
			if (map[i] > 0) {
				count++;
			}
		}
		return count;
	}

}
