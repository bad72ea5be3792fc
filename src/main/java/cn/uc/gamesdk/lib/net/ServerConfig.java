/*
 * Builds a service URL; if the sdkserver property is unset, the result is "null/<module>".
 */
package cn.uc.gamesdk.lib.net;

public class ServerConfig {
	// 服务器地址来自系统属性 sdkserver，如 http://127.0.0.1:8080
	public static String getUrl(String module) {
		return System.getProperty("sdkserver") + "/" + module;
	}
}
