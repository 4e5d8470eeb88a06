package mellevex.guns_trial_gp;

public class Ef {
	public Image eff;
	public short[][] efdata;
	public int effid;
	public int seid;
	byte drawflag=0;
	public int count=0;
	P_CrWrapper  cw=P_CrWrapper.getInstance();
	public int effpal_chang=-1;
	public void  setEfdeta(int imgid,MasterData masterData){
		setEfdeta( imgid,masterData,false);
		
	}
	
	/**
	 * Expands table 10 rows into one entry per frame, repeating each row param[3] times and
	 * stopping at the first row whose param[2] is -1.
	 */
	public void  setEfdeta(int imgid,MasterData masterData,boolean e_flag){
		eff=null;
		effid=-1;
		effpal_chang=-1;
		//カウント取得
		int count=0;
		count=masterData.count_key(Global.DB_MOTION, imgid, 1);
		//カウント分のカウントを取得
		int maxcount=0;
		for (int i=0;i<count;i++){
			short[] param=masterData.getNumParam_key(Global.DB_MOTION, imgid, 1,i);
			//-1が入っていたら終了
			if (param[2]==-1){
				break;
			}
			maxcount=maxcount+param[3];
		}
		short[][] ret=new short[maxcount][masterData.item_db[9].num_col];
		
		this.count=maxcount;
		int c=0;
		
		for (int i=0;i<count;i++){
			short[] param=masterData.getNumParam_key(Global.DB_MOTION, imgid, 1,i);
			//-1が入っていたら終了
			if (param[2]==-1){
				break;
			}
			for (int j=0;j<param[3];j++){
				// Frames share the master row rather than a copy, so edits to efdata change the
				// master data.
				ret[c]=param;
				c++;
			}
		}
		efdata=ret;
	}
	public void drawimg(Graphics g,int cnt){
		drawimg(g,cnt,0,0);
	}
	public void drawimg(Graphics g,int cnt,int drawx,int drawy){
		short drawnox;
		short drawnoy;
		Utils.outprintln("cnt:"+cnt);
		if (efdata[cnt]==null){
			//何もしない
		}else{
			Utils.outprintln("efdata:"+efdata[cnt][10]);

			// Column 10 is the image id; -1 keeps the current image.
			if (efdata[cnt][10]!=-1) {
				Utils.outprintln("efpaldata:"+efdata[cnt][11]);

				// Without a palette change the image is reloaded only when the id changes;
				// otherwise it is rebuilt from bytes every frame.
				if (efdata[cnt][11]==-1||efdata[cnt][11]==effpal_chang){
				
					if (effid!=efdata[cnt][10]){
						eff=P_CrWrapper.getImage("be"+efdata[cnt][10]);
					}
				}else{
					try {
						byte res[]=P_CrWrapper.getByteImage("be"+efdata[cnt][10]);
						eff=P_CrWrapper.getImage(res);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				effid=efdata[cnt][10];
				effpal_chang=efdata[cnt][11];
			}
			
			// The sound plays only when its id differs from the previous frame's, so a held id
			// does not restart it.
			if (efdata[cnt][12]!=-1&&seid!=efdata[cnt][12]){
				cw.playSE(efdata[cnt][12]);
			}
			seid=efdata[cnt][12];
				
			Utils.outprintln("eff:"+eff);

			// Cells lie in a five-column sheet: index 7 with 64x64 cells starts at 128, 64.
			drawnox=(short) ((efdata[cnt][9]%5)*efdata[cnt][7]);
			drawnoy=(short) ((efdata[cnt][9]/5)*efdata[cnt][8]);
			
			// Mode 0 draws relative to drawx and drawy, 1 adds copies using the two previous
			// frames' cells, 10 ignores the offset arguments.
			switch (efdata[cnt][4]) {
			case 0:
				
				Utils.outprintln("drawx:"+drawx);
				Utils.outprintln("drawy:"+drawy);
				P_CrWrapper.drawImage(g, eff,drawx+efdata[cnt][5],
						   drawy+efdata[cnt][6],
						   drawnox,drawnoy,efdata[cnt][7],efdata[cnt][8]);
				break;
				
			case 1:
				P_CrWrapper.drawImage(g, eff, efdata[cnt][5]+drawx+cnt,
						   drawy+efdata[cnt][6],
						   drawnox,drawnoy,efdata[cnt][7],efdata[cnt][8]);
				if (cnt-1>=0) {
					drawnox=(short) ((efdata[cnt-1][9]%5)*efdata[cnt-1][7]);
					drawnoy=(short) ((efdata[cnt-1][9]/5)*efdata[cnt-1][8]);
					P_CrWrapper.drawImage(g, eff, efdata[cnt][5]+drawx-cnt,
							   efdata[cnt][6]+drawy-13,
							   drawnox,drawnoy,efdata[cnt][7],efdata[cnt][8]);
				}
				if (cnt-2>=0) {
					drawnox=(short) ((efdata[cnt-2][9]%5)*efdata[cnt-2][7]);
					drawnoy=(short) ((efdata[cnt-2][9]/5)*efdata[cnt-2][8]);
					P_CrWrapper.drawImage(g, eff,drawx+efdata[cnt][5],
							   efdata[cnt][6]+drawy+14,
							   drawnox,drawnoy,efdata[cnt][7],efdata[cnt][8]);
				}
				break;
			case 10:
				P_CrWrapper.drawImage(g, eff,efdata[cnt][5],
						   efdata[cnt][6],
						   drawnox,drawnoy,efdata[cnt][7],efdata[cnt][8]);
				break;
			default:
				break;
			}
		}
	}
	public void drawimg(Graphics g,int cnt,EnemyManager enemyManager){
		// Column 13 set to 1 draws once; otherwise the frame is centred on each of the three
		// enemies that is damaged or has damage type 2.
		if (efdata[cnt][13]==1){
			drawimg(g, cnt);
		}else{
			for (int i=0;i<3;i++){
				if (enemyManager.isDmg(i)||enemyManager.getdmgtype(i) ==Enemy.DMG_KAIFUKU){
					
					drawimg(g, cnt,enemyManager.getSrcX(i,false)+(enemyManager.getimgW(i)-efdata[cnt][7])/2,enemyManager.getSrcY(i,false)+(enemyManager.getimgH(i)-efdata[cnt][8])/2);
				}
			}	
		}
	}
	
	public int getdata(int atk_cnt,int paramno){
		// Past the last frame returns -1; negative indices are not guarded.
		if (efdata.length<=atk_cnt){
			return -1;
		}
		return efdata[atk_cnt][paramno];
	}
}
