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
   boolean map_fede;
   boolean menu_f;
   int mn_cur;
   int mn_cur2;
   int mn_cur_3;
   int mn_max;
   int mn_view_idx;
   boolean no_field;
   int now_f_type;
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
            sd.map_type = 3;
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
         short[] param = mst.getNumParam_key((byte)23, sd.map_type * 100 + sd.map_no, 1, 0);
         // Type 1 maps start in MN_CITY (8) without setlight or pvw_f. Every other type starts in
         // MN_MOVE (1).
         if (sd.map_type == 1) {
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
         if (opflag && sd.map_type == 3) {
            this.city_type = 0;
            this.changeMode(1, true,  -1);
         }
      } else {
         if (sd.map_type == 1) {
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
               short[] param1 = mst.getNumParam_key_and((byte)20, param, cols, 0);
               // The flag is overwritten from column 10 of the matched row before setSubTalk uses
               // column 12.
               Global.sq_db.sq_f[talk - 1000] = (byte)param1[10];
               Utils.outprintln("flag:" + param1[10]);
               this.setSubTalk(talk - 1000, param1[12], 0);
               // Flag 101 pays the sub quest rewards from table 19.
               if (Global.sq_db.sq_f[talk - 1000] == 101) {
                  int[] param4 = mst.getNumParam4((byte)19, qno);
                  // A negative entry is money of that size, added with 9999999 as the bound, so
                  // -300 adds 300. Otherwise the entry is an item id.
                  if (param4[0] < 0) {
                     sd.p_money = Utils.addVal(sd.p_money, -param4[0], 9999999);
                  } else if (!sd.addItem(param4[0])) {
                     this.qend_item_id[0] = param4[0];
                     gb.cevt.talk_af = 31;
                  }

                  // The second reward slot is skipped when it is 0. The first slot is always
                  // processed.
                  if (param4[1] != 0) {
                     if (param4[1] < 0) {
                        sd.p_money = Utils.addVal(sd.p_money, -param4[1], 9999999);
                     } else if (!sd.addItem(param4[1])) {
                        this.qend_item_id[1] = param4[1];
                        gb.cevt.talk_af = 31;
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
}
