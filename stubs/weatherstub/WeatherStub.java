/*
 * Stand-in for the OpenWeatherMap API server, which can't be had here: a loopback HTTP server
 * (JDK's com.sun.net.httpserver) that answers the three paths DataFetcher calls, computed from
 * the request and from cities.tsv beside it (a few cities, a row for every 3 hours of the UTC
 * day). Runs and tests reach it through http.proxyHost=127.0.0.1 and http.proxyPort=<its port>.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherStub {
	private static final long DAY = 86400;
	// Each city: its "city" line, then its eight rows for UTC hours 0, 3 ... 21.
	private final List<String[]> cities = new ArrayList<String[]>();
	private final Map<String, List<String[]>> rows = new HashMap<String, List<String[]>>();

	/** The cities of cities.tsv and their rows, with no server. */
	public static WeatherStub load() throws java.io.IOException {
		WeatherStub stub = new WeatherStub();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				WeatherStub.class.getResourceAsStream("cities.tsv"), StandardCharsets.UTF_8));
		String line;
		String[] city = null;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("#") || line.isEmpty()) continue;
			String[] f = line.split("\t");
			if (f[0].equals("city")) {
				city = f;
				stub.cities.add(f);
				stub.rows.put(f[1], new ArrayList<String[]>());
			} else {
				stub.rows.get(city[1]).add(f);
			}
		}
		in.close();
		return stub;
	}

	/** Starts on 127.0.0.1 at the port (0: any free one) and points the JVM's HTTP proxy at it. */
	public static WeatherStub start(int port) throws Exception {
		WeatherStub stub = load();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", stub::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return stub;
	}

	/**
	 * Ignores appid; the OpenWeatherMap server answers 401 without a valid key.
	 */
	private void handle(HttpExchange ex) throws java.io.IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String p : query.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) q.put(p.substring(0, eq), p.substring(eq + 1));
			}
		}
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String body;
		try {
			long now = System.currentTimeMillis() / 1000;
			if (path.equals("/data/2.5/weather")) {
				body = current(nearest(q), now).toString();
			} else if (path.equals("/data/2.5/forecast")) {
				body = forecast(nearest(q), now).toString();
			} else if (path.equals("/data/2.5/history/city") && rows.containsKey(q.get("id"))) {
				body = history(q.get("id"), Long.parseLong(q.get("start")),
						Integer.parseInt(q.get("cnt"))).toString();
			} else {
				status = 404;
				body = "{\"cod\":\"404\",\"message\":\"not found\"}";
			}
		} catch (Exception e) {
			status = 400;
			body = "{\"cod\":\"400\",\"message\":\"" + e + "\"}";
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String[] nearest(Map<String, String> q) {
		return nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
	}

	/** The "city" line nearest to lat/lon in degrees, by the angle between them on the globe. */
	public String[] nearest(double latDeg, double lonDeg) {
		double lat = Math.toRadians(latDeg);
		double lon = Math.toRadians(lonDeg);
		String[] best = null;
		double bestCos = -2;
		for (String[] c : cities) {
			double clat = Math.toRadians(Double.parseDouble(c[4]));
			double clon = Math.toRadians(Double.parseDouble(c[5]));
			double cos = Math.sin(lat) * Math.sin(clat)
					+ Math.cos(lat) * Math.cos(clat) * Math.cos(lon - clon);
			if (cos > bestCos) {
				bestCos = cos;
				best = c;
			}
		}
		return best;
	}

	private String[] row(String cityId, long t) {
		return rows.get(cityId).get((int) (secondOfDay(t) / 3600 / 3));
	}

	/** Seconds since the UTC midnight before t (seconds). */
	private static long secondOfDay(long t) {
		return ((t % DAY) + DAY) % DAY;
	}

	/** Seconds of the UTC day for a "HH:MM" field. */
	private static long daySeconds(String hhmm) {
		String[] hm = hhmm.split(":");
		return Long.parseLong(hm[0]) * 3600 + Long.parseLong(hm[1]) * 60;
	}

	private JSONArray weather(String[] city, String[] r, long t) throws Exception {
		long rise = daySeconds(city[6]), set = daySeconds(city[7]), s = secondOfDay(t);
		boolean day = rise < set ? (s >= rise && s < set) : (s >= rise || s < set);
		return new JSONArray().put(new JSONObject().put("id", Integer.parseInt(r[1]))
				.put("main", r[2]).put("description", r[3]).put("icon", r[4] + (day ? "d" : "n")));
	}

	private static JSONObject wind(String[] r) throws Exception {
		return new JSONObject().put("speed", Double.parseDouble(r[11]))
				.put("deg", Integer.parseInt(r[12])).put("var_beg", Integer.parseInt(r[13]))
				.put("var_end", Integer.parseInt(r[14]));
	}

	/** Temperatures as the row has them (Celsius), or in Kelvin with kelvin set. */
	private static JSONObject main(String[] r, boolean kelvin) throws Exception {
		// current passes false and ignores any units parameter, so it answers in Celsius, where
		// the real service gives Kelvin when no units is asked.
		double k = kelvin ? 273.15 : 0;
		return new JSONObject().put("temp", Double.parseDouble(r[5]) + k)
				.put("temp_min", Double.parseDouble(r[6]) + k)
				.put("temp_max", Double.parseDouble(r[7]) + k)
				.put("pressure", Integer.parseInt(r[8])).put("humidity", Integer.parseInt(r[9]));
	}

	private JSONObject current(String[] city, long now) throws Exception {
		String[] r = row(city[1], now);
		long midnight = now - secondOfDay(now);
		// Sunrise and sunset are the same clock times every day, taken from the city line; the
		// real ones move with the date.
		return new JSONObject().put("id", Long.parseLong(city[1])).put("name", city[2])
				.put("dt", now)
				.put("coord", new JSONObject().put("lat", Double.parseDouble(city[4]))
						.put("lon", Double.parseDouble(city[5])))
				.put("sys", new JSONObject().put("country", city[3])
						.put("sunrise", midnight + daySeconds(city[6]))
						.put("sunset", midnight + daySeconds(city[7])))
				.put("weather", weather(city, r, now)).put("main", main(r, false))
				.put("clouds", new JSONObject().put("all", Integer.parseInt(r[10])))
				.put("wind", wind(r));
	}

	/** One day of 3-hour slots, from the next slot after now. */
	private JSONObject forecast(String[] city, long now) throws Exception {
		JSONArray list = new JSONArray();
		// Always eight 3-hour slots with only dt and weather, whatever cnt asks; the real forecast
		// gives five days (40 slots), with main, wind and clouds too.
		long first = (now / (3 * 3600) + 1) * 3 * 3600;
		for (int i = 0; i < 8; i++) {
			long t = first + i * 3 * 3600;
			list.put(new JSONObject().put("dt", t).put("weather", weather(city, row(city[1], t), t)));
		}
		return new JSONObject().put("cnt", list.length()).put("list", list);
	}

	/** cnt hourly entries from start, temperatures in Kelvin. */
	private JSONObject history(String cityId, long start, int cnt) throws Exception {
		String[] city = null;
		for (String[] c : cities) if (c[1].equals(cityId)) city = c;
		JSONArray list = new JSONArray();
		for (int i = 0; i < cnt; i++) {
			long t = start + i * 3600L;
			// The three hours of a slot repeat the same row, where the real history gives each
			// hour its own reading.
			String[] r = row(cityId, t);
			list.put(new JSONObject().put("dt", t).put("weather", weather(city, r, t))
					.put("wind", wind(r)).put("main", main(r, true))
					.put("clouds", new JSONObject().put("all", Integer.parseInt(r[10]))));
		}
		return new JSONObject().put("city_id", Long.parseLong(cityId)).put("cnt", cnt).put("list", list);
	}
}
