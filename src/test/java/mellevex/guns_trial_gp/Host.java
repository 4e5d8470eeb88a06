package mellevex.guns_trial_gp;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import store.Store;

/**
 * The host's part, shared by the launcher and the tests: what a phone does around the game. It
 * builds P_App on an 800x480 landscape display, gives the game's surface a canvas on an 800x480
 * bitmap (Robolectric's SurfaceHolder has none), tells the media player that each sound exists,
 * registers the store (stubs/) for the billing bind intent, and touches the screen.
 */
class Host implements SurfaceHolder {
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	// The game's singletons: a cold start finds none of them.
	static final Class<?>[] SINGLETONS = { Global.class, SaveData.class, P_CrWrapper.class, P_SmartPhoneUI.class,
			MsgWnd.class, MasterData.class, LvData.class, DrawFit.class };

	final Bitmap work = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
	final Bitmap screen = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
	// the display: 800x480, or 480x800 once the program turned it
	int width = 800, height = 480;
	final Store store;
	ActivityController<P_App> controller;
	// the status the program ended with (System.exit), -1 while it runs
	volatile int exited = -1;
	P_App app;
	P_Canv canv;

	Host() {
		this(null);
	}

	/** Starts the program as the launcher starts it; store null: the stand-in store. */
	Host(Store paidStore) {
		try {
			for (Class<?> c : SINGLETONS) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			// the program's own exit is recorded and stopped; the test runner's goes through
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().equals(P_CrWrapper.class.getName())) {
						exited = status;
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
		for (String name : new String[] { "mService", "mPendingRequests" }) {
			try {
				Field f = mellevex.guns_trial_gp.InAppBilling.BillingService.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		P_App.init_flag = 0;
		P_App.sc = null;
		P_App.pay_state = 0;
		P_App.restorstate = 0;
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		// Each sound lasts 100 ms; a looping one plays on (Robolectric's own loop would post its next round twice).
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo m = new ShadowMediaPlayer.MediaInfo(100, 0);
			m.events.clear();
			m.scheduleEventAtOffset(100, (player, shadow) -> {
				shadow.doStop();
				if (!player.isLooping()) {
					shadow.invokeCompletionListener();
				}
			});
			return m;
		});
		store = paidStore != null ? paidStore : new Store(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "store.Store"), store);
		controller = Robolectric.buildActivity(P_App.class).setup();
		app = controller.get();
		canv = app.canv;
		canv.g.hollder = this;
		idle();
	}

	void idle() {
		idle(0);
	}

	/** Runs the main looper with its clock moved on by ms (music and jingles end on that clock). */
	void idle(long ms) {
		try {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		} catch (SecurityException e) {
			if (exited < 0) {
				throw e;
			}
			return; // the program ended on the main thread
		}
		// the system turns the display when the program asks for the other orientation
		boolean port = app != null && app.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (app != null && port != (height > width)) {
			width = port ? 480 : 800;
			height = port ? 800 : 480;
			RuntimeEnvironment.setQualifiers(port ? "w480dp-h800dp-port" : "w800dp-h480dp-land");
			controller.configurationChange();
			android.view.View decor = app.getWindow().getDecorView();
			decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
					android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, width, height);
			for (SurfaceHolder.Callback cb : callbacks()) {
				cb.surfaceChanged(this, 1, width, height);
			}
		}
	}

	/** The system's side of the surface: created and sized, which starts the game's loop. */
	void surfaceUp() {
		for (SurfaceHolder.Callback cb : callbacks()) {
			cb.surfaceCreated(this);
		}
		for (SurfaceHolder.Callback cb : callbacks()) {
			cb.surfaceChanged(this, 1, width, height);
		}
	}

	void surfaceDown() {
		for (SurfaceHolder.Callback cb : callbacks()) {
			cb.surfaceDestroyed(this);
		}
	}

	java.util.Set<SurfaceHolder.Callback> callbacks() {
		return ((ShadowSurfaceView.FakeSurfaceHolder) canv.getHolder()).getCallbacks();
	}

	// ---- the tests step the game as P_Canv.run does, frame by frame, without the frame sleep but for a script's wait

	/** The surface as the tests use it: sized, and the game set up on this thread. */
	Host boot() throws Exception {
		canv.surfaceChanged(this, 1, width, height);
		app.surfaceCreated(this);
		cw().setAudio(10);
		canv.createPad();
		canv.rot(canv.getContext().getResources().getConfiguration());
		canv.gb.drawGauge(canv.g, canv.gb.init(canv.g));
		canv.scene = new SceneTitle();
		P_App.init_flag = 1;
		return frames(1);
	}

	P_CrWrapper cw() {
		return P_CrWrapper.getInstance();
	}

	/** One pass of P_Canv.run's loop. */
	Host frame() {
		Global gb = Global.getInstance();
		try {
			if (!gb.fd.isFade()) {
				canv.scene = canv.scene.next();
				int key = P_SmartPhoneUI.getInstance().getKey();
				if (P_CrWrapper.key_d != key) {
					P_CrWrapper.key_d = 0;
				}
				canv.scene.proc(key);
				if (gb.bt_load && (canv.th == null || !canv.th.isAlive())) {
					canv.th = new Thread(canv::run2);
					canv.th.start();
				}
			}
			gb.fd.proc();
			P_CrWrapper.lock(canv.g);
			if (gb.fd.f_type != 0) {
				canv.scene.draw(canv.g);
			}
			gb.fd.draw(canv.g);
			P_CrWrapper.unlock(canv.g, true);
			if (P_CrWrapper.key == 52) {
				canv.rot_flag = true;
				canv.rot(canv.getContext().getResources().getConfiguration());
				P_CrWrapper.getKeyData(52);
			} else if (P_CrWrapper.key == 31 && P_CrWrapper.key_d == 0) {
				P_CrWrapper.getKeyData(31);
				P_CrWrapper.key_d = 31;
				app.koukoku();
			}
		} catch (Exception e) {
			// as in P_Canv.run: logged, and the loop goes on
			e.printStackTrace();
		}
		if ((Global.tick = Global.tick + 1) > 999) {
			Global.tick = 0;
		}
		// A script's timed wait (CtmEvent steps 13 and 55) runs on the wall clock: while it runs, a pass
		// lasts as long as one of P_Canv.run's, so the wait ends after as many passes as on a phone.
		for (long end = System.currentTimeMillis() + Utils.sleepTimeMax; !Utils.isWaitOver(1)
				&& System.currentTimeMillis() < end;) {
		}
		idle(Utils.sleepTimeMax);
		return this;
	}

	Host frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
		return this;
	}

	/** A pad button pressed for two frames and let go. */
	Host press(String name) {
		float[] p = pad(name);
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		frames(2);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		return frames(2);
	}

	Host tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(2);
	}

	// ---- shared by both

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		canv.onTouchEvent(e);
		e.recycle();
	}

	/** The screen point of a pad button: up, down, left, right, ok, soft1..soft4. */
	static float[] pad(String name) {
		P_SmartPhoneUI ui = P_SmartPhoneUI.getInstance();
		android.graphics.RectF cross = ui.pos[P_SmartPhoneUI.BUT_CROSS];
		float cx = cross.left + ui.buttonimage[0].getBgWidth() / 2;
		float cy = cross.top + ui.buttonimage[0].getBgHeight() / 2;
		float[] p;
		switch (name) {
		case "up": p = new float[] { cx, cross.top + 4 }; break;
		case "down": p = new float[] { cx, cross.bottom - 4 }; break;
		case "left": p = new float[] { cross.left + 4, cy }; break;
		case "right": p = new float[] { cross.right - 4, cy }; break;
		default:
			int no = name.equals("ok") ? P_SmartPhoneUI.BUT_SELECT
					: P_SmartPhoneUI.BUT_SOFT1 + Integer.parseInt(name.substring(4)) - 1;
			p = new float[] { ui.pos[no].centerX(), ui.pos[no].centerY() };
		}
		p[0] *= DrawFit.fit;
		p[1] *= DrawFit.fit;
		return p;
	}

	/** The system's side of what the program started: printed, and the store's buy screen answered. */
	String started() {
		StringBuilder out = new StringBuilder();
		ShadowActivity sa = shadowOf((Activity) app);
		Intent i;
		while ((i = sa.getNextStartedActivity()) != null) {
			out.append("  intent: ").append(i).append('\n');
		}
		ShadowActivity.IntentSenderRequest r = sa.getLastIntentSenderRequest();
		if (r != null && r != answered) {
			answered = r;
			out.append("  store screen: ").append(r.intentSender).append('\n');
			app.onActivityResult(r.requestCode, store.buyResultCode(), store.buyResult());
		}
		return out.toString();
	}

	ShadowActivity.IntentSenderRequest answered;

	/** The frame as it stands on the surface, to a PNG file. */
	File shot(String name) throws Exception {
		File f = new File("target/shots/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			synchronized (screen) {
				Bitmap.createBitmap(screen, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return f;
	}

	int pixel(int x, int y) {
		synchronized (screen) {
			return screen.getPixel(x, y);
		}
	}

	// ---- SurfaceHolder: the canvas Robolectric's surface lacks

	public Canvas lockCanvas() {
		return new Canvas(work);
	}

	public void unlockCanvasAndPost(Canvas canvas) {
		synchronized (screen) {
			new Canvas(screen).drawBitmap(work, 0, 0, null);
		}
	}

	public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	public void addCallback(Callback callback) {}
	public void removeCallback(Callback callback) {}
	public boolean isCreating() { return false; }
	public void setType(int type) {}
	public void setFixedSize(int width, int height) {}
	public void setSizeFromLayout() {}
	public void setFormat(int format) {}
	public void setKeepScreenOn(boolean screenOn) {}
	public Rect getSurfaceFrame() { return new Rect(0, 0, width, height); }
	public Surface getSurface() { return null; }
}
