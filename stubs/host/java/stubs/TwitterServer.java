/*
 * Stand-in for Twitter's server (a sign-in service that is not rebuilt here): plain HTTP on
 * loopback for the calls twitter4j makes. It hands out request tokens, sends the authorisation
 * page's visitor on to the callback with a verifier, trades a request token and its verifier for
 * an access token, and keeps the texts that statuses/update receives from holders of one.
 * twitter4j is pointed at it through its twitter4j.oauth.* and twitter4j.restBaseURL properties.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {

	private static final Pattern OAUTH_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private final HttpServer server;
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	private int issued;

	public TwitterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				synchronized (TwitterServer.this) {
					answer(exchange);
				}
			}
		});
		server.start();
	}

	public List<String> getStatuses() {
		return statuses;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// twitter4j sends the OAuth parameters in the header, and the others in the form body
		Map<String, String> oauth = decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), null);
		oauth.putAll(decode(exchange.getRequestHeaders().getFirst("Authorization"), OAUTH_PARAMETER));
		String token = oauth.get("oauth_token");
		if (path.endsWith("/oauth/request_token")) {
			String requestToken = "request-" + (++issued);
			callbacks.put(requestToken, oauth.get("oauth_callback"));
			reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=secret-" + issued
					+ "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authorize")) {
			String requestToken = decode(exchange.getRequestURI().getRawQuery(), null).get("oauth_token");
			if (!callbacks.containsKey(requestToken)) {
				reply(exchange, 401, "unknown request token");
				return;
			}
			String verifier = "verifier-" + (++issued);
			verifiers.put(requestToken, verifier);
			exchange.getResponseHeaders().set("Location", callbacks.get(requestToken)
					+ "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
			reply(exchange, 302, "");
		} else if (path.endsWith("/oauth/access_token")) {
			String verifier = oauth.get("oauth_verifier");
			if (verifier == null || !verifier.equals(verifiers.remove(token))) {
				reply(exchange, 401, "wrong verifier");
				return;
			}
			String accessToken = "access-" + (++issued);
			accessTokens.put(accessToken, "access-secret-" + issued);
			reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret="
					+ accessTokens.get(accessToken) + "&user_id=" + issued + "&screen_name=velneza");
		} else if (path.endsWith("/statuses/update.json") && accessTokens.containsKey(token)) {
			String text = oauth.get("status");
			statuses.add(text);
			reply(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + text.replace("\\", "\\\\")
					.replace("\"", "\\\"") + "\",\"created_at\":\"Thu Dec 17 09:00:00 +0000 2026\","
					+ "\"user\":{\"id\":1,\"screen_name\":\"velneza\"}}");
		} else {
			reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	/** The name=value pairs of a query or form body, or of an OAuth header with the pattern. */
	private static Map<String, String> decode(String text, Pattern pattern) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (text == null) {
			return values;
		}
		Matcher matcher = (pattern != null ? pattern : Pattern.compile("([^&=]+)=([^&]*)")).matcher(text);
		while (matcher.find()) {
			values.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
		}
		return values;
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
