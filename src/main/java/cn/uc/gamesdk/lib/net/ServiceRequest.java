/*
 * Builds the body {service, ver, data}; setData(null) removes the data key, as org.json's put
 * does.
 */
package cn.uc.gamesdk.lib.net;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.net.request.RequestData;

public class ServiceRequest extends RequestData {
	public ServiceRequest(String service, String ver) {
		set("service", service);
		set("ver", ver);
	}

	public void setData(JSONObject data) {
		set("data", data);
	}
}
