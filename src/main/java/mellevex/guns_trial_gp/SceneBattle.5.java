package mellevex.guns_trial_gp;

// Battle scene: draws the battle screen's command menu, messages, level-up and item/magic lists,
// and trophy results. drawPlayer(Graphics, int, int, int) is declared elsewhere in this class.
class SceneBattle extends Scene {

	short select_cur=0;
	private int select;
	Image himg;
	Image[] imgNum = new Image[6];
	Image[] imgAtk = new Image[4];
	Image[] imgGUI = new Image[12];

	int atk_dmg_cnt = 0;
	byte p_atk_dir = -1;
	byte p_anim_dmg = 0;
	byte p_anim_dmg_max = 5;
	byte emy_no = -1;
	/**
	 * These are sized by the battle member count when the scene is constructed.
	 */
	int [] p_dmg = new int[gb.party.countBTMember()];
	byte [] p_dmg_type = new byte[gb.party.countBTMember()];
	private int dmg_type;
	int ani_no = 0;
	int skill = 0;
	int chouken_id = -1;
	EfManager batef = new EfManager();
	short[][] pos;
	private int p_no;


	byte counter_type;
	int e_atk;
	private byte tu_no;
	private byte tuto_no;
	byte[] ex_param;
	byte ex_talk;
	byte ex_talk_type;
	byte e_stup;
	short lvup_param[];
	int lv_up_no;
	byte[] reload_flag;
	byte bad_st;
	byte first_pt;
	short[] trophy;
	boolean[] trophy_flag;

	public void drawMenu(Graphics g){
		int wcolor=P_CrWrapper.getColorOfRGB(255, 255, 255);
		int add_dx[] = new int [gb.party.countBTMember()];
		int add_dy[] = new int [gb.party.countBTMember()];
		int cur[]=new int[3];
		int i;
		for(i=0;i<cur.length;i++)
			cur[i]=gb.getMd(i).getCur();
		//メッセージ窓枠
		g.setColor(wcolor);
		wnd.draw(g,49);

		// Only member ani_no shakes, only in mode 14 and only for damage type 0. The offset arrays
		// are rebuilt on each call, so every other member draws unshifted.
		if (gb.getMd(0).mode == 14 && p_dmg_type[ani_no] == 0) {
			if (batef.maxcount > atk_dmg_cnt) {
				//震え
				switch (atk_dmg_cnt % 6) {
					case 0:
						add_dx[ani_no] = -3;
						break;
					case 1:
						add_dx[ani_no] = 3;
						break;
					case 2:
						add_dx[ani_no] = -3;
						add_dy[ani_no] = -3;
						break;
					case 3:
						add_dx[ani_no] = 3;
						add_dy[ani_no] = 3;
						break;
					case 4:
						add_dx[ani_no] = 3;
						add_dy[ani_no] = -3;
						break;
					case 5:
						add_dx[ani_no] = -3;
						add_dy[ani_no] = 3;
						break;
				}
			} else {
				// Only x needs resetting, because add_dy is freshly zeroed each call.
				add_dx[ani_no] = 0;
			}
		}
		for(i=0;i<gb.party.countBTMember();i++)
			drawPlayer(g, i, add_dx[i], add_dy[i]);

		//コマンド選択
		if (gb.getMd(0).mode == 2 && gb.getMd().mode != 121) {
			wnd.draw(g, 50);
			P_CrWrapper.drawImage(g, imgGUI[4], 0, wnd.drawstr_pos[1], 0, 0, 240, 20);
			P_CrWrapper.drawImage(g, imgGUI[4], 60, wnd.drawstr_pos[1]+20, 60, 20, 60, 20);
			// When param 202 is zero or less, the top-right cell is overdrawn with an alternate
			// tile from the sheet's second row.
			if (gb.party.getParam(p_no, 202) <= 0)
				P_CrWrapper.drawImage(g, imgGUI[4], 180, wnd.drawstr_pos[1], 180, 20, 60, 20);
			// The reload tile replaces the first cell only while the flag is set and bullets
			// remain.
			if (reload_flag[p_no] == 1 && sd.bullet > 0)
				P_CrWrapper.drawImage(g, imgGUI[4], 0, wnd.drawstr_pos[1], 120, 20, 60, 20);
			// The weapon's param 111 is treated as a percentage of the 60 px meter, so 50 gives 30
			// px. Values above 100 are capped so the bar never overflows its cell.
			int meter_w = gb.party.getWeapon(p_no, 0).getParam(111) * 60 / 100;
			if (meter_w > 60)
				meter_w = 60;
			P_CrWrapper.drawImage(g, imgGUI[4], 0, wnd.drawstr_pos[1]+20, 0, 20, 60, 20);
			if (meter_w == 60) {
				//満タン時は点滅
				int fp = Global.tick % 20;
				if (fp <= 10)
					fp *= 25;
				else
					fp = 250 - (fp - 10) * 25;
				imgGUI[9].setAlpha(fp);
				P_CrWrapper.drawImage(g, imgGUI[9], 0, wnd.drawstr_pos[1]+20);
			} else {
				imgGUI[9].setAlpha(255);
				P_CrWrapper.drawImage(g, imgGUI[9], 0, wnd.drawstr_pos[1]+20, 0, 0, meter_w, 20);
				P_CrWrapper.drawImage(g, imgGUI[10], 0, wnd.drawstr_pos[1]+20, 0, 20, 60, 20);
			}
			// Command cells form a grid 4 wide, 60 px by 20 px. Cursor 5 maps to column 1, row 1,
			// which is drawn at x 60, y +20.
			int dx_cur = gb.getMd(0).getCur() % 4;
			int dy_cur = gb.getMd(0).getCur() / 4;
			if (gb.getMd().mode == 2 && !gb.touchin) {
				P_CrWrapper.drawImage(g, imgGUI[11], dx_cur*60, wnd.drawstr_pos[1]+dy_cur*20);
			} else if (gb.getMd(0).getCur() == 4 && meter_w < 60) {
				P_CrWrapper.drawImage(g, imgGUI[8], 0, wnd.drawstr_pos[1]+20, 180, 20, 60, 20);
				P_CrWrapper.drawImage(g, imgGUI[8], 0, wnd.drawstr_pos[1]+20, 0, 20, 60, 20);
				imgGUI[9].setAlpha(255);
				P_CrWrapper.drawImage(g, imgGUI[9], 0, wnd.drawstr_pos[1]+20, 0, 0, meter_w, 20);
			} else if (gb.getMd(0).getCur() == 0 && reload_flag[p_no] == 1) {
				if (sd.bullet > 0)
					P_CrWrapper.drawImage(g, imgGUI[8], 0, wnd.drawstr_pos[1], 120, 20, 60, 20);
			} else {
				P_CrWrapper.drawImage(g, imgGUI[8], dx_cur*60, wnd.drawstr_pos[1]+dy_cur*20,
						dx_cur*60, dy_cur*20, 60, 20);
			}
		}
		
		// ly chooses the menu layer: 0 for this message switch, 1 for the list switch below.
		int dx,dy;
		int ly=0;
		int pos[];
		switch (gb.getMd(ly).mode) {
			case 1:{
				wnd.draw(g, 41);
				break;
			}
			case 12:{	//敵攻撃時
				String word = mst.getName(e_atk);
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, word, pos[1] + wnd.conf[0] * 1, wcolor);
				break;
			}
			case 7:{	//逃走失敗
				pos = wnd.draw(g, 51);
				if(gb.bt_esc_f == 0) {
					wnd.drawStringCenter(g, "逃げられない！", pos[1] + wnd.conf[0], wcolor);
				} else {
					wnd.drawStringCenter(g, "逃走失敗！", pos[1] + 14, wcolor);
				}
				break;
			}
			case 15:{	//全滅
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, "全滅した……", pos[1] + wnd.conf[0] * 1, wcolor);
				break;
			}
			case 19:{
				pos = wnd.draw(g, 51);
				String word="";
				word = gb.party.getMemberName(lv_up_no)+"は、レベルアップした！";
				wnd.drawStringCenter(g, word, pos[1] + wnd.conf[0], wcolor);
				pos = wnd.draw(g, 42);
				int x, y;
				x = pos[0] + 3;
				y = pos[1];
				int color;
				word = ""+gb.party.getParam(lv_up_no, 100);
				P_CrWrapper.drawString(g, "Lv", x, y+wnd.conf[0]*1, wcolor);
				// Right-aligns the number at 6 px per character. "12" starts at x+48 and ends at
				// x+60.
				P_CrWrapper.drawString(g, word, x+48+12-word.length()*6, y+wnd.conf[0]*1, wcolor);
				color = P_CrWrapper.getColorOfRGB(255, 255, 0);
				P_CrWrapper.drawString(g, "+1", x+72+12, y+wnd.conf[0]*1, color);
				String[] p_st_msg = new String[]{"HP　","MP　","力　","体力","素早","精神"};
				int[][]p_pm=new int[2][];
				// Param IDs are listed in label order, so 208 comes before 207. Reorder the
				// labels, current values and gains together or the rows will mismatch.
				p_pm[0]=new int[]{//現在値
					gb.party.getParam(lv_up_no, 201),
					gb.party.getParam(lv_up_no, 202),
					gb.party.getParam(lv_up_no, 205),
					gb.party.getParam(lv_up_no, 206),
					gb.party.getParam(lv_up_no, 208),
					gb.party.getParam(lv_up_no, 207),
				};
				// Gains read lvup_param slots 3 and 5 through 9. Slot 4 is not shown.
				p_pm[1]=new int[]{//上昇値
					lvup_param[3],
					lvup_param[5],
					lvup_param[6],
					lvup_param[7],
					lvup_param[8],
					lvup_param[9],
				};
				// The loop starts at -1 so the separators also cover the Lv row at row 1. Stat
				// rows start at row 2.
				for(i=-1;i<p_st_msg.length;i++){
					P_CrWrapper.drawString(g, "：", x+33, y+wnd.conf[0]*(i+2), wcolor);
					P_CrWrapper.drawString(g, "(", x+63+12, y+wnd.conf[0]*(i+2), wcolor);
					P_CrWrapper.drawString(g, ")", x+72+24+12, y+wnd.conf[0]*(i+2), wcolor);
				}
				for(i=0;i<p_st_msg.length;i++){
					word = ""+p_pm[0][i];
					P_CrWrapper.drawString(g, p_st_msg[i], x, y+wnd.conf[0]*(i+2), wcolor);
					P_CrWrapper.drawString(g, word, x+48+12+12-word.length()*6, y+wnd.conf[0]*(i+2), wcolor);
					if(p_pm[1][i]>0)
						color = P_CrWrapper.getColorOfRGB(255, 255, 0);
					else
						color = wcolor;
					P_CrWrapper.drawString(g, "+" + p_pm[1][i], x+72+12, y+wnd.conf[0]*(i+2), color);
				}
				break;
			}
			case 23:{
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, gb.party.getMemberName(lv_up_no)+"の武器レベルが上がった！", pos[1]+wnd.conf[0], wcolor);
				break;
			}
			case 9:	{	//敵ダメージ
				// The hit effect is skipped for a heal unless poison applies, and also when the
				// chosen enemy's damage type is 2.
				if(!gb.emy.heal_flag||gb.emy.doku_flag){
					if(emy_no<=-1||gb.emy.getdmgtype(emy_no)!=2)
						if (this.ex_param[2] >= 0) {
							if (this.ex_param[1] == 1) {
								gb.emy.drawDmgEff(g, imgAtk, atk_dmg_cnt, dmg_type);
							} else
								gb.emy.drawExatk(g,imgAtk, atk_dmg_cnt, this.ex_param[2], this.select);
						} else {
							gb.emy.drawDmgEff(g,imgAtk, atk_dmg_cnt, dmg_type);
						}
				}
				p_anim_dmg++;
				int dmg_max = 0;
				if(gb.emy.dmg_flag)
					dmg_max=p_anim_dmg_max;

				// Damage numbers wait p_anim_dmg_max frames when dmg_flag is set, and otherwise
				// show from frame 1.
				if (atk_dmg_cnt > dmg_max+0) {

					int add_y = 0, add_y2 = 0;

					int eff_dmg=0;
					gb.emy.drawDmg(g,imgNum, add_y, add_y2, eff_dmg);
				}
				// Type 3 has no case, so the window is drawn with an empty line.
				if(ex_talk>=2){
					pos = wnd.draw(g, 51);
					String name="";
					switch (ex_talk_type) {
					case 0:
						name="次の行動までが早くなる";
						break;
					case 1:
						name="敵の行動をキャンセル";
						break;
					case 2:
						name="敵の命中率をダウン";
						break;
					case 4:
						name="敵にやけどの効果";
						break;
					case 5:
						name="敵に出血の効果";
						break;
					case 6:
						name="敵に麻痺の効果";
						break;
					}
					P_CrWrapper.drawString(g, ""+name, pos[0],
							pos[1] + wnd.conf[0], wcolor);
				}
				break;
			}
			case 14:{
				// Player damage shows from frame 6. Frame 6 is raised 4 px, and frames 6 and 7 use
				// the emphasised style.
				if (atk_dmg_cnt > 5) {
					int add_y = 0;
					if (atk_dmg_cnt == 6)
						add_y = -4;
					// This reads the field pos, not the local array declared above.
					dx = this.pos[ani_no][0];
					dy = this.pos[ani_no][1] + 40;
					int eff_dmg=0;
					if (atk_dmg_cnt < 5 + 3) 
						eff_dmg = 1;
					// A value of -2 shows the miss image. Types 0 and 2 show the number, and any
					// other type shows nothing.
					if(p_dmg_type[ani_no]==-2){	//ミス
						P_CrWrapper.drawImage(g, imgNum[3], dx, dy + add_y);
					} else if(p_dmg_type[ani_no]==0||p_dmg_type[ani_no]==2){
						gb.drawNum(g, imgNum[0], p_dmg[ani_no], dx, dy + add_y, eff_dmg, 7);
					}
				}
				break;
			}
			case 17:{	//勝利
				pos = wnd.draw(g, 51);
				if(Global.sq_db.mb_id!=-1){
					wnd.drawStringCenter(g, "賞金首を討伐した！", pos[1] + wnd.conf[0], wcolor);
				}else{
					wnd.drawStringCenter(g, "敵をすべて倒した！", pos[1] + wnd.conf[0], wcolor);
				}
				break;
			}
			case 27:{
				pos = wnd.draw(g, 51);
				if(e_stup==0)wnd.drawStringCenter(g, "敵の攻撃力がアップした！", pos[1]+wnd.conf[0], wcolor);
				else if(e_stup==1)wnd.drawStringCenter(g, "敵の防御力がアップした！", pos[1]+wnd.conf[0], wcolor);
				else if(e_stup==3)wnd.drawStringCenter(g, "敵の素早さがアップした！", pos[1]+wnd.conf[0], wcolor);
				else if(e_stup==-1)wnd.drawStringCenter(g, "敵の全能力がアップした！", pos[1]+wnd.conf[0], wcolor);
				break;
			}
			case 60:{	//状態異常(味方)
				pos = wnd.draw(g, 51);
				switch (bad_st) {
				case 1:
					wnd.drawStringCenter(g, gb.party.getMemberName(p_no)+"はしびれている！！", pos[1]+wnd.conf[0], wcolor);
					break;
				case 2:
					wnd.drawStringCenter(g, gb.party.getMemberName(p_no)+"は眠っている！！", pos[1]+wnd.conf[0], wcolor);
					break;
				}
				break;
			}
			case 61:{	//状態異常(敵)
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, gb.emy.getname(emy_no)+"はしびれている！！", pos[1]+wnd.conf[0], wcolor);
				break;
			}
			case 62:{	//先制攻撃
				// Values of 4 and above draw nothing. Values 0 and 3 draw the window without text.
				if(first_pt<4){
					pos = wnd.draw(g, 51);
					switch(first_pt){
					case 1:
						wnd.drawStringCenter(g, "先制攻撃！！", pos[1]+wnd.conf[0], wcolor);
						break;
					case 2:
						wnd.drawStringCenter(g, "不意打ちだ！！", pos[1]+wnd.conf[0], wcolor);
						break;
					case -1:
						wnd.drawStringCenter(g, "ﾀﾞﾝｼﾞｮﾝのﾇｼが追いかけてきた！！", pos[1]+wnd.conf[0], wcolor);
						break;
					}
				}
				break;
			}
			case 42:{	//リロード中
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, "リロード", pos[1]+wnd.conf[0], wcolor);
				break;
			}
			case 43:{
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, gb.party.getMemberName(p_no)+"は武器を持ち替えた！！", pos[1]+wnd.conf[0], wcolor);
				break;
			}
		}


		{
			ly=1;
			switch (gb.getMd(ly).mode) {
				case 100: {	//道具リスト
					wnd.m_wtype=1;
					pos= wnd.draw(g,46);
					P_CrWrapper.drawString(g, "アイテムリスト", pos[0]+5*2, pos[1]+wnd.conf[0], wcolor);

					wnd.m_wtype=1;
					pos=wnd.draw(g,58);
					g.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
					{
						gb.party.getIdx(p_no);
						int id;
						int color;
						String name;
						int viewCount = 0;

						// cur[1] is the first visible index and at most viewMax rows are drawn.
						// cur[0] is the highlighted row within the view.
						for (i = gb.getMd(1).cur[1]; i < gb.getMd(1).maxCur && viewCount<gb.getMd(1).viewMax; i++, viewCount++) {
							id = sd.item.getID(i);
							short[] param = mst.getNumParam(id);
							name = mst.getName(id);
							sd.item.getNum(i);
							gb.getIcon(id);
							// Items are gray unless they are consumable and usable by this member.
							if (gb.isShoumou(id) && gb.isUse(id, 1, param, 0, p_no)) {
								color = wcolor;
							} else {
								color = P_CrWrapper.getColorOfRGB(128, 128, 128);
							}
							P_CrWrapper.drawString(g, name, pos[0] + 5*2 + 13, pos[1] + wnd.conf[0] * (viewCount+1), color);
						}
						gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2+
								wnd.conf[0]*gb.getMd(1).cur[0],
								wnd.fillrectpos[2], wnd.conf[0], ly);
						
						dx=pos[0]+5*2+195;
						// The up arrow appears when scrolled down. The flipped arrow appears when
						// entries remain below the view.
						if(gb.getMd(1).cur[1]>0)
							P_CrWrapper.drawImage(g, gb.imgRes[1], dx, pos[1] + 5);
						if(gb.getMd(1).cur[1]+gb.getMd(1).viewMax<gb.getMd(1).maxCur){
							// Flip mode must be reset to 0 afterwards, or later images would draw
							// rotated.
							cw.setFlipMode(g, 180);
							P_CrWrapper.drawImage(g, gb.imgRes[1],
								dx,
								pos[1] + gb.getMd(1).viewMax * wnd.conf[0] - 12 + 5
								);
							cw.setFlipMode(g, 0);
						}
						color = P_CrWrapper.getColorOfRGB(219, 135, 61);
						i=sd.item.count();
						P_CrWrapper.drawString(g, "["+Utils.padStr(i,2,' ')+"/60]",
								pos[0]+173,	pos[1]+wnd.conf[0]*8, color);
					}
					if (gb.getMd(1).maxCur > 0) {
						// This uses the cursor captured at the start of the method, not a fresh
						// read.
						int id = sd.item.getID(cur[1]);
						pos = wnd.draw(g, 44);
						P_CrWrapper.drawString(g, "（↑↓:道具選択）", pos[0] + 120, pos[1]+6 + wnd.conf[0] * 4, wcolor);
						if (id>0) {
							String[] dt = mst.getDetail(id);
							if (dt != null) {
								for (i = 0; i < dt.length; i++) {
									P_CrWrapper.drawString(g, dt[i], pos[0] + 5 * 2, pos[1] + wnd.conf[0]*(i+1), wcolor);
								}
							}
						}
					}
					break;
				}
				case 101:	//魔法リスト
				{

					wnd.m_wtype=1;
					pos= wnd.draw(g,46);
					P_CrWrapper.drawString(g, "魔法リスト", pos[0]+5*2, pos[1]+wnd.conf[0]*1, wcolor);

					P_CrWrapper.drawString(g, gb.party.getMemberName(p_no), pos[0]+12+i*75, pos[1]+wnd.conf[0]*1, P_CrWrapper.getColorOfRGB(128, 128, 128));

					wnd.m_wtype=1;
					pos=wnd.draw(g, 58);

					int id;
					int color;
					String name;
					int viewCount = 0;
					for (i = gb.getMd(1).cur[1]; i < gb.getMd(1).maxCur && viewCount<gb.getMd(1).viewMax; i++, viewCount++) {
						id = sd.magic.getID(i);
						short[] param = mst.getNumParam(id);
						name = mst.getName(id);
						mst.getNo(id);
						int shouhi=param[7];
						// A spell is gray when the member's param 204 minus the cost in param[7]
						// would go below zero. For example, 10 against a cost of 12 shows gray.
						if (gb.isUse(id, 1, param, 0, p_no) && gb.party.getParam(p_no,204) - shouhi>=0) {
							color = wcolor;
						} else {
							color = P_CrWrapper.getColorOfRGB(128, 128, 128);
						}
						P_CrWrapper.drawString(g, name, pos[0] + 22, pos[1] + wnd.conf[0] * (viewCount+1), color);
						P_CrWrapper.drawString(g, "消費MP:"+param[7], pos[0] + 22+95, pos[1] + wnd.conf[0] * (viewCount+1), color);
					}
					gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2+
							wnd.conf[0]*gb.getMd(1).cur[0],
							wnd.fillrectpos[2], wnd.conf[0], ly);
					
					dx=pos[0]+5*2+195;
					if(gb.getMd(1).cur[1]>0)
						P_CrWrapper.drawImage(g, gb.imgRes[1], dx, pos[1] + 2);
					if(gb.getMd(1).cur[1]+gb.getMd(1).viewMax<gb.getMd(1).maxCur){
						cw.setFlipMode(g, 180);
						P_CrWrapper.drawImage(g, gb.imgRes[1],
								dx,
								pos[1]+gb.getMd(1).viewMax*wnd.conf[0]-6
								);
						cw.setFlipMode(g, 0);
					}
					pos = wnd.draw(g, 44);
					id = sd.magic.getID(gb.getMd(ly).getCur());
					// An ID of -1 means the member has no spell at this cursor.
					if (id == -1) {
						P_CrWrapper.drawString(g, "魔法がありません", pos[0], pos[1] + wnd.conf[0], wcolor);
					} else {
						String[] dt = mst.getDetail(id);
						if (dt != null) {
							mst.getNo(id);
							mst.getNumParam(id);
							for (i = 0; i < dt.length; i++) {
								P_CrWrapper.drawString(g, dt[i], pos[0], pos[1] + wnd.conf[0]*(i+1), wcolor);
							}
						}
					}
					P_CrWrapper.drawString(g, "（↑↓:魔法選択）", pos[0], pos[1]+5 + wnd.conf[0] * 4, wcolor);
					break;
				}
				case 102:{
					int j=0;
					// Window height is the count of non-empty trophies plus 4 rows: a header and
					// three reward lines. Two trophies give 6 rows.
					for(i=0;i<trophy.length;i++)if(trophy[i]>0)j++;
					pos = wnd.drawH(g,47,0,0,wnd.conf[0]*(j+4));
					
					// Money is scaled by the percentage in money_acc and truncated by integer
					// division. For example, 200 at 150 gives 300.
					int money = gb.emy.getMoney() * gb.money_acc / 100;
					P_CrWrapper.drawString(g, "経験値："+gb.emy.getEx(), pos[0], pos[1] + wnd.conf[0]*1, wcolor);
					P_CrWrapper.drawString(g, "お金　："+money, pos[0], pos[1] + wnd.conf[0]*2, wcolor);
					P_CrWrapper.drawString(g, "弾丸："+gb.emy.getbullet(), pos[0], pos[1] + wnd.conf[0]*3, wcolor);
					for(i=0;i<trophy.length;i++){
						if(trophy[i]>0){
							String strTrophy = mst.getName(trophy[i]);
							// A false flag means the item could not be stored, so a red
							// inventory-full line replaces the trophy name.
							if (trophy_flag[i]==true) {
								P_CrWrapper.drawString(g, "戦利品："+strTrophy, pos[0],pos[1] + wnd.conf[0]*(i+4), wcolor);
							} else {
								P_CrWrapper.drawString(g, "所持品がいっぱいです",pos[0], pos[1] + wnd.conf[0]*(i+4),P_CrWrapper.getColorOfRGB(255, 0, 0));
							}
						}
					}
					break;
				}
				case 106:{
					// A half-transparent black layer covers the 240 by 240 screen behind the
					// tutorial image.
					g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0), 128);
					g.fillRect(0, 0, 240, 240);
					g.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
					P_CrWrapper.drawImage(g, himg,
							10,
							10);
					if (gb.go_touch_ex == 1 && tuto_no > 0) {
						P_CrWrapper.drawImage(g, gb.imgRes[13],
								13,
								193);
					} else if (gb.go_touch_ex == 2) {
						// The next-page button is chosen by whether an image named for the
						// following tutorial page exists.
						if (P_CrWrapper.getImage("t" + tu_no + "_" + (tuto_no + 1)) != null)
							P_CrWrapper.drawImage(g, gb.imgRes[12],
									141,
									193);
						else
							P_CrWrapper.drawImage(g, gb.imgRes[14],
									141,
									193);
					}
					break;
				}
			}
		}

		{
			//行動のやること　説明文
			String msg = "";
			int addx=5;
			switch (gb.getMd(0).mode) {
			case 3:
			case 4:{
				if(skill!=-1){
					msg = mst.getName(skill);
				}
				break;
			}
			case 6:
			{
				msg = mst.getName(select_cur);
				break;
			}
			case 8:
			{
				String[] cmd = {
						"上段斬り",
						"下段斬り",
						"中段斬り"
				};
				if(p_atk_dir>-1){
					if (chouken_id > 0) {
						msg = mst.getName(chouken_id);
						addx-=60;
					}else
						msg = cmd[p_atk_dir-1];
				}
				// Counter attacks are labelled by prefixing the attack name.
				if(counter_type==2){
					msg="カウンター："+msg;
				}
				break;
			}

			}
			if(msg!=""){
				pos=wnd.draw(g,51);
				wnd.drawStringCenter(g, msg,
						pos[1] + wnd.conf[0]*1, wcolor);
			}
		}
	}
}
