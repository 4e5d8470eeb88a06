package mellevex.guns_trial_gp;

class SceneMain extends Scene {

	int ex_next;

	int mn_cur;
	int mn_cur_3;
	int mn_max;
	int mn_view_idx;

	boolean minimap;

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
		P_CrWrapper.drawStringShadow(g, "LV：" + gb.party.getParam(cur, 100), pos[0], pos[1] + wnd.conf[0] * 9
				+ 4, wcolor);
		P_CrWrapper.drawStringShadow(g, "HP：" + gb.party.getParam(cur, 203) + "/" + gb.party.getParam(cur, 201),
				pos[0], pos[1] + wnd.conf[0] * 10 + 4, wcolor);

		if (gb.party.getParam(cur, 202) > 0) {
			P_CrWrapper.drawStringShadow(g, "MP：" + gb.party.getParam(cur, 204) + "/"
					+ gb.party.getParam(cur, 202), pos[0], pos[1] + wnd.conf[0] * 11 + 4, wcolor);
		}
		P_CrWrapper.drawStringShadow(g, "現在の経験値", pos[0], pos[1] + wnd.conf[0] * 13, wcolor);
		P_CrWrapper.drawStringShadow(g, "" + gb.party.getParam(cur, 400), pos[0], pos[1] + wnd.conf[0] * 14,
				wcolor);
		P_CrWrapper.drawStringShadow(g, "次のレベルまで", pos[0], pos[1] + wnd.conf[0] * 15 + 3, wcolor);

		P_CrWrapper.drawStringShadow(g, "" + ex_next, pos[0], pos[1] + wnd.conf[0] * 16 + 3, wcolor);
		if (gb.getMd().mode == 311) {
			wnd.m_wtype = 1;
		}
		pos = wnd.draw(g, 5, 120, 0);
		P_CrWrapper.drawStringShadow(g, "STR：" + gb.party.getParam(cur, 205), pos[0], pos[1] + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "VIT：" + gb.party.getParam(cur, 206), pos[0], pos[1]
				+ wnd.conf[0] * 1 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "AGI：" + (gb.party.getParam(cur, 208) + sd.add_param[2]), pos[0],
				pos[1] + wnd.conf[0] * 2 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "LUC：" + (gb.party.getParam(cur, 209) + sd.add_param[3]), pos[0],
				pos[1] + wnd.conf[0] * 3 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "MGI：" + gb.party.getParam(cur, 207), pos[0],
				pos[1] + wnd.conf[0] * 4 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "DEF：" + (gb.party.getParam(cur, 211) + sd.add_param[1]), pos[0],
				pos[1] + wnd.conf[0] * 5 + 12, wcolor);
		P_CrWrapper.drawStringShadow(g, "AVO：" + gb.party.getParam(cur, 213), pos[0],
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
			P_CrWrapper.drawStringShadow(g, "：" + w.getParam(100), pos[0] + 24, pos[1] + wnd.conf[0] * 9 + 3,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "/" + w.getParam(101), pos[0] + 68, pos[1] + wnd.conf[0] * 9 + 3,
					wcolor);
		}
		P_CrWrapper.drawStringShadow(g, "種：" + buki_type[w.getWtype()], pos[0], pos[1] + wnd.conf[0] * 10 + 3,
				wcolor);
		P_CrWrapper.drawStringShadow(g, "ATK：" + (w.getParam(200) + sd.add_param[0]), pos[0], pos[1]
				+ wnd.conf[0] * 11 + 3, wcolor);
		P_CrWrapper.drawStringShadow(g, "HIT：" + (gb.party.getParam(cur, 212) + w.getParam(201) + sd.add_param[4]), pos[0] + 55,
				pos[1] + wnd.conf[0] * 11 + 3, wcolor);

		P_CrWrapper.drawStringShadow(g, "必要WLV ：" + w.getParam(203), pos[0], pos[1] + wnd.conf[0] * 12 + 3,
				wcolor);

		w = gb.party.getWeapon(cur, 1);
		// The sub weapon is drawn only when param 206 is above 0. Its ATK and HIT leave out the
		// sd.add_param bonuses that the main weapon gets.
		if (w.getParam(206) > 0) {
			P_CrWrapper.drawStringShadow(g, "S", pos[0], pos[1] + wnd.conf[0] * 13 + 3, wcolor);
			P_CrWrapper.drawImage(g, gb.imgRes[7], pos[0] + 14, pos[1] + wnd.conf[0] * 12 + 3, 0, 0, 15, 15);

			if (w.getWtype() == 3) {
				P_CrWrapper.drawStringShadow(g, "：∞", pos[0] + 24, pos[1] + wnd.conf[0] * 13 + 3, wcolor);
			} else {
				P_CrWrapper.drawStringShadow(g, "：" + w.getParam(100), pos[0] + 24, pos[1] + wnd.conf[0] * 13
						+ 3, wcolor);
				P_CrWrapper.drawStringShadow(g, "/" + w.getParam(101), pos[0] + 68, pos[1] + wnd.conf[0] * 13 + 3,
						wcolor);
			}
			P_CrWrapper.drawStringShadow(g, "種：" + buki_type[w.getWtype()], pos[0], pos[1] + wnd.conf[0] * 14 + 3,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "ATK：" + w.getParam(200), pos[0], pos[1] + wnd.conf[0] * 15 + 3,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "HIT：" + (w.getParam(201)), pos[0] + 58, pos[1]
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
		lv = gb.party.getParam(act_no, 100);
		max_p = gb.party.getParam(act_no, 200);
		ex_next = 0;
		// 次のレベルまでの値を設定
		if (lv < 50) {
			lvup_param4 = gb.lv.getNumParam4_key((byte) gb.party.getParam(act_no, 104), lv + 1, 1, 0);
			ex_next = lvup_param4[0] - gb.party.getParam(act_no, 400);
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
		// scrolls mn_view_idx instead.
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
		// moves one step. mn_view_idx wraps to 0 once it reaches mn_max.
		mn_cur++;
		if (mn_cur >= mn_max) {
			mn_cur = 0;
		}
		mn_cur_3++;
		if (mn_cur_3 >= 3) {
			if (mn_max > 3) {
				mn_cur_3 = 3;
			} else {
				mn_cur_3 = mn_max - 1;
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
			if (countopen >= mst.getNumParam_key((byte) 23, sd.map_no + 300, 1, 0)[18]) {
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
		if (countopen >= mst.getNumParam_key((byte) 23, sd.map_no + 300, 1, 0)[18]) {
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
		if (sd.map_type == 3) {
			pos = wnd.drawH(g, 51, 0, 0, 22);
			wnd.drawStringCenter(g, "" + mst.getName_key((byte) 23, sd.map_no + 300, 1, 0), pos[1]
					+ wnd.conf[0] - 4, P_CrWrapper.getColorOfRGB(255, 255, 255));

			wnd.drawStringCenter(g, "踏破率　" + countopen + "/"
					+ (int) mst.getNumParam_key((byte) 23, sd.map_no + 300, 1, 0)[18], 225, P_CrWrapper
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
}
