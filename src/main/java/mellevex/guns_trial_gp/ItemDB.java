/*
 * Parses one binary table into the lookup arrays inherited from ObjDB. The layout is a two-byte
 * record count, a one-byte column count and one format byte per column, followed by each record's
 * columns in order. Name, detail and extra string columns fill name_tb, detail_tb and str_tb;
 * detail and extra strings are split into lines. Four-byte numbers go into param4_tb and every
 * other format into the short array param_tb. Any parse failure is rethrown as a RuntimeException.
 */
package mellevex.guns_trial_gp;

import java.lang.reflect.Array;

class ItemDB extends ObjDB {
	/**
	 * After construction, holds the number of non-string columns, which is the width of param_tb.
	 */
	int num_col = 0;

	static final int BYTE_TYPE_NAME = 100;
	static final int BYTE_TYPE_DETAIL = 101;
	static final int BYTE_TYPE_STR1 = 102;
	static final int BYTE_TYPE_STR2 = 103;
	static final int BYTE_TYPE_AUTONNUMBER2 = 104;
	static final int BYTE_TYPE_DIR = 105;
	static final int BYTE_TYPE_VIEW_F = 106;
	static final int BYTE_TYPE_SINGED1 = 107;
	static final int BYTE_TYPE_SINGED2 = 108;
	static final int BYTE_TYPE_SINGED4 = 109;

	static final int BYTE_TYPE_USE_DIV = 120;
	static final int BYTE_TYPE_BT_AREA = 121;
	static final int BYTE_TYPE_ENEMY_CODE = 122;
	static final int BYTE_TYPE_ENEMY_SIZE = 123;
	static final int BYTE_TYPE_ENEMY_PAL = 124;
	static final int BYTE_TYPE_ZOKUSEI = 125;

	public ItemDB(byte[] data, boolean debug_f, int param4_num) {
		super(debug_f, param4_num);
		int num = 0;
		int idx = 0;
		int param_idx = 0;
		int s_param_idx = 0;
		int param4_idx = 0;
		// Slot 0 counts numeric columns, 1 name, 2 detail and 3 extra-string columns.
		int[] fmt_num = new int[4];

		byte[] sh = new byte[2];
		byte[] sh2 = new byte[4];
		byte[] sh1 = new byte[1];
		sh[0] = data[idx++];
		sh[1] = data[idx++];
		num = Utils.B2N(sh, false);

		// Masking stops a byte such as 0x90 from becoming -112, so the column count ranges 0 to
		// 255.
		num_col = data[idx++] & 0x00FF;
		int[] fmt = new int[num_col];
		for (int j = 0; j < fmt.length; j++) {
			// Format bytes stay signed; the codes 100 to 125 are below 128, so they compare
			// directly.
			fmt[j] = data[idx++];
			switch (fmt[j]) {
			case BYTE_TYPE_NAME:
				fmt_num[1]++;
				break;
			case BYTE_TYPE_DETAIL:
				fmt_num[2]++;
				break;
			case BYTE_TYPE_STR1:
			case BYTE_TYPE_STR2:
				fmt_num[3]++;
				break;
			default:
				fmt_num[0]++;
			}
		}

		// テーブル作成
		try {
			// String columns are removed from num_col; six columns with one name, one detail and
			// two STR leave param_tb two wide.
			if (fmt_num[1] > 0) {
				name_tb = new String[num];
				num_col--;
			}
			if (fmt_num[2] > 0) {
				detail_tb = new String[num][];
				num_col--;
			}
			if (fmt_num[3] > 0) {
				str_tb = new String[num][fmt_num[3]][];
				num_col -= fmt_num[3];
			}
			param_tb = new short[num][num_col];

			// The width of param4_tb comes from the caller, not the formats, so param4_num must
			// cover every four-byte column.
			if (param4_num > 0) {
				param4_tb = new int[num][param4_num];
			}

			// Column indices restart per record, so each record fills its columns in the same
			// slots.
			for (int i = 0; i < num; i++) {
				param_idx = 0;
				param4_idx = 0;
				s_param_idx = 0;
				for (int j = 0; j < fmt.length; j++) {
					switch (fmt[j]) {
					case BYTE_TYPE_NAME: // 名前
					{
						// The length prefix is one signed byte, so a string over 127 bytes gives a
						// negative length and the array creation throws.
						int len = data[idx++];
						byte[] buff = new byte[len];
						System.arraycopy(data, idx, buff, 0, buff.length);
						name_tb[i] = P_CrWrapper.B2STR(buff);
						idx += len;
					}
						break;
					case BYTE_TYPE_DETAIL: // 詳細
					{
						int len = data[idx++];
						outprintln("■" + "detail_tb[" + i + "]" + "[" + 0 + "]" + "="
								+ len);
						byte[] buff = new byte[len];
						System.arraycopy(data, idx, buff, 0, buff.length);
						detail_tb[i] = Utils.parseString(
								P_CrWrapper.B2STR(buff), '\n');
						idx += len;
					}
						break;
					case BYTE_TYPE_STR1: // 文字列
					case BYTE_TYPE_STR2:
					{
						int len = data[idx++];
						byte[] buff = new byte[len];
						System.arraycopy(data, idx, buff, 0, buff.length);
						str_tb[i][s_param_idx] = Utils.parseString(
								P_CrWrapper.B2STR(buff), '\n');
						s_param_idx++;
						idx += len;
					}
						break;

					case BYTE_TYPE_AUTONNUMBER2:
						sh[0] = data[idx++];
						sh[1] = data[idx++];
						param_tb[i][param_idx] = (short) Utils
								.B2N(sh, false);

						if (param_tb[i][param_idx] == 0xFFFF) {
							param_tb[i][param_idx] = -1;
						}

						param_idx++;
						break;

					// Four-byte columns also advance param_idx, leaving that param_tb slot at 0 so
					// later numeric columns keep their positions.
					case 4: // 符号なしイント型
						sh2[0] = data[idx++];
						sh2[1] = data[idx++];
						sh2[2] = data[idx++];
						sh2[3] = data[idx++];
						param4_tb[i][param4_idx] = Utils.B2N(sh2,
								false);
						param4_idx++;
						param_idx++;
						break;

					case BYTE_TYPE_SINGED2: // 符号付きショート型
						sh[0] = data[idx++];
						sh[1] = data[idx++];
						param_tb[i][param_idx] = (short) Utils.B2N(
								sh, true);
						param_idx++;
						break;

					case BYTE_TYPE_SINGED4: // 符号付きロング型
						sh2[0] = data[idx++];
						sh2[1] = data[idx++];
						sh2[2] = data[idx++];
						sh2[3] = data[idx++];
						param4_tb[i][param4_idx] = Utils.B2N(sh2,
								true);
						param4_idx++;
						param_idx++;
						break;

					case BYTE_TYPE_SINGED1: // 符号付きバイトタイプ型
						// The byte is widened with its sign, giving -128 to 127.
						param_tb[i][param_idx] = data[idx++];
						param_idx++;
						break;

					case 2: // 符号なし数値型
						sh[0] = data[idx++];
						sh[1] = data[idx++];
						param_tb[i][param_idx] = (short) Utils.B2N(
								sh, false);

						if (param_tb[i][param_idx] == 0xFFFF) {
							param_tb[i][param_idx] = -1;
						}

						param_idx++;
						break;
					// Any other format code, including 106, 120 to 125 and 1, is read as a single
					// byte.
					default:
						sh1[0] = data[idx++];
						param_tb[i][param_idx] = (short) Utils.B2N(
								sh1, false);
						param_idx++;
					}
				}
			}
		} catch (Exception ex) {
			// Truncated data surfaces here as an index exception and is rethrown unchecked, so no
			// half-filled table is returned.
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		this.num_col = num_col;
	}

	/**
	 * Only logs when debug_f, passed to the ObjDB constructor, is set.
	 */
	private void outprintln(String mes) {
		if (debug_f) {
			Utils.outprintln(mes, this);
		}
	}
}
