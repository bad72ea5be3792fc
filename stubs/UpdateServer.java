// Stand-in for the update server, which can't be had here: java stubs/UpdateServer.java DIR PORT
// (127.0.0.1). A request is the Base64 of {"service", "ver", "data"}; DIR/project.json is read anew
// for each update.match.check, and update.package.down answers the bytes of DIR/<fileName>.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
	}

	public static HttpServer start(File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String req = new String(Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes()),
					StandardCharsets.UTF_8);
			String service = field(req, "service");
			byte[] body = "{\"code\":0,\"msg\":\"unknown service\"}".getBytes(StandardCharsets.UTF_8);
			int status = 200;
			if ("update.match.check".equals(service)) {
				body = ("{\"code\":1,\"msg\":\"ok\",\"data\":" + new String(Files.readAllBytes(
						new File(dir, "project.json").toPath()), StandardCharsets.UTF_8) + "}")
						.getBytes(StandardCharsets.UTF_8);
			} else if ("update.package.down".equals(service)) {
				File file = new File(dir, String.valueOf(field(req, "fileName")));
				status = file.isFile() ? 200 : 404;
				body = status == 200 ? Files.readAllBytes(file.toPath()) : "no such file".getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}
}
