package mellevex.guns_trial_gp;

// Main scene: touch-input handling, menu cursor and mode transitions,
// talk id lookup and a debug overlay for touch areas.
class SceneMain extends Scene {

	int eq_cur;
	int mn_cur;
	int mn_cur2;
	int mn_cur_3;
	int mn_max;

	int qst_mn_cur;
	int shop_mn_cur;
	int[] warp_list;

	int mn_eq_plcur;

	short next_mode;
	
	/**
	 * custom_lv and custom_lv_max are indexed by row, and a raise is allowed only while custom_lv
	 * is below custom_lv_max.
	 */
	private int[] custom_lv;
	private int[] custom_lv_max;
	
	/**
	 * Index 0 is the level counter, 1 the unit price and 2 the running total. Mode 323 keeps them
	 * in step.
	 */
	int[] cus_money;
	int[] qend_item_id;
	
	boolean draw_room;
	

	byte rld_talk_count;

	/**
	 * Set to 1 once a warp is picked in mode 10, which unlocks the confirm area.
	 */
	byte touch_flag;

	/**
	 * Set while a touch is down and acted on at release.
	 */
	boolean go_back;
	boolean move_go;
	int city_type;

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
					short[] param = mst.getNumParam((byte) 23, warp_list[i]);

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
				for (i = 0; i < qend_item_id.length; i++) {
					// Rows in this window start one row down, and the row count comes from
					// qend_item_id rather than viewMax.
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
					mst.getNumParam(gb.party.getWeapon(mn_cur, eq_cur).getParam(206));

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

				// With this weapon parameter above 0 and draw_room set, the last entry sits on the
				// sixth row.
				if (gb.party.getWeapon(mn_eq_plcur, gb.getMd(2).getCur())
						.getParam(206) > 0 && draw_room) {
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
