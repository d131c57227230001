// Stand-in for the app's push server, the one the registration_url string points at: it takes the
// registration ids that GCMIntentService.RegisterId sends and keeps them. JDK only, so it builds
// into the app's classes too and runs on its own (README):
//   java stubs/pushserver/PushServer.java [port [account password]]
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * GET /register?type=android&token=ID&app=weightControl with basic auth. Without the account it
 * answers 401; otherwise 200 with {"status":"000"} when the token is kept, or {"status":"100"}
 * when a parameter is missing or wrong.
 */
public class PushServer {
	public static final int PORT = 8765;
	/** The values of push_account_id, push_account_pass, url_param_type_value and url_param_app_value. */
	public static final String ACCOUNT = "weightcontrol";
	public static final String PASSWORD = "weightcontrol-pass";
	static final String TYPE = "android";
	static final String APP = "weightControl";

	private final HttpServer server;
	private final String authorization;
	private final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<String>());

	public PushServer(int port, String account, String password) throws IOException {
		authorization = "Basic " + Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/register", this::register);
	}

	public static PushServer start(int port, String account, String password) throws IOException {
		PushServer push = new PushServer(port, account, password);
		push.server.start();
		return push;
	}

	public void stop() {
		server.stop(0);
	}

	/** The registration ids the server holds. */
	public Set<String> tokens() {
		return tokens;
	}

	private void register(HttpExchange exchange) throws IOException {
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"push\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		String token = params.get("token");
		String status;
		if (TYPE.equals(params.get("type")) && APP.equals(params.get("app")) && token != null && token.length() > 0) {
			tokens.add(token);
			status = "000";
		} else {
			status = "100";
		}
		byte[] body = ("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		String account = args.length > 2 ? args[1] : ACCOUNT;
		String password = args.length > 2 ? args[2] : PASSWORD;
		start(port, account, password);
		System.out.println("Push server on http://localhost:" + port + "/register");
	}
}
