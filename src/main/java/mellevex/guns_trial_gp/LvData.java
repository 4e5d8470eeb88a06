/*
 * Keeps one lazily created instance holding an array of ItemDB tables, one per record type, each
 * parsed from a byte file read through P_CrWrapper. Callers size the array with initdb and then
 * load each type into slot type-1. Lookups either take a full id, whose type is id/1000, or a type
 * plus a row number. The id-based getters go through setObj, which caches the last resolved table
 * in obj keyed by prev_id. initdb and load reset prev_id to -999 so that cache is resolved again
 * after tables change.
 */
package mellevex.guns_trial_gp;

final class LvData
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static LvData lv = null;
	ItemDB[] item_db = null;
	ObjDB obj = null;
	/**
	 * Id whose table obj currently holds; -999 marks the cache as needing a fresh lookup.
	 */
	int prev_id = -999;
	boolean debug_f;

	private LvData()
	{
	}

	public static LvData getInstance()
	{

		if (lv == null)
		{
			lv = new LvData();
		}
		return lv;
	}

	void initdb(int max, boolean debug_f)
	{
		// A new array drops every table loaded before, so each type must be loaded again after
		// this call.
		item_db = new ItemDB[max];
		this.debug_f = debug_f;
		prev_id = -999;
	}

	void load(String file, int type, boolean debug_f) throws Exception
	{
		byte[] buff = P_CrWrapper.getByteData(file);
		outprintln("load::type=" + type);
		// Type numbers are 1-based: type 1 lands in slot 0, so type must lie between 1 and the max
		// given to initdb.
		item_db[type - 1] = new ItemDB(buff, debug_f, 0);
		// Reset so setObj cannot hand back a table this load just replaced.
		prev_id = -999;
	}

	void load(String file, int type, boolean debug_f, int param4_num) throws Exception
	{
		byte[] buff = P_CrWrapper.getByteData(file);
		outprintln("load::type=" + type);
		item_db[type - 1] = new ItemDB(buff, debug_f, param4_num);
		prev_id = -999;
	}

	private ObjDB getObj(int id)
	{
		int type = getType(id);
		return item_db[type - 1];
	}

	int getID(byte type, int no)
	{
		// Column 0 of a parameter row holds the record id, so getID(2, 0) gives the id of the
		// first row of type 2.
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
		// The type sits in the thousands: id 2015 gives type 2 and slot 1, while any id under 1000
		// gives type 0, which has no slot.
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
		// The row index from search_key indexes the name table of the same type directly.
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


	private void setObj(int id)
	{
		// Only a change of id triggers a new table lookup; obj caches the table, not the row.
		if (prev_id != id)
		{
			obj = getObj(id);
			prev_id = id;
		}
	}

	private void outprintln(String msg)
	{
		// Controlled by the flag stored by initdb; the debug_f passed to load goes to ItemDB
		// instead.
		if (debug_f)
		{
			Utils.outprintln(msg, this);
		}
	}

}
