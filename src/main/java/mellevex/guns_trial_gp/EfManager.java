package mellevex.guns_trial_gp;

public class EfManager {
	public static final short EF_DMG = 200;
	public static final short EF_EX_DMG=210;
	public int[] count;
	Ef[] ef =new Ef[3];
	public byte drawflag=-1;

	public int drawefno=0;
	public int maxcount=0;
	public int ani_cnt=0;
	public int imgid=0;
	MasterData mst=MasterData.getInstance();
	public void  setEfdeta(int imgid){
		setEfdeta( imgid,false);
	}
	/**
	 * Loads table 16 rows: column 2 is the effect image id, column 3 the draw flag. Only flags 0
	 * and 1 add to maxcount.
	 */
	public void  setEfdeta(int imgid,boolean e_flag){
		int mstcount =mst.count_key(Global.DB_EF_MA, imgid, 1);
		ef =new Ef[mstcount];
		count=new int[mstcount];
		maxcount=0;
		this.imgid=imgid;
		Utils.outprintln("ef:"+mstcount+"id:"+imgid);
		for (int i=0;i<mstcount;i++){
			short[] param =mst.getNumParam_key(Global.DB_EF_MA, imgid, 1,i);
			ef[i]=new Ef();
			ef[i].setEfdeta(param[2],mst);
			ef[i].drawflag=(byte) param[3];
			count[i]=ef[i].count;
			Utils.outprintln("count["+i+"]:"+count[i]);
			switch (param[3]){
			
			case 0:
			case 1:
				maxcount=maxcount+count[i];
				break;
			default:
				break;
			}
			Utils.outprintln("maxcount:"+maxcount);
		}
		drawefno=0;
		drawflag=0;
		
	}
	
	/**
	 * Flag 0 draws and advances the timeline, 1 only advances, 2 draws over the next effect
	 * without advancing. With counts 5 and 3 on flag 0, cnt 6 draws frame 1 of the second.
	 */
	public void drawimg(Graphics g,int cnt,int drawx,int drawy,int w,int h){
		//ドロー指定
		int c=0;
		//配列にはデータを持っておく　カウントに達していない場合は描画し続ける。
		for (int i=0;i<ef.length;i++){
			//通常
			if (ef[i].drawflag==0||ef[i].drawflag==2){
				if (ef[i].count>cnt-c&&cnt-c>=0){
					ef[i].drawimg(g,cnt-c,(w-ef[i].getdata(cnt-c,7))/2+drawx,(h-ef[i].getdata(cnt-c,8))/2+drawy);
				}
			}
			if (ef[i].drawflag==0||ef[i].drawflag==1){
				c=c+ef[i].count;
			}
		}

	}

	public void drawimg(Graphics g,int cnt){
		//ドロー指定
		int c=0;
		//配列にはデータを持っておく　カウントに達していない場合は描画し続ける。
		for (int i=0;i<ef.length;i++){
			//通常
			if (ef[i].drawflag==0||ef[i].drawflag==2){
				if (ef[i].count>cnt-c&&cnt-c>=0){
					//画像描画
					ef[i].drawimg(g,cnt-c);
				}
			}
			if (ef[i].drawflag==0||ef[i].drawflag==1){
				c=c+ef[i].count;
			}
		}
	}
	
	public void drawimg(Graphics g,int cnt,EnemyManager enemyManager){
		//ドロー指定
		int c=0;
		//配列にはデータを持っておく　カウントに達していない場合は描画し続ける。
		for (int i=0;i<ef.length;i++){
			//通常
			Utils.outprintln("ef["+i+"]drawflag:"+ef[i].drawflag);
			
			if (ef[i].drawflag==0||ef[i].drawflag==2){
				if (ef[i].count>cnt-c&&cnt-c>=0){
					//画像描画
					ef[i].drawimg(g,cnt-c,enemyManager);
				}
			}
			if (ef[i].drawflag==0||ef[i].drawflag==1){
				c=c+ef[i].count;
			}
		}
	}

	/**
	 * Returns the image id for frame cnt from a flag 1 entry, or from a flag 3 entry timed from
	 * the previous entry's start, so flag 3 must not come first.
	 */
	public int getPtm(int cnt){
		int ret=-1;
		int c=0;
		for (int i=0;i<ef.length;i++){
			if (ef[i].drawflag==0){
				//このデータの絵を持ってくる場合
				c=c+count[i];
			}
			if (ef[i].drawflag==1){
				//このデータの絵だけaniカウントアップの場合

				if (ef[i].count>cnt-c&&cnt-c>=0){
					//画像とるよ
					ret =ef[i].getdata(cnt-c,10);
					break;
				}else{
					c=c+count[i];
				}
			}
			
			if (ef[i].drawflag==3){
				//このデータから指定の画像の絵を使う場合

				int dcount=c-count[i-1];
				if (ef[i].count>cnt-dcount&&cnt-dcount>=0){
					//画像とるよ
					ret =ef[i].getdata(cnt-dcount,10);
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * True only once drawefno equals the number of effects.
	 */
	public boolean isend(){
		boolean flag=false;
		if (drawefno==ef.length){
			flag=true;
		}
		return flag;
	}
}
