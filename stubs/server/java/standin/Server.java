// Stand-in of the app's web backend: the HTTP frame (JDK HttpServer on 127.0.0.1), form parsing, replies and routing.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Server {

	/** One endpoint: reads the request, answers a reply. Runs while holding Store.LOCK. */
	interface Route {
		Reply handle(Req r) throws Exception;
	}

	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static HttpServer server;
	private static int port;

	private Server() {
	}

	/** Starts the server once (later calls do nothing); binds 127.0.0.1 on standin.port, else STANDIN_PORT, else 8089. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		String p = System.getProperty("standin.port");
		if (p == null || p.trim().isEmpty()) {
			p = System.getenv("STANDIN_PORT");
		}
		port = p == null || p.trim().isEmpty() ? 8089 : Integer.parseInt(p.trim());
		Store.reset();
		AccountApi.routes();
		LeadApi.routes();
		ListApi.routes();
		PaymentApi.routes();
		WebApi.routes();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", Server::serve);
			s.setExecutor(Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			throw new IllegalStateException("Stand-in server: port " + port + " is taken (another stand-in, maybe in another class loader?)", e);
		} catch (IOException e) {
			throw new IllegalStateException("Stand-in server could not start", e);
		}
	}

	public static synchronized int port() {
		return port;
	}

	/** http://127.0.0.1:port, the root under which every link the server makes lives. */
	public static String base() {
		return "http://127.0.0.1:" + port();
	}

	public static void main(String[] args) {
		start();
		System.out.println("Stand-in server listening on " + base() + " (app endpoints under /ws/)");
	}

	/** An app endpoint: connectionString + name. */
	static void ws(String name, Route r) {
		ROUTES.put("/ws/" + name, r);
	}

	static void path(String path, Route r) {
		ROUTES.put(path, r);
	}

	private static void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = new Req(ex);
			Route route = ROUTES.get(req.path);
			if (route == null && req.path.startsWith("/pictures/")) {
				route = WebApi::picture;
			}
			if (route == null) {
				reply = Reply.json(Json.obj("success", 0, "message", "Unknown endpoint " + req.path)).status(404);
			} else {
				synchronized (Store.LOCK) {
					reply = route.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(Json.obj("success", 0, "message", "Server error: " + e)).status(500);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply.body);
		}
	}

	/** A request: its path and its parameters from the query string and a form body (a bare or missing value is ""). */
	static final class Req {
		final String path;
		final Map<String, String> params = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getPath();
			parse(ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				in.transferTo(bos);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (bos.size() > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
					parse(bos.toString(StandardCharsets.UTF_8));
				}
			}
		}

		private void parse(String s) {
			if (s == null) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		/** The value, never null. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The value as an int, or -1 when it is not one. */
		int i(String name) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	/** A reply: status, content type and bytes. */
	static final class Reply {
		int status = 200;
		final String type;
		final byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		static Reply json(Map<String, Object> m) {
			return new Reply("application/json; charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
		}

		static Reply text(String s) {
			return new Reply("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		/** An HTML page with that title and body markup. */
		static Reply html(String title, String body) {
			String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
					+ "<title>" + esc(title) + "</title></head>\n<body style=\"font-family:sans-serif;margin:16px\">\n<h2>" + esc(title)
					+ "</h2>\n" + body + "\n</body></html>\n";
			return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}

		Reply status(int s) {
			status = s;
			return this;
		}
	}

	/** Escapes text for HTML. */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
