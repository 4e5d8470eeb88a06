/*
 * Shared static helpers for the game: frame pacing and timers, random draws, string splitting and
 * padding, CSV rows, number formatting, colour fading and byte/int packing. Timer, random and
 * draw-box state lives in static fields, so every caller shares it.
 */
package mellevex.guns_trial_gp;

import java.util.Random;

final class Utils
{
    static final short KB = 1024;

	static final byte DLSIZE = 20;

	static final String UTILS_MSG_ERR = "[▲]";
	static final String UTILS_MSG_LV1 = "[○]";
	static final String UTILS_MSG_LV2 = "[◎]";
	static final String UTILS_MSG_LV3 = "[★]";

	static long sleepTime = 0;
	static long sleepTimeMax = 56;

	static long wait[] = new long[3];
	static long now_time[] = new long[3];


	static Random rand = new Random();
	static int[] randbox=null;

	static int randcount=0;

	/**
	 * Busy-waits until 56 ms have passed since the previous call returned, which sets the frame
	 * pace. The first call returns at once because sleepTime starts at 0.
	 */
	static void sleep()
	{
		while( System.currentTimeMillis() < sleepTime + sleepTimeMax )
		{

		}
		sleepTime = System.currentTimeMillis();

	}
	/**
	 * slot must be 0 to 2. w is added to the stored millisecond time, so isWaitOver turns true w
	 * ms later.
	 */
	static void setWait(int w, int slot)
	{
		wait[slot] = w;
		now_time[slot] = System.currentTimeMillis();
	}
	static boolean isWaitOver(int slot)
	{
		return System.currentTimeMillis() >= wait[slot]+now_time[slot];
	}

	/**
	 * Reads a little-endian 32-bit length at byte 16 and then (len-4)/4 little-endian colours
	 * starting at byte 24. For example, a length of 20 gives 4 colours.
	 */
	static int[] loadPal(byte[] buff)
	{
		int len=(buff[16+3]&0xff)<<24;
		len|=(buff[16+2]&0xff)<<16;
		len|=(buff[16+1]&0xff)<<8;
		len|=buff[16]&0xff;
		int[] data = new int[(len - 4)/4];
		for(int i = 0;i<data.length;i++)
		{
			int col=(buff[i*4+11+16]&0xff)<<24;
			col|=(buff[i*4+10+16]&0xff)<<16;
			col|=(buff[i*4+9+16]&0xff)<<8;
			col|=buff[i*4+8+16]&0xff;

			data[i] = col;


		}
		return data;
	}

	/**
	 * A trailing separator is added when missing, so "a,b" becomes ["a","b"], "a,,b" becomes
	 * ["a","","b"], and "" becomes [""].
	 */
	static String[] parseString(String str,char spr)
	{
		if(str.equals("") || str.charAt(str.length()-1) != spr)
		{
			//区切り文字で終わっていない場合追加する
			str = str + spr;
		}

		int size = 0;
		int st=0;
		for(st = str.indexOf(spr); st>=0;st=str.indexOf(spr,st+1))
		{
			size++;
		}

		String[] result = new String[size];

		int n=0;
		st=0;
		int st2=0;
		for(st=str.indexOf(spr);st>=0;st=str.indexOf(spr,st2))
		{
			result[n++]=str.substring(st2,st);
			st2=st+1;

		}
		return result;
	}

	/**
	 * Only an empty string gets a separator added, so text after the last separator is dropped:
	 * "a::b" split on "::" yields ["a"].
	 */
	static String[] parseString(String str,String spr)
	{
		if(str.equals("") )
		{
			//空文字の場合は区切り文字を追加する
			str = str + spr;
		}

		int size = 0;
		int st=0;
		for(st = str.indexOf(spr); st>=0;st=str.indexOf(spr,st+spr.length()))
		{
			size++;
		}

		String[] result = new String[size];

		int n=0;
		st=0;
		int st2=0;
		for(st=str.indexOf(spr);st>=0;st=str.indexOf(spr,st2))
		{
			result[n++]=str.substring(st2,st);
			st2=st+spr.length();

		}
		return result;
	}
	/**
	 * The minus sign counts toward keta. With alt '0' it goes before the padding (-5, 4 becomes
	 * "-005"); otherwise it stays with the digits ("  -5").
	 */
	static String padStr(int n,int keta,char alt)
	{
		String str =""+Math.abs(n);
		char[] num = str.toCharArray();
		str=(n<0&&alt=='0')?"-":"";
		int pad_max=keta-num.length;
		if(n<0)pad_max--;
		for(int i=0;i<pad_max;i++)
		{

			str+=alt;
		}
		str+=(n<0&&alt=='0')?new String(num):""+n;
		return str;
	}

	/**
	 * Pads on the left up to keta characters. Longer strings are returned unchanged.
	 */
	static String padStrStr(String s,int keta,char alt)
	{
		String str ="";
		char[] num = s.toCharArray();

		int pad_max=keta-num.length;

		for(int i=0;i<pad_max;i++)
		{

			str+=alt;
		}
		str+=s;

		return str;
	}

	/**
	 * Only lines ending in '\n' are read. The first skip lines are dropped. More than 100 kept
	 * rows overflow tmp_ar and throw.
	 */
	static String[][] loadStringCSV(String str,int num,int skip)
	{
		String[][] tmp_ar=new String[100][];

		int st=0,st2=0;
		int cnt=0;
		int idx=0;
		//一行ごとの文字列を取り出す
		while ((st=str.indexOf('\n',st2))!=-1)
		{
			int st3;
			//改行コードが\r\nの場合
			if ((st3=str.indexOf('\r',st2))!=-1)st=st3;
			String line=str.substring(st2,st);

			if (st3!=-1)st2=st+2;
			else st2=st+1;
			if (cnt >= skip)
			{

				String[] tmp=Utils.parseString(line,',');
				if (tmp.length>=1)
				{
					tmp_ar[idx]=tmp;
					idx++;
				}
			}

			cnt++;
		}
		int i;
		for(i=0;i<tmp_ar.length;i++)
		{if (tmp_ar[i]==null)break;}

		String[][] a=new String[i][];
		for(i=0;i<a.length;i++)
		{a[i]=tmp_ar[i];}
		return a;
	}

	/**
	 * Division truncates toward zero, so -123 gives 3. 0 gives 1.
	 */
	static int getFigure(int n)
	{
		int i=0;
		while(n!=0){
			n/=10;
			i++;
		}
		if(i==0)i=1;
		return i;
	}

	/**
	 * Returns 1 when n is 0 or less. Otherwise pow(2,8) is 256. Overflow wraps silently.
	 */
	static int pow(int bs,int n)
	{
		int i;
		int res=1;
		for(i=0;i<n;i++){

			if(i==0)res=bs;
			else res*=bs;
		}
		return res;

	}

	/**
	 * Each channel's step is rounded down before it is multiplied. With src 0, dest 255, div 10
	 * and loop 3, the step is 25 and the result is 75, clamped at 0 and, when rising, at dest.
	 */
	static int gradateColor(int loop,int div,
							int srcR,int srcG,int srcB,
							int destR,int destG,int destB)
	{
		int r=((destR-srcR)/div)*loop;
		int g=((destG-srcG)/div)*loop;
		int b=((destB-srcB)/div)*loop;
		r+=srcR;
		if(r<0)r=0;
		else if(srcR<destR && r>destR)r=destR;

		g+=srcG;
		if(g<0)g=0;
		else if(srcG<destG && g>destG)g=destG;

		b+=srcB;
		if(b<0)b=0;
		else if(srcB<destB && b>destB)b=destB;

		return P_CrWrapper.getColorOfRGB(r,g,b);
	}

	public static int rand(int range,int init)
	{return ((rand.nextInt() >>> 1) % range) + init;}

	public static void setrand()
	{rand.setSeed(System.currentTimeMillis());}

	/**
	 * Returns true with about param percent chance, since rand(100,0) yields 0 to 99.
	 */
	public static boolean randtf(int param)
	{
		boolean flag=false;
		if(param > rand(100,0)) flag=true;
		return flag;
	}

	/**
	 * Fills the box with 0..max-1 for randbox to draw from without repeats.
	 */
	public static void setrandbox(int max)
	{
		randbox= new int[max];
		randcount = max;

		for (int i = 0; i < randbox.length; i++)
		{
			randbox[i] = i;
		}

	}

	//return int(num)=>回る方式でランダムな番号を返します
	public static int randbox(int init)
	{
		int i=-1;
		if(randcount>0)
		{
			int j;
			int id=rand(randcount,0);
			i = randbox[id]+init;

			for (j = id; j < randbox.length-1; j++)
			{
				randbox[j]=randbox[j+1];
			}

			randcount--;
			return i;
		}

		return i;
	}

	/**
	 * For example, with wait 4 and maxcur 3, tick 9 gives 9%12=9 and then 9/4=2, while tick 25
	 * gives 1/4=0.
	 */
	static int getAnimCur(int tick,int wait,int maxcur)
	{
		//余剰
		return (tick%(wait*maxcur))/wait;
	}

	/**
	 * Clamps toward maxmin only in the direction of add. When add is 0, val is returned unchanged.
	 */
	static int addVal(int val,int add,int maxmin)
	{
		int i=val+add;
		if(add>0)
		{
			if(i>maxmin)i=maxmin;
		}else if(add<0)
		{
			if(i<maxmin)i=maxmin;
		}
		return i;
	}

	/**
	 * A cur outside 0..num-1 leaves every entry color_not.
	 */
	static int[] getColorTb(int num,int color_not,int color_sel,int cur)
	{
		int[] color=new int[num];
		int i;
		for(i=0;i<num;i++)
		{
			if(i==cur)color[i]=color_sel;
			else color[i]=color_not;
		}
		return color;
	}

	/**
	 * pt/100 is treated as tenths of a second. Index 0 is hours and index 1 is minutes within the
	 * hour, while index 2 is total seconds, not the remainder. For example, 3725000 gives 1, 2 and
	 * 3725.
	 */
	static int[] getTime(long pt)
	{
		int[] time=new int [3];
		time[2]=(int)(pt/100);
		time[0]=time[2]/(60*60*10);
		time[1]=(time[2]-time[0]*(60*60*10))/(60*10);
		time[2]/=10;
		return time;
	}

	/**
	 * Big-endian: N2B(258,2) is {1,2}. Bits above len bytes are dropped.
	 */
	public static byte[] N2B(int val,int len)
	{
		byte[] tmp=new byte[len];
		for(int i=0;i<len;i++)
		{
			tmp[i]=(byte)((val>>((len-1-i)*8))&0xff);
		}
		return tmp;
	}

	/**
	 * Big-endian. When signed is set, values at or above half the range become negative, so
	 * {0xFF,0xFF} gives -1.
	 */
	public static int B2N(byte[] val,boolean signed)
	{
		int tmp=0;
		for(int i=0;i<val.length;i++)
		{
			tmp|=(val[i]&0xff)<<((val.length-1-i)*8);
		}
		if(signed)
		{
			int len=val.length*8;
			int def=pow(2,len);
			if(tmp>=def/2)tmp-=def;
		}
		return tmp;
	}


	/**
	 * Builds full-width digits, with num[i]-48 mapping an ASCII digit to its index in zero. The
	 * sign symbol takes one column when n is nonzero, and alt pads on the left only if alt_f is
	 * set.
	 */
	static String convNumMulti(int n,int keta,char alt,boolean sign,boolean alt_f)
	{
		char zero[] ={'０','１','２','３','４','５','６','７','８','９'};
		String str ="";

		str =""+Math.abs(n);
		char[] num = str.toCharArray();

		str="";
		int pad_max=keta-num.length;
		if(sign&&n!=0)pad_max--;
		int i;
		for(i=0;i<pad_max;i++)
		{
			if(alt_f)
				str+=alt;
		}
		if(sign){
			if(n>0)str+="＋";
			else if(n<0)str+="－";
		}
		for(i=0;i<num.length;i++)
		{
			str+=zero[num[i]-48];
		}
		return str;
	}

	static String getStrNum(int val,int maxlen)
	{
		return padStrStr(getStrNum(val),maxlen,' ');
	}

	/**
	 * For example, 1234567 has 7 digits, so fig_per is 1 and there are 3 groups: "1", then
	 * substring(1,4) and substring(4,7), giving "1,234,567".
	 */
	static String getStrNum(int val)
	{
		String mny_str="";
		String mny_str_tmp="";
		byte fig_num=0;
		byte fig_per=0;
		byte keta_num=0;
		byte idx=0;
		mny_str_tmp=""+Math.abs(val);
		fig_num=(byte)mny_str_tmp.getBytes().length;
		fig_per=(byte)(fig_num%3);
		keta_num=(byte)(fig_num/3);
		if(fig_per!=0)keta_num++;

		for(int i=0;i<keta_num;i++)
		{
			if(i==0&&fig_per!=0){
				mny_str+=mny_str_tmp.substring(0,fig_per);
				idx+=fig_per;
			}else{
				mny_str+=mny_str_tmp.substring(idx,idx+3);
				idx=(fig_per+=3);
			}
			if(i<(keta_num-1))mny_str+=",";
		}
		if(val<0)mny_str="-"+mny_str;
		return mny_str;
	}

	static void outprintln(String msg)
	{
		System.out.println(msg);
	}

	/**
	 * Discards its message.
	 */
	static void outprint(String msg){
	}

	static void outprintln(String msg,Object obj)
	{
		outprintln(UTILS_MSG_LV1+obj.getClass().getName()+"::"+msg);
	}
}
