/*
 * Saves the last connect time in private preferences. DaoManager.init must run first, and apply
 * writes asynchronously.
 */
package cn.uc.gamesdk.lib.prefs;

import cn.uc.gamesdk.lib.db.DaoManager;

public class UpdatePrefs {
	public static void setLastConnectTime(long time) {
		DaoManager.getContext().getSharedPreferences("update", 0).edit()
				.putLong("lastConnectTime", time).apply();
	}
}
