/*
 * Fixed-capacity list of held ids and their counts built on DataList: column 0 of param_tb holds
 * an id and num_tb the matching count. Ids are grouped by type, which is the id divided by 1000 in
 * integer arithmetic, so 2015 falls in type 2; getlist, getshoplist and del(type, sel) filter on
 * that value. add raises or lowers a count, or claims row count() for a new id, then applies
 * nummax to counted items or a cap of 1 to flags. Removal sets a count to 0 and then calls
 * reset().
 */
package mellevex.guns_trial_gp;

public class OneList extends DataList {

	public OneList(int max, int num, boolean num_f, boolean name_f) {
		super(max, num, num_f, name_f);
	}

	// type値に合わせたリストを作る
	public short[] getlist(int type) {
		// Two passes: the first counts matches to size the array, the second copies ids in table
		// order and stops once the array is full.
		int count = 0;
		short[] list = null;
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				if (param_tb[i][0] / 1000 == type) {
					count++;
				}
			}
			list = new short[count];
			count = 0;
			for (int i = 0; count < list.length; i++) {
				if (param_tb[i][0] / 1000 == type) {
					list[count] = param_tb[i][0];
					count++;
				}
			}
		}
		return (list);
	}

	// 登録
	@Override
	public boolean add(int id, int v) {
		// Returns false when the table is full, when a non-positive v names an id that is absent,
		// or when the limit check below rejects the result.
		boolean ret = true;
		int no = search(id);
		short save = 0; // ひとつ前のデータ
		// An id already present in a counted list just has v added, whether v is positive or
		// negative; the previous count is kept in save for the limit check.
		if (no != -1 && num_f == true) {
			// 既に入っているものが、数値の場合
			save = num_tb[no];
			num_tb[no] += (short) v;
			if (num_tb[no] <= 0) {
				reset();
			}
		} else if (v > 0) {
			// 未ゲットのものをゲットした場合の処理
			no = count();
			// The new entry goes at row count(); when that index is past the end of the table the
			// add fails.
			if (no < param_tb.length) {
				param_tb[no][0] = (short) id;
				num_tb[no] = (short) v;
			} else {
				ret = false;
			}

		} else if (v < 0 && no != -1) {
			// データがあるものを減らした場合、
			num_tb[no] += (short) v;
			if (num_tb[no] <= 0) {
				// データが０になったときの処理。アイテムを削除した場合
				reset();
			}
		} else {
			ret = false;
		}
		if (ret == true) {
			// A count over the limit is rolled back. With 5 held, nummax 9 and v 6, the sum 11 is
			// replaced by 5 and false is returned. Flags are clamped to 1 instead.
			if (num_f == true) {
				// 数値の場合（アイテム）
				if (num_tb[no] > nummax) {
					num_tb[no] = save;
					ret = false;
				}

			} else {
				// 数値でない場合（フラッグ）
				if (num_tb[no] > 1) {
					num_tb[no] = 1;
					ret = false;
				}
			}
		}
		// Sorting runs after every call when auto_sort_f is set, including calls that return
		// false.
		if (auto_sort_f == true) {
			sort();
		}

		return ret;
	}

	// type値に合わせたリストを作る
	public int[] getlist(int[] type) {
		int count = 0;
		int[] list = null;
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				// An id is taken if its type equals any entry of type. The break stops a row from
				// being counted twice when type repeats a value.
				for (int j = 0; j < type.length; j++) {
					if (param_tb[i][0] / 1000 == type[j]) {
						count++;
						break;
					}
				}
			}
			list = new int[count];
			count = 0;
			for (int i = 0; count < list.length; i++) {
				for (int j = 0; j < type.length; j++) {
					if (param_tb[i][0] / 1000 == type[j]) {
						list[count] = param_tb[i][0];
						count++;
						break;
					}
				}
			}
		}
		return (list);
	}

	// shop用
	// type値に合わせたリストを逆順で作る
	public int[] getshoplist(int type) {
		int count = 0;
		int[] list = null;
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				if (param_tb[i][0] / 1000 == type) {
					count++;
				}
			}
			list = new int[count];
			Utils.outprintln("maxcount:" + count, this);
			// Filled from the last slot backwards, so ids come out in reverse table order: matches
			// at rows 1, 4 and 6 give [id6, id4, id1].
			count -= 1;
			for (int i = 0; i < param_tb.length; i++) {
				if (param_tb[i][0] / 1000 == type) {
					Utils.outprintln("count:" + count,	this);
					list[count] = param_tb[i][0];
					count--;
				}
			}
		}
		return (list);
	}

	// sel値とtype値に該当するidを削除
	public boolean del(int type, int sel) {
		// sel is a zero-based position among rows whose type equals type / 1000, so type is passed
		// as a full id. That row's count is set to 0 before reset().
		int no = sel;
		int[] list = null;
		int count = 0;
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				if (param_tb[i][0] / 1000 == type / 1000) {
					count++;
				}
			}
			list = new int[count];
			count = 0;
			for (int i = 0; count < list.length; i++) {
				if (param_tb[i][0] / 1000 == type / 1000) {
					list[count] = i;
					count++;
				}
			}
		}
		num_tb[list[no]] = 0;
		if (num_tb[list[no]] <= 0) {
			reset();
		}
		return false;
	}

	// 指定したidを削除する（削除できたらtrue）
	public boolean del(int id) {
		// Only the first row holding id is cleared.
		boolean ret = false;
		for (int i = 0; i < param_tb.length; i++) {
			if (param_tb[i][0] == id) {
				num_tb[i] = 0;

				reset();

				ret = true;
				break;
			}
		}
		return ret;
	}

	// 指定した番号のデータを削除する
	public boolean delno(int no) {
		// no is a row index, not an id.
		num_tb[no] = 0;

		if (num_tb[no] <= 0) {
			reset();
		}

		return false;
	}

	// 指定したIDの登録数を返す
	public int countId(int id) {
		// Counts rows holding id, not the quantities stored in num_tb.
		int ret = 0;
		for (int i = 0; i < param_tb.length; i++) {
			if (param_tb[i][0] == id) {
				ret++;
			}
		}
		return ret;
	}

	// 最大数に達していなければtrue
	public boolean eq() {
		// True unless count() equals max exactly.
		return (count() != max);
	}
}
