package mellevex.guns_trial_gp;

/**
 * Fixed-capacity list of ids with counts. ITEM_INVALID marks empty slots, and count stops at the
 * first one, so live entries must stay packed at the front.
 */
class DataList {
	static final int ITEM_INVALID = -1;

	short[][] param_tb;
	short[] num_tb;
	String[] name_tb;
	int max;

	int nummax;
	boolean num_f;
	boolean name_f;
	boolean auto_sort_f;

	public DataList(int max, int nummax, boolean num_f, boolean name_f) {
		super();
		this.max = max;
		this.nummax = nummax;
		this.num_f = num_f;
		this.name_f = name_f;
		this.auto_sort_f = false;

		// Each id sits in a one-element row so getNumParam_no can return the row itself.
		param_tb = new short[max][1];
		num_tb = new short[max];
		if (name_f)
			name_tb = new String[max];

		clear();
	}

	void setAutoSort(boolean auto_sort_f) {
		this.auto_sort_f = auto_sort_f;
	}

	void clear() {
		for (int i = 0; i < param_tb.length; i++) {
			param_tb[i][0] = ITEM_INVALID;
			num_tb[i] = 0;
		}
	}

	/**
	 * Two bytes per id plus one per count when counts are kept: max 10 gives 30.
	 */
	int countBytes() {
		int size = param_tb.length * 2;

		if (num_f)
			size += num_tb.length;

		return size;
	}

	byte[] getBytes() {
		byte[] tmp = new byte[this.countBytes()];

		int j = 0;
		int i;
		for (i = 0; i < param_tb.length; i++) {
			byte tmp2[] = Utils.N2B(param_tb[i][0], 2);
			System.arraycopy(tmp2, 0, tmp, j, tmp2.length);
			j += 2;
		}

		if (num_f) {
			for (i = 0; i < num_tb.length; i++) {
				// Counts are written as a single byte, so values above 127 do not read back
				// unchanged.
				tmp[j++] = (byte) num_tb[i];
			}
		}
		return tmp;
	}

	int setBytes(byte[] buff) {
		return 0;
	};

	int setBytes(byte[] buff, int offset) {
		byte tmp2[] = new byte[2];

		int j = 0;
		int i;
		for (i = 0; i < param_tb.length; i++) {
			System.arraycopy(buff, offset + j, tmp2, 0, tmp2.length);
			j += tmp2.length;

			long data = Utils.B2N(tmp2, false);
			// Maps 0xFFFF back to -1 so empty slots survive the round trip.
			if (data == 0xFFFF)
				data = -1;

			param_tb[i][0] = (short) data;
			// Without stored counts every slot, empty ones included, gets count 1.
			if (!num_f)
				num_tb[i] = 1;
		}

		if (num_f) {
			for (i = 0; i < num_tb.length; i++) {
				num_tb[i] = (short) buff[offset + j++];
			}
		}
		// Returns the number of bytes consumed from buff.
		return j;
	}

	short getNum(int no) {
		if (num_f)
			return num_tb[no];
		else
			return ITEM_INVALID;
	}

	int count() {
		int i = 0;
		if (param_tb != null) {
			while ((i < param_tb.length) && (param_tb[i][0] != ITEM_INVALID)) {
				++i;
			}
		}
		return i;
	}

	/**
	 * Compacts entries with a valid id and a positive count to the front and marks the rest empty.
	 */
	void reset() {
		int i, j;
		short[][] id_tmp = new short[param_tb.length][1];
		short[] num_tmp = new short[param_tb.length];

		j = 0;

		for (i = 0; i < param_tb.length; i++) {
			if ((param_tb[i][0] != ITEM_INVALID) && (num_tb[i] > 0)) {
				id_tmp[j][0] = param_tb[i][0];
				num_tmp[j] = num_tb[i];
				j++;
			}
		}

		for (i = j; i < param_tb.length; i++) {
			id_tmp[i][0] = ITEM_INVALID;
		}

		System.arraycopy(id_tmp, 0, param_tb, 0, id_tmp.length);
		System.arraycopy(num_tmp, 0, num_tb, 0, num_tmp.length);
	}

	/**
	 * Adds num to an existing id or appends a new one; a negative num reduces it. Returns false
	 * when the list is full, a new id has no positive num, or the limit is exceeded.
	 */
	public boolean add(int id, int num) {
		int no;
		boolean add = true;
		short num_tmp = 0;

		no = search(id);

		if (no != -1) {
			num_tmp = num_tb[no];
			num_tb[no] += num;

			if (num_tb[no] <= 0) {
				reset();
			};
		} else if (num > 0) {
			no = count();

			if (no < param_tb.length) {
				param_tb[no][0] = (short) id;
				num_tb[no] = (short) num;
			} else
				add = false;
		} else
			add = false;

		if (add) {
			if (num_f) {
				if (num_tb[no] > nummax) {
					// Over nummax the count held before the call is restored.
					num_tb[no] = num_tmp;
					add = false;
				}
			} else {
				if (num_tb[no] > 1) {
					num_tb[no] = 1;
					add = false;
				}
			}
		}

		if (auto_sort_f) {
			sort();
		}
		return add;
	}

	/**
	 * Ascending bubble sort by id over live entries; counts move with their ids.
	 */
	void sort() {
		int i, j;
		short work;
		int cnt = this.count();

		for (i = 0; i < cnt - 1; i++) {
			for (j = 0; j < cnt - i - 1; j++) {
				if (param_tb[j][0] > param_tb[j + 1][0]) {

					work = param_tb[j][0];
					param_tb[j][0] = param_tb[j + 1][0];
					param_tb[j + 1][0] = work;

					work = num_tb[j];
					num_tb[j] = num_tb[j + 1];
					num_tb[j + 1] = work;
				}
			}
		}
	}

	/**
	 * Returns the first matching slot or -1; searching for ITEM_INVALID finds the first empty
	 * slot.
	 */
	public int search(int id) {
		int no = -1;
		if (param_tb != null) {
			for (int i = 0; i < param_tb.length; i++) {
				if (param_tb[i][0] == id) {
					no = i;
					break;
				}
			}
		}
		return no;
	}

	short getID(int no) {
		if (no != -1) {
			return param_tb[no][0];
		} else
			return ITEM_INVALID;
	}

	short[] getNumParam_no(int no) {
		short[] param = null;
		if (no != -1)
			param = param_tb[no];

		return param;
	}
}
