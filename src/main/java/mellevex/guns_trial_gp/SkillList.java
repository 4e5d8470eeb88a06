/*
 * Extends DataList with a jukuren value per slot, kept aligned with the id table param_tb and the
 * count table num_tb through serialization, compaction and sorting. The byte layout is a 2-byte id
 * per slot, then one count byte per slot when num_f is set, then a 2-byte jukuren value per slot.
 * getBytes writes this layout, and setBytes reads it back from an offset and returns the number of
 * bytes used.
 */
package mellevex.guns_trial_gp;

class SkillList extends DataList {

	short jukuren[];

    /**
     * @param num_f 数の設定があるか
     */    
	public SkillList(int max, int nummax, boolean num_f, boolean name_f) {
		super(max, nummax, num_f, name_f);
		jukuren = new short[max];
	}

	void clear2(boolean bInit) {
		clear();
		for (int i = 0; i < jukuren.length; i++) {
			jukuren[i] = 0;
		}
	}

	@Override
	int countBytes() {
		// Each slot adds two bytes for its jukuren value.
		int size = super.countBytes();
		return size + jukuren.length * 2;
	}

	@Override
	byte[] getBytes() {
		byte[] tmp = new byte[countBytes()];
		int j = 0;
		int i;
		for (i = 0; i < param_tb.length; i++) {
			byte[] tmp2 = Utils.N2B(param_tb[i][0], 2);
			System.arraycopy(tmp2, 0, tmp, j, tmp2.length);
			j += 2;
		}
		if (num_f) {
			for (i = 0; i < num_tb.length; i++) {
				// A count is stored in one byte, so only its low 8 bits survive.
				tmp[j] = (byte) num_tb[i];
				j++;
			}
		}
		for (i = 0; i < jukuren.length; i++) {
			byte[] tmp2 = Utils.N2B(jukuren[i], 2);
			System.arraycopy(tmp2, 0, tmp, j, tmp2.length);
			j += 2;
		}

		return tmp;
	}

	@Override
	int setBytes(byte[] buff, int offset) {
		int i;
		byte[] tmp2 = new byte[2];
		int j = 0;
		for (i = 0; i < param_tb.length; i++) {
			System.arraycopy(buff, offset + j, tmp2, 0, tmp2.length);
			j += tmp2.length;
			short data = (short) Utils.B2N(tmp2, false);
			if (data == 65535)
				data = -1;
			param_tb[i][0] = data;
			// Without stored counts, every slot reads back with a count of 1.
			if (!num_f) {
				num_tb[i] = 1;
			}
		}

		if (num_f) {
			for (i = 0; i < num_tb.length; i++) {
				num_tb[i] = buff[offset + j];
				j++;
			}
		}

		for (i = 0; i < jukuren.length; i++) {
			System.arraycopy(buff, offset + j, tmp2, 0, tmp2.length);
			j += tmp2.length;
			short data = (short) Utils.B2N(tmp2, false);
			if (data == 65535)
				data = -1;
			jukuren[i] = data;
		}
		// j is the number of bytes consumed, for the caller to advance its offset.
		return j;
	}

	@Override
	void reset() {
		short[][] id_tmp = new short[param_tb.length][1];
		short[] num_tmp = new short[param_tb.length];
		short[] jukuren_tmp = new short[param_tb.length];
		int i;
		int j = 0;
		// Keeps only slots with an id other than -1 and a positive count, packed to the front in
		// order. Ids [5, -1, 3] with counts [1, 0, 2] become [5, 3, -1] with counts [1, 2, 0], and
		// the freed slots get count and jukuren 0.
		for (i = 0; i < param_tb.length; i++) {
			if (param_tb[i][0] != -1 && num_tb[i] > 0) {
				id_tmp[j][0] = param_tb[i][0];
				num_tmp[j] = num_tb[i];
				jukuren_tmp[j] = jukuren[i];
				j++;
			}
		}
		for (i = j; i < param_tb.length; i++) {
			id_tmp[i][0] = -1;
		}
		System.arraycopy(id_tmp, 0, param_tb, 0, id_tmp.length);
		System.arraycopy(num_tmp, 0, num_tb, 0, num_tmp.length);
		System.arraycopy(jukuren_tmp, 0, jukuren, 0,
				jukuren_tmp.length);
	}

	@Override
	void sort() {
		// Bubble sort by ascending id over the first count() slots; each swap moves the count and
		// jukuren with the id so the three tables stay aligned.
		int cnt = count();
		for (int i = 0; i < (cnt - 1); i++) {
			for (int j = 0; j < (cnt - i - 1); j++) {
				if (param_tb[j][0] > param_tb[j + 1][0]) {
					// id
					short work = param_tb[j][0];
					param_tb[j][0] = param_tb[j + 1][0];
					param_tb[j + 1][0] = work;
					// num
					work = num_tb[j];
					num_tb[j] = num_tb[j + 1];
					num_tb[j + 1] = work;
					// jukuren
					work = jukuren[j];
					jukuren[j] = jukuren[j + 1];
					jukuren[j + 1] = work;
				}
			}
		}
	}
}
