package mellevex.guns_trial_gp;

class SceneBattle extends Scene {
	private static final String[] menu_map = {"スキル","道具","逃走"};

	/**
	 * Sized from the battle member count when the scene is created.
	 */
	int[] p_dmg = new int[gb.party.countBTMember()]; 	//味方プレイヤーのダメージ量
	byte p_anim_dmg_max = 5;
	int atk_cnt = 0; //攻撃アニメのカウント

	short cutin_cnt;

	Image himg;
	boolean choken = false;
	int wait = 0;
	short[] at_gage = new short[gb.party.countBTMember() + 3];

	byte emy_no = -1;
	private int p_no;
	private int atk_skill;

	private boolean konran_flag;

	byte[] p_dmg_type = new byte[gb.party.countBTMember()];	//味方プレイヤーのダメージ種類
	int ani_no = 0;					//アニメーション用行動グループ

	private int t_pl;
	int e_atk_hosei2 = 100;
	int e_atk_hosei = 0;

	private byte[] def_flag;
	byte counter_eno = -1;
	private int select;
	boolean bst_f = false;
	byte pcomand = -1; //行動指令

	LvData lv;
	byte ex_atk;
	EfManager batef = new EfManager();

	byte bad_st_dmg; //攻撃対象の状態による攻撃ダメージ変化
	int bad_at_gage; //攻撃対象の状態による攻撃待ち


	int lv_up_no;
	short[] lvup_param;

	//防御
	int wall_hp; //防壁用HP
	int wall_id;  //障害物ID


	int skill_eff; //スキル効果種類

	//消費
	int atk_bul; 	//アタック消費弾数
	private int no_shot;
	private int dmg_type;

	private boolean ishit; //当たり判定

	private byte tu_no; //チュートリアル区分
	private byte tuto_no; //チュートリアル区分

	byte[] ex_param;
	byte ex_talk;	//戦闘外会話
	byte ex_talk_type;//戦闘外会話種類
	int skill_mn_cur;


	boolean auto;





	@Override
	void changeMode(int mode,boolean reset,int se) {
		Utils.outprintln(""+mode,this);
		int maxCur = 0;
		String[] softKey = {"",""};
		int viewMax = -1;
		boolean lr = false;
		super.changeMode(mode, reset,se);
		bst_f = false;
		switch(mode){
		case 1:
		case 100:
		case 101:

			softKey[1] = "閉";
			break;
		}

		softKey[0] = "";
		if(mode != 100 && mode != 104 &&
			mode != 40 && mode != 101 && mode != 41 &&
			mode != 2 &&mode != 0){
			if(auto){
				softKey[0] = "解除";
			}else{
				softKey[0] = "AUTO";
			}
		}
		if(mode >= 13 && mode <= 15){
			softKey[0] = "";
			if(mode != 100 && mode != 104 &&
				mode != 40 && mode != 101 && mode != 41 &&
				mode != 2 &&mode != 0){
				if(auto){
					softKey[0] = "解除";
				}else{
					softKey[0] = "AUTO";
				}
			}
		}

		switch(mode){
		case 0:
			if(auto){
				softKey[0] = "解除";
			}else{
				softKey[0] = "AUTO";
			}
			if(t_pl >  -1){
				// The acting member pays 100 gauge. A pending status adjustment is applied once
				// and then cleared.
				at_gage[t_pl] -= 100;
				if(bad_at_gage != 0){
					at_gage[t_pl] = (short) (at_gage[t_pl] + bad_at_gage);
					bad_at_gage = 0;
				}
			}
			break;
		case 1:
			maxCur = menu_map.length;
			break;
		case 2:
			if(!choken){
				if(auto){
					softKey[0] = "解除";
				}else{
					softKey[0] = "AUTO";
				}
			}
			softKey[1] = "";
			// The sub-weapon key shows only when weapon slot 1 has param 206 above 0.
			if(gb.party.getWeapon(p_no, 1).getParam(206) > 0){
				softKey[1] = "サブ";
			}
			pcomand = 0;
			gb.getMd().setProcType(false,1);
			maxCur = 5;
			break;
		case 3:
			cutin_cnt = 0;
			break;
		case 4:
			atk_cnt = 0;
			break;
		case 122:
			// This mode flags the out-of-battle talk, then resolves the attack as mode 8 does.
			ex_talk = 1;
			// fall through
		case 8:
			ex_param[2] = -1; //継続選択リセット
			if(!konran_flag){
				// Damage is calculated before procbut_hit, so isHit reflects this shot.
				gb.emy.calcDmg(0, (byte) -1, gb.p_st_ud[p_no], p_no, atk_skill,no_shot);
				ishit = false;
				//タイプ別追加効果
				if(atk_skill == 1){
					ex_talk_type = (byte)gb.party.getWeapon(p_no,0).getWtype();
					switch(gb.party.getWeapon(p_no,0).getWtype()){
					case 0:
						at_gage[p_no] += gb.party.getWlv(p_no);
						break;
					case 1:
						for(int i=0;i<gb.emy.emy_num;i++){
							// Enemy gauge slots follow the party slots. Each one is overwritten,
							// not added to.
							at_gage[gb.party.countBTMember() + i] = (short) -(8 * ex_atk);
						}
						dmg_type = 1;
						break;
					case 2:
						gb.emy.e_st_udset((byte)select, (short)2, (short)3, (short)-(4 * ex_atk));
						break;
					case 3:
						dmg_type = 2;
						break;
					}
				}

				//当たり判定
				gb.emy.procbut_hit();
				ishit = gb.emy.isHit();



				//通常攻撃
				atk_bul --;
				//エフェクトと表示
				if(no_shot == 1){
					batef.setEfdeta(200);
				}else{
					short[] param = mst.getNumParam(gb.party.getWeapon(p_no,0).getParam(206));
					// A param[24] of 0 means the effect follows the weapon type plus one.
					if(param[24] == 0){
						batef.setEfdeta(gb.party.getWeapon(p_no,0).getWtype() + 1);
					}else{
						batef.setEfdeta(param[24]);
					}

					if(param[0] == 5300){
						dmg_type = 0;
					}

					//命中した敵に状態異常を付与
					if(atk_skill == 1){
						switch(gb.party.getWeapon(p_no,0).getWtype()){
						case 3:
							switch(param[0]){
							case 5301:
								ex_talk_type = 4;
								for(int i=0;i<gb.emy.emy_num;i++){
									if(gb.emy.isHit(i)){
										gb.emy.e_st_set(i, (short)2,(short) 3);
									}
								}
								break;
							case 5302:
								ex_talk_type = 5;
								for(int i=0;i<gb.emy.emy_num;i++){
									if(gb.emy.isHit(i)){
										gb.emy.e_st_set(i, (short)1,(short) 3);
									}
								}
								break;
							case 5303:
								ex_talk_type = 6;
								for(int i=0;i<gb.emy.emy_num;i++){
									if(gb.emy.isHit(i)){
										gb.emy.e_st_set(i, (short)3,(short) 3);
									}
								}
								break;
							}
							break;
						}
					}
				}
			}
			counter_eno = -1;
			break;
		case 9:
			p_anim_dmg_max = 5;
			break;
		case 12:
			Utils.outprintln("ch:mode:"+gb.getMd().mode);

			break;
		case 13:
			atk_cnt = 0;
			Utils.outprintln("atk_cnt:"+atk_cnt);
			Utils.outprintln("draw:"+batef.drawflag);
			break;
		case 14:
			if(skill_eff != 3){
				if(p_dmg_type[ani_no] == 0){
					if(bad_st_dmg == 0){
						//敵の攻撃ダメージ計算
						short[] e_param = mst.getNumParam((byte)7,gb.emy.getno(emy_no));
						int hosei = Utils.rand(5, -2);
						Utils.outprintln("p_dmg_hosei[" + ani_no+"]="+hosei);
						Utils.outprintln("p_dmg_atk[" + ani_no+"]="+
								(e_param[7] * (gb.emy.gete_st_ud(emy_no, 0) + hosei) / 100 + e_atk_hosei
										));
						Utils.outprintln("p_dmg_def[" + ani_no+"]="+
								(gb.party.getParam(ani_no, 211) + sd.add_param[1]) * gb.p_st_ud[ani_no][1][0] / 100
								);
						// Damage is the enemy's param[7] scaled by gete_st_ud percent plus a
						// random offset, plus e_atk_hosei, minus defense scaled by p_st_ud
						// percent. Example: 200 * 100 / 100 + 0 - (50 + 10) * 100 / 100 = 140;
						// e_atk_hosei2 of 100 keeps 140, and defending halves it to 70.
						p_dmg[ani_no] = e_param[7] * (gb.emy.gete_st_ud(emy_no, 0) + hosei) / 100 + e_atk_hosei
								- (gb.party.getParam(ani_no, 211) + sd.add_param[1]) * gb.p_st_ud[ani_no][1][0] / 100;

						Utils.outprintln("p_dmg0[" + ani_no+"]="+p_dmg[ani_no]);
						p_dmg[ani_no] = p_dmg[ani_no] * e_atk_hosei2 / 100;
						Utils.outprintln("p_dmg1[" + ani_no+"]="+p_dmg[ani_no]);

						if(def_flag[ani_no] == 1){
							p_dmg[ani_no] = p_dmg[ani_no] * 50 / 100;
						}

						//壁あるなし
						if(wall_hp > 0){
							short[] param = gb.Wall.getNumParam(wall_id);

							int wall_dmg = p_dmg[ani_no] / 500;
							if(wall_dmg < 1){
								wall_dmg = 1;
							}

							wall_hp -= wall_dmg;
							p_dmg[ani_no] = p_dmg[ani_no] * (100 - param[3]) / 100;
							//wall_id修正
							for(int i=0;i<gb.Wall.param_tb.length;i++){
								param = gb.Wall.getNumParam(i);
								if(param[1] < wall_hp){
									Utils.outprintln("wall_id["+i+"]:"+wall_id);

									wall_id = param[0];
									break;
								}
							}
							Utils.outprintln("wall="+param[3]);
							Utils.outprintln("wall_id:"+wall_id);
						}

						// Integer math goes to zero or below when defense beats attack, so a
						// landed hit always deals at least 1.
						if(p_dmg[ani_no] < 1){
							p_dmg[ani_no] = 1;
						}
						cw.playSE(10);
					}
					Utils.outprintln("p_dmg2["+ani_no+"]="+p_dmg[ani_no]);
				}else{
					Utils.outprintln("MISS["+ani_no+"]="+p_dmg[ani_no]);
				}
			}
			break;
		case 19:
			// The level goes up first, so the growth row is looked up at the new level.
			gb.party.addParam(lv_up_no, 100, 1);
			lvup_param = lv.getNumParam_key((byte)gb.party.getParam(lv_up_no, 104),
					gb.party.getParam(lv_up_no, 100),1,0);
			gb.party.addParam(lv_up_no, 201, lvup_param[3]);
			gb.party.addParam(lv_up_no, 202, lvup_param[5]);
			gb.party.addParam(lv_up_no, 205, lvup_param[6]);
			gb.party.addParam(lv_up_no, 206, lvup_param[7]);
			gb.party.addParam(lv_up_no, 211, lvup_param[7]);
			gb.party.addParam(lv_up_no, 208, lvup_param[8]);
			gb.party.addParam(lv_up_no, 207, lvup_param[9]);
			gb.party.addParam(lv_up_no, 209, lvup_param[10]);

			break;
		case 40:
		case 41:
		case 104:
			softKey[1] = "戻る";
			break;
		case 100:
			softKey[0] = "";
			int no = 0;
			if(!reset){
				no = gb.getMd().getCur();
			}
			// The skill key shows for item IDs from 5000 to 5999. It uses the first item on reset,
			// otherwise the item under the cursor.
			if(sd.item.getID(no) / 1000 == 5){
				softKey[0] = "ｽｷﾙ";
			}
			maxCur = sd.item.count();
			viewMax = 7;
			break;
		case 101:
			if(reset){
				skill_mn_cur = 0;
			}
			maxCur = sd.magic.count();
			viewMax = 8;
			break;
		case 106:
			himg = P_CrWrapper.getImage("t" + tu_no + "_" + tuto_no);
			break;
		case 121:
			gb.emy.initbut();
			wait = 20;
			break;

		}



		gb.getMd().setCurLock(false);

		gb.getMd().change(mode, maxCur, viewMax, softKey,reset,lr);
	}


	@Override
	void setDebug(boolean f){
	}
	boolean loadPreImg(){
		return true;
	}
}
