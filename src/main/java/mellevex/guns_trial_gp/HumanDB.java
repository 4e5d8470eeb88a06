/*
 * Keeps the on-map characters in 29 parallel per-slot tables: id, pixel position, facing, talk and
 * event numbers, draw priority, and several scripted motions. load fills the party slots, and
 * addID fills the 14 slots from 15 upward. proc runs once per frame: it starts queued tile steps,
 * advances pixels, counts down blinks, runs half-steps, shakes and fixed moves, then recomputes
 * priority and reports whether to repaint. draw sorts the slots by priority and blits each visible
 * sprite relative to sd.mx/sd.my. The tables are null until load, and proc and draw return early
 * while load is false.
 */
package mellevex.guns_trial_gp;

final class HumanDB extends ObjDB {
  static final byte  FUNEIDX =  0;
  /**
   * reload restores only slots 3 up to length minus APPENDIX, so 3..13 when there are 29 slots.
   */
  static final byte APPENDIX = 15;

  static final byte MV_SP_HIGH   = 12;
  static final byte MV_SP_LOW    = 6;
  static final byte MV_SP_NORMAL = 8;
  /**
   * One tile is 24 pixels, and h_mv starts at this value for each step; at speed 8 a step takes
   * 24/8 = 3 frames.
   */
  static final byte MV_SP_MAX    = 24;

  /**
   * Set true by setshake, setmv and sethalfstep, and set false again when procshake, procmv or
   * prochalfstep finishes.
   */
  boolean nflag = false;
  /**
   * Draw order, sorted ascending in draw, so higher values are drawn later and appear on top.
   */
  private short[] prio_tb;
  
  /**
   * Pixel coordinates (tile times 24); -20 * 24 parks a slot off-screen, because draw culls
   * anything more than 24 pixels left of the view.
   */
  short[] x_tb, y_tb;
  byte[] img_tb;
  byte[] tk_dir_tb;
  byte[] h_dir_tb;
  short[] talk_tb;
  short[] evt_tb;
  /**
   * Backups that reload and reset copy back into the live tables.
   */
  short[] x_bk, y_bk;
  byte[] dir_bk;
  short[] talk_bk;
  short[] evt_bk;
  
  /**
   * Pixels left in the current tile step; a new step starts only when this is 0.
   */
  byte[] h_mv;
  /**
   * Queued tile steps whose sign gives the direction; mvx drains completely before mvy.
   */
  byte[] mvx, mvy;
  boolean[] mv_f;
  byte[] af_dir;
  short[] bl_cnt;
  byte[] bl_type;
  byte[] mv_ptn;
  byte[] mv_sp;
  short[] mv_cnt;
  short[] shake_cnt;
  short[] shake_mood;
  boolean[] dir_lock;
  short[] halfstep_cnt;
  /**
   * Anchor coordinate that the shake, half-step and fixed moves measure from and snap back to; -1
   * means no anchor is held.
   */
  short[] pos_mt;
  
  SaveData sd = SaveData.getInstance();
  P_CrWrapper cw = P_CrWrapper.getInstance();
  Global gb = Global.getInstance();
  MasterData mst = MasterData.getInstance();
  
  Image[] img;
  short[] img_map;
  byte img_num;
  
  boolean load;

  byte p_mv_sp = 4;    // 更新速度
  boolean p_mv_stop = false;
  boolean p_toumei_f, p_light_f;
  boolean pvw_f;
  
  /**
   * At 0 or above it indexes the 7-frame hop tables in draw and counts up to 7, then becomes -1;
   * values of -2 and above step down once per frame, so it settles at -3.
   */
  int holl_anim_cur = -2;
  boolean talk_f = false;
  byte fly_addy = 0;
  byte fly_anim = 0;
  
  short[] q_id;
  
  /**
   * Pixel offset added to every drawn position; addmv_pos changes an axis only while its mv_c_flag
   * entry is negative.
   */
  short[] mv_c_pos = new short[2];
  byte[] mv_c_flag = new byte[2];
  
  /**
   * Starts with null tables and load false, so proc and draw do nothing until load is called.
   */
  public HumanDB(){
    unload();
  }
  
  public void unload(){
    load = false;
    param_tb = null;
    name_tb = null;
    x_tb = null;
    y_tb = null;
    img_tb = null;
    tk_dir_tb = null;
    h_dir_tb = null;
    talk_tb = null;
    evt_tb = null;
    prio_tb = null;
    x_bk = null;
    y_bk = null;
    dir_bk = null;
    talk_bk = null;
    evt_bk = null;
    bl_cnt = null;
    bl_type = null;
    h_mv = null;
    mvx = null;
    mvy = null;
    mv_f = null;
    af_dir = null;
    mv_ptn = null;
    mv_sp = null;
    mv_cnt = null;
    shake_cnt = null;
    shake_mood = null;
    dir_lock = null;
    halfstep_cnt = null;
    pos_mt = null;
    img_map = null;
    // Each loaded sprite image is disposed before the array is dropped.
    if(img != null){
		for(int i = 0;i < img.length;i++)
		  img[i] = P_CrWrapper.disposeImage(img[i]);
    }    
    img = null;
    q_id = null;
    img_num = 0;
    mv_c_pos[0] = 0;
    mv_c_pos[1] = 0;
  }
  
  /**
   * pt_id gives one character id per leading slot, with -1 for an empty slot; slot 0 is the
   * reference position for isHit and setPlayerPri.
   */
  public void load(short[] pt_id,short[] fune){
    byte i;
    param_tb = new short[29][1];
    x_tb = new short[29];
    y_tb = new short[29];
    img_tb = new byte[29];
    tk_dir_tb = new byte[29];
    h_dir_tb = new byte[29];
    talk_tb = new short[29];
    evt_tb = new short[29];
    prio_tb = new short[29];
    
    name_tb = new String[29];
    x_bk = new short[29];
    y_bk = new short[29];
    dir_bk = new byte[29];
    talk_bk = new short[29];
    evt_bk = new short[29];
    h_mv = new byte[29];
    mvx = new byte[29];
    mvy = new byte[29];
    mv_f = new boolean[29];
    af_dir = new byte[29];
    bl_cnt = new short[29];
    bl_type = new byte[29];
    mv_ptn = new byte[29];
    mv_sp = new byte[29];
    mv_cnt = new short[29];
    shake_cnt = new short[29];
    shake_mood = new short[29];
    dir_lock = new boolean[29];
    halfstep_cnt = new short[29];
    pos_mt = new short[29];
    
    
    // -1 in these tables means the slot has no blink, half-step, shake, fixed move, after-move
    // facing or anchor in progress.
    for(i = 0;i < af_dir.length;i++){
      af_dir[i] = -1;
      bl_cnt[i] = -1;//まばたき
      bl_type[i] = -1;
      mv_sp[i] = 4;
      halfstep_cnt[i] = -1;//歩数カウントnull
      shake_cnt[i] = -1;
      shake_mood[i] = -1;
      mv_cnt[i] = -1;
      dir_lock[i] = false;
      pos_mt[i] = -1;//位置バックアップnull
    }
    
    q_id = new short[29];
    // tmp collects the party's image numbers in order, so img_tb holds compact indices; for pt_id
    // {5,-1,7}, img_tb[0]=0 and img_tb[2]=1.
    int tmp_num = 0;
    int[] tmp = new int[29];
    for(i = 0;i < tmp.length;i++) tmp[i] = -1;
    
    mv_sp[0] = (byte)sd.p_mv_sp;
    
    for(i = 0;i < pt_id.length;i++){
      x_tb[i] = -20 * 24;
      y_tb[i] = -20 * 24;
      x_bk[i] = x_tb[i];
      y_bk[i] = y_tb[i];
      
      if(pt_id[i] != -1){
		setParty(i,pt_id[i],false);
		// Replaces the slot index that setParty stored with the compact image index.
		img_tb[i] = (byte)tmp_num;
		tmp[tmp_num] = mst.getNumParam(pt_id[i])[1];
		tmp_num++;
      }
      else param_tb[i][0] = -1;
    }
    p_toumei_f = false;
    p_light_f = false;
    
    // Slots after pt_id empty; i keeps its value from the previous loop.
    for(;i < 29;i++){
      param_tb[i][0] = -1;
      x_tb[i] = -20 * 24;
      y_tb[i] = -20 * 24;
      prio_tb[i] = -1;
      dir_bk[i] = -1;
    }
    
    img_num = (byte)tmp_num;
    // Extra room for the 14 dynamic slots: addID writes indices img_num+0 up to img_num+13.
    img = new Image[img_num + 13 + 2];
    img_map = new short[img_num + 13 + 2];
    for(i = 0;i < tmp_num;i++){
      img_map[i] = (short)tmp[i];
      img[i] = P_CrWrapper.getImage("h" + tmp[i]);
    }
    
    load = true;
  }
  
  /**
   * The player's slot gets priority 1000 and the others get 1000-slot; with gload the sprite loads
   * immediately at an index equal to the slot.
   */
  void setParty(byte slot,short char_id,boolean gload){
    
    param_tb[slot][0] = mst.getNumParam(char_id)[0];
    img_tb[slot] = slot;
    name_tb[slot] = mst.getName(char_id);
    if( gb.getPlayerID() == char_id) prio_tb[slot] = 1000;
    else                                   prio_tb[slot] = (short)(1000-slot);
    
    if (gload) {
      
      img[slot] = P_CrWrapper.getImage("h" + getChNo(char_id));
    }
  }
  
  /**
   * dfx and dfy are tile offsets from slot 0, and the result is the first talkable slot found at
   * that cell, or -1.
   */
  int isHit(int dfx,int dfy){
    int hit = -1;
    int x = dfx * 24;
    int y = dfy * 24;
    
    if(load){
      for(int i = 1;i < x_tb.length;i++){
	if(param_tb[i][0] == -1 || talk_tb[i] == -1) continue;
	
	// With a talk direction, the target is hit from the adjacent cell only; tk_dir 1 moves the
	// check 24 px down, so probing the cell below the character hits it.
	if(tk_dir_tb[i] > -1){
	  int y_add = 0;
	  int x_add = 0;
	  if(tk_dir_tb[i] == 1) y_add = 24;
	  else if(tk_dir_tb[i] == 0) y_add = -24;
	  else if(tk_dir_tb[i] == 3) x_add = 24;
	  else if(tk_dir_tb[i] == 2) x_add = -24;
	  
	  if( (x_tb[0] + x) == (x_tb[i] + x_add) &&
	      (y_tb[0] + y) == (y_tb[i] + y_add) ){
	    hit = i;			
	    break;
	  }
	}
	
	if( (x_tb[0] + x) == (x_tb[i]) &&
	    (y_tb[0] + y) == (y_tb[i]) ){
	  
	  if(talk_tb[i] > -1){
	    hit = i;			
	    break;
	  }
	}
      }
    }
    return hit;
  }
  
  
  
  
  /**
   * Returns true when anything moved or blinked this frame.
   */
  boolean proc(){
    boolean repaint = false;
    if(!load) return repaint;
    
    byte i;
    short wait;
    try{
    for(i = 0;i < param_tb.length;i++){
      byte dir = -1;
      // 移動
      if(param_tb[i][0] == gb.getPlayerID()){
		if(holl_anim_cur >= 0){
	  		holl_anim_cur++;
	  		if(holl_anim_cur >= 7) holl_anim_cur = -1;
		}else if(holl_anim_cur >= -2) holl_anim_cur--;
      }
      // Id 0 steps only while p_mv_stop is false; positive ids always step. With mvx=2 and mvy=-1,
      // the steps are right, right, up.
      if(h_mv[i] == 0 && ( ( param_tb[i][0] == 0 && !p_mv_stop) || (param_tb[i][0] > 0) )){
		if(mvx[i] > 0){
	  	dir = 3; repaint = true;mvx[i]--;
		} else if(mvx[i] < 0){
	  	dir = 2; repaint = true;mvx[i]++;
		} else if(mvy[i] > 0){
	  	dir = 1; repaint = true;mvy[i]--;
		} else if(mvy[i] < 0){
	  	dir = 0; repaint = true;mvy[i]++;
		}
	
		if(dir > -1){
	  	h_dir_tb[i] = dir;
	  	h_mv[i] = MV_SP_MAX;
		} else {
	 	 	// Once the queue is empty, a pending setMove applies its final facing; af_dir 4
	 	 	// instead removes the character from the save data and from the table.
	 	 	if(mv_f[i]){
	      	if(af_dir[i] == 4){
		    	sd.clearHmPos(sd.map_type,sd.map_no,param_tb[i][0]);
		    	dropID(param_tb[i][0]);
	      	}else if(af_dir[i] > -1) h_dir_tb[i] = af_dir[i];
	      	mv_f[i] = false;
	    	}
		}
      }
        
      
      // At speed 8, h_mv goes 24 to 16 to 8 to 0, and the position moves 24 px in total.
      if(h_mv[i] > 0){
        h_mv[i] -= mv_sp[i];
        switch(h_dir_tb[i]){
          case 0:
            y_tb[i] -= mv_sp[i];
            break;
          case 1:
            y_tb[i] += mv_sp[i];
            break;
          case 2:
            x_tb[i] -= mv_sp[i];
            break;
          case 3:
            x_tb[i] += mv_sp[i];
            break;
        }
        repaint = true;
      }
      
      //まばたき
      if(bl_cnt[i] > 0){
	wait = 2;
	// Fast blink type 1 counts every tick once below 6, and otherwise every second tick.
	if( bl_type[i] == 1 && bl_cnt[i] < 6) wait = 1;
	if(Global.tick % wait == 0){
	  bl_cnt[i]--;
	  // When the blink runs out, the character is parked off-screen and its saved position is
	  // cleared.
	  if(bl_cnt[i] <= 0){
	    setPos(i,-20 * 24,-20 * 24);
		
	    sd.clearHmPos(sd.map_type,sd.map_no,param_tb[i][0]);
	  }
	  repaint = true;
	}
      }
      
      // These run after the step logic so that setMovePri sees this frame's final positions.
      prochalfstep(i);//0.5歩移動の更新
      procshake(i);//shakeの更新
      procmv(i);//指定位置移動の移動更新
      setMovePri(i);//表示優先度の更新
    }
    }catch(Exception e){
      Utils.outprintln("HumanDB::error");
    }
    return repaint;
  }
  
  /**
   * ly, when not null, lists the ids to draw; walk frames advance only when ly is null.
   */
  void draw(Graphics g,short[] ly){
    if(!load) return;
    
    int i,j;
    
    int dir_ptn;
    
    int[] view_id = new int[param_tb.length];
    short[] view_pri = new short[param_tb.length];
    for(i = 0;i < param_tb.length;i++){
      view_id[i] = param_tb[i][0];
    }
    System.arraycopy(prio_tb,0,view_pri,0,view_pri.length);
    
    // Bubble sort of copies by ascending priority, so a player at 1000 is drawn after a neighbour
    // at 999.
    for(i = 0;i < view_id.length - 1;i++){
      for(j = 0;j < view_id.length - i - 1;j++){
	if(view_pri[j] > view_pri[j + 1]){
	  int id_buf = view_id[j];
	  view_id[j] = view_id[j + 1];
	  view_id[j + 1] = id_buf;
	  
	  short prio_buf = view_pri[j];
	  view_pri[j] = view_pri[j + 1];
	  view_pri[j + 1] = prio_buf;
	}
      }
    }
    // 表示
    for(i = 0;i < view_id.length;i++){
      if(view_id[i] == -1) continue;
      
      int idx = search(view_id[i]);
      // Screen position is the world position minus the view origin plus the mv_c_pos offset.
      int x_add = x_tb[idx] - sd.mx;
      x_add = x_add + mv_c_pos[0];
      int y_add = y_tb[idx] - sd.my;
      y_add = y_add + mv_c_pos[1];
        
      if(ly != null){
	for(j = 0;j < ly.length;j++){
	  if(ly[j] == param_tb[idx][0]) break;
	}
	if(j >= ly.length){
	  continue;
	}
      } 
      
      // Culls sprites outside -24..264 horizontally and -48..264 vertically.
      if(x_add < -24
	|| x_add > 24 * 11
	|| y_add < -24 * 2
	|| y_add > 24 * 11) continue;
      
      // Up uses column 1 and down uses column 0; left and right share column 2, with right drawn
      // through a flip that is reset after each sprite.
      dir_ptn = h_dir_tb[idx];
      switch(dir_ptn){
        case 0:
          dir_ptn = 1;
          break;
        case 1:
          dir_ptn = 0;
          break;
        case 2:
          dir_ptn = 2;
          break;
        case 3:
          cw.setFlipMode(g,270);
          dir_ptn = 2;
          break;
      }
      
      // 1 shows the standing pose; 0 lets the walk frames advance.
      byte anim_type = 1;
      if(anim_type == 0){
      }else if(anim_type == 2) mv_ptn[idx] = 0;
      
      boolean view = true;
      // During a blink the sprite is hidden on even counts, which makes it flicker.
      if(bl_cnt[idx] > -1 && (bl_cnt[idx] % 2) == 0) view = false;
      
      int y_pos = 0;
      if(view_id[i] == gb.getPlayerID()){
        
	// The player is skipped unless pvw_f is set; the flip is cleared first because continue
	// bypasses the reset at the end of the loop.
	if(!pvw_f){
	  cw.setFlipMode(g,0);
	  continue;
	}
	
	if(talk_f){
	  if(mv_f[idx]) anim_type = 0;
	}else anim_type = 0;
            
	// 煙アニメと跳ね上がりの高さ
	if(holl_anim_cur >= 0){
	  int[] smoke = {-1,-1,0,1,2,2,3};
	  int[] anim_frame = {1,1,2,2,2,1,1};
	  int[] p_tb = {0,0,-6,-8,-5,-3,0};
	  if(smoke[holl_anim_cur] >= 0){
	    P_CrWrapper.drawImage(g, gb.imgRes[4], 
				  x_add - (9),
	       				  y_add - (6) + 24,
				  smoke[holl_anim_cur] * 42,
		  		  0,
				  42,
				  42);
            }
            y_pos = p_tb[holl_anim_cur];
            }
      }else if(mv_f[idx]){
	anim_type = 0;
      }
        
      if(halfstep_cnt[idx] >= 0){
	anim_type = 0;
      }
      
      // Frames per walk pose: while talking, speed thresholds apply; otherwise only the exact
      // speeds 24, 12 and 8 shorten it from 5.
      int mv_time = 5;
      if(talk_f){
	if(mv_sp[idx] >= 8){
	  mv_time = 2;
	}else if(mv_sp[idx] >= 6){
	  mv_time = 3;
	}else if(mv_sp[idx] >= 4){
	  mv_time = 4;
	}
      }else{
	if(mv_sp[idx] == 24){
	  mv_time = 2;
	}else if(mv_sp[idx] == 12){
	  mv_time = 3;
	}else if(mv_sp[idx] == 8){
	  mv_time = 4;
	}
      }
      if(anim_type == 0){
	// Equivalent to tick % mv_time == 0; with mv_time 4, the pose cycles 0..3 every 4 ticks.
	if(Global.tick % (mv_time * 2) % mv_time == 0){
	  
          if(ly == null) mv_ptn[idx] = (byte)(++mv_ptn[idx] % 4);
	}
      }

      int img_idx = img_tb[idx];
      if(img_idx > -1){
	if(img[img_idx] != null){
	  if(view){
	    //透
            if(view_id[i] == gb.getPlayerID() && p_toumei_f) 
		img[img_idx].setAlpha(96);
	    else 
                img[img_idx].setAlpha(255);
	    
	    
	    int pose = mv_ptn[idx];
            
	    // Image 35 alternates poses 0 and 2; for others pose 3 shows as 1, giving the cycle
	    // 0,1,2,1.
	    if(img_map[img_tb[idx]] == 35){
	      pose = (pose % 2) * 2;
	    }else if(anim_type == 1){
	      pose = 1;
	    }else if(pose == 3){
	      pose = 1;
	    }
            // Image 24 draws one fixed 72x48 region, and image 23 animates on its own 3-frame
            // timer whatever the walk state.
            if(img_map[img_tb[idx]] == 24){
              P_CrWrapper.drawImage(g, img[img_tb[idx]], x_add, y_add + y_pos,0,48,72,48);  
            }else if(img_map[img_tb[idx]] == 23){
              pose = (Global.tick/3)%3;
              P_CrWrapper.drawImage(g, img[img_tb[idx]], x_add, y_add + y_pos,0,pose*48,24,48);
            }else{
              P_CrWrapper.drawImage(g, img[img_tb[idx]], x_add, y_add + y_pos,    
                                    dir_ptn * 24,pose * 48,24,48);
            }                        
	    // The alpha is restored because the same image object is drawn again on later frames.
	    img[img_idx].setAlpha(255);
	  }
	}
      }
      cw.setFlipMode(g,0);
    }
    cw.setFlipMode(g,0);
  }
  
  /**
   * Slot 0 goes just behind the first occupied slot less than 24 px away horizontally and 1..36 px
   * below it; otherwise it gets 1000.
   */
  void setPlayerPri(){
    int i;
    int x_add,y_add;
        
    for(i = 1;i < param_tb.length;i++){
      if(param_tb[i][0] == -1) continue;
      else{
	x_add = x_tb[i] - x_tb[0];
	y_add = y_tb[i] - y_tb[0];
	if(x_add > -24 && x_add < 24 && y_add > 0 && y_add <= 24 * 1.5){
	  prio_tb[0] = (short)(prio_tb[i] - 1);
	  break;
	}
      }
    }
    if(i >= param_tb.length){
      prio_tb[0] = 1000;
    }
  }
  /**
   * Called for every slot each frame: a slot with someone 1..36 px below it, within 24 px
   * horizontally, takes the lowest neighbour priority minus one; otherwise it is reset to 1000.
   */
  void setMovePri(int idx){
    int i;
    int x_add,y_add;
    boolean flag = false;
    
    for ( i = 0; i < param_tb.length; i++){  
      if(param_tb[i][0] == -1) continue;
      if(i == idx) continue;
      
      x_add = x_tb[i] - x_tb[idx];
      y_add = y_tb[i] - y_tb[idx];
      if(x_add >= -24 && x_add <= 24 && y_add > 0 && y_add <= 24 * 1.5){
        if(prio_tb[idx] > (short)(prio_tb[i] - 1))
            prio_tb[idx] = (short)(prio_tb[i] - 1);  
		flag = true;
      }
    }
    if(!flag)prio_tb[idx] = 1000;
  }
  
  
  
  short getTalk(int no){
	Utils.outprintln("getTalk[" + no + "]=" + talk_tb[no]);
    return talk_tb[no];
    
    
  }
  short getEvent(int no){
    return evt_tb[no];
  }
  
  /**
   * Returns the last matching slot, because the loop does not stop at the first match; -1 when
   * none matches.
   */
  int searchEvent(int evt){
    int no = -1;
    for(int i = 0;i < evt_tb.length;i++){
      if(evt_tb[i] == evt) no = i;
    }
    return no;
  }
  
  void setTalk(int no,int talk_no){
    talk_tb[no] = (short)talk_no;
    Utils.outprintln("setTalk[" + no + "]=" + talk_no, this);
  }
  void setEvent(int no,int evt_no){
    evt_tb[no] = (short)evt_no;	
  }
  short getQID(int no){
    return q_id[no];
  }
  void setQID(int no,int id){
    q_id[no] = (short)id;
  }

  void setPos(int no,int x,int y){
    x_tb[no] = (short)x;
    y_tb[no] = (short)y;
    Utils.outprintln("●setPos::param_tb[" + no + "]=" + param_tb[no][0] + "/x=" + x_tb[no] + "/y=" + y_tb[no]);
  }
  
  /**
   * Restores the talk direction, talk number and event from the backups.
   */
  void reset(int no){
	tk_dir_tb[no] = dir_bk[no];
	talk_tb[no] = talk_bk[no];
    evt_tb[no] = evt_bk[no];
  }
  
  //ID追加処理
  int addID(int id){
    int i = -1;
	Utils.outprintln("addID::s[" + id + "]-s", this);
    // An ID that is already present is not added again, and -1 is returned, as it is when no
    // slot is free.
    if(search(id) <= -1){
		Utils.outprintln("addID::s[" + id + "]", this);
		System.gc();
      // Dynamic slots start at 29-14 = 15.
      int free = param_tb.length - 14;
      for(i = free;i < param_tb.length;i++){
	if(param_tb[i][0] == -1){
	  param_tb[i][0] = (short)id;
	  x_tb[i] = 0;
	  y_tb[i] = 0;
	  tk_dir_tb[i] = -1;
	  h_dir_tb[i] = 1;
	  int add = i - free;
	  img_tb[i] = (byte)(img_num + add);
	  bl_cnt[i] = -1;
	  bl_type[i] = -1;
	  // Slot 15 gets (15-29)*10+300 = 160; proc replaces this through setMovePri on the next
	  // frame.
	  prio_tb[i] = (short)((i - param_tb.length) * 10 + 300);
	  
	  int img_no = getChNo(id);
	  img_map[img_num + add] = (short)img_no;
	  
	  
	  if(img_no > -1){
	    img[img_num + add] = P_CrWrapper.getImage("h" + img_no);	    
	  }
	  break;
	}
      }
      // No free slot leaves i equal to the length, so -1 is returned.
      if(i >= param_tb.length) i = -1;
    }
    return i;
  }
  
  /**
   * Empties the slot and parks it off-screen; its image stays loaded.
   */
  void dropID(int id){
    int no = search(id);
    if(no > -1){
      param_tb[no][0] = -1;
      setPos(no, -20 * 24, -20 * 24);
    }
  }
  
  /**
   * Image number from column 1 of the master data, or -1 for a negative id.
   */
  int getChNo(int id){
    return id > -1 ? (int)mst.getNumParam(id)[1] : -1;
  }
  
  /**
   * x and y are tile steps cast to byte; dir is the facing applied after arrival, or 4 to remove
   * the character; sp 0 keeps the current speed.
   */
  void setMove(int id,int x,int y,int dir,int sp){
    int no = search(id);
    if(no > -1){
      mvx[no] = (byte)x;
      mvy[no] = (byte)y;
      af_dir[no] = (byte)dir;
      mv_f[no] = true;
      if(sp > 0) mv_sp[no] = (byte)sp;
    }
  }
  
  void reload(){
    Utils.outprintln("■HumanDB::reload=");
    // City maps keep the current tables untouched.
    if(sd.map_type == Map.MAP_CITY) return;
    
    int i;
    for(i = 3;i < param_tb.length - APPENDIX;i++){
      x_tb[i] = x_bk[i];
      y_tb[i] = y_bk[i];
      tk_dir_tb[i] = dir_bk[i];
      talk_tb[i] = talk_bk[i];
      evt_tb[i] = evt_bk[i];
    }
    
    // hm_pos rows: [0] active when positive, [1] and [2] tile x and y, [3] map type, [4] map
    // number, [5] id, [6] facing.
    for(i = 0;i < sd.hm_pos.length;i++){
      if(sd.hm_pos[i][0] > 0
	 && sd.hm_pos[i][3] == sd.map_type
	 && sd.hm_pos[i][4] == sd.map_no){
	int no = search(sd.hm_pos[i][5]);
	if(no == -1){
	  Utils.outprintln("■HumanDB::reload::addID " + sd.hm_pos[i][5]);
	  no = addID(sd.hm_pos[i][5]);
	}
	if(no == -1) continue;
    	Utils.outprintln("■HumanDB::reload::addID " + sd.hm_pos[i][5]);
    	Utils.outprintln("■HumanDB::no:" + no);
	x_tb[no] = (short)(sd.hm_pos[i][1] * 24);
	y_tb[no] = (short)(sd.hm_pos[i][2] * 24);
	h_dir_tb[no] = (byte)sd.hm_pos[i][6];
	tk_dir_tb[no] = -1;

	// A fixed event is written to both the live and backup tables for this id once mqno exceeds
	// 18.
	if (sd.hm_pos[i][5] == Global.PT_KINE && sd.mqno > 18) {
	  evt_bk[no] = 52;
	  evt_tb[no] = 52;
		Utils.outprintln("■HumanDB::no:" + evt_tb[no]);
		  
	}	      
		Utils.outprintln("■HumanDB::reload[" + sd.hm_pos[i][4] + "]=" + no + "/id="
    			+ sd.hm_pos[i][5]
    			+ "/x_tb[no]="+x_tb[no] + "/y_tb[no]="+ y_tb[no]
    			+ "/h_dir_tb[no]="+h_dir_tb[no]);	      
      }
    }
  }
  
  /**
   * Ids above 9000 take their names from master data, and all others from getName.
   */
  String getInName(int id){
    return id > 9000 ? mst.getName(id) : getName(id) ;
  }
  
  /**
   * Only ids 9001..9999 have a bust-up number, from column 2; any other id gives -1.
   */
  short getBustUp(int id){
    return (id >= 9001 && id <= 9999) ? mst.getNumParam(id)[2] : -1;
  }  

void setBlink(int id,int cnt,int type){
		int no = search(id);
    Utils.outprintln("no;" + no);
		if(no > -1){
			// Doubled so that each unit of cnt gives one hidden and one shown phase; cnt 3 gives 6
			// counts.
			bl_cnt[no] = (short)(cnt * 2);
			bl_type[no] = (byte)type;
		}
  }
	
boolean isBlink(int id){
		int no = search(id);
		return (no > -1) && (bl_cnt[no] > 0);
}
	

void setPrio(int id,int pri){
		  int no = search(id);
			if(no > -1) prio_tb[no] = (short)pri;
	}

  /**
   * Anchors the shaken axis (mood 0 for x, 1 for y); shake_cnt 3 gives offsets 0, +3, -3 on
   * successive frames, then the position snaps back.
   */
  void setshake(int id,int cnt,int mvsp,int mood){
    int no = search(id);
    if(no > -1){
      shake_cnt[no] = 3;
      dir_lock[no] = true;
      af_dir[no] = h_dir_tb[no];
      mv_sp[no] = (byte)mvsp;
      shake_mood[no] = (short)mood;
      switch(shake_mood[no]){
        case 0:
          pos_mt[no] = x_tb[no];
          break;
        case 1:
          pos_mt[no] = y_tb[no];
          break;
      }
      nflag = true;
    }
  }

  /**
   * Moves cnt tiles in dir; an existing anchor is kept, and any half-step is cancelled.
   */
  void setmv(int id,int cnt,int dir,int mvsp){
    int no = search(id);
    if(no > -1){
      if(pos_mt[no] == -1){
        switch(dir){
          case 0:
          case 1:
            pos_mt[no] = y_tb[no];
            break;
          case 2:
          case 3:
            pos_mt[no] = x_tb[no];
            break;
        }
      }
      mv_cnt[no] = (short)cnt;
      dir_lock[no] = true;
      af_dir[no] = (byte)dir;
      mv_sp[no] = (byte)mvsp;
      halfstep_cnt[no] = -1;
      nflag = true;
    }
  }

  /**
   * Half-step: at speed 8, anchor P, facing down, y goes P+4, P+8, P+12, pauses one frame, then
   * P+8, P+4, P before ending; the offset must land exactly on 0 or ±12, so mvsp/2 has to divide
   * 12.
   */
  void sethalfstep(int id,int dir,int mvsp){
    int no = search(id);
    if(no > -1){
      halfstep_cnt[no] = 3;
      dir_lock[no] = true;
      af_dir[no] = (byte)dir;
      h_dir_tb[no] = (byte)(dir);
      mv_sp[no] = (byte)mvsp;
      if(pos_mt[no] == -1){
        switch(af_dir[no]){
          case 0:
          case 1:
            pos_mt[no] = y_tb[no];
            break;
          case 2:
          case 3:
            pos_mt[no] = x_tb[no];
            break;
        }
      }
      nflag = true;
    }
  }

  //0.5歩移動中の処理
  void prochalfstep(int no){
    int addx = 0;
    if(halfstep_cnt[no] == -1) return;
    else if(halfstep_cnt[no] == 0){
      af_dir[no] = -1;
      halfstep_cnt[no] = -1;
      switch(af_dir[no]){
        case 0:
        case 1:
          y_tb[no] = pos_mt[no];
          break;
        case 2:
        case 3:
          x_tb[no] = pos_mt[no];
          break;
      }
      pos_mt[no] = -1;
      nflag = false;
      return;
    }
    switch(halfstep_cnt[no]){
      case 1:
        addx = -1;
        break;
      case 2:
        addx = 0;
        break;
      case 3:
        addx = 1;
        break;
    }
    switch(af_dir[no]){
      case 0:
        y_tb[no] -= (mv_sp[no] / 2) * addx;
        if(pos_mt[no] - 12 == y_tb[no]
           || pos_mt[no] + 12 == y_tb[no]
           || pos_mt[no] == y_tb[no]){
          halfstep_cnt[no]--;
        }
        break;
      case 1:
        y_tb[no] += (mv_sp[no] / 2) * addx;
        if(pos_mt[no] - 12 == y_tb[no]
           || pos_mt[no] + 12 == y_tb[no]
           || pos_mt[no] == y_tb[no]){
          halfstep_cnt[no]--;
        }
        break;
      case 2:
        x_tb[no] -= (mv_sp[no] / 2) * addx;
        if(pos_mt[no] - 12 == x_tb[no]
           || pos_mt[no] + 12 == x_tb[no]
           || pos_mt[no] == x_tb[no]){
          halfstep_cnt[no]--;
        }
        break;
      case 3:
        x_tb[no] += (mv_sp[no] / 2) * addx;
        if(pos_mt[no] - 12 == x_tb[no]
           || pos_mt[no] + 12 == x_tb[no]
           || pos_mt[no] == x_tb[no]){
          halfstep_cnt[no]--;
        }
        break;
    }
  }
  
  //揺れ処理
  void procshake(int no){
    int add = 0;
    if(shake_cnt[no] != -1){
      if(shake_cnt[no] == 0){
        af_dir[no] = -1;
        shake_cnt[no] = -1;
        nflag = false;
        switch(shake_mood[no]){
          case 0:
            x_tb[no] = pos_mt[no];
            break;
          case 1:
            y_tb[no] = pos_mt[no];
            break;
        }
        pos_mt[no] = -1;
      }else{
        switch(shake_cnt[no]%3){
          case 0:
            add = 0;
            break;
          case 1:
            add = -1;
            break;
          case 2:
            add = 1;
            break;
        }
        switch(shake_mood[no]){
          case 0:
            x_tb[no] = (short)(pos_mt[no] + (add * 3));
            shake_cnt[no]--;
            break;
          case 1:
            y_tb[no] = (short)(pos_mt[no] + (add * 3));
            shake_cnt[no]--;
            break;
        }
      }
    }
  }

  //一定方向移動処理
  void procmv(int no){
    if(mv_cnt[no] != -1){
      if(mv_cnt[no] == 0){
        af_dir[no] = -1;
        mv_cnt[no] = -1;
        pos_mt[no] = -1;
        nflag = false;
      }else{
        switch(af_dir[no]){
          case 0:
            y_tb[no] -= mv_sp[no];
            if((y_tb[no] - pos_mt[no])%24 == 0) mv_cnt[no]--;
            break;
          case 1:
            y_tb[no] += mv_sp[no];
            if((y_tb[no] - pos_mt[no])%24 == 0) mv_cnt[no]--;
            break;
          case 2:
            x_tb[no] -= mv_sp[no];
            if((x_tb[no] - pos_mt[no])%24 == 0) mv_cnt[no]--;
            break;
          case 3:
            x_tb[no] += mv_sp[no];
            if((x_tb[no] - pos_mt[no])%24 == 0) mv_cnt[no]--;
            break;
        }
      }
    }
  }
  
  /**
   * The id must be present, because a search result of -1 would be used as an index.
   */
  public int getdir(int id){
    int no = search(id);
    return af_dir[no];
  }

  /**
   * dir 0/1 shift the vertical offset and 2/3 the horizontal offset by s pixels.
   */
  public void addmv_pos(int dir,int s){
    switch(dir){
      case 0:
        if(mv_c_flag[1] < 0) mv_c_pos[1] -= s;
        break;
      case 1:
        if(mv_c_flag[1] < 0) mv_c_pos[1] += s;
        break;
      case 2:
        if(mv_c_flag[0] < 0) mv_c_pos[0] -= s;
        break;
      case 3:
        if(mv_c_flag[0] < 0) mv_c_pos[0] += s;
        break;
    }
  }
}
