/*
 * Routes the CheckAndDownload command into the resource update scheduler after initializing the
 * DAO layer from the activity. Action 0 starts a check-and-download run unless an update is
 * already pending, and action 1 only registers the listener for download progress. Any other
 * command or action does nothing, and the result is always null.
 */
package cn.uc.gamesdk.update.command;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.db.DaoManager;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.update.core.resource.ResourceUpdater;
import cn.uc.gamesdk.update.core.resource.UpdateScheduler;

public class CheckAndDownloadCommander implements ICall {
	private static final String TAG = "CheckAndDownloadCommander";

	@Override
	public Bundle call(Commands command, Bundle data, Activity activity,
			UCCallbackListener<?> listener) {
		DaoManager.init(activity);
		Bundle result = null;
		switch (command) {
		case CheckAndDownload:
			result = handleAction(data, (UCCallbackListener<String>) listener);
			break;
		}
		return result;
	}

	private Bundle handleAction(Bundle bundle,
			UCCallbackListener<String> listener) {
		// Bundle.getInt yields 0 for a missing key, so a bundle without "action" takes the check
		// branch, and a missing "updateFreq" reads as 0.
		int action = bundle.getInt("action");
		if (action == 0) {
			int updateFreq = bundle.getInt("updateFreq");
			boolean forceDownload = false;
			if (bundle.containsKey("forceUpdate")) {
				forceDownload = bundle.getBoolean("forceUpdate");
			}
			// 执行检查、更新、下载操作
			UpdateScheduler.updateFreq = updateFreq;
			UpdateScheduler.setUpdateFreqListener(listener);
			// When an update already exists, the listener stored in ResourceUpdater is answered
			// with 0 at once and no new check is started.
			if (UpdateScheduler.hasUpdate(false)) {
				Logger.debug(TAG, "handle", "更新频率监听－资源已有更新，对此更新频率不做任何操作");
				ResourceUpdater.callbackListener.callback(0, "资源已有更新，对此更新频率不做任何操作");
			} else {
				UpdateScheduler.checkAndDownload(UpdateScheduler.updateFreq, false,
						forceDownload);
				Logger.info(TAG, "invoke。checkAnddownload", "执行检查更新/下载更新");
			}
		} else if (action == 1) {
			// 设置下载更新回调对象
			UpdateScheduler.setDownloadListener(listener);
			Logger.info(TAG, "invoke。checkAnddownload", "设置下载回调对象");
		}

		return null;
	}

}
