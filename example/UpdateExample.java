// Example caller, playing the game's part (README): checks, downloads and unzips the stand-in's project.
import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.update.command.CheckAndDownloadCommander;
import cn.uc.gamesdk.update.command.UnzipCommander;

/**
 * Runs under Robolectric so the Android classes work on a plain JVM. The server address comes only
 * from the sdkserver system property, so it must be set before running.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateExample {
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();
	private final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();

	@Test
	public void run() throws Exception {
		call(new CheckAndDownloadCommander(), Commands.CheckAndDownload);
		// Waits up to 30 seconds for the background check to report. The polled code is discarded,
		// so unzipping runs even after a timeout or a failed check.
		codes.poll(30, TimeUnit.SECONDS);
		call(new UnzipCommander(), Commands.Unzip);
		print(new File(activity.getFilesDir(), "rex/node"));
	}

	private void call(ICall commander, final Commands command) {
		UCCallbackListener<String> listener = (code, msg) -> {
			System.out.println(command + " callback: " + code + " " + msg);
			codes.add(code);
		};
		// Sends each command twice, action 1 then action 0, with a fresh Bundle each time.
		for (int action = 1; action >= 0; action--) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", action);
			commander.call(command, bundle, activity, listener);
		}
	}

	/**
	 * Depth-first walk that prints only regular files. listFiles gives null for a file or a
	 * missing path, which ends the recursion there.
	 */
	private void print(File file) {
		if (file.isFile()) {
			System.out.println("unzipped: " + file);
		}
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			print(children[i]);
		}
	}
}
