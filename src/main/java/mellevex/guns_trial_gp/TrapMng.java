/*
 * Places trap tiles on the map and tracks which of them are open, using saved per-map flags. load
 * reads trap entries into item_pos and draws each one's tiles, and isHit finds the trap under a
 * tile. setState opens or closes a trap, redraws its tiles and stores its flag. getHitArea,
 * getType and isSubQuest instead read param_tb and the parallel x_tb, y_tb and type_tb tables,
 * which unload resets to null.
 */
package mellevex.guns_trial_gp;

final class TrapMng extends ObjDB
{
	static final short MAX_HOLL=144;

	SaveData saveData = SaveData.getInstance();
	Global global = Global.getInstance();
	int h_no_get;        //選択時の穴
	ItemDB item_pos;

	//落とし穴座標
	private short[] x_tb;
	private short[] y_tb;
	//落とし穴種類
	private byte [] type_tb;
	private short[] tid_tb;

	private int maptip_tb;
	public TrapMng(){
		unload();
	}

	public void unload(){
		param_tb=null;
		x_tb=null;
		y_tb=null;
		type_tb=null;
		tid_tb=null;
		maptip_tb=255;
	}

	/**
	 * Entries are read by 1-based id (i+1) but flagged by 0-based index i. Entries at (0,0) are
	 * skipped. Kind 0 is one layer-1 tile, 164 or 180 depending on the saved flag. Kind 1 is a
	 * layer-3 block whose size depends on global.map_gtype, not the map_gtype argument: 2x3 for 1,
	 * 2x2 for 2, and 1x2 for 3 and 4. It is drawn only while its flag is 0.
	 */
	public void load(byte[]data,int map_type,int map_no,boolean flag,int map_gtype){
		item_pos=new ItemDB(data,false,0);
		for(int i=0;i<item_pos.param_tb.length;i++){
			short[] param=item_pos.getNumParam(i+1);
			//FOR文以外の、MAPチップと落とし穴の判定を記述
			if(param[1]!=0||param[2]!=0)
			{

				switch(param[3])
				{
				case 0 :
					if(saveData.getop_f(map_type,map_no,i)==0){
						global.map.setMapTip(1,param[1],param[2],164);
					}else{
						global.map.setMapTip(1,param[1],param[2],180);
					}
					break;
				case 1 :
					switch (global.map_gtype){
					case 1:
						if(saveData.getop_f(map_type,map_no,i)==0){
							global.map.setMapTip(3,param[1]  ,param[2]  ,0);
							global.map.setMapTip(3,param[1]+1,param[2]  ,1);

							global.map.setMapTip(3,param[1]  ,param[2]+1,16);
							global.map.setMapTip(3,param[1]+1,param[2]+1,17);

							global.map.setMapTip(3,param[1]  ,param[2]+2,32);
							global.map.setMapTip(3,param[1]+1,param[2]+2,33);
						}
						break;
					case 2:
						if(saveData.getop_f(map_type,map_no,i)==0){

							global.map.setMapTip(3,param[1]  ,param[2]  ,2);

							global.map.setMapTip(3,param[1]  ,param[2]+1,18);

							global.map.setMapTip(3,param[1]+1,param[2]  ,3);
							global.map.setMapTip(3,param[1]+1,param[2]+1,19);

						}
						break;
					case 3:
						if(saveData.getop_f(map_type,map_no,i)==0){

							global.map.setMapTip(3,param[1]  ,param[2]  ,48);

							global.map.setMapTip(3,param[1]  ,param[2]+1,64);

						}
						break;
					case 4:
						if(saveData.getop_f(map_type,map_no,i)==0){

							global.map.setMapTip(3,param[1]  ,param[2]  ,49);
							global.map.setMapTip(3,param[1]  ,param[2]+1,65);

						}
						break;
					}
					break;
				}
			}
		}
	}
	//判定処理

	int isHit(int x,int y,int map_type,int map_no){
		int hit=-1;
		maptip_tb=255;
		//メイン落とし穴
		if(item_pos!=null){
			for(int i=0;i<item_pos.param_tb.length;i++){

				short[] param=item_pos.getNumParam(i+1);
				if(saveData.getop_f(map_type,map_no,i)!=1)
				{
					switch(param[3])
					{
					case 0 :
						if(x==param[1]&&y==param[2])hit=i+1;
						break;
					case 1 :

						switch (global.map_gtype){
						case 1:
							if(x==param[1]&&y==param[2])hit=i+1;
							if(x==param[1]+1&&y==param[2])hit=i+1;

							if(x==param[1]&&y==param[2]+1)hit=i+1;
							if(x==param[1]+1&&y==param[2]+1)hit=i+1;

							if(x==param[1]&&y==param[2]+2)hit=i+1;
							if(x==param[1]+1&&y==param[2]+2)hit=i+1;
							break;
						case 2:
							if(x==param[1]&&y==param[2])hit=i+1;
							if(x==param[1]+1&&y==param[2])hit=i+1;

							if(x==param[1]&&y==param[2]+1)hit=i+1;
							if(x==param[1]+1&&y==param[2]+1)hit=i+1;
							break;
						case 3:
							if(x==param[1]&&y==param[2])hit=i+1;
							if(x==param[1]&&y==param[2]+1)hit=i+1;
							break;
						case 4:
							if(x==param[1]&&y==param[2])hit=i+1;
							if(x==param[1]&&y==param[2]+1)hit=i+1;
							break;
						}
						break;
					}
				}
			}
			return hit;
		}else{return hit;}
	}

	/**
	 * Levels come from nested squares of half-width 7, 5 and 1 around (x,y). For example, a trap
	 * at (10,10) seen from (14,12) has dx=4 and dy=2, which is within 7 and 5 but not 1, so the
	 * level is 2. Type 2 entries count only when isSubQuest holds.
	 */
	int getHitArea(int x,int y,int map_type,int map_no){
		int hit_lv=0;
		int[] hint_area={7,5,1};
		if(param_tb!=null){
			for(int i=0;i<param_tb.length;i++){
				switch (type_tb[i])
				{
				case 1 :
				case 2 :
					if(saveData.getop_f(map_type,map_no,i)==0)
						if((type_tb[i]==2 && isSubQuest(i,map_type,map_no)) || type_tb[i]!=2)
						{

							if(x-hint_area[0]<=x_tb[i]&&hint_area[0]+x>=x_tb[i])
								if(y-hint_area[0]<=y_tb[i]&&hint_area[0]+y>=y_tb[i])
								{
									hit_lv=Math.max(hit_lv,1);

									if(x-hint_area[1]<=x_tb[i]&&hint_area[1]+x>=x_tb[i])
										if(y-hint_area[1]<=y_tb[i]&&hint_area[1]+y>=y_tb[i])
										{
											hit_lv=Math.max(hit_lv,2);
											if(x-hint_area[2]<=x_tb[i]&&hint_area[2]+x>=x_tb[i])
												if(y-hint_area[2]<=y_tb[i]&&hint_area[2]+y>=y_tb[i])
												{
													hit_lv=3;
												}
										}

								}
						}
					break;
				}
				// A 3 returns at once. Otherwise the nearest entry in range decides; a farther one
				// never lowers the level.
				if(hit_lv==3)return hit_lv;
			}
		}
		return hit_lv;
	}
	/**
	 * id is 1-based. For kind 0, mode 0 lowers holl_num and draws tile 164, while any other mode
	 * raises it and draws tile 180, and mode itself becomes the flag. The method returns param[4].
	 * Kind 1 clears its footprint to 255 and always stores flag 1, whatever mode is. It returns 0,
	 * as it also does when nothing is loaded.
	 */
	int setState(int id,int mode,int map_type,int map_no,boolean flag)
	{
		int tid=0;
		if(item_pos!=null)
		{
			short[] param=item_pos.getNumParam(id);
			switch (param[3]){
			case 0:
				tid=param[4];
				if(mode==0)
				{
					saveData.holl_num--;
					global.map.setMapTip(1,param[1],param[2],164);
				}else{
					saveData.holl_num++;
					global.map.setMapTip(1,param[1],param[2],180);
				}

				saveData.setop_f(map_type,map_no,item_pos.search(id),mode);
				break;
			case 1 :
				switch (global.map_gtype){
				case 1:
					global.map.setMapTip(3,param[1]  ,param[2]  ,255);
					global.map.setMapTip(3,param[1]+1,param[2]  ,255);

					global.map.setMapTip(3,param[1]  ,param[2]+1,255);
					global.map.setMapTip(3,param[1]+1,param[2]+1,255);

					global.map.setMapTip(3,param[1]  ,param[2]+2,255);
					global.map.setMapTip(3,param[1]+1,param[2]+2,255);
					break;
				case 2:
					global.map.setMapTip(3,param[1]  ,param[2]  ,255);
					global.map.setMapTip(3,param[1]+1,param[2]  ,255);

					global.map.setMapTip(3,param[1]  ,param[2]+1,255);
					global.map.setMapTip(3,param[1]+1,param[2]+1,255);
					break;
				case 3:
					global.map.setMapTip(3,param[1]  ,param[2]  ,255);
					global.map.setMapTip(3,param[1]  ,param[2]+1,255);
					break;
				case 4:
					global.map.setMapTip(3,param[1]  ,param[2]  ,255);
					global.map.setMapTip(3,param[1]  ,param[2]+1,255);
					break;
				}

				saveData.setop_f(map_type,map_no,item_pos.search(id),1);



				break;
			}
		}
		return tid;
	}

	/**
	 * Returns -1 when the tables are unloaded or search finds no row for id.
	 */
	int getType(int id)
	{
		byte b=-1;
		if(param_tb!=null)
		{
			int no=search(id);
			if(no>-1){
				b=type_tb[no];
			}
		}
		return b;
	}

	boolean isSubQuest(int hno,int map_type,int map_no)
	{
		// For example, map_type 2 with map_no 5 gives mapid 205, which is matched against quest
		// column 10.
		int mapid = map_type * 100 + map_no;

		Utils.outprintln("■mapid="+mapid+"/"+
						 "hno="+hno);
		for(int i=0;i<global.sq_db.sq_allmax;i++){
			short[] param=global.sq_db.sq_param_tb[i];
			if(mapid == param[10])
			{
				Utils.outprintln("param_tb["+hno+"][0]"+param_tb[hno][0]+"/"+
								 "param[11]="+param[11]
								 );
				Utils.outprintln("param[10]"+param[10]);

				Utils.outprintln("i:"+global.sq_db.search(i));
				// The trap row's first value must equal quest column 11. The quest's sq_f must
				// also exceed 1.
				if(param_tb[hno][0] == param[11])
				{
					if(global.sq_db.sq_f[i] > 1)
					{
						return true;
					}
				}

			}
		}

		return false;
	}
}
