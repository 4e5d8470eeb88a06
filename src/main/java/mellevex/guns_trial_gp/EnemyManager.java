/*
 * Keeps the enemies of one battle in three slots and passes drawing, damage, status and hit
 * queries on to the Enemy in a slot. init loads a party from the enemy-party master table, packs
 * its non-empty formation columns into slots from 0 upward, and records each slot's column in pos.
 * Later calls index emy by slot, and -1 means either all enemies or none, depending on the method.
 * Hit records in but_hit_num and but_hit_cl_num feed calcDmg. isDestroy and setTrophy add rewards
 * and drops to totals that init clears.
 */
package mellevex.guns_trial_gp;

import android.graphics.Canvas;

/**
 * <p> エネミーの管理クラス
 *
 */
public class EnemyManager {
    /**
     * Slot count; emy, pos, drawno and the per-slot hit arrays are all sized by it.
     */
    final static byte ENEMY_MAX = 3;
    Enemy[] emy;              // エネミー群
    byte[] drawno = new byte[ENEMY_MAX];
    /**
     * Formation column of each slot, or -1 when the slot is empty; convSrcNo maps a column back to
     * its slot.
     */
    byte[] pos;
    /**
     * Experience, money and bullet totals from destroyed enemies; isDestroy adds to them and init
     * sets them to zero.
     */
    int getmoney = 0,
            getex = 0,
            getbul = 0;
    /**
     * Drop list filled from index 0 by setTrophy, with unused entries at -1; six entries hold two
     * drops from each of three enemies.
     */
    short[] getitem = new short[MAX_GET_ITEM];
    byte getitemcount = 0;
    /**
     * Average of enemy parameter 9 over the party, set by init.
     */
    short esc;
    /**
     * Average of enemy parameter 10 over the party, set by init.
     */
    public int esc_f;
    // 敵の総数
    int emy_num;
    /**
     * Affinity table read from the "dp" data and indexed by affchk.
     */
    ItemDB aff;
    public boolean doku_flag = false, heal_flag = false, dmg_flag = false,
            ex_dmg_flag = false;
    /**
     * Number of recorded hits per slot; procbut_hit counts it down, and calcDmg reads the hit
     * entry just below it.
     */
    byte[] but_hit_num = new byte[ENEMY_MAX];
    /**
     * Up to ten recorded hit values per slot; getclnum counts the entries equal to 1 among the
     * first but_hit_num[slot] of them.
     */
    byte[][] but_hit_cl_num = new byte[ENEMY_MAX][10];
    byte weak_ani_count = 0;
    boolean boss_flag = false;
    boolean front = true;
    final static byte MAX_GET_ITEM = 6;
    SaveData sd = SaveData.getInstance();
    MasterData mst = MasterData.getInstance();
    Global gb = Global.getInstance();

    /**
     * Creates three Enemy objects, marks every slot empty and loads the affinity table; if loading
     * throws, the stack trace is printed and aff stays null.
     */
    public EnemyManager() {
        getitemcount = 0;
        emy = new Enemy[ENEMY_MAX];
        pos = new byte[ENEMY_MAX];
        for (int i = 0; i < ENEMY_MAX; i++) {
            emy[i] = new Enemy();
            pos[i] = -1;
        }
        try {
            byte[] buff = P_CrWrapper.getByteData("dp");
            aff = new ItemDB(buff, false, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上画面の敵の描き込みを行う
     * @param g
     * @param eno   描き込む敵の番号
     * @param flash     点滅の有無
     */
    public void drawUp(Graphics g, int eno, boolean flash) {
        if (eno == -1) {
            // With eno -1, enemies whose own pos is 2 are drawn first and every other live enemy
            // after them, so the others are painted over them.
            for (int i = 0; i < emy.length; i++) {
                if (emy[i].pos == 2 && eno == -1) {
                    if (emy[i].state > 0) {
                        emy[i].drawUp(g, false);
                    }
                }
            }
            for (int i = 0; i < emy.length; i++) {
                if (eno == -1 && emy[i].state > 0 && emy[i].pos != 2) {
                    emy[i].drawUp(g, false);
                }
            }
        }

        // A single enemy is drawn with the caller's flash flag, while the group pass always passes
        // false.
        if (eno != -1) {
            emy[eno].drawUp(g, flash);
        }
    }

    public void drawUpDmg(Graphics g, int eno, int count) {
        Utils.outprintln("sel:"+eno);
        if (eno == -1) {
            for (int i = 0; i < emy.length; i++) {
                if (emy[i].state > 0) {
                    emy[i].drawUpDmg(g, count);
                }
            }
        }
        if (eno != -1) {
            emy[eno].drawUpDmg(g, count);
        }
    }

    public void drawUpSel(Graphics g, int eno, int count) {
        if (eno == -1) {
            for (int i = 0; i < emy.length; i++) {
                if (emy[i].state > 0) {
                    emy[i].drawUpSel(g, count);
                }
            }
        }
        if (eno != -1) {
            emy[eno].drawUpSel(g, count);
        }
    }

    /**
     * Uses the same two-pass order as drawUp, but draws on an Android Canvas.
     */
    public void drawUpSn(Canvas g, int eno, boolean flash) {
        if (eno == -1) {
            for (int i = 0; i < emy.length; i++) {
                if (emy[i].pos == 2 && eno == -1) {
                    if (emy[i].state > 0) {
                        emy[i].drawUpSn(g, false);
                    }
                }
            }
            for (int i = 0; i < emy.length; i++) {
                if (eno == -1 && emy[i].state > 0 && emy[i].pos != 2) {
                    emy[i].drawUpSn(g, false);
                }
            }
        }

        if (eno != -1) {
            emy[eno].drawUpSn(g, flash);
        }
    }

    public void drawDown(Graphics g, int eno, boolean flash) {
    }

    /**
     * True when at least one slot has a positive state.
     */
    public boolean isAlive() {
        int av = 0;
        boolean av_f = true;
        for (int i = 0; i < emy.length; i++) {
            if (emy[i].state > 0) {
                av++;
            }
        }
        if (av == 0) {
            av_f = false;
        }
        return av_f;
    }

    /**
     * Linear search of pos that returns the first slot placed at column src, or -1; a search for
     * -1 matches the first empty slot.
     */
    public byte convSrcNo(int src) {
        for (byte i = 0; i < pos.length; i++) {
            if (pos[i] == src) {
                return i;
            }
        }
        return -1;
    }

    void procFront() {
    }

    void procBack() {
    }

    boolean callEnemy(int id, int no) {
        return false;

    }

    /**
     * For each of the first emy_num slots, drop 16 is tried first with chance 17 plus
     * gb.itemdrop_acc, and drop 14 with chance 15 is tried only if that misses. If drop 16 hits
     * and chance 15 is exactly 100, drop 14 is added as well, so one enemy adds at most two items.
     * getitemcount is reset only by init, so later calls append.
     */
    public void setTrophy(int eno) {
        int trophy;
        for (int i = 0; i < emy_num; i++) {
            trophy = -1;
            short[] e_param = mst.getNumParam(Global.DB_ENEMY, emy[i].db_no);
            Utils.outprintln("e_param::" + i + ":[16]::" + e_param[16]);
            Utils.outprintln("e_param::" + i + ":[14]::" + e_param[14]);
            if (e_param[16] > 0) {
                if (gb.isHit(e_param[17] + gb.itemdrop_acc, true)) {
                    trophy = e_param[16];
                }
            }
            if (trophy > -1) {
                getitem[getitemcount] = (short) trophy;
                getitemcount++;
            }

            if (trophy == -1) {
                if (e_param[14] > 0) {
                    if (gb.isHit(e_param[15] + gb.itemdrop_acc, true)) {
                        trophy = e_param[14];
                    }
                }
                if (trophy > -1) {
                    getitem[getitemcount] = (short) trophy;
                    getitemcount++;
                }
            } else if (e_param[15] == 100) {
                trophy = e_param[14];
                getitem[getitemcount] = (short) trophy;
                getitemcount++;
            }
        }
    }

    /**
     * Picks random slots until one's state is not STATE_NONE, then rolls that enemy's drops in the
     * same 16-then-14 order as setTrophy. The result overwrites getitem[0] and is returned; it is
     * -1 when both rolls miss or neither drop id is positive.
     */
    public int getTrophy() {
        int eno = 0;
        do {
            eno = Utils.rand(emy.length, 0);
        } while (emy[eno].state == Enemy.STATE_NONE);
        int trophy = -1;
        short[] e_param = mst.getNumParam(Global.DB_ENEMY, emy[eno].db_no);
        Utils.outprintln("■e_param[14]=" + e_param[14]);
        Utils.outprintln("■e_param[15]=" + e_param[15]);
        Utils.outprintln("■e_param[14+2]=" + e_param[16]);
        Utils.outprintln("■e_param[15+2]=" + e_param[17]);
        if (e_param[16] > 0) {
            if (gb.isHit(e_param[17] + gb.itemdrop_acc, true)) {
                trophy = e_param[16];
            }
        }
        if (trophy == -1) {
            if (e_param[14] > 0) {
                if (gb.isHit(e_param[15] + gb.itemdrop_acc, true)) {
                    trophy = e_param[14];
                }
            }
        }
        getitem[0] = (short) trophy;
        return getitem[0];
    }

    public short[] getTrophys() {
        return getitem;
    }

    public String getname(int no) {
        // -1 names the whole party, and a slot whose db_no is -1 gives an empty name.
        return (no == -1 ? "全体" : (emy[no].db_no == -1 ? "" : mst.getName(Global.DB_ENEMY, emy[no].db_no)));
    }

    public boolean isDmg(int no) {
        return (no > -1 && emy[no].state != Enemy.STATE_DEAD ? emy[no].isDmg() : false);
    }

    /**
     * X offset by size: small enemies sit 70 apart per column, so column 2 gives 140, and large
     * ones sit at 11. Medium ones sit at 57 when alone or at 79 in column 1. Every other medium
     * case, and no = -1, give 0.
     */
    public int getBasePosX(int no) {
        int basex = 0;
        byte type;
        if (no > -1) {
            type = (byte) emy[no].getSizeType();
            switch (type) {
                case Enemy.SIZE_S:
                    basex = 70 * pos[no];
                    break;
                case Enemy.SIZE_L:
                    basex =  11;
                    break;
                case Enemy.SIZE_M:
                    if (emy_num == 1) {
                        basex = 30 + 27;
                    }else {
                        if (pos[no] == 1) {
                            basex =  79;
                        }
                    }
                    break;
            }
        }
        return basex;
    }

    public int getBasePosY(int no) {
        return (no <= -1 ? 0 : emy[no].getBasePosY());
    }

    public short getno(int no) {
        return (no <= -1 ? 0 : emy[no].db_no);
    }

    /**
     * Resets every slot, then reads the party row keyed by gb.pty_id: entry 8 is the battle BGM,
     * and entries 5 to 7 are the enemy ids of columns 0 to 2, with zero meaning empty. Non-empty
     * columns fill slots in order, so a party with only columns 1 and 2 puts them in slots 0 and
     * 1, with pos 1 and 2.
     */
    public void init(int id) {
        emy_num = 0;
        esc = 0;
        esc_f = 0;
        for(int i = 0;i < MAX_GET_ITEM;i++)getitem[i] = -1;
        for (int i = 0; i < ENEMY_MAX; i++) {
            emy[i].init();
            pos[i] = -1;
        }

        // エネミー読み込み
        short[] param = mst.getNumParam_key(Global.DB_ENEMY_PARTY, gb.pty_id, 1, 0);

        gb.battleBGM = (byte) param[8];

        int i = 0;
        for (int col = 0; col < ENEMY_MAX; col++) {
            if (emy_num == ENEMY_MAX) {
                break;
            }
            Utils.outprintln("(k+col * 3)" + col);//というか3は定数化できないものか・・・;;
            Utils.outprintln("param[" + (col+5) + "]" + param[col + 5]);
            if (param[col + 5] == 0) {
                continue;
            }
            emy[i].setEnemy(param[col+5],(byte)col);
            pos[i] = (byte)col;
            emy_num++;
            // Sums parameters 9 and 10 for the averages taken after the loop.
            esc += emy[i].getparam(9);
            esc_f += emy[i].getparam(10);
            i++;
        }
        Utils.outprintln("emy_num:"+emy_num);
        // Integer division by the party size, which needs at least one non-zero column; values 30
        // and 40 from two enemies give 35.
        esc /= emy_num;
        esc_f /= emy_num;

        getex = 0;
        getmoney = 0;
        getbul = 0;
        for (i = 0; i < getitem.length; i++) {
            getitem[i] = -1;
        }
        getitemcount = 0;
    }

    public int gete_st(int no, int st_no) {
        return (no <= -1 ? 0 : emy[no].e_st[st_no]);
    }

    /*ゾクセイ分からないときゾクセイ表示*/
    public void setzokusei_view(boolean set) {
        for (int i = 0; i < emy.length; i++) {
            if (emy[i].state > 0) {
                emy[i].zokusei_view = set;
            }
        }
    }

    /**
     * The shorter overloads pass -1 for attribute, status type, status turns and ud_param, and
     * this one also passes -1 for skill_dmg.
     */
    public void calcDmg(int atk_type, int select, short[][] p_st, int p_no,
                        int skill, int no_shot) {
        calcDmg(atk_type, select, p_st, -1, p_no, -1, -1, skill, -1, -1, no_shot);
    }

    public void calcDmg(int atk_type, int select, short[][] p_st, int p_no,
                        int skill, int skill_dmg, int no_shot) {
        calcDmg(atk_type, select, p_st, -1, p_no, -1, -1, skill, -1, skill_dmg, no_shot);
    }

    /**
     * Every slot's damage is reset. A slot with state 0 or more and at least one recorded hit is
     * given its latest hit value, at index but_hit_num - 1, so three hits read entry 2.
     */
    public void calcDmg(int atk_type, int select, short[][] p_st, int zokusei,
                        int p_no, int st_type, int st_turn, int skill, int ud_param,
            int skill_dmg, int no_shot) {
        // 全体攻撃のときのみ計算する
        if (select == -1) {
            for (int i = 0; i < emy.length; i++) {
                emy[i].initDmg();
                if(emy[i].state >= 0 && but_hit_num[i] != 0){
                    emy[i].calcDmg(atk_type, p_st, zokusei, p_no, st_type, st_turn,
                            skill, ud_param,skill_dmg, but_hit_cl_num[i][(but_hit_num[i] - 1)], no_shot);
                }
            }
        }
    }

    /**
     * Attribute -1 returns 100 without a lookup; otherwise the row is enemy parameter 4 plus 1 and
     * the column is the attribute plus 1.
     */
    public int affchk(int zokusei, int eno, int aff_lv) {
        int ret;
        if (zokusei == -1) {
            return 100;
        }

        short[] param = aff.getNumParam(emy[eno].getparam(4) + 1);
        ret = param[zokusei + 1];

        return ret;
    }

    /**
     * -1 shifts every live enemy.
     */
    public void addX(int eno, int set){
        if(eno == -1){
            for(int i =0 ;i < emy.length;i++){
                if(emy[i].state > 0)emy[i].addX(set);
            }
            return;
        }
        emy[eno].addX(set);
    }

    /**
     * エネミーの状態異常を判定する
     * @param no
     * @param st_no
     * @return
     */
    public boolean e_st_proc(int no, int st_no) {
        return (no > -1 ? emy[no].e_st_proc(st_no) : false);
    }

    public boolean e_st_udproc(int no, int st_no) {
        return (no > -1 ? emy[no].e_st_udproc(st_no) : false);
    }

    /**
     * Only slots with a positive state advance their damage step.
     */
    public void procDmg() {
        for (int i = 0; i < emy.length; i++) {
            if (emy[i].state > 0) {
                emy[i].procDmg();
            }
        }
    }

    /**
     * エネミーが死亡しているかチェックする
     * @return true:死亡
     *         false:未だ生存
     */
    public boolean isDestroy() {
        // Checks every slot without stopping at the first match. Each slot that reports destroyed
        // adds its experience, money and bullets and sets its sd.li_e entry to 2, and this repeats
        // on every call in which it reports destroyed. Returns true if any slot did.
        boolean flag, retflag = false;
        for (int i = 0; i < emy.length; i++) {
            flag = emy[i].isDestroy();
            if (flag) {
                //死亡の場合
                getex += emy[i].getEx();
                getmoney += emy[i].getMoney();
                getbul += emy[i].getbullet();
                sd.li_e[mst.getNo(emy[i].id_tb)] = 2;
            }
            if (!retflag) {
                retflag = flag;
            }
        }
        return retflag;
    }

    /**
     * Runs procDead on every slot and returns true if any slot returned true.
     */
    public boolean procDead() {
        boolean flag, retflag = false;
        for (int i = 0; i < emy.length; i++) {
            flag = emy[i].procDead();
            if (!retflag) {
                retflag = flag;
            }
        }
        return retflag;
    }

    public boolean isDead(int no) {
        return (no > -1 ? emy[no].isDead() : false);
    }

    public int getEx() {
        return getex;
    }

    public int getMoney() {
        return getmoney;
    }

    public int getbullet() {
        return getbul;
    }

    public int getAtkType(byte emy_no) {
        return (emy_no > -1 ? emy[emy_no].getAtkType() : 0);
    }

    public void procAtkDir(byte emy_no) {
        if (emy_no > -1) {
            emy[emy_no].procAtkDir();
        }
    }

    public int getAdDir(byte emy_no) {
        return (emy_no > -1 ? emy[emy_no].getAdDir() : 0);
    }

    public void e_st_udset(int emy_no, short st_no, short turn, short st_ud) {
        if (emy_no > -1) {
            Utils.outprintln("emy_no:"+emy_no+"|st_no:"+st_no);
            emy[emy_no].e_st_udset(st_no, turn, st_ud);
        }
    }

    public void e_st_set(int emy_no, short s, short t) {
        if (emy_no > -1) {
            emy[emy_no].e_st_set(s, t);
        }
    }

    public short gete_st_ud(byte emy_no, int st_no) {
        return (emy_no > -1 ? emy[emy_no].e_st_ud[st_no][0] : 0);
    }

    public short getesc() {
        return esc;
    }

    public int getSrcX(int emy_no, boolean label) {
        return (emy_no > -1 ? emy[emy_no].getSrcX(label) : 0);
    }

    public int getSrcY(int emy_no, boolean label) {
        return (emy_no > -1 ? emy[emy_no].getSrcY(label) : 0);
    }

    public int getimgW(int emy_no) {
        return (emy_no > -1 && emy[emy_no].state == Enemy.STATE_NORMAL ? emy[emy_no].img_tb.getWidth()
                : 0);
    }

    public int getimgH(int emy_no) {
        return (emy_no > -1 && emy[emy_no].img_tb != null ? emy[emy_no].img_tb.getHeight()
                : 0);
    }

    public void drawparts(Graphics g, byte emy_no, boolean flash) {
    }

    public void drawAtGage(Graphics g, Image image, int emy_no, short gage, boolean gview) {
        if (emy_no > -1) {
            emy[emy_no].drawAtGage(g, image, gage, gview);
        }
    }

    /**
     * emy_no must be a real slot index, because -1 is not filtered here, unlike the neighbouring
     * setters.
     */
    public void setAdDir(byte emy_no, byte dir) {
        emy[emy_no].ad_dir = dir;
    }

    public void drawIcon(Graphics g, Image[] img, int anim, int mn_id, int eno, int tg_dx, int tg_dy) {
        if (eno == -1) {
            for (int i = 0; i < emy.length; i++) {
                if (emy[i].state > 0) {
                    emy[i].drawIcon(g, img, anim, mn_id, tg_dx, tg_dy);
                }
            }
        } else {
            if (emy[eno].state > 0) {
                emy[eno].drawIcon(g, img, anim, mn_id, tg_dx, tg_dy);
            }
        }
    }

    public byte getstate(int emy_no) {
        return (emy_no <= -1 ? -1 : emy[emy_no].state);
    }

    public int getSizeType(byte emy_no) {
        return (emy_no > -1 ? emy[emy_no].getSizeType() : 0);
    }

    public void drawDmg(Graphics g, Image[] img, int y, int y2, int eff_dmg) {
        for (int i = 0; i < emy.length; i++) {
            if (emy[i].state > 0) {
                emy[i].drawDmg(g, img, y, y2, eff_dmg);
            }
        }
    }

    public void drawDmgEff(Graphics g, Image[] img, int anim, int type) {
        for (int i = 0; i < emy.length; i++) {
            // While doku_flag is set, hit effects are skipped for every slot.
            if (emy[i].state > 0 && but_hit_num[i] >= 0 && !doku_flag) {
                emy[i].drawDmgEff(g, img, anim, type);
            }
        }
    }

    /**
     * select must be a slot index, because -1 is not handled here.
     */
    public void setHeal(int select, int skill) {
        emy[select].setHeal(skill);
    }

    public int getdmgtype(int select) {
        return emy[select].dmg_type;
    }

    public void dmginit() {
        for (int i = 0; i < emy.length; i++) {
            emy[i].initDmg();
        }
    }

    /**
     * Lowers every positive hit counter by one per call and reports whether any was positive, so
     * calling it until it returns false steps through all recorded hits.
     */
    public boolean procbut_hit() {
        boolean flag = false;
        for (int i = 0; i < but_hit_num.length; i++) {
            if (but_hit_num[i] > 0) {
                but_hit_num[i]--;
                flag = true;
                Utils.outprintln("but_hit_num["+i+"]"+but_hit_num[i]);
            }
        }
        return flag;
    }

    /**
     * Same test as procbut_hit, but the counters are left unchanged.
     */
    public boolean isbutnum() {
        boolean flag = false;
        for (int i = 0; i < but_hit_num.length; i++) {
            if (but_hit_num[i] > 0) {
                flag = true;
            }
        }
        return flag;
    }

    public Enemy getemy(int no) {
        return emy[no];
    }

    public void initbut() {
        for (int i = 0; i < but_hit_num.length; i++) {
            but_hit_num[i] = 0;
            for (int k = 0; k < but_hit_cl_num[i].length; k++) {
                but_hit_cl_num[i][k] = 0;
            }
        }
    }

    /**
     * Counts the entries equal to 1 among the first but_hit_num[sel] values; entries {1,0,1} with
     * a count of 3 give 2.
     */
    public int getclnum(int sel) {
        int ret = 0;
        for (int i = 0; i < but_hit_num[sel]; i++) {
            if (but_hit_cl_num[sel][i] == 1) {
                ret++;
            }
        }
        return ret;
    }

    public boolean getTDMG(byte emy_no) {
        boolean flag = false;
        if (emy_no > -1 && (emy[emy_no].doku_dmg || emy[emy_no].heal_flag)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Checks every slot whatever its state, and returns true if any slot has dmg_type DMG_NORMAL.
     */
    public boolean isHit() {
        boolean flag = false;
        for (int i = 0; i < emy.length; i++) {
            if (emy[i].dmg_type == Enemy.DMG_NORMAL) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean isHit(int emy_no) {
        boolean flag = false;
        if (emy_no > -1 && emy[emy_no].dmg_type == Enemy.DMG_NORMAL) {
            flag = true;
        }
        return flag;
    }

    public void setdmgtype(byte emy_no,byte dmg_type) {
        if(emy_no > -1)emy[emy_no].dmg_type = dmg_type;
    }

    public void drawcl(Graphics g) {
        for (int i = 0; i < emy.length; i++) {
            if (emy[i].state > 0 && but_hit_num[i] >= 0) {
                short[] e_param = mst.getNumParam(Global.DB_ENEMY, emy[i].db_no);
                g.setColor(P_CrWrapper.getColorOfRGB(128, 255, 255));
                int dx = emy[i].getSrcX(false) + e_param[27] - e_param[29];
                int dy = emy[i].getSrcY(false) + e_param[28] - e_param[29];
            }
        }
    }

    public void initDmg() {
        for (int i = 0; i < emy.length; i++) {
            emy[i].initDmg();
        }
    }

    /**
     * For each live enemy matching sel (-1 matches all), weak points 0 through weak_count
     * inclusive are drawn at offsets from the enemy's source position, found by enemy parameter 31
     * and weak_no. The point at weak_count gets s_img[0] and its 1-based number in green, earlier
     * points get s_img[1], and each image is centred on its point.
     */
    public void drawweak(Graphics g, int sel, Image[] s_img, Image[] num) {
        for (int i = 0; i < emy.length; i++) {
            if (emy[i].state > 0) {
                if (sel == -1 || sel == i) {

                    short[] e_param = mst.getNumParam(Global.DB_ENEMY, emy[i].db_no);
                    int max = mst.count_key(Global.DB_ENEMY_WEAK, e_param[31], 1);
                    Utils.outprintln("max:" + max);
                    int ex = emy[i].getSrcX(false);
                    int ey = emy[i].getSrcY(false);
                    for (int j = 0;
                            j <= emy[i].weak_count;
                            j++) {
                        short[] weak_param = mst.getNumParam_key(Global.DB_ENEMY_WEAK,
                                e_param[31], 1, emy[i].weak_no[j]);
                        if (j == emy[i].weak_count) {
                            P_CrWrapper.drawImage(g, s_img[0],
                                    weak_param[2] + ex - s_img[0].getWidth() / 2,
                                    weak_param[3] + ey - s_img[0].getHeight() / 2);

                            P_CrWrapper.drawString(g, "" + (j + 1),
                                    weak_param[2] + ex - 3,
                                    weak_param[3] + ey + 3,
                                    P_CrWrapper.getColorOfRGB(0, 255, 0));
                        } else {
                            P_CrWrapper.drawImage(g, s_img[1],
                                    weak_param[2] + ex - s_img[1].getWidth() / 2,
                                    weak_param[3] + ey - s_img[1].getHeight() / 2);
                        }
                    }
                }

            }

        }
    }

    public void initWeak() {
        for (int i = 0; i < emy.length; i++) {
            if (emy[i].state > 0) {
                emy[i].initWeak();
            }
        }
    }

    public int getWeakcount(int select) {
        return emy[select].weak_count;
    }

    /**
     * exani below 0 draws nothing; otherwise the effect is placed at weak point weak_no[exani] of
     * the selected enemy.
     */
    public void drawExatk(Graphics g, Image[] img, int atk_cnt, int exani, int select) {
        if (exani >= 0) {
            short[] e_param = mst.getNumParam(Global.DB_ENEMY, emy[select].db_no);
            short[] weak_param = mst.getNumParam_key(Global.DB_ENEMY_WEAK, e_param[31], 1, emy[select].weak_no[exani]);
            emy[select].drawDmgEffEx(g, img, atk_cnt, 0, weak_param[2], weak_param[3]);

        }
    }
}
