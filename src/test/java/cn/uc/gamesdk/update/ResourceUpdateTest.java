/*
 * Drives the update flow end to end against a local server, through the same two commanders an app
 * would call. Each test gets a fresh temporary folder holding project.json and the zip packages, a
 * server on a free port, and the sdkserver property pointing at it. Callbacks are queued as "code
 * message" strings. check waits for the download thread, while unzip reads the queue without
 * waiting, because its callbacks arrive before the call returns.
 */
package cn.uc.gamesdk.update;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.update.command.CheckAndDownloadCommander;
import cn.uc.gamesdk.update.command.UnzipCommander;
import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final UCCallbackListener<String> listener = (code, msg) -> results.add(code + " " + msg);
	private Activity activity;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).get();
		server = UpdateServer.start(folder.getRoot(), 0);
		// Port 0 lets the system pick a free port, and reading it back avoids clashes on a fixed
		// port.
		System.setProperty("sdkserver", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// 节点代码、版本成对给出，每个包里的 index.txt 写着二者
	private void serve(String... nodes) throws Exception {
		JSONArray array = new JSONArray();
		// For example, serve("a","3.0") writes a_3.0.zip, whose index.txt holds "a 3.0", and lists
		// {nbr a, ver 3.0, entry index.txt, file a_3.0.zip} in project.json. An odd number of
		// arguments overruns the array.
		for (int i = 0; i < nodes.length; i += 2) {
			String file = nodes[i] + "_" + nodes[i + 1] + ".zip";
			array.put(new JSONObject().put("nbr", nodes[i]).put("ver", nodes[i + 1])
					.put("entry", "index.txt").put("file", file));
			// newFile fails on an existing name, so a given code and version can be served only
			// once per test.
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(folder.newFile(file)));
			zip.putNextEntry(new ZipEntry("index.txt"));
			zip.write((nodes[i] + " " + nodes[i + 1]).getBytes());
			zip.close();
		}
		// Files.write replaces the previous project.json, so a later serve changes what the next
		// check sees.
		write("project.json", new JSONObject().put("projectNbr", "p1").put("nodes", array).toString());
	}

	private void write(String file, String text) throws Exception {
		Files.write(new File(folder.getRoot(), file).toPath(), text.getBytes());
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), path).toPath()));
	}

	private void call(ICall commander, Commands command) {
		for (int action = 1; action >= 0; action--) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", action);
			commander.call(command, bundle, activity, listener);
		}
	}

	private String check() throws Exception {
		call(new CheckAndDownloadCommander(), Commands.CheckAndDownload);
		// Returns only the first callback of a check; null means none arrived within 20 seconds.
		return results.poll(20, TimeUnit.SECONDS);
	}

	private String unzip() {
		call(new UnzipCommander(), Commands.Unzip);
		// Two non-blocking polls read the check-listener result and then the unzip-listener
		// result. A missing one shows as "null".
		return results.poll() + "|" + results.poll();
	}

	@Test
	public void checkDownloadsNewProjectThenAnswersThatUpdateWaits() throws Exception {
		serve("a", "3.0", "b", "3.1");
		assertEquals("0 ", check());
		assertTrue(read("rex/down/a_3.0.zip").length() > 0 && read("rex/down/b_3.1.zip").length() > 0);
		// A second check while the downloaded project still waits gives code 0 with a message
		// instead of an empty one.
		assertEquals("0 资源已有更新，对此更新频率不做任何操作", check());
	}

	@Test
	public void checkFailsOnMissingPackageIncompatibleVersionOrNoServer() throws Exception {
		serve("a", "3.0");
		new File(folder.getRoot(), "a_3.0.zip").delete();
		assertEquals("-2 ", check());
		serve("b", "4.0");
		// A major version of 4 fails, and the assertion below shows that nothing was downloaded.
		assertEquals("-2 ", check());
		assertFalse(new File(activity.getFilesDir(), "rex/down/b_4.0.zip").exists());
		server.stop(0);
		assertEquals("-2 ", check());
	}

	@Test
	public void unzipInstallsNodesThenAppliesAddUpdateAndDelete() throws Exception {
		serve("a", "3.0", "b", "3.0");
		assertEquals("0 ", check());
		assertEquals("0 |0 ", unzip());
		assertEquals("a 3.0", read("rex/node/a/index.txt"));
		// The second project drops a, updates b and adds c; the sorted directory list then proves
		// that a's folder was removed.
		serve("b", "3.1", "c", "3.0");
		assertEquals("0 ", check());
		assertEquals("0 |0 ", unzip());
		String[] dirs = new File(activity.getFilesDir(), "rex/node").list();
		Arrays.sort(dirs);
		assertArrayEquals(new String[] { "b", "c" }, dirs);
		assertEquals("b 3.1", read("rex/node/b/index.txt"));
		assertEquals("-2 ", check()); // 已安装节点与服务器一致，不再下载
	}

	@Test
	public void unzipReportsNothingWaitingAndBadPackage() throws Exception {
		assertEquals("-1 没有待解压的资源|null", unzip());
		serve("a", "3.0");
		write("a_3.0.zip", "not a zip");
		assertEquals("0 ", check());
		// The corrupt package still downloads; only unzipping fails, after the check listener has
		// reported 0.
		assertEquals("0 |-2 解压失败，节点代码＝a", unzip());
	}
}
