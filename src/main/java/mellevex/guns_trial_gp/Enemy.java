/*
 * Holds one battle enemy: its HP, life state, status-ailment turn counters and stat multipliers,
 * weak-point sequence, action table position and the images used to draw it. setEnemy loads the
 * master-data row and images for a slot and init returns the object to the absent state. calcDmg
 * turns a party member's attack into dmg and dmg_type, and procDmg or procHeal then apply dmg to
 * hp. isDestroy moves a zero-HP enemy into STATE_HP0, and procDead advances view_cnt until
 * STATE_DEAD. The draw methods read state, view_cnt, w_t and the last damage result to pick image,
 * alpha, shake and numbers.
 */
package mellevex.guns_trial_gp;

import android.graphics.Canvas;

/**
 * dmg, dmg_type, dmg_flag and ex_dmg_flag carry the last result from calcDmg, e_st_proc or setHeal
 * to procDmg/procHeal and to the draw methods, so each computation overwrites what the previous
 * one left.
 */
final class Enemy {
	//敵ステータス
	static final byte SKILL_ID_NO = 25;			//攻撃無しのスキルID
	/**
	 * Number of part-image slots; setEnemy fills both with the same image and offsets, while
	 * drawparts only draws slot 0.
	 */
	static final byte Ep_MAX = 2;
	/**
	 * Clamp bounds used by e_st_udset for the percentage multipliers in e_st_ud, where 100 is
	 * neutral.
	 */
	static final short STUDMIN = 25;
    static final short STUDMAX = 300; 

	/**
	 * Numeric order matters: draw methods test state > 0 (NORMAL or HP0), drawAtGage and
	 * procAtkDir test state > 1 (NORMAL only).
	 */
	static final byte STATE_DEAD  	=0;//死亡
    static final byte STATE_HP0		=1;//HPが０になった直後のフラグ
    static final byte STATE_NORMAL 	=2;//戦闘可能状態
    static final byte STATE_NONE =-1;//エリアに存在しない

	/**
	 * isDmg treats only the values above DMG_MISS as a hit, excluding DMG_KAIFUKU; drawDmg adds
	 * eff_dmg to dmg_type for DMG_NORMAL and DMG_KAIFUKU to pick the number style.
	 */
	static final byte DMG_MISS  =-1;
	static final byte DMG_NORMAL  =0;
	static final byte DMG_JAKUTEN  =1;
	static final byte DMG_KAIFUKU  =2;
	static final byte DMG_TAISEI  =3;
	static final byte DMG_NODISP  =4;
	static final byte DMG_NOTARGET  =-3;
	/**
	 * getSize maps these to widths 50, 80 and 100; getSrcX/getSrcY place SIZE_S relative to the
	 * slot and SIZE_M at fixed coordinates from the enemy row.
	 */
	public static final int SIZE_S = 1;
	public static final int SIZE_M = 2;
	public static final int SIZE_L = 3;
	Image img_tb;//表示画像
	private Image img_tb_pal;//表示画像
	private Image img_tb_palR;//表示画像
	private Image img_tb_palW;//表示画像
	/**
	 * Death animation frame counter, advanced by procDead and cleared only by init.
	 */
	int view_cnt;//表示カウンタ
	/**
	 * Copied from atk_type by calcDmg; the value 5 makes the death animation shake and shrink the
	 * image instead of fading it.
	 */
	int w_t;//攻撃種別
	private Image[] imgEp;//表示画像
	private Image[] imgEp_palW;//表示画像
	SaveData sd = SaveData.getInstance();
	Global gb = Global.getInstance();
	MasterData mst = MasterData.getInstance();
	boolean zokusei_view;
	/**
	 * Per-ailment turn counters: indices 0, 1 and 2 deal damage over time in e_st_proc, 5 raises
	 * hit chance, 6 and 10 empty the gauge in drawAtGage, and 12 regenerates HP.
	 */
	short e_st[]= new short[13];//状態異常特殊ステータス
	/**
	 * Each row is {percentage multiplier, remaining turns}; row 1 scales defense and row 2 scales
	 * evasion in calcDmg, and the multiplier returns to 100 when e_st_udproc runs the turns out.
	 */
	short e_st_ud[][]=new short[5][2];//状態異常特殊ステータス
	/**
	 * Tests a point against the area given by enemy params 27 to 29, offset from the enemy's drawn
	 * position, using HIT.Hitc mode 1.
	 */
	public boolean exhit(int px,int py){
		short []e_param = mst.getNumParam(Global.DB_ENEMY, db_no);
		return HIT.Hitc(getSrcX(false)+e_param[27], px, getSrcY(false)+e_param[28], py,e_param[29], 1);
	}
	/**
	 * Tests only the current entry of the weak-point sequence chosen by initWeak; a hit advances
	 * weak_count so the next call tests the next entry, and weak_count also raises skill damage in
	 * calcDmg.
	 */
	public byte exhitAndr(int px,int py){
		byte flag=0;
		short []e_param = mst.getNumParam(Global.DB_ENEMY, db_no);
		Utils.outprintln("weak_no["+weak_count+"]:"+weak_no[weak_count]);
		short	param[] = mst.getNumParam_key(Global.DB_ENEMY_WEAK, e_param[31], 1, weak_no[weak_count]);
		if(HIT.Hitc(getSrcX(false)+param[2], px, getSrcY(false)+param[3], py,param[4],3)){
			weak_count++;
			Utils.outprintln("weak_count:"+weak_count);
			flag=1;
		}
		return flag;
	}
	public int getbullet(){
		short param[] = mst.getNumParam(id_tb);
		return param[27];
	}
	/**
	 * Example: DMG_NORMAL (0) and DMG_TAISEI (3) count as damage, while DMG_MISS, DMG_KAIFUKU and
	 * DMG_NOTARGET (-3) do not.
	 */
	public boolean isDmg(){
		return (dmg_type > DMG_MISS && dmg_type != DMG_KAIFUKU && dmg_type != DMG_NOTARGET);
	}
	boolean boss_flag = false;
	/**
	 * Loads "e" plus param 1, and when param 3 is not 255 replaces it with the variant
	 * "e<param1>_<param3>", the same rule setEnemy uses.
	 */
	public static Image getEmyImg(short[] param) throws Exception {
		Image img_tb = P_CrWrapper.getImage(P_CrWrapper.getByteImage("e" + param[1]));
		if(param[3]!=255){
			img_tb = P_CrWrapper.getImage(P_CrWrapper.getByteImage("e" + param[1]+"_"+param[3]));
		}
		return img_tb;
	}
	/**
	 * e_turn is one-based: getAtkType reads action row e_turn-1 of the think table named by
	 * e_think.
	 */
	short e_turn = 0;
	short e_think = 0;
	/**
	 * Percent of STR used as attack, indexed by the member's weapon type; for example STR 50 with
	 * type 1 gives 50*60/100 = 30.
	 */
	short w_dmg_p[]={90,60,40,100};		//武器攻撃力係数
	/**
	 * Picks nine weak-point entries, each from Utils.rand over the count of weak rows keyed by
	 * enemy param 31, and clears the hit progress.
	 */
	public void initWeak(){
		int wmax = mst.count_key(Global.DB_ENEMY_WEAK, getparam(31),1);
		for(int i=0;i<9;i++){
			weak_flag[i]=0;
			weak_no[i]= (byte)Utils.rand(wmax, 0);
		}
		weak_count = 0;
	}
	byte weak_count = 0;
	byte weak_no[] = new byte[9];
	byte weak_flag[] = new byte[9];
	/**
	 * Chooses this turn's skill from the current action row, then advances e_turn; when it passes
	 * param_m[1] it wraps to param_m[2]. Example: param_m[1]=3, param_m[2]=1 gives rows for turns
	 * 1, 2, 3 and then 1 again.
	 */
	public int getAtkType() {
		short []param_m = mst.getNumParam(e_think);
		Utils.outprintln("param_m:"+param_m[4]);
		short []param = mst.getNumParam_key(Global.DB_ENEMY_THINK,param_m[4],1, e_turn-1);
		Utils.outprintln("param:"+param);
		int skillid = getskill(param);
		e_turn++;
		if(param_m[1]<e_turn){
			e_turn = (byte) param_m[2];
		}
		return skillid;
	}
	/**
	 * Weighted roll over five (skill, weight) pairs stored at indices 3+2i and 4+2i. Example
	 * weights 30, 50, 20 with roll 45: running total 30 is not above 45, 80 is, so the second
	 * skill is returned; if no total exceeds the roll, 0 is returned.
	 */
	private int getskill(short[] think) {
		short s=0;
		int rand = Utils.rand(100, 0);
		int thinkp=0;
		for(int i=0;i<5;i++){
			thinkp += think[(i*2)+4];
			if(thinkp > rand){
				s = think[(i*2)+3];
				break;
			}
		}
		return s;
	}
	/**
	 * imgEp and imgEp_palW are only allocated by setEnemy, so the loop is guarded for an enemy
	 * that was never set.
	 */
	void dropImg(){
		this.img_tb = P_CrWrapper.disposeImage(img_tb);
		this.img_tb_pal = P_CrWrapper.disposeImage(img_tb_pal);
		this.img_tb_palR = P_CrWrapper.disposeImage(img_tb_palR);
		this.img_tb_palW = P_CrWrapper.disposeImage(img_tb_palW);
		for (int i = 0; imgEp != null && i < Ep_MAX; i++) {
			imgEp[i] = P_CrWrapper.disposeImage(imgEp[i]);
			imgEp_palW[i] = P_CrWrapper.disposeImage(imgEp_palW[i]);
		}
	}
	boolean dmg_flag;
	boolean ex_dmg_flag;
	/**
	 * Replaces the turn count but adds updo to the multiplier, then clamps to STUDMIN..STUDMAX.
	 * Example: 100+250 becomes 300, 100-90 becomes 25.
	 */
	public void e_st_udset(int up_no ,int nturn,int updo) {
		e_st_ud[up_no][1] = (short) nturn;
		e_st_ud[up_no][0] += updo;
		if(e_st_ud[up_no][0]  > STUDMAX){
			e_st_ud[up_no][0]  = STUDMAX;
		}else if(e_st_ud[up_no][0]  < STUDMIN){
			e_st_ud[up_no][0]  = STUDMIN;
		}
	}
	/**
	 * An ailment that is already active is extended by one turn only; nturn is used only when the
	 * counter is 0 or less.
	 */
	public void e_st_set(int st_no ,int nturn) {
		Utils.outprintln("e_st["+st_no+"]:"+e_st[st_no]+":nt:"+nturn);
		if(e_st[st_no]>0){
			e_st[st_no]++;
		}else{
			e_st[st_no]=(short) nturn;
		}
	}
	/**
	 * Argument order is turns first, unlike the two-argument form, and the counter is overwritten
	 * whether or not the ailment is active.
	 */
	public void e_st_set(int nturn ,int st_no , int udparam) {
		this.e_st[st_no] = (short) nturn;

	}
	/**
	 * Counts down the multiplier's turns and resets it to 100 once they reach 0, including when
	 * they were already 0; it returns true in every case.
	 */
	public boolean e_st_udproc(int st_no) {
		if(e_st_ud[st_no][1]>0){
			e_st_ud[st_no][1]--;
		}
		if(e_st_ud[st_no][1]==0){
			e_st_ud[st_no][0] = 100;
		}
		return true;
	}
	/**
	 * Runs one turn of ailment st_no and returns false when nothing happened. heal_flag is cleared
	 * first and set only by the regeneration branch.
	 */
	public boolean e_st_proc(int st_no) {
		boolean flag = true;
		heal_flag = false;
		Utils.outprintln("e_no["+st_no+"]:"+e_st[st_no]);
		// Ailment 10 is held while nonzero and not counted down here; once it is 0 the final
		// branch returns false.
		if(st_no == 10 && e_st[st_no]!=0){
			
		}else if (st_no == 12 && e_st[st_no]>0){

				// doku_dmg is set when the st_no 0 pass dealt damage, so regeneration is skipped
				// after a damage-over-time pass until st_no 0 runs again without damage. Ailment
				// 12 is never counted down here.
				if(!doku_dmg){
					short []e_param = mst.getNumParam(Global.DB_ENEMY, db_no);
					// Heals param 5 percent of param 6, the value procHeal uses as the HP cap; for
					// example 1000*10/100 = 100.
					dmg = (short) (e_param[6]* e_param[5] /100);
					dmg_type = DMG_KAIFUKU;
					dmg_flag = true;
					procHeal();
				}
				
				heal_flag = true;

		}else if (st_no == 0){
			doku_dmg = false;
			

			dmg =0;
			if(e_st[0]>0){
				e_st[0]--;
				dmg = (short) (mst.getNumParam(id_tb)[6]*2/100);
				if(dmg<=0){
					dmg=1;
				}
			}
			if(e_st[2]>0){
				e_st[2]--;
				dmg += (short) (mst.getNumParam(id_tb)[6]*5/100);
				if(dmg<=0){
					dmg=1;
				}
			}
			if(e_st[1]>0){
				e_st[1]--;
				dmg += (short) (mst.getNumParam(id_tb)[6]*5/100);
				if(dmg<=0){
					dmg=1;
				}
			}
			Utils.outprintln("dmg:"+dmg);
			if(dmg>0){
				dmg_type = DMG_NORMAL;
				dmg_flag = true;
				// The kill result of procDmg is not used; isDestroy detects zero HP later.
				procDmg();
				doku_dmg = true;
			}else{
				flag = false;				
			}
		}else{
			if(e_st[st_no]>0){
				e_st[st_no]--;
			}else{
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * skill_param is a percentage of param 6, capped at 9999 before procHeal, which caps hp at the
	 * same param 6.
	 */
	public void setHeal(int skill_param) {
		dmg =(short) (mst.getNumParam(Global.DB_ENEMY, db_no)[6] * skill_param / 100);
		if (dmg > 9999) {
			dmg = 9999;
		}
		dmg_type = DMG_KAIFUKU;
		dmg_flag = true;
		procHeal();
	}
	public short getparam(int paramno){
		return mst.getNumParam(Global.DB_ENEMY, db_no)[paramno];
	}
	/**
	 * Clears the previous result so draw methods see DMG_NOTARGET and show nothing for this enemy.
	 */
	public void initDmg() {
		dmg = 0;
		ex_dmg = 0;
		ad_dir = -1;
		dmg_type = DMG_NOTARGET;
	}
	/**
	 * Computes hit chance and damage for one attack by party member p_no; it only sets dmg,
	 * dmg_type and the flags, and hp changes only when the caller runs procDmg. atk_type -2 leaves
	 * the result at DMG_NOTARGET.
	 */
	public void calcDmg(int atk_type, short[][] p_st,int zokusei,int p_no, int st_type,int st_turn ,int skill ,int ud_param,int skill_dmg,byte cl_hit,int no_shot) {
		dmg_flag =false;
		ex_dmg_flag = false;
		w_t = atk_type;
		
		int m_str;
		int dmg_base=0;
		int hit_val=0;
		int hit_ado=0; //自分の補正値
		int hit_edo=0; //相手の補正値
		int m_dmg_base =0;
		int ctr_per=gb.party.getCTR(p_no);
		LvData lv = LvData.getInstance();
		int wlv =0;
	    Utils.outprintln("cl_hit:"+cl_hit);
		// The critical roll happens before any hit check; cl_hit == 1 forces it.
		if (gb.isHit(ctr_per,true) || (cl_hit==1)) {
			ex_dmg_flag = true;
		}
	
		dmg = 0;
		ex_dmg = 0;
		ad_dir = -1;
		dmg_type = DMG_NOTARGET;
		dmgimg = DMG_JAKUTEN;
		if(atk_type == -2){
		}else{
			Utils.outprintln("skill:"+skill);
			short []e_param = mst.getNumParam(Global.DB_ENEMY, db_no);
			// Skill attacks (skill >= 1) get a 100 hit chance, skip every modifier below and leave
			// wlv at 0.
			if (skill >= 1 ) {
				hit_val=100;
			}else{
			   	hit_val =gb.party.getParam(p_no,Player.P_HIT);
			   	hit_val +=gb.party.getWeapon(p_no, 0).getParam(Weapon.W_HIT);
			   	hit_val += +sd.add_param[4]/2;

			   	Utils.outprintln("hit:"+hit_val);
			   	hit_ado += gb.party.getParam(p_no,Player.P_AGI);
			   	hit_ado +=(gb.party.getParam(p_no,Player.P_LUC)+sd.add_param[3]);
			   	hit_val += hit_ado/20;
			   	Utils.outprintln("hit:"+hit_val);

			   	// Accuracy is scaled as a percentage by the member's accuracy multiplier plus
			   	// column 3 of the level row for the member's weapon level.
			   	short []lv_param = lv.getNumParam_key((byte)5,gb.party.getWlv(p_no),1,0);
			   	hit_val=(gb.p_st_ud[p_no][2][0]+lv_param[3])*hit_val/100;
			   	Utils.outprintln("hit:"+hit_val);
			   				   	
			  	hit_edo =e_param[26];
			   	// Enemy evasion is param 26 plus (param 9 + param 10)/20, scaled by the evasion
			   	// multiplier in e_st_ud[2]; for example (20 + 100/20) * 150/100 = 37.
			   	hit_edo +=( e_param[9]+e_param[10])/20;
			   	hit_edo= e_st_ud[2][0]*hit_edo/100;
			   	Utils.outprintln("avo:"+hit_edo);

				if(e_st[5]>0){
					hit_val +=Global.FEAR_POINT;
				}
				if(getemytype(gb.party.getWeapon_type(p_no, 0))==1){
					//相性により確率上昇
					hit_val += Global.TYPE_POINT;
				}
				if(getemytype(gb.party.getWeapon_type(p_no, 0))==2){
					//相性により確率低下
					hit_val -= Global.TYPE_POINT;
				}
				Utils.outprintln("hit:"+hit_val);
				//回避補正
			   	hit_val=hit_val-hit_edo;
			   	Utils.outprintln("hit:"+hit_val);
			   	// The cap of 100 is applied before the blind, fear and level penalties, which can
			   	// still lower the value.
			   	if(hit_val>100){hit_val=100;}
			   	
			  // 状態異常補正
			   	if(gb.p_st[p_no][4]>0)
				{
					hit_val=hit_val-Global.BLIND_POINT;
				}
				if(gb.p_st[p_no][5]>0)
				{
					hit_val=hit_val-Global.FEAR_POINT;
				}
				// 適正レベル
				wlv = (byte) (gb.party.getWlv(p_no) - gb.party.getWeapon(p_no, 0).getParam(Weapon.W_LV));
				// Weapon level shortfall costs 4 per level down to -50, while surplus adds half.
				// Example: level 3 with a level 10 weapon gives -7*4 = -28; a shortfall of 15
				// gives -60, clamped to -50.
				if( wlv < 0 ){
					wlv *= 4;
					if(wlv < -50){
						wlv = -50;
					}
					hit_val += wlv;
				}else{
					hit_val += wlv/2;
				}
				Utils.outprintln("hitlv:"+hit_val);
				// The hit chance never falls below 10 on the normal path.
				if(hit_val<10)
				{
					hit_val=10;
				}
				Utils.outprintln("hit:"+hit_val);
			}
			//敵へのダメージ
		    if( skill_dmg > 0 ){
		    	m_dmg_base = skill_dmg;
		    }else{
		    	m_str = gb.party.getParam(p_no, Player.P_STR) * w_dmg_p[gb.party.getWeaponType(p_no)]/100;
		    	Utils.outprintln("m_str:"+m_str+"*"+w_dmg_p[gb.party.getWeaponType(p_no)]);
		    	// Only a positive level surplus adds to damage, at one point per 5 levels.
		    	if(wlv < 0){
		    		wlv = 0;
		    	}
		    	m_dmg_base =(m_str +
		    				sd.add_param[0] +
		    				gb.party.getWeapon(p_no, 0).getParam(Weapon.W_AP) +
		    				(wlv/5)
		    				);
					
				// Scaled by the member's attack multiplier p_st[0][0] plus a Utils.rand(20,-10)
				// spread, as a percentage.
				m_dmg_base =m_dmg_base * (p_st[0][0]+Utils.rand(20,-10))/100;
				if (skill >= 1) {	
					// Each weak point hit adds 20%: two hits gives (150+40)% of the base.
					m_dmg_base =(150+(weak_count*20)) * m_dmg_base/100;
				}
		    }
			dmg_base = BattleMath.DMG(m_dmg_base, 0, no_shot, sd.bullet);
			Utils.outprintln("dmg:" + dmg_base);
		    // A fixed skill_dmg replaces whatever BattleMath.DMG returned.
		    if( skill_dmg > 0 ){
		    	dmg_base = skill_dmg;
		    }
			if(gb.bt_no_hit_f){
				hit_val=0;
			}
			if (gb.isHit(hit_val,true)) {
				// On a hit the ailment is applied on a 50% roll through the overwriting
				// three-argument e_st_set.
				if(gb.isHit(50,true) && st_type != -1){
					e_st_set(st_turn,st_type ,ud_param);
				}
				if (ex_dmg_flag) {
					if(skill<=0){
						dmg_base = (short) (dmg_base * Global.Critical_Point / 100);
					}else{
						dmg_base = (short) (dmg_base * 120 / 100);
					}
				}
				// Defense is param 8 scaled by the defense multiplier; for example 200 -
				// 50*150/100 = 125. A result of 0 or less becomes a small Utils.rand(2,1) value
				// and the total is capped at 9999.
				dmg = dmg_base - e_param[8] * e_st_ud[1][0] / 100;
				//ダメージ補正
				if (dmg <= 0) {
					dmg = (short) Utils.rand(2, 1);
				}
				if (dmg > 9999) {
					dmg = 9999;
				}
				dmg_flag = true;
				dmg_type = DMG_NORMAL;
			} else {
				dmg_type = DMG_MISS;
			}
		}
	}
	/**
	 * Returns 1 for a favorable weapon type, 2 for an unfavorable one and 0 otherwise, by enemy
	 * param 4. Values 0-1 favor type 0 and resist type 2, 2-3 favor 1 and resist 0, 4-5 favor 2
	 * and resist 1, and any other value is neutral.
	 */
	private byte getemytype(int w_type) {
		byte flag =0;
		switch(getparam(4)){
			case 0:
				if(w_type==0){
					flag = 1;
				}else if(w_type==2){
					flag =2;
				}
				break;
			case 1:
				if(w_type==0){
					flag = 1;
				}else if(w_type==2){
					flag =2;
				}
				break;
			case 2:
				if(w_type==1){
					flag = 1;
				}else if(w_type==0){
					flag =2;				
				}
				break;
			case 3:
				if(w_type==1){
					flag = 1;
				}else if(w_type==0){
					flag =2;				
				}
				break;
			case 4:
				if(w_type==2){
					flag = 1;
				}else if(w_type==1){
					flag =2;				
				}
				break;
			case 5:
				if(w_type==2){
					flag = 1;
				}else if(w_type==1){
					flag =2;				
				}
				break;
			}
		return flag;
	}
	//ダメージからHPを引く（倒した場合trueを返す）
	public boolean procDmg() {
		boolean flag = false;
		Utils.outprintln("f_hp=" + hp);
		if (dmg > -1 && state != STATE_NONE) {
			hp -= dmg;
			Utils.outprintln("hp=" + hp);
			if (hp <= 0) {
				flag = true;
			}
		}
		return flag;
	}
	//HPに回復分を足す（最大値を超える場合最大値にする)

	public void procHeal() {
		// The cap is param 6 of the DB_ENEMY row, the same value setEnemy copies into hp.
		short []e_param = mst.getNumParam(Global.DB_ENEMY, db_no);	
		if (dmg > -1) {
			hp += dmg;
			if (hp > e_param[6]) {
				hp = e_param[6];
			}
		}
	}
	//死亡しているか否かを返す
	public boolean isDead() {
		boolean daed_f = false;
		if (state == STATE_DEAD || state == STATE_NONE) {
			daed_f = true;
		}

		return daed_f;
	}
	//死亡状態処理を行うかを返す(初めてHPが０になった時)
	public boolean isDestroy() {
		int daed = 0;
		boolean daed_f = false;
		if (state==STATE_NONE) {
			daed_f = false;
		} else{
				if (hp <= 0 && state != STATE_DEAD) {
					daed++;
					state = STATE_HP0;
				}
			if (daed > 0) {
				daed_f=true;
			}
		}
		return daed_f;
	}
	//死亡状態の処理を行う
	public boolean procDead() {
		boolean end = false;
		if (state == STATE_HP0) {
			view_cnt++;
			if(w_t==5){
				if(view_cnt>=9 && imgEp[0]==null){
					int div = img_tb.getHeight()/40;
					view_wh -= div;
				}else if(view_cnt>=11){
					int div = img_tb.getHeight()/40;
					view_wh -= div;
				}
			}
			if(view_cnt >= 22){
				state=STATE_DEAD;
				pos = -1;
				end = true;
			}
		}
		return end;
	}
	/**
	 * state keeps its field default STATE_NONE, so a new enemy is absent until setEnemy.
	 */
	public  Enemy() {
		for (int i = 0; i < e_st_ud.length; i++) {
			e_st_ud[0][0]  = 100;
			e_st_ud[1][0]  = 100;
			e_st_ud[3][0]  = 100;
			e_st_ud[2][0]  = 100;
			e_st_ud[4][0]  = 100;
		}
		for (int i = 0; i < e_st.length; i++) {
			e_st[i]  = 0;
		}
	    pos =-1;
	    db_no = -1;
		id_tb = -1;
		view_wh =-1;
		view_wh_max =-1;
		addx = -1;
		ad_dir = -1;
		Eppos = new short[Ep_MAX][2];
	}

	/**
	 * Resets ailments and multipliers, loads the master row for eid, then the images. view_cnt and
	 * the damage flags are not touched here; init clears them.
	 */
	void setEnemy(short eid, byte pos_m) {
		state = STATE_NORMAL;
		int i;
		for (i = 0; i < e_st_ud.length; i++) {
			e_st_ud[0][0]  = 100;
			e_st_ud[1][0]  = 100;
			e_st_ud[3][0]  = 100;
			e_st_ud[2][0]  = 100;
			e_st_ud[4][0]  = 100;
		}
		for (i = 0; i < e_st.length; i++) {
			e_st[i]  = 0;
		}
		pos = pos_m;
		imgEp = new Image[Ep_MAX];
		imgEp_palW = new Image[Ep_MAX];
		// パラメータの選択
		short []param = mst.getNumParam(eid);

		hp = param[6];
		e_think = param[18];
		// The starting action row comes from column 3 of the think row, so getAtkType begins
		// mid-table when that value is above 1.
		e_turn = mst.getNumParam(e_think)[3];
		// 敵データの設定
		id_tb = eid;
		// id_tb keeps the enemy id for getNumParam(id_tb) lookups, while db_no is the row number
		// for the DB_ENEMY lookups.
		db_no = (short) mst.getNo(eid);
		try {
			// 敵画像の設定
			img_tb = P_CrWrapper.getImage(P_CrWrapper.getByteImage("e" + param[1]));
			img_tb_palR = P_CrWrapper.getImage("er" + param[1]);
			img_tb_palW = P_CrWrapper.getImage("ef" + param[1]);

			if(param[3]!=255){
				img_tb = P_CrWrapper.getImage(P_CrWrapper.getByteImage("e" + param[1]+"_"+param[3]));
			}
			
			for (i = 0; i < Ep_MAX; i++) {
				if (param[20] != -1) {
					Eppos[i][0] = param[23];
					Eppos[i][1] = param[24];
					// Both slots get the same image and offsets, and the white variant is loaded
					// from the same bytes as the normal one.
					byte[]res = P_CrWrapper.getByteImage("ep" + param[20]);
					imgEp[i] = P_CrWrapper.getImage(res);
					imgEp_palW[i] = P_CrWrapper.getImage(res);
				}
			}
		} catch (Exception e) {
			// A load failure is only printed, and img_tb is read right after.
			e.printStackTrace();
		}



		// view_wh is a quarter of the image height, plus 1 for SIZE_S; procDead shrinks it and the
		// draw methods hide the enemy once it reaches 0.
		view_wh = (short) (img_tb.getHeight()/4);
		if(param[2] == SIZE_S){
			view_wh += 1;
		}
		view_wh_max = view_wh;
		if (param[5]>0) {
			// A positive param 5 starts regeneration (ailment 12), which e_st_proc heals at param
			// 5 percent per turn.
			e_st_set(1,12,0);
		}
		Utils.outprintln("Enemy::end");
	}

	/**
	 * Returns the slot to STATE_NONE and clears counters and flags, including view_cnt, which
	 * setEnemy leaves as it is.
	 */
	public void init() {

		dmg_flag =false;
		ex_dmg_flag = false;
		zokusei_view = false;
		view_cnt = 0;
		doku_dmg = false;
		heal_flag = false;
		dmg = 4;
		dmgimg = DMG_NODISP;
		ex_dmg = 0;
		dmg_type = DMG_NODISP;
		state = STATE_NONE;
		hp = 0;
		db_no = -1;
		id_tb = -1;
		view_wh =-1;
		view_wh_max =-1;
		addx =0;
		ad_dir = -1;
		Eppos = new short[Ep_MAX][2];
	}
	boolean heal_flag;
	boolean doku_dmg;
	int hp = 0;
	byte state = STATE_NONE;	//状態：死亡・戦闘可能
	/**
	 * Last computed amount: damage for procDmg or heal for procHeal, depending on the path that
	 * set it.
	 */
	int dmg = 4;
	short ex_dmg = 0;
	byte dmg_type = DMG_NODISP;
	short db_no = -1;
	short id_tb = -1;
	/**
	 * Visible strip height used by drawDown and as the show/hide test in every draw method;
	 * view_wh_max keeps the starting value.
	 */
	private short view_wh = -1;
	private short view_wh_max = -1;
	private short addx = -1;
	/**
	 * Highlighted row chosen by procAtkDir: 1, 2 or 3, with 4 read specially by drawIcon and -1
	 * meaning none.
	 */
	byte ad_dir = -1;
	byte pos = -1;
	private short[][] Eppos = new short[2][2];
	
	/**
	 * Uses the red palette when flash is set. During the death animation, w_t 5 shifts the image
	 * left by view_cnt, delayed by 2 frames when there is a part image; otherwise alpha fades by
	 * 10 per frame, for example 255-200 = 55 at frame 20.
	 */
	public void drawUp(Graphics g, boolean flash) {
		if (state >0) {
			Image img ;
			if(flash){
				img = this.img_tb_palR;
			}else{
				img = this.img_tb;
			}
			img.setAlpha(255);
			//表示座標を取得
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			//横ゆれカウンタの設定
			int cnt_tmp = 0;
			
			//死亡時の点滅処理
			if (state == STATE_HP0) {
				if(w_t==5){
					if(imgEp[0]==null){
						cnt_tmp = view_cnt;
					}else{
						if(view_cnt>2){
							cnt_tmp = view_cnt-2;
						}
					}
				}else{
					img.setAlpha(255 - view_cnt * 10);
				}
			}
			//表示
			if (view_wh > 0) {
				P_CrWrapper.drawImage(g,img,ex-cnt_tmp+addx,ey);	
			}
		}
	}
	/**
	 * count%4 gives alpha 0, 120, 240, 130 in turn, so the red overlay pulses; a miss draws
	 * nothing.
	 */
	public void drawUpDmg(Graphics g, int count) {
		if (state >0 && dmg_type != DMG_MISS) {
			Image img = this.img_tb_palR;
			// アルファによる切替
			int fp=(count)%(4);
			if (fp <=2) {
				fp = 120*fp;
			}
			else {
				fp = 250-120*(fp-2);
			}
			img.setAlpha(fp);
			//表示座標を取得
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			//横ゆれカウンタの設定
			int cnt_tmp = 0;
			
			//死亡時の点滅処理
			if (state == STATE_HP0) {
				if(w_t==5){
					if(imgEp[0]==null){
						cnt_tmp = view_cnt;
					}else{
						if(view_cnt>2){
							cnt_tmp = view_cnt-2;
						}
					}
				}else{
					img.setAlpha(255 - view_cnt * 10);
				}
			}
			//表示
			if (view_wh > 0) {
				P_CrWrapper.drawImage(g,img,ex-cnt_tmp+addx,ey);	
			}
		}
	}
	/**
	 * Same pulse and death handling as drawUpDmg but with the white palette, used while the enemy
	 * is being selected.
	 */
	public void drawUpSel(Graphics g, int count) {
		if (state >0 && dmg_type != DMG_MISS) {
			Image img = this.img_tb_palW;
			// アルファによる切替
			int fp=(count)%(4);
			if (fp <=2) {
				fp = 120*fp;
			}
			else {
				fp = 250-120*(fp-2);
			}
			img.setAlpha(fp);
			//表示座標を取得
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			//横ゆれカウンタの設定
			int cnt_tmp = 0;
			//死亡時の点滅処理
			if (state == STATE_HP0) {
				if(w_t==5){
					if(imgEp[0]==null){
						cnt_tmp = view_cnt;
					}else{
						if(view_cnt>2){
							cnt_tmp = view_cnt-2;
						}
					}
				}else{
					img.setAlpha(255 - view_cnt * 10);
				}
			}
			//表示
			if (view_wh > 0) {
				P_CrWrapper.drawImage(g,img,ex-cnt_tmp+addx,ey);	
			}
		}
	}
	/**
	 * Same as drawUp but draws onto an Android Canvas.
	 */
	public void drawUpSn(Canvas g, boolean flash) {
		if (state >0) {
			Image img ;
			if(flash){
				img = this.img_tb_palR;
			}else{
				img = this.img_tb;
			}
			img.setAlpha(255);
			//表示座標を取得
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			//横ゆれカウンタの設定
			int cnt_tmp = 0;
			
			//死亡時の点滅処理
			if (state == STATE_HP0) {
				if(w_t==5){
					if(imgEp[0]==null){
						cnt_tmp = view_cnt;
					}else{
						if(view_cnt>2){
							cnt_tmp = view_cnt-2;
						}
					}
				}else{
					img.setAlpha(255 - view_cnt * 10);
				}
			}
			//表示
			if (view_wh > 0) {
				P_CrWrapper.drawImage(g,img,ex-cnt_tmp+addx,ey);	
			}
		}
	}

	/**
	 * Draws two horizontal strips: the last four arguments select rows from view_wh_max*2 and
	 * view_wh_max*3, full width and view_wh tall, placed at the second and third quarters of the
	 * image height, so shrinking view_wh shortens both.
	 */
	public void drawDown(Graphics g, boolean flash) {
		if (state >0) {
			Image img;
			if(flash){
				img = this.img_tb_palR;
			}else{
				img = this.img_tb;
			}
			img.setAlpha(255);
			//表示座標を取得
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			//横ゆれカウンタの設定
			int cnt_tmp = 0;
			
			//死亡時の点滅処理
			if (state == STATE_HP0) {
				if(w_t==5){
					if(imgEp[0]==null){
						cnt_tmp = view_cnt;
					}else{
						if(view_cnt>2){
							cnt_tmp = view_cnt-2;
						}
					}
				}else{
					img.setAlpha(255 - view_cnt * 10);
				}
			}
			//表示
			if (view_wh > 0) {
				P_CrWrapper.drawImage(g,img,ex+addx,ey+ img_tb.getHeight() / 4 * 2,0,view_wh_max * 2,img_tb.getWidth(),view_wh);
				P_CrWrapper.drawImage(g,img,ex+addx,ey+ img_tb.getHeight() / 4 * 3,0,view_wh_max * 3,img_tb.getWidth(),view_wh);

			}
		}
	}
	/**
	 * Icons are only drawn for mn_id >= 13. Three rows 22 pixels apart are drawn, and the row
	 * matching ad_dir (1 top, 3 middle, 2 bottom) uses the animated 24x12 frame anim*24 of img[5].
	 * ad_dir 4 draws only the middle row.
	 */
	public void drawIcon(Graphics g, Image[] img, int anim , int mn_id, int tg_dx, int tg_dy) {
		if (state >0) {
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			if(mn_id>=13 && img!=null){
				short e_param[] = mst.getNumParam(Global.DB_ENEMY, db_no);
				int add_x =0;
				// Horizontal nudge for the animated icon: anim above 3 gives 3, anim 3 gives 6,
				// anim 2 gives 8, and lower values give 0.
				if(anim > 3){
					add_x =3;
				}else if(anim > 2){
					add_x =3*2;
				}else if(anim > 1){
					add_x =4*2;
				}
				if(ad_dir !=4){
					if(ad_dir == 1){
						P_CrWrapper.drawImage(g, img[5],ex+getSize(e_param[2])-15 +add_x, ey,anim*24,0,24,12);
					}else{
						P_CrWrapper.drawImage(g, img[4],ex+getSize(e_param[2])-15, ey);
					}
					if(ad_dir == 3){
						P_CrWrapper.drawImage(g, img[5],ex+getSize(e_param[2])-15 +add_x, ey+22-4,anim*24,0,24,12);
					}else{
						P_CrWrapper.drawImage(g, img[4],ex+getSize(e_param[2])-15, ey+22-4);
					}
					if(ad_dir == 2){
						P_CrWrapper.drawImage(g, img[5],ex+getSize(e_param[2])-15 +add_x, ey+22*2-4,anim*24,0,24,12);
					}else{
						P_CrWrapper.drawImage(g, img[4],ex+getSize(e_param[2])-15, ey+22*2-4);
					}
				}else{
					if(ad_dir == 3){
						P_CrWrapper.drawImage(g, img[5],ex+getSize(e_param[2])-15 +add_x, ey+22-4,anim*24,0,24,12);
					}else{
						P_CrWrapper.drawImage(g, img[4],ex+getSize(e_param[2])-15, ey+22-4);
					}
				}
			}
		}
	}
	/**
	 * Draws only the first part image, and hides it once the enemy enters STATE_HP0.
	 */
	public void drawparts(Graphics g, boolean flash) {
		if (state>0  && imgEp[0]!=null) {
			Image img ;
			if(flash){
				img = this.imgEp_palW[0];
			}else{
				img = this.imgEp[0];
			}
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			if(!(state == STATE_HP0)){
				P_CrWrapper.drawImage(g,img,addx+ex+Eppos[0][0],Eppos[0][1]+ey );				
			}
		}
	}
	public int getEx() {
		return mst.getNumParam4(id_tb)[0];
	}
	public int getMoney() {
		return mst.getNumParam4(id_tb)[1];
	}
	public void addX(int x) {
		addx =(short) x;
	}
	/**
	 * ダメージ表示
	 */
	public void drawDmgEff(Graphics g, Image[] img, int anim,int type) {
		int anim_ofs = anim-2;
		if(isDmg()&&type!=2){
			Image img_eff ;
			int []eff_size={50,60,80,80};
			int eff_size_no=0;
			if(type==1){
				eff_size_no=1;
			}
			if (ex_dmg_flag ) {
				eff_size_no=2;
			}
			if (type==1 && ex_dmg_flag ) {
				eff_size_no=3;
			}
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			ex += (img_tb.getWidth()-eff_size[eff_size_no]) /2;
			ey += (img_tb.getHeight()-eff_size[eff_size_no]) /2;
			img_eff = img[eff_size_no];
			int i= getSizeType()-1;
			P_CrWrapper.drawImage(g,img_eff,ex 
					,ey 
					,(eff_size[eff_size_no]*anim), 0, eff_size[eff_size_no],eff_size[eff_size_no]);

		}
	}
	/**
	 * Same size choice as drawDmgEff, but centred on (x, y) relative to the enemy origin instead
	 * of the image centre.
	 */
	public void drawDmgEffEx(Graphics g, Image[] img, int anim,int type,int x,int y) {
		int anim_ofs = anim-2;
		if(isDmg()&&type!=2){
			Image img_eff ;
			int []eff_size={50,60,80,80};
			int eff_size_no=0;
			if(type==1){
				eff_size_no=1;
			}
			if (ex_dmg_flag ) {
				eff_size_no=2;
			}
			if (type==1 && ex_dmg_flag ) {
				eff_size_no=3;
			}
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			ex += x-eff_size[eff_size_no]/2;
			ey += y-eff_size[eff_size_no]/2;
			img_eff = img[eff_size_no];
			int i= getSizeType()-1;
			P_CrWrapper.drawImage(g,img_eff,ex 
					,ey 
					,(eff_size[eff_size_no]*anim), 0, eff_size[eff_size_no],eff_size[eff_size_no]);
		}
	}
	/**
	 * A miss shows img[3]. Otherwise dmg is drawn with style dmg_type (+eff_dmg for normal or
	 * heal), and ex_dmg is drawn as a second number only when it is positive and y2 is nonzero.
	 */
	public void drawDmg(Graphics g, Image[] img,int y,int y2,int eff_dmg) {
		if (state > 0) {
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			Utils.outprintln("■dmg:"+dmg);
			if (dmg_type == DMG_MISS) {
				P_CrWrapper.drawImage(g,
						img[3],	 
						ex+img_tb.getHeight()/2+10,ey
								+img_tb.getHeight()/2-10+y);
			} else if (dmg >= 0) {
				int i =0;
					if(this.dmg_type==DMG_NORMAL ||this.dmg_type== DMG_KAIFUKU){
						 i=eff_dmg;
					}
					gb.drawNum(g,
					img[0],
					dmg,
					ex+img_tb.getHeight()/2+10,
					ey +img_tb.getHeight()/2-10+y,
					dmg_type+i,
					7
					);		
					if (this.ex_dmg > 0 && y2!=0) {
						gb.drawNum(g,
							img[0],
							ex_dmg,
							ex+50-10,
							ey +img_tb.getHeight()-10+y2,
							dmg_type+1,
							7
							);						
					}
			}
		}
	}
	
	/**
	 * Only a NORMAL enemy gets a gauge. Width is gage*29/100, for example 50 gives 14 pixels, and
	 * it stays 0 while ailment 6 or 10 is active.
	 */
	public void drawAtGage(Graphics g,Image img,int gage,boolean gview) {
		int color =P_CrWrapper.getColorOfRGB(255, 255, 255);	
		if (state > 1) {
			int ex = getSrcX(false);
			int ey = getSrcY(false);
			int mt = (gage * 29)/100;
			if(e_st[6]>0||e_st[10]!=0){
				mt = 0;
			}
			if(gview){
				P_CrWrapper.drawImage(g,img,ex+img_tb.getWidth()/10,ey +img_tb.getHeight()-5);
			}
			short e_param[] = mst.getNumParam(Global.DB_ENEMY, db_no);
			if(zokusei_view){
				switch(e_param[4]){
					case 0:
						color =P_CrWrapper.getColorOfRGB(255,138,81);
						break;
					case 1:
						color =P_CrWrapper.getColorOfRGB(91,188,185);
						break;
					case 2:
						color =P_CrWrapper.getColorOfRGB(159,110,201);
						break;
					case 3:
						color =P_CrWrapper.getColorOfRGB(73,105,149);
						break;
					case 4:
						color =P_CrWrapper.getColorOfRGB(84,255,84);
						break;
					case 5:
						color =P_CrWrapper.getColorOfRGB(157,103,76);
						break;
					case 6:
						color =P_CrWrapper.getColorOfRGB(112,112,112);
						break;
				}
				g.setColor(color );
			}else{
				g.setColor(P_CrWrapper.getColorOfRGB(235,143,12));
			}
			if(gview){
				g.fillRect(ex+img_tb.getWidth()/10+3,  ey +img_tb.getHeight()-5+2,mt,3);
			}
			// With zokusei_view the name uses the gauge colour for param 4 values 0, 1, 2 and 4,
			// and this lighter colour for 3, 5 and 6; any other value, or zokusei_view off, leaves
			// it white.
			if(zokusei_view){
				switch(e_param[4]){
				case 0:
					g.setColor(P_CrWrapper.getColorOfRGB(237,198,105));
				break;
				case 1:
					g.setColor(P_CrWrapper.getColorOfRGB(164,229,207));
				break;
				case 2:
					g.setColor(P_CrWrapper.getColorOfRGB(212,185,235));
				break;
				case 3:
					g.setColor(P_CrWrapper.getColorOfRGB(131,165,212));
					color =P_CrWrapper.getColorOfRGB(131,165,212);
				break;
				case 4:
					g.setColor(P_CrWrapper.getColorOfRGB(180,249,139));
				break;
				case 5:
					g.setColor(P_CrWrapper.getColorOfRGB(209,181,167));
					color =P_CrWrapper.getColorOfRGB(209,181,167);
				break;
				case 6:
					g.setColor(P_CrWrapper.getColorOfRGB(208,208,208));
					color =P_CrWrapper.getColorOfRGB(208,208,208);
				break;
				}
			}else{
				P_CrWrapper.shadow_color = P_CrWrapper.getColorOfRGB(42,42,42);
			}
			if(gview){
				g.fillRect(ex+img_tb.getWidth()/10+3,  ey +img_tb.getHeight()-5+2+1,mt,1);
			}
			P_CrWrapper.drawStringShadow(g, mst.getName(Global.DB_ENEMY,db_no),ex+img_tb.getWidth()/10,ey +img_tb.getHeight()-5-10+2+1,color);
		}
	}
	/**
	 * Picks the highlighted icon row with Utils.rand(3,1); enemies that are not NORMAL keep their
	 * old value, and getAdDir reports them as 0.
	 */
	public void procAtkDir(){
		if(state >1){
			this.ad_dir = (byte) Utils.rand(3, 1);
		}
	}
	public int getAdDir() {
		return  state <=1?0:ad_dir;
	}
	short dmgimg = DMG_NODISP;
	/**
	 * Any type other than the three sizes gives 120.
	 */
	public int getSize(int type) {
		int size = 120;
		switch(type){
		case SIZE_S:
			size = 50;
			break;
		case SIZE_M:
			size = 80;
			break;
		case SIZE_L:
			size = 100;
			break;
		}
		return size;
	}
	/**
	 * Without a loaded row the result is 0. SIZE_S adds param 21 to the slot position, except for
	 * a 100-wide image in slot 2. SIZE_M uses param 21 as an absolute x, and other sizes get 0.
	 */
	public int getSrcX(boolean label) {
    	int x = 0;
    	if(db_no>-1){
    	short[] e_param = mst.getNumParam(Global.DB_ENEMY, db_no);
        switch (e_param[2]) {
        case SIZE_S:
        	x +=getBasePosX();
			if(!(img_tb.getWidth()==100 && pos==2)){
				x += e_param[21];
			}
			break;
        case SIZE_M:
        	x = e_param[21];
        	break;
        }
    	}
		return x;
	}
	/**
	 * Same rule as getSrcX with param 22, except that SIZE_S skips the offset for a 120-high image
	 * in slot 2.
	 */
	public int getSrcY(boolean label) {
    	int y = 0;
    	if(db_no>-1){
	    	short[] e_param = mst.getNumParam(Global.DB_ENEMY, db_no);
	    	y = 0;
	    	switch (e_param[2]) {
	        case SIZE_S:
	        	y +=getBasePosY();
				if(!(img_tb.getHeight()==120 && pos==2)){
					y += e_param[22] ;
				}
				break;
	        case SIZE_M:
	        	y = e_param[22];
	        	break;
	    	}
    	}
		return y;
	}
	/**
	 * Slot 2 is centred on x 100, so an 80-wide image gives 60; other slots are 80 apart from 15:
	 * slot 0 gives 15 and slot 1 gives 95.
	 */
	int getBasePosX() {
		int x;
		if (pos == 2) {
			x = 100 - img_tb.getWidth() / 2;
		} else {
			x = 15 + (pos) * 80;
		}
		return x;
	}
	/**
	 * A 120-high image sits at 15. Otherwise slot 2 sits at 30, unless it is an 80-high image and
	 * the only enemy, which stays at 50 like the other slots.
	 */
	int getBasePosY() {
		int y = 50;
		if(img_tb.getHeight()==120){
			y-= 35;
		}else if(pos == 2 && !(img_tb.getHeight()==80 && gb.emy.emy_num==1)){
			y-=20;
		}
		return y;
	}
	
	public int getSizeType() {
		int g =0;
		if(db_no>-1){
			g =mst.getNumParam(Global.DB_ENEMY, db_no)[2];
		}
		return g;
	}
}
