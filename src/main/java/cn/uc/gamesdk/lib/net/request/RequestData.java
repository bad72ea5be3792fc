/*
 * Lets subclasses add fields through set, which turns org.json's checked JSONException (for
 * example on a NaN number) into an unchecked one. toJson returns this same object.
 */
package cn.uc.gamesdk.lib.net.request;

import org.json.JSONException;
import org.json.JSONObject;

// 请求数据，即其 JSON 对象
public class RequestData extends JSONObject {
	protected void set(String name, Object value) {
		try {
			put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public JSONObject toJson() {
		return this;
	}
}
