/*
 * Draws framed message windows from a table of per-window layouts loaded as bytes, through one
 * shared instance from getInstance. load must run before any draw or getWndPos, and the image
 * arrays are only allocated here, so they must be filled before drawing. Each draw paints a
 * background or fill, then corner and edge pieces for the window's frame style. It records the
 * frame for drawStringCenter and returns where text should start. getWndPos gives the same
 * rectangles without drawing.
 */
package mellevex.guns_trial_gp;

class MsgWnd {
	static private MsgWnd wnd = null;
	Image[] imgW; //_2_w1, _2_w2, _2_w3, _2_w4;
	Image[][] imgW2; //大きいタイプの初期ボタンウインドウ
	Image[] bg_img; //_2t_w1,_2_w1_bg, _2b_w2
	byte[] conf;
	/**
	 * One row per window, seven unsigned bytes: [0] frame style, [1] x, [2] y, [3] width, [4]
	 * height, and [5], [6] text offsets added to the returned x and y.
	 */
	short[][] msg_pos;
	/**
	 * x, y and width of the last window drawn, which drawStringCenter centres on.
	 */
	short drawstr_pos[] = new short[4];	//"+x" "+y" "+W"
	/**
	 * Inner rectangle: the window inset by 3 on each side and shrunk by 6; draw sets only the
	 * first three entries, getWndPos all four.
	 */
	short fillrectpos[] = new short[4];
	int w_color = P_CrWrapper.getColorOfRGB(0, 0, 0);
	int color;
	int[] img_w, img_h;			//bgwindow[]画像の横幅と高さ
	boolean bgoff;				//背景画像を許可しないフラグ
	/**
	 * Overrides the colour and background choice for the next draw only; -1 keeps the window's own
	 * style.
	 */
	int m_wtype = -1;			//メッセージの種類

	public MsgWnd(){
		imgW = new Image[4];
		imgW2 = new Image[4][2];
		bg_img = new Image[5];
		img_w = new int[2];
		img_h = new int[2];
		bgoff = false;
		//ウインドウタイプの変更状態リセット
		m_wtype = -1;
	}
	
	public static MsgWnd getInstance(){
		if (wnd == null)
			wnd = new MsgWnd();
		return wnd;
	}
	
	/**
	 * Expects a count byte n, then n records of 7 bytes, so msgDat needs at least 1 + 7n bytes;
	 * values are read unsigned, 0..255.
	 */
	void load( byte[] msgDat ){
		int idx = 0, n = (msgDat[idx++] & 0xff);
		msg_pos = new short[n][7];
		for (int i=0;i<n;++i,idx+=7) {
			msg_pos[i][0] = (short)(msgDat[idx + 0] & 0xff);
			msg_pos[i][1] = (short)(msgDat[idx + 1] & 0xff);
			msg_pos[i][2] = (short)(msgDat[idx + 2] & 0xff);
			msg_pos[i][3] = (short)(msgDat[idx + 3] & 0xff);
			msg_pos[i][4] = (short)(msgDat[idx + 4] & 0xff);
			msg_pos[i][5] = (short)(msgDat[idx + 5] & 0xff);
			msg_pos[i][6] = (short)(msgDat[idx + 6] & 0xff);
		}
	}
	
	/**
	 * Copies the n bytes after the count byte; entries 1 and 3 are stored with 2 added, so a
	 * stored 3 becomes 5.
	 */
	void loadConf( byte[] dat ){
		int idx = 0, n = (dat[idx++] & 0xff);
		conf = new byte[n];
		for (int i=0;i<n;++i,++idx){
			switch(i){
				case 1:
					conf[i] = (byte)(2 + dat[idx]);
					break;
				case 3:
					conf[i] = (byte)(2 + dat[idx]);
					break;
				default:
					conf[i] = dat[idx];
				}
			Utils.outprintln("■MsgWnd::conf["+ i +"]="+ this.conf[i]);
		}
	}
	
	int[] draw( Graphics g, int msgidx) {
		//サイズ変化なし通常
		return this.draw(g, msgidx, 0,0, 
				this.msg_pos[msgidx][3], this.msg_pos[msgidx][4]);
	}
	int[] draw( Graphics g, int msgidx, int offset_x, int offset_y) {
		//offsetのみ通常
		return this.draw(g, msgidx, offset_x, offset_y,
				this.msg_pos[msgidx][3], this.msg_pos[msgidx][4]);
	}	

	int[] drawW( Graphics g, int msgidx, int offset_x, int offset_y, int width) {
		return this.draw(g, msgidx, offset_x, offset_y, width, this.msg_pos[msgidx][4]);
	}	
	int[] drawH( Graphics g, int msgidx, int offset_x, int offset_y, int height) {
		return this.draw(g, msgidx, offset_x, offset_y, this.msg_pos[msgidx][3], height);
	}	
	
	/**
	 * Called by all the other draw overloads, which supply the table's size or offset.
	 */
	int[] draw( Graphics g, int msgidx, int offset_x, int offset_y, int width, int height) {
		int bx[] = new int[4];
		int wnd_type = this.msg_pos[msgidx][0];
		// The override only picks the line colour and background image; the frame shape below
		// still follows msg_pos[msgidx][0].
		if (m_wtype > -1) {			//メッセージ中のウインドウタイプを適用
			wnd_type = m_wtype;
		}
		
		bx[0] = this.msg_pos[msgidx][1] + offset_x;
		bx[1] = this.msg_pos[msgidx][2] + offset_y;
		bx[2] = width;
		// The returned height is 7 less than the height drawn.
		bx[3] = height - 7;

		//以降ウインドウタイプ別
		
		//ウインドウ中の線の色変更
		switch( wnd_type ){
		case 1:
			g.setColor( P_CrWrapper.getColorOfRGB(0, 125, 157) );
			break;
		case 2:
			g.setColor( w_color );
			break;
		default:
			g.setColor( P_CrWrapper.getColorOfRGB(29, 41, 55) );
		}
		fillrectpos[0] = (short)(bx[0] + 3);
		fillrectpos[1] = (short)(bx[1] + 3);
		fillrectpos[2] = (short) (bx[2] - 4 - 2);	//塗る長方形サイズ -> 4:中に角画像があるので、2:画像1ドット分のエッジ
		// Each style copies four corners from the quadrants of a square sheet and stretches thin
		// slices along the edges: style 1 uses 19-pixel corners on a solid fill, 2 uses 11, 3 uses
		// 10 and 0 uses 27. Any other style draws no frame.
		switch (this.msg_pos[msgidx][0]) {
			case 1:
				if(!bgoff){
					g.fillRect(bx[0], bx[1], bx[2], height);
				}else{				//枠線描画のみ
					// With backgrounds off, only a 2-pixel border is filled.
					g.fillRect(bx[0], bx[1], bx[2], 2);
					g.fillRect(bx[0], bx[1] + (height - 2), bx[2], 2);
					g.fillRect(bx[0], bx[1], 2, height);
					g.fillRect(bx[0] + bx[2] - 2, bx[1], 2, height);
				}
				g.setColor( P_CrWrapper.getColorOfRGB(232, 234, 238) );
				g.drawLine( bx[0]+19,   bx[1]+1,    bx[0]+bx[2]-19, bx[1]+1	);
				g.drawLine( bx[0]+19,   bx[1]+height-2, bx[0]+bx[2]-19, bx[1]+height-2);
				P_CrWrapper.drawImage(g, imgW[1], bx[0], bx[1], 0,     0,     19, 19);
				P_CrWrapper.drawImage(g, imgW[1], bx[0] + bx[2] - 19, bx[1], 19,    0,  19, 19);
				P_CrWrapper.drawImage(g, imgW[1], bx[0], bx[1] + height - 19, 0,     19,   19, 19);
				P_CrWrapper.drawImage(g, imgW[1], bx[0] + bx[2] - 19, bx[1] + height - 19, 19, 19, 19, 19);
				break;		
			case 2:
				if(!bgoff){		
					if (wnd_type==1)
						P_CrWrapper.drawImage(g, bg_img[1], bx[0], bx[1], 0, 0, bx[2], height);
					else
						P_CrWrapper.drawImage(g, bg_img[2], bx[0], bx[1], 0, 0, bx[2], height);
				}
				// Top and bottom stretch a 1-pixel column of the sheet's upper and lower halves
				// across the width; left and right stretch a 1-pixel row to the full height.
				P_CrWrapper.drawScaledImage(g, imgW2[2][0], bx[0], bx[1], 0, 0, 1, 11, bx[2], 11);
				P_CrWrapper.drawScaledImage(g, imgW2[2][0], bx[0], bx[1] + height - 11, 0, 11, 1, 11, bx[2], 11);
				P_CrWrapper.drawScaledImage(g, imgW2[2][1], bx[0], bx[1], 0, 0, 11, 1, 11, height);
				P_CrWrapper.drawScaledImage(g, imgW2[2][1], bx[0] + bx[2] - 11, bx[1], 11, 0, 11, 1, 11, height);
				
				P_CrWrapper.drawImage(g, imgW[2], bx[0], bx[1], 0, 0, 11, 11);
				P_CrWrapper.drawImage(g, imgW[2], bx[0] + bx[2] - 11, bx[1], 11, 0, 11, 11);
				P_CrWrapper.drawImage(g, imgW[2], bx[0], bx[1] + height - 11, 0, 11, 11, 11);
				P_CrWrapper.drawImage(g, imgW[2], bx[0] + bx[2] - 11, bx[1] + height - 11, 11, 11, 11, 11);
				break;
				
			case 3	:
				if(!bgoff){
					if (wnd_type==1)
						P_CrWrapper.drawImage(g, bg_img[1], bx[0], bx[1], 0, 0, bx[2], height);
					else
						P_CrWrapper.drawImage(g, bg_img[2], bx[0], bx[1], 0, 0, bx[2], height);
				}
				// Here the stretched slice is 2 pixels wide, taken 5 pixels in.
				P_CrWrapper.drawScaledImage(g, imgW2[3][0], bx[0], bx[1], 5, 0, 2, 10, bx[2], 10);
				P_CrWrapper.drawScaledImage(g, imgW2[3][0], bx[0], bx[1] + height - 10, 5, 10, 2, 10, bx[2], 10);
				P_CrWrapper.drawScaledImage(g, imgW2[3][1], bx[0], bx[1], 0, 5, 10, 2, 10, height);
				P_CrWrapper.drawScaledImage(g, imgW2[3][1], bx[0] + bx[2] - 10, bx[1], 10, 5, 10, 2, 10, height);

				P_CrWrapper.drawImage(g, imgW[3], bx[0], bx[1], 0, 0, 10, 10);
				P_CrWrapper.drawImage(g, imgW[3], bx[0] + bx[2] - 10, bx[1], 10, 0, 10, 10);
				P_CrWrapper.drawImage(g, imgW[3], bx[0], bx[1] + height - 10, 0, 10, 10, 10);
				P_CrWrapper.drawImage(g, imgW[3], bx[0] + bx[2] - 10, bx[1] + height - 10, 10, 10, 10, 10);
				break;

			case 0:	
				if(!bgoff){			//0:基本型ウインドウ
					if (wnd_type==1)
						P_CrWrapper.drawImage(g, bg_img[1], bx[0], bx[1], 0, 0, bx[2], height);
					else
						P_CrWrapper.drawImage(g, bg_img[0], bx[0], bx[1], 0, 0, bx[2], height);
				}
				P_CrWrapper.drawScaledImage(g, imgW2[0][0], bx[0], bx[1], 0, 0, 1, 27, bx[2], 27);
				P_CrWrapper.drawScaledImage(g, imgW2[0][0], bx[0], bx[1] + height - 27,
						0 , 27, 1, 27, bx[2], 27);
				P_CrWrapper.drawScaledImage(g, imgW2[0][1], bx[0], bx[1], 0, 0, 27, 1, 27, height);
				P_CrWrapper.drawScaledImage(g, imgW2[0][1], bx[0] + bx[2] - 27, bx[1],
						27, 0, 27, 1, 27, height);
				
				P_CrWrapper.drawImage(g, imgW[0], bx[0], bx[1], 0, 0, 27, 27);
				P_CrWrapper.drawImage(g, imgW[0], bx[0] + bx[2] - 27, bx[1], 27, 0, 27, 27);
				P_CrWrapper.drawImage(g, imgW[0], bx[0], bx[1] + height - 27, 0, 27, 27, 27);
				P_CrWrapper.drawImage(g, imgW[0], bx[0] + bx[2] - 27, bx[1] + height - 27, 27, 27, 27, 27);
				break;
		}
		//次回描画の位置等の為にダイレクトにセット
		drawstr_pos[0] = (short) bx[0];
		drawstr_pos[1] = (short) bx[1];
		drawstr_pos[2] = (short) bx[2];
		bx[0] += this.msg_pos[msgidx][5];
		bx[1] += this.msg_pos[msgidx][6];
		// Clears the override so it lasts one draw.
		m_wtype = -1;			//ウインドウタイプを元に戻す
		return bx;
	}
	
	/**
	 * Returns x, y, w and h from the table and updates fillrectpos; with bPosInit, x and y move to
	 * the text origin.
	 */
	int[] getWndPos(int msgidx, boolean bPosInit) {
		int wnd_pos[] = { this.msg_pos[msgidx][1], this.msg_pos[msgidx][2],
			this.msg_pos[msgidx][3], this.msg_pos[msgidx][4] };
		
		fillrectpos[0] = (short)(wnd_pos[0] + 3);
		fillrectpos[1] = (short)(wnd_pos[1] + 3);
		fillrectpos[2] = (short) (wnd_pos[2] - 4 - 2);
		fillrectpos[3] = (short) (wnd_pos[3] - 4 - 2);
		if (bPosInit) {
			wnd_pos[0] += this.msg_pos[msgidx][5];
			wnd_pos[1] += this.msg_pos[msgidx][6];
		}
		return wnd_pos;
	}
	
	int[] getWndPos( int msgidx, int ofs_x, int ofs_y, 
			int set_w, int set_h, boolean bPosInit) {
		// With table x 10, ofs_x 5 and text offset 8, x comes back as 23 when bPosInit is set,
		// else 15.
		int wnd_pos[] = { this.msg_pos[msgidx][1] + ofs_x, 
				this.msg_pos[msgidx][2] + ofs_y,
				set_w, set_h };
		
		fillrectpos[0] = (short)(wnd_pos[0] + 3);
		fillrectpos[1] = (short)(wnd_pos[1] + 3);
		fillrectpos[2] = (short) (wnd_pos[2] - 4 - 2);
		fillrectpos[3] = (short) (wnd_pos[3] - 4 - 2);
		if (bPosInit) {
			wnd_pos[0] += this.msg_pos[msgidx][5];
			wnd_pos[1] += this.msg_pos[msgidx][6];
		}
		return wnd_pos;
	}
	
	/**
	 * Centres on the last window drawn, so call it after draw for the same window; yy is used as
	 * given.
	 */
	void drawStringCenter(Graphics g, String str, int yy, int color){
		P_CrWrapper.drawStringShadow(g, str, 
				drawstr_pos[0] + P_CrWrapper.getStrCenterX(str, drawstr_pos[2]), yy, color);
	}
	/**
	 * These helpers always return the text origin, because bPosInit is passed as true.
	 */
	public int[] getWndPosH(int msgno, int ofs_x, int ofs_y, int h) {
		return this.getWndPos(msgno, ofs_x, ofs_y, this.msg_pos[msgno][3], h, true);
	}
	public int[] getWndPosW(int msgno, int ofs_x, int ofs_y, int w) {
		return this.getWndPos(msgno, ofs_x, ofs_y, w, this.msg_pos[msgno][4], true);
	}
	public int[] getWndPos(int msgno, int ofs_x, int ofs_y) {
		return this.getWndPos(msgno, ofs_x, ofs_y, this.msg_pos[msgno][3], this.msg_pos[msgno][4], true);
	}
	public int[] getWndPos(int msgno) {
		return this.getWndPos(msgno, true);
	}
}
