/*
 * Stand-in for the dispatch server that HttpManager posts to: answers each /scripts/*.php with the
 * replies the app matches, keeping riders, rides, fixes, ratings, addresses and bookings in memory.
 * Taxis, local cab companies and airports come from taxis.csv, companies.csv and airports.csv. A
 * taxi request gets the nearest free taxi within reach, else the local cab companies; a rider with
 * an open ride, a pickup with no location (0,0) and one outside the service area get the app's three
 * refusal texts. The driver's side (accept, decline, pick up, complete) is another machine's: a run
 * makes those calls on this object.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DispatchServer implements StandIns.Handler {

	/** The replies, as the app matches them. */
	static final String NO_CABZ = "{\"Result\":\"Cab Companies\",\"0\":{\"Operator\":\"iCabz Not Operating In this Area\",\"Telephone\":\"Sorry No Local Cabs in Area\"}}";
	static final String BOOKING_FAILED = "{\"Advance Booking Failed\":\"We are really sorry there are No Cabs for Advanced Booking in this Area yet\"}";
	static final String NOT_OPERATING = "Sorry, iCabz is not operating in your Area yet!";
	static final String NO_CABS_HERE = "Sorry you know No Cabs in Area";
	static final String CANT_HELP = "We are sorry we can not help you at this time.";

	/** Taxis and cab companies serve pickups this close; the service covers this much round its data. */
	static final double REACH_KM = 10;
	static final double AREA_KM = 50;
	/** Taxi speed in town, for the time to the pickup. */
	static final double KM_PER_HOUR = 30;

	enum Status { REQUESTED, ACCEPTED, PICKED_UP, DECLINED, COMPLETED }

	static final class Ride {
		Status status = Status.REQUESTED;
		String[] taxi;
		final Set<String> declinedBy = new HashSet<String>();
		double latitude, longitude;
		String pickupAddress, requestTime;
		double distanceMiles;
		boolean completionReported;
	}

	private final List<String[]> taxis = StandIns.rows("taxis.csv");
	private final List<String[]> companies = StandIns.rows("companies.csv");
	private final List<String[]> airports = StandIns.rows("airports.csv");

	/** Everything the app sent, by rider IMEI. */
	public final Map<String, Map<String, String>> riders = new HashMap<String, Map<String, String>>();
	public final Map<String, Map<String, String>> preferences = new HashMap<String, Map<String, String>>();
	public final Map<String, List<Map<String, String>>> fixes = new HashMap<String, List<Map<String, String>>>();
	public final Map<String, List<Map<String, String>>> ratings = new HashMap<String, List<Map<String, String>>>();
	public final Map<String, Map<String, Map<String, String>>> addresses = new HashMap<String, Map<String, Map<String, String>>>();
	public final Map<String, List<Map<String, String>>> bookings = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Ride> rides = new HashMap<String, Ride>();
	private final Set<String> blacklist = new HashSet<String>();
	private boolean down;
	/** How many times isicabzonway.php was asked. */
	public volatile int polls;

	DispatchServer() {
	}

	/** Forgets every rider, ride and stored item. */
	public synchronized void reset() {
		riders.clear();
		preferences.clear();
		fixes.clear();
		ratings.clear();
		addresses.clear();
		bookings.clear();
		rides.clear();
		blacklist.clear();
		down = false;
		polls = 0;
	}

	/** While down, every script answers 503. */
	public synchronized void setDown(boolean down) {
		this.down = down;
	}

	public synchronized void blacklist(String uuid) {
		blacklist.add(uuid);
	}

	/** The reg number of the taxi assigned to the rider's ride, or null. */
	public synchronized String taxiOf(String uuid) {
		Ride ride = rides.get(uuid);
		return ride == null || ride.taxi == null ? null : ride.taxi[1];
	}

	/* The driver's side, on the taxi assigned to the rider's ride. */

	public synchronized void accept(String uuid) {
		driverRide(uuid, Status.REQUESTED).status = Status.ACCEPTED;
	}

	public synchronized void decline(String uuid) {
		Ride ride = driverRide(uuid, Status.REQUESTED);
		ride.declinedBy.add(ride.taxi[0]);
		ride.taxi = null;
		ride.status = Status.DECLINED;
	}

	public synchronized void pickUp(String uuid) {
		driverRide(uuid, Status.ACCEPTED).status = Status.PICKED_UP;
	}

	/** Ends the ride where the taxi is now, at the rider's last posted position. */
	public synchronized void complete(String uuid, double latitude, double longitude) {
		Ride ride = driverRide(uuid, Status.PICKED_UP);
		ride.distanceMiles = StandIns.km(ride.latitude, ride.longitude, latitude, longitude) / 1.609344;
		ride.status = Status.COMPLETED;
	}

	private Ride driverRide(String uuid, Status expected) {
		Ride ride = rides.get(uuid);
		if (ride == null || ride.status != expected) {
			throw new IllegalStateException("no " + expected + " ride for " + uuid);
		}
		return ride;
	}

	@Override
	public String answer(String script, Map<String, String> p) {
		if (down) {
			return null;
		}
		try {
			return answerOrThrow(script, p);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String answerOrThrow(String script, Map<String, String> p) throws JSONException {
		String uuid = p.get("uuid");
		switch (script) {
		case "register.php":
			String number = p.containsKey("phonenumber") ? p.get("phonenumber").replaceAll("[^0-9]", "") : "";
			if (uuid == null || uuid.isEmpty() || number.length() != 11) {
				return error("Invalid phone number");
			}
			riders.put(uuid, p);
			return "{\"Result\":\"User Updated 1\"}";
		case "insgeocords.php":
			add(fixes, uuid, p);
			return "{\"Result\":\"Location Inserted 1\"}";
		case "rateride.php":
			add(ratings, uuid, p);
			return "{\"Result\":\"Rating Updated 1\"}";
		case "ridepreferences.php":
			preferences.put(uuid, p);
			return "1{\"Result\":\"Ride Preference Updated 1\"}";
		case "insicabz.php":
			return requestTaxi(uuid, p);
		case "isicabzonway.php":
			polls++;
			return checkRide(uuid);
		case "cancelicabz.php":
			Ride toCancel = rides.get(uuid);
			if (toCancel == null || toCancel.status == Status.COMPLETED) {
				return "No Cabs in Area";
			}
			rides.remove(uuid);
			return "{\"Result\":\"Ride Request Cancelled\"}";
		case "dropoffaddress.php":
			return storeAddress(uuid, p);
		case "selairports.php":
			JSONArray list = new JSONArray().put(new JSONObject().put("airport", "None"));
			for (String[] airport : airports) {
				list.put(new JSONObject().put("airport", airport[0]));
			}
			return list.toString();
		case "insicabzadvanbook.php":
			return book(uuid, p);
		case "selicabzadvanbook.php":
			JSONArray open = new JSONArray();
			for (Map<String, String> booking : list(bookings, uuid)) {
				JSONObject row = new JSONObject();
				for (String key : new String[] {"pickupaddress", "latitude", "longitude", "request_time", "executive",
						"passengers", "comment", "pickupairport", "dropoffaddress", "dropoffairport"}) {
					row.put(key, booking.get(key));
				}
				open.put(row);
			}
			return open.toString();
		case "updicabzadvanbook.php":
			return updateBooking(uuid, p);
		default:
			return error("Unknown script " + script);
		}
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("Error", message).toString();
	}

	private static <T> List<T> list(Map<String, List<T>> map, String uuid) {
		List<T> list = map.get(uuid);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(uuid, list);
		}
		return list;
	}

	private static void add(Map<String, List<Map<String, String>>> map, String uuid, Map<String, String> item) {
		list(map, uuid).add(item);
	}

	private static double number(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean near(List<String[]> rows, int latColumn, double lat, double lng, double km) {
		for (String[] row : rows) {
			if (StandIns.km(lat, lng, Double.parseDouble(row[latColumn]), Double.parseDouble(row[latColumn + 1])) <= km) {
				return true;
			}
		}
		return false;
	}

	/** The nearest taxi within reach that has no ride and has not declined this one, or null. */
	private String[] nearestFreeTaxi(double lat, double lng, Set<String> declinedBy) {
		Set<String> busy = new HashSet<String>();
		for (Ride ride : rides.values()) {
			if (ride.taxi != null && ride.status != Status.COMPLETED) {
				busy.add(ride.taxi[0]);
			}
		}
		String[] nearest = null;
		double best = REACH_KM;
		for (String[] taxi : taxis) {
			double km = StandIns.km(lat, lng, Double.parseDouble(taxi[4]), Double.parseDouble(taxi[5]));
			if (km <= best && !busy.contains(taxi[0]) && !declinedBy.contains(taxi[0])) {
				best = km;
				nearest = taxi;
			}
		}
		return nearest;
	}

	private String requestTaxi(String uuid, Map<String, String> p) throws JSONException {
		if (blacklist.contains(uuid)) {
			return "{\"Result\":\"BlackListed\"}";
		}
		Ride current = rides.get(uuid);
		if (current != null && current.status != Status.COMPLETED) {
			return confirmation(CANT_HELP);
		}
		double lat = number(p, "latitude");
		double lng = number(p, "longitude");
		if (lat == 0 && lng == 0) {
			return confirmation(NO_CABS_HERE);
		}
		if (!near(taxis, 4, lat, lng, AREA_KM) && !near(companies, 2, lat, lng, AREA_KM) && !near(airports, 1, lat, lng, AREA_KM)) {
			return confirmation(NOT_OPERATING);
		}
		String[] taxi = nearestFreeTaxi(lat, lng, new HashSet<String>());
		if (taxi == null) {
			JSONObject reply = new JSONObject().put("Result", "Cab Companies");
			int i = 0;
			for (String[] company : companies) {
				if (StandIns.km(lat, lng, Double.parseDouble(company[2]), Double.parseDouble(company[3])) <= REACH_KM) {
					reply.put(String.valueOf(i++), new JSONObject().put("Operator", company[0]).put("Telephone", company[1]));
				}
			}
			return i == 0 ? NO_CABZ : reply.toString();
		}
		Ride ride = new Ride();
		ride.taxi = taxi;
		ride.latitude = lat;
		ride.longitude = lng;
		ride.pickupAddress = p.get("pickupaddress");
		ride.requestTime = p.containsKey("pickuptime") ? p.get("pickuptime") : p.get("time_stamp");
		rides.put(uuid, ride);
		return confirmation("Taxi requested to pick you up from " + ride.pickupAddress);
	}

	private static String confirmation(String text) throws JSONException {
		return new JSONObject().put("Ride Confirmatiion", text).toString();
	}

	private String checkRide(String uuid) throws JSONException {
		Ride ride = rides.get(uuid);
		if (ride == null) {
			return NO_CABZ;
		}
		switch (ride.status) {
		case REQUESTED:
			return "{\"Result\":\"Requested\"}";
		case DECLINED:
			if (ride.declinedBy.size() >= 2) {
				rides.remove(uuid);
				return "{\"Result\":\"Declined by Driver 2\"}";
			}
			ride.taxi = nearestFreeTaxi(ride.latitude, ride.longitude, ride.declinedBy);
			if (ride.taxi != null) {
				ride.status = Status.REQUESTED;
			}
			return "{\"Result\":\"Declined by Driver\"}";
		case COMPLETED:
			if (ride.completionReported) {
				return "{\"Result\":\"Completed\"}";
			}
			ride.completionReported = true;
			return new JSONObject().put("Result", "Completed")
					.put("drivingdistance", String.format(Locale.ROOT, "%.1f", ride.distanceMiles))
					.put("Fare", String.format(Locale.ROOT, "%.2f", 2.60 + 1.80 * ride.distanceMiles))
					.put("taxiuuid", ride.taxi[0]).put("request_time", ride.requestTime).toString();
		default:
			String[] taxi = ride.taxi;
			double lat = Double.parseDouble(taxi[4]);
			double lng = Double.parseDouble(taxi[5]);
			int therein = (int) Math.round(StandIns.km(lat, lng, ride.latitude, ride.longitude) / KM_PER_HOUR * 3600);
			return new JSONObject().put("taxicolour", taxi[2]).put("taximake", taxi[3]).put("taxiregno", taxi[1])
					.put("latitude", lat).put("longitude", lng).put("therein", therein)
					.put("status", ride.status == Status.ACCEPTED ? "TaxiOnRoute" : "PassengerOnBoard")
					.put("blackcab", taxi[6]).toString();
		}
	}

	private String storeAddress(String uuid, Map<String, String> p) throws JSONException {
		Map<String, Map<String, String>> stored = addresses.get(uuid);
		if (stored == null) {
			stored = new LinkedHashMap<String, Map<String, String>>();
			addresses.put(uuid, stored);
		}
		String address = p.get("address");
		if ("UPDATE".equals(p.get("action"))) {
			int changed = stored.remove(p.get("oldaddress")) != null ? 1 : 0;
			stored.put(address, p);
			return "{\"Result\":\"Drop Off Address Updated " + changed + "\"}";
		}
		if (stored.put(address, p) != null) {
			return "{\"Result\":\"Drop Off Address Updated 1\"}";
		}
		return "{\"Result\":\"Drop Off Address Inserted 1\"}";
	}

	private boolean knownAirport(String name) {
		for (String[] airport : airports) {
			if (airport[0].equals(name)) {
				return true;
			}
		}
		return false;
	}

	private String book(String uuid, Map<String, String> p) throws JSONException {
		boolean fromAirport = knownAirport(p.get("pickupairport"));
		if (!fromAirport && !near(taxis, 4, number(p, "latitude"), number(p, "longitude"), REACH_KM)) {
			return BOOKING_FAILED;
		}
		add(bookings, uuid, p);
		String from = p.get("pickupaddress") == null || p.get("pickupaddress").isEmpty() ? p.get("pickupairport") : p.get("pickupaddress");
		return new JSONObject().put("Advance Booking Confirmation", "Requested Pick Up from: " + from).toString();
	}

	private String updateBooking(String uuid, Map<String, String> p) throws JSONException {
		List<Map<String, String>> list = list(bookings, uuid);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("request_time").equals(p.get("old_request_time"))) {
				if ("Cancel".equals(p.get("status"))) {
					list.remove(i);
					return "{\"Advance Booking Confirmation\":\"Cancel Accepted\"}";
				}
				list.set(i, p);
				return "{\"Advance Booking Confirmation\":\"Change Accepted\"}";
			}
		}
		return error("Booking not found");
	}
}
