package mellevex.guns_trial_gp;

/**
 * メイン制御
 */
class SceneMain extends Scene {
	int m_diffx, m_diffy;
	int m_tipx, m_tipy;

	boolean map_fede;
	boolean no_field;
	int now_f_type;
	int map_nm_wait;

	boolean geneSuishou;
	boolean SceneSwitch;
	int map_load;
	int[] next_map; // マップ移動時に使用
	int enc_dfx, enc_dfy;

	boolean bed;
	short next_mode;
	private boolean q_end;

	// データを取っておく場所
	byte[] next_data;
	int[] qend_item_id; // クエスト終了時にゲットするアイテムのID
	int gu_no;
	byte warp_no; // ワーパーのスロット番号
	byte[] city_count;
	int city_type;

	/**
	 * マップ読み込みの段階処理
	 */
	void loadProcMap() {
		// Staged loader. 1 waits for the fade to finish, 2 loads the map, 3 fades in and picks the
		// next mode, and 0 means idle.
		if (map_load == 1) {
			// フェード完了待ち
			if (gb.fd.f_type == 0) {
				map_load = 2;
			}
		} else if (map_load == 2) {
			if (geneSuishou) {
				geneSuishou = false;
			}
			// A destination type of 0 loads no map here. It opens mode 10 at the warper slot and
			// returns with map_load at 0, so stage 3 is skipped.
			if (next_map[0] == 0) {
				next_data[1] = 100;
				next_mode = gb.getMd().mode;
				for (int i = 0; i < sd.add_param.length; i++) {
					sd.add_param[i] = 0;
				}
				changeMode(10, true, -1);
				gb.getMd().setCur(warp_no);
				map_load = 0;
				gb.fd.set(now_f_type, -1, 1);
				return;
			}
			// Keeps the previous map type before it is overwritten. It is checked below to force
			// the "no selection" value 100.
			int map_fo = sd.map_type;
			Utils.outprintln("map_fo:" + map_fo);
			sd.map_type = next_map[0];
			sd.map_no = next_map[1];
			// Tile to pixel conversion at 24 px per tile. Example: tile 5 gives 108.
			sd.mx = next_map[2] * 24 - 12;
			sd.my = next_map[3] * 24 - 12;
			if (sd.map_type == 0) {
				gb.world_no = next_map[1];
			}
			Utils.outprintln("in:xyset");
			setQuestChar();
			// The table key is map_type*100+map_no. Example: type 2, map 7 gives 207.
			short[] param = mst.getNumParam_key((byte) 23, sd.map_type * 100 + sd.map_no, 1, 0);
			gb.loadMap(sd.map_type, sd.map_no, next_map[4], param);

			// 階段からの移動先をマップ内に収める
			if (gb.deep_flag >= 0) {
				param = gb.kaidandata.getNumParam_key(gb.deep_flag, 3, 0);
				gb.deep_flag = -1;
				int x = param[1];
				// Clamps x to 1..dw-1 and y to 1..dh-2. The view origin then sits 4 tiles left and
				// 5 tiles up, the same offsets used for scr_nx_map in procTalk.
				if (x <= 0) {
					x = 1;
				}
				if (x >= gb.map.dw) {
					x = (short) (gb.map.dw - 1);
				}
				int y = param[2];
				if (y <= 0) {
					y = 1;
				}
				if (y >= gb.map.dh - 1) {
					y = (short) (gb.map.dh - 2);
				}
				sd.mx = (x - 4) * 24 - 12;
				sd.my = (y - 5) * 24 - 12;
				gb.h_map_db.setPos(0, sd.mx + 120 - 12, sd.my + 120 - 12);
			}
			// conv_mappos leaves mv_c_pos untouched at the map edges, so conv_hasiset must run
			// first to fill those cases.
			conv_hasiset();
			conv_mappos();
			gb.setlight();
			if (sd.map_type != 1) {
				// map_flag works on 9x9 tile blocks. Example: PX 20, PY 17 marks [2][2].
				gb.map.map_flag[(gb.getPY() + 1) / 9][gb.getPX() / 9] = 1;
			} else if (next_map[0] != -1) {
				next_data[0] = 1;
				next_data[1] = (byte) (next_map[2] + 4);
				Utils.outprintln("in:sel:" + (int) gb.cevt.city_sel);
				if (map_fo == 0) {
					next_data[1] = 100;
				}
			}
			int i;
			// -1 marks "no move pending". The check above must read next_map[0] before this reset.
			for (i = 0; i < next_map.length; i++) {
				next_map[i] = -1;
			}
			if (map_fede && sd.map_type == 0) {
				no_field = true;
			}
			if (gb.cevt.scr_pv_f == 0) {
				gb.h_map_db.pvw_f = false;
			} else if (gb.cevt.scr_pv_f == 1) {
				gb.h_map_db.pvw_f = true;
			}
			if (map_fede) {
				map_load = 3;
				// scr_flush_no=1 keeps the current flush for one load only.
				if (gb.cevt.scr_flush_no == 1) {
					gb.cevt.scr_flush_no = 0;
				} else {
					for (i = 0; i < gb.cevt.scr_flush.length; i++) {
						gb.cevt.scr_flush[i] = -1;
					}
				}
			} else {
				map_load = 3;
			}
			for (i = 0; i < gb.cevt.scr_ly.length; i++) {
				gb.cevt.scr_ly[i] = -1;
			}
			gb.cevt.scr_staff_no = -1;

			// BGMの切り替え
			cw.bgmno[0] = -1;
			// scr_bgm_play 0 stops the BGM and 1 plays this map's BGM. It is reset to 1, so a
			// script setting holds for one load.
			if (!gb.cevt.scr_no_chang_bgm) {
				int map_type = sd.map_type;
				if (gb.cevt.scr_bgm_play == 1) {
					cw.bgmno[0] = gb.getBGM();
				}
				if (gb.cevt.scr_bgm_play == 0) {
					cw.stopSound(0);
				} else {
					cw.playBGM(0, cw.bgmno[0]);
				}
				gb.cevt.scr_bgm_play = 1;
			}
			if (gb.opening) {
				cw.stopSound(0);
				gb.h_map_db.pvw_f = false;
				gb.opening = false;
			}
			gb.cevt.m_load_check[0] = true;
			gb.cevt.m_load_check[1] = true;
			// A flush with [0]=-2 draws steadily in colour scr_bgr. drawFlush does not blink it.
			if (gb.cevt.scr_bgr != -1) {
				gb.cevt.scr_flush[0] = -2;
				gb.cevt.scr_flush[1] = gb.cevt.scr_bgr;
			}
			gb.cevt.scr_bgr = -1;
			// Each row is id, tile x, tile y and move parameter. Freeing the slot with -1 keeps it
			// from being added again on the next load.
			for (i = 0; i < gb.cevt.scr_cvr.length; i++) {
				if (gb.cevt.scr_cvr[i][0] != -1) {
					gb.h_map_db.addID(gb.cevt.scr_cvr[i][0]);
					int idx = gb.h_map_db.search(gb.cevt.scr_cvr[i][0]);
					gb.h_map_db.setPos(idx, gb.cevt.scr_cvr[i][1] * 24, gb.cevt.scr_cvr[i][2] * 24);
					gb.h_map_db.setMove(gb.cevt.scr_cvr[i][0], 0, 0, gb.cevt.scr_cvr[i][3], -1);
					gb.cevt.scr_cvr[i][0] = -1;
				}
			}
		} else if (map_load == 3) {
			if (gb.cevt.scr_map_nm == 1) {
				map_nm_wait = 20;
			}
			gb.fd.set(now_f_type, -1, 1);
			if (gb.cevt.scr_mapld_tkno != -1) {
				changeMode(100, true, -1);
				gb.setTalk(gb.cevt.scr_mapld_tkno, null);
				gb.cevt.scr_mapld_tkno = -1;
			}
			gb.cevt.scr_map_nm = 1;
			gb.cevt.scr_mvno = -1;
			gb.cevt.scr_hno = -1;
			gb.cevt.scr_pv_f = 1;
			map_load = 0;
			gb.p_walk = 0;
			// city_sel holds the selection only while procQuest runs. The value 100 means "no
			// selection" and leaves city_type as it was.
			if (sd.map_type == 1) {
				gu_no = 0;
				city_count[0] = 0;
				city_count[1] = 0;
				changeMode(8, true, -1);
				Utils.outprintln("sel:" + (int) next_data[1]);
				gb.cevt.city_sel = next_data[1];
				if (next_data[1] != 100) {
					city_type = next_data[1];
				}
				Utils.outprintln("sel:" + (int) gb.cevt.city_sel);
				Utils.outprintln("type:" + city_type);
				gb.cevt.procQuest();
				gb.cevt.city_sel = -1;
				// A pending quest end restarts the main quest in slot 0 with its state reset.
				if (q_end) {
					q_end = false;
					startQuest(sd.mqno, 0, true);
					changeMode(234, true, -1);
				}
			} else if (gb.cevt.scr_macro_chage) {
				gb.cevt.scr_macro_chage = false;
				changeMode(100, true, -1);
			} else {
				changeMode(1, true, -1);
			}
		}
	}

	private void setQuestChar() {
		short param[];
		int count = 7;
		int i, q;

		// Only quests with a flag of 1..100 place characters. Entries fill from slot 7 upward,
		// stop at hm_pos.length, and leave slots below 7 untouched.
		for ( i = 0; i < mst.count((byte) 19); i++) {
			if (Global.sq_db.sq_f[i] > 0
					&& Global.sq_db.sq_f[i] <= 100) {

				for (q = 0; q < mst.count_key((byte) 20, i, 1); q++) {

					param = mst.getNumParam_key((byte) 20, i, 1, q);

					switch (param[3]) {
					case 0:
						Utils.outprintln("count:" + count);
						Utils.outprintln("sd.hm_pos:" + sd.hm_pos.length);
						// param[5] is type*100+map. Example: 305 matches only type 3, map 5.
						if (Global.sq_db.sq_f[i] == param[2]
								&& param[5] % 100 == sd.map_no
								&& param[5] / 100 == 3 && count < sd.hm_pos.length) {

							sd.hm_pos[count][0] = 1;
							sd.hm_pos[count][1] = param[6];
							sd.hm_pos[count][2] = (short) (param[7] - 1);
							sd.hm_pos[count][3] = 3;
							sd.hm_pos[count][4] = (short) (sd.map_no);
							sd.hm_pos[count][5] = param[8];
							sd.hm_pos[count][6] = 1;
							sd.evt_tk[count][0] = (short) (sd.map_no + 300);
							sd.evt_tk[count][1] = param[8];
							if (param[12] == -1)
								sd.evt_tk[count][2] = -1;
							else
								sd.evt_tk[count][2] = (short) (1000 + i);
							sd.evt_tk[count][3] = (short) i;
							count++;

						}
						break;
					default:
						break;
					}
				}

			}
		}
	}

	void conv_mappos() {
		// startpos set
		m_diffx = 0;
		m_diffy = 0;
		gb.h_map_db.mv_c_flag[0] = 0;
		gb.h_map_db.mv_c_flag[1] = 0;
		m_tipx = (sd.mx - 12) / 24;
		if (sd.mx - 12 < 0) {
			gb.h_map_db.mv_c_flag[0] = -1;
			m_tipx = 0;
			m_diffx = 12;
		} else if ((sd.mx - 12)
				> (gb.map.dw - 11) * 24) {
			gb.h_map_db.mv_c_flag[0] = -1;
			m_tipx = gb.map.dw - 11;
			m_diffx = 12;
		} else {
			gb.h_map_db.mv_c_pos[0] = 0;
		}
		m_tipy = (sd.my - 12) / 24;
		if (sd.my - 12 < 0) {
			gb.h_map_db.mv_c_flag[1] = -1;
			m_tipy = 0;
			m_diffy = 12;
		} else if ((sd.my - 12)
				> (gb.map.dh - 11) * 24) {
			gb.h_map_db.mv_c_flag[1] = -1;
			m_tipy = (gb.map.dh - 11);
			m_diffy = 12;

		} else {
			gb.h_map_db.mv_c_pos[1] = 0;
		}
		if (m_diffx == 0)
			m_diffx = (sd.mx - (m_tipx * 24));
		if (m_diffy == 0)
			m_diffy = (sd.my - (m_tipy * 24));
	}

	void conv_hasiset() {
		/* 画面全体か、微妙なマップ位置にいるか判断する */

		if (sd.mx - 12 < 0) {
			gb.h_map_db.mv_c_pos[0] = (short) ((sd.mx - 12));
		} else if ((sd.mx - 12)
				> (gb.map.dw - 11) * 24) {
			gb.h_map_db.mv_c_pos[0] = (short) ((sd.mx - 12)
					- (gb.map.dw - 11) * 24);
		} else {
			gb.h_map_db.mv_c_pos[0] = 0;
		}

		if (sd.my - 12 < 0) {
			gb.h_map_db.mv_c_pos[1] = (short) ((sd.my - 12));
		} else if ((sd.my - 12)
				> (gb.map.dh - 11) * 24) {
			gb.h_map_db.mv_c_pos[1] = (short) ((sd.my - 12)
					- (gb.map.dh - 11) * 24);
		} else {
			gb.h_map_db.mv_c_pos[1] = 0;
		}
		gb.setlight();

	}

	/*
	 * サブスクリプトを表示させる
	 */
	void setSubTalk(int tkid, int sta/*テキストブロック*/, int sub_houshu/*呼び出し選択肢*/) {

		try {
			int id = tkid;
			// The text key is "sq_<id>_t100" with tab-separated blocks, and sta selects a block.
			// Any exception is only logged, and steps already done stay done.
			String txt[] = Utils.parseString(
					P_CrWrapper.getString("sq_" + id + "_t100"),
					'\t');

			gb.msg.readData(txt[sta]);

			gb.cevt.initSCR();
			gb.h_map_db.talk_f = true;
			gb.msg.nextStr();

			gb.cevt.procMacro(gb.msg.search(1));

		} catch (Exception e) {
			Utils.outprintln("▲setTalk::error");
		}
	}

	/*
	 * クエストの開始処理
	 */
	public void startQuest(int id, int slot, boolean set) {

		if (set) {
			// Slot 1 flags sq_f with a 1-based id (id-1). Other slots flag q_db_f[id] with 2. When
			// set is false, only the state is loaded.
			sd.unloadMQSt(slot);
			//テーブルを読み込み済みフラグに書き換えるか
			if (slot == 1) {
				Global.sq_db.sq_f[id - 1] = 1;
			} else {
				sd.q_db_f[id] = 2;
			}

			//クエスト中の進行チェックを初期化.
			sd.mq_evt_no[slot] = 0;
		}
		//クエスト開始処理.
		gb.loadQState(id, slot);

		Utils.outprintln("startQuest::id=" + id + "/slot=" + slot, this);

	}

	void drawFlush(Graphics g) {
		// Blinks on even frame counts while [0]>0.
		if ((gb.cevt.scr_flush[3] % 2 == 0 && gb.cevt.scr_flush[0] > 0)
				|| gb.cevt.scr_flush[0] == -2) {
			g.setColor(gb.cevt.scr_flush[1]);
			g.fillRect(gb.cevt.scr_flush_pos[0], gb.cevt.scr_flush_pos[1],
					gb.cevt.scr_flush_pos[2], gb.cevt.scr_flush_pos[3]);
		}
	}

	// メッセージ処理
	void procTalk() {
		int i;

		if (gb.msg.isCompPage()) {
			// テキストが全部表示された時
			if (gb.cevt.auto_read && gb.cevt.auto_wait > -1)
				gb.cevt.auto_wait--;

			if (P_CrWrapper.getKeyData(54) || gb.isgotouch()|| gb.tk_skip
					|| gb.dbg_talk || (gb.cevt.auto_read && gb.cevt.auto_wait == -1)) {
				if (gb.cevt.auto_read)
					gb.cevt.auto_wait = 20;
				gb.tk_skip = false;

				// 最後のページなら会話後の処理をする
				if (gb.msg.skipPage(1) == -1) {
					switch (gb.cevt.talk_af) {
					case 1:
						changeMode(101, true, -1);
						break;

					case 2:
						// 戦闘へ
						SceneSwitch = true;
						gb.bt_load = true; // 戦闘のロード要求をonに
						gb.battle_q = true;
						gb.fd.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
						gb.fd.set(3, 1, 1);
						break;

					case 3:
						// マップロードへ
						setLoadMap(gb.cevt.scr_nx_map[2] / 100, gb.cevt.scr_nx_map[2] % 100,
								gb.cevt.scr_nx_map[3] - 4, gb.cevt.scr_nx_map[4] - 5, true, 2);
						// Set after setLoadMap, so this is the value loadMap receives.
						next_map[4] = 1;
						changeMode(1, true, -1);
						gb.fd.set(2, 1, 1);
						gb.cevt.scr_talk_id = -2;
						break;

					case 4:
						changeMode(130, true, -1);
						gb.cevt.scr_talk_id = -2;
						break;

					case 5:
						changeMode(126, true, -1);
						break;

					case 10:
						changeMode(180, false, -1);
						break;

					case 14:
						if (gb.dropID[0] > 0) {
							gb.h_map_db.dropID(gb.dropID[0]);
							gb.dropID[0] = -1;
						}
						if (gb.dropID[1] > 0) {
							gb.h_map_db.dropID(gb.dropID[1]);
							gb.dropID[1] = -1;
						}

						setQuestChar();
						gb.setHOData();
						gb.h_map_db.reload();

						changeMode(1, true, -1);
						break;

					case 15:
						gb.setTalk(16, null);

						changeMode(100, true, -1);

						break;

					case 20:
						changeMode(149, true, -1);
						break;

					case 24:
						bed = true;

						changeMode(126, true, -1);

						break;

					case 25:
						changeMode(146, true, -1);
						break;

					case 28:
						changeMode(160, false, -1);
						break;

					case 29:
						changeMode(231, true, -1);
						break;

					case 30:
						changeMode(8, false, -1);
						break;

					case 31:
						if (gb.dropID[0] > 0) {
							gb.h_map_db.dropID(gb.dropID[0]);
							gb.dropID[0] = -1;
						}
						if (gb.dropID[1] > 0) {
							gb.h_map_db.dropID(gb.dropID[1]);
							gb.dropID[1] = -1;
						}

						setQuestChar();
						gb.setHOData();
						gb.h_map_db.reload();

						gb.cevt.scr_talk_id = -1;

						gb.setTalkall(7, null);

						changeMode(290, true, -1);

						break;

					case 32:
						gb.setTalk(105, null);

						changeMode(100, true, -1);
						break;

					case 33:
						changeMode(181, true, -1);
						break;

					case 34:
						// トリガー戦闘
						sd.mq_evt_no[0] = gb.talk_tri_end_no;
						sd.mq_type[0] = gb.talk_tri_end_type;
						sd.mq_val[0] = gb.talk_tri_end_val;

						gb.battle = false;

						SceneSwitch = true;
						gb.bt_load = true; // 戦闘のロード要求をonに
						gb.battle_q = true;
						gb.fd.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
						gb.fd.set(3, 1, 1);
						break;

					case 40:
						qend_item_id[0] = gb.cevt.item_max;
						changeMode(290, true, -1);
						break;

					case 170:
						changeMode(170, true, -1);
						break;

					case 171:
						changeMode(171, true, -1);
						break;

					case 250:
						changeMode(250, true, -1);
						gb.fd.set(1, 1, 2);
						break;

					default:
						if (sd.map_type == 1)
							changeMode(8, false, -1); // 都市マップなら都市に戻る
						else
							changeMode(1, true, -1);
						break;
					}

					// ライトサイズを変更する.
					if (gb.cevt.light_talk > -1) {
						gb.light_size = gb.cevt.light_talk;
						gb.cevt.light_talk = -1;
					}

					gb.cevt.initSCR();
					gb.h_map_db.talk_f = false;

					//ift領域をすべて-1に戻しておく.
					for (i = 0; i < gb.cevt.scr_ift.length; i++) {
						gb.cevt.scr_ift[i] = -1;
					}

					// 会話後の遷移が7ならift[2]を立てる
					if (gb.cevt.talk_af == 7)
						gb.cevt.scr_ift[2] = 0;

					gb.cevt.talk_af = 0;

					return;
				} else {

					// テキストの先頭がスクリプトか確認
					gb.cevt.procMacro(gb.msg.search(1));
					gb.msg.nextStr();
				}
			}
		} else {
			if ((P_CrWrapper.getKeyData(54) || gb.isgotouch()) && !gb.h_map_db.nflag) {
				if (!gb.h_map_db.nflag)
					gb.cevt.procMacro(gb.msg.search(0));

				if (!gb.msg.allStrErr)
					gb.msg.allStr();
			} else {
				if (!gb.h_map_db.nflag) {
					// sd.text 255 shows the whole page at once. Any other value advances that many
					// characters per frame.
					if (sd.text == 255) {
						// テキストの先頭がスクリプトか確認
						gb.cevt.procMacro(gb.msg.search(0));
						gb.msg.allStr();
					} else {
						for (i = 0; i < sd.text; i++) {
							// テキストの先頭がスクリプトか確認
							gb.cevt.procMacro(gb.msg.search(1));
							gb.msg.nextStr();
						}
					}
				}
			}
			// Clears the key state so this press is not read again on the next frame.
			P_CrWrapper.key = 0;
		}
	}

	/**
	 * 宿屋のヤド呼び
	 */
	void procYado() {
		// 全回復
		gb.party.recoverAll();
	}

	/**
	 * エンカウントの処理
	 *
	 * boolean f
	 *		動いたか
	 */
	void encount(boolean f) {
		int no, i, bb, bunpu_id, cnt;
		int shutugen[][];
		short pty_id_tb[], param[];
		int pty_lv_tb[];
		int pty_lv = 0;

		if (sd.map_type != 1 && gb.cevt.mv_mode == 0 && f && !no_field) {
			sd.p_walk--;
			// Normally an encounter triggers when the step counter reaches 0. With light size 1
			// and libat_flag 0 it triggers at 11 or below and is forced to -1.
			if (gb.light_size != 1 || gb.libat_flag != 0) {
				if (sd.p_walk > 0) {
					return;
				}
			} else {
				if (sd.p_walk <= 11) {
					sd.p_walk = -1;
				} else {
					return;
				}
			}
			gb.libat_flag = 0;

			if (sd.map_type == 0) {
				// どのパターンにするか
				bunpu_id = gb.map.getMapTip(2, gb.getPX() + enc_dfx, gb.getPY() + enc_dfy + 1);
			} else if (sd.map_type == 2 || sd.map_type == 3) {
				bunpu_id = mst.getNumParam_key((byte) 23, (sd.map_type * 100) + sd.map_no, 1, 0)[11];
			} else if (sd.map_type == 4) {
				bunpu_id = mst.getNumParam_key((byte) 23, sd.f_map_no + 300, 1, 0)[13];
			} else
				bunpu_id = 0;

			cnt = mst.count_key((byte) 8, bunpu_id, 2);

			// Refills the random box with 100 entries when 70 or fewer remain.
			if (Utils.randcount <= 70)
				Utils.setrandbox(100);
			if (Global.sq_db.mb_id != -1 ) {

			} else {
				pty_id_tb = new short[cnt];
				pty_lv_tb = new int[cnt];

				shutugen = new int[cnt][2];

				for (i = no = 0, bb = 0; i < mst.count_key((byte) 8, bunpu_id, 2); i++,
						bb++) {
					param = mst.getNumParam_key((byte) 8, bunpu_id, 2, i);
					pty_id_tb[bb] = param[1];
					pty_lv_tb[bb] = (int) param[3];

					// [0]が下端、[1]が上端
					shutugen[bb][0] = no;
					no += (int) param[4];
					shutugen[bb][1] = no - 1;

					Utils.outprintln("フラグ no=" + no + "/pty_id_tb[" + i + "]=" + shutugen[bb][0] + "~" + shutugen[bb][1]);
				}

				no = Utils.randbox(0);

				for (i = 0; i < shutugen.length; i++) {
					if (shutugen[i][0] <= no && shutugen[i][1] >= no) {
						Utils.outprintln("フラグ判定 no=" + no + "/pty_id_tb[" + i
								+ "]=" + pty_id_tb[i]);
						gb.pty_id = pty_id_tb[i];
						pty_lv = (int) pty_lv_tb[i];
						break;
					}
				}
			}

			if (gb.dbg_enc > -1)
			    bb = gb.dbg_enc;

			no = Utils.rand(100, 0);

			if ( gb.enc_type == 2 && pty_lv < gb.party.getParam(0, 100)) {
			}

			// On type 4 maps the distribution id is used as the party id. It is cancelled when
			// map_fill is 3 or deep_enc is 0.
			if (sd.map_type == 4) {
				gb.pty_id = (short) bunpu_id;
				param = mst.getNumParam_key((byte) 8, gb.pty_id, 1, 0);
				if (sd.map_fill[sd.f_map_no] == 3)
					gb.pty_id = -1;
				if (sd.deep_enc == 0)
					gb.pty_id = -1;
			}

			//テスト用
			Utils.outprintln("p_walk:" + (int) sd.p_walk);

			// dbg_enc 0 blocks every encounter.
			if (gb.dbg_enc != 0 && sd.p_walk <= 0 && gb.pty_id > -1) {
				SceneSwitch = true;

				gb.bt_load = true; //戦闘のロード要求をonに
				gb.fd.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
				gb.fd.set(3, 1, 1);

				sd.p_walk = gb.setenc();
				// With light size 1 the counter is rerolled once if it would leave fewer than 10
				// steps above the 11 threshold.
				if (gb.light_size == 1 && (sd.p_walk - 11) < 10)
					sd.p_walk = gb.setenc();
				Utils.outprintln("enc:" + (int) sd.p_walk);

				if (sd.deep_enc == 2)
					sd.p_walk = (byte) (Utils.rand(3, -1) + 3);

				if (gb.dbg_enc > -1) //deb/enc_set
					sd.p_walk = gb.dbg_enc;
			}
		}
	}

}
