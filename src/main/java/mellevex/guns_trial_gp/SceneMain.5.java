package mellevex.guns_trial_gp;

class SceneMain extends Scene {

	int[] qend_item_id;

	Image bomb, himg;
	short[] list, shop_List;
	byte[] repair_list;
	int city_type, mn_view, eq_cur, mn_eq_plcur, mn_max,
			obj_hit_id;
	short a_count;
	int t_type, t_item, qst_mn_cur, item_use;
	int shop_mn_cur, mn_cur2; // ショップのメニュー
	int[] del_item_id;

	// レイヤー ly のモードに応じたウィンドウを描画する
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
				if (gb.isUse(id, 0, param, 0, 0) && ((sd.map_type != 1) || (id != 2075 && id != 2000))) {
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
					if ((gb.party.getParam(1, 204) - param[7] >= 0) && gb.isUse(id, 0, param, 0, 0)) {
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
					if ((t_item < 2027) || (t_item == 2075)) {
						// Item
						name = "道具：" + name;
					} else if (t_item < 2076) {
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
					if ((sd.li_w[mst.getNo(id)] != 1) && (id != 5300))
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
			wnd.m_wtype = 2;
			pos = wnd.draw(g, 64, 4, -42);
			wnd.m_wtype = 0;

			name = gb.party.getMemberName(mn_eq_plcur);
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
			Weapon w = gb.party.getWeapon(mn_eq_plcur, 0);
			int id = w.getParam(206);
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
			id = w.getParam(206);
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
				w = gb.party.getWeapon(gb.getMd(ly).getCur(), 1);
				if (w.getParam(206) > 0) { // idが存在しているか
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
			break;
		case 231:
			if (mn_mo == 231)
				wnd.m_wtype = 1;
			pos = wnd.draw(g, 12, 0, -70);
			wnd.m_wtype = 0;

			P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1,
					wcolor);
			P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2,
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
			id = w.getParam(206);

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
			id = w.getParam(206);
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
					mst.getName(item_use + 2076) + "を貢ぎます", pos[0], pos[1]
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
}
