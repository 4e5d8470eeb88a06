/*
 * Holds the state of the scene scripts and runs the two interpreters that change it; the state is
 * shared through the SaveData, P_CrWrapper and Global singletons. procMacro reads comma-separated
 * macro strings and, for each one, dispatches on the first number to act on talk, actors in
 * gb.h_map_db, sound, screen effects and map changes. procQuest steps through quest slot 0's event
 * list in SaveData, moving to the next event for as long as each one finishes, and stopping at the
 * first event that must wait. Both interpreters collect a requested mode and write it to
 * gb.nextMode only once they finish. initSCR resets the per-scene state, initSCR2 resets the
 * screen effects, and drawed/proced run the scrolling sequence whenever ed is nonzero.
 */
package mellevex.guns_trial_gp;

final class CtmEvent {
	//メンバ
    SaveData sd = SaveData.getInstance();
	P_CrWrapper cw = P_CrWrapper.getInstance();
	Global gb = Global.getInstance();
    int scr_map_nm; //[1]=ﾏｯﾌﾟ名描画 {0=非表示 1=表示}
    int scr_bgm_play; //[1]=ﾏｯﾌﾟBGM切替 {0=非表示 1=表示}
    boolean scr_crskip; //イベントチェインスキップ
    int scr_talk_id=-1; //[1]=会話ID
    int talkid;
    short[] scr_bsup_tb=new short[12]; //バストアップ 0=ヒーローＩｄ 1～11=パーティーｉｄ  :ｂ資源番号
    short[] scr_nx_map= new short[6]; //次マップ番号:ナンバ --,ﾏｯﾌﾟid,頭位置座標X,座標Y,セーブフラグ
    int scr_Suishou=-1; //[1]=「水晶効果」 {0=無効 1=有効}
    short[] scr_srl=new short[6]; //画面移動 0=無効 1=有効 --,移動スピード,横軸倍率,縦軸倍率,移動方向,変更モード
    Image scr_imgG; //シナリオ用画像
    int scr_gx; //シナリオ用画像X位置
    int scr_gy; //シナリオ用画像Y位置
    boolean scr_blk_f=false; //ブリンクフラグ
    short[] scr_blk=new short[4]; //ブリンク
    int scr_mvno=-1; //マクロイベント、実行中サブイベント番号
    int scr_hno=-1; //マクロイベント、実行中執行番号
    int scr_pv_f=1; //マクロイベント、実行中PreViewフラグ 0=フェードしない 1=フェード
	/**
	 * Nonzero while a quest move (procQuest type 5) is under way; it holds that event's val[3] and
	 * goes back to 0 once p_mv reaches 0.
	 */
	int mv_mode;
	int mv_y;
	int mv_x;
	/**
	 * Remaining move distance in pixels: the quest move sets it to 24 per tile, and macro 12 sets
	 * it to 24. Many quest conditions (talk start, IF, range checks, dungeon exit) pass only while
	 * it is 0.
	 */
	int p_mv;
	/**
	 * Set to -1 after a talk event (type 3 or 45) is used up, and when a map jump or quest end is
	 * scheduled, so that one interaction cannot satisfy two talk events.
	 */
	int h_id=-1;
	byte scr_wnd_off;
	short scr_talk_draw_addx=-1;
	short scr_talk_draw_addy=-1;
	int scr_op_no=-1; //オープニングＩｄ
	int scr_mhj=0;
	int scr_mhj_juda=0;
	int scr_mhj_cnt=0;
	short scr_mhj_mode=0;
	short scr_mhj_cur=0;
	byte scr_map_nameno=-1;
	short scr_map_drawnamex=-1;
	short scr_map_drawnamey=-1;
	/**
	 * Screen rectangle for the flash fill; the default {0,0,240,240} covers the whole screen, and
	 * macro 76 narrows it.
	 */
	short scr_flush_pos[]={0,0,240,240};
	/**
	 * Starts true, so initSCR skips restoring the BGM until initSCR2 or quest event 75 clears this
	 * flag.
	 */
	boolean scr_no_chang_bgm=true;
	boolean scr_macro_chage=false;
	byte scr_flush_no=0;
	int talk_af;
	/**
	 * Quest event 27 passes only when this equals the chest id it expects on the current map.
	 */
	int get_takara_id=-1;
    int scr_flush[]=new int[4]; //画面フラッシュ  0=フラッシュ状態値 1=フラッシュカラー 2=フラッシュカラー保存 3=フラッシュカウンタ
    short[][] scr_cvr=new short [5][4]; //{ID(未使用はー1),Ｘ座標,Ｙ座標,値}
	short[] scr_ly=new short[12]; //レイヤストック0-11 使用中ならID 何も無いなら-1
	int scr_mapld_tkno=-1;
	short[] scr_qend=new short[6]; //クエストエンド用パラメータ
	byte ed;
	short ed_addx; 
	short ed_ant; 
	Image ed_img;
	Image[] ed_ch=new Image[5];
	byte[] ed_ch_flag=new byte[5];
	short[][] ed_ch_pos=new short[5][2];
	int[] ed_flush=new int[2];
	int bom_x;
	int bom_y;
    int scr_quake; //画面シェイク
    int scr_quake_max; //画面シェイク 値保存
	int scr_txcol; //文字色変更
	int scr_fsno; //表情Ｎｏ 
	int scr_bsup_no; //バストアップ状態
	int scr_bgr=-1; //背景色
	int scr_staff_no=-1; //スタッフロールＩｄ
	int stf_wait;
	public short city_sel=-1;
	public byte city_top=-1;
	byte light_talk=-1;
	int scr_wait; // 会話ウェイト
	boolean scr_h_f=false; //自由会話フラグ
	int item_max=0;
	int ed_next_bg=-1;
	/**
	 * -100 means "not set"; quest events 82 and 81 store a value here, or put -100 back.
	 */
	int map_move_fade_in=-100;
	int map_move_fade_out=-100;
	boolean talk_fade=false;
	short auto_wait=0;
	boolean auto_read=false;
	boolean proc_holl;
	/**
	 * Handshake flags for quest event 36, indexed by quest slot: init marks that the wait has
	 * started, and check must turn true before the event passes.
	 */
	boolean[] m_load_init=new boolean[2];
	boolean evt_tkwait;
	boolean scr_qend_f;
	int scr_end_cnt=-1;
	/**
	 * Slots 0 and 1 get the talk data of quest event 45; slot 2 decides the outcome: -1 lets the
	 * talk succeed at once, and any other value routes through TALK_AF_IFT.
	 */
	int[] scr_ift=new int[3];
	boolean scr_bgm;
	/**
	 * 0 means nothing to restore; 1 makes initSCR replay cw.bgmno[0] on channel 0; 2 makes it play
	 * cw.bgmno[2] on channel 2; -1 means the macro started music on another channel, so initSCR
	 * neither stops nor replays it.
	 */
	int scr_bgm_load=0;	
	int scr_end;
	boolean[] m_load_check=new boolean[2];
	/**
	 * Codes stored in talk_af. Within this class only BATTLE, JUMP_MAP, FUNE_JUMP, QUEST_END,
	 * ITEM_MAX, DIV_MAIN, TRI_END, TRI_END_YorN, IFT and 0 are ever written; the rest are just
	 * declared.
	 */
	static final byte TALK_AF_SHOP=1;
	static final byte TALK_AF_SUBQUEST_END1=14;
	static final byte TALK_AF_SUBQUEST_END2=15;
	static final byte TALK_AF_FUNE=22;
	static final byte TALK_AF_FUNE_JUMP=23;
	static final byte TALK_AF_ED_TITLE=20;
	static final byte TALK_AF_BOOK=16;
	static final byte TALK_AF_BTHANTER=8;
	static final byte TALK_AF_BED=24;
	static final byte TALK_AF_SAKABA=13;
	static final byte TALK_AF_DIV_MAIN=25;
	static final byte TALK_AF_DIV_QUEST=6;
	static final int TALK_AF_ITEM_MAX=40;
	static final int TALK_AF_GETSKILL=26;
	static final int TALK_AF_CITY=30;
	static final int TALK_AF_CITY_Q_YorN=29;
	static final int TALK_AF_CITY_SP=28;
	static final int TALK_AF_QUEST_ITEM_MAX=31;
	static final int TALK_AF_RIRA_DIV=27;
	static final int TALK_AF_TRI_END=32;
	static final int TALK_AF_TRI_END_YorN=33;
	static final int TALK_AF_TRI_END_PAY_CHANGE=34;
	static final byte TALK_AF_YADO = 5;
	static final byte TALK_AF_IFT = 7;
	static final byte TALK_AF_BATTLE = 2;
	static final byte TALK_AF_JUMP_MAP = 3;
	static final byte TALK_AF_QUEST_END = 4;
	static final byte TALK_AF_OP = 9;
	static final byte TALK_AF_MENU = 10;

	public CtmEvent(){
	}
	
	/** シナリオ初期化 **/
	void initSCR() {
		scr_bsup_no=-1; //バストアップ状態を保持初期化
		light_talk=-1;
		scr_fsno=-1; //表情ＮＯ
		scr_txcol=-1; //文字色変更
		scr_crskip=false; //イベントチェインスキップ
		//マップ移動
		for(int i=0;i<scr_nx_map.length;i++){
			scr_nx_map[i]=-1;
		}
		
		scr_Suishou=-1; //水晶効果
		
		//画面移動
		for(int i=0;i<scr_srl.length;i++){
			scr_srl[i]=0;
		}
		
		scr_blk_f=false; //ブリンク
		for(int i=0;i<scr_blk.length;i++){
			scr_blk[i]=-1;
		}
		
		scr_wait=0; //会話ウェイト
		evt_tkwait=false;
		scr_quake=0;
		scr_quake_max=0;
		scr_op_no=-1;
		auto_read=false;
		
		// 画面シナリオ初期化
		talkid=0;
		for(int i=0;i<scr_ly.length;i++) scr_ly[i]=-1;
		// Frees the scene picture; disposeImage's return value is stored, so the field no longer
		// holds the freed image.
		scr_imgG=P_CrWrapper.disposeImage(scr_imgG);
		scr_gx=-255;
		scr_gy=-255;
		
		//パーティー外のバストアップを解放
		for(int i=0;i<gb.imgBustUp.length;i++){
			if(i<gb.party.countMember()){
				scr_bsup_tb[i]=gb.getBustUpGIndex(gb.party_id[i][0]);
			}else{
				gb.imgBustUp[i]=P_CrWrapper.disposeImage(gb.imgBustUp[i]);
				scr_bsup_tb[i]=-1;
			}
		}

		// Undoes BGM changes made by macro 5 unless scr_no_chang_bgm blocks it. For example, macro
		// "5,2,7" only stores bgmno[2]=7 and sets scr_bgm_load=2, and this block then stops
		// channel 0 and plays track 7 on channel 2.
		if(scr_bgm&&!scr_no_chang_bgm){
			if(scr_bgm_load>-1&&cw.playno[0]>-1){
				cw.stopSound(0);
			}
			if(scr_bgm_load==1){
				cw.playBGM(0,cw.bgmno[0]);
			}else if(scr_bgm_load==2){
				cw.playBGM(2,cw.bgmno[2]);
			}
			// Clears both BGM flags so that the restore runs once per macro change.
			scr_bgm=false;
			scr_bgm_load=0;
		}
		
		scr_map_nameno=-1;
		scr_map_drawnamex=-1;
		scr_map_drawnamey=-1;
		
		scr_wnd_off=0;
		scr_talk_draw_addx=-1;
		scr_talk_draw_addy=-1;
		
		// Asks for a collection right after images are freed above.
		System.gc();
	}

	void initSCR2() {
	scr_map_nm=1; //ﾏｯﾌﾟ名ﾌﾗｸﾞ {0=非表示 1=表示}
	scr_bgm_play=1; //ﾏｯﾌﾟBGMﾌﾗｸﾞ {0=非表示 1=表示}
	
		// -1 in column 0 marks a cover slot as free, and macro 17 fills the first such slot.
		for(int i=0;i<scr_cvr.length;i++) scr_cvr[i][0]=-1;
		for(int i=0;i<scr_qend.length;i++) scr_qend[i]=-1; //クエストエンド
		for(int i=0;i<scr_flush.length;i++) scr_flush[i]=-1; //ﾌﾗｯｼｭ
		scr_flush_pos[0]=0;
		scr_flush_pos[1]=0;
		scr_flush_pos[2]=240;
		scr_flush_pos[3]=240;
		scr_qend_f=false;
		// From here on initSCR may restore the BGM that macros changed.
		scr_no_chang_bgm=false;
		scr_flush_no=0;
	}
	
	void procMacro(String[] macro) {
		short nextModeTmp=-1;
		if(macro!=null){
		try{
		// Set as soon as there is any macro list, even if its first entry fails to parse.
		gb.tk_skip=true;
		for(int no=0;no<macro.length;no++){
			int i = 0;
			// Each entry becomes a short array, with the command code in tmp[0]. A number that
			// does not parse, or a missing field, throws into the outer catch, which silently
			// drops the rest of the list; nextModeTmp is still applied below.
			String[] sTmp = Utils.parseString(macro[no], ',');
	        short[]  tmp = new short[sTmp.length];

	        for (i=0;i<tmp.length;i++){
	        	tmp[i]=Short.parseShort(sTmp[i]);
	        }
			
			int id;
			int next_bsup_no;
			switch (tmp[0]) {
				//トーク
			case 0:
				scr_talk_id=tmp[1];
				next_bsup_no=gb.h_map_db.getBustUp(scr_talk_id);
				if((scr_bsup_no!=next_bsup_no)||(scr_fsno!=tmp[2])){
					if(next_bsup_no==0&&tmp[2]>0){
						gb.imgFace=P_CrWrapper.getImage("b"+(15+tmp[2]));
					}
					if(next_bsup_no==1&&tmp[2]>0){
						gb.imgFace=P_CrWrapper.getImage("b"+(20+tmp[2]));
					}
				}
				scr_fsno=tmp[2];
				scr_bsup_no=next_bsup_no; //バストアップ状態を保持
				
				//メモリ上のバストアップ管理に存在するかチェック
				if(scr_bsup_no>-1){
					for(i=0;i<scr_bsup_tb.length;i++){
						if(scr_bsup_no!=scr_bsup_tb[i]){
							if(scr_bsup_tb[i]==-1){
								//切り替える
								scr_bsup_tb[i]=(short)scr_bsup_no;
								gb.imgBustUp[i] = P_CrWrapper.getImage("b"+scr_bsup_no);
								break;
							}
						}else{
							break;
						}
					}
				}
				break;
				
			case 1: //配置
			{
				id = tmp[1];
				int x = tmp[2];
				// Script rows are 1-based while map rows are 0-based, and tiles are 24 px. For
				// example, x=5 and row 3 puts the actor at (120,48).
				int y = tmp[3] - 1;
				if (id == 0){
					gb.h_map_db.pvw_f=true;
				}
				gb.h_map_db.addID(id);
				int idx = gb.h_map_db.search(id);
				
				gb.h_map_db.setPos(idx, x * 24, y * 24);
				
				gb.h_map_db.setMove(id, 0, 0, tmp[4], -1);
				gb.h_map_db.setBlink(id, -1, -1);
				break;
			}
			case 2: //移動
				id = tmp[1];
				// An actor not yet on the map is added first, on the player's tile, with no
				// movement, so that setMove has an entry to act on.
				if (gb.h_map_db.search(id) == -1) {
					gb.h_map_db.addID(id);
					int idx = gb.h_map_db.search(id);
					gb.h_map_db.setPos(idx, gb.getPX()*24, gb.getPY()*24);
					gb.h_map_db.setMove(id, 0, 0, 0, -1);
					gb.h_map_db.setBlink(id, -1, -1);
				}
				gb.h_map_db.setMove(tmp[1], tmp[2], tmp[3], tmp[4], tmp[5]);
				if(tmp[1]==gb.getPlayerID()){
					gb.p_walk=0;
					// A direction of 4 leaves the player's facing unchanged.
					if(tmp[4]!=4)sd.p_dir=tmp[4];
				}
				scr_crskip=true;
				scr_talk_id=-2;
				break;
			case 3: //消滅
			{
				id = tmp[1];
				int idx = gb.h_map_db.search(id);
				// Moving the actor far off-screen hides it while keeping its slot. The saved NPC
				// position for this map is cleared as well, so it stays gone after a reload; only
				// the first match is cleared.
				gb.h_map_db.setPos(idx, -480, -480);
				scr_crskip = true;
				//ManagerHEventObj用の消滅フラグ処理
				for(i=0;i<sd.hm_pos.length;i++){
					if( (sd.hm_pos[i][3]==sd.map_type)&&(sd.hm_pos[i][4]==sd.map_no)&&(sd.hm_pos[i][5]==id)){
						sd.hm_pos[i][0]=0;
						sd.hm_pos[i][1]=-20;
						sd.hm_pos[i][2]=-20;
						gb.h_map_db.reload();
						break;
					}
				}
				break;
			}	
			case 4: //方向転換
				id=tmp[1];
				int dir=tmp[2];
				if(id==gb.getPlayerID()){
					sd.p_dir=dir;
				}
				gb.h_map_db.setMove(id,0,0,dir,-1);
				break;
			case 5: //サウンド
				// Channel type 3 is for sound effects, where -1 stops channel 1. Any other type is
				// BGM: type 2 only stores the track for initSCR to play later, and other types
				// play at once after stopping channel 0.
				if(tmp[1]==3){
					if(tmp[2]==-1){
						cw.stopSound(1);
					}else{
						cw.playSE(tmp[2]);
					}
				}else{
					if(tmp[2]==-1){
						cw.stopSound(0);
						if(tmp[1]==1){
							scr_bgm_load=1;
							scr_bgm=true;
						}
					}else{
						scr_bgm=true;
						if(tmp[1]==2){
							scr_bgm_load=2;
							cw.bgmno[2]=(byte) tmp[2];
						}else{
							cw.stopSound(0);
							cw.playBGM(tmp[1],tmp[2]);
							if(tmp[1]==1){
								scr_bgm_load=1;
							}else{
								scr_bgm_load=-1;
							}
						}
					}
				}
				break;
			case 6: //トークID変更
				setTalkID(tmp[1],tmp[2],tmp[3]);
				break;
			case 7: //マップ移動
				// Copies tmp[1..4] into scr_nx_map[2..5]. A first field of -1 chooses the
				// FUNE_JUMP follow-up instead of the usual map jump.
				for(i=2;i<scr_nx_map.length;i++)scr_nx_map[i]=tmp[i-1];
				scr_mapld_tkno=tmp[4];
				scr_pv_f=tmp[5];
				scr_map_nm=tmp[6];
				scr_bgm_play = tmp[7];

				if(tmp[1]==-1){
					talk_af=TALK_AF_FUNE_JUMP;
				}else{
					talk_af=TALK_AF_JUMP_MAP;
				}
				h_id=-1;
				scr_talk_id=-2;
				
				break;
			case 9: //クエストエンド
				// scr_qend[1] is not written here; slot 0 takes the fifth field and slots 2 to 5
				// take fields 1 to 4.
				scr_qend[0]=tmp[5];
				scr_qend[2]=tmp[1];
				scr_qend[3]=tmp[2];
				scr_qend[4]=tmp[3];
				scr_qend[5]=tmp[4];
				talk_af = TALK_AF_QUEST_END;
				h_id=-1;
				scr_talk_id=-2;
				break;
			case 10: //画面フラッシュ
				// scr_flush[2] keeps a copy of the starting state, and the counter is doubled, so
				// a count of 5 gives 10. A colour id outside 0 to 3 keeps the previous colour.
				scr_flush[0]=tmp[2];
				scr_flush[2]=tmp[2];
				scr_flush[3]=tmp[3]*2;
				id=tmp[1];
				switch(id){
				case 0: scr_flush[1]=P_CrWrapper.getColorOfRGB(255,255,255);break;
				case 1: scr_flush[1]=P_CrWrapper.getColorOfRGB(000,000,000);break;
				case 2: scr_flush[1]=P_CrWrapper.getColorOfRGB(255,000,000);break;
				case 3: scr_flush[1]=P_CrWrapper.getColorOfRGB(50,20,70);break;
				}
				scr_talk_id=-2;
				break;
			case 11:
				scr_Suishou=tmp[1];
				break;
			case 12:
				scr_srl[0]=1;
				scr_srl[1]=tmp[1]; //移動スピード
				scr_srl[2]=tmp[2];
				scr_srl[3]=0;
				scr_srl[4]=0;
				scr_srl[5]=tmp[3];//変更モード
				p_mv=24;
				scr_talk_id=-2;
				scr_crskip=true;
				break;
			case 13:
				scr_wait=tmp[1];
				Utils.setWait(scr_wait, 1);
				scr_talk_id=-2;
				scr_crskip=true;
				break;
			case 14: //オブジェクト配置
				setObject(tmp[1],tmp[2],tmp[3],tmp[4]);
				break;
			case 15:
				// The first field packs the map as type*100+number, so 305 gives map type 3,
				// number 5. The trap is switched on at tile (tmp[2],tmp[3]).
				Global.trap_mng.setState(tmp[2],tmp[3],tmp[1]/100,tmp[1]%100,true);
				cw.playSE(6);
				break;
			case 16:
				scr_flush[0]=-2;
				scr_flush_pos[0]=0;
				scr_flush_pos[1]=0;
				scr_flush_pos[2]=240;
				scr_flush_pos[3]=240;
				// A negative red value turns the flash off (-1) instead of setting a full-screen
				// fill colour.
				if(tmp[1]>-1){
					scr_flush[1]=P_CrWrapper.getColorOfRGB(tmp[1],tmp[2],tmp[3]);
				}else{
					scr_flush[0]=-1;
				}
				break;
			case 17:
				// Adds a cover with the row made 0-based; if all five slots are in use, the
				// command is ignored.
				for(i=0;i<scr_cvr.length;i++){
					if(scr_cvr[i][0]==-1){
						scr_cvr[i][0]=tmp[1];
						scr_cvr[i][1]=tmp[2];
						scr_cvr[i][2]=(short)(tmp[3]-1);
						scr_cvr[i][3]=tmp[4];
						break;
					}
				}
				break;
			case 18:
				id=tmp[1];
				// A mode of 1 puts the id into the first free layer slot, and any other mode
				// removes the first slot holding it; a full or unmatched table is ignored.
				if(tmp[2]==1){
					for(i=0;i<scr_ly.length;i++){
						if(scr_ly[i]==-1){
							scr_ly[i]=(short) id;
							break;
						}
					}
				}else{
					for(i=0;i<scr_ly.length;i++){
						if(scr_ly[i]==id){
							scr_ly[i]=-1;
							break;
						}
					}
				}
				break;
			case 19: //フリッカー
				gb.h_map_db.setBlink(tmp[1],tmp[2],0);
				// Records the blinking actor so it can be tracked later; if all four slots are
				// taken, the blink still starts but is not recorded. Macro 20 is the same with the
				// last setBlink argument set to 1.
				for(i=0;i<scr_blk.length;i++){
					if(scr_blk[i]==-1){
						scr_blk[i]=tmp[1];
						break;
					}
				}
				scr_blk_f=true;
				scr_crskip=true;
				scr_talk_id=-2;
				break;
			case 20: //フリッカー
				gb.h_map_db.setBlink(tmp[1],tmp[2],1);
				for(i=0;i<scr_blk.length;i++){
					if(scr_blk[i]==-1){
						scr_blk[i]=tmp[1];
						break;
					}
				}
				scr_blk_f=true;
				scr_crskip=true;
				scr_talk_id=-2;
				break;
			case 21: //優先度
				gb.h_map_db.setPrio(tmp[1],tmp[2]);
				break;
			case 22: //文字色変更
				scr_txcol=-1;
				if(tmp[1]>-1){scr_txcol=P_CrWrapper.getColorOfRGB(tmp[1],tmp[2],tmp[3]);}
				break;
			case 23: //ＢＧＭ読み込み状態初期化
				scr_bgm_load=0;
				break;
			case 24: //画面シェイク
				scr_talk_id=-2;
				scr_quake=tmp[1]*2;
				scr_quake_max=scr_quake;
				scr_crskip=true;
				break;
			case 25: //バトル
				talk_af=TALK_AF_BATTLE;
				gb.battleBGM=(byte)tmp[1];
				gb.bt_talk_id=tmp[2];
				gb.pty_id=tmp[3];
				gb.battleField=(byte)tmp[4];
				Global.sq_db.mb_id=-1;
				gb.battle=false;
				break;
			case 26: //隠しＭＡＰ非表示
				for(i=0;i<sd.bg_pos.length;i++){
					// Unlike most table updates here, this has no break, so every bg_pos entry
					// matching the packed map id and tile gets hidden with the given value; macro
					// 39 shows them again with 255.
					if(sd.bg_pos[i][4]*100+sd.bg_pos[i][5]==tmp[1]&&sd.bg_pos[i][1]==tmp[2]&&sd.bg_pos[i][2]==tmp[3]){
						sd.bg_pos[i][0]=1;
						sd.bg_pos[i][3]=tmp[4];
					}
				}
				gb.setHOData();
				break;
			case 28: //半歩移動
				scr_talk_id=-2;
				id=tmp[1];
				dir=tmp[2];
				if(id==gb.getPlayerID()){
					sd.p_dir=dir;
				}
				gb.h_map_db.sethalfstep(id,dir,tmp[3]);
				scr_talk_id=-2;
				break;
			case 29: //ゆれる
				scr_talk_id=-2;
				id=tmp[1];
				gb.h_map_db.setshake(id,4,4,0);
				scr_talk_id=-2;
				break;
			case 30: //ゆれる
				scr_talk_id=-2;
				id=tmp[1];
				gb.h_map_db.setshake(id,4,4,1);
				scr_talk_id=-2;
				break;
			case 31: //移動
				scr_talk_id=-2;
				id=tmp[1];
				dir=tmp[3];
				if(id==gb.getPlayerID()){
					sd.p_dir=dir;
				}
				gb.h_map_db.setmv(id,tmp[2],dir,tmp[4]);
				scr_talk_id=-2;
				break;
			case 33: //コントロール状態変更
				sd.ctl_f=1;
				break;
			case 34: //背景色変更
				scr_bgr=P_CrWrapper.getColorOfRGB(tmp[1],tmp[2],tmp[3]);
				break;
			case 36: //図形画像表示
				scr_imgG=P_CrWrapper.getImage("g"+tmp[1]);
				scr_gx=tmp[2];
				scr_gy=tmp[3];
				break;
			case 38: //フェード開始
				gb.fd.set(tmp[1], 1, tmp[2]);
				talk_fade=true;
				scr_wnd_off=1;
				break;
			case 39: //隠しＭＡＰ表示
				for(i=0;i<sd.bg_pos.length;i++){
					if(sd.bg_pos[i][4]*100+sd.bg_pos[i][5]==tmp[1]&&sd.bg_pos[i][1]==tmp[2]&&sd.bg_pos[i][2]==tmp[3]){
						sd.bg_pos[i][0]=0;
						sd.bg_pos[i][3]=255;
					}
				}
				gb.setHOData();
				break;
			case 40: //オブジェクトリセット
				resetObject(tmp[1],tmp[2],tmp[3]);
				break;
			case 41: //フェード解除
				gb.fd.set(tmp[1], -1, tmp[2]);
				gb.cevt.scr_flush[0]=-1;
				scr_wnd_off=0;
				break;
			case 42: //オープニング実行
				scr_op_no=tmp[1];
				stf_wait=0;
				if(scr_op_no==-1){
					gb.fd.set(4, -1, P_CrWrapper.getColorOfRGB(000,000,000));
				}else{
					gb.fd.set(4, 1, P_CrWrapper.getColorOfRGB(000,000,000));
				}
				break;
			case 50: 
				scr_qend_f=true;
				break;
			case 55: //ウェイト
				scr_wait=tmp[1];
				Utils.setWait(scr_wait, 1);
				scr_crskip=true;
				break;
			case 66:
				// Only slots 2 to 4 of the next-map table are set here, and the mode switch to 153
				// is requested through nextModeTmp rather than a talk follow-up.
				scr_nx_map[2] = tmp[1];
				scr_nx_map[3] = tmp[2];
				scr_nx_map[4] = tmp[3];
				scr_mapld_tkno=-1;
				scr_pv_f=tmp[4];
				scr_macro_chage=true;
				scr_map_nm=0;
				scr_bgm_play=1;
				scr_flush_no=1;
				nextModeTmp=153;
				break;
			case 67: //向いている方向へ移動
				id=tmp[1];
				int x=0;
				int y=0;
				// Directions 0, 1, 2 and 3 mean up, down, left and right, giving a one-tile step;
				// any other direction gives a zero step.
				switch(gb.h_map_db.getdir(id)){
				case 0: y=-1; break;
				case 1: y=1; break;
				case 2: x=-1; break;
				case 3: x=1; break;
				}
				gb.h_map_db.setMove(id,x,y,gb.h_map_db.getdir(id),tmp[2]);
				scr_talk_id=-2;
				break;
			case 68: //マップ訪問
				// A packed map id of type 1 marks a visited city; every other type marks on_holl
				// here, while quest event 78 only does so for type 3.
				if(tmp[1]/100==1){
					sd.on_city[tmp[1]%100]=1;
				}else{
					sd.on_holl[tmp[1]%100]=1;
				}
				break;
			case 69: //アイテム入手
				// A positive value is an item id; when addItem refuses it, the id is kept for the
				// TALK_AF_ITEM_MAX follow-up. Zero or negative values add money: -500 adds 500,
				// capped at Global.MONEY_MAX.
				if(tmp[1]>0){
					if(!sd.addItem(tmp[1])){
						talk_af=TALK_AF_ITEM_MAX;
						item_max=tmp[1];
					}
				}else{
					sd.p_money=Utils.addVal(sd.p_money,-tmp[1],Global.MONEY_MAX);
				}
				break;
			case 70: //アイテム削除
				sd.delItem(tmp[1]);
				break;
			case 71:
				nextModeTmp=240;
				break;
			case 73:
				// Only the first light change since light_talk was last -1 saves the old size.
				if(light_talk==-1){
					light_talk=gb.light_size;
				}
				if(tmp[1]==1){
					gb.light_size=1;
					gb.setlight();
				}else{
					gb.light_size=0;
					gb.setlight();
				}
				break;
			case 74:
				ed=(byte)tmp[1];
				// The first start (ed_next_bg -1) loads the picture fully transparent with
				// ed_flush[0]=0, so proced only fades it in over 20 steps. Later calls keep
				// ed_flush[0]=20, so proced fades the current picture out, then loads
				// "ed"+ed_next_bg and fades that in.
				if(ed==1){
					ed_flush[0]=20;
					ed_flush[1]=20;
					if(ed_next_bg==-1){
						ed_img=P_CrWrapper.getImage("ed"+tmp[2]);
						ed_img.setAlpha(0);
						ed_flush[0]=0;
						ed_ch[0] = P_CrWrapper.getImage("h0");
						ed_ch[1] = P_CrWrapper.getImage("h1");
						ed_ch[2] = P_CrWrapper.getImage("h2");
						ed_ch[3] = P_CrWrapper.getImage("h3");
						ed_ch_flag[0]=1;
						ed_ch_flag[1]=1;
						ed_ch_flag[2]=1;
						ed_ch_flag[3]=1;
						ed_ch_pos[0][0]=140;
						ed_ch_pos[1][0]=150;
						ed_ch_pos[2][0]=160;
						ed_ch_pos[3][0]=180;
						ed_ch_pos[0][1]=140;
						ed_ch_pos[1][1]=160;
						ed_ch_pos[2][1]=150;
						ed_ch_pos[3][1]=150;
						auto_read=true;
						auto_wait=20;
					}
					ed_next_bg=tmp[2];
				}
				break;
			case 75:
				if(tmp[1]==0){
					scr_wnd_off=1;
				}else{
					scr_wnd_off=0;
				}
				if(scr_wnd_off==1){
					scr_talk_draw_addx=tmp[2];
					scr_talk_draw_addy=tmp[3];
				}
				break;
			case 76:
				scr_flush_pos[0]=tmp[1];
				scr_flush_pos[1]=tmp[2];
				scr_flush_pos[2]=tmp[3];
				scr_flush_pos[3]=tmp[4];
				// A pending background colour becomes the fill colour for this rectangle and is
				// then used up.
				if(gb.cevt.scr_bgr!=-1){
					scr_flush[1]=gb.cevt.scr_bgr;
				}
				scr_flush[0]=-2;
				scr_bgr=-1;
				break;
			case 77:
				if(tmp[1]==1){
					scr_imgG=P_CrWrapper.getImage("map0");
					scr_gx=30;
					scr_gy=2;
				}else{
					scr_imgG=null;
				}
				break;
			case 78: //マップ名表示
				if(tmp[1]==1){
					scr_map_nameno=(byte)(tmp[2]%100);
					scr_map_drawnamex=tmp[3];
					scr_map_drawnamey=tmp[4];
				}else{
					scr_map_nameno=-1;
				}
				break;
			case 79: //ゲームクリア
				sd.gclear=1;
				break;
			case 80:
				talk_af=TALK_AF_DIV_MAIN;
				break;
			case 81:
				nextModeTmp=241;
				bom_x=tmp[1];
				bom_y=tmp[2];
				break;
			case 82:
				ed=2;
				auto_read=false;
				auto_wait=0;
				break;
			case 83:
				nextModeTmp=149;
				ed_next_bg=-1;
				break;
			case 84:
				// When sd.tr_pay is 2 nothing happens; otherwise the current slot-0 quest data is
				// handed to Global and the slot is emptied with event number -1.
				if(sd.tr_pay!=2){
					gb.talk_tri_end_no=sd.mq_evt_no[0];
					gb.talk_tri_end_type=sd.mq_type[0];
					gb.talk_tri_end_val=sd.mq_val[0];
					talk_af=TALK_AF_TRI_END;
					sd.mq_evt_no[0]=-1;
				}
				break;
			case 85:
				talk_af=TALK_AF_TRI_END_YorN;
				sd.mq_evt_no[0]=-1;
				break;
			default:break;
			}
		}
		}catch(Exception e) {
			
		}
		}
		
		// Only a mode requested by the last macro that set one is applied, after the whole list
		// has run.
		if(nextModeTmp>-1){
			gb.nextMode=nextModeTmp;
		}
		return;
	}


	void procQuest() {
		int i;
		boolean tk_ok=false;
		short nextModeTmp=-1;
		
		// Only slot 0 is processed, so the qslot==1 branches below never match in this loop.
		for(int qslot=0;qslot < 1;qslot++){
			try{
			// Runs events of the slot one after another: a finished event advances the slot
			// through nextEventMQSt and the loop continues, while a waiting event (suspend_f) ends
			// the loop so it is tried again on a later call. A slot that is already complete
			// leaves suspend_f true and stops at once.
			check: while (true) {
				boolean suspend_f=true;
				String macro;
				if(!sd.isComplateMQSt(qslot)){
					suspend_f=false;
					
					short[] val = sd.mq_val[qslot][sd.mq_evt_no[qslot]];
					int evt_type = sd.mq_type[qslot][sd.mq_evt_no[qslot]];
					switch (evt_type) {
					case 1: //フラグ
						sd.q_db_f[sd.mqno]=(byte)val[0];
						break;
					case 2: //トークＩＤ追加
						setTalkID(val[0],val[1],val[2]);
						break;
					case 3: //NPC会話
						break;
					case 4: //NPC消滅
						if (val[0] == (sd.map_type*100+sd.map_no)) {
							int idx = gb.h_map_db.search(val[1]);
							gb.h_map_db.reset(idx);
						}
						for(i=0;i<sd.evt_tk.length;i++){
							if(sd.evt_tk[i][0]==val[0]&&sd.evt_tk[i][1]==val[1]){
								sd.evt_tk[i][0]=0;
								break;
							}
						}
						break;
					case 5: //移動書き換え
						// Starts the move only once. The target tile and the facing are set from
						// the offsets, with horizontal taking priority: (+2,-1) faces 3, and p_mv
						// becomes 2*24+1*24=72. The event then waits until p_mv is 0.
						if (mv_mode == 0) {
							gb.p_walk=0;
							P_CrWrapper.setSoftLabel(29, "");
							P_CrWrapper.setSoftLabel(47, "");
							mv_x = gb.getPX() + val[1];
							mv_y = gb.getPY() + val[2];
							if (val[1] > 0){
								sd.p_dir=3;
							}else if(val[1] < 0){
								sd.p_dir=2;
							}else if(val[2] > 0){
								sd.p_dir=1;
							}else if(val[2] < 0){
								sd.p_dir=0;
							}
							gb.h_map_db.setMove(Global.PT_ZYUGO, val[1], val[2], -1, val[3]);
							mv_mode = val[3];
							p_mv = Math.abs(val[1]) * 24 + Math.abs(val[2]) * 24;
						}
						if (p_mv == 0){
							mv_mode=0;
						}else{
							suspend_f = true;
						}
						break;
					case 9: //バトルウェイト 終了後は会話開始へ
						Utils.outprintln("★evt:9="+gb.battle);
						// Waits until gb.battle turns true, then falls through into the talk-start
						// case using the same val.
						if(gb.battle!=true){
							suspend_f = true;
							break;
						}
					case 6: //会話開始
					case 56: //会話開始 範囲内ランダム
						// Reads as city OR (p_mv==0 AND no fade active), because && binds tighter
						// than ||. Type 56 picks its talk number with Utils.rand from a span of
						// val[1]-val[0] offset by val[0].
						if(sd.map_type==Map.MAP_CITY||p_mv==0&&gb.fd.f_type<0){
							scr_talk_id=-1;
							gb.battle=false;
							nextModeTmp=100;

							int tkno=val[0];
							if(evt_type==56){
								tkno=Utils.rand(val[1]-val[0],val[0]);
							}
							gb.setTalk(tkno,null);
							light_talk=gb.light_size;
							gb.light_size=1;
							gb.setlight();
						}else{
							suspend_f = true;
						}
						break;
					case 7: //IF
						// In a city, a pending city selection equal to val[1] passes the event;
						// otherwise the player must stand still on tile (val[1], val[2]-1) of the
						// packed map val[0].
						if(sd.map_type==Map.MAP_CITY&&(val[0]/100)==sd.map_type&&
						val[0]%100==sd.map_no&&val[1]==city_sel){
							if(city_sel==100) city_top=1;
							city_sel=-1;
						}else{
							if(p_mv==0&&(val[0]/100)==sd.map_type&&val[0]%100==sd.map_no&&
								val[1]==gb.getPX()&&val[2]-1==gb.getPY()){
							}else{
								suspend_f = true;
							}
						}
						break;
					case 8: //バトル
						talk_af=TALK_AF_BATTLE;
						gb.battle=false;
						gb.battleBGM=(byte)val[0];
						gb.pty_id=val[1];
						gb.bt_esc_f=val[2];
						gb.battleField=(byte)val[3];
						Global.sq_db.mb_id=-1;
						break;
					case 12: //フェード
						gb.fd.set(val[1]+1, val[0], P_CrWrapper.getColorOfRGB(000,000,000));
						// Returns at once, so the event index does not advance and any mode
						// requested earlier in this call is not written to gb.nextMode.
						return;
					case 15: //アイテムをパーティーに追加
						sd.addItem(val[0]);
						break;
					case 17: //お金入手
						sd.p_money=Utils.addVal(sd.p_money,val[0],Global.MONEY_MAX);
						break;
					case 18: //NPC移動座標
						boolean flag=false;
						// Updates the active saved position of NPC val[1] on map val[0], or takes
						// the first free slot; the row is made 0-based, and column 6 is the
						// direction that event 26 also writes.
						for(i=0;i<sd.hm_pos.length;i++){
							if(sd.hm_pos[i][0]==1&&val[0]==sd.hm_pos[i][3]*100+sd.hm_pos[i][4]&&val[1]==sd.hm_pos[i][5]){
								sd.hm_pos[i][1]=val[2];
								sd.hm_pos[i][2]=(short) (val[3]-1);
								sd.hm_pos[i][6]=1;
								flag=true;
								break;
							}
						}
						//見つからなかったらnewデータ
						if(flag==false){
							for(i=0;i<sd.hm_pos.length;i++){
								if(sd.hm_pos[i][0]==0){
									sd.hm_pos[i][0]=1;
									sd.hm_pos[i][1]=val[2];
									sd.hm_pos[i][2]=(short) (val[3]-1);
									sd.hm_pos[i][3]=(short) (val[0]/100);
									sd.hm_pos[i][4]=(short) (val[0]%100);
									sd.hm_pos[i][5]=val[1];
									sd.hm_pos[i][6]=1;
									break;
								}
							}
						}
						gb.h_map_db.reload();
						gb.setHOData();
						break;
					case 19: //トークウェイト
						// Passes only the first time (evt_tkwait is false, mode not 100, and no
						// talk started in this call); after that it keeps waiting until initSCR
						// clears evt_tkwait.
						if(gb.getMd().mode!=100&&evt_tkwait==false&&nextModeTmp!=100){
							evt_tkwait=true;
						}else{
							suspend_f = true;
						}
						break;
					case 20: //ＮＰＣ出現
					{
						if (val[1] == gb.getPlayerID()){
							gb.h_map_db.pvw_f=true;
						}
						gb.h_map_db.addID(val[1]);
						int idx = gb.h_map_db.search(val[1]);
						gb.h_map_db.setPos(idx, val[2] * 24, (val[3]-1) * 24);
						gb.h_map_db.setMove(val[1], 0, 0, 1, -1);
						break;
					}
					case 21: //ＮＰＣ消滅
						gb.h_map_db.dropID(val[1]);
						for(i=0;i<sd.hm_pos.length;i++){
							if((sd.hm_pos[i][0]==1)&&(val[0]==sd.hm_pos[i][3]*100+sd.hm_pos[i][4])&&(val[1]==sd.hm_pos[i][5])){
								sd.hm_pos[i][0]=0;
								sd.hm_pos[i][1]=-20;
								sd.hm_pos[i][2]=-20;
								gb.h_map_db.reload();
								break;
							}
						}
						break;
					case 22: //アイテムをパーティーに追加
						sd.addItem(val[0]);
						break;
					case 23: //オブジェクト配置
						setObject(val[0],val[1],val[2],val[3]);
						break;
					case 24: //トラップ配置
						// A trap on the current map is switched on live with true; a trap on
						// another map is stored with false.
						if (val[0] == (sd.map_type*100+sd.map_no)) {
							Global.trap_mng.setState(val[1],val[2],sd.map_type,sd.map_no,true);
						} else {
							int mtype = val[0]/100;
							int mno = val[0]%100;
							if (mtype == 1) {
								macro = "city/0/"+mno;
							} else {
								macro = "dg/"+mno;
							}
							Global.trap_mng.setState(val[1],val[2],mtype,mno,false);
						}
						break;
					case 26: //NPC方向変更
						if(val[1]==gb.getPlayerID()){
							sd.p_dir=val[2];
						}
						for(i=0;i<sd.hm_pos.length;i++){
							int mapid=sd.hm_pos[i][3]*100+sd.hm_pos[i][4];
							if(sd.hm_pos[i][0]==1&&val[0]==mapid&&val[1]==sd.hm_pos[i][5]){
								sd.hm_pos[i][6]=val[2];
								break;
							}
						}
						gb.h_map_db.setMove(val[1],0,0,val[2],-1);
						break;
					case 27: //宝箱を開ける
						if(val[0]==(sd.map_type*100+sd.map_no)&&val[1]==get_takara_id){
						}else{
							suspend_f = true;
						}
						
						break;
					case 28: //イベント座標書き込み
						for(i=0;i<sd.evt_pos.length;i++){
							if(sd.evt_pos[i][0]==0){
								sd.evt_pos[i][0]=val[0];
								sd.evt_pos[i][1]=val[1];
								sd.evt_pos[i][2]=(short)(val[2]-1);
								sd.evt_pos[i][3]=val[3];
								break;
							}
						}
						break;
					case 29: //イベント座標消去
						for(i=0;i<sd.evt_pos.length;i++){
							if(sd.evt_pos[i][0]==val[0]&&sd.evt_pos[i][1]==val[1]&&sd.evt_pos[i][2]==val[2]-1){
								sd.evt_pos[i][0]=0;
								break;
							}
						}
						break;
					case 30: //オブジェクトリセット
						resetObject(val[0],val[1],val[2]);
						break;
					case 34: //ヒント変更
						sd.hint_no=val[0];
						break;
					case 36: //読み込み待ち
						// On the first visit this arms the flags and waits; the event passes on
						// the visit where m_load_check[qslot] is true, and clears init for the
						// next use.
						if(m_load_init[qslot]==false){
							m_load_init[qslot]=true;
							m_load_check[qslot]=false;
						}
						if(m_load_check[qslot]==true){
							m_load_init[qslot]=false;
						}else{
							suspend_f = true;
						}
						break;
					case 39: //セーブ許可切替
						if(val[0]==1){
							gb.save_f=true;
							P_CrWrapper.setSoftLabel(29, "SAVE");
						}else{
							gb.save_f=false;
							P_CrWrapper.setSoftLabel(29, "");
						}
						break;
					case 40: //音制御
						if(val[0]==3){
							if(val[1]==-1){
								cw.stopSound(1);
							}else{
								cw.playSE(val[1]);
							}
						}else{
							if(val[1]==-1){
								cw.stopSound(0);
							}else{
								cw.stopSound(0);
								cw.playBGM(val[0],val[1]);
							}
						}
						break;
					case 41: //味方入手
					{
						int char_id = val[1];
						gb.party.addMember(char_id,val[0]);
						int idx=gb.party.getIdx_CID(char_id);
						
						switch(char_id){
						case Global.PT_KINE:
							gb.party.p[idx].skill.add(4049,3);
							break;
						}
						break;
					}
					case 42: //スキル入手
						gb.party.addSkill(0,val[1],1);
						break;
					case 45: //条件付イベントトークＩＤ
						scr_ift[0]=val[2];
						scr_ift[1]=val[3];
						// A talk with NPC h_id on the map val[0] either succeeds at once
						// (scr_ift[2]==-1) or becomes the IFT follow-up. Without a match, an IFT
						// follow-up left from before is cleared.
						if(val[0]==sd.map_type*100+sd.map_no&&h_id==val[1]){
							if(scr_ift[2]==-1){
								tk_ok=true;
								talk_af=0;
							}else{
								talk_af=TALK_AF_IFT;
							}
						}else if(talk_af==TALK_AF_IFT){
							talk_af=0;
						}
						break;
					case 47: //味方消滅
						int char_id=val[1];
						gb.party.deleteMember(char_id);
						break;
					case 48: //該当横座標イベント挿入
						if(p_mv==0&&(val[0]/100)==sd.map_type&&val[0]%100==sd.map_no&&
							val[2]-1==gb.getPY()){
							// Horizontal range check with an inclusive end: val[1]=4 and val[3]=2
							// accept x from 4 to 6 on row val[2]-1. Event 49 is the same check
							// along a column.
							if(val[1]<=gb.getPX()&&val[1]+val[3]>=gb.getPX()){
							}else{
								suspend_f = true;
							}
						}else{
							suspend_f = true;
						}
						break;
					case 49: //該当縦座標イベント挿入
						if(p_mv==0&&(val[0]/100)==sd.map_type&&val[0]%100==sd.map_no&&
							val[1]==gb.getPX()){
							if(val[2]-1<=gb.getPY()&&val[2]-1+val[3]>=gb.getPY()){
							}else{
								suspend_f = true;
							}
						}else{
							suspend_f = true;
						}
						break;
					case 50: //強制移動 移動イベントに書き換えて再処理
						// Rewrites the current event in place into a type-5 move with mode 4 and
						// runs it again without advancing. For example, target (7,5) with the
						// player at (4,3) gives the offsets (3,1), since the row is val[2]-1=4. If
						// the player is already there, the event simply passes.
						short diff_x = (short)( val[1] - gb.getPX() );
						short diff_y = (short)( val[2] - 1 - gb.getPY() );
						if(diff_x==0&&diff_y==0)break;
						sd.mq_type[qslot][sd.mq_evt_no[qslot]] = 5;
						sd.mq_val[qslot][sd.mq_evt_no[qslot]][0] = 0;
						sd.mq_val[qslot][sd.mq_evt_no[qslot]][1] = diff_x;
						sd.mq_val[qslot][sd.mq_evt_no[qslot]][2] = diff_y;						
						sd.mq_val[qslot][sd.mq_evt_no[qslot]][3] = 4;
						continue check;
					case 51: //画面フラッシュ
						scr_flush[0]=-2;
						if(val[0]>-1){
							scr_flush[1]=P_CrWrapper.getColorOfRGB(val[0],val[1],val[2]);
						}else{
							scr_flush[0]=-1;
						}
						break;
					case 52: //該当座標ダンジョン脱出
						if(proc_holl){
							// Needs proc_holl and the player standing on the given tile; the mode
							// 1 request is skipped while sd.mqno is 11, but the event still
							// passes.
							if(p_mv==0&&(val[0]/100)==sd.map_type&&val[0]%100==sd.map_no&&
							val[1]==gb.getPX()&&val[2]-1==gb.getPY()){
								if(sd.mqno!=11){
									nextModeTmp=1;
								}
							}else{
								suspend_f = true;
							}
						}else{
							suspend_f = true;
						}
						break;
					case 53: //バトル外部設定
						gb.bt_exit_turn = (byte)val[0];
						if(val[1]==1){
							gb.bt_no_hit_f=true;
						}else{
							gb.bt_no_hit_f=false;
						}
						break;
					case 54: //フェード
						// Same as type 12 with the direction negated, but this one advances and
						// does not return early.
						gb.fd.set(val[1]+1, -val[0], P_CrWrapper.getColorOfRGB(000,000,000));
						break;
					case 57: //NPC配置クリア
						sd.clearHmPos(val[0]/100,val[0]%100,val[1]);
						gb.h_map_db.reload();
						break;
					case 58: //バトルBGM設定変更
						gb.bt_af_bgm=val[0];
						break;
					case 59: //オープニング実行
						scr_op_no=val[0];
						stf_wait=0;
						if(scr_op_no==-1){
							gb.fd.set(4, -1, P_CrWrapper.getColorOfRGB(000,000,000));
						}else{
							gb.fd.set(4, 1, P_CrWrapper.getColorOfRGB(000,000,000));
						}
						break;
					case 66:
						scr_nx_map[2]=val[0];
						scr_nx_map[3]=val[1];
						scr_nx_map[4]=val[2];
						scr_mapld_tkno=-1;
						scr_pv_f=val[3];
						scr_map_nm=-1;
						scr_bgm_play=1;
						nextModeTmp=153;
						break;
					case 75:
						if(val[0]==1){
							scr_no_chang_bgm=true;
						}else{
							scr_no_chang_bgm=false;
						}
						break;
					case 78: //マップ訪問
						if(val[0]/100==1){
							sd.on_city[val[0]%100]=1;
						}else if(val[0]/100==3){
							sd.on_holl[val[0]%100]=1;
						}
						break;
					case 80: //クエストエンド
						scr_qend[0]=0;
						scr_qend[2]=val[0];
						scr_qend[3]=val[1];
						scr_qend[4]=val[2];
						scr_qend[5]=val[3];
						talk_af = TALK_AF_QUEST_END;
						h_id=-1;
						break;
					case 81:
						if(val[0]==1){
							map_move_fade_out=val[1];
						}else{
							map_move_fade_out=-100;
						}
						break;
					case 82:
						if(val[0]==1){
							map_move_fade_in=val[1];
						}else{
							map_move_fade_in=-100;
						}
						break;
					case 83:
						if(val[0]==1){
							sd.go_do=val[1];
						}else{
							sd.go_do=-1;
						}
						break;
					default:
						break;
					}
					//会話待ちイベントのみ会話成立を判定する
					if(evt_type==3||evt_type==45){
						int tkid=-1;
						int idx=-1;
						if(evt_type==3&&val[0]==sd.map_type*100+sd.map_no&&
							h_id==val[1]){
							idx=gb.h_map_db.search(val[1]);
							tkid=gb.h_map_db.getTalk(idx);
							if((tkid>=400)&&(qslot==1)||
							(tkid<400)&&(qslot==0)){
								tk_ok=true;
							}
						}
						boolean reset=false;
						boolean exit=false;
						if(tk_ok){
							gb.h_map_db.reset(idx);
							for(i=0;i<sd.evt_tk.length;i++){
								if(sd.evt_tk[i][0]==val[0]&&sd.evt_tk[i][1]==val[1]){
									// NPC 9 keeps two talk pools split at 400, and only the entry
									// in the same pool is removed; for any other NPC the first
									// matching entry is removed.
									if(h_id==9){
										if(tkid>=400){
											if(qslot==1){
												if(sd.evt_tk[i][2]>=400){
													reset=true;
												}
											}
										}else{
											if(tkid<400){
												if(qslot==0){
													if(sd.evt_tk[i][2]<400){
														reset=true;
													}
												}
											}
										}
									}else{
										reset=true;
									}
									if(reset==true){
										sd.evt_tk[i][0]=0;
										sd.evt_tk[i][1]=0;
										sd.evt_tk[i][2]=0;
										break;
									}
									if(exit==true){
										break;
									}
								}
							}
							h_id=-1;
							tk_ok=false;
						}else{
							suspend_f = true;
						}
					}
					
				}
				if(!suspend_f){
					sd.nextEventMQSt(qslot);
				}else{
					break check;
				}
			}
			}catch(Exception e) {
			}
		}
			
		if(nextModeTmp>-1){
			gb.nextMode=nextModeTmp;
		}
		return;
	}

	void setObject(int mapid, int x, int y, int id) {
		boolean flag=false;
		// Columns are 0 active, 1 x, 2 y, 3 id, 4 map type, 5 map number. An entry with the same
		// map and tile is overwritten whatever its active flag; otherwise the first inactive slot
		// is used. If the table is full, the object is dropped.
		for(int i=0;i<sd.obj_pos.length;i++){
			if((sd.obj_pos[i][4]*100+sd.obj_pos[i][5]==mapid)&&
				(sd.obj_pos[i][1]==x)&&
				(sd.obj_pos[i][2]==y)){
				sd.obj_pos[i][3]=(short)id;
				flag=true;
				break;
			}
		}
		if(flag==false){
			for(int i=0;i<sd.obj_pos.length;i++){
				if(sd.obj_pos[i][0]==0){
					sd.obj_pos[i][0]=1;
					sd.obj_pos[i][1]=(short)x;
					sd.obj_pos[i][2]=(short)y;
					sd.obj_pos[i][3]=(short)id;
					sd.obj_pos[i][4]=(short)(mapid/100);
					sd.obj_pos[i][5]=(short)(mapid%100);
					break;
				}
			}
		}
		gb.setHOData();
	}

	void resetObject(int mapid, int x, int y) {
		// Clears every matching entry, not only the first, and resets layer 1 of the map to tile
		// 255 at that spot before wiping the entry.
		for(int i=0;i<sd.obj_pos.length;i++){
			if((sd.obj_pos[i][4]*100+sd.obj_pos[i][5]==mapid)&&
				(sd.obj_pos[i][1]==x)&&
				(sd.obj_pos[i][2]==y)){
				gb.map.setMapTip(1,sd.obj_pos[i][1],sd.obj_pos[i][2],255);
				sd.obj_pos[i][0]=0;
				sd.obj_pos[i][1]=0;
				sd.obj_pos[i][2]=0;
				sd.obj_pos[i][3]=255;
				sd.obj_pos[i][4]=0;
				sd.obj_pos[i][5]=0;
			}
		}
		gb.setHOData();
	}

	boolean setTalkID(int mapid, int hid, int tkid) {
		boolean ret=false;
		int i;
		boolean reset=false;
		// Removes at most one entry for this map and NPC. For NPC 9, an old entry is replaced only
		// if it lies on the same side of 400 as tkid: an old 120 with a new 450 keeps both.
		for(i=0;i<sd.evt_tk.length;i++){
			if(sd.evt_tk[i][0]==mapid&&sd.evt_tk[i][1]==hid){
				if(hid==9){
					if(tkid>=400){
						if(sd.evt_tk[i][2]>=400){
							reset=true;
						}
					}else{
						if(tkid<400){
							if(sd.evt_tk[i][2]<400){
								reset=true;
							}
						}
					}
				}else{
					reset=true;
				}
				if(reset==true){
					sd.evt_tk[i][0]=0;
					sd.evt_tk[i][1]=0;
					sd.evt_tk[i][2]=0;
					break;
				}
			}
		}
		// An entry with map id 0 counts as free. Returns false when no free slot exists, and in
		// that case any entry removed above is not put back.
		for(i=0;i<sd.evt_tk.length;i++){
			if(sd.evt_tk[i][0]==0){
				sd.evt_tk[i][0]=(short)mapid;
				sd.evt_tk[i][1]=(short)hid;
				sd.evt_tk[i][2]=(short)tkid;
				gb.setHOData();
				ret=true;
				break;
			}
		}
		return ret;
	}

	public void drawed(Graphics g) {
		// Draws the picture twice with offsets taken from ed_addx, which proced raises by 2 and
		// wraps at 240, so the background scrolls without a seam.
		if(ed==0)return;
		P_CrWrapper.drawImage(g,ed_img,0,120,240-(ed_addx),0,(ed_addx),120);
		P_CrWrapper.drawImage(g,ed_img,(ed_addx),120,-(ed_addx),0,(240),120);
		
		int p=0;
		int anim=0;
		// The frame pattern is 0,1,0,2, and each character is shifted one step by its index. With
		// ed_ant=1, characters 0 to 3 use frames 1,0,2,0; the frame picks the source row 48*anim.
		if(ed_ch_flag[0]==1){
			switch(ed_ant){
			case 0:anim=0;break;
			case 1:anim=1;break;
			case 2:anim=0;break;
			case 3:anim=2;break;
			}
			P_CrWrapper.drawImage(g,ed_ch[p],(ed_ch_pos[p][0]),ed_ch_pos[p][1],48, 48*anim,24,48);
		}
		p++;
		if(ed_ch_flag[1]==1){
			anim=(ed_ant+1)%4;
			switch(anim){
			case 0:anim=0;break;
			case 1:anim=1;break;
			case 2:anim=0;break;
			case 3:anim=2;break;
			}
			P_CrWrapper.drawImage(g,ed_ch[p],(ed_ch_pos[p][0]),ed_ch_pos[p][1],48, 48*anim,24,48);
		}
		p++;
		if(ed_ch_flag[2]==1){
			anim=(ed_ant+2)%4;
			switch(anim){
			case 0:anim=0;break;
			case 1:anim=1;break;
			case 2:anim=0;break;
			case 3:anim=2;break;
			}
			P_CrWrapper.drawImage(g,ed_ch[p],(ed_ch_pos[p][0]),ed_ch_pos[p][1],48, 48*anim,24,48);
		}
		p++;
		if(ed_ch_flag[3]==1){
			anim=(ed_ant+3)%4;
			switch(anim){
			case 0:anim=0;break;
			case 1:anim=1;break;
			case 2:anim=0;break;
			case 3:anim=2;break;
			}
			P_CrWrapper.drawImage(g,ed_ch[p],(ed_ch_pos[p][0]),ed_ch_pos[p][1],48, 48*anim,24,48);
		}
	}
	
	public void proced() {
		int i;
		if(ed==0)return;
		
		// In mode 2 the four characters slide left 8 px per call and the background stops
		// updating.
		if(ed==2){
			for(i=0;i<4;i++){
				ed_ch_pos[i][0]-=8;
			}
		}else{
			// Fade-out: alpha goes from 20*12=240 down to 0. At 0 the next picture loads at
			// 255-20*12=15, and fade-in then raises it 12 per call up to 255.
			if(ed_flush[0]>0){
				ed_flush[0]--;
				ed_img.setAlpha(ed_flush[0]*12);
				if(ed_flush[0]==0){
					ed_img=P_CrWrapper.getImage("ed"+ed_next_bg);
					ed_img.setAlpha(255-ed_flush[1]*12);
				}
			}else if(ed_flush[1]>0){
				ed_flush[1]--;
				ed_img.setAlpha(255-ed_flush[1]*12);
			}
			ed_addx+=2;
			// ed_addx grows by 2, so the walk frame advances every 10 calls and cycles through 0
			// to 3.
			if(ed_addx%20==0){
				ed_ant++;
				if(ed_ant==4){
					ed_ant=0;
				}
			}
			
			if(ed_addx>=240){
				ed_addx=0;
			}
		}
	}
}
