/*
 * Runs the JDK's built-in HTTP server on a free loopback port as a fixture for the crawler and
 * activity tests. Tests register pages by exact path, fetch them through url(), read requests
 * afterwards and close the server with try-with-resources. The handler runs on the server's
 * threads while tests register pages and read requests, which is why both collections are
 * concurrent.
 */
package net.braronix.SiteWatcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// The pages to watch, served on 127.0.0.1; it records each request as "path User-Agent Authorization".
class WebServer implements AutoCloseable {
	private final HttpServer server;
	/**
	 * Each value is {status, body, header pairs}, keyed by exact request path.
	 */
	private final Map<String, Object[]> pages = new ConcurrentHashMap<>();
	/**
	 * Written by the server's threads and read by the test thread, hence a copy-on-write list.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();

	WebServer() throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context at "/" receives every path; answer() then does the exact-path lookup.
		server.createContext("/", this::answer);
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	// headers as name, value, ...; a header "auth" asks for these Basic credentials first
	WebServer page(String path, int status, byte[] body, String... headers) {
		// A later call for the same path replaces the earlier page. The headers array must have an
		// even length, or answer() fails reading headers[i + 1].
		pages.put(path, new Object[] { status, body, headers });
		return this;
	}

	WebServer page(String path, String body, String... headers) {
		// Shorthand for status 200 with the body encoded as UTF-8.
		return page(path, 200, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), headers);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// A missing header is recorded as the word null, for example "/a null null".
		requests.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " " + auth);
		// An unregistered path gets 404 with an empty body and no extra headers.
		Object[] page = pages.getOrDefault(path, new Object[] { 404, new byte[0], new String[0] });
		int status = (Integer) page[0];
		byte[] body = (byte[]) page[1];
		String[] headers = (String[]) page[2];
		for (int i = 0; i < headers.length; i += 2) {
			if (headers[i].equals("auth")) {
				// For the credentials "user:pw" the request must send "Basic dXNlcjpwdw==",
				// encoded from the platform's default charset.
				String expected = "Basic " + java.util.Base64.getEncoder().encodeToString(headers[i + 1].getBytes());
				if (!expected.equals(auth)) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
					// The page's body is still sent with the 401; only the status and challenge
					// header change.
					status = 401;
				}
			} else {
				exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
			}
		}
		// A length of -1 tells HttpExchange there is no body, whereas 0 would mean a chunked body
		// of unknown length.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	@Override
	public void close() {
		// A delay of 0 stops the server at once without waiting for open exchanges.
		server.stop(0);
	}
}
