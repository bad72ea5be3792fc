/*
 * Front end for checking and downloading updates. Both listener setters write the same
 * ResourceUpdater.callbackListener under its lock, so the listener set last receives the results.
 * checkAndDownload returns at once and runs the check on a new thread each call. The check starts
 * from the applied project, which is null until some unzip has finished.
 */
package cn.uc.gamesdk.update.core.resource;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.db.DaoManager;

public class UpdateScheduler {
	public static int updateFreq;

	public static void setUpdateFreqListener(UCCallbackListener<String> listener) {
		setDownloadListener(listener);
	}

	public static void setDownloadListener(UCCallbackListener<String> listener) {
		synchronized (ResourceUpdater.callbackLock) {
			ResourceUpdater.callbackListener = listener;
		}
	}

	// 是否有已下载、等待解压的更新
	public static boolean hasUpdate(boolean check) {
		return DaoManager.getProjectDao().getUpdatingProject() != null;
	}

	// 在后台线程检查并下载更新
	public static void checkAndDownload(final int updateFreq,
			final boolean clearCache, final boolean forceDownload) {
		new Thread() {
			@Override
			public void run() {
				ResourceUpdater.updateMatchCheck(forceDownload, DaoManager
						.getProjectDao().getAppliedProject(), updateFreq,
						clearCache);
			}
		}.start();
	}
}
