/*
 * Keeps a fixed set of character slots, plus an order table that picks which slots form the active
 * party and in what order. Slots are filled in turn by registration. Characters then join or leave
 * the active party by character ID. Most other methods take a party position, turn it into a slot
 * index through the table, and read or change that slot's stats, skills, weapons or equipment.
 * Joining levels a character up from level tables and teaches skills from held items. The whole
 * state writes to a byte array and reads back in the same order.
 */
package mellevex.guns_trial_gp;

final class Party{
	  Global global=Global.getInstance();
	  MasterData masterData=MasterData.getInstance();
	  SaveData saveData=SaveData.getInstance();
	  /**
	   * Character slots, all created up front and filled in order by registMember; pt_tb values
	   * index into this array.
	   */
	  Player[] p;
	  /**
	   * Number of slots registered so far, which is also the next slot registMember fills.
	   */
	  byte pt_num;
	  /**
	   * Number of leading pt_tb entries that make up the active party.
	   */
	  byte member_num;
	  /**
	   * Maps a party position to a slot index in p, with -1 for an unused position; entries past
	   * member_num can still hold a departed member's index.
	   */
	  byte[] pt_tb;
	  byte battle_num;
	  /**
	   * Both arrays get length num, so every slot has a table position; each entry starts at -1,
	   * so no position maps to a slot yet.
	   */
	  public Party(int num,int bt_num){
		  p=new Player[num];
		  pt_num=0;
		  member_num=0;
		  pt_tb=new byte[num];
		  battle_num=(byte)bt_num;
		  for(int i=0;i<p.length;i++){
			  p[i]=new Player();
			  pt_tb[i]=-1;
		  }
	  }
	  //メンバー数を取得
	  byte countMember(){
		  return member_num;	  
	  }
	  //バトルメンバーの数を返す
	  byte countBTMember(){
		  byte cnt;
		  // The smaller of the two counts: with 5 members and battle_num 3, three are counted.
		  if(member_num<battle_num)cnt= member_num;
		  else cnt= battle_num;
		  return cnt;
	  }
	  //メンバーの位置を入れ替える
	  boolean changeMember(int act_no_src,int act_no_dest){
		boolean result=false;
		int max=countMember();
		// Only the destination is checked against the active count; only table entries are
		// exchanged, so slot data stays where it is.
		if(act_no_dest<max){
			byte tmp=pt_tb[act_no_src];
			pt_tb[act_no_src]=pt_tb[act_no_dest];
			pt_tb[act_no_dest]=tmp;
			result=true;
		}
		return result;
	  }
	  
	  
	  //戦闘用データインデックスを返す
	  int getIdx(int act_no){return pt_tb[act_no];}
	  //CHARIDから内部インデックスを返す
	  //パーティクラスのインデックス
	  int getIdx_CID(int char_id){
		  int i;
		  for(i=0;i<this.p.length;i++){
			  if(p[i].getParam(Player.CHAR_ID)==char_id)return i;
		  }
		  return -1;
	  }
	  //バイトサイズ
	  int countByte(){
		   int size=0;  
		   // Two header bytes hold pt_num and member_num, then one byte for each table entry; each
		   // player's size is added below.
		   size=this.pt_tb.length+2;//テーブル長+パーティ数+メンバー数
		   for(int k=0;k<p.length;k++){
				size+=p[k].countByte();
			}
		    return size;
	 }
	 //バイナリ-化
	 byte[] toByte(){
		 int idx=0;
		 byte[] data=new byte[countByte()];
		 // The order here must match setByte: pt_num, member_num, the whole table, then every slot
		 // in array order, unregistered ones included.
		 data[idx++]=pt_num;
		 data[idx++]=member_num;
		 System.arraycopy(pt_tb, 0, data, idx, pt_tb.length);
		 idx+=this.pt_tb.length;//テーブル長
		 for(int i=0;i<p.length;i++){
				byte[] tmp=p[i].toByte();
				System.arraycopy(tmp, 0,data, idx, tmp.length);
				idx+=tmp.length;
		 }
		 return data;
	}
	//バイナリからのセット
	int setByte(byte[] data,int idx){
		// Reads in the order toByte writes and returns the index just past this party's data, so a
		// caller can read the next block from there.
		pt_num=data[idx++];
		member_num=data[idx++];
		System.arraycopy(data, idx , this.pt_tb, 0, this.pt_tb.length);
		idx+=pt_tb.length;
		for(int i=0;i<p.length;i++){
				idx=p[i].setByte(data, idx);
		}
		return idx;
	}//------------------------------------
	                              //メンバーのデータ
     //メンバーのキャラIDを返す
     int getMemberCharID(int act_no){
    	 int idx=getIdx(act_no);
    	 Utils.outprintln("act_no:"+act_no);
    	 // A -1 table entry means nobody holds that position, so -1 is returned instead of reading
    	 // a slot.
    	 return (idx>-1)?p[idx].getParam(Player.CHAR_ID):-1;
     }
     //味方のグローバルキャラクターIDを指定して返す
     int getMemberGID(int act_no){
    	 int char_id=getMemberCharID(act_no);
    	 Utils.outprintln("■char_id="+char_id);
    	 return (char_id>-1)?global.h_map_db.getChNo(char_id):-1;
     }
     //攻撃タイプ
     int getWeaponType(int act_no){
    	 int idx=getIdx(act_no);
    	 // Uses the first weapon's ID and has no -1 check, so act_no must map to a slot.
    	 return Global.getWeaponType(p[idx].w[0].getParam(Weapon.W_ID));
    	 
     }
     //指定プレイヤーが指定番目にしている装備のIDを返す
     int getEqID(int act_no,int cur){
    	 int idx=getIdx(act_no);
    	 // Reads the slot from global.party, not from this instance.
    	 return (idx>-1)?global.party.p[idx].eq[cur]:-1;
     }
     //味方名称を指定して返す
     String getMemberName(int act_no){
    	 int idx=getIdx(act_no);
    	 //Party側のキャラ配列の中身を見ている
    	 return global.h_map_db.getInName(p[idx].getParam(Player.CHAR_ID));
     }
     
     //キャラIDを指定してメンバーに登録
     boolean registMember(int char_id){
    	 boolean result=false;
    	 // Returns false once every slot is taken. LV_TYPE comes from the count before it grows,
    	 // so the first registered character gets 1 and the second gets 2.
    	 if(pt_num<p.length){
    		 this.p[pt_num].setParam(Player.MEMBER_TYPE, Player.MEMBER_TYPE_REGIST);
    		 this.p[pt_num].setParam(Player.CHAR_ID,char_id );
    		 this.p[pt_num].setParam(Player.LV_TYPE, pt_num+1);
    		 result=true;
    		 pt_num++;
    	 }
    	 return result;
     }
     //キャラIDを指定してパーティに加える
     boolean addMember(int char_id,int lv){
    	 // Only a registered character can join; an unknown ID gives -1 and the method returns
    	 // false.
    	 int idx=getIdx_CID(char_id);
    	 boolean result=false;
    	 if(idx>-1){
    		 int no=this.member_num;
    		 Utils.outprintln("■addMember::char_id="+char_id+"/"+"no="+no);
    		 Utils.outprintln("■addMember::idx="+idx+"/"+"no="+no);
    		 // A character who is already active leaves the table unchanged and gets false.
    		 for(int i=0;i<member_num;i++){
    			 if(pt_tb[i]==idx)return result;
    		 }
    		 // The table entry must be written before the addParam and getParam calls below,
    		 // because they resolve position no through pt_tb.
    		 this.pt_tb[no]=(byte)idx;
    		 member_num++;
    		 
    		 // A character marked as left is only set back to registered and keeps its stats;
    		 // every other type gets the level growth below.
    		 if(p[idx].getParam(Player.MEMBER_TYPE)!=Player.MEMBER_TYPE_LEAVE){
    			 // Each pass raises LV by one and adds the growth row for the new level; if LV
    			 // starts at 0 and lv is 3, the rows for levels 1, 2 and 3 are added in turn.
    			 for(int i=0;i<lv;i++){
	    			 this.addParam(no, Player.LV, 1);
	    			 short param[]=null;
	    		     Utils.outprintln("param:"+param);
	    			 param=global.lv.getNumParam_key((byte)getParam(no,Player.LV_TYPE), 
	    					 getParam(no, Player.LV), 1, 0);
	    			 addParam(no, Player.P_MAX_HP, param[3]);
	    			 addParam(no, Player.P_MAX_MP, param[5]);
	    			 addParam(no, Player.P_STR, param[6]);
	    			 addParam(no, Player.P_V, param[7]);
	    			 // AP and DP read the same columns as STR and V, so each pair grows by the
	    			 // same amount.
	    			 addParam(no, Player.P_AP, param[6]);
	    			 addParam(no, Player.P_DP, param[7]);
	    			 addParam(no, Player.P_AGI,param[8]);
	    			 addParam(no, Player.P_MGI,param[9]);
	    			 addParam(no, Player.P_LUC,param[10]);
	     			}
    			 
    			 if(lv>1){
    				 int[] lvupIntParam=global.lv.getNumParam4_key((byte)this.getParam(no,Player.LV_TYPE),
    					 lv, 1, 0);
    				 // Experience is set, not added, from the first value of the row for the
    				 // target level, and it is written through global.party.
    				 global.party.setParam(no,Player.EX,lvupIntParam[0]);
    			 }
    		 }
    		 else this.p[idx].setParam(Player.MEMBER_TYPE, Player.MEMBER_TYPE_REGIST);
    		 //所持しているスキル習得アイテムのスキルを覚える
    		 for(int i=0;i<saveData.item.count();i++){
    			 // IDs from 2000 to 2999 are skill items. Column 3 picks who learns: 20 means only
    			 // the PT_KINE character, 21 means everyone else. Column 4 is the skill, which is
    			 // added at 1 only if it is not yet known.
    			 if(saveData.item.getID(i)/1000==2){
    				 short[] param=masterData.getNumParam(saveData.item.getID(i));
    				 if(param[3]==20&&(p[idx].getParam(Player.CHAR_ID)==Global.PT_KINE)){
    					 if(p[idx].skill.search((int)param[4])==-1){
	    					 p[idx].skill.add(param[4],1);}
    				 }
    				 else if(param[3]==21&&(p[idx].getParam(Player.CHAR_ID)!=Global.PT_KINE)){
    					 if(p[idx].skill.search((int)param[4])==-1){
	    					 p[idx].skill.add(param[4],1);}
    				 }
        		 }
    		 }
    		 
    		 
    		 // Every joining character, a returning one included, starts at full HP and MP.
    		 this.setParam(no, Player.P_HP, getParam(no,Player.P_MAX_HP));
    		 this.setParam(no, Player.P_MP, getParam(no,Player.P_MAX_MP));
    		 
    		 result=true;
    	 }
    	 return result;
     }
     
     boolean deleteMember(int char_id){
    	 int idx=getIdx_CID(char_id);
    	 boolean result=false;
    	 int no=-1;
    	 // Finds the character's position among the active entries; if it is not active, nothing
    	 // changes and the method returns false.
    	 for(int i=0;i<member_num;i++)if(pt_tb[i]==idx)no=i;
    	 if(no>-1){
    		 if(p[idx].getParam(Player.MEMBER_TYPE)==Player.MEMBER_TYPE_LEAVE)return result;
    		 p[idx].setParam(Player.MEMBER_TYPE, Player.MEMBER_TYPE_LEAVE);
    		 member_num-=1;
    		 if(member_num<0)member_num=0;
    		 result=true;
    	 }
    	 if(result){
	    	 // Moves the departed entry toward the end: after each swap it sits at i+1, where the
	    	 // next pass finds it again. With pt_tb {0,1,2} and slot 1 leaving, member_num drops
	    	 // to 2 and the table becomes {0,2,1}.
	    	 for(int i=0;i<member_num;i++){
	    		 if(this.pt_tb[i]==idx){
	    			 byte kari=pt_tb[i];
	    			 pt_tb[i]=pt_tb[i+1];
	    			 pt_tb[i+1]=kari;
	    		 }
	    	 }
    	 }
    	 return result;
     }
     
     void addSkill(int act_no,int skill_id,int add){
    	 int idx=getIdx(act_no);
    	 p[idx].skill.add(skill_id, add);
     }
     void setSkill(int act_no,int skill_id){
    	 int idx=getIdx(act_no);
    	 // isSkillchk is true when the skill is absent, so an unknown skill gets add with 2, and a
    	 // known skill at level 1 gets add with 1; the level lookup runs only when the skill
    	 // exists.
    	 if(isSkillchk(act_no,skill_id))
    	 {
    		 p[idx].skill.add(skill_id, 2);
    	 }
    	 else if(getSkilllv_id(act_no,skill_id)==1){
    		 p[idx].skill.add(skill_id, 1);
    	 }
     }
     
     void setSkill_kouseki(int add_type,int skill_id){
   	  Utils.outprintln("add_type:"+add_type);
   	  // Other add_type values are ignored. Type 20 reaches only active members with the PT_KINE ID
   	  // and type 21 reaches only the others, the same split addMember uses; members who already
   	  // know the skill are skipped.
   	  if(add_type==20||add_type==21){
   	  for(int i=0;i<this.member_num;i++){
   		  
   		  if(add_type==20&&(p[pt_tb[i]].skill.search(skill_id)==-1)&&(p[pt_tb[i]].getParam(Player.CHAR_ID)==Global.PT_KINE)){
	   		  p[pt_tb[i]].skill.add(skill_id,2);
	   		  }
   		  if(add_type==21&&(p[pt_tb[i]].skill.search(skill_id)==-1)&&(p[pt_tb[i]].getParam(Player.CHAR_ID)!=Global.PT_KINE)){
  	   		 
   			  p[pt_tb[i]].skill.add(skill_id,2);
	   		  }
   	  	}
   	  }
     }
     
     void removeSkill(int act_no,int skill_id){
    	 int idx=getIdx(act_no);
    	 p[idx].skill.add(skill_id, -10);
   	  }
     
     void removeSkill_kouseki(int add_type,int skill_id){
    	  // Uses the same type split as setSkill_kouseki, but acts only on members who know the
    	  // skill, passing -99.
    	  if(add_type==20||add_type==21){
    	  for(int i=0;i<this.member_num;i++){
    		  if(add_type==20&&(p[pt_tb[i]].skill.search(skill_id)!=-1)&&(p[pt_tb[i]].getParam(Player.CHAR_ID)==Global.PT_KINE))
    	   		  p[pt_tb[i]].skill.add(skill_id,-99);
    		  
    		  if(add_type==21&&(p[pt_tb[i]].skill.search(skill_id)!=-1)&&(p[pt_tb[i]].getParam(Player.CHAR_ID)!=Global.PT_KINE))
    	   		  p[pt_tb[i]].skill.add(skill_id,-99);
    	  	}
    	  }
      }
     
	  void setSkilleq_off(int act_no,int skill_id){
		 int idx=getIdx(act_no);
		 // Passes -1 unless the skill is at level 3; a level-3 skill is left as it is.
		 if(getSkilllv_id(act_no,skill_id)!=3)
			 p[idx].skill.add(skill_id, -1);
	 }
	  
     int getSkillID(int act_no,int no){
    	 int idx=getIdx(act_no);
    	 return p[idx].skill.getID(no);}
     int getSkilllv(int act_no,int no){
    	 int idx=getIdx(act_no);
    	 return p[idx].skill.getNum(no);}
     int getSkilllv_id(int act_no,int id){
    	 int idx=getIdx(act_no);
    	 int no  =p[idx].skill.search(id);
    	 // Finds the skill's list position first; for an unknown skill that position is -1.
    	 return p[idx].skill.getNum(no);}
     
     int getSkilljukuren(int act_no,int no){
    	 int idx=getIdx(act_no);
    	 return p[idx].skill.jukuren[no];	 
     }
     
     void equip_on(int act_no,int item_id){
    	 int idx=getIdx(act_no);
    	 short[] param=masterData.getNumParam(item_id);
    	 int type=MasterData.getType(item_id);
    	 int eq_no=global.getEqNo(item_id);
    	 Utils.outprintln("act_no="+act_no,this);
    	 Utils.outprintln("eq_no="+eq_no,this);
    	 // The old item comes off first without going back to the items, so its bonuses are
    	 // removed before the new ones are added. Because the HP and MP limit is applied before
    	 // the new maximums are added, swapping one max-HP item for another can still lower
    	 // current HP.
    	 int eq_off_id=this.equip_off(act_no,eq_no,false);
    	 Utils.outprintln("type="+type,this);
    	 // Uses the same columns as equip_off: 3 to 8 feed AP, DP, AGI, LUC, HIT and AVOID; 11 and
    	 // 12 feed max HP and MP; 9 and 10 go to eq_res_st.
    	 addParam(act_no,Player.P_AP,param[3]);
    	 addParam(act_no,Player.P_DP,param[4]);
    	 addParam(act_no,Player.P_AGI,param[5]);
    	 addParam(act_no,Player.P_LUC,param[6]);
    	 addParam(act_no,Player.P_HIT,param[7]);
    	 addParam(act_no,Player.P_AVOID,param[8]);
    	 addParam(act_no,Player.P_MAX_HP,param[11]);
    	 addParam(act_no,Player.P_MAX_MP,param[12]);
    	 this.p[idx].eq_res_st[eq_no][0]=param[9];
    	 this.p[idx].eq_res_st[eq_no][1]=param[10];
    	 saveData.delItem(item_id);
    	 this.p[idx].eq[eq_no]=(short)item_id;
    	 // equip_off returns 0 for an empty slot, so nothing is given back; otherwise the old item
    	 // returns only after the new one has left the list.
    	 if(eq_off_id>0)saveData.addItem(eq_off_id);
    	 Utils.outprintln("ok="+item_id,this);
    	 
    	 
     }
     public Weapon setWeapon(int act_no, int w_no, Weapon w){
    	 int idx=getIdx(act_no);
    	 return p[idx].setWeaponswap(w_no, w);
     }
     public void setWeapon(int act_no, int w_no, int w_id){
    	 int idx=getIdx(act_no);
    	 p[idx].setWeapon(w_no, masterData.getNumParam(w_id));
     }
     public void setWeaponSwap(int act_no,int act_no2, int w_no, int w_no2){
    	 //作用するメンバー
    	 int idx=getIdx(act_no);
    	 //相手インデックス
    	 int idx2=getIdx(act_no2);
    	 
    	 // The Weapon returned by the first call goes into the other member's slot, so the two
    	 // weapons change places.
    	 Weapon swap=p[idx].setWeaponswap(w_no, p[idx2].getWeapon(w_no2));
    	 p[idx2].setWeaponswap(w_no2, swap);
     }
     
     int equip_off(int act_no,int eq_no,boolean add){
    	 int idx=getIdx(act_no);
    	 // An item ID of 0 means the slot is empty; then nothing changes and 0 is returned.
    	 int item_id=p[idx].eq[eq_no];
    	 MasterData.getType(item_id);
    	 Utils.outprintln("item_id="+item_id,this);
    	 if(item_id>0){
    	     short[] param=masterData.getNumParam(item_id);
    	     // Subtracts exactly what equip_on added, using the same master columns.
    	     addParam(act_no,Player.P_AP,-param[3]);
    	     addParam(act_no,Player.P_DP,-param[4]);
    	     addParam(act_no,Player.P_AGI,-param[5]);
    	     addParam(act_no,Player.P_LUC,-param[6]);
    	     addParam(act_no,Player.P_HIT,-param[7]);
    	     addParam(act_no, Player.P_AVOID,-param[8]);
    	     addParam(act_no,Player.P_MAX_HP,-param[11]);
    	     addParam(act_no,Player.P_MAX_MP,-param[12]);
    	     
    	     //現在値が最大値を超えないようにする
    	     if(getParam(act_no,Player.P_MAX_HP)<getParam(act_no,Player.P_HP))
    	     {
    	    	 setParam(act_no,Player.P_HP,getParam(act_no,Player.P_MAX_HP));
    	     }
    	     if(getParam(act_no,Player.P_MAX_MP)<getParam(act_no,Player.P_MP))
    	     {
    	    	 setParam(act_no,Player.P_MP,getParam(act_no,Player.P_MAX_MP));
    	     }
    	     
    	     this.p[idx].eq_res_st[eq_no][0]=-1;
    	     this.p[idx].eq_res_st[eq_no][1]=-1;
    	     //装備を外して、道具に追加する
    	     if(add)saveData.item.add(item_id, 1);
    	     this.p[idx].eq[eq_no]=0;
    	 }
    	 return item_id;
     }
     
     
     
     //指定メンバーのパラメータを取得する
     int getParam(int act_no,int rec_no){
    	// These helpers resolve the party position through pt_tb, so they follow the active order,
    	// not the slot order.
    	int idx=getIdx(act_no);
    	return p[idx].getParam(rec_no);
     }
     //指定メンバーにパラメータをセットする
     void setParam(int act_no,int rec_no,int param){
      	int idx=getIdx(act_no);
      	p[idx].setParam(rec_no, param);
     }
     //指定メンバーにパラメータを加える
     void addParam(int act_no,int rec_no,int param){
      	int idx=getIdx(act_no);
    	p[idx].addParam(rec_no, param);
     }
     //指定メンバーの指定パラメータの値が最大値チェックをする
     boolean isMax(int act_no,int rec_no){
      	int idx=getIdx(act_no);
    	return p[idx].isMax(rec_no);
     }
     
     
     void recoverAll(){
    	 // Covers every slot, including those outside the active party.
    	 for (int i = 0; i < p.length; i++) {
    		  p[i].setParam(Player.P_HP, p[i].getParam(Player.P_MAX_HP));
    		  p[i].setParam(Player.P_MP, p[i].getParam(Player.P_MAX_MP));
    	 }

     }
     
     public int countskill(int act_no){
    	 int idx=getIdx(act_no);
    	 return p[idx].countskill();
     }
     public SkillList getskill(int act_no){
    	 int idx=getIdx(act_no);
    	 return p[idx].skill;
     }
     int getSkillNo(int act_no,int id){
    	 int idx=getIdx(act_no);
    	 return p[idx].skill.search(id);
     }
     
     boolean isSkillchk(int act_no,int id){
    	 int idx=getIdx(act_no);
    	 return p[idx].skill.search(id)==-1;
     }
     
     short[][] getresst(int act_no){
    	 int idx=getIdx(act_no);
    	 return p[idx].eq_res_st;
     }
     //武器のパラメータのレベルを上げる
     public void W_custom(int act_no,int w_no,int rec_no){
    	 int idx=getIdx(act_no);
    	 short[] param=masterData.getNumParam(p[idx].getWeapon(w_no).getParam(Weapon.W_ID));
    	 p[idx].addLv(w_no,rec_no, param);
     }
     public void W_custom(int act_no,int w_no,int rec_no,int add){
    	 int idx=getIdx(act_no);
    	 short[] param=masterData.getNumParam(p[idx].getWeapon(w_no).getParam(Weapon.W_ID));
    	 // Repeats addLv add times with the same master row; an add of zero or less does nothing.
    	 for(int i=0;i<add;i++)
    	 p[idx].addLv(w_no,rec_no, param); 
     }
     
     public Weapon getWeapon(int act_no,int w_no){
    	 int idx=getIdx(act_no);
    	 return p[idx].getWeapon(w_no);
     }
     public int getWeapon_type(int act_no,int w_no){
    	 int idx=getIdx(act_no);
    	 return p[idx].getWeapon(w_no).getWtype();
    	 
     }
     
     
     public boolean addWlv(int act_no,LvData lv){
    	 int idx=getIdx(act_no);
    	 return p[idx].addWlv(lv);
     }
     public int getWlv(int act_no){
    	 int idx=getIdx(act_no);
    	 return p[idx].getWlv();
     }
     public int getWlv(int act_no,int type){
    	 int idx=getIdx(act_no);
    	 return p[idx].getWlv(type);
     }
     public short[][] getWlv_hiki(int act_no){
    	 int idx=getIdx(act_no);
    	 // Returns the player's own array, so the caller's changes reach the player; setWlv_hiki
    	 // likewise stores the passed array itself.
    	 return p[idx].w_lv;
     }
     public void setWlv(int act_no,int type,int param){
    	 int idx=getIdx(act_no);
    	 p[idx].setWlv(type, (short)param);
     }
     public void setWlv_hiki(int act_no,short[][] param){
    	 int idx=getIdx(act_no);
    	  p[idx].w_lv=param;
     }
     public void setBtst(int  act_no,byte st_no,boolean reco)
     {
    	 int idx=getIdx(act_no);
    	 p[idx].setBtst(st_no, reco);
     }
     public boolean getBtst(int act_no,byte st_no){
     	 int idx=getIdx(act_no);
     	 return p[idx].getBtst(st_no);
     }
     
     public int getCTR(int act_no){
    	 int idx=getIdx(act_no);
    	 // Starts from column 9 of the first weapon's master row and adds column 13 of each
    	 // equipped item: a weapon giving 10 and items giving 3 and -2 make 11.
    	 int ctr=masterData.getNumParam(p[idx].getWeapon(0).getParam(Weapon.W_ID))[9];
    	 for(int i=0;i<p[idx].eq.length;i++){
    		 Utils.outprint("id:"+(int)p[idx].eq[i]);
    		 if(p[idx].eq[i]>0){
    			 short[] param=masterData.getNumParam(p[idx].eq[i]);
    			 Utils.outprint("param.l:"+param.length);
    			 ctr+=param[13];
    		 }
    	 }
    	 return ctr;
     }
     
     public boolean isWchk(int act_no,int cur){
    	 int idx=getIdx(act_no);
    	 // A weapon ID above 0 means the slot holds a weapon.
    	 return p[idx].getWeapon(cur).getParam(Weapon.W_ID)>0;
     }
	 
}
