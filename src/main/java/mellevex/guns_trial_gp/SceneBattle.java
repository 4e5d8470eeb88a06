/*
 * Runs one turn-based battle as a per-frame state machine. proc reads the current mode from
 * gb.getMd().mode, acts on input and timers, and calls changeMode; changeMode does each mode's
 * entry work and then hands the mode to gb.getMd().change. draw and drawMenu paint whatever the
 * current mode needs. Turn order comes from the parallel arrays at_no, at_gage and at_sp: their
 * first countBTMember() slots are party members and their last three are enemies, and MN_INIT adds
 * each slot's speed until one gauge reaches 100. A party turn runs from MN_P_TURN through target,
 * item or skill choice to the attack and damage modes; an enemy turn runs MN_E_TURN,
 * MN_E_ATK_SKILL, MN_E_ATK and MN_E_ATK_DMG, and both return to MN_INIT. The fields select,
 * ani_no, p_no, emy_no and t_pl are shared cursors that one mode sets and later modes read, and
 * the end modes set nextScene, which next() turns into the following scene.
 */
package mellevex.guns_trial_gp;

class SceneBattle extends Scene {

	/**
	 * Values of skill_eff. MN_P_ATK_SKILL2, MN_E_ATK and MN_E_ATK_DMG branch on this value to
	 * decide how a finished effect ends. It can show damage on enemies, show a heal number on a
	 * member, show nothing (stat changes and wall repair) or run the weak-point sequence.
	 * SKILL_EFF_EHEAL marks an enemy healing itself.
	 */
	static final short SKILL_EFF_DMG = 0;
	static final short SKILL_EFF_HEAL = 1;
	static final short SKILL_EFF_HEAL_MP = 2;
	static final short SKILL_EFF_ATKHOJO = 3;
	static final short SKILL_EFF_JAKUTEN = 4;
	static final short SKILL_EFF_WALL = 5;
	static final short SKILL_EFF_EHEAL = 10;
	/**
	 * Inside the enemy-skill branch of proc, a local byte of the same name, read from the skill's
	 * param[9], shadows this constant.
	 */
	private static final int bad_hit = 60;
	/**
	 * Enemy skill kinds, compared with param[5] of mst.getNumParam(e_atk) in MN_E_ATK_SKILL. Codes
	 * 110 to 124 deal damage and also roll statuses. Codes 130 to 149 only roll statuses. Codes
	 * 160 to 163 deal damage and lower a stat, 170 to 174 only lower stats, and 180 to 188 raise
	 * the acting enemy's own stats.
	 */
	static final short ESKILL_DMG = 100;
	static final short ESKILL_DMG_POI = 110;
	static final short ESKILL_DMG_BLOOD = 111;
	static final short ESKILL_DMG_BURN = 112;
	static final short ESKILL_DMG_BLIND = 114;
	static final short ESKILL_DMG_PRI = 113;
	static final short ESKILL_DMG_FEAR = 115;
	static final short ESKILL_DMG_NOSKILL = 116;
	static final short ESKILL_DMG_SLEEP = 117;
	static final short ESKILL_DMG_STN = 118;
	static final short ESKILL_DMG_POI_BLD = 120;
	static final short ESKILL_DMG_POI_PRI = 121;
	static final short ESKILL_DMG_BLD_BUR = 122;
	static final short ESKILL_DMG_PRI_STN = 123;
	static final short ESKILL_DMG_BUR_PRI = 124;
	static final short ESKILL_DMG_ATKDOWN = 160;
	static final short ESKILL_DMG_DEFDOWN = 161;
	static final short ESKILL_DMG_SPDDOWN = 162;
	static final short ESKILL_DMG_HITDOWN = 163;
	static final short ESKILL_POI = 130;
	static final short ESKILL_BLOOD = 131;
	static final short ESKILL_BURN = 132;
	static final short ESKILL_PRI = 133;
	static final short ESKILL_BLIND = 134;
	static final short ESKILL_FEAR = 135;
	static final short ESKILL_PRI_FEAR = 140;
	static final short ESKILL_NOSKILL = 136;
	static final short ESKILL_SLEEP = 137;
	static final short ESKILL_STN = 138;
	static final short ESKILL_BADALL = 149;
	static final short ESKILL_ATKDOWN = 170;
	static final short ESKILL_DEFDOWN = 171;
	static final short ESKILL_SPDDOWN = 172;
	static final short ESKILL_HITDOWN = 173;
	static final short ESKILL_ALLDOWN = 174;
	static final short ESKILL_ATKUP = 180;
	static final short ESKILL_DEFUP = 181;
	static final short ESKILL_SPDUP = 182;
	static final short ESKILL_HITUP = 183;
	static final short ESKILL_ALLUP = 188;
	static final short ESKILL_MULTI = 201;
	static final short ESKILL_DMG_NODEF = 200;
	static final short ESKILL_HEAR = 190;
	static final short ESKILL_AUTOHEAR = 189;
	static final short ESKILL_BADSTHEAR = 191;
	/**
	 * Player skill kinds, compared with param[5] of mst.getNumParam(skill) when the cut-in of
	 * MN_P_ATK_SKILL ends. The negative values pick damage behaviour (weak point, defence-ignoring
	 * damage, multi-skill). The positive ones heal, clear statuses, change a stat or repair the
	 * wall.
	 */
	static final short SKILL_DMG_NODEF = -2;
	static final short SKILL_HEAR = 1;
	static final short SKILL_BADSTHEAR = 2;
	static final short SKILL_BADSTHEAR2 = 3;
	static final short SKILL_BADSTHEAR3 = 4;
	static final short SKILL_POI = 10;
	static final short SKILL_PRI = 11;
	static final short SKILL_STONE = 20;
	static final short SKILL_ATKUP = 50;
	static final short SKILL_DEFUP = 51;
	static final short SKILL_SPDUP = 52;
	static final short SKILL_HITUP = 53;
	static final short SKILL_AVOUP = 54;
	static final short SKILL_ALLUP = 55;
	static final short SKILL_AUTOHEAR = 56;
	static final short SKILL_MULTI = -3;
	static final short SKILL_WEAKPOINT = -1;
	static final short SKILL_WALL_HEAL = 70;
	static final short SKILL_ATKDOWN = 60;
	static final short SKILL_DEFDOWN = 61;
	static final short SKILL_SPDDOWN = 62;
	static final short SKILL_HITDOWN = 63;
	static final short SKILL_AVODOWN = 64;
	static final short SKILL_BLIND = 15;
	/**
	 * Roll thresholds used by the constructor against Utils.rand(100, 0). A roll below FIRST_ATK
	 * fills every party gauge. A roll from FIRST_ATK up to FIRST_ATK_Emy minus one, a band of five
	 * values, fills every enemy gauge instead.
	 */
	static final byte FIRST_ATK = 15;
	static final byte FIRST_ATK_Emy = 20;

	/**
	 * Mode ids used by changeMode, proc and draw. MN_E_TURN through MN_E_ATK_DEAD must stay one
	 * unbroken run of numbers, because several checks treat every mode between them as part of an
	 * enemy's turn.
	 */
	static final short MN_INIT = 0;
	static final short MN_MENU = 1;
	static final short MN_P_TURN = 2;
	static final short MN_P_ATK_SKILL = 3;
	static final short MN_P_ATK_SKILL2 = 4;
	static final short MN_ITEM_SELECT = 6;
	static final short MN_ESC_FAILURE = 7;
	static final short MN_P_ATK = 8;
	static final short MN_P_ATK_DMG = 9;
	static final short MN_P_ATK_DEAD = 10;
	static final short MN_E_TURN = 11;
	static final short MN_E_ATK_SKILL = 12;
	static final short MN_E_ATK = 13;
	static final short MN_E_ATK_DMG = 14;
	static final short MN_E_ATK_DEAD = 15;
	static final short MN_GAMEOVER = 16;
	static final short MN_END = 17;
	static final short MN_LVUP0 = 19;
	static final short MN_W_LVUP_CHK = 22;
	static final short MN_W_LVUP1 = 23;
	static final short MN_SHUTDOWN = 24;
	static final short MN_SHUTDOWN2 = 25;
	static final short MN_EQUIP_SELECT = 26;
	static final short MN_E_STUP = 27;
	static final short MN_ITEM_P_SELECT = 40;
	static final short MN_P_ATK_SKILL_SELECT = 41;
	static final short MN_P_RELOAD = 42;
	static final short MN_P_WCHANG = 43;
	static final short MN_P_ST_END = 60;
	static final short MN_E_ST_END = 61;
	static final short MN_F_MSG = 62;
	static final short MN_ITEM = 100;
	static final short MN_MAGIC = 101;
	static final short MN_REPORT = 102;
	static final short MN_SKILL_LVUP2 = 103;
	static final short MN_P_SELECT = 104;
	static final short MN_TUTORIAL = 106;
	static final short MN_DEF = 120;

	/**
	 * Number of MN_P_ATK_SKILL frames that pass before the chosen skill takes effect.
	 */
	private static final int CUTIN_MAX = 8;
	/**
	 * Size of the area at pos[n] where batef.drawimg draws an effect aimed at a party member.
	 */
	static final int P_IMG_W = 80;
	static final int P_IMG_H = 60;

	/**
	 * Set back to zero on every MN_E_TURN frame.
	 */
	static int e_atk_anim_max;

	/**
	 * Values of p_dmg_type, one per party member. Only P_DMG_NORMAL lets MN_E_ATK_DMG subtract
	 * p_dmg from HP. P_DMG_MISS draws the miss image and P_DMG_NODISP shows no number.
	 * P_DMG_NOTARGET is written by initDmg for members an action does not reach.
	 */
	static final byte P_DMG_KAIFUKU = 2;
	static final byte P_DMG_CRITICAL = 1;
	static final byte P_DMG_NORMAL = 0;
	static final byte P_DMG_COUNTER = -3;
	static final byte P_DMG_MISS = -2;
	static final byte P_DMG_TAISEI = 3;
	static final byte P_DMG_NOTARGET = -4;
	static final byte P_DMG_NODISP = -1;

	static final byte nturn = 5;

	/**
	 * Counts party turns. The turn code runs System.gc whenever the count is a multiple of ten,
	 * which includes the first turn at zero.
	 */
	int sys_turn = 0;

	static final int Bad_hit = 50;
	/**
	 * Starting wall strength, also restored by SKILL_WALL_HEAL. While wall_hp is above zero the
	 * wall is drawn and cuts enemy damage by a percentage taken from gb.Wall.
	 */
	static final int WALL_HP = 10;

	/**
	 * select_cur holds the item id picked in MN_ITEM and item_cur its list position. select is the
	 * current target: an enemy index or a member index depending on the mode, with -1 meaning the
	 * whole side.
	 */
	short select_cur = 0;
	short item_cur = 0;
	private int select;

	/**
	 * Only the length of this array is read, as the cursor count of MN_MENU.
	 */
	private static final String[] menu_map = new String[] {"スキル","道具","逃走"};

	byte kenlv;

	Image[] imgPlayer;
	Image[] imgPlayer_Sub;
	Image[] imga;

	static final short PLAYER_X = 66;

	/**
	 * Image sets loaded by the constructor. imgNum[0] supplies digits and imgNum[3] the miss mark.
	 * imgGUI slots come from images named bg0 upward with slot 2 left unloaded, and imgwall holds
	 * four stages of the wall picture.
	 */
	Image[] imgNum = new Image[6];
	Image[] imgAtk = new Image[4];
	Image[] imgGUI = new Image[12];
	Image[] imgwall = new Image[4];
	Image[] img_s = new Image[2];
	Image himg;
	/**
	 * Frame counters for the current animation mode. Each mode that uses them resets them on entry
	 * or when it finishes, so a count does not carry from one action to the next.
	 */
	int atk_cnt = 0;
	int atk_dmg_cnt = 0;
	byte p_atk_dir = ATK_DIR_NONE;
	/**
	 * p_anim_dmg counts drawMenu calls during MN_P_ATK_DMG, and enemy shaking only runs once it is
	 * past p_anim_dmg_max. p_anim_dmg_max is 5 for a hit or a poison tick and 0 for an enemy heal.
	 */
	byte p_anim_dmg = 0;
	byte p_anim_dmg_max = 5;
	/**
	 * Private mode ids for the special attack. MN_P_SNIPING runs the intro and aiming, and
	 * MN_P_EX_ATK plays the hits that follow.
	 */
	private static final int MN_P_SNIPING = 121;
	private static final int MN_P_EX_ATK = 122;
	/**
	 * 1 when the acting member has no rounds in the magazine and none in sd.bullet, so the attack
	 * is made without ammunition. It is passed to calcDmg and makes the opening hit use the plain
	 * damage effect.
	 */
	private int no_shot;
	/**
	 * Divisor for wall wear. Each enemy hit takes p_dmg / Walldmg from wall_hp, but never less
	 * than 1, so a 1200-point hit takes 2 and a 300-point hit takes 1.
	 */
	static final int Walldmg = 500;
	/**
	 * Set when a multi-skill starts. While it is true the turn code does not count down stat
	 * modifiers, take status damage or count exit_turn. The soft-key label is not rewritten and
	 * the target screen cannot be backed out of.
	 */
	boolean choken = false;
	/**
	 * Once true, every frame in which proc runs with gb.fd.f_type at or below zero sets nextScene
	 * to 0, so next() leaves the battle. It is set together with gb.fd.set(2, 1, 1) on escape,
	 * when exit_turn runs out, and at the end of the results.
	 */
	boolean sceneJump = false;
	/**
	 * General frame countdown that proc lowers at the end of each frame while it is positive.
	 * Modes that pause for a message test it for zero or below. Some set it to -1 afterwards so
	 * that a test for exactly zero cannot pass a second time.
	 */
	int wait = 0;
	/**
	 * When true, the status-damage step of a member's turn is followed by a regeneration of 5% of
	 * max HP through MN_P_ATK_SKILL2. A member brought to 0 HP clears it.
	 */
	boolean auto_heal = false;

	/**
	 * cutin_cnt counts cut-in frames. doku_dmg is true while a member's start-of-turn status
	 * damage is on screen, so that MN_E_ATK_DMG returns to that member's turn instead of MN_INIT.
	 */
	short cutin_cnt;
	boolean doku_dmg;
	/**
	 * Skill id of the acting enemy's action, 0 for a normal attack. MN_E_ATK_SKILL reads its data
	 * and drawMenu shows its name.
	 */
	int e_atk;

	short[] ken_list;
	short[] sk_list;
	int ken_use;
	int skill_chk_idx;
	int skill_se;
	int skill_eff;
	int skill_mn_cur;

	/**
	 * lv_up_no is the member whose level-up screen is showing, and lvup_param is the row read from
	 * lv for the new level. sel_wtype is the targeting kind of the pending action: -1 all enemies,
	 * -10 all members, 10, 11 or 20 one member, anything else one enemy.
	 */
	int lvup_num;
	int lv_up_no;
	short[] lvup_param;
	int lvup_skill_id;
	short sel_wtype;

	/**
	 * Turn-order arrays with one slot per battle member followed by three enemy slots. at_no is
	 * AT_NO_PLAYER for members, the enemy number for occupied enemy slots and AT_NO_NONE for empty
	 * or defeated ones. at_gage grows by at_sp on each MN_INIT pass, and a slot acts at 100.
	 */
	short[] at_no = new short[gb.party.countBTMember() + 3];
	short[] at_gage = new short[gb.party.countBTMember() + 3];
	short[] at_sp = new short[gb.party.countBTMember() + 3];
	/**
	 * Index of the enemy acting now, -1 at the start of every turn. Damage, status checks and
	 * drawing all use it.
	 */
	byte emy_no = -1;
	/**
	 * Per member, the damage or heal amount of the current action and how it is displayed. A p_dmg
	 * of -2 marks a status-only hit.
	 */
	int p_dmg[] = new int[gb.party.countBTMember()];
	byte p_dmg_type[] = new byte[gb.party.countBTMember()];

	static final byte ATK_DIR_SELECT = 0;
	static final byte ATK_DIR_UP = 1;
	static final byte ATK_DIR_DOWN = 2;
	static final byte ATK_DIR_LEFT = 3;
	static final byte ATK_DIR_RIGHT = 4;
	static final byte ATK_DIR_NONE = -1;

	/**
	 * Markers stored in at_no. Slots holding AT_NO_NONE are skipped when gauges advance and sort
	 * to the bottom of the turn list.
	 */
	static final int AT_NO_NONE = -1;
	static final int AT_NO_PLAYER = 100;
	/**
	 * Party member whose damage number and shake are on screen. For a whole-party action,
	 * MN_E_ATK_DMG moves it member by member until every living member is done.
	 */
	int ani_no = 0;
	/**
	 * Set by MN_END for members whose experience reaches the next level. MN_REPORT and the
	 * level-up modes walk through it in member order.
	 */
	boolean lvup[] = new boolean[6];
	int lvup_no = 1;
	int skill = 0;

	/**
	 * Frame at which MN_P_ATK_SKILL2 resolves. It is taken from batef.maxcount after an effect is
	 * set, or fixed at 20 for item heals and regeneration.
	 */
	int s_cnt_max = 0;
	int skill_up_st = 0;

	/**
	 * Further hits left in an enemy's multi-attack, -1 when none is running. While it is at least
	 * 0, MN_INIT skips the enemy's status checks, MN_E_TURN always takes the normal-attack branch,
	 * and each finished single-target hit refills that enemy's gauge.
	 */
	byte e_atk_num = -1;
	/**
	 * Enemy damage modifiers taken from skill data. e_atk_hosei2 is a percentage applied to the
	 * result and e_atk_hosei a flat bonus to the attack value. Both go back to 100 and 0 when the
	 * enemy's action ends.
	 */
	int e_atk_hosei2 = 100;
	int e_atk_hosei = 0;
	/**
	 * Which stat an enemy raised on itself, read by drawMenu in MN_E_STUP: 0, 1 or 3 for one stat,
	 * -1 for all.
	 */
	byte e_stup;
	boolean e_skill = false;
	byte ken_num = 0;

	/**
	 * While above 0, drawMenu shows this skill's name in MN_P_ATK instead of the plain attack
	 * names.
	 */
	int chouken_id = -1;

	byte counter_eno = -1;
	/**
	 * Added to the whole-party hit chance in e_atk_hitchk when positive.
	 */
	int skill_hit = 0;
	Image e_bst;
	byte ebsty_pos = 0;
	boolean bst_f = false;
	/**
	 * Party turns left before the battle ends on its own; -1 turns the limit off. Each party turn
	 * lowers it, and on a turn where it is already 0 the fade and sceneJump start.
	 */
	byte exit_turn = gb.bt_exit_turn;
	byte pcomand = -1;
	short skill_type = 0;
	byte ef_id = 0;
	/**
	 * Effect player for the current animation. setEfdeta chooses the effect, and its maxcount and
	 * drawflag decide when MN_P_ATK, MN_E_ATK and the skill modes finish.
	 */
	EfManager batef = new EfManager();
	int ld = 0;
	int err_no = 0;

	/**
	 * Screen position of each member's panel, x then y. The constructor sets three columns 80
	 * pixels apart on row 180.
	 */
	short[][] pos = new short[gb.party.countBTMember()][2];
	Weapon[] p_weapon;
	/**
	 * Index of the member taking the current turn. MN_INIT sets it, and every party mode and
	 * drawbul read it.
	 */
	private int p_no = 0;
	/**
	 * Per member, which of that member's status icons drawSt shows now.
	 */
	private byte[] p_stcount = new byte[gb.party.countBTMember()];
	/**
	 * While set, MN_P_ATK skips calcDmg and the attack ends in MN_E_ATK_DMG. A member brought to 0
	 * HP clears it.
	 */
	private boolean konran_flag = false;

	boolean counter_f = true;
	byte counter_type = -1;
	byte me_sel = 0;

	/**
	 * The at_* slot that was last handed a turn. When MN_INIT is next entered, the 100 it spent
	 * comes off its gauge and any pending bad_at_gage is added.
	 */
	private int t_pl = -1;
	/**
	 * Set to 1 when a member defends and cleared when that member's next turn begins. While it is
	 * set, enemy damage is cut to GUARD_POINT percent.
	 */
	private byte[] def_flag = new byte[gb.party.countBTMember()];
	/**
	 * Shots left in the special attack. The value comes from lv data, is capped by the magazine
	 * for some weapon types, and drops with each weak-point hit in MN_P_SNIPING.
	 */
	byte ex_atk = 0;

	byte[] reload = new byte[gb.party.countBTMember()];
	/**
	 * Per member reload state: 0 loaded, 1 magazine empty so a reload is offered, 2 reloaded this
	 * turn (cleared at that member's next turn).
	 */
	byte reload_flag[] = new byte[4];

	/**
	 * 1 while the special attack runs, so calcDmg and MN_P_ATK apply its extra effects; -1
	 * otherwise. It is reset at every turn.
	 */
	private int atk_skill = -1;
	/**
	 * Aiming time left in MN_P_SNIPING, starting at 100 frames. When it runs out the chain
	 * resolves at the current target. draw shows it as a bar skill_time * 2 pixels wide.
	 */
	int skill_time = 0;

	LvData lv = LvData.getInstance();
	/**
	 * Results of procSt for the acting member. bad_st_dmg is the percent of max HP lost this turn,
	 * and bad_st is 1 or 2 when the member cannot act. bad_at_gage is a gauge penalty applied the
	 * next time MN_INIT is entered.
	 */
	byte bad_st_dmg = 0;
	byte bad_st = 0;
	int bad_at_gage = 0;
	/**
	 * Wall strength, and the gb.Wall row that sets the wall's damage cut and image. An enemy first
	 * strike starts the battle with no wall.
	 */
	int wall_hp = WALL_HP;
	int wall_id = 0;
	/**
	 * Opening message chosen by the constructor: 1 party first strike, 2 enemy ambush, -1 the
	 * deep-encounter message, 0 none.
	 */
	byte first_pt = 0;
	/**
	 * Per member, true once a weapon level-up has happened this battle, so MN_REPORT shows
	 * MN_W_LVUP1 for that member.
	 */
	boolean w_lvup[] = new boolean[gb.party.countBTMember()];
	/**
	 * Rounds of the current attack that have not yet been resolved, lowered as each one resolves.
	 * drawbul adds it to the magazine count, so rounds still in flight keep appearing.
	 */
	int atk_bul = 0;

	/**
	 * Damage effect style passed to drawDmgEff: 1 for weapon type 1 and attack items, 2 for weapon
	 * type 3, 0 otherwise.
	 */
	private int dmg_type = 0;
	private boolean ishit = false;
	/**
	 * Tutorial set and page. The image t<set>_<page> is shown, and a tu_no of -1 means no
	 * tutorial.
	 */
	private byte tu_no = -1;
	private byte tuto_no = -1;
	/**
	 * Sniping touch state: 0 no touch, 1 a new touch inside the canvas, 2 that touch has been
	 * handled. One press therefore fires only once.
	 */
	byte touch = 0;
	int weak_count = 0;
	/**
	 * Special attack state. [0] holds the first enemy hit, and [1] is 0 for aimed weak-point shots
	 * or 1 for a hit on all enemies. [2] is the weak-point hit being played, -1 before the first.
	 */
	byte ex_param[] = new byte[3];

	/**
	 * Set to -1 when a tutorial set finishes and to 0 when a page turns.
	 */
	byte t_ok_flag = 0;

	/**
	 * ex_talk counts frames of the special attack's effect message, which is shown from 2 on.
	 * ex_talk_type picks the message text in drawMenu.
	 */
	byte ex_talk = 0;
	byte ex_talk_type = 0;
	/**
	 * Enemy that auto play last attacked, -1 before the first.
	 */
	byte auto_no;
	boolean auto;
	Image imgsel;
	/**
	 * Item ids dropped by the enemies and, per entry, whether sd.addItem accepted the item.
	 * MN_REPORT shows a bag-full line for the refused ones.
	 */
	short trophy[];
	boolean trophy_flag[];

	static final short MN_P_MISS = 105;

	byte counter_dir;
	/**
	 * Tutorial text parsed in the constructor: one array of lines for each tab-separated block of
	 * the tu string.
	 */
	private String[][] tu_str;
	Sight s;

	/**
	 * Percent of enemy damage a defending member still takes, so 80 damage becomes 40.
	 */
	private static final int GUARD_POINT = 50;

	/**
	 * Sets up a battle. It resets member gauges and stat modifiers, starts the battle music, fills
	 * the enemy turn slots, loads images, computes speeds and decides the opening strike. In the
	 * tutorial it also prepares the text and weapon states. The turn arrays must be filled before
	 * procAtGage, which reads at_no.
	 */
	public SceneBattle() {

		p_weapon = new Weapon[gb.party.countBTMember()];
		// In the battle-skip debug setting nextScene is 0 at once, so next() returns to the field
		// and proc does nothing.
		if(gb.dbg_bt_skip == 1){
			nextScene = 0;
		}
		long sav[] = { 0x38, 0x3e, 0x4c };
		
		auto_no = -1;
		auto = false;

		gb.bt_first = false;
		wall_id = 0;

		System.gc();
		
		// パーティメンバーのステータス初期化
		for (int i = 0; i < gb.party.countBTMember(); i++) {

			// Every member starts filling its gauge from empty, and a member whose main weapon has
			// an empty magazine is flagged for reload.
			at_no[i] = AT_NO_PLAYER;
			at_gage[i] = 0;
			if (gb.party.getWeapon(i, 0).getParam(Weapon.W_MAG) == 0)
				reload_flag[i] = 1;
			Utils.outprintln("reload_flag[" + i + "]" + reload_flag[i]);

			// Each stat modifier goes back to 100 percent with 0 turns left, so no buff or debuff
			// carries over from an earlier battle.
			for (int j = 0; j < gb.p_st_ud[i].length; j++) {
				gb.p_st_ud[i][j][0] = 100;
				gb.p_st_ud[i][j][1] = 0;
			}

		}

		gb.initacc(true);
		gb.initst(0);
		gb.initst(1);
		gb.initst(2);
		gb.loadBtst();
		gb.setacc(0);
		
		try {

			if(gb.dgb_pty_id > -1){
				gb.pty_id = gb.dgb_pty_id;
			}
			gb.emy.init(0);
			Utils.outprintln("BatBGM:"+gb.battleBGM);
			cw.playBGM(0, gb.battleBGM);
			// Entering MN_INIT here, while t_pl is -1, changes no gauge. It only sets the mode so
			// that the first proc frame starts advancing gauges.
			changeMode(MN_INIT, true, -1);

			// The slots after the members hold enemies: the first emy_num of them get enemy
			// numbers and the rest AT_NO_NONE. With 3 members and 2 enemies, slots 3 and 4 are
			// enemies and slot 5 is empty.
			for (int i = gb.party.countBTMember(); i < at_no.length; i++) {
				if(i < gb.emy.emy_num + gb.party.countBTMember()){
					at_no[i] = gb.emy.getno(i - gb.party.countBTMember());
				}else{
					at_no[i] = AT_NO_NONE;
				}

				at_gage[i] = 0;
			}

			for(int i = 0;i < imgGUI.length;i++){
				if(i != 2){
				imgGUI[i] = P_CrWrapper.getImage("bg" + i);
				}
			}

			// Background ids of 4 and above use wall set 2.
			int wallno = gb.bgid;
			if(wallno >= 4){
				wallno = 2;
			}

			for(int i = 0;i < imgwall.length;i++){
				imgwall[i] = P_CrWrapper.getImage("wall"+wallno+"_" + (i + 1));
			}

			for (int i = 0; i < imgNum.length; i++){
				imgNum[i] = P_CrWrapper.getImage("bn" + i);
			}

			for (int i = 0; i < imgAtk.length; i++){
				imgAtk[i] = P_CrWrapper.getImage("ba" + i);
			}

			img_s[0] = P_CrWrapper.getImage("s1");
			img_s[1] = P_CrWrapper.getImage("s2");

			imgsel = P_CrWrapper.getImage("bt_sel");

			gb.emy.setTrophy(-1);
			trophy = gb.emy.getTrophys();
			trophy_flag = new boolean[trophy.length];

			// Speeds need at_no and the enemies already set up, so this call comes after both.
			procAtGage();

			gb.fd.set(2, -1,1);

			exit_turn = gb.bt_exit_turn;

			// Three fixed member panel positions along the bottom of the screen.
			pos[0][0] = 0;
			pos[0][1] = 180;
			pos[1][0] = 80;
			pos[1][1] = 180;
			pos[2][0] = 160;
			pos[2][1] = 180;

			counter_dir = -1;
			counter_f = true;

			batef.setEfdeta(EfManager.EF_DMG);

			// Opening strikes are only rolled while sd.ctl_f is 0, that is, outside the tutorial.
			if(sd.ctl_f == 0){

				first_pt = 0;

				// A deep_enc of 2 shows the pursuit message; a value of 1 is raised to 2 for the
				// next battle.
				if(sd.deep_enc == 2){
					first_pt = -1;
					wait = 20;
					changeMode(MN_F_MSG, true, -1);
				}

				if(sd.deep_enc == 1){
					sd.deep_enc = 2;
				}

				// No roll happens in a deep encounter or while gb.battle_q is set.
				if(sd.deep_enc == 0 && !gb.battle_q){
					// Random first strike: the party may start with full gauges, or the enemies may
					int rand = Utils.rand(100, 0);
					if(rand < FIRST_ATK){
						for(int i = 0;i < gb.party.countBTMember();i++){
							at_gage[i] = 100;
						}
						first_pt = 1;
					}else if(rand < FIRST_ATK_Emy){
						// An ambush cannot happen in two battles in a row. gb.bat_flag 2 records
						// the last ambush, and the next roll that would ambush only clears the
						// flag.
						if(gb.bat_flag != 2){
							gb.bat_flag = 2;
							for(int i = gb.party.countBTMember();i < at_no.length;i++){
								at_gage[i] = 100;
							}
							first_pt = 2;
							// An ambushed party starts without a wall.
							wall_hp = 0;
						}else{
							gb.bat_flag = 0;
						}
					}
					if(first_pt > 0){
						wait = 20;
						changeMode(MN_F_MSG, true, -1);
					}
				}
			}
			while(gb.bt_load) {}
			s = new Sight();
			// Each enemy is drawn once into its own canvas of s before the first frame.
			for(int i = 0;i < gb.emy.emy_num;i++){
				gb.emy.drawUpSn(s.canvases[i], i, false);
			}

				setDebug(Global.debug);

				wnd.m_wtype = 0;

				for(int i = 0;i < w_lvup.length;i++)
					w_lvup[i] = false;

				tu_no = -1;

				// Tutorial battle: the text is split by block and line. Only the third member gets
				// a full skill gauge, the first member's magazine is emptied and flagged for
				// reload, and the other two magazines gain 100 rounds.
				if(sd.ctl_f == 1){
					tu_no = 1;
					tuto_no = 0;
					String tu_name[] = Utils.parseString(P_CrWrapper.getString("tu"), '\t');

					tu_str = new String[tu_name.length][];

					for(int i = 0;i < tu_str.length;i++){

						tu_str[i] = Utils.parseString(tu_name[i], "\\n");

					}
					gb.party.getWeapon(0, 0).setParam(Weapon.W_SKILL_GAGE, 0);
					gb.party.getWeapon(1, 0).setParam(Weapon.W_SKILL_GAGE, 0);
					gb.party.getWeapon(2, 0).setParam(Weapon.W_SKILL_GAGE, 100);

					gb.party.getWeapon(0, 0).setParam(Weapon.W_MAG, 0);
					gb.party.getWeapon(1, 0).addParam(Weapon.W_MAG, 100);
					reload_flag[0] = 1;
					gb.party.getWeapon(2, 0).addParam(Weapon.W_MAG, 100);
				}
				// With gb.battle_q set, every escape attempt is refused.
				if(gb.battle_q)
					gb.bt_esc_f = 0;

				return;
		} catch (Exception e) {
			e.printStackTrace();
			Utils.outprintln("Battle::err e=" + e.toString());
		}

	}
	
	/**
	 * Builds the scene that follows. nextScene 0 returns to the field after fixing up the party, 1
	 * goes to the title, and any other value keeps this battle running.
	 */
	@Override
	Scene next() {
		switch (nextScene) {
		case 0:
			int bgm = gb.bt_af_bgm;	
			// パーティのステータスを更新する
			for (int i = 0; i < gb.party.countBTMember(); i++) {

				// No member leaves with 0 HP; knocked-out members return with 1.
				if (gb.party.getParam(i, Player.P_HP) <= 0) {
					gb.party.setParam(i, Player.P_HP, 1);
				}

				// Both status flags are copied out to the party: each gets false while p_st[i][1]
				// or p_st[i][2] is above 0, and true otherwise.
				if(gb.p_st[i][1] > 0){
					gb.party.setBtst(i, (byte) 1, false);
				}else{
					gb.party.setBtst(i, (byte) 1, true);
				}
				if(gb.p_st[i][2] > 0){
					gb.party.setBtst(i, (byte) 2, false);
				}else{
					gb.party.setBtst(i, (byte) 2, true);
				}
			}

			// Magazines are topped up from the stock only when the stock would stay above zero. If
			// getbul() gives 30 and the stock is 40, the weapon gains 30 and 10 remain; a stock of
			// exactly 30 loads nothing.
			for(int i = 0;i < gb.party.countBTMember();i++){
				if(sd.bullet > 0){
				int bul_num = gb.party.getWeapon(i, 0).getbul();
				if(sd.bullet - bul_num > 0){
					sd.bullet -= bul_num;
					gb.party.getWeapon(i, 0).addParam(Weapon.W_MAG, bul_num);
				}
				}
			}

			sn = new SceneMain();
			// -2 means play the field music from gb.getBGM(); any other value below 0 starts no
			// music.
			if (bgm == -2) {
				bgm = gb.getBGM();
			}
			cw.stopSound(0);
			if(bgm > -1){
				cw.playBGM(0, bgm);
			}

			// Resets the battle flags and the default battle music before the field scene runs,
			// and calls sd.addbt once for a battle left this way.
			gb.battle = true;
			gb.battle_q = false;
			gb.battleBGM = 13;
			sd.ctl_f = 0;
			sd.addbt();
			break;
		case 1:
			gb.battle_q = false;
			sn = new SceneTitle();
			break;

		default:
			sn = this;
		}
		return sn;
	}





	/**
	 * Does the entry work of a mode, then passes the mode, cursor limits and soft-key labels to
	 * gb.getMd().change. Some entries do real game work: they take the turn cost, calculate the
	 * opening hit, compute enemy damage or add level-up stats. Calling changeMode twice for the
	 * same mode therefore repeats that work.
	 */
	@Override
	void changeMode(int mode,boolean reset,int se) {
		Utils.outprintln(""+mode,this);
		int maxCur = 0;
		String[] softKey = {"",""};
		int viewMax = -1;
		boolean lr = false;
		super.changeMode(mode, reset,se);
		bst_f = false;
		switch(mode){
		case MN_MENU:
		case MN_ITEM:
		case MN_MAGIC:

			softKey[1] = "閉";
			break;
		}

		softKey[0] = "";
		// The first soft key toggles auto, so it is labelled in every mode except the list modes,
		// the target-selection modes and the command menu itself. Enemy-turn modes get the same
		// label.
		if(mode != MN_ITEM && mode != MN_P_SELECT &&
			mode != MN_ITEM_P_SELECT && mode != MN_MAGIC && mode != MN_P_ATK_SKILL_SELECT &&
			mode != MN_P_TURN &&mode != MN_INIT){
			if(auto){
				softKey[0] = "解除";
			}else{
				softKey[0] = "AUTO";
			}
		}
		if(mode >= MN_E_ATK && mode <= MN_E_ATK_DEAD){
			softKey[0] = "";
			if(mode != MN_ITEM && mode != MN_P_SELECT &&
				mode != MN_ITEM_P_SELECT && mode != MN_MAGIC && mode != MN_P_ATK_SKILL_SELECT &&
				mode != MN_P_TURN &&mode != MN_INIT){
				if(auto){
					softKey[0] = "解除";
				}else{
					softKey[0] = "AUTO";
				}
			}
		}

		switch(mode){
		case MN_INIT:
			if(auto){
				softKey[0] = "解除";
			}else{
				softKey[0] = "AUTO";
			}
			// The slot that just acted pays 100 of its gauge and keeps any surplus, so a gauge of
			// 112 drops to 12. A pending penalty from procSt is then added once and cleared.
			if(t_pl >  -1){
				at_gage[t_pl] -= 100;
				if(bad_at_gage != 0){
					at_gage[t_pl] = (short) (at_gage[t_pl] + bad_at_gage);
					bad_at_gage = 0;
				}
			}
			break;
		case MN_MENU:
			maxCur = menu_map.length;
			break;
		case MN_P_TURN:
			if(!choken){
				if(auto){
					softKey[0] = "解除";
				}else{
					softKey[0] = "AUTO";
				}
			}
			softKey[1] = "";
			// The second soft key offers the sub weapon only when one is equipped.
			if(gb.party.getWeapon(p_no, 1).getParam(Weapon.W_ID) > 0){
				softKey[1] = "サブ";
			}
			pcomand = 0;
			gb.getMd().setProcType(false,1);
			// The command menu has cells 0 to 3 on the top row and 4 and 5 below; proc moves
			// between the rows by adding or subtracting 4.
			maxCur = 5;
			break;
		case MN_P_ATK_SKILL:
			cutin_cnt = 0;
			break;
		case MN_P_ATK_SKILL2:
			atk_cnt = 0;
			break;
		case MN_P_EX_ATK:
			ex_talk = 1;
			// fall through
		case MN_P_ATK:
			// Opening hit of a normal or special attack. Damage is calculated for the marked
			// enemies, the first hit is tested, one round is spent and the effect is chosen from
			// the weapon.
			ex_param[2] = -1; //継続選択リセット
			if(!konran_flag){
				gb.emy.calcDmg(0, -1, gb.p_st_ud[p_no], p_no, atk_skill,no_shot);
				ishit = false;
				//タイプ別追加効果
				if(atk_skill == 1){
					ex_talk_type = (byte)gb.party.getWeapon(p_no,0).getWtype();
					switch(gb.party.getWeapon(p_no,0).getWtype()){
					case 0:
						at_gage[p_no] += gb.party.getWlv(p_no);
						break;
					case 1:
						for(int i=0;i<gb.emy.emy_num;i++){
							at_gage[gb.party.countBTMember() + i] = (short) -(8 * ex_atk);
						}
						dmg_type = 1;
						break;
					case 2:
						gb.emy.e_st_udset((byte)select, (short)2, (short)3, (short)-(4 * ex_atk));
						break;
					case 3:
						dmg_type = 2;
						break;
					}
				}

				//当たり判定
				gb.emy.procbut_hit();
				ishit = gb.emy.isHit();



				//通常攻撃
				atk_bul --;
				//エフェクトと表示
				if(no_shot == 1){
					batef.setEfdeta(EfManager.EF_DMG);
				}else{
					// param[24] of the weapon data names its own hit effect; 0 means use the
					// weapon type plus 1.
					short[] param = mst.getNumParam(gb.party.getWeapon(p_no,0).getParam(Weapon.W_ID));
					if(param[24] == 0){
						batef.setEfdeta(gb.party.getWeapon(p_no,0).getWtype() + 1);
					}else{
						batef.setEfdeta(param[24]);
					}

					// Weapon 5300 always uses damage style 0.
					if(param[0] == 5300){
						dmg_type = 0;
					}

					//命中した敵に状態異常を付与
					if(atk_skill == 1){
						switch(gb.party.getWeapon(p_no,0).getWtype()){
						case 3:
							switch(param[0]){
							case 5301:
								ex_talk_type = 4;
								for(int i=0;i<gb.emy.emy_num;i++){
									if(gb.emy.isHit(i)){
										gb.emy.e_st_set(i, (short)2,(short) 3);
									}
								}
								break;
							case 5302:
								ex_talk_type = 5;
								for(int i=0;i<gb.emy.emy_num;i++){
									if(gb.emy.isHit(i)){
										gb.emy.e_st_set(i, (short)1,(short) 3);
									}
								}
								break;
							case 5303:
								ex_talk_type = 6;
								for(int i=0;i<gb.emy.emy_num;i++){
									if(gb.emy.isHit(i)){
										gb.emy.e_st_set(i, (short)3,(short) 3);
									}
								}
								break;
							}
							break;
						}
					}
				}
			}
			counter_eno = -1;
			break;
		case MN_P_ATK_DMG:
			p_anim_dmg_max = 5;
			break;
		case MN_E_ATK_SKILL:
			Utils.outprintln("ch:mode:"+gb.getMd().mode);

			break;
		case MN_E_ATK:
			atk_cnt = 0;
			Utils.outprintln("atk_cnt:"+atk_cnt);
			Utils.outprintln("draw:"+batef.drawflag);
			break;
		case MN_E_ATK_DMG:
			// Enemy damage to member ani_no, skipped for a stat change or a miss. Example with a
			// random offset of 0: attack 100 at 100 percent plus a flat 10 gives 110. Defence 40
			// plus a bonus of 10 at 100 percent gives 50, so the hit is 60. A 150 percent skill
			// makes it 90, defending halves it to 45, and a wall cutting 20 percent leaves 36.
			if(skill_eff != SKILL_EFF_ATKHOJO){
				if(p_dmg_type[ani_no] == P_DMG_NORMAL){
					// A bad_st_dmg above 0 means the status-damage step has already set p_dmg, so
					// the damage is not recalculated.
					if(bad_st_dmg == 0){
						//敵の攻撃ダメージ計算
						short[] e_param = mst.getNumParam(Global.DB_ENEMY,gb.emy.getno(emy_no));
						int hosei = Utils.rand(5, -2);
						Utils.outprintln("p_dmg_hosei[" + ani_no+"]="+hosei);
						Utils.outprintln("p_dmg_atk[" + ani_no+"]="+
								(e_param[7] * (gb.emy.gete_st_ud(emy_no, 0) + hosei) / 100 + e_atk_hosei
										));
						Utils.outprintln("p_dmg_def[" + ani_no+"]="+
								(gb.party.getParam(ani_no, Player.P_DP) + sd.add_param[1]) * gb.p_st_ud[ani_no][1][0] / 100
								);
						p_dmg[ani_no] = e_param[7] * (gb.emy.gete_st_ud(emy_no, 0) + hosei) / 100 + e_atk_hosei
								- (gb.party.getParam(ani_no, Player.P_DP) + sd.add_param[1]) * gb.p_st_ud[ani_no][1][0] / 100;

						Utils.outprintln("p_dmg0[" + ani_no+"]="+p_dmg[ani_no]);
						p_dmg[ani_no] = p_dmg[ani_no] * e_atk_hosei2 / 100;
						Utils.outprintln("p_dmg1[" + ani_no+"]="+p_dmg[ani_no]);

						if(def_flag[ani_no] == 1){
							p_dmg[ani_no] = p_dmg[ani_no] * GUARD_POINT / 100;
						}

						//壁あるなし
						if(wall_hp > 0){
							short[] param = gb.Wall.getNumParam(wall_id);

							// The wall loses p_dmg / Walldmg, at least 1, and cuts the member's
							// damage by param[3] percent of the wall row it had before this hit.
							int wall_dmg = p_dmg[ani_no] / Walldmg;
							if(wall_dmg < 1){
								wall_dmg = 1;
							}

							wall_hp -= wall_dmg;
							p_dmg[ani_no] = p_dmg[ani_no] * (100 - param[3]) / 100;
							//wall_id修正
							for(int i=0;i<gb.Wall.param_tb.length;i++){
								param = gb.Wall.getNumParam(i);
								if(param[1] < wall_hp){
									Utils.outprintln("wall_id["+i+"]:"+wall_id);

									wall_id = param[0];
									break;
								}
							}
							Utils.outprintln("wall="+param[3]);
							Utils.outprintln("wall_id:"+wall_id);
						}

						// A landed enemy hit always does at least 1.
						if(p_dmg[ani_no] < 1){
							p_dmg[ani_no] = 1;
						}
						cw.playSE(10);
					}
					Utils.outprintln("p_dmg2["+ani_no+"]="+p_dmg[ani_no]);
				}else{
					Utils.outprintln("MISS["+ani_no+"]="+p_dmg[ani_no]);
				}
			}
			break;
		case MN_LVUP0:
			// Raises the level and adds the stat gains from the new level's row; P_V and P_DP both
			// grow by lvup_param[7]. lvup_param is kept for the level-up screen.
			gb.party.addParam(lv_up_no, Player.LV, 1);
			lvup_param = lv.getNumParam_key((byte)gb.party.getParam(lv_up_no, Player.LV_TYPE),
					gb.party.getParam(lv_up_no, Player.LV),1,0);
			gb.party.addParam(lv_up_no, Player.P_MAX_HP, lvup_param[3]);
			gb.party.addParam(lv_up_no, Player.P_MAX_MP, lvup_param[5]);
			gb.party.addParam(lv_up_no, Player.P_STR, lvup_param[6]);
			gb.party.addParam(lv_up_no, Player.P_V, lvup_param[7]);
			gb.party.addParam(lv_up_no, Player.P_DP, lvup_param[7]);
			gb.party.addParam(lv_up_no, Player.P_AGI, lvup_param[8]);
			gb.party.addParam(lv_up_no, Player.P_MGI, lvup_param[9]);
			gb.party.addParam(lv_up_no, Player.P_LUC, lvup_param[10]);

			break;
		case MN_ITEM_P_SELECT:
		case MN_P_ATK_SKILL_SELECT:
		case MN_P_SELECT:
			softKey[1] = "戻る";
			break;
		case MN_ITEM:
			softKey[0] = "";
			int no = 0;
			// A reset list starts at the first item; otherwise the label follows the item under
			// the kept cursor. Items whose id divided by 1000 is 5 get a label on the first soft
			// key.
			if(!reset){
				no = gb.getMd().getCur();
			}
			if(sd.item.getID(no) / 1000 == 5){
				softKey[0] = "ｽｷﾙ";
			}
			maxCur = sd.item.count();
			viewMax = 7;
			break;
		case MN_MAGIC:
			if(reset){
				skill_mn_cur = 0;
			}
			maxCur = sd.magic.count();
			viewMax = 8;
			break;
		case MN_TUTORIAL:
			himg = P_CrWrapper.getImage("t" + tu_no + "_" + tuto_no);
			break;
		case MN_P_SNIPING:
			// Clears the shots marked on enemies and holds the intro for 20 frames before aiming
			// starts.
			gb.emy.initbut();
			wait = 20;
			break;

		}



		gb.getMd().setCurLock(false);

		gb.getMd().change(mode, maxCur, viewMax, softKey,reset,lr);
	}


	@Override
	void setDebug(boolean f){
	}
	/**
	 * Always true, so proc never waits on images.
	 */
	boolean loadPreImg(){
		return true;
	}


	/**
	 * Runs one battle frame. It toggles auto from the first soft key, reads touch, lets gb.getMd()
	 * handle the cursor keys, then runs the current mode's case, which may call changeMode; most
	 * cases leave through break m. Finally wait is lowered. Nothing runs while debug skip or pause
	 * is on, or while gb.fd.f_type is above zero.
	 */
	@Override
	void proc(int keySt) {
		int key = 0;
		int touchX = (int)P_Canv.getTouchX();
		int touchY = (int)P_Canv.getTouchY();
		if (gb.dbg_bt_skip != 1 && !gb.pause && loadPreImg()) {
		try{
			if(gb.fd.f_type<=0) {
				if(sceneJump) {nextScene=0;}
				gb.emy.addX(-1, 0);
				// Auto toggles from the first soft key in any mode without a list or target
				// cursor. While choken is set the label stays as it is.
				if(gb.getMd().mode != MN_ITEM && gb.getMd().mode != MN_P_SELECT && gb.getMd().mode != MN_ITEM_P_SELECT && gb.getMd().mode != MN_MAGIC && gb.getMd().mode != MN_P_ATK_SKILL_SELECT && P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)) {
					auto = !auto;
					if(!choken){
						if(auto){P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1, "解除");}
						else{P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1, "AUTO");}
					}
				}
				// Touch is only read when no key was pressed, so a key wins over a touch in the
				// same frame.
				if(keySt == P_CrWrapper.KEY_NONE){touchchk(keySt);}
				// Cursor movement is handled here, before the mode's case, so each case sees the
				// cursor already moved.
				gb.getMd().proc(keySt);
				// Label m lets any case leave the whole switch from inside its nested switches and
				// loops.
				m:switch(gb.getMd().mode) {
				 case MN_INIT: {
					 if( P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)){
							auto = !auto;
							if(!choken){
								if(auto){P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1, "解除");}
								else{P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1, "AUTO");}
							}
						}
					 else {P_CrWrapper.key = P_CrWrapper.KEY_NONE;}
					// Each turn starts with every member marked P_DMG_NOTARGET and the plain
					// damage effect chosen.
					initDmg();
					skill_eff = SKILL_EFF_DMG;
					emy_no = -1;
					boolean loop = true;
					p_no = 0;
					int idx;
					// advance every active gauge until one of them reaches 100
					while(loop) {
						// Members with 0 HP or p_st[idx][10] equal to -1, and enemies for which
						// e_st_proc(..., 10) is true, do not fill. Speeds of 10 and 7 starting
						// from empty reach 100 and 70 after ten passes.
						for(idx = 0; idx<at_no.length; idx++) {
							if(at_no[idx] != AT_NO_NONE) {
								if(idx < gb.party.countBTMember()) {
									if(gb.party.getParam(idx, Player.P_HP) == 0 ||
									   gb.p_st[idx][10] == -1) {
										continue;
									}
								}
								else {
									if(gb.emy.e_st_proc(idx - gb.party.countBTMember(), 10))
										continue;
								}
								at_gage[idx] += at_sp[idx];
								if(at_gage[idx] >= 100) {
									loop = false;
								}
							}
						}
					}
					// The turn goes to the first slot in array order that is at 100 or more.
					// Members therefore beat enemies on ties, and lower indices go first.
					for(idx = 0;idx<at_no.length;idx++) {
						if(at_no[idx] != AT_NO_NONE) {
							p_atk_dir = ATK_DIR_NONE;
							if(at_gage[idx] >= 100) {
								t_pl = idx;
								skill_type = 0;
								atk_skill = -1;
								dmg_type = 0;
								if(idx < gb.party.countBTMember()) {
									p_no = idx;
									skill = -1;
									counter_type = -1;
									me_sel = 0;
									atk_bul = 0;
									// A reload made on the member's previous turn is forgotten.
									if(reload_flag[p_no] == 2) {
										reload_flag[p_no] = 0;
									}
									// A defence (def_flag) lasts until the member's next turn too.
									def_flag[p_no] = 0;
									// Each of the member's five stat modifiers loses a turn. Any
									// modifier at 0 turns, including one already idle, goes back
									// to 100 percent and speeds are recomputed.
									for(int j = 0; j < 5; j++) {
										if(gb.p_st_ud[idx][j][1] > 0 && !choken) {
											gb.p_st_ud[idx][j][1]--;
										}
										if(gb.p_st_ud[idx][j][1] == 0) {
											gb.p_st_ud[idx][j][0] = 100;
											procAtGage();
										}
									}
									// procSt fills bad_st_dmg and bad_at_gage, and returns whether
									// the member is stunned or asleep.
									bad_st = procSt(idx);
									if(bad_st_dmg > 0 && !choken || auto_heal) {
										// Status damage is max HP times bad_st_dmg percent, for
										// example 200 * 7 / 100 = 14, shown through MN_E_ATK_DMG
										// like an enemy hit. doku_dmg stops it running twice in
										// one turn and makes MN_E_ATK_DMG return to this turn.
										if(!doku_dmg && bad_st_dmg > 0) {
											select = p_no;
											batef.setEfdeta(EfManager.EF_DMG);
											p_dmg[p_no] = gb.party.getParam(p_no, Player.P_MAX_HP) * bad_st_dmg / 100;
											cw.playSE(10);
											p_dmg_type[p_no] = P_DMG_NORMAL;
											p_atk_dir = ATK_DIR_NONE;
											skill_eff = SKILL_EFF_DMG;
											ani_no = select;
											doku_dmg = true;
											changeMode(MN_E_ATK_DMG, true, -1);
											bad_st_dmg = 0;
										}
									}
									else {
										// exit_turn counts down on each party turn; on a turn
										// where it is already 0 the battle fades out and ends.
										if(exit_turn != -1 && !choken) {
											if(exit_turn == 0) {
												sceneJump = true;
												gb.fd.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
												gb.fd.set(2, 1, 1);
											}
											else {
												exit_turn--;
											}
										}
										// During a tutorial the command menu is set up first and
										// then covered by the tutorial page.
										if(tu_no >= 0) {
											changeMode(MN_P_TURN, true, -1);
											changeMode(MN_TUTORIAL, true, -1);
										}
										else {
											changeMode(MN_P_TURN, true, -1);
											gb.emy.initbut();
										}
									}
									if(sys_turn % 10 == 0) {
										System.gc();
									}
									sys_turn++;
									break m;
								}
								
								else {
									// Enemy turn: the poison and regeneration flags are cleared,
									// and an enemy with status 10 or 6 does nothing this turn.
									gb.emy.doku_flag = false;
									gb.emy.heal_flag = false;
									if(!gb.emy.e_st_proc(idx - gb.party.countBTMember(), 10) &&
										!gb.emy.e_st_proc(idx - gb.party.countBTMember(), 6)) {
										boolean pri = false;
										emy_no = (byte)(idx - gb.party.countBTMember());
										// The enemy's five stat modifiers advance, and speeds are
										// recomputed when its status 3 is 0.
										for(int j = 0; j < 5; j++) {
											gb.emy.e_st_udproc(idx - gb.party.countBTMember(),j);
										}
										if(gb.emy.gete_st(idx - gb.party.countBTMember(), 3) == 0) {
											procAtGage();
										}
										
										// Status checks only run outside a multi-attack. With
										// status 3 the turn is lost when
										// gb.isHit(Global.PRI_POINT, false) passes. Otherwise
										// status 0 shows damage on the enemy and status 12 shows a
										// heal, each through MN_P_ATK_DMG with its flag set.
										if(e_atk_num == -1) {
											if(gb.emy.e_st_proc(idx - gb.party.countBTMember(), 3)) {
												if(gb.isHit(Global.PRI_POINT, false)) {
													pri = true;
												}
											}
											if(pri) {
												changeMode(MN_E_ST_END, true, -1);
												wait = 20;
											}
											else {
												gb.emy.initDmg();
												if(gb.emy.e_st_proc(idx - gb.party.countBTMember(), 0)) {
													Utils.outprintln("doku:in:");
													p_anim_dmg_max = 5;
													changeMode(MN_P_ATK_DMG, true, -1);
													gb.emy.doku_flag  = true;
												}
												if(gb.emy.e_st_proc(idx - gb.party.countBTMember(), 12)) {
													p_anim_dmg_max = 0;
													changeMode(MN_P_ATK_DMG, true, -1);
													gb.emy.heal_flag  = true;
												}
											}
										}
										
										// Without a pending status display the enemy's action
										// starts at once; otherwise MN_P_ATK_DMG moves on to
										// MN_E_TURN when its display ends.
										if(!gb.emy.getTDMG(emy_no) && !pri) {
											changeMode(MN_E_TURN, true, -1);
										}
									}
									// Short delay before the enemy's first action frame.
									wait = 10;
									break m;
								}
							}
						}
					}
					break;
				 }
				 case MN_P_TURN:
					// A stunned or asleep member shows the reason and gives up the turn.
					if(bad_st > 0) {
						  changeMode(MN_P_ST_END, true, -1);
						  wait = 20;
						  break m;
					  }
					// Auto play: a sleeping member passes, and an empty magazine with stock left
					// reloads. Otherwise the member attacks an enemy much as a confirmed
					// MN_P_SELECT does, including weapon experience and round use.
					if(auto) {
						if(gb.p_st[p_no][6] > 0){
							changeMode(MN_INIT, true, -1);
							wait = 20;
							break m;
						}
						if(reload_flag[p_no] == 1 && sd.bullet > 0) {
							changeMode(MN_P_RELOAD, true, -1);
							wait = 20;
							break m;
						}
						BattleSelect(1, true, keySt);
						// Weapon type 1 targets all enemies, which the selection marker shows
						// through sel_wtype -1.
						if(gb.party.getWeapon_type(p_no, 0) == 1) {
							sel_wtype = -1;
						}
						else {
							sel_wtype = 0;
						}
						if(auto_no != -1) {
							select = auto_no;
						}
						else {
							BattleSelect(2, true, keySt);
						}
						BattleSelect(1, true, keySt);
						auto_no = (byte)select;
						atk_cnt = 0;
						// addWlv reports a weapon level-up, and w_lvup keeps the first true for
						// the results screen.
						boolean kari  = gb.party.addWlv(p_no,lv);
						if(!w_lvup[p_no]) {
							w_lvup[p_no]= kari;
						}
						Weapon w = gb.party.getWeapon(p_no,0);
						no_shot = 0;
						// With no rounds anywhere the member still attacks once, and no_shot marks
						// the hit as unarmed.
						if(sd.bullet <= 0 && gb.party.getWeapon(p_no,0).getParam(Weapon.W_MAG)<=0) {
							gb.emy.but_hit_num[select] = 1;
							no_shot = 1;
						}
						else {
							// Rounds and skill gauge by weapon type. Type 0 fires one round when
							// the magazine has any and adds 15. Type 1 marks all three enemy slots
							// with one round, adds 8 and uses damage style 1. Type 2 fires up to
							// five rounds (3 in the magazine give 3 hits, 7 give 5) and adds 5.
							// Type 3 uses no round, adds 5 and uses style 2.
							switch(gb.party.getWeapon_type(p_no,0)) {
							case 0:   if(w.getParam(Weapon.W_MAG) < 1)
										  {gb.emy.but_hit_num[select] = (byte)w.getParam(Weapon.W_MAG);
										  gb.party.getWeapon(p_no,0).addParam(Weapon.W_MAG, -w.getParam(Weapon.W_MAG));
										  atk_bul = w.getParam(Weapon.W_MAG);}
									  else{gb.emy.but_hit_num[select] = 1;gb.party.getWeapon(p_no,0).addParam(Weapon.W_MAG, -1);
									  atk_bul = 1;}
									  gb.party.getWeapon(p_no,0).addParam(Weapon.W_SKILL_GAGE, 15);
									  
									  break;
							case 1:   
								      for(int idx = 0; idx < 3; idx++) {
									  gb.emy.but_hit_num[idx] = 1;
								      }
									  gb.party.getWeapon(p_no,0).addParam(Weapon.W_MAG, -1);
									  gb.party.getWeapon(p_no,0).addParam(Weapon.W_SKILL_GAGE, 8);
									  atk_bul = 1;
									  dmg_type = 1;
									  break;
							
							case 2: if(w.getParam(Weapon.W_MAG) < 5)
										  {gb.emy.but_hit_num[select] = (byte)w.getParam(Weapon.W_MAG);gb.party.getWeapon(p_no,0).addParam(Weapon.W_MAG, -w.getParam(Weapon.W_MAG));atk_bul = gb.emy.but_hit_num[select];}
									  else{ gb.emy.but_hit_num[select] = 5;gb.party.getWeapon(p_no,0).addParam(Weapon.W_MAG, -5);atk_bul = 5;}
									  gb.party.getWeapon(p_no,0).addParam(Weapon.W_SKILL_GAGE, 5);
									  break;
							case 3: dmg_type = 2;
									gb.emy.but_hit_num[select] = 1;
									gb.party.getWeapon(p_no,0).addParam(Weapon.W_SKILL_GAGE, 5);
									break;
							default:
									break;
							}
							
							if(w.getParam(Weapon.W_MAG) <= 0) {
								reload_flag[p_no] = 1;
							}
						}
						
						changeMode(MN_P_ATK, true,-1);
						break m;
					}
					
					// Members without MP skip cell 3 when moving left or right along the top row.
					if(gb.party.getParam(p_no, Player.P_MAX_MP) <= 0) {
						if(P_CrWrapper.key == P_CrWrapper.KEY_RIGHT) {
							if(gb.getMd().getCur()==3) {
								gb.getMd().setCur(4);
							}
							
						}
						else if(P_CrWrapper.key == P_CrWrapper.KEY_LEFT) {
							if(gb.getMd().getCur()==3) {
								gb.getMd().setCur(2);
							}
						}
					}
					// Up and down move between the two rows, which are 4 cells apart.
					if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_UP) && gb.getMd().getCur() >= 4) {
						cw.playSE(1);
						gb.getMd().setCur(gb.getMd().getCur() - 4);
					}
					else if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_DOWN) && gb.getMd().getCur() < 2) {
						cw.playSE(1);
						gb.getMd().setCur(gb.getMd().getCur() + 4);
					}
					Utils.outprintln("cur:"+gb.getMd().getCur());
					// The second soft key swaps in the sub weapon. MN_P_WCHANG then leaves the
					// gauge 50 higher than an ordinary turn would.
					if( P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
						Weapon w = gb.party.getWeapon(p_no, 1);
						if(w.getParam(Weapon.W_ID) > 0) {
							changeMode(MN_P_WCHANG, true, 2);
							wait = 20;
						}
						break m;
					}
					// Without a confirm key or a touch, the menu only moves this frame.
					if(!P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) && !gb.isgotouch()) {
						procShortCut();
						break m;
					}
						  switch(gb.getMd().getCur())
						  {
						  // Attack: if the magazine is empty and stock is left, the member reloads
						  // instead; otherwise the target cursor starts on the first living enemy.
						  case 0:
							  if(reload_flag[p_no] == 1 && sd.bullet > 0) {
								  changeMode(MN_P_RELOAD, true, 2);
								  wait = 20;
								  break m;
							  }
							  BattleSelect(1, true, keySt);
							  if(gb.party.getWeapon_type(p_no, 0) == 1) {
								  sel_wtype = -1;
							  }
							  else {
								  sel_wtype = 0;
							  }
							  changeMode(MN_P_SELECT, true, 2);
							  break m;
						  case 1:
							  // Defending ends the turn with def_flag set.
							  def_flag[p_no] = 1;
							  changeMode(MN_INIT, true, 2);
							  break m;
						  case 2:
							  changeMode(MN_ITEM, true, 2);
							  break m;
						 
						  case 3:
							  changeMode(MN_MAGIC, true, 2);
							  break m;
							  
						  case 4: {
							  Weapon w = gb.party.getWeapon(p_no, 0);
							  weak_count = 0;
							  // The special attack needs a skill gauge of exactly 100 and at least
							  // one round. Its shot count is param[5] of the lv row for the weapon
							  // level, and weapon types 0 and 2 cannot take more shots than the
							  // magazine holds.
							  if(w.getParam(Weapon.W_SKILL_GAGE) == 100 && w.getParam(Weapon.W_MAG) > 0) {
								  atk_skill = 1;
								  skill_time = 100;
								  short[] param = lv.getNumParam_key((byte)5, gb.party.getWlv(p_no), 1, 0);
								  ex_atk = (byte)param[5];
								  switch(w.getWtype()) {
								  case 0:
								  case 2:   if(ex_atk > w.getParam(Weapon.W_MAG)) {
												  ex_atk = (byte)w.getParam(Weapon.W_MAG);
											  }
											  s.setbure(param);
											  gb.emy.initWeak();
											  ex_param[1] = 0;
											  select = -1;
											  touch = 0;
											  break;
								  // Other weapon types hit all enemies at once instead of aiming.
								  default:  gb.emy.initWeak();
								  			ex_param[1] = 1;
								  			break;
								  }
								  ex_param[0] = -1;
								  changeMode(MN_P_SNIPING, true, -1);
								  cw.playSE(23);
							  }
							  break m;
						  }
						  case 5: {
							  // A gb.bt_esc_f of 0 forbids escape, and 1 makes it certain.
							  if(gb.bt_esc_f==0)  {
								  changeMode(MN_ESC_FAILURE, true, 2);
								  wait = 20;
								  break m;
							  }
							  // Escape chance = speed term + 60 + luck term. The speed term is AGI
							  // at its speed percent minus the enemies' esc, held between -20 and
							  // 20; the luck term is half of LUC minus esc_f. AGI 50 at 100
							  // percent against esc 40 gives 10, LUC 30 against 20 gives 5, so 75
							  // goes to gb.isHit.
							  int esc_sp = (gb.party.getParam(p_no, Player.P_AGI)*gb.p_st_ud[p_no][3][0])/100 - gb.emy.esc;
							  if(esc_sp > 20) {
								  esc_sp =  20;
							  }
							  else if(esc_sp < -20) {
								  esc_sp = -20;
							  }
							  int esc_f = (gb.party.getParam(p_no, Player.P_LUC) - gb.emy.esc_f)/2;
							  if(esc_f > 10) {
								  esc_f =  15;
							  }
							  else if(esc_f < -10) {
								  esc_f = -10;
							  }
							  int esc_val = esc_sp + 60 + esc_f;
							  
							  if(gb.isHit(esc_val,true) || gb.bt_esc_f==1)  {
								  // sceneJump guards the fade, so confirming again does not
								  // restart it.
								  if(!sceneJump){
									  sceneJump = true;
									  Global.sq_db.mb_id = -1;
									  cw.playSE(8);
									  gb.fd.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
									  gb.fd.set(2, 1, 1);
								  }
							  }
							  else {
								  changeMode(MN_ESC_FAILURE, true, 2);
								  wait = 20;
								  break m;
							  }
							  break m;
						  }
						  default:
							  break m;
						  }
				 case MN_P_ATK_SKILL:
					 // After CUTIN_MAX frames the skill resolves. MN_P_ATK_SKILL2 is entered first
					 // so its counter starts from 0, and param[5] picks the case. Each case sets
					 // skill_eff and the targets' damage values, which MN_P_ATK_SKILL2 reads when
					 // the effect ends.
					 cutin_cnt++;
					 if(cutin_cnt >= CUTIN_MAX) {
					  changeMode(MN_P_ATK_SKILL2, true, -1);
					  cutin_cnt = -1;
					  short[] param = mst.getNumParam(skill);
					  skill_se = -1;
					  batef.setEfdeta(param[6]);
					  s_cnt_max = batef.maxcount;
					  gb.emy.dmginit();
					  switch(param[5]) {
					  case SKILL_MULTI: {
						  // Multi-skill: stores the skill and its count from param[3], sets choken
						  // and goes straight back to MN_INIT.
						  chouken_id = skill;
						  ken_num = (byte)param[3];
						  choken = true;
						  changeMode(MN_INIT,true,-1);
					  		break;
					  }
					  case SKILL_DMG_NODEF: {
	  					  // Damage base = MGI * (attack percent + param[3]) / 100, so MGI 40 at
	  					  // 100 percent with a param[3] of 50 gives 60.
	  					  int dmg_base = gb.party.getParam(p_no, Player.P_MGI) * 
											 (gb.p_st_ud[p_no][0][0] + param[3]) / 100;
						  gb.emy.calcDmg(sel_wtype, select, gb.p_st_ud[p_no], -2, 0, 0, p_no, -1, -2, dmg_base, no_shot);
						  skill_eff = SKILL_EFF_DMG;
					  		break;
					  }
					  case SKILL_WEAKPOINT: {
						  skill_eff = SKILL_EFF_JAKUTEN;
						  gb.emy.calcDmg(-2, select, gb.p_st_ud[p_no], -1, 0, 0, p_no, -1, -2, 0, no_shot);
						  skill_se = 16;
		  					break;
		  				}
		  		
					  // Heal of param[3] percent of max HP, so 200 max HP and 30 give 60. With
					  // select -1 every member is healed. A member with status 1 gets a miss
					  // instead.
					  case SKILL_HEAR: {
						  Utils.outprintln("select:"+select);
						  if(select == -1){
							  for(int idx = 0 ; idx < gb.party.countBTMember(); idx ++) {
								  if(gb.p_st[idx][1] > 0){
									  p_dmg[idx] = 0;
									  p_dmg_type[idx] = P_DMG_MISS;
									  continue;
								  }
								  p_dmg[idx] = (short) (gb.party.getParam(idx, Player.P_MAX_HP)*param[3] / 100);
								  gb.party.addParam(idx, Player.P_HP, p_dmg[idx]);
								  p_dmg_type[idx] = P_DMG_KAIFUKU;
							  }
							  batef.setEfdeta(param[6]);
							  skill_eff = SKILL_EFF_HEAL;
							  skill_se  = 9;
							  ani_no = 0;
							  break;
						  }
						  p_dmg[select] = (short) (gb.party.getParam(select, Player.P_MAX_HP)*param[3] / 100);
						  batef.setEfdeta(param[6]);
						  
						  if(gb.p_st[select][1] > 0){
							  p_dmg_type[select] = P_DMG_MISS;
						  }
						  else{
							  gb.party.addParam(select, Player.P_HP, p_dmg[select]);
							  p_dmg_type[select] = P_DMG_KAIFUKU;
						  }
						  
						  skill_eff = SKILL_EFF_HEAL;
						  skill_se  = 9;
						  ani_no = select;
						  break;
					  }
					  
					  // Clears every status except 1, 2 and 12, on one member or, with select -1,
					  // on all of them.
					  case SKILL_BADSTHEAR:{
						  skill_eff = SKILL_EFF_HEAL;
						  skill_se  = 9;
						  if(select == -1){
							  for(int idx = 0 ; idx < gb.party.countBTMember(); idx ++) {
								  p_dmg_type[idx] = P_DMG_NODISP;
								  for(int j = 0; j < gb.p_st[idx].length; j++) {
									  if(j == 12 || j == 1 || j == 2) {
										  continue;
									  }
									  gb.p_st[idx][j] = 0;
								  }
							  }
							  ani_no = 0;
							  break;
						  }
						  p_dmg_type[select] = P_DMG_NODISP;
						  for(int idx = 0; idx < gb.p_st[select].length; idx++) {
							  if(idx == 12 || idx == 1 || idx == 2) {
								  continue;
							  }
							  gb.p_st[select][idx] = 0;
						  }
						  ani_no = select;
						  break;
					  }
					  
					  // Clears statuses 1 and 2 only.
					  case SKILL_BADSTHEAR2:{
						  skill_eff = SKILL_EFF_HEAL;
						  skill_se = 9;
						  if(select == -1){
							  for(int idx = 0 ; idx < gb.party.countBTMember(); idx ++) {
								  p_dmg_type[idx] = P_DMG_NODISP;
								  for(int j = 0; j < gb.p_st[idx].length; j++) {
									  if(j == 1 || j == 2) {
										  gb.p_st[idx][j] = 0;
									  }
								  }
							  }
							  ani_no = 0;
							  break;
						  }
						  p_dmg_type[select] = P_DMG_NODISP;
						  for(int idx = 0; idx < gb.p_st[select].length; idx++) {
							  if(idx == 1 || idx == 2) {
								  gb.p_st[select][idx] = 0;
							  }
						  }
						  ani_no = select;
						  break;
					  }
					  
					  // Clears every status except 12 and heals param[3] percent of max HP.
					  case SKILL_BADSTHEAR3:{
						  skill_eff = SKILL_EFF_HEAL;
						  skill_se  = 9;
						  if(select == -1){
							  for(int idx = 0 ; idx < gb.party.countBTMember(); idx ++) {
								  p_dmg_type[idx] = P_DMG_KAIFUKU;
								  p_dmg[idx] = (short) (gb.party.getParam(idx, Player.P_MAX_HP)*param[3] / 100);
								  for(int j = 0; j < gb.p_st[idx].length; j++) {
									  if(j == 12) {
										  continue;
									  }
									  gb.p_st[idx][j] = 0;
								  }
								  gb.party.addParam(idx, Player.P_HP, p_dmg[idx]);
							  }
							  ani_no = 0;
							  break;
						  }
						  p_dmg_type[select] = P_DMG_KAIFUKU;
						  p_dmg[select] = (short) (gb.party.getParam(select, Player.P_MAX_HP)*param[3] / 100);
						  for(int idx = 0; idx < gb.p_st[select].length; idx++) {
							  if(idx == 12) {
								  continue;
							  }
							  gb.p_st[select][idx] = 0;
						  }
						  gb.party.addParam(select, Player.P_HP, p_dmg[select]);
						  ani_no = select;
						  break;
					  }
					  // Status skills on an enemy roll param[11] as the chance. On success the
					  // status is set with param[8] and no number is shown; on failure a miss is
					  // shown.
					  case SKILL_POI:{
						  Utils.outprintln("param[11]:"+param[11]);
						  
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_set(select, (short)0, param[8]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_NODISP;
							  Utils.outprintln("select:"+select);
						  }
						  else {
								  gb.emy.emy[select].dmg = 0;
								  gb.emy.emy[select].dmg_type = Enemy.DMG_MISS;
						  }
						  skill_eff = SKILL_EFF_DMG;
						  break;
					  }
					  case SKILL_PRI:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_set(select, (short)3, param[8]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_NODISP;
						  }
						  else {
								  gb.emy.emy[select].dmg = 0;
								  gb.emy.emy[select].dmg_type = Enemy.DMG_MISS;
						  }
						  skill_eff = SKILL_EFF_DMG;
						  break;
					  }
					  // Member buffs show no number, and MN_P_ATK_SKILL2 returns from them
					  // straight to MN_INIT.
					  case SKILL_ATKUP:{
						  gb.p_st_udset(select, 0, param[9],param[8]);
						  skill_eff = SKILL_EFF_ATKHOJO;
						  p_dmg_type[select] = P_DMG_NODISP;
						  skill_se = 10;
						  ani_no = select;
						  break;
					  }
					  case SKILL_DEFUP:{
						  gb.p_st_udset(select, 1, param[9],param[8]);
						  skill_eff = SKILL_EFF_ATKHOJO;
						  p_dmg_type[select] = P_DMG_NODISP;
						  skill_se = 10;
						  ani_no = select;
						  break;
					  }
					  
					  case SKILL_HITUP:{
						  gb.p_st_udset(select, 2, param[9],param[8]);
						procAtGage();
						  skill_eff = SKILL_EFF_ATKHOJO;
						  p_dmg_type[select] = P_DMG_NODISP;
						  skill_se = 10;
						  ani_no = select;
						  break;
					  }
					  
					  case SKILL_ALLUP:{
						  gb.p_st_udset(select, 0, param[9],param[8]);
						  gb.p_st_udset(select, 1, param[9],param[8]);
						  gb.p_st_udset(select, 2, param[9],param[8]);
						procAtGage();
						  skill_eff = SKILL_EFF_ATKHOJO;
						  p_dmg_type[select] = P_DMG_NODISP;
						  skill_se = 10;
						  break;
					  }
					  
					  // Writes param[8] into the member's status 12.
					  case SKILL_AUTOHEAR:{
						  gb.p_st[select][12]=(byte)param[8];
						  skill_eff = SKILL_EFF_ATKHOJO;
						  p_dmg_type[select] = P_DMG_NODISP;
						  skill_se = 9;
						  break;
					  }
					  
					  // Enemy stat-down skills use the same chance roll as the status skills,
					  // passing stat 0, 1, 3, 2 or 4 to e_st_udset.
					  case SKILL_ATKDOWN:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)0, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_NODISP;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_MISS;
						  }
						  skill_eff = SKILL_EFF_DMG;
						  break;
					  }
					  case SKILL_DEFDOWN:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)1, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_NODISP;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_MISS;
						  }
						  skill_eff = SKILL_EFF_DMG;
						  break;
	  					  }
					  case SKILL_SPDDOWN:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)3, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_NODISP;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_MISS;
						  }
						  skill_eff = SKILL_EFF_DMG;
						  break;
	  					  }
					  case SKILL_HITDOWN:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)2, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_NODISP;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_MISS;
						  }
						  skill_eff = SKILL_EFF_DMG;
						  break;
	  					  }
					  case SKILL_AVODOWN:{
						  if(gb.isHit(param[11],true)) {
							  gb.emy.e_st_udset(select, (short)4, param[8], param[9]);
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_NODISP;
						  }
						  else {
							  gb.emy.emy[select].dmg = 0;
							  gb.emy.emy[select].dmg_type = Enemy.DMG_MISS;
						  }
						  skill_eff = SKILL_EFF_DMG;
						  break;
	  					  }
					  // Repairs the wall to full strength and its first stage.
					  case SKILL_WALL_HEAL:{
						  wall_hp = WALL_HP;
						  wall_id = 0;
						  skill_eff = SKILL_EFF_WALL;
						  ani_no = -1;
						  break;
					  }
					  default:
						  break;
					  }
					 }
					  break;
				 
				 case MN_P_ATK_SKILL2:
					 // The effect ends when atk_cnt equals s_cnt_max; the increment after this
					 // block advances the count on every frame.
					 if(atk_cnt == s_cnt_max) {
						 // Regeneration adds the HP here, and MN_E_ATK_DMG then shows the number.
						 if(auto_heal) {
							  gb.party.addParam(p_no, Player.P_HP, p_dmg[select]);
							  changeMode(MN_E_ATK_DMG, true, -1);
						 }
						 else if(skill_eff == SKILL_EFF_DMG) {
							  gb.emy.procDmg();
							  ex_param[2] = -1;
							  batef.setEfdeta(EfManager.EF_DMG);
							  changeMode(MN_P_ATK_DMG,true,-1);
						 }
						 else if(skill_eff == SKILL_EFF_WALL) {
							  changeMode(MN_INIT, true, -1);
						  }
						  else if(skill_eff == SKILL_EFF_ATKHOJO) {
							  changeMode(MN_INIT, true, -1);
						  }
					  	else{
					  		// A heal marked P_DMG_NODISP returns at once; any other heal shows its
					  		// amount through MN_E_ATK_DMG, which takes no HP for heals.
					  		if(skill_eff == SKILL_EFF_HEAL || skill_eff == SKILL_EFF_HEAL_MP) {
					  			batef.drawflag = -1;
					  			if(p_dmg_type[ani_no] == P_DMG_NODISP) {
					  				changeMode(MN_INIT, true, -1);
					  			}
					  			else {
					  				changeMode(MN_E_ATK_DMG, true, -1);
					  			}
					  		}
					  		else if(skill_eff == SKILL_EFF_JAKUTEN) {
					  			changeMode(MN_P_ATK_DMG, true, -1);
					  			gb.emy.procDmg();
								wait = 30;
							  }
					  		else{
					  			changeMode(MN_INIT, true, -1);
					  		}
					  	}
				 }
					  atk_cnt++;
					  break;
				 case MN_ITEM_SELECT:
					 // Once the item message wait ends, the item is used up unless its id is 2000.
					 // gb.procItem then applies it and procAtGage recomputes speeds.
					 if(wait <= 0) {
						 if(select_cur != 2000) {
							 sd.delItem(select_cur);
						 }
						 short[] param = mst.getNumParam(select_cur);
						 gb.procItem(select, select_cur);
						 procAtGage();
						 ani_no = select;
						 if(ani_no == -1) {
							 ani_no = 0;
						 }
						 // Items whose param[3] is 40 attack: the target enemy, or every enemy
						 // when select is -1, is marked, and damage uses param[4] as the power.
						 if(param[3] == 40) {
							 dmg_type = 1;
							 skill_eff = SKILL_EFF_DMG;
							 if(select != -1) {
								 gb.emy.but_hit_num[select] = 1;
							 }
							 else {
								 for(int idx = 0; idx < gb.emy.emy_num; idx++) {
									 gb.emy.but_hit_num[idx] = 1;
								 }
							 }
							 gb.emy.calcDmg(0, -1, gb.p_st_ud[p_no], p_no, -1, param[4], -1);
							 gb.emy.procbut_hit();
							 Utils.outprintln("param[6]"+param[6]);
							 batef.setEfdeta(param[6]);
							 s_cnt_max = batef.maxcount;
							 dmg_type = 0;
						 }
						 else {
							 // Other items show a heal of param[4] on the target. An amount of 0
							 // shows no number, except a miss for a member with status 1 when
							 // param[3] is 6. Any other amount on a member with status 1 also
							 // shows a miss.
							 skill_eff = SKILL_EFF_HEAL;
							 batef.setEfdeta(param[6]);
							 p_dmg[select] = param[4];
							 if(param[4] == 0) {
								 p_dmg_type[select] = P_DMG_NODISP;
								 if(gb.p_st[select][1] > 0 && param[3] == 6) {
									 p_dmg_type[select] = P_DMG_MISS;
								 }
							 }
							 else {
								 p_dmg_type[select] = P_DMG_KAIFUKU;
								 if(gb.p_st[select][1] > 0) {
									 p_dmg[select] = 0;
									 p_dmg_type[select] = P_DMG_MISS;
								 }
							 }
							 batef.drawflag = -1;
							 s_cnt_max = 20;
							 ani_no = select;
						 }
						 // skill takes the item id so that drawMenu can name it.
						 skill = param[0];
						 changeMode(MN_P_ATK_SKILL2, true, -1);
					 }
					 break;
				 case MN_ESC_FAILURE:
					 // Confirm or touch skips the rest of the message.
					 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 changeMode(MN_INIT, true, -1);
					 }
					 break;
				 case MN_P_ATK:
					 // Waits out the attack effect, then shows the damage; a confused attack goes
					 // to MN_E_ATK_DMG instead.
					 atk_cnt++;
					 if(atk_cnt >= batef.maxcount) {
						 counter_type = -1;
						 atk_cnt = 0;
						 if(konran_flag) {
							 konran_flag = false;
							 batef.setEfdeta(EfManager.EF_DMG);
							 changeMode(MN_E_ATK_DMG, true, -1);
							 break;
						 }
						 batef.setEfdeta(EfManager.EF_DMG);
						 changeMode(MN_P_ATK_DMG, true, -1);
						 gb.emy.procDmg();
					 }
					 break;
				 case MN_P_ATK_DMG: {
					 atk_dmg_cnt++;
					 // During the shake window each damaged enemy moves left and right on
					 // alternate frames: 5 pixels during weak-point hits, 3 otherwise.
					 if(atk_dmg_cnt < p_anim_dmg_max + 8 && p_anim_dmg > p_anim_dmg_max) {
						 for(int idx = gb.party.countBTMember(); idx < at_no.length; idx++) {
							 if(gb.emy.isDmg(idx-gb.party.countBTMember())) {
								 if(atk_dmg_cnt % 2 == 0) {
									 if(ex_param[2] > -1){
										 gb.emy.addX(idx-gb.party.countBTMember(),-5);
									 }
									 else{
										 gb.emy.addX(idx-gb.party.countBTMember(),-3);
									 }
								 }
								 else {
									 if(ex_param[2] > -1){
										 gb.emy.addX(idx-gb.party.countBTMember(), 5);
									 }
									 else{
										 gb.emy.addX(idx-gb.party.countBTMember(), 3);
									 }
								 }
							 }
						 }
					 }
					 // Every fourth frame, while shots are still marked, the next shot is
					 // calculated and applied and atk_bul drops by one.
					 if(atk_dmg_cnt > 3 && gb.emy.isbutnum()) {
						 if(gb.emy.isHit()) { 
							 cw.playSE(10);
						 }
						 atk_dmg_cnt = 0;
						 gb.emy.calcDmg(0, -1, gb.p_st_ud[p_no], p_no, atk_skill, no_shot);
						 gb.emy.procDmg();
						 gb.emy.procbut_hit();
						 atk_bul--;
					 }
					 if(atk_dmg_cnt == 5) {
						 if(gb.emy.isHit()) { 
							 cw.playSE(10);
						 }
					 }
					 // The display ends after dmg_max + 12 frames. With a hit (5) and extra damage
					 // (+5), that is after frame 22.
					 int dmg_max = 0;
					 if(gb.emy.dmg_flag) {
						 dmg_max = p_anim_dmg_max;
					 }
					 if(gb.emy.ex_dmg_flag) {
						 dmg_max += 5;
					 }
					 if(atk_dmg_cnt > dmg_max + 12) {
						   // For effect message types other than 0 and 3, ex_talk first counts up
						   // to 18 so that drawMenu's message stays on screen.
						   if(ex_talk > 0 && ex_talk < 18 && ex_talk_type != 0 && ex_talk_type != 3) {
							  ex_talk++;
							  break;
						  }
						 ex_talk = 0;
						 atk_dmg_cnt = 0;
						 p_anim_dmg = 0;
						 p_atk_dir = ATK_DIR_NONE;
						 Utils.outprintln("gb.emy.doku_flag:"+gb.emy.doku_flag);
						 ex_param[2] = 0;
						 // What comes next: if all enemies are dealt with, MN_P_ATK_DEAD. After an
						 // enemy's poison tick comes its turn, or its regeneration first. After a
						 // regeneration comes the enemy's turn, and otherwise the next turn
						 // starts.
						 if(gb.emy.isDestroy()) {
							 gb.emy.doku_flag = false;
							 changeMode(MN_P_ATK_DEAD, true, -1);
						 }
						 else if(gb.emy.doku_flag) {
							 wait = 10;
							 gb.emy.doku_flag = false;
							 if(!gb.emy.heal_flag) {
								 gb.emy.initDmg();
								 changeMode(MN_E_TURN, true, -1);
							 }
							 else {
								 gb.emy.e_st_proc(emy_no, 12);
								 changeMode(MN_P_ATK_DMG, true, -1);
							 }
						 }
						 else if(gb.emy.heal_flag) {
							 gb.emy.heal_flag = false;
							 changeMode(MN_E_TURN, true, -1);
						 }
						 else{changeMode(MN_INIT, true, -1);}
					 }
					 break;
				 }
					 
				 case MN_P_ATK_DEAD:
					 Utils.outprintln("Battle::MN_P_ATK_DEAD");
					 // procDead signals that the death display has ended. With no enemy left alive
					 // the victory music starts. Otherwise each dead enemy loses its turn slot and
					 // its canvas in s is cleared.
					 if(gb.emy.procDead()) {
						 if(!gb.emy.isAlive()) {
							 changeMode(MN_END, true, -1);
							 cw.playBGM(2, 13);
							 wait = 20;
							 P_CrWrapper.key = P_CrWrapper.KEY_NONE;
						 }
						 else {
							 changeMode(MN_INIT, true, -1);
							 for(int idx = gb.party.countBTMember() ; idx < at_no.length; idx++) {
								if(gb.emy.isDead(idx - gb.party.countBTMember())) {
									s.cl(idx - gb.party.countBTMember());
									at_no[idx] = AT_NO_NONE;
								}
							 }
							 Utils.outprintln("emy:proc:front");
							 gb.emy.procFront();
							 gb.emy.procFront();
						 }
					 }
					 break;
					 
				 case MN_E_TURN:
					 e_atk_anim_max=0;
					  // Action choice. Outside a multi-attack the enemy picks an action type, and
					  // status 7 forces a normal attack; during one, status 6 forces a normal
					  // attack. A skill first shows its name in MN_E_ATK_SKILL, while a normal
					  // attack picks a target, rolls the hit and plays effect 56.
					  if(wait <= 0){
						  e_skill = false;
						  if(e_atk_num <= -1) {
							  e_atk = gb.emy.getAtkType(emy_no);
							  if(gb.emy.gete_st(emy_no, 7) != 0) {
								  e_atk = 0;
							  }
						  }
						  else {
							  if(gb.emy.gete_st(emy_no, 6) != 0) {
								  e_atk = 0;
							  }
							  else {
								  e_skill = true;
							  }
						  }
						  if(e_atk != 0 && e_atk_num < 0) {
							  changeMode(MN_E_ATK_SKILL,  true, -1);
							  cutin_cnt = 0;
							  e_skill = true;
							  wait = 20;
						  }
						  else {
							  gb.emy.procAtkDir(emy_no);
							  e_atk_select();
							  e_atk_hitchk();
							  changeMode(MN_E_ATK, true, -1);
							  batef.setEfdeta(56);
							  if(e_atk_num >= 0){
								  e_atk_num--;
							  }
							  skill_se = 3;
						  }
					  }
					  break;
				 case MN_E_ATK_SKILL:
					 if(wait <= 0) {
						 skill_eff = SKILL_EFF_DMG;
						 atk_cnt = 0;
						 // Skill data: param[2] flat bonus, param[3] damage percent, param[4] -1
						 // for all members, param[5] kind, param[6] effect, param[7] status turns,
						 // param[8] amount, param[9] status chance.
						 short[] param = mst.getNumParam(e_atk);
						 
						 // Whole-party skills start the display at the first living member.
						 if(param[4] == -1){
							 select = -1;
							 ani_no= 0;
							 for(int idx = ani_no; idx < gb.party.countBTMember(); idx++) {
								 if(gb.party.getParam(idx, Player.P_HP) > 0) {
									 ani_no = idx;
									 break;
								 }
							 }
						 }
						 else {
							 e_atk_select();
						 }
						 e_atk_hitchk();
						 skill_se = -1;
						 Utils.outprintln("param[6]:"+param[6]);
						 batef.setEfdeta(param[6]);
						 e_atk_hosei = param[2];
						  // Base status chance, lowered by setBadhit for each target's
						  // resistances.
						  byte bad_hit = (byte)param[9];
						  boolean hit;
						  
						switch(param[5]) {
						
						 case ESKILL_DMG:{
							 e_atk_hosei2 = param[3];
							 changeMode(MN_E_ATK, true, -1);
							 skill_se = 3;
							 break m;
						 }
						 
						 // Kind 101 becomes a plain attack with no effect drawing.
						 case 101:{
							 e_skill= false;
							 e_atk = 0;
							 gb.emy.procAtkDir(emy_no);
							 batef.drawflag = -1;
							 changeMode(MN_E_ATK, true, -1);
							 break m;
						 }
						 
						// Damage with status: each member the attack hit rolls the chance, less
						// resistance, for status 0. The damage itself is worked out in
						// MN_E_ATK_DMG at param[3] percent.
						case ESKILL_DMG_POI:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						 
						case ESKILL_DMG_BLOOD:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 1, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						 
						case ESKILL_DMG_BURN:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 2, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						 
						case ESKILL_DMG_PRI:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 3, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_DMG_BLIND:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 4);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 4, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 4);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 4, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_DMG_FEAR:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 5);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 5, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 5, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_DMG_NOSKILL:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 7);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 7, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 7);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 7, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_DMG_SLEEP:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 6);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 6, param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 6);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 6, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						 
						// Stun takes param[8] off each hit member's gauge instead of setting a
						// status.
						case ESKILL_DMG_STN:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 8);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										at_gage[idx] -= param[8];
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 8);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									at_gage[select] -= param[8];
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						// Two statuses are rolled in turn, and each roll's chance is reduced again
						// by resistance to that status.
						case ESKILL_DMG_POI_BLD:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 1, param[7]);
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_DMG_POI_PRI:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 3, param[7]);
						  			}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_DMG_BLD_BUR:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 1, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 2, param[7]);
						  			}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_DMG_PRI_STN:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 3, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 8);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				at_gage[idx] -= param[8];
						  			}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 8);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									at_gage[select] -= param[8];
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_DMG_BUR_PRI:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 2, param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 3, param[7]);
						  			}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						// Status-only skills. Success sets P_DMG_NODISP and a p_dmg of -2, with
						// skill_se 11. A member the attack missed, or who resisted, shows a miss.
						case ESKILL_POI:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
							
						 case ESKILL_BLOOD:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 1, param[7]);
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						 
						 case ESKILL_BURN:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 2, param[7]);
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						 case ESKILL_PRI:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 3, param[7]);
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						 
						 case ESKILL_BLIND:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 4);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 4, param[7]);
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 4);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 4, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						 
						case ESKILL_FEAR:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 5);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 5, param[7]);
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 5, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						case ESKILL_NOSKILL:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 7);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 7, param[7]);
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 7);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 7, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						case ESKILL_SLEEP:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 6);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 6, param[7]);
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 6);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 6, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						case ESKILL_STN:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 8);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 at_gage[idx] -= param[8];
										 p_dmg_type[idx] = P_DMG_NODISP;
										 p_dmg[idx] = -2;
										 skill_se = 11;
									}
							  		else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 8);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									at_gage[select] -= param[8];
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								else {
					  				p_dmg_type[select] = P_DMG_MISS;
					  			}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						// Only the first status that lands counts. Success changes p_dmg_type to
						// P_DMG_NODISP, so the second check, which needs P_DMG_NORMAL, can no
						// longer pass.
						case ESKILL_PRI_FEAR:{
							if(select == -1) {
								for(int idx = 0; idx < p_dmg.length; idx++) {
									hit = false;
									bad_hit = setBadhit(idx, bad_hit, 3);
									if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										setSt(idx, 3, param[7]);
										p_dmg_type[idx] = P_DMG_NODISP;
										hit = true;
										p_dmg[idx] = -2;
										skill_se = 11;
									}
									bad_hit = setBadhit(idx, bad_hit, 5);
									if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										setSt(idx, 5, param[7]);
										p_dmg_type[idx] = P_DMG_NODISP;
										hit = true;
										p_dmg[idx] = -2;
										skill_se = 11;
									}
									if(!hit) {
										p_dmg_type[idx] = P_DMG_MISS;
									}
								}
							}
							else {
								hit = false;
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									hit = true;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 5, param[7]);
									p_dmg_type[select] = P_DMG_NODISP;
									hit = true;
									p_dmg[select] = -2;
									skill_se = 11;
								}
								if(!hit) {
									p_dmg_type[select] = P_DMG_MISS;
								}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						 // Tries six statuses, each starting again from the skill's own chance
						 // param[9] before resistance. Only a member on whom none landed shows a
						 // miss.
						 case ESKILL_BADALL:
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 hit = false;
									 bad_hit = setBadhit(idx, bad_hit, 0);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
										 setSt(idx, 0, param[7]);
										 hit = true;
									}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 1);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 1, param[7]);
							  			hit = true;
						  			}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 2);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 2, param[7]);
						  				hit = true;
						  			}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 3);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 3, param[7]);
						  				hit = true;
						  			}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 5);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 5, param[7]);
						  				hit = true;
						  			}
							  		bad_hit = (byte)param[9];
							  		bad_hit = setBadhit(idx, bad_hit, 6);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				setSt(idx, 6, param[7]);
						  				hit = true;
						  			}
							  		if(!hit) {
										 p_dmg_type[idx] = P_DMG_MISS;
							  			p_dmg[idx] = -2;
							  			skill_se = 11;
							  		}
								 }
							}
							else {
								hit = false;
								bad_hit = setBadhit(select, bad_hit, 0);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 0, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 1);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 1, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 2);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 2, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 3);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 3, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 5);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 5, param[7]);
									hit = true;
								}
								bad_hit = (byte)param[9];
								bad_hit = setBadhit(select, bad_hit, 6);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									setSt(select, 6, param[7]);
									hit = true;
								}
								if(!hit) {
									p_dmg_type[select] = P_DMG_MISS;
									p_dmg[select] = -2;
									skill_se = 11;
								}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						 
						// Damage plus a stat down. Resistance codes 100, 101, 102 and 103 go with
						// stats 0, 1, 2 and 3 here and below.
						case ESKILL_DMG_ATKDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 100);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 0, param[8], param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 100);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									gb.p_st_udset(select, 0, param[8], param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						case ESKILL_DMG_DEFDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 101);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 1, param[8], param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 101);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									gb.p_st_udset(select, 1, param[8], param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						case ESKILL_DMG_SPDDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 103);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 3, param[8], param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 103);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									gb.p_st_udset(select, 3, param[8], param[7]);
								}
							}
							skill_se = 3;
							// Speed has changed, so the gauge rates are recomputed.
							procAtGage();
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						case ESKILL_DMG_HITDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<gb.party.countBTMember();idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 102);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 2, param[8], param[7]);
									}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 102);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									gb.p_st_udset(select, 2, param[8], param[7]);
								}
							}
							skill_se = 3;
							e_atk_hosei2 = param[3];
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						case ESKILL_ATKDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 100);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 0, param[8], param[7]);
										p_dmg_type[idx] = P_DMG_NODISP;
										p_dmg[idx] = -2;
										skill_se = 11;
								  	}
									else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 100);
						  		if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  			gb.p_st_udset(select, 0, param[8], param[7]);
						  			p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
							  	}
						  		else {
						  			p_dmg_type[select] = P_DMG_MISS;
						  		}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						case ESKILL_DEFDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 101);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 1, param[8], param[7]);
										p_dmg_type[idx] = P_DMG_NODISP;
										p_dmg[idx] = -2;
										skill_se = 11;
								  	}
									else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 101);
						  		if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  			gb.p_st_udset(select, 1, param[8], param[7]);
						  			p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
							  	}
						  		else {
						  			p_dmg_type[select] = P_DMG_MISS;
						  		}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
						case ESKILL_SPDDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 103);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 3, param[8], param[7]);
										p_dmg_type[idx] = P_DMG_NODISP;
										p_dmg[idx] = -2;
										skill_se = 11;
								  	}
									else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 103);
						  		if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  			gb.p_st_udset(select, 3, param[8], param[7]);
						  			p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
							  	}
						  		else {
						  			p_dmg_type[select] = P_DMG_MISS;
						  		}
							}
							changeMode(MN_E_ATK, true, -1);
							procAtGage();
							break m;
						}
						case ESKILL_HITDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 bad_hit = setBadhit(idx, bad_hit, 102);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			gb.p_st_udset(idx, 2, param[8], param[7]);
										p_dmg_type[idx] = P_DMG_NODISP;
										p_dmg[idx] = -2;
										skill_se = 11;
								  	}
									else {
							  			p_dmg_type[idx] = P_DMG_MISS;
							  		}
								 }
							}
							else {
								bad_hit = setBadhit(select, bad_hit, 102);
						  		if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  			gb.p_st_udset(select, 2, param[8], param[7]);
						  			p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
									skill_se = 11;
							  	}
						  		else {
						  			p_dmg_type[select] = P_DMG_MISS;
						  		}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						}
					 
					  // All three stats are tried; one success is enough for no number, and none
					  // at all gives a miss.
					  case ESKILL_ALLDOWN:{
							if(select == -1) {
								 for(int idx=0 ;idx<p_dmg.length;idx++) {
									 hit = false;
									 bad_hit = setBadhit(idx, bad_hit, 100);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
							  			hit = true;
										 gb.p_st_udset(idx, 0, param[8], param[7]);
									}
							  		bad_hit = setBadhit(idx, bad_hit, 101);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				hit = true;
									 gb.p_st_udset(idx, 1, param[8], param[7]);
						  			}
							  		bad_hit = setBadhit(idx, bad_hit, 102);
							  		if(p_dmg_type[idx] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
						  				hit = true;
									 gb.p_st_udset(idx, 2, param[8], param[7]);
						  			}
							  		if(!hit) {
										 p_dmg_type[idx] = P_DMG_MISS;
							  		}
							  		else {
							  			p_dmg_type[idx] = P_DMG_NODISP;
							  			p_dmg[idx] = -2;
							  		}
								 }
							}
							else {
								hit = false;
								bad_hit = setBadhit(select, bad_hit, 100);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									hit = true;
									gb.p_st_udset(select, 0, param[8], param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 101);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									hit = true;
									gb.p_st_udset(select, 1, param[8], param[7]);
								}
								bad_hit = setBadhit(select, bad_hit, 102);
								if(p_dmg_type[select] == P_DMG_NORMAL && gb.isHit(bad_hit,true)) {
									hit = true;
									gb.p_st_udset(select, 2, param[8], param[7]);
								}
								if(!hit) {
									p_dmg_type[select] = P_DMG_MISS;
								}
								else {
									p_dmg_type[select] = P_DMG_NODISP;
									p_dmg[select] = -2;
								}
							}
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
					  // Self-buffs: e_stup records which stat for the message, and the effect is
					  // drawn on the enemy with no damage number.
					  case ESKILL_ATKUP:
						  gb.emy.e_st_udset(emy_no, (short)0, param[7], param[8]);
						  e_stup = 0;
						  skill_eff = SKILL_EFF_ATKHOJO;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(MN_E_ATK, true, -1);
						  break m;
					  case ESKILL_DEFUP:
						  gb.emy.e_st_udset(emy_no, (short)1, param[7], param[8]);
						  e_stup = 1;
						  skill_eff = SKILL_EFF_ATKHOJO;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(MN_E_ATK, true, -1);
						  break m;
					  case ESKILL_SPDUP:
						  gb.emy.e_st_udset(emy_no, (short)3, param[7], param[8]);
						  e_stup = 3;
						  procAtGage();
						  skill_eff = SKILL_EFF_ATKHOJO;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(MN_E_ATK, true, -1);
						  break m;
					  case ESKILL_HITUP:
						  gb.emy.e_st_udset(emy_no, (short)2, param[7], param[8]);
						  e_stup = 2;
						  skill_eff = SKILL_EFF_ATKHOJO;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(MN_E_ATK, true, -1);
						  break m;
					  case ESKILL_ALLUP:
						  gb.emy.e_st_udset(emy_no, (short)0, param[7], param[8]);
						  gb.emy.e_st_udset(emy_no, (short)1, param[7], param[8]);
						  gb.emy.e_st_udset(emy_no, (short)2, param[7], param[8]);
						  e_stup = -1;
						  skill_eff = SKILL_EFF_ATKHOJO;
						  gb.emy.dmginit();
						  gb.emy.setdmgtype(emy_no, (byte)0);
						  changeMode(MN_E_ATK, true, -1);
						  break m;
					  
						// Self-heal of param[3] through gb.emy.setHeal; MN_E_ATK then shows it
						// through MN_P_ATK_DMG.
						case ESKILL_HEAR:{
							select = emy_no;
							short heal = param[4];
							gb.emy.dmginit();
							gb.emy.setHeal(select, param[3]);
							skill_eff = SKILL_EFF_EHEAL;
							changeMode(MN_E_ATK, true, -1);
							break m;
						 }
						  
						case ESKILL_DMG_NODEF:
							e_atk_hosei2 = param[3];
							skill_type = ESKILL_DMG_NODEF;
							changeMode(MN_E_ATK, true, -1);
							skill_se = 3;
							break m;
						// Multi-attack: param[7] further hits at param[3] percent damage. The
						// enemy's gauge is set to 100 before MN_INIT takes its turn cost.
						case ESKILL_MULTI:
							e_atk_num = (byte)param[7];
							e_atk_hosei2 = param[3];
							at_gage[emy_no + gb.party.countBTMember()] = 100;
							changeMode(MN_INIT, true, -1);
							break m;
					  default:
						  break m;
					  }
					 }
					  break;
					  
				 case MN_E_ATK:
					atk_cnt++;
					 // Waits until the effect has drawn and its frame count is reached. An enemy
					 // self-heal goes on to MN_P_ATK_DMG with no shake delay. A stat change clears
					 // the members' damage and marks ani_no with no number.
					 if(batef.drawflag == 0 && atk_cnt >= batef.maxcount){
						  atk_cnt = 0;
						  if(skill_eff == SKILL_EFF_EHEAL) {
							 p_anim_dmg_max = 0;
							 changeMode(MN_P_ATK_DMG, true, -1);
							 break;
						  }
						  batef.setEfdeta(EfManager.EF_DMG);
						  changeMode(MN_E_ATK_DMG, true, -1);
						  if(skill_eff == SKILL_EFF_ATKHOJO) {
							  initDmg();
							  p_dmg_type[ani_no] = P_DMG_NODISP;
						  }
					 }
					 break;
					 
				 case MN_E_ATK_DMG:
					 atk_dmg_cnt++;
					 // After 16 frames the damage is applied. With select -1 members are handled
					 // one at a time. HP drops for a hit, and a member at 0 HP loses gauge and
					 // statuses. Then ani_no moves to the next living member and the mode restarts
					 // for that member.
					 if(atk_dmg_cnt > 16){
						atk_dmg_cnt = 0;
						if(skill_eff == SKILL_EFF_ATKHOJO) {
							changeMode(MN_INIT, true, -1);
							break;
						}
						if(select == -1) {
							if(skill_eff != SKILL_EFF_HEAL && p_dmg_type[ani_no] == P_DMG_NORMAL) {
								gb.party.addParam(ani_no, Player.P_HP, -p_dmg[ani_no]);
							}
							if(gb.party.getParam(ani_no, Player.P_HP) <= 0) {
								doku_dmg = false;
								gb.party.setParam(ani_no, Player.P_HP, 0);
								at_gage[ani_no] = 0;
								gb.initst(ani_no);
								gb.party.setParam(ani_no, Player.STATE_BAD_ST, 0);
								gb.party.setParam(ani_no, Player.STATE_SEKIKA, 0);
								konran_flag = false;
								auto_heal = false;
							}
							Utils.outprintln("sel:"+select);
							ani_no++;
							while(ani_no < gb.party.countBTMember() && (ani_no >= gb.party.countBTMember() || gb.party.getParam(ani_no, Player.P_HP) <= 0)) {
								ani_no++;
							}
							if(ani_no < gb.party.countBTMember()) {
								Utils.outprintln("ani_no:"+ani_no);
								if(skill_eff == SKILL_EFF_HEAL) {
									changeMode(MN_P_ATK_SKILL2, true, -1);
									break;
								}
								changeMode(MN_E_ATK_DMG, true, -1);
								break;
							}
							// Once every member is done, a party with no one above 0 HP has lost.
							int j = 0;
							for(int i = 0; i < gb.party.countBTMember(); i++) {
								if(i >= gb.party.countBTMember() || gb.party.getParam(i, Player.P_HP) <= 0) {
									j++; 
								}
							}
							if(j == gb.party.countBTMember()) {
								changeMode(MN_E_ATK_DEAD, true, -1);
								wait = 40;
								cw.stopSound(0);
								break;
							}
							e_atk_hosei2 = 100;
							e_atk_hosei = 0;
							changeMode(MN_INIT, true, -1);
							break;
						}
						// Single target: HP drops for a hit, and the hit also lowers status 6 by
						// one.
						if(skill_eff != SKILL_EFF_HEAL && skill_eff != SKILL_EFF_HEAL_MP) {
							if(p_dmg_type[ani_no] == P_DMG_NORMAL) {
								gb.party.addParam(select, Player.P_HP, -p_dmg[ani_no]);
								if(gb.p_st[ani_no][6] > 0) {
									gb.p_st[ani_no][6]--;
								}
							}
						}
						
						// A member brought to 0 loses gauge, statuses and regeneration; if no
						// member has HP left, the party has lost.
						if(gb.party.getParam(ani_no, Player.P_HP) <= 0) {
							doku_dmg = false;
							gb.party.setParam(ani_no, Player.P_HP, 0);
							at_gage[ani_no] = 0;
							gb.initst(ani_no);
							gb.party.setParam(ani_no, Player.STATE_BAD_ST, 0);
							gb.party.setParam(ani_no, Player.STATE_SEKIKA, 0);
							konran_flag = false;
							auto_heal = false;
							int j = 0;
							for(int i = 0; i < gb.party.countBTMember(); i++) {
								if(i >= gb.party.countBTMember() || gb.party.getParam(i, Player.P_HP) > 0) {
									j++; 
								}
							}
							if(j == 0) {
								changeMode(MN_E_ATK_DEAD, true, -1);
								wait = 40;
							}
							else {
								e_atk_hosei2 = 100;
								e_atk_hosei = 0;
								changeMode(MN_INIT, true, -1);
							}
						}
						else if(doku_dmg) {
							doku_dmg = false;
							if(!auto_heal) {
								if(konran_flag) {
									changeMode(MN_P_ATK, true, -1);
								}
								else {
									changeMode(MN_P_TURN, true, -1);
								}
							}
							else {
								p_dmg[ani_no] = gb.party.getParam(ani_no, Player.P_MAX_HP) * 5 / 100;
								p_dmg_type[ani_no] = P_DMG_KAIFUKU;
								skill_eff = SKILL_EFF_HEAL;
								s_cnt_max = 20;
								batef.drawflag = -1;
								changeMode(MN_P_ATK_SKILL2, true, -1);
							}
						}
						else {
							if(auto_heal) {
								auto_heal = false;
								if(konran_flag) {
									changeMode(MN_P_ATK, true, -1);
								}
								else {
									changeMode(MN_P_TURN, true, -1);
								}
							}
							else {
								// An action marked P_DMG_NOTARGET shows the enemy's stat message.
								if(p_dmg_type[ani_no] == P_DMG_NOTARGET) {
									  changeMode(MN_E_STUP, true, -1);
									  wait = 20;
								}
								else {
									e_atk_hosei2 = 100;
									e_atk_hosei = 0;
									changeMode(MN_INIT, true, -1);
								}
							}
						}
						// During a multi-attack, a single-target hit refills the enemy's gauge
						// after MN_INIT has taken its cost, so the same enemy acts next.
						if(e_atk_num > -1) {
							at_gage[emy_no+gb.party.countBTMember()] = 100;
						}
					 }
					 break;
				 case MN_E_ATK_DEAD:
					 // 40 frames after the wipe message the game-over screen and music start, and
					 // both soft keys are blanked.
					 if(wait <= 0) {
						changeMode(MN_GAMEOVER, true, -1);
						wait = 20;
						cw.playBGM(2, 14);
						P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1,"");
						P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT2,"");
					 }
					 break;
				 
				 case MN_GAMEOVER:
					 // A confirm after the delay makes next() go to the title.
					 if(wait <= 0) {
						 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) {
							 nextScene = 1; 
						 }
					 }
					 break;
					
				 case MN_END:
					 if((P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) && wait < 10) {
						 wait = 0;
					 }
					 // Rewards, given once when the victory wait ends. Every member gains
					 // experience, and a level-up flag is set when experience reaches the next
					 // level's threshold; members at the top level are skipped. Money is scaled by
					 // money_acc percent (300 at 150 gives 450). Money and bullets go through
					 // Utils.addVal with 9999999.
					 if(wait <= 0) {
						 changeMode(MN_REPORT, true, -1);
						 wait = 30;
						 int ex = gb.emy.getEx();
						 for(int idx = 0; idx < gb.party.countBTMember(); idx++) {
							 gb.party.addParam(idx, Player.EX, ex);
							 if(gb.party.getParam(idx, Player.LV) + 1 > lv.count((byte)gb.party.getParam(idx, Player.LV_TYPE))) continue;
							 if(lv.getNumParam4_key((byte)gb.party.getParam(idx, Player.LV_TYPE), gb.party.getParam(idx, Player.LV) + 1, 1, 0)[0] 
									  <= gb.party.getParam(idx, Player.EX)) {
								 lvup[idx] = true;
							 }
						 }
						 int mny = (gb.emy.getMoney()*gb.money_acc)/100;
						 sd.p_money = Utils.addVal(sd.p_money,  mny,9999999);
						 Utils.outprintln("sd.bullet:"+sd.bullet);
						 sd.bullet = Utils.addVal(sd.bullet, gb.emy.getbullet(), 9999999);
						 Utils.outprintln("sd.bullet ok:"+sd.bullet);
						 // Each dropped item is offered to the bag, and the flag records whether
						 // it fit.
						 for(int i = 0; i < trophy.length; i++) {
							 if(trophy[i] > 0) {
								 trophy_flag[i] = sd.addItem(trophy[i]);
							 }
						 }
						 // A won deep encounter writes 3 into the current map cell.
						 if(sd.deep_enc == 2) {
							 sd.map_fill[sd.f_map_no] = 3;
						 }
					 }
					 break;
				 case MN_LVUP0:
					 if((P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) && wait < 10) {
						 wait = 0;
					 }
					 // After a level-up screen, that member's weapon level-up comes next.
					 // Otherwise the scan moves on to later members, and after the last one the
					 // battle closes.
					 if(wait <= 0) {
						 if(w_lvup[lv_up_no]) {
							 wait = 30;
							 changeMode(MN_W_LVUP1, true, 2);
							 break;
						 }
						 for(lv_up_no++; lv_up_no < gb.party.countBTMember(); lv_up_no ++) {
							 if(lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(MN_LVUP0, true, 2);
								 break;
							 }
							 if(w_lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(MN_W_LVUP1, true, 2);
								 break;
							 }
						 }
						 if(lv_up_no >= gb.party.countBTMember()) {
							 changeMode(MN_SHUTDOWN, true, -1);
						 }
					 }
					 break;
				 case MN_W_LVUP1:
					 if((P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) && wait < 10) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 for(lv_up_no++; lv_up_no < gb.party.countBTMember(); lv_up_no ++) {
							 if(lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(MN_LVUP0, true, 2);
								 break;
							 }
							 if(w_lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(MN_W_LVUP1, true, 2);
								 break;
							 }
						 }
						 if(lv_up_no >= gb.party.countBTMember()) {
							 changeMode(MN_SHUTDOWN, true, -1);
						 }
					 }
					 break;
				 case MN_SHUTDOWN:
					 // Starts the fade once. MN_SHUTDOWN2 falls to the default case, so the frames
					 // idle until next() takes over.
					 sceneJump = true;
					 gb.fd.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
					 gb.fd.set(2, 1, 1);
					 changeMode(MN_SHUTDOWN2, true, -1);
					 break;
				 case MN_EQUIP_SELECT:
					 // Equipping keeps the turn: speeds are recomputed and the command menu
					 // returns with its cursor kept.
					 if(wait <= 0) {
						 procAtGage();
						 changeMode(MN_P_TURN, false, -1);
					 }
					 break;
				 case MN_E_STUP:
					 if(wait <= 0) {
						 procAtGage();
						 changeMode(MN_INIT, true, -1);
					 }
					 break;
				 case MN_ITEM_P_SELECT:
					 // sel_wtype 10 moves among members and 1 among enemies; any other value keeps
					 // select where it is.
					 if(sel_wtype == 10) {
						 BattleSelect(3, false, keySt);
					 }
					 else if(sel_wtype == 1) {
						 BattleSelect(1, false, keySt);
					 }
					 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
						 changeMode(MN_ITEM, true, 3);
						 break;
					 }
					 if(!P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) && !gb.isgotouch()) {
						 break;
					 }
					 // Confirming uses the item after a 20-frame message.
					 changeMode(MN_ITEM_SELECT, true, 2);
					 mst.getNumParam(select_cur);
					 wait = 20;
					 break;
				 case MN_P_ATK_SKILL_SELECT: {
					 if(sel_wtype != 20) {
						 if(sel_wtype == 11) {
							 BattleSelect(4, false, keySt);
						 }
						 else if(sel_wtype == 10) {
							 BattleSelect(3, false, keySt);
						 }
						 else if(sel_wtype > -1) {
							 BattleSelect(1, false, keySt);
						 }
					 }
					 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
						 changeMode(MN_MAGIC, false, 3);
						 break;
					 }
					 if(!P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) && !gb.isgotouch()) {
						 break;
					 }
					 // MP is paid when the target is confirmed, before the cut-in.
					 int shouhi = mst.getNumParam(skill)[7];
					 gb.party.addParam(p_no, Player.P_MP, -shouhi);
					 changeMode(MN_P_ATK_SKILL, false, 2);
					 break;
				 }
				 case MN_P_RELOAD: {
					 // The reload completes when the message wait ends or on confirm, and wait -1
					 // keeps it from running again.
					 if(wait != 0 && !P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) && !gb.isgotouch()) {break;}
					 wait = -1;
					 reload_flag[p_no] = 2;
					 // The magazine fills from stock. With a 30-round magazine and 12 in stock it
					 // holds 12 and the stock drops to 0; with 50 in stock it holds 30 and 20
					 // remain.
					 if(sd.bullet - gb.party.getWeapon(p_no, 0).getParam(Weapon.W_MAX_MAG) < 0) {
						 gb.party.getWeapon(p_no, 0).setParam(Weapon.W_MAG, sd.bullet);
						 sd.bullet = 0;
					 }
					 else {
						 gb.party.getWeapon(p_no, 0).setParam(Weapon.W_MAG, gb.party.getWeapon(p_no, 0).getParam(Weapon.W_MAX_MAG));
						 sd.bullet -= gb.party.getWeapon(p_no, 0).getParam(Weapon.W_MAX_MAG);
					 }
					 // MN_INIT takes the usual 100 first. The reload then costs the weapon's
					 // W_RELOAD, less param[4] of the lv row for its weapon level.
					 changeMode(MN_INIT, true, 2);
					 at_gage[p_no] -= gb.party.getWeapon(p_no, 0).getParam(Weapon.W_RELOAD);
					 short[] param = lv.getNumParam_key((byte)5, gb.party.getWlv(p_no), 1, 0);
					 at_gage[p_no] += param[4];
					 cw.playSE(4);
					 break;
				 }
					 
				 case MN_P_WCHANG:
					 // The swap ends the turn, and the new weapon's magazine decides the reload
					 // flag.
					 if(wait != 0 && !(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch())) {break;}
					 wait = -1;
					 if(gb.party.getWeapon(p_no,1).getParam(Weapon.W_ID)> 0) {
						 gb.party.setWeaponSwap(p_no, p_no, 0, 1);
					 }
					 
						if(gb.party.getWeapon(p_no,0).getParam(Weapon.W_MAG) > 0) {
							reload_flag[p_no] = 0;
						}
						else {
							reload_flag[p_no] = 1;
						}
						changeMode(MN_INIT, true, -1);
						at_gage[p_no] += 50;
					 break;
				 case MN_P_ST_END:
				 case MN_E_ST_END:
					 // Ends only when wait is exactly 0, then sets it to -1 so this runs once.
					 if(wait == 0) {
						 wait = -1;
						 changeMode(MN_INIT, true, -1);
					 }
					 break;
				 case MN_F_MSG:
					 if(wait != 0 && !(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)||gb.isgotouch())) {break;}
					 wait = 0;
					 changeMode(MN_INIT, true, 2);
					 break;
				 case MN_ITEM: {
					 boolean key_on = false;
					 if(key == P_CrWrapper.KEY_UP || key == P_CrWrapper.KEY_DOWN) {
						 key_on = true;
					 }
					 // The second soft key returns to the commands with the cursor kept.
					 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
						 changeMode(MN_P_TURN, false, 3);
					 }
					 else if(!P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)) {
						 // Left and right jump through the list.
						 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_LEFT)) {
							 gb.getMd().jumpCur(-1);
							 key_on = true;
						 }
						 else if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_RIGHT)) {
							 gb.getMd().jumpCur(1);
							 key_on = true;
						 }
						 else if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) {
							 select_cur = sd.item.getID(gb.getMd().getCur());
							 item_cur = (short)gb.getMd().getCur();
							 short[] param = mst.getNumParam(select_cur);
							 // Only consumable items this member can use go on. Equipment, whose
							 // id divided by 1000 is 5 or more, is put on at once. Other items ask
							 // for a target according to param[8].
							 if(gb.isShoumou(select_cur) && gb.isUse(select_cur, 1, param, 0, p_no)) {
								 if(select_cur / 1000 >= 5) {
									 int eq_no = gb.getEqNo(select_cur);
									 int no = sd.item.search(select_cur);
									 int eq_id = gb.party.getEqID(p_no, eq_no);
									 // The swap is allowed when the old piece can go back to the
									 // bag: nothing is worn, the worn id is already held, there
									 // are fewer than 99 entries, or the new piece is the last of
									 // its stack.
									 if(eq_id <= 0 || sd.item.search(eq_id) != -1 || sd.item.count() < 99
											 || sd.item.getNum(no) <= 1) {
										 gb.party.equip_on(p_no, select_cur);
										 gb.setacc(p_no);
										 changeMode(MN_EQUIP_SELECT, true, 2);
										 wait = 20;
									 }
								 }
								 else {
									 sel_wtype = param[8];
									 switch(sel_wtype) {
									 case -1:
										 select = -1;
										 break;
									 case 0:
										 select = 0;
										 BattleSelect(0, true, keySt);
										 break;
									 case 1:
										 select = 0;
										 BattleSelect(1, true, keySt);
										 break;
									 case 10:
										 select = p_no;
										 break;
									 default:
										 select = 0;
										 BattleSelect(3, true, keySt);
										 break;
									 }
									 changeMode(MN_ITEM_P_SELECT, true, 2);
								 }
							 }
						 }
					 }
					 // After a cursor move the first soft-key label follows the item now selected.
					 if(key_on) {
						 int no = gb.getMd().getCur();
						 if(sd.item.getID(no) / 1000 == 5) {
							 P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1, "\uff7d\uff77\uff99");
							 break;
						 }
						 P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1, "");
					 }
					 break;
				 }
				 case MN_MAGIC: {
					 // The second soft key returns to the commands.
					 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2)) {
						 changeMode(MN_P_TURN, false, 3);
						 break;
					 }
					 if(!P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) && !gb.isgotouch()) {
						 break;
					 }
					 skill = sd.magic.getNumParam_no(gb.getMd().getCur())[0];
					 short[] param = mst.getNumParam(skill);
					 int shouhi = param[7];
					 // A skill needs status 7 clear, enough MP and gb.isUse. param[4] gives the
					 // target kind: 11 a member with 0 HP, 10 and 20 one member, negative values
					 // the whole side, others one enemy.
					 if(gb.p_st[p_no][7] == 0 && gb.party.getParam(p_no, Player.P_MP) - shouhi >= 0
							 && gb.isUse(skill, 1, param, 0, p_no)) {
						 sel_wtype = param[4];
						 if(sel_wtype == 11) {
							 select = 0;
							 BattleSelect(4, true, keySt);
						 }
						 else if(sel_wtype != 10 && sel_wtype != 20) {
							 if(sel_wtype > -1) {
								 select = 0;
								 BattleSelect(1, true, keySt);
							 }
							 else {
								 select = -1;
							 }
						 }
						 else {
							 select = 0;
							 BattleSelect(3, true, keySt);
						 }
						 changeMode(MN_P_ATK_SKILL_SELECT, false, 2);
					 }
					 break;
				 }
				 case MN_REPORT:
					 // After the wait, the first member with a level-up or weapon level-up is
					 // shown; if there is none, the battle closes.
					 if((P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) && wait < 10) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 for(lv_up_no = 0; lv_up_no < gb.party.countBTMember(); lv_up_no ++) {
							 if(lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(MN_LVUP0, true, 2);
								 break;
							 }
							 if(w_lvup[lv_up_no])    {
								 wait = 30;
								 changeMode(MN_W_LVUP1, true, 2);
								 break;
							 }
						 }
						 if(lv_up_no == gb.party.countBTMember()) {
							 changeMode(MN_SHUTDOWN, true, -1);
						 }
					 }
					 break;
				 case MN_SKILL_LVUP2:
					 if(!P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) && !gb.isgotouch()) {
						 break;
					 }
					 changeMode(MN_W_LVUP_CHK, true, -1);
					 break;
				 case MN_P_SELECT: {
					 BattleSelect(1, false, keySt);
					 // Backing out is blocked while choken is set.
					 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT2) && !choken) {
						 changeMode(MN_P_TURN, true, 3);
						 break;
					 }
					 if(!P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) && !gb.isgotouch()) {
						 procShortCutAtk();
						 break;
					 }
					 // Confirmed attack: rounds and skill gauge are used by weapon type, much as
					 // in auto play.
					 atk_cnt = 0;
					 gb.emy.initbut();
					 boolean kari = gb.party.addWlv(p_no, lv);
					 if(!w_lvup[p_no]) {
						 w_lvup[p_no] = kari;
					 }
					 Weapon w = gb.party.getWeapon(p_no, 0);
					 no_shot = 0;
					 if(sd.bullet <= 0 && gb.party.getWeapon(p_no, 0).getParam(Weapon.W_MAG) <= 0) {
						 gb.emy.but_hit_num[select] = 1;
						 no_shot = 1;
					 }
					 else {
						 switch(gb.party.getWeapon_type(p_no, 0)) {
						 case 0:
							 gb.emy.but_hit_num[select] = 1;
							 gb.party.getWeapon(p_no, 0).addParam(Weapon.W_MAG, -1);
							 atk_bul = 1;
							 gb.party.getWeapon(p_no, 0).addParam(Weapon.W_SKILL_GAGE, 15);
							 break;
						 case 1:
							 for(int idx = 0; idx < 3; idx++) {
								 gb.emy.but_hit_num[idx] = 1;
							 }
							 gb.party.getWeapon(p_no, 0).addParam(Weapon.W_MAG, -1);
							 gb.party.getWeapon(p_no, 0).addParam(Weapon.W_SKILL_GAGE, 8);
							 atk_bul = 1;
							 dmg_type = 1;
							 break;
						 case 2:
							 if(w.getParam(Weapon.W_MAG) < 5) {
								 gb.emy.but_hit_num[select] = (byte)w.getParam(Weapon.W_MAG);
								 gb.party.getWeapon(p_no, 0).addParam(Weapon.W_MAG, -w.getParam(Weapon.W_MAG));
								 atk_bul = gb.emy.but_hit_num[select];
							 }
							 else {
								 gb.emy.but_hit_num[select] = 5;
								 gb.party.getWeapon(p_no, 0).addParam(Weapon.W_MAG, -5);
								 atk_bul = 5;
							 }
							 gb.party.getWeapon(p_no, 0).addParam(Weapon.W_SKILL_GAGE, 5);
							 break;
						 case 3:
							 dmg_type = 2;
							 gb.emy.but_hit_num[select] = 1;
							 gb.party.getWeapon(p_no, 0).addParam(Weapon.W_SKILL_GAGE, 5);
							 break;
						 default:
							 break;
						 }
						 if(w.getParam(Weapon.W_MAG) <= 0) {
							 reload_flag[p_no] = 1;
						 }
					 }
					 changeMode(MN_P_ATK, true, 2);
					 break;
				 }
				 case MN_P_MISS:
					 if(wait == 0) {
						 wait = -1;
						 changeMode(MN_INIT, true, -1);
					 }
					 break;
				 case MN_TUTORIAL:
					 // Confirm turns the page. A missing image ends the set, returns to the
					 // command menu and moves on to the next set; a set with no first image ends
					 // the tutorial.
					 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT)) {
						 tuto_no++;
						 himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
						 t_ok_flag = 0;
						 if(himg == null) {
							 t_ok_flag = -1;
							 tuto_no=0;
							 changeMode(MN_P_TURN, true, 2);
							 tu_no++;
							 himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
							 if(himg == null) {
								 tu_no = -1;
							 }
						 }
						 
					 }
					 else if(gb.go_touch_ex == 11) {
						 
						 if(tuto_no > 0) {
							 gb.go_touch_ex = -1;
							 tuto_no--; himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
						 }
					 }
					 else if(gb.go_touch_ex == 12) {
						 tuto_no++;
						 gb.go_touch_ex = -1;
						 himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
						 if(himg == null) {
							 t_ok_flag = -1;
							 tuto_no=0;
							 changeMode(MN_P_TURN, true, 2);
							 tu_no++;
							 himg = P_CrWrapper.getImage("t"+tu_no+"_"+tuto_no);
							 if(himg == null) {
								 tu_no = -1;
							 }
						 }
					 }
					 break;
				 case MN_DEF:
					 // Defending sets the gauge to 30 after the pause.
					 if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_SELECT) || gb.isgotouch()) {
						 wait = 0;
					 }
					 if(wait <= 0) {
						 procAtGage();
						 at_gage[p_no] = 30;
						 changeMode(MN_INIT, true, -1);
					 }
					 break;
				 case MN_P_SNIPING:
					 // The intro runs while wait counts down to -1.
					 if(wait >= 0) {wait--;break;}
					
					// All-enemies specials skip aiming: every enemy slot gets a shot and the skill
					// gauge empties.
					if(ex_param[1] == 1) {
						for(int idx = 0 ; idx < 3; idx++) {
							gb.emy.but_hit_num[idx] = 1;
							atk_bul++;
						}
						sel_wtype = -1;
						gb.party.getWeapon(p_no, 0).setParam(Weapon.W_SKILL_GAGE, 0);
						// A whole-party action leaves select at -1; mode 122 reads an enemy.
						if(select == -1) {
							BattleSelect(1, true, -1);
						}
						changeMode(MN_P_EX_ATK, true, 2);
						break;
					}
					s.proc(keySt);
					// A touch inside the canvas moves the sight, and only a new press arms a shot.
					if(P_Canv.isTouch()) {
						if(Global.isCanvin((int)P_Canv.getTouchX(),(int)P_Canv.getTouchY())) {
							s.px = (int)P_Canv.getTouchX();
							s.py = (int)P_Canv.getTouchY();
							if (touch == 0) {
								touch = 1;
							}
						}
					}
					else {
						touch = 0;
					}
					if(touch == 1) {
						touch = 2;
						Weapon w = gb.party.getWeapon(p_no, 0);
						atk_cnt = 0;
						int cur = 0;
						int kari2 = -1;
						// stop at the first living enemy hit by the sight
						for(int idx = 0; idx < 3; idx++) {
							if(gb.emy.isDead(idx)) {
								continue;
							}
							int kari = s.isexhitAndr(gb.emy.getemy(idx));
							if(gb.isTouch(s.px, s.py, gb.emy.getSrcX(idx, false), gb.emy.getSrcY(idx, false), gb.emy.getimgW(idx), gb.emy.getimgH(idx)) && kari2 == -1) {
								kari2 = idx;
							}
							
							if(kari<=cur) {continue;}
							cur = kari;
							if(cur>=1) {
								if(select == -1){
									select = (byte)idx;
								}
								if(ex_param[0] == -1) {
									ex_param[0] = (byte)idx;
								}
							}
							break;
						}
						shot: {
							Utils.outprintln("cur:"+cur);
							// A cur of 1 counts as a weak-point hit: atk_bul grows by one, one
							// shot is used up, and the weak-point animation starts.
							if(cur == 1) {
								atk_bul++;
								ex_atk--;
								gb.emy.weak_ani_count = 10;
								gb.emy.but_hit_cl_num[select][0] = 1;
								cw.playSE(4);
							}
							// Hitting any enemy other than the first ends the chain.
							if(select != ex_param[0]) {
								ex_atk = 0;
							}
							if(select == -1) {
								select = (byte)kari2;
							}
							// Aiming goes on while shots and rounds remain and the last touch hit
							// something. Otherwise the chain resolves: the target is marked, the
							// gauge empties, and MN_P_EX_ATK plays if any shot is marked, or else
							// a miss shows.
							if(ex_atk != 0 && w.getParam(Weapon.W_MAG) > 0 && cur != 0) {
								break shot;
							}
							if(select == -1) {
								select = 0;
								BattleSelect(1, true, -1);
							}
							gb.emy.but_hit_num[select] = 1;
							gb.party.getWeapon(p_no, 0).setParam(Weapon.W_SKILL_GAGE, 0);
							ex_atk = 0;
							if(w.getParam(Weapon.W_MAG) <= 0) {
								reload_flag[p_no] = 1;
							}
							skill_time = 0;
							if(gb.emy.isbutnum()) {
								changeMode(MN_P_EX_ATK, true, -1);
							}
							else {
								changeMode(MN_P_MISS, true, -1);
								wait = 20;
							}
						}
					}
					// Running out of aiming time resolves the chain in the same way.
					if(skill_time > 0) {
						skill_time--;
						if(skill_time == 0) {
							Weapon w = gb.party.getWeapon(p_no, 0);
							if(select == -1) {
								select = 0;
								BattleSelect(1, true, -1);
							}
							gb.emy.but_hit_num[select] = 1;
							gb.party.getWeapon(p_no, 0).setParam(Weapon.W_SKILL_GAGE, 0);
							ex_atk = 0;
							if(w.getParam(Weapon.W_MAG) <= 0) {
								reload_flag[p_no] = 1;
							}
							if(gb.emy.isbutnum()) {
								changeMode(MN_P_EX_ATK, true, -1);
							}
							else {
								changeMode(MN_P_MISS, true, -1);
								wait = 20;
							}
						}
					}
					 break;
				 case MN_P_EX_ATK:
					 atk_cnt ++;
					 // Every 4 frames one weak-point hit plays; after getWeakcount(select) - 1
					 // steps the damage is applied.
					 if(atk_cnt >= 4) {
						 atk_cnt = 0;
						 if(ex_param[2] == -1) {
							 batef.setEfdeta(EfManager.EF_DMG);
						 }
						 else {
							 cw.playSE(5);
						 }
						 ex_param[2]++;
						 Utils.outprintln("ex_param[2]:"+ex_param[2]);
						 if(ex_param[2] >= gb.emy.getWeakcount(select) - 1) {
						 counter_type = -1;
						 
						 if(konran_flag) {
							 konran_flag = false;
							 batef.setEfdeta(EfManager.EF_DMG);
							 changeMode(MN_E_ATK_DMG, true, -1);
							 break;
						 }
						
						 batef.setEfdeta(EfManager.EF_DMG);
						 changeMode(MN_P_ATK_DMG,true,-1);
						 gb.emy.procDmg();
						 }
					 }
					 break;
				 default:
					 break;
				 }
				// The same auto toggle for the enemy-turn modes, checked after the case so that it
				// works in any of them.
				if( gb.getMd().mode>=MN_E_TURN && gb.getMd().mode<=MN_E_ATK_DEAD &&  P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT1)){
					auto = !auto;
					if(!choken){
						if(auto){P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1, "解除");}
						else{P_CrWrapper.setSoftLabel(P_CrWrapper.KEY_SOFT1, "AUTO");}
					}
				}
				 if(wait > 0) wait--;
			}
		}catch(Exception e) {e.printStackTrace();Utils.outprintln("mode:"+gb.getMd().mode);}
		}
	}

	// /////////////////////////////////////////////////////////////
	/**
	 * ステータス異常判定 HIT率
	 * */
	private byte setBadhit(int p_no, byte bad_hit, int st_no) {
		// Each resistance entry of the member whose [1] equals st_no, or is -10, subtracts its
		// [0]. A chance of 60 with entries {20, 0} and {10, -10} for status 0 gives 30.
		short[][] bad_res = gb.party.getresst(p_no);


		for (int p = 0; p < bad_res.length; p++) {
			if (bad_res[p][1] == st_no || bad_res[p][1] == -10) {
				bad_hit -= bad_res[p][0];
			}
		}
		return bad_hit;
	}

	/**
	 * Paints the battle each frame in layers, so later ones cover earlier ones: background,
	 * enemies, wall, the special attack's screens, hit effects, cut-ins, the turn list, member
	 * panels and mode messages.
	 */
	@Override
	void draw(Graphics g) {


		int mn_id;
		mn_id = gb.getMd().mode;

		final int wcolor = P_CrWrapper.getColorOfRGB(255, 255, 255);
		boolean flash = false;

		if (gb.dbg_bt_skip == 1 || gb.pause) {
			return;
		}

		try {

			if (mn_id == MN_GAMEOVER) {// リザルトはプレイヤーが戦闘不能の場合
				g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
				g.fillRect(0, 0, 240, 240);
				P_CrWrapper.drawString(g, "ＧＡＭＥ ＯＶＥＲ", 66, 126, wcolor);
			} else {
				// 背景描画
				if ((mn_id != MN_P_ATK_SKILL2 && mn_id != MN_P_ATK_DMG) || skill_eff != SKILL_EFF_JAKUTEN) {
					drawBg(g);
				}else{
					g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
					g.fillRect(0, 0, 240, 240);
					if((atk_cnt%4)>2){
						flash = true;
					}
				}

				// （ブロウアタック）画面点滅の場合
				if ((mn_id == MN_P_TURN || (mn_id >= MN_E_TURN && mn_id <= MN_E_ATK_DEAD)) && mn_id == MN_E_TURN && wait >= 8
						&& wait <= 9) {
					flash = true;
				}

				// i cycles from 0 to 3 every 12 ticks.
				int i = (Global.tick % 12) / 3;
				{

					int dir_tmp = p_atk_dir;

					int e_atk_eff = -1;
					switch (gb.getMd().mode) {
					case MN_E_ATK:
						if (e_skill) {
							e_atk_eff = 0;
							break;
						}
						// From frame 9 of a normal enemy attack e_atk_eff counts up to 3; a skill
						// uses 0.
						if (atk_cnt >= 9) {
							e_atk_eff = atk_cnt - 9;
							if (e_atk_eff > 3) {
								e_atk_eff = 3;
							}
						}
						break;
					case MN_E_ATK_DMG:
						if (p_dmg_type[ani_no] >= -1 && p_dmg_type[ani_no] != P_DMG_KAIFUKU
								&& atk_dmg_cnt < 4) {
							if (atk_dmg_cnt % 2 != 0) {
							}
						}


						
                        break;


					default:
						break;
					}

					if (mn_id == MN_P_ATK_SKILL) {
						drawCutIn(g, mn_id);
					}
					if (mn_id == MN_E_ATK_DMG && batef.drawflag != -1) {
						if (p_dmg_type[ani_no] == P_DMG_MISS) {
							if (batef.maxcount > atk_dmg_cnt) {

								if (atk_dmg_cnt % 2 == 0) {
									
								}
							}

						}
						
					}
					if (mn_id == MN_E_ATK && p_atk_dir != ATK_DIR_NONE
							|| mn_id == MN_E_ATK_DMG
							&& counter_type == 1
							|| mn_id == MN_P_ATK
							|| mn_id == MN_P_ATK_SKILL2
							|| ((Global.tick % 10) / 5) != 0) {
						
					}
					
					gb.emy.drawUp(g, -1,false);
					if (Global.debug) {
						
					}
					if (flash) {
						gb.emy.drawUp(g, emy_no,flash);
					}
					if (mn_id == MN_P_ATK_DMG && ex_talk < 2) {
						if (sel_wtype == -1) {
							gb.emy.drawUpDmg(g, sel_wtype, atk_dmg_cnt);
						} else {
							gb.emy.drawUpDmg(g, select, atk_dmg_cnt);
						}
					}
					// バレットスロット選択　描画
					if (mn_id == MN_P_SELECT) {
						if (sel_wtype == -1) {
							gb.emy.drawUpSel(g, sel_wtype, Global.tick);
						} else {
							gb.emy.drawUpSel(g, select, Global.tick);
						}
					}

					gb.emy.drawparts(g, emy_no,flash);

					drawwall(g);
					if (mn_id == MN_P_SNIPING) {
						// While aiming, the weak points and the time bar are shown; 100 frames
						// left draw 200 pixels.
						if (wait == -1) {
							if (ex_param[1] == 0) {
								gb.emy.drawweak(g, select, img_s, imgNum);
								int mt = skill_time*200/100;
								g.setColor(P_CrWrapper.getColorOfRGB(0xff, 0x15, 0xf3));
								g.fillRect(0, 2, mt, 10);
							}
						} else {

							// 枠
							for (int si = 0; si < 6; si++) {
								P_CrWrapper.drawImage(g, imgGUI[6], 0 + 40 * si, 40);
							}

							// Intro: the portrait slides from x -80 to 80 as wait falls. A wait of
							// 20 gives -80, 10 gives 20, and 5 or less stays at 80.
							int cnt = -80;

							cnt += (10 - (wait / 2)) * 20;

							if (cnt > 80) {
								cnt = 80;
							}
							//キャラクター
							P_CrWrapper.drawImage(g, gb.imgBustUp[p_no], cnt, 40, 0,19, 80, 36);
							int[] pos = wnd.draw(g, 51);
							if (ex_param[1] == 0) {
								wnd.drawStringCenter(g, new StringBuilder().append(ex_atk).append("連撃").toString(),pos[1]+wnd.conf[0],
										wcolor);
							}else{
								wnd.drawStringCenter(g, "全体攻撃",pos[1]+wnd.conf[0],
										wcolor);
							}
						}
					}
					if(mn_id == MN_P_MISS){
						// The miss mark rises from the sight as wait runs down.
						P_CrWrapper.drawImage(g, imgNum[3], s.px - 18, s.py - 5 + (10 - (wait / 2)));
					}


					// ヒット効果

					if ((mn_id == MN_P_ATK)) {
						batef.drawimg(g, atk_cnt, gb.emy);
						
					}
                    if (mn_id == MN_P_EX_ATK) {
                        if (ex_talk != 0) {
                            if (ex_param[2] > -1) {
                                gb.emy.drawExatk(g, imgAtk, atk_cnt, ex_param[2], select);
                            } else {
                                batef.drawimg(g, atk_cnt, gb.emy);
                            }
                        }
					}

                    if (MN_P_ATK_SKILL2 == mn_id) {
                        // ヒット効果
						switch (skill_eff) {
                			case SKILL_EFF_HEAL:
                			case SKILL_EFF_HEAL_MP:
                				break;
              				default:
								batef.drawimg(g, atk_cnt, gb.emy);
								break;
                    	}
                    }


					if (mn_id == MN_DEF) {
						P_CrWrapper.drawString(g, "防御", 100, wnd.draw(g, 50)[1]+15, P_CrWrapper.getColorOfRGB(0xff,0xff,0xff));
					}

					if (e_atk_eff > -1) {
						i = gb.emy.getAdDir(emy_no);
					}
					if (mn_id >= MN_E_TURN && mn_id <= MN_E_ATK_DEAD) {
						i = gb.emy.getAdDir(emy_no);
					}
					// カットイン
					drawCutIn(g, mn_id);
					

					P_CrWrapper.drawImage(g, imgGUI[1],0,197);
					drawATList(g);
					drawMenu(g);
					if (mn_id == MN_P_SELECT) {
						drawsel(g);
					}
					if (mn_id == MN_P_ATK_SKILL_SELECT) {
						drawsel(g);
					}
					if (mn_id == MN_ITEM_P_SELECT) {
						drawsel(g);
					}
					// Enemy action effects: buffs and self-heals play on the enemy, whole-party
					// attacks on every panel, and single attacks on the target's panel when it was
					// hit or took a status.
					if (mn_id == MN_E_ATK) {
						if (select == -1) {
							if (skill_eff == SKILL_EFF_ATKHOJO || skill_eff==SKILL_EFF_EHEAL) {
								batef.drawimg(g, atk_cnt, gb.emy);
							}else{
								for (int i1 = 0; i1 < pos.length; i1++) {
									int p_dx = pos[i1][0];
									int p_dy = pos[i1][1];
									batef.drawimg(g, atk_cnt, p_dx, p_dy, P_IMG_W, P_IMG_H);
								}
							}
						} else {
							if (ani_no > -1 && ani_no < gb.party.countBTMember()
									&& (p_dmg_type[ani_no] == P_DMG_NORMAL || p_dmg_type[ani_no] == P_DMG_NODISP||skill_eff==SKILL_EFF_ATKHOJO||skill_eff==SKILL_EFF_EHEAL)) {
								if (skill_eff==SKILL_EFF_ATKHOJO||skill_eff==SKILL_EFF_EHEAL){
									batef.drawimg(g, atk_cnt, gb.emy);
								}else{
									int p_dx = pos[ani_no][0];
									int p_dy = pos[ani_no][1];
									batef.drawimg(g, atk_cnt, p_dx, p_dy, P_IMG_W, P_IMG_H);
								}
							}
						}
					}
					if (mn_id == MN_P_ATK_SKILL2 && (skill_eff == SKILL_EFF_HEAL || skill_eff == SKILL_EFF_HEAL_MP||skill_eff==SKILL_EFF_ATKHOJO)) {
						int p_dx = pos[ani_no][0];
						int p_dy = pos[ani_no][1];
						System.out.println("MN_P_ATK_SKILL2::atk_cnt:"
								+ atk_cnt);
						batef.drawimg(g, atk_cnt, p_dx, p_dy, P_IMG_W, P_IMG_H);
					}

				}
			}
		} catch (Exception e) {
			Utils.outprintln("Battle::err_no=" + err_no + "/" + e.toString());
			Utils.outprintln("Battle::err_no=" + gb.getMd().mode);

			e.printStackTrace();
		}
	}


	// ////////////////////////////////////////////

	// ///////////////////////////////////////////////////////
	// 背景描画
	private void drawBg(Graphics g) {
		
		P_CrWrapper.drawImage(g, gb.imgBG[0],0,0);
		int h = gb.imgBG[0].getHeight();
		P_CrWrapper.drawImage(g, gb.imgBG[1],0,h);
		
		// The right half repeats both images at x=120, mirrored. The mode goes back to FLIP_NONE
		// so later images are drawn unflipped.
		cw.setFlipMode(g, P_CrWrapper.FLIP_HORIZONTAL);
		P_CrWrapper.drawImage(g, gb.imgBG[0],120,0);
		P_CrWrapper.drawImage(g, gb.imgBG[1],120,h);
		
		cw.setFlipMode(g, P_CrWrapper.FLIP_NONE);
	}
	
	/**
	 * Shows one status icon per member at a time, cycling every 10 ticks. Codes 10 to 12 mean a
	 * raised stat 0 to 2, 13 to 15 a lowered one, and 0 to 12 a status. A code picks the 14-pixel
	 * cell at column code % 10 and row code / 10, so 13 is column 3, row 1.
	 */
	private void drawSt(Graphics g, int no) {
		int dx, dy, c;
		c = 0;

		// At most 3 + 13 = 16 codes fit, so the 18-slot array always ends in -1 and the cycling
		// index goes back to 0 before it can run past the end.
		byte[] p_st = new byte[18];

		int i;
		for (i = 0; i < p_st.length; i++) {
			p_st[i] = -1;
		}

		// ステータス異常表示

		if (gb.party.getParam(no, Player.P_HP) != 0) {

			// テンション表示//////////////////////////////////

			for (i = 0; i < 3; i++) {
				if (gb.p_st_ud[no][i][0] > 100) {
					p_st[c] = (byte) (i + 10);
					c++;
				} else if (gb.p_st_ud[no][i][0] < 100) {
					p_st[c] = (byte) (i + 3 + 10);
					c++;
				}
			}
			for (i = 0; i < 13; i++) {
				if (gb.p_st[no][i] != 0) {
					p_st[c] = (byte) i;
					c++;
				}
			}
		}

		if (p_st[p_stcount[no]] != -1) {
			dx = p_st[p_stcount[no]] % 10;
			dy = p_st[p_stcount[no]] / 10;
			P_CrWrapper.drawImage(g, imgGUI[3], pos[no][0]+2, pos[no][1]+20, dx*14, dy*14,14,14);
		}

		if ((Global.tick % 10) == 0) {
			p_stcount[no]++;

			if (p_st[p_stcount[no]] == -1) {
				p_stcount[no] = 0;
			}
		}
	}

	// ///////////////////////////////////////////////////////

	/** プレイヤー描画 */
	void drawPlayer(Graphics g, int p_no, int addx, int addy) {
		// プレイヤー描画
		int color = P_CrWrapper.getColorOfRGB(255, 255, 255);

		// 選択状態//////////////////////////////////
		if (p_no == t_pl) {
			// The member whose turn it is gets the highlighted window style, which is reset right
			// after.
			wnd.m_wtype = 1;
		}
		wnd.draw(g, 68, pos[p_no][0] + addx, addy);
		wnd.m_wtype = 0;

		// 名前ＨＰ/MP//////////////////////////////////
		P_CrWrapper.drawString(g, "" + gb.party.getMemberName(p_no), pos[p_no][0] + 19 + addx, pos[p_no][1] + 16 + addy,
				color);
		P_CrWrapper.drawString(g, "HP:" + gb.party.getParam(p_no, Player.P_HP), pos[p_no][0] + 19 + addx, pos[p_no][1] + 30
				+ addy, color);
		if (gb.party.getParam(p_no, Player.P_MAX_MP) > 0) {
			P_CrWrapper.drawString(g, "MP:" + gb.party.getParam(p_no, Player.P_MP), pos[p_no][0] + 19 + addx, pos[p_no][1]
					+ 43 + addy, color);
		}
		drawSt(g, p_no);
		// 現弾数//////////////////////////////////
		drawbul(g, p_no);
	}

	/**
	 * Weapon type 3 shows an infinity sign. Other types show one pip per round, 14 to a row, each
	 * row 3 pixels higher, so 30 rounds make rows of 14, 14 and 2. The acting member's unresolved
	 * rounds are included.
	 */
	void drawbul(Graphics g, int no) {

		int loop = gb.party.getWeapon(no, 0).getParam(Weapon.W_MAG);
		if (gb.party.getWeapon_type(no, 0) == 3) {
			P_CrWrapper.drawString(g, "∞", pos[no][0] + 19, pos[no][1] + 56, P_CrWrapper.getColorOfRGB(0xff,0xff,0xff));
		} else {
			if (p_no == no) {
				loop += atk_bul;
			}
			for (int i = 0; i < loop; i++) {

				P_CrWrapper.drawImage(g, imgGUI[7], pos[no][0] + (i % 14) * 3 + 19,
						pos[no][1] + 49 - (i / 14) * 3);

			}
		}
	}

	/** 選択状態を描画 */
	void drawsel(Graphics g) {

		// -10 marks every member and -1 every enemy in the normal state. 10, 11 and 20 mark the
		// selected member, and anything else the selected enemy; the arrow bobs with the tick.
		switch (sel_wtype) {

		case -10:
			for (int i = 0; i < gb.party.countBTMember(); i++) {
				P_CrWrapper.drawImage(g, imgGUI[5], pos[i][0] + 8,
						(pos[i][1] - 5 - (Global.tick % 5)), 0, 0, 9, 18);
			}
			break;
		case -1:
			for (int i = 0; i < gb.emy.emy_num; i++) {
				if (gb.emy.getstate(i) != Enemy.STATE_NORMAL) {
					continue;
				}
				P_CrWrapper.drawImage(g, imgGUI[5], gb.emy.getSrcX(i, false)
						+ gb.emy.getimgW(i) / 2 - 5,
						(gb.emy.getSrcY(i, false) - 5 - (Global.tick % 5)), 9,
						0, 9, 18);
			}

			break;
		case 10:
		case 11:
		case 20:
			P_CrWrapper.drawImage(g, imgGUI[5], pos[select][0] + 8,
					(pos[select][1] - 5 - (Global.tick % 5)), 0, 0, 9, 18);
			break;
		default:
			P_CrWrapper.drawImage(g, imgGUI[5], gb.emy.getSrcX(select, false)
					+ gb.emy.getimgW(select) / 2 - 5,
					(gb.emy.getSrcY(select, false) - 5 - (Global.tick % 5)), 9, 0,
					9, 18);
			break;
		}
	}

	/**
	 * Draws the member target arrow over pos[select].
	 */
	void drawitemsel(Graphics g) {
		P_CrWrapper.drawImage(g, imgGUI[5], pos[select][0] + 8,
				(pos[select][1] - 5 - (Global.tick % 5)), 0, 0, 9, 18);
	}



	/**
	 * Turns speeds into gauge rates relative to the fastest combatant. A member's speed is (AGI +
	 * add_param[2] / 2 + 50) at its speed percent, and an enemy's is (data [9] + 50) at its
	 * percent. Rate = speed * 10 / fastest, at least 1, so the fastest gains 10 per MN_INIT pass
	 * and a member at 80 against a fastest of 110 gets 7.
	 */
	void procAtGage() {
		int i;

		/** 最高のSPDにあわせる */
		short hosei_s = 50;

		short[] p_s = new short[gb.party.countBTMember()];
		for (i = 0; i < p_s.length; i++) {
			p_s[i] = (short) ((gb.party.getParam(i, Player.P_AGI)+sd.add_param[2]/2 + hosei_s) * gb.p_st_ud[i][3][0] / 100);
		}

		short max = 0;

		for (i = 0; i < p_s.length; i++) {
			if (max < p_s[i]) {
				max = p_s[i];
			}
		}

		try {
			short e_s;
			// Only enemy slots that exist count toward the fastest.
			for (i = 0; i < 3; i++) {
				if (gb.emy.getstate(i) == Enemy.STATE_NONE) {
					continue;
				}

				e_s = (short) (mst.getNumParam(Global.DB_ENEMY,
						gb.emy.getno(i))[9] + hosei_s);

				if (max < gb.emy.gete_st_ud((byte) i, 3) * e_s / 100) {
					max = (short) (gb.emy.gete_st_ud((byte) i, 3) * e_s / 100);
				}
			}

			for (i = 0; i < at_sp.length; i++) {
				if (i < gb.party.countBTMember()) {
					// Removed members keep their old rate.
					if (at_no[i] == AT_NO_NONE) {
						continue;
					}
					at_sp[i] = (short) (p_s[i] * 10 / max);
				} else {
					// 敵のP.S.D.

					if (gb.emy.getno(i - gb.party.countBTMember()) > -1) {
						e_s = (short) (mst.getNumParam(Global.DB_ENEMY,
								gb.emy.getno(i - gb.party.countBTMember()))[9] + hosei_s);

						e_s = (short) (gb.emy
								.gete_st_ud((byte) (i - gb.party.countBTMember()), 3)
								* e_s / 100);
						at_sp[i] = (short) (e_s * 10 / max);
					}
				}

				// A rate of 0 would never fill the gauge, so it becomes 1.
				if (at_sp[i] == 0) {
					at_sp[i] = (byte) (at_sp[i] + 1);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Draws the message frame and the member panels, shaking the panel of the member taking an
	 * enemy hit. Then it draws the command panel, the text for the layer 0 and layer 1 modes, and
	 * finally the name of the current action.
	 */
	public void drawMenu(Graphics g){
		int wcolor=P_CrWrapper.getColorOfRGB(255, 255, 255);
		int add_dx[] = new int [gb.party.countBTMember()];
		int add_dy[] = new int [gb.party.countBTMember()];
		int cur[]=new int[3];
		int i;
		for(i=0;i<cur.length;i++)
			cur[i]=gb.getMd(i).getCur();
		//メッセージ窓枠
		g.setColor(wcolor);
		wnd.draw(g,49);

		// Shake offsets follow atk_dmg_cnt % 6 while the hit effect is still running.
		if (gb.getMd(0).mode == MN_E_ATK_DMG && p_dmg_type[ani_no] == P_DMG_NORMAL) {
			if (batef.maxcount > atk_dmg_cnt) {
				//震え
				switch (atk_dmg_cnt % 6) {
					case 0:
						add_dx[ani_no] = -3;
						break;
					case 1:
						add_dx[ani_no] = 3;
						break;
					case 2:
						add_dx[ani_no] = -3;
						add_dy[ani_no] = -3;
						break;
					case 3:
						add_dx[ani_no] = 3;
						add_dy[ani_no] = 3;
						break;
					case 4:
						add_dx[ani_no] = 3;
						add_dy[ani_no] = -3;
						break;
					case 5:
						add_dx[ani_no] = -3;
						add_dy[ani_no] = 3;
						break;
				}
			} else {
				add_dx[ani_no] = 0;
			}
		}
		for(i=0;i<gb.party.countBTMember();i++)
			drawPlayer(g, i, add_dx[i], add_dy[i]);

		//コマンド選択
		if (gb.getMd(0).mode == MN_P_TURN && gb.getMd().mode != MN_P_SNIPING) {
			wnd.draw(g, 50);
			P_CrWrapper.drawImage(g, imgGUI[4], 0, wnd.drawstr_pos[1], 0, 0, 240, 20);
			P_CrWrapper.drawImage(g, imgGUI[4], 60, wnd.drawstr_pos[1]+20, 60, 20, 60, 20);
			if (gb.party.getParam(p_no, Player.P_MAX_MP) <= 0)
				P_CrWrapper.drawImage(g, imgGUI[4], 180, wnd.drawstr_pos[1], 180, 20, 60, 20);
			if (reload_flag[p_no] == 1 && sd.bullet > 0)
				P_CrWrapper.drawImage(g, imgGUI[4], 0, wnd.drawstr_pos[1], 120, 20, 60, 20);
			// Skill meter: 60 pixels at a gauge of 100, 30 at 50. When full it pulses in alpha
			// over 20 ticks, up to 250 and back down.
			int meter_w = gb.party.getWeapon(p_no, 0).getParam(Weapon.W_SKILL_GAGE) * 60 / 100;
			if (meter_w > 60)
				meter_w = 60;
			P_CrWrapper.drawImage(g, imgGUI[4], 0, wnd.drawstr_pos[1]+20, 0, 20, 60, 20);
			if (meter_w == 60) {
				//満タン時は点滅
				int fp = Global.tick % 20;
				if (fp <= 10)
					fp *= 25;
				else
					fp = 250 - (fp - 10) * 25;
				imgGUI[9].setAlpha(fp);
				P_CrWrapper.drawImage(g, imgGUI[9], 0, wnd.drawstr_pos[1]+20);
			} else {
				imgGUI[9].setAlpha(255);
				P_CrWrapper.drawImage(g, imgGUI[9], 0, wnd.drawstr_pos[1]+20, 0, 0, meter_w, 20);
				P_CrWrapper.drawImage(g, imgGUI[10], 0, wnd.drawstr_pos[1]+20, 0, 20, 60, 20);
			}
			// Cursor cell at column cur % 4 and row cur / 4, each cell 60 by 20 pixels.
			int dx_cur = gb.getMd(0).getCur() % 4;
			int dy_cur = gb.getMd(0).getCur() / 4;
			if (gb.getMd().mode == MN_P_TURN && !gb.touchin) {
				P_CrWrapper.drawImage(g, imgGUI[11], dx_cur*60, wnd.drawstr_pos[1]+dy_cur*20);
			} else if (gb.getMd(0).getCur() == 4 && meter_w < 60) {
				P_CrWrapper.drawImage(g, imgGUI[8], 0, wnd.drawstr_pos[1]+20, 180, 20, 60, 20);
				P_CrWrapper.drawImage(g, imgGUI[8], 0, wnd.drawstr_pos[1]+20, 0, 20, 60, 20);
				imgGUI[9].setAlpha(255);
				P_CrWrapper.drawImage(g, imgGUI[9], 0, wnd.drawstr_pos[1]+20, 0, 0, meter_w, 20);
			} else if (gb.getMd(0).getCur() == 0 && reload_flag[p_no] == 1) {
				if (sd.bullet > 0)
					P_CrWrapper.drawImage(g, imgGUI[8], 0, wnd.drawstr_pos[1], 120, 20, 60, 20);
			} else {
				P_CrWrapper.drawImage(g, imgGUI[8], dx_cur*60, wnd.drawstr_pos[1]+dy_cur*20,
						dx_cur*60, dy_cur*20, 60, 20);
			}
		}
		
		int dx,dy;
		int ly=0;
		int pos[];
		switch (gb.getMd(ly).mode) {
			case MN_MENU:{
				wnd.draw(g, 41);
				break;
			}
			case MN_E_ATK_SKILL:{	//敵攻撃時
				String word = mst.getName(e_atk);
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, word, pos[1] + wnd.conf[0] * 1, wcolor);
				break;
			}
			case MN_ESC_FAILURE:{	//逃走失敗
				pos = wnd.draw(g, 51);
				if(gb.bt_esc_f == 0) {
					wnd.drawStringCenter(g, "逃げられない！", pos[1] + wnd.conf[0], wcolor);
				} else {
					wnd.drawStringCenter(g, "逃走失敗！", pos[1] + 14, wcolor);
				}
				break;
			}
			case MN_E_ATK_DEAD:{	//全滅
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, "全滅した……", pos[1] + wnd.conf[0] * 1, wcolor);
				break;
			}
			// Level-up screen: the current level, then each stat with its gain, with gains above 0
			// in yellow.
			case MN_LVUP0:{
				pos = wnd.draw(g, 51);
				String word="";
				word = gb.party.getMemberName(lv_up_no)+"は、レベルアップした！";
				wnd.drawStringCenter(g, word, pos[1] + wnd.conf[0], wcolor);
				pos = wnd.draw(g, 42);
				int x, y;
				x = pos[0] + 3;
				y = pos[1];
				int color;
				word = ""+gb.party.getParam(lv_up_no, Player.LV);
				P_CrWrapper.drawString(g, "Lv", x, y+wnd.conf[0]*1, wcolor);
				P_CrWrapper.drawString(g, word, x+48+12-word.length()*6, y+wnd.conf[0]*1, wcolor);
				color = P_CrWrapper.getColorOfRGB(255, 255, 0);
				P_CrWrapper.drawString(g, "+1", x+72+12, y+wnd.conf[0]*1, color);
				String[] p_st_msg = new String[]{"HP　","MP　","力　","体力","素早","精神"};
				int[][]p_pm=new int[2][];
				p_pm[0]=new int[]{//現在値
					gb.party.getParam(lv_up_no, Player.P_MAX_HP),
					gb.party.getParam(lv_up_no, Player.P_MAX_MP),
					gb.party.getParam(lv_up_no, Player.P_STR),
					gb.party.getParam(lv_up_no, Player.P_V),
					gb.party.getParam(lv_up_no, Player.P_AGI),
					gb.party.getParam(lv_up_no, Player.P_MGI),
				};
				p_pm[1]=new int[]{//上昇値
					lvup_param[3],
					lvup_param[5],
					lvup_param[6],
					lvup_param[7],
					lvup_param[8],
					lvup_param[9],
				};
				// Starting at -1 also puts the separators on the level row.
				for(i=-1;i<p_st_msg.length;i++){
					P_CrWrapper.drawString(g, "：", x+33, y+wnd.conf[0]*(i+2), wcolor);
					P_CrWrapper.drawString(g, "(", x+63+12, y+wnd.conf[0]*(i+2), wcolor);
					P_CrWrapper.drawString(g, ")", x+72+24+12, y+wnd.conf[0]*(i+2), wcolor);
				}
				for(i=0;i<p_st_msg.length;i++){
					word = ""+p_pm[0][i];
					P_CrWrapper.drawString(g, p_st_msg[i], x, y+wnd.conf[0]*(i+2), wcolor);
					P_CrWrapper.drawString(g, word, x+48+12+12-word.length()*6, y+wnd.conf[0]*(i+2), wcolor);
					if(p_pm[1][i]>0)
						color = P_CrWrapper.getColorOfRGB(255, 255, 0);
					else
						color = wcolor;
					P_CrWrapper.drawString(g, "+" + p_pm[1][i], x+72+12, y+wnd.conf[0]*(i+2), color);
				}
				break;
			}
			case MN_W_LVUP1:{
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, gb.party.getMemberName(lv_up_no)+"の武器レベルが上がった！", pos[1]+wnd.conf[0], wcolor);
				break;
			}
			case MN_P_ATK_DMG:	{	//敵ダメージ
				if(!gb.emy.heal_flag||gb.emy.doku_flag){
					if(emy_no<=-1||gb.emy.getdmgtype(emy_no)!=Enemy.DMG_KAIFUKU)
						if (this.ex_param[2] >= 0) {
							if (this.ex_param[1] == 1) {
								gb.emy.drawDmgEff(g, imgAtk, atk_dmg_cnt, dmg_type);
							} else
								gb.emy.drawExatk(g,imgAtk, atk_dmg_cnt, this.ex_param[2], this.select);
						} else {
							gb.emy.drawDmgEff(g,imgAtk, atk_dmg_cnt, dmg_type);
						}
				}
				// Counts draws for the shake delay in proc.
				p_anim_dmg++;
				int dmg_max = 0;
				if(gb.emy.dmg_flag)
					dmg_max=p_anim_dmg_max;

				if (atk_dmg_cnt > dmg_max+0) {

					int add_y = 0, add_y2 = 0;

					int eff_dmg=0;
					gb.emy.drawDmg(g,imgNum, add_y, add_y2, eff_dmg);
				}
				// From ex_talk 2 onward the special attack's effect text is shown, chosen by
				// ex_talk_type.
				if(ex_talk>=2){
					pos = wnd.draw(g, 51);
					String name="";
					switch (ex_talk_type) {
					case 0:
						name="次の行動までが早くなる";
						break;
					case 1:
						name="敵の行動をキャンセル";
						break;
					case 2:
						name="敵の命中率をダウン";
						break;
					case 4:
						name="敵にやけどの効果";
						break;
					case 5:
						name="敵に出血の効果";
						break;
					case 6:
						name="敵に麻痺の効果";
						break;
					}
					P_CrWrapper.drawString(g, ""+name, pos[0],
							pos[1] + wnd.conf[0], wcolor);
				}
				break;
			}
			case MN_E_ATK_DMG:{
				if (atk_dmg_cnt > 5) {
					int add_y = 0;
					if (atk_dmg_cnt == 6)
						add_y = -4;
					dx = this.pos[ani_no][0];
					dy = this.pos[ani_no][1] + 40;
					int eff_dmg=0;
					// The number appears from frame 6, lifted 4 pixels on that frame and drawn
					// with eff_dmg 1 on frames 6 and 7.
					if (atk_dmg_cnt < 5 + 3) 
						eff_dmg = 1;
					if(p_dmg_type[ani_no]==P_DMG_MISS){	//ミス
						P_CrWrapper.drawImage(g, imgNum[3], dx, dy + add_y);
					} else if(p_dmg_type[ani_no]==P_DMG_NORMAL||p_dmg_type[ani_no]==P_DMG_KAIFUKU){
						gb.drawNum(g, imgNum[0], p_dmg[ani_no], dx, dy + add_y, eff_dmg, 7);
					}
				}
				break;
			}
			case MN_END:{	//勝利
				pos = wnd.draw(g, 51);
				if(Global.sq_db.mb_id!=-1){
					wnd.drawStringCenter(g, "賞金首を討伐した！", pos[1] + wnd.conf[0], wcolor);
				}else{
					wnd.drawStringCenter(g, "敵をすべて倒した！", pos[1] + wnd.conf[0], wcolor);
				}
				break;
			}
			case MN_E_STUP:{
				pos = wnd.draw(g, 51);
				if(e_stup==0)wnd.drawStringCenter(g, "敵の攻撃力がアップした！", pos[1]+wnd.conf[0], wcolor);
				else if(e_stup==1)wnd.drawStringCenter(g, "敵の防御力がアップした！", pos[1]+wnd.conf[0], wcolor);
				else if(e_stup==3)wnd.drawStringCenter(g, "敵の素早さがアップした！", pos[1]+wnd.conf[0], wcolor);
				else if(e_stup==-1)wnd.drawStringCenter(g, "敵の全能力がアップした！", pos[1]+wnd.conf[0], wcolor);
				break;
			}
			case MN_P_ST_END:{	//状態異常(味方)
				pos = wnd.draw(g, 51);
				switch (bad_st) {
				case 1:
					wnd.drawStringCenter(g, gb.party.getMemberName(p_no)+"はしびれている！！", pos[1]+wnd.conf[0], wcolor);
					break;
				case 2:
					wnd.drawStringCenter(g, gb.party.getMemberName(p_no)+"は眠っている！！", pos[1]+wnd.conf[0], wcolor);
					break;
				}
				break;
			}
			case MN_E_ST_END:{	//状態異常(敵)
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, gb.emy.getname(emy_no)+"はしびれている！！", pos[1]+wnd.conf[0], wcolor);
				break;
			}
			case MN_F_MSG:{	//先制攻撃
				if(first_pt<4){
					pos = wnd.draw(g, 51);
					switch(first_pt){
					case 1:
						wnd.drawStringCenter(g, "先制攻撃！！", pos[1]+wnd.conf[0], wcolor);
						break;
					case 2:
						wnd.drawStringCenter(g, "不意打ちだ！！", pos[1]+wnd.conf[0], wcolor);
						break;
					case -1:
						wnd.drawStringCenter(g, "ﾀﾞﾝｼﾞｮﾝのﾇｼが追いかけてきた！！", pos[1]+wnd.conf[0], wcolor);
						break;
					}
				}
				break;
			}
			case MN_P_RELOAD:{	//リロード中
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, "リロード", pos[1]+wnd.conf[0], wcolor);
				break;
			}
			case MN_P_WCHANG:{
				pos = wnd.draw(g, 51);
				wnd.drawStringCenter(g, gb.party.getMemberName(p_no)+"は武器を持ち替えた！！", pos[1]+wnd.conf[0], wcolor);
				break;
			}
		}


		{
			ly=1;
			switch (gb.getMd(ly).mode) {
				case MN_ITEM: {	//道具リスト
					wnd.m_wtype=1;
					pos= wnd.draw(g,46);
					P_CrWrapper.drawString(g, "アイテムリスト", pos[0]+5*2, pos[1]+wnd.conf[0], wcolor);

					wnd.m_wtype=1;
					pos=wnd.draw(g,58);
					g.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
					{
						gb.party.getIdx(p_no);
						int id;
						int color;
						String name;
						int viewCount = 0;

						// Shows viewMax rows starting from the scroll offset cur[1]; items that
						// cannot be used are grey.
						for (i = gb.getMd(1).cur[1]; i < gb.getMd(1).maxCur && viewCount<gb.getMd(1).viewMax; i++, viewCount++) {
							id = sd.item.getID(i);
							short[] param = mst.getNumParam(id);
							name = mst.getName(id);
							sd.item.getNum(i);
							gb.getIcon(id);
							if (gb.isShoumou(id) && gb.isUse(id, 1, param, 0, p_no)) {
								color = wcolor;
							} else {
								color = P_CrWrapper.getColorOfRGB(128, 128, 128);
							}
							P_CrWrapper.drawString(g, name, pos[0] + 5*2 + 13, pos[1] + wnd.conf[0] * (viewCount+1), color);
						}
						gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2+
								wnd.conf[0]*gb.getMd(1).cur[0],
								wnd.fillrectpos[2], wnd.conf[0], ly);
						
						dx=pos[0]+5*2+195;
						if(gb.getMd(1).cur[1]>0)
							P_CrWrapper.drawImage(g, gb.imgRes[1], dx, pos[1] + 5);
						// Arrows mark that there are more rows above or below the visible ones.
						if(gb.getMd(1).cur[1]+gb.getMd(1).viewMax<gb.getMd(1).maxCur){
							// Flip mode must be reset to FLIP_NONE afterwards, or later images would
							// draw flipped.
							cw.setFlipMode(g, P_CrWrapper.FLIP_VERTICAL);
							P_CrWrapper.drawImage(g, gb.imgRes[1],
								dx,
								pos[1] + gb.getMd(1).viewMax * wnd.conf[0] - 12 + 5
								);
							cw.setFlipMode(g, P_CrWrapper.FLIP_NONE);
						}
						color = P_CrWrapper.getColorOfRGB(219, 135, 61);
						i=sd.item.count();
						P_CrWrapper.drawString(g, "["+Utils.padStr(i,2,' ')+"/60]",
								pos[0]+173,	pos[1]+wnd.conf[0]*8, color);
					}
					if (gb.getMd(1).maxCur > 0) {
						int id = sd.item.getID(cur[1]);
						pos = wnd.draw(g, 44);
						P_CrWrapper.drawString(g, "（↑↓:道具選択）", pos[0] + 120, pos[1]+6 + wnd.conf[0] * 4, wcolor);
						if (id>0) {
							String[] dt = mst.getDetail(id);
							if (dt != null) {
								for (i = 0; i < dt.length; i++) {
									P_CrWrapper.drawString(g, dt[i], pos[0] + 5 * 2, pos[1] + wnd.conf[0]*(i+1), wcolor);
								}
							}
						}
					}
					break;
				}
				case MN_MAGIC:	//魔法リスト
				{

					wnd.m_wtype=1;
					pos= wnd.draw(g,46);
					P_CrWrapper.drawString(g, "魔法リスト", pos[0]+5*2, pos[1]+wnd.conf[0]*1, wcolor);

					P_CrWrapper.drawString(g, gb.party.getMemberName(p_no), pos[0]+12+75, pos[1]+wnd.conf[0]*1, P_CrWrapper.getColorOfRGB(128, 128, 128));

					wnd.m_wtype=1;
					pos=wnd.draw(g, 58);

					int id;
					int color;
					String name;
					int viewCount = 0;
					for (i = gb.getMd(1).cur[1]; i < gb.getMd(1).maxCur && viewCount<gb.getMd(1).viewMax; i++, viewCount++) {
						id = sd.magic.getID(i);
						short[] param = mst.getNumParam(id);
						name = mst.getName(id);
						mst.getNo(id);
						int shouhi=param[7];
						if (gb.isUse(id, 1, param, 0, p_no) && gb.party.getParam(p_no,Player.P_MP) - shouhi>=0) {
							color = wcolor;
						} else {
							color = P_CrWrapper.getColorOfRGB(128, 128, 128);
						}
						P_CrWrapper.drawString(g, name, pos[0] + 22, pos[1] + wnd.conf[0] * (viewCount+1), color);
						P_CrWrapper.drawString(g, "消費MP:"+param[7], pos[0] + 22+95, pos[1] + wnd.conf[0] * (viewCount+1), color);
					}
					gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2+
							wnd.conf[0]*gb.getMd(1).cur[0],
							wnd.fillrectpos[2], wnd.conf[0], ly);
					
					dx=pos[0]+5*2+195;
					if(gb.getMd(1).cur[1]>0)
						P_CrWrapper.drawImage(g, gb.imgRes[1], dx, pos[1] + 2);
					if(gb.getMd(1).cur[1]+gb.getMd(1).viewMax<gb.getMd(1).maxCur){
						cw.setFlipMode(g, P_CrWrapper.FLIP_VERTICAL);
						P_CrWrapper.drawImage(g, gb.imgRes[1],
								dx,
								pos[1]+gb.getMd(1).viewMax*wnd.conf[0]-6
								);
						cw.setFlipMode(g, P_CrWrapper.FLIP_NONE);
					}
					pos = wnd.draw(g, 44);
					id = sd.magic.getID(gb.getMd(ly).getCur());
					if (id == -1) {
						P_CrWrapper.drawString(g, "魔法がありません", pos[0], pos[1] + wnd.conf[0], wcolor);
					} else {
						String[] dt = mst.getDetail(id);
						if (dt != null) {
							mst.getNo(id);
							mst.getNumParam(id);
							for (i = 0; i < dt.length; i++) {
								P_CrWrapper.drawString(g, dt[i], pos[0], pos[1] + wnd.conf[0]*(i+1), wcolor);
							}
						}
					}
					P_CrWrapper.drawString(g, "（↑↓:魔法選択）", pos[0], pos[1]+5 + wnd.conf[0] * 4, wcolor);
					break;
				}
				// Result window: experience, money scaled as in MN_END, bullets, and one row per
				// dropped item.
				case MN_REPORT:{
					int j=0;
					for(i=0;i<trophy.length;i++)if(trophy[i]>0)j++;
					pos = wnd.drawH(g,47,0,0,wnd.conf[0]*(j+4));
					
					int money = gb.emy.getMoney() * gb.money_acc / 100;
					P_CrWrapper.drawString(g, "経験値："+gb.emy.getEx(), pos[0], pos[1] + wnd.conf[0]*1, wcolor);
					P_CrWrapper.drawString(g, "お金　："+money, pos[0], pos[1] + wnd.conf[0]*2, wcolor);
					P_CrWrapper.drawString(g, "弾丸："+gb.emy.getbullet(), pos[0], pos[1] + wnd.conf[0]*3, wcolor);
					for(i=0;i<trophy.length;i++){
						if(trophy[i]>0){
							String strTrophy = mst.getName(trophy[i]);
							if (trophy_flag[i]==true) {
								P_CrWrapper.drawString(g, "戦利品："+strTrophy, pos[0],pos[1] + wnd.conf[0]*(i+4), wcolor);
							} else {
								P_CrWrapper.drawString(g, "所持品がいっぱいです",pos[0], pos[1] + wnd.conf[0]*(i+4),P_CrWrapper.getColorOfRGB(255, 0, 0));
							}
						}
					}
					break;
				}
				case MN_TUTORIAL:{
					g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0), 128);
					g.fillRect(0, 0, 240, 240);
					g.setColor(P_CrWrapper.getColorOfRGB(255, 255, 255));
					P_CrWrapper.drawImage(g, himg,
							10,
							10);
					if (gb.go_touch_ex == 1 && tuto_no > 0) {
						P_CrWrapper.drawImage(g, gb.imgRes[13],
								13,
								193);
					} else if (gb.go_touch_ex == 2) {
						if (P_CrWrapper.getImage("t" + tu_no + "_" + (tuto_no + 1)) != null)
							P_CrWrapper.drawImage(g, gb.imgRes[12],
									141,
									193);
						else
							P_CrWrapper.drawImage(g, gb.imgRes[14],
									141,
									193);
					}
					break;
				}
			}
		}

		{
			//行動のやること　説明文
			String msg = "";
			int addx=5;
			switch (gb.getMd(0).mode) {
			case MN_P_ATK_SKILL:
			case MN_P_ATK_SKILL2:{
				if(skill!=-1){
					msg = mst.getName(skill);
				}
				break;
			}
			case MN_ITEM_SELECT:
			{
				msg = mst.getName(select_cur);
				break;
			}
			case MN_P_ATK:
			{
				String[] cmd = {
						"上段斬り",
						"下段斬り",
						"中段斬り"
				};
				// Normal attacks are named from p_atk_dir; a multi-skill shows its own name.
				if(p_atk_dir>-1){
					if (chouken_id > 0) {
						msg = mst.getName(chouken_id);
						addx-=60;
					}else
						msg = cmd[p_atk_dir-1];
				}
				if(counter_type==2){
					msg="カウンター："+msg;
				}
				break;
			}

			}
			if(msg!=""){
				pos=wnd.draw(g,51);
				wnd.drawStringCenter(g, msg,
						pos[1] + wnd.conf[0]*1, wcolor);
			}
		}
	}


/**
 * Only resets ebsty_pos, the source-row offset that drawCutIn uses for the boss portrait.
 */
void bstread(int pt_id){
	ebsty_pos=0;

}
//	ボス戦追加処理
void drawCutIn(Graphics g, int mn_id){
	// Boss cut-in during MN_E_ATK_SKILL while bst_f is set. A red band grows 10 pixels a frame up
	// to 35, then from frame 9 the portrait slides in by 35 pixels a frame, up to 90.
	g.setColor(P_CrWrapper.getColorOfRGB(255, 0, 0));
	if(bst_f){
		if(mn_id==MN_E_ATK_SKILL){
			int cnt_tmp=cutin_cnt*10, mv_tmp=0;
			if(cnt_tmp>35){cnt_tmp=35;}
			if(cutin_cnt>=9){
				mv_tmp=(cutin_cnt-8)*35;
				if(mv_tmp>90){mv_tmp=90;}
			}
			g.fillRect(0,8-cnt_tmp/2+17, 240, cnt_tmp);
			if(cnt_tmp>=35){
				cw.setFlipMode(g, P_CrWrapper.FLIP_HORIZONTAL);
				P_CrWrapper.drawImage(g, e_bst, mv_tmp-60, 8, 0, ebsty_pos+22, 80, 35);
				cw.setFlipMode(g, P_CrWrapper.FLIP_NONE);
			}
		}
	}
}

	/**
	 * Does nothing; MN_P_TURN calls it on frames without a confirm.
	 */
	void procShortCut() {}

	/**
	 * Keys 1 to 3 attack enemy 0 to 2 directly; if that enemy is dead the choice moves on to the
	 * next living one, wrapping. Rounds and skill gauge are used as in MN_P_SELECT.
	 */
	void procShortCutAtk() {
		boolean key = false;
		if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_1)){
			select=0;
			while(select>=3||gb.emy.isDead(select)){
				select++;
				if(3==select){select=0;}
			}
			key = true;
		}else
		if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_2)){
			select=1;
			while(select>=3||gb.emy.isDead(select)){
				select++;
				if(3==select){select=0;}
			}
			key = true;
		}else
		if(P_CrWrapper.getKeyData(P_CrWrapper.KEY_3)){
			select=2;
			while(select>=3||gb.emy.isDead(select)){
				select++;
				if(3==select){select=0;}
			}
			key = true;
		}
		if(key){
			atk_cnt=0;
			gb.emy.initbut();
			boolean kari = gb.party.addWlv(p_no, lv);
			if(!w_lvup[p_no]){w_lvup[p_no] = kari;}
			Weapon w = gb.party.getWeapon(p_no, 0);
			if(sd.bullet<=0&&gb.party.getWeapon(p_no, 0).getParam(Weapon.W_MAG)<=0){
				no_shot=1;
				// セル攻撃範囲の初期化
				gb.emy.but_hit_num[select] = 1;
			}else{
				no_shot = 0;
				switch(gb.party.getWeapon_type(p_no, 0)){
				case 1://ショットガン
					// セル攻撃範囲の初期化
					for (int i = 0 ; i < 3 ; i ++ )
					gb.emy.but_hit_num[i] = 1;
					// マガジン数を減らす
					gb.party.getWeapon(p_no, 0).addParam(Weapon.W_MAG, -1);
					//鼓動値を上げる
					atk_bul = 1;
					gb.party.getWeapon(p_no, 0).addParam(Weapon.W_SKILL_GAGE, 8);
					dmg_type = 1;
					break;
				case 0: //マシンガン
					// セル攻撃範囲の初期化
					gb.emy.but_hit_num[select] = 1;
					// マガジン数を減らす
					gb.party.getWeapon(p_no, 0).addParam(Weapon.W_MAG, -1);
					//鼓動値を上げる
					atk_bul = 1;
					gb.party.getWeapon(p_no, 0).addParam(Weapon.W_SKILL_GAGE, 15);
					break;
				case 2://狙撃
					if(w.getParam(Weapon.W_MAG)<5){
						gb.emy.but_hit_num[select] = (byte)w.getParam(Weapon.W_MAG);
						gb.party.getWeapon(p_no, 0).addParam(Weapon.W_MAG,-w.getParam(Weapon.W_MAG));
						atk_bul = gb.emy.but_hit_num[select];
					}else{
						gb.emy.but_hit_num[select] = 5;
						gb.party.getWeapon(p_no, 0).addParam(Weapon.W_MAG,-5);
						atk_bul = 5;
					}
					gb.party.getWeapon(p_no, 0).addParam(Weapon.W_SKILL_GAGE, 5);
					break;
				case 3://格闘
					dmg_type = 2;
					gb.emy.but_hit_num[select] = 1;
					break;
				}
				if(w.getParam(Weapon.W_MAG)<=0){
					reload_flag[p_no]=1;
				}
			}
			changeMode(MN_P_ATK, true, 2);
		}
	}

	/**
	 * Moves select for a target kind: 1 and 2 step among the three enemy slots skipping dead ones,
	 * while 3 and 4 cycle through members. With init, kinds 1 and 2 start at the first living
	 * enemy and 3 at the acting member. Kind 4 searches from index 1 for a member with 0 HP and
	 * keeps select if none is found.
	 */
	private void BattleSelect(int type, boolean init, int keySt) {
		int count = 0;
		if (type == 2) {
			select = Utils.rand(3, 0);
		}

		if(type == 1||type == 2){
			if(init){
				select=0;
				count=select;
				while(count>=3||gb.emy.isDead(count)){
					count++;
					if(3==count){count=0;}
				}
				select=count;
				return;
			}


			count=select;
			// Up or left goes to the previous living enemy, wrapping from 0 to 2; down or right
			// goes to the next, wrapping from 2 to 0.
			if(P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_UP,keySt)||P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_LEFT,keySt)){
				count--;
				while(count<=-1||count>=3||gb.emy.isDead(count)){
					if(-1==count){count=3;}
					count--;
				}
				select=count;
			}else
			if(P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_DOWN,keySt)||P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_RIGHT,keySt)){
				count++;
				while(count>=3||gb.emy.isDead(count)){
					if(3==count){count=-1;}
					count++;
				}
				select=count;
			}

			select=count;
			return;
		}else
		if(type == 3){
			if(init){
				select=p_no;
				return;
			}

			count=select;
			if(P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_UP,keySt)||P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_LEFT,keySt)){
				count--;
				if(count==-1){count=gb.party.countBTMember()-1;}
				select=count;
			}else
			if(P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_DOWN,keySt)||P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_RIGHT,keySt)){
				count++;
				if(gb.party.countBTMember()==count){count=0;}
				select=count;
			}
			return;
		}else
		if(type == 4){
			if(init){
				count=0;
				while(true){
					count++;
					if(gb.party.countBTMember()==count){return;}
					if(gb.party.getParam(count, Player.P_HP)==0){
						select = count;
						return;
					}
				}
			}

			count=select;
			if(P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_UP,keySt)||P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_LEFT,keySt)){
				do{
					count--;
					if(count==-1){
						count=gb.party.countBTMember()-1;
					}
				}while(gb.party.getParam(count, Player.P_HP)<0);
				select=count;
			}else
			if(P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_DOWN,keySt)||P_CrWrapper.getKeykeepData(P_CrWrapper.KEY_RIGHT,keySt)){
				do{
					count++;
					if(gb.party.countBTMember()==count){count=0;}
				}while(gb.party.getParam(count, Player.P_HP)<0);
				select=count;
			}
			return;
		}
	}

	/**
	 * Picks a random member and walks forward, wrapping, to the first living one. ani_no follows,
	 * so the display starts there.
	 */
	void e_atk_select(){

		int i;

		select = Utils.rand(gb.party.countBTMember(), 0);
		i=select;
		while(true){
			if(i==gb.party.countBTMember()){ i=0; }
			if(gb.party.getParam(i, Player.P_HP) > 0){
				select = i;
				Utils.outprintln("sel:" + select);
				break;
			}
			i++;
		}
		ani_no=select;
		return;
	}

	/**
	 * Turn list: slots sorted by gauge, highest first, with the acting slot forced to the top
	 * (1000) and empty slots to the bottom (-999, not drawn). Rows are 20 pixels high, and a dark
	 * band covering the drawn rows after the first is laid from y 20.
	 */
	void drawATList(Graphics g) {
		short[] kari_gage;
		short[] kari_no;
		int[] pos = wnd.getWndPos(61, false);
		byte[] d_no;
		int count = 0;
		int c = 0, i;

		d_no = new byte[at_no.length];
		for (i = 0; i < d_no.length; i++) {
			d_no[i] = -1;
		}

		if (t_pl > -1) {
			d_no[count++] = (byte)t_pl;
		}

		kari_gage = new short[at_gage.length];
		kari_no = new short[at_gage.length];
		for (i = 0; i < kari_gage.length; i++) {
			kari_gage[i] = at_gage[i];
			kari_no[i] = (short) i;
			if (t_pl == i) {
				kari_gage[i] = 1000;
			}
			if (at_no[i] == AT_NO_NONE) {
				kari_gage[i] = -999;
			}
		}

		for (i = 0; i < kari_gage.length; i++) {
			for (int j = 0; j < kari_gage.length - (i + 1); j++) {
				if (kari_gage[j] < kari_gage[j + 1]) {
					short kari = kari_gage[j];
					kari_gage[j] = kari_gage[j + 1];
					kari_gage[j + 1] = kari;

					kari = kari_no[j];
					kari_no[j] = kari_no[j + 1];
					kari_no[j + 1] = kari;
				}
			}
		}

		for (i = 0; i < kari_no.length; i++) {
			if (kari_no[i] > -1) {
				if (kari_no[i] < gb.party.countBTMember()) {
					P_CrWrapper.drawImage(g, imgGUI[1], pos[0], i * 20
							+ pos[1], 0, kari_no[i] * 20, 40, 20);
					c++;
				} else {
					if (kari_gage[i] > -500) {
						P_CrWrapper.drawImage(g, imgGUI[1], pos[0], i * 20
								+ pos[1], 0, 60, 40, 20);
						c++;
					}
				}
			}
		}

		c--;
		g.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0), 96);
		g.fillRect(pos[0], 20, 40, c * 20);
	}

	//----------------------------------------------
	// ret
	//		0 通常
	//		1 自分の状態異常で行動不能
	//		2 行動する
	byte procSt(int p_no) {
		// Turn-start statuses. Status 0 adds 2 percent damage and loses a turn; 1 and 2 add 5 each
		// without counting down. Status 5 counts down and costs 50 gauge, and 4 and 7 count down.
		// Status 3 counts down and stuns when gb.isHit(Global.PRI_POINT, false) passes. Status 6
		// counts down and returns 2, overriding a stun.
		byte st = 0;
		bad_st_dmg = 0; bad_at_gage = 0;
		boolean isHit = false; // 判定(状態異常用)
		if(gb.p_st[p_no][0] > 0){ // 炎上
			bad_st_dmg += 2;
			gb.p_st[p_no][0]--;
		}
		if(gb.p_st[p_no][1] > 0){ // 毒
			bad_st_dmg += 5;
		}
		if(gb.p_st[p_no][2] > 0){ // 氷結
			bad_st_dmg += 5;
		}
		if(gb.p_st[p_no][5] > 0){ // 混乱
			gb.p_st[p_no][5] --;
			bad_at_gage -= 50;
		}
		if(gb.p_st[p_no][4] > 0){ // 暗闇
			gb.p_st[p_no][4] --;
		}
		if(gb.p_st[p_no][7] > 0){ // 滅気
			gb.p_st[p_no][7]--;
		}
		if(gb.p_st[p_no][3] > 0){ // ダウン
			gb.p_st[p_no][3] --;
			isHit = gb.isHit(Global.PRI_POINT, false);
			if(isHit){st = 1;}
		}
		if(gb.p_st[p_no][6] > 0){ // 睡眠
			gb.p_st[p_no][6] --;
			st = 2;
		}

		return st;
	}

	/**
	 * A new status takes turn as its length; a status already running gains one turn instead.
	 * Either way it is capped at 10.
	 */
	void setSt(int sel, int st_no, short turn){
		if(gb.p_st[sel][st_no]==0){
			gb.p_st[sel][st_no]=(byte)turn;
		}else{
			gb.p_st[sel][st_no]++;
		}
		if(gb.p_st[sel][st_no]>10){
			gb.p_st[sel][st_no] = 10;
		}
	}

	/**
	 * Clears per-member damage before an action; members the action does not reach stay
	 * P_DMG_NOTARGET.
	 */
	void initDmg() {
		for (int i = 0; i < p_dmg.length; i++) {
			p_dmg[i] = 0;
			p_dmg_type[i] = P_DMG_NOTARGET;
		}
	}

	/**
	 * Rolls the enemy's hit on each target and writes P_DMG_NORMAL or P_DMG_MISS. Whole party:
	 * chance = data[25] + (data[9] + data[10]) / 20 at the enemy's stat-2 percent, minus the
	 * member's avoid, then fear, blindness and skill_hit, at least 10. Avoid is AVOID + (AGI +
	 * LUC) / 20 at its percent. Data 80 and 100 give 85, and an avoid of 10 + 100 / 20 = 15 leaves
	 * 70.
	 */
	void e_atk_hitchk(){

		short[] en_hit = mst.getNumParam(Global.DB_ENEMY, gb.emy.getno(emy_no));
		int kari = 0;
		int hit, avd;

		if(select==-1){
			//全攻撃
			for(int i=0; i<p_dmg.length;i++){
				hit = (gb.party.getParam(i, Player.P_LUC)+sd.add_param[3]-en_hit[10])/10;
				hit = en_hit[25] + (en_hit[9]+en_hit[10])/20;
				hit = hit * gb.emy.gete_st_ud(emy_no, 2)/100;
				avd = gb.party.getParam(i, Player.P_AVOID) + (gb.party.getParam(i, Player.P_AGI)+(gb.party.getParam(i, Player.P_LUC)+sd.add_param[3]))/20;
				avd = avd * gb.p_st_ud[i][4][0]/100;
				if(gb.p_st[i][5] > 0)hit += Global.FEAR_POINT;
				hit -= avd;
				if(gb.emy.gete_st(emy_no, 4) > 0){
					hit -= Global.BLIND_POINT;
				}
				if(gb.emy.gete_st(emy_no, 5) > 0){
					hit -= Global.FEAR_POINT;
				}
				if(skill_hit > 0){
					hit += skill_hit;
				}
				// 最低補正
				if(hit < 10){ hit = 10;}
				if(!gb.isHit(hit, false)){
					p_dmg_type[i] = P_DMG_MISS;
				}else{p_dmg_type[i] = P_DMG_NORMAL;}
			}
		}else{
			kari = gb.party.getParam(select, Player.P_LUC);
			kari += sd.add_param[3];
			hit = (kari - en_hit[10])/10;
			if(hit < 0){
				//回避補正
				kari = -(Utils.rand.nextInt() >>>1 )% (-hit);
			} else
				if(hit > 0){
					//命中補正
					Utils.rand(hit, 0);
				}

		// The single-target chance starts at 100 and is scaled as a percentage by enemy stat 2. It
		// loses 25 under enemy status 4 and the target's param 213. With a stat of 80 and
		// param 30, that is 80 - 25 - 30 = 25.
		hit= 100;
		hit = hit * gb.emy.gete_st_ud(emy_no, 2)/100;
	Utils.outprintln("hit:"+gb.emy.gete_st_ud(emy_no, 2));
		if(gb.emy.gete_st(emy_no, 4) > 0){
			hit -= Global.BLIND_POINT;
		}

		if(!gb.isHit(hit-gb.party.getParam(select, Player.P_AVOID),false)){p_dmg_type[select]=P_DMG_MISS;}//選択回避
		else{p_dmg_type[select]=P_DMG_NORMAL;}

		}

	}
	/**
	 * While the wall stands and aiming is not on screen, the wall image for the stage in gb.Wall
	 * row [4] is drawn at y 140, mirrored on the right half. It shakes up and down with the member
	 * being hit.
	 */
	void drawwall(Graphics g){
		int add_dy = 0, id;
		if(wall_hp >0 && gb.getMd().mode != MN_P_SNIPING){
			if(gb.getMd(0).mode == MN_E_ATK_DMG && p_dmg_type[ani_no] == P_DMG_NORMAL){
				if(batef.maxcount > atk_dmg_cnt){
				switch(atk_dmg_cnt%6){
				case 1: case 2: add_dy = 0; break;
				case 3: add_dy =-3; break;
				case 4: add_dy =3; 	break;
				case 5: add_dy =-3; break;
				case 0: add_dy =0; break;
				}}else{ add_dy = 0; }
			}
			id = gb.Wall.getNumParam(wall_id)[4];
			P_CrWrapper.drawImage(g, imgwall[id], 0, 140 + add_dy);
			cw.setFlipMode(g, P_CrWrapper.FLIP_HORIZONTAL);
			P_CrWrapper.drawImage(g, imgwall[id], 120, 140 + add_dy);
			cw.setFlipMode(g, P_CrWrapper.FLIP_NONE);
		}
	}

	// タッチ
public int touchchk(int keySt) {
	final int POSX = 0, POSY = 20;
	int cur = -1;
	int		i;
	int		x = (int)P_Canv.getTouchX();
	int		y = (int)P_Canv.getTouchY();
	int wndpos[];
	if(Global.isCanvin(x, y)){
		switch(gb.getMd().mode){
		case MN_P_TURN:
			if(keySt == P_CrWrapper.KEY_NONE){
				wnd.getWndPos(50);
				// コマンド選択
				for(i = 0; i < 4; i ++){
					if(gb.isTouch(x,y,POSX+i*60,wnd.drawstr_pos[1],60, 20)){
						// fleeにカーソル
						if(i == 3){
							if(gb.party.getParam(p_no, Player.P_MAX_MP) > 0){ cur = i; }
						}else{
							cur = i;
						}
					}
				}
				for(i = 0; i < 2; i ++){
					if(gb.isTouch(x,y,POSX+i*60,wnd.drawstr_pos[1]+POSY,60, 20))
					{ cur = i + 4; }
				}
				if(cur > -1){
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}

				boolean flag = false;
				// Touching an enemy picks it as the target and points the cursor at the attack
				// command.
				for(i = 0; i < gb.emy.emy_num; i ++){
					if(gb.isTouch(x,y,
							gb.emy.getSrcX(i,false), gb.emy.getSrcY(i,false),
							gb.emy.getimgW(i), gb.emy.getimgH(i)) && !flag){
						gb.go_touch = true;
						gb.touchin = false;
						select = i;
						flag = true;
						gb.getMd().setCur(0);
					}
				}
			}
			break;
		case MN_LVUP0:
		case MN_W_LVUP1:
			gb.touchin = true;
			break;
		case MN_ITEM_P_SELECT:
		case MN_P_ATK_SKILL_SELECT:
		case MN_P_SELECT:
			switch(sel_wtype){
			case -10:
				gb.touchin = true;
				break;
			case -1:
				gb.touchin = true;
				break;
			case 10:
			case 11:
			case 20:{
				// Member targets hit-test each panel using the size of window 68.
				int[] p = wnd.getWndPos(68);

				for(i=0;i< gb.party.countBTMember(); i ++){
					if(gb.isTouch(x,y,pos[i][0], pos[i][1], p[2], p[3])){
						select = i;
						gb.touchin = true;
					}
				}
			}
				break;
			default:
				boolean flag = false;
				for(i = 0; i < gb.emy.emy_num; i ++){
					if(gb.isTouch(x,y,gb.emy.getSrcX(i,false),
							gb.emy.getSrcY(i,false), gb.emy.getimgW(i), gb.emy.getimgH(i)) && !flag){ select = i;
						gb.touchin = true;
						flag = true;
					}
				}
				break;
			}
			// In MN_P_SELECT, touching a command cell cancels targeting and moves to that command.
			if(gb.getMd().mode == MN_P_SELECT){
				wnd.getWndPos(50);
				// コマンド選択
				for(i = 0; i < 4; i ++){
					if(gb.isTouch(x,y,POSX+i*60,wnd.drawstr_pos[1],60, 20)){
						// fleeにカーソル
						if(i == 3){
							if(gb.party.getParam(p_no, Player.P_MAX_MP) > 0){ cur = i; }
						}else{
							cur = i;
						}
					}
				}
				for (i = 0; i < 2; i++) {
					if (gb.isTouch(x, y, POSX + i * 60, wnd.drawstr_pos[1] + POSY, 60, 20)) {
						cur = i + 4;
					}
				}
				if (cur > -1) {
					changeMode(MN_P_TURN, true);
					gb.getMd().setCur(cur);
					gb.touchin = true;
				}
			}
			break;
		case MN_ITEM:
		case MN_MAGIC:
			wndpos = wnd.getWndPos(58);

			// Rows are conf[0] high. Holding the top or bottom row for more than 5 frames scrolls
			// one row per frame.
			for (i = 0; i < gb.getMd().viewMax; i++) {
				if(gb.isTouch(x, y, wnd.fillrectpos[0],
						wndpos[1] + wnd.conf[0] * i, wnd.fillrectpos[2] - 36, wnd.conf[0])){
					cur = i;
				}
			}
			if (cur > -1) {
				gb.getMd().cur[0] = cur;
				if (cur == 0) {
					gb.go_touch_wait ++;
					if (gb.go_touch_wait > 5 && gb.getMd().getCur() > 0) {
						gb.getMd().cur[1] --;
					}
				} else if (cur == gb.getMd().viewMax - 1) {
					gb.go_touch_wait ++;
					if (gb.go_touch_wait > 5 && gb.getMd().getCur() < gb.getMd().maxCur - 1) {
						gb.getMd().cur[1] ++;
					}
				} else {
					gb.go_touch_wait = 0;
				}
				gb.touchin = true;
			}
			break;
		case MN_TUTORIAL:

			gb.go_touch_ex = -1;
			if (gb.isTouch(x, y, 16, 193, 86, 32)) {
				gb.go_touch_ex = 1;
			} else if (gb.isTouch(x, y, 141, 193, 86, 32)) {
				gb.go_touch_ex = 2;
			}
			break;
		}

	}

	// A release on a tutorial button adds 10, giving the 11 and 12 that MN_TUTORIAL reads; in any
	// other mode the value is cleared.
	if (gb.go_touch_ex != -1 && P_Canv.isTouchOff()) {
		switch (gb.getMd().mode) {
		case MN_TUTORIAL:
			gb.go_touch_ex += 10;
			break;
		}
		if (gb.getMd().mode != MN_TUTORIAL) {
			gb.go_touch_ex = -1;
		}
	}

	if (gb.touchin && P_Canv.isTouchOff()) {
		gb.touchin = false;
		gb.go_touch = true;
	}

	return keySt;
}
}
