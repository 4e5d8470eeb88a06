package mellevex.guns_trial_gp;

class SceneBattle extends Scene {
	short sel_wtype;
	/** 描画用画像取得用 */
	Image[] imgNum = new Image[6];
	Image[] imgAtk = new Image[4];
	Image[] imgGUI = new Image[12];
	Image[] img_s = new Image[2];
	int atk_cnt = 0;
	/** ダメージ・追加ダメージ */
	int atk_dmg_cnt = 0;
	// プレイヤーの攻撃方向
	byte p_atk_dir = -1;
	int wait = 0;
	/**
	 * Party members come first, then three enemy slots; procAtGage reads enemy k at index
	 * countBTMember()+k. The length is fixed when the scene is built.
	 */
	short[] at_no = new short[gb.party.countBTMember() + 3];
	short[] at_sp = new short[gb.party.countBTMember() + 3];
	byte emy_no = -1;
	byte[] p_dmg_type = new byte[gb.party.countBTMember()];
	// 誰の攻撃モーションか
	int ani_no = 0;
	boolean e_skill = false;// enemyも追加攻撃できるか変数

	EfManager batef = new EfManager();

	int err_no = 0;
	// /////////////////////////////////////////////////////////////
	/**
	 * ステータス異常判定 HIT率
	 * */
	private byte setBadhit(int p_no, byte bad_hit, int st_no) {
		short[][] bad_res = gb.party.getresst(p_no);


		for (int p = 0; p < bad_res.length; p++) {
			// An entry whose status column is -10 applies to every status. All matching entries
			// stack.
			if (bad_res[p][1] == st_no || bad_res[p][1] == -10) {
				// The compound assignment narrows back to byte, so results outside -128..127 wrap.
				bad_hit -= bad_res[p][0];
			}
		}
		return bad_hit;
	}

	short[][] pos;

	// ///////////////////////////////////////////////////////////////////////////////////////
	private int select;
	private int p_no;
	private byte[] p_stcount;
	byte counter_type;
	private int t_pl;
	byte ex_atk;
	int skill_time;
	int atk_bul;
	byte[] ex_param;
	byte ex_talk;

	Sight s;

	int skill_eff;

	@Override
	void draw(Graphics g) {


		int mn_id;
		mn_id = gb.getMd().mode;

		final int wcolor = P_CrWrapper.getColorOfRGB(255, 255, 255);
		boolean flash = false;

		if (gb.dbg_bt_skip == 1 || gb.pause) {
			return;
		}

		try {

			if (mn_id == 16) {// リザルトはプレイヤーが戦闘不能の場合
				g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
				g.fillRect(0, 0, 240, 240);
				P_CrWrapper.drawString(g, "ＧＡＭＥ ＯＶＥＲ", 66, 126, wcolor);
			} else {
				// 背景描画
				if ((mn_id != 4 && mn_id != 9) || skill_eff != 4) {
					drawBg(g);
				}else{
					g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
					g.fillRect(0, 0, 240, 240);
					// For mode 4 or 9 with skill_eff 4, the black screen flashes on one frame in
					// four (atk_cnt%4 == 3).
					if((atk_cnt%4)>2){
						flash = true;
					}
				}

				// （ブロウアタック）画面点滅の場合
				if ((mn_id == 2 || (mn_id >= 11 && mn_id <= 15)) && mn_id == 11 && wait >= 8
						&& wait <= 9) {
					flash = true;
				}

				int i = (Global.tick % 12) / 3;
				{

					int dir_tmp = p_atk_dir;

					int e_atk_eff = -1;
					switch (gb.getMd().mode) {
					case 13:
						if (e_skill) {
							e_atk_eff = 0;
							break;
						}
						// The enemy effect frame starts at atk_cnt 9 and stops at 3. atk_cnt 9
						// gives 0, and 12 or more gives 3.
						if (atk_cnt >= 9) {
							e_atk_eff = atk_cnt - 9;
							if (e_atk_eff > 3) {
								e_atk_eff = 3;
							}
						}
						break;
					case 14:
						if (p_dmg_type[ani_no] >= -1 && p_dmg_type[ani_no] != 2
								&& atk_dmg_cnt < 4) {
							if (atk_dmg_cnt % 2 != 0) {
							}
						}


						
                        break;


					default:
						break;
					}

					if (mn_id == 3) {
						drawCutIn(g, mn_id);
					}
					if (mn_id == 14 && batef.drawflag != -1) {
						if (p_dmg_type[ani_no] == -2) {
							if (batef.maxcount > atk_dmg_cnt) {

								if (atk_dmg_cnt % 2 == 0) {
									
								}
							}

						}
						
					}
					if (mn_id == 13 && p_atk_dir != -1
							|| mn_id == 14
							&& counter_type == 1
							|| mn_id == 8
							|| mn_id == 4
							|| ((Global.tick % 10) / 5) != 0) {
						
					}
					
					gb.emy.drawUp(g, -1,false);
					if (Global.debug) {
						
					}
					if (flash) {
						gb.emy.drawUp(g, emy_no,flash);
					}
					if (mn_id == 9 && ex_talk < 2) {
						if (sel_wtype == -1) {
							gb.emy.drawUpDmg(g, sel_wtype, atk_dmg_cnt);
						} else {
							gb.emy.drawUpDmg(g, select, atk_dmg_cnt);
						}
					}
					// バレットスロット選択　描画
					if (mn_id == 104) {
						if (sel_wtype == -1) {
							gb.emy.drawUpSel(g, sel_wtype, Global.tick);
						} else {
							gb.emy.drawUpSel(g, select, Global.tick);
						}
					}

					gb.emy.drawparts(g, emy_no,flash);

					drawwall(g);
					if (mn_id == 121) {
						if (wait == -1) {
							if (ex_param[1] == 0) {
								gb.emy.drawweak(g, select, img_s, imgNum);
								// The bar width is skill_time doubled: 50 gives 100px.
								int mt = skill_time*200/100;
								g.setColor(P_CrWrapper.getColorOfRGB(0xff, 0x15, 0xf3));
								g.fillRect(0, 2, mt, 10);
							}
						} else {

							// 枠
							for (int si = 0; si < 6; si++) {
								P_CrWrapper.drawImage(g, imgGUI[6], 0 + 40 * si, 40);
							}

							int cnt = -80;

							// The bust-up slides 20px right every 2 ticks as wait falls. Wait 20
							// gives -80, and from wait 4 down it stays at 80.
							cnt += (10 - (wait / 2)) * 20;

							if (cnt > 80) {
								cnt = 80;
							}
							//キャラクター
							P_CrWrapper.drawImage(g, gb.imgBustUp[p_no], cnt, 40, 0,19, 80, 36);
							// This local pos hides the field only inside this block. The loops
							// below use the field.
							int[] pos = wnd.draw(g, 51);
							if (ex_param[1] == 0) {
								wnd.drawStringCenter(g, new StringBuilder().append(ex_atk).append("連撃").toString(),pos[1]+wnd.conf[0],
										wcolor);
							}else{
								wnd.drawStringCenter(g, "全体攻撃",pos[1]+wnd.conf[0],
										wcolor);
							}
						}
					}
					if(mn_id == 105){
						P_CrWrapper.drawImage(g, imgNum[3], s.px - 18, s.py - 5 + (10 - (wait / 2)));
					}


					// ヒット効果

					if ((mn_id == 8)) {
						batef.drawimg(g, atk_cnt, gb.emy);
						
					}
                    if (mn_id == 122) {
                        if (ex_talk != 0) {
                            if (ex_param[2] > -1) {
                                gb.emy.drawExatk(g, imgAtk, atk_cnt, ex_param[2], select);
                            } else {
                                batef.drawimg(g, atk_cnt, gb.emy);
                            }
                        }
					}

                    if (4 == mn_id) {
                        // ヒット効果
						switch (skill_eff) {
                			case 1:
                			case 2:
                				break;
              				default:
								batef.drawimg(g, atk_cnt, gb.emy);
								break;
                    	}
                    }


					if (mn_id == 120) {
						P_CrWrapper.drawString(g, "防御", 100, wnd.draw(g, 50)[1]+15, P_CrWrapper.getColorOfRGB(0xff,0xff,0xff));
					}

					if (e_atk_eff > -1) {
						i = gb.emy.getAdDir(emy_no);
					}
					if (mn_id >= 11 && mn_id <= 15) {
						i = gb.emy.getAdDir(emy_no);
					}
					// カットイン
					drawCutIn(g, mn_id);
					

					P_CrWrapper.drawImage(g, imgGUI[1],0,197);
					drawATList(g);
					drawMenu(g);
					if (mn_id == 104) {
						drawsel(g);
					}
					if (mn_id == 41) {
						drawsel(g);
					}
					if (mn_id == 40) {
						drawsel(g);
					}
					if (mn_id == 13) {
						if (select == -1) {
							if (skill_eff == 3 || skill_eff==10) {
								batef.drawimg(g, atk_cnt, gb.emy);
							}else{
								for (int i1 = 0; i1 < pos.length; i1++) {
									int p_dx = pos[i1][0];
									int p_dy = pos[i1][1];
									batef.drawimg(g, atk_cnt, p_dx, p_dy, 80, 60);
								}
							}
						} else {
							if (ani_no > -1 && ani_no < gb.party.countBTMember()
									&& (p_dmg_type[ani_no] == 0 || p_dmg_type[ani_no] == -1||skill_eff==3||skill_eff==10)) {
								if (skill_eff==3||skill_eff==10){
									batef.drawimg(g, atk_cnt, gb.emy);
								}else{
									int p_dx = pos[ani_no][0];
									int p_dy = pos[ani_no][1];
									batef.drawimg(g, atk_cnt, p_dx, p_dy, 80, 60);
								}
							}
						}
					}
					if (mn_id == 4 && (skill_eff == 1 || skill_eff == 2||skill_eff==3)) {
						int p_dx = pos[ani_no][0];
						int p_dy = pos[ani_no][1];
						System.out.println("MN_P_ATK_SKILL2::atk_cnt:"
								+ atk_cnt);
						batef.drawimg(g, atk_cnt, p_dx, p_dy, 80, 60);
					}

				}
			}
		} catch (Exception e) {
			Utils.outprintln("Battle::err_no=" + err_no + "/" + e.toString());
			Utils.outprintln("Battle::err_no=" + gb.getMd().mode);

			e.printStackTrace();
		}
	}


	// ////////////////////////////////////////////

	// ///////////////////////////////////////////////////////
	// 背景描画
	private void drawBg(Graphics g) {
		
		P_CrWrapper.drawImage(g, gb.imgBG[0],0,0);
		int h = gb.imgBG[0].getHeight();
		P_CrWrapper.drawImage(g, gb.imgBG[1],0,h);
		
		// The right half repeats both images at x=120 under flip mode 270. The mode goes back to 0
		// so later images are drawn unflipped.
		cw.setFlipMode(g, 270);
		P_CrWrapper.drawImage(g, gb.imgBG[0],120,0);
		P_CrWrapper.drawImage(g, gb.imgBG[1],120,h);
		
		cw.setFlipMode(g, 0);
	}
	
	private void drawSt(Graphics g, int no) {
		int dx, dy, c;
		c = 0;

		// Holds at most 3 tension icons plus 13 status icons. Slots left at -1 mark the end of the
		// list.
		byte[] p_st = new byte[18];

		int i;
		for (i = 0; i < p_st.length; i++) {
			p_st[i] = -1;
		}

		// ステータス異常表示

		if (gb.party.getParam(no, 203) != 0) {

			// テンション表示//////////////////////////////////

			for (i = 0; i < 3; i++) {
				if (gb.p_st_ud[no][i][0] > 100) {
					// Tension above 100 shows an up icon (10..12) and below 100 a down icon
					// (13..15). Exactly 100 shows nothing.
					p_st[c] = (byte) (i + 10);
					c++;
				} else if (gb.p_st_ud[no][i][0] < 100) {
					p_st[c] = (byte) (i + 3 + 10);
					c++;
				}
			}
			for (i = 0; i < 13; i++) {
				if (gb.p_st[no][i] != 0) {
					p_st[c] = (byte) i;
					c++;
				}
			}
		}

		if (p_st[p_stcount[no]] != -1) {
			// An icon code picks a 14px cell as column code%10, row code/10. Code 12 is column 2,
			// row 1, read from (28,14).
			dx = p_st[p_stcount[no]] % 10;
			dy = p_st[p_stcount[no]] / 10;
			P_CrWrapper.drawImage(g, imgGUI[3], pos[no][0]+2, pos[no][1]+20, dx*14, dy*14,14,14);
		}

		// Every 10 ticks it moves to the next icon and wraps to 0 at the first -1.
		if ((Global.tick % 10) == 0) {
			p_stcount[no]++;

			if (p_st[p_stcount[no]] == -1) {
				p_stcount[no] = 0;
			}
		}
	}

	// ///////////////////////////////////////////////////////

	/** プレイヤー描画 */
	void drawPlayer(Graphics g, int p_no, int addx, int addy) {
		// プレイヤー描画
		int color = P_CrWrapper.getColorOfRGB(255, 255, 255);

		// 選択状態//////////////////////////////////
		if (p_no == t_pl) {
			// The highlight window type must be reset to 0 afterwards, or the next windows also
			// draw highlighted.
			wnd.m_wtype = 1;
		}
		wnd.draw(g, 68, pos[p_no][0] + addx, addy);
		wnd.m_wtype = 0;

		// 名前ＨＰ/MP//////////////////////////////////
		P_CrWrapper.drawString(g, "" + gb.party.getMemberName(p_no), pos[p_no][0] + 19 + addx, pos[p_no][1] + 16 + addy,
				color);
		P_CrWrapper.drawString(g, "HP:" + gb.party.getParam(p_no, 203), pos[p_no][0] + 19 + addx, pos[p_no][1] + 30
				+ addy, color);
		if (gb.party.getParam(p_no, 202) > 0) {
			P_CrWrapper.drawString(g, "MP:" + gb.party.getParam(p_no, 204), pos[p_no][0] + 19 + addx, pos[p_no][1]
					+ 43 + addy, color);
		}
		drawSt(g, p_no);
		// 現弾数//////////////////////////////////
		drawbul(g, p_no);
	}

	void drawbul(Graphics g, int no) {

		int loop = gb.party.getWeapon(no, 0).getParam(100);
		if (gb.party.getWeapon_type(no, 0) == 3) {
			P_CrWrapper.drawString(g, "∞", pos[no][0] + 19, pos[no][1] + 56, P_CrWrapper.getColorOfRGB(0xff,0xff,0xff));
		} else {
			// This p_no is the field, the acting member, not a parameter. Only that member's pips
			// include atk_bul.
			if (p_no == no) {
				loop += atk_bul;
			}
			for (int i = 0; i < loop; i++) {

				// There are 14 pips per row, 3px apart, and further rows stack 3px upward. 20
				// bullets give 14 pips plus 6 in the row above.
				P_CrWrapper.drawImage(g, imgGUI[7], pos[no][0] + (i % 14) * 3 + 19,
						pos[no][1] + 49 - (i / 14) * 3);

			}
		}
	}

	/** 選択状態を描画 */
	void drawsel(Graphics g) {

		switch (sel_wtype) {

		// -10 marks every party member and -1 every enemy in state 2. 10, 11 and 20 mark the party
		// member at select, and anything else marks the enemy at select.
		case -10:
			for (int i = 0; i < gb.party.countBTMember(); i++) {
				// Party markers use the left 9px cell of imgGUI[5] and enemy markers the right
				// one. tick%5 bobs them 0..4px.
				P_CrWrapper.drawImage(g, imgGUI[5], pos[i][0] + 8,
						(pos[i][1] - 5 - (Global.tick % 5)), 0, 0, 9, 18);
			}
			break;
		case -1:
			for (int i = 0; i < gb.emy.emy_num; i++) {
				if (gb.emy.getstate(i) != 2) {
					continue;
				}
				P_CrWrapper.drawImage(g, imgGUI[5], gb.emy.getSrcX(i, false)
						+ gb.emy.getimgW(i) / 2 - 5,
						(gb.emy.getSrcY(i, false) - 5 - (Global.tick % 5)), 9,
						0, 9, 18);
			}

			break;
		case 10:
		case 11:
		case 20:
			P_CrWrapper.drawImage(g, imgGUI[5], pos[select][0] + 8,
					(pos[select][1] - 5 - (Global.tick % 5)), 0, 0, 9, 18);
			break;
		default:
			P_CrWrapper.drawImage(g, imgGUI[5], gb.emy.getSrcX(select, false)
					+ gb.emy.getimgW(select) / 2 - 5,
					(gb.emy.getSrcY(select, false) - 5 - (Global.tick % 5)), 9, 0,
					9, 18);
			break;
		}
	}

	void drawitemsel(Graphics g) {
		P_CrWrapper.drawImage(g, imgGUI[5], pos[select][0] + 8,
				(pos[select][1] - 5 - (Global.tick % 5)), 0, 0, 9, 18);
	}



	void procAtGage() {
		int i;

		/** 最高のSPDにあわせる */
		short hosei_s = 50;

		short[] p_s = new short[gb.party.countBTMember()];
		for (i = 0; i < p_s.length; i++) {
			// Speed is (param 208 + add_param[2]/2 + 50) scaled by the percentage in
			// p_st_ud[i][3][0]. For example, 30 speed, no bonus and 100% gives 80.
			p_s[i] = (short) ((gb.party.getParam(i, 208)+sd.add_param[2]/2 + hosei_s) * gb.p_st_ud[i][3][0] / 100);
		}

		short max = 0;

		for (i = 0; i < p_s.length; i++) {
			if (max < p_s[i]) {
				max = p_s[i];
			}
		}

		try {
			short e_s;
			for (i = 0; i < 3; i++) {
				// Empty enemy slots (state -1) are left out of the maximum.
				if (gb.emy.getstate(i) == -1) {
					continue;
				}

				e_s = (short) (mst.getNumParam((byte) 07,
						gb.emy.getno(i))[9] + hosei_s);

				if (max < gb.emy.gete_st_ud((byte) i, 3) * e_s / 100) {
					max = (short) (gb.emy.gete_st_ud((byte) i, 3) * e_s / 100);
				}
			}

			for (i = 0; i < at_sp.length; i++) {
				if (i < gb.party.countBTMember()) {
					if (at_no[i] == -1) {
						continue;
					}
					// This scales against the fastest combatant, so the fastest gets 10. With max
					// 80, a member at 40 gets 5.
					at_sp[i] = (short) (p_s[i] * 10 / max);
				} else {
					// 敵のP.S.D.

					if (gb.emy.getno(i - gb.party.countBTMember()) > -1) {
						e_s = (short) (mst.getNumParam((byte) 07,
								gb.emy.getno(i - gb.party.countBTMember()))[9] + hosei_s);

						e_s = (short) (gb.emy
								.gete_st_ud((byte) (i - gb.party.countBTMember()), 3)
								* e_s / 100);
						at_sp[i] = (short) (e_s * 10 / max);
					}
				}

				// Integer division can give 0 for slow units, so it is raised to 1 and every gauge
				// still advances.
				if (at_sp[i] == 0) {
					at_sp[i] = (byte) (at_sp[i] + 1);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
