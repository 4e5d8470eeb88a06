package mellevex.guns_trial_gp;

/**
 * Field scene: player movement, character and quest talk, trap objects, stairs and map change
 * requests.
 */
class SceneMain extends Scene {

    boolean map_fede = false;
    /**
     * 0: no load pending; 1: load after fade; 2: load at once.
     */
    int map_load=0;
    // 次のマップ
    /**
     * 0:マップタイプ
     * 1:マップNO
     * 2:X座標
     * 3:Y座標
     * 4:開始する座標を決めるフラグ
     */
    int[] next_map = new int[5];
    
    int now_f_type     = 2;
    
    boolean SceneSwitch     = false;
    
    int t_id,t_type,t_item;
    
    /**
     * Trap index of the last type 1 object that passed the item check, otherwise -1; reset on
     * every move.
     */
    int obj_hit_id=-1;
    
    /**
     * Holds up to two reward ids that could not be added at quest completion.
     */
    int[] qend_item_id;
    
    int f_no;
    
    int city_type;

    void mvPlayer(int dfx, int dfy) {
        boolean		cancel	=false;
        int x       = gb.getPX();
        int y       = gb.getPY();
        
        int dir = 0;
        
        // Down is checked before left and right, and anything else (up, or no input) leaves 0.
        if (dfy > 0) {
            // 下
            dir = 1;
        } else if (dfx < 0) {
            // 左
            dir = 2;
        } else if (dfx > 0) {
            // 右
            dir = 3;
        }
        // Move amount for this step; each block below may zero it, and at the end 0 turns the move
        // into a turn in place.
        gb.cevt.p_mv=24;
        int no = gb.h_map_db.isHit(dfx, dfy);
        
        int map_type=sd.map_type;
        if(no!=-1){
            //当たった
            gb.cevt.p_mv=0;
            //イベントフラグを取得する
            int evt = gb.h_map_db.getEvent(no);
            int talk = gb.h_map_db.getTalk(no);
            
            Utils.outprintln("talk:"+talk);
            gb.cevt.h_id = gb.h_map_db.param_tb[no][0];
            Utils.outprintln("mvPlayer::h_chk3="+ gb.cevt.h_id+"/talk="+talk);
            Utils.outprintln("no="+no);
            Utils.outprintln("evt="+ evt);
            int h_dir = 0;
            // 相手をプレイヤーの方へ向ける
            switch(sd.p_dir){
                case 0:
                    h_dir = 1;
                    break;
                case 1:
                    h_dir = 0;
                    break;
                case 2:
                    h_dir = 3;
                    break;
                default:
                    h_dir = 2;
                    break;
            }
            if(talk>-1)gb.h_map_db.setMove(gb.cevt.h_id, 0, 0,h_dir, -1);
            
            city_type=-1;
            int sub_houshu= 0;
            
            // A talk of 1000 in map type 4 starts a battle with the party from column 13 of the
            // map's table 23 row. It returns before the talk mode is entered.
            if(talk==1000&&sd.map_type==4){ 
                gb.pty_id = mst.getNumParam_key((byte)23, sd.f_map_no+300, 1, 0)[13];
                mst.getNumParam_key((byte) 8,gb.pty_id,1, 0);
                
                if(gb.pty_id>-1){
                    SceneSwitch=true;
                    gb.bt_load=true;      
                    
                    gb.fd.setColor(P_CrWrapper.getColorOfRGB(255,255,255));
                    gb.fd.set(3, 1, 1);
                    sd.p_walk=(byte)(Utils.rand(3, -1)+3);
                    if(gb.dbg_enc>0)sd.p_walk=gb.dbg_enc;
                    
                    sd.deep_enc=1;
                    
                    sd.clearHmPos(7);
                    gb.dropID[1]=9076;
                    
                    gb.setHOData();
                    gb.h_map_db.reload();
                    
                    return;
                }
            }
            Utils.outprintln("evt = "+evt);
            if(evt>-1){
                if(evt<100){
                    switch(evt){
                        case 0:
                            gb.cevt.talk_af=5;
                            break;
                        case 1:
                            break;
                        case 2:
                            gb.cevt.talk_af=24;
                            break;
                        case 50:
                            gb.cevt.talk_af=22;
                            break;
                        case 52:
                            // Clear state 1 ends here; clear state 2 also replaces the talk with
                            // 56.
                            if(sd.gclear==1){
                                gb.cevt.talk_af=25;
                                break;
                            }
                            if(sd.gclear==2){
                                gb.cevt.talk_af=27;
                                talk=56;
                            }
                            break;
                        case 60:
                            // Cancels the talk, so a battle starts only while gb.pty_id is still
                            // valid. Outside map type 4, gb.pty_id keeps whatever value it already
                            // had.
                            talk=-1;
                            if(sd.map_type==4){
                                gb.pty_id = mst.getNumParam_key((byte)23, sd.f_map_no+300, 1, 0)[13];
                                short[] pty_param = mst.getNumParam_key((byte) 8,gb.pty_id,1, 0);
                                for(int i=0;i<pty_param.length;i++){
                                    // A party member in the 7000 range whose li_e state is 2
                                    // cancels the battle.
                                    if(pty_param[i]/1000==7&&sd.li_e[mst.getNo(pty_param[i])]==2){
                                        gb.pty_id=-1;
                                    }
                                }
                            }
                            if(gb.pty_id>-1){
                                SceneSwitch=true;
                                gb.bt_load=true;
                                gb.fd.setColor(P_CrWrapper.getColorOfRGB(255,255,255));
                                gb.fd.set(3, 1, 1);
                                sd.p_walk=(byte)Utils.rand(10, 11);
                                return;
                            }
                            break;
                        default:
                            //特殊マップだったらトーク
                            if(evt>=16){               
                                gb.cevt.talk_af=1;
                                city_type=evt;
                            }
                            break;
                    }//switch
                }
                else
                {
                    if (talk > -1) {
                        if (evt < 500) {
                            gb.proc_evt = sd.mqno;
                            
                        }
                    } 
                }
            }
            // Reached by every character hit that did not start a battle.
            changeMode(100, true,-1);
            
            if(talk>=1000){
                short qno = (short) (talk - 1000);
                int[] tmp0=new int[3];
                tmp0[0]=qno;
                tmp0[1]=Global.sq_db.sq_f[qno];
                // The third key is the current map as type*100+no, for example type 2, map 7 gives
                // 207. Together with the quest number and its current flag, it is matched against
                // columns 1, 2 and 5 of table 20.
                tmp0[2]=sd.map_type*100+sd.map_no;
                int[] col=new int[3];
                col[0]=1;
                col[1]=2;
                col[2]=5;
                gb.cevt.talk_af=14;
                
                Utils.outprintln("qno:"+qno);
                Utils.outprintln("sq_f:"+Global.sq_db.sq_f[qno]);
                Utils.outprintln("count:"+	mst.count_key_and((byte)20,tmp0,col));
                
                short[] q_param=null;
                
                // Rows whose column 12 is -1 clear the event positions tied to their column 8 id
                // and set dropID[1]; the first row with column 12 set ends the loop.
                for(int i=0;i<mst.count_key_and((byte)20, tmp0,col);i++){
                    q_param = mst.getNumParam_key_and((byte)20,tmp0,col,i);
                    
                    Utils.outprintln("["+i+"]:"+q_param[12]);
                    if(q_param[12]!=-1){
                        break;
                    }
                    for(int j=0;j<sd.evt_tk.length;j++){
                        if(sd.evt_tk[j][1]==q_param[8])sd.clearHmPos(j);
                    }	
                    
                    gb.dropID[1]=q_param[8];
                    
                }//i
                // q_param is the row the loop stopped on: the first row with column 12 set, or
                // else the last row read. Column 9 is the end-condition group in table 21; 0 or
                // less means the quest step completes with no conditions.
                if(q_param[9]>0){
                    // 条件をすべて満たしているか数える
                    int c_num = 0;
                    for(int i=0;i<mst.count_key((byte)21, q_param[9], 3);i++){
                        short[] q_end_param = mst.getNumParam_key((byte)21, q_param[9], 3, i);
                        
                        switch(q_end_param[4]){
                            case 1:
                                //アイテム
                                Utils.outprintln("i:"+q_end_param[5]);
                                if(sd.countId(q_end_param[5])>=q_end_param[6])
                                {
                                    c_num++;
                                }	
                                break;
                            case 2:
                                //装備中
                                if(sd.item.eq())c_num++;
                                break;
                            default:
                                c_num++;
                                break;
                        }
                    }
                    // Every condition is checked before any item is taken, so a partly met quest
                    // never loses items.
                    if(c_num==mst.count_key((byte)21, q_param[9], 3)){
                        //クリア
                        for(int i=0;i<mst.count_key((byte)21, q_param[9], 3);i++){
                            short[] q_end_param = mst.getNumParam_key((byte)21, q_param[9], 3, i);
                            
                            switch(q_end_param[4]){
                                case 1:
                                    //アイテム消費処理
                                    Utils.outprintln("j:"+q_end_param[5]);
                                    // Column 6 is both the required count and the number removed,
                                    // so the check above guarantees enough copies exist.
                                    for(int j=0;j<q_end_param[6];j++)sd.delItem(q_end_param[5]);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The flag is stored as a byte, so the values in columns 10 and 11 must
                        // fit in -128..127.
                        Global.sq_db.sq_f[talk-1000]=(byte)q_param[10];
                        setSubTalk(talk-1000,q_param[12], sub_houshu);
                        
                        for(int i=0;i<sd.evt_tk.length;i++){
                            if(sd.evt_tk[i][2]==talk)sd.clearHmPos(i);
                        }
                        gb.dropID[0]=q_param[8];
                        // Flag 101 marks quest completion and pays the table 19 rewards for this
                        // quest. A negative value is a money amount (-500 adds 500, capped at
                        // 9999999); any other value is an item id.
                        if(Global.sq_db.sq_f[talk-1000]==101)
                        {
                            //エンディング処理
                            int[] ends_name = mst.getNumParam4((byte)19, qno);
                            if(ends_name[0]<0){
                                sd.p_money=Utils.addVal(sd.p_money,-ends_name[0],9999999);
                            }
                            else
                            {
                                // If the item cannot be added, its id is kept in qend_item_id and
                                // talk_af 31 follows the talk.
                                if(!sd.addItem(ends_name[0]))
                                {
                                    qend_item_id[0]=ends_name[0];
                                    gb.cevt.talk_af=31;
                                }
                                
                            }
                            // The second reward slot is skipped when it is 0.
                            if(ends_name[1]!=0){
                                if(ends_name[1]<0){
                                    sd.p_money=Utils.addVal(sd.p_money,-ends_name[1],9999999);
                                }
                                else
                                {
                                    if(!sd.addItem(ends_name[1]))
                                    {
                                        qend_item_id[1]=ends_name[1];
                                        gb.cevt.talk_af=31;
                                    }
                                    
                                }
                            }
                        }
                    }
                    else
                    {
                        // Unmet conditions store column 11, use the sub talk in column 13, and
                        // cancel the after-talk action.
                        Global.sq_db.sq_f[talk-1000]=(byte)q_param[11];
                        setSubTalk(talk-1000,q_param[13], sub_houshu);
                        gb.cevt.talk_af=-1;
                    }
                    
                    
                }
                else
                {
                    Global.sq_db.sq_f[talk-1000]=(byte)q_param[10];
                    Utils.outprintln("12:"+q_param[12]);
                    Utils.outprintln("0:"+q_param[0]);
                    setSubTalk(talk-1000,q_param[12], sub_houshu);
                    for(int i=0;i<sd.evt_tk.length;i++){
                        if(sd.evt_tk[i][1]==q_param[8])sd.clearHmPos(i);
                    }
                    
                    gb.dropID[0]=q_param[8];
                    if(Global.sq_db.sq_f[talk-1000]==101)
                    {
                        //エンディング処理
                        int[] ends_name = mst.getNumParam4((byte)19, qno);
                        if(ends_name[0]<0){
                            sd.p_money=Utils.addVal(sd.p_money,-ends_name[0],9999999);
                        }
                        else
                        {
                            if(!sd.addItem(ends_name[0]))
                            {
                                qend_item_id[0]=ends_name[0];
                                gb.cevt.talk_af=31;
                            }
                            
                        }
                        if(ends_name[1]!=0){
                            if(ends_name[1]<0){
                                sd.p_money=Utils.addVal(sd.p_money,-ends_name[1],9999999);
                            }
                            else
                            {
                                if(!sd.addItem(ends_name[1]))
                                {
                                    qend_item_id[1]=ends_name[1];
                                    gb.cevt.talk_af=31;
                                }
                                
                            }
                        }
                    }
                    
                    
                }
            }
            else
            {
                gb.setTalk(talk,null);
            }
            
        }
        {
            //objectへ移動
            int obj_hit=Global.trap_mng.isHit(x+dfx,y+dfy+1, sd.map_type,sd. map_no);
            obj_hit_id=-1;
            if(obj_hit>-1){
                Utils.outprintln("obj_hit："+obj_hit);
                short[] temp_str =Global.trap_mng.item_pos.getNumParam(obj_hit);
                Utils.outprintln(""+temp_str);
                
                switch(temp_str[3]){
                    case 0:
                        t_id=obj_hit;
                        t_type=0;
                        t_item = Global.trap_mng.setState(t_id, 1, sd.map_type, sd.map_no,true);
                        // A negative result marks the reward as type 1, and its absolute value is
                        // the id.
                        if(t_item<0){
                            t_type=1;
                            t_item=Math.abs(t_item);
                        }
                        changeMode(221,true,5 );
                        
                        break;
                    case 1:
                        // Type 1 objects stop the player and lead to mode 235 only when item 2001
                        // is carried; only then is obj_hit_id set.
                        int dr_check =	sd.item.search(2001);
                        Utils.outprintln("obj_hit_id="+obj_hit_id,this);
                        if(dr_check!=-1){
                            obj_hit_id = obj_hit;
                            gb.cevt.p_mv=0;
                            changeMode(235,true,-1 );
                        }
                        else
                        {
                            gb.cevt.p_mv=0;
                            changeMode(225,true,-1 );
                        }
                        
                        break;
                    default:
                        
                        break;
                }
                
                
            }
        }
        
        if(cancel==false){
            if(gb.cevt.p_mv>0){
                
                //障害物のチェック
                int m_tip = gb.map.getMapTip(1, x+dfx,y+dfy+1);
                // Only layer 1 tile 255 can be walked on.
                if(m_tip!=255){
                    gb.cevt.p_mv=0;
                    
                }
                
                if(m_tip==-1){
                    gb.cevt.p_mv=0;
                }
            }
        }
        
        if(gb.cevt.p_mv==0){
            dfx=dfy=0;
        }
        
        
        // Stairs are checked only when no map load is already pending.
        if(map_load==0){
            int[] key_id={x+dfx,y+dfy+1};
            int[] col={1,2};
            gb.deep_flag=-1;
            if(gb.kaidandata.search_key_and(key_id,col,0)>-1){
                short[] param =	gb.kaidandata.getNumParam_key_and(key_id,col,0);
                //カレントマップチェック付
                Utils.outprintln("kaidandata::in:"+param[5]);
                switch(param[5]){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        int check = 0;
                        // Values 1 to 5 require that many maps, counting down from the current
                        // one, to have fill state 2. For example, 3 on map 10 checks maps 10, 9
                        // and 8, so map_no must be at least param[5]-1.
                        for(int i=0;i<param[5];i++){
                            if (sd.map_fill[sd.map_no-i]==2)check++;
                        }
                        if(check==param[5])setnextchk(param);
                        break;
                    default:
                        Utils.outprintln("kaidandata::in:"+param[5]);
                            setnextchk(param);
                            break;
                }
                
            }
        }
            // Always called, so a blocked move still turns the player toward dir.
            gb.h_map_db.setMove(gb.getPlayerID(), dfx, dfy, dir, sd.p_mv_sp);
        }
        
        
        
        void setnextchk(short[] param){
            Utils.outprintln("kaidandata::in:"+param[4]);
            
            
            // 0 means a load of map type 0, map 0 with no fade; f_no keeps the map being left, as
            // type*100+no.
            if(param[4]==0){
                f_no=sd.map_type*100+sd.map_no;
                setLoadMap(0,0,0,0,false, 2);
                gb.cevt.p_mv=0;
                gb.light_size = 0;
            }
            else if(param[4]/100==4)
            {
                if(sd.map_type==4){
                    // In map type 4, a 400-range id returns to the map f_map_no+300. For example,
                    // f_map_no 5 gives id 305, that is type 3, map 5.
                    goNext_Deep(sd.f_map_no+300);
                    gb.cevt.p_mv=0;
                    gb.light_size = 0;
                    sd.deep_enc=0;
                }
                else
                {
                    goNext_id(param[4]);
                }
            }
            else if(param[3]==1){
                sd.map_flag[sd.map_no] = gb.map.getflag();
                if(sd.map_fill[sd.map_no]<1)sd.map_fill[sd.map_no]=gb.map.getfillflag(mst.getNumParam_key((byte)23, sd.map_no+300, 1, 0)[18]);
                goNext_id(param[4]);
                gb.cevt.p_mv=0;
                gb.light_size = 0;
                gb.deep_flag=-1;
            }
            else if(param[3]==2){
                sd.map_flag[sd.map_no] = gb.map.getflag();
                if(sd.map_fill[sd.map_no]<1)sd.map_fill[sd.map_no]=gb.map.getfillflag(mst.getNumParam_key((byte)23, sd.map_no+300, 1, 0)[18]);
                goNext_id(param[4]);
                gb.cevt.p_mv=0;
                gb.light_size = 0;
                gb.deep_flag=1;
            }
            
        }
        
        
        /**
         * マップ移動
         * @param i
         */
        void goNext(int i){
            short[] param=mst.getNumParam((byte)23, i);
            next_map[4]=1;
            
            // Column 1 holds type*100+no, so 305 gives type 3, map 5. The stored position is
            // shifted by (-4,-5): (10,12) becomes (6,7).
            setLoadMap(param[1]/100,param[1]%100,param[5]-4,param[6]-5, true, 2);
        }
        
        /**
         * マップ移動 ID
         * @param id
         */
        void goNext_id(int id){
            short[] param=mst.getNumParam_key((byte)23, id,1,0);
            next_map[4]=1;
            setLoadMap(param[1]/100,param[1]%100,param[5]-4,param[6]-5, true, 2);
        }
        
        /**
         * マップ移動 ID
         * @param id
         */
        void goNext_Deep(int id){
            mst.getNumParam_key((byte)23, id,1,0);
            gb.deep_flag=4;
            next_map[4]=1;
            // Deep maps always start at (0,0) with deep_flag 4.
            setLoadMap(id/100,id%100,0,0, true, 2);
        }
        
        
        /**
         * マップ変更
         * @param type マップタイプ
         * @param no マップNO
         * @param x X座標
         * @param y Y座標
         * @param init フェードしてから読み込む
         * @param f_type フェードのタイプ
         */
        void setLoadMap(int type,int no,int x,int y,boolean init, int f_type){
            Utils.outprintln("type:"+ type);
            sd.p_walk=gb.setenc();	
            Utils.setrandbox(100);
            if(gb.dbg_enc>0)sd.p_walk=gb.dbg_enc;
            
            // 現在のマップのフラグを保存
            if (type == 0) {
                sd.map_flag[sd.map_no] = gb.map.getflag();
                if(sd.map_fill[sd.map_no]<1)sd.map_fill[sd.map_no]=gb.map.getfillflag(mst.getNumParam_key((byte)23, sd.map_no+300, 1, 0)[18]);
            }
            
            // Must run before sd.map_no is overwritten below, so f_map_no keeps the map being
            // left.
            if(type==4 ){
                sd.f_map_no=sd.map_no;
                Utils.outprintln("deep::set:");
            }
            
            Utils.outprintln("deep::set:");
            next_map[0] = type;
            next_map[1] = no;
            sd.map_no = no;
            next_map[2] = x;
            next_map[3] = y;
            now_f_type = f_type;
            
            // -100 means no override; the fade-in override is used for one map change and then
            // reset.
            if(gb.cevt.map_move_fade_in!=-100){
                now_f_type=gb.cevt.map_move_fade_in;
                gb.cevt.map_move_fade_in=-100;
            }
            Utils.outprintln("next_map:ok");
            // map_load 1 loads after the fade; 2 loads at once with no fade.
            if(init) {
                map_load = 1;
                if(gb.cevt.map_move_fade_out!=-100){
                    gb.fd.set(gb.cevt.map_move_fade_out, 1, 1);
                }
                else
                {
                    gb.fd.set(2, 1, 1);
                }
                map_fede = true;
            }else {
                map_load = 2;
                map_fede = false;
            }
            Utils.outprintln("map_load:ok");
            // A -1 value is kept only when entering type 3; every other case resets it to 0.
            if(type==3&&gb.cevt.scr_map_nm!=-1)gb.cevt.scr_map_nm=1;
            else gb.cevt.scr_map_nm=0;
            
        }
        
    }
