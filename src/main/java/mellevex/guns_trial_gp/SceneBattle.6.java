package mellevex.guns_trial_gp;

class SceneBattle extends Scene {

	int atk_cnt;//攻撃の動作カウント
	int atk_dmg_cnt;//ダメージ後の演出カウント
	/**
	 * Slots below countBTMember() are battle members and the three extra slots are enemies;
	 * drawATList draws any slot at or above the member count with the shared enemy icon.
	 */
	short at_no[] = new short[gb.party.countBTMember() + 3], at_gage[] = new short[gb.party.countBTMember() + 3];
	byte emy_no = -1;
	// プレイヤーのダメージ格納
	int p_dmg[] = new int[gb.party.countBTMember()];
	byte p_dmg_type[] = new byte[gb.party.countBTMember()];

	int ani_no;
	int skill_hit;
	byte bad_st_dmg;
	int bad_at_gage;

	int wall_hp, wall_id;
	boolean[] w_lvup;

	private int select;
	boolean bst_f = false;

void bstread(int pt_id){
	ebsty_pos=0;

}
//	ボス戦追加処理
void drawCutIn(Graphics g, int mn_id){
	g.setColor(P_CrWrapper.getColorOfRGB(255, 0, 0));
	if(bst_f){
		if(mn_id==12){
			// The bar grows 10 per count up to 35. From count 9 the image slides 35 per count,
			// capped at 90, so x runs -25, 10, 30.
			int cnt_tmp=cutin_cnt*10, mv_tmp=0;
			if(cnt_tmp>35){cnt_tmp=35;}
			if(cutin_cnt>=9){
				mv_tmp=(cutin_cnt-8)*35;
				if(mv_tmp>90){mv_tmp=90;}
			}
			// 8 + 17 - cnt/2 keeps the bar centred on y 25.
			g.fillRect(0,8-cnt_tmp/2+17, 240, cnt_tmp);
			if(cnt_tmp>=35){
				cw.setFlipMode(g, 270);
				P_CrWrapper.drawImage(g, e_bst, mv_tmp-60, 8, 0, ebsty_pos+22, 80, 35);
				cw.setFlipMode(g, 0);
			}
		}
	}
}
//	ボス戦追加処理終了

	short cutin_cnt;

	void procShortCut() {}

	void procShortCutAtk() {
		boolean key = false;
		if(P_CrWrapper.getKeyData(8)){
			select=0;
			// Needs at least one living enemy in slots 0 to 2, otherwise this scan never ends. It
			// wraps from 2 back to 0.
			while(select>=3||gb.emy.isDead(select)){
				select++;
				if(3==select){select=0;}
			}
			key = true;
		}else
		if(P_CrWrapper.getKeyData(9)){
			select=1;
			while(select>=3||gb.emy.isDead(select)){
				select++;
				if(3==select){select=0;}
			}
			key = true;
		}else
		if(P_CrWrapper.getKeyData(10)){
			select=2;
			while(select>=3||gb.emy.isDead(select)){
				select++;
				if(3==select){select=0;}
			}
			key = true;
		}
		if(key){
			atk_cnt=0;
			gb.emy.initbut();
			boolean kari = gb.party.addWlv(p_no, lv);
			// The level-up flag latches: once true, a later false from addWlv does not clear it.
			if(!w_lvup[p_no]){w_lvup[p_no] = kari;}
			Weapon w = gb.party.getWeapon(p_no, 0);
			if(sd.bullet<=0&&gb.party.getWeapon(p_no, 0).getParam(100)<=0){
				no_shot=1;
				// セル攻撃範囲の初期化
				gb.emy.but_hit_num[select] = 1;
			}else{
				no_shot = 0;
				switch(gb.party.getWeapon_type(p_no, 0)){
				case 1://ショットガン
					// セル攻撃範囲の初期化
					for (int i = 0 ; i < 3 ; i ++ )
					gb.emy.but_hit_num[i] = 1;
					// マガジン数を減らす
					gb.party.getWeapon(p_no, 0).addParam(100, -1);
					//鼓動値を上げる
					atk_bul = 1;
					gb.party.getWeapon(p_no, 0).addParam(111, 8);
					dmg_type = 1;
					break;
				case 0: //マシンガン
					// セル攻撃範囲の初期化
					gb.emy.but_hit_num[select] = 1;
					// マガジン数を減らす
					gb.party.getWeapon(p_no, 0).addParam(100, -1);
					//鼓動値を上げる
					atk_bul = 1;
					gb.party.getWeapon(p_no, 0).addParam(111, 15);
					break;
				case 2://狙撃
					// Sniper fires up to five rounds, or all that remain. With 3 left, it scores 3
					// hits and empties the magazine.
					if(w.getParam(100)<5){
						gb.emy.but_hit_num[select] = (byte)w.getParam(100);
						gb.party.getWeapon(p_no, 0).addParam(100,-w.getParam(100));
						atk_bul = w.getParam(100);
					}else{
						gb.emy.but_hit_num[select] = 5;
						gb.party.getWeapon(p_no, 0).addParam(100,-5);
						atk_bul = 5;
					}
					gb.party.getWeapon(p_no, 0).addParam(111, 5);
					break;
				case 3://格闘
					dmg_type = 2;
					gb.emy.but_hit_num[select] = 1;
					break;
				}
				if(w.getParam(100)<=0){
					reload_flag[p_no]=1;
				}
			}
			changeMode(8, true, 2);
		}
	}

	private void BattleSelect(int type, boolean init, int keySt) {
		int count = 0;
		if (type == 2) {
			// The random start survives only when init is false; the init branch resets to the
			// first living enemy.
			select = Utils.rand(3, 0);
		}

		if(type == 1||type == 2){
			if(init){
				select=0;
				count=select;
				while(count>=3||gb.emy.isDead(count)){
					count++;
					if(3==count){count=0;}
				}
				select=count;
				return;
			}


			count=select;
			if(P_CrWrapper.getKeykeepData(19,keySt)||P_CrWrapper.getKeykeepData(21,keySt)){
				count--;
				while(count<=-1||count>=3||gb.emy.isDead(count)){
					// Wraps -1 to 3 so that the next decrement lands on 2, skipping dead slots.
					if(-1==count){count=3;}
					count--;
				}
				select=count;
			}else
			if(P_CrWrapper.getKeykeepData(20,keySt)||P_CrWrapper.getKeykeepData(22,keySt)){
				count++;
				while(count>=3||gb.emy.isDead(count)){
					// Wraps 3 to -1 so that the next increment lands on 0.
					if(3==count){count=-1;}
					count++;
				}
				select=count;
			}

			select=count;
			return;
		}else
		if(type == 3){
			if(init){
				select=p_no;
				return;
			}

			count=select;
			if(P_CrWrapper.getKeykeepData(19,keySt)||P_CrWrapper.getKeykeepData(21,keySt)){
				count--;
				if(count==-1){count=gb.party.countBTMember()-1;}
				select=count;
			}else
			if(P_CrWrapper.getKeykeepData(20,keySt)||P_CrWrapper.getKeykeepData(22,keySt)){
				count++;
				if(gb.party.countBTMember()==count){count=0;}
				select=count;
			}
			return;
		}else
		if(type == 4){
			if(init){
				count=0;
				while(true){
					count++;
					// The scan starts at member 1, never 0. If no member has param 203 equal to 0,
					// select keeps its previous value.
					if(gb.party.countBTMember()==count){return;}
					if(gb.party.getParam(count, 203)==0){
						select = count;
						return;
					}
				}
			}

			count=select;
			if(P_CrWrapper.getKeykeepData(19,keySt)||P_CrWrapper.getKeykeepData(21,keySt)){
				do{
					count--;
					if(count==-1){
						count=gb.party.countBTMember()-1;
					}
				}while(gb.party.getParam(count, 203)<0);
				select=count;
			}else
			if(P_CrWrapper.getKeykeepData(20,keySt)||P_CrWrapper.getKeykeepData(22,keySt)){
				do{
					count++;
					if(gb.party.countBTMember()==count){count=0;}
				}while(gb.party.getParam(count, 203)<0);
				select=count;
			}
			return;
		}
	}

	void e_atk_select(){

		int i;

		select = Utils.rand(gb.party.countBTMember(), 0);
		i=select;
		// Starts at a random member and scans forward with wrap. At least one member must have
		// param 203 above 0 or this never ends.
		while(true){
			if(i==gb.party.countBTMember()){ i=0; }
			if(gb.party.getParam(i, 203) > 0){
				select = i;
				Utils.outprintln("sel:" + select);
				break;
			}
			i++;
		}
		ani_no=select;
		return;
	}

	void drawATList(Graphics g) {
		short[] kari_gage;
		short[] kari_no;
		int[] pos = wnd.getWndPos(61, false);
		byte[] d_no;
		int count = 0;
		int c = 0, i;

		d_no = new byte[at_no.length];
		for (i = 0; i < d_no.length; i++) {
			d_no[i] = -1;
		}

		if (t_pl > -1) {
			d_no[count++] = (byte)t_pl;
		}

		kari_gage = new short[at_gage.length];
		kari_no = new short[at_gage.length];
		for (i = 0; i < kari_gage.length; i++) {
			kari_gage[i] = at_gage[i];
			kari_no[i] = (short) i;
			if (t_pl == i) {
				// The forced target sorts first, and empty slots (-999) sort last. Empty enemy
				// slots are then hidden by the > -500 check.
				kari_gage[i] = 1000;
			}
			if (at_no[i] == -1) {
				kari_gage[i] = -999;
			}
		}

		// Descending bubble sort. The strict < keeps equal gauges in index order.
		for (i = 0; i < kari_gage.length; i++) {
			for (int j = 0; j < kari_gage.length - (i + 1); j++) {
				if (kari_gage[j] < kari_gage[j + 1]) {
					short kari = kari_gage[j];
					kari_gage[j] = kari_gage[j + 1];
					kari_gage[j + 1] = kari;

					kari = kari_no[j];
					kari_no[j] = kari_no[j + 1];
					kari_no[j + 1] = kari;
				}
			}
		}

		for (i = 0; i < kari_no.length; i++) {
			if (kari_no[i] > -1) {
				if (kari_no[i] < gb.party.countBTMember()) {
					P_CrWrapper.drawImage(g, imgGUI[1], pos[0], i * 20
							+ pos[1], 0, kari_no[i] * 20, 40, 20);
					c++;
				} else {
					if (kari_gage[i] > -500) {
						P_CrWrapper.drawImage(g, imgGUI[1], pos[0], i * 20
								+ pos[1], 0, 60, 40, 20);
						c++;
					}
				}
			}
		}

		// Shades every drawn row but the top one. Four rows give a 60-pixel-high overlay starting
		// at y 20.
		c--;
		g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0), 96);
		g.fillRect(pos[0], 20, 40, c * 20);
	}


	byte	ebsty_pos = 0;

	Image e_bst;
	Image[] imgGUI = new Image[12];

	//----------------------------------------------
	// ret
	//		0 通常
	//		1 自分の状態異常で行動不能
	//		2 行動する
	byte procSt(int p_no) {
		byte st = 0;
		bad_st_dmg = 0; bad_at_gage = 0;
		boolean isHit = false; // 判定(状態異常用)
		// Burn counts down here, but poison and freeze add damage without counting down.
		if(gb.p_st[p_no][0] > 0){ // 炎上
			bad_st_dmg += 2;
			gb.p_st[p_no][0]--;
		}
		if(gb.p_st[p_no][1] > 0){ // 毒
			bad_st_dmg += 5;
		}
		if(gb.p_st[p_no][2] > 0){ // 氷結
			bad_st_dmg += 5;
		}
		if(gb.p_st[p_no][5] > 0){ // 混乱
			gb.p_st[p_no][5] --;
			bad_at_gage -= 50;
		}
		if(gb.p_st[p_no][4] > 0){ // 暗闇
			gb.p_st[p_no][4] --;
		}
		if(gb.p_st[p_no][7] > 0){ // 滅気
			gb.p_st[p_no][7]--;
		}
		if(gb.p_st[p_no][3] > 0){ // ダウン
			gb.p_st[p_no][3] --;
			isHit = gb.isHit(45, false);
			if(isHit){st = 1;}
		}
		if(gb.p_st[p_no][6] > 0){ // 睡眠
			// Sleep is checked last, so its result 2 overrides a down result of 1 in the same
			// turn.
			gb.p_st[p_no][6] --;
			st = 2;
		}

		return st;
	}

	void setSt(int sel, int st_no, short turn){
		// A new status starts at turn, but a repeat adds only one turn, whatever turn is. The
		// value is capped at 10. For example, 0 with turn 3 becomes 3, then 4, and at 10 it stays
		// 10.
		if(gb.p_st[sel][st_no]==0){
			gb.p_st[sel][st_no]=(byte)turn;
		}else{
			gb.p_st[sel][st_no]++;
		}
		if(gb.p_st[sel][st_no]>10){
			gb.p_st[sel][st_no] = 10;
		}
	}

	void initDmg() {
		for (int i = 0; i < p_dmg.length; i++) {
			p_dmg[i] = 0;
			// -4 marks a member with no damage result this turn.
			p_dmg_type[i] = -4;
		}
	}

	void e_atk_hitchk(){

		short[] en_hit = mst.getNumParam((byte) 7, gb.emy.getno(emy_no));
		int kari = 0;
		int hit, avd;

		// select -1 means the attack targets the whole party.
		if(select==-1){
			//全攻撃
			for(int i=0; i<p_dmg.length;i++){
				hit = (gb.party.getParam(i, 209)+sd.add_param[3]-en_hit[10])/10;
				hit = en_hit[25] + (en_hit[9]+en_hit[10])/20;
				hit = hit * gb.emy.gete_st_ud(emy_no, 2)/100;
				avd = gb.party.getParam(i, 213) + (gb.party.getParam(i, 208)+(gb.party.getParam(i, 209)+sd.add_param[3]))/20;
				avd = avd * gb.p_st_ud[i][4][0]/100;
				if(gb.p_st[i][5] > 0)hit += 10;
				hit -= avd;
				if(gb.emy.gete_st(emy_no, 4) > 0){
					hit -= 25;
				}
				if(gb.emy.gete_st(emy_no, 5) > 0){
					hit -= 10;
				}
				if(skill_hit > 0){
					hit += skill_hit;
				}
				// 最低補正
				if(hit < 10){ hit = 10;}
				if(!gb.isHit(hit, false)){
					p_dmg_type[i] = -2;
				}else{p_dmg_type[i] = 0;}
			}
		}else{
			kari = gb.party.getParam(select, 209);
			kari += sd.add_param[3];
			hit = (kari - en_hit[10])/10;
			if(hit < 0){
				//回避補正
				kari = -(Utils.rand.nextInt() >>>1 )% (-hit);
			} else
				if(hit > 0){
					//命中補正
					Utils.rand(hit, 0);
				}

		// The single-target chance starts at 100 and is scaled as a percentage by enemy stat 2. It
		// gains 25 under enemy status 4 and loses the target's param 213. With a stat of 80 and
		// param 30, that is 80 + 25 - 30 = 75.
		hit= 100;
		hit = hit * gb.emy.gete_st_ud(emy_no, 2)/100;
	Utils.outprintln("hit:"+(int)gb.emy.gete_st_ud(emy_no, 2));
		if(gb.emy.gete_st(emy_no, 4) > 0){
			hit += 25;
		}

		if(!gb.isHit(hit-gb.party.getParam(select, 213),false)){p_dmg_type[select]=-2;}//選択回避
		else{p_dmg_type[select]=0;}

		}

	}

	//===================================
	//			バトル画面
	//===================================

	private int		no_shot;
	EfManager batef = new EfManager();	//攻撃時のダメージ借りる

	short[][]		pos;


	int				atk_bul;
	void drawwall(Graphics g){
		int add_dy = 0, id;
		if(wall_hp >0 && gb.getMd().mode != 121){
			if(gb.getMd(0).mode == 14 && p_dmg_type[ani_no] == 0){
				if(batef.maxcount > atk_dmg_cnt){
				// A six-frame shake: 0, 0, 0, -3, 3, -3.
				switch(atk_dmg_cnt%6){
				case 1: case 2: add_dy = 0; break;
				case 3: add_dy =-3; break;
				case 4: add_dy =3; 	break;
				case 5: add_dy =-3; break;
				case 0: add_dy =0; break;
				}}else{ add_dy = 0; }
			}
			id = gb.Wall.getNumParam(wall_id)[4];
			P_CrWrapper.drawImage(g, imgwall[id], 0, 140 + add_dy);
			// The right half is the same image flipped, mirroring the left half.
			cw.setFlipMode(g, 270);
			P_CrWrapper.drawImage(g, imgwall[id], 120, 140 + add_dy);
			cw.setFlipMode(g, 0);
		}
	}

	private int		t_pl;
	private int		dmg_type;
	private int p_no;
	byte[]			reload_flag;
	Image[]     	imgwall = new Image[4];
	LvData			lv;
	short			sel_wtype;//選択した武器の種類

	// タッチ
public int touchchk(int keySt) {
	final int POSX = 0, POSY = 20;
	int cur = -1;
	int		i;
	int		x = (int)P_Canv.getTouchX();
	int		y = (int)P_Canv.getTouchY();
	int wndpos[];
	if(Global.isCanvin(x, y)){
		switch(gb.getMd().mode){
		case 2:
			if(keySt == 0){
				wnd.getWndPos(50);
				// コマンド選択
				for(i = 0; i < 4; i ++){
					if(gb.isTouch(x,y,POSX+i*60,wnd.drawstr_pos[1],60, 20)){
						// fleeにカーソル
						if(i == 3){
							if(gb.party.getParam(p_no, 202) > 0){ cur = i; }
						}else{
							cur = i;
						}
					}
				}
				for(i = 0; i < 2; i ++){
					if(gb.isTouch(x,y,POSX+i*60,wnd.drawstr_pos[1]+POSY,60, 20))
					{ cur = i + 4; }
				}
				if(cur > -1){
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}

				boolean flag = false;
				// flag makes the first touched enemy win when sprites overlap.
				for(i = 0; i < gb.emy.emy_num; i ++){
					if(gb.isTouch(x,y,
							gb.emy.getSrcX(i,false), gb.emy.getSrcY(i,false),
							gb.emy.getimgW(i), gb.emy.getimgH(i)) && !flag){
						gb.go_touch = true;
						gb.touchin = false;
						select = i;
						flag = true;
						gb.getMd().setCur(0);
					}
				}
			}
			break;
		case 19:
		case 23:
			gb.touchin = true;
			break;
		case 40:
		case 41:
		case 104:
			switch(sel_wtype){
			case -10:
				gb.touchin = true;
				break;
			case -1:
				gb.touchin = true;
				break;
			case 10:
			case 11:
			case 20:{
				int[] p = wnd.getWndPos(68);

				for(i=0;i< gb.party.countBTMember(); i ++){
					if(gb.isTouch(x,y,pos[i][0], pos[i][1], p[2], p[3])){
						select = i;
						gb.touchin = true;
					}
				}
			}
				break;
			default:
				boolean flag = false;
				for(i = 0; i < gb.emy.emy_num; i ++){
					if(gb.isTouch(x,y,gb.emy.getSrcX(i,false),
							gb.emy.getSrcY(i,false), gb.emy.getimgW(i), gb.emy.getimgH(i)) && !flag){ select = i;
						gb.touchin = true;
						flag = true;
					}
				}
				break;
			}
			if(gb.getMd().mode == 104){
				wnd.getWndPos(50);
				// コマンド選択
				for(i = 0; i < 4; i ++){
					if(gb.isTouch(x,y,POSX+i*60,wnd.drawstr_pos[1],60, 20)){
						// fleeにカーソル
						if(i == 3){
							if(gb.party.getParam(p_no, 202) > 0){ cur = i; }
						}else{
							cur = i;
						}
					}
				}
				for (i = 0; i < 2; i++) {
					if (gb.isTouch(x, y, POSX + i * 60, wnd.drawstr_pos[1] + POSY, 60, 20)) {
						cur = i + 4;
					}
				}
				if (cur > -1) {
					changeMode(2, true);
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
			}
			break;
		case 100:
		case 101:
			wndpos = wnd.getWndPos(58);

			for (i = 0; i < gb.getMd().viewMax; i++) {
				if(gb.isTouch(x, y, wnd.fillrectpos[0],
						wndpos[1] + wnd.conf[0] * i, wnd.fillrectpos[2] - 36, wnd.conf[0])){
					cur = i;
				}
			}
			if (cur > -1) {
				gb.getMd().cur[0] = cur;
				// Holding the top or bottom row for more than 5 frames scrolls the list one line.
				// Touching a middle row resets the wait.
				if (cur == 0) {
					gb.go_touch_wait ++;
					if (gb.go_touch_wait > 5 && gb.getMd().getCur() > 0) {
						gb.getMd().cur[1] --;
					}
				} else if (cur == gb.getMd().viewMax - 1) {
					gb.go_touch_wait ++;
					if (gb.go_touch_wait > 5 && gb.getMd().getCur() < gb.getMd().maxCur - 1) {
						gb.getMd().cur[1] ++;
					}
				} else {
					gb.go_touch_wait = 0;
				}
				gb.touchin = true;
			}
			break;
		case 106:

			gb.go_touch_ex = -1;
			if (gb.isTouch(x, y, 16, 193, 86, 32)) {
				gb.go_touch_ex = 1;
			} else if (gb.isTouch(x, y, 141, 193, 86, 32)) {
				gb.go_touch_ex = 2;
			}
			break;
		}

	}

	if (gb.go_touch_ex != -1 && P_Canv.isTouchOff()) {
		switch (gb.getMd().mode) {
		case 106:
			// On release, the chosen button becomes 11 or 12 to mark a completed tap. Other modes
			// drop it.
			gb.go_touch_ex += 10;
			break;
		}
		if (gb.getMd().mode != 106) {
			gb.go_touch_ex = -1;
		}
	}

	// Releasing the touch turns the pending touchin into a go_touch confirm.
	if (gb.touchin && P_Canv.isTouchOff()) {
		gb.touchin = false;
		gb.go_touch = true;
	}

	return keySt;
}
}
