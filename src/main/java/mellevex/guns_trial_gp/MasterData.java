/*
 * Keeps one lazily created instance holding an array of ItemDB tables, one per record type, filled
 * by load from byte files read through P_CrWrapper. initdb must run first to size the array; type
 * numbers then map to slot type-1. Lookups take either a full id, whose type is id/1000, or a type
 * with a row number. Id-based getters share the table cached in obj by setObj, keyed by prev_id.
 * Besides names, details and numeric columns, this class also serves string parameters through
 * str_tb.
 */
package mellevex.guns_trial_gp;

final class MasterData
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static MasterData mst = null;
	ItemDB[] item_db = null;
	ObjDB obj = null;
	/**
	 * Id whose table obj currently holds; starts at -999 so the first setObj performs a lookup.
	 */
	int prev_id = -999;
	boolean debug_f;

	private MasterData(){}

	public static MasterData getInstance(){

		if(mst==null){
			mst =new MasterData();
		}
	   return mst;
   }

	void initdb(int max, boolean debug_f)
	{
		// The array is replaced, so every type has to be loaded again after this call.
		item_db = new ItemDB[max];
		this.debug_f = debug_f;
	}

	void load(String file, int type, boolean debug_f) throws Exception
	{
		byte[] buff = P_CrWrapper.getByteData(file);
		outprintln("load::type=" + type);
		// Type 1 goes into slot 0, so type must be between 1 and the max given to initdb.
		item_db[type - 1] = new ItemDB(buff, debug_f, 0);
	}

	/**
	 * param4_num is passed through to ItemDB, which reads that many extra columns into param4_tb.
	 */
	void load(String file, int type, boolean debug_f, int param4_num) throws Exception
	{
		byte[] buff = P_CrWrapper.getByteData(file);
		outprintln("load::type=" + type);
		item_db[type - 1] = new ItemDB(buff, debug_f, param4_num);
	}

	private ObjDB getObj(int id)
	{
		int type = getType(id);
		return item_db[type - 1];
	}

	int getID(byte type, int no)
	{
		// Column 0 of each parameter row holds the record id.
		return item_db[type - 1].param_tb[no][0];
	}

	int getNo(int id)
	{
		int type = getType(id);
		return item_db[type - 1].search(id);
	}

	int getNo_key(byte type, int key_id, int col, int offset)
	{
		return item_db[type - 1].search_key(key_id, col, offset);
	}

	int getNo_key_and(byte type, int[] key_id, int[] col, int offset)
	{
		return item_db[type - 1].search_key_and(key_id, col, offset);
	}

	int[] getNo_key_ary(byte type, int key_id, int col)
	{
		return item_db[type - 1].search_key_ary(key_id, col);

	}

	int[] getNo_key_and_ary(byte type, int[] key_id, int[] col)
	{
		return item_db[type - 1].search_key_and_ary(key_id, col);

	}

	static int getType(int id)
	{
		// Id 3042 gives type 3 and slot 2; ids under 1000 give type 0, which has no slot.
		return id / 1000;
	}

	int count(byte type)
	{
		return item_db[type - 1].param_tb.length;
	}

	int count_key(byte type, int key_id, int col)
	{
		return item_db[type - 1].count_key(key_id, col);
	}

	int count_key_and(byte type, int key_id[], int col[])
	{
		return item_db[type - 1].count_key_and(key_id, col);
	}

	String getName(int id)
	{
		setObj(id);
		return obj.getName(id);
	}

	String getName(byte type, int no)
	{
		return item_db[type - 1].name_tb[no];
	}

	String getName_key(byte type, int key_id, int col, int offset)
	{
		// The row found by search_key indexes the name table of the same type.
		return item_db[type - 1].name_tb[getNo_key(type, key_id, col, offset)];
	}

	String getName_key_and(byte type, int[] key_id, int[] col, int offset)
	{
		return item_db[type - 1].name_tb[getNo_key_and(type, key_id, col, offset)];
	}

	String[] getDetail(int id)
	{
		setObj(id);
		return obj.getDetail(id);
	}

	String[] getDetail(byte type, int no)
	{
		return item_db[type - 1].detail_tb[no];
	}

	short[] getNumParam(int id)
	{
		setObj(id);
		return obj.getNumParam(id);
	}

	short[] getNumParam(byte type, int no)
	{
		return item_db[type - 1].param_tb[no];
	}

	int[] getNumParam4(int id)
	{
		setObj(id);
		return obj.getNumParam4(id);
	}

	int[] getNumParam4(byte type, int no)
	{
		return item_db[type - 1].param4_tb[no];
	}

	short[] getNumParam_key(byte type, int key_id, int col, int offset)
	{
		return item_db[type - 1].getNumParam_key(key_id, col, offset);
	}

	short[] getNumParam_key_and(byte type, int[] key_id, int[] col, int offset)
	{
		return item_db[type - 1].getNumParam_key_and(key_id, col, offset);
	}

	int[] getNumParam4_key(byte type, int key_id, int col, int offset)
	{
		return item_db[type - 1].getNumParam4_key(key_id, col, offset);
	}

	/**
	 * Returns the strno-th string group of the record, so strno must be below the number of groups
	 * in that record.
	 */
	String[] getStrParam(int id, int strno)
	{
		setObj(id);
		return obj.getStrParam(id)[strno];
	}

	String[] getStrParam(byte type, int no, int strno)
	{
		// Same data addressed by type and row: str_tb is indexed [row][group].
		return item_db[type - 1].str_tb[no][strno];
	}

	private void setObj(int id)
	{
		// A table lookup runs only when the id differs from the last one; obj holds the table, not
		// a row.
		if (prev_id != id)
		{
			obj = getObj(id);
			prev_id = id;
		}
	}

	private void outprintln(String msg)
	{
		// Uses the flag stored by initdb; the debug_f passed to load goes only to ItemDB.
		if (debug_f)
		{
			Utils.outprintln(msg, this);
		}
	}

}
