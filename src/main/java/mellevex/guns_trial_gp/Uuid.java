/*
 * Returns a random UUID for the install, created on the first call and stored in the private
 * "uuid" preferences so later calls and launches get the same value.
 */
package mellevex.guns_trial_gp;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 端末ごとの ID。初回に作って保存し、以後は同じものを返す。
 */
class Uuid {
	// この起動で ID を作ったとき true
	static boolean fgetid = false;

	static String id(Context c) {
		SharedPreferences pref = c.getSharedPreferences("uuid", Context.MODE_PRIVATE);
		String id = pref.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			pref.edit().putString("id", id).commit();
			fgetid = true;
		}
		return id;
	}
}
