/*
 * Hosts the game surface and connects it to the Android lifecycle, dialogs and in-app purchase.
 * Purchases move through pay_state: a self-reposting poll picks up state 1, moves it to 2 and
 * starts the purchase, and the result either reaches 5 through the registered observer or falls
 * back to 0. onPause keeps the running scene in sc and stops polling. onResume restarts polling
 * and resumes the scene only while the surface still exists.
 */
package mellevex.guns_trial_gp;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import mellevex.guns_trial.R;
import mellevex.guns_trial_gp.InAppBilling.BillingService;
import mellevex.guns_trial_gp.InAppBilling.Consts;
import mellevex.guns_trial_gp.InAppBilling.PurchaseObserver;
import mellevex.guns_trial_gp.InAppBilling.ResponseHandler;

/**
 * Activity. ゲームの画面(P_Canv)を持ち、課金・ダイアログ・中断と再開を受け持つ。
 * ゲームのスレッドから呼ばれる処理は Runnable で UI スレッドへ渡す。
 */
public class P_App extends Activity implements SurfaceHolder.Callback {

	static P_App m_App;
	// 画面サイズ(P_Canv が設定)
	static int w, h;
	// 0: 初回起動 1: 初期化済み(シーンを sc から再開する)
	static int init_flag = 0;
	// 中断中のシーン
	static Object sc;
	// 0: なし 1: 購入要求 2: 購入処理中 5: 購入完了
	static int pay_state = 0;
	public static int restorstate = 0;
	public static int shopstate = 0;
	public static String KEY_NAME;

	// 1: ダイアログなし 2: 終了確認 3: WEB接続確認
	int dialog_mode = 1;
	P_Canv canv;
	// 画面(サーフェス)があるとき true
	boolean surface = false;
	BillingService billing;
	Handler handler = new Handler();

	// 購入要求(pay_state 1)を UI スレッドで拾う
	final Runnable payWatch = new Runnable() {
		public void run() {
			if (pay_state == 1) {
				// Moving to 2 before posting stops the next poll, 100 ms later, from starting the
				// same purchase again.
				pay_state = 2;
				handler.post(new PayStratRunnable(P_App.this));
			}
			// Reposts itself, so polling goes on until onPause or paycount removes it.
			handler.postDelayed(this, 100);
		}
	};

	public static P_App GetActivity() {
		return m_App;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_App = this;
		P_CrWrapper.setcont(this);
		P_CrWrapper.initRS();
		P_CrWrapper.initpay();
		KEY_NAME = getString(R.string.item_key);

		// Registered before checkBillingSupported so that its answer finds the observer; a
		// supported reply then restores earlier transactions.
		ResponseHandler.register(new PurchaseObserver() {
			public void onBillingSupported(boolean supported) {
				if (supported) {
					billing.restoreTransactions();
				}
			}
			public void onRestoreTransactionsResponse(Consts.ResponseCode responseCode) {
				Utils.outprintln("restore:" + responseCode);
			}
			public void onRequestPurchaseResponse(Consts.ResponseCode responseCode) {
				// Any code other than RESULT_OK resets to 0 so a new request can start; OK leaves
				// state 2 until onActivityResult decides.
				if (responseCode != Consts.ResponseCode.RESULT_OK) {
					pay_state = 0;
				}
			}
			public void onPurchaseComplete() {
				pay_state = 5;
			}
		});
		billing = new BillingService();
		billing.setContext(this);
		billing.checkBillingSupported();

		canv = new P_Canv(this);
		canv.getHolder().addCallback(this);
		setContentView(canv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paycount(100);
		// 画面が残っていれば(ループが続いていれば)そのまま再開する
		if (sc != null && surface) {
			canv.restart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(payWatch);
		// The scene is kept before pausing so onResume can tell whether there is one to restart.
		sc = canv.scene;
		canv.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		billing.unbind();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surface = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			runOnUiThread(new BackRunnable(this));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 購入結果(request code 1001)。購入済みなら保存して pay_state 5、それ以外は 0 に戻す。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1001) {
			return;
		}
		try {
			// All three must hold: the result is RESULT_OK, RESPONSE_CODE is 0 (a missing extra
			// reads as -1 and fails), and productId contains KEY_NAME as a substring. Missing data
			// or bad JSON throws and ends at pay_state 0.
			if (resultCode == RESULT_OK && data.getIntExtra("RESPONSE_CODE", -1) == 0
					&& new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId").contains(KEY_NAME)) {
				P_CrWrapper.savepay(new byte[] { 1 });
				SaveData.getInstance().tr_pay = 2;
				// Goes through the observer registered in onCreate, which sets pay_state to 5.
				ResponseHandler.purchaseResponse();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pay_state = 0;
	}

	/**
	 * 購入要求の確認を n ミリ秒後に行う(0: すぐ)
	 */
	void paycount(int n) {
		// Removing first keeps only one polling chain alive when paycount is called again.
		handler.removeCallbacks(payWatch);
		handler.postDelayed(payWatch, n);
	}

	void procPayStrat() {
		// A request that cannot be sent resets pay_state to 0 at once.
		if (!billing.requestPurchase(KEY_NAME)) {
			pay_state = 0;
		}
	}

	/**
	 * セーブデータが変わったことをシステムのバックアップに知らせる
	 */
	void save() {
		new BackupManager(this).dataChanged();
	}

	/**
	 * おすすめアプリ(ソフトキー4)。ゲームのスレッドから呼ばれる。
	 */
	void koukoku() {
		// The request is ignored unless no dialog is showing.
		if (dialog_mode == 1) {
			runOnUiThread(new WebConnectDialogRunnable(this));
		}
	}

	void showWebConnectDialog() {
		showDialog("おすすめアプリのページに接続しますか？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				try {
					// The page address comes from the AppsURL meta-data entry; lookup failures are
					// printed and ignored.
					P_CrWrapper.webto(getPackageManager().getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString("AppsURL"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * BACK キー: 終了の確認
	 */
	void procBack() {
		if (dialog_mode != 1) {
			return;
		}
		// Set before showing, so a second BACK press while the dialog is up is ignored.
		dialog_mode = 2;
		showDialog("ゲームを終了しますか？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				finish();
				P_CrWrapper.terminate();
			}
		});
	}

	// はい/いいえ のダイアログ。閉じるとゲームに戻る
	void showDialog(String msg, DialogInterface.OnClickListener yes) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("はい", yes)
				.setNegativeButton("いいえ", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						// Dismiss fires however the dialog closes, whether by either button or by
						// cancelling.
						new SetDialogModeRunnable(P_App.this).run();
					}
				}).show();
	}
}
