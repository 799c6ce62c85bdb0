/*
 * Stand-in for the guide host (tvdata.example): an HTTP file server on 127.0.0.1 that serves the
 * files of the folder it is given, each with a Content-Length, and 404 for a missing file. A run
 * points the app at it by setting the country_url preference to url().
 */
package guidehost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class GuideServer {
	private final HttpServer server;

	/**
	 * Starts serving the folder on a free port.
	 */
	public GuideServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/**
	 * The folder's address, ending with "/" as the country URLs do.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
