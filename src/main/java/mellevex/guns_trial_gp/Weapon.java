/*
 * Holds one weapon's numeric stats in three fixed arrays (bytes, shorts and ints) and addresses
 * each stat by a code. The code's hundreds digit picks the array and the remainder picks the
 * index. setparam fills the stats from a master-data row or copies another weapon. toByte and
 * setByte write and read a fixed 30-byte record. addParam, addLv and reload change stats in place,
 * with clamps on the magazine and the skill gauge.
 */
package mellevex.guns_trial_gp;

public class Weapon {
	//cur_bullet / max_bullet
	
	public static final short W_MAG =100 ; //残り
	/**
	 * Code 100 is byte_param[0] and this code is byte_param[1]. addParam clamps the magazine
	 * against that slot.
	 */
	public static final short W_MAX_MAG =101 ; //最大
	public static final short W_CUS_MAG =105 ; //改造

	public static final short W_AP =200 ; //基本AP
	public static final short W_CUS_AP =103 ; //改造
	
	public static final short W_HIT =201 ;
	public static final short W_CUS_HIT =104 ;
	
	public static final short W_MAX_LV =202 ;//改造可能
	public static final short W_LV =203 ;//現在の改造バージョン
	public static final short W_CUS_LV =106 ;//改造バージョン

	public static final short W_TYPE =204 ;

	public static final short W_RELOAD =205 ;//リロードタイム
	public static final short W_EX =400 ;

	public static final short W_ID =206 ;// 武器ID

	public static final short W_HIT_EX = 107;
	public static final short W_HP_EX =108 ;
	public static final short W_BURE_EX =109 ;
	public static final short W_RELOAD_EX = 110;
	public static final short W_SKILL_GAGE=111 ;

	public static final short GUN1 =1 ;//拡散
	public static final short GUN2 =1 ;//直進
	public static final short GUN3 =5 ;//	曲射
	
	public static final short SKILL_UP_GUN1 =15 ;//拡散
	public static final short SKILL_UP_GUN2 =8 ;//直進
	public static final short SKILL_UP_GUN3 =5 ;//曲射

	

	/**
	 * Sizes of the int, byte and short arrays. One record serializes to 12 + 7*2 + 1*4 = 30 bytes.
	 */
	public static final short ISize =1 ;
	public static final short BSize =12 ;
	public static final short SSize =7 ;
	
	static final byte W_DMG = 10;
	
	byte[] byte_param = new byte[BSize]; 
	short[] short_param = new short[SSize];
	int[] int_param = new int[ISize];
	
	public Weapon() {
		init();
	}

	/**
	 * Master-data row: param[3] goes to W_AP, [7] to W_HIT, [10] to both magazine slots, [11] to
	 * both level slots, [12] to W_RELOAD and [0] to W_ID. The type is the id's hundreds digit,
	 * e.g. 1234 % 1000 / 100 = 2.
	 */
	void setparam(short[] param)
	{
		init();
		this.setParam(W_AP,param[3]);
		this.setParam(W_HIT,param[7]);
		this.setParam(W_MAX_MAG,param[10]);
		this.setParam(W_MAG,param[10]);
		this.setParam(W_MAX_LV,param[11]);
		this.setParam(W_LV,param[11]);
		int type = param[0] % 1000/100;
		this.setParam(W_TYPE,type);
		
		this.setParam(W_RELOAD, param[12]);
		this.setParam(W_ID, param[0]);
		this.setParam(W_EX, 0);
		
	}

	/**
	 * Copies values slot by slot, so the two weapons share no arrays afterwards.
	 */
	void setparam(Weapon w)
	{
		int i;
		for(i=0;i<BSize;i++)
		{
			this.byte_param[i] = w.byte_param[i];
		}
		for(i=0;i<SSize;i++)
		{
			this.short_param[i] = w.short_param[i];
		}
		for(i=0;i<ISize;i++)
		{
			this.int_param[i] = w.int_param[i];
		}
	}
	
	int countByte() {
		int size = 0;
		size += byte_param.length;
		size += short_param.length * 2;
		size += int_param.length * 4;
		
		return size;
	}

	

	/**
	 * Layout is the byte slots, then each short as 2 bytes and each int as 4 bytes via Utils.N2B.
	 * setByte reads the same order back.
	 */
	byte[] toByte() {
		int idx = 0;

		int size = countByte();
		byte[] data = new byte[size];

		System.arraycopy(byte_param, 0, data, idx, byte_param.length);
		idx += byte_param.length;

		for (int i = 0; i < short_param.length; i++) {

			byte[] tmp = Utils.N2B(short_param[i], 2);
			System.arraycopy(tmp, 0, data, idx, tmp.length);
			idx += tmp.length;
		}
		
		for (int i = 0; i < int_param.length; i++) {
			byte[] tmp = Utils.N2B(int_param[i], 4);
			System.arraycopy(tmp, 0, data, idx, tmp.length);
			idx += tmp.length;
		}
		return data;
	}


	/**
	 * data must hold 30 bytes from offset. The returned index points just past this record, so
	 * records can be read back to back.
	 */
	int setByte(byte[] data, int offset) {
		byte[] tmp2 = new byte[2];
		byte[] tmp4 = new byte[4];

		int idx = offset;

		System.arraycopy(data, idx, byte_param, 0, byte_param.length);
		idx += byte_param.length;
		int val;
		int i;
		for (  i = 0; i < short_param.length; i++) {
			System.arraycopy(data, idx, tmp2, 0, tmp2.length);
			idx += tmp2.length;
			val = Utils.B2N(tmp2, true);
			short_param[i] = (short) val;
		}

		for (  i = 0; i < int_param.length; i++) {
			System.arraycopy(data, idx, tmp4, 0, tmp4.length);
			idx += tmp4.length;
			val = Utils.B2N(tmp4, true);
			int_param[i] = val;
		}
		
			
		return idx;
	}
	
	/**
	 * A code whose hundreds digit is not 1, 2 or 4 yields 0. An index past the array throws.
	 */
	int getParam(int rec_no)
	{
		int val = 0;
		int type;
		int no;
		type = rec_no / 100;
		no = rec_no % 100;
		switch (type) {
		case 1:
			val = this.byte_param[no];
			break;
		case 2:
			val = this.short_param[no];
			break;
		case 4:
			val = this.int_param[no];
			break;
		}
		return val;
	}
	
	
	/**
	 * Values are narrowed by cast, so 300 stored in a byte slot becomes 44.
	 */
	void setParam(int rec_no,int param)
	{	
		
		int type;
		int no;
		type = rec_no / 100;
		no = rec_no % 100;
		switch (type) {
		case 1:
			this.byte_param[no] = (byte) param;
			break;
		case 2:
			this.short_param[no] = (short)param;
			break;
		case 4:
			this.int_param[no] = param;
			break;
		}
	}

	/**
	 * Byte slots add with wraparound before any clamp. The skill gauge is capped at 100, and the
	 * magazine is capped at byte_param[1], the W_MAX_MAG slot.
	 */
	void addParam(int rec_no,int param)
	{	
		
		int type;
		int no;
		type = rec_no / 100;
		no = rec_no % 100;
		switch (type) {
		case 1:
			this.byte_param[no] += (byte) param;
			if(rec_no == Weapon.W_SKILL_GAGE)
			{
				Utils.outprintln("SKILL_GAGE:"+this.byte_param[no]);
				if(this.byte_param[no] > 100)
				{
					this.byte_param[no] = 100;
				}
			}
			if(rec_no == Weapon.W_MAG)
			{
				Utils.outprintln("SKILL_GAGE:"+this.byte_param[no]);
				if(this.byte_param[1] < this.byte_param[no])
				{
					this.byte_param[no] = this.byte_param[1];
				}
			}
			break;
		case 2:
			this.short_param[no] += (short)param;
			break;
		case 4:
			this.int_param[no] += param;
			break;
		}
	}
	
	
	
/**
 * One upgrade step adds 1 to the matching counter and the per-step amount from param[17] to
 * param[20]. For W_LV, the level goes down and the max level goes up by the same amount.
 */
void addLv(int rec_no, short[] param)
{
	switch(rec_no)
	{
	case W_AP:
		addParam(W_CUS_AP, 1);
		addParam(W_AP, param[17]);
		break;
	case W_HIT:
		addParam(W_CUS_HIT, 1);
		addParam(W_HIT, param[18]);
		break;
	case W_LV:
		addParam(W_CUS_LV, 1);
		addParam(W_LV, -param[20]);
		addParam(W_MAX_LV, param[20]);
		break;
	case W_MAG:
		addParam(W_CUS_MAG, 1);
		// The maximum is raised before the magazine, so the clamp in addParam uses the new
		// maximum.
		addParam(W_MAX_MAG, param[19]);
		addParam(W_MAG, param[19]);
		break;
		
	}
}
	
	public  void init(){
		int i;
		for (  i = 0; i < BSize; i++) {
			this.byte_param[i] = 0;
		}
		
	
		for (  i = 0; i < SSize; i++) {
			this.short_param[i] = 0;
		}
	
		for (  i = 0; i < ISize; i++) {
			this.int_param[i] = 0;
		}
	}
	
	int getWtype()
	{
		return  (getParam(W_ID)%1000)/100; 
	}

	static int getWtype(int id)
	{
		return  (id%1000)/100; 
	}
	//不足している弾数
	public int getbul()
	{
		// Example: max 30 and current 25 give 5 missing rounds.
		return getParam(W_MAX_MAG)-getParam(W_MAG);
	}
	
	/**
	 * The switch has only a default, so this always returns -1.
	 */
	public int getWhittype() {
		switch(getWtype())
		{
		default:
			return -1;
		}
	}
	
	//リロードした弾数
	public int reload(int bul)
	{
		// Loads up to bul rounds and returns how many were used. With max 30 and current 25, bul
		// 10 loads 5 and returns 5, while bul 3 loads 3.
		int ret = 0;
		if(getbul() > 0)
		{
			if(bul >= getbul())
			{
				ret = getbul();
				addParam(W_MAG,ret);
			}
			else
			{
				addParam(W_MAG,bul);
				ret = bul;
			}
		}
		return ret;
	}
	
}
