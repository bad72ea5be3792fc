/*
 * Routes the Unzip command to UnzipManager after initializing the DAO layer from the activity.
 * Action 0 registers the check listener and then starts checkAndUnzip. Action 1 only registers the
 * listener for unzip results. Other commands and actions do nothing, and null is returned in every
 * case.
 */
package cn.uc.gamesdk.update.command;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.db.DaoManager;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.update.core.resource.UnzipManager;

public class UnzipCommander implements ICall {
	private static final String TAG = "UnzipApi";

	@Override
	public Bundle call(Commands command, Bundle data, Activity activity,
			UCCallbackListener<?> listener) {
		DaoManager.init(activity);
		switch (command) {
		case Unzip:
			return handleAction(data, (UCCallbackListener<String>) listener);
		}
		return null;
	}

	private Bundle handleAction(Bundle bundle,	UCCallbackListener<String> listener) {
		// A missing "action" key reads as 0 and starts the check.
		int action = bundle.getInt("action");
		if (action == 0) {
			UnzipManager.setCheckListener(false, listener);
			UnzipManager.checkAndUnzip();
			Logger.info(TAG, "invoke.unzip", "执行检查/解压操作");
		} else if (action == 1) {
			UnzipManager.setUnzipListener(false, listener);
			Logger.info(TAG, "invoke。unzip", "设置解压回调对象");
		}

		return null;
	}
}
