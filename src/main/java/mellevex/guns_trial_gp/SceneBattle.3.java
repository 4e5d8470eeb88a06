package mellevex.guns_trial_gp;

class SceneBattle extends Scene {
	
	private static final int bad_hit = 60;
	static int e_atk_anim_max;

	int sys_turn = 0;
	short select_cur = 0;
	short item_cur = 0;
	int atk_cnt = 0;
	int atk_dmg_cnt = 0;
	byte p_atk_dir = -1;
	private int no_shot;
	byte p_anim_dmg = 0;
	byte p_anim_dmg_max = 5;
	boolean choken = false;
	boolean sceneJump = false;
	private int select;
	int wait= 0;
	boolean auto_heal = false;
	boolean doku_dmg;
	/**
	 * There is one slot per battle member, followed by three enemy slots. An enemy slot maps to
	 * enemy number idx - countBTMember(). The sizes are fixed when the scene is built, so the
	 * party count must not change during a battle.
	 */
	short[] at_no = new short[gb.party.countBTMember()+3];
	short[] at_gage = new short[gb.party.countBTMember()+3];
	short[] at_sp = new short[gb.party.countBTMember()+3];
	byte emy_no = -1;
	int[] p_dmg = new int[gb.party.countBTMember()];
	byte[] p_dmg_type = new byte[gb.party.countBTMember()];
	Image himg;
	short cutin_cnt;
	int ani_no = 0;
	boolean[] lvup = new boolean[6];
	int lv_up_no;
	int skill = 0;
	int s_cnt_max = 0;
	byte e_atk_num = -1;
	int e_atk_hosei2 = 100;
	int e_atk_hosei = 0;
	int e_atk;
	byte e_stup;
	boolean e_skill = false;
	int skill_eff;
	int skill_se;
	short sel_wtype;
	byte ken_num = 0;
	int chouken_id = -1;
	byte exit_turn = gb.bt_exit_turn;
	short skill_type = 0;
	EfManager batef = new EfManager();
	private int p_no;
	private boolean konran_flag;
	byte counter_type;
	byte me_sel;
	private int t_pl;
	private byte[] def_flag;
	byte ex_atk;
	byte[] reload_flag;
	private int atk_skill;
	int skill_time;
	LvData lv;
	byte bad_st_dmg;
	byte bad_st;
	int wall_hp;
	int wall_id;
	boolean[] w_lvup;
	int atk_bul;
	private int dmg_type;
	private byte tu_no;
	private byte tuto_no;
	byte touch;
	int weak_count;
	byte[] ex_param;
	byte t_ok_flag;
	byte ex_talk;
	byte ex_talk_type;
	byte auto_no;
	boolean auto;

	short[] trophy;
	boolean[] trophy_flag;
	Sight s;

	@Override
	void proc(int keySt) {
		int key = 0;
		int touchX = (int)P_Canv.getTouchX();
		int touchY = (int)P_Canv.getTouchY();
		if (gb.dbg_bt_skip != 1 && !gb.pause && loadPreImg()) {
		try{
			if(gb.fd.f_type<=0) {
				// Once sceneJump is set, the next frame reached with f_type at 0 or below sets
				// nextScene to 0.
				if(sceneJump) {nextScene=0;}
				gb.emy.addX(-1, 0);
				// Key 29 toggles auto battle except in the item, skill and target menus. The soft
				// label is left alone during choken.
				if(gb.getMd().mode != 100 && gb.getMd().mode != 104 && gb.getMd().mode != 40 && gb.getMd().mode != 101 && gb.getMd().mode != 41 && P_CrWrapper.getKeyData(29)) {
					auto = !auto;
					if(!choken){
						if(auto){P_CrWrapper.setSoftLabel(29, "解除");}
						else{P_CrWrapper.setSoftLabel(29, "AUTO");}
					}
				}
				if(keySt == 0){touchchk(keySt);}
				gb.getMd().proc(keySt);
				// break m leaves the whole switch, so the auto toggle for modes 11 to 15 and the
				// wait countdown below still run.
				m:switch(gb.getMd().mode) {
				 case 0: {
					 // Outside this toggle the pending key is cleared, so a press from the
					 // previous step is not seen by the next menu.
					 if( P_CrWrapper.getKeyData(29)){
							auto = !auto;
							if(!choken){
								if(auto){P_CrWrapper.setSoftLabel(29, "解除");}
								else{P_CrWrapper.setSoftLabel(29, "AUTO");}
							}
						}
					 else {P_CrWrapper.key = 0;}
					initDmg();
					skill_eff = 0;
					emy_no = -1;
					boolean loop = true;
					p_no = 0;
					int idx;
					// advance every active gauge until one of them reaches 100
					while(loop) {
						for(idx = 0; idx<at_no.length; idx++) {
							if(at_no[idx] != -1) {
								if(idx < gb.party.countBTMember()) {
									if(gb.party.getParam(idx, 203) == 0 ||
									   gb.p_st[idx][10] == -1) {
										continue;
									}
								}
								else {
									if(gb.emy.e_st_proc(idx - gb.party.countBTMember(), 10))
										continue;
								}
								at_gage[idx] += at_sp[idx];
								if(at_gage[idx] >= 100) {
									loop = false;
								}
							}
						}
					}
					for(idx = 0;idx<at_no.length;idx++) {
						if(at_no[idx] != -1) {
							p_atk_dir = -1;
							// The first slot in index order with a gauge at 100 or more takes the
							// turn. Party slots come before enemy slots, so a tie goes to the
							// party.
							if(at_gage[idx] >= 100) {
								t_pl = idx;
								skill_type = 0;
								atk_skill = -1;
								dmg_type = 0;
								if(idx < gb.party.countBTMember()) {
									p_no = idx;
									skill = -1;
									counter_type = -1;
									me_sel = 0;
									atk_bul = 0;
									// Flag 2 is set by a reload in mode 42. It lasts only until
									// this member's next turn.
									if(reload_flag[p_no] == 2) {
										reload_flag[p_no] = 0;
									}
									// This counts down the five timers in p_st_ud[idx][j][1], and
									// choken freezes them. A timer at 0 resets value [0] to 100
									// and reruns procAtGage. That happens again on every turn
									// while the timer stays at 0.
									for(int j = 0; j < 5; j++) {
										if(gb.p_st_ud[idx][j][1] > 0 && !choken) {
											gb.p_st_ud[idx][j][1]--;
										}
										if(gb.p_st_ud[idx][j][1] == 0) {
											gb.p_st_ud[idx][j][0] = 100;
											procAtGage();
										}
									}
									bad_st = procSt(idx);
									// Java reads this as (bad_st_dmg > 0 && !choken) || auto_heal.
									// When it holds, the command step is skipped for this turn.
									// The poison damage is queued only while doku_dmg is clear,
									// and mode 14 later clears doku_dmg and resumes at mode 2 or
									// 8.
									if(bad_st_dmg > 0 && !choken || auto_heal) {
										if(!doku_dmg && bad_st_dmg > 0) {
											select = p_no;
											batef.setEfdeta(200);
											// Poison damage is bad_st_dmg percent of param 201.
											// For example, 240 with bad_st_dmg 10 gives 24.
											p_dmg[p_no] = gb.party.getParam(p_no, 201) * bad_st_dmg / 100;
											cw.playSE(10);
											p_dmg_type[p_no] = 0;
											p_atk_dir = -1;
											skill_eff = 0;
											ani_no = select;
											doku_dmg = true;
											changeMode(14, true, -1);
											bad_st_dmg = 0;
										}
									}
									else {
										// exit_turn -1 disables the forced exit. 0 starts the
										// fade-out on this turn, and any other value counts down
										// once per party turn unless choken is set.
										if(exit_turn != -1 && !choken) {
											if(exit_turn == 0) {
												sceneJump = true;
												gb.fd.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
												gb.fd.set(2, 1, 1);
											}
											else {
												exit_turn--;
											}
										}
										// While tutorial images remain (tu_no >= 0), mode 106
										// shows them first and switches to mode 2 when a set runs
										// out.
										if(tu_no >= 0) {
											changeMode(2, true, -1);
											changeMode(106, true, -1);
										}
										else {
											changeMode(2, true, -1);
											gb.emy.initbut();
										}
									}
									// A garbage collection is requested on party turns 0, 10, 20
									// and so on.
									if(sys_turn % 10 == 0) {
										System.gc();
									}
									sys_turn++;
									break m;
								}
								
								else {
									gb.emy.doku_flag = false;
									gb.emy.heal_flag = false;
									if(!gb.emy.e_st_proc(idx - gb.party.countBTMember(), 10) &&
										!gb.emy.e_st_proc(idx - gb.party.countBTMember(), 6)) {
										boolean pri = false;
										emy_no = (byte)(idx - gb.party.countBTMember());
										for(int j = 0; j < 5; j++) {
											gb.emy.e_st_udproc(idx - gb.party.countBTMember(),j);
										}
										if(gb.emy.gete_st(idx - gb.party.countBTMember(), 3) == 0) {
											procAtGage();
										}
										
										// The enemy can lose its turn to status 3 (45 percent)
										// only outside a chain. Status 0 and status 12 queue the
										// poison and heal ticks shown in mode 9.
										if(e_atk_num == -1) {
											if(gb.emy.e_st_proc(idx - gb.party.countBTMember(), 3)) {
												if(gb.isHit(45, false)) {
													pri = true;
												}
											}
											if(pri) {
												changeMode(61, true, -1);
												wait = 20;
											}
											else {
												gb.emy.initDmg();
												if(gb.emy.e_st_proc(idx - gb.party.countBTMember(), 0)) {
													Utils.outprintln("doku:in:");
													p_anim_dmg_max = 5;
													changeMode(9, true, -1);
													gb.emy.doku_flag  = true;
												}
												if(gb.emy.e_st_proc(idx - gb.party.countBTMember(), 12)) {
													p_anim_dmg_max = 0;
													changeMode(9, true, -1);
													gb.emy.heal_flag  = true;
												}
											}
										}
										
										// The enemy acts directly only if getTDMG is false and the
										// turn was not lost. Otherwise mode 9 routes to mode 11
										// once the ticks are shown.
										if(!gb.emy.getTDMG(emy_no) && !pri) {
											changeMode(11, true, -1);
										}
									}
									wait = 10;
									break m;
								}
							}
						}
					}
					break;
				 }
				 case 2:
					if(bad_st > 0) {
						  changeMode(60, true, -1);
						  wait = 20;
						  break m;
					  }
					if(auto) {
						if(gb.p_st[p_no][6] > 0){
							changeMode(0, true, -1);
							wait = 20;
							break m;
						}
						if(reload_flag[p_no] == 1 && sd.bullet > 0) {
							changeMode(42, true, -1);
							wait = 20;
							break m;
						}
						BattleSelect(1, true, keySt);
						if(gb.party.getWeapon_type(p_no, 0) == 1) {
							sel_wtype = -1;
						}
						else {
							sel_wtype = 0;
						}
						if(auto_no != -1) {
							select = auto_no;
						}
						else {
							BattleSelect(2, true, keySt);
						}
						BattleSelect(1, true, keySt);
						auto_no = (byte)select;
						atk_cnt = 0;
						boolean kari  = gb.party.addWlv(p_no,lv);
						if(!w_lvup[p_no]) {
							w_lvup[p_no]= kari;
						}
						Weapon w = gb.party.getWeapon(p_no,0);
						no_shot = 0;
						// With no rounds in stock and an empty magazine the attack still runs, as
						// a single hit flagged no_shot.
						if(sd.bullet <= 0 && gb.party.getWeapon(p_no,0).getParam(100)<=0) {
							gb.emy.but_hit_num[select] = 1;
							no_shot = 1;
						}
						else {
							// Per weapon type: 0 fires at most one round, and gauge 111 gains 15.
							// Type 1 fires one round at all three enemy slots, gains 8, and uses
							// dmg_type 1. Type 2 fires up to five rounds at one target and gains
							// 5; a magazine of 3 gives 3 hits and leaves 0. Type 3 uses no rounds,
							// gains 5, and uses dmg_type 2.
							switch(gb.party.getWeapon_type(p_no,0)) {
							// This branch is reached only with rounds in stock but an empty
							// magazine. The hit count is then the magazine value itself, so no
							// round is fired.
							case 0:   if(w.getParam(100) < 1)
										  {gb.emy.but_hit_num[select] = (byte)w.getParam(100);
										  gb.party.getWeapon(p_no,0).addParam(100, -w.getParam(100));
										  atk_bul = w.getParam(100);}
									  else{gb.emy.but_hit_num[select] = 1;gb.party.getWeapon(p_no,0).addParam(100, -1);
									  atk_bul = 1;}
									  gb.party.getWeapon(p_no,0).addParam(111, 15);
									  
									  break;
							case 1:   
								      for(int idx = 0; idx < 3; idx++) {
									  gb.emy.but_hit_num[idx] = 1;
								      }
									  gb.party.getWeapon(p_no,0).addParam(100, -1);
									  gb.party.getWeapon(p_no,0).addParam(111, 8);
									  atk_bul = 1;
									  dmg_type = 1;
									  break;
							
							case 2: if(w.getParam(100) < 5)
										  {gb.emy.but_hit_num[select] = (byte)w.getParam(100);gb.party.getWeapon(p_no,0).addParam(100, -w.getParam(100));atk_bul = w.getParam(100);}
									  else{ gb.emy.but_hit_num[select] = 5;gb.party.getWeapon(p_no,0).addParam(100, -5);atk_bul = 5;}
									  gb.party.getWeapon(p_no,0).addParam(111, 5);
									  break;
							case 3: dmg_type = 2;
									gb.emy.but_hit_num[select] = 1;
									gb.party.getWeapon(p_no,0).addParam(111, 5);
									break;
							default:
									break;
							}
							
							// An empty magazine sets the reload flag. On the next auto turn with
							// rounds in stock, mode 42 reloads instead of attacking.
							if(w.getParam(100) <= 0) {
								reload_flag[p_no] = 1;
							}
						}
						
						changeMode(8, true,-1);
						break m;
					}
					
					// With param 202 at 0 or less, left and right at cursor 3 jump to 2 or 4.
					if(gb.party.getParam(p_no, 202) <= 0) {
						if(P_CrWrapper.key == 22) {
							if(gb.getMd().getCur()==3) {
								gb.getMd().setCur(4);
							}
							
						}
						else if(P_CrWrapper.key == 21) {
							if(gb.getMd().getCur()==3) {
								gb.getMd().setCur(2);
							}
						}
					}
					// Up from cursor 4 or above moves back 4, and down from 0 or 1 moves forward
					// 4.
					if(P_CrWrapper.getKeyData(19) && gb.getMd().getCur() >= 4) {
						cw.playSE(1);
						gb.getMd().setCur(gb.getMd().getCur() - 4);
					}
					else if(P_CrWrapper.getKeyData(20) && gb.getMd().getCur() < 2) {
						cw.playSE(1);
						gb.getMd().setCur(gb.getMd().getCur() + 4);
					}
					Utils.outprintln("cur:"+gb.getMd().getCur());
					if( P_CrWrapper.getKeyData(47)) {
						Weapon w = gb.party.getWeapon(p_no, 1);
						if(w.getParam(206) > 0) {
							changeMode(43, true, 2);
							wait = 20;
						}
						break m;
					}
					// Without a confirm press or touch, procShortCut handles the input and this
					// frame ends.
					if(!P_CrWrapper.getKeyData(54) && !gb.isgotouch()) {
						procShortCut();
						break m;
					}
						  switch(gb.getMd().getCur())
						  {
						  case 0:
							  if(reload_flag[p_no] == 1 && sd.bullet > 0) {
								  changeMode(42, true, 2);
								  wait = 20;
								  break m;
							  }
							  BattleSelect(1, true, keySt);
							  if(gb.party.getWeapon_type(p_no, 0) == 1) {
								  sel_wtype = -1;
							  }
							  else {
								  sel_wtype = 0;
							  }
							  changeMode(104, true, 2);
							  break m;
						  case 1:
							  def_flag[p_no] = 1;
							  changeMode(0, true, 2);
							  break m;
						  case 2:
							  changeMode(100, true, 2);
							  break m;
						 
						  case 3:
							  changeMode(101, true, 2);
							  break m;
							  
						  case 4: {
							  Weapon w = gb.party.getWeapon(p_no, 0);
							  weak_count = 0;
							  // The gauge in param 111 must be exactly 100, and the magazine must
							  // not be empty. A value above 100 does not qualify.
							  if(w.getParam(111) == 100 && w.getParam(100) > 0) {
								  atk_skill = 1;
								  skill_time = 100;
								  short[] param = lv.getNumParam_key((byte)5, gb.party.getWlv(p_no), 1, 0);
								  // The number of shots comes from column 5 of the level table.
								  // For types 0 and 2 it is limited to the rounds in the magazine,
								  // and aiming is done with the sight in mode 121. Other types hit
								  // all three enemy slots at once (ex_param[1] = 1).
								  ex_atk = (byte)param[5];
								  switch(w.getWtype()) {
								  case 0:
								  case 2:   if(ex_atk > w.getParam(100)) {
												  ex_atk = (byte)w.getParam(100);
											  }
											  s.setbure(param);
											  gb.emy.initWeak();
											  ex_param[1] = 0;
											  select = -1;
											  touch = 0;
											  break;
								  default:  gb.emy.initWeak();
								  			ex_param[1] = 1;
								  			break;
								  }
								  // Mode 121 stores here the first enemy the sight locks on.
								  // Moving to another enemy ends the burst.
								  ex_param[0] = -1;
								  changeMode(121, true, -1);
								  cw.playSE(23);
							  }
							  break m;
						  }
						  case 5: {
							  // bt_esc_f 0 makes escape always fail, and 1 makes it always
							  // succeed.
							  if(gb.bt_esc_f==0)  {
								  changeMode(7, true, 2);
								  wait = 20;
								  break m;
							  }
							  // esc_sp is param 208 scaled by the percent in p_st_ud[p_no][3][0],
							  // minus gb.emy.esc, clamped to -20..20. esc_f is half the param 209
							  // difference; it is floored at -10, and any value above 10 becomes
							  // 15.
							  int esc_sp = (gb.party.getParam(p_no, 208)*gb.p_st_ud[p_no][3][0])/100 - gb.emy.esc;
							  if(esc_sp > 20) {
								  esc_sp =  20;
							  }
							  else if(esc_sp < -20) {
								  esc_sp = -20;
							  }
							  int esc_f = (gb.party.getParam(p_no, 209) - gb.emy.esc_f)/2;
							  if(esc_f > 10) {
								  esc_f =  15;
							  }
							  else if(esc_f < -10) {
								  esc_f = -10;
							  }
							  // The escape chance ranges from 30 to 95. For example: 208 = 50 with
							  // a 100 percent buff and esc 40 gives 10; esc_f 10; total 80.
							  int esc_val = esc_sp + 60 + esc_f;
							  
							  if(gb.isHit(esc_val,true) || gb.bt_esc_f==1)  {
								  // The guard starts the fade and the sound only once, even if
								  // this step runs again before the fade ends.
								  if(!sceneJump){
									  sceneJump = true;
									  Global.sq_db.mb_id = -1;
									  cw.playSE(8);
									  gb.fd.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
									  gb.fd.set(2, 1, 1);
								  }
							  }
							  else {
								  changeMode(7, true, 2);
								  wait = 20;
								  break m;
							  }
							  break m;
						  }
						  default:
							  break m;
						  }
				 case 3:
					 cutin_cnt++;
					 if(cutin_cnt >= 8) {
					  changeMode(4, true, -1);
					  cutin_cnt = -1;
					  short[] param = mst.getNumParam(skill);
					  skill_se = -1;
					  batef.setEfdeta(param[6]);
					  s_cnt_max = batef.maxcount;
					  gb.emy.dmginit();
					  switch(param[5]) {
					  // This starts choken. While it lasts, buff timers and the forced-exit count
					  // are frozen and the auto label is left untouched.
					  case -3: {
						  chouken_id = skill;
						  ken_num = (byte)param[3];
						  choken = true;
						  changeMode(0,true,-1);
					  		break;
					  }
					  case -2: {
	  					  // The damage base is param 207 × (buff value 0 + param[3]) / 100. For
	  					  // example, 80 × (100 + 50) / 100 = 120.
	  					  int dmg_base = gb.party.getParam(p_no, 207) * 
											 (gb.p_st_ud[p_no][0][0] + param[3]) / 100;
						  gb.emy.calcDmg(sel_wtype, select, gb.p_st_ud[p_no], -2, 0, 0, p_no, -1, -2, dmg_base, no_shot);
						  skill_eff = 0;
					  		break;
					  }
					  case -1: {
						  skill_eff = 4;
						  gb.emy.calcDmg(-2, select, gb.p_st_ud[p_no], -1, 0, 0, p_no, -1, -2, 0, no_shot);
						  skill_se = 16;
		  					break;
		  				}
		  		
					  // The heal is param[3] percent of param 201; for example, 300 with 30 gives
					  // 90. Members with p_st[..][1] above 0 get nothing and show type -2.
					  case 1: {
						  Utils.outprintln("select:"+select);
						  if(select == -1){
							  for(int idx = 0 ; idx < gb.party.countBTMember(); idx ++) {
								  if(gb.p_st[idx][1] > 0){
									  p_dmg[idx] = 0;
									  p_dmg_type[idx] = -2;
									  continue;
								  }
								  p_dmg[idx] = (short) (gb.party.getParam(idx, 201)*param[3] / 100);
								  gb.party.addParam(idx, 203, p_dmg[idx]);
								  p_dmg_type[idx] = 2;
							  }
							  batef.setEfdeta(param[6]);
							  skill_eff = 1;
							  skill_se  = 9;
							  ani_no = 0;
							  break;
						  }
						  p_dmg[select] = (short) (gb.party.getParam(select, 201)*param[3] / 100);
						  batef.setEfdeta(param[6]);
						  
						  if(gb.p_st[select][1] > 0){
							  p_dmg_type[select] = -2;
						  }
						  else{
							  gb.party.addParam(select, 203, p_dmg[select]);
							  p_dmg_type[select] = 2;
						  }
						  
						  skill_eff = 1;
						  skill_se  = 9;
						  ani_no = select;
						  break;
					  }
					  
					  // Effect 2 clears every status except 1, 2 and 12. Effect 3 clears only 1
					  // and 2, and effect 4 clears all but 12 and also heals.
					  case 2:{
						  skill_eff = 1;
						  skill_se  = 9;
						  if(select == -1){
							  for(int idx = 0 ; idx < gb.party.countBTMember(); idx ++) {
								  p_dmg_type[idx] = -1;
								  for(int j = 0; j < gb.p_st[idx].length; j++) {
									  if(j == 12 || j == 1 || j == 2) {
										  continue;
									  }
									  gb.p_st[idx][j] = 0;
								  }
							  }
							  ani_no = 0;
							  break;
						  }
						  p_dmg_type[select] = -1;
						  for(int idx = 0; idx < gb.p_st[select].length; idx++) {
							  if(idx == 12 || idx == 1 || idx == 2) {
								  continue;
							  }
							  gb.p_st[select][idx] = 0;
						  }
						  ani_no = select;
						  break;
					  }
					  
					  case 3:{
						  skill_eff = 1;
						  skill_se = 9;
						  if(select == -1){
							  for(int idx = 0 ; idx < gb.party.countBTMember(); idx ++) {
								  p_dmg_type[idx] = -1;
								  for(int j = 0; j < gb.p_st[idx].length; j++) {
									  if(j == 1 || j == 2) {
										  gb.p_st[idx][j] = 0;
									  }
								  }
							  }
							  ani_no = 0;
							  break;
						  }
						  p_dmg_type[select] = -1;
						  for(int idx = 0; idx < gb.p_st[select].length; idx++) {
							  if(idx == 1 || idx == 2) {
								  gb.p_st[select][idx] = 0;
							  }
						  }
						  ani_no = select;
						  break;
					  }
					  
					  case 4:{
						  skill_eff = 1;
						  skill_se  = 9;
						  if(select == -1){
							  for(int idx = 0 ; idx < gb.party.countBTMember(); idx ++) {
								  p_dmg_type[idx] = 2;
								  p_dmg[idx] = (short) (gb.party.getParam(idx, 201)*param[3] / 100);
								  for(int j = 0; j < gb.p_st[idx].length; j++) {
									  if(j == 12) {
										  continue;
									  }
									  gb.p_st[idx][j] = 0;
								  }
								  gb.party.addParam(idx, 203, p_dmg[idx]);
							  }
							  ani_no = 0;
							  break;
						  }
						  p_dmg_type[select] = 2;
						  p_dmg[select] = (short) (gb.party.getParam(select, 201)*param[3] / 100);
						  for(int idx = 0; idx < gb.p_st[select].length; idx++) {
							  if(idx == 12) {
								  continue;
							  }
							  gb.p_st[select][idx] = 0;
						  }
						  gb.party.addParam(select, 203, p_dmg[select]);
						  ani_no = select;
						  break;
					  }
					  // The status lands with a chance of param[11] percent. dmg_type 4 marks
					  // success and -1 a miss, both with no damage.
					  case 10:{
						  Utils.outprintln("param[11]:"+param[11]);
						  
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_set(select, (short)0, param[8]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = 4;
							  Utils.outprintln("select:"+select);
						  }
						  else {
								  gb.emy.emy[select].dmg = 0;
								  gb.emy.emy[select].dmg_type = -1;
						  }
						  skill_eff = 0;
						  break;
					  }
					  case 11:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_set(select, (short)3, param[8]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = 4;
						  }
						  else {
								  gb.emy.emy[select].dmg = 0;
								  gb.emy.emy[select].dmg_type = -1;
						  }
						  skill_eff = 0;
						  break;
					  }
					  case 50:{
						  gb.p_st_udset(select, 0, param[9],param[8]);
						  skill_eff = 3;
						  p_dmg_type[select] = -1;
						  skill_se = 10;
						  ani_no = select;
						  break;
					  }
					  case 51:{
						  gb.p_st_udset(select, 1, param[9],param[8]);
						  skill_eff = 3;
						  p_dmg_type[select] = -1;
						  skill_se = 10;
						  ani_no = select;
						  break;
					  }
					  
					  // Skills 53 and 55 change p_st_ud entry 2 and rerun procAtGage so the new
					  // value applies to the gauges.
					  case 53:{
						  gb.p_st_udset(select, 2, param[9],param[8]);
						procAtGage();
						  skill_eff = 3;
						  p_dmg_type[select] = -1;
						  skill_se = 10;
						  ani_no = select;
						  break;
					  }
					  
					  case 55:{
						  gb.p_st_udset(select, 0, param[9],param[8]);
						  gb.p_st_udset(select, 1, param[9],param[8]);
						  gb.p_st_udset(select, 2, param[9],param[8]);
						procAtGage();
						  skill_eff = 3;
						  p_dmg_type[select] = -1;
						  skill_se = 10;
						  break;
					  }
					  
					  case 56:{
						  gb.p_st[select][12]=(byte)param[8];
						  skill_eff = 3;
						  p_dmg_type[select] = -1;
						  skill_se = 9;
						  break;
					  }
					  
					  case 60:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)0, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = 4;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = -1;
						  }
						  skill_eff = 0;
						  break;
					  }
					  case 61:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)1, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = 4;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = -1;
						  }
						  skill_eff = 0;
						  break;
	  					  }
					  case 62:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)3, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = 4;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = -1;
						  }
						  skill_eff = 0;
						  break;
	  					  }
					  case 63:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)2, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = 4;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = -1;
						  }
						  skill_eff = 0;
						  break;
	  					  }
					  case 64:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)4, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = 4;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = -1;
						  }
						  skill_eff = 0;
						  break;
	  					  }
					  // ani_no -1 is safe only because skill_eff 5 ends the turn in mode 4 without
					  // indexing by ani_no.
					  case 70:{
						  wall_hp = 10;
						  wall_id = 0;
						  skill_eff = 5;
						  ani_no = -1;
						  break;
					  }
					  default:
						  break;
					  }
					 }
					  break;
				 
				 case 4:
					 // atk_cnt keeps counting every frame; the routing runs only on the frame it
					 // equals s_cnt_max. Effects 3 and 5 end the turn, 0 and 4 show enemy damage,
					 // and 1 and 2 show the party number.
					 if(atk_cnt == s_cnt_max) {
						 if(auto_heal) {
							  gb.party.addParam(p_no, 203, p_dmg[select]);
							  changeMode(14, true, -1);
						 }
						 else if(skill_eff == 0) {
							  gb.emy.procDmg();
							  ex_param[2] = -1;
							  batef.setEfdeta(200);
							  changeMode(9,true,-1);
						 }
						 else if(skill_eff == 5) {
							  changeMode(0, true, -1);
						  }
						  else if(skill_eff == 3) {
							  changeMode(0, true, -1);
						  }
					  	else{
					  		if(skill_eff == 1 || skill_eff == 2) {
					  			batef.drawflag = -1;
					  			// Type -1 has no number to show, so the turn ends at once.
					  			if(p_dmg_type[ani_no] == -1) {
					  				changeMode(0, true, -1);
					  			}
					  			else {
					  				changeMode(14, true, -1);
					  			}
					  		}
					  		else if(skill_eff == 4) {
					  			changeMode(9, true, -1);
					  			gb.emy.procDmg();
								wait = 30;
							  }
					  		else{
					  			changeMode(0, true, -1);
					  		}
					  	}
				 }
					  atk_cnt++;
					  break;
				 case 6:
					 if(wait <= 0) {
						 // Item 2000 is used without being removed from the inventory.
						 if(select_cur != 2000) {
							 sd.delItem(select_cur);
						 }
						 short[] param = mst.getNumParam(select_cur);
						 gb.procItem(select, select_cur);
						 procAtGage();
						 ani_no = select;
						 if(ani_no == -1) {
							 ani_no = 0;
						 }
						 // param[3] 40 makes the item an attack on select, or on every enemy when
						 // select is -1. Any other value shows a heal or cure on the party.
						 if(param[3] == 40) {
							 dmg_type = 1;
							 skill_eff = 0;
							 if(select != -1) {
								 gb.emy.but_hit_num[select] = 1;
							 }
							 else {
								 for(int idx = 0; idx < gb.emy.emy_num; idx++) {
									 gb.emy.but_hit_num[idx] = 1;
								 }
							 }
							 gb.emy.calcDmg(0, -1, gb.p_st_ud[p_no], p_no, -1, param[4], -1);
							 gb.emy.procbut_hit();
							 Utils.outprintln("param[6]"+param[6]);
							 batef.setEfdeta(param[6]);
							 s_cnt_max = batef.maxcount;
							 dmg_type = 0;
						 }
						 else {
							 skill_eff = 1;
							 batef.setEfdeta(param[6]);
							 p_dmg[select] = param[4];
							 // A zero amount shows no number, except for item type 6 on a member
							 // with status 1. A non-zero amount is blocked by status 1.
							 if(param[4] == 0) {
								 p_dmg_type[select] = -1;
								 if(gb.p_st[select][1] > 0 && param[3] == 6) {
									 p_dmg_type[select] = -2;
								 }
							 }
							 else {
								 p_dmg_type[select] = 2;
								 if(gb.p_st[select][1] > 0) {
									 p_dmg[select] = 0;
									 p_dmg_type[select] = -2;
								 }
							 }
							 batef.drawflag = -1;
							 s_cnt_max = 20;
							 ani_no = select;
						 }
						 skill = param[0];
						 changeMode(4, true, -1);
					 }
					 break;
				 case 7:
					 if(P_CrWrapper.getKeyData(54) || gb.isgotouch()) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 changeMode(0, true, -1);
					 }
					 break;
				 case 8:
					 atk_cnt++;
					 if(atk_cnt >= batef.maxcount) {
						 counter_type = -1;
						 atk_cnt = 0;
						 if(konran_flag) {
							 konran_flag = false;
							 batef.setEfdeta(200);
							 changeMode(14, true, -1);
							 break;
						 }
						 batef.setEfdeta(200);
						 changeMode(9, true, -1);
						 gb.emy.procDmg();
					 }
					 break;
				 case 9: {
					 atk_dmg_cnt++;
					 if(atk_dmg_cnt < p_anim_dmg_max + 8 && p_anim_dmg > p_anim_dmg_max) {
						 for(int idx = 3; idx < at_no.length; idx++) {
							 if(gb.emy.isDmg(idx-gb.party.countBTMember())) {
								 // Enemies that took damage shake left on even frames and right on
								 // odd frames: 5 pixels during a special shot (ex_param[2] > -1),
								 // 3 otherwise.
								 if(atk_dmg_cnt % 2 == 0) {
									 if(ex_param[2] > -1){
										 gb.emy.addX(idx-gb.party.countBTMember(),-5);
									 }
									 else{
										 gb.emy.addX(idx-gb.party.countBTMember(),-3);
									 }
								 }
								 else {
									 if(ex_param[2] > -1){
										 gb.emy.addX(idx-gb.party.countBTMember(), 5);
									 }
									 else{
										 gb.emy.addX(idx-gb.party.countBTMember(), 3);
									 }
								 }
							 }
						 }
					 }
					 // After 3 frames, each remaining round is resolved on its own, so a
					 // five-round volley lands one hit every 4 frames.
					 if(atk_dmg_cnt > 3 && gb.emy.isbutnum()) {
						 if(gb.emy.isHit()) { 
							 cw.playSE(10);
						 }
						 atk_dmg_cnt = 0;
						 gb.emy.calcDmg(0, -1, gb.p_st_ud[p_no], p_no, atk_skill, no_shot);
						 gb.emy.procDmg();
						 gb.emy.procbut_hit();
						 atk_bul--;
					 }
					 if(atk_dmg_cnt == 5) {
						 if(gb.emy.isHit()) { 
							 cw.playSE(10);
						 }
					 }
					 int dmg_max = 0;
					 if(gb.emy.dmg_flag) {
						 dmg_max = p_anim_dmg_max;
					 }
					 if(gb.emy.ex_dmg_flag) {
						 dmg_max += 5;
					 }
					 // The animation ends after dmg_max + 12 frames. For example, p_anim_dmg_max 5
					 // plus the extra 5 for ex_dmg_flag ends after frame 22. A pending ex_talk of
					 // types other than 0 and 3 extends it until the talk reaches 18.
					 if(atk_dmg_cnt > dmg_max + 12) {
						   if(ex_talk > 0 && ex_talk < 18 && ex_talk_type != 0 && ex_talk_type != 3) {
							  ex_talk++;
							  break;
						  }
						 ex_talk = 0;
						 atk_dmg_cnt = 0;
						 p_anim_dmg = 0;
						 p_atk_dir = -1;
						 Utils.outprintln("gb.emy.doku_flag:"+gb.emy.doku_flag);
						 ex_param[2] = 0;
						 // The order matters: defeat is checked first, then the poison tick, then
						 // the heal tick, and only then does the next turn start. After poison
						 // with a pending heal, mode 9 runs once more for the heal.
						 if(gb.emy.isDestroy()) {
							 gb.emy.doku_flag = false;
							 changeMode(10, true, -1);
						 }
						 else if(gb.emy.doku_flag) {
							 wait = 10;
							 gb.emy.doku_flag = false;
							 if(!gb.emy.heal_flag) {
								 gb.emy.initDmg();
								 changeMode(11, true, -1);
							 }
							 else {
								 gb.emy.e_st_proc(emy_no, 12);
								 changeMode(9, true, -1);
							 }
						 }
						 else if(gb.emy.heal_flag) {
							 gb.emy.heal_flag = false;
							 changeMode(11, true, -1);
						 }
						 else{changeMode(0, true, -1);}
					 }
					 break;
				 }
					 
				 case 10:
					 Utils.outprintln("Battle::MN_P_ATK_DEAD");
					 if(gb.emy.procDead()) {
						 if(!gb.emy.isAlive()) {
							 changeMode(17, true, -1);
							 cw.playBGM(2, 13);
							 wait = 20;
							 P_CrWrapper.key = 0;
						 }
						 else {
							 changeMode(0, true, -1);
							 // Dead enemies lose their slot (at_no -1) and their sight data, so
							 // the gauge loop skips them from now on.
							 for(int idx = gb.party.countBTMember() ; idx < at_no.length; idx++) {
								if(gb.emy.isDead(idx - gb.party.countBTMember())) {
									s.cl(idx - gb.party.countBTMember());
									at_no[idx] = -1;
								}
							 }
							 Utils.outprintln("emy:proc:front");
							 gb.emy.procFront();
							 gb.emy.procFront();
						 }
					 }
					 break;
					 
				 case 11:
					 e_atk_anim_max=0;
					  if(wait <= 0){
						  e_skill = false;
						  // e_atk_num at -1 means no chain is running. A normal action is blocked
						  // by enemy status 7, and a chained action is blocked by status 6; a
						  // blocked action becomes a plain attack (e_atk 0).
						  if(e_atk_num <= -1) {
							  e_atk = gb.emy.getAtkType(emy_no);
							  if(gb.emy.gete_st(emy_no, 7) != 0) {
								  e_atk = 0;
							  }
						  }
						  else {
							  if(gb.emy.gete_st(emy_no, 6) != 0) {
								  e_atk = 0;
							  }
							  else {
								  e_skill = true;
							  }
						  }
						  // A non-zero action outside a chain first plays the cut-in in mode 12.
						  // Chained actions and plain attacks go straight to mode 13.
						  if(e_atk != 0 && e_atk_num < 0) {
							  changeMode(12,  true, -1);
							  cutin_cnt = 0;
							  e_skill = true;
							  wait = 20;
						  }
						  else {
							  gb.emy.procAtkDir(emy_no);
							  e_atk_select();
							  e_atk_hitchk();
							  changeMode(13, true, -1);
							  batef.setEfdeta(56);
							  if(e_atk_num >= 0){
								  e_atk_num--;
							  }
							  skill_se = 3;
						  }
					  }
					  break;
				 case 12:
					 if(wait <= 0) {
						 skill_eff = 0;
						 atk_cnt = 0;
						 short[] param = mst.getNumParam(e_atk);
						 
						 // param[4] -1 hits the whole party, with the animation starting at the
						 // first member whose param 203 is above 0.
						 if(param[4] == -1){
							 select = -1;
							 ani_no= 0;
							 for(int idx = ani_no; idx < gb.party.countBTMember(); idx++) {
								 if(gb.party.getParam(idx, 203) > 0) {
									 ani_no = idx;
									 break;
								 }
							 }
						 }
						 else {
							 e_atk_select();
						 }
						 e_atk_hitchk();
						 skill_se = -1;
						 Utils.outprintln("param[6]:"+param[6]);
						 batef.setEfdeta(param[6]);
						 e_atk_hosei = param[2];
						  // This local bad_hit hides the class constant of the same name. Each
						  // setBadhit call gets the previous result, so in most cases below an
						  // adjusted rate carries over to the next member or the next status. Case
						  // 149 instead reloads param[9] before every status.
						  byte bad_hit = (byte)param[9];
						  boolean hit;
						  
						switch(param[5]) {
						
						 case 100:{
							 e_atk_hosei2 = param[3];
							 changeMode(13, true, -1);
							 skill_se = 3;
							 break m;
						 }
						 
						 case 101:{
							 e_skill= false;
							 e_atk = 0;
							 gb.emy.procAtkDir(emy_no);
							 batef.drawflag = -1;
							 changeMode(13, true, -1);
							 break m;
						 }
						 
						case 110:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		// Only targets whose p_dmg_type is still 0 after e_atk_hitchk
							  		// can receive the status.
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						 
						case 111:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 1, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						 
						case 112:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 2, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						 
						case 113:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 3, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 114:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 4);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 4, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 4);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 4, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 115:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 5);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 5, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 5, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 116:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 7);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 7, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 7);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 7, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 117:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 6);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 6, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 6);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 6, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						 
						case 118:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 8);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										// Code 8 lowers the target's turn gauge by param[8]
										// instead of setting a status.
										at_gage[idx] -= param[8];
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 8);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									at_gage[select] -= param[8];
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 120:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 1, param[7]);
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 121:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 3, param[7]);
						  			}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 122:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 1, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 2, param[7]);
						  			}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 123:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 3, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 8);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				at_gage[idx] -= param[8];
						  			}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 8, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 8);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									at_gage[select] -= param[8];
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 124:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 2, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 3, param[7]);
						  			}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						 }
						case 130:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			// Status-only attacks mark a hit with type -1 and p_dmg
							  			// -2, and a miss with type -2.
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
							break m;
						 }
							
						 case 131:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 1, param[7]);
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
							break m;
						 }
						 
						 case 132:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 2, param[7]);
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
							break m;
						 }
						 case 133:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 3, param[7]);
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
							break m;
						 }
						 
						 case 134:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 4);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 4, param[7]);
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 4);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 4, param[7]);
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
							break m;
						 }
						 
						case 135:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 5);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 5, param[7]);
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 5, param[7]);
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
							break m;
						 }
						case 136:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 7);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 7, param[7]);
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 7);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 7, param[7]);
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
							break m;
						}
						case 137:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 6);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 6, param[7]);
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 6);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 6, param[7]);
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
							break m;
						}
						case 138:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 8);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 at_gage[idx] -= param[8];
										 p_dmg_type[idx] = -1;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 8);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									at_gage[select] -= param[8];
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = -2;
					  			}
							}
							changeMode(13, true, -1);
						}
							// falls through into the status checks of case 140
						case 140:{
							if(select == -1) {
								for(int idx = 0; idx < p_dmg.length; idx++) {
									hit = false;
									bad_hit = setBadhit(idx, bad_hit, 3);
									if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										setSt(idx, 3, param[7]);
										p_dmg_type[idx] = -1;
										hit = true;
										p_dmg[idx] = -2;
										skill_se = 11;
									}
									bad_hit = setBadhit(idx, bad_hit, 5);
									if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										setSt(idx, 5, param[7]);
										p_dmg_type[idx] = -1;
										hit = true;
										p_dmg[idx] = -2;
										skill_se = 11;
									}
									if(!hit) {
										p_dmg_type[idx] = -2;
									}
								}
							}
							else {
								hit = false;
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
									p_dmg_type[select] = -1;
									hit = true;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 5, param[7]);
									p_dmg_type[select] = -1;
									hit = true;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								if(!hit) {
									p_dmg_type[select] = -2;
								}
							}
							changeMode(13, true, -1);
							break m;
						}
						 case 149:
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 hit = false;
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
										 hit = true;
									}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 1, param[7]);
							  			hit = true;
						  			}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 2, param[7]);
						  				hit = true;
						  			}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 3, param[7]);
						  				hit = true;
						  			}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 5);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 5, param[7]);
						  				hit = true;
						  			}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 6);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 6, param[7]);
						  				hit = true;
						  			}
							  		if(!hit) {
										 p_dmg_type[idx] = -2;
							  			p_dmg[idx] = -2;
							  			skill_se = 11;
							  		}
								 }
							}
							else {
								hit = false;
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 5, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 6);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									setSt(select, 6, param[7]);
									hit = true;
								}
								if(!hit) {
									p_dmg_type[select] = -2;
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
								}
							}
							changeMode(13, true, -1);
							break m;
						 
						case 160:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 // Codes 100 to 103 ask setBadhit for the rate of lowering a
									 // p_st_ud entry, not of a p_st status.
									 bad_hit = setBadhit(idx, bad_hit, 100);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 0, param[8], param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 100);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									gb.p_st_udset(select, 0, param[8], param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						}
						case 161:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 101);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 1, param[8], param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 101);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									gb.p_st_udset(select, 1, param[8], param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						}
						case 162:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 103);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 3, param[8], param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 103);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									gb.p_st_udset(select, 3, param[8], param[7]);
								}
							}
							skill_se = 3;
							procAtGage();
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						}
						case 163:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 102);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 1, param[8], param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 102);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									gb.p_st_udset(select, 1, param[8], param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(13, true, -1);
							break m;
						}
						case 170:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 100);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 0, param[8], param[7]);
										p_dmg_type[idx] = -1;
										p_dmg[idx] = -2;
										skill_se = 11;
								  	}
									else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 100);
						  		if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
						  			gb.p_st_udset(select, 0, param[8], param[7]);
						  			p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
							  	}
						  		else {
						  			p_dmg_type[select] = -2;
						  		}
							}
							changeMode(13, true, -1);
							break m;
						}
						case 171:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 101);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 1, param[8], param[7]);
										p_dmg_type[idx] = -1;
										p_dmg[idx] = -2;
										skill_se = 11;
								  	}
									else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 101);
						  		if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
						  			gb.p_st_udset(select, 1, param[8], param[7]);
						  			p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
							  	}
						  		else {
						  			p_dmg_type[select] = -2;
						  		}
							}
							changeMode(13, true, -1);
							break m;
						}
						case 172:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 103);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 3, param[8], param[7]);
										p_dmg_type[idx] = -1;
										p_dmg[idx] = -2;
										skill_se = 11;
								  	}
									else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 103);
						  		if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
						  			gb.p_st_udset(select, 3, param[8], param[7]);
						  			p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
							  	}
						  		else {
						  			p_dmg_type[select] = -2;
						  		}
							}
							changeMode(13, true, -1);
							procAtGage();
							break m;
						}
						case 173:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 102);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 2, param[8], param[7]);
										p_dmg_type[idx] = -1;
										p_dmg[idx] = -2;
										skill_se = 11;
								  	}
									else {
							  			p_dmg_type[idx] = -2;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 102);
						  		if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
						  			gb.p_st_udset(select, 2, param[8], param[7]);
						  			p_dmg_type[select] = -1;
									p_dmg[select] = -2;
									skill_se = 11;
							  	}
						  		else {
						  			p_dmg_type[select] = -2;
						  		}
							}
							changeMode(13, true, -1);
							break m;
						}
					 
					  case 174:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 hit = false;
									 bad_hit = setBadhit(idx, bad_hit, 100);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
							  			hit = true;
										 gb.p_st_udset(idx, 0, param[8], param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 101);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				hit = true;
									 gb.p_st_udset(idx, 1, param[8], param[7]);
						  			}
							  		bad_hit = setBadhit(idx, bad_hit, 102);
							  		if(p_dmg_type[idx] == 0 && gb.isHit(bad_hit,true)) {
						  				hit = true;
									 gb.p_st_udset(idx, 2, param[8], param[7]);
						  			}
							  		if(!hit) {
										 p_dmg_type[idx] = -2;
							  		}
							  		else {
							  			p_dmg_type[idx] = -1;
							  			p_dmg[idx] = -2;
							  		}
								 }
							}
							else {
								hit = false;
								bad_hit = setBadhit(select, bad_hit, 100);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									hit = true;
									gb.p_st_udset(select, 0, param[8], param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 101);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									hit = true;
									gb.p_st_udset(select, 1, param[8], param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 102);
								if(p_dmg_type[select] == 0 && gb.isHit(bad_hit,true)) {
									hit = true;
									gb.p_st_udset(select, 2, param[8], param[7]);
								}
								if(!hit) {
									p_dmg_type[select] = -2;
								}
								else {
									p_dmg_type[select] = -1;
									p_dmg[select] = -2;
								}
							}
							changeMode(13, true, -1);
							break m;
						 }
					  case 180:
						  gb.emy.e_st_udset(emy_no, (short)0, param[7], param[8]);
						  // Enemy self-buffs use skill_eff 3, so mode 13 clears the damage display
						  // and mode 14 ends the turn without damage.
						  e_stup = 0;
						  skill_eff = 3;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(13, true, -1);
						  break m;
					  case 181:
						  gb.emy.e_st_udset(emy_no, (short)1, param[7], param[8]);
						  e_stup = 1;
						  skill_eff = 3;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(13, true, -1);
						  break m;
					  case 182:
						  gb.emy.e_st_udset(emy_no, (short)3, param[7], param[8]);
						  e_stup = 3;
						  procAtGage();
						  skill_eff = 3;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(13, true, -1);
						  break m;
					  case 183:
						  gb.emy.e_st_udset(emy_no, (short)2, param[7], param[8]);
						  e_stup = 2;
						  skill_eff = 3;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(13, true, -1);
						  break m;
					  case 188:
						  gb.emy.e_st_udset(emy_no, (short)0, param[7], param[8]);
						  gb.emy.e_st_udset(emy_no, (short)1, param[7], param[8]);
						  gb.emy.e_st_udset(emy_no, (short)2, param[7], param[8]);
						  e_stup = -1;
						  skill_eff = 3;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(13, true, -1);
						  break m;
					  
						case 190:{
							select = emy_no;
							short heal = param[4];
							gb.emy.dmginit();
							// setHeal receives param[3]. skill_eff 10 makes mode 13 show the heal
							// in mode 9 with no shake.
							gb.emy.setHeal(select, param[3]);
							skill_eff = 10;
							changeMode(13, true, -1);
							break m;
						 }
						  
						case 200:
							e_atk_hosei2 = param[3];
							skill_type = 200;
							changeMode(13, true, -1);
							skill_se = 3;
							break m;
						case 201:
							// This starts a chain of param[7] extra actions. Mode 11 decrements
							// e_atk_num once per action, and -1 ends the chain.
							e_atk_num = (byte)param[7];
							e_atk_hosei2 = param[3];
							at_gage[emy_no + gb.party.countBTMember()] = 100;
							changeMode(0, true, -1);
							break m;
					  default:
						  break m;
					  }
					 }
					  break;
					  
				 case 13:
					atk_cnt++;
					 // Mode 13 waits for both the effect frame count and batef.drawflag to reach
					 // 0.
					 if(batef.drawflag == 0 && atk_cnt >= batef.maxcount){
						  atk_cnt = 0;
						  if(skill_eff == 10) {
							 p_anim_dmg_max = 0;
							 changeMode(9, true, -1);
							 break;
						  }
						  batef.setEfdeta(200);
						  changeMode(14, true, -1);
						  if(skill_eff == 3) {
							  initDmg();
							  p_dmg_type[ani_no] = -1;
						  }
					 }
					 break;
					 
				 case 14:
					 atk_dmg_cnt++;
					 if(atk_dmg_cnt > 16){
						atk_dmg_cnt = 0;
						if(skill_eff == 3) {
							changeMode(0, true, -1);
							break;
						}
						// select -1 walks the party one member per pass. Damage is applied to
						// ani_no, then the next living member is shown (mode 4 for heals, mode 14
						// for damage). After the last member, the whole party being down leads to
						// mode 15.
						if(select == -1) {
							if(skill_eff != 1 && p_dmg_type[ani_no] == 0) {
								gb.party.addParam(ani_no, 203, -p_dmg[ani_no]);
							}
							if(gb.party.getParam(ani_no, 203) <= 0) {
								doku_dmg = false;
								gb.party.setParam(ani_no, 203, 0);
								at_gage[ani_no] = 0;
								gb.initst(ani_no);
								gb.party.setParam(ani_no, 102, 0);
								gb.party.setParam(ani_no, 103, 0);
								konran_flag = false;
								auto_heal = false;
							}
							Utils.outprintln("sel:"+select);
							ani_no++;
							// Members at 0 or below are skipped, so the walk stops on the next
							// living member or past the last one.
							while(ani_no < gb.party.countBTMember() && (ani_no >= gb.party.countBTMember() || gb.party.getParam(ani_no, 203) <= 0)) {
								ani_no++;
							}
							if(ani_no < gb.party.countBTMember()) {
								Utils.outprintln("ani_no:"+ani_no);
								if(skill_eff == 1) {
									changeMode(4, true, -1);
									break;
								}
								changeMode(14, true, -1);
								break;
							}
							int j = 0;
							for(int i = 0; i < gb.party.countBTMember(); i++) {
								if(i >= gb.party.countBTMember() || gb.party.getParam(i, 203) <= 0) {
									j++; 
								}
							}
							if(j == gb.party.countBTMember()) {
								changeMode(15, true, -1);
								wait = 40;
								cw.stopSound(0);
								break;
							}
							changeMode(0, true, -1);
							break;
						}
						if(skill_eff != 1 && skill_eff != 2) {
							if(p_dmg_type[ani_no] == 0) {
								gb.party.addParam(select, 203, -p_dmg[ani_no]);
								if(gb.p_st[ani_no][6] > 0) {
									gb.p_st[ani_no][6]--;
								}
							}
						}
						
						// A member at 0 or below has param 203 pinned to 0, gauge 0, statuses
						// reset, params 102 and 103 zeroed, and any pending confusion or auto heal
						// dropped.
						if(gb.party.getParam(ani_no, 203) <= 0) {
							doku_dmg = false;
							gb.party.setParam(ani_no, 203, 0);
							at_gage[ani_no] = 0;
							gb.initst(ani_no);
							gb.party.setParam(ani_no, 102, 0);
							gb.party.setParam(ani_no, 103, 0);
							konran_flag = false;
							auto_heal = false;
							int j = 0;
							for(int i = 0; i < gb.party.countBTMember(); i++) {
								if(i >= gb.party.countBTMember() || gb.party.getParam(i, 203) > 0) {
									j++; 
								}
							}
							if(j == 0) {
								changeMode(15, true, -1);
								wait = 40;
							}
							else {
								e_atk_hosei2 = 100;
								e_atk_hosei = 0;
								changeMode(0, true, -1);
							}
						}
						else if(doku_dmg) {
							doku_dmg = false;
							if(!auto_heal) {
								if(konran_flag) {
									changeMode(8, true, -1);
								}
								else {
									changeMode(2, true, -1);
								}
							}
							else {
								// The auto heal is 5 percent of param 201. For example, 300 gives
								// 15.
								p_dmg[ani_no] = gb.party.getParam(ani_no, 201) * 5 / 100;
								p_dmg_type[ani_no] = 2;
								skill_eff = 1;
								s_cnt_max = 20;
								batef.drawflag = -1;
								changeMode(4, true, -1);
							}
						}
						else {
							if(auto_heal) {
								auto_heal = false;
								if(konran_flag) {
									changeMode(8, true, -1);
								}
								else {
									changeMode(2, true, -1);
								}
							}
							else {
								// p_dmg_type -4 leads to mode 27, which reruns procAtGage before
								// the next turn.
								if(p_dmg_type[ani_no] == -4) {
									  changeMode(27, true, -1);
									  wait = 20;
								}
								else {
									e_atk_hosei2 = 100;
									e_atk_hosei = 0;
									changeMode(0, true, -1);
								}
							}
						}
						// While an enemy chain from skill 201 is running, that enemy's gauge is
						// set back to 100 so it acts again at once.
						if(e_atk_num > -1) {
							at_gage[emy_no+gb.party.countBTMember()] = 100;
						}
					 }
					 break;
				 case 15:
					 if(wait <= 0) {
						changeMode(16, true, -1);
						wait = 20;
						cw.playBGM(2, 14);
						P_CrWrapper.setSoftLabel(29,"");
						P_CrWrapper.setSoftLabel(47,"");
					 }
					 break;
				 
				 case 16:
					 if(wait <= 0) {
						 if(P_CrWrapper.getKeyData(54) || gb.isgotouch()) {
							 nextScene = 1; 
						 }
					 }
					 break;
					
				 case 17:
					 // A confirm press shortens the wait only once it has fallen below 10, so the
					 // first frames cannot be skipped.
					 if((P_CrWrapper.getKeyData(54) || gb.isgotouch()) && wait < 10) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 changeMode(102, true, -1);
						 wait = 30;
						 int ex = gb.emy.getEx();
						 for(int idx = 0; idx < gb.party.countBTMember(); idx++) {
							 gb.party.addParam(idx, 400, ex);
							 // Members already at the last level of their table get experience but
							 // no level-up check.
							 if(gb.party.getParam(idx, 100) + 1 > lv.count((byte)gb.party.getParam(idx, 104))) continue;
							 if(lv.getNumParam4_key((byte)gb.party.getParam(idx, 104), gb.party.getParam(idx, 100) + 1, 1, 0)[0] 
									  <= gb.party.getParam(idx, 400)) {
								 lvup[idx] = true;
							 }
						 }
						 // Money is scaled by money_acc percent, for example 500 × 120 / 100 =
						 // 600. Money and rounds are capped at 9999999.
						 int mny = (gb.emy.getMoney()*gb.money_acc)/100;
						 sd.p_money = Utils.addVal(sd.p_money,  mny,9999999);
						 Utils.outprintln("sd.bullet:"+sd.bullet);
						 sd.bullet = Utils.addVal(sd.bullet, gb.emy.getbullet(), 9999999);
						 Utils.outprintln("sd.bullet ok:"+sd.bullet);
						 for(int i = 0; i < trophy.length; i++) {
							 if(trophy[i] > 0) {
								 trophy_flag[i] = sd.addItem(trophy[i]);
							 }
						 }
						 if(sd.deep_enc == 2) {
							 sd.map_fill[sd.f_map_no] = 3;
						 }
					 }
					 break;
				 case 19:
					 if((P_CrWrapper.getKeyData(54) || gb.isgotouch()) && wait < 10) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 if(w_lvup[lv_up_no]) {
							 wait = 30;
							 changeMode(23, true, 2);
							 break;
						 }
						 for(lv_up_no++; lv_up_no < gb.party.countBTMember(); lv_up_no ++) {
							 if(lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(19, true, 2);
								 break;
							 }
							 if(w_lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(23, true, 2);
								 break;
							 }
						 }
						 if(lv_up_no >= gb.party.countBTMember()) {
							 changeMode(24, true, -1);
						 }
					 }
					 break;
				 case 23:
					 if((P_CrWrapper.getKeyData(54) || gb.isgotouch()) && wait < 10) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 for(lv_up_no++; lv_up_no < gb.party.countBTMember(); lv_up_no ++) {
							 if(lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(19, true, 2);
								 break;
							 }
							 if(w_lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(23, true, 2);
								 break;
							 }
						 }
						 if(lv_up_no >= gb.party.countBTMember()) {
							 changeMode(24, true, -1);
						 }
					 }
					 break;
				 case 24:
					 sceneJump = true;
					 gb.fd.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
					 gb.fd.set(2, 1, 1);
					 changeMode(25, true, -1);
					 break;
				 case 26:
					 if(wait <= 0) {
						 procAtGage();
						 changeMode(2, false, -1);
					 }
					 break;
				 case 27:
					 if(wait <= 0) {
						 procAtGage();
						 changeMode(0, true, -1);
					 }
					 break;
				 case 40:
					 if(sel_wtype == 10) {
						 BattleSelect(3, false, keySt);
					 }
					 else if(sel_wtype == 1) {
						 BattleSelect(1, false, keySt);
					 }
					 if(P_CrWrapper.getKeyData(47)) {
						 changeMode(100, true, 3);
						 break;
					 }
					 if(!P_CrWrapper.getKeyData(54) && !gb.isgotouch()) {
						 break;
					 }
					 changeMode(6, true, 2);
					 mst.getNumParam(select_cur);
					 wait = 20;
					 break;
				 case 41: {
					 if(sel_wtype != 20) {
						 if(sel_wtype == 11) {
							 BattleSelect(4, false, keySt);
						 }
						 else if(sel_wtype == 10) {
							 BattleSelect(3, false, keySt);
						 }
						 else if(sel_wtype > -1) {
							 BattleSelect(1, false, keySt);
						 }
					 }
					 if(P_CrWrapper.getKeyData(47)) {
						 changeMode(101, false, 3);
						 break;
					 }
					 if(!P_CrWrapper.getKeyData(54) && !gb.isgotouch()) {
						 break;
					 }
					 // Confirming the target takes the skill cost param[7] from param 204 before
					 // the cut-in.
					 int shouhi = mst.getNumParam(skill)[7];
					 gb.party.addParam(p_no, 204, -shouhi);
					 changeMode(3, false, 2);
					 break;
				 }
				 case 42: {
					 if(wait != 0 && !P_CrWrapper.getKeyData(54) && !gb.isgotouch()) {break;}
					 wait = -1;
					 reload_flag[p_no] = 2;
					 // The magazine is refilled up to param 101 from sd.bullet. For example, stock
					 // 4 and capacity 6 leave 4 in the magazine and 0 in stock.
					 if(sd.bullet - gb.party.getWeapon(p_no, 0).getParam(101) < 0) {
						 gb.party.getWeapon(p_no, 0).setParam(100, sd.bullet);
						 sd.bullet = 0;
					 }
					 else {
						 gb.party.getWeapon(p_no, 0).setParam(100, gb.party.getWeapon(p_no, 0).getParam(101));
						 sd.bullet -= gb.party.getWeapon(p_no, 0).getParam(101);
					 }
					 changeMode(0, true, 2);
					 // A reload costs param 205 from the gauge and gives back column 4 of the
					 // weapon-level table.
					 at_gage[p_no] -= gb.party.getWeapon(p_no, 0).getParam(205);
					 short[] param = lv.getNumParam_key((byte)5, gb.party.getWlv(p_no), 1, 0);
					 at_gage[p_no] += param[4];
					 cw.playSE(4);
					 break;
				 }
					 
				 case 43:
					 if(wait != 0 && !(P_CrWrapper.getKeyData(54)||gb.isgotouch())) {break;}
					 wait = -1;
					 if(gb.party.getWeapon(p_no,1).getParam(206)> 0) {
						 gb.party.setWeaponSwap(p_no, p_no, 0, 1);
					 }
					 
						if(gb.party.getWeapon(p_no,0).getParam(100) > 0) {
							reload_flag[p_no] = 0;
						}
						else {
							reload_flag[p_no] = 1;
						}
						changeMode(0, true, -1);
						// A weapon swap ends the turn but returns 50 to the gauge.
						at_gage[p_no] += 50;
					 break;
				 case 60:
				 case 61:
					 if(wait == 0) {
						 wait = -1;
						 changeMode(0, true, -1);
					 }
					 break;
				 case 62:
					 if(wait != 0 && !(P_CrWrapper.getKeyData(54)||gb.isgotouch())) {break;}
					 wait = 0;
					 changeMode(0, true, 2);
					 break;
				 case 100: {
					 boolean key_on = false;
					 if(key == 19 || key == 20) {
						 key_on = true;
					 }
					 if(P_CrWrapper.getKeyData(47)) {
						 changeMode(2, false, 3);
					 }
					 else if(!P_CrWrapper.getKeyData(29)) {
						 if(P_CrWrapper.getKeyData(21)) {
							 gb.getMd().jumpCur(-1);
							 key_on = true;
						 }
						 else if(P_CrWrapper.getKeyData(22)) {
							 gb.getMd().jumpCur(1);
							 key_on = true;
						 }
						 else if(P_CrWrapper.getKeyData(54) || gb.isgotouch()) {
							 select_cur = sd.item.getID(gb.getMd().getCur());
							 item_cur = (short)gb.getMd().getCur();
							 short[] param = mst.getNumParam(select_cur);
							 // IDs from 5000 up are equipped directly. This is allowed when
							 // nothing is equipped, the equipped ID is already in the list, the
							 // list holds under 99 entries, or select_cur's stack is 1 or less.
							 if(gb.isShoumou(select_cur) && gb.isUse(select_cur, 1, param, 0, p_no)) {
								 if(select_cur / 1000 >= 5) {
									 int eq_no = gb.getEqNo(select_cur);
									 int no = sd.item.search(select_cur);
									 int eq_id = gb.party.getEqID(p_no, eq_no);
									 if(eq_id <= 0 || sd.item.search(eq_id) != -1 || sd.item.count() < 99
											 || sd.item.getNum(no) <= 1) {
										 gb.party.equip_on(p_no, select_cur);
										 gb.setacc(p_no);
										 changeMode(26, true, 2);
										 wait = 20;
									 }
								 }
								 else {
									 // param[8] picks the target: -1 all, 0 and 1 a chosen member
									 // or enemy, 10 the user, any other value BattleSelect(3).
									 sel_wtype = param[8];
									 switch(sel_wtype) {
									 case -1:
										 select = -1;
										 break;
									 case 0:
										 select = 0;
										 BattleSelect(0, true, keySt);
										 break;
									 case 1:
										 select = 0;
										 BattleSelect(1, true, keySt);
										 break;
									 case 10:
										 select = p_no;
										 break;
									 default:
										 select = 0;
										 BattleSelect(3, true, keySt);
										 break;
									 }
									 changeMode(40, true, 2);
								 }
							 }
						 }
					 }
					 if(key_on) {
						 int no = gb.getMd().getCur();
						 // The soft label is set only for item IDs in the 5000 range and cleared
						 // otherwise.
						 if(sd.item.getID(no) / 1000 == 5) {
							 P_CrWrapper.setSoftLabel(29, "\uff7d\uff77\uff99");
							 break;
						 }
						 P_CrWrapper.setSoftLabel(29, "");
					 }
					 break;
				 }
				 case 101: {
					 if(P_CrWrapper.getKeyData(47)) {
						 changeMode(2, false, 3);
						 break;
					 }
					 if(!P_CrWrapper.getKeyData(54) && !gb.isgotouch()) {
						 break;
					 }
					 skill = sd.magic.getNumParam_no(gb.getMd().getCur())[0];
					 short[] param = mst.getNumParam(skill);
					 int shouhi = param[7];
					 // A skill needs p_st[p_no][7] at 0 and enough param 204. The cost is taken
					 // only when the target is confirmed in mode 41.
					 if(gb.p_st[p_no][7] == 0 && gb.party.getParam(p_no, 204) - shouhi >= 0
							 && gb.isUse(skill, 1, param, 0, p_no)) {
						 sel_wtype = param[4];
						 if(sel_wtype == 11) {
							 select = 0;
							 BattleSelect(4, true, keySt);
						 }
						 else if(sel_wtype != 10 && sel_wtype != 20) {
							 if(sel_wtype > -1) {
								 select = 0;
								 BattleSelect(1, true, keySt);
							 }
							 else {
								 select = -1;
							 }
						 }
						 else {
							 select = 0;
							 BattleSelect(3, true, keySt);
						 }
						 changeMode(41, false, 2);
					 }
					 break;
				 }
				 case 102:
					 if((P_CrWrapper.getKeyData(54) || gb.isgotouch()) && wait < 10) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 // lv_up_no walks the members; modes 19 and 23 continue the walk. A
						 // member's level-up screen is followed by its weapon level-up before the
						 // next member.
						 for(lv_up_no = 0; lv_up_no < gb.party.countBTMember(); lv_up_no ++) {
							 if(lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(19, true, 2);
								 break;
							 }
							 if(w_lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(23, true, 2);
								 break;
							 }
						 }
						 if(lv_up_no == gb.party.countBTMember()) {
							 changeMode(24, true, -1);
						 }
					 }
					 break;
				 case 103:
					 if(!P_CrWrapper.getKeyData(54) && !gb.isgotouch()) {
						 break;
					 }
					 changeMode(22, true, -1);
					 break;
				 case 104: {
					 BattleSelect(1, false, keySt);
					 if(P_CrWrapper.getKeyData(47) && !choken) {
						 changeMode(2, true, 3);
						 break;
					 }
					 if(!P_CrWrapper.getKeyData(54) && !gb.isgotouch()) {
						 procShortCutAtk();
						 break;
					 }
					 atk_cnt = 0;
					 gb.emy.initbut();
					 boolean kari = gb.party.addWlv(p_no, lv);
					 if(!w_lvup[p_no]) {
						 w_lvup[p_no] = kari;
					 }
					 Weapon w = gb.party.getWeapon(p_no, 0);
					 no_shot = 0;
					 if(sd.bullet <= 0 && gb.party.getWeapon(p_no, 0).getParam(100) <= 0) {
						 gb.emy.but_hit_num[select] = 1;
						 no_shot = 1;
					 }
					 else {
						 // Unlike the auto path, type 0 here always fires exactly one round.
						 switch(gb.party.getWeapon_type(p_no, 0)) {
						 case 0:
							 gb.emy.but_hit_num[select] = 1;
							 gb.party.getWeapon(p_no, 0).addParam(100, -1);
							 atk_bul = 1;
							 gb.party.getWeapon(p_no, 0).addParam(111, 15);
							 break;
						 case 1:
							 for(int idx = 0; idx < 3; idx++) {
								 gb.emy.but_hit_num[idx] = 1;
							 }
							 gb.party.getWeapon(p_no, 0).addParam(100, -1);
							 gb.party.getWeapon(p_no, 0).addParam(111, 8);
							 atk_bul = 1;
							 dmg_type = 1;
							 break;
						 case 2:
							 if(w.getParam(100) < 5) {
								 gb.emy.but_hit_num[select] = (byte)w.getParam(100);
								 gb.party.getWeapon(p_no, 0).addParam(100, -w.getParam(100));
								 atk_bul = w.getParam(100);
							 }
							 else {
								 gb.emy.but_hit_num[select] = 5;
								 gb.party.getWeapon(p_no, 0).addParam(100, -5);
								 atk_bul = 5;
							 }
							 gb.party.getWeapon(p_no, 0).addParam(111, 5);
							 break;
						 case 3:
							 dmg_type = 2;
							 gb.emy.but_hit_num[select] = 1;
							 gb.party.getWeapon(p_no, 0).addParam(111, 5);
							 break;
						 default:
							 break;
						 }
						 if(w.getParam(100) <= 0) {
							 reload_flag[p_no] = 1;
						 }
					 }
					 changeMode(8, true, 2);
					 break;
				 }
				 case 105:
					 if(wait == 0) {
						 wait = -1;
						 changeMode(0, true, -1);
					 }
					 break;
				 case 106:
					 if(P_CrWrapper.getKeyData(54)) {
						 tuto_no++;
						 // Pages load as "t<tu_no>_<tuto_no>". A missing page ends the current
						 // set, and a missing first page of the next set sets tu_no to -1.
						 himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
						 t_ok_flag = 0;
						 if(himg == null) {
							 t_ok_flag = -1;
							 tuto_no=0;
							 changeMode(2, true, 2);
							 tu_no++;
							 himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
							 if(himg == null) {
								 tu_no = -1;
							 }
						 }
						 
					 }
					 else if(gb.go_touch_ex == 11) {
						 
						 // Touch code 11 turns back a page and 12 turns forward. go_touch_ex is
						 // reset so one touch moves one page.
						 if(tuto_no > 0) {
							 gb.go_touch_ex = -1;
							 tuto_no--; himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
						 }
					 }
					 else if(gb.go_touch_ex == 12) {
						 tuto_no++;
						 gb.go_touch_ex = -1;
						 himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
						 if(himg == null) {
							 t_ok_flag = -1;
							 tuto_no=0;
							 changeMode(2, true, 2);
							 tu_no++;
							 himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
							 if(himg == null) {
								 tu_no = -1;
							 }
						 }
					 }
					 break;
				 case 120:
					 if(P_CrWrapper.getKeyData(54) || gb.isgotouch()) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 procAtGage();
						 at_gage[p_no] = 30;
						 changeMode(0, true, -1);
					 }
					 break;
				 case 121:
					 // wait is counted down to -1 here, not by the common countdown at the end of
					 // the frame, before aiming starts.
					 if(wait >= 0) {wait--;break;}
					
					if(ex_param[1] == 1) {
						for(int idx = 0 ; idx < 3; idx++) {
							gb.emy.but_hit_num[idx] = 1;
							atk_bul++;
						}
						sel_wtype = -1;
						gb.party.getWeapon(p_no, 0).setParam(111, 0);
						changeMode(122, true, 2);
						break;
					}
					s.proc(keySt);
					if(P_Canv.isTouch()) {
						if(Global.isCanvin((int)P_Canv.getTouchX(),(int)P_Canv.getTouchY())) {
							s.px = (int)P_Canv.getTouchX();
							s.py = (int)P_Canv.getTouchY();
							// touch goes 0 → 1 on a press inside the canvas, then 2 once handled.
							// Release resets it, so one press fires one shot.
							if (touch == 0) {
								touch = 1;
							}
						}
					}
					else {
						touch = 0;
					}
					if(touch == 1) {
						touch = 2;
						Weapon w = gb.party.getWeapon(p_no, 0);
						atk_cnt = 0;
						int cur = 0;
						int kari2 = -1;
						// stop at the first living enemy hit by the sight
						for(int idx = 0; idx < 3; idx++) {
							if(gb.emy.isDead(idx)) {
								continue;
							}
							int kari = s.isexhitAndr(gb.emy.getemy(idx));
							if(gb.isTouch(s.px, s.py, gb.emy.getSrcX(idx, false), gb.emy.getSrcY(idx, false), gb.emy.getimgW(idx), gb.emy.getimgH(idx)) && kari2 == -1) {
								kari2 = idx;
							}
							
							if(kari<=cur) {continue;}
							cur = kari;
							if(cur>=1) {
								if(select == -1){
									select = (byte)idx;
								}
								if(ex_param[0] == -1) {
									ex_param[0] = (byte)idx;
								}
							}
							break;
						}
						shot: {
							Utils.outprintln("cur:"+cur);
							// cur 1 counts one weak-point hit, which uses one of ex_atk and marks
							// that weak point.
							if(cur == 1) {
								atk_bul++;
								ex_atk--;
								gb.emy.weak_ani_count = 10;
								gb.emy.but_hit_cl_num[select][0] = 1;
								cw.playSE(4);
							}
							if(select != ex_param[0]) {
								ex_atk = 0;
							}
							if(select == -1) {
								select = (byte)kari2;
							}
							// The burst continues while shots remain, the magazine is not empty
							// and the last touch hit something. Otherwise the shot is resolved
							// now.
							if(ex_atk != 0 && w.getParam(100) > 0 && cur != 0) {
								break shot;
							}
							if(select == -1) {
								select = 0;
								BattleSelect(1, true, -1);
							}
							gb.emy.but_hit_num[select] = 1;
							gb.party.getWeapon(p_no, 0).setParam(111, 0);
							ex_atk = 0;
							if(w.getParam(100) <= 0) {
								reload_flag[p_no] = 1;
							}
							skill_time = 0;
							if(gb.emy.isbutnum()) {
								changeMode(122, true, -1);
							}
							else {
								changeMode(105, true, -1);
								wait = 20;
							}
						}
					}
					// If no finishing shot is fired, the aim times out after skill_time frames
					// (100 as set in mode 2) and resolves the same way.
					if(skill_time > 0) {
						skill_time--;
						if(skill_time == 0) {
							Weapon w = gb.party.getWeapon(p_no, 0);
							if(select == -1) {
								select = 0;
								BattleSelect(1, true, -1);
							}
							gb.emy.but_hit_num[select] = 1;
							gb.party.getWeapon(p_no, 0).setParam(111, 0);
							ex_atk = 0;
							if(w.getParam(100) <= 0) {
								reload_flag[p_no] = 1;
							}
							if(gb.emy.isbutnum()) {
								changeMode(122, true, -1);
							}
							else {
								changeMode(105, true, -1);
								wait = 20;
							}
						}
					}
					 break;
				 case 122:
					 atk_cnt ++;
					 if(atk_cnt >= 4) {
						 atk_cnt = 0;
						 if(ex_param[2] == -1) {
							 batef.setEfdeta(200);
						 }
						 else {
							 cw.playSE(5);
						 }
						 ex_param[2]++;
						 Utils.outprintln("ex_param[2]:"+ex_param[2]);
						 // One weak-point hit is shown every 4 frames. The step ends after
						 // getWeakcount(select) - 1 steps; ex_param[2] starts from -1, which plays
						 // effect 200 first.
						 if(ex_param[2] >= gb.emy.getWeakcount(select) - 1) {
						 counter_type = -1;
						 
						 if(konran_flag) {
							 konran_flag = false;
							 batef.setEfdeta(200);
							 changeMode(14, true, -1);
							 break;
						 }
						
						 batef.setEfdeta(200);
						 changeMode(9,true,-1);
						 gb.emy.procDmg();
						 }
					 }
					 break;
				 default:
					 break;
				 }
				if( gb.getMd().mode>=11 && gb.getMd().mode<=15 &&  P_CrWrapper.getKeyData(29)){
					auto = !auto;
					if(!choken){
						if(auto){P_CrWrapper.setSoftLabel(29, "解除");}
						else{P_CrWrapper.setSoftLabel(29, "AUTO");}
					}
				}
				 // wait counts down here only while it is above 0. The modes above test it for 0
				 // or below.
				 if(wait > 0) wait--;
			}
		}catch(Exception e) {e.printStackTrace();Utils.outprintln("mode:"+gb.getMd().mode);}
		}
	}

}
