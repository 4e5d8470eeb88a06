/*
 * Tracks a menu cursor, held as a visible row cur[0] plus a scroll offset cur[1], and moves it
 * with arrow keys in proc according to the scroll mode set by setProcType. Callers configure the
 * list with change or setMax first, then call proc once per key state and read the selected item
 * with getCur. Moves can wrap around, and each reported arrow press can play a key sound. Wide
 * mode also lets the cursor page through the list.
 */
package mellevex.guns_trial_gp;

class Mode {
	//ボタンによる選択用の機能付モード構造体
	
	static final  byte SE_NONE = -1;
	static final  byte SE_CURSOR = 1;
	static final  byte SE_ENTER = 2;
	static final  byte SE_CANCEL = 3;

	static final  byte SCR_UD = 0;
	static final  byte SCR_LR = 1;
	static final  byte SCR_UD_SHOP = 2;

	/**
	 * cur[0] is the row within the visible window (0..viewMax-1 in scrolling lists) and cur[1] is
	 * how far the window has scrolled; their sum is the selected item.
	 */
	int[] cur;
	int viewMax;
	int maxCur;
	byte keySE;
	byte scrMode;
	short mode;
	boolean loop;
	
	P_CrWrapper cw;
	
	boolean cur_lock;
	boolean debug_f;
	boolean wide;
	
	public Mode(int keySE, boolean debug_f)
	{
		cur = new int[2];
		cw = P_CrWrapper.getInstance();
		
		this.keySE = (byte)keySE;
		this.loop = true;
		this.cur_lock = false;
		this.debug_f = debug_f;
	}
	
	/**
	 * soft, when not null, must hold at least two labels, for soft keys 1 and 2; the cursor is
	 * kept unless bCursolReset is set.
	 */
	void change(int md, int max, int vmax, String[] soft, boolean bCursolReset, boolean wide){
		this.mode = (short)md;
		if (bCursolReset) {
			cur[0] = 0;
			cur[1] = 0;
		}
		this.setMax( max, vmax);
		this.wide = wide;
		if (soft != null) {
			P_CrWrapper.setSoftLabel( 
					P_CrWrapper.SOFT_KEY_1, soft[0]);
			P_CrWrapper.setSoftLabel( 
					P_CrWrapper.SOFT_KEY_2, soft[1]);
		}
	}
	
	void setProcType(boolean loop, int scr)
	{
		this.loop = loop;
		this.scrMode = (byte)scr;
	}
	
	void setCurLock(boolean f)
	{
		cur_lock = f;
	}
	
	int proc(int keyState ){
		//return: 押されたキーコード / -1 入力なし
		int ret = -1;
		
		// While locked, or with an empty list, nothing moves and ret stays -1.
		if (!cur_lock && maxCur > 0) { //0以下のカーソル移動を禁止
			switch (scrMode) {
			case SCR_UD:
				if (P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_UP, keyState ) == true) {
					//top
					if (cur[0] > 0)
						cur[0]--;						
					else if (viewMax < maxCur) {
						//cur_ext:変化あり
						if (cur[1] > 0)
							cur[1]--;
						else{
							// Wrapping from the very top shows the last page with its bottom row
							// selected: maxCur 10, viewMax 4 gives cur {3, 6}, item 9.
							if (loop) {
								//top=0 bottom=last(end)
								cur[0] = (viewMax - 1);
								cur[1] = maxCur - viewMax;
							}
						}
					}
					else if (loop)	//top=0 bottom=last(end)
						cur[0] = maxCur - 1;

					ret = P_CrWrapper.KEY_UP;
				}
				else if (P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_DOWN, keyState ) == true) {
					//bottom	cur_ext:変化あり
					if (cur[0] + cur[1]  < maxCur - 1) {
						// In a scrolling list the row moves down to the bottom row first; after
						// that the offset scrolls instead.
						if (viewMax < maxCur){
							if (cur[0] < viewMax - 1)
								cur[0]++;
							else
								cur[1]++;
						} else cur[0]++;
					}
					else if (loop) {
						//top=0 bottom=last(end)
						cur[0] = 0;
						cur[1] = 0;
					}

					ret = P_CrWrapper.KEY_DOWN;
				}
				// Left first snaps to the top row, then scrolls back viewMax + 1 items, clamped at
				// 0; right snaps to the bottom row, then scrolls forward, clamped so the sum stays
				// maxCur - 1. These keys don't set ret.
				if (wide == true && viewMax <= maxCur) {
					if ( P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT) == true) {
						if (cur[0] > 0){cur[0] = 0;
						}else {
							cur[1] -= (viewMax + 1);
							if(cur[1] < 0)
								cur[1] = 0;
						}
					} else if ( P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT) == true) {
						if (cur[0] < viewMax - 1)cur[0] = viewMax - 1;
						else {
							cur[1] += (viewMax + 1);
							if(cur[0] + cur[1] >= maxCur - 1)
								cur[1] = maxCur - 1 - cur[0];
						}
					}
				}
				break;

			// Horizontal mode uses only cur[0], here ranging 0..maxCur inclusive; wide up/down
			// step by viewMax and clamp at 0 and maxCur.
			case SCR_LR	:
				if (P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_LEFT, keyState ) == true) {
					//left	cur_ext:無変化・固定（メインのみ）
					if (cur[0]  >= 1)
						cur[0]--;
					else if (loop)
						//left=0, right=max
						cur[0] = maxCur;

					ret = P_CrWrapper.KEY_LEFT;
				}
				else if (P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_RIGHT, keyState ) == true)
				{
					//right	cur_ext:無変化・固定（メインのみ）
					if (cur[0] < maxCur)
						cur[0]++;
					else if (loop)
						//left=0, right=max
						cur[0] = 0;

					ret = P_CrWrapper.KEY_RIGHT;
				}
				if (wide == true && viewMax <= maxCur) {
					if ( P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_UP, keyState ) == true) {
						if (cur[0] > viewMax)
							cur[0] -= viewMax;
						else cur[0] = 0;
					} else if ( P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_DOWN, keyState ) == true) {
						if (cur[0] + viewMax < maxCur)
							cur[0] += viewMax;
						else cur[0] += (maxCur - cur[0]);
					}
				}
				break;
				
				
				
			// The list runs bottom-up: down decrements and reports KEY_UP, and up increments and
			// reports KEY_DOWN. Wide left/right step viewMax items, clamped to 0..maxCur-1.
			case SCR_UD_SHOP	:
				if (P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_DOWN, keyState ) == true) {
					//top
					if (cur[0] > 0)
						cur[0]--;
					else if (loop)	//bottom=0 top=last(end)
						cur[0] = maxCur - 1;

					ret = P_CrWrapper.KEY_UP;
				}
				else if (P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_UP, keyState ) == true) {
					//bottom
					if (cur[0] < maxCur - 1)
						cur[0]++;
					else if (loop) {
						//bottom=0 top=last(end)
						cur[0] = 0;
						cur[1] = 0;
					}
					ret = P_CrWrapper.KEY_DOWN;
				}
				if (wide == true&& viewMax <= maxCur) {
					if ( P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT) == true) {
						cur[0] -= viewMax;
						if (cur[0] < 0)cur[0] = 0;
					} else if ( P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT) == true) {
						cur[0] += viewMax;
						if (cur[0] >= maxCur - 1) cur[0] = maxCur - 1;
					}
				}
				break;
			}
		}
		// ret is set on any up/down or left/right press, even one already at an end, so the sound
		// plays then too; keySE of -1 silences it.
		if (ret > -1 && keySE > -1) {
			cw.playSE(keySE);
		}
		return ret;
	}

	int getCur(){
		//cur_ext対応
		return cur[0] + cur[1];
	}
	
	boolean isView() {
		return (this.viewMax > 0) ? true:false;
	}

	/**
	 * With viewMax 4, val 2 gives {2, 0} and val 7 gives {3, 4}; viewMax 0 forces {0, 0}.
	 */
	void setCur(int val){
		//top/bottomのカーソル位置の近似値になる
		if (this.viewMax == 0) {
			cur[0] = 0;
			cur[1] = 0;
		}
		else {
			if (viewMax > val) {
				cur[0] = val;
				cur[1] = 0;
			} else {
				cur[0] = viewMax - 1;
				cur[1] =
					val - (viewMax - 1);
			}
		}
	}
	
	/**
	 * vmax of -1 shows the whole list; a vmax above max is cut to max.
	 */
	void setMax( int max, int vmax ){
		maxCur = max;
		viewMax = vmax;
		if( viewMax == -1 ) viewMax = maxCur;	//指定値を超える場合の措置
		if( viewMax > maxCur ) viewMax = maxCur;
	}
	
	/**
	 * Pages by val windows. With maxCur 20, viewMax 5, cursor {2, 3} (item 5) and val 1, temp is
	 * 5; 10 is inside the list and 15 is not past 19, so cur[1] becomes 8 and item 10 is selected.
	 * A jump past either end clamps to the first item or to the last page with its bottom row
	 * selected.
	 */
	void jumpCur(int val){
		int cur_total = cur[0] + cur[1];
		int temp = val * viewMax;
				
		if(cur_total + temp <= 0){cur[1] = cur[0] = 0;
		}else if(cur_total + temp >= maxCur - 1){
			cur[1] = maxCur - (viewMax - 1) - 1;
			cur[0] = viewMax - 1;
		}else {
			if(temp < 0 && cur_total + temp < viewMax - 1){
				cur[1] = 0;
			}
			else if(temp > 0 && cur_total + temp*2 > maxCur - 1){
				cur[1] = maxCur - (viewMax - 1) - 1;
			}
			else {
				cur[1] += temp;
			}
		}

		//SEの再生
		if(val != 0)
			if (keySE > -1) {
				cw.playSE(keySE);
			}
	}
	
	private void outprintln(String msg)
	{
		if (debug_f) Utils.outprintln(msg, this);
	}
}
