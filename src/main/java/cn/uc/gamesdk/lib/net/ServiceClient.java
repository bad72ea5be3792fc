/*
 * Sends one service call as a Base64-encoded JSON POST and wraps the whole reply. Every service
 * goes to the same update URL; the service name travels only inside the body.
 */
package cn.uc.gamesdk.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.util.codec.DataEncoder;
import cn.uc.gamesdk.lib.util.download.Downloader;

public class ServiceClient {
	// 从不返回 null：连不上服务器时是带消息的失败响应
	public static ServiceResponse request(String service, JSONObject data,
			String ver) {
		ServiceRequest req = new ServiceRequest(service, ver);
		req.setData(data);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Downloader.copy(Downloader.post(ServerConfig.getUrl("update"),
					DataEncoder.encode(req.toString())).getInputStream(), out);
			return new ServiceResponse(out.toString("UTF-8"), null);
		} catch (IOException e) {
			return new ServiceResponse(null, e.toString());
		}
	}
}
