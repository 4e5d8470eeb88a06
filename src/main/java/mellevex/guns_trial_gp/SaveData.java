/*
 * Persists and restores the game's progress through one lazily created shared instance that holds
 * every saved value in package-visible fields. saveGame writes two records through P_CrWrapper: a
 * small settings record in slot SC_POS_INIT and a larger progress record in slot SC_POS_GAME,
 * whose size is summed before any byte is written. loadGame reads both records back field by
 * field, so its read order and byte widths must match saveGame exactly, or every later field
 * shifts. init_data resets the fields for a new game, optionally keeping money, bullets, weapons
 * and some lists. The other methods manage item, spell and book lists by id category (id/1000),
 * character placement rows and the per-slot event state.
 */
package mellevex.guns_trial_gp;

/**
 * 
 * セーブデータクラス
 * 
 */
public final class SaveData {

	// 各状態
	static final int MODE_NORMAL = 0;
	static final byte STATE_NONE = 0;
	static final byte STATE_RECEIPT = 1;
	static final byte STATE_REQUESTED = 2;
	static final byte STATE_ACHIEVEMENT = 100;
	static final byte STATE_COMPLETION = 101;
	
	// 都市/ホルアクタMAX
	static final byte CITY_MAX = 6;
	static final byte DUNGEON_MAX = 25;
	static final byte OP_MAX = 25;
	
	// 追加パラメータ
	static long play_time;//プレイ時間
	static final byte ADD_ATK = 0;//攻撃力
	static final byte ADD_DEF = 1;//防御力
	static final byte ADD_SPD = 2;//敏捷性
	static final byte ADD_LUC = 3;//運
	static final byte ADD_HIT = 4;//命中率
	
	// 繁栄度
	static final byte RLD_MAX = 5;
	
	/**
	 * Single shared instance, created on the first getInstance call and returned by every later
	 * call.
	 */
	private static SaveData instance = null;
	
	static final int ITEM_INVALID = -1;
	static final int SC_POS[] = new int[]{
			1200,
	};
	// system position
	static final int SC_SYSTEM_SIZE = 1024;
	/**
	 * loadGame reads the progress record through a buffer of this many bytes, so every field
	 * saveGame writes has to fall within it.
	 */
	static final int SC_DATA_SIZE = 8000;
	// セーブデータ挿入位置
	static final int SC_POS_INIT = 0;//初期化
	/**
	 * Slot numbers passed to P_CrWrapper.save and load: slot 0 holds the settings record and slot
	 * 1 holds the progress record.
	 */
	static final int SC_POS_GAME = 1;//ゲーム進行データ
	
	// Max LIST
	public static final int ITEM_MAX = 60;//アイテム最大所有数
	public static final int ITEM_Ware_MAX = 250;
	public static final int MAGIC_MAX = 30;//魔法最大所有数
	
	// 変数
	public byte tr_pay;
	int mx,my;//座標
	int gclear;
	int quest_f;
	boolean http_error;
	boolean http_get;
	int auth;
	int snd_bgm;
	int snd_se;
	int light;
	int text;
	int vib;
	int bt_sp;
	byte re_flag;
	int save_init;
	int fame;
	int map_no;
	int map_type;
	int m_dg_no;
	int f_map_no;
	int f_map_id;
	int bt_num;
	int ctl_f;
	int go_do;
	public int dg_exit;
	int hint_no;//街での情報表示用
	int p_dir;
	int p_mv_sp;
	int p_money;
	byte p_walk;
	int bullet;
	boolean init;
	short obj_pos[][];
	int sq_sys[];
	short on_map_evt[][];
	int mq_evt_no[];
	int mqno;
	int sqno;
	int mqres;
	public byte deep_enc;
	byte[] li_i;
	byte[] li_e;
	byte[] li_w;
	int holl_num;
	int f_map_y;
	byte W_MAX = 5;
	final byte Q_MAX = 10;
	final int city_pack[] = {0, -1, -1, 3, 4};
	byte q_cl_f[];
	byte rld_point[];//各繁栄度ポイント
	
	//flag
	byte q_db_f[];
	/**
	 * Saved as 25 × 25 = 625 single bytes, row by row, and read back in the same order.
	 */
	byte takara_op_f[][] = new byte[DUNGEON_MAX][OP_MAX];//宝箱のオープンフラグ
	short evt_tk[][];
	short bg_pos[][];
	/**
	 * Each of the 15 rows is saved as 8 bytes. Column 0 is an active flag that clearHmPos tests
	 * for > 0. Columns 1 and 2 are signed one-byte coordinates. Columns 3 and 4 are compared with
	 * map_type and map_no. Column 5 is a signed two-byte id. The other columns take one unsigned
	 * byte.
	 */
	short hm_pos[][];//キャラクターの座標データ
	byte on_holl[];//ホルアクタへの到達フラグ
	short evt_pos[][];
	byte on_city[];
	byte map_fill[];
	short map_flag[][];
	
	//count
	byte rld_count[];//繁栄度カウンタ
	
	//list
	DataList magic;	//魔法リスト
	WeaponList w_list;
	OneList item;	//アイテムリスト
	OneList item_Ware;
	DataList item_val;
	DataList book;
	byte rld_flag[];
	short add_param[];
	
	/**
	 * Allocates every array with the fixed sizes that saveGame and loadGame use in their byte
	 * counts, so changing a size here changes the save layout. The rld_Gift, rld_lv and
	 * rld_op_flag fields are declared further down but are still set here.
	 */
	private SaveData(){
		//flag
		obj_pos = new short[10][6];
		bg_pos = new short[10][6];
		on_holl = new byte[DUNGEON_MAX];
		on_city = new byte[CITY_MAX];
		hm_pos = new short[15][7];	//キャラクターの座標情報

		evt_pos = new short[3][4];
		sq_sys = new int[2];
		q_cl_f = new byte[4];
		go_do = -1;
		q_db_f = new byte[Q_MAX*3+1];
		on_map_evt = new short[3][2];
		mq_type = new short[Q_MAX][];
		mq_val = new short[Q_MAX][][];
		mq_evt_no = new int[Q_MAX];
		dg_exit = -1;
		map_flag = new short[DUNGEON_MAX][10];
		map_fill = new byte[DUNGEON_MAX];
		evt_tk = new short[15][4];
		item = new OneList(ITEM_MAX, 1,false,false);
		item_Ware = new OneList(ITEM_Ware_MAX, 1,false,false);
		magic = new DataList(MAGIC_MAX, 1,false,false);
		magic.auto_sort_f = true;
		item_val = new DataList(MAGIC_MAX, 1,false,false);
		book = new DataList(20, 1,false,false);
		w_list = new WeaponList(W_MAX);
		
		li_i = new byte[200];
		li_e = new byte[200];
		li_w = new byte[100];
		
		//パラメータ用
		add_param = new short[16];
		
		//繁栄度の設定
		rld_flag = new byte[RLD_MAX];
		rld_point = new byte[RLD_MAX];
		rld_count = new byte[RLD_MAX];
		rld_op_flag = 0;
		rld_Gift = new byte[RLD_MAX][12];//各繁栄度での景品
		rld_lv = new byte[RLD_MAX];
	}
	/**
	 * @return セーブデータクラスのインスタンスを取得します
	 */
	public static SaveData getInstance(){
		// Not guarded against concurrent first calls; the instance is built on the first call and
		// reused after that.
		if (instance == null){
			instance = new SaveData();
		}
		return instance;
	}

	byte rld_Gift[][];//各繁栄度での景品
	byte rld_lv[];

	byte rld_op_flag;
	/**
	 * セーブ処理を行う
	 */
	public void saveGame(){
		// idx is reused three times: as the write offset for the settings record, then as the
		// running byte total for the progress record, then as the write offset again.
		int idx = 0;
		byte[] tmp = null;
		byte[] save_buff = null;
		
		Global g = Global.getInstance();
		// システムデータ保存
		int[] save_system = new int[]{
			1,								// 初期化(0:未セーブ,1:セーブ済み)
			auth,
			snd_bgm,
			snd_se,
			light,
			text,
			bt_sp,
			re_flag,
		};
		
		// ゲーム進行データ保存
		int[] save_list = new int[]{
				1,	// 初期化(0:未セーブ,1:セーブ済み)
				mqres,
				mqno,
				ctl_f,
				gclear,
				go_do,
				mq_evt_no[0],
				mq_evt_no[1],
				deep_enc,
				quest_f,
				sq_sys[0],
				sq_sys[1],
				p_dir,
				p_mv_sp,
				map_type,
				map_no,
				f_map_no,
				f_map_id,
				holl_num,
				sqno,
				p_walk,
		};
		
		// 2バイトで保存(残りの3つは空き)
		int[] save_list2 = new int[7];
		// Indexes 4 to 6 stay 0. They are still written as 2-byte fields, and loadGame skips those
		// 6 bytes.
		save_list2[0] = mx;
		save_list2[1] = my;
		save_list2[2] = hint_no;
		save_list2[3] = fame;
		System.out.println("my:" + my);
		
		int[] save_list4 = new int[]{
			p_money,
			bt_num,
			bullet,
		};

		// Each settings value is cut to one byte, so the record is 8 bytes: the saved flag, then
		// seven values. loadGame checks the first byte to decide whether any save exists.
		save_buff = new byte[save_system.length];
		for(int i = 0; i < save_system.length; i++) {
			// データ保存処理(INTをバイト配列へ変換)
			tmp = Utils.N2B(save_system[i], 1);
			System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
			idx += tmp.length;
		}
		P_CrWrapper.save(SC_POS_INIT, save_buff);

		// データサイズ取得
		idx = 0;
		// The progress buffer size is summed here. Each term must equal what the writing loops
		// below produce for that field, or an arraycopy runs past the end or leaves trailing
		// bytes. For example, 21 single bytes, then 7 × 2 bytes, then 3 × 4 bytes, then 8 bytes
		// for play_time, giving 55 bytes before the lists.
		idx += save_list.length;
		idx += save_list2.length*2;
		idx += save_list4.length*4;
		idx += 8;	//play_time
		idx += item.countBytes();
		idx += item_Ware.countBytes();
		idx += item_val.countBytes();
		idx += magic.countBytes();

		idx += w_list.countByte();

		// Each evt_tk and evt_pos row has 4 shorts of 2 bytes each: 15 × 8 = 120 bytes, then 3 × 8
		// = 24 bytes.
		idx += (4 * 2) * evt_tk.length;
		idx += (4 * 2) * evt_pos.length;
		idx += q_db_f.length;

		idx += Global.sq_db.param_tb.length;

		// Uses the length of row 0 for all rows; every row is 25 long because of the field
		// initializer.
		idx += takara_op_f.length*takara_op_f[0].length;	// 宝箱のオープンフラグ
		idx += on_holl.length;
		// 8 bytes per hm_pos row: six one-byte columns plus a two-byte column 5 (7 columns, 8
		// bytes).
		idx += hm_pos.length*8;										// キャラクターの座標データ
		idx += on_city.length;
		idx += obj_pos.length*6;
		// 3 bytes per on_map_evt row: 2 bytes for column 0 and 1 byte for column 1, which is why
		// the length of row 0 (2) is increased by 1.
		idx += on_map_evt.length*(on_map_evt[0].length+1)*1;
		idx += bg_pos.length*6;
		// The party and the lists report their own byte counts. These must match the length of
		// what their toByte and getBytes calls return below.
		idx += g.party.countByte();
		idx += li_i.length;
		idx += li_e.length;
		idx += li_w.length;
		idx += map_flag.length*map_flag[0].length*2;
		
		idx += map_fill.length;
		idx += add_param.length*2;
		//繁栄度
		idx += rld_point.length;//繁栄ポイント
		idx += rld_count.length;
		idx += rld_flag.length;

		idx ++ ;//rld_op_flag
		idx += rld_lv.length;
		
		idx += rld_Gift.length*rld_Gift[0].length;
		
		// Sized exactly. Any mismatch with the writes that follow shows up as an index error or as
		// unwritten bytes at the end.
		save_buff = new byte[idx];
		
		// セーブ
		idx = 0;
		// Write order from here on is the layout that loadGame follows: settings-like counters,
		// 2-byte values, 4-byte values, play_time, lists, then the flag arrays.
		for(int i = 0; i < save_list.length; i++) {
			// データ保存処理(INTをバイト配列へ変換)
			tmp = Utils.N2B(save_list[i], 1);
			System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
			idx += tmp.length;
		}
		for(int i = 0; i < save_list2.length; i++) {
			// データ保存処理(INTをバイト配列へ変換)
			tmp = Utils.N2B(save_list2[i], 2);
			System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
			idx += tmp.length;
		}
		for(int i = 0; i < save_list4.length; i++) {
			// データ保存処理(INTをバイト配列へ変換)
			tmp = Utils.N2B(save_list4[i], 4);
			System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
			idx += tmp.length;
		}
		tmp = new byte[8];
		//LongをByte変換
		for(int i = 0; i < tmp.length; i++) {
			// Big-endian: byte i takes bits (7-i)*8 and up. For example, play_time 0x0102 gives
			// tmp[6]=1 and tmp[7]=2, with the other bytes 0.
			tmp[i] = (byte)((play_time>>(tmp.length-i-1)*8)&0xff);
		}
		System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
		idx += tmp.length;
		
		// Each list serializes itself. loadGame reads them back in the same order: item,
		// item_Ware, item_val, magic, weapons.
		tmp = item.getBytes();
		System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
		idx += tmp.length;
		tmp = item_Ware.getBytes();
		System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
		idx += tmp.length;
		tmp = item_val.getBytes();
		System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
		idx += tmp.length;
		tmp = magic.getBytes();
		System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
		idx += tmp.length;
		tmp = w_list.toByte();
		System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
		idx += tmp.length;
		
		// データ保存処理(SHORTをバイト配列へ変換)
		for(int i = 0; i < evt_tk.length; i++) {
			for(int j = 0; j < evt_tk[i].length; j++) {
				tmp = Utils.N2B(evt_tk[i][j], 2);
				System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
				idx += tmp.length;
			}
		}
		for(int i = 0; i < evt_pos.length; i++) {
			for(int j = 0; j < evt_pos[i].length; j++) {
				tmp = Utils.N2B(evt_pos[i][j], 2);
				System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
				idx += tmp.length;
			}
		}
		for(int i = 0; i < q_db_f.length; i++) {
			save_buff[idx++] = q_db_f[i];
		}

		tmp = Global.sq_db.getBytes();
		System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
		idx += tmp.length;
		
		for(int i = 0; i < takara_op_f.length; i++) {
			for(int j = 0; j < takara_op_f[i].length; j++) {
				tmp = Utils.N2B(takara_op_f[i][j], 1);
				System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
				idx += tmp.length;
			}
		}
		
		System.arraycopy(on_holl, 0, save_buff, idx, on_holl.length);
		idx += on_holl.length;

		// Columns 1 and 2 and the final else branch both store the low byte; they are kept apart
		// because loadGame reads columns 1 and 2 as signed and the rest as unsigned. Only column 5
		// gets two bytes.
		for(int i = 0; i < hm_pos.length; i++) {
			for(int j = 0; j < hm_pos[i].length; j++) {
				if(j == 1 || j == 2){
					save_buff[idx++] = (byte) hm_pos[i][j];
				}else
				if(j == 5){
					tmp = Utils.N2B(hm_pos[i][j], 2);
					System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
					idx += tmp.length;
				}else{
					save_buff[idx++] = (byte) hm_pos[i][j];
				}
			}
		}
		System.arraycopy(on_city, 0, save_buff, idx, on_city.length);
		idx += on_city.length;
		for(int i = 0; i < obj_pos.length; i++) {
			for(int j = 0; j < obj_pos[i].length; j++) {
				save_buff[idx++] = (byte) obj_pos[i][j];
			}
		}
		// Column 0 is written with 2 bytes and read back signed, so the -1 that init_data stores
		// survives. Column 1 gets 1 byte.
		for(int i = 0; i < on_map_evt.length; i++) {
			tmp = Utils.N2B(on_map_evt[i][0], 2);
			System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
			idx += tmp.length;
			tmp = Utils.N2B(on_map_evt[i][1], 1);
			System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
			idx += tmp.length;
		}
		
		for(int i = 0; i < bg_pos.length; i++) {
			for(int j = 0; j < bg_pos[i].length; j++) {
				save_buff[idx++] = (byte) bg_pos[i][j];
			}
		}
		
		// パーティ情報の保存
		tmp = g.party.toByte();
		Utils.outprintln("tmp="  +tmp.length);
		Utils.outprintln("save_buff="  +save_buff.length);
		Utils.outprintln("no="  +idx);
		// The party bytes sit between bg_pos and li_i. loadGame relies on party.setByte returning
		// the offset just past them.
		System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
		idx += tmp.length;
		
		for(int i = 0; i < li_i.length; i++) {
			save_buff[idx++] = li_i[i];
		}
		for(int i = 0; i < li_e.length; i++) {
			save_buff[idx++] = li_e[i];
		}
		for(int i = 0; i < li_w.length; i++) {
			save_buff[idx++] = li_w[i];
		}
		for(int i = 0; i < map_flag.length; i++) {
			for(int j = 0; j < map_flag[i].length; j++) {
				tmp = Utils.N2B(map_flag[i][j],2);
				System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
				idx += tmp.length;				}
		}
		
		for(int i = 0; i < map_fill.length; i++) {
			save_buff[idx++] = map_fill[i];
		}
		for(int i = 0; i < add_param.length; i++) {
			tmp = Utils.N2B(add_param[i],2);
			System.arraycopy(tmp, 0, save_buff, idx, tmp.length);
			idx += tmp.length;				}
		
		//繁栄度
		for(int i = 0; i < rld_point.length; i++) {
			save_buff[idx++] = rld_point[i];//繁栄ポイント
		}
		for(int i = 0; i < rld_count.length; i++) {
			save_buff[idx++] = rld_count[i];
		}
		for(int i = 0; i < rld_flag.length; i++) {
			save_buff[idx++] = rld_flag[i];
		}
		// A single byte between rld_flag and rld_Gift. The size sum counts it separately with
		// idx++.
		save_buff[idx++] = rld_op_flag;
		
		// Gifts are written before rld_lv. loadGame reads them in this order, even though the size
		// sum lists rld_lv first, which does not affect the total.
		for(int i = 0; i < rld_Gift.length; i++) {
			for(int j = 0; j < rld_Gift[i].length; j++) {
				save_buff[idx++] = rld_Gift[i][j];
			}
		}
		for(int i = 0; i < rld_lv.length; i++) {
			save_buff[idx++] = rld_lv[i];
		}
		
		// The whole progress record is handed over in one call after the buffer is fully written.
		P_CrWrapper.save(SC_POS_GAME, save_buff);
	}

	/**
	 * ロード処理を行う
	 * @param sort ロード種別(-1 = システムデータのみ)
	 */public void loadGame(int sort){
		// Mirrors saveGame. The settings record is always read; the progress record is read only
		// when a save exists and sort is not -1.
		byte data_save[];// セーブデータ格納用
		byte[] tmp = new byte[1];// データ取得用
		byte[] tmp2 = new byte[2];// データ取得用
		byte[] tmp4 = new byte[4];// データ取得用
		byte[] tmp8 = new byte[8];// データ取得用
		int idx = 0;
		Global g = Global.getInstance();
		
		Utils.outprintln("loadGame[start]=" );
		
		// A fixed 1024-byte read. The first byte is the saved flag written as 1 by saveGame; 0
		// means nothing was ever saved.
		data_save = P_CrWrapper.load(SC_POS_INIT, SC_SYSTEM_SIZE);
		// セーブ初期化判定処理
		System.arraycopy(data_save, idx, tmp, 0, tmp.length);
		idx += tmp.length;
		save_init = Utils.B2N(tmp,false);
		// On a saved record, auth through re_flag are read as signed bytes, except text, which
		// goes through B2N unsigned.
		if(save_init > 0){
			auth = data_save[idx++];
			snd_bgm = data_save[idx++];
			snd_se = data_save[idx++];
			light = data_save[idx++];
			System.arraycopy(data_save, idx, tmp, 0, tmp.length);
			idx += tmp.length;
			text = Utils.B2N(tmp,false);
						
			bt_sp = data_save[idx++];
			re_flag = data_save[idx++];
			
			// With sort == -1 only the settings are restored, and the progress fields keep
			// whatever values they held.
			if (sort == -1){return;}
			data_save = P_CrWrapper.load(SC_POS_GAME, SC_DATA_SIZE);
			// Starts at 1 to skip the saved flag at the head of the progress record.
			idx = 1;
			mqres = data_save[idx++];
			mqno = data_save[idx++];
			ctl_f = data_save[idx++];
			gclear = data_save[idx++];

			go_do = data_save[idx++];
			
			System.arraycopy(data_save, idx, tmp, 0, tmp.length);
			idx += tmp.length;
			mq_evt_no[0] = Utils.B2N(tmp,false);
			
			System.arraycopy(data_save, idx, tmp, 0, tmp.length);
			idx += tmp.length;
			mq_evt_no[1] = Utils.B2N(tmp,false);
			// The slot index was stored as one byte. A read-back value of 255 is turned into -1,
			// the "no event" value that init_data and unloadMQSt assign.
			if(mq_evt_no[1] == 255){
				mq_evt_no[1] = -1;
			}
			deep_enc = data_save[idx++];
			quest_f = data_save[idx++];
			sq_sys[0] = data_save[idx++];
			sq_sys[1] = data_save[idx++];
			p_dir = data_save[idx++];
			p_mv_sp = data_save[idx++];
			map_type = data_save[idx++];
			map_no = data_save[idx++];
			f_map_no = data_save[idx++];
			f_map_id = data_save[idx++];

			System.arraycopy(data_save, idx, tmp, 0, tmp.length);
			idx += tmp.length;
			holl_num = Utils.B2N(tmp,false);
			
			sqno = data_save[idx++];
			p_walk = data_save[idx++];
			
			System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
			idx += tmp2.length;
			mx = Utils.B2N(tmp2, true);

			System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
			idx += tmp2.length;
			my = Utils.B2N(tmp2, true);
			System.out.println("my:" + my);
			
			System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
			idx += tmp2.length;
			hint_no = Utils.B2N(tmp2,false);
			
			System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
			idx += tmp2.length;
			fame = Utils.B2N(tmp2,false);
			
			// Skips the three unused 2-byte fields (indexes 4 to 6 of save_list2).
			idx += 3*2;//空き領域は読み飛ばし

			
			System.arraycopy(data_save, idx, tmp4,0,tmp4.length);
			idx += tmp4.length;
			p_money = Utils.B2N(tmp4,false);
			
			System.arraycopy(data_save, idx, tmp4,0,tmp4.length);
			idx += tmp4.length;
			bt_num = Utils.B2N(tmp4,false);
			
			System.arraycopy(data_save, idx, tmp4,0,tmp4.length);
			idx += tmp4.length;
			bullet = Utils.B2N(tmp4,false);
			
			//play_time
			System.arraycopy(data_save, idx, tmp8, 0, tmp8.length);
			idx += tmp8.length;
			// Rebuilds the 8-byte big-endian value. Each byte is masked with 0xff before shifting
			// so sign extension does not set the high bits.
			play_time = 0;
			for(int i = 0; i < tmp8.length; ++i) {
				play_time |= (long)(tmp8[i]&0xff) << (tmp8.length-1-i)*8;
			}
			
			//item
			idx += item.setBytes(data_save, idx);
			//item_Ware
			idx += item_Ware.setBytes(data_save, idx);
			//item_val
			idx += item_val.setBytes(data_save, idx);

			idx += magic.setBytes(data_save, idx);
			// Unlike the setBytes calls above, which return the number of bytes consumed and are
			// added to idx, setByte returns the new absolute offset and is assigned directly.
			idx = w_list.setByte(data_save, idx);

			//evt_tk
			for(int i = 0; i < evt_tk.length; i++) {
				for(int j = 0; j < evt_tk[i].length; j++) {
					System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
					idx += tmp2.length;
					evt_tk[i][j] = (short)Utils.B2N(tmp2,false);
				}
			}
			//evt_pos
			for(int i = 0; i < evt_pos.length; i++) {
				for(int j = 0; j < evt_pos[i].length; j++) {
					System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
					idx += tmp2.length;
					evt_pos[i][j] = (short)Utils.B2N(tmp2,false);
				}
			}
			for(int i = 0; i < q_db_f.length; i++) {
				q_db_f[i] = data_save[idx++];
			}

			// Consumes exactly the bytes written by Global.sq_db.getBytes, whose length saveGame
			// counted as param_tb.length.
			idx += Global.sq_db.setBytes(data_save, idx);

			for(int i = 0; i < takara_op_f.length; i++) {
				for(int j = 0; j < takara_op_f[i].length; j++) {
					takara_op_f[i][j] = data_save[idx++];					//宝箱
				}
			}
			
			System.arraycopy(data_save, idx, on_holl, 0, on_holl.length);
			idx += on_holl.length;
			// Column widths and signedness follow the save loop: columns 1 and 2 are signed 1
			// byte, column 5 is signed 2 bytes, and the rest are unsigned 1 byte.
			for(int i = 0; i < hm_pos.length; i++) {
				for(int j = 0; j < hm_pos[i].length; j++) {
					if(j == 1 || j == 2){
						// 座標は符号付き1バイト
						tmp[0] = data_save[idx++];
						hm_pos[i][j] = (short) Utils.B2N(tmp, true);
					}else
					if(j == 5){
						System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
						idx += tmp2.length;
						hm_pos[i][j] = (short) Utils.B2N(tmp2, true);
						Utils.outprintln("hm_id:[" + i + "]" + hm_pos[i][j], this);

					}else{
						tmp[0] = data_save[idx++];
						hm_pos[i][j] = (short)Utils.B2N(tmp,false);
					}
				}
			}
			System.arraycopy(data_save, idx, on_city, 0, on_city.length);
			idx += on_city.length;

			for(int i = 0; i < obj_pos.length; i++) {
				for(int j = 0; j < obj_pos[i].length; j++) {
					tmp[0] = data_save[idx++];					
					obj_pos[i][j] = (short)Utils.B2N(tmp,false);
				}
			}
			
			for(int i = 0; i < on_map_evt.length; i++) {
				System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
				idx += tmp2.length;
				on_map_evt[i][0] =  (short)Utils.B2N(tmp2,true);

				System.arraycopy(data_save, idx, tmp, 0, tmp.length);
				idx += tmp.length;
				on_map_evt[i][1] = (short)Utils.B2N(tmp,false);
			}
			for(int i = 0; i < bg_pos.length; i++) {
				for(int j = 0; j < bg_pos[i].length; j++) {
					tmp[0] = data_save[idx++];					
					bg_pos[i][j] = (short)Utils.B2N(tmp,false);
				}
			}

			// パーティ情報の復元
			Utils.outprintln("load_buff="  +data_save.length + "/no=" + idx);
			// Returns the offset after the party bytes. loadBtst runs right after the party is
			// restored.
			idx = g.party.setByte(data_save, idx);
			g.loadBtst();
			
			for(int i = 0; i < li_i.length; i++) {
				li_i[i] = data_save[idx++];
			}
			for(int i = 0; i < li_e.length; i++) {
				li_e[i] = data_save[idx++];
			}
			for(int i = 0; i < li_w.length; i++) {
				li_w[i] = data_save[idx++];
			}
			for(int i = 0; i < map_flag.length; i++) {
				for(int j = 0; j < map_flag[i].length; j++) {
					System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
					idx += tmp2.length;
					map_flag[i][j] = (short)Utils.B2N(tmp2,true);
				}
			}
			
			for(int i = 0; i < map_fill.length; i++) {
				map_fill[i] = data_save[idx++];
			}
			for(int i = 0; i < add_param.length; i++) {
				System.arraycopy(data_save, idx, tmp2, 0, tmp2.length);
				idx += tmp2.length;
				add_param[i] = (short)Utils.B2N(tmp2,true);
			}
			//繁栄度
			for(int i = 0; i < rld_point.length; i++) {
				rld_point[i] = data_save[idx++];//繁栄ポイント
			}
			for(int i = 0; i < rld_count.length; i++) {
				rld_count[i] = data_save[idx++];
			}
			for(int i = 0; i < rld_flag.length; i++) {
				rld_flag[i] = data_save[idx++];
			}
			rld_op_flag = data_save[idx++];
			
			for(int i = 0; i < rld_Gift.length; i++) {
				for(int j = 0; j < rld_Gift[i].length; j++) {
					rld_Gift[i][j] = data_save[idx++];
				}
			}
			for(int i = 0; i < rld_lv.length; i++) {
				rld_lv[i] = data_save[idx++];
			}
			
			Utils.outprintln("/no="  +idx);
		}else{
			// No save exists yet: only the sound and text settings get defaults, and every other
			// field keeps its current value.
			snd_bgm = 2;
			snd_se = 2;
			text = 2;
		}
		Utils.outprintln("loadGame[end]=" );
		
	}
	/**
	 * ゲーム初期化処理を行う
	 * @param hikitsugi 引き継ぎを行うかを指定する
	 */
	void init_data(boolean hikitsugi){
		// 変数初期化
		Global g = Global.getInstance();
		int i;
		int j;
		// The boolean keeps p_money, bullet, w_list, li_e, li_w and the three members' weapons and
		// weapon levels when true. Everything else is reset either way.
		deep_enc = 0;

		snd_bgm = 2;
		snd_se = 2;
		text = 2;
		ctl_f = 0;
		light = 1;
		hint_no = 200;
		bt_sp = 1;
		re_flag = 1;
		go_do = -1;
		
		mq_evt_no[0] = 0;
		mq_evt_no[1] = -1;
		
		if(!hikitsugi){
			p_money = 500;
			bullet = 50;
		}
		holl_num = 0;
		

		fame = 0;
		quest_f = 1;
		
		sq_sys[0] = 0;
		sq_sys[1] = 0;
		
		p_dir = 1;		//向き
		p_mv_sp = 12;
		// The encounter step count comes from Global.setenc rather than a constant.
		p_walk = g.setenc();	//エンカウント歩数
		mqno = 1;
		
		sqno = -1;

		Global.sq_db.reset();
		
		// Slot 1 is emptied (index -1, no data). Slot 0 was just set to index 0, but its event
		// data is left as it was.
		unloadMQSt(1);
		
		// アイテムデータ初期化
		item.clear();
		item_Ware.clear();
		item_val.clear();
		magic.clear();
		
		// clear is followed by a fresh WeaponList, so the list is both emptied and replaced.
		if(!hikitsugi){
			w_list.clear();
			w_list = new WeaponList(W_MAX);
		}
		
		for(i = 0; i < on_city.length; i++) {
			on_city[i] = 0;
		}
		for(i = 0; i < on_map_evt.length; i++) {
			on_map_evt[i][0] = -1;
		}

		for(i = 0; i < q_db_f.length; i++) {
			q_db_f[i] = 0;
		}
		
		for(i = 0; i < takara_op_f.length; i++) {
			for(j = 0; j < takara_op_f[i].length; j++) {
				takara_op_f[i][j] = 0;//宝箱
			}
		}
		
		for(i = 0; i < evt_tk.length; i++) {
			evt_tk[i][0] = 0;
		}
		for(i = 0; i < evt_pos.length; i++) {
			evt_pos[i][0] = 0;
		}
		
		for(i = 0; i < bg_pos.length; i++) {
			bg_pos[i][0] = 0;
		}
		
		for(i = 0; i < on_holl.length; i++) {
			on_holl[i] = 0;
		}
		for(i = 0; i < hm_pos.length; i++) {
			hm_pos[i][0] = 0;
		}
		for(i = 0; i < obj_pos.length; i++) {
			for(j = 0; j < obj_pos[i].length; j++) {
				obj_pos[i][j] = 0;
			}
		}
		
		// Replaced with new zeroed arrays instead of cleared. Code that kept a reference to the
		// old arrays no longer sees these values.
		map_flag = new short[DUNGEON_MAX][10];
		map_fill = new byte[DUNGEON_MAX];
		
		play_time = 0;
		
		// 引き継ぐ武器と武器レベルを退避
		Weapon[][] hikiwep = new Weapon[3][2];
		short[][][] hikiwlv = new short[3][4][2];
		// The weapons and levels are copied out before g.party is replaced by a new Party below,
		// because that replacement drops the old party's data.
		if(hikitsugi){
			hikiwep[0][0] = g.party.getWeapon(0, 0);
			hikiwep[0][1] = g.party.getWeapon(0, 1);
			hikiwep[1][0] = g.party.getWeapon(1, 0);
			hikiwep[1][1] = g.party.getWeapon(1, 1);
			hikiwep[2][0] = g.party.getWeapon(2, 0);
			hikiwep[2][1] = g.party.getWeapon(2, 1);
			hikiwlv[0] = g.party.getWlv_hiki(0);
			hikiwlv[1] = g.party.getWlv_hiki(1);
			hikiwlv[2] = g.party.getWlv_hiki(2);
		}
		
		// パーティ初期化
		g.party = new Party(Global.MEMBER_MAX, Global.BATTLE_MAX);
		g.party.registMember(Global.PT_ZYUGO);
		g.party.registMember(Global.PT_KINE);
		g.party.registMember(Global.PT_BYIA);
		g.party.addMember(Global.PT_ZYUGO, 1);
		g.party.addMember(Global.PT_KINE, 2);
		g.party.addMember(Global.PT_BYIA, 2);
		// Restores the stashed weapons into the rebuilt party. Without the carry-over, every
		// member gets weapon 5000 in slot 0.
		if(hikitsugi){
			g.party.setWeapon(0, 0, hikiwep[0][0]);
			g.party.setWeapon(0, 1, hikiwep[0][1]);
			g.party.setWeapon(1, 0, hikiwep[1][0]);
			g.party.setWeapon(1, 1, hikiwep[1][1]);
			g.party.setWeapon(2, 0, hikiwep[2][0]);
			g.party.setWeapon(2, 1, hikiwep[2][1]);
			g.party.setWlv_hiki(0, hikiwlv[0]);
			g.party.setWlv_hiki(1, hikiwlv[1]);
			g.party.setWlv_hiki(2, hikiwlv[2]);
		}else{
			g.party.setWeapon(0, 0, 5000);
			g.party.setWeapon(1, 0, 5000);
			g.party.setWeapon(2, 0, 5000);
		}
		
		// 初期装備と初期アイテム
		item.add(6000, 1);
		g.party.equip_on(0, 6000);
		item.add(6000, 1);
		g.party.equip_on(1, 6000);
		item.add(6000, 1);
		g.party.equip_on(2, 6000);
		// Goes through addItem, so 2002 (category 2) also marks li_i at its master-data number.
		// The item.add(2000, 4) below skips that marking.
		addItem(4000);
		addItem(2002);
		addItem(2002);
		addItem(2002);
		addItem(2002);
		addItem(2002);
		addItem(2002);
		item.add(2000, 4);
		
		gclear = 0;
		// Sets the first two quest flags. q_db_f holds Q_MAX*3+1 = 31 bytes.
		q_db_f[0] = 101;
		q_db_f[1] = 1;
		bt_num = 0;
		for(i = 0; i < on_city.length; i++) {
			on_city[i] = 0;
		}
		on_city[0] = 1;
		for(i = 0; i < on_holl.length; i++) {
			on_holl[i] = 0;
		}
		for(i = 0; i < li_i.length; i++) {
			li_i[i] = 0;
		}
		if(!hikitsugi){
			for(i = 0; i < li_e.length; i++) {
				li_e[i] = 0;
			}
			for(i = 0; i < li_w.length; i++) {
				li_w[i] = 0;
			}
		}
		// After the arrays are cleared, the first entries of li_w and on_holl are set to 1 even
		// when the carry-over keeps the rest of li_w.
		li_w[0] = 1;
		on_holl[0] = 1;
		
		//繁栄度
		for(i = 0; i < rld_count.length; i++) {
			rld_count[i] = 0;
		}
		for(i = 0; i < rld_point.length; i++) {
			rld_point[i] = 0;
		}
		for(i = 0; i < rld_flag.length; i++) {
			rld_flag[i] = 0;
		}
		for(i = 0; i < rld_lv.length; i++) {
			rld_lv[i] = 0;
		}
		for(i = 0; i < rld_Gift.length; i++) {
			for(j = 0; j < rld_Gift[i].length; j++) {
				rld_Gift[i][j] = 0;
			}
		}
		rld_op_flag = 0;
	}

	//アイテム関係
	boolean addItem(int id){
		// The category is id/1000. For example, 1005 goes to item_val, 2002 to item (and sets
		// li_i[getNo]), 3xxx to book, 4000 to magic, 6000 to item. Any other category, such as
		// 5xxx, adds nothing and returns false.
		int Gl_Sort = id/1000;
		boolean ret = false;
		MasterData md = MasterData.getInstance();
		switch(Gl_Sort){
		case 1:
			ret = item_val.add(id,1);
			break;
		case 2:
			ret = item.add(id, 1);
			Utils.outprintln("no:" + md.getNo(id));
			md.getNumParam(id);
			li_i[md.getNo(id)] = 1;
			break;
		case 3:
			ret = book.add(id, 1);
			break;
		case 4:
			ret = magic.add(id, 1);
			break;
		case 6:
			ret = item.add(id, 1);
			break;
		}
		return ret;
	}
	
	/**
	 * Undoes addItem by category. item_val, book and magic are decremented with add(id, -1), while
	 * categories 2 and 6 use item.del. The li_i mark set by addItem is left unchanged.
	 */
	boolean delItem(int id){
		int Gl_Sort = id/1000;
		boolean ret = false;
		MasterData.getInstance();
		switch(Gl_Sort){
		case 1:
			ret = item_val.add(id,-1);
			break;
		case 2:
		case 6:
			ret = item.del(id);
			break;
		case 3:
			ret = book.add(id, -1);
			break;
		case 4:
			ret = magic.add(id, -1);
			break;
		}
		return ret;
	}
	
	/**
	 * 次のレベルまでの経験値の計算
	 * @param lv レベル
	 * @param id ID
	 * @return 常にnull
	 */
	public int[] getNextLvEx(int lv, int id){
		// Returns null for any level and id, so callers must handle a null result.
		return null;
	}
	
	/**
	 * クエストのダウンロード番号を取得する
	 * @return 常に-1
	 */
	int getQuestDlNo(){
		return -1;
	}
	
	/**
	 * クエストのダウンロードを行う
	 * @param path パス
	 * @return 常にtrue
	 */
	boolean dlQuest(String path){
		return true;
	}

	//マップリスト用
	void clearHmPos(int map_type,int map_no,int hid){
		// Clears only the first active row (column 0 > 0) whose map type, map number and id
		// (column 5) all match. Its coordinates are moved to -20,-20. Rows with no match are left
		// as they are.
		for(int i=0;i<hm_pos.length;i++)
		{
			if(hm_pos[i][0] <= 0) continue;
			if((hm_pos[i][3] == map_type)&&(hm_pos[i][4] == map_no)){
				if(hm_pos[i][5] == hid){
					hm_pos[i][0] = 0;
					hm_pos[i][1] = -20;
					hm_pos[i][2] = -20;
					break;
				}
			}
		}
	}
	/**
	 * Clears hm_pos row no and the first three columns of evt_tk row no. Both arrays have 15 rows,
	 * so the same index fits both.
	 */
	void clearHmPos(int no){
		hm_pos[no][0] = 0;
		hm_pos[no][1] = -20;
		hm_pos[no][2] = -20;
		evt_tk[no][0] = 0;
		evt_tk[no][1] = 0;
		evt_tk[no][2] = 0;
	}
	/**
	 * イベントステート からイベントを開放
	 * @param slot スロット
	 */
	public void unloadMQSt(int slot){
		// -1 makes isComplateMQSt report the slot as finished. The slot's type and value arrays
		// are dropped.
		mq_evt_no[slot] = -1;
		mq_type[slot] = null;
		mq_val[slot] = null;
	}
		
	short mq_type[][];
	short mq_val[][][];
	/**
	 * イベントステート から復旧
	 * @param id ID
	 * @param data データ
	 * @param slot スロット
	 */
	public void loadMQSt(int id, byte[] data, int slot){
		// Layout: a 2-byte count, then 10 bytes per entry: 1 unsigned type byte, four 2-byte
		// values and 1 skipped byte. For example, a count of 2 reads 2 + 20 = 22 bytes.
		int i = 0;
		int idx = 0;
		byte[] stmp2 = new byte[2];
		
		try{
			stmp2[0] = data[idx++];
			stmp2[1] = data[idx++];
			int num = (short)Utils.B2N(stmp2,false);
			
			mq_type[slot] = new short[num];
			mq_val[slot] = new short[num][4];
			Utils.outprintln("QuestState::load::Start num=" + num + "/id=" + id + "/data=" + data.length);
			
			for(i = 0; i < num; ++i) {
				mq_type[slot][i] = (short)(data[idx++] & 0xFF);
				
				stmp2[0] = data[idx++];
				stmp2[1] = data[idx++];
				mq_val[slot][i][0] = (short)Utils.B2N(stmp2,false);
				
				stmp2[0] = data[idx++];
				stmp2[1] = data[idx++];
				mq_val[slot][i][1] = (short)Utils.B2N(stmp2,false);
				
				stmp2[0] = data[idx++];
				stmp2[1] = data[idx++];
				mq_val[slot][i][2] = (short)Utils.B2N(stmp2,false);
				
				stmp2[0] = data[idx++];
				stmp2[1] = data[idx++];
				mq_val[slot][i][3] = (short)Utils.B2N(stmp2,false);
				// The tenth byte of each entry is not used.
				idx++;
			}
	
		}catch(Exception e){
			// A short or malformed array ends the loop with an exception that is only logged. The
			// slot keeps arrays sized for num, with the entries from i onward left at 0.
			Utils.outprintln("QuestState::load::Error=" + i + "/" + e.toString());
		}
	}
	/**
	 * 次のイベントへ移す
	 * @return true=終了 false=まだ残っている
	 */
	public boolean nextEventMQSt(int slot){
		// The index is increased before the check, so the return value tells whether the step
		// moved past the last entry. From -1 the index becomes 0.
		++mq_evt_no[slot];
		return isComplateMQSt(slot);
	}
	public boolean isComplateMQSt(int slot){
		// Finished when the index is -1, when no data is loaded for the slot, or when the index is
		// at or past the number of entries.
		return ((mq_evt_no[slot] == -1) || ((mq_type[slot] == null) || (mq_type[slot].length <= mq_evt_no[slot])));
	}

	public byte getop_f(int mapidx,int mapno, int opno){
		// mapidx is ignored; the flag is looked up by map number and box number only. setop_f
		// below does the same and keeps only the low byte of val.
		return takara_op_f[mapno][opno];
	}
	public void setop_f(int mapidx,int mapno, int opno,int val){
		takara_op_f[mapno][opno] = (byte)val;
	}
	public void addbt(){
		// The battle count stops increasing at 9999999.
		if(bt_num < 9999999){
			bt_num++;
		}
	}	
	//アイテム確認
	public int searchitem(int id){
		// Returns -1 for categories with no list, such as 5. Otherwise it returns the list's own
		// search result.
		int sort=id/1000;
		int ret = -1;
		switch(sort){
		case	1:
			ret = item_val.search(id);
			break;
		case	2:
		case	6:
			ret = item.search(id);
			break;
		case	3:
			ret = book.search(id);
			break;
		case	4:
			ret= magic.search(id);
			break;
		}
		return ret;
	}
	public void addWeapon(int id){
		w_list.add(id);
	}
	
	/**
	 * Category 1 returns 1 if the id is in item_val and -1 if it is not. Categories 2 and 6 return
	 * item.countId. Any other category returns -1.
	 */
	public int countId(short id){
		int ret = -1;
		int sort=id/1000;
		switch(sort){
		case	1:
			int idx = item_val.search(id);
			if(idx != -1){
				ret = 1;
			}
			break;
		case	2:
		case	6:
			ret = item.countId(id);
			break;
		}
		return ret;		// 結果を返す
	}
}
