/*
 * Runs the game on an Android SurfaceView. surfaceCreated starts a thread on run(), which either
 * does first-time setup (audio, on-screen pad, layout, and Global.init with a loading gauge) or
 * resumes the saved scene. It then loops through scene update, fade, drawing, vibration, backlight
 * and frame pacing. Key and touch callbacks write static fields that the loop and scenes read
 * through getKeypadState, getTouchX/Y, isTouch and isTouchOff. rot() picks a landscape or portrait
 * layout and recomputes the touch origin; its rot_flag makes the next surfaceChanged skip the
 * resolution check. Battle data is loaded on a second thread when Global asks for it.
 */
package mellevex.guns_trial_gp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Game surface. A thread started per surface runs the loop until surfaceDestroyed nulls the thread
 * field or a newer surface's thread replaces it.
 */
public class P_Canv extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	int but_x;
	static int tick = 0;
	private SurfaceHolder hollde;
	private volatile Thread thread;
	Graphics g;
	boolean rot_flag = false;
	/**
	 * Last battle-data loader thread, kept so run() can tell whether it is still alive.
	 */
	Thread th = null;
	byte init_flag = 0;
	
	static boolean key_flag;
	/**
	 * Drag distance of the last finished touch, computed as start minus end, so a swipe left or up
	 * is positive; zeroed on each touch-down.
	 */
	static  float move_x, move_y;

	Global gb = Global.getInstance();
	Scene scene;
	SaveData sd = SaveData.getInstance();

	P_CrWrapper cw = P_CrWrapper.getInstance();

	P_SmartPhoneUI Ui = P_SmartPhoneUI.getInstance();

	Touch_flag touch_flag = new Touch_flag();
	public Context cont;

	public P_Canv(Context context) {
		super(context);
		cont = context;

		// GestureDetector インスタンス化
		gestureDetector = new GestureDetector(context, touch_flag);

		hollde = getHolder();
		hollde.addCallback(this);
		hollde.setFixedSize(getWidth(), getHeight());
		cw = P_CrWrapper.getInstance();
		g = new Graphics(hollde);
		/* リソースの読み込み */
		context.getResources();
		setFocusable(true);
		setFocusableInTouchMode(true);
		g.setoffscreen();
		move_x = 0.0f;
		move_y = 0.0f;
	}

	public void run() {

		// P_App.init_flag is static, so setup runs until a thread completes it; later surface
		// threads take the resume branch.
		if (P_App.init_flag == 0) {
			try {
				cw.setAudio(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			createPad();
			rot(getContext().getResources().getConfiguration());
			// The value returned by init is passed to drawGauge as the loading gauge.
			int rate = gb.init(g);
			gb.drawGauge(g, rate);
			// The title scene is created only if the surface was not destroyed or recreated during setup.
			if (thread == Thread.currentThread()) {
				scene = new SceneTitle();
				// Setup is marked done only here. When setup was abandoned the flag stays 0, so
				// the next surface thread repeats it.
				P_App.init_flag = 1;
			}
		} else {
			// Resumes with the scene stored in P_App.sc and restores the BGM volume from save data
			// before restart() clears the pause.
			scene = (Scene) P_App.sc;
			// サウンド再生し、再開
			cw.setVolume(P_CrWrapper.STYPE_BGM, sd.snd_bgm);
			restart();
		}



		while (thread == Thread.currentThread()) {
			try {
				st_time = System.currentTimeMillis();
				// シーン処理（処理のみ）
				int key;
	 			// While a fade runs, scene logic and input are frozen; only the fade advances, and
	 			// the frame is still drawn.
	 			if( gb.fd.isFade() == false ){
	 				// next() may return a different scene, which becomes current before this
	 				// frame's input is processed.
	 				scene = scene.next();
	 				key = Ui.getKey();
	 				// key_d remembers a key already acted on (see KEY_SOFT4 below). It is cleared
	 				// once the UI reports a different key, so holding the key does not repeat its
	 				// action.
	 				if (P_CrWrapper.key_d != key) {
	 					P_CrWrapper.key_d = 0;
	 				}
	 				scene.proc(key);
	 				// 戦闘データのロード要求は別スレッドで読み込む
	 				if (gb.bt_load && (th == null || !th.isAlive())) {
	 					th = new Thread(new Runnable() {
	 						public void run() {
	 							run2();
	 						}
	 					});
	 					th.start();
	 				}
	 			}
	 			gb.fd.proc();
	
				// 画面描画
				P_CrWrapper.lock(g);
				// The scene is drawn only when fd.f_type is nonzero; the fade layer is drawn on
				// top every frame.
				if( gb.fd.f_type != 0 ){
						scene.draw(g); 
				}
				gb.fd.draw(g);
				P_CrWrapper.unlock(g, true);
	
				// バイブの処理
				cw.runVib(gb.pause, sd.vib);
	
				// バックライト
				if (sd.light == 1) {
					// Global.tick runs from 0 to 999, so the backlight call happens every tenth
					// frame.
					if (Global.tick % 10 == 0) {
						cw.runBackLight();
					}
				}
	
				// 時間処理
				procTime();
				// 画面回転
				if (P_CrWrapper.key == P_CrWrapper.KEY_SOFT3) {
					// rot_flag tells the surfaceChanged caused by this orientation request to skip
					// the resolution check. The continue skips the KEY_SOFT4 check for this frame.
					rot_flag = true;	
					rot(getContext().getResources().getConfiguration());
					P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT3);
					continue;
				}
				if (P_CrWrapper.key==P_CrWrapper.KEY_SOFT4) {
					// key_d stops koukoku() from being called again on every frame while the key
					// stays down.
					if( P_CrWrapper.key_d==0 ){
						P_CrWrapper.getKeyData(P_CrWrapper.KEY_SOFT4);
						P_CrWrapper.key_d = P_CrWrapper.KEY_SOFT4;
						P_App.GetActivity().koukoku();
					}
				}
				
			} catch (Exception e) {
				// An exception ends only the current frame; the loop carries on.
				e.printStackTrace();
			}
		}
	}

	long st_time, proc_time = 1;

	// 時間処理
	void procTime() {
		Utils.sleep();

		// Global.tick wraps from 999 back to 0.
		if ((Global.tick = Global.tick + 1) > 999)
			Global.tick = 0;
	}

	// 再開基本セット
	void restart() {
		gb.pause = false;
		// sndLoop decides whether playBGM gets 0 or 2 as its first argument for the track in
		// playno[0].
		if (cw.sndLoop == true) {
			cw.playBGM(0, cw.playno[0]);
		} else {
			cw.playBGM(2, cw.playno[0]);
		}
	}

	// データロード
	public void run2() {
		gb.loadBattleData();
	}

	// 画面状態変更
	// 画面状態や解像度状態によって、処理を振り分ける
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Skipped once right after a KEY_SOFT3 rotation. The flag is cleared here so the next
		// change is checked again.
		if (rot_flag == false) {
			
			// 端末の解像度を考慮した補正
			DisplayMetrics dm = new DisplayMetrics();
			P_App.GetActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			Utils.outprintln("surface:Changed"+dm.widthPixels);
			Utils.outprintln("surface:Changed:orient:"+this.cont.getResources().getConfiguration().orientation);
			
			DrawFit df = DrawFit.getInstance();
			// P_App.w/h and DrawFit are refreshed only when the display width differs from
			// DrawFit.W.
			if (dm.widthPixels != df.W) {
				P_App.w = dm.widthPixels;
				P_App.h = dm.heightPixels;
				// 座標補正システムを始動
				df.initfit();
			}

			
		} else {
			rot_flag = false;
		}
		// The draw area always follows the view size, whether or not the change came from a
		// rotation.
		g.setDrawArea(0, 0, this.getWidth(), this.getHeight());
	}

	// サーフェス生成
	public void surfaceCreated(SurfaceHolder holder) {
		g.setDrawArea(0, 0, this.getWidth(), this.getHeight());

		thread = new Thread(this);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key state is a single static slot: the last key pressed, or -1 after any key is
		// released.
		P_CrWrapper.key = keyCode;
			P_CrWrapper.key_keep = true;
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		P_CrWrapper.key = -1;
		return super.onKeyUp(keyCode, event);
	}

	public int getKeypadState() {
		return P_CrWrapper.key;
	}

	static public float touch_x, touch_y;
	static public byte move_f = -1; // 移動時に1になる
	float ft_pos_x, ft_pos_y; // タッチ開始座標

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		touch_x = event.getX();
		touch_y = event.getY();
		
		if( event.getAction() == MotionEvent.ACTION_MOVE ){
			// 移動判定
			float chk_x = ft_pos_x - touch_x ; 
			float chk_y = ft_pos_y - touch_y ; 

			// 移動量が5以上のとき
			if( Math.abs(chk_x)+Math.abs(chk_y) >= 5 ){
				move_f = 1; //動いたね
			}
		}
		
		// Touch-down records the start point, clears drag state and sets touch_count to 0, so the
		// increment at the end makes it 1.
		if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			// タッチ開始
			F_Touch = true;
			Touch = true;

			ft_pos_x=event.getX(); 	//最初の座標
			ft_pos_y = event.getY();//最初の座標
			move_x =move_y= 0;//初期状態
			
			touch_count = 0;
			move_f=-1;

			touch_x = event.getX();
			touch_y = event.getY();
			Touch_Off = false;
		} else if (event.getAction() == android.view.MotionEvent.ACTION_UP
				|| event.getAction() == android.view.MotionEvent.ACTION_CANCEL
				|| event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
			// タッチ終了時
			move_x = ft_pos_x - touch_x ;//動いた距離代入
			move_y = ft_pos_y - touch_y; 
			
			swapflag = 0;
			// Set to -1 while no finger is down; these are the values passed to
			// P_SmartPhoneUI.proc below.
			touch_x = -1.0f;
			touch_y = -1.0f;
			Touch = false;
			Touch_Off = true;
		}

		// UIのタッチ処理
		P_SmartPhoneUI.proc(touch_x, touch_y,Touch);
		
		Utils.outprintln("getAct:" + event.getAction());
		Utils.outprintln("getSize:" + event.getSize());
		Utils.outprintln("Touch_Off:" + Touch_Off);
		
		// タッチ開始からの経過カウント
		if( touch_count>=0 )touch_count++;
		return true;
	}

	GestureDetector gestureDetector;

	static public boolean F_Touch = false;
	static public boolean Touch = false;  // 画面タッチ時にtrue

	static private int touch_pos_x;
	static int touch_pos_y;
	
	/**
	 * Converts screen x to game x: undo DrawFit.fit scaling, subtract the origin set by rot(),
	 * then halve. For example, touch_x 600, fit 1.5 and touch_pos_x 200 give (400 - 200) / 2 =
	 * 100.
	 */
	static float getTouchX(){
		return (touch_x/DrawFit.fit - touch_pos_x)/2;
	}
	static float getdebugTouchX(){
		return (touch_x/DrawFit.fit - touch_pos_x)/2;
	}
	static float getTouchY(){
		return (touch_y/DrawFit.fit - touch_pos_y)/2;
	}
	static float getdebugTouchY(){
		return (touch_y/DrawFit.fit - touch_pos_y)/2;
	}
	static boolean isTouch(){
		return Touch;
	}
	
	/**
	 * One-shot read: returns true once after a touch ends, then false until the next release.
	 */
	static boolean isTouchOff(){
		boolean ret = false; //TouchOFF判定 
		
		if( Touch_Off == true ) ret = true; 
		Touch_Off = false; // 一度読んだらリセット
		
		return ret;
	} 
	
	static public boolean Touch_Off = false;
	/**
	 * Number of touch events since the latest touch-down. It stays -1 before any touch, since only
	 * non-negative values are incremented.
	 */
	static public int touch_count = -1;
	
	static public int swapflag;
	
	/**
	 * Stops sound and sets gb.pause; restart() clears the flag and replays BGM when the loop
	 * resumes.
	 */
	public void pause() {
		cw.stoppause(0);
		gb.pause = true;
	}

	
	// 画面回転　変更処理　とアイコン回転　変更処理
	public void rot(Configuration conf) {
		
		// A call not triggered by KEY_SOFT3, such as the one during setup, applies the landscape
		// layout without requesting an orientation. A KEY_SOFT3 press flips the current
		// orientation instead.
		if( P_CrWrapper.key!=P_CrWrapper.KEY_SOFT3 ){
			Global.bg = P_CrWrapper.getImage("bg_w");
			Graphics.canv_addx = 200;
			Graphics.canv_addy = 0;
			Graphics.addX = 0;
			Graphics.bg_addY = 0; 
			Graphics.addY = 0;
			
			// The touch origin is the draw area's top-left plus the canvas offsets just set;
			// getTouchX/Y subtract it.
			touch_pos_x = g.drawArea.left + Graphics.canv_addx + Graphics.addX;
			touch_pos_y = g.drawArea.top + Graphics.canv_addy + Graphics.addY;

			Ui.rot(P_SmartPhoneUI.GTYPE_landscape);
			
			// ソフトキーのラベル
			P_CrWrapper.setSoftLabel(P_CrWrapper.SOFT_KEY_3,"縦画面");
			
			System.gc();
		} else {
			// Portrait flips to landscape, and the soft-key label then offers 縦画面 to switch back.
			if (conf.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
				P_App.GetActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				Global.bg = P_CrWrapper.getImage("bg_w");
				Graphics.canv_addx = 200;
				Graphics.canv_addy = 0;
				Graphics.addX = 0;
				Graphics.bg_addY = 0; 
				Graphics.addY = 0;
				
				
				touch_pos_x = g.drawArea.left + Graphics.canv_addx + Graphics.addX;
				touch_pos_y = g.drawArea.top + Graphics.canv_addy + Graphics.addY;

				
				
				Ui.rot(P_SmartPhoneUI.GTYPE_landscape);
			
				// ソフトキーのラベル
				P_CrWrapper.setSoftLabel(P_CrWrapper.SOFT_KEY_3,"縦画面");
			} else if (conf.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape flips to portrait with the bg_h background and a canv_addy of 10.
				P_App.GetActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Global.bg = P_CrWrapper.getImage("bg_h");
				Graphics.canv_addx = 0;
				Graphics.canv_addy = 10;
				Graphics.addX = 0;
				Graphics.bg_addY = 0; 
				Graphics.addY = 0;
				
				touch_pos_x = g.drawArea.left + Graphics.canv_addx + Graphics.addX;
				touch_pos_y = g.drawArea.top + Graphics.canv_addy + Graphics.addY;

				Ui.rot(P_SmartPhoneUI.GTYPE_portrait);
			
				// ソフトキーのラベル
				P_CrWrapper.setSoftLabel(P_CrWrapper.SOFT_KEY_3,"横画面");
			}
			System.gc();
		}
	}
	
	//　コントローラーの定義
	void createPad(){
		// Registers six pad buttons at indexes 0 to 5: cross, select, and four soft keys that
		// share the key2 images.
		int no = 0;
		
		P_SmartPhoneUI Ui = P_SmartPhoneUI.getInstance();
		Ui.setImage(no, "key0");
		Ui.setImagedown(no, "keydown0");
		Ui.setpos(no, P_SmartPhoneUI.BUT_CROSS);
		no++;
		
		Ui.setImage(no, "key1");
		Ui.setImagedown(no, "keydown1");
		Ui.setpos(no, P_SmartPhoneUI.BUT_SELECT);
		no++;
		
		Ui.setImage(no, "key2");
		Ui.setImagedown(no, "keydown2");
		Ui.setpos(no, P_SmartPhoneUI.BUT_SOFT1);
		no++;
		Ui.setImage(no, "key2");
		Ui.setImagedown(no, "keydown2");
		Ui.setpos(no, P_SmartPhoneUI.BUT_SOFT2);
		no++;
		Ui.setImage(no, "key2");
		Ui.setImagedown(no, "keydown2");
		Ui.setpos(no, P_SmartPhoneUI.BUT_SOFT3);
		no++;
		Ui.setImage(no, "key2");
		Ui.setImagedown(no, "keydown2");
		Ui.setpos(no, P_SmartPhoneUI.BUT_SOFT4);

		// ソフトキーラベルをセット
		Ui.setSoftkey( P_SmartPhoneUI.BUT_SOFT3, "縦画面" );
	}


	

}
