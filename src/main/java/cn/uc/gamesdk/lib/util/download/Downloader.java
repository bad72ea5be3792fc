/*
 * POSTs UTF-8 text over HTTP. download streams the reply into a file and sends progress messages
 * to a Handler, while post hands back the open connection to callers that read the reply
 * themselves. copy moves bytes in 8 KiB chunks and closes only the input, so the caller must close
 * the output.
 */
package cn.uc.gamesdk.lib.util.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	// 提交数据并把响应内容写到 dirPath/fileName，消息：0 开始（文件大小），3 完成，1 出错
	public boolean download(String url, String data, Handler handler,
			String dirPath, String fileName) {
		try {
			HttpURLConnection conn = post(url, data);
			InputStream in = conn.getInputStream();
			// The length is -1 when the server sends none. This message goes out only after the
			// server has answered successfully.
			handler.obtainMessage(0, conn.getContentLengthLong()).sendToTarget();
			// The target file is opened only after a successful response, so a failed request
			// leaves no file behind.
			new File(dirPath).mkdirs();
			OutputStream out = new FileOutputStream(new File(dirPath, fileName));
			try {
				copy(in, out);
			} finally {
				out.close();
			}
			handler.sendEmptyMessage(3);
			return true;
		} catch (IOException e) {
			handler.obtainMessage(1, e).sendToTarget();
			return false;
		}
	}

	public static HttpURLConnection post(String url, String data)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Writing to the output stream turns the request into a POST.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(data.getBytes("UTF-8"));
		out.close();
		return conn;
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
