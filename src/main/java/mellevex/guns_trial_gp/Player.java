/*
 * Holds one party member's numeric stats in three typed arrays addressed by record codes, plus two
 * weapons, a skill list, equipment IDs and a level/progress pair per weapon type. getParam,
 * setParam and addParam split a code into a hundreds digit that picks the array (1 byte, 2 short,
 * 4 int) and a remainder that picks the slot, and addParam also clamps results. toByte and setByte
 * write and read the same field order, and countByte sizes toByte's buffer, so a new field has to
 * go into all three at the same position. Bad-status bits and weapon level progress are kept
 * through the same store.
 */
package mellevex.guns_trial_gp;

final class Player {
	/**
	 * Example: CHAR_ID 200 has hundreds digit 2 and remainder 0, so it addresses short_param[0].
	 */
	static final short CHAR_ID = 200;
	static final short STATE_BAD_ST = 102;
	static final short STATE_SEKIKA = 103;
	
	/**
	 * 101 addresses byte_param[1], which holds one of the three MEMBER_TYPE_ values below.
	 */
	static final short MEMBER_TYPE = 101;
	static final byte MEMBER_TYPE_NONE = 0;
	static final byte MEMBER_TYPE_LEAVE = 1;
	static final byte MEMBER_TYPE_REGIST = 2;
	
	static final short LV_TYPE = 104;
	
	static final short LV = 100;
	static final short P_HP = 203;
	static final short P_MP = 204;
	static final short P_MAX_HP = 201;
	static final short P_MAX_MP = 202;
	
	static final short P_STR = 205;
	static final short P_V = 206;
	static final short P_MGI = 207;
	static final short P_AGI = 208;
	static final short P_LUC = 209;
	static final short P_AP = 210;
	static final short P_DP = 211;
	static final short P_HIT = 212;
	static final short P_AVOID = 213;
	/**
	 * 400 addresses int_param[0]; addParam caps it at Global.EX_MAX.
	 */
	static final short EX = 400;
	
	/**
	 * The array lengths bound valid codes: byte slots 0–5, short slots 0–15 and int slots 0–2; a
	 * remainder past these throws ArrayIndexOutOfBoundsException.
	 */
	byte byte_param[] = new byte[6];
	short short_param[] = new short[16];
	int int_param[] = new int[3];
	short eq[] = new short[2];
	/**
	 * Indexed by Weapon.getWtype(); [0] is progress toward the next level and [1] is the level, as
	 * addWlv uses them.
	 */
	short w_lv[][] = new short[4][2];
	/**
	 * Two values per equipment slot, filled in setByte from master data; toByte does not write
	 * them.
	 */
	short eq_res_st[][] = new short[2][2];
	
	Weapon w[] = new Weapon[2];
	SkillList skill;
	
	public Player() {
		this.setParam(MEMBER_TYPE, MEMBER_TYPE_NONE);
		this.setParam(STATE_BAD_ST, 0);
		this.setParam(STATE_SEKIKA, 0);
		this.setParam(CHAR_ID, -1);
		this.skill = new SkillList(75, 3, true, false);
		this.skill.setAutoSort(true);
		this.skill.clear2(false);
		this.w[0] = new Weapon();
		this.w[1] = new Weapon();
		//各武器種別の武器レベル初期値は1
		this.w_lv[0][1] = 1;
		this.w_lv[1][1] = 1;
		this.w_lv[2][1] = 1;
		this.w_lv[3][1] = 1;
	}
	
	/**
	 * Must equal what toByte writes, because toByte allocates exactly this many bytes. The fixed
	 * part is 6 + 32 + 12 + 4 + 16 = 70 bytes, plus the skill list and both weapons.
	 */
	int countByte() {
		int count = 0;
		count += this.byte_param.length;
		count += this.short_param.length*2;
		count += this.int_param.length*4;
		count += this.skill.countBytes();
		count += this.w[0].countByte();
		count += this.w[1].countByte();
		count += this.eq.length*2;
		// Assumes every row has the same length: 2 entries × 2 bytes × 4 rows = 16.
		count += this.w_lv[0].length*2*this.w_lv.length;
		return count;
	}
	
	/**
	 * Order: byte params, each short as 2 bytes, each int as 4, skill list, weapon 0, weapon 1,
	 * eq, then w_lv row by row; position advances by each chunk's length.
	 */
	byte[] toByte() {
		int position = 0;
		int count = this.countByte();
		
		byte[] buf = new byte[count];
		byte byteBuf[] = null;
		
		System.arraycopy(this.byte_param, 0, buf, position, this.byte_param.length);
		position += this.byte_param.length;
		
		for (int c=0; c<this.short_param.length; c++) {
			byteBuf = Utils.N2B(this.short_param[c], 2);
			System.arraycopy(byteBuf, 0, buf, position, byteBuf.length);
			position += byteBuf.length;
		}
		
		for (int c=0; c<this.int_param.length; c++) {
			byteBuf = Utils.N2B(this.int_param[c], 4);
			System.arraycopy(byteBuf, 0, buf, position, byteBuf.length);
			position += byteBuf.length;
		}
		
		byteBuf = this.skill.getBytes();
		System.arraycopy(byteBuf, 0, buf, position, byteBuf.length);
		position += byteBuf.length;
		
		byteBuf = this.w[0].toByte();
		System.arraycopy(byteBuf, 0, buf, position, byteBuf.length);
		position += byteBuf.length;
		
		byteBuf = this.w[1].toByte();
		System.arraycopy(byteBuf, 0, buf, position, byteBuf.length);
		position += byteBuf.length;
		
		for (int c=0; c<this.eq.length; c++) {
			byteBuf = Utils.N2B(this.eq[c], 2);
			System.arraycopy(byteBuf, 0, buf, position, byteBuf.length);
			position += byteBuf.length;
		}
		
		for (int c=0; c<this.w_lv.length; c++) {
			for (int i=0; i<this.w_lv[c].length; i++) {
				byteBuf = Utils.N2B(this.w_lv[c][i], 2);
				System.arraycopy(byteBuf, 0, buf, position, byteBuf.length);
				position += byteBuf.length;
			}
		}
		
		return buf;
	}
	
	/**
	 * バイト配列データから設定する。
	 * @param byteBuf バイト配列データ
	 * @param position データ格納開始位置
	 * @return 読み込み終了位置
	 */
	int setByte(byte[] byteBuf, int position) {
		byte buf[] = new byte[2];
		byte buf2[] = new byte[4];
		// Reads in the same order toByte writes, so position must point at this player's first
		// byte; the returned position is where the next record starts.
		System.arraycopy(byteBuf, position, this.byte_param, 0, this.byte_param.length);
		position += this.byte_param.length;
		
		for (int c=0; c<this.short_param.length; c++) {
			System.arraycopy(byteBuf, position, buf, 0, buf.length);
			position += buf.length;
			int number = Utils.B2N(buf, true);
			this.short_param[c] = (short) number;
		}
		
		for (int c=0; c<this.int_param.length; c++) {
			System.arraycopy(byteBuf, position, buf2, 0, buf2.length);
			position += buf2.length;
			int number = Utils.B2N(buf2, true);
			this.int_param[c] = number;
		}
		
		// skill.setBytes returns the number of bytes consumed and is added, while Weapon.setByte
		// returns the new position directly.
		int size = this.skill.setBytes(byteBuf, position);
		position += size;
		position = this.w[0].setByte(byteBuf, position);
		position = this.w[1].setByte(byteBuf, position);
		
		MasterData md = MasterData.getInstance();
		for (int c=0; c<this.eq.length; c++) {
			System.arraycopy(byteBuf, position, buf, 0, buf.length);
			position += buf.length;
			int number = Utils.B2N(buf, false);
			this.eq[c] = (short) number;
			
			// Only IDs from 6000 to 6999 have master params 9 and 10 copied into eq_res_st; for
			// other IDs the slot keeps its previous values.
			if (this.eq[c]/1000 == 6) {
				short num_p[] = md.getNumParam(this.eq[c]);
				this.eq_res_st[c][0] = num_p[9];
				this.eq_res_st[c][1] = num_p[10];
			}
		}
		
		for (int c=0; c<this.w_lv.length; c++) {
			for (int i=0; i<this.w_lv[c].length; i++) {
				System.arraycopy(byteBuf, position, buf, 0, buf.length);
				position += buf.length;
				int number = Utils.B2N(buf, false);
				this.w_lv[c][i] = (short) number;
			}
		}
		
		return position;
	}
	
	/**
	 * Example: P_HIT 212 gives type 2, no 12, so short_param[12]. An unknown hundreds digit such
	 * as 3 returns 0, and byte values come back sign-extended.
	 */
	int getParam(int rec_no) {
		int ret = 0;
		int type = rec_no/100;
		int no = rec_no%100;
		switch (type) {
		case 1:
			ret = this.byte_param[no];
			break;
		case 2:
			ret = this.short_param[no];
			break;
		case 4:
			ret = this.int_param[no];
			break;
		}
		return ret;
	}
	
	/**
	 * Unknown hundreds digits are ignored. Values are narrowed by the cast, so 300 stored in a
	 * byte slot becomes 44.
	 */
	void setParam(int rec_no, int param) {
		int type = rec_no/100;
		int no = rec_no%100;
		switch (type) {
		case 1:
			this.byte_param[no] = (byte) param;
			break;
		case 2:
			this.short_param[no] = (short) param;
			break;
		case 4:
			this.int_param[no] = param;
			break;
		}
	}
	
	void addParam(int rec_no, int param) {
		int type = rec_no/100;
		int no = rec_no%100;
		switch (type) {
		case 1:
			// Byte slots wrap with no clamping.
			this.byte_param[no] += (byte) param;
			break;
		case 2:
			// The early return also drops decreases to max MP for other characters.
			if (rec_no == P_MAX_MP) { //ＭＡＸＭＰはキャラID9002のみ上がる
				if (this.getParam(CHAR_ID) != Global.PT_KINE) {
					return;
				}
			}
			this.short_param[no] += (short) param;
			// HP and max HP cap at 9999 and every other short stat at 999; there is no lower
			// bound, so negative adds can go below zero.
			if (rec_no != P_MAX_HP && rec_no != P_HP) {
				if (this.short_param[no] > 999) {
					this.short_param[no] = 999;
				}
			}
			else {
				if (this.short_param[no] > 9999) {
					this.short_param[no] = 9999;
				}
			}
			//HPは最大HPまで
			if (rec_no == P_HP) {
				// Compared with the current max, so raising HP before max HP in one update
				// truncates it: max 50, HP 40, add 30 gives 50.
				if (this.short_param[no] > this.short_param[P_MAX_HP%100]) {
					this.short_param[no] = this.short_param[P_MAX_HP%100];
				}
			}
			else if (rec_no == P_MP) { //MPも最大MPまで
				if (this.short_param[no] > this.short_param[P_MAX_MP%100]) {
					this.short_param[no] = this.short_param[P_MAX_MP%100];
				}
			}
			break;
		case 4:
			this.int_param[no] += param;
			// Only EX is capped; the other int slots grow freely.
			if (rec_no == EX && this.int_param[no] > Global.EX_MAX) {
				this.int_param[no] = Global.EX_MAX;
			}
			break;
		}
		
	}
	
	/**
	 * Returns false only when HP or MP equals its maximum, meaning there is nothing to restore;
	 * any other code returns true.
	 */
	boolean isMax(int rec_no) {
		int no = rec_no%100;
		boolean ret = true;
		//HPが最大HPと同じならfalse
		if (rec_no == P_HP) {
			if (this.short_param[no] == this.short_param[P_MAX_HP%100]) {
				ret = false;
			}
		}
		else if (rec_no == P_MP) { //MPが最大MPと同じならfalse
			if (this.short_param[no] == this.short_param[P_MAX_MP%100]) {
				ret = false;
			}
		}
		return ret;
	}
	
	int countskill() {
		return this.skill.count();
	}
	
	public void addLv(int w_no, int rec_no, short[] add_v) {
		this.w[w_no].addLv(rec_no, add_v);
		// Only slot 0 feeds P_AP, read from that weapon's code 200 after the change.
		if (w_no == 0) {
			this.setParam(Player.P_AP, this.w[0].getParam(200));
		}
	}
	
	public Weapon getWeapon(int w_no) {
		return this.w[w_no];	
	}
	
	public void setWeapon(int w_no, short[] w_param) {
		this.w[w_no].setparam(w_param);
		if (w_no == 0) {
			this.setParam(Player.P_AP, this.w[0].getParam(200));
		}
	}
	
	/**
	 * Returns a new Weapon holding the slot's previous params, then loads setw into the existing
	 * slot object; P_AP is refreshed from slot 0 whatever w_no is.
	 */
	public Weapon setWeaponswap(int w_no, Weapon setw) {
		Weapon rt_w = new Weapon();
		rt_w.setparam(this.w[w_no]);
		
		this.w[w_no].setparam(setw);
		this.setParam(Player.P_AP, this.w[0].getParam(200));
		return rt_w;
	}
	
	/**
	 * @return	武器レベルが上がった場合true
	 */
	public boolean addWlv(LvData lvData) {
		// Each call adds one progress point to the slot-0 weapon type unless its level already
		// equals lvData.count(5). Entry [2] of the next level's row is the threshold: with
		// threshold 10 and progress 9, progress becomes 10, the level rises and progress drops to
		// 0. At most one level is gained per call.
		boolean ret = false;
		int w_type = this.w[0].getWtype();
		if (lvData.count((byte)5) != this.w_lv[w_type][1]) {
			short lv_ed_exp[] = lvData.getNumParam_key((byte)5, this.w_lv[w_type][1]+1, 1, 0);
			this.w_lv[w_type][0]++;
			if (this.w_lv[w_type][0] >= lv_ed_exp[2]) {
				ret = true;
				this.w_lv[w_type][1]++;
				this.w_lv[w_type][0] -= lv_ed_exp[2];
			}
		}
		return ret;
	}
	
	public int getWlv() {
		int w_type = this.w[0].getWtype();
		return this.w_lv[w_type][1];
	}
	
	public void setWlv(int w_type, short set_lv) {
		this.w_lv[w_type][1] = set_lv;
	}
	
	public int getWlv(int type) {
		return this.w_lv[type][1];
	}
	
	/**
	 * st_no 1 tests bit 1 (value 2) and st_no 2 tests bit 2 (value 4) of byte_param[2]; any other
	 * number returns false.
	 */
	public boolean getBtst(int st_no) {
		boolean ret = false;
		switch (st_no) {
		case 1:
			if ((((this.getParam(Player.STATE_BAD_ST)>>1)&1) == 1)) {
				ret = true;
			}
			break;
		case 2:
			if (((this.getParam(Player.STATE_BAD_ST)>>2)&1) == 1) {
				ret = true;
			}
			break;
		}
		return ret;
	}
	
	public void setBtst(int st_no, boolean reco) {
		// true clears the bit and false sets it. Each case checks the bit first, so repeated calls
		// cannot carry into neighbouring bits through addParam's plain byte addition.
		if (reco) {
			switch (st_no) {
			case 1:
				if (((this.getParam(Player.STATE_BAD_ST)>>1)&1) == 1) {
					this.addParam(Player.STATE_BAD_ST, -2);
				}
				break;
			case 2:
				if (((this.getParam(Player.STATE_BAD_ST)>>2)&1) == 1) {
					this.addParam(Player.STATE_BAD_ST, -4);
				}
				break;
			}
		}
		else {
			switch (st_no) {
			case 1:
				if (((this.getParam(Player.STATE_BAD_ST)>>1)&1) != 1) {
					this.addParam(Player.STATE_BAD_ST, 2);
				}
				break;
			case 2:
				if (((this.getParam(Player.STATE_BAD_ST)>>2)&1) != 1) {
					this.addParam(Player.STATE_BAD_ST, 4);
				}
				break;
			}
		}
	}
}
