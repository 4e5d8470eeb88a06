/*
 * Table lookup over parallel arrays, where row i of every table describes one item and column 0 of
 * param_tb holds its id. The search methods turn an id, one key column, or several column/value
 * pairs into a row index; the result is -1 when nothing matches or param_tb is null. The get
 * methods then map that index into name_tb, detail_tb, param_tb, param4_tb or str_tb. search
 * remembers its last hit in in_no. The array-returning searches call the matching count method
 * first to size their result.
 */
package mellevex.guns_trial_gp;

class ObjDB {
	/**
	 * Start row for the next search. It moves only on a hit and is reset to 0 when it falls
	 * outside the table.
	 */
	int in_no = 0;					// 前回検索で見つかった番号
	boolean debug_f = false;
	protected String[] name_tb;		// 名前テーブル
	protected String[][] detail_tb;	// 詳細テーブル
	protected short[][] param_tb;	// 各パラメータテーブル
	protected int[][] param4_tb;	// 拡張パラメータテーブル
	protected String[][][] str_tb;	// 文字列パラメータテーブル
	int param4_num;
	
	/** コンストラクタ*/
	public ObjDB() {
	}
	
	/** コンストラクタ*/
	public ObjDB(boolean debug_f) {
		this.debug_f = debug_f;
	}
	
	/** コンストラクタ*/
	public ObjDB(boolean debug_f, int num) {
		this.debug_f = debug_f;
		param4_num = num;
	}
	
	// アイテムのテーブルの番号を取得する
	public int search(int id) {
		int no = -1;
		
		if (param_tb != null) {
			if (in_no >= param_tb.length) {
				in_no = 0;
			}
			// The scan runs from in_no to the end, then wraps to the rows before in_no. For
			// example, with 5 rows and in_no 3 the order is 3,4,0,1,2. A miss leaves in_no
			// unchanged.
			for (int i = in_no; i < param_tb.length; i++) {
				if (param_tb[i][0] == id) {
					no = i;
					in_no = i;
					break;
				}
			}
			// The wrap-around pass is skipped when the first pass already began at row 0.
			if (no == -1 && in_no > 0) {
				for (int i = 0; i < in_no; i++) {
					if (param_tb[i][0] == id) {
						no = i;
						in_no = i;
						break;
					}
				}
			}
		}
				
		return no;
	}
	
	// 指定したキーIDを持つ指定オフセットのテーブルの番号を取得する
	public int search_key(int key_id, int key_col, int offset) {
		// offset is zero-based among rows whose key_col equals key_id. Offset 1 skips the first
		// match and returns the second; fewer than offset+1 matches gives -1.
		int no = -1;
		int cnt = 0;
		
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				if (param_tb[i][key_col] == key_id) {
					if (cnt == offset) {
						no = i;
						break;
					} else {
						cnt++;
					}
				}
			}
		}
				
		return no;
	}
	
	// 指定した複数のキーIDを持つ指定オフセットのテーブルの番号を取得する
	public int search_key_and(int[] key_id, int[] key_col, int offset) {
		// key_id[j] is compared with column key_col[j], so both arrays must be the same length. A
		// row matches only when every pair agrees.
		int no = -1;
		int cnt = 0;
		
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				int keycnt = 0;
				for (int j = 0; j < key_id.length; j++) {
					if (param_tb[i][key_col[j]] == key_id[j]) {
						keycnt++;
					}
					// keycnt can reach key_id.length only at the last pair, so each matching row
					// is counted once.
					if (keycnt == key_id.length) {
						if (cnt == offset) {
							no = i;
							return no;
						} else {
							cnt++;
						}
					}
				}
			}
		}
				
		return no;
	}
	
	// 全ての指定したキーIDを持つテーブルの番号を取得する
	public int[] search_key_ary(int key_id, int key_col) {
		int cnt = 0;
		// The array is sized by count_key and then filled in the same row order, so it lists
		// matching row indexes in ascending order. It is empty when nothing matches or param_tb is
		// null.
		int[] no = new int[count_key(key_id, key_col)];
		
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				// Per-row trace, printed only when debug_f is set.
				outprintln("search_key!::param_tb[" + i + "][" + key_col +
						"]=" + param_tb[i][key_col]);
				if (param_tb[i][key_col] == key_id) {
					no[cnt] = i;
					cnt++;
				}
			}
		}
				
		return no;
	}
	
	// 全ての指定した複数のキーIDを持つテーブルの番号を取得する
	public int[] search_key_and_ary(int[] key_id, int[] key_col) {
		int cnt = 0;
		// Sized by count_key_and, which applies the same all-pairs test, so the fill pass uses
		// exactly that many slots.
		int[] no = new int[count_key_and(key_id, key_col)];
		
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				int keycnt = 0;
				for (int j = 0; j < key_id.length; j++) {
					if (param_tb[i][key_col[j]] == key_id[j]) {
						keycnt++;
					}
					if (keycnt == key_id.length) {
						no[cnt] = i;
						cnt++;
					}
				}
			}
		}
				
		return no;
	}
	
	// 指定したキーIDを持つテーブルの数を取得する
	public int count_key(int key_id, int key_col) {
		int cnt = 0;
		
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				if (param_tb[i][key_col] == key_id) {
					cnt++;
				}
			}
		}
				
		return cnt;
	}
	
	// 指定した複数のキーIDを全て持つテーブルの数を取得する
	public int count_key_and(int[] key_id, int[] key_col) {
		int cnt = 0;
		
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				int keycnt = 0;
				for (int j = 0; j < key_id.length; j++) {
					if (param_tb[i][key_col[j]] == key_id[j]) {
						keycnt++;
					}
				}
				if (keycnt == key_id.length) {
					cnt++;
				}
			}
		}
				
		return cnt;
	}
	
	// アイテムの名前を取得する
	public String getName(int id) {	
		// A miss yields the literal "unknown" rather than null.
		int no = 0;
		no = search(id);
		return (no == -1) ? "unknown" : name_tb[no];
	}
	
	// アイテムの詳細を取得する
	public String[] getDetail(int id) {
		int no = 0;
		no = search(id);
		return (no == -1) ? null : detail_tb[no];
	}
	
	// アイテムの値を取得する
	// id :アイテムのid
	// return
	// short型の配列（見つからなければnull）
	short[] getNumParam(int id) {		
		int no = 0;
		short[] param = null;
		no = search(id);
		if (no != -1) {
			// Returns the table's own row array, so writes through it change the table; element 0
			// is the id.
			param = param_tb[no];
		}
		return param;
	}
	
	// アイテムの拡張値を取得する
	// id :アイテムのid
	// return
	// int型の配列（見つからなければnull）
	int[] getNumParam4(int id) {		
		int no = 0;
		int[] param = null;
		no = search(id);
		if (no != -1) {
			// param4_tb is indexed by the row found in param_tb, so both tables must keep the same
			// row order.
			param = param4_tb[no];
		}
		return param;
	}
	
	// 文字列パラメータを返す
	// id :アイテムのid
	// return
	// 指定した文字列パラメータ
	String[][] getStrParam(int id) {
		int no = 0;
		String[][] param = null;
		no = search(id);
		if (no != -1) {
			// Same row index as param_tb, so str_tb must stay aligned with it.
			param = str_tb[no];
		}
		return param;
	}
	
	// キーIDを持つ指定オフセットのアイテムの値を取得する
	// return
	// short型の配列（見つからなければnull）
	short[] getNumParam_key(int key_id, int key_col, int offset) {
		int no = 0;
		short[] param = null;
		// The row is chosen by key column rather than by id, using the same zero-based offset as
		// search_key.
		no = search_key(key_id, key_col, offset);
		if (no != -1) {
			param = param_tb[no];
		}
		return param;
	}
	
	// 複数のキーIDを持つ指定オフセットのアイテムの値を取得する
	// return
	// short型の配列（見つからなければnull）
	short[] getNumParam_key_and(int[] key_id, int[] key_col, int offset) {
		int no = 0;
		short[] param = null;
		no = search_key_and(key_id, key_col, offset);
		if (no != -1) {
			param = param_tb[no];
		}
		return param;
	}
	
	// キーIDを持つ指定オフセットのアイテムの拡張値を取得する
	// return
	// int型の配列（見つからなければnull）
	int[] getNumParam4_key(int key_id, int key_col, int offset) {
		int no = 0;
		int[] param = null;
		no = search_key(key_id, key_col, offset);
		if (no != -1) {
			param = param4_tb[no];
		}
		return param;
	}
	
	/**
	 * Debug output goes through Utils only when debug_f is true.
	 */
	private void outprintln(String msg) {
		if (debug_f) {
			Utils.outprintln(msg, this);
		}
	}
}
