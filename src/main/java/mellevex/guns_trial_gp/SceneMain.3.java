package mellevex.guns_trial_gp;

class SceneMain extends Scene {

	private Image imgBT;
	boolean st_sel;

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
				sd.map_type = 1;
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
		int member_num = gb.party.countMember();
		int m_draw_num = member_num;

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
						+ gb.party.getParam(i, 100), pos[0]
						+ wnd.conf[0] + 40, pos[1] + wnd.conf[1]
						* 2 + 5, color);
				// HP
				P_CrWrapper.drawStringShadow(g, "HP"
						+ Utils.padStr(gb.party.getParam(i, 203), 4, ' ')
						+ "/"
						+ Utils.padStr(gb.party.getParam(i, 201), 4, ' '),
						pos[0] + wnd.conf[0] + 40 + 28, pos[1]
								+ (wnd.conf[1] + 2) * 2, color);
				// MP
				if (gb.party.getParam(i, 202) > 0) {
					P_CrWrapper.drawStringShadow(g, "MP"
							+ Utils.padStr(gb.party.getParam(i, 204), 3, ' ')
							+ "/"
							+ Utils.padStr(gb.party.getParam(i, 202), 3, ' '),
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

}
