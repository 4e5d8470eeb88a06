/*
 * Holds a layered tile map in mdata[layer][row][col], tile sheets in mimg, a 10x10 grid of
 * explored flags and a 480x480 off-screen light mask. loadMap fills a layer from run-length bytes,
 * or with 255, the value the drawing and query code treats as empty. draw renders layers 0, 1 and
 * 3 over a 12x12 tile window, and draw3 renders layer 2 plus an animated overlay for layer-3
 * values of 128 and up. getMap turns the same layers into a byte grid of cell kinds, gated by
 * map_flag. setkaidan writes layer-3 markers from an ItemDB and SaveData. dw and dh bound every
 * draw and getMap read; until they are set above 0, nothing is drawn and getMap reports every cell
 * as 1.
 */
package mellevex.guns_trial_gp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

final class Map
{
	byte[][] map_flag;

	public Map(int w, int h, int sw, int sh, int lynum, int imgnum)
	{
		map_flag = new byte[10][10];
		load = false;
		size_w = (short) sw;
		size_h = (short) sh;
		// h becomes the row count and w the column count of every layer.
		mdata = new short[lynum][h][w];
		mimg = new Image[imgnum];
		drawlight = Image.createImage(480, 480);
		// light draws into drawlight's own canvas, which drawlight(g) later copies to the screen.
		light = drawlight.offcanv;
		pa.setColor(P_CrWrapper.getColorOfRGB(255, 0, 255, 255));
		light.drawRect(0, 0, 480, 480, pa);
	}

	/**
	 * Clears the mask, paints a filled circle of diameter r centred on (x, y) at double scale,
	 * then SRC_OUT fills everything outside the circle with opaque colour, leaving a clear hole;
	 * x=100, y=80, r=40 gives the rectangle 160,120 to 240,200.
	 */
	public void setlight(int x, int y, int r)
	{
		light.drawColor(0, PorterDuff.Mode.CLEAR);
		pa.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0, 255));
		RectF rec = new RectF(((x - r / 2) * 2), ((y - r / 2) * 2), ((x - r / 2 + r) * 2), ((y - r / 2 + r) * 2));
		light.drawArc(rec, 0, 360, true, pa);
		light.drawColor(P_CrWrapper.getColorOfRGB(0, 0, 0, 255), PorterDuff.Mode.SRC_OUT);
	}

	public void resetMap(int no, int val)
	{
		short val_tmp = (short) val;
		for (int i = 0; i < mdata[no].length; i++)
		{
			for (int j = 0; j < mdata[no][i].length; j++)
			{
				mdata[no][i][j] = val_tmp;
			}
		}
	}

	/**
	 * Reads (tile, run length) byte pairs left to right; the row advances only when a pair ends at
	 * or past w, so a run must not cross a row end. With w=5, bytes 5,3,7,2 fill row 0 with
	 * 5,5,5,7,7 and move to row 1.
	 */
	void loadMap(int ly, byte[] dat, int w)
	{
		int col = 0, row = 0;
		for (int i = 0; i < dat.length - 1; i += 2)
		{
			// Masking keeps 255 as 255 rather than -1, which matters because 255 means empty.
			short no = (short) (dat[i] & 0xFF);
			int num = dat[i + 1] & 0xFF;
			for (int j = 0; j < num; j++)
			{
				mdata[ly][row][col] = no;
				col++;
			}
			if (col >= w)
			{
				row++;
				col = 0;
			}
		}
		load = true;
	}

	void loadMap(int ly, int w)
	{
		for (int i = 0; i < mdata[ly].length; i++)
		{
			for (int j = 0; j < mdata[ly][i].length; j++)
			{
				mdata[ly][i][j] = 255;
			}
		}
		load = true;
	}

	void loadImg(int no, String url)
	{
		mimg[no] = P_CrWrapper.getImage(url);
	}

	void initmap_flag()
	{
		map_flag = new byte[10][10];
	}

	void setflag(int no, short[] flag)
	{
		Utils.outprintln("no:" + no);
		int i, j;
		// Each flag[i] is a 10-bit row mask where bit j sets column j; flag[0]=5 sets columns 0
		// and 2 of row 0.
		for (i = 0; i < map_flag.length; i++)
		{
			for (j = 0; j < map_flag[i].length; j++)
			{
				map_flag[i][j] = (byte) ((flag[i] >> j) & 1);
				Utils.outprint("|" + map_flag[i][j]);
			}
			Utils.outprintln("");
		}
	}

	short[] getflag()
	{
		String flag2;
		short[] flag = new short[10];
		int i, j;
		for (i = 0; i < map_flag.length; i++)
		{
			flag2 = "";
			for (j = 0; j < map_flag[i].length; j++)
			{
				// Prepending puts column 0 in the rightmost digit, so columns 0 and 2 set give
				// "0000000101", which parses back to 5, the mask setflag took.
				flag2 = map_flag[i][j] + flag2;
			}
			Utils.outprintln("" + flag2);
			flag[i] = (short) Integer.parseInt(flag2, 2);
		}
		return flag;
	}

	byte getfillflag(int max)
	{
		byte flag = 0, ret = 0;
		int i, j;
		for (i = 0; i < map_flag.length; i++)
		{
			for (j = 0; j < map_flag[i].length; j++)
			{
				if (map_flag[i][j] == 1)
				{
					flag++;
				}
			}
		}
		Utils.outprintln("Map:w*h:" + ret);
		// Returns 1 once the number of set cells reaches max, otherwise 0.
		if (flag >= max)
		{
			ret = 1;
		}
		return ret;
	}
	
	void draw(Graphics g, int x, int y, int dfx, int dfy,int map_type,int map_no)
	{
		int dx, i, j, dy;
		int def;
		

		int[][] tips =
		{
				{ 1, 0 },
				{ 5, 0 },
				{ 5, 0 },
				{
						3, 32 } };
		dy = 0;
		if (load)
		{

			for (i = 0; i < 12; i++)
			{
				dx = 0;
				for (j = 0; j < 12; j++)
				{
					if (y + i >= 0 && y + i < dh && x + j >= 0 && x + j < dw)
					{
						if (mdata[0][y + i][x + j] != 255)
						{
							int ino =1;
							def = mdata[0][y + i][x + j];

							// The source cell in the sheet is column def%16 and row def>>>4, so
							// tile 37 is column 5, row 2; dfx and dfy shift the whole window by a
							// pixel offset.
							P_CrWrapper.drawImage(g, mimg[ino], dx - dfx, dy - dfy, (def % 16) * size_w, (def >>> 4) * size_h, size_w, size_h);


						}
						if (mdata[1][y + i][x + j] != 255)
						{
							def = mdata[1][y + i][x + j];
							if(mdata[1][y + i][x + j] <160){
								P_CrWrapper.drawImage(g, mimg[1], dx - dfx, dy - dfy, (def % 16) * size_w, (def >>> 4) * size_h, size_w, size_h);
								
							 }else{
									int ino=0;
									// Layer-1 values from 160 up index sheet 0 after removing 160,
									// so 164 draws cell 4 of row 0.
									def-=160;
									P_CrWrapper.drawImage(g, mimg[ino], dx - dfx, dy - dfy, (def % 16) * size_w, (def >>> 4) * size_h, size_w, size_h);
								
							 }
						
						 

						}
						if(mdata[3][y + i][x + j] != 255 && mdata[3][y + i][x + j] != 254){
							
							def = mdata[3][y + i][x + j];
							if(def < 128)
							{
							P_CrWrapper.drawImage(g, mimg[0], dx - dfx, dy - dfy, (def % 16) * size_w, (def >>> 4) * size_h, size_w, size_h);
							}else
							{
								// Markers of 128 and up animate through cells 16 to 18 of sheet 6,
								// changing frame every 3 ticks.
								def =Global.tick/3%3+16;
							P_CrWrapper.drawImage(g, mimg[6], dx - dfx, dy - dfy, (def % 16) * size_w, (def >>> 4) * size_h, size_w, size_h);
							}
								
									
									
								
							
						}
						


					}
					dx += size_w;
				}
				dy += size_h;
			}

		}

	}

	void draw3(Graphics g, int x, int y, int dfx, int dfy,int map_type,int map_no)
	{
		int dx, i, j, dy;
		int def;
		dy = 0;
		if (load)
		{
			// Field maps get no overlay pass.
			if (map_type == MAP_FIELD)
			{
				return;
			}
			for (i = 0; i < 12; i++)
			{
				dx = 0;
				for (j = 0; j < 12; j++)
				{
					if (y + i >= 0 && y + i < dh && x + j >= 0 && x + j < dw)
					{
						if (mdata[2][y + i][x + j] != 255)
						{
							P_CrWrapper.drawImage(g, mimg[1], dx - dfx, dy - dfy, (mdata[2][y + i][x + j] % 16) * size_w, (mdata[2][y + i][x + j] >>> 4) * size_h, size_w, size_h);
						}

						if (mdata[3][y + i][x + j] != 255 && mdata[3][y + i][x + j] != 254 && mdata[3][y + i][x + j] >= 128)
						{

							
							// Frames 0 to 2 of sheet 6, drawn 24 pixels higher than the tile.
							def = Global.tick/3%3+0;
							

							
							

							P_CrWrapper.drawImage(g, mimg[6], dx - dfx, dy - dfy - 24, (def % 16) * size_w, (def >>> 4) * size_h, size_w, size_h);
							
						}


					}
					dx += size_w;
				}
				dy += size_h;
			}

		}

	}

	void drawlight(Graphics g)
	{
		P_CrWrapper.drawImage(g, drawlight, 0, 0);
	}

	int getMapTip(int no, int x, int y)
	{
		System.out.println("x:" + x);
		System.out.println("y:" + y);
		// Out-of-range coordinates give -1, which no lookup table below contains.
		if (y < 0 || y >= mdata[no].length || x < 0 || x >= mdata[no][y].length)
		{
			return -1;
		}
		return mdata[no][y][x];
	}

	void setMapTip(int no, int x, int y, int val)
	{
		if (y < 0 || y >= mdata[no].length || x < 0 || x >= mdata[no][y].length)
		{
			return;
		}else{
			mdata[no][y][x] = (short)val;
		}
	}

	Image getImage(int no)
	{
		if (no >= mimg.length)
			return null;
		return mimg[no];
	}

	void drawMapTip(Graphics g, int tipx, int tipy, int dx, int dy, int idx)
	{
		P_CrWrapper.drawImage(g, mimg[idx], dx, dy, tipx * size_w, tipy * size_h, 24, 24);
	}

	/**
	 * Returns false when the layer-0 tile is in the first list or the layer-1 tile is in the
	 * second. A position outside the map reads -1, so it returns true.
	 */
	public boolean isLanding(int x, int y)
	{
		boolean flag = true;
		short[][] unmv_map =
		{
				{
						0, 1, 2, 9, 11, 16, 17, 18, 24, 25, 26, 27, 32, 33, 34, 40, 41, 42, 43, 56, 57, 58, 59, 72, 73, 74, 75, 80, 88, 90, 129, 145, 161, 162, 163, 164, 165, 166, 167, 168, 169, 176, 177,
						178, 179, 180 } };
		short[] unmv_map2 =
		{
				1, 2, 17, 18, 32, 33, 34, 35, 48, 49, 50, 52, 64, 65, 66, 67, 68, 81, 83, 84, 87, 96, 97, 99, 100, 101, 103, 104, 112, 113, 114, 115, 42, 58, 74, 90, 106 };
		for (int i = 0; i < unmv_map[0].length; i++)
		{
			if (flag == true)
			{
				if (getMapTip(0, x, y) == unmv_map[0][i])
				{
					flag = false;
				}
			} else
			{
				break;
			}
		}
		for (int i = 0; i < unmv_map2.length; i++)
		{
			if (flag == true)
			{
				if (getMapTip(1, x, y) == unmv_map2[i])
				{
					flag = false;
				}
			} else
			{
				break;
			}
		}

		return flag;
	}

	/**
	 * Cell codes are 0 for empty, 1 for a layer-1 tile or for outside dw by dh, 3 for a layer-3
	 * value under 128, 5 for 128 and up, 6 for 254, and 2 for layer-1 tile 164, which overrides
	 * layer 3. Code 4 marks a cell whose area is not flagged, unless fill is true.
	 */
	byte[][] getMap(int x, int y, int w, int h, boolean fill)
	{
		int dx, i, j, dy;

		byte[][] ret = new byte[h][w];
		dy = 0;
		if (load)
		{
			for (i = 0; i < h; i++)
			{
				dx = 0;
				for (j = 0; j < w; j++)
				{
					if (y + i >= 0 && y + i < dh && x + j >= 0 && x + j < dw)
					{

						// Each flag covers a 9x9 block of tiles, so tile (20, 5) reads
						// map_flag[0][2].
						if (fill == true || map_flag[(y + i) / 9][(x + j) / 9] == 1)
						{
							if (mdata[1][y + i][x + j] != 255)
							{
								ret[i][j] = 1;
							}
							if (mdata[3][y + i][x + j] != 255)
							{
								if (mdata[3][y + i][x + j] == 254)
								{
									ret[i][j] = 6;
								} else if (mdata[3][y + i][x + j] < 128)
								{
									ret[i][j] = 3;
								} else
								{
									ret[i][j] = 5;
								}
							}
							if (mdata[1][y + i][x + j] == 164)
							{
								ret[i][j] = 2;
							}

						} else
						{
							ret[i][j] = 4;
						}
					} else
					{
						ret[i][j] = 1;
					}

					dx += size_w;
				}
				dy += size_h;
			}

		}

		return ret;
	}

	public void setkaidan(ItemDB kaidandata, int map_type)
	{
		SaveData sd = SaveData.getInstance();
		for (int i = 0; i < kaidandata.param_tb.length; i++)
		{
			short[] param = kaidandata.getNumParam(i + 1);
			// param[1] is the column and param[2] the row; rows with both at 0 place nothing.
			if (param[1] == 0 && param[2] == 0)
			{
				continue;
			}


			switch (param[5])
			{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				int check = 0;
				// With param[5]=3 and map_no=4, map_fill[4], [3] and [2] must all equal 2 for
				// marker 128 to be placed; otherwise the cell is left as it was.
				for (int j = 0; j < param[5]; j++)
				{
					if (sd.map_fill[sd.map_no - j] == 2)
					{
						check++;
					}
				}
				if (check == param[5])
				{

					mdata[3][param[2]][param[1]] = 128;
				}
				break;
			default:

				// Any other param[5] places 254, which draw skips and getMap reports as 6.
				mdata[3][param[2]][param[1]] = 254;
				break;
			}


		}
	}

	Paint pa = new Paint();
	Image drawlight;
	PorterDuffColorFilter cf;
	Canvas light;
	private short[][][] mdata;
	Image mimg[];
	/**
	 * Column and row limits checked by draw, draw3 and getMap instead of the array sizes.
	 */
	short dw, dh;
	private short size_w, size_h;
	boolean load = false;
	static final byte MAP_FIELD = 0, MAP_CITY = 1, MAP_SEIJU = 2, MAP_DUNGEON = 3, MAP_DUNGEON_DEEP = 4, Mini_Map_Part = 9;

}
