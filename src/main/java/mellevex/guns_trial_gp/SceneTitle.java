/*
 * Runs the title screen. The constructor reads the paid-version flag, save presence and sound
 * settings. Each frame, proc handles the main menu and the clear-data carry-over prompt, and draw
 * renders both. touchchk turns a tap on a menu row into a cursor move and a confirm. playGame
 * prepares global state and sets nextScene, so next() returns a SceneMain. Unpaid builds show a
 * fourth purchase row until sd.tr_pay becomes 2.
 */
package mellevex.guns_trial_gp;

class SceneTitle extends Scene {

	static final short MODE_TITLE					= 0;	/** タイトルメインモード */
	/**
	 * The hundreds digit 1 puts this mode on gb.getMd level 1 above the title on level 0; draw and
	 * proc read it from there.
	 */
	static final short MODE_CLEAR_DATA				= 102;	/** クリアデータモード */
	
	Image img[] = new Image[2];
	int	mode = MODE_TITLE;
    int load_flag = 0;
    /**
     * Index into oto (0–4), cycled by soft key 1 and saved in playGame.
     */
    int snd = 2;
    
    String oto[] = {"無","小","中","大","爆"};
    
    int gm_mode = 0;
    int frameCount = 0;
    int subFrameCount = 0;
    int effectPhase = 0;   // エフェクト主な制御
    /**
     * true while effectPhase counts down; proc bounces it between 0 and 20.
     */
    boolean eff_lp_d = false;
    /**
     * Set when "はい" is confirmed at the carry-over prompt, then passed to sd.init_data.
     */
    boolean hikitugi = false;
    /**
     * Set once a purchase starts, keeping the unpaid layout until proc finishes the switch.
     */
    boolean pay_ani_flag = false;
	/*
	 * コンストラクタ
	 */
	public SceneTitle(){
	    P_SmartPhoneUI.title  = 1;
	    Utils.sleepTimeMax = 56L;
	    
	    //デバッグログを処理
	    this.setDebug(Global.debug);
	    
        //タイトル読み込み
        img[1] = P_CrWrapper.getImage("r6");
        
        //有料版DLのチェック//
        byte[] it = P_CrWrapper.loadpay(1);
        // A first byte of 1 marks the paid version; tr_pay 2 is the paid test used throughout this
        // class.
        if (it[0] == 1) {
        	this.sd.tr_pay = 2;
        }
        
        //モードとメニューのセット
        this.changeMode(SceneTitle.MODE_TITLE, true);
        
        gb.fd.reset();
        
        // ロード
        byte[] b = P_CrWrapper.load(1, 1);
        // A first byte above 0 means a save exists; the cursor then starts on row 1, "つづきから".
        this.load_flag = b[0];
        this.sd.loadGame(-1);
        
        if (this.load_flag > 0) {
            this.snd = this.sd.snd_bgm;
            this.sd.snd_bgm = this.snd;
            
            gb.getMd(0).setCur(1);
        } else {
            //初プレイの場合デフォルト値
            this.sd.snd_bgm = 2;
            this.sd.snd_se = 2;
        }
        // SE/BGMセット
        this.cw.setVolume(P_CrWrapper.STYPE_BGM, this.sd.snd_bgm);
        this.cw.setVolume(P_CrWrapper.STYPE_SE, this.sd.snd_se);
        this.cw.stopSound(0);
        
        //サウンドボタン
        P_CrWrapper.setSoftLabel(29, "♪" + this.oto[this.snd]);
        //WEBボタン
        P_CrWrapper.setSoftLabel(47, "WEB");
        
        gb.title = true;
        gb.save_f = true;
        
        this.wnd.m_wtype = 0;
        //リストアからの復帰を通知
        if(P_App.restorstate==1){
            P_App.restorstate = 2;
        }
    }
	
	/*
	 * 遷移先のシーンを返す
	 */
	Scene next() {
		// nextScene 0 builds SceneMain; any other value keeps this scene.
		switch (nextScene) {
		case 0:
			try {
				sn = new SceneMain();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			sn = this;
			break;
		}
		return sn;
	}
	
	
	void changeMode(int mode, boolean init, int p_se) {
		// Text comes from draw, so the menu strings stay empty and only the row count matters.
		String menu[] = {"", ""};
		int limit = 3;
		super.changeMode(mode, init, p_se);
		switch(mode){
		case MODE_TITLE:
			// Unpaid builds get 4 rows so the purchase row is selectable; the prompt has 2.
			if (this.sd.tr_pay != 2) {
				limit++;
			}
			break;
		case MODE_CLEAR_DATA:
			limit = 2;
			break;	
		}
		gb.getMd().change(mode, limit, limit, menu, init, false);
	}
	
	/*
	 * デバッグのセット
	 */
	void setDebug(boolean flag) {
	}
	
	/*
	 * キー入力処理
	 */
    void proc(int KeySt) {
        gb.getMd().proc(KeySt);
        touchchk();
        
        switch (gb.getMd().mode) {
        case MODE_TITLE:
        	// For frames 0–15 input is discarded by zeroing the key, and frame 0 starts the BGM.
        	if(frameCount <= 15){
                if(frameCount==0){cw.playBGM(0,1);} //bgm開始
                P_CrWrapper.key = 0;
            }else{
                if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) { //決定
                	switch (gb.getMd(0).getCur()){
                	case 0://はじめから
                		// After at least one clear, a new game asks about carry-over first.
                		if(sd.gclear >= 1){
                    		this.changeMode(SceneTitle.MODE_CLEAR_DATA, true);
                    	}else{
                    		playGame(true);
                    	}
                    	break;
                	case 1://続きから
                        // "つづきから" with no save starts a new game instead.
                        if(load_flag == 0){//データ無し
                            playGame(true);
                        } else {//データ有り
                            playGame(false);
                        }

                    	break;
                    case 2://終了
                    	P_CrWrapper.terminate();
                    	break;
                	// Reachable only with the fourth row, which changeMode adds for unpaid builds.
                	case 3://有料版を購入
                		P_App.GetActivity().paycount(0);
                    	P_App.pay_state = 1;
                    	pay_ani_flag = true;
                		
                		break;
                	}
                	// Plays after any confirmed row, including 終了.
                	cw.playSE(2);
                } else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)) { //サウンド切替
                	// Cycles 0→4→0; only BGM volume changes here, and playGame saves the choice.
                	snd = (snd + 1) % oto.length;
                	P_CrWrapper.setSoftLabel(29, "♪" + oto[snd]);
                	cw.setVolume(P_CrWrapper.STYPE_BGM, snd);
                } else if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) { //WEB
                	P_CrWrapper.webto(gb.appParam[2]);
                }
            } 
            
            // After frame 80 effectPhase rises to 20, flips, falls to 0 and flips again.
            if (frameCount > 80) {
	            if (eff_lp_d) {
	            	effectPhase--;
	            	if (effectPhase == 0) {
	            		eff_lp_d = false;	            		
	            	}
	            } else {
	            	effectPhase++;
	            	if (effectPhase == 20) {
	            		eff_lp_d = true;
	            	}
	            }
            }
    		frameCount++;
    		
    		// pay_state 5 is consumed once and leads to gb.fd.set(10, 1, 1).
    		if (P_App.pay_state == 5) {
        		P_App.pay_state = 0;
        		gb.fd.set(10, 1, 1);
        	}
        	
        	// When gb.fd.f_type reads 0, the paid layout is applied: cursor back to row 0 with 3
        	// rows.
        	if (gb.fd.f_type == 0) {
        		
        		sd.tr_pay = 2;
        		pay_ani_flag = false;
        		img[0] = P_CrWrapper.getImage("r0_pay");
        		gb.getMd().setCur(0);
        		gb.getMd().maxCur = 3;
        		gb.fd.set(10, -1, 1);
        	}

            break;
        case MODE_CLEAR_DATA:
            if (P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
            	// Cursor 0 is "はい"; either answer starts a new game. Only KEY_SELECT confirms
            	// here, not touch.
            	if (gb.getMd(1).getCur() == 0) {hikitugi = true;}
                playGame(true);
            }
            break;
        }
	}
	
    /**
     * On mode 0, rows are 16 pixels tall from wndpos[1]. With wndpos[1] 100, y 120 lies in
     * 116–132, so row 1. Bounds are inclusive, so y 116 matches rows 0 and 1 and the later row
     * wins.
     */
    public void touchchk(){
        //タッチ操作（文字上を押して離すと決定）
        int x = (int) P_Canv.getTouchX();
        int y = (int) P_Canv.getTouchY();
        if(Global.isCanvin(x, y)){
            gb.touchin = false;
            switch(gb.getMd().mode){
            //各モード毎の処理
            case 0:
                int[] wndpos = wnd.getWndPos(63, true);
                for(int cnt=0;cnt<gb.getMd().viewMax;cnt++){
                    if(wndpos[0] <= x && wndpos[1]+cnt*16 <= y 
                            && wndpos[0]+wnd.fillrectpos[2] >= x 
                            && wndpos[1]+(cnt+1)*16 >= y){
                    	gb.getMd().setCur(cnt);
                        gb.touchin = true;
                    }
                }
                break;
            }

        }
        
        // Releasing after touching a row sets go_touch, which proc reads through gb.isgotouch as a
        // confirm.
        if(gb.touchin && P_Canv.isTouchOff()){
            gb.touchin = false;
            gb.go_touch = true;
        }
    }
    
	/*
	 * ゲームを開始する
	 */
	void playGame(boolean init) {
	    // Makes next() return SceneMain on its next call.
	    nextScene = 0;
		// ソフトキーラベル更新
		P_CrWrapper.setSoftLabel(29, "");
		P_CrWrapper.setSoftLabel(47, "");
		
		
		this.gb.map.resetMap(0, 0);
        this.gb.map.resetMap(1, 0);
        this.gb.map.resetMap(2, 0);
		// New games build data with the carry-over flag. Loaded games with re_flag 0 add master
		// param 6 of each equipped item to every member's P_LUC once, then set re_flag so it is
		// not repeated.
		if (init) {
		    gb.opening = true;
		    this.sd.init_data(hikitugi);
		    gb.q_part = -1;
		} else {
		    this.sd.loadGame(0);
		    if (this.sd.re_flag == 0) {
		        this.sd.re_flag = 1;
		        short num_p[];
		        for (int d=0; d<gb.party.member_num; d++) {
		            if (gb.party.getEqID(d, 0) > 0) {
		                num_p = this.mst.getNumParam(gb.party.getEqID(d, 0));
		                if (num_p[6] > 0) {
		                    gb.party.addParam(d, Player.P_LUC, num_p[6]);
		                }
		            }
                    if (gb.party.getEqID(d, 1) > 0) {
                        num_p = this.mst.getNumParam(gb.party.getEqID(d, 1));
                        if (num_p[6] > 0) {
                            gb.party.addParam(d, Player.P_LUC, num_p[6]);
                        }
                    }
		        }
		    }
		}
        // A load failure is only logged and the game still starts.
        try {
	        this.mst.load("e0", Global.DB_ENEMY, false, 2);
	        this.mst.load("pt0", Global.DB_ENEMY_PARTY, false);
		} catch (Exception e) {
			Utils.outprintln("×Title::error");
		}
		gb.loadQuestSet();
        gb.enc_time = 0;
		gb.enc_id = 0;
		gb.enc_type = 0;
		gb.battleBGM = 3;
		gb.ht_shint_md = 0;
        gb.bt_talk_id = -1;
        Global.sq_db.mb_id = -1;
        Global.sq_db.mob_enc = 0;
		gb.HTSuishou_cnt = 0;
		gb.h_map_db.unload();
		// The sound level is saved to slot 5 as one byte and also kept in sd.snd_bgm.
		byte[] b = {(byte) this.snd};
		P_CrWrapper.save(5, b);
		this.sd.snd_bgm = this.snd;
		
        gb.fd.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
		gb.fd.set(2, 1, 1);
	}
	
	/*
	 * 描画処理
	 */
	void draw(Graphics g) {
		g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
		// Clears the whole 240×240 screen to black before drawing.
		g.fillRect(0, 0, 240, 240);

        int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
        int color2 = P_CrWrapper.getColorOfRGB(255, 255, 255);
        if ((frameCount * 25) > 255) {
        }
        
		// The menu appears from frame 6.
		if (frameCount > 5) {
			int wPos[];
			if(this.gb.getMd().mode == MODE_TITLE){
				wnd.m_wtype = 1;
			}
			
			// The paid layout uses the default window with text at x 90; otherwise the window is
			// offset and resized to fit the fourth row.
			if (this.sd.tr_pay == 2 && !pay_ani_flag) {
				wPos = wnd.draw(g, 63);
        		P_CrWrapper.drawStringShadow(g, "はじめから", 90,
        				wPos[1]+16, color);
        		P_CrWrapper.drawStringShadow(g, "つづきから", 90,
        				wPos[1]+32, color);
        		P_CrWrapper.drawStringShadow(g, "終了", 90,
        				wPos[1]+48, color);
        	} else {
        		wPos = wnd.draw(g, 63, -32, 0, 134, 80);
        		P_CrWrapper.drawStringShadow(g, "はじめから", wPos[0],
        				wPos[1]+16, color);
        		P_CrWrapper.drawStringShadow(g, "つづきから", wPos[0],
        				wPos[1]+32, color);
        		P_CrWrapper.drawStringShadow(g, "終了", wPos[0],
        				wPos[1]+48, color);
        	}
        	
			if (this.sd.tr_pay != 2 || pay_ani_flag) {
				P_CrWrapper.drawStringShadow(g, "有料版へアップデート", wPos[0],
						wPos[1]+64, color);
			}
        	
			// The highlight sits 2 pixels below each 16-pixel row, chosen by the level-0 cursor.
			gb.drawCurRect(g, wnd.fillrectpos[0], wPos[1]+2+gb.getMd(0).getCur()*16,
					wnd.fillrectpos[2], 16, 0);
        }
        
        P_CrWrapper.drawImage(g, img[1], 9, 38);
        if (this.sd.tr_pay != 2 || pay_ani_flag) { //体験版限定
        	P_CrWrapper.drawString(g, "体験版(Trial)", 140,
			128+2, P_CrWrapper.getColorOfRGB(197, 186, 145));
        }
		

		int wPos[];
		// The prompt draws over the title while level 1 is in MODE_CLEAR_DATA; its lines are
		// spaced by wnd.conf[0] and cursor 0 is "はい".
		switch(this.gb.getMd(1).mode){
		//クリアデータ引き継ぎ確認
		case MODE_CLEAR_DATA:
            wPos = wnd.draw(g,2);
            P_CrWrapper.drawStringShadow(g, "ｸﾘｱﾃﾞｰﾀの武器と武器ﾚﾍﾞﾙ、お金と", wPos[0],
                    wPos[1]+wnd.conf[0]*1,color2);
            P_CrWrapper.drawStringShadow(g, "弾丸を引き継いだ状態から始められます。",wPos[0],
                    wPos[1]+wnd.conf[0]*2,color2);
            P_CrWrapper.drawStringShadow(g, "ｸﾘｱﾃﾞｰﾀを引き継ぎますか？",wPos[0],
                    wPos[1]+wnd.conf[0]*3,color2);
            wPos = wnd.draw(g,18,174,118);
            P_CrWrapper.drawStringShadow(g, "はい",wPos[0],
                    wPos[1]+wnd.conf[0]*1,color2);
            P_CrWrapper.drawStringShadow(g, "いいえ",wPos[0],
                    wPos[1]+wnd.conf[0]*2,color2);
            gb.drawCurRect(g, wnd.fillrectpos[0], wPos[1]+2+gb.getMd(1).getCur()*16,
                    wnd.fillrectpos[2], 16, 0);
			
			break;
		}
	}
	
}
