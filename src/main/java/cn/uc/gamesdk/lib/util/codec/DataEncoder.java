/*
 * Encodes request text; NO_WRAP keeps the Base64 on one line with no breaks.
 */
package cn.uc.gamesdk.lib.util.codec;

import android.util.Base64;

import java.nio.charset.Charset;

// 请求体的传输编码：UTF-8 的 Base64
public class DataEncoder {
	public static String encode(String data) {
		return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")),
				Base64.NO_WRAP);
	}
}
