package mellevex.guns_trial_gp;

/**
 * Battle scene: the constructor loads images and builds the turn order, and next() picks the scene
 * that follows once nextScene is set.
 */
class SceneBattle extends Scene {

	static final short SKILL_EFF_DMG = 0;
	static final short SKILL_EFF_HEAL = 1;
	static final short SKILL_EFF_HEAL_MP = 2;
	static final short SKILL_EFF_ATKHOJO = 3;
	static final short SKILL_EFF_JAKUTEN = 4;
	static final short SKILL_EFF_WALL = 5;
	static final short SKILL_EFF_EHEAL = 10;
	private static final int bad_hit = 60;
	static final short ESKILL_DMG = 100;
	static final short ESKILL_DMG_POI = 110;
	static final short ESKILL_DMG_BLOOD = 111;
	static final short ESKILL_DMG_BURN = 112;
	static final short ESKILL_DMG_BLIND = 114;
	static final short ESKILL_DMG_PRI = 113;
	static final short ESKILL_DMG_FEAR = 115;
	static final short ESKILL_DMG_NOSKILL = 116;
	static final short ESKILL_DMG_SLEEP = 117;
	static final short ESKILL_DMG_STN = 118;
	static final short ESKILL_DMG_POI_BLD = 120;
	static final short ESKILL_DMG_POI_PRI = 121;
	static final short ESKILL_DMG_BLD_BUR = 122;
	static final short ESKILL_DMG_PRI_STN = 123;
	static final short ESKILL_DMG_BUR_PRI = 124;
	static final short ESKILL_DMG_ATKDOWN = 160;
	static final short ESKILL_DMG_DEFDOWN = 161;
	static final short ESKILL_DMG_SPDDOWN = 162;
	static final short ESKILL_DMG_HITDOWN = 163;
	static final short ESKILL_POI = 130;
	static final short ESKILL_BLOOD = 131;
	static final short ESKILL_BURN = 132;
	static final short ESKILL_PRI = 133;
	static final short ESKILL_BLIND = 134;
	static final short ESKILL_FEAR = 135;
	static final short ESKILL_PRI_FEAR = 140;
	static final short ESKILL_NOSKILL = 136;
	static final short ESKILL_SLEEP = 137;
	static final short ESKILL_STN = 138;
	static final short ESKILL_BADALL = 149;
	static final short ESKILL_ATKDOWN = 170;
	static final short ESKILL_DEFDOWN = 171;
	static final short ESKILL_SPDDOWN = 172;
	static final short ESKILL_HITDOWN = 173;
	static final short ESKILL_ALLDOWN = 174;
	static final short ESKILL_ATKUP = 180;
	static final short ESKILL_DEFUP = 181;
	static final short ESKILL_SPDUP = 182;
	static final short ESKILL_HITUP = 183;
	static final short ESKILL_ALLUP = 188;
	static final short ESKILL_MULTI = 201;
	static final short ESKILL_DMG_NODEF = 200;
	static final short ESKILL_HEAR = 190;
	static final short ESKILL_AUTOHEAR = 189;
	static final short ESKILL_BADSTHEAR = 191;
	static final short SKILL_DMG_NODEF = -2;
	static final short SKILL_HEAR = 1;
	static final short SKILL_BADSTHEAR = 2;
	static final short SKILL_BADSTHEAR2 = 3;
	static final short SKILL_BADSTHEAR3 = 4;
	static final short SKILL_POI = 10;
	static final short SKILL_PRI = 11;
	static final short SKILL_STONE = 20;
	static final short SKILL_ATKUP = 50;
	static final short SKILL_DEFUP = 51;
	static final short SKILL_SPDUP = 52;
	static final short SKILL_HITUP = 53;
	static final short SKILL_AVOUP = 54;
	static final short SKILL_ALLUP = 55;
	static final short SKILL_AUTOHEAR = 56;
	static final short SKILL_MULTI = -3;
	static final short SKILL_WEAKPOINT = -1;
	static final short SKILL_WALL_HEAL = 70;
	static final short SKILL_ATKDOWN = 60;
	static final short SKILL_DEFDOWN = 61;
	static final short SKILL_SPDDOWN = 62;
	static final short SKILL_HITDOWN = 63;
	static final short SKILL_AVODOWN = 64;
	static final short SKILL_BLIND = 15;
	/**
	 * FIRST_ATK and FIRST_ATK_Emy are cumulative thresholds on one roll. Below 15 the party
	 * strikes first, and 15 to 19 the enemies do, so the enemy window is only 5 values wide.
	 */
	static final byte FIRST_ATK = 15;
	static final byte FIRST_ATK_Emy = 20;

	static final short MN_INIT = 0;
	static final short MN_MENU = 1;
	static final short MN_P_TURN = 2;
	static final short MN_P_ATK_SKILL = 3;
	static final short MN_P_ATK_SKILL2 = 4;
	static final short MN_ITEM_SELECT = 6;
	static final short MN_ESC_FAILURE = 7;
	static final short MN_P_ATK = 8;
	static final short MN_P_ATK_DMG = 9;
	static final short MN_P_ATK_DEAD = 10;
	static final short MN_E_TURN = 11;
	static final short MN_E_ATK_SKILL = 12;
	static final short MN_E_ATK = 13;
	static final short MN_E_ATK_DMG = 14;
	static final short MN_E_ATK_DEAD = 15;
	static final short MN_GAMEOVER = 16;
	static final short MN_END = 17;
	static final short MN_LVUP0 = 19;
	static final short MN_W_LVUP_CHK = 22;
	static final short MN_W_LVUP1 = 23;
	static final short MN_SHUTDOWN = 24;
	static final short MN_SHUTDOWN2 = 25;
	static final short MN_EQUIP_SELECT = 26;
	static final short MN_E_STUP = 27;
	static final short MN_ITEM_P_SELECT = 40;
	static final short MN_P_ATK_SKILL_SELECT = 41;
	static final short MN_P_RELOAD = 42;
	static final short MN_P_WCHANG = 43;
	static final short MN_P_ST_END = 60;
	static final short MN_E_ST_END = 61;
	static final short MN_F_MSG = 62;
	static final short MN_ITEM = 100;
	static final short MN_MAGIC = 101;
	static final short MN_REPORT = 102;
	static final short MN_SKILL_LVUP2 = 103;
	static final short MN_P_SELECT = 104;
	static final short MN_TUTORIAL = 106;
	static final short MN_DEF = 120;

	private static final int CUTIN_MAX = 8;
	static final int P_IMG_W = 80;
	static final int P_IMG_H = 60;

	static int e_atk_anim_max;

	static final byte P_DMG_KAIFUKU = 2;
	static final byte P_DMG_CRITICAL = 1;
	static final byte P_DMG_NORMAL = 0;
	static final byte P_DMG_COUNTER = -3;
	static final byte P_DMG_MISS = -2;
	static final byte P_DMG_TAISEI = 3;
	static final byte P_DMG_NOTARGET = -4;
	static final byte P_DMG_NODISP = -1;

	static final byte nturn = 5;

	int sys_turn = 0;

	static final int Bad_hit = 50;
	static final int WALL_HP = 10;

	short select_cur = 0;
	short item_cur = 0;
	private int select;

	private static final String[] menu_map = new String[] {"スキル","道具","逃走"};

	byte kenlv;

	Image[] imgPlayer;
	Image[] imgPlayer_Sub;
	Image[] imga;

	static final short PLAYER_X = 66;

	Image[] imgNum = new Image[6];
	Image[] imgAtk = new Image[4];
	Image[] imgGUI = new Image[12];
	Image[] imgwall = new Image[4];
	Image[] img_s = new Image[2];
	Image himg;
	int atk_cnt = 0;
	int atk_dmg_cnt = 0;
	byte p_atk_dir = ATK_DIR_NONE;
	byte p_anim_dmg = 0;
	byte p_anim_dmg_max = 5;
	private static final int MN_P_SNIPING = 121;
	private static final int MN_P_EX_ATK = 122;
	private int no_shot;
	static final int Walldmg = 500;
	boolean choken = false;
	boolean sceneJump = false;
	int wait = 0;
	boolean auto_heal = false;

	short cutin_cnt;
	boolean doku_dmg;
	int e_atk;

	short[] ken_list;
	short[] sk_list;
	int ken_use;
	int skill_chk_idx;
	int skill_se;
	int skill_eff;
	int skill_mn_cur;

	int lvup_num;
	int lv_up_no;
	short[] lvup_param;
	int lvup_skill_id;
	short sel_wtype;

	/**
	 * Turn slots below the party count are members and the rest are enemies, so slot i maps to
	 * enemy i minus the party count. The +3 leaves room for up to three enemies.
	 */
	short[] at_no = new short[gb.party.countBTMember() + 3];
	short[] at_gage = new short[gb.party.countBTMember() + 3];
	short[] at_sp = new short[gb.party.countBTMember() + 3];
	byte emy_no = -1;
	int p_dmg[] = new int[gb.party.countBTMember()];
	byte p_dmg_type[] = new byte[gb.party.countBTMember()];

	static final byte ATK_DIR_SELECT = 0;
	static final byte ATK_DIR_UP = 1;
	static final byte ATK_DIR_DOWN = 2;
	static final byte ATK_DIR_LEFT = 3;
	static final byte ATK_DIR_RIGHT = 4;
	static final byte ATK_DIR_NONE = -1;

	static final int AT_NO_NONE = -1;
	static final int AT_NO_PLAYER = 100;
	int ani_no = 0;
	boolean lvup[] = new boolean[6];
	int lvup_no = 1;
	int skill = 0;

	int s_cnt_max = 0;
	int skill_up_st = 0;

	byte e_atk_num = -1;
	int e_atk_hosei2 = 100;
	int e_atk_hosei = 0;
	byte e_stup;
	boolean e_skill = false;
	byte ken_num = 0;

	int chouken_id = -1;

	byte counter_eno = -1;
	int skill_hit = 0;
	Image e_bst;
	byte ebsty_pos = 0;
	boolean bst_f = false;
	byte exit_turn = gb.bt_exit_turn;
	byte pcomand = -1;
	short skill_type = 0;
	byte ef_id = 0;
	EfManager batef = new EfManager();
	int ld = 0;
	int err_no = 0;

	short[][] pos = new short[gb.party.countBTMember()][2];
	Weapon[] p_weapon;
	private int p_no = 0;
	private byte[] p_stcount = new byte[gb.party.countBTMember()];
	private boolean konran_flag = false;

	boolean counter_f = true;
	byte counter_type = -1;
	byte me_sel = 0;

	private int t_pl = -1;
	private byte[] def_flag = new byte[gb.party.countBTMember()];
	byte ex_atk = 0;

	byte[] reload = new byte[gb.party.countBTMember()];
	/**
	 * The constructor indexes this by party member, so the party must have at most four members.
	 */
	byte reload_flag[] = new byte[4];

	private int atk_skill = -1;
	int skill_time = 0;

	LvData lv = LvData.getInstance();
	byte bad_st_dmg = 0;
	byte bad_st = 0;
	int bad_at_gage = 0;
	int wall_hp = WALL_HP;
	int wall_id = 0;
	byte first_pt = 0;
	boolean w_lvup[] = new boolean[gb.party.countBTMember()];
	int atk_bul = 0;

	private int dmg_type = 0;
	private boolean ishit = false;
	private byte tu_no = -1;
	private byte tuto_no = -1;
	byte touch = 0;
	int weak_count = 0;
	byte ex_param[] = new byte[3];

	byte t_ok_flag = 0;

	byte ex_talk = 0;
	byte ex_talk_type = 0;
	byte auto_no;
	boolean auto;
	Image imgsel;
	short trophy[];
	boolean trophy_flag[];

	static final short MN_P_MISS = 105;

	byte counter_dir;
	private String[][] tu_str;
	Sight s;

	private static final int GUARD_POINT = 50;

	public SceneBattle() {

		p_weapon = new Weapon[gb.party.countBTMember()];
		// Debug skip: nextScene 0 sends next() straight to the post-battle path.
		if(gb.dbg_bt_skip == 1){
			nextScene = 0;
		}
		long sav[] = { 0x38, 0x3e, 0x4c };
		
		auto_no = -1;
		auto = false;

		gb.bt_first = false;
		wall_id = 0;

		System.gc();
		
		// パーティメンバーのステータス初期化
		for (int i = 0; i < gb.party.countBTMember(); i++) {

			at_no[i] = AT_NO_PLAYER;
			at_gage[i] = 0;
			// A weapon whose param 100 is zero starts the battle flagged for reload.
			if (gb.party.getWeapon(i, 0).getParam(100) == 0)
				reload_flag[i] = 1;
			Utils.outprintln("reload_flag[" + i + "]" + reload_flag[i]);

			for (int j = 0; j < gb.p_st_ud[i].length; j++) {
				gb.p_st_ud[i][j][0] = 100;
				gb.p_st_ud[i][j][1] = 0;
			}

		}

		gb.initacc(true);
		gb.initst(0);
		gb.initst(1);
		gb.initst(2);
		gb.loadBtst();
		gb.setacc(0);
		
		try {

			if(gb.dgb_pty_id > -1){
				gb.pty_id = gb.dgb_pty_id;
			}
			gb.emy.init(0);
			Utils.outprintln("BatBGM:"+gb.battleBGM);
			cw.playBGM(0, gb.battleBGM);
			changeMode(MN_INIT, true, -1);

			// Enemy slots past emy_num get -1, so they hold no enemy.
			for (int i = gb.party.countBTMember(); i < at_no.length; i++) {
				if(i < gb.emy.emy_num + gb.party.countBTMember()){
					at_no[i] = gb.emy.getno(i - gb.party.countBTMember());
				}else{
					at_no[i] = -1;
				}

				at_gage[i] = 0;
			}

			// Index 2 is never loaded and stays null, so drawing code must not use imgGUI[2].
			for(int i = 0;i < imgGUI.length;i++){
				if(i != 2){
				imgGUI[i] = P_CrWrapper.getImage("bg" + i);
				}
			}

			// Backgrounds 4 and up reuse wall set 2. For example, bgid 5 loads wall2_1 to wall2_4.
			int wallno = gb.bgid;
			if(wallno >= 4){
				wallno = 2;
			}

			for(int i = 0;i < imgwall.length;i++){
				imgwall[i] = P_CrWrapper.getImage("wall"+wallno+"_" + (i + 1));
			}

			for (int i = 0; i < imgNum.length; i++){
				imgNum[i] = P_CrWrapper.getImage("bn" + i);
			}

			for (int i = 0; i < imgAtk.length; i++){
				imgAtk[i] = P_CrWrapper.getImage("ba" + i);
			}

			img_s[0] = P_CrWrapper.getImage("s1");
			img_s[1] = P_CrWrapper.getImage("s2");

			imgsel = P_CrWrapper.getImage("bt_sel");

			gb.emy.setTrophy(-1);
			trophy = gb.emy.getTrophys();
			trophy_flag = new boolean[trophy.length];

			procAtGage();

			gb.fd.set(2, -1,1);

			exit_turn = gb.bt_exit_turn;

			// Only three positions are set, so the party needs at least three members. A smaller
			// party throws here, and the catch skips the rest of setup.
			pos[0][0] = 0;
			pos[0][1] = 180;
			pos[1][0] = 80;
			pos[1][1] = 180;
			pos[2][0] = 160;
			pos[2][1] = 180;

			counter_dir = -1;
			counter_f = true;

			batef.setEfdeta(200);

			if(sd.ctl_f == 0){

				first_pt = 0;

				// This check runs before the promotion below. A value of 1 becomes 2 now but
				// forces the opening message only in a later battle.
				if(sd.deep_enc == 2){
					first_pt = -1;
					wait = 20;
					changeMode(MN_F_MSG, true, -1);
				}

				if(sd.deep_enc == 1){
					sd.deep_enc = 2;
				}

				// The random first strike is rolled only when deep_enc is 0 outside battle_q. It
				// never happens in the tutorial, since this block needs ctl_f 0.
				if(sd.deep_enc == 0 && !gb.battle_q){
					// Random first strike: the party may start with full gauges, or the enemies may
					int rand = Utils.rand(100, 0);
					if(rand < FIRST_ATK){
						for(int i = 0;i < gb.party.countBTMember();i++){
							at_gage[i] = 100;
						}
						first_pt = 1;
					}else if(rand < FIRST_ATK_Emy){
						// An enemy first strike cannot happen twice running. With bat_flag already
						// 2, the roll is spent resetting it to 0, and neither side gets the
						// opening.
						if(gb.bat_flag != 2){
							gb.bat_flag = 2;
							for(int i = gb.party.countBTMember();i < at_no.length;i++){
								at_gage[i] = 100;
							}
							first_pt = 2;
							// An enemy opening also starts the wall at zero HP.
							wall_hp = 0;
						}else{
							gb.bat_flag = 0;
						}
					}
					if(first_pt > 0){
						wait = 20;
						changeMode(MN_F_MSG, true, -1);
					}
				}
			}
			// This spins until gb.bt_load is cleared elsewhere. The Sight and the enemy drawing
			// below need the load finished, and the constructor never returns if the flag stays
			// set.
			while(gb.bt_load) {}
			s = new Sight();
			for(int i = 0;i < gb.emy.emy_num;i++){
				gb.emy.drawUpSn(s.g[i], i, false);
			}

				setDebug(Global.debug);

				wnd.m_wtype = 0;

				for(int i = 0;i < w_lvup.length;i++)
					w_lvup[i] = false;

				tu_no = -1;

				// Tutorial setup uses fixed weapon params. Member 0 gets zero in param 100 and is
				// flagged for reload, matching the rule in the member loop.
				if(sd.ctl_f == 1){
					tu_no = 1;
					tuto_no = 0;
					String tu_name[] = Utils.parseString(P_CrWrapper.getString("tu"), '\t');

					tu_str = new String[tu_name.length][];

					for(int i = 0;i < tu_str.length;i++){

						tu_str[i] = Utils.parseString(tu_name[i], "\\n");

					}
					gb.party.getWeapon(0, 0).setParam(111, 0);
					gb.party.getWeapon(1, 0).setParam(111, 0);
					gb.party.getWeapon(2, 0).setParam(111, 100);

					gb.party.getWeapon(0, 0).setParam(100, 0);
					gb.party.getWeapon(1, 0).addParam(100, 100);
					reload_flag[0] = 1;
					gb.party.getWeapon(2, 0).addParam(100, 100);
				}
				if(gb.battle_q)
					gb.bt_esc_f = 0;

				return;
		} catch (Exception e) {
			e.printStackTrace();
			Utils.outprintln("Battle::err e=" + e.toString());
		}

	}
	
	@Override
	Scene next() {
		switch (nextScene) {
		case 0:
			int bgm = gb.bt_af_bgm;	
			// パーティのステータスを更新する
			for (int i = 0; i < gb.party.countBTMember(); i++) {

				// A member whose param 203 is zero or below leaves the battle with it set to 1.
				if (gb.party.getParam(i, 203) <= 0) {
					gb.party.setParam(i, 203, 1);
				}

				if(gb.p_st[i][1] > 0){
					gb.party.setBtst(i, (byte) 1, false);
				}else{
					gb.party.setBtst(i, (byte) 1, true);
				}
				if(gb.p_st[i][2] > 0){
					gb.party.setBtst(i, (byte) 2, false);
				}else{
					gb.party.setBtst(i, (byte) 2, true);
				}
			}

			for(int i = 0;i < gb.party.countBTMember();i++){
				// A refill happens only when the stock stays above zero afterwards. With 10 in
				// stock, a need of 10 is skipped and a need of 4 leaves 6.
				if(sd.bullet > 0){
				int bul_num = gb.party.getWeapon(i, 0).getbul();
				if(sd.bullet - bul_num > 0){
					sd.bullet -= bul_num;
					gb.party.getWeapon(i, 0).addParam(100, bul_num);
				}
				}
			}

			sn = new SceneMain();
			// -2 means take the current field BGM. Any value below -1 after that plays nothing,
			// though the old track is stopped either way.
			if (bgm == -2) {
				bgm = gb.getBGM();
			}
			cw.stopSound(0);
			if(bgm > -1){
				cw.playBGM(0, bgm);
			}

			// These are reset so the next battle starts with default flags, BGM 13 and no
			// tutorial.
			gb.battle = true;
			gb.battle_q = false;
			gb.battleBGM = 13;
			sd.ctl_f = 0;
			sd.addbt();
			break;
		case 1:
			gb.battle_q = false;
			sn = new SceneTitle();
			break;

		// Any other nextScene value keeps this scene running.
		default:
			sn = this;
		}
		return sn;
	}


}
