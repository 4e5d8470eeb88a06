/*
 * Splits a block of text into pages and lines and reveals the current page one character at a
 * time. readData builds m_words. setPage or skipPage copy one page into m_page and reset the
 * cursor (m_posy, m_posx). nextStr moves the cursor forward, while drawStr and getNowStr show only
 * what the cursor has reached. search cuts {word} markers out of m_page as the cursor reaches
 * them, so m_words keeps its markers and a reloaded page shows them again.
 */
package mellevex.guns_trial_gp;

//
// スクロールテキスト用クラス
//
public final class ScrStr {
	// 文字列格納用2次元配列("\nで次ページ")
	private String[][] m_words;
	// 現在描画する文字列を格納用配列。
	// ここに描画しているぶんは{}を除く
	private String[] m_page;
	// 現在描画中ページ
	private int m_pgno;
	// 現在描画中の行
	private int m_posy;
	// 現在描画中の行の文字数
	private int m_posx;
	// 現在描画している最後のポジションがページの最後か
	private boolean m_pgCmp;
	// searchで処理を中断したか
	boolean allStrErr;

	public ScrStr() {
		init();
	}

	public void init() {
		m_pgno = 0;
		m_words = null;
		m_page = null;
		System.gc();
		clearPage();
		allStrErr = false;
	}

	// 文字列バッファのクリア
	private void clearPage() {
		// An m_posx of -1 marks a row that nextStr has not stepped onto yet; search takes nothing
		// in that state.
		m_posx = -1;
		m_posy = 0;
		m_pgCmp = false;
		m_page = null;

		// With no text loaded m_page stays null, so readData must run before the row getters are
		// used.
		if (m_words != null) {
			// Working on a copy lets search replace rows of m_page without touching m_words.
			m_page = new String[m_words[m_pgno].length];
			System.arraycopy(m_words[m_pgno], 0, m_page, 0, m_words[m_pgno].length);
		}
	}

	// 現在表示しているページの行数
	public int getCurrRows() {
		return m_page.length;
	}

	// 現在表示しているページを返す
	public int getCurrPage() {
		return m_pgno;
	}

	// 現在表示しているページの表示終了フラグ
	public boolean isCompPage() {
		return m_pgCmp;
	}

	// 指定行の文字列を返す(-1:現在行)
	// 文字オーバー時にnullを返す
	public String getLine(int row) {
		if (row == -1) {
			row = m_posy;
		}
		return row >= m_page.length ? null : m_page[row];
	}

	// 現在描画している行の描画自体の文字列を返す({}なし)
	public String getNowStr() {
		String buff = "";
		// m_posx counts shown characters: for the row "abc" with m_posx 2 this returns "ab", and
		// before the first step it returns "".
		if (m_posx != -1) {
			String s = m_page[m_posy];
			buff = s.substring(0, m_posx);
		}
		return buff;
	}

	// 最大ページ数を返す
	public int getMaxPage() {
		return m_words.length;
	}

	// 次のページがあるかを返す
	public boolean isNextPage() {
		return m_pgno < getMaxPage() - 1;
	}

	// 指定のページに飛ぶ
	public int setPage(int no) {
		// An out-of-range number returns -1 and leaves the page and cursor unchanged; a valid one
		// restarts the cursor at the top of the new page.
		if (no > -1 && no < getMaxPage()) {
			m_pgno = no;
			clearPage();
			return m_pgno;
		}
		return -1;
	}

	// 指定数だけページを移動する
	public int skipPage(int no) {
		// Relative form of setPage: from page 1 of three pages, skipPage(1) goes to page 2 and
		// skipPage(2) returns -1.
		if ((m_pgno + no) > -1 && (m_pgno + no) < getMaxPage()) {
			m_pgno += no;
			clearPage();
			return m_pgno;
		}
		return -1;
	}

	//
	// 文字列格納メソッド
	//
	public boolean readData(String data) {
		init();
		int pg = 0;
		int next = 0;

		// 文字列の最後が\nでない場合は\nをつける
		if (data.equals("") || (data.charAt(data.length() - 1) != '\n'))
			data += "\n";

		// ページ分けされているので"\\n"の個数分のページ数の2次元配列をつくっていく
		int pos;
		// A page ends at the two characters backslash and n, not at a newline. Example: a,
		// newline, b, backslash, n, newline, c, backslash, n, newline gives two pages, [a, b] and
		// [c]. Lines after the last marker, or a text with no marker, make one more page.
		while ((pos = data.indexOf("\\n", next)) != -1) {
			next = pos + 2;
			pg++;
		}
		if (next == 0 || data.indexOf('\n', next) < data.length() - 1)
			pg++;

		m_words = new String[pg][];

		// 各ページの行数を調べる
		pg = 0;
		int pg_row = 0;
		next = 0;
		// This second pass sizes each page, and the line holding the marker counts as that page's
		// last row.
		while ((pos = data.indexOf('\n', next)) != -1) {
			String line = data.substring(next, pos + 1);
			pos++;
			next = pos;
			pg_row++;
			// "\n"があるかどうか
			if (line.indexOf("\\n") != -1) {
				m_words[pg] = new String[pg_row];
				pg++;
				pg_row = 0;
			}
		}
		// 区切りのない最後のページ
		if (pg < m_words.length)
			m_words[pg] = new String[pg_row];
		// 文字列を1行ずつ2次元配列に保管していく
		pg = 0;
		int row = 0;
		next = 0;
		while ((pos = data.indexOf("\n", next)) != -1) {
			// In CRLF text the carriage return is taken as the line end and skipped together with
			// its newline, so the stored rows carry no CR.
			int rpos = data.indexOf('\r', next);
			if (rpos != -1)
				pos = rpos;

			String line = data.substring(next, pos);
			if (rpos != -1)
				next = pos + 2;
			else
				next = pos + 1;

			// On a marker line only the text before the marker is kept, and the following line
			// becomes row 0 of the next page.
			if ((pos = line.indexOf("\\n")) != -1) {
				line = line.substring(0, pos);
				m_words[pg][row] = line;
				pg++;
				row = 0;
			} else {
				m_words[pg][row] = line;
				row++;
			}
		}
		// 最初のページの描画準備に入る
		setPage(0);
		for (int i = 0;i<m_words.length;i++) {
			for (int j = 0;j<m_words[i].length;j++) {
				Utils.outprintln("m_words[" + i + "][" + j + "]="+ m_words[i][j]);

			}
		}
		return true;
	}

	// 次の文字を設定する
	public void nextStr() {
		// Once the page is complete, further calls do nothing until a page change resets the
		// cursor.
		if (m_pgCmp) {
			return;
		}

		m_posx++;
		allStrErr = false;

		String buff;
		buff = getLine(m_posy);

		if (buff != null) {
			int nLen = buff.length();

			// A row of length n is fully shown at m_posx n, and one more step wraps to -1 on the
			// next row. For "ab" the cursor goes -1, 0, 1, 2, then moves to the next row.
			if (m_posx > nLen) {
				m_posx = -1;
				m_posy++;
			}

			int nRows = getCurrRows();
			// Stepping past the last row pins the cursor at the end of that row and marks the page
			// complete; buff still holds the last row at this point.
			if (m_posy >= nRows) {
				m_posx = buff.length();
				m_posy = nRows - 1;
				if (m_posy < 0) {
					m_posy = 0;
				}
				m_pgCmp = true;
			}
		}
	}

	// 全文字再表示
	public void allStr() {
		String buff;

		// Jumps straight to the end of the page by putting the cursor past the last character of
		// the last row.
		m_posy = getCurrRows() - 1;

		buff = getLine(m_posy);

		m_posx = buff.length();
		if (m_pgCmp != true)
			m_pgCmp = true;
	}

	//
	// 文字列などの描画メソッド
	//
	public boolean drawStr(Graphics g, int nX, int nY, int nSpaceY, int color) {
		String buff;
		boolean state = false;

		int nYPos = 0;

		// 描画し終えた行の描画
		int h = 13;
		// Finished rows are drawn whole, with row i at nY + (13 + nSpaceY) * i; with nSpaceY 2,
		// row 3 sits 45 pixels below nY.
		for (int i = 0; i < m_posy; i++) {
			buff = getLine(i);
			if (buff == null) {
				return state;
			} else {
				P_CrWrapper.drawStringShadow(g, buff, nX, nY + (h + nSpaceY) * nYPos, color);
			}
			nYPos++;
		}
		buff = getLine(m_posy);

		// The cursor row shows only its first m_posx characters, and the result is true only when
		// the cursor row exists.
		if (buff != null) {
			if (m_posx >= 0 && (buff.length()) > 0) {
				P_CrWrapper.drawStringShadow(g, buff.substring(0, m_posx), nX, nY + (h + nSpaceY) * m_posy, color);
			}
			state = true;
		}

		return state;
	}

	//
	// 文字列中の{}で囲まれた語を取り出して行から取り除く
	// n_type=0:すべての行の語
	// n_type=1:現在行の現在位置にある語のみ
	// 取り出した語の配列を返す(なければnull)
	// 
	public String[] search(int n_type) {
		String buff;
		int nPos1, nPos2;
		int i;
		int next;
		String newTemp;
		String[] rList2;

		// At most 18 words are collected per call, and any further markers stay in the text.
		String[] temp = new String[18];
		int nCnt = 0;
		rList2 = null;

		i = 0;
		if (n_type == 1) {
			i = m_posy;
		}
		for (; i < getCurrRows() && nCnt < temp.length; i++) {
			// n_type=1のときは現在行のみ処理する
			if (n_type == 1) {
				// In type 1, reaching the row after the cursor ends the scan, and this also sets
				// allStrErr.
				if (i != m_posy) {
					allStrErr = true;
					break;
				}
			}
			// 次の文字が決まってなければ処理しない
			if (m_posx == -1) {
				allStrErr = true;
				break;
			}
			// 1行のテキスト
			buff = getLine(i);
			if (buff == null) {
				allStrErr = true;
				break;
			}
			next = 0;
			// nPos1={の位置
			// nPos2=}の位置
			while ((nPos1 = buff.indexOf("{")) > -1) {
				nPos2 = buff.indexOf("}", next);
				// Type 1 takes a word only when its '{' sits exactly at m_posx: for the row
				// "a{x}b" with m_posx 1 it returns x and the row becomes "ab".
				if (n_type == 0 || (n_type == 1 && nPos1 == m_posx)) {
					newTemp = buff.substring(0, nPos1);
					newTemp += buff.substring(nPos2 + 1);
					m_page[i] = newTemp;
					temp[nCnt] = buff.substring(nPos1 + 1, nPos2);
					nCnt++;
					if (nCnt >= temp.length) {
						break;
					}
					buff = newTemp;
				} else {
					// 現在位置にない語はまだ取り出さない
					break;
				}
			}
		}
		// Returns null when nothing was found; otherwise returns an array trimmed to the words
		// found.
		if (nCnt > 0) {
			rList2 = new String[nCnt];
			for (i = 0; i < nCnt; i++)
				rList2[i] = temp[i];
		}
		return rList2;
	}

}
