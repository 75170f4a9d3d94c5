/*
 * Stand-in starter: runs the dispatch server and the geocoder stand-ins on 127.0.0.1, once per
 * class loader, and points the app at them through the system properties icabz.server and
 * icabz.geocoder.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandIns {

	private static DispatchServer dispatch;

	private StandIns() {
	}

	/**
	 * Starts both stand-ins if they are not running yet and returns the dispatch server, whose
	 * driver-side calls a run makes.
	 */
	public static synchronized DispatchServer start() throws IOException {
		if (dispatch == null) {
			dispatch = new DispatchServer();
			System.setProperty("icabz.server", serve("/scripts/", dispatch));
			System.setProperty("icabz.geocoder", serve("/maps/api/geocode/json", new Geocoder()));
		}
		return dispatch;
	}

	interface Handler {
		/**
		 * Answers one request of the path's last segment with its form and query parameters; null
		 * answers 503, as a server that is down.
		 */
		String answer(String script, Map<String, String> params);
	}

	private static String serve(String path, final Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = new HashMap<String, String>();
				parse(exchange.getRequestURI().getRawQuery(), params);
				parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
				String uri = exchange.getRequestURI().getPath();
				String reply;
				synchronized (handler) {
					reply = handler.answer(uri.substring(uri.lastIndexOf('/') + 1), params);
				}
				byte[] body = (reply == null ? "Service Unavailable" : reply).getBytes(StandardCharsets.UTF_8);
				// Every reply, the geocoder's JSON included, goes out as text/html here, unlike
				// the Google service, which labels its JSON application/json.
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(reply == null ? 503 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * The rows of a '|'-separated data file on the class path, comment lines left out.
	 */
	static List<String[]> rows(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		InputStream in = StandIns.class.getResourceAsStream("/" + file);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/**
	 * Great-circle distance in kilometres.
	 */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
