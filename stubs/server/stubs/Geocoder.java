/*
 * Stand-in for the Google Geocoding web service: answers /maps/api/geocode/json?address=… and
 * ?latlng=lat,lng in the service's documented JSON from the gazetteer in gazetteer.csv. Forward,
 * every entry that holds all the query's words; reverse, the nearest entry within 250 m; else
 * ZERO_RESULTS.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Geocoder implements StandIns.Handler {

	private static final String[] COMPONENT_TYPES = {"route", "premise", "establishment", "locality"};

	private final List<String[]> gazetteer = StandIns.rows("gazetteer.csv");

	@Override
	public String answer(String script, Map<String, String> params) {
		JSONArray results = new JSONArray();
		try {
			if (params.containsKey("latlng")) {
				String[] point = params.get("latlng").split(",");
				String[] nearest = null;
				double best = 0.25;
				for (String[] entry : gazetteer) {
					double km = StandIns.km(Double.parseDouble(point[0]), Double.parseDouble(point[1]),
							Double.parseDouble(entry[0]), Double.parseDouble(entry[1]));
					if (km <= best) {
						best = km;
						nearest = entry;
					}
				}
				// A reverse lookup here gives at most the single nearest entry, while the Google
				// service returns several results for one point.
				if (nearest != null) {
					results.put(result(nearest));
				}
			} else {
				// A missing or blank address gives ZERO_RESULTS in this stub, unlike the Google
				// service, which answers INVALID_REQUEST when neither address nor latlng is given.
				Set<String> query = words(params.containsKey("address") ? params.get("address") : "");
				for (String[] entry : gazetteer) {
					if (!query.isEmpty() && words(String.join(" ", entry)).containsAll(query)) {
						results.put(result(entry));
					}
				}
			}
			return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS")
					.put("results", results).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Set<String> words(String text) {
		Set<String> words = new HashSet<String>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+")));
		words.remove("");
		return words;
	}

	private static JSONObject result(String[] entry) throws JSONException {
		JSONArray components = new JSONArray();
		for (int i = 0; i < COMPONENT_TYPES.length; i++) {
			String name = entry[3 + i];
			if (!name.isEmpty()) {
				components.put(new JSONObject().put("long_name", name).put("short_name", name)
						.put("types", new JSONArray().put(COMPONENT_TYPES[i])));
			}
		}
		JSONObject location = new JSONObject().put("lat", Double.parseDouble(entry[0]))
				.put("lng", Double.parseDouble(entry[1]));
		return new JSONObject().put("formatted_address", entry[2]).put("address_components", components)
				.put("geometry", new JSONObject().put("location", location));
	}
}
