/*
 * Static helpers that log to android.util.Log at four levels, each prefixing the message with the
 * method name and a colon; error also passes the throwable.
 */
package cn.uc.gamesdk.lib.log;

import android.util.Log;

public class Logger {
	public static void debug(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public static void info(String tag, String method, String msg) {
		Log.i(tag, method + ": " + msg);
	}

	public static void warn(String tag, String method, String msg) {
		Log.w(tag, method + ": " + msg);
	}

	public static void error(String tag, String method, String type,
			String msg, Throwable e, int code, String ver) {
		// For example, method "init", type "net", code 5 and ver "1.0" give "init [net, 5, 1.0]: "
		// before msg.
		Log.e(tag, method + " [" + type + ", " + code + ", " + ver + "]: " + msg, e);
	}
}
