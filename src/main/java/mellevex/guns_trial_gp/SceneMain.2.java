package mellevex.guns_trial_gp;

/**
 * Scene whose changeMode prepares per-mode list data and hands the row count, page size and key
 * labels to the menu in one final call.
 */
class SceneMain extends Scene
{

    Image e_img;
    int eq_cur;
    Image himg;
    int item_type;

    boolean op_skip;

    boolean menu_f;

    int mn_cur;
	int mn_cur2;//メニューカーソル2
	int mn_cur_3;
	int	mn_max;//倉庫画面で使うメニュー件数
	int mn_view;//ウェアハウス用の表示件数
	int mn_eq_plcur;//装備品画面に使うもの
	int qst_mn_cur;
	int shop_mn_cur;
	byte gift_no_flag;//贈り物表示制御用

	boolean draw_room;

	byte tuto;	//チュートリアルの管轄
	byte touch_flag;
    int city_type;
	byte warp_no;
	int[] warp_list;	//ワープ先のリスト
	int world_no_sel;
	int f_no;
	short[] shop_List;
	String[][] tu_str;

	private int[] custom_lv;	//改造金額ダイアログに使う
	private int[] custom_lv_max;
	int[] cus_money;

	short[] list;
	byte[] repair_list;
	short[] eq_list;
	short[] talk_no;
	short[] talk_num;
	byte talk_flag;
	short e_img_no;
	byte lib_menu;
	short a_count;
	int[] qend_item_id;
	int[] del_item_id;
	boolean go_back;

	@Override
	void changeMode(int mode, boolean reset, int ref){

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

		super.changeMode(mode, reset, ref);		// Scene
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
			max = mst.count_key((byte)17, sd.map_no,1);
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
        	for(i=0; i<mst.count((byte)23); i++){
        		short[] area=mst.getNumParam((byte)23, i);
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
        	for(i=0; i<mst.count((byte)23); i++){
        		short[] area=mst.getNumParam((byte)23, i);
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
        	if(max>mst.count((byte)23)){
        		max=mst.count((byte)23);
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
			for(i=0;i<mst.count((byte)19);i++){
				short[] sq_record=mst.getNumParam((byte)19,i);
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
			for(i=0;i<mst.count((byte)19);i++){
				short[] sq_record=mst.getNumParam((byte)19,i);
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
			int[] ary_no=mst.getNo_key_and_ary((byte)18, key_id, col);
			Utils.outprintln("count:"+mst.count_key_and((byte)18, key_id, col));
			talk_no=new short[mst.count_key_and((byte)18, key_id, col)];
			list=new short[mst.count_key_and((byte)18, key_id, col)];
			// A nonzero talk_flag keeps the previous talk_num counts; the flag is cleared after
			// the loop.
			if(talk_flag==0){
				talk_num=new short[mst.count_key_and((byte)18, key_id, col)];
			}
			max=0;
			int tcnt=0;
			for(i=0; i<ary_no.length; i++){
				Utils.outprintln("ary:"+ary_no[i]);
				short[] talk=mst.getNumParam((byte)18, ary_no[i]);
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
				if(sd.searchitem(i+2076)!=-1){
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
			Utils.outprintln("getparam[3]"+(int)mst.getNumParam(5300)[3]);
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
				if(i>=mst.count((byte)5)){
					break;
				}
				int id=mst.getID((byte)5, i);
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
				if(i>=mst.count((byte)5)){
					break;
				}
				int id=mst.getID((byte)5, i);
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
			for(i=0;i<mst.count((byte)19);i++){
				if(this.qst_mn_cur==1){
					if(Global.sq_db.sq_f[i]==101){
						mcnt++;
					}
				}else{
					if(Global.sq_db.sq_f[i]!=101 && Global.sq_db.sq_f[i]!=0){
						short[] pp_sq=mst.getNumParam((byte)19,i);
						// Other states count only when param[4] of the row is at most the state
						// value.
						if(pp_sq[4]<=Global.sq_db.sq_f[i]){//サブクエストであれば
							mcnt++;
						}
					}
				}
			}
			list = new short[mcnt];//list生成
			for(i=0; i<mst.count((byte)19); i++){
				if(this.qst_mn_cur==1){
					if(Global.sq_db.sq_f[i]==101){
						list[mon_cnt++]=(short)i;
					}
				}else{
					if(Global.sq_db.sq_f[i]!=101 && Global.sq_db.sq_f[i]!=0){
						short[] pp_sq=mst.getNumParam((byte)19,i);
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
			max=mst.count((byte)5);

			page_max=8;
			break;

		case 313:
			max=mst.count((byte)7);

			page_max=8;
			e_img_no=0;
			lib_menu=0;
			pp=mst.getNumParam((byte)7, 0);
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
			pp = mst.getNumParam(wpn.getParam(206));//カスタムマスタのデータをパラメータにセット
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
			if((gb.party.getWeapon(mn_eq_plcur, gb.getMd(2).getCur())).getParam(206)>0){//customizeIDが残ってれば改造してる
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
}
