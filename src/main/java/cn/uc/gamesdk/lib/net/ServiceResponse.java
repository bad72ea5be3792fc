/*
 * Parses a raw reply into JSON. Without a reply, or with unparsable text, the JSON stays empty, so
 * isSuccess is false and getData is null. The message is then the given error or the parse error;
 * otherwise it is the reply's msg, or "" if there is none.
 */
package cn.uc.gamesdk.lib.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResponse {
	private final String rawResponse;
	private JSONObject json = new JSONObject();
	private String message;

	public ServiceResponse(String rawResponse, String message) {
		this.rawResponse = rawResponse;
		this.message = message;
		if (rawResponse != null) {
			try {
				json = new JSONObject(rawResponse);
				this.message = json.optString("msg");
			} catch (JSONException e) {
				this.message = e.getMessage();
			}
		}
	}

	public boolean isSuccess() {
		return json.optInt("code") == 1;
	}

	public Object getData() {
		return json.opt("data");
	}

	public String getMessage() {
		return message;
	}

	public String getRawResponse() {
		return rawResponse;
	}
}
