/*
 * Installs a downloaded project. It takes the newest project waiting to be unzipped, replays its
 * node tasks against files/rex/node, then marks the project applied. Results go to two static
 * listeners: the check listener learns whether anything waits, and the unzip listener gets the
 * outcome. A null listener is skipped. All the work runs on the caller's thread.
 */
package cn.uc.gamesdk.update.core.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.db.DaoManager;
import cn.uc.gamesdk.lib.db.dao.NodeDao;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.rex.NodeTask;
import cn.uc.gamesdk.lib.model.rex.RexProject;
import cn.uc.gamesdk.lib.util.download.Downloader;

public class UnzipManager {
	private static final String TAG = "UnzipManager";

	private static UCCallbackListener<String> checkListener = null;
	private static UCCallbackListener<String> unzipListener = null;

	public static void setCheckListener(boolean internal,
			UCCallbackListener<String> listener) {
		checkListener = listener;
	}

	public static void setUnzipListener(boolean internal,
			UCCallbackListener<String> listener) {
		unzipListener = listener;
	}

	public static void checkAndUnzip() {
		RexProject rexProj = DaoManager.getProjectDao().getUpdatingProject();
		if (rexProj == null) {
			Logger.debug(TAG, "checkAndUnzip", "检查解压－没有待解压的资源");
			notify(checkListener, -1, "没有待解压的资源");
			return;
		}
		notify(checkListener, 0, "");
		NodeDao nodeDao = DaoManager.getNodeDao();
		for (NodeTask task : DaoManager.getNodeTaskDao().getTasks(rexProj)) {
			File dir = new File(DaoManager.getContext().getFilesDir(), "rex/node/"
					+ task.getNbr());
			// Removing the old directory first means a replaced node keeps no file that its new
			// package lacks, and a delete task leaves nothing behind.
			delete(dir);
			if ("D".equals(task.getAction())) {
				nodeDao.delete(task);
				continue;
			}
			try {
				unzip(new File(task.getDownPath()), dir);
			} catch (IOException e) {
				Logger.error(TAG, "checkAndUnzip", "unzip", task.getDownPath(), e,
						0, "update_3.4.5.1");
				notify(unzipListener, -2, "解压失败，节点代码＝" + task.getNbr());
				// Stops at the first bad package. Earlier nodes stay installed, the tasks remain
				// and the project keeps waiting, so a later call replays every task.
				return;
			}
			nodeDao.save(task);
		}
		// Clearing removes the task rows of every project. apply then sets status 0, so
		// getUpdatingProject finds nothing and the next call reports -1.
		DaoManager.getNodeTaskDao().clear();
		DaoManager.getProjectDao().apply(rexProj);
		notify(unzipListener, 0, "");
	}

	private static void unzip(File zipFile, File dir) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created here because an archive need not list them as
				// separate directory entries.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					Downloader.copy(zip.getInputStream(entry), out);
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void delete(File file) {
		// Children go before their directory, since File.delete removes only empty directories. A
		// missing path is a no-op.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void notify(UCCallbackListener<String> listener, int code,
			String msg) {
		if (listener != null) {
			listener.callback(code, msg);
		}
	}
}
