/*
 * Draws an on-screen pad (a cross key, a select key and four soft keys) and turns touches on it
 * into key codes written to P_CrWrapper.key. One shared instance, held in psui, keeps each slot's
 * images, hit box and draw box, while touch state and labels live in statics. Load a slot's image
 * with setImage before either sized setpos, because both read that image's size. proc stores each
 * touch, getKey hit-tests it and records the pressed slot and direction, and drawImage uses that
 * record to pick the pressed images.
 */
package mellevex.guns_trial_gp;

import android.graphics.RectF;
import android.view.KeyEvent;

public class P_SmartPhoneUI {

	public final static int GTYPE_landscape =	0;
	public final static int GTYPE_portrait =	1;

	public final static int BUT_CROSS =			0;
	public final static int BUT_SELECT =		1;
	public final static int BUT_SOFT1 =			2;
	public final static int BUT_SOFT2 =			3;
	public final static int BUT_SOFT3 =			4;
	public final static int BUT_SOFT4 =			5;
	public final static int BUT_MAX =			10;

	Image[] buttonimage = new Image[BUT_MAX];
	Image[] buttondown = new Image[BUT_MAX];
	Image[] buttoncrossdown = new Image[4];
	RectF[] pos = new RectF[BUT_MAX];	// Collision decision position
	RectF[] drawpos = new RectF[BUT_MAX];	// Draw position
	/**
	 * Layout slot per button, or -1 for a button placed by explicit coordinates, which rot then
	 * leaves where it is.
	 */
	int[] type = new int[BUT_MAX];
	int gtype = GTYPE_landscape;

	static P_SmartPhoneUI psui;

	static float touch_x;
	static float touch_y;
	static boolean touch_flag =	false;
	/**
	 * Slot found pressed by the latest getKey, or -1; drawImage shows the pressed image for it.
	 */
	static int down_no =		-1;
	/**
	 * Cross direction from getKey: 0 up, 1 down, 2 left, 3 right, matching the _0 to _3 suffixes
	 * loaded by setImagedown.
	 */
	static int down_cross =		-1;
	static String[] Softkey =	new String[BUT_MAX];
	static String[] koukoku =	{"おすすめ","アプリ"};
	static byte title =			0;

	/**
	 * Each new instance becomes the shared one and clears every soft key label to an empty string.
	 */
	public P_SmartPhoneUI() {
		psui = this;
		
		for (int i=0; i<type.length; i++) {
			type[i] = -1;
			Softkey[i] = "";
		}
		gtype = GTYPE_landscape;
		
	}

	public static P_SmartPhoneUI getInstance() {
		if (psui == null) {
			psui = new P_SmartPhoneUI();
		}
		return psui;
	}

	// 画像を読み込む
	public void setImage(int no, String path) {
		buttonimage[no] = P_CrWrapper.getImage(path);
	}

	// 画像を読み込む
	public void setImagedown(int no, String path) {
		if (no == BUT_CROSS) {
			// 十字キーのみ四枚の分割画像を読み込む
			buttoncrossdown[0] = P_CrWrapper.getImage(path + "_0");
			buttoncrossdown[1] = P_CrWrapper.getImage(path + "_1");
			buttoncrossdown[2] = P_CrWrapper.getImage(path + "_2");
			buttoncrossdown[3] = P_CrWrapper.getImage(path + "_3");
		} else {
			buttondown[no] = P_CrWrapper.getImage(path);
		}
	}

	// 追加位置指定(直接座標指定)
	public void setpos(int no, RectF set) {
		pos[no] = set;
		drawpos[no] = new RectF(set);
		type[no] = -1;
	}

	// 画像のサイズを追加位置指定
	public void setpos(int no, int x, int y) {
		pos[no] = new RectF();
		pos[no].set(x, y, x+buttonimage[no].getBgWidth(), y+buttonimage[no].getBgHeight());
		drawpos[no] = new RectF(pos[no]);
		type[no] = -1;
	}

	// 追加位置指定(位置タイプ)
	public void setpos(int no, int type) {
		// Lays the button out by slot and orientation and stores the slot so rot can replay it.
		// The hit box starts at (x,y) and is addposw smaller, while the draw box is moved up and
		// left by half that amount, so the hit box is inset evenly inside the image. For example,
		// SOFT1 in landscape with a 100x60 image gives a hit box (50,45,130,85) and a draw box
		// (40,35,140,95).
		pos[no] = new RectF();
		drawpos[no] = new RectF();
		int x = 0;
		int y = 0;
		int addposw = 0;
		int addposh = 0;
		int adddrawx = 0;
		int adddrawy = 0;
		switch (gtype) {
			case GTYPE_landscape:	// Landscape
				this.type[no] = type;
				switch (type) {
					case BUT_CROSS:	// 十字キー
						x = 0;
						y = 250;
						adddrawx -= 20;
						adddrawy -= 20;
						addposw -= 40;
						addposh -= 40;
						break;
					case BUT_SELECT:	// 決定キー
						x = 690;
						y = 320;
						adddrawx -= 20;
						adddrawy -= 20;
						addposw -= 40;
						addposh -= 40;
						break;
					case BUT_SOFT1:	// ソフトキー1
						x = 50;
						y = 45;
						adddrawx -= 10;
						adddrawy -= 10;
						addposw -= 20;
						addposh -= 20;
						break;
					case BUT_SOFT2:	// ソフトキー2
						x = 690;
						y = 45;
						adddrawx -= 10;
						adddrawy -= 10;
						addposw -= 20;
						addposh -= 20;
						break;
					case BUT_SOFT3:	// ソフトキー3
						x = 50;
						y = 125;
						adddrawx -= 10;
						adddrawy -= 10;
						addposw -= 20;
						addposh -= 20;
						break;
					case BUT_SOFT4:	// ソフトキー4
						x = 690;
						y = 125;
						adddrawx -= 10;
						adddrawy -= 10;
						addposw -= 20;
						addposh -= 20;
						break;
				}
				break;
			case GTYPE_portrait:	// Portrait
				this.type[no] = type;
				switch (type) {
					case BUT_CROSS:	// 十字キー
						x = 20;
						y = 546;
						adddrawx -= 20;
						adddrawy -= 20;
						addposw -= 40;
						addposh -= 40;
						break;
					case BUT_SELECT:	// 決定キー
						x = 290;
						y = 670;
						adddrawx -= 20;
						adddrawy -= 20;
						addposw -= 40;
						addposh -= 40;
						break;
					case BUT_SOFT1:	// ソフトキー1
						x = 230;
						y = 530;
						adddrawx -= 10;
						adddrawy -= 10;
						addposw -= 20;
						addposh -= 20;
						break;
					case BUT_SOFT2:	// ソフトキー2
						x = 350;
						y = 530;
						adddrawx -= 10;
						adddrawy -= 10;
						addposw -= 20;
						addposh -= 20;
						break;
					case BUT_SOFT3:	// ソフトキー3
						x = 230;
						y = 600;
						adddrawx -= 10;
						adddrawy -= 10;
						addposw -= 20;
						addposh -= 20;
						break;
					case BUT_SOFT4:	// ソフトキー4
						x = 350;
						y = 600;
						adddrawx -= 10;
						adddrawy -= 10;
						addposw -= 20;
						addposh -= 20;
						break;
				}
				break;
		}
		pos[no].set(x, y,
			x+buttonimage[no].getBgWidth() + addposw,
			y+buttonimage[no].getBgHeight() + addposh);
		drawpos[no].set(x + adddrawx, y + adddrawy,
			x + adddrawx + buttonimage[no].getBgWidth(),
			y + adddrawy + buttonimage[no].getBgHeight());
	}

	/**
	 * Switches orientation and recomputes every button that has a position, an image and a slot,
	 * so a layout taken from the other orientation table replaces its old boxes.
	 */
	public void rot(int set) {
		gtype = set;
		for (int i=0; i<type.length; i++) {
		// 再配置したくないものは事前に入れとく
			if ( (pos[i] != null) && (buttonimage[i] != null) && (type[i] != -1) ) {
				setpos(i, type[i]);
			}
		}
	}

	/**
	 * Every slot that has both a position and an image is drawn at the top-left of its draw box.
	 * SOFT4 always shows the koukoku pair instead of its Softkey label, and a pressed cross shows
	 * only its direction image with no label.
	 */
	public void drawImage(Graphics g) {
		for (int i=0; i<(buttonimage.length); i++) {
			if ( (pos[i] != null) && (buttonimage[i] != null) ) {
				if (down_no == i) {
					if (i != BUT_CROSS) {
						g.drawbut(buttondown[i], drawpos[i].left, drawpos[i].top);
						if (i == BUT_SOFT4) {
							g.drawSoftkoukoku(koukoku, drawpos[i]);
						} else {
							g.drawSoft(Softkey[i], drawpos[i]);
						}
					} else {
						g.drawbut(buttoncrossdown[down_cross], drawpos[i].left, drawpos[i].top);
					}
				} else {
					g.drawbut(buttonimage[i], drawpos[i].left, drawpos[i].top);
					if (i == BUT_SOFT4) {
						g.drawSoftkoukoku(koukoku, drawpos[i]);
					} else {
						g.drawSoft(Softkey[i], drawpos[i]);
					}
				}
			}
		}
	}

	// 座標を受ける
	static void proc(float x, float y, boolean touch) {
		// Divides by DrawFit.fit so touches share the coordinate space of the layout tables.
		touch_x = x / DrawFit.fit;
		touch_y = y / DrawFit.fit;
		touch_flag = touch;
		
		if (touch == false) {
			// Releasing the touch resets P_CrWrapper.key_wait_time to 0.
			P_CrWrapper.key_wait_time = 0;
		}
		
	}
	
	/**
	 * down_no and down_cross are cleared on every call, so pressed images last only while a touch
	 * is held.
	 */
	public int getKey() {
		int no = -1;
		down_no = -1;
		down_cross = -1;

		if (touch_flag) {		// If there is push
			// Slots are tested in index order and the first box containing the touch wins.
			for (int i=0; i<(pos.length); i++) {
				if (pos[i] != null) {
					// Pick the direction by the larger of the two offsets from the cross image's
					// center, which is the hit box's center. For example, with a 200x200 image the
					// box is (0,250,160,410), so a touch at (150,320) gives chkx=70 and chky=-10, so
					// RIGHT.
					if (pos[i].contains((int)touch_x, (int)touch_y)) {
						no = i;
						break;
					}
				}
			}
			down_no = no;

			Utils.outprintln("no:" + no);

			// When no box contains the touch, no case matches and the previous P_CrWrapper.key is
			// returned unchanged.
			switch (no) {
				case BUT_CROSS:	// Cross key
					float chkx = 0, chky = 0;
					chkx = touch_x - pos[BUT_CROSS].left;
					chky = touch_y-pos[BUT_CROSS].top;
					chkx -= (pos[BUT_CROSS].width()/2);
					chky -= (pos[BUT_CROSS].height()/2);

					// When both offsets are equal, the vertical branch is taken, and a zero
					// vertical offset counts as UP.
					if (Math.abs(chkx) > Math.abs(chky)) {
						if (chkx > 0) {
							P_CrWrapper.key = KeyEvent.KEYCODE_DPAD_RIGHT;
							down_cross = 3;
						} else {
							P_CrWrapper.key = KeyEvent.KEYCODE_DPAD_LEFT;
							down_cross = 2;
						}
					} else {
						if (chky > 0) {
							P_CrWrapper.key = KeyEvent.KEYCODE_DPAD_DOWN;
							down_cross = 1;
						} else {
							P_CrWrapper.key = KeyEvent.KEYCODE_DPAD_UP;
							down_cross = 0;
						}
					}
					break;
				// Select maps to Z, and soft keys 1 to 4 map to A, S, X and C.
				case BUT_SELECT:	// Select key
					P_CrWrapper.key = KeyEvent.KEYCODE_Z;
					break;
				case BUT_SOFT1:	// Soft key 1
					P_CrWrapper.key = KeyEvent.KEYCODE_A;
					break;
				case BUT_SOFT2:	// Soft key 2
					P_CrWrapper.key = KeyEvent.KEYCODE_S;
					break;
				case BUT_SOFT3:	// Soft key 3
					P_CrWrapper.key = KeyEvent.KEYCODE_X;
					break;
				case BUT_SOFT4:	// Soft key 4
					P_CrWrapper.key = KeyEvent.KEYCODE_C;
					break;
			}
			return P_CrWrapper.key;
		} else {
			// With no touch held, the key is cleared to 0.
			P_CrWrapper.key = 0;
			return P_CrWrapper.key;
		}
	}

	public static void setSoftkey(int no, String softkey) {
		Softkey[no] = softkey;
	}
}
