/*
 * Holds a table of sub-quest records parsed from one byte buffer, plus a progress flag per record
 * in sq_f. The constructor reads a header and then the records into param_tb (ids), name_tb,
 * detail_tb, sq_param_tb and sq_str_tb. setBytes and getBytes load and save the flags as one byte
 * per record, and reset zeroes them. setMBoster sets flag 3 on the record whose field 8 matches
 * mb_id.
 */
package mellevex.guns_trial_gp;

final class SubQuest extends ObjDB {
	/**
	 * Capacity of sq_f; the record count must not exceed it, since flags are indexed by record.
	 */
	static final short MAX_NUM = 50;

	byte sq_f[];
	int sq_max[];

	void setMBoster() {

		// An mb_id of -1 means none; only the first matching record is flagged, and mob_enc is
		// then zeroed.
		if (mb_id != -1) {
			for (int i = 0; i < param_tb.length; i++) {
				if (mb_id == sq_param_tb[i][8]) {
					sq_f[i] = 3;
					mob_enc = 0;
					break;
				}
			}
		}
	}

	int sq_allmax;
	short[][] sq_param_tb;
	int mb_id;
	int mob_enc;
	String sq_str_tb[][];

	public SubQuest(byte[] buff) {
		int i = 0;
		int j = 0;
		byte[] tmp2 = new byte[2];
		try {
			int n;
			int num;
			int maxnum;
			sq_f = new byte[MAX_NUM];

			// 全体の数
			n = i;
			// Header: the record count, then a count byte followed by that many sq_max bytes.
			i++;
			num = (buff[n] & 0xff);
			sq_allmax = num;
			n = i;
			i++;
			maxnum = (buff[n] & 0xff);
			sq_max = new int[maxnum];
			for (j = 0; j < maxnum; j++) {
				n = i;
				i++;
				sq_max[j] = (buff[n] & 0xff);
			}

			Utils.outprintln("sq_allmax = " + sq_allmax);
			Utils.outprintln("maxnum = " + maxnum);

			Utils.outprintln("num = " + num);
			Utils.outprintln("sq_max[0] = " + sq_max[0]);

			param_tb = new short[num][1];
			name_tb = new String[num];
			detail_tb = new String[num][];
			sq_param_tb = new short[num][12];
			sq_str_tb = new String[num][2];

			// Each record takes 21 fixed bytes plus its name and detail lengths. The order is the
			// id, a 3-byte string, fields 0-1, 2-byte fields 2-3, fields 4-6, the length-prefixed
			// name and detail, fields 7-9, 2-byte field 10 and field 11.
			for (j = 0; j < num; j++) {
				// ID
				n = i;
				i++;
				param_tb[j][0] = (short) (buff[n] & 0xff);
				// 3バイトの文字列
				byte[] tmp1 = new byte[3];
				n = i;
				System.arraycopy(buff, n, tmp1, 0, tmp1.length);
				i += tmp1.length;
				// new String(byte[]) decodes the bytes with the platform default charset.
				sq_str_tb[j][0] = new String(tmp1);
				n = i;
				i++;
				sq_param_tb[j][0] = (short) (buff[n] & 0xff);
				n = i;
				i++;
				sq_param_tb[j][1] = (short) (buff[n] & 0xff);
				// 2バイト値
				n = i;
				i++;
				tmp2[0] = buff[n];
				n = i;
				i++;
				tmp2[1] = buff[n];
				sq_param_tb[j][2] = (short) Utils.B2N(tmp2, false);
				// 2バイト値
				n = i;
				i++;
				tmp2[0] = buff[n];
				n = i;
				i++;
				tmp2[1] = buff[n];
				sq_param_tb[j][3] = (short) Utils.B2N(tmp2, false);
				n = i;
				i++;
				sq_param_tb[j][4] = (short) (buff[n] & 0xff);
				n = i;
				i++;
				sq_param_tb[j][5] = (short) (buff[n] & 0xff);
				n = i;
				i++;
				sq_param_tb[j][6] = (short) (buff[n] & 0xff);
				// 名前の長さ
				n = i;
				i++;
				maxnum = (buff[n] & 0xff);
				// 名前
				tmp1 = new byte[maxnum];
				n = i;
				System.arraycopy(buff, n, tmp1, 0, tmp1.length);
				i += tmp1.length;
				name_tb[j] = new String(tmp1);
				// 詳細の長さ
				n = i;
				i++;
				maxnum = (buff[n] & 0xff);
				// 詳細
				tmp1 = new byte[maxnum];
				n = i;
				System.arraycopy(buff, n, tmp1, 0, tmp1.length);
				i += tmp1.length;
				detail_tb[j] = Utils.parseString(new String(tmp1), '\\');

				n = i;
				i++;
				sq_param_tb[j][7] = (short) (buff[n] & 0xff);
				n = i;
				i++;
				sq_param_tb[j][8] = (short) (buff[n] & 0xff);
				n = i;
				i++;
				sq_param_tb[j][9] = (short) (buff[n] & 0xff);
				// 2バイト値
				n = i;
				i++;
				tmp2[0] = buff[n];
				n = i;
				i++;
				tmp2[1] = buff[n];
				sq_param_tb[j][10] = (short) Utils.B2N(tmp2, false);
				n = i;
				i++;
				sq_param_tb[j][11] = (short) (buff[n] & 0xff);

			}

		} catch (Exception e) {
			// A short or malformed buffer ends parsing here; records from index j on stay
			// unfilled.
			Utils.outprintln("×SQuestDB::load::Error=" + j);

		}
	}

	int setBytes(byte[] buff, int no) {
		int i;

		// Reads one flag byte per record starting at buff[no] and returns the number of flags
		// read.
		for (i = 0; i < param_tb.length; i++) {
			sq_f[i] = buff[no + i];
		}
		return i;
	}

	byte[] getBytes() {
		int i;
		byte tmp[] = new byte[param_tb.length];
		for (i = 0; i < tmp.length; i++) {
			tmp[i] = sq_f[i];
		}
		return tmp;
	}

	void reset() {
		sq_f = new byte[MAX_NUM];
	}
}
