package mellevex.guns_trial_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.Store;

/** Buying and restoring the full version. Only these tests make the store answer paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	static final String BOUGHT = "{\"productId\":\"full_version\",\"purchaseState\":0}";

	/** The store, paid: its buy screen reports the purchase. */
	static Store paid() {
		return new Store(RuntimeEnvironment.getApplication()) {
			public int buyResultCode() {
				return Activity.RESULT_OK;
			}

			public Intent buyResult() {
				return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", BOUGHT);
			}
		};
	}

	static Host buy(Host h) throws Exception {
		h.frames(20).press("up");
		assertEquals(3, Global.getInstance().getMd(0).getCur());
		h.press("ok");
		h.started();
		return h.frames(30);
	}

	@Test
	public void theUnpaidStoreKeepsTheTrial() throws Exception {
		Host h = buy(new Host().boot());
		assertEquals(0, P_App.pay_state);
		assertNotEquals(2, SaveData.getInstance().tr_pay);
		assertEquals(4, Global.getInstance().getMd(0).maxCur);
		assertEquals(0, P_CrWrapper.loadpay(1)[0]);
	}

	@Test
	public void aPaidPurchaseUnlocksTheFullVersionForGood() throws Exception {
		buy(new Host(paid()).boot());
		assertEquals(2, SaveData.getInstance().tr_pay);
		assertEquals(3, Global.getInstance().getMd(0).maxCur);
		assertEquals(1, P_CrWrapper.loadpay(1)[0]);
		new Host().boot().frames(20);
		assertEquals(3, Global.getInstance().getMd(0).maxCur);
	}

	@Test
	public void aRestoreClaimWithoutAValidSignatureUnlocksNothing() throws Exception {
		Store claims = new Store(RuntimeEnvironment.getApplication()) {
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				Bundle b = super.getPurchases(apiVersion, packageName, type, token);
				b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("full_version")));
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(BOUGHT)));
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("c2lnbmF0dXJl")));
				return b;
			}
		};
		new Host(claims).boot().frames(20);
		assertEquals(0, P_App.restorstate);
		assertEquals(4, Global.getInstance().getMd(0).maxCur);
		assertEquals(0, P_CrWrapper.loadpay(1)[0]);
	}
}
