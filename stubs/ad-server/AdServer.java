// Stand-in for the ad and analytics server (http://ads.example:1628): it answers GET /name with the
// file DIR/name (404 with a short text when there is none) and logs each request's path and query
// to DIR/requests.log.
// Run: java stubs/ad-server/AdServer.java DIR PORT (port 0 takes a free one).
package com.elrorio.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class AdServer {

	/**
	 * Starts the server on 127.0.0.1 at port (0 for a free one), serving the files of dir. The
	 * caller reads the port from getAddress() and stops it.
	 */
	public static HttpServer start(final File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Through a proxy the URI is absolute (http://host:port/path?query): keep path and query.
				URI uri = exchange.getRequestURI();
				String query = uri.getRawQuery();
				log(dir, uri.getRawPath() + (query != null ? "?" + query : ""));

				String path = uri.getPath();
				File file = new File(dir, path);
				byte[] body = "Not found\n".getBytes(StandardCharsets.UTF_8);
				int status = 404;
				if (!path.contains("..") && file.isFile()) {
					body = Files.readAllBytes(file.toPath());
					status = 200;
				}
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** Appends one line to DIR/requests.log. */
	private static synchronized void log(File dir, String line) throws IOException {
		Files.write(new File(dir, "requests.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println(server.getAddress().getPort());
	}
}
