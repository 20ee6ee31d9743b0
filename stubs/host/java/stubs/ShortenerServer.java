/*
 * Stand-in for the URL shortener the share screen asks, a small working server on loopback:
 * create?url=LONG stores LONG under a new short address and answers that address; a GET of the
 * short address redirects to LONG. Const.SHORTENER_URL (velneza.shortener.url) points at it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ShortenerServer {

	private final HttpServer server;
	private final List<String> longUrls = new ArrayList<String>();

	public ShortenerServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				synchronized (longUrls) {
					answer(exchange);
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (path.equals("/create") && query != null && query.startsWith("url=")) {
			longUrls.add(URLDecoder.decode(query.substring(4), "UTF-8"));
			InetSocketAddress address = server.getAddress();
			TwitterServer.reply(exchange, 200, "http://" + address.getHostString() + ":"
					+ address.getPort() + "/" + Integer.toString(longUrls.size(), 36));
			return;
		}
		try {
			String longUrl = longUrls.get(Integer.parseInt(path.substring(1), 36) - 1);
			exchange.getResponseHeaders().set("Location", longUrl);
			TwitterServer.reply(exchange, 301, "");
		} catch (RuntimeException e) {
			TwitterServer.reply(exchange, 404, "no such short address");
		}
	}
}
