/*
 * Base for screens: a subclass draws, handles each frame's input in proc, and returns itself or a
 * replacement from next. changeMode sets gb.md_cur to the mode's hundreds digit and resets every
 * gb.getMd level above it before setting the current level's process type.
 */
package mellevex.guns_trial_gp;

abstract class Scene {
	
	protected Scene sn;
	
	protected SaveData sd = SaveData.getInstance();
	protected P_CrWrapper cw = P_CrWrapper.getInstance();
	protected Global gb = Global.getInstance();
	protected MasterData mst = MasterData.getInstance();
	protected MsgWnd wnd = MsgWnd.getInstance();
	
	protected int nextScene = -1;
	
	/*
	 * コンストラクタ
	 */
	public Scene(){
	    //キー押下をリセット
	    P_CrWrapper.key = -1;
	    //モード変更をリセット
	    gb.nextMode = -1;
	}
	
	/**
	 * 遷移先のシーンを返す
	 */
	abstract Scene next();
	
	/**
	 * デバッグのセット
	 */
	abstract void setDebug(boolean flag);
	
	/**
	 * 描画処理。
	 */
	abstract void draw(Graphics g);

	/**
	 * キー等の入力に応じた処理
	 */
	abstract void proc(int keySt);

	void changeMode(int mode, boolean init) {
		this.changeMode(mode, init, -1);
	}
	
	/**
	 * モード変更
	 */
	void changeMode(int mode, boolean init, int p_se) {
		int last_md = gb.md_cur;
		gb.md_cur = (byte) (mode / 100);
		
		// Example: going from level 2 to mode 0 resets levels 2 and 1 and keeps level 0; moving
		// deeper resets nothing.
		for (; last_md>gb.md_cur; last_md--) {
			gb.getMd(last_md).change(0, 0, 0, null, true, false);
		}
		gb.getMd().setProcType(true, 0);
		if (p_se>-1) {
			this.cw.playSE(p_se);
		}

		P_CrWrapper.key = 0;
	}
}
