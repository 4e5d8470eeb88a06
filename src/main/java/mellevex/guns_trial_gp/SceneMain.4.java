package mellevex.guns_trial_gp;

class SceneMain extends Scene {
	short back_chk_f;
	short back_chk_n;
	Image e_img;
	int eq_cur;
	short[] eq_list;
	Image himg;
	String[] htxt;
	int item_type;
	boolean item_use_f;
	int item_use_type;
	short[] list;
	int m_tipx;
	int m_tipy;
	int mn_cur;
	int mn_cur2;
	int mn_cur_3;
	int mn_max;
	boolean op_skip;
	boolean q_load;
	int qst_mn_cur;
	byte[] repair_list;
	short[] shop_List;
	int shop_mn_cur;
	int t_id;
	int t_type;
	short[] talk_no;
	short[] talk_num;
	int wait;
	int[] warp_list;
	int map_ptn;
	int map_nm_wait;
	boolean h_mv_f;
	boolean map_jump;
	boolean SceneSwitch;
	int map_load;
	int[] next_map;
	int mn_view;
	int mn_eq_plcur;
	int world_no_sel;
	int t_item;
	int mvng_tk;
	int enc_dfx;
	int enc_dfy;
	boolean to_title;
	boolean bed;
	short next_mode;
	private int[] custom_lv;
	private int[] custom_lv_max;
	byte talk_flag;
	short qid;
	int obj_hit_id;
	private boolean q_end;
	short e_img_no;
	byte lib_menu;
	short a_count;
	short[] hear_point;
	int[] cus_money;
	int[] qend_item_id;
	int[] del_item_id;
	boolean minimap;
	int gu_no;
	byte warp_no;
	int f_no;
	int menu;
	int menu_no;
	byte[] city_count;
	boolean st_sel;
	int item_use;
	int city_type;

	@Override
	void proc(int keySt) {
		int key = gb.getMd().proc(keySt);
		// Every mode runs inside this try, which also covers the checked InterruptedException from
		// Thread.sleep in modes 131 and 132. A failure is logged and the rest of the frame is
		// skipped, leaving any half-applied changes in place.
		try {
			boolean move_end = false;
			// After SceneSwitch is set, the scene only waits for movement and the fade to finish.
			// It then leaves, with to_title choosing nextScene 1 over 0.
			if (SceneSwitch) {
				if (gb.cevt.p_mv == 0 && gb.fd.f_type == 0) {
					if (to_title) {
						nextScene = 1;
					} else {
						nextScene = 0;
					}
				}
			}else{
				loadProcMap();
				// While map_nm_wait counts down, the mode switch is skipped. When it reaches 0,
				// on_map_evt rows keyed by map_type*100+map_no start talks; map_type 3 with map_no
				// 5 matches key 305.
				if (map_nm_wait > 0) {
					map_nm_wait--;
					if (map_nm_wait == 0) {
						for (int i = 0; i < sd.on_map_evt.length; i++) {
							if (sd.on_map_evt[i][0] == (int) (sd.map_type*100+sd.map_no)) {
								changeMode(100, true, -1);
								gb.setTalk(sd.on_map_evt[i][1], null);
							}
						}
					}
				} else {

					if (gb.getMd(0).mode != 5 && (gb.getMd(1).mode < 130 || gb.getMd(2).mode ==234) && gb.getMd().mode != 241)
						gb.cevt.procQuest();
					// A queued gb.nextMode is applied once and then cleared to -1, so it is not
					// replayed on later frames.
					if (gb.nextMode > -1) {
						Utils.outprintln("innnn"+gb.nextMode);
						changeMode(gb.nextMode, true);
						gb.nextMode = -1;
					}
					int touchchk = touchchk(keySt);
					// minimap is cleared every frame and set again only in mode 1 while the player
					// can move or is moving.
					minimap = false;
					int[] key_id;
					int[] column;
					switch (gb.getMd().mode) {
					case 1: // マップ
						if (gb.cevt.mv_mode != 0
								|| gb.cevt.scr_srl[0] == 0) {
							// 移動可
							if (gb.cevt.mv_mode == 0 && gb.cevt.p_mv == 0
									&& mvng_tk == -1 && map_load == 0 && gb.fd.f_type == -1) {
								minimap = true;
								// next_mode records the caller, so cancelling mode 180 returns to
								// the map.
								if (P_CrWrapper.getKeyData(47)) {
									next_mode = 1;
									changeMode(180, true, 2);
								} else if (P_CrWrapper.getKeyData(29)) {
									if (gb.save_f) {
										changeMode(123, true, 2);
										// On map_type 3, the current map flags are copied into sd
										// before saving so they are stored too.
										if (sd.map_type == 3)
											sd.map_flag[sd.map_no] = gb.map
													.getflag();
										
											sd.saveGame();
											P_App.GetActivity().save();
											// The save notice, mode 123, closes by itself after
											// wait counts down from 20.
											wait = 20;
									}
								} else if (touchchk==19) {
									sd.p_dir = 0;
									mvPlayer(0, -1);
								} else if (touchchk==20) {
									sd.p_dir = 1;
									mvPlayer(0, 1);
								} else if (touchchk==21) {
									sd.p_dir = 2;
									mvPlayer(-1, 0);
								} else if (touchchk==22) {
									sd.p_dir = 3;
									mvPlayer(1, 0);
								} else {
									procShortCut();
								}
							}
							// Each frame moves the player sp pixels and takes sp off p_mv. The
							// step only ends when p_mv hits 0 exactly, so sp must divide the
							// remaining distance. The option speeds 24, 12, 8 and 6 all divide 24,
							// so with sp 8 a step of 24 runs 24 -> 16 -> 8 -> 0 over three frames.
							if (gb.cevt.p_mv > 0) {
								int sp = sd.p_mv_sp;
								int dfx = 0, dfy = 0;
								minimap = true;
								if (gb.cevt.mv_mode > 0)
									sp = gb.cevt.mv_mode;
								if (sd.p_dir == 0) {
									sd.my -= sp;
									if(sd.p_mv_sp == 24) dfy = -1;
								} else if (sd.p_dir == 1) {
									sd.my += sp;
									dfy = 1;
								} else if (sd.p_dir == 2) {
									sd.mx -= sp;
									if( sd.p_mv_sp == 24) dfx = -1;
								} else if (sd.p_dir == 3) {
									sd.mx += sp;
									dfx = 1;
								}
								gb.cevt.p_mv -= sp;
								enc_dfx = dfx; enc_dfy = dfy ;
								gb.cevt.h_id = gb.cevt.get_takara_id = -1;
								conv_mappos();
								gb.h_map_db.addmv_pos(sd.p_dir, sp);
								if (gb.cevt.p_mv == 0) {
									gb.cevt.proc_holl = false;
									// Only player-driven steps (mv_mode 0) count toward p_walk.
									if (gb.cevt.mv_mode == 0)
										gb.p_walk++;

									// HTSuishou_cnt counts completed steps. When it reaches 0, an
									// end message is shown in talk mode.
									if (gb.HTSuishou_cnt > 0) {
										gb.HTSuishou_cnt--;
										if (gb.HTSuishou_cnt == 0) {
											gb.msg
													.readData("{0,-1,0}\\n\n物探の光石術の効果が切れた\\n");
											gb.cevt.initSCR();
											gb.cevt.procMacro(gb.msg
													.search(1));
											gb.msg.nextStr();
											changeMode(100, true, -1);
										}
									}
									move_end = true;

									gb.procSpMaptip(sd.map_type, dfx,dfy);
								}
							} else if (mvng_tk>-1) {
								changeMode(100, true, -1);
								gb.setTalk(mvng_tk, null);
								mvng_tk = -1;
							}
							// move_end tells encount whether a step finished this frame.
							// Encounters are skipped while map_jump is set.
							if(map_jump == false ) 
								encount(move_end);
						}
						break;
					case 5:
						if (op_skip && gb.fd.f_type == 0) {
							changeMode(140, true, -1);
							startQuest(sd.mqno, 0, true);
						}
						break;
					case 8: // コマンド
					{
						int cur = gb.getMd().getCur();
						if (P_CrWrapper.getKeyData(47)) {
							next_mode = 8;
							changeMode(180, true, 2);
						} else if (P_CrWrapper.getKeyData(29)) {
							changeMode(123, true, 2);
							sd.saveGame();
							P_App.GetActivity().save();
							wait = 20;
						} else if (!P_CrWrapper.getKeyData(54) && !gb.isgotouch()){
							procShortCut();
						}else if (cur == mst.count_key((byte) 17,sd.map_no,1)) {
							next_mode = 8;
							f_no = sd.map_type*100+sd.map_no;
							changeMode(10, true, 2);
							gb.getMd().setCur(warp_no);
						} else {
							int id = mst.getNumParam_key((byte) 17,sd.map_no,1,cur)[2];
							city_type = id;
							gb.cevt.city_sel = (short) id;
							gb.cevt.city_top = -1;
							gb.cevt.procQuest();
							// procQuest may claim the visit by setting city_sel to -1, which
							// diverts to the quest mode.
							if (gb.cevt.city_sel == -1) {
								changeMode(234, true, 2);
							} else if (sd.tr_pay != 2 ? id >= 40 && id <= 41 && sd.rld_op_flag == 0|| id >= 42 && id <= 43 || sd.go_do > -1 && id != sd.go_do : id >= 40 && id <= 44 && sd.rld_op_flag == 0|| sd.go_do > -1 && id != sd.go_do ) {
								// この施設は今は利用できない
							} else {
								gb.cevt.city_sel = -1;
								switch (id) {
									case 0:
										changeMode(126, true, 2);
										gb.setTalkall(5, null);
										break;
									case 16:
									case 17:
										changeMode(101, true, 2);
										switch (city_type) {
										case 16:
											gb.setTalkall(1, null);
											break;
										case 17:
											gb.setTalkall(2, null);
											break;
										}
										break;
									case 18:
									{
										// shop_List is sized for every shop row. It holds only
										// items not of type 5, plus type-5 items with li_w set or
										// id 5300, so slots from v onward stay 0.
										shop_List = new short[gb.shop_db.count_key(city_type, 1)];
										int v = 0;
										for (int i = 0; i < shop_List.length; i++) {
											short sp[] = gb.shop_db.getNumParam_key(city_type, 1, i);
											if (MasterData.getType(sp[2]) != 5) {
												shop_List[v] = sp[2];
												v++;
											} else if (sd.li_w[mst.getNo(sp[2])] == 1 || sp[2] == 5300) {
												shop_List[v] = sp[2];
												v++;
											}
										}
										changeMode(226, true, 2);
										gb.setTalkall(3, null);
										break;
									}
									case 19:
										shop_mn_cur = 0;
										changeMode(102, true, 2);
										gb.setTalkall(4, null);
										break;
		
									case 20:
										changeMode(161, true, 2);
										gb.setTalkall(6, null);
										break;
							//------------------------------------------地図完成データ-----------------------------------------------------------	
									case 21:
									{
										byte map_q=-1;
										short[] sp;
										int i;
		
										// Only entries in state 1 are examined, and each examined
										// entry ends in state 2. sp[17] 0 rewards at once. sp[17]
										// -1 only marks the entry as 2, with no reward. Any other
										// positive n rewards only when the n entries just before
										// it are all 2; for example, n = 2 at i = 5 needs
										// map_fill[4] and map_fill[3] both equal to 2.
										for (i=0;i<sd.map_fill.length;i++) {
										 Utils.outprintln("sd.map_fill["+i+"]" + sd.map_fill[i],this);
										 if(sd.map_fill[i] != 1) continue;
			
										 sp = mst.getNumParam_key((byte) 23,i+300,1,0);
										 if(sp[17] == 0) {
												 map_q=(byte)i;
												 sd.map_fill[i]=2;
										 	// Breaking here leaves i equal to map_q. The money
										 	// lookup further down indexes with i and relies on
										 	// this to read the same row as the message.
										 	break;
										 }
										 if(sp[17] != -1) {
											 // c counts how many of the sp[17] preceding entries
											 // already hold state 2.
											 int c=0;
											 for(int j=1;j<sp[17]+1;j++) {
												 if(sd.map_fill[i-j] == 2)
													 c++;
											 }
			
											 if(c == sp[17]) { // 起点マップの情報
												 map_q=(byte)i;
												 sd.map_fill[i]=2;
												 break;
											 }
										 }else
											 sd.map_fill[i]=2;
										}
										 Utils.outprintln("map_q:"+map_q);
											if(map_q > -1) {
												sp = mst.getNumParam_key((byte) 23,map_q+300,1,0);
												String[] add = { "", "" };
												add[1] = "{0,-1,0,}\\n\n"
														+ mst.getName_key((byte) 23, map_q - sp[17] + 300, 1,0) + "の地図完成の報酬として\n"
														+ mst.getNumParam4_key((byte) 23,map_q+300,1,0)[0]
														+ "Gを受け取った。\\n";
			
												if (sp[17] == 2) {
													add[1] += "\n"+ mst.getName_key((byte) 23, map_q + 300 - 1, 1,0)
															+ "\nに奇妙な空間が出現した。\\n";

												}
															 add[1] += "\n"+ mst.getName_key((byte) 23, map_q + 300, 1,0)
															+ "\nに奇妙な空間が出現した。\\n";
												switch (sd.map_no) {
												case 0:
													gb.setTalk(8, add);
													break;
												case 1:
													gb.setTalk(9, add);
													break;
												case 3:
													gb.setTalk(10, add);
													break;
												}
												// i equals map_q here because the scan broke on the
												// rewarded entry. The money is added with 9999999
												// passed as the limit.
												sd.p_money = Utils.addVal(sd.p_money,mst.getNumParam4_key((byte) 23,i+300,1,0)[0], 9999999);
												changeMode(100, true, 2);
												// This break leaves the whole facility switch, so a
												// visit that pays a map reward shows no rumour talk.
												break;
										 }
		
										int no=gu_no;
										boolean loop=false,no_qu=false;
										key_id=new int[3];
										column=new int[3];
										key_id[0]=sd.map_no;
		
										// For map numbers other than 0, 1 and 3, key_id[1] stays
										// 0.
										switch(sd.map_no){
			
										case 0:key_id[1]=100;break;
										case 1:key_id[1]=103;break;
										case 3:key_id[1]=109;break;
										}
										key_id[2]=0;
										column[0]=1;
										column[1]=3;
										column[2]=5;
										int[] ary_no=mst.getNo_key_and_ary((byte) 18,key_id,column);
										// list has one more slot than the matching rows. The last
										// slot is forced to -1 below and serves as the end marker
										// for the search loop.
										list=new short[mst.count_key_and((byte) 18, key_id, column)+1];
										int l=0;
										// Every slot is first set to -1, and rows passing isSpTalk
										// are packed to the front at index l. That leaves the
										// unused tail at -1, so the first -1 marks the end of the
										// valid entries.
										for(i=0;i<ary_no.length;i++) {
											list[i]= -1;
												 Utils.outprintln("ary:"+ary_no[i]);
											sp=mst.getNumParam((byte) 18, ary_no[i]);
											 if(isSpTalk(sp)) {
												 list[l]=sp[8];
												 l++;												 
											 }
										}
										list[mst.count_key_and((byte) 18,key_id,column)]= -1;
			
										// The search starts at gu_no. On the first -1 it wraps to
										// the start once; i = -1 becomes 0 after i++. A second -1
										// means no entry has sq_f 0, and no_qu selects the map's
										// fallback talk.
										for(i=gu_no ;i<list.length;i++) {
											 Utils.outprintln("list["+i+"]:"+list[i]);
											if(list[i] == -1) {
												if(!loop) {
													loop=true;
												i=-1;
											}else {
												no_qu=true;
											}
										}else {
											sp=mst.getNumParam((byte) 19, list[i]);
										if(Global.sq_db.sq_f[list[i]] == 0) {
											gu_no=i;
											no=list[i];
											break;
											}
										}
										}
										if(no_qu) {
											switch(sd.map_no){
											case 0:gb.setTalk(18,null);break;
											case 1:gb.setTalk(19,null);break;
											case 3:gb.setTalk(20,null); break;
											}
										}else
											gb.setTalk(no+400,null);
										changeMode(100, true, 2);
										// gu_no moves past the chosen slot and wraps to 0 before
										// the end marker, so each visit resumes after the previous
										// rumour.
										gu_no++;
										if(gu_no >= list.length-1)
											gu_no=0;
											break;
									}
										case 22:
										case 23:
										case 24:
										case 25:
										case 26:
										case 27:
										case 28:
										case 29:
										case 30:
										{
											int[] key_id1=new int[2],column1=new int[2];
											key_id1[0]=sd.map_no;
											key_id1[1]=city_type;
											column1[0]=1;
											column1[1]=3;
											// city_count[city_type-22] cycles through the table-18
											// rows for this map and facility. It is reset before
											// the fetch, so the index is always below the row
											// count; with 3 rows it yields 0, 1, 2, 0, ...
											if(city_count[city_type-22] == mst.count_key_and((byte) 18, key_id1, column1))
												city_count[city_type-22]=0;
			
											short[] sp=mst.getNumParam_key_and((byte) 18, key_id1, column1,city_count[city_type-22]);
											gb.setTalk(sp[2]+300,null);
											changeMode(100, true, 2);
											city_count[city_type-22]++;
											break;
										}
										//----------------------------------------------------------------
										case 40:
										case 41:
										case 42:
										case 43:
										case 44:
										{
											short qno = -1;
											// The special-quest check runs only at level 5 for
											// this facility. Below that, qno stays -1 and the
											// plain talk with talk_af 170 is used.
											if(sd.rld_lv[city_type-40] == 5) {
												key_id=new int[3];key_id[0]=sd.map_type*100+sd.map_no;key_id[1]=id;
												column=new int[3];column[0]=5;column[1]=6;column[2]=7;
												qno=(short) mst.getNo_key_and((byte) 20,key_id,column,0);
												if(qno > -1){
												  qno=mst.getNumParam_key_and((byte) 20,key_id,column,0)[1];
												}
												if(Global.sq_db.sq_f[qno] != 101){												
													key_id=new int[5];
													key_id[0]=qno;key_id[1]=Global.sq_db.sq_f[qno];key_id[2]=sd.map_type*100+sd.map_no;key_id[3]=id;key_id[4]=0;
													column=new int[5];column[0]=1;column[1]=2;
													column[2]=5;column[3]=6;column[4]=7;
													short[] sp= mst.getNumParam_key_and((byte) 20,key_id,column,0);
													if(sp[9] > -1) { //クリア条件あり
														int c_num=0;
														// Every clearing condition in table 21 for sp[9]
														// must pass. Type 1 needs at least sp2[6] of item
														// sp2[5]. Type 2 needs sd.item.eq(). Any other type
														// always passes.
														for(int i=0;i <mst.count_key((byte) 21,sp[9],3);i++) {
															short[] sp2=mst.getNumParam_key((byte) 21,sp[9],3,i);
					
															switch(sp2[4]) {
															case 1:
																if(sd.countId(sp2[5]) >= sp2[6])
																	c_num++;
																break;
															case 2:
																if(sd.item.eq()) c_num++;
																break;
															default:
															 c_num++;
															 break;
															}
														}
														if(c_num == mst.count_key((byte) 21,sp[9],3)){
															// The counted items are removed only after all
															// conditions pass, one delItem per unit. A partial
															// match therefore never takes items.
															for(int i=0;i <mst.count_key((byte) 21,sp[9],3);i++){
																	short[] sp2=mst.getNumParam_key((byte) 21,sp[9],3,i);
																	switch(sp2[4]){
																	case 1:
																		Utils.outprintln("j:"+sp2[5]);
																			for(int j=0;j<sp2[6];j++)
																				sd.delItem(sp2[5]);
																		break;
																	}
																}
																// マスタから見てクリア
																gb.setSubTalk(qno, sp[12]);
																Global.sq_db.sq_f[qno]=(byte)sp[10];
																}else{
																// マスタから見てNG	
																gb.setSubTalk(qno, sp[13]);
																Global.sq_db.sq_f[qno]=(byte)sp[11];
															}
														}else {
															// With no clearing condition, a quest whose sp[11]
															// is not -1 defers the choice to mode 231 through
															// talk_af 29 and qid. Otherwise it moves straight to
															// state sp[10].
															gb.setSubTalk(qno, sp[12]);
															if(sp[11] != -1) {
																gb.cevt.talk_af=29;
																qid=sp[0];
															}else{
																Global.sq_db.sq_f[qno]=(byte)sp[10];
															}
														}
													}else{
														// A quest already in state 101 falls back to the
														// plain talk. The reward below is therefore paid
														// only on the visit where the state becomes 101.
														qno=-1;
													}
												}
												if(qno == -1) {
													gb.setTalkrld(gettalkrld(id,0), null);
												changeMode(100 , true,2);
												gb.cevt.talk_af=170;
								}else {
								changeMode(100 ,true,2);
									gb.cevt.talk_af=30;
									if(Global.sq_db.sq_f[qno] == 101) {
										// In sp1[0], zero or a negative value is money of -sp1[0]
										// and a positive value is an item id. In sp1[1], 0 means
										// nothing, a negative value is money and a positive value
										// is an item. For example, {-500, 0} pays 500. An item
										// that cannot be held is kept in qend_item_id, and talk_af
										// 31 follows.
										int[] sp1 = mst.getNumParam4((byte) 19, qno);
										if( sp1[0] <= 0 )
											sd.p_money = Utils.addVal(sd.p_money, - sp1[0], 9999999);
										else if (! sd.addItem(sp1[0])) {
											//---------------------------------報酬アイテム持てない-----------------------
											qend_item_id[0]=sp1[0];
											gb.cevt.talk_af=31;
										}
										if( sp1[1] != 0) {
											if( sp1[1] < 0) sd.p_money = Utils.addVal(sd.p_money, - sp1[1], 9999999);
											else if (! sd.addItem(sp1[1])) {
												qend_item_id[1]=sp1[1];
												gb.cevt.talk_af=31;
											}
										}
									}
								}
								break;
										}
							case 45:
								gb.setTalkrld(gettalkrld(id,4), null);
								changeMode(100 , true,2);
								if(sd.rld_op_flag == 0)
									gb.cevt.talk_af = 171;

								else
									gb.cevt.talk_af=30;
								break;
							}
							// Ids of 100 and above match no case and open the city menu.
							if (id >= 100) {
								changeMode(160 , false,2);
							}
						}
						}
						break;
					}
					case 10:
						if (P_CrWrapper.getKeyData(21))
							gb.getMd().jumpCur(-1);
						else if (P_CrWrapper.getKeyData(22))
							gb.getMd().jumpCur(+1);
						else if ((P_CrWrapper.getKeyData(54)||gb.isgotouch()) && map_load == 0) {
							// With go_do set, only warps whose table-23 sp[1] is in the 100s are
							// allowed; for example, 105/100 is 1.
							if (sd.go_do == -1) {
								world_no_sel=0;
								sd.map_type=0;
								if (next_mode == 8) {
									gb.h_map_db.pvw_f = true;
								}
								cw.playSE(2);
								goNext(warp_list[gb.getMd().getCur()]);
								if (menu>0) menu=0;
							} else {
								short[] sp = mst.getNumParam((byte) 23,warp_list[gb.getMd().getCur()]);
								if ( sp[1]/100==1) {
									world_no_sel=0;
									sd.map_type=0;
									if (next_mode == 8) {
										gb.h_map_db.pvw_f = true;
									}
									cw.playSE(2);
									goNext(warp_list[gb.getMd().getCur()]);
								}
							}
						}
						break;
					case 100: // 会話中
					{
						boolean tk_nowait = true;

						// 画面点滅
						if (gb.cevt.scr_flush[0] > 0) {
							tk_nowait = false;
							// Input is cleared during the flash so key presses do not advance the
							// text.
							P_CrWrapper.key = 0;
							gb.cevt.scr_flush[0]--;
							if (gb.cevt.scr_flush[0] <= 0) {
								// scr_flush[3] is the number of flash rounds and scr_flush[2]
								// reloads the frame counter. For example, [2] = 4 with [3] = 3
								// gives three rounds of 4 frames, after which the text page
								// advances.
								gb.cevt.scr_flush[3]--;
								if (gb.cevt.scr_flush[3] > 0)
									gb.cevt.scr_flush[0] = gb.cevt.scr_flush[2];
								else {
									if (gb.msg.skipPage(1)==-1)
										gb.tk_skip = true;
									gb.msg.nextStr();
								}
							}
						} else if (gb.cevt.scr_srl[0] > 0) {
							tk_nowait = false;
							// 自動移動
							if (gb.cevt.scr_srl[2] < 0) {
								sd.my -= gb.cevt.scr_srl[5];
							} else if (gb.cevt.scr_srl[2] > 0) {
								sd.my += gb.cevt.scr_srl[5];
							} else if (gb.cevt.scr_srl[1] < 0) {
								sd.mx -= gb.cevt.scr_srl[5];
							} else if (gb.cevt.scr_srl[1] > 0) {
								sd.mx += gb.cevt.scr_srl[5];
							}
							gb.cevt.p_mv -= gb.cevt.scr_srl[5];
							if (gb.cevt.p_mv == 0) {
								if (gb.cevt.scr_srl[2] < 0)
									gb.cevt.scr_srl[4]--;
								else if (gb.cevt.scr_srl[2] > 0)
									gb.cevt.scr_srl[4]++;
								else if (gb.cevt.scr_srl[1] < 0)
									gb.cevt.scr_srl[3]--;
								else if (gb.cevt.scr_srl[1] > 0)
									gb.cevt.scr_srl[3]++;

								// Arrival needs both counters, scr_srl[3] and scr_srl[4], to equal
								// scr_srl[1] and scr_srl[2]. Otherwise another 24-pixel tile is
								// queued. scr_srl[5] must divide 24 for p_mv to reach 0 exactly.
								if (gb.cevt.scr_srl[1] == gb.cevt.scr_srl[3]
										&& gb.cevt.scr_srl[2] == gb.cevt.scr_srl[4]) // 目的地へ到着した
									gb.cevt.scr_srl[0] = 0;
								else {
									gb.cevt.p_mv = 24;
								}
	
							}
							conv_mappos();
							if (gb.cevt.scr_srl[2] < 0) {
								gb.h_map_db.addmv_pos(0, gb.cevt.scr_srl[5]);
							} else if (gb.cevt.scr_srl[2] > 0) {
								gb.h_map_db.addmv_pos(1, gb.cevt.scr_srl[5]);
							} else if (gb.cevt.scr_srl[1] < 0) {
								gb.h_map_db.addmv_pos(2, gb.cevt.scr_srl[5]);
							} else if (gb.cevt.scr_srl[1] > 0) {
								gb.h_map_db.addmv_pos(3, gb.cevt.scr_srl[5]);
							}
							gb.setlight();
						// 暗闇点滅
						} else if (gb.cevt.scr_blk_f) {
							tk_nowait = false;
							gb.cevt.scr_blk_f = false;
							for (int i = 0; i < gb.cevt.scr_blk.length; i++) {
								if (gb.cevt.scr_blk[i] != -1) {
									if (gb.h_map_db.isBlink(gb.cevt.scr_blk[i]))
										gb.cevt.scr_blk_f = true;
								}
							}
						// 待ち
						} else if (gb.cevt.scr_wait > 0 && !Utils.isWaitOver(1)) {
							tk_nowait = false;
							Utils.outprintln("■gb.cevt.scr_wait=" + gb.cevt.scr_wait);
						} else if (gb.cevt.scr_h_f) {
	
							tk_nowait = false;
							if (P_CrWrapper.getKeyData(29)) {
								gb.cevt.scr_h_f = false;
								P_CrWrapper.setSoftLabel(29,"");
								gb.msg.skipPage(1);
							}
						// 画面振動
						} else if (gb.cevt.scr_quake > 0) {
							tk_nowait = false;
							// The shake alternates 8-pixel offsets, with 4-pixel offsets on the
							// first and last frames, so the net movement is zero. For example,
							// scr_quake_max 4 gives -4, +8, -8, +4. This holds only when the shake
							// starts at scr_quake_max and that value is even.
							if (gb.cevt.scr_quake % 2==0){
								if (gb.cevt.scr_quake==gb.cevt.scr_quake_max)
									sd.mx -= 4;
								else
									sd.mx -= 8;
							} else {
								if (gb.cevt.scr_quake==1) sd.mx += 4;
								else sd.mx += 8;
							}
							conv_mappos();
							gb.cevt.scr_quake--;
						}else if (gb.fd.f_type != -1 || h_mv_f) {
							tk_nowait = false;
						}
						// When a talk fade finishes, the flash counter is set to -2, the fade is
						// reset and talk processing is forced this frame.
						if (gb.cevt.talk_fade == true && gb.fd.f_type == 0){
							gb.cevt.scr_flush[0] = -2;
							gb.cevt.scr_flush[1]=P_CrWrapper.getColorOfRGB(0,0,0);
							gb.fd.reset();
							gb.cevt.talk_fade = false;
							tk_nowait = true;
						}
						if (tk_nowait)
							procTalk();
						break;
					}
					case 101:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							shop_mn_cur--;
							if ((shop_mn_cur < 0)) shop_mn_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							shop_mn_cur++;
							if ((shop_mn_cur > 1)) shop_mn_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							switch (shop_mn_cur) {
							case 0:
							{
								int v = 0;
								shop_List = new short[gb.shop_db.count_key(city_type, 1)];
								for (int i = 0; i < shop_List.length; i++) {
									short sp[] = gb.shop_db.getNumParam_key(city_type, 1, i);
									if (MasterData.getType(sp[2]) != 5) {
										shop_List[v] = sp[2];
										v++;
									} else if (sd.li_w[mst.getNo(sp[2])] == 1
									|| sp[2]==5300) {
										shop_List[v] = sp[2];
										v++;
									}
								}
								changeMode(226, true, 2);
								break;
							}
							case 1:
								if ( city_type ==16)
									changeMode(228, true, 2);
								else
									changeMode(227, true, 2);
								break;
							default:
								changeMode(8, true, 2);
								break;
							}
						}
						break;
					case 102:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							shop_mn_cur--;
							if ((shop_mn_cur < 0))
								shop_mn_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							shop_mn_cur++;
							if ((shop_mn_cur > 1))
								shop_mn_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							switch (shop_mn_cur) {
							case 0:
								eq_cur = 0;
								changeMode(229, false, -1);
								break;
							case 1:
								changeMode(230, false, -1);
								break;
							}
						}
						break;
					case 123:
						if (P_CrWrapper.getKeyData(47)||P_CrWrapper.getKeyData(54)) {
							changeMode(gb.getMd(0).mode, false, 2);
						} else if (wait <= 0) {
							changeMode(gb.getMd(0).mode, false, -1);
						}
						break;
					case 126: // 宿
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							// With bed set the stay is free. Otherwise the shop row price is paid
							// only if it is affordable, and nothing happens when it is not.
							if (gb.getMd().getCur() == 0) {
								if(bed == true){
									procYado();
									changeMode(127, true,-1);
									gb.fd.set(1, 1, 2);
								}else {
									short[] sp = gb.shop_db.getNumParam_key(0,1,0);
									if(sp[2] <= sd.p_money) {
										sd.p_money -= sp[2];
										procYado();
										changeMode(127, true,-1);
										gb.fd.set(1, 1, 2);
									}
								}
							} else {
								bed = false;
								changeMode(8, false, 3);
							}
						}
						break;
					case 127: // 宿
						if (gb.fd.f_type == 0) {
							changeMode(128, true, -1);
							cw.bgm_wait = true;
							cw.playBGM(2,12);
						}
						break;
					case 128:
						Utils.outprintln("cw.bgm_wait:"+cw.bgm_wait);
						if (!cw.bgm_wait || !cw.ap[0].isPlaying()){
							gb.fd.set(1, -1, 3);
							cw.playBGM(0, gb.getBGM());
							changeMode(129, true, -1);
						}
						break;
					case 129:
						if (gb.fd.f_type == -1) {
							P_CrWrapper.key=0;
							gb.setTalk(16, null);
							changeMode(100, true, -1);
						}
						break;
					case 130:	//クエスト完了
						// 現在のクエストを状態更新
						if (gb.cevt.scr_qend[0] == 0){
							sd.q_db_f[sd.mqno] = 101;
							if (sd.mqno < 18) {
								sd.mqno++;
							}
							sd.hint_no = 200;
							for (int i = 0; i < 7; i++) {
								sd.clearHmPos(i);
							}
							next_map[4] = 1;
						
						}
						changeMode(131, true, -1);
						break;
					case 131:
						System.gc();
						Thread.sleep(50L);
						cw.stopSound(0);
						q_load = true;
						if (gb.title){ 
							if (gb.opening) changeMode(5, true, -1);
							else {
								changeMode(140, true, -1);
								gb.fd.set(0, 0 , P_CrWrapper.getColorOfRGB(0, 0, 0));
								q_load=false;
							}
						}else{
							procYado();
							changeMode(132, true, -1);
							gb.fd.set(1, 1 , 1);
						}
						break;
					case 132:
						if (gb.fd.f_type == 0){
							// With BGM volume 0, the scene sleeps one second and clears bgm_wait
							// so the jingle is not awaited.
							if (sd.snd_bgm == 0){
								Thread.sleep(1000L);
								cw.bgm_wait = false;
							} else if ( gb.cevt.scr_qend[5] > -1){
								cw.stopSound(0);
								cw.playBGM(2, gb.cevt.scr_qend[5]);
								gb.cevt.scr_qend[5] = -1;
								cw.bgm_wait = true;
							}
							// The empty branch waits while the jingle plays.
							if (cw.bgm_wait && cw.ap[0].isPlaying() ){
							}else{
								changeMode(140, true, -1);
								P_CrWrapper.key=0;
							}
						}
						break;
					case 140:
					{
						int f_type = 2;
						for (int i=0; i< gb.cevt.scr_flush.length; i++)
							gb.cevt.scr_flush[i]=-1;
						if (gb.fd.f_type == 0) {
							if (gb.opening) {
								sd.mx = 852;
								sd.my = 1932;
								sd.map_type = 0;
								sd.map_no = 0;
							} else if (gb.title) { 
								startQuest(sd.mqno, 0, false);
								if (sd.sqno > -1)
									startQuest(sd.sqno, 1, false);
							} else {
								q_end = true;
								sd.q_db_f[sd.mqno] = 2;
							}
								setDebug(Global.debug);
								changeMode(8, true, -1);
								int nx,ny;
								// A title load offsets the pixel position by 24 and uses the
								// stored tip. A quest end splits the location code, so 305 gives
								// type 3 and number 5, and offsets the tile by -4 and -5, as event
								// warps do in mode 153.
								if (gb.title) {
									sd.mx += 24;
									sd.my += 24;
									nx=m_tipx;
									ny=m_tipy;
									gb.title = false;
								} else {
									if (gb.cevt.scr_qend[2] > -1){
										sd.map_type = gb.cevt.scr_qend[2] / 100;
										sd.map_no = gb.cevt.scr_qend[2] % 100;
										}
									nx=(gb.cevt.scr_qend[3])-4;
									ny=(gb.cevt.scr_qend[4])-5;
									f_type = 1;
								}
								Utils.outprintln("■MN_END_LOAD::sd.map_type=" + sd.map_type + ", sd.map_no=" + sd.map_no+", nx="+nx+", ny="+ny+"/sd.my="+sd.my);
								if (!gb.opening){ 
									gb.cevt.procQuest();
								}
								setLoadMap(sd.map_type, sd.map_no, nx, ny,false,f_type);
								map_load = 2;
								gb.cevt.scr_map_nm = 0;
								next_map[4] = sd.p_dir;
								loadProcMap();
								if (!gb.opening){ 
									gb.cevt.scr_pv_f = 1;
									gb.cevt.procQuest();
								}
								// scr_qend is reset to -1 so the quest-end data is not applied
								// again.
								for (int i=0; i< gb.cevt.scr_qend.length; i++)
									gb.cevt.scr_qend[i]=-1;
						}
						break;
					}
					case 146:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							gb.getMd().jumpCur(-1);
						} else if (P_CrWrapper.getKeyData(22)) {
							gb.getMd().jumpCur(+1);
						} else if (P_CrWrapper.getKeyData(54)){
							Utils.outprintln("mode:"+gb.getMd().mode);
							// This reduces to state 1: only state 1 can be started, and it becomes
							// 2.
							if (sd.q_db_f[gb.getMd().getCur()] != 101 && sd.q_db_f[gb.getMd().getCur()] ==1 ) {
								sd.q_db_f[gb.getMd().getCur()] = 2;
								sd.mqno=gb.getMd().getCur();
								startQuest(sd.mqno, 0, true);
								changeMode(234, false, 3);
							}
							Utils.outprintln("mode:"+gb.getMd().mode);
						} 
						break;
					case 149: // エンディング画面
						if (P_CrWrapper.getKeyData(54)) {
							if (gb.getMd().getCur() == 0) {
								sd.gclear = 1;
								sd.map_no=0;
								sd.map_type=1;
								sd.on_holl[17]=1;
								sd.q_db_f[11]=101;
								sd.saveGame();
							}
							SceneSwitch=true;
							gb.fd.set(2, 1, 1);
							to_title=true;
						}
						break;
					case 153: // イベントワープ
						Utils.outprintln("gb.cevt.scr_nx_map[2]/:" + gb.cevt.scr_nx_map[2] / 100);
						Utils.outprintln("gb.cevt.scr_nx_map[2]%:" + gb.cevt.scr_nx_map[2] % 100);
						setLoadMap(gb.cevt.scr_nx_map[2]/100,gb.cevt.scr_nx_map[2]%100,gb.cevt.scr_nx_map[3]-4,gb.cevt.scr_nx_map[4]-5,true,2);
						changeMode(1, true,-1);
						if (gb.cevt.scr_macro_chage == true)
							changeMode(100, true, -1);
						else
							gb.cevt.scr_talk_id = -2;
						break;
					case 160: // 街メニュー
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().getCur() == gb.getMd().maxCur - 1) {
								changeMode(8, false, 2);
							} else {
								Utils.outprintln("city:sp");

								gb.cevt.scr_talk_id = -1;

								int cur = list[gb.getMd().getCur()];
								key_id=new int[3];
								column=new int[3];
								key_id[0]=sd.map_type*100+sd.map_no;
								key_id[1]=city_type;
								key_id[2]=cur;
								column[0]=5;
								column[1]=6;
								column[2]=7;
								
								//これからこなす特殊なクエストを取得
								short qno=(short) mst.getNo_key_and((byte) 20,key_id,column,0);
								if(qno > -1){
									qno = mst.getNumParam_key_and((byte) 20, key_id, column,0)[1];
								}
								gb.cevt.talk_af=28;

								if(qno != -1 && Global.sq_db.sq_f[qno] != 101 ){												
									key_id=new int[5];
									key_id[0]=qno;key_id[1]=Global.sq_db.sq_f[qno];key_id[2]=sd.map_type*100+sd.map_no;key_id[3]=city_type;key_id[4]=cur;
									column=new int[5];column[0]=1;column[1]=2;
									column[2]=5;column[3]=6;column[4]=7;
									short[] sp= mst.getNumParam_key_and((byte) 20,key_id,column,0);
									if(sp[9] > -1) { //クリア条件あり
										int c_num=0;
										for(int i=0;i <mst.count_key((byte) 21,sp[9],3);i++) {
											short[] sp2=mst.getNumParam_key((byte) 21,sp[9],3,i);

											switch(sp2[4]) {
											case 1:
												Utils.outprintln("i:"+sp2[5]);
												if(sd.countId(sp2[5]) >= sp2[6])
													c_num++;
												break;
											case 2:
												if(sd.item.eq()) c_num++;
												break;
											default:
											 c_num++;
											 break;
											}
										}
										Utils.outprintln("in:" + mst.count_key((byte) 21, sp[9],3)+"|"+c_num);
										if(c_num == mst.count_key((byte) 21,sp[9],3)){
											for(int i=0;i <mst.count_key((byte) 21,sp[9],3);i++){
												short[] sp2=mst.getNumParam_key((byte) 21,sp[9],3,i);
												switch(sp2[4]){
												case 1:
													Utils.outprintln("j:"+sp2[5]);
													for(int j=0;j<sp2[6];j++)
														sd.delItem(sp2[5]);
													break;
												}
											}
											// マスタから見てクリア
											gb.setSubTalk(qno, sp[12]);
											Global.sq_db.sq_f[qno]=(byte)sp[10];
										}else{
											// マスタから見てNG	
											gb.setSubTalk(qno, sp[13]);
											Global.sq_db.sq_f[qno]=(byte)sp[11];
										}
									}else {
										gb.setSubTalk(qno, sp[12]);
										if(sp[11] != -1) {
											gb.cevt.talk_af=29;
											qid=sp[0];
										}else{
											Global.sq_db.sq_f[qno]=(byte)sp[10];
										}
									}
									// Entry required a state other than 101, so this reward is
									// paid only in the frame the quest reaches 101.
									if(Global.sq_db.sq_f[qno] == 101) {
										int[] sp1 = mst.getNumParam4((byte) 19, qno);
										if( sp1[0] <= 0 )
											sd.p_money = Utils.addVal(sd.p_money, - sp1[0], 9999999);
										else if (! sd.addItem(sp1[0])) {
											//---------------------------------報酬アイテム持てない-----------------------
											qend_item_id[0]=sp1[0];
											gb.cevt.talk_af=31;
										}
										if( sp1[1] != 0) {
											if( sp1[1] < 0) sd.p_money = Utils.addVal(sd.p_money, - sp1[1], 9999999);
											else if (! sd.addItem(sp1[1])) {
												qend_item_id[1]=sp1[1];
												gb.cevt.talk_af=31;
											}
										}
									}
								}else{ //アイテムトーク 
									Utils.outprintln("talk:"+talk_no[cur]);
			
									// talk_num[cur] steps through table-18 rows keyed by
									// talk_no[cur]. It returns to 0 once the next number has no
									// row; with rows 0, 1 and 2 the talks run 0, 1, 2, 0, ...
									key_id=new int[2];
									column=new int[2];
									key_id[0]=talk_no[cur];key_id[1]=talk_num[cur];
									column[0]=4;column[1]=5;
									short[] sp= mst.getNumParam_key_and((byte) 18,key_id,column,0); 
									gb.setTalk(sp[2]+300,null);
									key_id[1]=key_id[1]+1;
									if(mst.getNo_key_and((byte) 18,key_id,column,0) == -1) {
										talk_num[cur]=0;
									}else{
										talk_num[cur]++;
									}
									}
								talk_flag=1;
								changeMode(100, false,2);
							}
							}
						break;
					case 161: // 街メニュー
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(8, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							mn_cur--;
							if ((mn_cur < 0))mn_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							mn_cur++;
							if ((mn_cur>= 2))	mn_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (mn_cur == 0) {
								shop_mn_cur = 0;
								changeMode(232, false, 2);
							} else {
								mn_eq_plcur = 0;
								changeMode(233, false, 2);
							}
							
						}
						break;
					case 170:
						if (P_CrWrapper.getKeyData(47)) {
							gb.setTalkrld(gettalkrld(city_type,2), null);
							changeMode(100, false,3);
							gb.cevt.talk_af=30;
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							switch(gb.getMd().getCur()){
							case 0:
							{
								//レベルアップポイントを振る
									short[] sp=mst.getNumParam((byte) 27, sd.rld_lv[city_type-40]);
									 // The test is strictly greater, so holding exactly the level
									 // cost is not enough. Mode 171 below accepts an exact amount.
									 if( sd.p_money -sp[5] > 0){
										gb.setTalkrld(gettalkrld(city_type,1),null);
										
										changeMode(100, false,2);
										gb.cevt.talk_af=250;	// ポイント振る
										int max_param=mst.getNumParam((byte) 26, city_type-40)[2];
										 sp=mst.getNumParam((byte) 27, sd.rld_lv[city_type-40]);
										sd.p_money -= sp[5];

											int i,s=0;
											short val=sp[4];
	
										 Utils.setrandbox(5);
										// add_param is zeroed first, so only this distribution is
										// held.
										for(i=0;i<sd.add_param.length;i++)
											sd.add_param[i]=0;
	
										// The sp[4] points are split into max_param shares of
										// sp[4]/max_param, each written to a slot from
										// Utils.randbox. Any remainder goes to the last slot. For
										// example, 10 points over 3 shares gives 3, 3, 3, and the
										// leftover 1 is added to the last slot drawn.
										for(i=0;i<max_param;i++ ) {
											if( val >= sp[4]/max_param ){
												s=Utils.randbox(0);
												sd.add_param[s]=(short)(sp[4]/max_param);
												val -= sp[4]/max_param;
											}else {
												s=Utils.randbox(0);
												sd.add_param[s]=val;
												val -= val;											
											}
										}

										if( val > 0 )
											sd.add_param[s]+=val;

										for(i=0;i<5;i++) {
											Utils.outprintln("addparam["+i+"]"+sd.add_param[i]);
										}
									}
									break;
							}
								case 1:
										// Only the first held, not yet given gift item among ids
										// 2076-2081 is considered, and the loop stops there.
										// Without tr_pay 2, it is also refused once this
										// facility's level reaches 2.
										for(int i=0;i <6;i++) {
											if(sd.searchitem(i+2076) != -1 && sd.rld_Gift[city_type-40][i] == 0 ) {
												if(sd.tr_pay == 2 || (sd.tr_pay != 2 && (sd.rld_lv[city_type-40] < 2))) {
													item_use=i;
													changeMode(253, false, 2);
												}
												break;
											}
										}
										break;
								default:
										gb.setTalkrld(gettalkrld(city_type,2),null);
										changeMode(100, false,2);
										gb.cevt.talk_af=30;
								}
								
						}
						break;
					case 171:
						if (P_CrWrapper.getKeyData(47)) {
							gb.setTalkrld(252,null);
							changeMode(100, false,3);
						gb.cevt.talk_af=30;
						}else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								if(sd.p_money -500 >= 0) {
									sd.p_money -= 500;
									sd.rld_op_flag=1;
									gb.setTalkrld(251,null);
									changeMode(100, false,2);
									gb.cevt.talk_af=30;
								}
							}else if (gb.getMd().getCur() == 1){
								gb.setTalkrld(252,null);
								changeMode(100, false,2);
								gb.cevt.talk_af=30;
							}								
						}
						break;
					case 180: // コマンド
					{
						int cur = gb.getMd().getCur();
						if (P_CrWrapper.getKeyData(47)) {
							menu = 0;
							// Cancel returns to the mode saved in next_mode, either 1 or 8.
							changeMode(next_mode, true, 3);
						} else if (P_CrWrapper.getKeyData(29)) {
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							switch (cur) {
							case 0:
								changeMode(201, true, 2);
								break;
							case 1:
								eq_cur = 0;
								changeMode(205, true, 2);
								break;
							case 2:
								if (sd.go_do == -1)
									changeMode(209, true, 2);
								break;
							case 3:
								resetMnCur();
								changeMode(202, true, 2);
								break;
							case 4:
								changeMode(206, true, 2);
								break;
							case 5:
								changeMode(207, true, 2);
								break;
							case 6:
								changeMode(210, true, 2);
								break;
							case 7:
								changeMode(211, true, 2);
								break;
							case 8:
								if (sd.map_type==3)
									changeMode(212, true, 2);
								break;
							case 9:
								changeMode(208, true, 2);
								gb.getMd().setCur(1);
								break;
							}
						} else {
							procShortCut();
						}
						break;
					}
					case 181:
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().getCur()==0){
								P_App.pay_state=1;
							}else{
								nextScene=1;
							}
						}
						if( P_App.pay_state==5){
							P_App.pay_state=0;
							gb.setTalk(106,null);
							changeMode(100, false);
							gb.cevt.talk_af=34;
							cw.playBGM(0,gb.getBGM());
						}
						break;
					case 182:
						if (P_CrWrapper.getKeyData(29)){
							P_CrWrapper.webto(gb.appParam[3]);
						}else if (P_CrWrapper.getKeyData(47)){
							P_CrWrapper.terminate();
						}
						break;
					case 200:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							changeMode(201, false, 3);
						} else if (P_CrWrapper.getKeyData(22)) {
							changeMode(201, false, 3);
						}
						break;
					case 201: // アイテム
						if (P_CrWrapper.getKeyData(29)){
							sd.item.sort();
						} else if (P_CrWrapper.getKeyData(47)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							changeMode(200, true, 3);
						} else if (P_CrWrapper.getKeyData(22)) {
							changeMode(200, true, 3);
						} else if ( (P_CrWrapper.getKeyData(54)||gb.isgotouch()) &&  gb.getMd(2).maxCur > 0){
							int cur = gb.getMd().getCur();
							int id = sd.item.getID(cur);
							// Items 2075 and 2000 cannot be used on map_type 1.
							if (id > 0 && !(sd.map_type == 1 && (id == 2075 || id == 2000))) {
								changeMode(314, true, 2);
							}
						}
						break;
					case 202: // パーティ
						if (P_CrWrapper.getKeyData(47)) {
							resetMnCur();
							changeMode(180, false, 3);
						}else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							mn_cur = gb.getMd().getCur();
							changeMode(311, true, 2);
						}
						break;
					case 205: // 装備
						if (P_CrWrapper.getKeyData(47)) {
							resetMnCur();
							changeMode(gb.getMd(1).mode, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							eq_cur = 0;
							mn_cur = gb.getMd().getCur();
							changeMode(300, true, 2);
						}
						break;
					case 206: // クエスト
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							qst_mn_cur--;
							if ((qst_mn_cur < 0)) qst_mn_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							qst_mn_cur++;
							if ((qst_mn_cur > 1)) qst_mn_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							switch(gb.getMd().getCur()){
							case 0:
								changeMode(307, true, 2);
								break;
							case 1:
								changeMode(308, true, 2);
								break;
							}
						}
						break;
					case 207: // オプション
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							switch (gb.getMd().getCur()) {
							case 0:
								changeMode(301, true, 2);
								break;
							case 1:
								changeMode(302, true, 2);
								break;
							case 2:
								changeMode(303, true, 2);
								break;
							case 3:
								changeMode(304, true, 2);
								break;
							case 4:
								changeMode(305, true, 2);
								break;
							case 5:
								changeMode(306, true, 2);
								break;
							}
						}
						break;
					case 208: // ゲーム終了
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								changeMode(309, true, 2);
							} else {
								changeMode(180, false, 2);
							}
						}
						break;
					case 209: // 魔法
					{
						String use_msg="";
						gb.cevt.scr_talk_id = -1;
						if (P_CrWrapper.getKeyData(47)) {
							resetMnCur();
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()) {
							int id = sd.magic.getID(gb.getMd(2).getCur());
								short[] sp = mst.getNumParam(id);
								// The cost sp[7] comes from member 1's parameter 204. The spell
								// must also pass isUse.
								if ((gb.party.getParam(1,204) - sp[7]) >= 0 && gb.isUse(sp[0], 0, sp, 1, 1)) {	
										id = sd.magic.getID(gb.getMd(2).getCur());
										sp = mst.getNumParam(id);
										item_use=0;
										item_use_type=0;
										item_use_f=false;
										if (gb.isUse(id, 0, sp, 0, 0)) {
											item_use=id;
											boolean t_all=false;
											if (sp[4]==-10) t_all =true;
											st_sel=false;
												if(gb.party.getBtst(0,(byte)1)||gb.party.getBtst(1,(byte)1)||gb.party.getBtst(2,(byte)1)) st_sel=true;
												if ( sp[5]==3 || sp[5]==4) st_sel=false;
												if(t_all) {
													use_msg+="{5,3,31}\\n\r\n";
													use_msg+=gb.party.getMemberName(1)+"は\n"+mst.getName(sp[0])+"を唱えた!\\n\n";
														for(int i=0;i<gb.party.countMember();i++){
															if(!gb.party.getBtst(i, (byte) 1) ) {
																// The heal is parameter 201 times sp[3] percent,
																// using integer division; 250 at 30 gives 75.
																// Members with status 1 are skipped.
																hear_point[i] = (short)((gb.party.getParam(i,201)*sp[3]/100));
																use_msg+=gb.party.getMemberName(i)+"は"+hear_point[i]+"回復した\\n\n";
															}else{
																use_msg+=gb.party.getMemberName(i)+"には効果がなかった!\\n\n";
															}
												}
												gb.msg.readData(use_msg);
												gb.cevt.initSCR();
												changeMode(315,false, -1);
												 break;
											}
												//単体選択
												changeMode(414, false, 2);
											
										}
								}
							}
						break;
					}
					case 210:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							String word = P_CrWrapper.getString("ht"+gb.getMd().getCur());
							htxt = Utils.parseString(word,'\t');
							 himg = P_CrWrapper.getImage("hl"+gb.getMd().getCur()+"_"+0);
							changeMode(340,false, 2);
						}
						break;
					case 211:
						if (P_CrWrapper.getKeyData(47)) {
							resetMnCur();
							changeMode(180, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){

							switch (gb.getMd().getCur()) {
							case 0:
								changeMode(312, true, 2);
								break;
							case 1:
								changeMode(313, true, 2);
								break;
							default:
								changeMode(180, false, 2);
								break;
							}
						}
						break;
					case 212:
						if (P_CrWrapper.getKeyData(54)||P_CrWrapper.getKeyData(47)||gb.isgotouch()){
							changeMode(180, false, 2);
						}
						break;
					case 221:
					case 223:
					{
						boolean full = false;
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().mode == 221)
								gb.cevt.get_takara_id = t_id;
							if (t_type == 0) {
								if (!sd.addItem(t_item)) {
									gb.cevt.get_takara_id = -1;
									full = true;									
								} else {
									mst.getNumParam(t_item);
								}
							} else {
								sd.p_money = Utils.addVal(sd.p_money, t_item, 9999999);
							}
							if (full) {
								if (gb.getMd().mode == 221)
									changeMode(222, true, 2);
								else
									changeMode(224, true, 2);
							} else {
								changeMode(1, true, 2);
							}
							t_item = 0;
						}
						break;
					}
					case 222:
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							Global.trap_mng.setState(t_id, 0, sd.map_type, sd.map_no, true);
							changeMode(1, true, 2);
							
						}
						break;
					case 224:
						if (P_CrWrapper.getKeyData(54)){
							Global.trap_mng.setState(t_id, 0, sd.map_type, sd.map_no, true);
							changeMode(1, true, 2);
						}
						break;
					case 225:
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch() ) {
							changeMode(1, true, 2);
						}
						break;
					case 226:
					case 227: // アイテム、武器選択
					{
						boolean key_on = false;
						if (key == 19 || key == 20)
							key_on = true;
						
						if (P_CrWrapper.getKeyData(47)) {
							if (city_type == 18) {
								changeMode(8, false, 3);
							}else{
								changeMode(101, false, 3);
							}
						}else if (P_CrWrapper.getKeyData(29)) {

						} else if (P_CrWrapper.getKeyData(21)) {
							gb.getMd().jumpCur(-1);
							key_on = true;
						} else if (P_CrWrapper.getKeyData(22)) {
							gb.getMd().jumpCur(+1);
							key_on = true;
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							int select_cur = gb.getMd().getCur();
							if (gb.getMd().mode == 226) {
								int id;
								// In city 16, the last entry buys bullets, which needs 20 money
								// and a stock below 9999999.
								if (city_type == 16 && select_cur == gb.getMd().maxCur - 1) {
									if (sd.p_money >= 20 && sd.bullet < 9999999) {
										changeMode(331, true, 2);
									}
								} else {
									id = shop_List[select_cur];
									mst.getNumParam(id);
	
									int[] sp4 = mst.getNumParam4(id);
									
									int no = sd.searchitem(id);
	
									if (sd.p_money >= sp4[0]) {
										
										if (MasterData.getType(id) == 4) {
	
											if (no == -1) {
												changeMode(325, true, 2);
											}
	
										} else if (MasterData.getType(id) == 5) {
	
											if (sd.li_w[mst.getNo(id)] == 1 || id == 5300) {
													changeMode(327, true, 2);
											}
										} else {
											// The inventory holds at most 60 items. A full
											// inventory shows talk 7. Type-4 items can be bought
											// only if none is held.
											if (sd.item.count() < 60) {
	
												changeMode(325, true, 2);
											} else {
												changeMode(320, false, -1);
												gb.setTalkall(7, null);
											}
	
										}
									}
								}
							} else {
	
								int id = sd.item.getID(select_cur);
								mst.getNumParam(id);
								// Only items with a sell price above 0 can be sold.
								if (mst.getNumParam4(id)[1] > 0) {
									changeMode(326, true, 2);
								}
							}
						}
						if (key_on) {
							if (gb.getMd().mode == 226) {
								gb.getMd().getCur();
							} else {
								gb.getMd().getCur();
							}
						}
						break;
					}
					case 228:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(101, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							mn_eq_plcur--;
							if (mn_eq_plcur < 0)
								mn_eq_plcur = gb.party.countMember() - 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							mn_eq_plcur++;
							if (mn_eq_plcur >= gb.party.countMember())
								mn_eq_plcur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							Weapon w = gb.party.getWeapon(mn_eq_plcur, 1);
							if (gb.getMd().getCur() == 0) {
								if (w.getParam(206) > 0) {
									changeMode(328, false, 2);
								}
							} else if (gb.getMd().getCur() == 1) {
								if (sd.bullet > 0)
									changeMode(330, false, 2);
							} else
								changeMode(328, false, 2);
						}
						break;
					case 229:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(102, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							eq_cur--;
							if (eq_cur < 0)
								eq_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							eq_cur++;
							if (eq_cur > 1)
								eq_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							Weapon w = gb.party.getWeapon(gb.getMd().getCur(), eq_cur);
							if (w.getParam(206) > 0) {
								mn_cur = gb.getMd().getCur();
								changeMode(323, false, 2);
							}
						}
						break;
					case 230:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(102, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (repair_list.length == 0) {
								changeMode(102, false, 3);
								break;
							}else{
								// Only entries whose repair_list value is 3 can be chosen.
								if (repair_list[gb.getMd().getCur()] == 3)
									changeMode(324, true, 2);
							}
						}
						break;
					case 231: // 依頼終了

						if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
								short[] sp = mst.getNumParam(qid);
								gb.cevt.talk_af=28;
								if (gb.getMd().getCur() == 0) {
									Global.sq_db.sq_f[sp[1]]=(byte)sp[10];
								}else{
									Global.sq_db.sq_f[sp[1]]=(byte)sp[11];
								}
								key_id=new int[2];key_id[0]=sp[1];key_id[1]= Global.sq_db.sq_f[sp[1]];
								column=new int[2];column[0]=1;column[1]=2;
								sp= mst.getNumParam_key_and((byte) 20,key_id,column,0);
								if(gb.getMd().getCur() == 0) {
									gb.setSubTalk(sp[1], sp[12]);
									Global.sq_db.sq_f[sp[1]]=(byte)sp[10];
								}else{
									gb.setSubTalk(sp[1], sp[13]);
								}
	
								changeMode(100, false,2);
							}
						break;
					case 232:
						if (P_CrWrapper.getKeyData(29)){
							if (shop_mn_cur == 0)
								sd.item.sort();
							else
								sd.item_Ware.sort();									
						}else if (P_CrWrapper.getKeyData(47)) {
							changeMode(161, false, 3);
						} else if (P_CrWrapper.getKeyData(22)) {
							if (shop_mn_cur == 0) {
								shop_mn_cur = 1;
								gb.getMd().setMax(sd.item_Ware.count(), 8);
								mn_max = sd.item.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur)
									gb.getMd().setCur(gb.getMd().maxCur - 1);
							}
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(21)) {
							if (shop_mn_cur == 1) {
								shop_mn_cur = 0;
								gb.getMd().setMax(sd.item.count(), 8);
								mn_max = sd.item_Ware.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur)
									gb.getMd().setCur(gb.getMd().maxCur - 1);
							}
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (shop_mn_cur == 0) {
								// shop_mn_cur 0 moves from the inventory to the warehouse and 1
								// moves the other way. Each side checks the receiving side's max
								// first and opens mode 332 when it is full.
								if (sd.item_Ware.count() < sd.item_Ware.max) {
									int id = sd.item.getID(gb.getMd().getCur());
									sd.item_Ware.add(id, 1);
									sd.item.delno(gb.getMd().getCur());
									gb.getMd().setMax(sd.item.count(), 8);
									mn_max = sd.item_Ware.count();
									addmnmax(0);
								} else {
									changeMode(332, false, 2);
								}
							} else {
								if (sd.item.count() < sd.item.max) {
									int id = sd.item_Ware.getID(gb.getMd().getCur());
									sd.addItem(id);
									sd.item_Ware.delno(gb.getMd().getCur());
									gb.getMd().setMax(sd.item_Ware.count(), 8);
									mn_max = sd.item.count();
									addmnmax(0);
								} else {
									changeMode(332, false, 2);
								}
							}
	
							if (gb.getMd().getCur() >= gb.getMd().maxCur)
								gb.getMd().setCur(gb.getMd().maxCur - 1);
						}
						break;
					case 233: // パーティ選択
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(161, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							mn_eq_plcur--;
							if (mn_eq_plcur < 0)
								mn_eq_plcur = gb.party.countMember() - 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							mn_eq_plcur++;
							if (mn_eq_plcur >= gb.party.countMember())
								mn_eq_plcur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							Weapon w = gb.party.getWeapon(mn_eq_plcur, 1);
							// Selection needs a weapon in slot 1 or a stored weapon.
							if (w.getParam(206) > 0 || sd.w_list.count > 0) {
								gb.getMd().setCur(1);
								changeMode(329, true, 2);
							}
						}
						break;
					case 234: // クエスト
					{
						// The quest mode waits until the main quest's current event has type 7.
						int evt_type = sd.mq_type[0][sd.mq_evt_no[0]];
						if (evt_type == 7) {
							changeMode(8, true, -1);
						}
						break;
					}
					case 235:
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								changeMode(236, true, 2);
								cw.playSE(9);
								a_count = 0;
							} else
								changeMode(1, true, 2);
						}
						break;
					case 236:
						// a_count runs 8 frames before item 2001 is spent and the trap state is
						// cleared.
						if (a_count == 8) {
							sd.delItem(2001);
							Global.trap_mng.setState(obj_hit_id, 0, sd.map_type, sd.map_no, true);
							changeMode(1, true, -1);
						} else
							a_count++;
						break;
					case 240:
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch())
							changeMode(100, false);
						break;
					case 241:
						if (a_count == 8)
							changeMode(100, true, -1);
						else
							a_count++;
						break;
					case 250:
						if (gb.fd.f_type == 0){
							gb.fd.reset();
							changeMode(251, true, -1);
							cw.bgm_wait = true;
							cw.playBGM(2,12);
						}
						break;
					case 251:
						if (!cw.bgm_wait || !cw.ap[0].isPlaying()){
							gb.fd.set(1, -1, 3);
							cw.playBGM(0, gb.getBGM());
							gb.cevt.scr_talk_id = -1;
							changeMode(252, true, -1);
						}
						break;
					case 252:
					{
						sd.rld_count[city_type-40]++;
						//レベルを格納する
						int val = 0;
						 // The level is the index of the last table-27 row whose count sp[2] and
						 // point sp[3] requirements are both met. A row of -1, -1 ends the table.
						 // For example, rows (0,0), (3,0), (6,1) with count 4 and point 0 give
						 // level 1. If nothing stops the loop, val stays 0.
						 for(int s = 0; s < mst.count((byte) 27);s++) {
							 short[] sp = mst.getNumParam((byte) 27, s);
							if( sp[2] > sd.rld_count[city_type -40] || sp[3] > sd.rld_point[city_type -40] ) {
								val = s -1;
								break;
							}else if(sp[2] == -1 && sp[3] == -1) {
								val=s-1;
								break;
							}
						}
							 Utils.outprintln("val:"+val);
							 Utils.outprintln("sd.rld_flag["+(city_type-40)+"]:" + sd.rld_flag[city_type-40]);
							 Utils.outprintln("rld_lv["+(city_type-40)+"]:" + sd.rld_lv[city_type-40]);
						// rld_flag 1 means a level-up talk is pending. The next visit shows it and
						// sets 2 without re-evaluating the level.
						if(sd.rld_flag[city_type-40] == 1){	
							gb.cevt.talk_af=8;
							gb.setTalkrld(gettalkrld(city_type,3), null);
							sd.rld_flag[city_type-40]=2;
							changeMode(100 , false);
						}else{
							// The level rises by at most one per visit, even when val is several
							// levels higher.
							if( val > sd.rld_lv[city_type-40]) {
								if(sd.rld_lv[city_type-40] == 0 ) {
									sd.rld_flag[city_type-40]=0;
									gb.cevt.talk_af=8;
									gb.setTalkrld(gettalkrld(city_type,3), null);
									changeMode(100 , false);
									sd.rld_flag[city_type-40]=1;
									sd.rld_lv[city_type-40]++;
								}else{
									sd.rld_flag[city_type-40]=1;
									sd.rld_lv[city_type-40]++;
									changeMode(8, false);
								}
							}else{
								changeMode(8, false);
							}
						}
						break;
					}
					case 253:
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								// Accepting marks the gift as given, adds one point and removes
								// one of the item by adding -1.
								sd.rld_Gift[city_type-40][item_use] =1;
								sd.rld_point[city_type-40] += 1;
								sd.item.add(item_use+2076, -1);
								gb.setTalkrld(gettalkrld(city_type,5), null);
								changeMode(100 , false);
								gb.cevt.talk_af=170;
							}else{
								changeMode(8, false);
							}
						}
						break;
						
					case 290:
						if (P_CrWrapper.getKeyData(22)) {
							if (mn_cur2==0) {
								mn_cur2 = 1;
								gb.getMd().setMax(mn_cur_3, mn_cur_3);
								mn_max = sd.item.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur) {
									gb.getMd().setCur(gb.getMd().maxCur - 1);
								}
							}
						} else if (P_CrWrapper.getKeyData(21)) {
							if (mn_cur2==1) {
								mn_cur2 = 0;
								gb.getMd().setMax(sd.item.count(), 8);
								mn_max = mn_cur_3;
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur) {
									gb.getMd().setCur(gb.getMd().maxCur - 1);
								}
							}
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							int cur = gb.getMd().getCur();
							if (mn_cur2 == 1) {
								if(mn_cur==0 || del_item_id[0] != cur+100) {
									del_item_id[mn_cur] = cur+100;
									mn_cur++;
								}
							} else {
								int id = sd.item.getID(cur);
								if (mst.getNumParam4(id)[1] > 0 && del_item_id[0] != cur) {
									del_item_id[mn_cur] = cur;
									mn_cur++;
								}
							}
							// Selection ends when mn_cur reaches mn_cur_3. Inventory picks must
							// have a sell price. Picks from the reward list are stored as index +
							// 100. The duplicate test compares only against the first pick.
							if (mn_cur == mn_cur_3) {
								// A single swap pass moves values toward descending order, which
								// fully orders two entries. Mode 390 then removes positions from
								// the highest down.
								for (int i = 0; i < del_item_id.length -1; i++) {
									 if (del_item_id[i] < del_item_id[i + 1]) {
										        int swap = del_item_id[i];
										        del_item_id[i] = del_item_id[i + 1];
										        del_item_id[i + 1] = swap;
										    }
								}
								changeMode(390, true);
							}
						}
						
						break;
					case 300:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(205, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							eq_cur--;
							if (eq_cur < 0) eq_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							eq_cur++;
							if (eq_cur > 1)	eq_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (eq_cur == 0) {
								changeMode(410, false, -1);
	Utils.outprintln("getparam[3]"+mst.getNumParam(5300)[3]);
								gb.getMd().setCur(1);
							} else {
								if (gb.getMd().getCur() == 0)
									changeMode(412, false, -1);
								else
									changeMode(413, false, -1);
							}
						}
						break;
					case 301:
					case 302:
					case 303:
					case 304:
					case 305:
					case 306:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(207, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							int cur = gb.getMd().getCur();
							switch (gb.getMd().mode) {
							// The move speeds 24, 12, 8 and 6 all divide the 24-pixel step.
							case 301:
								if (cur == 0)
									sd.p_mv_sp =24;
								else if (cur == 1)
									sd.p_mv_sp =12;
								else if (cur == 2)
									sd.p_mv_sp = 8;
								else
									sd.p_mv_sp = 6;
								changeMode(350, false,2);
								break;
							case 302:
								// The cursor maps to volume 4 - cur, so cursor 0 gives 4.
								sd.snd_bgm = 4 - cur;
								cw.setVolume(P_CrWrapper.STYPE_BGM, sd.snd_bgm);
								changeMode(351, false,2);
								break;
							case 303:
								sd.snd_se = 4 - cur;
								cw.setVolume(P_CrWrapper.STYPE_SE, sd.snd_se);
								changeMode(352, false,2);
								break;
							case 304:
								if (cur == 0)
									sd.light = 1;
								else
									sd.light = 0;
								changeMode(353, false,2);
								break;
							case 305:
								int[] tx_val = { 255, 4, 2 };
								sd.text = tx_val[cur];
								changeMode(354, false,2);
								break;
							case 306:
								sd.bt_sp=cur;
								changeMode(355, false,2);
								break;
							}
						}
						break;
					case 307:
						if (P_CrWrapper.getKeyData(47))	changeMode(gb.getMd(2).mode, false,3);
						else if (P_CrWrapper.getKeyData(21))gb.getMd().jumpCur(-1);
						else if (P_CrWrapper.getKeyData(22)) 	gb.getMd().jumpCur(+1);
						break;
					case 308:
						if (P_CrWrapper.getKeyData(47))	changeMode(gb.getMd(2).mode, false,3);
						else if (P_CrWrapper.getKeyData(21))gb.getMd().jumpCur(-1);
						else if (P_CrWrapper.getKeyData(22)) 	gb.getMd().jumpCur(+1);
						break;
					case 309: // ゲーム終了
						nextScene = 1;
						break;
					case 311:
						if (P_CrWrapper.getKeyData(47)||gb.isgotouch()) {
							int cur = mn_cur;
							changeMode(202, false, 3);
							gb.getMd().setCur(cur);
						} else if (P_CrWrapper.getKeyData(21)) {
						if (sd.go_do == -1) {
							leftMnCur();
							calcExNext(mn_cur);
						}
					} else if (P_CrWrapper.getKeyData(22)) {
						if (sd.go_do == -1) {
							rightMnCur();
							calcExNext(mn_cur);
						}
					}
					break;
					case 312:
						if (P_CrWrapper.getKeyData(47)) changeMode(211,false,3);
						break;
					case 313:
						if (P_CrWrapper.getKeyData(47)) changeMode(211,false,3);
						else if (P_CrWrapper.getKeyData(29)||P_CrWrapper.getKeyData(54)){
							// Each toggle flips lib_menu and updates soft key 29's label.
							if (lib_menu == 1){
								P_CrWrapper.setSoftLabel(29,"OFF");lib_menu=0;
							}else {
								P_CrWrapper.setSoftLabel(29,"ON");lib_menu=1;
							}
						}
						if (e_img_no != gb.getMd().getCur() ){
							e_img_no = (short)gb.getMd().getCur();
							// An enemy image is loaded only for entries with li_e of at least 1,
							// and only when the cursor changes.
							if (sd.li_e[e_img_no] >= 1) {
								short[] sp = mst.getNumParam((byte) 7, e_img_no);
								e_img = Enemy.getEmyImg( sp);
							}
						}
						break;
					case 314:
					{
						String use_msg="";	
						gb.cevt.scr_talk_id = -1;
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(201, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							int id = sd.item.getID(gb.getMd(2).getCur());
							short[] sp = mst.getNumParam(id);
	
							item_use=0;
							item_use_type=0;
							item_use_f=false;
							
							if(gb.getMd().getCur() == 0 && gb.isShoumou(id) && gb.isUse(id, 0, sp, 0, 0) || gb.getMd().getCur() == 1 && sp[2] > 0
									|| (gb.getMd().getCur() == 1 && id != 2000) ) {
								boolean mn_use = false;
								if (item_type==2) {
									if ((gb.getMd().getCur() == 1 && id != 2000)){	// 捨てる
										use_msg += mst.getName(id) + "を捨てた\\n";
										mn_use = true;
									}else{	// 使う
										use_msg += gb.getUseMsg(mn_cur, sp);
										item_use_f=true;
										 switch(id) {
										 case 2000:
										 case 2075:
											 mn_use=true;
											 break;
										 case 2005:
										 case 2006:
										 case 2007:
										 case 2014:
										 case 2025:
										 case 2026:
											 mn_use=true;
											 mn_cur=1;
											 break;
										}
									}
									item_use=id;
									item_use_type=sp[3];
								} else {
									if (gb.getMd().getCur() == 1){	// 捨てる
										use_msg += mst.getName(id) + "を捨てた\\n";
										mn_use = true;
									}
								item_use=id;
								item_use_type=14;
								}
								
								switch (sp[3]) {
								default:
									st_sel = true;
									if (sp[3] == 5) st_sel = false;
									gb.msg.readData(use_msg);
									gb.cevt.initSCR();
									if (mn_use){
										if (item_use==2000){changeMode(409, false,2);}
										else{changeMode(430, false,2);}
									}	else changeMode(408, false,2);
									break;
								
								}
							}
						}
						break;
					}
					case 315:
						gb.cevt.scr_talk_id = -1;
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(209, false, 3);
						}else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()) {

							if (gb.getMd().getCur() == 0){
								changeMode(415, false, -1);
							}else{
								changeMode(209, false, -1);
							}
						}
						break;
					case 320:
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							changeMode(226, false, 2);
							switch(city_type){
							case 16:
							gb.setTalkall(1, null);
								break;
							case 17:
							gb.setTalkall(2, null);
								break;
							case 18:
							gb.setTalkall(3, null);
								break;
							}
						}
						break;
					case 321:
						if (P_CrWrapper.getKeyData(54)) {
							changeMode(205, false, -1);
						}
						break;
					case 323:
					{
						int cur = gb.getMd().getCur();
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(229, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							changeMode(420, false ,2);
						} else if (P_CrWrapper.getKeyData(21)) {
							if (custom_lv[cur] > 0) {
								custom_lv[cur]--;
								// cus_money[0] counts the bought levels, [1] is the unit price and
								// [2] the running total. Level n costs n*[1], so for a unit of 100
								// three levels total 100+200+300 = 600. Lowering a level subtracts
								// the same step before decrementing.
								cus_money[2] -= cus_money[0] * cus_money[1];
								cus_money[0]--;
							}
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							// Raising a level needs spare slots under custom_lv_max and enough
							// money for the current total plus the next step.
							if ((custom_lv_max[cur] > custom_lv[cur])
									&& (sd.p_money >= cus_money[2]+ ((cus_money[0]+ 1) * cus_money[1]))) {
								custom_lv[cur]++;
								cus_money[0]++;
								cus_money[2] += cus_money[0] * cus_money[1];
							}
							cw.playSE(2);
						}
						break;
					}
					case 324:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(230, false, 3);
						} else if (P_CrWrapper.getKeyData(21)) {
							eq_cur--;
							if (eq_cur < 0)	eq_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							eq_cur++;
							if (eq_cur > 1)	eq_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(47)) {

							if (gb.getMd().mode == 327)
								changeMode(226, false, 3);
							else
								changeMode(227, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (!(gb.getMd().getCur() == gb.getMd().maxCur - 1
									&& sd.w_list.count == sd.w_list.max)) {
								mn_cur = gb.getMd().getCur();
								changeMode(421, false, 2);
									}
								}
						break;
					case 325:
					case 326:
						if (P_CrWrapper.getKeyData(47)) {
							if (gb.getMd().mode == 325)
								changeMode(226, false, 3);
							else
								changeMode(227, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){

							if (gb.getMd().getCur() == 1) {
								if (gb.getMd().mode == 325)
									changeMode(226, false, 3);
								else
									changeMode(227, false, 3);
							} else {
								if (gb.getMd().mode == 325) {
									int id = shop_List[gb.getMd(2).getCur()];
									// The 60-item cap is checked again at confirmation, except for
									// items already held or of type 4.
									if (sd.item.search(id) == -1
											&& sd.item.count() >= 60
											&& MasterData.getType(id) != 4) {
										changeMode(320, false, -1);
										gb.setTalkall(7, null);
									} else {
										mst.getNumParam(id);
										int[] sp4 = mst.getNumParam4(id);
										sd.p_money -= sp4[0];
										sd.addItem(id);
										changeMode(226, false, 2);
									}
								} else {
									int id = sd.item.getID(gb.getMd(2).getCur());
									mst.getNumParam(id);
									int[] sp4 = mst.getNumParam4(id);
									sd.p_money = Utils.addVal(sd.p_money, sp4[1], 9999999);
									sd.item.delno(gb.getMd(2).getCur());
									changeMode(227, false, 2);
									int no = sd.item.search(id);
									int cur=gb.getMd(1).getCur();
									// After a sale removes the last of an item, both cursors are
									// pulled back so they stay in range.
									if (no == -1 && cur > 0)	gb.getMd(1).setCur(cur-1);
									cur=gb.getMd(2).getCur();
									if (gb.getMd(2).maxCur  == gb.getMd(2).getCur()) {
										gb.getMd(2).setCur(cur-1);
									}
								}
							}
						}
						break;
					case 327:
						if (P_CrWrapper.getKeyData(21)) {
							eq_cur--;
							if (eq_cur < 0)	eq_cur = 1;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(22)) {
							eq_cur++;
							if (eq_cur > 1)	eq_cur = 0;
							cw.playSE(2);
						} else if (P_CrWrapper.getKeyData(47)) {

							changeMode(226, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().mode == 327) {
								if (!(gb.getMd(3).getCur() == gb.getMd(3).maxCur - 1
										&& sd.w_list.count == sd.w_list.max)) {
									mn_cur = gb.getMd().getCur();
									changeMode(422, false, 2);
									if (gb.party.getWeapon(mn_cur, 1).getParam(206) > 0)
										gb.getMd().setCur(1);
								}
							}
						}
						break;
					case 328:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(228, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0) {
								Weapon oldw = gb.party.getWeapon(mn_eq_plcur, 1);
								if (oldw.getParam(206) != 0) {
									int id = oldw.getParam(206);
									mst.getNumParam(id);
									int[] sp4 = mst.getNumParam4(id);
									sd.p_money = Utils.addVal(sd.p_money, sp4[1], 9999999);
								}
								gb.party.setWeapon(mn_eq_plcur, 1, new Weapon());
								changeMode(228, false, 2);
							} else
								changeMode(228, false, 2);
						}
						break;
					case 329:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(233, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							Weapon w = sd.w_list.getWeapon(gb.getMd().getCur());
							if (!(gb.getMd(2).getCur() == 0 && w.getParam(206) <= 0
									|| gb.party.getWeapon(mn_eq_plcur,gb.getMd(2).getCur()).getParam(206) <= 0 && w.getParam(206) <= 0)) {
								w = gb.party.setWeapon(mn_eq_plcur,gb.getMd(2).getCur(), sd.w_list.getWeapon(gb.getMd().getCur()));
								if (!sd.w_list.isfill()) {
									if (gb.getMd().getCur() == sd.w_list.count
											&& w.getParam(206) > 0) {
										sd.w_list.add(w);
										if (gb.party.getWeapon(mn_eq_plcur,0).getParam(206) <= 0)
											gb.party.setWeaponSwap(mn_eq_plcur,
													mn_eq_plcur, 0, 1);
						Utils.outprintln("curw:"+gb.party.getWeapon(mn_eq_plcur,1).getParam(206));
						Utils.outprintln("w:"+w.getParam(206));
									} else {
										if (w.getParam(206) > 0) {
											sd.w_list.getWeapon(gb.getMd().getCur()).setparam(w);
										} else {
											sd.w_list.del(gb.getMd().getCur());
										}
									}
								} else {
									if (w.getParam(206) > 0) {
										sd.w_list.getWeapon(gb.getMd().getCur()).setparam(w);
									} else {
										sd.w_list.del(gb.getMd().getCur());
									}
								}
								changeMode(233, false, 2);
							}
						}
						break;
					case 330:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(228, false, 3);
						} else if (P_CrWrapper.getKeyData(54)) {
							// The cursor selects cur+1 bullets, paid at 10 each when selling and
							// 20 each when buying; cursor 4 gives 5 bullets and 50 or 100 money.
							sd.bullet -= gb.getMd().getCur() + 1;
							sd.p_money = Utils.addVal(sd.p_money, (gb.getMd().getCur() + 1) * 10, 9999999);
							changeMode(228, false, 2);
						}
						break;
					case 331:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(226, false, 3);
						} else if (P_CrWrapper.getKeyData(54)) {
							sd.bullet += gb.getMd().getCur() + 1;
							sd.p_money -= (gb.getMd().getCur() + 1) * 20;
							changeMode(226, false, 2);
						}
						break;
					case 332:
					{
						boolean flg = false;

						if (P_CrWrapper.getKeyData(47)) {
							changeMode(232, false, 3);
							flg = true;
						} else if (P_CrWrapper.getKeyData(54)) {
							changeMode(232, false, 2);
							flg = true;
						}
						if (flg) {
							if (shop_mn_cur == 1) {
								shop_mn_cur = 1;
								gb.getMd().setMax(sd.item_Ware.count(), 8);
								mn_max = sd.item.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur)
									gb.getMd().setCur(gb.getMd().maxCur - 1);
							} else {
								shop_mn_cur = 0;
								gb.getMd().setMax(sd.item.count(), 8);
								mn_max = sd.item_Ware.count();
								addmnmax(0);
								if (gb.getMd().getCur() >= gb.getMd().maxCur)
									gb.getMd().setCur(gb.getMd().maxCur - 1);
							}
						}
						break;
					}
	
					case 340:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(210, false, 3);
						} else if (P_CrWrapper.getKeyData(22)||gb.go_touch_ex == 11) {
							gb.go_touch_ex = 0;
							// Pages load from hl<cur>_<page>, and a missing next image closes the
							// help.
							Image kari = P_CrWrapper.getImage("hl"+gb.getMd(2).getCur()+"_"+(mn_cur + 1));
	
							if (kari != null) {
								mn_cur++;
								himg = kari;
							} else
								changeMode(210, false, 3);
						} else if (P_CrWrapper.getKeyData(21)||gb.go_touch_ex == 12) {
							gb.go_touch_ex = 0;
							if (mn_cur > 0) {
								mn_cur--;
								himg = P_CrWrapper.getImage("hl"+gb.getMd(2).getCur()+"_"+(mn_cur + 0));
							}
						} else if (P_CrWrapper.getKeyData(54)) {
							changeMode(210, false, 2);
						}
						break;
					case 350:
					case 351:
					case 352:
					case 353:
					case 354:
					case 355:
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch())
							changeMode(207, false, 2);
						break;
					case 390:
	
						if (P_CrWrapper.getKeyData(54)||gb.isgotouch()) {
							if (gb.getMd().getCur() == 0) {
								// Values of 100 and above clear reward slot value - 100. Lower
								// values remove that inventory position.
								for(int i=0;i<mn_cur_3;i++)
								{
									if (del_item_id[i] >= 100) {
										qend_item_id[del_item_id[i] -100] = 0;
									} else {
										sd.item.delno(del_item_id[i]);
									}
								}
									// Rewards still left in qend_item_id go into the inventory,
									// and their slots are zeroed.
									for(int i=0;i<del_item_id.length;i++){
										if (qend_item_id[i] != 0) {
											sd.item.add(qend_item_id[i], 1);
											qend_item_id[i] = 0;
										}
									}
									if (gb.getMd(0).mode == 1)
										changeMode(1, true);
									else
										changeMode(160, false);
							}
							else changeMode(290, true);
						}
						break;
					case 408:
						if (P_CrWrapper.getKeyData(47)) {
							resetMnCur();
							changeMode(201, false, 3);
						}	else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()) {
							mn_cur = gb.getMd().getCur();
							String use_msg="";
							short[] sp = mst.getNumParam(item_use);
							if (sp[3] == 1
									&& gb.party.getBtst(mn_cur, (byte) 1))
								break;
							use_msg = gb.getUseMsg(mn_cur, sp);
							gb.msg.readData(use_msg);
							gb.cevt.initSCR();
							changeMode(409, false, -1);
						}
						break;
					case 409:
					case 415:
					if (gb.msg.isCompPage()){

						// A completed page waits for a key, a touch or tk_skip. skipPage returning
						// -1 means the last page has been passed.
						if (P_CrWrapper.key == 0 && !gb.tk_skip && !gb.isgotouch()) {
							P_CrWrapper.key = 0;
							break;
						}
						gb.tk_skip = false;
						P_CrWrapper.key = 0;
					
						if (gb.msg.skipPage(1)==-1) {
							int item_use_tmp=item_use;
							Utils.outprintln("MN_xxx_USE=",this);
							switch (gb.getMd().mode) {
							case 409:
									// Item 2075 with the level-3 cursor at 0 consumes the item,
									// saves the map flags (except on map_type 4), sets the fill
									// flag if it is unset, and opens the warp list.
									if(item_use_tmp == 2075 && gb.getMd(3).getCur()==0){
										menu=201;
											sd.deep_enc = 0;
											menu_no=gb.getMd(2).getCur();
												sd.item.delno(gb.getMd(2).getCur());
												f_no=sd.map_type*100+sd.map_no;
												if (sd.map_type!=4)  sd.map_flag[sd.map_no] = gb.map.getflag();
												if ( sd.map_fill[sd.map_no] < 1)
													sd.map_fill[sd.map_no] = gb.map.getfillflag(mst.getNumParam_key((byte) 23, sd.map_no+300,1,0)[18]);
												for(int i=0;i<sd.add_param.length;i++)
													sd.add_param[i]=0;
		
												changeMode(10, false,-1);
												break;
											}else if(item_use_tmp == 2000){
		
											// Item 2000 toggles light_size between 0 and 1 and is
											// not consumed.
											if( gb.light_size == 1)
												gb.light_size=0;
											else {
												gb.light_size=1;
												gb.libat_flag=1;
											}
										gb.setlight();
									}else{
										sd.item.search(item_use_tmp);
										sd.item.delno(gb.getMd(2).getCur());
										// Removing the last row pulls the cursor back and shrinks
										// maxCur by one.
										if ( gb.getMd(2).getCur() == gb.getMd(2).maxCur-1 ) {
											if ( gb.getMd(2).getCur() > 0) {
												gb.getMd(2).setCur( gb.getMd(2).getCur()-1 );
											}
											gb.getMd(2).maxCur--;
										}
										if (item_use_f) gb.procItem(mn_cur, item_use_tmp);
										resetMnCur();
										mn_cur=-1;
									}
									changeMode(201, false, -1);
									break;
								case 415:
								{
									Utils.outprintln("item_use_tmp="+item_use_tmp,this);
									short[] sp = mst.getNumParam(item_use);
								// mn_cur -1 heals every battle member. Otherwise only mn_cur is
								// healed, and sp[5] 4 also sets both status flags.
								if(mn_cur == -1){
									for(int i=0; i<gb.party.countBTMember();i++) {
										gb.party.addParam(i , 203, hear_point[i]);
									}
								}else{
									gb.party.addParam(mn_cur , 203, hear_point[mn_cur]);
									if ( sp[5] == 4  ) {		//状態変化治療＋回復
											gb.party.setBtst(mn_cur, (byte) 1, true);
											gb.party.setBtst(mn_cur, (byte) 2, true);
									}
								}
								gb.party.addParam(1,204,-sp[7]);
								resetMnCur();
								mn_cur=-1;
								changeMode(209, false, -1);
								break;
								}
							}
						}else{		// まだメッセージが続く
							gb.msg.nextStr();
							gb.cevt.procMacro(gb.msg.search(1));
							gb.msg.allStr();
							gb.cevt.procMacro(gb.msg.search(0));
						}
					}
					break;
				case 410:
					if( P_CrWrapper.getKeyData(21)) {
					if (sd.go_do == -1) {
						mn_eq_plcur--;
						if (mn_eq_plcur < 0) mn_eq_plcur = gb.party.countMember() - 1;
					}
					cw.playSE(2);
				} else if (P_CrWrapper.getKeyData(22)) {
					if (sd.go_do == -1) {
						mn_eq_plcur ++;
						if (mn_eq_plcur >= gb.party.countMember() ) mn_eq_plcur = 0;
					}
					cw.playSE(2);
				} else if (P_CrWrapper.getKeyData(47)) {
					changeMode(300, false, 3);
				} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
					if (gb.getMd().mode != 410) break;
					if (gb.getMd(3).getCur() == 0 && gb.party.isWchk(mn_eq_plcur,gb.getMd().getCur())) {
	Utils.outprintln("getparam[3]"+mst.getNumParam(5300)[3]);
						gb.party.setWeaponSwap(mn_cur, mn_eq_plcur,
									gb.getMd(3).getCur(), gb.getMd().getCur());
	Utils.outprintln("getparam[3]"+mst.getNumParam(5300)[3]);
						changeMode(300, false, 3);
					} else if (gb.getMd(3).getCur() == 1
							&& gb.getMd().getCur() == 0
							&& gb.party.isWchk(mn_cur, gb.getMd(3).getCur())) {
							gb.party.setWeaponSwap(mn_cur, mn_eq_plcur,
									gb.getMd(3).getCur(), gb.getMd().getCur());
							changeMode(300, false, 3);
					} else if (gb.getMd(3).getCur() == 1 && gb.getMd().getCur() == 1) {
							gb.party.setWeaponSwap(mn_cur, mn_eq_plcur,gb.getMd(3).getCur(), gb.getMd().getCur());
							changeMode(300, false, 3);
					} 
				}
				break;
				case 412:
				case 413:
					if (P_CrWrapper.getKeyData(47))
						changeMode(300, false, 3);
					else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
						// Items 6102 and 6103 can only be equipped by member 1.
						if ((eq_list[gb.getMd().getCur()] != 6102 && eq_list[gb.getMd().getCur()] != 6103) || mn_cur == 1) {
							gb.party.equip_on(mn_cur, eq_list[gb.getMd().getCur()]);
							changeMode(300, false, 3);
						}
					}
					break;
				case 414:
					if (P_CrWrapper.getKeyData(47)) {
						resetMnCur();
						changeMode(209, false, 3);
					}	else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
						mn_cur = gb.getMd().getCur();
						String use_msg="";
						short[] sp = mst.getNumParam(item_use);
						if (sp[5] == 1&& gb.party.getBtst(mn_cur, (byte) 1))
							break;

						// hear_point is reset to -1 for every member before the single target is
						// filled in.
						for(int i=0;i<gb.party.countMember();i++) hear_point[i]=-1;
						switch(sp[5]){
						case 1:
						case 2:
						case 4:	//回復
							if(mn_cur != -1){
								hear_point[mn_cur] = (short)(gb.party.getParam(mn_cur,201)*sp[3]/100);
								use_msg += "{5,3,31}\\n\r\n";
								use_msg += gb.party.getMemberName(1)+"は\n"+mst.getName(sp[0])+"を唱えた!\\n\n";
								use_msg+=gb.party.getMemberName(mn_cur)+"は"+hear_point[mn_cur]+"回復した\n";
								if (sp[5] == 4 && (gb.party.getBtst(mn_cur, (byte) 1)|| gb.party.getBtst(mn_cur, (byte) 2)) ){
									use_msg+=gb.party.getMemberName(mn_cur)+"は状態異常から復帰した\n";
								}
								item_use_f=true;
							}
							break;
						case 3:
							// sp[5] 3 only cures statuses and heals nothing.
							if(gb.party.getBtst(mn_cur, (byte) 1)|| gb.party.getBtst(mn_cur, (byte) 2)) {
								use_msg+=gb.party.getMemberName(mn_cur)+"は状態異常から復帰した\n";
								gb.party.setBtst(mn_cur, (byte) 1, true);
								gb.party.setBtst(mn_cur, (byte) 2, true);
								}else{
								use_msg+="しかし、効果がなかった!\n";
							}
							break;
						}
						use_msg += "\\n";
						gb.msg.readData(use_msg);
						gb.cevt.initSCR();
						changeMode(415 , false, -1);
						}
						break;
	
				case 420: // カスタマイズ
					if ( P_CrWrapper.getKeyData(47)) {
						changeMode(323, false, 3);
						break;
					} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
	
						if (gb.getMd().getCur() == 0) {
	
							if (custom_lv[0] > 0)
								gb.party.W_custom(mn_cur, eq_cur, 200,custom_lv[0]);
						if (custom_lv[1] > 0)
							gb.party.W_custom(mn_cur, eq_cur, 201, custom_lv[1]);
						if (custom_lv[2] > 0) {
							gb.party.W_custom(mn_cur, eq_cur, 100,custom_lv[2]);
							// reload follows the change to parameter 100.
							gb.party.getWeapon(mn_cur,eq_cur).reload(100);
						}
						if (custom_lv[3] > 0) {
							gb.party.W_custom(mn_cur, eq_cur, 203,custom_lv[3]);
						}
						// The whole customization total is charged once, after every chosen level
						// has been applied.
						sd.p_money -= cus_money[2];
						cw.playSE(2);
					} else {
						cw.playSE(3);
					}
	
					changeMode(323, false, -1);
						}
						break;
					case 421:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(324, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
	
							if (gb.getMd().getCur() == 0) {
								int id = list[gb.getMd(2).getCur()];
								short[] sp = mst.getNumParam(id);
								// 素材をアイテムから削除する
								for (int i = 0; i < 3; i++) {
	
									// Up to three materials, sp[21] to sp[23], are removed, and
									// only those actually held.
									if (sd.item.search(sp[i + 21]) != -1) {
	
										sd.item.del(sp[i + 21]);
	
									}
								}
	
								// The last level-3 row means a new weapon. Other rows overwrite an
								// equipped slot, and the old weapon is either moved to the empty
								// slot 1 or sold.
								if (gb.getMd(3).getCur() == gb.getMd(3).maxCur - 1) { // 新規武器
	
									id = list[gb.getMd(2).getCur()];
									sd.addWeapon(id);
									sd.li_w[mst.getNo(id)] = 1;
									mst.getNumParam4(id);							
	
								} else { // 上書き武器
	
									Weapon oldw = gb.party.getWeapon(mn_cur, eq_cur);
									if (eq_cur == 0 && gb.party.getWeapon(mn_cur, 1).getParam(206) <= 0) {
										gb.party.setWeapon(mn_cur, 1, oldw);
									}else{
									
										if (oldw.getParam(206) > 0) {
											id = oldw.getParam(206);
											mst.getNumParam(id);
											int[] sp4 = mst.getNumParam4(id);
											sd.p_money = Utils.addVal(
													sd.p_money, sp4[1], 9999999);
										}
									
									}
	
									id = list[gb.getMd(2).getCur()];
									sp = mst.getNumParam(id);
									mst.getNumParam4(id);							
									sd.li_w[mst.getNo(id)] = 1;
									gb.party.setWeapon(mn_cur, eq_cur, sp[0]);
	
								}
								changeMode(230, false, 2);
							}
							else changeMode(324, false, 2);
							}
							break;
	
					case 422:
	
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(226, false, 3);
						} else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().mode == 422) {
								if (gb.getMd().getCur() == 0) {
									if (gb.getMd(3).getCur() == gb.getMd(3).maxCur - 1) { // 新規武器
	
										int id = shop_List[gb.getMd(2).getCur()];
										sd.addWeapon(id);
										sd.li_w[mst.getNo(id)] = 1;
										int[] sp4 = mst.getNumParam4(id);
										sd.p_money -= sp4[0];
									} else {
	
										Weapon oldw = gb.party.getWeapon(mn_cur, eq_cur);
										if (eq_cur == 0 && gb.party.getWeapon(mn_cur, 1).getParam(206) <= 0) {
	
											gb.party.setWeapon(mn_cur, 1, oldw);
										}
										else if (oldw.getParam(206) > 0) {
											int id = oldw.getParam(206);
											mst.getNumParam(id);
											int[] sp4 = mst.getNumParam4(id);
											sd.p_money = Utils.addVal(
													sd.p_money, sp4[1], 9999999);
										}
	
										int id = shop_List[gb.getMd(2).getCur()];
										short[] sp = mst.getNumParam(id);
										int[] sp4 = mst.getNumParam4(id);
										sd.p_money -= sp4[0];
										sd.li_w[mst.getNo(id)] = 1;
										Utils.outprintln("param[3]:"+sp[3]);
										gb.party.setWeapon(mn_cur, eq_cur, sp[0]);
									}
	
								}
								changeMode(226, false, 2);
							}
						}
						break;
					case 430:
						if (P_CrWrapper.getKeyData(47)) {
							changeMode(201, false, 3);
						}	else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if(gb.getMd().getCur() == 0){
								changeMode(409, false,2);
							}else{
								changeMode(201, false,2);
					}
				}
				break;
					case 500:
						if (P_CrWrapper.getKeyData(47))	changeMode(back_chk_f, false);
						else if (P_CrWrapper.getKeyData(54)||gb.isgotouch()){
							if (gb.getMd().getCur() == 0){
								changeMode(back_chk_n, false);
							}else{
								changeMode(back_chk_f, false);
							}
						}
						break;
					}
					h_mv_f=gb.h_map_db.proc();
					
					// (py+1)/9 and px/9 select the cell of the visited-area grid; for example, px
					// 20 and py 17 mark row 2, column 2. This happens only off map_type 1 and only
					// while pvw_f is set.
					if (sd.map_type != 1 && h_mv_f && gb.h_map_db.pvw_f && (gb.getPY() > -1 || gb.getPX() > -1)){
						gb.setlight();
						gb.map.map_flag[(gb.getPY()+1)/9][gb.getPX()/9]=(byte)1;
					}
				}
					// wait counts down to -1. Mode 123 closes itself once it is 0 or less.
					if (wait > -1)wait--;
				// anim toggles every 8 ticks: ticks 0-7 give 0 and ticks 8-15 give 1.
				int anim = (Global.tick / 8) % 2;
				if (map_ptn != anim)
					map_ptn = anim;
			
			}

		} catch (Exception e) {
			 Utils.outprintln("▲proc::err="+ e.toString());
			 Utils.outprintln("▲proc::mode="+ gb.getMd().mode, e);
			 e.printStackTrace();
		}
	}

	/**
	 * mn_view is mn_max capped at 8 rows.
	 */
	private void addmnmax(int add) {
		mn_max += add;
		if (mn_max < 8)
			mn_view = mn_max;
		else
			mn_view = 8;
	}

	/**
	 * The shortcut keys push mode 180 and then the submenu, so cancelling returns to the command
	 * menu. cur matches the mode 180 row indices 0-9. A refused shortcut leaves cur at -1 and
	 * changes nothing.
	 */
	void procShortCut() {
		int cur = -1;
		if (P_CrWrapper.getKeyData(8)) {
			changeMode(180, true, 2);
			changeMode(201, true, 2);
			cur = 0;
		} else if (P_CrWrapper.getKeyData(9)) {
			eq_cur = 0;
			changeMode(180, true, 2);
			changeMode(205, true, 2);
			cur = 1;
		} else if (P_CrWrapper.getKeyData(10)) {
			// The magic menu opens only while go_do is -1.
			if (sd.go_do == -1) {
				changeMode(180, true, 2);
				changeMode(209, true, 2);
				cur = 2;
			}
		} else if (P_CrWrapper.getKeyData(11)) {
			resetMnCur();
			changeMode(180, true, 2);
			changeMode(202, true, 2);
			cur = 0 + 3;
		} else if (P_CrWrapper.getKeyData(12)) {
			changeMode(180, true, 2);
			changeMode(206, true, 2);
			cur = 4;
		} else if (P_CrWrapper.getKeyData(13)) {
			changeMode(180, true, 2);
			changeMode(207, true, 2);
			cur = 5;
		} else if (P_CrWrapper.getKeyData(14)) {
			changeMode(180, true, 2);
			changeMode(210, true, 2);
			cur = 6;
		} else if (P_CrWrapper.getKeyData(15)) {
			changeMode(180, true, 2);
			changeMode(211, true, 2);
			cur = 7;
		} else if (P_CrWrapper.getKeyData(16)) {
			// Menu row 8 is offered only on map_type 3, as in mode 180.
			if (sd.map_type==3){
				changeMode(180, true, 2);
				changeMode(212, true, 2);
				cur = 8;
			}
		} else if (P_CrWrapper.getKeyData(7)) {
			changeMode(180, true, 2);
			changeMode(208, true, 2);
			gb.getMd().setCur(1);
			cur = 9;
		}
			
		// next_mode is set only when the level-0 mode is 8 or 1, so the command menu returns
		// there.
		if (cur > -1) {
			if (gb.getMd(0).mode == 8)
				next_mode = 8;
			else if (gb.getMd(0).mode == 1)
				next_mode = 1;
			gb.getMd(1).setCur(cur);
		}
	}

}
