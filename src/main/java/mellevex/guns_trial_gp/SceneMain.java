package mellevex.guns_trial_gp;

/**
 * Main field and city scene. The constructor picks the starting mode from how the scene was
 * entered: from the title, or otherwise with a pending talk or drop. next() hands off to battle or
 * title.
 */
class SceneMain extends Scene {
   static final short But_buy = 20;
   static final byte MAP_LOAD_FILL = 2;
   static final byte MAP_LOAD_FIN = 3;
   static final byte MAP_LOAD_FOUT = 1;
   static final byte MAP_LOAD_NONE = 0;
   static final short MN_ALERT_MSG = 322;
   static final short MN_BACK_CHK = 500;
   static final short MN_BULLET = 220;
   static final short MN_CHOICE = 148;
   static final short MN_CITY = 8;
   static final short MN_CITY_CHECKROOM = 161;
   static final short MN_CITY_CHECKROOM_ITEM = 232;
   static final short MN_CITY_CHECKROOM_ITEM_FILL = 332;
   static final short MN_CITY_CHECKROOM_WEAPON = 233;
   static final short MN_CITY_CHECKROOM_WEAPON_SEL = 329;
   static final short MN_CITY_QUEST_YorN = 231;
   static final short MN_CITY_RLD = 170;
   static final short MN_CITY_RLD_END = 250;
   static final short MN_CITY_RLD_END2 = 251;
   static final short MN_CITY_RLD_END3 = 252;
   static final short MN_CITY_RLD_ENTER = 171;
   static final short MN_CITY_RLD_GIFT = 253;
   static final short MN_CITY_SPACE = 160;
   static final short MN_CONFIG = 207;
   static final short MN_CONFIG_BTSP = 306;
   static final short MN_CONFIG_BTSP_SC = 355;
   static final short MN_CONFIG_L = 304;
   static final short MN_CONFIG_L_SC = 353;
   static final short MN_CONFIG_MV = 301;
   static final short MN_CONFIG_MV_SC = 350;
   static final short MN_CONFIG_SB = 302;
   static final short MN_CONFIG_SB_SC = 351;
   static final short MN_CONFIG_SS = 303;
   static final short MN_CONFIG_SS_SC = 352;
   static final short MN_CONFIG_TEXT = 305;
   static final short MN_CONFIG_TEXT_SC = 354;
   static final short MN_CUSTOM_SHOP = 102;
   static final short MN_CUSTOM_SHOP_PL_SEL = 229;
   static final short MN_CUSTOM_SHOP_REPAIR = 230;
   static final short MN_CUSTOM_SHOP_REPAIR_PLSEL = 324;
   static final short MN_CUSTOM_SHOP_REPAIR_PLSEL_YorN = 421;
   static final short MN_CUSTOM_SHOP_SEL = 323;
   static final short MN_CUSTOM_SHOP_SEL_YorN = 420;
   static final short MN_DIV_C_QUEST = 310;
   static final short MN_DIV_QUEST = 206;
   static final short MN_DOOR_NG = 225;
   static final short MN_DOOR_OPEN_ANI = 236;
   static final short MN_DOOR_YorN = 235;
   static final short MN_ED_TITLE = 149;
   static final short MN_END = 208;
   static final short MN_END_CHK = 131;
   static final short MN_END_DLCONF_FADE = 132;
   static final short MN_END_LOAD = 140;
   static final short MN_END_NEXT = 130;
   static final short MN_END_TITLE = 309;
   static final short MN_EQUIP = 300;
   static final short MN_EQUIP_BULLET = 411;
   static final short MN_EQUIP_DEF_ARMOR = 413;
   static final short MN_EQUIP_DEF_HEAD = 412;
   static final short MN_EQUIP_FULL = 321;
   static final short MN_EQUIP_PLAYER = 205;
   static final short MN_EQUIP_WEAPON = 410;
   static final short MN_FIELD = 10;
   static final short MN_FILL_MAP = 212;
   static final short MN_GUILD = 146;
   static final short MN_HELP = 340;
   static final short MN_HELP_SEL = 210;
   static final short MN_HOLLTAKARA_FULL = 224;
   static final short MN_HOLLTAKARA_GET = 223;
   static final short MN_INIT = 0;
   static final short MN_ITEM = 201;
   static final short MN_ITEM_CHOICE = 408;
   static final short MN_ITEM_SELECT = 314;
   static final short MN_ITEM_USE = 409;
   static final short MN_ITEM_YorN = 430;
   static final short MN_MAGIC = 209;
   static final short MN_MAGIC_CHOICE = 414;
   static final short MN_MAGIC_SELECT = 315;
   static final short MN_MAGIC_USE = 415;
   static final short MN_MAP = 401;
   static final short MN_MAP_NAME = 3;
   static final short MN_MENU = 180;
   static final short MN_MENU_LIB = 211;
   static final short MN_MENU_LIB_ENEMY = 313;
   static final short MN_MENU_LIB_WEAPON = 312;
   static final short MN_MENU_QUEST_MAIN = 307;
   static final short MN_MENU_QUEST_SUB = 308;
   static final short MN_MOVE = 1;
   static final short MN_OP = 5;
   static final short MN_QUEST = 234;
   static final short MN_Q_ITEM_MAX = 290;
   static final short MN_Q_ITEM_MAX_YorN = 390;
   static final short MN_SAVE = 123;
   static final short MN_SCENE_MOVE = 153;
   static final short MN_SHOP = 101;
   static final short MN_SHOP_BUY = 226;
   static final short MN_SHOP_BUY_FULL = 320;
   static final short MN_SHOP_BUY_WEAPON_PLSEL = 327;
   static final short MN_SHOP_BUY_WEAPON_PLSEL_YorN = 422;
   static final short MN_SHOP_BUY_YorN = 325;
   static final short MN_SHOP_SELL = 227;
   static final short MN_SHOP_SELL_YorN = 326;
   static final short MN_SHOP_Weapon_BUY_NUMSET = 331;
   static final short MN_SHOP_Weapon_SELL = 228;
   static final short MN_SHOP_Weapon_SELL_NUMSET = 330;
   static final short MN_SHOP_Weapon_SELL_YorN = 328;
   static final short MN_SKILL = 203;
   static final short MN_STATE = 311;
   static final short MN_STATE_DIV = 202;
   static final short MN_TAKARA_FULL = 222;
   static final short MN_TAKARA_GET = 221;
   static final short MN_TALK = 100;
   static final short MN_TALK_BOM = 241;
   static final short MN_TRI_END = 181;
   static final short MN_TRI_END2 = 182;
   static final short MN_TUTORIAL = 240;
   static final short MN_VAL_ITEM = 200;
   static final short MN_YADO = 126;
   static final short MN_YADO_END = 127;
   static final short MN_YADO_END2 = 128;
   static final short MN_YADO_END3 = 129;
   static final int PX = 120;
   static final int PY = 120;
   static final short RLD_MONEY = 500;
   private static final byte RLD_Q_STA_LV = 5;
   static final byte enc_li_add = 11;
   int[] Sub;
   int alert_type;
   short back_chk_f;
   short back_chk_n;
   Image e_img;
   int end_wait;
   int eq_cur;
   short[] eq_list;
   int ex_next;
   short[] gu_list;
   Image himg;
   String[] htxt;
   int item_type;
   boolean item_use_f;
   int item_use_type;
   int ken_use;
   short[] list;
   int m_diffx;
   int m_diffy;
   int m_num;
   int m_tipx;
   int m_tipy;


    boolean map_fede = false;
   boolean menu_f;
   int mn_cur;
   int mn_cur2;
   int mn_cur_3;
   int mn_max;
   int mn_view_idx;
   boolean no_field;
    
    int now_f_type     = 2;
   boolean op_skip;
   boolean q_load;
   int qst_mn_cur;
   int rank_cur;
   byte ren_next;
   byte[] repair_list;
   int ret_mode;
   short[] shop_List;
   int shop_mn_cur;
   int sk_cur;
   short[] sk_list;
   int skill_mn_cur;
   int src_cur;
   int t_id;
   int t_type;
   short[] talk_no;
   short[] talk_num;
   String[][] tu_str;
   int wait;
   int[] warp_list;
   final int RLD_MODE_IN = 0;
   final int RLD_MODE_SL = 1;
   final int RLD_MODE_OUT = 2;
   final int RLD_MODE_SL_END = 3;
   final int RLD_MODE_ENT = 4;
   final int RLD_MODE_P_GET = 5;
   final int RLD_TALK_BF = 50;
   boolean walk = false;
   int warp = 0;
   int map_ptn = 0;
   boolean fch_mem = false;
   int map_nm_wait = 0;
   boolean h_mv_f = false;
   boolean map_jump = false;
   boolean geneSuishou = false;
   boolean ending = false;
   boolean SceneSwitch = false;
   int map_load = 0;
   int[] next_map = new int[5];
   int mn_view = 0;
   int mn_eq_plcur = 0;
   int eq_no_cur = 0;
   int world_no_sel = 0;
   boolean ed_f = false;
   int holl_st = 0;
   int t_item = 0;
   int[] bk_data = new int[5];
   int mvng_tk = -1;
   int enc_dfx = 0;
   int enc_dfy = 0;
   int sq_dg = -1;
   int sq_h_no = -1;
   boolean to_title = false;
   boolean bed = false;
   short getskillid = 0;
   short next_mode = 0;
   private int[] custom_lv = new int[4];
   private int[] custom_lv_max = new int[4];
   byte talk_flag = 0;
   short talk_qno = 0;
   short qid = 0;
   int obj_hit_id = -1;
   private boolean q_end = false;
   Image[] butimg = new Image[5];
   short e_img_no = 0;
   byte lib_menu = 0;
   short a_count = 0;
   short[] hear_point = new short[4];
   int[] cus_money = new int[3];
   private Image imgBT = P_CrWrapper.getImage("bg3");
   byte[] next_data = new byte[3];
   int[] qend_item_id = new int[2];
   int[] del_item_id = new int[2];
   int ren_no = 0;
   boolean minimap = false;
   int gu_max = 0;
   int gu_no = 0;
   byte warp_no = 0;
   int f_no = 0;
   int menu = 0;
   int menu_no = 0;
   boolean draw_room = false;
   byte[] city_count = new byte[2];
   boolean st_sel = false;
   byte tuto = 0;
   byte rld_talk_count = 0;
   byte touch_flag = 0;
   byte gift_no_flag = 0;
   boolean go_back = false;
   boolean move_go = false;
   int item_use = 0;
   int city_type;
   Image bomb;

   public SceneMain() {
      boolean opflag = false;
      this.q_end = false;
      Utils.sleepTimeMax = 56L;
      gb.msg.init();
      gb.p_walk = 0;
      gb.battleField = 0;
      this.item_use = 0;
      gb.cevt.proc_holl = false;
      gb.bt_exit_turn = -1;
      gb.bt_no_hit_f = false;

      // Index 0 stays null; only images rb1 to rb4 are loaded.
      for(int i = 1; i < this.butimg.length; ++i) {
         this.butimg[i] = P_CrWrapper.getImage("rb" + i);
      }

      if (gb.title) {
         // The opening forces map 0 of type 3 and sets q_db_f[1] to 2 instead of resuming a quest.
         if (gb.opening) {
            opflag = true;
            sd.map_no = 0;
            sd.map_type = Map.MAP_DUNGEON;
            sd.q_db_f[1] = 2;
            this.setDebug(false);
            gb.opening = false;
            Utils.outprintln("sd.map_type:" + sd.map_type);
         } else {
            this.setDebug(false);
            // Continuing a game restarts the current main quest only when its flag is 2.
            if (sd.q_db_f[sd.mqno] == 2) {
               this.startQuest(sd.mqno, 0, false);
            }
         }

         gb.title = false;
         // The lookup key is map_type * 100 + map_no, so type 2, map 15 gives 215. Keys stay
         // distinct only while map_no is below 100.
         short[] param = mst.getNumParam_key(Global.DB_MAP, sd.map_type * 100 + sd.map_no, 1, 0);
         // Type 1 maps start in MN_CITY (8) without setlight or pvw_f. Every other type starts in
         // MN_MOVE (1).
         if (sd.map_type == Map.MAP_CITY) {
            gb.loadMap(1, sd.map_no, sd.p_dir, param);
            // During the opening no BGM is started here.
            if (!opflag) {
               cw.playBGM(0, gb.getBGM());
            }

            this.changeMode(8, true,  -1);
            Utils.outprintln("op:" + gb.opening);
         } else {
            gb.loadMap(sd.map_type, sd.map_no, sd.p_dir, param);
            gb.setlight();
            gb.h_map_db.pvw_f = true;
            if (!opflag) {
               cw.playBGM(0, gb.getBGM());
            }

            this.changeMode(1, true,  -1);
         }

         gb.cevt.initSCR();
         // This runs after initSCR, so the opening re-enters MN_MOVE with city_type reset to 0.
         if (opflag && sd.map_type == Map.MAP_DUNGEON) {
            this.city_type = 0;
            this.changeMode(1, true,  -1);
         }
      } else {
         if (sd.map_type == Map.MAP_CITY) {
            this.changeMode(8, true,  -1);
         } else {
            this.changeMode(1, true,  -1);
         }

         // A pending talk replaces the base mode set just above with MN_TALK (100). The base mode
         // is still set first.
         if (gb.bt_talk_id > -1) {
            this.changeMode(100, true,  -1);
            // talk ids from 1000 up belong to sub quests
            if (gb.bt_talk_id >= 1000) {
               int talk = gb.bt_talk_id;
               short qno = (short)(talk - 1000);
               // Row match on columns 1, 2 and 5: sub quest number, its current flag, and the map
               // key built as in the title branch.
               int[] param = new int[]{qno, Global.sq_db.sq_f[qno], sd.map_type * 100 + sd.map_no};
               int[] cols = new int[]{1, 2, 5};
               Utils.outprintln("talk:" + talk);
               short[] param1 = mst.getNumParam_key_and(Global.DB_Q2, param, cols, 0);
               // The flag is overwritten from column 10 of the matched row before setSubTalk uses
               // column 12.
               Global.sq_db.sq_f[talk - 1000] = (byte)param1[10];
               Utils.outprintln("flag:" + param1[10]);
               this.setSubTalk(talk - 1000, param1[12], 0);
               // Flag 101 pays the sub quest rewards from table 19.
               if (Global.sq_db.sq_f[talk - 1000] == 101) {
                  int[] param4 = mst.getNumParam4(Global.DB_Q, qno);
                  // A negative entry is money of that size, added with 9999999 as the bound, so
                  // -300 adds 300. Otherwise the entry is an item id.
                  if (param4[0] < 0) {
                     sd.p_money = Utils.addVal(sd.p_money, -param4[0], Global.MONEY_MAX);
                  } else if (!sd.addItem(param4[0])) {
                     this.qend_item_id[0] = param4[0];
                     gb.cevt.talk_af = CtmEvent.TALK_AF_QUEST_ITEM_MAX;
                  }

                  // The second reward slot is skipped when it is 0. The first slot is always
                  // processed.
                  if (param4[1] != 0) {
                     if (param4[1] < 0) {
                        sd.p_money = Utils.addVal(sd.p_money, -param4[1], Global.MONEY_MAX);
                     } else if (!sd.addItem(param4[1])) {
                        this.qend_item_id[1] = param4[1];
                        gb.cevt.talk_af = CtmEvent.TALK_AF_QUEST_ITEM_MAX;
                     }
                  }
               }
            } else {
               gb.setTalk(gb.bt_talk_id, null);
            }

            // Cleared so the same talk is not started again on the next entry.
            gb.bt_talk_id = -1;
         } else {
            // -2 means no talk, only a map refresh. dropID[0] is reset to -1 so the drop is
            // applied once.
            if (gb.bt_talk_id == -2) {
               if (gb.dropID[0] > 0) {
                  gb.h_map_db.dropID(gb.dropID[0]);
                  gb.dropID[0] = -1;
               }

               gb.setHOData();
               gb.h_map_db.reload();
               gb.bt_talk_id = -1;
            }

            gb.cevt.initSCR();
            this.changeMode(1, true,  -1);
         }
      }

      // These run on every entry path, after the mode has been chosen.
      this.conv_hasiset();
      this.conv_mappos();
      gb.cevt.initSCR2();
      // setMBoster runs only when a party id is set. Both ids are then reset, so it cannot repeat
      // on the next entry.
      if (gb.pty_id != -1) {
         Global.sq_db.setMBoster();
      }

      Global.sq_db.mb_id = -1;
      gb.pty_id = -1;
      gb.bt_esc_f = 2;
      gb.bt_af_bgm = -2;
      gb.fd.set(2,  -1, 1);
      this.bomb = P_CrWrapper.getImage("be20");
   }

   @Override
   Scene next() {
      switch(this.nextScene) {
         case 0:
            byte dbg_bt_scn = gb.dbg_bt_scn;
            this.sn = new SceneBattle();
            // dropID[1] is applied when leaving for battle, then reset to -1 so it is applied
            // once.
            if (gb.dropID[1] > 0) {
               gb.h_map_db.dropID(gb.dropID[1]);
               gb.dropID[1] = -1;
            }
            break;
         case 1:
            this.sn = new SceneTitle();
            break;
         // Any other value keeps this scene running.
         default:
            this.sn = this;
      }

      return this.sn;
   }

	@Override
	void changeMode(int mode, boolean reset, int p_se){

		int max = 0;
		String[] keyStr = new String[]{"",""};
		int page_max = -1;
		boolean wide = false;
		short[] pp;
        int i;
        Weapon wpn;
        int cnt  = 0;
        int list_cnt = 0;
        int world_max = 0;
        int mon_cnt = 0;

		P_CrWrapper.getColorOfRGB(255,255,255);

		go_back = false;

		menu_f = true;

		super.changeMode(mode, reset, p_se);		// Scene
		// Only sets the right key label; the per-mode counts come from the next switch, so a mode
		// can appear in both.
		switch(mode){
		case 101:
		case 102:
		case 126:
		case 146:
		case 160:
		case 161:
		case 170:
		case 171:
		case 180:
		case 200:
		case 201:
		case 202:
		case 203:
		case 205:
		case 206:
		case 207:
		case 209:
		case 210:
		case 211:
		case 212:
		case 226:
		case 227:
		case 228:
		case 229:
		case 230:
		case 232:
		case 233:
		case 300:
		case 301:
		case 302:
		case 303:
		case 304:
		case 305:
		case 306:
		case 307:
		case 308:
		case 311:
		case 312:
		case 314:
		case 323:
		case 324:
		case 325:
		case 326:
		case 327:
		case 328:
		case 329:
		case 330:
		case 331:
		case 340:
		case 350:
		case 351:
		case 352:
		case 353:
		case 354:
		case 355:
		case 401:
		case 408:
		case 410:
		case 412:
		case 413:
		case 414:
		case 420:
		case 421:
		case 422:
		case 500:
			keyStr[1] = "閉";
			break;
		case 313:
			keyStr[0] = "OFF";
			keyStr[1] = "閉";
			break;
		}
		Utils.outprintln("mode:" + mode);
		gb.getMd().setCurLock(false);
		switch(mode){
		case 1:
			gb.h_map_db.p_mv_stop = false;
			if(gb.save_f) {
				keyStr[0] = "SAVE";
			}
			keyStr[1] = "MENU";
			break;

		case 5:
			op_skip = true;
			gb.fd.set(2,1,1);
			break;

		case 8:
			max = mst.count_key(Global.DB_CITY, sd.map_no,1);
			Utils.outprintln("sd.map_no:" + sd.map_no);
			max++;
			gb.setTalkall(0,null);

			if(gb.save_f) {
				keyStr[0] = "SAVE";
			}
			keyStr[1] = "MENU";
			break;

        case 10:
        	int hctn_cnt = 0,stty_cnt=0;
        	world_no_sel=0;
        	// Entries with area[2]==2 are skipped; cities and halls keep separate counters because
        	// sd.on_city and sd.on_holl are indexed separately.
        	for(i=0; i<mst.count(Global.DB_MAP); i++){
        		short[] area=mst.getNumParam(Global.DB_MAP, i);
        		if(area[2]!=2){//地方は除外する
        			if(area[2]==0){//街であれば
        				if(sd.on_city[stty_cnt]>=1){
        					world_max++;
        				}
        				stty_cnt++;//街の場所数をカウント
        			}else{//ホールであれば
        				if(sd.on_holl[hctn_cnt]>=1){
        					world_max++;
        				}
        				hctn_cnt++;
        			}
        		}
        	}
        	warp_list=new int[world_max];
        	stty_cnt=0;hctn_cnt=0;
        	warp_no=0;
        	// Must apply the same filter as the counting pass, or warp_list overflows or keeps
        	// unfilled slots.
        	for(i=0; i<mst.count(Global.DB_MAP); i++){
        		short[] area=mst.getNumParam(Global.DB_MAP, i);
        		if(area[2]!=2){//地方は除外する
        			if(area[1]==f_no){//移動元の場所なのか？
        				// Records the position the current location has, or would have, in
        				// warp_list.
        				this.warp_no=(byte)mon_cnt;
        			}
        			if(area[2]==0){//街
        				if(sd.on_city[stty_cnt]>=1){
        					// Stores the combined index over cities and halls; with city, hall,
        					// city all unlocked, warp_list is {0,1,2}.
        					warp_list[mon_cnt]=stty_cnt+hctn_cnt;
        					mon_cnt++;
        				}
        				stty_cnt++;
        			}else{//ホール
        				if(sd.on_holl[hctn_cnt]>=1){
        					warp_list[mon_cnt]=hctn_cnt+stty_cnt;
        					mon_cnt++;
        				}
        				hctn_cnt++;
        			}
        		}
        	}
        	page_max=3;
        	max = warp_list.length;
        	if(max>mst.count(Global.DB_MAP)){
        		max=mst.count(Global.DB_MAP);
        	}
        	cw.playBGM(0, 2);
        	touch_flag=0;
            break;

		case 101:
			max = 0;

			if(reset)
				shop_mn_cur = 0;

			break;

		case 102:
			max = 0;
			break;

		case 126:
			max = 2;

			break;

		case 149:
			max=2;
			gb.setTalkall(11,null);
			break;

		case 146:
			int mct=0;
			page_max=7;
			max=0;
			Utils.outprintln("sd.mqno:"+sd.mqno);
			// Two passes with the same filter: the first sizes list, the second fills it with row
			// indexes of table 19.
			for(i=0;i<mst.count(Global.DB_Q);i++){
				short[] sq_record=mst.getNumParam(Global.DB_Q,i);
				Utils.outprintln("sq_f:"+(int)Global.sq_db.sq_f[i]+"|param[5]"+(int)sq_record[5]);
				if(sq_record[5]<=sd.mqno){
					if(Global.sq_db.sq_f[i]==0){
						mct++;
					}
				}
			}
			Utils.outprintln("maxCur:"+mct);
			max=mct;
			list=new short[mct];//リストを作る
			mct=0;
			for(i=0;i<mst.count(Global.DB_Q);i++){
				short[] sq_record=mst.getNumParam(Global.DB_Q,i);
				Utils.outprintln("sq_f:"+(int)Global.sq_db.sq_f[i]);
				if(sq_record[5]<=sd.mqno){
					if(Global.sq_db.sq_f[i]==0){
						list[mct]=(short)i;
						mct++;
					}
				}
			}
			break;

		case 160:
			Utils.outprintln("talk");
			int[] key_id=new int[3];
			int[] col=new int[3];
			key_id[0]=sd.map_no;
			key_id[1]=city_type;
			key_id[2]=0;
			col[0]=1;
			col[1]=3;
			col[2]=5;
			int[] ary_no=mst.getNo_key_and_ary(Global.DB_CITY_TALK, key_id, col);
			Utils.outprintln("count:"+mst.count_key_and(Global.DB_CITY_TALK, key_id, col));
			talk_no=new short[mst.count_key_and(Global.DB_CITY_TALK, key_id, col)];
			list=new short[mst.count_key_and(Global.DB_CITY_TALK, key_id, col)];
			// A nonzero talk_flag keeps the previous talk_num counts; the flag is cleared after
			// the loop.
			if(talk_flag==0){
				talk_num=new short[mst.count_key_and(Global.DB_CITY_TALK, key_id, col)];
			}
			max=0;
			int tcnt=0;
			for(i=0; i<ary_no.length; i++){
				Utils.outprintln("ary:"+ary_no[i]);
				short[] talk=mst.getNumParam(Global.DB_CITY_TALK, ary_no[i]);
				if(isSpTalk(talk)){
					Utils.outprintln("talk["+tcnt+"]:"+(int)talk_no[tcnt]);
					list[tcnt]=(short)i;
					Utils.outprintln("list["+tcnt+"]:"+(int)list[tcnt]);
					// talk_no and talk_num are indexed by the position in ary_no, not by tcnt.
					talk_no[list[tcnt]]=talk[4];
					if(talk_flag==0){
						talk_num[list[tcnt]]=0;
					}
					tcnt++;
					max++;
				}
			}
			talk_flag=0;
			// One extra row beyond the matching talks, capped at 8.
			if(++max>8){
				max=8;
			}
			gb.cevt.scr_talk_id=-1;
			break;

		case 161:
			max=0;

			if(reset)
				mn_cur=0;
			break;

		case 170:
			max=3;

			gift_no_flag=0;
			for(i=0; i<6; i++){
				// Gift items are ids 2076 to 2081; city_type must be at least 40 to index
				// sd.rld_Gift.
				if(sd.searchitem(i+Global.ITEM_GIFT)!=-1){
					if(sd.rld_Gift[city_type-40][i]==0){
						gift_no_flag=1;
						break;
					}
				}
			}
			break;

		case 171:
		case 253:
		case 421:
			max=2;
			break;

		case 180:
			mn_cur=-1;
			max=10;
			break;

		case 181:
			max=2;
			break;

		case 182:
			keyStr[0] = "本編";
			keyStr[1] = "終了";
			break;

		case 200:
			max = sd.item_val.count();

			page_max = 7;
			break;

		case 201:
			max = sd.item.count();
			keyStr[0] = "整列";

			page_max =  7;
			gb.swipe_count= 0;
			break;

		case 202:
			calcExNext(0);
			max = gb.party.countMember();
			// sd.go_do above -1 limits the list to a single member.
			if(sd.go_do>-1){
				max=1;
			}
			break;

		case 203:
			max=6;

			if(reset)
				resetMnCur();
			break;
		case 205:
			Utils.outprintln("getparam[3]"+mst.getNumParam(Global.ITEM_PATI)[3]);
			max = gb.party.countMember();
			if(sd.go_do>-1){
				max=1;
			}
			break;
		case 206:
			max=2;
			if(reset)
				qst_mn_cur=0;
			break;
		case 207:
			max=5;
			break;

		case 208:
			max=2;
			break;

		case 209:
			max = sd.magic.count();
			page_max = 9;
			break;

		case 210:
			mn_cur=0;
			max = 9;
			break;

		case 211:
			max = 3;

			break;

		case 226:
			page_max = 5;

			max = 0;

			for(i=0; i<shop_List.length; i++){
				if(shop_List[i]>0)
					max++;
			}
			// city_type 16 adds one row beyond the positive shop entries.
			if(city_type==16){
				max++;
			}

			break;

		case 227:
			max = sd.item.count();

			page_max = 5;
			break;

		case 228:
			max=2;
			break;

		case 229:
			max = gb.party.countMember();
			break;

		case 230:
			for(i=0; i<sd.li_w.length; i++){
				if(i>=mst.count(Global.DB_WEAPON)){
					break;
				}
				int id=mst.getID(Global.DB_WEAPON, i);
				short[] weap=mst.getNumParam(id);
				cnt=0;

				// A weapon is listed only when each of params 21 to 23 is -1 or an item held in
				// sd.item.
				for(int k=0; k<3; k++){
					if(sd.item.search(weap[k+21])!=-1)
						cnt++;
					else{
						if(weap[k+21]==-1){
							cnt++;
						}
					}
				}
				if(cnt==3){
					list_cnt++;
				}
			}
			this.list=new short[list_cnt];
			this.repair_list=new byte[list_cnt];
			list_cnt=0;
			for(i=0; i<sd.li_w.length; i++){
				if(i>=mst.count(Global.DB_WEAPON)){
					break;
				}
				int id=mst.getID(Global.DB_WEAPON, i);
				short[] weap=mst.getNumParam(id);
				cnt=0;

				for(int k=0; k<3; k++){
					if(sd.item.search(weap[k+21])!=-1){
						cnt++;
					}else{
						if(weap[k+21]==-1){
							cnt++;
						}
					}
				}
				if(cnt==3){
					this.list[list_cnt]=weap[0];
					repair_list[list_cnt]=3;
					list_cnt++;
				}
			}
			max=this.list.length;
			page_max=3;
			break;

		case 231:
			max = 2;
			break;

		case 232:
			max = sd.item.count();

			page_max = 8;
			mn_max=sd.item_Ware.count();
			mn_cur2=0;
			mn_view=page_max;
			// Visible rows are the smaller of page_max and the warehouse count: 5 items show 5
			// rows, 20 show 8.
			if(mn_max<page_max){
				mn_view=mn_max;
			}
			keyStr[0] = "整頓";
			break;

		case 233:
			max=2;
			break;

		case 235:
			max=2;
			break;

		case 240:
			String t=P_CrWrapper.getString("tu");
			// Keeps the text before the first tab, splits it into pages at the two-character
			// sequence backslash-n, then splits each page into lines at real newlines.
			String[] tu=Utils.parseString(Utils.parseString(t, '\t')[0], "\\n");
			tu_str=new String[tu.length][];
			for(i=0; i<tu.length; i++){
				tu_str[i]=Utils.parseString(tu[i],'\n');
			}
			tuto=0;
			himg=P_CrWrapper.getImage("t0");
			break;

		case 241:
			a_count=0;
			break;

		case 290:
			page_max = 8;
			int mct2 = 0;
			// Moves a lone id from slot 1 into slot 0, so {0,15} becomes {15,0} with a count of 1;
			// qend_item_id needs at least two entries.
			if(qend_item_id[0]>0){
				mct2++;
			}else if(qend_item_id[1]>0){
				qend_item_id[0] = qend_item_id[1];
				qend_item_id[1] = 0;
				mct2++;
			}
			if(this.qend_item_id[1]>0){
				mct2++;
			}
			this.del_item_id = new int[2];
			del_item_id[0]=-1;
			del_item_id[1]=-1;
			mn_cur=0;
			mn_cur2=0;
			mn_cur_3=mct2;
			max=sd.item.count();
			break;

		case 300:
			max = 2;
			break;

		case 301:
			max = 4;

			break;
		case 302:
		case 303:
			max = 5;
			break;

		case 304:
			max=2;
			break;

		case 305:
		case 306:
			max = 3;
			break;

		case 307:
			mon_cnt=0;
			int q_mk_cnt=sd.mqno+1;
			int mcnt2=0;
			// Covers quests 0 to sd.mqno inclusive. With qst_mn_cur 1 it takes state 101,
			// otherwise states other than 101 and 1. Both loops must use the same bound.
			for(i=0;i<sd.mqno+1;i++){
				if(this.qst_mn_cur==1){
					if(sd.q_db_f[i]==101){
						mcnt2++;
					}
				}else{
					if(sd.q_db_f[i]!=101 && sd.q_db_f[i]!=1){
						mcnt2++;
					}
				}
			}
			list = new short[mcnt2];//作成
			for(i=0; i<q_mk_cnt; i++){
				if(this.qst_mn_cur==1){
					if(sd.q_db_f[i]==101){
						list[mon_cnt++]=(short)i;
					}
				}else{
					if(sd.q_db_f[i]!=101 && sd.q_db_f[i]!=1){
						list[mon_cnt++]=(short)i;
					}
				}
			}
			max=list.length;
			page_max=3;
			break;

		case 308:
			mon_cnt=0;
			int mcnt=0;
			for(i=0;i<mst.count(Global.DB_Q);i++){
				if(this.qst_mn_cur==1){
					if(Global.sq_db.sq_f[i]==101){
						mcnt++;
					}
				}else{
					if(Global.sq_db.sq_f[i]!=101 && Global.sq_db.sq_f[i]!=0){
						short[] pp_sq=mst.getNumParam(Global.DB_Q,i);
						// Other states count only when param[4] of the row is at most the state
						// value.
						if(pp_sq[4]<=Global.sq_db.sq_f[i]){//サブクエストであれば
							mcnt++;
						}
					}
				}
			}
			list = new short[mcnt];//list生成
			for(i=0; i<mst.count(Global.DB_Q); i++){
				if(this.qst_mn_cur==1){
					if(Global.sq_db.sq_f[i]==101){
						list[mon_cnt++]=(short)i;
					}
				}else{
					if(Global.sq_db.sq_f[i]!=101 && Global.sq_db.sq_f[i]!=0){
						short[] pp_sq=mst.getNumParam(Global.DB_Q,i);
						if(pp_sq[4]<=Global.sq_db.sq_f[i]){//サブクエストであれば
							list[mon_cnt++]=(short)i;
						}
					}
				}
			}
			max=list.length;
			page_max=3;
			break;

		case 312:
			max=mst.count(Global.DB_WEAPON);

			page_max=8;
			break;

		case 313:
			max=mst.count(Global.DB_ENEMY);

			page_max=8;
			e_img_no=0;
			lib_menu=0;
			pp=mst.getNumParam(Global.DB_ENEMY, 0);
			try {
				e_img=Enemy.getEmyImg(pp);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;

		case 314:
			max=2;
			item_type=MasterData.getType(sd.item.getID(gb.getMd(2).getCur()));
			break;

		case 315:
		case 430:
			max=2;
			break;

		case 323:
			max=4;
			wpn = gb.party.getWeapon(mn_cur, eq_cur);
			// custom_lv, custom_lv_max and cus_money must be allocated before this mode. Each cap
			// is the master value minus the weapon's current value: pp[13]=5 with param 103 at 2
			// allows 3 more.
			pp = mst.getNumParam(wpn.getParam(Weapon.W_ID));//カスタムマスタのデータをパラメータにセット
			custom_lv[0]=0;
			custom_lv_max[0]=pp[13]-wpn.getParam(103);//銃のステータスに上乗せされるパラメータの最大値：射程
			custom_lv[1]=0;
			custom_lv_max[1]=pp[14]-wpn.getParam(104);//銃のステータスに上乗せされるパラメータの最大値：威力
			custom_lv[2]=0;
			custom_lv_max[2]=pp[15]-wpn.getParam(105);//銃のステータスに上乗せされるパラメータの最大値：精度
			custom_lv[3]=0;
			custom_lv_max[3]=pp[16]-wpn.getParam(106);//銃のステータスに上乗せされるパラメータの最大値：行動制限
			cus_money[0]=0;
			// cus_money[0] is the sum of the four current upgrade values.
			cus_money[0]+=wpn.getParam(103);
			cus_money[0]+=wpn.getParam(104);
			cus_money[0]+=wpn.getParam(105);
			cus_money[0]+=wpn.getParam(106);
			cus_money[1]=pp[25];//改造費
			cus_money[2]=0;
			break;

		case 324:
			// One row beyond the party members.
			max=gb.party.countMember()+1;

			break;

		case 325:
			max=2;
			break;

		case 326:
			max=2;
			break;

		case 327:
			max=gb.party.countMember()+1;
			break;

		case 328:
			max=2;
			break;

		case 329:
			max=sd.w_list.count;
			draw_room=false;
			if((gb.party.getWeapon(mn_eq_plcur, gb.getMd(2).getCur())).getParam(Weapon.W_ID)>0){//customizeIDが残ってれば改造してる
				max++;//「実装」を選択出来るようにする
				draw_room=true;
			}
			Utils.outprintln("isfill:"+sd.w_list.isfill());
			// the extra entry is kept only when the list is not full and a slot other than the first is chosen
			if(sd.w_list.isfill() || gb.getMd(2).getCur()==0){
				max=sd.w_list.count;
				draw_room=false;
			}

			break;

		case 330:
			max=sd.bullet;

			gb.getMd().setProcType(true, 2);
			break;

		case 331:
			// Each unit costs 20 money, and the count is capped so sd.bullet plus max stays within
			// 9999999. With 1000 money max is 50; with 9999990 bullets it is 9.
			max=sd.p_money/20;
			if(max>9999999-sd.bullet){
				max=9999999-sd.bullet;
			}
			page_max=10;
			wide=true;
			gb.getMd().setProcType(true, 2);
			break;

		case 340:
			mn_cur=0;
			break;

		case 390:
			max=2;
			break;

		case 408:
		case 414:
			max = gb.party.countMember();
			if(sd.go_do>-1){
				max=1;
			}
			break;

		case 409:
		case 415:
			gb.msg.nextStr();
			gb.cevt.procMacro(gb.msg.search(0));
			gb.msg.allStr();

			break;

		case 410:
			max=2;
			mn_eq_plcur=this.mn_cur;
			break;

		case 412:
		case 413:
			for(i=0; i<sd.item.count(); i++){
				int id=sd.item.getID(i);
				Utils.outprintln("gb.getEqNo(id)="+gb.getEqNo(id), this);
				// Counts items whose equipment number matches the cursor of menu 3; max starts at
				// 0 from its initializer.
				if(gb.getEqNo(id)==gb.getMd(3).getCur()){
					max++;
				}
			}
			eq_list=new short[max];//リストを作る
			int no=0;
			for(i=0; i<sd.item.count(); i++){
				int id=sd.item.getID(i);
				// An id of -1 ends the fill pass, leaving any remaining eq_list slots at 0.
				if(id==-1)
					break;
				if(gb.getEqNo(id)==gb.getMd(3).getCur()){
					Utils.outprintln("id="+id, this);
					eq_list[no++]=(short)id;
				}
			}
			page_max=8;
			touch_flag=0;
			break;

		case 420:
			max=2;
			break;

		case 422:
			max=2;
			break;

		case 500:
			max=2;
			break;

		}

		gb.getMd().change(mode, max, page_max, keyStr, reset, wide);

	}


	/*=========================================================================================
	 * デバッグ用設定読み込み。
	 *=========================================================================================*/
	@Override
	void setDebug(boolean title) {
		// Every value read below goes through Integer.parseInt, so a non-numeric cell throws
		// NumberFormatException; -1 leaves the setting unchanged.
		String[][] conf = Utils.loadStringCSV(P_CrWrapper.getCSV(
				"conf"), 2, 2);
		int val = 0;
		val = Integer.parseInt(conf[0][1]);
		if (val > -1)
			sd.text = val;
		if (Integer.parseInt(conf[1][1]) > 0) {
			gb.dbg_talk = true;
		}
		val = Integer.parseInt(conf[2][1]);
		if (val > -1)
			gb.dbg_enc = (byte) val;
		// パーティIDを設定
		val = Integer.parseInt(conf[6][1]);
		if (val > -1)
			gb.dgb_pty_id = (short) val;

		if (gb.opening) {
			// 受注クエストを設定
			val = Integer.parseInt(conf[11][1]);
			if (val > -1) {
				sd.mqno = val;
				startQuest(sd.mqno, 0, true);
				int i;
				// Marks every quest below mqno with 101, but only the first 19 entries are
				// written.
				for (i = 0; i < sd.mqno; i++) {
					if (i < 19)
						sd.q_db_f[i] = 101;
				}
				if (sd.mqno > 18)
					sd.gclear = 1;
				if (sd.mqno > 1)
					sd.on_city[1] = 1;
			}

			// マップ移動
			if (val > -1) {
				gb.opening = false;
				sd.mx = 1020;
				sd.my = 1236;
				sd.map_type = Map.MAP_CITY;
				sd.map_no = 0;
				val = Integer.parseInt(conf[7][1]);
				if (val > -1)
					sd.map_type = val;
				val = Integer.parseInt(conf[8][1]);
				if (val > -1)
					sd.map_no = val;
				val = Integer.parseInt(conf[9][1]);
				if (val > -1)
					sd.mx = (val - 5) * 24 + 12;
				val = Integer.parseInt(conf[10][1]);
				if (val > -1)
					sd.my = (val - 5) * 24;
			}
		}
		val = Integer.parseInt(conf[12][1]);
		if (val > -1)
			gb.dbg_bt_skip = (byte) val;
		val = Integer.parseInt(conf[13][1]);
		if (val > -1)
			gb.dbg_bt_scn = (byte) val;

		// 全開放
		if (Integer.parseInt(conf[16][1]) > -1) {
			for (int i = 0; i < sd.on_city.length; i++) {
				// Index 2 is never opened here.
				if (i != 2)
					sd.on_city[i] = 1;
			}
		}
		if (Integer.parseInt(conf[17][1]) > -1) {
			for (int i = 0; i < sd.on_holl.length; i++) {
				sd.on_holl[i] = 1;
			}
		}
		// 特定アイテムxN個配布設定
		int[] param = new int[1];
		val = Integer.parseInt(conf[18][1]);
		param[0] = Integer.parseInt(conf[18][2]);
		if (val > -1 && param[0] > 0) {
			// Adds the item param[0] times, so a count of 0 adds nothing.
			for (int i = 0; i < param[0]; i++) {
				sd.addItem(val);
			}
		}

		// 装備品付け替え設定
		val = Integer.parseInt(conf[19][1]);
		param = new int[2];
		param[0] = Integer.parseInt(conf[19][2]);
		param[1] = Integer.parseInt(conf[19][3]);
		if (val > -1 && param[0] > -1 && param[1] > -1) {
			gb.party.setWeapon(param[0], param[1], val);
		}

	}

	/*=========================================================================================
	 * PT部分表示。
	 *=========================================================================================*/
	void drawMenu(Graphics g) {
		int wcolor = P_CrWrapper.getColorOfRGB(255, 255, 255);
		P_CrWrapper.getColorOfRGB(255, 255, 255);

		int[] pos;
		int idx, color;
		int m_draw_num = gb.party.countMember();

		// メニューのプレイヤー選択表示
		for (int i = 0; i < gb.party.countMember(); i++) {
			// Highlights only the member under the cursor in these modes; m_wtype is reset right
			// after drawing so the other members stay plain.
			if (gb.getMd().getCur() == i
					&& (gb.getMd().mode == 202
							|| gb.getMd().mode == 205
							|| gb.getMd().mode == 408 || gb
							.getMd().mode == 414)) {
				wnd.m_wtype = 1;
			}

			wnd.draw(g, 0, 0, i * 50 + 0);
			wnd.m_wtype = 0;

			// 空白部分に顔グラ表示
			if (m_draw_num > 0) {
				pos = wnd.draw(g, 71, 0, i * 50 + 0);
				g.fillRect(pos[0], pos[1], 35, 35);

				idx = gb.party.getIdx(i);

				if (i == 0) {
					P_CrWrapper.drawImage(g, gb.imgBustUp[idx], pos[0],
							pos[1], 28, 21, 35, 35);
				} else if (i == 1) {
					P_CrWrapper.drawImage(g, gb.imgBustUp[idx], pos[0],
							pos[1], 28, 16, 35, 35);
				} else {
					P_CrWrapper.drawImage(g, gb.imgBustUp[idx], pos[0],
							pos[1], 28, 23, 35, 35);
				}

				// Redraws the frame without its background so it overlaps the face image.
				wnd.bgoff = true;
				wnd.draw(g, 71, 0, i * 50 + 0);
				wnd.bgoff = false;
				pos = wnd.getWndPos(0, true);
				pos[1] += i * 50 + 0;

				// Members with state 1 are greyed out only while st_sel is set in modes 408 and
				// 414.
				if ((gb.getMd().mode == 408
						|| gb.getMd().mode == 414)
						&& gb.party.getBtst(i, (byte) 1) && st_sel)
					color = P_CrWrapper.getColorOfRGB(128, 128, 128);
				else
					color = wcolor;
				// テキスト描画
				P_CrWrapper.drawStringShadow(g, gb.party.getMemberName(i),
						pos[0] + wnd.conf[0] + 40, pos[1]
								+ wnd.conf[1], color);
				// レベル表示
				P_CrWrapper.drawStringShadow(g, "LV"
						+ gb.party.getParam(i, Player.LV), pos[0]
						+ wnd.conf[0] + 40, pos[1] + wnd.conf[1]
						* 2 + 5, color);
				// HP
				P_CrWrapper.drawStringShadow(g, "HP"
						+ Utils.padStr(gb.party.getParam(i, Player.P_HP), 4, ' ')
						+ "/"
						+ Utils.padStr(gb.party.getParam(i, Player.P_MAX_HP), 4, ' '),
						pos[0] + wnd.conf[0] + 40 + 28, pos[1]
								+ (wnd.conf[1] + 2) * 2, color);
				// MP
				if (gb.party.getParam(i, Player.P_MAX_MP) > 0) {
					P_CrWrapper.drawStringShadow(g, "MP"
							+ Utils.padStr(gb.party.getParam(i, Player.P_MP), 3, ' ')
							+ "/"
							+ Utils.padStr(gb.party.getParam(i, Player.P_MAX_MP), 3, ' '),
							pos[0] + wnd.conf[0] + 40 + 28,
							pos[1] + (wnd.conf[1] + 2) * 3, color);
				}
				// BT状態表示
				if (gb.party.getBtst(i, (byte) 1)) {
					P_CrWrapper.drawImage(g, imgBT, pos[0] + 106, pos[1] - 4,
							14, 0, 14, 14);
				}
				if (gb.party.getBtst(i, (byte) 2)) {
					P_CrWrapper.drawImage(g, imgBT, pos[0] + 106 + 16,
							pos[1] - 4, 28, 0, 14, 14);
				}

				// When go_do is set, only the first member is drawn.
				if (sd.go_do > -1)
					break;
			}
		}
	}


	/*=========================================================================================
	 * 描画処理。下のレイヤーから順に、各モードが処理している画面を描く。
	 *=========================================================================================*/
	@Override
	void draw(Graphics g) {
		int wcolor = P_CrWrapper.getColorOfRGB(255, 255, 255);
		int mn_mo = gb.getMd().mode;
		int[] cur = new int[gb.md_cur + 1];
		int i;

		if (gb.pause) {
			return;
		}
		for (i = 0; i < cur.length; i++) {
			cur[i] = gb.getMd(i).getCur();
		}
		try {
			g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
			g.fillRect(0, 0, 240, 240);

			switch (gb.getMd(0).mode) {
			case 8: // 街
			{
				P_CrWrapper.drawImage(g, gb.imgCity_bg, 0, 0);
				drawTkWnd(g, 2);
				drawTkMsg(g, 2, wnd.conf[0]);
				// 施設と「街を出る」
				int max = mst.count_key(Global.DB_CITY, sd.map_no, 1);
				if (mn_mo == 8) {
					wnd.m_wtype = 1;
				}
				int[] pos = wnd.drawH(g, 1, 0, 0, (max + 2) * 14 + 2);
				wnd.m_wtype = 0;
				for (i = 0; i <= max; i++) {
					String name = (i < max) ? mst.getName_key(Global.DB_CITY, sd.map_no, 1, i) : "街を出る";
					P_CrWrapper.drawStringShadow(g, name, pos[0] + 12, pos[1] + wnd.conf[0] * (i + 1), wcolor);
				}
				gb.drawAnimCur(g, pos[0], pos[1] + 4 + wnd.conf[0] * cur[0], 0);
				break;
			}
			case 10: // ワールドマップ
				drawMap(g, cur[0], 0);
				break;
			default: // マップ
				gb.map.draw(g, m_tipx, m_tipy, m_diffx, m_diffy, sd.map_type, sd.map_no);
				gb.h_map_db.draw(g, null);
				gb.map.draw3(g, m_tipx, m_tipy, m_diffx, m_diffy, sd.map_type, sd.map_no);
				if (sd.map_type == Map.MAP_DUNGEON && gb.touth_flag) {
					gb.map.drawlight(g);
				}
				drawminimap(g, 145, 5);
				break;
			}
			drawFlush(g);
			// エンディング
			gb.cevt.proced();
			gb.cevt.drawed(g);

			// 上のレイヤーのウィンドウ
			for (int ly = 1; ly < cur.length; ly++) {
				if (ly == 1) {
					drawLy1(g, ly, cur, mn_mo);
				} else {
					drawLy2(g, ly, cur, mn_mo);
				}
			}
			// ステータス
			if (gb.getMd(3).mode == 311) {
				calcExNext(mn_cur);
				drawState(g, mn_cur);
			}
			// ヘルプのページ
			if (gb.getMd(3).mode == 340) {
				P_CrWrapper.drawImage(g, himg, 10, 10);
				// 本文は ht<n> のページ (TAB区切り)
				if (htxt != null && mn_cur < htxt.length) {
					String[] dt = Utils.parseString(htxt[mn_cur], '\n');
					for (i = 0; i < dt.length; i++) {
						P_CrWrapper.drawStringShadow(g, dt[i], 22, 40 + wnd.conf[0] * (i + 1), wcolor);
					}
				}
			}
		} catch (Exception e) {
			Utils.outprintln("SceneMain::draw:" + gb.getMd().mode + "/" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	void proc(int keySt) {
		int key = gb.getMd().proc(keySt);
		// Every mode runs inside this try, which also covers the checked InterruptedException from
		// Thread.sleep in modes 131 and 132. A failure is logged and the rest of the frame is
		// skipped, leaving any half-applied changes in place.
		try {
			boolean move_end = false;
			// After SceneSwitch is set, the scene only waits for movement and the fade to finish.
			// It then leaves, with to_title choosing nextScene 1 over 0.
			if (SceneSwitch) {
				if (gb.cevt.p_mv == 0 && gb.fd.f_type == 0) {
					if (to_title) {
						nextScene = 1;
					} else {
						nextScene = 0;
					}
				}
			}else{
				loadProcMap();
				// While map_nm_wait counts down, the mode switch is skipped. When it reaches 0,
				// on_map_evt rows keyed by map_type*100+map_no start talks; map_type 3 with map_no
				// 5 matches key 305.
				if (map_nm_wait > 0) {
					map_nm_wait--;
					if (map_nm_wait == 0) {
						for (int i = 0; i < sd.on_map_evt.length; i++) {
							if (sd.on_map_evt[i][0] == sd.map_type*100+sd.map_no) {
								changeMode(100, true, -1);
								gb.setTalk(sd.on_map_evt[i][1], null);
							}
						}
					}
				} else {

					if (gb.getMd(0).mode != 5 && (gb.getMd(1).mode < 130 || gb.getMd(2).mode ==234) && gb.getMd().mode != 241)
						gb.cevt.procQuest();
					// A queued gb.nextMode is applied once and then cleared to -1, so it is not
					// replayed on later frames.
					if (gb.nextMode > -1) {
						Utils.outprintln("innnn"+gb.nextMode);
						changeMode(gb.nextMode, true);
						gb.nextMode = -1;
					}
					int touchchk = touchchk(keySt);
					// minimap is cleared every frame and set again only in mode 1 while the player
					// can move or is moving.
					minimap = false;
					int[] key_id;
					int[] column;
					switch (gb.getMd().mode) {
					case 1: // マップ
						if (gb.cevt.mv_mode != 0
								|| gb.cevt.scr_srl[0] == 0) {
							// 移動可
							if (gb.cevt.mv_mode == 0 && gb.cevt.p_mv == 0
									&& mvng_tk == -1 && map_load == MAP_LOAD_NONE && gb.fd.f_type == -1) {
								minimap = true;
								// next_mode records the caller, so cancelling mode 180 returns to
								// the map.
								if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
									next_mode = 1;
									changeMode(180, true, 2);
								} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)) {
									if (gb.save_f) {
										changeMode(123, true, 2);
										// On map_type 3, the current map flags are copied into sd
										// before saving so they are stored too.
										if (sd.map_type == Map.MAP_DUNGEON)
											sd.map_flag[sd.map_no] = gb.map
													.getflag();
										
											sd.saveGame();
											P_App.GetActivity().save();
											// The save notice, mode 123, closes by itself after
											// wait counts down from 20.
											wait = 20;
									}
								} else if (touchchk==19) {
									sd.p_dir = 0;
									mvPlayer(0, -1);
								} else if (touchchk==20) {
									sd.p_dir = 1;
									mvPlayer(0, 1);
								} else if (touchchk==21) {
									sd.p_dir = 2;
									mvPlayer(-1, 0);
								} else if (touchchk==22) {
									sd.p_dir = 3;
									mvPlayer(1, 0);
								} else {
									procShortCut();
								}
							}
							// Each frame moves the player sp pixels and takes sp off p_mv. The
							// step only ends when p_mv hits 0 exactly, so sp must divide the
							// remaining distance. The option speeds 24, 12, 8 and 6 all divide 24,
							// so with sp 8 a step of 24 runs 24 -> 16 -> 8 -> 0 over three frames.
							if (gb.cevt.p_mv > 0) {
								int sp = sd.p_mv_sp;
								int dfx = 0, dfy = 0;
								minimap = true;
								if (gb.cevt.mv_mode > 0)
									sp = gb.cevt.mv_mode;
								if (sd.p_dir == 0) {
									sd.my -= sp;
									if(sd.p_mv_sp == 24) dfy = -1;
								} else if (sd.p_dir == 1) {
									sd.my += sp;
									dfy = 1;
								} else if (sd.p_dir == 2) {
									sd.mx -= sp;
									if( sd.p_mv_sp == 24) dfx = -1;
								} else if (sd.p_dir == 3) {
									sd.mx += sp;
									dfx = 1;
								}
								gb.cevt.p_mv -= sp;
								enc_dfx = dfx; enc_dfy = dfy ;
								gb.cevt.h_id = gb.cevt.get_takara_id = -1;
								conv_mappos();
								gb.h_map_db.addmv_pos(sd.p_dir, sp);
								if (gb.cevt.p_mv == 0) {
									gb.cevt.proc_holl = false;
									// Only player-driven steps (mv_mode 0) count toward p_walk.
									if (gb.cevt.mv_mode == 0)
										gb.p_walk++;

									// HTSuishou_cnt counts completed steps. When it reaches 0, an
									// end message is shown in talk mode.
									if (gb.HTSuishou_cnt > 0) {
										gb.HTSuishou_cnt--;
										if (gb.HTSuishou_cnt == 0) {
											gb.msg
													.readData("{0,-1,0}\\n\n物探の光石術の効果が切れた\\n");
											gb.cevt.initSCR();
											gb.cevt.procMacro(gb.msg
													.search(1));
											gb.msg.nextStr();
											changeMode(100, true, -1);
										}
									}
									move_end = true;

									gb.procSpMaptip(sd.map_type, dfx,dfy);
								}
							} else if (mvng_tk>-1) {
								changeMode(100, true, -1);
								gb.setTalk(mvng_tk, null);
								mvng_tk = -1;
							}
							// move_end tells encount whether a step finished this frame.
							// Encounters are skipped while map_jump is set.
							if(map_jump == false ) 
								encount(move_end);
						}
						break;
					case 5:
						if (op_skip && gb.fd.f_type == 0) {
							changeMode(140, true, -1);
							startQuest(sd.mqno, 0, true);
						}
						break;
					case 8: // コマンド
					{
						int cur = gb.getMd().getCur();
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							next_mode = 8;
							changeMode(180, true, 2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)) {
							changeMode(123, true, 2);
							sd.saveGame();
							P_App.GetActivity().save();
							wait = 20;
						} else if (!P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) && !gb.isgotouch()){
							procShortCut();
						}else if (cur == mst.count_key(Global.DB_CITY,sd.map_no,1)) {
							next_mode = 8;
							f_no = sd.map_type*100+sd.map_no;
							changeMode(10, true, 2);
							gb.getMd().setCur(warp_no);
						} else {
							int id = mst.getNumParam_key(Global.DB_CITY,sd.map_no,1,cur)[2];
							city_type = id;
							gb.cevt.city_sel = (short) id;
							gb.cevt.city_top = -1;
							gb.cevt.procQuest();
							// procQuest may claim the visit by setting city_sel to -1, which
							// diverts to the quest mode.
							if (gb.cevt.city_sel == -1) {
								changeMode(234, true, 2);
							} else if (sd.tr_pay != 2 ? id >= 40 && id <= 41 && sd.rld_op_flag == 0|| id >= 42 && id <= 43 || sd.go_do > -1 && id != sd.go_do : id >= 40 && id <= 44 && sd.rld_op_flag == 0|| sd.go_do > -1 && id != sd.go_do ) {
								// この施設は今は利用できない
							} else {
								gb.cevt.city_sel = -1;
								switch (id) {
									case 0:
										changeMode(126, true, 2);
										gb.setTalkall(5, null);
										break;
									case 16:
									case 17:
										changeMode(101, true, 2);
										switch (city_type) {
										case 16:
											gb.setTalkall(1, null);
											break;
										case 17:
											gb.setTalkall(2, null);
											break;
										}
										break;
									case 18:
									{
										// shop_List is sized for every shop row. It holds only
										// items not of type 5, plus type-5 items with li_w set or
										// id 5300, so slots from v onward stay 0.
										shop_List = new short[gb.shop_db.count_key(city_type, 1)];
										int v = 0;
										for (int i = 0; i < shop_List.length; i++) {
											short sp[] = gb.shop_db.getNumParam_key(city_type, 1, i);
											if (MasterData.getType(sp[2]) != 5) {
												shop_List[v] = sp[2];
												v++;
											} else if (sd.li_w[mst.getNo(sp[2])] == 1 || sp[2] == Global.ITEM_PATI) {
												shop_List[v] = sp[2];
												v++;
											}
										}
										changeMode(226, true, 2);
										gb.setTalkall(3, null);
										break;
									}
									case 19:
										shop_mn_cur = 0;
										changeMode(102, true, 2);
										gb.setTalkall(4, null);
										break;
		
									case 20:
										changeMode(161, true, 2);
										gb.setTalkall(6, null);
										break;
							//------------------------------------------地図完成データ-----------------------------------------------------------	
									case 21:
									{
										byte map_q=-1;
										short[] sp;
										int i;
		
										// Only entries in state 1 are examined, and each examined
										// entry ends in state 2. sp[17] 0 rewards at once. sp[17]
										// -1 only marks the entry as 2, with no reward. Any other
										// positive n rewards only when the n entries just before
										// it are all 2; for example, n = 2 at i = 5 needs
										// map_fill[4] and map_fill[3] both equal to 2.
										for (i=0;i<sd.map_fill.length;i++) {
										 Utils.outprintln("sd.map_fill["+i+"]" + sd.map_fill[i],this);
										 if(sd.map_fill[i] != 1) continue;
			
										 sp = mst.getNumParam_key(Global.DB_MAP,i+300,1,0);
										 if(sp[17] == 0) {
												 map_q=(byte)i;
												 sd.map_fill[i]=2;
										 	// Breaking here leaves i equal to map_q. The money
										 	// lookup further down indexes with i and relies on
										 	// this to read the same row as the message.
										 	break;
										 }
										 if(sp[17] != -1) {
											 // c counts how many of the sp[17] preceding entries
											 // already hold state 2.
											 int c=0;
											 for(int j=1;j<sp[17]+1;j++) {
												 if(sd.map_fill[i-j] == 2)
													 c++;
											 }
			
											 if(c == sp[17]) { // 起点マップの情報
												 map_q=(byte)i;
												 sd.map_fill[i]=2;
												 break;
											 }
										 }else
											 sd.map_fill[i]=2;
										}
										 Utils.outprintln("map_q:"+map_q);
											if(map_q > -1) {
												sp = mst.getNumParam_key(Global.DB_MAP,map_q+300,1,0);
												String[] add = { "", "" };
												add[1] = "{0,-1,0,}\\n\n"
														+ mst.getName_key(Global.DB_MAP, map_q - sp[17] + 300, 1,0) + "の地図完成の報酬として\n"
														+ mst.getNumParam4_key(Global.DB_MAP,map_q+300,1,0)[0]
														+ "Gを受け取った。\\n";
			
												if (sp[17] == 2) {
													add[1] += "\n"+ mst.getName_key(Global.DB_MAP, map_q + 300 - 1, 1,0)
															+ "\nに奇妙な空間が出現した。\\n";

												}
															 add[1] += "\n"+ mst.getName_key(Global.DB_MAP, map_q + 300, 1,0)
															+ "\nに奇妙な空間が出現した。\\n";
												switch (sd.map_no) {
												case 0:
													gb.setTalk(8, add);
													break;
												case 1:
													gb.setTalk(9, add);
													break;
												case 3:
													gb.setTalk(10, add);
													break;
												}
												// i equals map_q here because the scan broke on the
												// rewarded entry. The money is added with 9999999
												// passed as the limit.
												sd.p_money = Utils.addVal(sd.p_money,mst.getNumParam4_key(Global.DB_MAP,i+300,1,0)[0], Global.MONEY_MAX);
												changeMode(100, true, 2);
												// This break leaves the whole facility switch, so a
												// visit that pays a map reward shows no rumour talk.
												break;
										 }
		
										int no=gu_no;
										boolean loop=false,no_qu=false;
										key_id=new int[3];
										column=new int[3];
										key_id[0]=sd.map_no;
		
										// For map numbers other than 0, 1 and 3, key_id[1] stays
										// 0.
										switch(sd.map_no){
			
										case 0:key_id[1]=100;break;
										case 1:key_id[1]=103;break;
										case 3:key_id[1]=109;break;
										}
										key_id[2]=0;
										column[0]=1;
										column[1]=3;
										column[2]=5;
										int[] ary_no=mst.getNo_key_and_ary(Global.DB_CITY_TALK,key_id,column);
										// list has one more slot than the matching rows. The last
										// slot is forced to -1 below and serves as the end marker
										// for the search loop.
										list=new short[mst.count_key_and(Global.DB_CITY_TALK, key_id, column)+1];
										int l=0;
										// Every slot is first set to -1, and rows passing isSpTalk
										// are packed to the front at index l. That leaves the
										// unused tail at -1, so the first -1 marks the end of the
										// valid entries.
										for(i=0;i<ary_no.length;i++) {
											list[i]= -1;
												 Utils.outprintln("ary:"+ary_no[i]);
											sp=mst.getNumParam(Global.DB_CITY_TALK, ary_no[i]);
											 if(isSpTalk(sp)) {
												 list[l]=sp[8];
												 l++;												 
											 }
										}
										list[mst.count_key_and(Global.DB_CITY_TALK,key_id,column)]= -1;
			
										// The search starts at gu_no. On the first -1 it wraps to
										// the start once; i = -1 becomes 0 after i++. A second -1
										// means no entry has sq_f 0, and no_qu selects the map's
										// fallback talk.
										for(i=gu_no ;i<list.length;i++) {
											 Utils.outprintln("list["+i+"]:"+list[i]);
											if(list[i] == -1) {
												if(!loop) {
													loop=true;
												i=-1;
											}else {
												no_qu=true;
											}
										}else {
											sp=mst.getNumParam(Global.DB_Q, list[i]);
										if(Global.sq_db.sq_f[list[i]] == 0) {
											gu_no=i;
											no=list[i];
											break;
											}
										}
										}
										if(no_qu) {
											switch(sd.map_no){
											case 0:gb.setTalk(18,null);break;
											case 1:gb.setTalk(19,null);break;
											case 3:gb.setTalk(20,null); break;
											}
										}else
											gb.setTalk(no+400,null);
										changeMode(100, true, 2);
										// gu_no moves past the chosen slot and wraps to 0 before
										// the end marker, so each visit resumes after the previous
										// rumour.
										gu_no++;
										if(gu_no >= list.length-1)
											gu_no=0;
											break;
									}
										case 22:
										case 23:
										case 24:
										case 25:
										case 26:
										case 27:
										case 28:
										case 29:
										case 30:
										{
											int[] key_id1=new int[2],column1=new int[2];
											key_id1[0]=sd.map_no;
											key_id1[1]=city_type;
											column1[0]=1;
											column1[1]=3;
											// city_count[city_type-22] cycles through the table-18
											// rows for this map and facility. It is reset before
											// the fetch, so the index is always below the row
											// count; with 3 rows it yields 0, 1, 2, 0, ...
											if(city_count[city_type-22] == mst.count_key_and(Global.DB_CITY_TALK, key_id1, column1))
												city_count[city_type-22]=0;
			
											short[] sp=mst.getNumParam_key_and(Global.DB_CITY_TALK, key_id1, column1,city_count[city_type-22]);
											gb.setTalk(sp[2]+300,null);
											changeMode(100, true, 2);
											city_count[city_type-22]++;
											break;
										}
										//----------------------------------------------------------------
										case 40:
										case 41:
										case 42:
										case 43:
										case 44:
										{
											short qno = -1;
											gb.cevt.talk_af=CtmEvent.TALK_AF_CITY;
											// The special-quest check runs only at level 5 for
											// this facility. Below that, qno stays -1 and the
											// plain talk with talk_af 170 is used.
											if(sd.rld_lv[city_type-40] == RLD_Q_STA_LV) {
												key_id=new int[3];key_id[0]=sd.map_type*100+sd.map_no;key_id[1]=id;
												column=new int[3];column[0]=5;column[1]=6;column[2]=7;
												qno=(short) mst.getNo_key_and(Global.DB_Q2,key_id,column,0);
												if(qno > -1){
												  qno=mst.getNumParam_key_and(Global.DB_Q2,key_id,column,0)[1];
												}
												if(qno > -1 && Global.sq_db.sq_f[qno] != 101){												
													key_id=new int[5];
													key_id[0]=qno;key_id[1]=Global.sq_db.sq_f[qno];key_id[2]=sd.map_type*100+sd.map_no;key_id[3]=id;key_id[4]=0;
													column=new int[5];column[0]=1;column[1]=2;
													column[2]=5;column[3]=6;column[4]=7;
													short[] sp= mst.getNumParam_key_and(Global.DB_Q2,key_id,column,0);
													if(sp[9] > -1) { //クリア条件あり
														int c_num=0;
														// Every clearing condition in table 21 for sp[9]
														// must pass. Type 1 needs at least sp2[6] of item
														// sp2[5]. Type 2 needs sd.item.eq(). Any other type
														// always passes.
														for(int i=0;i <mst.count_key(Global.DB_Q3,sp[9],3);i++) {
															short[] sp2=mst.getNumParam_key(Global.DB_Q3,sp[9],3,i);
					
															switch(sp2[4]) {
															case 1:
																if(sd.countId(sp2[5]) >= sp2[6])
																	c_num++;
																break;
															case 2:
																if(sd.item.eq()) c_num++;
																break;
															default:
															 c_num++;
															 break;
															}
														}
														if(c_num == mst.count_key(Global.DB_Q3,sp[9],3)){
															// The counted items are removed only after all
															// conditions pass, one delItem per unit. A partial
															// match therefore never takes items.
															for(int i=0;i <mst.count_key(Global.DB_Q3,sp[9],3);i++){
																	short[] sp2=mst.getNumParam_key(Global.DB_Q3,sp[9],3,i);
																	switch(sp2[4]){
																	case 1:
																		Utils.outprintln("j:"+sp2[5]);
																			for(int j=0;j<sp2[6];j++)
																				sd.delItem(sp2[5]);
																		break;
																	}
																}
																// マスタから見てクリア
																gb.setSubTalk(qno, sp[12]);
																Global.sq_db.sq_f[qno]=(byte)sp[10];
																}else{
																// マスタから見てNG	
																gb.setSubTalk(qno, sp[13]);
																Global.sq_db.sq_f[qno]=(byte)sp[11];
															}
														}else {
															// With no clearing condition, a quest whose sp[11]
															// is not -1 defers the choice to mode 231 through
															// talk_af 29 and qid. Otherwise it moves straight to
															// state sp[10].
															gb.setSubTalk(qno, sp[12]);
															if(sp[11] != -1) {
																gb.cevt.talk_af=CtmEvent.TALK_AF_CITY_Q_YorN;
																qid=sp[0];
															}else{
																Global.sq_db.sq_f[qno]=(byte)sp[10];
															}
														}
													}else{
														// A quest already in state 101, or no request row,
														// falls back to the plain talk. The reward below is
														// therefore paid only on the visit where the state
														// becomes 101.
														qno=-1;
													}
												}
												if(qno == -1) {
													gb.setTalkrld(gettalkrld(id,0), null);
												changeMode(100 , true,2);
												gb.cevt.talk_af=170;
								}else {
								changeMode(100 ,true,2);
									if(Global.sq_db.sq_f[qno] == 101) {
										// In sp1[0], zero or a negative value is money of -sp1[0]
										// and a positive value is an item id. In sp1[1], 0 means
										// nothing, a negative value is money and a positive value
										// is an item. For example, {-500, 0} pays 500. An item
										// that cannot be held is kept in qend_item_id, and talk_af
										// 31 follows.
										int[] sp1 = mst.getNumParam4(Global.DB_Q, qno);
										if( sp1[0] <= 0 )
											sd.p_money = Utils.addVal(sd.p_money, - sp1[0], Global.MONEY_MAX);
										else if (! sd.addItem(sp1[0])) {
											//---------------------------------報酬アイテム持てない-----------------------
											qend_item_id[0]=sp1[0];
											gb.cevt.talk_af=CtmEvent.TALK_AF_QUEST_ITEM_MAX;
										}
										if( sp1[1] != 0) {
											if( sp1[1] < 0) sd.p_money = Utils.addVal(sd.p_money, - sp1[1], Global.MONEY_MAX);
											else if (! sd.addItem(sp1[1])) {
												qend_item_id[1]=sp1[1];
												gb.cevt.talk_af=CtmEvent.TALK_AF_QUEST_ITEM_MAX;
											}
										}
									}
								}
								break;
										}
							case 45:
								gb.setTalkrld(gettalkrld(id,4), null);
								changeMode(100 , true,2);
								if(sd.rld_op_flag == 0)
									gb.cevt.talk_af = 171;

								else
									gb.cevt.talk_af=CtmEvent.TALK_AF_CITY;
								break;
							}
							// Ids of 100 and above match no case and open the city menu.
							if (id >= 100) {
								changeMode(160 , false,2);
							}
						}
						}
						break;
					}
					case 10:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT))
							gb.getMd().jumpCur(-1);
						else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT))
							gb.getMd().jumpCur(+1);
						else if ((P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()) && map_load == MAP_LOAD_NONE) {
							// With go_do set, only warps whose table-23 sp[1] is in the 100s are
							// allowed; for example, 105/100 is 1.
							if (sd.go_do == -1) {
								world_no_sel=0;
								sd.map_type=Map.MAP_FIELD;
								if (next_mode == 8) {
									gb.h_map_db.pvw_f = true;
								}
								cw.playSE(2);
								goNext(warp_list[gb.getMd().getCur()]);
								if (menu>0) menu=0;
							} else {
								short[] sp = mst.getNumParam(Global.DB_MAP,warp_list[gb.getMd().getCur()]);
								if ( sp[1]/100==1) {
									world_no_sel=0;
									sd.map_type=Map.MAP_FIELD;
									if (next_mode == 8) {
										gb.h_map_db.pvw_f = true;
									}
									cw.playSE(2);
									goNext(warp_list[gb.getMd().getCur()]);
								}
							}
						}
						break;
					case 100: // 会話中
					{
						boolean tk_nowait = true;

						// 画面点滅
						if (gb.cevt.scr_flush[0] > 0) {
							tk_nowait = false;
							// Input is cleared during the flash so key presses do not advance the
							// text.
							P_CrWrapper.key = 0;
							gb.cevt.scr_flush[0]--;
							if (gb.cevt.scr_flush[0] <= 0) {
								// scr_flush[3] is the number of flash rounds and scr_flush[2]
								// reloads the frame counter. For example, [2] = 4 with [3] = 3
								// gives three rounds of 4 frames, after which the text page
								// advances.
								gb.cevt.scr_flush[3]--;
								if (gb.cevt.scr_flush[3] > 0)
									gb.cevt.scr_flush[0] = gb.cevt.scr_flush[2];
								else {
									if (gb.msg.skipPage(1)==-1)
										gb.tk_skip = true;
									gb.msg.nextStr();
								}
							}
						} else if (gb.cevt.scr_srl[0] > 0) {
							tk_nowait = false;
							// 自動移動
							if (gb.cevt.scr_srl[2] < 0) {
								sd.my -= gb.cevt.scr_srl[5];
							} else if (gb.cevt.scr_srl[2] > 0) {
								sd.my += gb.cevt.scr_srl[5];
							} else if (gb.cevt.scr_srl[1] < 0) {
								sd.mx -= gb.cevt.scr_srl[5];
							} else if (gb.cevt.scr_srl[1] > 0) {
								sd.mx += gb.cevt.scr_srl[5];
							}
							gb.cevt.p_mv -= gb.cevt.scr_srl[5];
							if (gb.cevt.p_mv == 0) {
								if (gb.cevt.scr_srl[2] < 0)
									gb.cevt.scr_srl[4]--;
								else if (gb.cevt.scr_srl[2] > 0)
									gb.cevt.scr_srl[4]++;
								else if (gb.cevt.scr_srl[1] < 0)
									gb.cevt.scr_srl[3]--;
								else if (gb.cevt.scr_srl[1] > 0)
									gb.cevt.scr_srl[3]++;

								// Arrival needs both counters, scr_srl[3] and scr_srl[4], to equal
								// scr_srl[1] and scr_srl[2]. Otherwise another 24-pixel tile is
								// queued. scr_srl[5] must divide 24 for p_mv to reach 0 exactly.
								if (gb.cevt.scr_srl[1] == gb.cevt.scr_srl[3]
										&& gb.cevt.scr_srl[2] == gb.cevt.scr_srl[4]) // 目的地へ到着した
									gb.cevt.scr_srl[0] = 0;
								else {
									gb.cevt.p_mv = 24;
								}
	
							}
							conv_mappos();
							if (gb.cevt.scr_srl[2] < 0) {
								gb.h_map_db.addmv_pos(0, gb.cevt.scr_srl[5]);
							} else if (gb.cevt.scr_srl[2] > 0) {
								gb.h_map_db.addmv_pos(1, gb.cevt.scr_srl[5]);
							} else if (gb.cevt.scr_srl[1] < 0) {
								gb.h_map_db.addmv_pos(2, gb.cevt.scr_srl[5]);
							} else if (gb.cevt.scr_srl[1] > 0) {
								gb.h_map_db.addmv_pos(3, gb.cevt.scr_srl[5]);
							}
							gb.setlight();
						// 暗闇点滅
						} else if (gb.cevt.scr_blk_f) {
							tk_nowait = false;
							gb.cevt.scr_blk_f = false;
							for (int i = 0; i < gb.cevt.scr_blk.length; i++) {
								if (gb.cevt.scr_blk[i] != -1) {
									if (gb.h_map_db.isBlink(gb.cevt.scr_blk[i]))
										gb.cevt.scr_blk_f = true;
								}
							}
						// 待ち
						} else if (gb.cevt.scr_wait > 0 && !Utils.isWaitOver(1)) {
							tk_nowait = false;
							Utils.outprintln("■gb.cevt.scr_wait=" + gb.cevt.scr_wait);
						} else if (gb.cevt.scr_h_f) {
	
							tk_nowait = false;
							if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)) {
								gb.cevt.scr_h_f = false;
								P_CrWrapper.setSoftLabel(29,"");
								gb.msg.skipPage(1);
							}
						// 画面振動
						} else if (gb.cevt.scr_quake > 0) {
							tk_nowait = false;
							// The shake alternates 8-pixel offsets, with 4-pixel offsets on the
							// first and last frames, so the net movement is zero. For example,
							// scr_quake_max 4 gives -4, +8, -8, +4. This holds only when the shake
							// starts at scr_quake_max and that value is even.
							if (gb.cevt.scr_quake % 2==0){
								if (gb.cevt.scr_quake==gb.cevt.scr_quake_max)
									sd.mx -= 4;
								else
									sd.mx -= 8;
							} else {
								if (gb.cevt.scr_quake==1) sd.mx += 4;
								else sd.mx += 8;
							}
							conv_mappos();
							gb.cevt.scr_quake--;
						}else if (gb.fd.f_type != -1 || h_mv_f) {
							tk_nowait = false;
						}
						// When a talk fade finishes, the flash counter is set to -2, the fade is
						// reset and talk processing is forced this frame.
						if (gb.cevt.talk_fade == true && gb.fd.f_type == 0){
							gb.cevt.scr_flush[0] = -2;
							gb.cevt.scr_flush[1]=P_CrWrapper.getColorOfRGB(0,0,0);
							gb.fd.reset();
							gb.cevt.talk_fade = false;
							tk_nowait = true;
						}
						if (tk_nowait)
							procTalk();
						break;
					}
					case 101:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							shop_mn_cur--;
							if ((shop_mn_cur < 0)) shop_mn_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							shop_mn_cur++;
							if ((shop_mn_cur > 1)) shop_mn_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							switch (shop_mn_cur) {
							case 0:
							{
								int v = 0;
								shop_List = new short[gb.shop_db.count_key(city_type, 1)];
								for (int i = 0; i < shop_List.length; i++) {
									short sp[] = gb.shop_db.getNumParam_key(city_type, 1, i);
									if (MasterData.getType(sp[2]) != 5) {
										shop_List[v] = sp[2];
										v++;
									} else if (sd.li_w[mst.getNo(sp[2])] == 1
									|| sp[2]==Global.ITEM_PATI) {
										shop_List[v] = sp[2];
										v++;
									}
								}
								changeMode(226, true, 2);
								break;
							}
							case 1:
								if ( city_type ==16)
									changeMode(228, true, 2);
								else
									changeMode(227, true, 2);
								break;
							default:
								changeMode(8, true, 2);
								break;
							}
						}
						break;
					case 102:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							shop_mn_cur--;
							if ((shop_mn_cur < 0))
								shop_mn_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							shop_mn_cur++;
							if ((shop_mn_cur > 1))
								shop_mn_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							switch (shop_mn_cur) {
							case 0:
								eq_cur = 0;
								changeMode(229, false, -1);
								break;
							case 1:
								changeMode(230, false, -1);
								break;
							}
						}
						break;
					case 123:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)||P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
							changeMode(gb.getMd(0).mode, false, 2);
						} else if (wait <= 0) {
							changeMode(gb.getMd(0).mode, false, -1);
						}
						break;
					case 126: // 宿
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							// With bed set the stay is free. Otherwise the shop row price is paid
							// only if it is affordable, and nothing happens when it is not.
							if (gb.getMd().getCur() == 0) {
								if(bed == true){
									procYado();
									changeMode(127, true,-1);
									gb.fd.set(1, 1, 2);
								}else {
									short[] sp = gb.shop_db.getNumParam_key(0,1,0);
									if(sp[2] <= sd.p_money) {
										sd.p_money -= sp[2];
										procYado();
										changeMode(127, true,-1);
										gb.fd.set(1, 1, 2);
									}
								}
							} else {
								bed = false;
								changeMode(8, false, 3);
							}
						}
						break;
					case 127: // 宿
						if (gb.fd.f_type == 0) {
							changeMode(128, true, -1);
							cw.bgm_wait = true;
							cw.playBGM(2,12);
						}
						break;
					case 128:
						Utils.outprintln("cw.bgm_wait:"+cw.bgm_wait);
						if (!cw.bgm_wait || !cw.ap[0].isPlaying()){
							gb.fd.set(1, -1, 3);
							cw.playBGM(0, gb.getBGM());
							changeMode(129, true, -1);
						}
						break;
					case 129:
						if (gb.fd.f_type == -1) {
							P_CrWrapper.key=0;
							gb.setTalk(16, null);
							changeMode(100, true, -1);
						}
						break;
					case 130:	//クエスト完了
						// 現在のクエストを状態更新
						if (gb.cevt.scr_qend[0] == 0){
							sd.q_db_f[sd.mqno] = 101;
							if (sd.mqno < 18) {
								sd.mqno++;
							}
							sd.hint_no = 200;
							for (int i = 0; i < 7; i++) {
								sd.clearHmPos(i);
							}
							next_map[4] = 1;
						
						}
						changeMode(131, true, -1);
						break;
					case 131:
						System.gc();
						Thread.sleep(50L);
						cw.stopSound(0);
						q_load = true;
						if (gb.title){ 
							if (gb.opening) changeMode(5, true, -1);
							else {
								changeMode(140, true, -1);
								gb.fd.set(0, 0 , P_CrWrapper.getColorOfRGB(0, 0, 0));
								q_load=false;
							}
						}else{
							procYado();
							changeMode(132, true, -1);
							gb.fd.set(1, 1 , 1);
						}
						break;
					case 132:
						if (gb.fd.f_type == 0){
							// With BGM volume 0, the scene sleeps one second and clears bgm_wait
							// so the jingle is not awaited.
							if (sd.snd_bgm == 0){
								Thread.sleep(1000L);
								cw.bgm_wait = false;
							} else if ( gb.cevt.scr_qend[5] > -1){
								cw.stopSound(0);
								cw.playBGM(2, gb.cevt.scr_qend[5]);
								gb.cevt.scr_qend[5] = -1;
								cw.bgm_wait = true;
							}
							// The empty branch waits while the jingle plays.
							if (cw.bgm_wait && cw.ap[0].isPlaying() ){
							}else{
								changeMode(140, true, -1);
								P_CrWrapper.key=0;
							}
						}
						break;
					case 140:
					{
						int f_type = 2;
						for (int i=0; i< gb.cevt.scr_flush.length; i++)
							gb.cevt.scr_flush[i]=-1;
						if (gb.fd.f_type == 0) {
							if (gb.opening) {
								sd.mx = 852;
								sd.my = 1932;
								sd.map_type = Map.MAP_FIELD;
								sd.map_no = 0;
							} else if (gb.title) { 
								startQuest(sd.mqno, 0, false);
								if (sd.sqno > -1)
									startQuest(sd.sqno, 1, false);
							} else {
								q_end = true;
								sd.q_db_f[sd.mqno] = 2;
							}
								setDebug(Global.debug);
								changeMode(8, true, -1);
								int nx,ny;
								// A title load offsets the pixel position by 24 and uses the
								// stored tip. A quest end splits the location code, so 305 gives
								// type 3 and number 5, and offsets the tile by -4 and -5, as event
								// warps do in mode 153.
								if (gb.title) {
									sd.mx += 24;
									sd.my += 24;
									nx=m_tipx;
									ny=m_tipy;
									gb.title = false;
								} else {
									if (sd.map_type == Map.MAP_DUNGEON)
										sd.map_flag[sd.map_no] = gb.map.getflag();
									if (gb.cevt.scr_qend[2] > -1){
										sd.map_type = gb.cevt.scr_qend[2] / 100;
										sd.map_no = gb.cevt.scr_qend[2] % 100;
										}
									nx=(gb.cevt.scr_qend[3])-4;
									ny=(gb.cevt.scr_qend[4])-5;
									f_type = 1;
								}
								Utils.outprintln("■MN_END_LOAD::sd.map_type=" + sd.map_type + ", sd.map_no=" + sd.map_no+", nx="+nx+", ny="+ny+"/sd.my="+sd.my);
								if (!gb.opening){ 
									gb.cevt.procQuest();
								}
								setLoadMap(sd.map_type, sd.map_no, nx, ny,false,f_type);
								map_load = MAP_LOAD_FILL;
								gb.cevt.scr_map_nm = 0;
								next_map[4] = sd.p_dir;
								loadProcMap();
								if (!gb.opening){ 
									gb.cevt.scr_pv_f = 1;
									gb.cevt.procQuest();
								}
								// scr_qend is reset to -1 so the quest-end data is not applied
								// again.
								for (int i=0; i< gb.cevt.scr_qend.length; i++)
									gb.cevt.scr_qend[i]=-1;
						}
						break;
					}
					case 146:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							gb.getMd().jumpCur(-1);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							gb.getMd().jumpCur(+1);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)){
							Utils.outprintln("mode:"+gb.getMd().mode);
							// This reduces to state 1: only state 1 can be started, and it becomes
							// 2.
							if (sd.q_db_f[gb.getMd().getCur()] != 101 && sd.q_db_f[gb.getMd().getCur()] ==1 ) {
								sd.q_db_f[gb.getMd().getCur()] = 2;
								sd.mqno=gb.getMd().getCur();
								startQuest(sd.mqno, 0, true);
								changeMode(234, false, 3);
							}
							Utils.outprintln("mode:"+gb.getMd().mode);
						} 
						break;
					case 149: // エンディング画面
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
							if (gb.getMd().getCur() == 0) {
								sd.gclear = 1;
								sd.map_no=0;
								sd.map_type=Map.MAP_CITY;
								sd.on_holl[17]=1;
								sd.q_db_f[11]=101;
								sd.saveGame();
							}
							SceneSwitch=true;
							gb.fd.set(2, 1, 1);
							to_title=true;
						}
						break;
					case 153: // イベントワープ
						if (sd.map_type == Map.MAP_DUNGEON)
							sd.map_flag[sd.map_no] = gb.map.getflag();
						Utils.outprintln("gb.cevt.scr_nx_map[2]/:" + gb.cevt.scr_nx_map[2] / 100);
						Utils.outprintln("gb.cevt.scr_nx_map[2]%:" + gb.cevt.scr_nx_map[2] % 100);
						setLoadMap(gb.cevt.scr_nx_map[2]/100,gb.cevt.scr_nx_map[2]%100,gb.cevt.scr_nx_map[3]-4,gb.cevt.scr_nx_map[4]-5,true,2);
						changeMode(1, true,-1);
						if (gb.cevt.scr_macro_chage == true)
							changeMode(100, true, -1);
						else
							gb.cevt.scr_talk_id = -2;
						break;
					case 160: // 街メニュー
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().getCur() == gb.getMd().maxCur - 1) {
								changeMode(8, false, 2);
							} else {
								Utils.outprintln("city:sp");

								gb.cevt.scr_talk_id = -1;

								int cur = list[gb.getMd().getCur()];
								key_id=new int[3];
								column=new int[3];
								key_id[0]=sd.map_type*100+sd.map_no;
								key_id[1]=city_type;
								key_id[2]=cur;
								column[0]=5;
								column[1]=6;
								column[2]=7;
								
								//これからこなす特殊なクエストを取得
								short qno=(short) mst.getNo_key_and(Global.DB_Q2,key_id,column,0);
								if(qno > -1){
									qno = mst.getNumParam_key_and(Global.DB_Q2, key_id, column,0)[1];
								}
								gb.cevt.talk_af=CtmEvent.TALK_AF_CITY_SP;

								if(qno != -1 && Global.sq_db.sq_f[qno] != 101 ){												
									key_id=new int[5];
									key_id[0]=qno;key_id[1]=Global.sq_db.sq_f[qno];key_id[2]=sd.map_type*100+sd.map_no;key_id[3]=city_type;key_id[4]=cur;
									column=new int[5];column[0]=1;column[1]=2;
									column[2]=5;column[3]=6;column[4]=7;
									short[] sp= mst.getNumParam_key_and(Global.DB_Q2,key_id,column,0);
									if(sp[9] > -1) { //クリア条件あり
										int c_num=0;
										for(int i=0;i <mst.count_key(Global.DB_Q3,sp[9],3);i++) {
											short[] sp2=mst.getNumParam_key(Global.DB_Q3,sp[9],3,i);

											switch(sp2[4]) {
											case 1:
												Utils.outprintln("i:"+sp2[5]);
												if(sd.countId(sp2[5]) >= sp2[6])
													c_num++;
												break;
											case 2:
												if(sd.item.eq()) c_num++;
												break;
											default:
											 c_num++;
											 break;
											}
										}
										Utils.outprintln("in:" + mst.count_key(Global.DB_Q3, sp[9],3)+"|"+c_num);
										if(c_num == mst.count_key(Global.DB_Q3,sp[9],3)){
											for(int i=0;i <mst.count_key(Global.DB_Q3,sp[9],3);i++){
												short[] sp2=mst.getNumParam_key(Global.DB_Q3,sp[9],3,i);
												switch(sp2[4]){
												case 1:
													Utils.outprintln("j:"+sp2[5]);
													for(int j=0;j<sp2[6];j++)
														sd.delItem(sp2[5]);
													break;
												}
											}
											// マスタから見てクリア
											gb.setSubTalk(qno, sp[12]);
											Global.sq_db.sq_f[qno]=(byte)sp[10];
										}else{
											// マスタから見てNG	
											gb.setSubTalk(qno, sp[13]);
											Global.sq_db.sq_f[qno]=(byte)sp[11];
										}
									}else {
										gb.setSubTalk(qno, sp[12]);
										if(sp[11] != -1) {
											gb.cevt.talk_af=CtmEvent.TALK_AF_CITY_Q_YorN;
											qid=sp[0];
										}else{
											Global.sq_db.sq_f[qno]=(byte)sp[10];
										}
									}
									// Entry required a state other than 101, so this reward is
									// paid only in the frame the quest reaches 101.
									if(Global.sq_db.sq_f[qno] == 101) {
										int[] sp1 = mst.getNumParam4(Global.DB_Q, qno);
										if( sp1[0] <= 0 )
											sd.p_money = Utils.addVal(sd.p_money, - sp1[0], Global.MONEY_MAX);
										else if (! sd.addItem(sp1[0])) {
											//---------------------------------報酬アイテム持てない-----------------------
											qend_item_id[0]=sp1[0];
											gb.cevt.talk_af=CtmEvent.TALK_AF_QUEST_ITEM_MAX;
										}
										if( sp1[1] != 0) {
											if( sp1[1] < 0) sd.p_money = Utils.addVal(sd.p_money, - sp1[1], Global.MONEY_MAX);
											else if (! sd.addItem(sp1[1])) {
												qend_item_id[1]=sp1[1];
												gb.cevt.talk_af=CtmEvent.TALK_AF_QUEST_ITEM_MAX;
											}
										}
									}
								}else{ //アイテムトーク 
									Utils.outprintln("talk:"+talk_no[cur]);
			
									// talk_num[cur] steps through table-18 rows keyed by
									// talk_no[cur]. It returns to 0 once the next number has no
									// row; with rows 0, 1 and 2 the talks run 0, 1, 2, 0, ...
									key_id=new int[2];
									column=new int[2];
									key_id[0]=talk_no[cur];key_id[1]=talk_num[cur];
									column[0]=4;column[1]=5;
									short[] sp= mst.getNumParam_key_and(Global.DB_CITY_TALK,key_id,column,0); 
									gb.setTalk(sp[2]+300,null);
									key_id[1]=key_id[1]+1;
									if(mst.getNo_key_and(Global.DB_CITY_TALK,key_id,column,0) == -1) {
										talk_num[cur]=0;
									}else{
										talk_num[cur]++;
									}
									}
								talk_flag=1;
								changeMode(100, false,2);
							}
							}
						break;
					case 161: // 街メニュー
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							mn_cur--;
							if ((mn_cur < 0))mn_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							mn_cur++;
							if ((mn_cur>= 2))	mn_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (mn_cur == 0) {
								shop_mn_cur = 0;
								changeMode(232, false, 2);
							} else {
								mn_eq_plcur = 0;
								changeMode(233, false, 2);
							}
							
						}
						break;
					case 170:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							gb.setTalkrld(gettalkrld(city_type,2), null);
							changeMode(100, false,3);
							gb.cevt.talk_af=CtmEvent.TALK_AF_CITY;
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							switch(gb.getMd().getCur()){
							case 0:
							{
								//レベルアップポイントを振る
									short[] sp=mst.getNumParam(Global.DB_CITY_RLD_LV, sd.rld_lv[city_type-40]);
									 // Holding exactly the level cost is enough, as in mode 171
									 // below.
									 if( sd.p_money -sp[5] >= 0){
										gb.setTalkrld(gettalkrld(city_type,1),null);
										
										changeMode(100, false,2);
										gb.cevt.talk_af=250;	// ポイント振る
										int max_param=mst.getNumParam(Global.DB_CITY_RLD, city_type-40)[2];
										 sp=mst.getNumParam(Global.DB_CITY_RLD_LV, sd.rld_lv[city_type-40]);
										sd.p_money -= sp[5];

											int i,s=0;
											short val=sp[4];
	
										 Utils.setrandbox(5);
										// add_param is zeroed first, so only this distribution is
										// held.
										for(i=0;i<sd.add_param.length;i++)
											sd.add_param[i]=0;
	
										// The sp[4] points are split into max_param shares of
										// sp[4]/max_param, each written to a slot from
										// Utils.randbox. Any remainder goes to the last slot. For
										// example, 10 points over 3 shares gives 3, 3, 3, and the
										// leftover 1 is added to the last slot drawn.
										for(i=0;i<max_param;i++ ) {
											if( val >= sp[4]/max_param ){
												s=Utils.randbox(0);
												sd.add_param[s]=(short)(sp[4]/max_param);
												val -= sp[4]/max_param;
											}else {
												s=Utils.randbox(0);
												sd.add_param[s]=val;
												val -= val;											
											}
										}

										if( val > 0 )
											sd.add_param[s]+=val;

										for(i=0;i<5;i++) {
											Utils.outprintln("addparam["+i+"]"+sd.add_param[i]);
										}
									}
									break;
							}
								case 1:
										// Only the first held, not yet given gift item among ids
										// 2076-2081 is considered, and the loop stops there.
										// Without tr_pay 2, it is also refused once this
										// facility's level reaches 2.
										for(int i=0;i <6;i++) {
											if(sd.searchitem(i+Global.ITEM_GIFT) != -1 && sd.rld_Gift[city_type-40][i] == 0 ) {
												if(sd.tr_pay == 2 || (sd.tr_pay != 2 && (sd.rld_lv[city_type-40] < 2))) {
													item_use=i;
													changeMode(253, false, 2);
												}
												break;
											}
										}
										break;
								default:
										gb.setTalkrld(gettalkrld(city_type,2),null);
										changeMode(100, false,2);
										gb.cevt.talk_af=CtmEvent.TALK_AF_CITY;
								}
								
						}
						break;
					case 171:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							gb.setTalkrld(252,null);
							changeMode(100, false,3);
						gb.cevt.talk_af=CtmEvent.TALK_AF_CITY;
						}else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								if(sd.p_money -RLD_MONEY >= 0) {
									sd.p_money -= RLD_MONEY;
									sd.rld_op_flag=1;
									gb.setTalkrld(251,null);
									changeMode(100, false,2);
									gb.cevt.talk_af=CtmEvent.TALK_AF_CITY;
								}
							}else if (gb.getMd().getCur() == 1){
								gb.setTalkrld(252,null);
								changeMode(100, false,2);
								gb.cevt.talk_af=CtmEvent.TALK_AF_CITY;
							}								
						}
						break;
					case 180: // コマンド
					{
						int cur = gb.getMd().getCur();
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							menu = 0;
							// Cancel returns to the mode saved in next_mode, either 1 or 8.
							changeMode(next_mode, true, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)) {
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							switch (cur) {
							case 0:
								changeMode(201, true, 2);
								break;
							case 1:
								eq_cur = 0;
								changeMode(205, true, 2);
								break;
							case 2:
								if (sd.go_do == -1)
									changeMode(209, true, 2);
								break;
							case 3:
								resetMnCur();
								changeMode(202, true, 2);
								break;
							case 4:
								changeMode(206, true, 2);
								break;
							case 5:
								changeMode(207, true, 2);
								break;
							case 6:
								changeMode(210, true, 2);
								break;
							case 7:
								changeMode(211, true, 2);
								break;
							case 8:
								if (sd.map_type==Map.MAP_DUNGEON)
									changeMode(212, true, 2);
								break;
							case 9:
								changeMode(208, true, 2);
								gb.getMd().setCur(1);
								break;
							}
						} else {
							procShortCut();
						}
						break;
					}
					case 181:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().getCur()==0){
								P_App.pay_state=1;
							}else{
								nextScene=1;
							}
						}
						if( P_App.pay_state==5){
							P_App.pay_state=0;
							gb.setTalk(106,null);
							changeMode(100, false);
							gb.cevt.talk_af=34;
							cw.playBGM(0,gb.getBGM());
						}
						break;
					case 182:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)){
							P_CrWrapper.webto(gb.appParam[3]);
						}else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)){
							P_CrWrapper.terminate();
						}
						break;
					case 200:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							changeMode(201, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							changeMode(201, false, 3);
						}
						break;
					case 201: // アイテム
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)){
							sd.item.sort();
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							changeMode(200, true, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							changeMode(200, true, 3);
						} else if ( (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()) &&  gb.getMd(2).maxCur > 0){
							int cur = gb.getMd().getCur();
							int id = sd.item.getID(cur);
							// Items 2075 and 2000 cannot be used on map_type 1.
							if (id > 0 && !(sd.map_type == Map.MAP_CITY && (id == Global.ITEM_RETURN || id == 2000))) {
								changeMode(314, true, 2);
							}
						}
						break;
					case 202: // パーティ
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							resetMnCur();
							changeMode(180, false, 3);
						}else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							mn_cur = gb.getMd().getCur();
							changeMode(311, true, 2);
						}
						break;
					case 205: // 装備
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							resetMnCur();
							changeMode(gb.getMd(1).mode, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							eq_cur = 0;
							mn_cur = gb.getMd().getCur();
							changeMode(300, true, 2);
						}
						break;
					case 206: // クエスト
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							qst_mn_cur--;
							if ((qst_mn_cur < 0)) qst_mn_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							qst_mn_cur++;
							if ((qst_mn_cur > 1)) qst_mn_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							switch(gb.getMd().getCur()){
							case 0:
								changeMode(307, true, 2);
								break;
							case 1:
								changeMode(308, true, 2);
								break;
							}
						}
						break;
					case 207: // オプション
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							switch (gb.getMd().getCur()) {
							case 0:
								changeMode(301, true, 2);
								break;
							case 1:
								changeMode(302, true, 2);
								break;
							case 2:
								changeMode(303, true, 2);
								break;
							case 3:
								changeMode(304, true, 2);
								break;
							case 4:
								changeMode(305, true, 2);
								break;
							case 5:
								changeMode(306, true, 2);
								break;
							}
						}
						break;
					case 208: // ゲーム終了
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								changeMode(309, true, 2);
							} else {
								changeMode(180, false, 2);
							}
						}
						break;
					case 209: // 魔法
					{
						String use_msg="";
						gb.cevt.scr_talk_id = -1;
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							resetMnCur();
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()) {
							int id = sd.magic.getID(gb.getMd(2).getCur());
								short[] sp = mst.getNumParam(id);
								// The cost sp[7] comes from member 1's parameter 204. The spell
								// must also pass isUse.
								if ((gb.party.getParam(1,Player.P_MP) - sp[7]) >= 0 && gb.isUse(sp[0], 0, sp, 1, 1)) {	
										id = sd.magic.getID(gb.getMd(2).getCur());
										sp = mst.getNumParam(id);
										item_use=0;
										item_use_type=0;
										item_use_f=false;
										if (gb.isUse(id, 0, sp, 0, 0)) {
											item_use=id;
											boolean t_all=false;
											if (sp[4]==-10) t_all =true;
											st_sel=false;
												if(gb.party.getBtst(0,(byte)1)||gb.party.getBtst(1,(byte)1)||gb.party.getBtst(2,(byte)1)) st_sel=true;
												if ( sp[5]==3 || sp[5]==4) st_sel=false;
												if(t_all) {
													use_msg+="{5,3,31}\\n\r\n";
													use_msg+=gb.party.getMemberName(1)+"は\n"+mst.getName(sp[0])+"を唱えた!\\n\n";
														for(int i=0;i<gb.party.countMember();i++){
															if(!gb.party.getBtst(i, (byte) 1) ) {
																// The heal is parameter 201 times sp[3] percent,
																// using integer division; 250 at 30 gives 75.
																// Members with status 1 are skipped.
																hear_point[i] = (short)((gb.party.getParam(i,Player.P_MAX_HP)*sp[3]/100));
																use_msg+=gb.party.getMemberName(i)+"は"+hear_point[i]+"回復した\\n\n";
															}else{
																use_msg+=gb.party.getMemberName(i)+"には効果がなかった!\\n\n";
															}
												}
												gb.msg.readData(use_msg);
												gb.cevt.initSCR();
												changeMode(315,false, -1);
												 break;
											}
												//単体選択
												changeMode(414, false, 2);
											
										}
								}
							}
						break;
					}
					case 210:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							String word = P_CrWrapper.getString("ht"+gb.getMd().getCur());
							htxt = Utils.parseString(word,'\t');
							 himg = P_CrWrapper.getImage("hl"+gb.getMd().getCur()+"_"+0);
							changeMode(340,false, 2);
						}
						break;
					case 211:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							resetMnCur();
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){

							switch (gb.getMd().getCur()) {
							case 0:
								changeMode(312, true, 2);
								break;
							case 1:
								changeMode(313, true, 2);
								break;
							default:
								changeMode(180, false, 2);
								break;
							}
						}
						break;
					case 212:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)||gb.isgotouch()){
							changeMode(180, false, 2);
						}
						break;
					case 221:
					case 223:
					{
						boolean full = false;
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().mode == 221)
								gb.cevt.get_takara_id = t_id;
							if (t_type == 0) {
								if (!sd.addItem(t_item)) {
									gb.cevt.get_takara_id = -1;
									full = true;									
								} else {
									mst.getNumParam(t_item);
								}
							} else {
								sd.p_money = Utils.addVal(sd.p_money, t_item, Global.MONEY_MAX);
							}
							if (full) {
								if (gb.getMd().mode == 221)
									changeMode(222, true, 2);
								else
									changeMode(224, true, 2);
							} else {
								changeMode(1, true, 2);
							}
							t_item = 0;
						}
						break;
					}
					case 222:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							Global.trap_mng.setState(t_id, 0, sd.map_type, sd.map_no, true);
							changeMode(1, true, 2);
							
						}
						break;
					case 224:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)){
							Global.trap_mng.setState(t_id, 0, sd.map_type, sd.map_no, true);
							changeMode(1, true, 2);
						}
						break;
					case 225:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch() ) {
							changeMode(1, true, 2);
						}
						break;
					case 226:
					case 227: // アイテム、武器選択
					{
						boolean key_on = false;
						if (key == 19 || key == 20)
							key_on = true;
						
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							if (city_type == 18) {
								changeMode(8, false, 3);
							}else{
								changeMode(101, false, 3);
							}
						}else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)) {

						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							gb.getMd().jumpCur(-1);
							key_on = true;
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							gb.getMd().jumpCur(+1);
							key_on = true;
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							int select_cur = gb.getMd().getCur();
							if (gb.getMd().mode == 226) {
								int id;
								// In city 16, the last entry buys bullets, which needs 20 money
								// and a stock below 9999999.
								if (city_type == 16 && select_cur == gb.getMd().maxCur - 1) {
									if (sd.p_money >= 20 && sd.bullet < 9999999) {
										changeMode(331, true, 2);
									}
								} else {
									id = shop_List[select_cur];
									mst.getNumParam(id);
	
									int[] sp4 = mst.getNumParam4(id);
									
									int no = sd.searchitem(id);
	
									if (sd.p_money >= sp4[0]) {
										
										if (MasterData.getType(id) == 4) {
	
											if (no == -1) {
												changeMode(325, true, 2);
											}
	
										} else if (MasterData.getType(id) == 5) {
	
											if (sd.li_w[mst.getNo(id)] == 1 || id == Global.ITEM_PATI) {
													changeMode(327, true, 2);
											}
										} else {
											// The inventory holds at most 60 items. A full
											// inventory shows talk 7. Type-4 items can be bought
											// only if none is held.
											if (sd.item.count() < 60) {
	
												changeMode(325, true, 2);
											} else {
												changeMode(320, false, -1);
												gb.setTalkall(7, null);
											}
	
										}
									}
								}
							} else {
	
								int id = sd.item.getID(select_cur);
								mst.getNumParam(id);
								// Only items with a sell price above 0 can be sold.
								if (mst.getNumParam4(id)[1] > 0) {
									changeMode(326, true, 2);
								}
							}
						}
						if (key_on) {
							if (gb.getMd().mode == 226) {
								gb.getMd().getCur();
							} else {
								gb.getMd().getCur();
							}
						}
						break;
					}
					case 228:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(101, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							mn_eq_plcur--;
							if (mn_eq_plcur < 0)
								mn_eq_plcur = gb.party.countMember() - 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							mn_eq_plcur++;
							if (mn_eq_plcur >= gb.party.countMember())
								mn_eq_plcur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							Weapon w = gb.party.getWeapon(mn_eq_plcur, 1);
							if (gb.getMd().getCur() == 0) {
								if (w.getParam(Weapon.W_ID) > 0) {
									changeMode(328, false, 2);
								}
							} else if (gb.getMd().getCur() == 1) {
								if (sd.bullet > 0)
									changeMode(330, false, 2);
							} else
								changeMode(328, false, 2);
						}
						break;
					case 229:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(102, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							eq_cur--;
							if (eq_cur < 0)
								eq_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							eq_cur++;
							if (eq_cur > 1)
								eq_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							Weapon w = gb.party.getWeapon(gb.getMd().getCur(), eq_cur);
							if (w.getParam(Weapon.W_ID) > 0) {
								mn_cur = gb.getMd().getCur();
								changeMode(323, false, 2);
							}
						}
						break;
					case 230:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(102, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (repair_list.length == 0) {
								changeMode(102, false, 3);
								break;
							}else{
								// Only entries whose repair_list value is 3 can be chosen.
								if (repair_list[gb.getMd().getCur()] == 3)
									changeMode(324, true, 2);
							}
						}
						break;
					case 231: // 依頼終了

						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
								short[] sp = mst.getNumParam(qid);
								gb.cevt.talk_af=CtmEvent.TALK_AF_CITY_SP;
								if (gb.getMd().getCur() == 0) {
									Global.sq_db.sq_f[sp[1]]=(byte)sp[10];
								}else{
									Global.sq_db.sq_f[sp[1]]=(byte)sp[11];
								}
								key_id=new int[2];key_id[0]=sp[1];key_id[1]= Global.sq_db.sq_f[sp[1]];
								column=new int[2];column[0]=1;column[1]=2;
								sp= mst.getNumParam_key_and(Global.DB_Q2,key_id,column,0);
								if(gb.getMd().getCur() == 0) {
									gb.setSubTalk(sp[1], sp[12]);
									Global.sq_db.sq_f[sp[1]]=(byte)sp[10];
								}else{
									gb.setSubTalk(sp[1], sp[13]);
								}
	
								changeMode(100, false,2);
							}
						break;
					case 232:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)){
							if (shop_mn_cur == 0)
								sd.item.sort();
							else
								sd.item_Ware.sort();									
						}else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(161, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							if (shop_mn_cur == 0) {
								shop_mn_cur = 1;
								gb.getMd().setMax(sd.item_Ware.count(), 8);
								mn_max = sd.item.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur)
									gb.getMd().setCur(gb.getMd().maxCur - 1);
							}
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							if (shop_mn_cur == 1) {
								shop_mn_cur = 0;
								gb.getMd().setMax(sd.item.count(), 8);
								mn_max = sd.item_Ware.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur)
									gb.getMd().setCur(gb.getMd().maxCur - 1);
							}
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (shop_mn_cur == 0) {
								// shop_mn_cur 0 moves from the inventory to the warehouse and 1
								// moves the other way. Each side checks the receiving side's max
								// first and opens mode 332 when it is full.
								if (sd.item_Ware.count() < sd.item_Ware.max) {
									int id = sd.item.getID(gb.getMd().getCur());
									sd.item_Ware.add(id, 1);
									sd.item.delno(gb.getMd().getCur());
									gb.getMd().setMax(sd.item.count(), 8);
									mn_max = sd.item_Ware.count();
									addmnmax(0);
								} else {
									changeMode(332, false, 2);
								}
							} else {
								if (sd.item.count() < sd.item.max) {
									int id = sd.item_Ware.getID(gb.getMd().getCur());
									sd.addItem(id);
									sd.item_Ware.delno(gb.getMd().getCur());
									gb.getMd().setMax(sd.item_Ware.count(), 8);
									mn_max = sd.item.count();
									addmnmax(0);
								} else {
									changeMode(332, false, 2);
								}
							}
	
							if (gb.getMd().getCur() >= gb.getMd().maxCur)
								gb.getMd().setCur(gb.getMd().maxCur - 1);
						}
						break;
					case 233: // パーティ選択
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(161, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							mn_eq_plcur--;
							if (mn_eq_plcur < 0)
								mn_eq_plcur = gb.party.countMember() - 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							mn_eq_plcur++;
							if (mn_eq_plcur >= gb.party.countMember())
								mn_eq_plcur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							Weapon w = gb.party.getWeapon(mn_eq_plcur, 1);
							// Selection needs a weapon in slot 1 or a stored weapon.
							if (w.getParam(Weapon.W_ID) > 0 || sd.w_list.count > 0) {
								gb.getMd().setCur(1);
								changeMode(329, true, 2);
							}
						}
						break;
					case 234: // クエスト
					{
						// The quest mode waits until the main quest's current event has type 7.
						int evt_type = sd.mq_type[0][sd.mq_evt_no[0]];
						if (evt_type == 7) {
							changeMode(8, true, -1);
						}
						break;
					}
					case 235:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								changeMode(236, true, 2);
								cw.playSE(9);
								a_count = 0;
							} else
								changeMode(1, true, 2);
						}
						break;
					case 236:
						// a_count runs 8 frames before item 2001 is spent and the trap state is
						// cleared.
						if (a_count == 8) {
							sd.delItem(2001);
							Global.trap_mng.setState(obj_hit_id, 0, sd.map_type, sd.map_no, true);
							changeMode(1, true, -1);
						} else
							a_count++;
						break;
					case 240:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch())
							changeMode(100, false);
						break;
					case 241:
						if (a_count == 8)
							changeMode(100, true, -1);
						else
							a_count++;
						break;
					case 250:
						if (gb.fd.f_type == 0){
							gb.fd.reset();
							changeMode(251, true, -1);
							cw.bgm_wait = true;
							cw.playBGM(2,12);
						}
						break;
					case 251:
						if (!cw.bgm_wait || !cw.ap[0].isPlaying()){
							gb.fd.set(1, -1, 3);
							cw.playBGM(0, gb.getBGM());
							gb.cevt.scr_talk_id = -1;
							changeMode(252, true, -1);
						}
						break;
					case 252:
					{
						sd.rld_count[city_type-40]++;
						//レベルを格納する
						int val = 0;
						 // The level is the index of the last table-27 row whose count sp[2] and
						 // point sp[3] requirements are both met. A row of -1, -1 ends the table.
						 // For example, rows (0,0), (3,0), (6,1) with count 4 and point 0 give
						 // level 1. If nothing stops the loop, val stays 0.
						 for(int s = 0; s < mst.count(Global.DB_CITY_RLD_LV);s++) {
							 short[] sp = mst.getNumParam(Global.DB_CITY_RLD_LV, s);
							if( sp[2] > sd.rld_count[city_type -40] || sp[3] > sd.rld_point[city_type -40] ) {
								val = s -1;
								break;
							}else if(sp[2] == -1 && sp[3] == -1) {
								val=s-1;
								break;
							}
						}
							 Utils.outprintln("val:"+val);
							 Utils.outprintln("sd.rld_flag["+(city_type-40)+"]:" + sd.rld_flag[city_type-40]);
							 Utils.outprintln("rld_lv["+(city_type-40)+"]:" + sd.rld_lv[city_type-40]);
						// rld_flag 1 means a level-up talk is pending. The next visit shows it and
						// sets 2 without re-evaluating the level.
						if(sd.rld_flag[city_type-40] == 1){	
							gb.cevt.talk_af=CtmEvent.TALK_AF_BTHANTER;
							gb.setTalkrld(gettalkrld(city_type,3), null);
							sd.rld_flag[city_type-40]=2;
							changeMode(100 , false);
						}else{
							// The level rises by at most one per visit, even when val is several
							// levels higher.
							if( val > sd.rld_lv[city_type-40]) {
								if(sd.rld_lv[city_type-40] == 0 ) {
									sd.rld_flag[city_type-40]=0;
									gb.cevt.talk_af=CtmEvent.TALK_AF_BTHANTER;
									gb.setTalkrld(gettalkrld(city_type,3), null);
									changeMode(100 , false);
									sd.rld_flag[city_type-40]=1;
									sd.rld_lv[city_type-40]++;
								}else{
									sd.rld_flag[city_type-40]=1;
									sd.rld_lv[city_type-40]++;
									changeMode(8, false);
								}
							}else{
								changeMode(8, false);
							}
						}
						break;
					}
					case 253:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								// Accepting marks the gift as given, adds one point and removes
								// one of the item by adding -1.
								sd.rld_Gift[city_type-40][item_use] =1;
								sd.rld_point[city_type-40] += 1;
								sd.item.add(item_use+Global.ITEM_GIFT, -1);
								gb.setTalkrld(gettalkrld(city_type,5), null);
								changeMode(100 , false);
								gb.cevt.talk_af=170;
							}else{
								changeMode(8, false);
							}
						}
						break;
						
					case 290:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							if (mn_cur2==0) {
								mn_cur2 = 1;
								gb.getMd().setMax(mn_cur_3, mn_cur_3);
								mn_max = sd.item.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur) {
									gb.getMd().setCur(gb.getMd().maxCur - 1);
								}
							}
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							if (mn_cur2==1) {
								mn_cur2 = 0;
								gb.getMd().setMax(sd.item.count(), 8);
								mn_max = mn_cur_3;
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur) {
									gb.getMd().setCur(gb.getMd().maxCur - 1);
								}
							}
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							int cur = gb.getMd().getCur();
							if (mn_cur2 == 1) {
								if(mn_cur==0 || del_item_id[0] != cur+100) {
									del_item_id[mn_cur] = cur+100;
									mn_cur++;
								}
							} else {
								int id = sd.item.getID(cur);
								if (mst.getNumParam4(id)[1] > 0 && del_item_id[0] != cur) {
									del_item_id[mn_cur] = cur;
									mn_cur++;
								}
							}
							// Selection ends when mn_cur reaches mn_cur_3. Inventory picks must
							// have a sell price. Picks from the reward list are stored as index +
							// 100. The duplicate test compares only against the first pick.
							if (mn_cur == mn_cur_3) {
								// A single swap pass moves values toward descending order, which
								// fully orders two entries. Mode 390 then removes positions from
								// the highest down.
								for (int i = 0; i < del_item_id.length -1; i++) {
									 if (del_item_id[i] < del_item_id[i + 1]) {
										        int swap = del_item_id[i];
										        del_item_id[i] = del_item_id[i + 1];
										        del_item_id[i + 1] = swap;
										    }
								}
								changeMode(390, true);
							}
						}
						
						break;
					case 300:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(205, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							eq_cur--;
							if (eq_cur < 0) eq_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							eq_cur++;
							if (eq_cur > 1)	eq_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (eq_cur == 0) {
								changeMode(410, false, -1);
	Utils.outprintln("getparam[3]"+mst.getNumParam(Global.ITEM_PATI)[3]);
								gb.getMd().setCur(1);
							} else {
								if (gb.getMd().getCur() == 0)
									changeMode(412, false, -1);
								else
									changeMode(413, false, -1);
							}
						}
						break;
					case 301:
					case 302:
					case 303:
					case 304:
					case 305:
					case 306:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(207, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							int cur = gb.getMd().getCur();
							switch (gb.getMd().mode) {
							// The move speeds 24, 12, 8 and 6 all divide the 24-pixel step.
							case 301:
								if (cur == 0)
									sd.p_mv_sp =24;
								else if (cur == 1)
									sd.p_mv_sp =12;
								else if (cur == 2)
									sd.p_mv_sp = 8;
								else
									sd.p_mv_sp = 6;
								changeMode(350, false,2);
								break;
							case 302:
								// The cursor maps to volume 4 - cur, so cursor 0 gives 4.
								sd.snd_bgm = 4 - cur;
								cw.setVolume(P_CrWrapper.STYPE_BGM, sd.snd_bgm);
								changeMode(351, false,2);
								break;
							case 303:
								sd.snd_se = 4 - cur;
								cw.setVolume(P_CrWrapper.STYPE_SE, sd.snd_se);
								changeMode(352, false,2);
								break;
							case 304:
								if (cur == 0)
									sd.light = 1;
								else
									sd.light = 0;
								changeMode(353, false,2);
								break;
							case 305:
								int[] tx_val = { 255, 4, 2 };
								sd.text = tx_val[cur];
								changeMode(354, false,2);
								break;
							case 306:
								sd.bt_sp=cur;
								changeMode(355, false,2);
								break;
							}
						}
						break;
					case 307:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2))	changeMode(gb.getMd(2).mode, false,3);
						else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT))gb.getMd().jumpCur(-1);
						else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) 	gb.getMd().jumpCur(+1);
						break;
					case 308:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2))	changeMode(gb.getMd(2).mode, false,3);
						else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT))gb.getMd().jumpCur(-1);
						else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) 	gb.getMd().jumpCur(+1);
						break;
					case 309: // ゲーム終了
						nextScene = 1;
						break;
					case 311:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)||gb.isgotouch()) {
							int cur = mn_cur;
							changeMode(202, false, 3);
							gb.getMd().setCur(cur);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
						if (sd.go_do == -1) {
							leftMnCur();
							calcExNext(mn_cur);
						}
					} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
						if (sd.go_do == -1) {
							rightMnCur();
							calcExNext(mn_cur);
						}
					}
					break;
					case 312:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) changeMode(211,false,3);
						break;
					case 313:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) changeMode(211,false,3);
						else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)||P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)){
							// Each toggle flips lib_menu and updates soft key 29's label.
							if (lib_menu == 1){
								P_CrWrapper.setSoftLabel(29,"OFF");lib_menu=0;
							}else {
								P_CrWrapper.setSoftLabel(29,"ON");lib_menu=1;
							}
						}
						if (e_img_no != gb.getMd().getCur() ){
							e_img_no = (short)gb.getMd().getCur();
							// An enemy image is loaded only for entries with li_e of at least 1,
							// and only when the cursor changes.
							if (sd.li_e[e_img_no] >= 1) {
								short[] sp = mst.getNumParam(Global.DB_ENEMY, e_img_no);
								e_img = Enemy.getEmyImg( sp);
							}
						}
						break;
					case 314:
					{
						String use_msg="";	
						gb.cevt.scr_talk_id = -1;
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(201, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							int id = sd.item.getID(gb.getMd(2).getCur());
							short[] sp = mst.getNumParam(id);
	
							item_use=0;
							item_use_type=0;
							item_use_f=false;
							
							if(gb.getMd().getCur() == 0 && gb.isShoumou(id) && gb.isUse(id, 0, sp, 0, 0) || gb.getMd().getCur() == 1 && sp[2] > 0
									|| (gb.getMd().getCur() == 1 && id != 2000) ) {
								boolean mn_use = false;
								if (item_type==2) {
									if ((gb.getMd().getCur() == 1 && id != 2000)){	// 捨てる
										use_msg += mst.getName(id) + "を捨てた\\n";
										mn_use = true;
									}else{	// 使う
										use_msg += gb.getUseMsg(mn_cur, sp);
										item_use_f=true;
										 switch(id) {
										 case 2000:
										 case Global.ITEM_RETURN:
											 mn_use=true;
											 break;
										 case 2005:
										 case 2006:
										 case 2007:
										 case 2014:
										 case 2025:
										 case 2026:
											 mn_use=true;
											 mn_cur=1;
											 break;
										}
									}
									item_use=id;
									item_use_type=sp[3];
								} else {
									if (gb.getMd().getCur() == 1){	// 捨てる
										use_msg += mst.getName(id) + "を捨てた\\n";
										mn_use = true;
									}
								item_use=id;
								item_use_type=14;
								}
								
								switch (sp[3]) {
								default:
									st_sel = true;
									if (sp[3] == 5) st_sel = false;
									gb.msg.readData(use_msg);
									gb.cevt.initSCR();
									if (mn_use){
										if (item_use==2000){changeMode(409, false,2);}
										else{changeMode(430, false,2);}
									}	else changeMode(408, false,2);
									break;
								
								}
							}
						}
						break;
					}
					case 315:
						gb.cevt.scr_talk_id = -1;
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(209, false, 3);
						}else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()) {

							if (gb.getMd().getCur() == 0){
								changeMode(415, false, -1);
							}else{
								changeMode(209, false, -1);
							}
						}
						break;
					case 320:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							changeMode(226, false, 2);
							switch(city_type){
							case 16:
							gb.setTalkall(1, null);
								break;
							case 17:
							gb.setTalkall(2, null);
								break;
							case 18:
							gb.setTalkall(3, null);
								break;
							}
						}
						break;
					case 321:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
							changeMode(205, false, -1);
						}
						break;
					case 323:
					{
						int cur = gb.getMd().getCur();
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(229, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							changeMode(420, false ,2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							if (custom_lv[cur] > 0) {
								custom_lv[cur]--;
								// cus_money[0] counts the bought levels, [1] is the unit price and
								// [2] the running total. Level n costs n*[1], so for a unit of 100
								// three levels total 100+200+300 = 600. Lowering a level subtracts
								// the same step before decrementing.
								cus_money[2] -= cus_money[0] * cus_money[1];
								cus_money[0]--;
							}
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							// Raising a level needs spare slots under custom_lv_max and enough
							// money for the current total plus the next step.
							if ((custom_lv_max[cur] > custom_lv[cur])
									&& (sd.p_money >= cus_money[2]+ ((cus_money[0]+ 1) * cus_money[1]))) {
								custom_lv[cur]++;
								cus_money[0]++;
								cus_money[2] += cus_money[0] * cus_money[1];
							}
							cw.playSE(2);
						}
						break;
					}
					case 324:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(230, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							eq_cur--;
							if (eq_cur < 0)	eq_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							eq_cur++;
							if (eq_cur > 1)	eq_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {

							if (gb.getMd().mode == 327)
								changeMode(226, false, 3);
							else
								changeMode(227, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (!(gb.getMd().getCur() == gb.getMd().maxCur - 1
									&& sd.w_list.count == sd.w_list.max)) {
								mn_cur = gb.getMd().getCur();
								changeMode(421, false, 2);
									}
								}
						break;
					case 325:
					case 326:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							if (gb.getMd().mode == 325)
								changeMode(226, false, 3);
							else
								changeMode(227, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){

							if (gb.getMd().getCur() == 1) {
								if (gb.getMd().mode == 325)
									changeMode(226, false, 3);
								else
									changeMode(227, false, 3);
							} else {
								if (gb.getMd().mode == 325) {
									int id = shop_List[gb.getMd(2).getCur()];
									// The 60-item cap is checked again at confirmation, except for
									// items already held or of type 4.
									if (sd.item.search(id) == -1
											&& sd.item.count() >= 60
											&& MasterData.getType(id) != 4) {
										changeMode(320, false, -1);
										gb.setTalkall(7, null);
									} else {
										mst.getNumParam(id);
										int[] sp4 = mst.getNumParam4(id);
										sd.p_money -= sp4[0];
										sd.addItem(id);
										changeMode(226, false, 2);
									}
								} else {
									int id = sd.item.getID(gb.getMd(2).getCur());
									mst.getNumParam(id);
									int[] sp4 = mst.getNumParam4(id);
									sd.p_money = Utils.addVal(sd.p_money, sp4[1], Global.MONEY_MAX);
									sd.item.delno(gb.getMd(2).getCur());
									changeMode(227, false, 2);
									int no = sd.item.search(id);
									int cur=gb.getMd(1).getCur();
									// After a sale removes the last of an item, both cursors are
									// pulled back so they stay in range.
									if (no == -1 && cur > 0)	gb.getMd(1).setCur(cur-1);
									cur=gb.getMd(2).getCur();
									if (gb.getMd(2).maxCur  == gb.getMd(2).getCur()) {
										gb.getMd(2).setCur(cur-1);
									}
								}
							}
						}
						break;
					case 327:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							eq_cur--;
							if (eq_cur < 0)	eq_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							eq_cur++;
							if (eq_cur > 1)	eq_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {

							changeMode(226, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().mode == 327) {
								if (!(gb.getMd(3).getCur() == gb.getMd(3).maxCur - 1
										&& sd.w_list.count == sd.w_list.max)) {
									mn_cur = gb.getMd().getCur();
									changeMode(422, false, 2);
									if (gb.party.getWeapon(mn_cur, 1).getParam(Weapon.W_ID) > 0)
										gb.getMd().setCur(1);
								}
							}
						}
						break;
					case 328:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(228, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								Weapon oldw = gb.party.getWeapon(mn_eq_plcur, 1);
								if (oldw.getParam(Weapon.W_ID) != 0) {
									int id = oldw.getParam(Weapon.W_ID);
									mst.getNumParam(id);
									int[] sp4 = mst.getNumParam4(id);
									sd.p_money = Utils.addVal(sd.p_money, sp4[1], Global.MONEY_MAX);
								}
								gb.party.setWeapon(mn_eq_plcur, 1, new Weapon());
								changeMode(228, false, 2);
							} else
								changeMode(228, false, 2);
						}
						break;
					case 329:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(233, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							Weapon w = sd.w_list.getWeapon(gb.getMd().getCur());
							if (!(gb.getMd(2).getCur() == 0 && w.getParam(Weapon.W_ID) <= 0
									|| gb.party.getWeapon(mn_eq_plcur,gb.getMd(2).getCur()).getParam(Weapon.W_ID) <= 0 && w.getParam(Weapon.W_ID) <= 0)) {
								w = gb.party.setWeapon(mn_eq_plcur,gb.getMd(2).getCur(), sd.w_list.getWeapon(gb.getMd().getCur()));
								if (!sd.w_list.isfill()) {
									if (gb.getMd().getCur() == sd.w_list.count
											&& w.getParam(Weapon.W_ID) > 0) {
										sd.w_list.add(w);
										if (gb.party.getWeapon(mn_eq_plcur,0).getParam(Weapon.W_ID) <= 0)
											gb.party.setWeaponSwap(mn_eq_plcur,
													mn_eq_plcur, 0, 1);
						Utils.outprintln("curw:"+gb.party.getWeapon(mn_eq_plcur,1).getParam(Weapon.W_ID));
						Utils.outprintln("w:"+w.getParam(Weapon.W_ID));
									} else {
										if (w.getParam(Weapon.W_ID) > 0) {
											sd.w_list.getWeapon(gb.getMd().getCur()).setparam(w);
										} else {
											sd.w_list.del(gb.getMd().getCur());
										}
									}
								} else {
									if (w.getParam(Weapon.W_ID) > 0) {
										sd.w_list.getWeapon(gb.getMd().getCur()).setparam(w);
									} else {
										sd.w_list.del(gb.getMd().getCur());
									}
								}
								changeMode(233, false, 2);
							}
						}
						break;
					case 330:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(228, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
							// The cursor selects cur+1 bullets, paid at 10 each when selling and
							// 20 each when buying; cursor 4 gives 5 bullets and 50 or 100 money.
							sd.bullet -= gb.getMd().getCur() + 1;
							sd.p_money = Utils.addVal(sd.p_money, (gb.getMd().getCur() + 1) * 10, Global.MONEY_MAX);
							changeMode(228, false, 2);
						}
						break;
					case 331:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(226, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
							sd.bullet += gb.getMd().getCur() + 1;
							sd.p_money -= (gb.getMd().getCur() + 1) * 20;
							changeMode(226, false, 2);
						}
						break;
					case 332:
					{
						boolean flg = false;

						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(232, false, 3);
							flg = true;
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
							changeMode(232, false, 2);
							flg = true;
						}
						if (flg) {
							if (shop_mn_cur == 1) {
								shop_mn_cur = 1;
								gb.getMd().setMax(sd.item_Ware.count(), 8);
								mn_max = sd.item.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur)
									gb.getMd().setCur(gb.getMd().maxCur - 1);
							} else {
								shop_mn_cur = 0;
								gb.getMd().setMax(sd.item.count(), 8);
								mn_max = sd.item_Ware.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur)
									gb.getMd().setCur(gb.getMd().maxCur - 1);
							}
						}
						break;
					}
	
					case 340:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(210, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)||gb.go_touch_ex == 11) {
							gb.go_touch_ex = 0;
							// Pages load from hl<cur>_<page>, and a missing next image closes the
							// help.
							Image kari = P_CrWrapper.getImage("hl"+gb.getMd(2).getCur()+"_"+(mn_cur + 1));
	
							if (kari != null) {
								mn_cur++;
								himg = kari;
							} else
								changeMode(210, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)||gb.go_touch_ex == 12) {
							gb.go_touch_ex = 0;
							if (mn_cur > 0) {
								mn_cur--;
								himg = P_CrWrapper.getImage("hl"+gb.getMd(2).getCur()+"_"+(mn_cur + 0));
							}
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
							changeMode(210, false, 2);
						}
						break;
					case 350:
					case 351:
					case 352:
					case 353:
					case 354:
					case 355:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch())
							changeMode(207, false, 2);
						break;
					case 390:
	
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()) {
							if (gb.getMd().getCur() == 0) {
								// Values of 100 and above clear reward slot value - 100. Lower
								// values remove that inventory position.
								for(int i=0;i<mn_cur_3;i++)
								{
									if (del_item_id[i] >= 100) {
										qend_item_id[del_item_id[i] -100] = 0;
									} else {
										sd.item.delno(del_item_id[i]);
									}
								}
									// Rewards still left in qend_item_id go into the inventory,
									// and their slots are zeroed.
									for(int i=0;i<del_item_id.length;i++){
										if (qend_item_id[i] != 0) {
											sd.item.add(qend_item_id[i], 1);
											qend_item_id[i] = 0;
										}
									}
									if (gb.getMd(0).mode == 1)
										changeMode(1, true);
									else
										changeMode(160, false);
							}
							else changeMode(290, true);
						}
						break;
					case 408:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							resetMnCur();
							changeMode(201, false, 3);
						}	else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()) {
							mn_cur = gb.getMd().getCur();
							String use_msg="";
							short[] sp = mst.getNumParam(item_use);
							if (sp[3] == 1
									&& gb.party.getBtst(mn_cur, (byte) 1))
								break;
							use_msg = gb.getUseMsg(mn_cur, sp);
							gb.msg.readData(use_msg);
							gb.cevt.initSCR();
							changeMode(409, false, -1);
						}
						break;
					case 409:
					case 415:
					if (gb.msg.isCompPage()){

						// A completed page waits for a key, a touch or tk_skip. skipPage returning
						// -1 means the last page has been passed.
						if (P_CrWrapper.key == 0 && !gb.tk_skip && !gb.isgotouch()) {
							P_CrWrapper.key = 0;
							break;
						}
						gb.tk_skip = false;
						P_CrWrapper.key = 0;
					
						if (gb.msg.skipPage(1)==-1) {
							int item_use_tmp=item_use;
							Utils.outprintln("MN_xxx_USE=",this);
							switch (gb.getMd().mode) {
							case 409:
									// Item 2075 with the level-3 cursor at 0 consumes the item,
									// saves the map flags (except on map_type 4), sets the fill
									// flag if it is unset, and opens the warp list.
									if(item_use_tmp == Global.ITEM_RETURN && gb.getMd(3).getCur()==0){
										menu=201;
											sd.deep_enc = 0;
											menu_no=gb.getMd(2).getCur();
												sd.item.delno(gb.getMd(2).getCur());
												f_no=sd.map_type*100+sd.map_no;
												if (sd.map_type!=Map.MAP_DUNGEON_DEEP)  sd.map_flag[sd.map_no] = gb.map.getflag();
												if ( sd.map_fill[sd.map_no] < 1)
													sd.map_fill[sd.map_no] = gb.map.getfillflag(mst.getNumParam_key(Global.DB_MAP, sd.map_no+300,1,0)[18]);
												for(int i=0;i<sd.add_param.length;i++)
													sd.add_param[i]=0;
		
												changeMode(10, false,-1);
												break;
											}else if(item_use_tmp == 2000){
		
											// Item 2000 toggles light_size between 0 and 1 and is
											// not consumed.
											if( gb.light_size == 1)
												gb.light_size=0;
											else {
												gb.light_size=1;
												gb.libat_flag=1;
											}
										gb.setlight();
									}else{
										sd.item.search(item_use_tmp);
										sd.item.delno(gb.getMd(2).getCur());
										// Removing the last row pulls the cursor back and shrinks
										// maxCur by one.
										if ( gb.getMd(2).getCur() == gb.getMd(2).maxCur-1 ) {
											if ( gb.getMd(2).getCur() > 0) {
												gb.getMd(2).setCur( gb.getMd(2).getCur()-1 );
											}
											gb.getMd(2).maxCur--;
										}
										if (item_use_f) gb.procItem(mn_cur, item_use_tmp);
										resetMnCur();
										mn_cur=-1;
									}
									changeMode(201, false, -1);
									break;
								case 415:
								{
									Utils.outprintln("item_use_tmp="+item_use_tmp,this);
									short[] sp = mst.getNumParam(item_use);
								// mn_cur -1 heals every battle member. Otherwise only mn_cur is
								// healed, and sp[5] 4 also sets both status flags.
								if(mn_cur == -1){
									for(int i=0; i<gb.party.countBTMember();i++) {
										gb.party.addParam(i , Player.P_HP, hear_point[i]);
									}
								}else{
									gb.party.addParam(mn_cur , Player.P_HP, hear_point[mn_cur]);
									if ( sp[5] == 4  ) {		//状態変化治療＋回復
											gb.party.setBtst(mn_cur, (byte) 1, true);
											gb.party.setBtst(mn_cur, (byte) 2, true);
									}
								}
								gb.party.addParam(1,Player.P_MP,-sp[7]);
								resetMnCur();
								mn_cur=-1;
								changeMode(209, false, -1);
								break;
								}
							}
						}else{		// まだメッセージが続く
							gb.msg.nextStr();
							gb.cevt.procMacro(gb.msg.search(1));
							gb.msg.allStr();
							gb.cevt.procMacro(gb.msg.search(0));
						}
					}
					break;
				case 410:
					if( P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
					if (sd.go_do == -1) {
						mn_eq_plcur--;
						if (mn_eq_plcur < 0) mn_eq_plcur = gb.party.countMember() - 1;
					}
					cw.playSE(2);
				} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
					if (sd.go_do == -1) {
						mn_eq_plcur ++;
						if (mn_eq_plcur >= gb.party.countMember() ) mn_eq_plcur = 0;
					}
					cw.playSE(2);
				} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
					changeMode(300, false, 3);
				} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
					if (gb.getMd().mode != 410) break;
					if (gb.getMd(3).getCur() == 0 && gb.party.isWchk(mn_eq_plcur,gb.getMd().getCur())) {
	Utils.outprintln("getparam[3]"+mst.getNumParam(Global.ITEM_PATI)[3]);
						gb.party.setWeaponSwap(mn_cur, mn_eq_plcur,
									gb.getMd(3).getCur(), gb.getMd().getCur());
	Utils.outprintln("getparam[3]"+mst.getNumParam(Global.ITEM_PATI)[3]);
						changeMode(300, false, 3);
					} else if (gb.getMd(3).getCur() == 1
							&& gb.getMd().getCur() == 0
							&& gb.party.isWchk(mn_cur, gb.getMd(3).getCur())) {
							gb.party.setWeaponSwap(mn_cur, mn_eq_plcur,
									gb.getMd(3).getCur(), gb.getMd().getCur());
							changeMode(300, false, 3);
					} else if (gb.getMd(3).getCur() == 1 && gb.getMd().getCur() == 1) {
							gb.party.setWeaponSwap(mn_cur, mn_eq_plcur,gb.getMd(3).getCur(), gb.getMd().getCur());
							changeMode(300, false, 3);
					} 
				}
				break;
				case 412:
				case 413:
					if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2))
						changeMode(300, false, 3);
					else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
						// Items 6102 and 6103 can only be equipped by member 1.
						if ((eq_list[gb.getMd().getCur()] != 6102 && eq_list[gb.getMd().getCur()] != 6103) || mn_cur == 1) {
							gb.party.equip_on(mn_cur, eq_list[gb.getMd().getCur()]);
							changeMode(300, false, 3);
						}
					}
					break;
				case 414:
					if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
						resetMnCur();
						changeMode(209, false, 3);
					}	else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
						mn_cur = gb.getMd().getCur();
						String use_msg="";
						short[] sp = mst.getNumParam(item_use);
						if (sp[5] == 1&& gb.party.getBtst(mn_cur, (byte) 1))
							break;

						// hear_point is reset to -1 for every member before the single target is
						// filled in.
						for(int i=0;i<gb.party.countMember();i++) hear_point[i]=-1;
						switch(sp[5]){
						case 1:
						case 2:
						case 4:	//回復
							if(mn_cur != -1){
								hear_point[mn_cur] = (short)(gb.party.getParam(mn_cur,Player.P_MAX_HP)*sp[3]/100);
								use_msg += "{5,3,31}\\n\r\n";
								use_msg += gb.party.getMemberName(1)+"は\n"+mst.getName(sp[0])+"を唱えた!\\n\n";
								use_msg+=gb.party.getMemberName(mn_cur)+"は"+hear_point[mn_cur]+"回復した\n";
								if (sp[5] == 4 && (gb.party.getBtst(mn_cur, (byte) 1)|| gb.party.getBtst(mn_cur, (byte) 2)) ){
									use_msg+=gb.party.getMemberName(mn_cur)+"は状態異常から復帰した\n";
								}
								item_use_f=true;
							}
							break;
						case 3:
							// sp[5] 3 only cures statuses and heals nothing.
							hear_point[mn_cur] = 0;
							if(gb.party.getBtst(mn_cur, (byte) 1)|| gb.party.getBtst(mn_cur, (byte) 2)) {
								use_msg+=gb.party.getMemberName(mn_cur)+"は状態異常から復帰した\n";
								gb.party.setBtst(mn_cur, (byte) 1, true);
								gb.party.setBtst(mn_cur, (byte) 2, true);
								}else{
								use_msg+="しかし、効果がなかった!\n";
							}
							break;
						}
						use_msg += "\\n";
						gb.msg.readData(use_msg);
						gb.cevt.initSCR();
						changeMode(415 , false, -1);
						}
						break;
	
				case 420: // カスタマイズ
					if ( P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
						changeMode(323, false, 3);
						break;
					} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
	
						if (gb.getMd().getCur() == 0) {
	
							if (custom_lv[0] > 0)
								gb.party.W_custom(mn_cur, eq_cur, 200,custom_lv[0]);
						if (custom_lv[1] > 0)
							gb.party.W_custom(mn_cur, eq_cur, 201, custom_lv[1]);
						if (custom_lv[2] > 0) {
							gb.party.W_custom(mn_cur, eq_cur, 100,custom_lv[2]);
							// reload follows the change to parameter 100.
							gb.party.getWeapon(mn_cur,eq_cur).reload(100);
						}
						if (custom_lv[3] > 0) {
							gb.party.W_custom(mn_cur, eq_cur, 203,custom_lv[3]);
						}
						// The whole customization total is charged once, after every chosen level
						// has been applied.
						sd.p_money -= cus_money[2];
						cw.playSE(2);
					} else {
						cw.playSE(3);
					}
	
					changeMode(323, false, -1);
						}
						break;
					case 421:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(324, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
	
							if (gb.getMd().getCur() == 0) {
								int id = list[gb.getMd(2).getCur()];
								short[] sp = mst.getNumParam(id);
								// 素材をアイテムから削除する
								for (int i = 0; i < 3; i++) {
	
									// Up to three materials, sp[21] to sp[23], are removed, and
									// only those actually held.
									if (sd.item.search(sp[i + 21]) != -1) {
	
										sd.item.del(sp[i + 21]);
	
									}
								}
	
								// The last level-3 row means a new weapon. Other rows overwrite an
								// equipped slot, and the old weapon is either moved to the empty
								// slot 1 or sold.
								if (gb.getMd(3).getCur() == gb.getMd(3).maxCur - 1) { // 新規武器
	
									id = list[gb.getMd(2).getCur()];
									sd.addWeapon(id);
									sd.li_w[mst.getNo(id)] = 1;
									mst.getNumParam4(id);							
	
								} else { // 上書き武器
	
									Weapon oldw = gb.party.getWeapon(mn_cur, eq_cur);
									if (eq_cur == 0 && gb.party.getWeapon(mn_cur, 1).getParam(Weapon.W_ID) <= 0) {
										gb.party.setWeapon(mn_cur, 1, oldw);
									}else{
									
										if (oldw.getParam(Weapon.W_ID) > 0) {
											id = oldw.getParam(Weapon.W_ID);
											mst.getNumParam(id);
											int[] sp4 = mst.getNumParam4(id);
											sd.p_money = Utils.addVal(
													sd.p_money, sp4[1], Global.MONEY_MAX);
										}
									
									}
	
									id = list[gb.getMd(2).getCur()];
									sp = mst.getNumParam(id);
									mst.getNumParam4(id);							
									sd.li_w[mst.getNo(id)] = 1;
									gb.party.setWeapon(mn_cur, eq_cur, sp[0]);
	
								}
								changeMode(230, false, 2);
							}
							else changeMode(324, false, 2);
							}
							break;
	
					case 422:
	
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(226, false, 3);
						} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().mode == 422) {
								if (gb.getMd().getCur() == 0) {
									if (gb.getMd(3).getCur() == gb.getMd(3).maxCur - 1) { // 新規武器
	
										int id = shop_List[gb.getMd(2).getCur()];
										sd.addWeapon(id);
										sd.li_w[mst.getNo(id)] = 1;
										int[] sp4 = mst.getNumParam4(id);
										sd.p_money -= sp4[0];
									} else {
	
										Weapon oldw = gb.party.getWeapon(mn_cur, eq_cur);
										if (eq_cur == 0 && gb.party.getWeapon(mn_cur, 1).getParam(Weapon.W_ID) <= 0) {
	
											gb.party.setWeapon(mn_cur, 1, oldw);
										}
										else if (oldw.getParam(Weapon.W_ID) > 0) {
											int id = oldw.getParam(Weapon.W_ID);
											mst.getNumParam(id);
											int[] sp4 = mst.getNumParam4(id);
											sd.p_money = Utils.addVal(
													sd.p_money, sp4[1], Global.MONEY_MAX);
										}
	
										int id = shop_List[gb.getMd(2).getCur()];
										short[] sp = mst.getNumParam(id);
										int[] sp4 = mst.getNumParam4(id);
										sd.p_money -= sp4[0];
										sd.li_w[mst.getNo(id)] = 1;
										Utils.outprintln("param[3]:"+sp[3]);
										gb.party.setWeapon(mn_cur, eq_cur, sp[0]);
									}
	
								}
								changeMode(226, false, 2);
							}
						}
						break;
					case 430:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
							changeMode(201, false, 3);
						}	else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if(gb.getMd().getCur() == 0){
								changeMode(409, false,2);
							}else{
								changeMode(201, false,2);
					}
				}
				break;
					case 500:
						if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2))	changeMode(back_chk_f, false);
						else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0){
								changeMode(back_chk_n, false);
							}else{
								changeMode(back_chk_f, false);
							}
						}
						break;
					}
					h_mv_f=gb.h_map_db.proc();
					
					// (py+1)/9 and px/9 select the cell of the visited-area grid; for example, px
					// 20 and py 17 mark row 2, column 2. This happens only off map_type 1 and only
					// while pvw_f is set.
					if (sd.map_type != Map.MAP_CITY && h_mv_f && gb.h_map_db.pvw_f && (gb.getPY() > -1 || gb.getPX() > -1)){
						gb.setlight();
						gb.map.map_flag[(gb.getPY()+1)/9][gb.getPX()/9]=1;
					}
				}
					// wait counts down to -1. Mode 123 closes itself once it is 0 or less.
					if (wait > -1)wait--;
				// anim toggles every 8 ticks: ticks 0-7 give 0 and ticks 8-15 give 1.
				int anim = (Global.tick / 8) % 2;
				if (map_ptn != anim)
					map_ptn = anim;
			
			}

		} catch (Exception e) {
			 Utils.outprintln("▲proc::err="+ e.toString());
			 Utils.outprintln("▲proc::mode="+ gb.getMd().mode, e);
			 e.printStackTrace();
		}
	}

	/**
	 * mn_view is mn_max capped at 8 rows.
	 */
	private void addmnmax(int add) {
		mn_max += add;
		if (mn_max < 8)
			mn_view = mn_max;
		else
			mn_view = 8;
	}

	/**
	 * The shortcut keys push mode 180 and then the submenu, so cancelling returns to the command
	 * menu. cur matches the mode 180 row indices 0-9. A refused shortcut leaves cur at -1 and
	 * changes nothing.
	 */
	void procShortCut() {
		int cur = -1;
		if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_1)) {
			changeMode(180, true, 2);
			changeMode(201, true, 2);
			cur = 0;
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_2)) {
			eq_cur = 0;
			changeMode(180, true, 2);
			changeMode(205, true, 2);
			cur = 1;
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_3)) {
			// The magic menu opens only while go_do is -1.
			if (sd.go_do == -1) {
				changeMode(180, true, 2);
				changeMode(209, true, 2);
				cur = 2;
			}
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_4)) {
			resetMnCur();
			changeMode(180, true, 2);
			changeMode(202, true, 2);
			cur = 3;
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_5)) {
			changeMode(180, true, 2);
			changeMode(206, true, 2);
			cur = 4;
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_6)) {
			changeMode(180, true, 2);
			changeMode(207, true, 2);
			cur = 5;
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_7)) {
			changeMode(180, true, 2);
			changeMode(210, true, 2);
			cur = 6;
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_8)) {
			changeMode(180, true, 2);
			changeMode(211, true, 2);
			cur = 7;
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_9)) {
			// Menu row 8 is offered only on map_type 3, as in mode 180.
			if (sd.map_type==Map.MAP_DUNGEON){
				changeMode(180, true, 2);
				changeMode(212, true, 2);
				cur = 8;
			}
		} else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_0)) {
			changeMode(180, true, 2);
			changeMode(208, true, 2);
			gb.getMd().setCur(1);
			cur = 9;
		}
			
		// next_mode is set only when the level-0 mode is 8 or 1, so the command menu returns
		// there.
		if (cur > -1) {
			if (gb.getMd(0).mode == 8)
				next_mode = 8;
			else if (gb.getMd(0).mode == 1)
				next_mode = 1;
			gb.getMd(1).setCur(cur);
		}
	}


	// レイヤー ly のモードに応じたウィンドウを描画する
	/**
	 * The member window (name between arrows) over the weapon window; returns the weapon window's
	 * position. Shared by the gun shop's sale (228) and the weapon exchange (410).
	 */
	private int[] drawMemberWeaponWnd(Graphics g, int ly, int mn_mo, int wcolor) {
		wnd.m_wtype = 2;
		int[] pos = wnd.draw(g, 64, 4, -42);
		wnd.m_wtype = 0;

		String name = gb.party.getMemberName(mn_eq_plcur);
		P_CrWrapper.drawStringShadow(g, "" + name, pos[0]
				+ P_CrWrapper.getStrCenterX(g, name, pos[2]) - 10,
				pos[1] + wnd.conf[0] * 1, wcolor);

		// The same arrow image is flipped -90 and 90 degrees to make left and right arrows on
		// either side of the member name.
		cw.setFlipMode(g, -90);
		P_CrWrapper.drawImage(g, gb.imgRes[1], pos[0], pos[1] + 3);
		cw.setFlipMode(g, 90);
		P_CrWrapper.drawImage(g, gb.imgRes[1], pos[2] - 16, pos[1] + 3);
		cw.setFlipMode(g, 0);

		if (gb.getMd(ly).mode == mn_mo)
			wnd.m_wtype = 1;
		pos = wnd.draw(g, 65, 4, -42);
		wnd.m_wtype = 0;
		return pos;
	}

	private void drawLy2(Graphics g, int ly, int[] cur, int mn_mo) {

		int x_add, y_add, color, indx;
		int fig, wcolor = P_CrWrapper.getColorOfRGB(255, 255, 255);
		String name;
		String[] dt, m_menu;
		short[] param;
		int[] param4, pos;
		switch (gb.getMd(ly).mode) {
		case 200:
		// 200 lists item_val and 201 lists item. The header cursor sits on the right half ("貴重品")
		// for 200 and on the left half ("道具") for 201.
		case 201:
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 57);
			wnd.m_wtype = 0;
			Global.drawStringCenter(g, "道具", wnd.fillrectpos[0], pos[1] + wnd.conf[0] * 1,
					wnd.fillrectpos[2] / 2, wcolor);
			Global.drawStringCenter(g, "貴重品", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2,
					pos[1] + wnd.conf[0] * 1, wnd.fillrectpos[2] / 2, wcolor);
			if (gb.getMd(ly).mode == 200) {
				gb.drawCurRect(g, wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2, wnd.fillrectpos[1] + 2,
						wnd.fillrectpos[2] / 2, wnd.conf[0], ly);
			} else {
				gb.drawCurRect(g, wnd.fillrectpos[0], wnd.fillrectpos[1] + 2, wnd.fillrectpos[2] / 2,
						wnd.conf[0], ly);
			}
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 38);
			wnd.m_wtype = 0;
			// With nothing to list, this draws the empty message and the detail window, then
			// leaves before the cursor, the scroll arrows and the detail text, which would
			// otherwise read entries that do not exist.
			if (gb.getMd(ly).maxCur == 0) {
				P_CrWrapper.drawStringShadow(g, "何も所持していません", pos[0], pos[1]
						+ wnd.conf[0] * 1, wcolor);
				wnd.draw(g, 2);
				break;
			}
			// i walks the absolute index from the scroll offset and c counts the rows drawn. The
			// loop stops at the end of the list or after viewMax rows. Row c is drawn at conf[0] *
			// (c + 1), so the first row sits one line below pos[1].
			for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur)
					&& (c < gb.getMd(ly).viewMax); i++, c++) {
				int id;
				if (gb.getMd(ly).mode == 200) {
					id = sd.item_val.getID(i);
				} else {
					id = sd.item.getID(i);
				}
				param = mst.getNumParam(id);
				// An entry is white only when it is usable. On map_type 1, ids 2075 and 2000 are
				// also greyed.
				if (gb.isUse(id, 0, param, 0, 0) && ((sd.map_type != Map.MAP_CITY) || (id != Global.ITEM_RETURN && id != 2000))) {
					color = wcolor;
				} else {
					color = P_CrWrapper.getColorOfRGB(128, 128, 128);
				}
				name = mst.getName(id);
				P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
						+ (wnd.conf[0] * (c + 1)), color);
			}
			// The rect starts one row above the text it covers, because text at row k + 1 is drawn
			// at conf[0] * (k + 1). A rect at conf[0] * cur[0] therefore frames visible row
			// cur[0].
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
					+ (wnd.conf[0] * gb.getMd(ly).cur[0]),
					wnd.fillrectpos[2], wnd.conf[0], ly);

			x_add = wnd.fillrectpos[0] + wnd.fillrectpos[2] - 17;
			// The up arrow appears only when entries are scrolled off the top. The same image is
			// flipped 180 degrees to make the down arrow, which appears only when entries remain
			// below the view. The flip is reset to 0 so later images are not drawn upside down.
			if (gb.getMd(ly).cur[1] > 0)
				P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1] + 1);
			if (gb.getMd(ly).cur[1] + gb.getMd(ly).viewMax < gb.getMd(ly).maxCur) {
				cw.setFlipMode(g, 180);
				P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]
						+ (gb.getMd(ly).viewMax * wnd.conf[0] - 12));
				cw.setFlipMode(g, 0);
			}
			if (gb.getMd(ly).mode == 201) {
				pos = wnd.draw(g, 67);
				color = P_CrWrapper.getColorOfRGB(0, 255, 255);
				P_CrWrapper.drawStringShadow(g, "[" + Utils.padStr(sd.item.count(), 2, ' ')
						+ "/60]", pos[0], pos[1] + wnd.conf[0] * 1, color);
			}
			pos = wnd.draw(g, 2);
			if (gb.getMd(ly).mode == 200) {
				// The detail text uses the entry at cur[2]. An id of 0 or less draws no detail.
				indx = sd.item_val.getID(cur[2]);
			} else {
				indx = sd.item.getID(cur[2]);
			}
			if (indx > 0) {
				dt = mst.getDetail(indx);
				if (dt != null) {
					for (int i = 0; i < dt.length; i++) {
						P_CrWrapper.drawStringShadow(g, dt[i], pos[0], pos[1]
								+ (wnd.conf[0] * (i + 1)), wcolor);
					}
				}
			}
			break;
		case 206:
			if (gb.getMd().mode == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 3);
			Global.drawStringCenter(g, "進行中クエスト", wnd.fillrectpos[0], pos[1] + wnd.conf[0],
					wnd.fillrectpos[2] / 2, wcolor);
			Global.drawStringCenter(g, "クリア済クエスト", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2,
					pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, wcolor);
			// qst_mn_cur picks the half, so it must be 0 or 1: the x offset is half the width
			// times qst_mn_cur.
			gb.drawCurRect(g, wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 * qst_mn_cur, pos[1] + 3,
					wnd.fillrectpos[2] / 2, 14, ly);
			if (gb.getMd().mode == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 24);
			P_CrWrapper.drawStringShadow(g, "メインクエスト", pos[0] - 18, pos[1] + wnd.conf[0],
					wcolor);
			P_CrWrapper.drawStringShadow(g, "サブクエスト", pos[0] - 18, pos[1] + wnd.conf[0] * 2,
					wcolor);
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + cur[ly] * 16, wnd.fillrectpos[2], 16, ly);
			wnd.draw(g, 56);
			wnd.draw(g, 53);
			break;
		case 207:
			if (mn_mo == 207)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 14);
			P_CrWrapper.drawStringShadow(g, "移動速度", pos[0], pos[1] + wnd.conf[0] * 1, wcolor);
			P_CrWrapper.drawStringShadow(g, "BGM音量", pos[0], pos[1] + wnd.conf[0] * 2, wcolor);
			P_CrWrapper.drawStringShadow(g, "SE音量", pos[0], pos[1] + wnd.conf[0] * 3, wcolor);
			P_CrWrapper.drawStringShadow(g, "照明", pos[0], pos[1] + wnd.conf[0] * 4, wcolor);
			P_CrWrapper.drawStringShadow(g, "文字速度", pos[0], pos[1] + wnd.conf[0] * 5, wcolor);
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
					+ (wnd.conf[0] * (cur[ly])), wnd.fillrectpos[2], 16, ly);
			wnd.m_wtype = 0;
			break;
		case 208:
			if (gb.getMd().mode == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 17);
			P_CrWrapper.drawStringShadow(g, "タイトル画面に戻りますか？", pos[0], pos[1]
					+ wnd.conf[0] * 1, wcolor);
			if (gb.getMd().mode == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 18, 95, 146);
			P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0], wcolor);
			P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, wcolor);
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
					+ (wnd.conf[0] * (cur[ly])), wnd.fillrectpos[2], 16, ly);
			break;
		case 209:
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 32);
			wnd.m_wtype = 0;
			if (gb.getMd(ly).maxCur != 0) {
				for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur)
						&& (c < gb.getMd(ly).viewMax); i++, c++) {
					int id = sd.magic.getID(i);
					name = mst.getName(id);
					param = mst.getNumParam(id);
					// MPが足りて使用可能なら白、そうでなければ灰色
					if ((gb.party.getParam(1, Player.P_MP) - param[7] >= 0) && gb.isUse(id, 0, param, 0, 0)) {
						color = wcolor;
					} else {
						color = P_CrWrapper.getColorOfRGB(128, 128, 128);
					}
					P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
							+ (wnd.conf[0] * (c + 1)), color);
					P_CrWrapper.drawStringShadow(g, "MP:" + (int) param[7], pos[0] + 95, pos[1]
							+ (wnd.conf[0] * (c + 1)), color);
				}
				gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
						+ (wnd.conf[0] * gb.getMd(ly).cur[0]),
						wnd.fillrectpos[2], wnd.conf[0], ly);

				x_add = wnd.fillrectpos[0] + wnd.fillrectpos[2] - 17;
				if (gb.getMd(ly).cur[1] > 0)
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1] + 1);
				if (gb.getMd(ly).cur[1] + gb.getMd(ly).viewMax < gb.getMd(ly).maxCur) {
					cw.setFlipMode(g, 180);
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]
							+ (gb.getMd(ly).viewMax * wnd.conf[0] - 12));
					cw.setFlipMode(g, 0);
				}
			} else {
				name = "何も習得していません！";
				P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1] + wnd.conf[0] * 1, wcolor);
			}
			pos = wnd.draw(g, 2);
			// The detail is read only when the list is non-empty, so cur[2] is never used against
			// an empty magic list.
			if (gb.getMd(ly).maxCur > 0) {
				indx = sd.magic.getID(cur[2]);
				if (indx > 0) {
					dt = mst.getDetail(indx);
					if (dt != null) {
						for (int i = 0; i < dt.length; i++) {
							P_CrWrapper.drawStringShadow(g, dt[i], pos[0], pos[1]
									+ (wnd.conf[0] * (i + 1)), wcolor);
						}
					}
				}
			}
			break;
		case 210:
			if (gb.getMd().mode == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 32);
			m_menu = new String[9];
			m_menu[0] = "通常戦闘について";
			m_menu[1] = "必殺技について";
			m_menu[2] = "状態異常について";
			m_menu[3] = "ステータスについて";
			m_menu[4] = "銃の改造について";
			m_menu[5] = "銃の修理について";
			m_menu[6] = "サブクエストについて";
			m_menu[7] = "MAPについて";
			m_menu[8] = "図鑑について";
			// The inner loop reuses i and draws all nine lines. The outer loop ends as soon as the
			// inner one does.
			for (int i = 0; i < m_menu.length; i++) {
				for (i = 0; i < m_menu.length; i++) {
					P_CrWrapper.drawStringShadow(g, (i + 1) + ":" + m_menu[i], pos[0], pos[1]
							+ (wnd.conf[0] * (i + 1)), wcolor);
				}
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
					+ (wnd.conf[0] * gb.getMd(ly).getCur()),
					wnd.fillrectpos[2], wnd.conf[0], ly);
			wnd.draw(g, 2);
			break;
		case 211:
			if (gb.getMd().mode == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.drawH(g, 57, 10, 0, wnd.conf[0] * 4);
			m_menu = new String[3];
			m_menu[0] = "武器";
			m_menu[1] = "モンスター";
			m_menu[2] = "戻る";
			for (int i = 0; i < m_menu.length; i++) {
				P_CrWrapper.drawStringShadow(g, "" + m_menu[i], pos[0], pos[1]
						+ (wnd.conf[0] * (i + 1)), wcolor);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
					+ (wnd.conf[0] * (cur[ly])), wnd.fillrectpos[2], 14, ly);
			break;
		case 212:
			drawfillmap(g);
			break;
		case 300: // 装備：武器／防具
			wnd.m_wtype = 2;
			pos = wnd.draw(g, 66);
			wnd.m_wtype = 0;
			Global.drawStringCenter(g, "武器", wnd.fillrectpos[0], pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, wcolor);
			Global.drawStringCenter(g, "防具", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2, pos[1] + wnd.conf[0],
					wnd.fillrectpos[2] / 2, wcolor);
			gb.drawCurRect(g, wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 * eq_cur, pos[1] + 2, wnd.fillrectpos[2] / 2, 15, ly);
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 15);
			wnd.m_wtype = 0;
			P_CrWrapper.drawStringShadow(g, gb.party.getMemberName(mn_cur), pos[0], pos[1] + wnd.conf[0], wcolor);
			m_menu = (eq_cur == 0) ? new String[] { "メイン：", "サブ：" } : new String[] { "頭：", "体：" };
			for (int i = 0; i < 2; i++) {
				int id = (eq_cur == 0) ? gb.party.getWeapon(mn_cur, i).getParam(Weapon.W_ID) : gb.party.getEqID(mn_cur, i);
				P_CrWrapper.drawStringShadow(g, m_menu[i] + ((id > 0) ? mst.getName(id) : "なし"), pos[0], pos[1]
						+ wnd.conf[0] * (i + 2), wcolor);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * (cur[ly] + 1), wnd.fillrectpos[2], 16, ly);
			break;
		case 301: // 設定の選択肢
		case 302:
		case 303:
		case 304:
		case 305:
		case 306:
		{
			String[][] opt = { { "速い", "普通", "遅い", "とても遅い" }, { "爆", "大", "中", "小", "無" },
					{ "爆", "大", "中", "小", "無" }, { "あり", "なし" }, { "速い", "普通", "遅い" }, { "速い", "普通", "遅い" } };
			m_menu = opt[gb.getMd(ly).mode - 301];
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.drawH(g, 37, 0, 0, (m_menu.length + 1) * 14 + 2);
			wnd.m_wtype = 0;
			for (int i = 0; i < m_menu.length; i++) {
				P_CrWrapper.drawStringShadow(g, m_menu[i], pos[0], pos[1] + wnd.conf[0] * (i + 1), wcolor);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * cur[ly], wnd.fillrectpos[2], 16, ly);
			break;
		}
		case 350:
		case 351:
		case 352:
		case 353:
		case 354:
		case 355:
			pos = wnd.draw(g, 43);
			P_CrWrapper.drawStringShadow(g, "設定を変更しました", pos[0], pos[1] + wnd.conf[0] * 1, wcolor);
			break;
		case 307: // クエスト一覧
		case 308:
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 53);
			wnd.m_wtype = 0;
			fig = (gb.getMd(ly).mode == 307) ? 22 : 19;
			if (gb.getMd(ly).maxCur == 0) {
				P_CrWrapper.drawStringShadow(g, "クエストはありません", pos[0], pos[1] + wnd.conf[0], wcolor);
				break;
			}
			// メインクエストnは main_q の n-1 行目、サブクエストnは q1 の n 行目
			for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur) && (c < gb.getMd(ly).viewMax); i++, c++) {
				indx = list[i] - (fig - 19) / 3;
				name = (indx >= 0 && indx < mst.count((byte) fig)) ? mst.getName((byte) fig, indx) : "―";
				P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1] + wnd.conf[0] * (c + 1), wcolor);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * gb.getMd(ly).cur[0], wnd.fillrectpos[2], 14, ly);
			pos = wnd.draw(g, 56);
			indx = list[gb.getMd(ly).getCur()] - (fig - 19) / 3;
			dt = (indx >= 0 && indx < mst.count((byte) fig)) ? mst.getDetail((byte) fig, indx) : null;
			for (int i = 0; dt != null && i < dt.length; i++) {
				P_CrWrapper.drawStringShadow(g, dt[i], pos[0], pos[1] + wnd.conf[0] * (i + 1), wcolor);
			}
			break;
		case 312: // 図鑑：武器
		case 313: // 図鑑：モンスター
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 32);
			wnd.m_wtype = 0;
			for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur) && (c < gb.getMd(ly).viewMax); i++, c++) {
				if (gb.getMd(ly).mode == 312) {
					name = (sd.li_w[i] >= 1) ? mst.getName(Global.DB_WEAPON, i) : "？？？";
				} else {
					name = (sd.li_e[i] >= 1) ? mst.getName(Global.DB_ENEMY, i) : "？？？";
				}
				P_CrWrapper.drawStringShadow(g, (i + 1) + ":" + name, pos[0], pos[1] + wnd.conf[0] * (c + 1), wcolor);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * gb.getMd(ly).cur[0], wnd.fillrectpos[2], wnd.conf[0], ly);
			if (gb.getMd(ly).mode == 313 && sd.li_e[e_img_no] >= 1 && e_img != null) {
				P_CrWrapper.drawImage(g, e_img, 160, 40, 0, 0, 80, 80);
			}
			break;
		case 408: // 対象のメンバー
		case 414:
			drawMenu(g);
			break;
		case 409: // 使用のメッセージ
		case 415:
			drawTkWnd(g, 2);
			drawTkMsg(g, 2, wnd.conf[0]);
			break;
		case 410: // 武器の入れ替え先
			pos = drawMemberWeaponWnd(g, ly, mn_mo, wcolor);
			for (int i = 0; i < 2; i++) {
				int id = gb.party.getWeapon(mn_eq_plcur, i).getParam(Weapon.W_ID);
				P_CrWrapper.drawStringShadow(g, (i == 0) ? "<メインウェポン>" : "<サブウェポン>", pos[0], pos[1] + 3
						+ wnd.conf[0] * (i * 2 + 1), wcolor);
				P_CrWrapper.drawStringShadow(g, (id <= 0) ? "装備がありません" : mst.getName(id), pos[0], pos[1] + 3
						+ wnd.conf[0] * (i * 2 + 2), wcolor);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 5 + wnd.conf[0] * (cur[ly] * 2 + 1), wnd.fillrectpos[2],
					wnd.conf[0], ly);
			break;
		case 412: // 防具の一覧
		case 413:
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 31);
			wnd.m_wtype = 0;
			if (gb.getMd(ly).maxCur == 0) {
				P_CrWrapper.drawStringShadow(g, "何も所持していません", pos[0], pos[1] + wnd.conf[0] * 1, wcolor);
				break;
			}
			for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur) && (c < gb.getMd(ly).viewMax); i++, c++) {
				// 6102/6103 はメンバー1専用
				color = ((eq_list[i] != 6102 && eq_list[i] != 6103) || mn_cur == 1) ? wcolor
						: P_CrWrapper.getColorOfRGB(128, 128, 128);
				P_CrWrapper.drawStringShadow(g, mst.getName(eq_list[i]), pos[0], pos[1] + wnd.conf[0] * (c + 1), color);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * gb.getMd(ly).cur[0], wnd.fillrectpos[2], wnd.conf[0], ly);
			pos = wnd.draw(g, 2);
			dt = mst.getDetail(eq_list[gb.getMd(ly).getCur()]);
			for (int i = 0; dt != null && i < dt.length; i++) {
				P_CrWrapper.drawStringShadow(g, dt[i], pos[0], pos[1] + wnd.conf[0] * (i + 1), wcolor);
			}
			break;
		case 252:
			wnd.draw(g, 2);
			break;
		case 221:
		case 223:
			pos = wnd.draw(g, 43);
			// A t_type of 0 means t_item is a master id, shown with a prefix chosen by its type.
			// Any other t_type means t_item is an amount of G.
			if (t_type == 0) {
				name = mst.getName(t_item);
				switch (MasterData.getType(t_item)) {
				case 1:
					name = "貴重品：" + name;
					break;
				case 4:
					name = "魔法：" + name;
					break;
				case 6:
					name = "防具：" + name;
					break;
				case 2:
					// For type 2, ids below 2027 and id 2075 get the "道具" prefix, and the other
					// ids below 2076 get "武器パーツ". Ids of 2076 and up get no prefix.
					if ((t_item < Global.ITEM_WP) || (t_item == Global.ITEM_RETURN)) {
						// Item
						name = "道具：" + name;
					} else if (t_item < Global.ITEM_GIFT) {
						name = "武器パーツ：" + name;
					}
					break;
				}
				P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1] + wnd.conf[0] * 1, wcolor);
			} else {
				name = t_item + " G";
				P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1] + wnd.conf[0] * 1,
						wcolor);
			}
			P_CrWrapper.drawStringShadow(g, "を手に入れた", pos[0], pos[1] + wnd.conf[0] * 2,
					wcolor);
			break;
		case 222:
		case 224:
			pos = wnd.draw(g, 43);
			P_CrWrapper.drawStringShadow(g, "持ち物が一杯のため、あきらめた", pos[0],
					pos[1] + wnd.conf[0] * 1, wcolor);
			break;
		case 225:
			pos = wnd.draw(g, 2);
			P_CrWrapper.drawStringShadow(g, "ダイナマイトを持っていません", pos[0],
					pos[1] + wnd.conf[0] * 1, wcolor);
			break;
		case 226:
			if (mn_mo == 226)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 9);
			wnd.m_wtype = 0;

			for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur)
					&& (c < gb.getMd(ly).viewMax); i++, c++) {
				// In city_type 16, the last row of the shop is a fixed bullet entry at 20 G that
				// is not taken from shop_List. It is greyed when money is under 20 or the bullet
				// count has reached 9999999.
				if ((city_type == 16) && (i == gb.getMd(ly).maxCur - 1)) {
					if ((sd.p_money < 20) || (sd.bullet >= 9999999)) {
						color = P_CrWrapper.getColorOfRGB(128, 128, 128);
					} else {
						color = wcolor;
					}
					P_CrWrapper.drawStringShadow(g, "弾丸", pos[0] + 17, pos[1]
							+ (wnd.conf[0] * (c + 1)), color);
					fig = Utils.getFigure(20);
					// Prices are shifted right by 6 px for each step fig falls below 5. For
					// example, fig = 3 gives x = pos[0] + 158 + 12.
					P_CrWrapper.drawStringShadow(g, "20G", pos[0] + 13 + 145 + ((5 - fig) * 6),
							pos[1] + (wnd.conf[0] * (c + 1)), color);
					continue;
				}
				int id = shop_List[i];
				name = mst.getName(id);
				param = mst.getNumParam(id);
				param4 = mst.getNumParam4(id);
				fig = Utils.getFigure(param4[0]);
				int no = sd.item.search(id); // Itemにないか

				// Greyed when the price param4[0] is more than the money held, or when the stack
				// already in item holds 99 or more.
				if (sd.p_money < param4[0] || no != -1
						&& sd.item.getNum(no) >= 99) {
					color = P_CrWrapper.getColorOfRGB(128, 128, 128);
				} else {
					color = wcolor;
				}
				// A type 4 entry is also greyed once sd.searchitem finds it, that is, when it is
				// already owned.
				if (MasterData.getType(id) == 4) {
					if (sd.searchitem(id) > -1)
						color = P_CrWrapper.getColorOfRGB(128, 128, 128);
				}

				// A type 5 entry stays white only when its li_w slot is 1, except id 5300, which
				// is never greyed by this rule.
				if (MasterData.getType(id) == 5) {
					if ((sd.li_w[mst.getNo(id)] != 1) && (id != Global.ITEM_PATI))
						color = P_CrWrapper.getColorOfRGB(128, 128, 128);
				}

				P_CrWrapper.drawStringShadow(g, name, pos[0] + 17, pos[1]
						+ (wnd.conf[0] * (c + 1)), color);
				P_CrWrapper.drawStringShadow(g, param4[0] + "G", pos[0] + 13 + 145
						+ ((5 - fig) * 6), pos[1] + (wnd.conf[0] * (c + 1)),
						color);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], 2 + wnd.fillrectpos[1]
					+ (wnd.conf[0] * gb.getMd(ly).cur[0]),
					wnd.fillrectpos[2], wnd.conf[0], ly);

			x_add = 220;
			if (gb.getMd(ly).cur[1] > 0)
				P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]);
			if (gb.getMd(ly).cur[1] + gb.getMd(ly).viewMax < gb.getMd(ly).maxCur) {
				cw.setFlipMode(g, 180);
				P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]
						+ (gb.getMd(ly).viewMax * wnd.conf[0] - 8));
				cw.setFlipMode(g, 0);
			}

			// The bottom window shows fixed text for the bullet row. For any other row, it shows
			// the master detail of shop_List[cur[ly]], except for type 1 entries.
			if ((city_type == 16) && (gb.getMd(ly).getCur() == (gb.getMd(ly).maxCur - 1))) {
				pos = wnd.draw(g, 2);
				dt = new String[2];
				dt[0] = "全ての銃に対応した特殊弾。売買可能。";
				dt[1] = "光り物が好きな魔獣がよく集めている。";
				if (dt != null) {
					for (int i = 0; i < dt.length; i++) {
						P_CrWrapper.drawStringShadow(g, dt[i], pos[0] + 10, pos[1]
								+ (wnd.conf[0] * (i + 1)), wcolor);
					}
				}
			} else if ((city_type == 16)
					&& (gb.getMd(ly).getCur() < (gb.getMd(ly).maxCur - 1))) {
				// cur[ly] indexes shop_List directly, so it must stay below shop_List.length.
				int id = shop_List[cur[ly]];
				pos = wnd.draw(g, 2);
				if (MasterData.getType(id) != 1) {
					dt = mst.getDetail(id);
					if (dt != null) {
						for (int i = 0; i < dt.length; i++) {
							P_CrWrapper.drawStringShadow(g, dt[i], pos[0] + 10, pos[1]
									+ (wnd.conf[0] * (i + 1)), wcolor);
						}
					}
				}
			} else {
				int id = shop_List[cur[ly]];
				pos = wnd.draw(g, 2);
				if (MasterData.getType(id) != 1) {
					dt = mst.getDetail(id);
					if (dt != null) {
						for (int i = 0; i < dt.length; i++) {
							P_CrWrapper.drawStringShadow(g, dt[i], pos[0] + 10, pos[1]
									+ (wnd.conf[0] * (i + 1)), wcolor);
						}
					}
				}
			}
			pos = wnd.draw(g, 36);
			P_CrWrapper.drawStringShadow(g, "所持金："
					+ Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1]
					+ wnd.conf[0] * 1, wcolor);

			break;
		case 227:
			if (mn_mo == 227)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 9);
			wnd.m_wtype = 0;
			// The empty message is drawn on row 3, not row 1.
			if (gb.getMd(ly).maxCur == 0) {
				P_CrWrapper.drawStringShadow(g, "何も所持していません", pos[0], pos[1]
						+ wnd.conf[0] * 3, wcolor);
			} else {
				for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur)
						&& (c < gb.getMd(ly).viewMax); i++, c++) {
					int id = sd.item.getID(i);
					if (id > 0) {
						name = mst.getName(id);
						param = mst.getNumParam(id);
						param4 = mst.getNumParam4(id);
						fig = Utils.getFigure(param4[1]);
						// 売値が付くものだけ白
						if (param4[1] > 0) {
							color = wcolor;
						} else {
							color = P_CrWrapper.getColorOfRGB(128, 128, 128);
						}
						P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
								+ (wnd.conf[0] * (c + 1)), color);
						P_CrWrapper.drawStringShadow(g, param4[1] + "G", pos[0] + 13 + 145
								+ ((5 - fig) * 6), pos[1] + (wnd.conf[0] * (c + 1)),
								color);
					}
				}
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], 2 + wnd.fillrectpos[1]
					+ (wnd.conf[0] * gb.getMd(ly).cur[0]),
					wnd.fillrectpos[2], wnd.conf[0], ly);

			x_add = 220;
			if (gb.getMd(ly).cur[1] > 0)
				P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]);
			if (gb.getMd(ly).cur[1] + gb.getMd(ly).viewMax < gb.getMd(ly).maxCur) {
				cw.setFlipMode(g, 180);
				P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]
						+ (gb.getMd(ly).viewMax * wnd.conf[0] - 8));
				cw.setFlipMode(g, 0);
			}

			// The detail uses cur[ly] as an absolute index into item.
			indx = sd.item.getID(cur[ly]);
			pos = wnd.draw(g, 2);
			dt = mst.getDetail(indx);
			if (dt != null) {
				for (int i = 0; i < dt.length; i++) {
					P_CrWrapper.drawStringShadow(g, dt[i], pos[0] + 10, pos[1]
							+ (wnd.conf[0] * (i + 1)), wcolor);
				}
			}
			pos = wnd.draw(g, 36);
			fig = Utils.getFigure(sd.p_money);
			P_CrWrapper.drawStringShadow(g, "所持金："
					+ Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1]
					+ wnd.conf[0] * 1, wcolor);
			break;
		case 228:
			pos = drawMemberWeaponWnd(g, ly, mn_mo, wcolor);
			Weapon w = gb.party.getWeapon(mn_eq_plcur, 0);
			int id = w.getParam(Weapon.W_ID);
			// The main weapon is drawn grey and is never under the cursor. Cursor 0 frames the sub
			// weapon name, drawn at conf[0] * 4 + 6. Cursor 1 frames the bullet line, drawn at
			// conf[0] * 5 + 10.
			color = P_CrWrapper.getColorOfRGB(128, 128, 128);
			P_CrWrapper.drawStringShadow(g, "<メインウェポン>", pos[0], pos[1] + 3
					+ wnd.conf[0] * 1, color);
			if (id <= 0) {
				P_CrWrapper.drawStringShadow(g, "装備がありません", pos[0], pos[1] + 3
						+ wnd.conf[0] * 2, color);
			} else {
				P_CrWrapper.drawStringShadow(g, "" + mst.getName(id), pos[0], pos[1] + 3
						+ wnd.conf[0] * 2, color);
			}

			w = gb.party.getWeapon(mn_eq_plcur, 1);
			id = w.getParam(Weapon.W_ID);
			P_CrWrapper.drawStringShadow(g, "<サブウェポン>", pos[0], pos[1] + 6
					+ wnd.conf[0] * 3, wcolor);
			if (id <= 0) {
				P_CrWrapper.drawStringShadow(g, "装備がありません", pos[0], pos[1] + 6
						+ wnd.conf[0] * 4, wcolor);
			} else {
				P_CrWrapper.drawStringShadow(g, "" + mst.getName(id), pos[0], pos[1] + 6
						+ wnd.conf[0] * 4, wcolor);
			}
			P_CrWrapper.drawStringShadow(g, "銃弾:" + sd.bullet, pos[0], pos[1] + 10
					+ wnd.conf[0] * 5, wcolor);

			if (gb.getMd(ly).getCur() == 0) {
				gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + 6
						+ (wnd.conf[0] * 3), wnd.fillrectpos[2],
						wnd.conf[0], ly);
			} else if (gb.getMd(ly).getCur() == 1) {
				gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + 10
						+ (wnd.conf[0] * 4), wnd.fillrectpos[2],
						wnd.conf[0], ly);
			}
			pos = wnd.draw(g, 36, 0, 0); // 金ウィンドウ
			fig = Utils.getFigure(sd.p_money);
			P_CrWrapper.drawStringShadow(g, "所持金："
					+ Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1]
					+ wnd.conf[0] * 1, wcolor);
			break;
		case 324: // 製作・購入した武器を持たせるメンバー
		case 327:
		case 229:
			if (gb.getMd(ly).mode == mn_mo)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 10);
			wnd.m_wtype = 0;
			for (int i = 0; i < gb.party.countMember(); i++) {
				P_CrWrapper.drawStringShadow(g, "" + gb.party.getMemberName(i),
						pos[0], pos[1] + (wnd.conf[0] * (i + 1)), wcolor);
				P_CrWrapper.drawStringShadow(g, "メイン", pos[0] + 120, pos[1]
						+ (wnd.conf[0] * (i + 1)), wcolor);
				w = gb.party.getWeapon(i, 1);
				if (w.getParam(Weapon.W_ID) > 0) { // idが存在しているか
					P_CrWrapper.drawStringShadow(g, "サブ", pos[0] + 120 + 54, pos[1]
							+ (wnd.conf[0] * (i + 1)), wcolor);
				} else {
					P_CrWrapper.drawStringShadow(g, "サブ", pos[0] + 120 + 54, pos[1]
							+ (wnd.conf[0] * (i + 1)),
							P_CrWrapper.getColorOfRGB(128, 128, 128));
				}
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], 2 + wnd.fillrectpos[1]
					+ (wnd.conf[0] * (cur[ly])), 100, 14, ly);
			// eq_cur 0 frames the "メイン" column at +120. Any other value frames the "サブ" column at
			// +174.
			if (eq_cur == 0) {
				gb.drawCurRect(g, pos[0] + 120, 2 + wnd.fillrectpos[1]
						+ (wnd.conf[0] * (cur[ly])), 48, 14, ly);
			} else {
				gb.drawCurRect(g, pos[0] + 120 + 54, 2 + wnd.fillrectpos[1]
						+ (wnd.conf[0] * (cur[ly])), 48, 14, ly);
			}
			// 最後の行：倉庫へ／新しく作る
			if (gb.getMd(ly).maxCur > gb.party.countMember()) {
				P_CrWrapper.drawStringShadow(g, gb.getMd(ly).mode == 327 ? "倉庫へ" : "新しく作る",
						pos[0], pos[1] + (wnd.conf[0] * (gb.party.countMember() + 1)), wcolor);
			}
			break;
		case 323: // カスタマイズ
			if (gb.getMd(ly).mode == mn_mo)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 53);
			wnd.m_wtype = 0;
			m_menu = new String[] { "攻撃力", "命中", "装弾数", "レベル" };
			for (int i = 0; i < m_menu.length; i++) {
				P_CrWrapper.drawStringShadow(g, m_menu[i], pos[0] + 17, pos[1]
						+ (wnd.conf[0] * (i + 1)), wcolor);
				P_CrWrapper.drawStringShadow(g, "+" + custom_lv[i] + "/" + custom_lv_max[i],
						pos[0] + 120, pos[1] + (wnd.conf[0] * (i + 1)), wcolor);
			}
			P_CrWrapper.drawStringShadow(g, "改造費 " + cus_money[2] + "G", pos[0] + 17, pos[1]
					+ (wnd.conf[0] * 5), wcolor);
			gb.drawCurRect(g, wnd.fillrectpos[0], 2 + pos[1]
					+ (wnd.conf[0] * (cur[ly])), wnd.fillrectpos[2], 14, ly);
			break;
		case 329: // 倉庫の武器
			if (gb.getMd(ly).mode == mn_mo)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 53);
			wnd.m_wtype = 0;
			for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur)
					&& (c < gb.getMd(ly).viewMax); i++, c++) {
				name = (i < sd.w_list.count) ? sd.w_list.getName(i) : "はずす";
				P_CrWrapper.drawStringShadow(g, name, pos[0] + 17, pos[1]
						+ (wnd.conf[0] * (c + 1)), wcolor);
			}
			gb.drawCurRect(g, wnd.fillrectpos[0], 2 + pos[1]
					+ (wnd.conf[0] * (gb.getMd(ly).cur[0])), wnd.fillrectpos[2], 14, ly);
			break;
		case 330: // 弾丸の数（売る／買う）
		case 331:
			if (gb.getMd(ly).mode == mn_mo)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 12, 0, -70);
			wnd.m_wtype = 0;
			P_CrWrapper.drawStringShadow(g, "弾丸 " + (cur[ly] + 1) + "発", pos[0], pos[1]
					+ wnd.conf[0] * 1, wcolor);
			P_CrWrapper.drawStringShadow(g, ((cur[ly] + 1) * (gb.getMd(ly).mode == 331 ? 20 : 10)) + "G",
					pos[0], pos[1] + wnd.conf[0] * 2, wcolor);
			break;
		case 314: // 使う／捨てる
		case 315: // はい／いいえ
		case 430:
		case 325: // 売買の確認
		case 326:
		case 328:
		case 420: // 改造・製作・購入の確認
		case 421:
		case 422:
		case 231:
			if (mn_mo == gb.getMd(ly).mode)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 12, 0, -70);
			wnd.m_wtype = 0;

			P_CrWrapper.drawStringShadow(g, (gb.getMd(ly).mode == 314) ? "使う" : "はい", pos[0], pos[1] + wnd.conf[0] * 1,
					wcolor);
			P_CrWrapper.drawStringShadow(g, (gb.getMd(ly).mode == 314) ? "捨てる" : "いいえ", pos[0], pos[1] + wnd.conf[0] * 2,
					wcolor);

			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
					+ (wnd.conf[0] * (cur[ly])), wnd.fillrectpos[2], 16, ly);
			break;
		case 230:
			if (gb.getMd(ly).mode == mn_mo) {
				wnd.m_wtype = 1;
			}
			pos = wnd.draw(g, 53);
			wnd.m_wtype = 0;
			// list and repair_list are indexed by the same i, and maxCur must not exceed their
			// lengths. Only repair_list[i] == 3 draws white.
			if (list.length == 0) {
				P_CrWrapper.drawStringShadow(g, "作れるものがありません", pos[0] + 17, pos[1]
						+ (wnd.conf[0]), wcolor);
				P_CrWrapper.drawStringShadow(g, "", pos[0] + 17, pos[1]
						+ (wnd.conf[0] * 2), wcolor);
			} else {
				for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb.getMd(ly).maxCur)
						&& (c < gb.getMd(ly).viewMax); i++, c++) {
					indx = list[i];
					if (indx > 0) {
						name = mst.getName(indx);
						param = mst.getNumParam(indx);
						if (repair_list[i] == 3) {
							color = wcolor;
						} else {
							color = P_CrWrapper.getColorOfRGB(128, 128, 128);
						}
						P_CrWrapper.drawStringShadow(g, name, pos[0] + 17, pos[1]
								+ (wnd.conf[0] * (c + 1)), color);
					}
				}
				gb.drawCurRect(g, wnd.fillrectpos[0], 2 + pos[1]
						+ (wnd.conf[0] * (gb.getMd(ly).cur[0])),
						wnd.fillrectpos[2], 14, ly);

				x_add = pos[0] + 200;
				if (gb.getMd(ly).cur[1] > 0)
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]);
				if (gb.getMd(ly).cur[1] + gb.getMd(ly).viewMax < gb.getMd(ly).maxCur) {
					cw.setFlipMode(g, 180);
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]
							+ (gb.getMd(ly).viewMax * wnd.conf[0] - 13));
					cw.setFlipMode(g, 0);

				}

				pos = wnd.draw(g, 56);
				// The material ids of the selected entry are in param[21] to param[23]. A value of
				// 0 or less means the slot is empty. A material is white when item contains it.
				indx = this.list[gb.getMd(ly).getCur()];
				param = mst.getNumParam(indx);
				P_CrWrapper.drawStringShadow(g, "-材料-", pos[0] + 17, pos[1]
						+ (wnd.conf[0] * 1), wcolor);
				for (int i = 0; i < 3; i++) {
					if (param[i + 21] > 0) {
						name = mst.getName(param[i + 21]);
						if (sd.item.search(param[i + 21]) != -1) {
							color = wcolor;
						} else {
							color = P_CrWrapper.getColorOfRGB(128, 128, 128);
						}
						P_CrWrapper.drawStringShadow(g, name, pos[0] + 17, pos[1]
								+ (wnd.conf[0] * (i + 2)), color);
					}
				}
			}
			break;
		case 232:
			if ((mn_mo == gb.getMd(ly).mode) && (shop_mn_cur == 0)) {
				wnd.m_wtype = 1;
			}
			pos = wnd.draw(g, 25, 0, -35);
			wnd.m_wtype = 0;
			// shop_mn_cur picks the active column: 0 is item and 1 is item_Ware. The active column
			// scrolls with gb.getMd(ly) and its maxCur. The inactive column is drawn from mn_cur2,
			// mn_max and mn_view, so the two counters swap sources. item is always shown against
			// 60 and item_Ware against 250.
			if (shop_mn_cur == 0) {
				for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb
						.getMd(ly).maxCur) && (c < gb.getMd(ly).viewMax); i++, c++) {
					indx = sd.item.getID(i);
					name = mst.getName(indx);
					P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
							+ (wnd.conf[0] * (c + 1)), wcolor);
				}
				gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
						+ (wnd.conf[0] * gb.getMd(ly).cur[0]),
						wnd.fillrectpos[2], wnd.conf[0], ly);

				x_add = pos[0] + wnd.fillrectpos[2] - 16;
				if (gb.getMd(ly).cur[1] > 0)
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]);
				if (gb.getMd(ly).cur[1] + gb.getMd(ly).viewMax < gb.getMd(ly).maxCur) {
					cw.setFlipMode(g, 180);
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]
							+ (gb.getMd(ly).viewMax * wnd.conf[0] - 6));
					cw.setFlipMode(g, 0);
				}

				color = P_CrWrapper.getColorOfRGB(0, 255, 255);
				pos = wnd.drawW(g, 67, -52, 33, 60);
				P_CrWrapper.drawStringShadow(g, "["
						+ Utils.padStrStr(gb.getMd(ly).maxCur + "", 3, ' ') + "/60]",
						pos[0], pos[1] + wnd.conf[0] * 1, color);
				pos = wnd.drawW(g, 67, 72, 33, 60);
				P_CrWrapper.drawStringShadow(g, "[" + Utils.padStrStr(mn_max + "", 3, ' ')
						+ "/250]", pos[0], pos[1] + wnd.conf[0] * 1, color);
			} else {
				for (int i = mn_cur2, c = 0; (i < mn_max) && (c < mn_view); i++, c++) {
					indx = sd.item.getID(i);
					name = mst.getName(indx);
					P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
							+ (wnd.conf[0] * (c + 1)), wcolor);
				}
				color = P_CrWrapper.getColorOfRGB(0, 255, 255);
				pos = wnd.drawW(g, 67, -52, 33, 60);
				P_CrWrapper.drawStringShadow(g, "[" + Utils.padStrStr(mn_max + "", 3, ' ')
						+ "/60]", pos[0], pos[1] + wnd.conf[0] * 1, color);
				pos = wnd.drawW(g, 67, 72, 33, 60);
				P_CrWrapper.drawStringShadow(g, "["
						+ Utils.padStrStr(gb.getMd(ly).maxCur + "", 3, ' ') + "/250]",
						pos[0], pos[1] + wnd.conf[0] * 1, color);
			}

			if ((mn_mo == gb.getMd(ly).mode) && (shop_mn_cur == 1)) {
				wnd.m_wtype = 1;
			}
			pos = wnd.draw(g, 26, 0, -35);
			wnd.m_wtype = 0;
			if (shop_mn_cur == 1) {
				for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb
						.getMd(ly).maxCur) && (c < gb.getMd(ly).viewMax); i++, c++) {
					indx = sd.item_Ware.getID(i);
					name = mst.getName(indx);
					P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
							+ (wnd.conf[0] * (c + 1)), wcolor);
				}
				gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
						+ (wnd.conf[0] * gb.getMd(ly).cur[0]),
						wnd.fillrectpos[2], wnd.conf[0], ly);

				x_add = pos[0] + wnd.fillrectpos[2] - 16;
				if (gb.getMd(ly).cur[1] > 0)
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]);
				if (gb.getMd(ly).cur[1] + gb.getMd(ly).viewMax < gb.getMd(ly).maxCur) {
					cw.setFlipMode(g, 180);
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]
							+ (gb.getMd(ly).viewMax * wnd.conf[0] - 6));
					cw.setFlipMode(g, 0);
				}
			} else {
				for (int i = mn_cur2, c = 0; (i < mn_max) && (c < mn_view); i++, c++) {
					indx = sd.item_Ware.getID(i);
					name = mst.getName(indx);
					P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
							+ (wnd.conf[0] * (c + 1)), wcolor);
				}
			}
			break;
		case 233:
			if (gb.getMd(ly).mode == mn_mo)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 65, 0, -35);
			wnd.m_wtype = 0;

			x_add = 10;
			color = P_CrWrapper.getColorOfRGB(128, 128, 128);

			w = gb.party.getWeapon(mn_eq_plcur, 0);
			id = w.getParam(Weapon.W_ID);

			P_CrWrapper.drawStringShadow(g, "<メインウェポン>", pos[0], pos[1] + x_add
					+ wnd.conf[0] * 1, color);

			if (id <= 0) {
				P_CrWrapper.drawStringShadow(g, "装備がありません", pos[0], pos[1] + x_add
						+ wnd.conf[0] * 2, color);
			} else {
				P_CrWrapper.drawStringShadow(g, "" + mst.getName(id), pos[0], pos[1] + x_add
						+ wnd.conf[0] * 2, color);
			}

			w = gb.party.getWeapon(mn_eq_plcur, 1);
			id = w.getParam(Weapon.W_ID);
			P_CrWrapper.drawStringShadow(g, "<サブウェポン>", pos[0], pos[1] + x_add + 3
					+ wnd.conf[0] * 3, wcolor);
			if (id <= 0) {
				P_CrWrapper.drawStringShadow(g, "装備がありません", pos[0], pos[1] + x_add + 3
						+ wnd.conf[0] * 4, wcolor);
			} else {
				P_CrWrapper.drawStringShadow(g, "" + mst.getName(id), pos[0], pos[1] + x_add
						+ 3 + wnd.conf[0] * 4, wcolor);
			}

			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + x_add + 3
					+ (wnd.conf[0] * 3), wnd.fillrectpos[2],
					wnd.conf[0], ly);

			wnd.m_wtype = 2;
			pos = wnd.draw(g, 64, 0, -35);
			wnd.m_wtype = 0;

			name = gb.party.getMemberName(mn_eq_plcur);
			P_CrWrapper.drawStringShadow(g, "" + name,
					wnd.fillrectpos[0]
							+ P_CrWrapper.getStrCenterX(g, name, wnd.fillrectpos[2]),
					pos[1] + wnd.conf[0] * 1, wcolor);
			cw.setFlipMode(g, -90);
			P_CrWrapper.drawImage(g, gb.imgRes[1], pos[0], pos[1] + 3);
			cw.setFlipMode(g, 0);
			cw.setFlipMode(g, 90);
			P_CrWrapper.drawImage(g, gb.imgRes[1], pos[2] - 16, pos[1] + 3);
			cw.setFlipMode(g, 0);

			pos = wnd.draw(g, 65, 125, -35);
			for (int i = 0; i < sd.w_list.count; i++) {
				P_CrWrapper.drawStringShadow(g, "" + sd.w_list.getName(i), pos[0], pos[1]
						+ (wnd.conf[0] * (i + 1)), wcolor);
			}
			break;
		case 234:
			this.drawTkWnd(g, 2);
			this.drawTkMsg(g, 2, wnd.conf[0]);
			break;
		case 235:
			pos = wnd.draw(g, 12, 0, -60);
			P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2,
					wcolor);
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
					+ (wnd.conf[0] * (cur[ly])), wnd.fillrectpos[2], 16, ly);

			pos = wnd.draw(g, 2);
			P_CrWrapper.drawStringShadow(g, "ダイナマイトを使用しますか？", pos[0], pos[1]
					+ wnd.conf[0] * 1, wcolor);
			break;
		case 236:
			param = Global.trap_mng.item_pos.getNumParam(obj_hit_id);
			// Tile coordinates from the trap data are multiplied by 24 px, reduced by the map
			// scroll, and shifted by the map's center offset. For example, tile x = 5, sd.mx = 48
			// and mv_c_pos[0] = 0 give 72. The map_gtype cases then nudge the bomb sprite so it
			// lines up.
			x_add = param[1] * 24 - sd.mx;
			x_add += gb.h_map_db.mv_c_pos[0];
			y_add = param[2] * 24 - sd.my;
			y_add += gb.h_map_db.mv_c_pos[1];
			switch (gb.map_gtype) {
			case 1:
			case 2:
				x_add -= 16;
				y_add -= 8;
				break;
			case 3:
			case 4:
				x_add -= 24;
				y_add -= 4;
				break;
			}
			// The sheet holds 80×80 frames in two rows. a_count / 2 picks the column and a_count %
			// 2 picks the row, so a_count = 3 reads the frame at (80, 80).
			P_CrWrapper.drawImage(g, bomb, x_add, y_add, ((a_count / 2) * 80),
					((a_count % 2) * 80), 80, 80);
			break;
		case 240:
			P_CrWrapper.drawImage(g, himg, 10, 10);
			if (gb.touchin)
				P_CrWrapper.drawImage(g, gb.imgRes[14], 141, 193);
			break;
		case 241:
			P_CrWrapper.drawImage(g, bomb, gb.cevt.bom_x, gb.cevt.bom_y,
					((a_count / 2) * 80), ((a_count % 2) * 80), 80, 80);
			break;
		case 251:
			g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0)); // 全画面を黒色で塗りつぶす
			P_CrWrapper.fillRect(g, 0, 0, 240, 240);

			pos = wnd.drawH(g, 70, 0, 0, 84);
			int j = 0;
			m_menu = new String[5];
			m_menu[0] = "ATKに";
			m_menu[1] = "DEFに";
			m_menu[2] = "AGIに";
			m_menu[3] = "LUCに";
			m_menu[4] = "HITに";
			// Only positive bonuses are listed. j counts the lines actually drawn, so the lines
			// have no gaps between them.
			for (int i = 0; i < 5; i++) {
				if (sd.add_param[i] > 0) {
					P_CrWrapper.drawStringShadow(
							g,
							m_menu[i] + sd.add_param[i] + "点のボーナス！", pos[0],
							pos[1] + (wnd.conf[0] * (j + 1)), wcolor);
					j++;
				}
			}
			break;
		case 253:
			if (mn_mo == gb.getMd(ly).mode) {
				wnd.m_wtype = 1;
			}
			pos = wnd.draw(g, 12, 0, -46);
			P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2,
					wcolor);
			// This cursor steps by a fixed 16 px per row instead of conf[0].
			gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
					+ gb.getMd(ly).getCur() * 16,
					wnd.fillrectpos[2], 16, ly);
			pos = wnd.drawH(g, 70, -15, 28, 46);
			// item_use is an offset from id 2076. For example, item_use = 4 names master id 2080.
			P_CrWrapper.drawStringShadow(g,
					mst.getName(item_use + Global.ITEM_GIFT) + "を貢ぎます", pos[0], pos[1]
							+ (wnd.conf[0] * 1), wcolor);
			P_CrWrapper.drawStringShadow(g, "よろしいでしょうか？", pos[0], pos[1]
					+ (wnd.conf[0] * 2), wcolor);
			break;
		case 290:
			if ((mn_mo == gb.getMd(ly).mode) && (mn_cur2 == 0)) {
				wnd.m_wtype = 1;
			}
			pos = wnd.draw(g, 25, 0, -35);
			// In the inventory column, id 2000 is grey. The entries chosen in del_item_id are
			// drawn yellow. Values below 100 there are inventory indices.
			if (mn_cur2 == 0) {
				for (int i = gb.getMd(ly).cur[1], c = 0; (i < gb
						.getMd(ly).maxCur) && (c < gb.getMd(ly).viewMax); i++, c++) {
					indx = sd.item.getID(i);
					color = wcolor;
					name = mst.getName(indx);
					if (indx == 2000) {
						color = P_CrWrapper.getColorOfRGB(128, 128, 128);
					}

					if ((del_item_id[0] == i) || (del_item_id[1] == i)) {
						color = P_CrWrapper.getColorOfRGB(255, 255, 64);
					}
					P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
							+ (wnd.conf[0] * (c + 1)), color);
				}
				gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
						+ (wnd.conf[0] * gb.getMd(ly).cur[0]),
						wnd.fillrectpos[2], wnd.conf[0], ly);

				x_add = wnd.fillrectpos[0] + wnd.fillrectpos[2] - 17;
				if (gb.getMd(ly).cur[1] > 0)
					P_CrWrapper
							.drawImage(g, gb.imgRes[1], x_add, pos[1] + 1);
				if (gb.getMd(ly).cur[1] + gb.getMd(ly).viewMax < gb.getMd(ly).maxCur) {
					cw.setFlipMode(g, 180);
					P_CrWrapper.drawImage(g, gb.imgRes[1], x_add, pos[1]
							+ (gb.getMd(ly).viewMax * wnd.conf[0] - 12));
					cw.setFlipMode(g, 0);
				}

			} else {
				// When the reward column is active, the inventory is drawn from index 0 without
				// scrolling.
				for (int i = 0, c = 0; (i < mn_max) && (c < mn_view); i++, c++) {
					indx = sd.item.getID(i);
					color = wcolor;
					name = mst.getName(indx);
					if (indx == 2000) {
						color = P_CrWrapper.getColorOfRGB(128, 128, 128);
					}

					if ((del_item_id[0] == i) || (del_item_id[1] == i)) {
						color = P_CrWrapper.getColorOfRGB(255, 255, 64);
					}
					P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
							+ (wnd.conf[0] * (c + 1)), color);
				}
			}

			if ((mn_cur2 == 1)) {
				wnd.m_wtype = 1;
			}
			pos = wnd.draw(g, 26, 0, -35);
			P_CrWrapper.drawStringShadow(g, "獲得アイテム", pos[0], pos[1]
					+ wnd.conf[0] * 1, wcolor);
			// del_item_id values of 100 and up select rewards: value - 100 is the index in
			// qend_item_id. c counts only ids above 0, so empty slots leave no gap. Rows start at
			// c + 2, below the header.
			for (int i = 0, c = 0; i < this.qend_item_id.length; i++) {
				if (qend_item_id[i] > 0) {
					color = wcolor;
					if (((del_item_id[0] - 100) == i)
							|| ((del_item_id[1] - 100) == i)) {
						color = P_CrWrapper.getColorOfRGB(255, 255, 64);
					}
					id = this.qend_item_id[i];
					name = mst.getName(id);
					P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1]
							+ (wnd.conf[0] * (c + 2)), color);
					c++;
				}
			}
			// The cursor moves down one row, cur[0] + 1, to skip the "獲得アイテム" header.
			if ((mn_cur2 == 1)) {
				gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2
						+ (wnd.conf[0] * (gb.getMd(ly).cur[0] + 1)),
						wnd.fillrectpos[2], wnd.conf[0], ly);
			}
			pos = wnd.draw(g, 2);
			P_CrWrapper.drawString(g, "アイテムがいっぱいです！", pos[0], pos[1]
					+ wnd.conf[0], wcolor);
			break;
		}
	}


    private void drawLy1(Graphics g, int ly, int[] cur, int mn_mo) {
        int color_w = P_CrWrapper.getColorOfRGB(255, 255, 255);
        int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
        int i;
        switch (gb.getMd(ly).mode) {
            case 100:
                drawTkWnd(g, 2);
                drawTkMsg(g, 2, wnd.conf[0]);
                break;
            case 101:
                {
                    int[] pos = wnd.draw(g, 7);
                    P_CrWrapper.drawStringShadow(g, mst.getName_key(Global.DB_CITY, sd.map_no, 1, gb.getMd(0).getCur()) + "", pos[0], pos[1] + wnd.conf[0], color_w);
                    // m_wtype 1 draws the focused look only on the window whose mode matches
                    // mn_mo. It is reset to 0 right after so later windows in the frame draw
                    // unfocused.
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    pos = wnd.draw(g, 8);
                    wnd.m_wtype = 0;
                    Global.drawStringCenter(g, "買う", wnd.fillrectpos[0], pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    Global.drawStringCenter(g, "売る", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2, pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    // The selector splits the window into two halves. shop_mn_cur 0 or 1 picks the
                    // left or right half, so a width of 200 puts the box at x offset 0 or 100.
                    gb.drawCurRect(g, wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 * shop_mn_cur, pos[1] + 2, wnd.fillrectpos[2] / 2, 15, ly);
                    break;
                }
            case 102:
                {
                    int[] pos = wnd.draw(g, 7);
                    P_CrWrapper.drawStringShadow(g, mst.getName_key(Global.DB_CITY, sd.map_no, 1, gb.getMd(0).getCur()) + "", pos[0], pos[1] + wnd.conf[0], color_w);
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    pos = wnd.draw(g, 8);
                    wnd.m_wtype = 0;
                    Global.drawStringCenter(g, "改造", wnd.fillrectpos[0], pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    Global.drawStringCenter(g, "修理", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2, pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0] + 1 + wnd.fillrectpos[2] / 2 * shop_mn_cur, pos[1] + 2, wnd.fillrectpos[2] / 2, 15, ly);
                    break;
                }
            case 123:
                {
                    int[] pos = wnd.draw(g, 13, 0, -60);
                    P_CrWrapper.drawStringShadow(g, "セーブが完了しました", pos[0], pos[1] + wnd.conf[0], color_w);
                    break;
                }
            case 126:
                {
                    drawTkWnd(g, 2);
                    drawTkMsg(g, 2, wnd.conf[0]);
                    // The money and price panel appears only when bed is false. The price is
                    // column 2 of the shop record for city_type.
                    if (!bed) {
                        int[] pos = wnd.draw(g, 35, -11, -55);
                        short[] param = gb.shop_db.getNumParam_key(city_type, 1, 0);
                        P_CrWrapper.drawStringShadow(g, "所持金：" + Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1], color_w);
                        P_CrWrapper.drawStringShadow(g, "宿代　：" + Utils.padStr(param[2], 7, ' ') + "G", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    }
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 12, 0, -93);
                    wnd.m_wtype = 0;
                    P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * cur[ly], wnd.fillrectpos[2], 16, ly);
                    break;
                }
            case 149:
                {
                    drawTkWnd(g, 2);
                    drawTkMsg(g, 2, wnd.conf[0]);
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 12, 0, -70);
                    P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, color_w);
                    // This cursor steps 16 pixels per row rather than wnd.conf[0], so it lines up
                    // only while the text row height is 16.
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + gb.getMd(ly).getCur() * 16, wnd.fillrectpos[2], 16, ly);
                    break;
                }
            case 160:
                {
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 62, -60, 0);
                    wnd.m_wtype = 0;
                    int[] key_id = new int[3];
                    int[] col = new int[3];
                    key_id[0] = sd.map_no;
                    key_id[1] = city_type;
                    key_id[2] = 0;
                    col[0] = 1;
                    col[1] = 3;
                    col[2] = 5;
                    // Draws maxCur - 1 entries from list, so list must hold at least that many;
                    // the final cursor index is reserved for "Back".
                    for (i = 0; i < gb.getMd().maxCur - 1; i++) {
                        P_CrWrapper.drawStringShadow(g, mst.getName_key_and(Global.DB_CITY_TALK, key_id, col, list[i]), pos[0], pos[1] + wnd.conf[0] * (i + 1), color);
                    }
                    if (cur[ly] == gb.getMd().maxCur - 1) {
                        gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * 8, wnd.fillrectpos[2], 16, ly);
                    } else {
                        gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * cur[ly], wnd.fillrectpos[2], 16, ly);
                    }
                    P_CrWrapper.drawStringShadow(g, "戻る", pos[0], pos[1] + wnd.conf[0] * 9, color);
                    wnd.m_wtype = 0;
                    wnd.draw(g, 2);
                    break;
                }
            case 161:
                {
                    int[] pos = wnd.draw(g, 7);
                    P_CrWrapper.drawStringShadow(g, mst.getName_key(Global.DB_CITY, sd.map_no, 1, gb.getMd(0).getCur()) + "", pos[0], pos[1] + wnd.conf[0], color_w);
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    pos = wnd.draw(g, 8);
                    wnd.m_wtype = 0;
                    Global.drawStringCenter(g, "道具", wnd.fillrectpos[0], pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    Global.drawStringCenter(g, "武器", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2, pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 * mn_cur, pos[1] + 2, wnd.fillrectpos[2] / 2, 15, ly);
                    break;
                }
            case 170:
                {
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 12, 0, -102, 90, 60);
                    color = color_w;
                    // rld_lv is indexed by city_type - 40, so this mode requires city_type of at
                    // least 40 and within rld_lv. Column 5 of the record is the inn price.
                    short[] param = mst.getNumParam(Global.DB_CITY_RLD_LV, sd.rld_lv[city_type - 40]);
                    // "stay" is greyed only while the money is below the price; exactly the price
                    // is enough.
                    if (sd.p_money - param[5] < 0) {
                        color = P_CrWrapper.getColorOfRGB(128, 128, 128);
                    }
                    P_CrWrapper.drawStringShadow(g, "泊まる", pos[0], pos[1] + wnd.conf[0] * 1, color);
                    color = color_w;
                    if (gift_no_flag == 0) {
                        color = P_CrWrapper.getColorOfRGB(128, 128, 128);
                    }
                    P_CrWrapper.drawStringShadow(g, "贈り物", pos[0], pos[1] + wnd.conf[0] * 2, color);
                    P_CrWrapper.drawStringShadow(g, "泊まらない", pos[0], pos[1] + wnd.conf[0] * 3, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + gb.getMd(ly).getCur() * 14, wnd.fillrectpos[2], 16, ly);
                    wnd.m_wtype = 0;
                    pos = wnd.draw(g, 35, -11, -55);
                    param = mst.getNumParam(Global.DB_CITY_RLD_LV, sd.rld_lv[city_type - 40]);
                    P_CrWrapper.drawStringShadow(g, "所持金：" + Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1], color_w);
                    P_CrWrapper.drawStringShadow(g, "宿代　：" + Utils.padStr(param[5], 7, ' ') + "G", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    break;
                }
            case 171:
                {
                    // Unlike the shop selectors, this uses mn_cur rather than shop_mn_cur.
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 12, 0, -85);
                    P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + gb.getMd(ly).getCur() * 16, wnd.fillrectpos[2], 16, ly);
                    pos = wnd.draw(g, 35, -11, -55);
                    P_CrWrapper.drawStringShadow(g, "所持金：" + Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1], color_w);
                    // The required amount shown here is always 500, whatever any record holds.
                    P_CrWrapper.drawStringShadow(g, "必要代金：" + Utils.padStr(RLD_MONEY, 7, ' ') + "G", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    break;
                }
            case 180:
                {
                    wnd.m_wtype = 0;
                    if (menu_f) {
                        drawMenu(g);
                    }
                    String[] menu_map = {
                        "道具", "装備", "魔法", "強さ", "クエスト", "設定", "ヘルプ", "図鑑", "マップ", "タイトル"
                    };
                    if (mn_mo == 180) {
                        wnd.m_wtype = 1;
                    }
                    // Window height is one row per entry plus one, at 14 pixels each, plus 2. With
                    // 10 entries that gives 11 * 14 + 2 = 156.
                    int[] pos = wnd.drawH(g, 1, 0, 0, (menu_map.length + 1) * 14 + 2);
                    wnd.m_wtype = 0;
                    for (i = 0; i < menu_map.length; i++) {
                        color = color_w;
                        // Index 2 is greyed while go_do is set (above -1). Index 8 is greyed
                        // unless map_type is 3.
                        if (i == 2 && sd.go_do > -1) {
                            color = P_CrWrapper.getColorOfRGB(128, 128, 128);
                        }
                        if (i == 8 && sd.map_type != Map.MAP_DUNGEON) {
                            color = P_CrWrapper.getColorOfRGB(128, 128, 128);
                        }
                        P_CrWrapper.drawStringShadow(g, menu_map[i], pos[0], pos[1] + wnd.conf[0] * (i + 1), color);
                    }
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * cur[ly], wnd.fillrectpos[2], 16, ly);
                    pos = wnd.draw(g, 35);
                    P_CrWrapper.drawStringShadow(g, "戦闘回数：" + Utils.padStr(sd.bt_num, 7, ' '), pos[0], pos[1], color_w);
                    pos = wnd.draw(g, 35, 112, 0);
                    P_CrWrapper.drawImage(g, gb.imgRes[7], pos[0] + 21, pos[1] - 15, 15, 0, 15, 15);
                    // Unlike the other counters, the bullet count is zero-padded to 7 digits.
                    P_CrWrapper.drawStringShadow(g, "×" + Utils.padStr(sd.bullet, 7, '0'), pos[0] + 15 + 21, pos[1], color_w);
                    P_CrWrapper.drawStringShadow(g, "所持金：" + Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1] + 14, color_w);
                    break;
                }
            case 181:
                {
                    P_CrWrapper.drawImage(g, gb.imgTrial, 9, 38);
                    P_CrWrapper.drawString(g, "体験版(Trial)", 140, 130, P_CrWrapper.getColorOfRGB(197, 186, 145));
                    int[] pos = wnd.draw(g, 2);
                    color = P_CrWrapper.getColorOfRGB(255, 255, 255);
                    P_CrWrapper.drawString(g, "製品版にバージョンアップしますか？", pos[0], pos[1] + wnd.conf[0] * 1, color);
                    P_CrWrapper.drawString(g, "タイトルの｢製品版にバージョンアップ」", pos[0], pos[1] + wnd.conf[0] * 2, color);
                    P_CrWrapper.drawString(g, "でも同じことが可能です。", pos[0], pos[1] + wnd.conf[0] * 3, color);
                    pos = wnd.draw(g, 12, 0, -70);
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + gb.getMd(ly).getCur() * 16, wnd.fillrectpos[2], 16, ly);
                    P_CrWrapper.drawString(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    P_CrWrapper.drawString(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, color_w);
                    break;
                }
            case 182:
                {
                    P_CrWrapper.drawImage(g, gb.imgTrial, 9, 38);
                    P_CrWrapper.drawString(g, "体験版(Trial)", 140, 130, P_CrWrapper.getColorOfRGB(197, 186, 145));
                    break;
                }
        }
    }

    void drawMap(Graphics g, int cur, int ly) {
        g.setColor(P_CrWrapper.getColorOfRGB(76, 114, 212));
        g.fillRect(0, 0, 240, 240);
        P_CrWrapper.drawImage(g, gb.imgMap[0], 0, 0);
        int i;
        // Each marker frame is picked by param[2] times 15 in a 15-pixel-wide strip. Type 1
        // markers also get the imgMap[3] overlay while countmap of their map_flag entry (param[1]
        // % 100) is 0.
        for (i = 0; i < warp_list.length; i++) {
            short[] param = mst.getNumParam(Global.DB_MAP, warp_list[i]);
            P_CrWrapper.drawImage(g, gb.imgMap[1], param[3], param[4], param[2] * 15, 0, 15, 15);
            if (param[2] == 1) {
                if (Global.countmap(sd.map_flag[param[1] % 100]) == 0) {
                    P_CrWrapper.drawImage(g, gb.imgMap[3], param[3], param[4]);
                }
            }
            if (i == gb.getMd(ly).getCur()) {
                int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
                // blink the selected marker
                if (Global.tick % 5 < 2) {
                    P_CrWrapper.drawImage(g, gb.imgMap[2], param[3], param[4], param[2] * 15, 0, 15, 15);
                }
            }
        }
        // warp_list must be non-empty and the layer's cursor must index inside it, or these
        // lookups fail.
        short[] param = mst.getNumParam(Global.DB_MAP, warp_list[gb.getMd(ly).getCur()]);
        String name = mst.getName(Global.DB_MAP, warp_list[gb.getMd(ly).getCur()]);
        // The window width comes from the encoded byte length of the name, not its character
        // count. It is 6 pixels per byte plus 10, so it depends on the default charset.
        int[] pos = wnd.drawW(g, 69, 0, 0, name.getBytes().length * 6 + 10);
        int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
        // When go_do is set, any destination whose param[1] / 100 is not 1 is shown greyed.
        if (param[1] / 100 != 1 && sd.go_do > -1) {
            color = P_CrWrapper.getColorOfRGB(128, 128, 128);
        }
        P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1] + wnd.conf[0], color);
        String[] dt = mst.getDetail(Global.DB_MAP, warp_list[gb.getMd(ly).getCur()]);
        pos = wnd.draw(g, 39);
        // A null detail means no detail lines are drawn; the window itself is still shown.
        if (dt != null) {
            color = P_CrWrapper.getColorOfRGB(255, 255, 255);
            for (i = 0; i < dt.length; i++) {
                P_CrWrapper.drawStringShadow(g, dt[i], pos[0], pos[1] + wnd.conf[0] * (i + 1), color);
            }
        }
    }

    void drawTkWnd(Graphics g, int no) {
        int addx = 0;
        // Nothing is drawn when scr_wnd_off is 1 or scr_talk_id is -2.
        if (gb.cevt.scr_wnd_off != 1 && gb.cevt.scr_talk_id != -2) {
            wnd.m_wtype = 0;
            int[] pos = wnd.draw(g, no);
            wnd.m_wtype = 0;
            String name = null;
            int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
            // A speaker name is looked up only for ids 0 to 9899. On map_type 0 the id must also
            // exceed 9000, so only 9001 to 9899 qualify there.
            if ((sd.map_type != Map.MAP_FIELD || (sd.map_type == Map.MAP_FIELD && gb.cevt.scr_talk_id > 9000)) && gb.cevt.scr_talk_id > -1 && gb.cevt.scr_talk_id < 9900) {
                name = gb.h_map_db.getInName(gb.cevt.scr_talk_id);
            }
            if (gb.cevt.scr_bsup_no > -1) {
                int i;
                // The bust-up image index is the position of scr_bsup_no in scr_bsup_tb, and only
                // the first match is drawn. The face layer goes on top of it only when scr_fsno is
                // positive.
                for (i = 0; i < gb.cevt.scr_bsup_tb.length; i++) {
                    if (gb.cevt.scr_bsup_no == gb.cevt.scr_bsup_tb[i]) {
                        P_CrWrapper.drawImage(g, gb.imgBustUp[i], pos[0] - 4 - 2, pos[1] - 124 + 20);
                        if (gb.cevt.scr_fsno > 0) {
                            P_CrWrapper.drawImage(g, gb.imgFace, pos[0] - 4 - 2, pos[1] - 124 + 20);
                        }
                        break;
                    }
                }
            }
            if (name != null) {
                wnd.m_wtype = 2;
                // The name plate is 7 pixels per encoded byte plus 10 wide. addx is always 0 here.
                pos = wnd.drawW(g, 59, addx, 0, name.getBytes().length * 7 + 10);
                wnd.m_wtype = 0;
                P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1] + wnd.conf[0] * 1, color);
            }
        }
    }

    void drawTkMsg(Graphics g, int no, int dy) {
        int str_color = P_CrWrapper.getColorOfRGB(255, 255, 255);
        // Talk id -3 forces the fixed yellow and takes priority over scr_txcol. Otherwise any
        // scr_txcol other than -1 (unset) is used directly as the colour value.
        if (gb.cevt.scr_talk_id == -3) {
            str_color = P_CrWrapper.getColorOfRGB(229, 207, 20);
        } else if (gb.cevt.scr_txcol != -1) {
            str_color = gb.cevt.scr_txcol;
        }

        int[] pos = wnd.getWndPos(no, true);
        // The free-position offsets apply only while the window is hidden and both are
        // non-negative. Otherwise text follows the window position. dy is added in both cases.
        if (gb.cevt.scr_wnd_off == 1 && gb.cevt.scr_talk_draw_addx >= 0 && gb.cevt.scr_talk_draw_addy >= 0) {
            gb.msg.drawStr(g, gb.cevt.scr_talk_draw_addx, gb.cevt.scr_talk_draw_addy + dy, 1, str_color);
        } else {
            gb.msg.drawStr(g, pos[0], pos[1] + dy, 1, str_color);
        }
    }


    void mvPlayer(int dfx, int dfy) {
        boolean		cancel	=false;
        int x       = gb.getPX();
        int y       = gb.getPY();
        
        int dir = 0;
        
        // Down is checked before left and right, and anything else (up, or no input) leaves 0.
        if (dfy > 0) {
            // 下
            dir = 1;
        } else if (dfx < 0) {
            // 左
            dir = 2;
        } else if (dfx > 0) {
            // 右
            dir = 3;
        }
        // Move amount for this step; each block below may zero it, and at the end 0 turns the move
        // into a turn in place.
        gb.cevt.p_mv=24;
        int no = gb.h_map_db.isHit(dfx, dfy);
        
        int map_type=sd.map_type;
        if(no!=-1){
            //当たった
            gb.cevt.p_mv=0;
            //イベントフラグを取得する
            int evt = gb.h_map_db.getEvent(no);
            int talk = gb.h_map_db.getTalk(no);
            
            Utils.outprintln("talk:"+talk);
            gb.cevt.h_id = gb.h_map_db.param_tb[no][0];
            Utils.outprintln("mvPlayer::h_chk3="+ gb.cevt.h_id+"/talk="+talk);
            Utils.outprintln("no="+no);
            Utils.outprintln("evt="+ evt);
            int h_dir = 0;
            // 相手をプレイヤーの方へ向ける
            switch(sd.p_dir){
                case 0:
                    h_dir = 1;
                    break;
                case 1:
                    h_dir = 0;
                    break;
                case 2:
                    h_dir = 3;
                    break;
                default:
                    h_dir = 2;
                    break;
            }
            if(talk>-1)gb.h_map_db.setMove(gb.cevt.h_id, 0, 0,h_dir, -1);
            
            city_type=-1;
            int sub_houshu= 0;
            
            // A talk of 1000 in map type 4 starts a battle with the party from column 13 of the
            // map's table 23 row. It returns before the talk mode is entered.
            if(talk==1000&&sd.map_type==Map.MAP_DUNGEON_DEEP){ 
                gb.pty_id = mst.getNumParam_key(Global.DB_MAP, sd.f_map_no+300, 1, 0)[13];
                mst.getNumParam_key(Global.DB_ENEMY_PARTY,gb.pty_id,1, 0);
                
                if(gb.pty_id>-1){
                    SceneSwitch=true;
                    gb.bt_load=true;      
                    
                    gb.fd.setColor(P_CrWrapper.getColorOfRGB(255,255,255));
                    gb.fd.set(3, 1, 1);
                    sd.p_walk=(byte)(Utils.rand(3, -1)+3);
                    if(gb.dbg_enc>0)sd.p_walk=gb.dbg_enc;
                    
                    sd.deep_enc=1;
                    
                    sd.clearHmPos(7);
                    gb.dropID[1]=9076;
                    
                    gb.setHOData();
                    gb.h_map_db.reload();
                    
                    return;
                }
            }
            Utils.outprintln("evt = "+evt);
            if(evt>-1){
                if(evt<100){
                    switch(evt){
                        case 0:
                            gb.cevt.talk_af=CtmEvent.TALK_AF_YADO;
                            break;
                        case 1:
                            break;
                        case 2:
                            gb.cevt.talk_af=CtmEvent.TALK_AF_BED;
                            break;
                        case 50:
                            gb.cevt.talk_af=CtmEvent.TALK_AF_FUNE;
                            break;
                        case 52:
                            // Clear state 1 ends here; clear state 2 also replaces the talk with
                            // 56.
                            if(sd.gclear==1){
                                gb.cevt.talk_af=CtmEvent.TALK_AF_DIV_MAIN;
                                break;
                            }
                            if(sd.gclear==2){
                                gb.cevt.talk_af=CtmEvent.TALK_AF_RIRA_DIV;
                                talk=56;
                            }
                            break;
                        case 60:
                            // Cancels the talk, so a battle starts only while gb.pty_id is still
                            // valid. Outside map type 4, gb.pty_id keeps whatever value it already
                            // had.
                            talk=-1;
                            if(sd.map_type==Map.MAP_DUNGEON_DEEP){
                                gb.pty_id = mst.getNumParam_key(Global.DB_MAP, sd.f_map_no+300, 1, 0)[13];
                                short[] pty_param = mst.getNumParam_key(Global.DB_ENEMY_PARTY,gb.pty_id,1, 0);
                                for(int i=0;i<pty_param.length;i++){
                                    // A party member in the 7000 range whose li_e state is 2
                                    // cancels the battle.
                                    if(pty_param[i]/1000==7&&sd.li_e[mst.getNo(pty_param[i])]==2){
                                        gb.pty_id=-1;
                                    }
                                }
                            }
                            if(gb.pty_id>-1){
                                SceneSwitch=true;
                                gb.bt_load=true;
                                gb.fd.setColor(P_CrWrapper.getColorOfRGB(255,255,255));
                                gb.fd.set(3, 1, 1);
                                sd.p_walk=(byte)Utils.rand(10, 11);
                                return;
                            }
                            break;
                        default:
                            //特殊マップだったらトーク
                            if(evt>=16){               
                                gb.cevt.talk_af=CtmEvent.TALK_AF_SHOP;
                                city_type=evt;
                            }
                            break;
                    }//switch
                }
                else
                {
                    if (talk > -1) {
                        if (evt < 500) {
                            gb.proc_evt = sd.mqno;
                            
                        }
                    } 
                }
            }
            // Reached by every character hit that did not start a battle.
            changeMode(100, true,-1);
            
            if(talk>=1000){
                short qno = (short) (talk - 1000);
                int[] tmp0=new int[3];
                tmp0[0]=qno;
                tmp0[1]=Global.sq_db.sq_f[qno];
                // The third key is the current map as type*100+no, for example type 2, map 7 gives
                // 207. Together with the quest number and its current flag, it is matched against
                // columns 1, 2 and 5 of table 20.
                tmp0[2]=sd.map_type*100+sd.map_no;
                int[] col=new int[3];
                col[0]=1;
                col[1]=2;
                col[2]=5;
                gb.cevt.talk_af=CtmEvent.TALK_AF_SUBQUEST_END1;
                
                Utils.outprintln("qno:"+qno);
                Utils.outprintln("sq_f:"+Global.sq_db.sq_f[qno]);
                Utils.outprintln("count:"+	mst.count_key_and(Global.DB_Q2,tmp0,col));
                
                short[] q_param=null;
                
                // Rows whose column 12 is -1 clear the event positions tied to their column 8 id
                // and set dropID[1]; the first row with column 12 set ends the loop.
                for(int i=0;i<mst.count_key_and(Global.DB_Q2, tmp0,col);i++){
                    q_param = mst.getNumParam_key_and(Global.DB_Q2,tmp0,col,i);
                    
                    Utils.outprintln("["+i+"]:"+q_param[12]);
                    if(q_param[12]!=-1){
                        break;
                    }
                    for(int j=0;j<sd.evt_tk.length;j++){
                        if(sd.evt_tk[j][1]==q_param[8])sd.clearHmPos(j);
                    }	
                    
                    gb.dropID[1]=q_param[8];
                    
                }//i
                // q_param is the row the loop stopped on: the first row with column 12 set, or
                // else the last row read. Column 9 is the end-condition group in table 21; 0 or
                // less means the quest step completes with no conditions.
                if(q_param[9]>0){
                    // 条件をすべて満たしているか数える
                    int c_num = 0;
                    for(int i=0;i<mst.count_key(Global.DB_Q3, q_param[9], 3);i++){
                        short[] q_end_param = mst.getNumParam_key(Global.DB_Q3, q_param[9], 3, i);
                        
                        switch(q_end_param[4]){
                            case 1:
                                //アイテム
                                Utils.outprintln("i:"+q_end_param[5]);
                                if(sd.countId(q_end_param[5])>=q_end_param[6])
                                {
                                    c_num++;
                                }	
                                break;
                            case 2:
                                //装備中
                                if(sd.item.eq())c_num++;
                                break;
                            default:
                                c_num++;
                                break;
                        }
                    }
                    // Every condition is checked before any item is taken, so a partly met quest
                    // never loses items.
                    if(c_num==mst.count_key(Global.DB_Q3, q_param[9], 3)){
                        //クリア
                        for(int i=0;i<mst.count_key(Global.DB_Q3, q_param[9], 3);i++){
                            short[] q_end_param = mst.getNumParam_key(Global.DB_Q3, q_param[9], 3, i);
                            
                            switch(q_end_param[4]){
                                case 1:
                                    //アイテム消費処理
                                    Utils.outprintln("j:"+q_end_param[5]);
                                    // Column 6 is both the required count and the number removed,
                                    // so the check above guarantees enough copies exist.
                                    for(int j=0;j<q_end_param[6];j++)sd.delItem(q_end_param[5]);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The flag is stored as a byte, so the values in columns 10 and 11 must
                        // fit in -128..127.
                        Global.sq_db.sq_f[talk-1000]=(byte)q_param[10];
                        setSubTalk(talk-1000,q_param[12], sub_houshu);
                        
                        for(int i=0;i<sd.evt_tk.length;i++){
                            if(sd.evt_tk[i][2]==talk)sd.clearHmPos(i);
                        }
                        gb.dropID[0]=q_param[8];
                        // Flag 101 marks quest completion and pays the table 19 rewards for this
                        // quest. A negative value is a money amount (-500 adds 500, capped at
                        // 9999999); any other value is an item id.
                        if(Global.sq_db.sq_f[talk-1000]==101)
                        {
                            //エンディング処理
                            int[] ends_name = mst.getNumParam4(Global.DB_Q, qno);
                            if(ends_name[0]<0){
                                sd.p_money=Utils.addVal(sd.p_money,-ends_name[0],Global.MONEY_MAX);
                            }
                            else
                            {
                                // If the item cannot be added, its id is kept in qend_item_id and
                                // talk_af 31 follows the talk.
                                if(!sd.addItem(ends_name[0]))
                                {
                                    qend_item_id[0]=ends_name[0];
                                    gb.cevt.talk_af=CtmEvent.TALK_AF_QUEST_ITEM_MAX;
                                }
                                
                            }
                            // The second reward slot is skipped when it is 0.
                            if(ends_name[1]!=0){
                                if(ends_name[1]<0){
                                    sd.p_money=Utils.addVal(sd.p_money,-ends_name[1],Global.MONEY_MAX);
                                }
                                else
                                {
                                    if(!sd.addItem(ends_name[1]))
                                    {
                                        qend_item_id[1]=ends_name[1];
                                        gb.cevt.talk_af=CtmEvent.TALK_AF_QUEST_ITEM_MAX;
                                    }
                                    
                                }
                            }
                        }
                    }
                    else
                    {
                        // Unmet conditions store column 11, use the sub talk in column 13, and
                        // cancel the after-talk action.
                        Global.sq_db.sq_f[talk-1000]=(byte)q_param[11];
                        setSubTalk(talk-1000,q_param[13], sub_houshu);
                        gb.cevt.talk_af=-1;
                    }
                    
                    
                }
                else
                {
                    Global.sq_db.sq_f[talk-1000]=(byte)q_param[10];
                    Utils.outprintln("12:"+q_param[12]);
                    Utils.outprintln("0:"+q_param[0]);
                    setSubTalk(talk-1000,q_param[12], sub_houshu);
                    for(int i=0;i<sd.evt_tk.length;i++){
                        if(sd.evt_tk[i][1]==q_param[8])sd.clearHmPos(i);
                    }
                    
                    gb.dropID[0]=q_param[8];
                    if(Global.sq_db.sq_f[talk-1000]==101)
                    {
                        //エンディング処理
                        int[] ends_name = mst.getNumParam4(Global.DB_Q, qno);
                        if(ends_name[0]<0){
                            sd.p_money=Utils.addVal(sd.p_money,-ends_name[0],Global.MONEY_MAX);
                        }
                        else
                        {
                            if(!sd.addItem(ends_name[0]))
                            {
                                qend_item_id[0]=ends_name[0];
                                gb.cevt.talk_af=CtmEvent.TALK_AF_QUEST_ITEM_MAX;
                            }
                            
                        }
                        if(ends_name[1]!=0){
                            if(ends_name[1]<0){
                                sd.p_money=Utils.addVal(sd.p_money,-ends_name[1],Global.MONEY_MAX);
                            }
                            else
                            {
                                if(!sd.addItem(ends_name[1]))
                                {
                                    qend_item_id[1]=ends_name[1];
                                    gb.cevt.talk_af=CtmEvent.TALK_AF_QUEST_ITEM_MAX;
                                }
                                
                            }
                        }
                    }
                    
                    
                }
            }
            else
            {
                gb.setTalk(talk,null);
            }
            
        }
        {
            //objectへ移動
            int obj_hit=Global.trap_mng.isHit(x+dfx,y+dfy+1, sd.map_type,sd. map_no);
            obj_hit_id=-1;
            if(obj_hit>-1){
                Utils.outprintln("obj_hit："+obj_hit);
                short[] temp_str =Global.trap_mng.item_pos.getNumParam(obj_hit);
                Utils.outprintln(""+temp_str);
                
                switch(temp_str[3]){
                    case 0:
                        t_id=obj_hit;
                        t_type=0;
                        t_item = Global.trap_mng.setState(t_id, 1, sd.map_type, sd.map_no,true);
                        // A negative result marks the reward as type 1, and its absolute value is
                        // the id.
                        if(t_item<0){
                            t_type=1;
                            t_item=Math.abs(t_item);
                        }
                        changeMode(221,true,5 );
                        
                        break;
                    case 1:
                        // Type 1 objects stop the player and lead to mode 235 only when item 2001
                        // is carried; only then is obj_hit_id set.
                        int dr_check =	sd.item.search(2001);
                        Utils.outprintln("obj_hit_id="+obj_hit_id,this);
                        if(dr_check!=-1){
                            obj_hit_id = obj_hit;
                            gb.cevt.p_mv=0;
                            changeMode(235,true,-1 );
                        }
                        else
                        {
                            gb.cevt.p_mv=0;
                            changeMode(225,true,-1 );
                        }
                        
                        break;
                    default:
                        
                        break;
                }
                
                
            }
        }
        
        if(cancel==false){
            if(gb.cevt.p_mv>0){
                
                //障害物のチェック
                int m_tip = gb.map.getMapTip(1, x+dfx,y+dfy+1);
                // Only layer 1 tile 255 can be walked on.
                if(m_tip!=255){
                    gb.cevt.p_mv=0;
                    
                }
                
                if(m_tip==-1){
                    gb.cevt.p_mv=0;
                }
            }
        }
        
        if(gb.cevt.p_mv==0){
            dfx=dfy=0;
        }
        
        
        // Stairs are checked only when no map load is already pending.
        if(map_load==MAP_LOAD_NONE){
            int[] key_id={x+dfx,y+dfy+1};
            int[] col={1,2};
            gb.deep_flag=-1;
            if(gb.kaidandata.search_key_and(key_id,col,0)>-1){
                short[] param =	gb.kaidandata.getNumParam_key_and(key_id,col,0);
                //カレントマップチェック付
                Utils.outprintln("kaidandata::in:"+param[5]);
                switch(param[5]){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        int check = 0;
                        // Values 1 to 5 require that many maps, counting down from the current
                        // one, to have fill state 2. For example, 3 on map 10 checks maps 10, 9
                        // and 8, so map_no must be at least param[5]-1.
                        for(int i=0;i<param[5];i++){
                            if (sd.map_fill[sd.map_no-i]==2)check++;
                        }
                        if(check==param[5])setnextchk(param);
                        break;
                    default:
                        Utils.outprintln("kaidandata::in:"+param[5]);
                            setnextchk(param);
                            break;
                }
                
            }
        }
            // Always called, so a blocked move still turns the player toward dir.
            gb.h_map_db.setMove(gb.getPlayerID(), dfx, dfy, dir, sd.p_mv_sp);
        }
        
        
        
        void setnextchk(short[] param){
            Utils.outprintln("kaidandata::in:"+param[4]);
            
            
            // 0 means a load of map type 0, map 0 with no fade; f_no keeps the map being left, as
            // type*100+no.
            if(param[4]==0){
                f_no=sd.map_type*100+sd.map_no;
                setLoadMap(0,0,0,0,false, 2);
                gb.cevt.p_mv=0;
                gb.light_size = 0;
            }
            else if(param[4]/100==4)
            {
                if(sd.map_type==Map.MAP_DUNGEON_DEEP){
                    // In map type 4, a 400-range id returns to the map f_map_no+300. For example,
                    // f_map_no 5 gives id 305, that is type 3, map 5.
                    goNext_Deep(sd.f_map_no+300);
                    gb.cevt.p_mv=0;
                    gb.light_size = 0;
                    sd.deep_enc=0;
                }
                else
                {
                    sd.map_flag[sd.map_no] = gb.map.getflag();
                    goNext_id(param[4]);
                }
            }
            else if(param[3]==1){
                sd.map_flag[sd.map_no] = gb.map.getflag();
                if(sd.map_fill[sd.map_no]<1)sd.map_fill[sd.map_no]=gb.map.getfillflag(mst.getNumParam_key(Global.DB_MAP, sd.map_no+300, 1, 0)[18]);
                goNext_id(param[4]);
                gb.cevt.p_mv=0;
                gb.light_size = 0;
                gb.deep_flag=-1;
            }
            else if(param[3]==2){
                sd.map_flag[sd.map_no] = gb.map.getflag();
                if(sd.map_fill[sd.map_no]<1)sd.map_fill[sd.map_no]=gb.map.getfillflag(mst.getNumParam_key(Global.DB_MAP, sd.map_no+300, 1, 0)[18]);
                goNext_id(param[4]);
                gb.cevt.p_mv=0;
                gb.light_size = 0;
                gb.deep_flag=1;
            }
            
        }
        
        
        /**
         * マップ移動
         * @param i
         */
        void goNext(int i){
            short[] param=mst.getNumParam(Global.DB_MAP, i);
            next_map[4]=1;
            
            // Column 1 holds type*100+no, so 305 gives type 3, map 5. The stored position is
            // shifted by (-4,-5): (10,12) becomes (6,7).
            setLoadMap(param[1]/100,param[1]%100,param[5]-4,param[6]-5, true, 2);
        }
        
        /**
         * マップ移動 ID
         * @param id
         */
        void goNext_id(int id){
            short[] param=mst.getNumParam_key(Global.DB_MAP, id,1,0);
            next_map[4]=1;
            setLoadMap(param[1]/100,param[1]%100,param[5]-4,param[6]-5, true, 2);
        }
        
        /**
         * マップ移動 ID
         * @param id
         */
        void goNext_Deep(int id){
            mst.getNumParam_key(Global.DB_MAP, id,1,0);
            gb.deep_flag=4;
            next_map[4]=1;
            // Deep maps always start at (0,0) with deep_flag 4.
            setLoadMap(id/100,id%100,0,0, true, 2);
        }
        
        
        /**
         * マップ変更
         * @param type マップタイプ
         * @param no マップNO
         * @param x X座標
         * @param y Y座標
         * @param init フェードしてから読み込む
         * @param f_type フェードのタイプ
         */
        void setLoadMap(int type,int no,int x,int y,boolean init, int f_type){
            Utils.outprintln("type:"+ type);
            sd.p_walk=gb.setenc();	
            Utils.setrandbox(100);
            if(gb.dbg_enc>0)sd.p_walk=gb.dbg_enc;
            
            // 現在のマップのフラグを保存
            if (type == Map.MAP_FIELD) {
                sd.map_flag[sd.map_no] = gb.map.getflag();
                if(sd.map_fill[sd.map_no]<1)sd.map_fill[sd.map_no]=gb.map.getfillflag(mst.getNumParam_key(Global.DB_MAP, sd.map_no+300, 1, 0)[18]);
            }
            
            // Must run before sd.map_no is overwritten below, so f_map_no keeps the map being
            // left.
            if(type==Map.MAP_DUNGEON_DEEP ){
                sd.f_map_no=sd.map_no;
                Utils.outprintln("deep::set:");
            }
            
            Utils.outprintln("deep::set:");
            next_map[0] = type;
            next_map[1] = no;
            sd.map_no = no;
            next_map[2] = x;
            next_map[3] = y;
            now_f_type = f_type;
            
            // -100 means no override; the fade-in override is used for one map change and then
            // reset.
            if(gb.cevt.map_move_fade_in!=-100){
                now_f_type=gb.cevt.map_move_fade_in;
                gb.cevt.map_move_fade_in=-100;
            }
            Utils.outprintln("next_map:ok");
            // map_load 1 loads after the fade; 2 loads at once with no fade.
            if(init) {
                map_load = MAP_LOAD_FOUT;
                if(gb.cevt.map_move_fade_out!=-100){
                    gb.fd.set(gb.cevt.map_move_fade_out, 1, 1);
                }
                else
                {
                    gb.fd.set(2, 1, 1);
                }
                map_fede = true;
            }else {
                map_load = MAP_LOAD_FILL;
                map_fede = false;
            }
            Utils.outprintln("map_load:ok");
            // A -1 value is kept only when entering type 3; every other case resets it to 0.
            if(type==Map.MAP_DUNGEON&&gb.cevt.scr_map_nm!=-1)gb.cevt.scr_map_nm=1;
            else gb.cevt.scr_map_nm=0;
            
        }


	/**
	 * マップ読み込みの段階処理
	 */
	void loadProcMap() {
		// Staged loader. 1 waits for the fade to finish, 2 loads the map, 3 fades in and picks the
		// next mode, and 0 means idle.
		if (map_load == MAP_LOAD_FOUT) {
			// フェード完了待ち
			if (gb.fd.f_type == 0) {
				map_load = MAP_LOAD_FILL;
			}
		} else if (map_load == MAP_LOAD_FILL) {
			if (geneSuishou) {
				geneSuishou = false;
			}
			// A destination type of 0 loads no map here. It opens mode 10 at the warper slot and
			// returns with map_load at 0, so stage 3 is skipped.
			if (next_map[0] == Map.MAP_FIELD) {
				next_data[1] = 100;
				next_mode = gb.getMd().mode;
				for (int i = 0; i < sd.add_param.length; i++) {
					sd.add_param[i] = 0;
				}
				changeMode(10, true, -1);
				gb.getMd().setCur(warp_no);
				map_load = MAP_LOAD_NONE;
				gb.fd.set(now_f_type, -1, 1);
				return;
			}
			// Keeps the previous map type before it is overwritten. It is checked below to force
			// the "no selection" value 100.
			int map_fo = sd.map_type;
			Utils.outprintln("map_fo:" + map_fo);
			sd.map_type = next_map[0];
			sd.map_no = next_map[1];
			// Tile to pixel conversion at 24 px per tile. Example: tile 5 gives 108.
			sd.mx = next_map[2] * 24 - 12;
			sd.my = next_map[3] * 24 - 12;
			if (sd.map_type == Map.MAP_FIELD) {
				gb.world_no = next_map[1];
			}
			Utils.outprintln("in:xyset");
			setQuestChar();
			// The table key is map_type*100+map_no. Example: type 2, map 7 gives 207.
			short[] param = mst.getNumParam_key(Global.DB_MAP, sd.map_type * 100 + sd.map_no, 1, 0);
			gb.loadMap(sd.map_type, sd.map_no, next_map[4], param);

			// 階段からの移動先をマップ内に収める
			if (gb.deep_flag >= 0) {
				param = gb.kaidandata.getNumParam_key(gb.deep_flag, 3, 0);
				gb.deep_flag = -1;
				int x = param[1];
				// Clamps x to 1..dw-1 and y to 1..dh-2. The view origin then sits 4 tiles left and
				// 5 tiles up, the same offsets used for scr_nx_map in procTalk.
				if (x <= 0) {
					x = 1;
				}
				if (x >= gb.map.dw) {
					x = (short) (gb.map.dw - 1);
				}
				int y = param[2];
				if (y <= 0) {
					y = 1;
				}
				if (y >= gb.map.dh - 1) {
					y = (short) (gb.map.dh - 2);
				}
				sd.mx = (x - 4) * 24 - 12;
				sd.my = (y - 5) * 24 - 12;
				gb.h_map_db.setPos(0, sd.mx + 120 - 12, sd.my + 120 - 12);
			}
			// conv_mappos leaves mv_c_pos untouched at the map edges, so conv_hasiset must run
			// first to fill those cases.
			conv_hasiset();
			conv_mappos();
			gb.setlight();
			if (sd.map_type != Map.MAP_CITY) {
				// map_flag works on 9x9 tile blocks. Example: PX 20, PY 17 marks [2][2].
				gb.map.map_flag[(gb.getPY() + 1) / 9][gb.getPX() / 9] = 1;
			} else if (next_map[0] != -1) {
				next_data[0] = 1;
				next_data[1] = (byte) (next_map[2] + 4);
				Utils.outprintln("in:sel:" + (int) gb.cevt.city_sel);
				if (map_fo == 0) {
					next_data[1] = 100;
				}
			}
			int i;
			// -1 marks "no move pending". The check above must read next_map[0] before this reset.
			for (i = 0; i < next_map.length; i++) {
				next_map[i] = -1;
			}
			if (map_fede && sd.map_type == Map.MAP_FIELD) {
				no_field = true;
			}
			if (gb.cevt.scr_pv_f == 0) {
				gb.h_map_db.pvw_f = false;
			} else if (gb.cevt.scr_pv_f == 1) {
				gb.h_map_db.pvw_f = true;
			}
			if (map_fede) {
				map_load = MAP_LOAD_FIN;
				// scr_flush_no=1 keeps the current flush for one load only.
				if (gb.cevt.scr_flush_no == 1) {
					gb.cevt.scr_flush_no = 0;
				} else {
					for (i = 0; i < gb.cevt.scr_flush.length; i++) {
						gb.cevt.scr_flush[i] = -1;
					}
				}
			} else {
				map_load = MAP_LOAD_FIN;
			}
			for (i = 0; i < gb.cevt.scr_ly.length; i++) {
				gb.cevt.scr_ly[i] = -1;
			}
			gb.cevt.scr_staff_no = -1;

			// BGMの切り替え
			cw.bgmno[0] = -1;
			// scr_bgm_play 0 stops the BGM and 1 plays this map's BGM. It is reset to 1, so a
			// script setting holds for one load.
			if (!gb.cevt.scr_no_chang_bgm) {
				int map_type = sd.map_type;
				if (gb.cevt.scr_bgm_play == 1) {
					cw.bgmno[0] = gb.getBGM();
				}
				if (gb.cevt.scr_bgm_play == 0) {
					cw.stopSound(0);
				} else {
					cw.playBGM(0, cw.bgmno[0]);
				}
				gb.cevt.scr_bgm_play = 1;
			}
			if (gb.opening) {
				cw.stopSound(0);
				gb.h_map_db.pvw_f = false;
				gb.opening = false;
			}
			gb.cevt.m_load_check[0] = true;
			gb.cevt.m_load_check[1] = true;
			// A flush with [0]=-2 draws steadily in colour scr_bgr. drawFlush does not blink it.
			if (gb.cevt.scr_bgr != -1) {
				gb.cevt.scr_flush[0] = -2;
				gb.cevt.scr_flush[1] = gb.cevt.scr_bgr;
			}
			gb.cevt.scr_bgr = -1;
			// Each row is id, tile x, tile y and move parameter. Freeing the slot with -1 keeps it
			// from being added again on the next load.
			for (i = 0; i < gb.cevt.scr_cvr.length; i++) {
				if (gb.cevt.scr_cvr[i][0] != -1) {
					gb.h_map_db.addID(gb.cevt.scr_cvr[i][0]);
					int idx = gb.h_map_db.search(gb.cevt.scr_cvr[i][0]);
					gb.h_map_db.setPos(idx, gb.cevt.scr_cvr[i][1] * 24, gb.cevt.scr_cvr[i][2] * 24);
					gb.h_map_db.setMove(gb.cevt.scr_cvr[i][0], 0, 0, gb.cevt.scr_cvr[i][3], -1);
					gb.cevt.scr_cvr[i][0] = -1;
				}
			}
		} else if (map_load == MAP_LOAD_FIN) {
			if (gb.cevt.scr_map_nm == 1) {
				map_nm_wait = 20;
			}
			gb.fd.set(now_f_type, -1, 1);
			if (gb.cevt.scr_mapld_tkno != -1) {
				changeMode(100, true, -1);
				gb.setTalk(gb.cevt.scr_mapld_tkno, null);
				gb.cevt.scr_mapld_tkno = -1;
			}
			gb.cevt.scr_map_nm = 1;
			gb.cevt.scr_mvno = -1;
			gb.cevt.scr_hno = -1;
			gb.cevt.scr_pv_f = 1;
			map_load = MAP_LOAD_NONE;
			gb.p_walk = 0;
			// city_sel holds the selection only while procQuest runs. The value 100 means "no
			// selection" and leaves city_type as it was.
			if (sd.map_type == Map.MAP_CITY) {
				gu_no = 0;
				city_count[0] = 0;
				city_count[1] = 0;
				changeMode(8, true, -1);
				Utils.outprintln("sel:" + (int) next_data[1]);
				gb.cevt.city_sel = next_data[1];
				if (next_data[1] != 100) {
					city_type = next_data[1];
				}
				Utils.outprintln("sel:" + (int) gb.cevt.city_sel);
				Utils.outprintln("type:" + city_type);
				gb.cevt.procQuest();
				gb.cevt.city_sel = -1;
				// A pending quest end restarts the main quest in slot 0 with its state reset.
				if (q_end) {
					q_end = false;
					startQuest(sd.mqno, 0, true);
					changeMode(234, true, -1);
				}
			} else if (gb.cevt.scr_macro_chage) {
				gb.cevt.scr_macro_chage = false;
				changeMode(100, true, -1);
			} else {
				changeMode(1, true, -1);
			}
		}
	}

	private void setQuestChar() {
		short param[];
		int count = 7;
		int i, q;

		// Only quests with a flag of 1..100 place characters. Entries fill from slot 7 upward,
		// stop at hm_pos.length, and leave slots below 7 untouched.
		for ( i = 0; i < mst.count(Global.DB_Q); i++) {
			if (Global.sq_db.sq_f[i] > 0
					&& Global.sq_db.sq_f[i] <= 100) {

				for (q = 0; q < mst.count_key(Global.DB_Q2, i, 1); q++) {

					param = mst.getNumParam_key(Global.DB_Q2, i, 1, q);

					switch (param[3]) {
					case 0:
						Utils.outprintln("count:" + count);
						Utils.outprintln("sd.hm_pos:" + sd.hm_pos.length);
						// param[5] is type*100+map. Example: 305 matches only type 3, map 5.
						if (Global.sq_db.sq_f[i] == param[2]
								&& param[5] % 100 == sd.map_no
								&& param[5] / 100 == 3 && count < sd.hm_pos.length) {

							sd.hm_pos[count][0] = 1;
							sd.hm_pos[count][1] = param[6];
							sd.hm_pos[count][2] = (short) (param[7] - 1);
							sd.hm_pos[count][3] = 3;
							sd.hm_pos[count][4] = (short) (sd.map_no);
							sd.hm_pos[count][5] = param[8];
							sd.hm_pos[count][6] = 1;
							sd.evt_tk[count][0] = (short) (sd.map_no + 300);
							sd.evt_tk[count][1] = param[8];
							if (param[12] == -1)
								sd.evt_tk[count][2] = -1;
							else
								sd.evt_tk[count][2] = (short) (1000 + i);
							sd.evt_tk[count][3] = (short) i;
							count++;

						}
						break;
					default:
						break;
					}
				}

			}
		}
	}

	void conv_mappos() {
		// startpos set
		m_diffx = 0;
		m_diffy = 0;
		gb.h_map_db.mv_c_flag[0] = 0;
		gb.h_map_db.mv_c_flag[1] = 0;
		m_tipx = (sd.mx - 12) / 24;
		if (sd.mx - 12 < 0) {
			gb.h_map_db.mv_c_flag[0] = -1;
			m_tipx = 0;
			m_diffx = 12;
		} else if ((sd.mx - 12)
				> (gb.map.dw - 11) * 24) {
			gb.h_map_db.mv_c_flag[0] = -1;
			m_tipx = gb.map.dw - 11;
			m_diffx = 12;
		} else {
			gb.h_map_db.mv_c_pos[0] = 0;
		}
		m_tipy = (sd.my - 12) / 24;
		if (sd.my - 12 < 0) {
			gb.h_map_db.mv_c_flag[1] = -1;
			m_tipy = 0;
			m_diffy = 12;
		} else if ((sd.my - 12)
				> (gb.map.dh - 11) * 24) {
			gb.h_map_db.mv_c_flag[1] = -1;
			m_tipy = (gb.map.dh - 11);
			m_diffy = 12;

		} else {
			gb.h_map_db.mv_c_pos[1] = 0;
		}
		if (m_diffx == 0)
			m_diffx = (sd.mx - (m_tipx * 24));
		if (m_diffy == 0)
			m_diffy = (sd.my - (m_tipy * 24));
	}

	void conv_hasiset() {
		/* 画面全体か、微妙なマップ位置にいるか判断する */

		if (sd.mx - 12 < 0) {
			gb.h_map_db.mv_c_pos[0] = (short) ((sd.mx - 12));
		} else if ((sd.mx - 12)
				> (gb.map.dw - 11) * 24) {
			gb.h_map_db.mv_c_pos[0] = (short) ((sd.mx - 12)
					- (gb.map.dw - 11) * 24);
		} else {
			gb.h_map_db.mv_c_pos[0] = 0;
		}

		if (sd.my - 12 < 0) {
			gb.h_map_db.mv_c_pos[1] = (short) ((sd.my - 12));
		} else if ((sd.my - 12)
				> (gb.map.dh - 11) * 24) {
			gb.h_map_db.mv_c_pos[1] = (short) ((sd.my - 12)
					- (gb.map.dh - 11) * 24);
		} else {
			gb.h_map_db.mv_c_pos[1] = 0;
		}
		gb.setlight();

	}

	/*
	 * サブスクリプトを表示させる
	 */
	void setSubTalk(int tkid, int sta/*テキストブロック*/, int sub_houshu/*呼び出し選択肢*/) {

		try {
			int id = tkid;
			// The text key is "sq_<id>_t100" with tab-separated blocks, and sta selects a block.
			// Any exception is only logged, and steps already done stay done.
			String txt[] = Utils.parseString(
					P_CrWrapper.getString("sq_" + id + "_t100"),
					'\t');

			gb.msg.readData(txt[sta]);

			gb.cevt.initSCR();
			gb.h_map_db.talk_f = true;
			gb.msg.nextStr();

			gb.cevt.procMacro(gb.msg.search(1));

		} catch (Exception e) {
			Utils.outprintln("▲setTalk::error");
		}
	}

	/*
	 * クエストの開始処理
	 */
	public void startQuest(int id, int slot, boolean set) {

		if (set) {
			// Slot 1 flags sq_f with a 1-based id (id-1). Other slots flag q_db_f[id] with 2. When
			// set is false, only the state is loaded.
			sd.unloadMQSt(slot);
			//テーブルを読み込み済みフラグに書き換えるか
			if (slot == 1) {
				Global.sq_db.sq_f[id - 1] = 1;
			} else {
				sd.q_db_f[id] = 2;
			}

			//クエスト中の進行チェックを初期化.
			sd.mq_evt_no[slot] = 0;
		}
		//クエスト開始処理.
		gb.loadQState(id, slot);

		Utils.outprintln("startQuest::id=" + id + "/slot=" + slot, this);

	}

	void drawFlush(Graphics g) {
		// Blinks on even frame counts while [0]>0.
		if ((gb.cevt.scr_flush[3] % 2 == 0 && gb.cevt.scr_flush[0] > 0)
				|| gb.cevt.scr_flush[0] == -2) {
			g.setColor(gb.cevt.scr_flush[1]);
			g.fillRect(gb.cevt.scr_flush_pos[0], gb.cevt.scr_flush_pos[1],
					gb.cevt.scr_flush_pos[2], gb.cevt.scr_flush_pos[3]);
		}
	}

	// メッセージ処理
	void procTalk() {
		int i;

		if (gb.msg.isCompPage()) {
			// テキストが全部表示された時
			if (gb.cevt.auto_read && gb.cevt.auto_wait > -1)
				gb.cevt.auto_wait--;

			if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()|| gb.tk_skip
					|| gb.dbg_talk || (gb.cevt.auto_read && gb.cevt.auto_wait == -1)) {
				if (gb.cevt.auto_read)
					gb.cevt.auto_wait = 20;
				gb.tk_skip = false;

				// 最後のページなら会話後の処理をする
				if (gb.msg.skipPage(1) == -1) {
					switch (gb.cevt.talk_af) {
					case CtmEvent.TALK_AF_SHOP:
						changeMode(101, true, -1);
						break;

					case CtmEvent.TALK_AF_BATTLE:
						// 戦闘へ
						SceneSwitch = true;
						gb.bt_load = true; // 戦闘のロード要求をonに
						gb.battle_q = true;
						gb.fd.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
						gb.fd.set(3, 1, 1);
						break;

					case CtmEvent.TALK_AF_JUMP_MAP:
						// マップロードへ
						setLoadMap(gb.cevt.scr_nx_map[2] / 100, gb.cevt.scr_nx_map[2] % 100,
								gb.cevt.scr_nx_map[3] - 4, gb.cevt.scr_nx_map[4] - 5, true, 2);
						// Set after setLoadMap, so this is the value loadMap receives.
						next_map[4] = 1;
						changeMode(1, true, -1);
						gb.fd.set(2, 1, 1);
						gb.cevt.scr_talk_id = -2;
						break;

					case CtmEvent.TALK_AF_QUEST_END:
						changeMode(130, true, -1);
						gb.cevt.scr_talk_id = -2;
						break;

					case CtmEvent.TALK_AF_YADO:
						changeMode(126, true, -1);
						break;

					case CtmEvent.TALK_AF_MENU:
						changeMode(180, false, -1);
						break;

					case CtmEvent.TALK_AF_SUBQUEST_END1:
						if (gb.dropID[0] > 0) {
							gb.h_map_db.dropID(gb.dropID[0]);
							gb.dropID[0] = -1;
						}
						if (gb.dropID[1] > 0) {
							gb.h_map_db.dropID(gb.dropID[1]);
							gb.dropID[1] = -1;
						}

						setQuestChar();
						gb.setHOData();
						gb.h_map_db.reload();

						changeMode(1, true, -1);
						break;

					case CtmEvent.TALK_AF_SUBQUEST_END2:
						gb.setTalk(16, null);

						changeMode(100, true, -1);

						break;

					case CtmEvent.TALK_AF_ED_TITLE:
						changeMode(149, true, -1);
						break;

					case CtmEvent.TALK_AF_BED:
						bed = true;

						changeMode(126, true, -1);

						break;

					case CtmEvent.TALK_AF_DIV_MAIN:
						changeMode(146, true, -1);
						break;

					case CtmEvent.TALK_AF_CITY_SP:
						changeMode(160, false, -1);
						break;

					case CtmEvent.TALK_AF_CITY_Q_YorN:
						changeMode(231, true, -1);
						break;

					case CtmEvent.TALK_AF_CITY:
						changeMode(8, false, -1);
						break;

					case CtmEvent.TALK_AF_QUEST_ITEM_MAX:
						if (gb.dropID[0] > 0) {
							gb.h_map_db.dropID(gb.dropID[0]);
							gb.dropID[0] = -1;
						}
						if (gb.dropID[1] > 0) {
							gb.h_map_db.dropID(gb.dropID[1]);
							gb.dropID[1] = -1;
						}

						setQuestChar();
						gb.setHOData();
						gb.h_map_db.reload();

						gb.cevt.scr_talk_id = -1;

						gb.setTalkall(7, null);

						changeMode(290, true, -1);

						break;

					case 32:
						gb.setTalk(105, null);

						changeMode(100, true, -1);
						break;

					case 33:
						changeMode(181, true, -1);
						break;

					case 34:
						// トリガー戦闘
						sd.mq_evt_no[0] = gb.talk_tri_end_no;
						sd.mq_type[0] = gb.talk_tri_end_type;
						sd.mq_val[0] = gb.talk_tri_end_val;

						gb.battle = false;

						SceneSwitch = true;
						gb.bt_load = true; // 戦闘のロード要求をonに
						gb.battle_q = true;
						gb.fd.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
						gb.fd.set(3, 1, 1);
						break;

					case CtmEvent.TALK_AF_ITEM_MAX:
						qend_item_id[0] = gb.cevt.item_max;
						changeMode(290, true, -1);
						break;

					case 170:
						changeMode(170, true, -1);
						break;

					case 171:
						changeMode(171, true, -1);
						break;

					case 250:
						changeMode(250, true, -1);
						gb.fd.set(1, 1, 2);
						break;

					default:
						if (sd.map_type == Map.MAP_CITY)
							changeMode(8, false, -1); // 都市マップなら都市に戻る
						else
							changeMode(1, true, -1);
						break;
					}

					// ライトサイズを変更する.
					if (gb.cevt.light_talk > -1) {
						gb.light_size = gb.cevt.light_talk;
						gb.cevt.light_talk = -1;
					}

					gb.cevt.initSCR();
					gb.h_map_db.talk_f = false;

					//ift領域をすべて-1に戻しておく.
					for (i = 0; i < gb.cevt.scr_ift.length; i++) {
						gb.cevt.scr_ift[i] = -1;
					}

					// 会話後の遷移が7ならift[2]を立てる
					if (gb.cevt.talk_af == CtmEvent.TALK_AF_IFT)
						gb.cevt.scr_ift[2] = 0;

					gb.cevt.talk_af = 0;

					return;
				} else {

					// テキストの先頭がスクリプトか確認
					gb.cevt.procMacro(gb.msg.search(1));
					gb.msg.nextStr();
				}
			}
		} else {
			if ((P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) && !gb.h_map_db.nflag) {
				if (!gb.h_map_db.nflag)
					gb.cevt.procMacro(gb.msg.search(0));

				if (!gb.msg.allStrErr)
					gb.msg.allStr();
			} else {
				if (!gb.h_map_db.nflag) {
					// sd.text 255 shows the whole page at once. Any other value advances that many
					// characters per frame.
					if (sd.text == 255) {
						// テキストの先頭がスクリプトか確認
						gb.cevt.procMacro(gb.msg.search(0));
						gb.msg.allStr();
					} else {
						for (i = 0; i < sd.text; i++) {
							// テキストの先頭がスクリプトか確認
							gb.cevt.procMacro(gb.msg.search(1));
							gb.msg.nextStr();
						}
					}
				}
			}
			// Clears the key state so this press is not read again on the next frame.
			P_CrWrapper.key = 0;
		}
	}

	/**
	 * 宿屋のヤド呼び
	 */
	void procYado() {
		// 全回復
		gb.party.recoverAll();
	}

	/**
	 * エンカウントの処理
	 *
	 * boolean f
	 *		動いたか
	 */
	void encount(boolean f) {
		int no, i, bb, bunpu_id, cnt;
		int shutugen[][];
		short pty_id_tb[], param[];
		int pty_lv_tb[];
		int pty_lv = 0;

		if (sd.map_type != Map.MAP_CITY && gb.cevt.mv_mode == 0 && f && !no_field) {
			sd.p_walk--;
			// Normally an encounter triggers when the step counter reaches 0. With light size 1
			// and libat_flag 0 it triggers at 11 or below and is forced to -1.
			if (gb.light_size != 1 || gb.libat_flag != 0) {
				if (sd.p_walk > 0) {
					return;
				}
			} else {
				if (sd.p_walk <= 11) {
					sd.p_walk = -1;
				} else {
					return;
				}
			}
			gb.libat_flag = 0;

			if (sd.map_type == Map.MAP_FIELD) {
				// どのパターンにするか
				bunpu_id = gb.map.getMapTip(2, gb.getPX() + enc_dfx, gb.getPY() + enc_dfy + 1);
			} else if (sd.map_type == Map.MAP_SEIJU || sd.map_type == Map.MAP_DUNGEON) {
				bunpu_id = mst.getNumParam_key(Global.DB_MAP, (sd.map_type * 100) + sd.map_no, 1, 0)[11];
			} else if (sd.map_type == Map.MAP_DUNGEON_DEEP) {
				bunpu_id = mst.getNumParam_key(Global.DB_MAP, sd.f_map_no + 300, 1, 0)[13];
			} else
				bunpu_id = 0;

			cnt = mst.count_key(Global.DB_ENEMY_PARTY, bunpu_id, 2);

			// Refills the random box with 100 entries when 70 or fewer remain.
			if (Utils.randcount <= 70)
				Utils.setrandbox(100);
			if (Global.sq_db.mb_id != -1 ) {

			} else {
				pty_id_tb = new short[cnt];
				pty_lv_tb = new int[cnt];

				shutugen = new int[cnt][2];

				for (i = no = 0, bb = 0; i < mst.count_key(Global.DB_ENEMY_PARTY, bunpu_id, 2); i++,
						bb++) {
					param = mst.getNumParam_key(Global.DB_ENEMY_PARTY, bunpu_id, 2, i);
					pty_id_tb[bb] = param[1];
					pty_lv_tb[bb] = (int) param[3];

					// [0]が下端、[1]が上端
					shutugen[bb][0] = no;
					no += (int) param[4];
					shutugen[bb][1] = no - 1;

					Utils.outprintln("フラグ no=" + no + "/pty_id_tb[" + i + "]=" + shutugen[bb][0] + "~" + shutugen[bb][1]);
				}

				no = Utils.randbox(0);

				for (i = 0; i < shutugen.length; i++) {
					if (shutugen[i][0] <= no && shutugen[i][1] >= no) {
						Utils.outprintln("フラグ判定 no=" + no + "/pty_id_tb[" + i
								+ "]=" + pty_id_tb[i]);
						gb.pty_id = pty_id_tb[i];
						pty_lv = pty_lv_tb[i];
						break;
					}
				}
			}

			if (gb.dbg_enc > -1)
			    bb = gb.dbg_enc;

			no = Utils.rand(100, 0);

			if ( gb.enc_type == 2 && pty_lv < gb.party.getParam(0, Player.LV)) {
			}

			// On type 4 maps the distribution id is used as the party id. It is cancelled when
			// map_fill is 3 or deep_enc is 0.
			if (sd.map_type == Map.MAP_DUNGEON_DEEP) {
				gb.pty_id = (short) bunpu_id;
				param = mst.getNumParam_key(Global.DB_ENEMY_PARTY, gb.pty_id, 1, 0);
				if (sd.map_fill[sd.f_map_no] == 3)
					gb.pty_id = -1;
				if (sd.deep_enc == 0)
					gb.pty_id = -1;
			}

			//テスト用
			Utils.outprintln("p_walk:" + (int) sd.p_walk);

			// dbg_enc 0 blocks every encounter.
			if (gb.dbg_enc != 0 && sd.p_walk <= 0 && gb.pty_id > -1) {
				SceneSwitch = true;

				gb.bt_load = true; //戦闘のロード要求をonに
				gb.fd.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
				gb.fd.set(3, 1, 1);

				sd.p_walk = gb.setenc();
				// With light size 1 the counter is rerolled once if it would leave fewer than 10
				// steps above the 11 threshold.
				if (gb.light_size == 1 && (sd.p_walk - 11) < 10)
					sd.p_walk = gb.setenc();
				Utils.outprintln("enc:" + (int) sd.p_walk);

				if (sd.deep_enc == 2)
					sd.p_walk = (byte) (Utils.rand(3, -1) + 3);

				if (gb.dbg_enc > -1) //deb/enc_set
					sd.p_walk = gb.dbg_enc;
			}
		}
	}


	/**
	 * 並び替え処理<br>
	 * 
	 * @param type
	 */
	int[] sortSub(int type) {
		// Returns the param_tb[i][0] value of every entry up to sq_allmax. Type 0 keeps table
		// order, types 1 and 2 reorder by sq_f, and any other type behaves as 0.
		int[] data = new int[Global.sq_db.sq_allmax];
		int st[] = new int[Global.sq_db.sq_allmax];
		boolean f = false;
		switch (type) {
		case 0: // デフォルト順
			for (int i = 0; i < data.length; i++) {
				data[i] = Global.sq_db.param_tb[i][0];
			}
			break;
		case 1:
			// Type 1 ranks entries as other sq_f values first, then 3, then -1, then 0.
			f = true;
			for (int i = 0; i < data.length; i++) {
				data[i] = Global.sq_db.param_tb[i][0];
				switch (Global.sq_db.sq_f[i]) {
				case -1:
					st[i] = 2;
					break;
				case 0:
					st[i] = 3;
					break;
				case 3:
					st[i] = 1;
					break;
				default:
					st[i] = 0;
					break;
				}
			}
			break;
		case 2:
			// Type 2 ranks entries as -1 first, then 3, then other values, then 0.
			f = true;
			for (int i = 0; i < data.length; i++) {
				data[i] = Global.sq_db.param_tb[i][0];
				switch (Global.sq_db.sq_f[i]) {
				case -1:
					st[i] = 0;
					break;
				case 0:
					st[i] = 3;
					break;
				case 3:
					st[i] = 1;
					break;
				default:
					st[i] = 2;
					break;
				}
			}
			break;
		}
		if (f) {
			// This bubble sort swaps only on a strictly higher rank, so equal ranks keep table
			// order. For example, ranks [2,0,0] give the entries at indexes 1, 2, 0.
			for (int i = 0; i < data.length - 1; i++) {
				for (int j = 0; j < data.length - i - 1; j++) {
					if (st[j] > st[j + 1]) {
						// 交換
						int work = data[j];
						data[j] = data[j + 1];
						data[j + 1] = work;
						work = st[j];
						st[j] = st[j + 1];
						st[j + 1] = work;
					}
				}
			}
			return data;
		}
		return data;
	}

	/**
	 * 状態を描画
	 */
	void drawState(Graphics g, int cur) {
		// Call calcExNext for the same member first, because the next-level figure comes from
		// ex_next.
		int[] pos;
		int wcolor = P_CrWrapper.getColorOfRGB(255, 255, 255);
		int idx = gb.party.getIdx(cur);

		String[] buki_type = { "拳銃", "散弾銃", "機関銃", "特殊" };

		Weapon w = gb.party.getWeapon(cur, 0);

		if (gb.getMd().mode == 311) {
			wnd.m_wtype = 1;
		}
		pos = wnd.draw(g, 5);
		P_CrWrapper.drawStringShadow(g, "LV：" + gb.party.getParam(cur, Player.LV), pos[0], pos[1] + wnd.conf[0] * 9
				+ 4, wcolor);
		P_CrWrapper.drawStringShadow(g, "HP：" + gb.party.getParam(cur, Player.P_HP) + "/" + gb.party.getParam(cur, Player.P_MAX_HP),
				pos[0], pos[1] + wnd.conf[0] * 10 + 4, wcolor);

		if (gb.party.getParam(cur, Player.P_MAX_MP) > 0) {
			P_CrWrapper.drawStringShadow(g, "MP：" + gb.party.getParam(cur, Player.P_MP) + "/"
					+ gb.party.getParam(cur, Player.P_MAX_MP), pos[0], pos[1] + wnd.conf[0] * 11 + 4, wcolor);
		}
		P_CrWrapper.drawStringShadow(g, "現在の経験値", pos[0], pos[1] + wnd.conf[0] * 13, wcolor);
		P_CrWrapper.drawStringShadow(g, "" + gb.party.getParam(cur, Player.EX), pos[0], pos[1] + wnd.conf[0] * 14,
				wcolor);
		P_CrWrapper.drawStringShadow(g, "次のレベルまで", pos[0], pos[1] + wnd.conf[0] * 15 + 3, wcolor);

		P_CrWrapper.drawStringShadow(g, "" + ex_next, pos[0], pos[1] + wnd.conf[0] * 16 + 3, wcolor);
		if (gb.getMd().mode == 311) {
			wnd.m_wtype = 1;
		}
		pos = wnd.draw(g, 5, 120, 0);
		P_CrWrapper.drawStringShadow(g, "STR：" + gb.party.getParam(cur, Player.P_STR), pos[0], pos[1] + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "VIT：" + gb.party.getParam(cur, Player.P_V), pos[0], pos[1]
				+ wnd.conf[0] * 1 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "AGI：" + (gb.party.getParam(cur, Player.P_AGI) + sd.add_param[2]), pos[0],
				pos[1] + wnd.conf[0] * 2 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "LUC：" + (gb.party.getParam(cur, Player.P_LUC) + sd.add_param[3]), pos[0],
				pos[1] + wnd.conf[0] * 3 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "MGI：" + gb.party.getParam(cur, Player.P_MGI), pos[0],
				pos[1] + wnd.conf[0] * 4 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "DEF：" + (gb.party.getParam(cur, Player.P_DP) + sd.add_param[1]), pos[0],
				pos[1] + wnd.conf[0] * 5 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "AVO：" + gb.party.getParam(cur, Player.P_AVOID), pos[0],
				pos[1] + wnd.conf[0] * 6 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "残弾数", pos[0], pos[1] + wnd.conf[0] * 8 + 3, wcolor);
		P_CrWrapper.drawStringShadow(g, "総弾数", pos[0] + 68, pos[1] + wnd.conf[0] * 8 + 3, wcolor);
		P_CrWrapper.drawStringShadow(g, "M", pos[0], pos[1] + wnd.conf[0] * 9 + 3, wcolor);
		P_CrWrapper.drawImage(g, gb.imgRes[7], pos[0] + 14, pos[1] + wnd.conf[0] * 8 + 3, 0, 0, 15, 15);
		// Weapon type 3 shows ∞ instead of ammo counts. The type also indexes buki_type, so it
		// must be 0 to 3.
		if (w.getWtype() == 3) {
			P_CrWrapper.drawStringShadow(g, "：∞", pos[0] + 24, pos[1] + wnd.conf[0] * 9 + 3, wcolor);
		} else {
			P_CrWrapper.drawStringShadow(g, "：" + w.getParam(Weapon.W_MAG), pos[0] + 24, pos[1] + wnd.conf[0] * 9 + 3,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "/" + w.getParam(Weapon.W_MAX_MAG), pos[0] + 68, pos[1] + wnd.conf[0] * 9 + 3,
					wcolor);
		}
		P_CrWrapper.drawStringShadow(g, "種：" + buki_type[w.getWtype()], pos[0], pos[1] + wnd.conf[0] * 10 + 3,
				wcolor);
		P_CrWrapper.drawStringShadow(g, "ATK：" + (w.getParam(Weapon.W_AP) + sd.add_param[0]), pos[0], pos[1]
				+ wnd.conf[0] * 11 + 3, wcolor);
		P_CrWrapper.drawStringShadow(g, "HIT：" + (gb.party.getParam(cur, Player.P_HIT) + w.getParam(Weapon.W_HIT) + sd.add_param[4]), pos[0] + 55,
				pos[1] + wnd.conf[0] * 11 + 3, wcolor);

		P_CrWrapper.drawStringShadow(g, "必要WLV ：" + w.getParam(203), pos[0], pos[1] + wnd.conf[0] * 12 + 3,
				wcolor);

		w = gb.party.getWeapon(cur, 1);
		// The sub weapon is drawn only when its W_ID is above 0. Its ATK and HIT leave out the
		// sd.add_param bonuses that the main weapon gets.
		if (w.getParam(Weapon.W_ID) > 0) {
			P_CrWrapper.drawStringShadow(g, "S", pos[0], pos[1] + wnd.conf[0] * 13 + 3, wcolor);
			P_CrWrapper.drawImage(g, gb.imgRes[7], pos[0] + 14, pos[1] + wnd.conf[0] * 12 + 3, 0, 0, 15, 15);

			if (w.getWtype() == 3) {
				P_CrWrapper.drawStringShadow(g, "：∞", pos[0] + 24, pos[1] + wnd.conf[0] * 13 + 3, wcolor);
			} else {
				P_CrWrapper.drawStringShadow(g, "：" + w.getParam(Weapon.W_MAG), pos[0] + 24, pos[1] + wnd.conf[0] * 13
						+ 3, wcolor);
				P_CrWrapper.drawStringShadow(g, "/" + w.getParam(Weapon.W_MAX_MAG), pos[0] + 68, pos[1] + wnd.conf[0] * 13 + 3,
						wcolor);
			}
			P_CrWrapper.drawStringShadow(g, "種：" + buki_type[w.getWtype()], pos[0], pos[1] + wnd.conf[0] * 14 + 3,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "ATK：" + w.getParam(Weapon.W_AP), pos[0], pos[1] + wnd.conf[0] * 15 + 3,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "HIT：" + (w.getParam(Weapon.W_HIT)), pos[0] + 58, pos[1]
					+ wnd.conf[0] * 15 + 3, wcolor);
			P_CrWrapper.drawStringShadow(g, "必要WLV ：" + w.getParam(203), pos[0], pos[1] + wnd.conf[0] * 16 + 3,
					wcolor);
		}
		P_CrWrapper.drawStringShadow(g, "WLV", pos[0] + 68, pos[1] + wnd.conf[0] * 1 + 8, wcolor);
		P_CrWrapper.drawStringShadow(g, "拳：" + gb.party.getWlv(cur, 0), pos[0] + 68, pos[1]
				+ wnd.conf[0] * 2 + 8, wcolor);
		P_CrWrapper.drawStringShadow(g, "散：" + gb.party.getWlv(cur, 1), pos[0] + 68, pos[1]
				+ wnd.conf[0] * 3 + 8, wcolor);
		P_CrWrapper.drawStringShadow(g, "機：" + gb.party.getWlv(cur, 2), pos[0] + 68, pos[1]
				+ wnd.conf[0] * 4 + 8, wcolor);
		P_CrWrapper.drawStringShadow(g, "特：" + gb.party.getWlv(cur, 3), pos[0] + 68, pos[1]
				+ wnd.conf[0] * 5 + 8, wcolor);

		pos = wnd.getWndPos(54, true);
		// The bust-up is drawn 80 pixels above window 54 and before that window, so the window
		// covers its lower part.
		P_CrWrapper.drawImage(g, gb.imgBustUp[idx], pos[0], pos[1] - 80);

		if (gb.getMd().mode == 311) {
			wnd.m_wtype = 2;
		}
		pos = wnd.draw(g, 54);
		P_CrWrapper.drawStringShadow(g, Utils.padStrStr(gb.party.getMemberName(cur), 8, ' '), pos[0], pos[1]
				+ wnd.conf[0] * 1 + 2, wcolor);
		// Resets the type that mode 311 set, so later windows do not inherit it.
		wnd.m_wtype = 0;
	}

	/**
	 * 次のレベルまでの数値を計算
	 */
	void calcExNext(int act_no) {
		int[] lvup_param4;
		int lv, max_p;
		// ex_next is the experience needed for lv+1 minus current experience, floored at 0. For
		// example, 1200 - 1150 = 50. It stays 0 from level 50 up.
		lv = gb.party.getParam(act_no, Player.LV);
		max_p = gb.party.getParam(act_no, Player.CHAR_ID);
		ex_next = 0;
		// 次のレベルまでの値を設定
		if (lv < Global.LV_MAX) {
			lvup_param4 = gb.lv.getNumParam4_key((byte) gb.party.getParam(act_no, Player.LV_TYPE), lv + 1, 1, 0);
			ex_next = lvup_param4[0] - gb.party.getParam(act_no, Player.EX);
			if (ex_next < 0) {
				ex_next = 0;
			}
		}
	}

	/**
	 * カーソル初期化
	 */
	void resetMnCur() {
		mn_cur = 0;
		mn_view_idx = 0;
		mn_cur_3 = 0;
		mn_max = gb.party.countMember();
	}

	/**
	 * カーソル移動
	 */
	void leftMnCur() {
		// mn_cur wraps from 0 to mn_max-1. Moving above the first row keeps mn_cur_3 at 0 and
		// scrolls mn_view_idx instead; with three members or fewer mn_cur_3 wraps to the last row.
		mn_cur--;
		if (mn_cur < 0) {
			mn_cur = mn_max - 1;
		}
		mn_cur_3--;
		if (mn_cur_3 < 0) {
			mn_cur_3 = 0;
			if (mn_cur_3 == 0) {
				mn_view_idx--;
			}
			if (mn_view_idx < 0) {
				if (mn_max > 3) {
					mn_view_idx = mn_max - 1;
				} else {
					mn_view_idx = 0;
					mn_cur_3 = mn_max - 1;
				}
			}
		}
	}

	/**
	 * カーソル移動
	 */
	void rightMnCur() {
		// mn_cur wraps to 0 at mn_max. With more than three members, reaching row 3 scrolls
		// mn_view_idx and sets mn_cur_3 back to 2. For example, with mn_max 5 and row 2, the view
		// moves one step. mn_view_idx wraps to 0 once it reaches mn_max. With three members or
		// fewer mn_cur_3 wraps to 0 with mn_cur.
		mn_cur++;
		if (mn_cur >= mn_max) {
			mn_cur = 0;
		}
		mn_cur_3++;
		if (mn_cur_3 >= 3 || mn_cur_3 >= mn_max) {
			if (mn_max > 3) {
				mn_cur_3 = 3;
			} else {
				mn_cur_3 = 0;
			}
			if (mn_cur_3 == 3) {
				mn_view_idx++;
				mn_cur_3 = 2;
				if (mn_view_idx >= mn_max) {
					if (mn_max > 3) {
						mn_view_idx = 0;
					} else {
						mn_view_idx = mn_max - 1;
					}
				}
			}
		}
	}

	/**
	 * 条件を満たすかどうか調べる
	 * 
	 * @param param
	 * @return
	 */
	boolean isSpTalk(short[] param) {
		// param[8] of -1 means the entry is always shown. param[9] above 0 hides it while sd.mqno
		// is below it. sq_f of 101 on param[8] hides it. param[6] selects the test: 0 passes
		// always, 1 needs mqno equal to param[7], 2 needs sq_f[param[7]] to be 101, and 3 needs
		// sq_f[param[8]] to be at least param[7]. Any other value fails.
		boolean flag = false;
		if (param[8] != -1) {
			// 非表示を確認
			if (param[9] > 0) {
				if (param[9] > sd.mqno) {
					flag = false;
					return flag;
				}
			}
			// 状態が101なら表示しない
			if (Global.sq_db.sq_f[param[8]] == 101) {
				flag = false;
				return flag;
			}
			switch (param[6]) {
			case 0:
				flag = true;
				break;
			case 1:
				if (sd.mqno == param[7]) {
					flag = true;
				}
				break;
			case 2:
				if (Global.sq_db.sq_f[param[7]] == 101) {
					flag = true;
				}
				break;
			case 3:
				if (Global.sq_db.sq_f[param[8]] >= param[7]) {
					flag = true;
				}
				break;
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * ミニマップを描画する
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	void drawminimap(Graphics g, int x, int y) {
		// Nothing is drawn on map type 4 or while minimap is off.
		if (4 == sd.map_type || !minimap) {
			return;
		}
		boolean fill = false;
		if (gb.h_map_db.pvw_f && gb.cevt.scr_flush[0] != -2) {
			int alpha = 120;
			if (gb.map.dw < 80) {
				x = x + 20;
				y = y + 15;
			}
			int countopen = 0;
			// Once the opened cells reach column 18 of the map's master entry, or map_fill is set,
			// the whole map is drawn.
			for (int i = 0; i < gb.map.map_flag.length; i++) {
				for (int j = 0; j < gb.map.map_flag[i].length; j++) {
					if (gb.map.map_flag[i][j] == 1) {
						countopen++;
					}
				}
			}
			// マスの数開けたら
			if (countopen >= mst.getNumParam_key(Global.DB_MAP, sd.map_no + 300, 1, 0)[18]) {
				fill = true;
			}
			if (sd.map_fill[sd.map_no] > 0) {
				fill = true;
			}
			byte[][] mapdata = gb.map.getMap(0, 0, gb.map.dw, gb.map.dh, fill);
			if ((gb.getPX() > (gb.map.dw - 6) && gb.getPY() > (gb.map.dh - 7))) {
				alpha = 120;
			}
			// Cell values from getMap index this table, so they must be 0 to 6. Colors 2 and 5
			// ignore alpha.
			int[] colors = {
					P_CrWrapper.getColorOfRGB(255, 255, 255, alpha),
					P_CrWrapper.getColorOfRGB(0, 0, 0, alpha),
					P_CrWrapper.getColorOfRGB(0, 255, 0, 255),
					P_CrWrapper.getColorOfRGB(195, 115, 55, alpha),
					P_CrWrapper.getColorOfRGB(128, 128, 128, alpha),
					P_CrWrapper.getColorOfRGB(243, 0, 143),
					P_CrWrapper.getColorOfRGB(255, 0, 255, alpha) };
			for (int i = 0; i < mapdata.length; i++) {
				for (int j = 0; j < mapdata[i].length; j++) {
					g.setColor(colors[mapdata[i][j]]);
					// One pixel per cell with a 2x2 rect, so neighbouring cells overlap.
					g.fillRect(j * 1 + x - 1, i * 1 + y - 1, 2, 2);
					if (mapdata[i][j] == 4) {
					}
				}
			}
			// The player marker shows for 7 of every 10 ticks.
			if (Global.tick % 10 < 7) {
				g.setColor(P_CrWrapper.getColorOfRGB(255, 128, 128));
				g.fillRect(gb.getPX() + x - 2, ((gb.getPY()) + 1) + y - 1, 4, 4);
				g.setColor(P_CrWrapper.getColorOfRGB(255, 0, 0));
				g.fillRect(gb.getPX() + x - 1, ((gb.getPY()) + 1) + y, 2, 2);
			}

			boolean touth_flag = gb.touth_flag;
		}
	}

	/**
	 * 全域マップを描画する
	 * 
	 * @param g
	 */
	void drawfillmap(Graphics g) {
		// Two pixels per cell. The origin moves to (70,60) on maps narrower than 80.
		int x = 40;
		int y = 50;
		boolean fill = false;
		Utils.outprintln("in:");
		if (gb.map.dw < 80) {
			x = 70;
			y = 60;
		}
		if (sd.map_fill[sd.map_no] > 0) {
			fill = true;
		}
		int countopen = 0;
		// 踏破率
		for (int i = 0; i < gb.map.map_flag.length; i++) {
			for (int j = 0; j < gb.map.map_flag[i].length; j++) {
				if (gb.map.map_flag[i][j] == 1) {
					countopen++;
				}
			}
		}
		// 規定数のマスを開けたら全体を表示
		if (countopen >= mst.getNumParam_key(Global.DB_MAP, sd.map_no + 300, 1, 0)[18]) {
			fill = true;
		}
		// 表示用配列を取得
		byte dat[][] = gb.map.getMap(0, 0, gb.map.dw, gb.map.dh, fill);
		int[] colors = { P_CrWrapper.getColorOfRGB(255, 255, 255), P_CrWrapper.getColorOfRGB(0, 0, 0),
				P_CrWrapper.getColorOfRGB(0, 255, 0), P_CrWrapper.getColorOfRGB(195, 115, 55),
				P_CrWrapper.getColorOfRGB(128, 128, 128), P_CrWrapper.getColorOfRGB(243, 0, 143),
				P_CrWrapper.getColorOfRGB(255, 0, 255) };
		g.setColor(P_CrWrapper.getColorOfRGB(64, 64, 64));
		g.fillRect(0, 0, 240, 240);
		int[] pos;
		// The title and the opened count appear only on map type 3.
		if (sd.map_type == Map.MAP_DUNGEON) {
			pos = wnd.drawH(g, 51, 0, 0, 22);
			wnd.drawStringCenter(g, "" + mst.getName_key(Global.DB_MAP, sd.map_no + 300, 1, 0), pos[1]
					+ wnd.conf[0] - 4, P_CrWrapper.getColorOfRGB(255, 255, 255));

			wnd.drawStringCenter(g, "踏破率　" + countopen + "/"
					+ (int) mst.getNumParam_key(Global.DB_MAP, sd.map_no + 300, 1, 0)[18], 225, P_CrWrapper
					.getColorOfRGB(255, 255, 255));
		}
		Utils.outprintln("map_type::" + sd.map_type);
		for (int i = 0; i < dat.length; i++) {
			for (int j = 0; j < dat[i].length; j++) {
				g.setColor(colors[dat[i][j]]);
				g.fillRect(j * 2 + x, i * 2 + y, 2, 2);
				if (dat[i][j] == 4) {
				}
			}
		}
		if (Global.tick % 10 < 7) {
			g.setColor(P_CrWrapper.getColorOfRGB(255, 0, 0));
			// The marker row uses getPY()+1, the same offset as the minimap.
			g.fillRect((x - 1) + gb.getPX() * 2, (y - 1) + (gb.getPY() + 1) * 2, 4, 4);
		}
	}


	/**
	 * Maps touch input onto the current menu mode and returns the key state. In mode 1, a key
	 * state of 0 is replaced by a direction derived from the touch.
	 */
	public int touchchk(int keySt) {
		int x = (int) P_Canv.getTouchX();
		int y = (int) P_Canv.getTouchY();
		int i;
		int cur = -1;

		int[] pos;

		boolean chk_touch = false;

		if (Global.isCanvin(x, y)) {
			if (gb.getMd().mode == 1) {
				if (keySt == 0) {
					// turn the touch into a direction key relative to the screen centre
					if (Math.abs(x - 120) > Math.abs(y - 120)) {
						if (x > 120) {
							keySt = 22;
						} else {
							keySt = 21;
						}
					} else {
						if (y > 120) {
							keySt = 20;
						} else {
							keySt = 19;
						}
					}

				}
				// move_go stays set until the touch ends, further down.
				move_go = true;
			}

			// touchin is recomputed from the current position on every call inside the canvas. On
			// release it only turns into go_touch if the finger is still over a target at that
			// call.
			gb.touchin = false;
			switch (gb.getMd().mode) {
			case 8:
				pos = wnd.getWndPos(27, true);
				if (wnd.fillrectpos[0] <= x
						&& pos[1] + wnd.conf[0] * 9 <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + wnd.conf[0] * 10 >= y) {
					// The last entry has a fixed slot on the tenth row, and the loop below covers
					// the other viewMax - 1 rows.
					cur = gb.getMd().maxCur - 1;
					gb.touchin = true;
				}

				for (i = 0; i < gb.getMd().viewMax - 1; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						// Rows are inclusive at both edges and later rows overwrite cur. A touch
						// on a shared border therefore selects the lower row.
						cur = i;
						gb.touchin = true;
					}

				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
				}
				break;
			case 10:
				// The first warp whose 25 by 25 box is hit wins, because of the break. The box is
				// shifted 5 px up and left of the warp's coordinates.
				for (i = 0; i < warp_list.length; i++) {
					short[] param = mst.getNumParam(Global.DB_MAP, warp_list[i]);

					if (gb.isTouch(x, y, param[3] - 5, param[4] - 5, 25, 25)) {
						cur = i;
						break;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					touch_flag = 1;
				}

				// 102,12->147,32
				if (102 <= x && 12 <= y && 147 >= x && 32 >= y
						&& touch_flag == 1) {
					gb.touchin = true;
				}

				break;
			case 100:
			case 212:
			case 311:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 409:
			case 415:
				gb.touchin = true;
				break;

			case 101:
				pos = wnd.getWndPos(8, true);

				// The tab strip is 16 px tall and split at half the window width. Both tests
				// include the midpoint, so the right tab wins there.
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2]
								/ 2 >= x && pos[1] + 16 >= y) {
					if (shop_mn_cur == 1) {
						// The sound plays only when the tab actually changes.
						cw.playSE(1);
					}
					shop_mn_cur = 0;
					gb.touchin = true;
				}

				if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x
						&& pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + 16 >= y) {
					if (shop_mn_cur == 0) {
						cw.playSE(1);
					}
					shop_mn_cur = 1;
					gb.touchin = true;
				}

				break;

			case 102:
				pos = wnd.getWndPos(8, true);

				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2]
								/ 2 >= x && pos[1] + 16 >= y) {
					if (shop_mn_cur == 1) {
						cw.playSE(1);
					}
					shop_mn_cur = 0;
					gb.touchin = true;
				}

				if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x
						&& pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + 16 >= y) {
					if (shop_mn_cur == 0) {
						cw.playSE(1);
					}
					shop_mn_cur = 1;
					gb.touchin = true;
				}
				break;

			case 126:
				wnd.getWndPos(12, 0, -93);
				// Each row is half the window height, and the division happens first. With a
				// height of 45, rows are 22 px.
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& wnd.fillrectpos[1] + wnd.fillrectpos[3]
									/ 2 * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& wnd.fillrectpos[1] + wnd.fillrectpos[3]
									/ 2 * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 160:

				// Any touch inside the window counts as handled, so missing every row does not
				// send the menu back.
				pos = wnd.getWndPos(62, -60, 0);
				if (gb.isTouch(x, y, wnd.fillrectpos[0],
						wnd.fillrectpos[1], wnd.fillrectpos[2],
						wnd.fillrectpos[3])) {

					chk_touch = true;
				}

				if (wnd.fillrectpos[0] <= x
						&& pos[1] + wnd.conf[0] * 8 <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + wnd.conf[0] * 9 >= y) {
					cur = gb.getMd().maxCur - 1;
				}
				for (i = 0; i < gb.getMd().maxCur - 1; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 161:
				pos = wnd.getWndPos(8);

				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2]
								/ 2 >= x && pos[1] + pos[3] >= y) {
					if (mn_cur == 1) {
						cw.playSE(1);
					}
					mn_cur = 0;
					gb.touchin = true;
				}

				if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x
						&& pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					if (mn_cur == 0) {
						cw.playSE(1);
					}
					mn_cur = 1;
					gb.touchin = true;
				}
				break;

			case 170:
				pos = wnd.getWndPos(12, 0, -102, 90, 60, true);
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 171:

				pos = wnd.getWndPos(12, 0, -85);
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 180:
				pos = wnd.getWndPosH(1, 0, 0,
						(gb.getMd().maxCur + 1) * 14 + 2);
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 181:
				pos = wnd.getWndPos(12, 0, -70);
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 200:
			case 201:
				pos = wnd.getWndPos(57);

				if (gb.isTouch(x, y, wnd.fillrectpos[0],
						wnd.fillrectpos[1], wnd.fillrectpos[2],
						wnd.fillrectpos[3]))
					chk_touch = true;

				// Tab hit areas are widened by 5 px beyond the window edge.
				if (wnd.fillrectpos[0] - 5 <= x && pos[1] - 5 <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2]
								/ 2 >= x && pos[1] + pos[3] + 5 >= y) {
					// The tab takes effect on touch, not on release. The mode check stops a held
					// finger from flipping between 200 and 201 every call.
					if (gb.getMd().mode == 200) {
						changeMode(201, true, 1);
					}
					chk_touch = true;
				}

				if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x
						&& pos[1] - 5 <= y
						&& wnd.fillrectpos[0] + 5
								+ wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] + 5 >= y) {
					if (gb.getMd().mode == 201) {
						changeMode(200, true, 1);
					}
					chk_touch = true;
				}

				pos = wnd.getWndPos(38);

				if (gb.isTouch(x, y, wnd.fillrectpos[0],
						wnd.fillrectpos[1], wnd.fillrectpos[2],
						wnd.fillrectpos[3])) {
					chk_touch = true;
				}
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().cur[0] = cur;

					// holding the first or last row scrolls the list
					if (cur == 0) {
						// Holding the first or last visible row for more than 5 calls scrolls
						// cur[1] once per call. A middle row resets the count, and so does
						// releasing, further down.
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() > 0) {
								gb.getMd().cur[1]--;
							}
						}
					} else if (cur == gb.getMd().viewMax - 1) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
								gb.getMd().cur[1]++;
							}
						}
					} else {
						gb.go_touch_wait = 0;
					}

					gb.touchin = true;
				}
				break;

			case 202:
			case 205:
			case 414:
				pos = wnd.getWndPos(0, 0, 0);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					cur = 0;
				}

				pos = wnd.getWndPos(0, 0, 50);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					cur = 1;
				}

				pos = wnd.getWndPos(0, 0, 100);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					cur = 2;
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 206:
				pos = wnd.getWndPos(3);

				if (wnd.fillrectpos[0] - 5 <= x && pos[1] - 5 <= y
						&& wnd.fillrectpos[0] + 5
								+ wnd.fillrectpos[2] / 2 >= x && pos[1]
						+ 5 + pos[3] >= y) {
					if (qst_mn_cur == 1) {
						cw.playSE(1);
					}
					qst_mn_cur = 0;
					chk_touch = true;
				}

				if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x
						&& pos[1] - 5 <= y
						&& wnd.fillrectpos[0] + 5
								+ wnd.fillrectpos[2] >= x && pos[1] + 5
						+ pos[3] >= y) {
					if (qst_mn_cur == 0) {
						cw.playSE(1);
					}
					qst_mn_cur = 1;
					chk_touch = true;
				}

				pos = wnd.getWndPos(24);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					if (gb.getMd().cur[0] != cur) {
						cw.playSE(1);
					}
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}

				break;

			case 207:

				pos = wnd.getWndPos(14);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 208:
				wnd.getWndPos(18, 95, 146);
				// With a height of 40, each of the rows is 20 px tall.
				int th = wnd.fillrectpos[3] / 2;

				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& wnd.fillrectpos[1] + th * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& wnd.fillrectpos[1] + ((i + 1) * th) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;
			case 209:

				pos = wnd.getWndPos(32);

				if (gb.isTouch(x, y, wnd.fillrectpos[0],
						wnd.fillrectpos[1], wnd.fillrectpos[2],
						wnd.fillrectpos[3])) {

					chk_touch = true;
				}

				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2]
									- 48 >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;

					}
				}

				if (cur > -1) {
					gb.getMd().cur[0] = cur;

					if (cur == 0) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() > 0) {
								gb.getMd().cur[1]--;
							}
						}
					} else if (cur == gb.getMd().viewMax - 1) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
								gb.getMd().cur[1]++;
							}
						}
					} else {
						gb.go_touch_wait = 0;
					}

					gb.touchin = true;
				}

				break;

			case 210:

				pos = wnd.getWndPos(32);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 211:
				pos = wnd.getWndPosH(57, 10, 0, 48);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 221:
			case 222:
			case 225:
			case 320:

				// move_go is set while a touch is being read as a direction in mode 1. It is
				// cleared only once the touch ends, so these modes ignore taps that began as
				// movement.
				if (!move_go) {
					gb.touchin = true;
				}
				break;
			case 226:
			case 227:

				pos = wnd.getWndPos(9, true);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;

					}
				}

				if (cur > -1) {
					gb.getMd().cur[0] = cur;

					if (cur == 0) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							// Taking 2 off after each step makes a held edge row scroll every
							// second call. The wait goes 6, steps, drops to 4, reaches 5 without a
							// step, then reaches 6 and steps again.
							gb.go_touch_wait -= 2;
							if (gb.getMd().getCur() > 0) {
								gb.getMd().cur[1]--;
							}
						}
					} else if (cur == gb.getMd().viewMax - 1) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							gb.go_touch_wait -= 2;
							if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
								gb.getMd().cur[1]++;
							}
						}
					} else {
						gb.go_touch_wait = 0;
					}

					gb.touchin = true;
				}
				break;

			case 228:

				pos = wnd.getWndPos(64, 4, -42);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] / 2 >= x
						&& pos[1] + pos[3] >= y) {
					gb.go_touch_ex = 1;
				}

				if (pos[0] + wnd.fillrectpos[2] / 2 <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					gb.go_touch_ex = 2;
				}

				pos = wnd.getWndPos(65, 4, -42);

				if (wnd.fillrectpos[0] <= x && pos[1] + 6
						+ wnd.conf[0] * 2 <= y
						&& pos[0] + wnd.fillrectpos[2] >= x && pos[1]
						+ 6 + wnd.conf[0] * 4 >= y) {
					cur = 0;
				} else if (wnd.fillrectpos[0] <= x && pos[1] + 10
						+ wnd.conf[0] * 4 <= y
						&& pos[0] + wnd.fillrectpos[2] >= x && pos[1]
						+ pos[3] >= y) {
					cur = 1;
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}

				break;

			case 229:
				pos = wnd.getWndPos(10);
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
				}

				// In this mode only the two tabs, from 120 to 174 px and from 174 px to the right
				// edge, set touchin. A row touch just moves the cursor.
				if (pos[0] + 120 <= x && pos[1] <= y && pos[0] + 120 + 54 >= x
						&& pos[1] + pos[3] >= y) {
					eq_cur = 0;
					gb.touchin = true;
				}

				if (pos[0] + 120 + 54 <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] >= x && pos[1]
						+ pos[3] >= y) {
					eq_cur = 1;
					gb.touchin = true;
				}

				break;

			case 230:
				pos = wnd.getWndPos(53);

				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] - 36 >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;

						gb.touchin = true;
					}
				}

				if (wnd.fillrectpos[0] + wnd.fillrectpos[2] - 36 <= x
						&& pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] / 2 >= y) {
					gb.go_touch_ex = 1;

				}

				if (wnd.fillrectpos[0] + wnd.fillrectpos[2] - 36 <= x
						&& pos[1] + pos[3] / 2 <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					gb.go_touch_ex = 2;
				}

				if (cur > -1) {
					gb.getMd().cur[0] = cur;

					gb.touchin = true;
				}

				// With an empty list, any touch in the canvas is taken as input.
				if (gb.getMd().viewMax == 0) {
					gb.touchin = true;
				}
				break;

			case 231:
			case 325:
			case 326:
			case 328:
			case 390:
			case 420:
			case 421:
			case 422:
				pos = wnd.getWndPos(12, 0, -70);
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 232:

				pos = wnd.getWndPos(25, 0, -35);

				if (gb.isTouch(x, y, wnd.fillrectpos[0],
						wnd.fillrectpos[1], wnd.fillrectpos[2],
						wnd.fillrectpos[3])) {

					chk_touch = true;
				}

				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					if (shop_mn_cur == 1) {
						cw.playSE(1);

						// Switching lists reloads the max from the other item store and clamps the
						// cursor to the new length.
						shop_mn_cur = 0;
						gb.getMd().setMax(sd.item.count(), 8);
						mn_max = sd.item_Ware.count();
						addmnmax(0);
						if (gb.getMd().getCur() >= gb.getMd().maxCur) {
							gb.getMd().setCur(gb.getMd().maxCur - 1);
						}
					}

					if (cur > -1) {
						gb.getMd().cur[0] = cur;

						if (cur == 0) {
							gb.go_touch_wait++;
							if (gb.go_touch_wait > 5) {
								gb.go_touch_wait -= 2;
								if (gb.getMd().getCur() > 0) {
									gb.getMd().cur[1]--;
								}
							}
						} else if (cur == gb.getMd().viewMax - 1) {
							gb.go_touch_wait++;
							if (gb.go_touch_wait > 5) {
								gb.go_touch_wait -= 2;
								if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
									gb.getMd().cur[1]++;
								}
							}
						} else {
							gb.go_touch_wait = 0;
						}

						gb.touchin = true;
					}
				}

				pos = wnd.getWndPos(26, 0, -35);

				if (gb.isTouch(x, y, wnd.fillrectpos[0],
						wnd.fillrectpos[1], wnd.fillrectpos[2],
						wnd.fillrectpos[3])) {

					chk_touch = true;
				}

				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					if (shop_mn_cur == 0) {
						cw.playSE(1);
						shop_mn_cur = 1;
						gb.getMd().setMax(sd.item_Ware.count(), 8);
						mn_max = sd.item.count();
						addmnmax(0);
						if (gb.getMd().getCur() >= gb.getMd().maxCur) {
							gb.getMd().setCur(gb.getMd().maxCur - 1);
						}
					}

					if (cur > -1) {
						gb.getMd().cur[0] = cur;

						if (cur == 0) {
							gb.go_touch_wait++;
							if (gb.go_touch_wait > 5) {
								gb.go_touch_wait -= 2;
								if (gb.getMd().getCur() > 0) {
									gb.getMd().cur[1]--;
								}
							}
						} else if (cur == gb.getMd().viewMax - 1) {
							gb.go_touch_wait++;
							if (gb.go_touch_wait > 5) {
								gb.go_touch_wait -= 2;
								if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
									gb.getMd().cur[1]++;
								}
							}
						} else {
							gb.go_touch_wait = 0;
						}

						gb.touchin = true;
					}
				}

				break;

			case 233:
				wnd.getWndPos(65, 0, -35);

				if (gb.isTouch(x, y, wnd.fillrectpos[0],
						wnd.fillrectpos[1], wnd.fillrectpos[2],
						wnd.fillrectpos[3]))
					gb.touchin = true;

				pos = wnd.getWndPos(64, 0, -35);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] / 2 >= x
						&& pos[1] + pos[3] >= y) {
					gb.go_touch_ex = 1;
					chk_touch = true;
				}
				if (pos[0] + wnd.fillrectpos[2] / 2 <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] >= x && pos[1]
						+ pos[3] >= y) {
					gb.go_touch_ex = 2;
					chk_touch = true;
				}

				break;

			case 235:
				pos = wnd.getWndPos(12, 0, -60);
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 240:
				if (gb.isTouch(x, y, 141, 193, 86, 32)) {
					gb.touchin = true;
				}
				break;

			case 253:
			case 500:
				pos = wnd.getWndPos(12, 0, -46);
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 290:
				pos = wnd.getWndPos(25, 0, -35);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
						gb.touchin = true;
					}
				}

				if (cur > -1) {
					if (mn_cur2 == 1) {
						mn_cur2 = 0;
						gb.getMd().setMax(sd.item.count(), 8);
						mn_max = mn_cur_3;
						addmnmax(0);
						if (gb.getMd().getCur() >= gb.getMd().maxCur) {
							gb.getMd().setCur(gb.getMd().maxCur - 1);
						}
					}
					gb.getMd().cur[0] = cur;

					if (cur == 0) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							gb.go_touch_wait -= 2;
							if (gb.getMd().getCur() > 0) {
								gb.getMd().cur[1]--;
							}
						}
					} else if (cur == gb.getMd().viewMax - 1) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							gb.go_touch_wait -= 2;
							if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
								gb.getMd().cur[1]++;
							}
						}
					} else {
						gb.go_touch_wait = 0;
					}

					gb.touchin = true;
				}

				// Resetting cur keeps a hit in window 25 from being treated as a hit in window 26.
				cur = -1;
				pos = wnd.getWndPos(26, 0, -35);
				for (i = 0; i < mn_cur_3; i++) {
					// Rows in this window start one row down, and the row count is the number
					// of rewards (mn_cur_3) rather than viewMax.
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * (i + 1) <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 2) >= y) {
						cur = i;
						gb.touchin = true;
					}
				}

				if (cur > -1) {
					// A touch in the other list switches to it first. The max is reloaded and the
					// cursor pulled back inside the new maxCur before the touched row is applied.
					if (mn_cur2 == 0) {
						mn_cur2 = 1;
						gb.getMd().setMax(mn_cur_3, mn_cur_3);
						mn_max = sd.item.count();
						addmnmax(0);
						if (gb.getMd().getCur() >= gb.getMd().maxCur) {
							gb.getMd().setCur(gb.getMd().maxCur - 1);
						}
					}
					gb.getMd().cur[0] = cur;
				}
				break;

			case 300:
				pos = wnd.getWndPos(66);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[2] / 2 >= x
						&& pos[1] + pos[3] >= y) {

					if (eq_cur == 1) {
						cw.playSE(1);
					}
					eq_cur = 0;
					chk_touch = true;
				}

				if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x && pos[1] <= y
						&& wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {

					if (eq_cur == 0) {
						cw.playSE(1);
					}
					eq_cur = 1;
					chk_touch = true;
				}

				pos = wnd.getWndPos(24);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					if (cur != gb.getMd().cur[0]) {
						cw.playSE(1);
					}
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}

				break;

			case 301:

				// The window moves down one row for each step of the parent menu's cursor, so the
				// list lines up with the selected entry.
				pos = wnd.getWndPos(15, 0, wnd.conf[0]
						* gb.getMd(2).getCur());
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 302:
			case 303:

				pos = wnd.getWndPos(52, 0, wnd.conf[0]
						* gb.getMd(2).getCur());
				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 304:
				pos = wnd.getWndPos(31, 0, wnd.conf[0]
						* gb.getMd(2).getCur());
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;

					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 305:
			case 306:
				pos = wnd.getWndPos(37, 0, wnd.conf[0]
						* gb.getMd(2).getCur());

				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;

					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 312:
				pos = wnd.getWndPos(38, 116, -23, 120, 127, true);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					
					gb.getMd().cur[0] = cur;

					if (cur == 0) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() > 0) {
								gb.getMd().cur[1]--;
							}
						}
					} else if (cur == gb.getMd().viewMax - 1) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
								gb.getMd().cur[1]++;
							}
						}
					} else {
						gb.go_touch_wait = 0;
					}
					// These modes set only chk_touch. The touch selects and scrolls but never
					// turns into go_touch on release.
					chk_touch = true;
				}
				break;

			case 313:
				pos = wnd.getWndPos(38, 116, -23, 120, 127, true);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().cur[0] = cur;

					if (cur == 0) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() > 0) {
								gb.getMd().cur[1]--;
							}
						}
					} else if (cur == gb.getMd().viewMax - 1) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
								gb.getMd().cur[1]++;
							}
						}
					} else {
						gb.go_touch_wait = 0;
					}
					chk_touch = true;
					
				}

				break;
				
			case 314:
			case 315:
				wnd.getWndPos(12,-3,-45);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& wnd.fillrectpos[1] + wnd.fillrectpos[3]
									/ 2 * i <= y
									&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
									&& wnd.fillrectpos[1] + wnd.fillrectpos[3]
											/ 2 * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 323:
				// Rows here are wnd.conf[0] + 6 apart. With a row height of 14, rows are 20 px
				// apart and the window is 87 px tall.
				pos = wnd.getWndPosH(10, 0, 28, (wnd.conf[0] + 12) * 4 - 17);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + (wnd.conf[0] + 6) * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + (wnd.conf[0] + 6) * (i + 1) >= y) {
						cur = i;

					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					chk_touch = true;
					
					// Only the first 50 px of a row counts as a confirming tap.
					if (wnd.fillrectpos[0] <= x
							&& pos[1] <= y
							&& pos[0] + 50 >= x
							&& pos[1] + pos[3] >= y) {
						gb.touchin = true;
					}
				}

				if (cur > -1) {
					mst.getNumParam(gb.party.getWeapon(mn_cur, eq_cur).getParam(Weapon.W_ID));

					// left half lowers the level, right half raises it; holding repeats
					if (x > pos[0] + 60
							&& x < pos[0] + 60 + (wnd.fillrectpos[2] - 60)
									/ 2) {
						// The first call of a press applies one step while the wait is 0. After
						// that the step repeats on every call once the wait passes 10 here, or 5
						// when raising.
						if (gb.go_touch_wait > 10) {
							if (custom_lv[cur] > 0) {
								custom_lv[cur]--;
								// Lowering takes off the current level's price before the counter
								// drops, so it exactly undoes a raise. With counter 3, unit 100
								// and total 600, this leaves total 300 and counter 2.
								cus_money[2] -= cus_money[0] * cus_money[1];
								cus_money[0]--;
								cw.playSE(2);
							}
							break;
						}
						if (gb.go_touch_wait == 0 && custom_lv[cur] > 0) {
							custom_lv[cur]--;
							cus_money[2] -= cus_money[0] * cus_money[1];
							cus_money[0]--;
							cw.playSE(2);
						}
						gb.go_touch_wait++;
						break;
					}
					if (x > pos[0] + 60 + (wnd.fillrectpos[2] - 60)
							/ 2
							&& x < pos[0] + wnd.fillrectpos[2]) {
						if (gb.go_touch_wait > 5) {
							if (custom_lv_max[cur] > custom_lv[cur]
									&& sd.p_money >= cus_money[2] + (cus_money[0] + 1) * cus_money[1]) {
								custom_lv[cur]++;
								cus_money[0]++;
								cus_money[2] += cus_money[0] * cus_money[1];
								cw.playSE(2);
							}
							break;
						}
						if (gb.go_touch_wait == 0 && custom_lv_max[cur] > custom_lv[cur]
								&& sd.p_money >= cus_money[2] + (cus_money[0] + 1) * cus_money[1]) {
							custom_lv[cur]++;
							cus_money[0]++;
							cus_money[2] += cus_money[0] * cus_money[1];
							cw.playSE(2);
						}
						gb.go_touch_wait++;
					}
					break;
				}

				wnd.getWndPosH(35, 109, -52, 26);

				if (gb.isTouch(x, y, wnd.fillrectpos[0], wnd.fillrectpos[1], wnd.fillrectpos[2] , wnd.fillrectpos[3])) {
					gb.touchin = true;
				}
				gb.go_touch_wait = 0;
				break;
			case 324:
				pos = wnd.getWndPosH(10, 0, 0, wnd.conf[0] * 5
						+ 10);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;

					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					// Only the fourth row confirms. The others just move the cursor.
					if (cur == 3) {
						gb.touchin = true;
					}
				}

				if (wnd.fillrectpos[0] + 120 <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + 120 + 54 >= x
						&& pos[1] + pos[3] >= y) {
					eq_cur = 0;
					gb.touchin = true;
				}

				if (wnd.fillrectpos[0] + 120 + 54 <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					eq_cur = 1;
					gb.touchin = true;
				}

				break;

			case 327:
				pos = wnd.getWndPosH(10, 0, 0, wnd.conf[0] * 5
						+ 10);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;
					}
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
				}

				if (wnd.fillrectpos[0] + 120 <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + 120 + 54 >= x
						&& pos[1] + pos[3] >= y) {
					eq_cur = 0;
					gb.touchin = true;
				}

				if (wnd.fillrectpos[0] + 120 + 54 <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					eq_cur = 1;
					gb.touchin = true;
				}

				break;

			case 329:

				pos = wnd.getWndPos(65, 125, -35);

				if (gb.isTouch(x, y, wnd.fillrectpos[0],
						wnd.fillrectpos[1], wnd.fillrectpos[2],
						wnd.fillrectpos[3])) {
					chk_touch = true;
				}

				// With this weapon's W_ID above 0 and draw_room set, the last entry sits on the
				// sixth row.
				if (gb.party.getWeapon(mn_eq_plcur, gb.getMd(2).getCur())
						.getParam(Weapon.W_ID) > 0 && draw_room) {
					for (i = 0; i < gb.getMd().viewMax - 1; i++) {

						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * 5 <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * 6 >= y) {
						cur = gb.getMd().viewMax - 1;
					}
				} else {
					for (i = 0; i < gb.getMd().viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}

				break;

			case 330:
			case 331:

				pos = wnd.getWndPosW(12, 0, -70, 146);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] / 2 >= x
						&& pos[1] + pos[3] >= y) {
					// The first touch on a half steps the cursor once right away and restarts the
					// wait. Holding that half for more than 10 calls then steps it on every call.
					if (gb.go_touch_ex != 1) {
						gb.go_touch_ex = 1;
						gb.go_touch_wait = 0;
						if (gb.getMd().getCur() > 0) {
							gb.getMd()
									.setCur(gb.getMd().getCur() - 1);
						}
					} else {
						if (gb.go_touch_wait > 10) {
							if (gb.getMd().getCur() > 0) {
								gb.getMd()
										.setCur(gb.getMd().getCur() - 1);
							}
						} else {
							gb.go_touch_wait++;
						}
					}
				}

				if (pos[0] + wnd.fillrectpos[2] / 2 <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					if (gb.go_touch_ex != 2) {
						gb.go_touch_ex = 2;
						gb.go_touch_wait = 0;
						if (gb.getMd().maxCur - 1 > gb.getMd()
								.getCur()) {
							gb.getMd().setCur(gb.getMd().getCur() + 1);
						}
					} else {
						if (gb.go_touch_wait > 10) {
							if (gb.getMd().maxCur - 1 > gb.getMd()
									.getCur()) {
								gb.getMd()
										.setCur(gb.getMd().getCur() + 1);
							}
						} else {
							gb.go_touch_wait++;
						}
					}
				}

				break;

			case 340:

				// Cleared on each call inside the canvas, so the value reflects only the button
				// under the finger right now.
				gb.go_touch_ex = 0;

				// These are two fixed 86 by 32 buttons. The left one gives 2 and the right one
				// gives 1.
				if (gb.isTouch(x, y, 16, 193, 86, 32)) {
					gb.go_touch_ex = 2;
					chk_touch = true;
				} else if (gb.isTouch(x, y, 141, 193, 86, 32)) {
					gb.go_touch_ex = 1;
					chk_touch = true;
				}
				break;
			case 408:

				pos = wnd.getWndPos(0, 0, 0);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					cur = 0;
				}

				pos = wnd.getWndPos(0, 0, 50);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					cur = 1;
				}

				pos = wnd.getWndPos(0, 0, 100);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					cur = 2;
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			case 410:
				pos = wnd.getWndPos(64);
				if (wnd.fillrectpos[0] <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] / 2 >= x
						&& pos[1] + pos[3] >= y) {
					gb.go_touch_ex = 1;
					cw.playSE(1);
				}

				if (pos[0] + wnd.fillrectpos[2] / 2 <= x && pos[1] <= y
						&& pos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + pos[3] >= y) {
					gb.go_touch_ex = 2;
					cw.playSE(1);
				}

				pos = wnd.getWndPos(65);

				if (wnd.fillrectpos[0] <= x && pos[1] + 10 <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + 10 + wnd.conf[0] * 2 >= y) {
					cur = 0;
				}

				if (wnd.fillrectpos[0] <= x && pos[1] + 13
						+ wnd.conf[0] * 3 <= y
						&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
						&& pos[1] + 13 + wnd.conf[0] * 5 >= y) {
					cur = 1;
				}

				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}

				break;

			case 412:
			case 413:

				pos = wnd.getWndPos(25);

				for (i = 0; i < gb.getMd().viewMax; i++) {

					if (wnd.fillrectpos[0] <= x
							&& pos[1] + wnd.conf[0] * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
						cur = i;

					}
				}

				if (cur > -1) {
					gb.getMd().cur[0] = cur;

					if (cur == 0) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() > 0) {
								gb.getMd().cur[1]--;
							}
						}
					} else if (cur == gb.getMd().viewMax - 1) {
						gb.go_touch_wait++;
						if (gb.go_touch_wait > 5) {
							if (gb.getMd().getCur() < gb.getMd().maxCur - 1) {
								gb.getMd().cur[1]++;
							}
						}
					} else {
						gb.go_touch_wait = 0;
					}

					gb.touchin = true;
				}
				break;

			case 430:
				wnd.getWndPos(12, -3, -45);
				for (i = 0; i < gb.getMd().viewMax; i++) {
					if (wnd.fillrectpos[0] <= x
							&& wnd.fillrectpos[1] + wnd.fillrectpos[3]
									/ 2 * i <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& wnd.fillrectpos[1] + wnd.fillrectpos[3]
									/ 2 * (i + 1) >= y) {
						cur = i;
					}
				}
				if (cur > -1) {
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
				break;

			default:
				break;
			}
		}

		// The box runs from (10,10) with size 220 by 220. Touches outside it count as handled, so
		// they never trigger the jump or go-back handling below.
		if (!gb.isTouch(x, y, 10, 10, 220, 220)) {
			chk_touch = true;
		}

		if (gb.touchin && !chk_touch) {
			chk_touch = true;
		}

		// touches outside the active window jump to a menu behind it or go back
		if (!chk_touch && Global.isCanvin(x, y)) {
			if (P_Canv.isTouch()) {

				switch (gb.getMd().mode) {
				case 101:
				case 102:
				case 160:
				case 171:
					pos = wnd.getWndPos(27);
					// Rows are counted from the mode 0 menu, which is the one drawn behind.
					for (i = 0; i < gb.getMd(0).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}
					if (cur > -1) {
						// changeMode runs first so that setCur lands on the new mode's menu. The
						// mode check just below relies on the same switch.
						changeMode(8, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}
					if (gb.getMd().mode != 8) {
						go_back = true;
					}
					break;
				case 161:
				case 206:
				case 212:
				case 300:
					go_back = true;
					break;

				case 180:
					go_back = true;
					break;

				case 200:
				case 201:
				case 202:
				case 205:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:

					pos = wnd.getWndPosH(1, 0, 0,
							(gb.getMd(1).maxCur + 1) * 14 + 2);
					for (i = 0; i < gb.getMd(1).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(180, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}

					if (gb.getMd().mode != 180) {
						go_back = true;
					}

					break;

				case 226:
				case 227:
				case 228:

					if (city_type != 18) {
						pos = wnd.getWndPos(8, true);

						if (wnd.fillrectpos[0] <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] / 2 >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 0;
							gb.touchin = true;
						}

						if (wnd.fillrectpos[0]
								+ wnd.fillrectpos[2] / 2 <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 1;
							gb.touchin = true;
						}

						if (gb.getMd().mode != 101) {
							go_back = true;
						}
					} else {
						if (gb.getMd().mode == 226) {
							changeMode(8, false, 3);
						}
					}
					break;

				case 229:
				case 230:
					pos = wnd.getWndPos(8, true);

					if (wnd.fillrectpos[0] <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] / 2 >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0]
							+ wnd.fillrectpos[2] / 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 1;
						gb.touchin = true;
					}

					if (gb.getMd().mode != 102) {
						go_back = true;
					}
					break;

				case 232:
				case 233:
					pos = wnd.getWndPos(8);
					if (wnd.fillrectpos[0] <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2]
									/ 2 >= x && pos[1] + pos[3] >= y) {
						changeMode(161, false, 3);
						mn_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(161, false, 3);
						mn_cur = 1;
						gb.touchin = true;
					}

					if (gb.getMd().mode != 161) {
						go_back = true;
					}
					break;

				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 350:
				case 351:
				case 352:
				case 353:
				case 354:
				case 355:
					pos = wnd.getWndPosH(1, 0, 0,
							(gb.getMd(1).maxCur + 1) * 14 + 2);
					for (i = 0; i < gb.getMd(1).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(180, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}

					cur = -1;

					pos = wnd.getWndPos(14);
					for (i = 0; i < gb.getMd(2).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(207, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}

					if (gb.getMd().mode != 180
							&& gb.getMd().mode != 207) {
						go_back = true;
					}
					break;

				case 307:
				case 308:
					pos = wnd.getWndPos(3);
					if (wnd.fillrectpos[0] <= x && pos[1] <= y
							&& pos[0] + wnd.fillrectpos[2] / 2 >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(206, false, 3);
						qst_mn_cur = 0;
					}

					if (pos[0] + wnd.fillrectpos[2] / 2 <= x && pos[1] <= y
							&& pos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(206, false, 3);
						qst_mn_cur = 1;
					}

					pos = wnd.getWndPos(24);
					for (i = 0; i < gb.getMd(2).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(206, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}

					if (gb.getMd().mode != 206) {
						wnd.getWndPos(56);
						if (gb.isTouch(x, y, wnd.fillrectpos[0],
								wnd.fillrectpos[1], wnd.fillrectpos[2],
								wnd.fillrectpos[3])) {
							go_back = true;
						}
					}
					break;

				case 312:
				case 313:
					go_back = true;
					break;

				case 314:
				case 408:
				case 430:

					pos = wnd.getWndPos(38);
					for (i = 0; i < gb.getMd(2).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(201, false);
						gb.getMd().cur[0] = cur;
						gb.touchin = true;
						// Resetting cur stops this hit from being reused by the row loop further
						// down.
						cur = -1;
					}

					pos = wnd.getWndPos(57);

					if (wnd.fillrectpos[0] <= x && pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] / 2 >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(201, false, 3);
					}

					if (wnd.fillrectpos[0] + wnd.fillrectpos[2]
							/ 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x && pos[1]
							+ pos[3] >= y) {
						changeMode(200, true, 3);
					}

					pos = wnd.getWndPosH(1, 0, 0,
							(gb.getMd(1).maxCur + 1) * 14 + 2);
					for (i = 0; i < gb.getMd(1).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}
					
					if (cur > -1) {
						changeMode(180, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}
					if (gb.getMd().mode != 201
							&& gb.getMd().mode != 180) {

						go_back = true;
					}
					break;

				case 315:
				case 414:
					pos = wnd.getWndPos(38);
					for (i = 0; i < gb.getMd(2).viewMax; i++) {

						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
							cur = i;

						}
					}

					if (cur > -1) {
						changeMode(209, false);

						gb.getMd().cur[0] = cur;
						gb.touchin = true;
						cur = -1;

					}

					pos = wnd.getWndPosH(1, 0, 0,
							(gb.getMd(1).maxCur + 1) * 14 + 2);
					for (i = 0; i < gb.getMd(1).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(180, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}
					if (gb.getMd().mode != 209
							&& gb.getMd().mode != 180) {

						go_back = true;
					}
					break;

				case 323:
					pos = wnd.getWndPos(8, true);

					if (wnd.fillrectpos[0] <= x && pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 0;
						gb.touchin = true;
					}
					
					if (wnd.fillrectpos[0]
							+ wnd.fillrectpos[2] / 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 1;
						gb.touchin = true;
					}

					if (gb.getMd().mode == 323) {
						go_back = true;
					}
					break;

				case 324:
					pos = wnd.getWndPos(8, true);

					if (wnd.fillrectpos[0] <= x && pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0]
							+ wnd.fillrectpos[2] / 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 1;
						gb.touchin = true;
					}

					if (gb.getMd().mode == 324) {
						go_back = true;
					}
					break;

				case 325:
				case 326:
				case 330:
				case 331:

					pos = wnd.getWndPos(9, true);
					for (i = 0; i < gb.getMd(2).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
							cur = i;

						}
					}
					if (cur > -1) {

						// Returns to whatever mode getMd(2) holds, rather than to a fixed one.
						changeMode(gb.getMd(2).mode, false, 3);
						gb.getMd().cur[0] = cur;
						gb.touchin = true;
					}

					if (city_type != 18) {
						pos = wnd.getWndPos(8, true);

						if (wnd.fillrectpos[0] <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] / 2 >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 0;
							gb.touchin = true;
						}

						if (wnd.fillrectpos[0]
								+ wnd.fillrectpos[2] / 2 <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 1;
							gb.touchin = true;
						}

						if (gb.getMd().mode != 101) {
							go_back = true;
						}
						// When city_type is not 18, the case ends here and the fallback to mode 8
						// is skipped.
						break;
					}

					if (gb.getMd().mode == 325) {
						changeMode(8, false, 3);
					}
					break;

				case 327:
					pos = wnd.getWndPos(8, true);
					if (city_type != 18) {
						if (wnd.fillrectpos[0] <= x && pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] / 2 >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 0;
							gb.touchin = true;
						}

						if (wnd.fillrectpos[0] + wnd.fillrectpos[2]
								/ 2 <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 1;
							gb.touchin = true;
						}

						if (gb.getMd().mode == 327) {
							go_back = true;
						}
					}

					break;

				case 328:
					pos = wnd.getWndPos(27);
					for (i = 0; i < gb.getMd(0).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}
					if (cur > -1) {
						changeMode(8, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}

					cur = -1;

					if (city_type != 18) {
						pos = wnd.getWndPos(8, true);

						if (wnd.fillrectpos[0] <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] / 2 >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 0;
							gb.touchin = true;
						}

						if (wnd.fillrectpos[0]
								+ wnd.fillrectpos[2] / 2 <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 1;
							gb.touchin = true;
						}
					}

					pos = wnd.getWndPos(65, 4, -42);

					if (wnd.fillrectpos[0] <= x && pos[1] + 6
							+ wnd.conf[0] * 2 <= y
							&& pos[0] + wnd.fillrectpos[2] >= x && pos[1]
							+ 6 + wnd.conf[0] * 4 >= y) {
						cur = 0;
					} else if (wnd.fillrectpos[0] <= x && pos[1] + 10
							+ wnd.conf[0] * 4 <= y
							&& pos[0] + wnd.fillrectpos[2] >= x && pos[1]
							+ pos[3] >= y) {
						cur = 1;
					}

					if (cur > -1) {
						changeMode(228, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}

					if (gb.getMd().mode == 328) {
						go_back = true;
					}
					break;

				case 329:

					pos = wnd.getWndPos(8);

					if (wnd.fillrectpos[0] <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] / 2 >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(161, false, 3);
						mn_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0]
							+ wnd.fillrectpos[2] / 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(161, false, 3);
						mn_cur = 1;
						gb.touchin = true;
					}

					pos = wnd.getWndPos(65, 0, -35);
					if (wnd.fillrectpos[0] <= x && pos[1] + 10 <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x
							&& pos[1] + 10 + wnd.conf[0] * 2 >= y) {
						changeMode(233, false, 3);
					}

					if (wnd.fillrectpos[0] <= x && pos[1] + 13
							+ wnd.conf[0] * 3 <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x
							&& pos[1] + 13 + wnd.conf[0] * 5 >= y) {
						changeMode(233, false, 3);
					}

					if (gb.getMd().mode == 329) {
						go_back = true;
					}
					break;

				case 332:
					pos = wnd.getWndPos(8);
					if (wnd.fillrectpos[0] <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2]
									/ 2 >= x && pos[1] + pos[3] >= y) {
						changeMode(161, false, 3);
						mn_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(161, false, 3);
						mn_cur = 1;
						gb.touchin = true;
					}
					break;

				case 410:
				case 412:
				case 413:

					pos = wnd.getWndPosH(1, 0, 0,
							(gb.getMd(1).maxCur + 1) * 14 + 2);
					for (i = 0; i < gb.getMd(1).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + 2 + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(180, false, 3);
						gb.getMd().setCur(cur);
						gb.touchin = true;
					}

					// The windows below are checked only when no row of the list behind has been
					// hit. Otherwise a jump to 180 could be overridden by a jump to 300.
					if (!gb.touchin) {
						pos = wnd.getWndPos(66);
						if (wnd.fillrectpos[0] <= x && pos[1] <= y
								&& wnd.fillrectpos[2] / 2 >= x
								&& pos[1] + pos[3] >= y) {
							changeMode(300, true, 3);
							eq_cur = 0;
						}

						if (wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[2] >= x
								&& pos[1] + pos[3] >= y) {
							changeMode(300, true, 3);
							eq_cur = 1;
						}

						pos = wnd.getWndPos(24);
						for (i = 0; i < gb.getMd(3).viewMax; i++) {
							if (wnd.fillrectpos[0] <= x
									&& pos[1] + wnd.conf[0] * i <= y
									&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
									&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
								cur = i;
							}
						}

						if (cur > -1) {
							changeMode(300, true, 3);
							gb.getMd().setCur(cur);
							gb.touchin = true;
						}
					}

					if (gb.getMd().mode != 300
							&& gb.getMd().mode != 180) {
						go_back = true;
					}

					break;

				case 420:
					pos = wnd.getWndPos(8, true);

					if (wnd.fillrectpos[0] <= x && pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0]
							+ wnd.fillrectpos[2] / 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 1;
						gb.touchin = true;
					}

					pos = wnd.getWndPosH(10, 0, 28,
							wnd.conf[0] * 8 - 4);
					for (i = 0; i < gb.getMd(3).viewMax; i++) {
						// Rows in this list are a fixed 24 px apart.
						if (wnd.fillrectpos[0] <= x && pos[1] + i * 24 <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + (i + 1) * 24 >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(323, false, 3);
						gb.getMd().setCur(cur);
					}

					if (gb.getMd().mode == 420) {
						go_back = true;
					}

					break;

				case 421:
					pos = wnd.getWndPos(8, true);

					if (wnd.fillrectpos[0] <= x && pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0]
							+ wnd.fillrectpos[2] / 2 <= x
							&& pos[1] <= y
							&& wnd.fillrectpos[0]
									+ wnd.fillrectpos[2] >= x
							&& pos[1] + 16 >= y) {
						changeMode(102, false, 3);
						shop_mn_cur = 1;
						gb.touchin = true;
					}

					pos = wnd.getWndPosH(10, 0, 0,
							wnd.conf[0] * 5 + 10);
					for (i = 0; i < gb.getMd(3).viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(324, false, 3);
						gb.getMd().setCur(cur);
						if (cur == 3) {
							gb.touchin = true;
						}
					}

					if (wnd.fillrectpos[0] + 120 <= x && pos[1] <= y
							&& wnd.fillrectpos[0] + 120 + 54 >= x
							&& pos[1] + pos[3] >= y) {
						eq_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0] + 120 + 54 <= x && pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + pos[3] >= y) {
						eq_cur = 1;
						gb.touchin = true;
					}

					if (gb.getMd().mode == 421) {
						go_back = true;
					}
					break;

				case 422:

					pos = wnd.getWndPosH(10, 0, 0,
							wnd.conf[0] * 5 + 10);
					for (i = 0; i < gb.getMd().viewMax; i++) {
						if (wnd.fillrectpos[0] <= x
								&& pos[1] + wnd.conf[0] * i <= y
								&& pos[0] + wnd.fillrectpos[2] >= x
								&& pos[1] + wnd.conf[0] * (i + 1) >= y) {
							cur = i;
						}
					}

					if (cur > -1) {
						changeMode(327, false, 3);
						gb.getMd().setCur(cur);
					}

					if (wnd.fillrectpos[0] + 120 <= x && pos[1] <= y
							&& wnd.fillrectpos[0] + 120 + 54 >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(327, false, 3);
						eq_cur = 0;
						gb.touchin = true;
					}

					if (wnd.fillrectpos[0] + 120 + 54 <= x && pos[1] <= y
							&& wnd.fillrectpos[0] + wnd.fillrectpos[2] >= x
							&& pos[1] + pos[3] >= y) {
						changeMode(327, false, 3);
						eq_cur = 1;
						gb.touchin = true;
					}

					if (city_type != 18) {
						pos = wnd.getWndPos(8, true);

						if (wnd.fillrectpos[0] <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] / 2 >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 0;
							gb.touchin = true;
						}

						if (wnd.fillrectpos[0]
								+ wnd.fillrectpos[2] / 2 <= x
								&& pos[1] <= y
								&& wnd.fillrectpos[0]
										+ wnd.fillrectpos[2] >= x
								&& pos[1] + 16 >= y) {
							changeMode(101, false, 3);
							shop_mn_cur = 1;
							gb.touchin = true;
						}
					}

					if (gb.getMd().mode == 422) {
						go_back = true;

					}

					break;

				default:
					break;
				}
			}
		}

		// Actions for go_touch_ex happen only on release, and -1 means idle.
		if (gb.go_touch_ex > 0 && P_Canv.isTouchOff()) {
			switch (gb.getMd().mode) {

			case 228:
			case 233:
			case 410:

				// switch the selected party member
				if (gb.go_touch_ex == 1) {
					mn_eq_plcur--;
					if (mn_eq_plcur < 0) {
						// Wraps around in both directions. With 3 members, stepping back from 0
						// gives 2 and stepping forward from 2 gives 0.
						mn_eq_plcur = gb.party.countMember() - 1;
					}
				} else if (gb.go_touch_ex == 2) {
					mn_eq_plcur++;
					if (mn_eq_plcur >= gb.party.countMember()) {
						mn_eq_plcur = 0;
					}
				}

				break;

			case 340:
				// Adding 10 turns 1 or 2 into 11 or 12. The reset below leaves values of 10 and up
				// in place for other code to read.
				gb.go_touch_ex += 10;
				cw.playSE(1);
				break;
			default:
				break;
			}

			// Values below 10 are used up by this release.
			if (gb.go_touch_ex < 10) {
				gb.go_touch_ex = -1;
			}

		}

		// A target that is still held when the finger lifts becomes go_touch, which is consumed
		// elsewhere.
		if (gb.touchin && P_Canv.isTouchOff()) {
			gb.touchin = false;
			gb.go_touch = true;
		}

		if (go_back && P_Canv.isTouchOff()) {
			go_back = false;
			switch (gb.getMd().mode) {
			case 101:
			case 102:
			case 126:
			case 160:
			case 161:
			case 170:
			case 171:
				changeMode(8, false, 3);
				break;

			case 180:
				// From 180, going back returns to whatever next_mode holds.
				changeMode(next_mode, false, 3);
				break;

			case 200:
			case 201:
			case 202:
			case 205:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
				changeMode(180, false, 3);
				break;

			case 206:
				changeMode(180, false, 3);
				break;

			case 226:
			case 227:
			case 228:
				changeMode(101, false, 3);
				break;

			case 229:
			case 230:
				changeMode(102, false, 3);
				break;

			case 232:
			case 233:
				changeMode(161, false, 3);
				break;

			case 300:
				changeMode(205, false, 3);
				break;

			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
				changeMode(207, false, 3);
				break;

			case 307:
			case 308:
				changeMode(206, false, 3);
				break;

			case 312:
			case 313:
				changeMode(211, false, 3);
				break;

			case 314:
			case 408:
			case 430:
				changeMode(201, false, 3);
				break;

			case 315:
			case 414:
				changeMode(209, false, 3);
				break;

			case 323:
				changeMode(229, false, 3);
				break;

			case 324:
				changeMode(230, false, 3);
				break;

			case 325:
			case 331:
				changeMode(226, false, 3);
				break;

			case 326:
			case 330:
				changeMode(227, false, 3);
				break;

			case 327:
				changeMode(226, false, 3);
				break;

			case 328:
				changeMode(228, false, 3);
				break;

			case 329:
				changeMode(233, false, 3);
				break;

			case 410:
			case 412:
			case 413:
				changeMode(300, false, 3);
				break;

			case 420:
				changeMode(323, false, 3);
				break;

			case 421:
				changeMode(324, false, 3);
				break;

			case 422:
				changeMode(327, false, 3);
				break;

			default:
				break;
			}
		}

		// Ending a touch resets the hold counter and lets taps through again in the modes that
		// check move_go.
		if (!P_Canv.isTouch()) {
			gb.go_touch_wait = 0;

			move_go = false;
		}

		return keySt;
	}

	/**
	 * Builds a talk id from id, from the level and flag stored for it, and from mode.
	 */
	public int gettalkrld(int id, int mode) {
		int ret = 0;
		if (mode != 4) {
			int talk_max = 50;

			// Each id owns a block of 50 talk ids starting at (id - 40) * 50, so id must be at
			// least 40 and id - 40 must index rld_lv and rld_flag. Example: id 42, level 3, flag
			// 2, mode 1 gives 100 + 18 + 4 + 1 = 123.
			ret = (id - 40) * talk_max;
			// Levels above 6 add nothing and stay at the start of the block.
			switch (sd.rld_lv[id - 40]) {
			case 0:
				ret += 0;
				break;
			case 1:
				ret += 4;
				break;
			case 2:
				ret += 11;
				break;

			case 3:
				ret += 18;
				break;
			case 4:
				ret += 25;
				break;
			case 5:
				ret += 32;
				break;
			case 6:
				ret += 39;
				break;
			default:
				break;
			}

			if (sd.rld_flag[id - 40] == 2) {
				ret += 4;
			}
		}

		switch (mode) {
		case 1:
			ret += 1;
			break;
		case 2:
			ret += 2;
			break;
		case 3:
			ret += 3;
			break;
		case 4:
			// Mode 4 ignores id and replaces the whole value. With rld_op_flag at 0 it is always
			// 250 and the counter does not advance.
			if (sd.rld_op_flag == 0) {
				ret = 250;
			} else {
				// cycles through three talks
				ret = 253 + rld_talk_count;
				rld_talk_count++;
				if (rld_talk_count == 3) {
					rld_talk_count = 0;
				}
			}

			break;

		case 5:
			// Mode 5 overwrites the value, but the level lookup above has already run, so id - 40
			// must still be a valid index.
			ret = 256 + (id - 40);
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * Draws the touch rows of mode 180 using the same left, top, right and bottom edges that
	 * touchchk tests, at half alpha.
	 */
	void debug_touchchk(Graphics g) {
		switch (gb.getMd().mode) {
		case 180:

			// タッチ感知領域表示
			int[] pos = wnd.getWndPosH(1, 0, 0,
					(gb.getMd().maxCur + 1) * 14 + 2);
			g.setColor(P_CrWrapper.getColorOfRGB(128, 0, 128), 128);
			for (int i = 0; i < gb.getMd().viewMax; i++) {

				P_CrWrapper.filltouchRect(g, wnd.fillrectpos[0],
						pos[1] + wnd.conf[0] * i, pos[0]
								+ wnd.fillrectpos[2], pos[1] + 2
								+ wnd.conf[0] * (i + 1));
			}

			break;

		default:
			break;
		}
	}
}
