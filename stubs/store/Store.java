package store;

import java.util.ArrayList;
import java.util.List;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

/**
 * STAND-IN for the phone's store app, which is not rebuilt here. It is the billing Binder that the
 * launcher and the tests register for the bind intent "com.android.vending.billing.InAppBillingService.BIND",
 * and it answers unpaid: billing is supported, nothing is owned, and a purchase request opens the
 * store's buy screen, which ends without a purchase.
 */
public class Store extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;

	final Context context;

	public Store(Context context) {
		this.context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	/** The buy screen, as a PendingIntent the app starts for a result. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		Intent screen = new Intent("store.BUY").putExtra("sku", sku);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** What the buy screen hands back when it closes: the player did not pay. */
	public Intent buyResult() {
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}

	public int buyResultCode() {
		return android.app.Activity.RESULT_CANCELED;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	// The app calls none of these.
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) { return null; }
	public int consumePurchase(int apiVersion, String packageName, String token) { return RESULT_BILLING_UNAVAILABLE; }
	public int stub(int apiVersion, String packageName, String type) { return RESULT_BILLING_UNAVAILABLE; }
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) { return null; }
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extra) { return null; }
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extra) { return null; }
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extra) { return RESULT_BILLING_UNAVAILABLE; }
}
