/*
 * Sends the app's requests to the taxi server as blocking HTTP POSTs with URL-encoded form bodies,
 * and hands the replies back as text or as lists parsed by Utils. Each public method takes the
 * same path: it builds a fresh client and a POST to one endpoint constant, adds form fields named
 * by the SERVER_STRING constants, executes the POST, and reads the body either raw through
 * inputStreamToString or through BasicResponseHandler. The calls share no state beyond these
 * constants, and none of them needs another to have run first. Failures are not thrown to the
 * caller; depending on the method they become null, the exception's text, or nothing at all. The
 * JSON_RESPONSE and JSON_STRING constants hold reply texts that callers can compare server output
 * against.
 */
package net.telveno.base;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.telveno.model.Booking;
import net.telveno.model.CompletedRide;
import net.telveno.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is static, so the class is used without instances. Each request method blocks the
 * calling thread until the server answers or the connection fails, so calls belong on a background
 * thread; Android throws when network I/O runs on the main thread.
 */
public class HttpManager {

	/**
	 * getSimpleName yields "HttpManager", so all log lines from this class appear under that tag.
	 */
	private static final String TAG = HttpManager.class.getSimpleName();
	
	/* SERVER STRINGS */  
	public static final String SERVER_STRING_APP = "app";
	/**
	 * Form keys and fixed values are sent exactly as written, so changing a letter or its case
	 * changes what the server receives. For example, status takes "Update" while action takes
	 * "UPDATE", and the two are separate constants. Android is the fixed phonetype value that
	 * registerPhone sends.
	 */
	public static final String SERVER_STRING_ANDROID = "Android";
	public static final String SERVER_STRING_UUID = "uuid";
	public static final String SERVER_STRING_TIME_STAMP = "time_stamp";
	public static final String SERVER_STRING_LATITUDE = "latitude";
	public static final String SERVER_STRING_LONGITUDE = "longitude";
	public static final String SERVER_STRING_ALTITUDE = "altitude";
	public static final String SERVER_STRING_HORIZONTAL_ACCURACY = "horizontalaccuracy";
	public static final String SERVER_STRING_VERTICAL_ACCURACY = "verticalaccuracy";
	public static final String SERVER_STRING_SPEED = "speed";
	public static final String SERVER_STRING_COURSE = "course";
	/**
	 * status carries the caller's status string in postLocationData, and the fixed Cancel or
	 * Update value in cancelBooking and updateBooking.
	 */
	public static final String SERVER_STRING_STATUS = "status";
	
	/**
	 * Phone registration keys; in this class only registerPhone fills them.
	 */
	public static final String SERVER_STRING_PHONE_GROUP = "phonegroup";
	public static final String SERVER_STRING_PHONE_NUMBER = "phonenumber";
	public static final String SERVER_STRING_PHONE_TYPE = "phonetype";
	
	/**
	 * address and oldaddress carry the new and the replaced address text. action selects INSERT or
	 * UPDATE, and name labels the entry; each address call in this class sets name to Home.
	 */
	public static final String SERVER_STRING_ADDRESS = "address";
	public static final String SERVER_STRING_OLD_ADDRESS = "oldaddress"; 
	public static final String SERVER_STRING_ACTION = "action";
	public static final String SERVER_STRING_NAME = "name";
	
	/**
	 * wheelchair takes YES or NO from sendPreferences. passengers is the count as decimal text, so
	 * 3 is sent as "3".
	 */
	public static final String SERVER_STRING_WHEEL_CHAIR = "wheelchair";
	public static final String SERVER_STRING_PASSENGERS = "passengers";
	public static final String SERVER_STRING_FARE = "Fare";
	public static final String SERVER_STRING_DRIVING_DISTANCE = "drivingdistance";
	
	/**
	 * request_time is filled from a Booking or a CompletedRide, not from the device clock.
	 */
	public static final String SERVER_STRING_PICK_UP_ADDRESS = "pickupaddress";
	public static final String SERVER_STRING_REQUEST_TIME = "request_time";
	
	public static final String SERVER_STRING_DROP_OFF_ADDRESS = "dropoffaddress";
	
	/**
	 * The key text is pickuptime. postTaxiRequest fills it with the caller's pickupTime, while
	 * time_stamp in the same request holds the send time.
	 */
	public static final String SERVER_STRING_PICK_UP_TIMESTAMP = "pickuptime";
	
	/**
	 * The booking calls fill pickupairport and dropoffairport straight from the Booking's getters.
	 */
	public static final String SERVER_STRING_AIRPORT = "airport";
	public static final String SERVER_STRING_PICK_UP_AIRPORT = "pickupairport";
	public static final String SERVER_STRING_DROP_OFF_AIRPORT = "dropoffairport";
	
	/**
	 * sendRate fills these three keys: stars holds the rating as text, favourite holds true or
	 * false, and taxiuuid holds the completed ride's taxi identifier.
	 */
	public static final String SERVER_STRING_STARS = "stars";
	public static final String SERVER_STRING_FAVOURITE = "favourite";
	public static final String SERVER_STRING_TAXI_UUID = "taxiuuid";
	
	public static final String SERVER_STRING_HOME = "Home";
	
	/**
	 * executive is sent as the single letter t or f. Elsewhere favourite uses true/false and
	 * wheelchair uses YES/NO. Each endpoint expects its own spelling of a boolean, so these values
	 * cannot be swapped between fields.
	 */
	public static final String SERVER_STRING_EXECUTIVE = "executive";
	/**
	 * Sent only by the booking-update calls, alongside request_time, to carry the existing
	 * booking's time.
	 */
	public static final String SERVER_STRING_OLD_REQUEST_TIME = "old_request_time";
	public static final String SERVER_STRING_F = "f";
	public static final String SERVER_STRING_T = "t";
	
	public static final String SERVER_STRING_TRUE = "true";
	public static final String SERVER_STRING_FALSE = "false";

	public static final String SERVER_STRING_COMMENT = "comment";

	/**
	 * Result is the key at the top level of most replies below, and Completed is one of its
	 * values, as in JSON_RESPONSE_COMPLETED.
	 */
	public static final String SERVER_STRING_RESULT = "Result";
	public static final String SERVER_STRING_COMPLETED = "Completed";
	
	/**
	 * Status values for the booking-update script. Their case differs from UPDATE_UPPERCASE, which
	 * goes to the address script as an action.
	 */
	public static final String SERVER_STRING_UPDATE = "Update";
	public static final String SERVER_STRING_CANCEL = "Cancel";
	
	public static final String SERVER_STRING_INSERT_UPPERCASE = "INSERT";
	public static final String SERVER_STRING_UPDATE_UPPERCASE = "UPDATE";
	public static final String SERVER_STRING_YES_UPPERCASE = "YES";
	public static final String SERVER_STRING_NO_UPPERCASE = "NO";
	
	/* JSON STRINGS */
	public static final String JSON_RESPONSE_NO_CABZ = "{\"Result\":\"Cab Companies\",\"0\":{\"Operator\":\"iCabz Not Operating In this Area\",\"Telephone\":\"Sorry No Local Cabs in Area\"}}";
	/**
	 * Whole reply texts, matched literally. inputStreamToString joins lines without separators, so
	 * a reply that spans several lines reaches any comparison as a single line.
	 * JSON_RESPONSE_NO_CABZ above has the shape of a company list: Result is Cab Companies, and
	 * entry "0" has Operator and Telephone keys, matching the JSON_STRING constants.
	 */
	public static final String JSON_RESPONSE_COMPLETED = "{\"Result\":\"Completed\"}";
	public static final String JSON_RESPONSE_DECLINED = "{\"Result\":\"Declined by Driver\"}";
	public static final String JSON_RESPONSE_DECLINED_2 = "{\"Result\":\"Declined by Driver 2\"}";
	public static final String JSON_RESPONSE_REQUESTED = "{\"Result\":\"Requested\"}";
	public static final String JSON_RESPONSE_BLACKLISTED = "{\"Result\":\"BlackListed\"}";
	public static final String JSON_RESPONSE_UPDATE_HOME_ADDRESS = "{\"Result\":\"Drop Off Address Inserted 1\"}";
	/**
	 * This text ends without a closing quote or brace, so it can only match the start or a part of
	 * a reply, for instance with startsWith. Any text may follow it in the reply.
	 */
	public static final String JSON_RESPONSE_UPDATE_HOME_ADDRESS_2 = "{\"Result\":\"Drop Off Address Updated ";
	/**
	 * Another fragment: an opening brace and a quoted key. Its key text equals
	 * JSON_STRING_RIDE_CONFIRMATION character for character, so a change to one needs the same
	 * change in the other.
	 */
	public static final String JSON_RESPONSE_RIDE_CONFIRMATION_SUBSTRING = "{\"Ride Confirmatiion\"";
	/**
	 * A prefix, like the home-address fragment, so a full booking reply can only match it by a
	 * prefix or substring test.
	 */
	public static final String JSON_RESPONSE_BOOKING_SUCCESS = "{\"Advance Booking Confirmation\":\"Requested Pick Up from:";
	public static final String JSON_RESPONSE_BOOKING_FAILED = "{\"Advance Booking Failed\":\"We are really sorry there are No Cabs for Advanced Booking in this Area yet\"}";
	public static final String JSON_RESPONSE_SORRY_NO_CABS_IN_AREA = "Sorry you know No Cabs in Area";
	public static final String JSON_RESPONSE_BOOKING_CHANGE_ACCEPTED = "{\"Advance Booking Confirmation\":\"Change Accepted\"}";
	public static final String JSON_RESPONSE_BOOKING_CANCEL_ACCEPTED= "{\"Advance Booking Confirmation\":\"Cancel Accepted\"}";
	public static final String JSON_RESPONSE_RIDE_REQUEST_CANCELED= "{\"Result\":\"Ride Request Cancelled\"}";
	public static final String JSON_RESPONSE_NO_CABS_IN_AREA= "No Cabs in Area";
	public static final String JSON_RESPONSE_NOT_OPERATING = "Sorry, iCabz is not operating in your Area yet!";
	public static final String JSON_RESPONSE_SORRY_CANT_HELP_YOU = "We are sorry we can not help you at this time.";
	public static final String JSON_RESPONSE_REGISTER_USER_SUCCESS = "{\"Result\":\"User Updated 1\"}";
	/**
	 * A 1 comes before the opening brace, so a reply equals this constant only if it carries that
	 * same leading character; the JSON object alone does not match.
	 */
	public static final String JSON_RESPONSE_UPDATE_PREFERENCES = "1{\"Result\":\"Ride Preference Updated 1\"}";
	
	/**
	 * Names read out of replies: the ride-confirmation key, the Result value that marks a company
	 * list, and the Operator and Telephone keys of each company entry.
	 */
	public static final String JSON_STRING_RIDE_CONFIRMATION = "Ride Confirmatiion";
	public static final String JSON_STRING_COMPANIES = "Cab Companies";
	public static final String JSON_STRING_OPERATOR = "Operator";
	public static final String JSON_STRING_TELEPHONE = "Telephone";
	
	/* Taxi color STRINGS */
	public static final String SERVER_STRING_TAXI_COLOR_GREY = "Grey";	
	/**
	 * Taxi colour names as the server spells them. Grey and Gray are separate entries, so a lookup
	 * has to accept whichever spelling arrives. equals is case-sensitive, so "Darkgreen" does not
	 * equal "DarkGreen".
	 */
	public static final String SERVER_STRING_TAXI_COLOR_GREEN = "Green";
	public static final String SERVER_STRING_TAXI_COLOR_RED = "Red";
	public static final String SERVER_STRING_TAXI_COLOR_DARK_GREEN = "Darkgreen";
	public static final String SERVER_STRING_TAXI_COLOR_WHITE = "White";
	public static final String SERVER_STRING_TAXI_COLOR_BLUE = "Blue";
	public static final String SERVER_STRING_TAXI_COLOR_LIGHT_BLUE = "Lightblue";
	public static final String SERVER_STRING_TAXI_COLOR_GRAY = "Gray";
	public static final String SERVER_STRING_TAXI_COLOR_SILVER = "Silver";
	public static final String SERVER_STRING_TAXI_COLOR_BLACK = "Black";
	public static final String SERVER_STRING_TAXI_COLOR_ORANGE = "Orange";
	public static final String SERVER_STRING_TAXI_COLOR_BROWN = "Brown";
	public static final String SERVER_STRING_TAXI_COLOR_YELLOW = "Yellow";

	/* SERVER URLS */
	private static final String BASE_URL = System.getProperty("icabz.server", "https://prod.cabhail.example");
	/**
	 * BASE_URL and every endpoint built from it are computed once, when the class initialises.
	 * BASE_URL comes from a system property with a default, so setting that property after the
	 * class has loaded changes none of these strings. For a base B, this field is B followed by
	 * /scripts/insgeocords.php.
	 */
	private static final String URL_INSERT_LOCATION = BASE_URL + "/scripts/insgeocords.php";
	private static final String URL_ON_REGISTER = BASE_URL +"/scripts/register.php";
	private static final String URL_INSERT_TAXI_REQUEST = BASE_URL + "/scripts/insicabz.php";
	/**
	 * The home-address and drop-off-address calls post to the same script. Only the action field
	 * (INSERT or UPDATE) and the presence of oldaddress distinguish the requests they send.
	 */
	private static final String URL_HOME_ADDRESS_REQUEST = BASE_URL + "/scripts/dropoffaddress.php";
	private static final String URL_DROP_OFF_ADDRESS_REQUEST = BASE_URL + "/scripts/dropoffaddress.php";
	private static final String URL_GET_ADDRESS_REQUEST = BASE_URL + "/scripts/getaddress.php";
	private static final String URL_SEND_BOOKING_REQUEST = BASE_URL + "/scripts/insicabzadvanbook.php";
	/**
	 * cancelBooking and updateBooking both post here, and the status field (Cancel or Update)
	 * selects the operation.
	 */
	private static final String URL_UPDATE_BOOKING_REQUEST = BASE_URL + "/scripts/updicabzadvanbook.php";
	private static final String URL_CHECK_TAXI_REQUEST = BASE_URL + "/scripts/isicabzonway.php";
	private static final String URL_CANCEL_RIDE_REQUEST = BASE_URL + "/scripts/cancelicabz.php";
	private static final String URL_RATE_RIDE_REQUEST = BASE_URL + "/scripts/rateride.php";
	private static final String URL_RIDE_PREFERENCES_REQUEST = BASE_URL + "/scripts/ridepreferences.php";
	private static final String URL_SELECT_OPENED_BOOKINGS_REQUEST = BASE_URL + "/scripts/selicabzadvanbook.php";
	private static final String URL_SELECT_AIRPORTS_REQUEST = BASE_URL + "/scripts/selairports.php";
	
	/**
	 * A format string with one %s, for String.format with a uuid. It is not built from BASE_URL,
	 * so the system-property override does not affect it.
	 */
	public static final String SEND_TRACK_URL = "www.cabhail.example/rides/tracktaxi.html?uuid=%s" ;
	
	
	/**
	 * Uploads one location fix and returns nothing; the reply body is only logged. The parameters
	 * are boxed, and String.valueOf on a null Double picks the Object overload and yields the text
	 * "null", which the server then receives. Coordinates are formatted by Double.toString, so
	 * 51.5 goes as "51.5" but 0.0001 goes as "1.0E-4". Any ClientProtocolException or IOException,
	 * including an encoding failure while building the form entity, ends the call silently.
	 */
	public static void postLocationData(String uuid, Double latitude, Double longitude, Float horizontalAccuracy, Double altitude, Float verticalAccuracy, Float speed, Float bearing, Long locationTimeStamp, String app, String status) {

		Log.d(TAG, "Starting Post Location data Request, latitude = " + latitude + ", longitude = " + longitude + ", app = " + app + ", status = " + status );
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_INSERT_LOCATION);
		
		try {
			// Add Data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_UUID, uuid));
			// Unlike the other request methods, which send the device clock at send time, this
			// time_stamp is the fix's own time as passed in by the caller.
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_TIME_STAMP, String.valueOf(locationTimeStamp)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(latitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(longitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_HORIZONTAL_ACCURACY, String.valueOf(horizontalAccuracy)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_ALTITUDE, String.valueOf(altitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_VERTICAL_ACCURACY, String.valueOf(verticalAccuracy)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_SPEED, String.valueOf(speed)));
			// The bearing argument is sent under the course key.
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_COURSE, String.valueOf(bearing)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_APP, app));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_STATUS, status));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    // The body is read to its end, and only the logged copy is kept; nothing is returned
		    // to the caller.
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            
            StringBuilder isString = inputStreamToString(content);
            
            Log.d(TAG, "Get Response for Post Location data Request: " + isString);
            
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
	}
	
	/**
	 * Registers this device and returns the raw reply body, or null if the POST or the read fails.
	 * The entity is read directly rather than through a response handler, so the body comes back
	 * whatever the HTTP status, and an error page arrives as ordinary text. The coordinates here
	 * are primitive doubles, so they cannot be null, unlike in postLocationData.
	 */
	public static String registerPhone(String number, String group, String uuid, String app, double latitude, double longitude) {
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_ON_REGISTER);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			// The constructor argument is only an initial capacity; seven pairs are added, and the
			// list grows to hold them.
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_PHONE_GROUP, group));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_UUID, uuid));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_APP, app));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_PHONE_NUMBER, number));
			// phonetype is always the fixed Android value, never an argument.
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_PHONE_TYPE, SERVER_STRING_ANDROID));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LATITUDE , String.valueOf(latitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE , String.valueOf(longitude)));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
		    InputStream content = entity.getContent();
		    
		    // The result is the whole body with its line breaks removed, or an empty string for an
		    // empty body.
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * Reads the whole stream with readLine, which drops line terminators, so a body of "a\nb"
	 * comes back as "ab". If a read fails partway, the IOException reaches the caller, which
	 * treats it as a failed request; the stream is closed either way. No charset is given, so
	 * bytes are decoded with the platform default.
	 */
	private static StringBuilder inputStreamToString(InputStream is) throws IOException {
		// An empty body leaves this builder empty, so callers get "" rather than null.
		StringBuilder total = new StringBuilder(); 
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	    String line; 
	    try {
			while ((line = rd.readLine()) != null) { 
			  total.append(line); 
			}
		} finally {
			rd.close();
		} 
	    return total;
	}

	/**
	 * Requests a ride now and returns the trimmed reply, or null after any failure, with the stack
	 * trace printed. BasicResponseHandler returns the body only for status codes below 300 and
	 * throws HttpResponseException otherwise, so an error status also ends as null here rather
	 * than as error text. Trimming strips surrounding whitespace, so a reply of "{...}\n" becomes
	 * "{...}" and can be compared with the JSON_RESPONSE constants.
	 */
	public static String postTaxiRequest(String uuid, String app, Double latitude, Double longitude, String pickupAddress, long pickupTime) {
		Log.d(TAG, "Starting Post Taxi Request: " +
						"imei = " + uuid +
						", app= " + app +
						", lat = " + latitude +
						", lng = " + longitude + 
						", pickupaddress = " + pickupAddress + 
						", pickuptime = " + pickupTime);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_INSERT_TAXI_REQUEST);
		
		try {
			// Add Data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_APP, app));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_UUID, uuid));	
			// The send-time device clock, in milliseconds since the epoch. The caller's pickup time
			// goes as pickuptime below.
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_TIME_STAMP, String.valueOf(System.currentTimeMillis())));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(latitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(longitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_ADDRESS, pickupAddress));
			// pickupTime is sent as plain decimal digits with no conversion, so its unit is
			// whatever the caller passes.
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_TIMESTAMP, String.valueOf(pickupTime)));
			
			HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(httpEntity);
		    
		    // Execute HTTP Post Request
		    ResponseHandler<String> responseHandler= new BasicResponseHandler();
		    String response = httpClient.execute(httpPost, responseHandler);
		    
		    Log.d(TAG, "Response for Post Taxi Request: " + response);
		    
		    return response.trim();
		}
		catch (HttpResponseException httpResponseException) {
			// HttpResponseException extends ClientProtocolException, so this catch must come
			// before the broader one; placed after it, Java rejects it as unreachable. It fires on
			// status codes of 300 or above.
			httpResponseException.printStackTrace();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		// Only reached after one of the catches, because a successful execute returns from inside
		// the try.
		return null;
	}
	
	/**
	 * Asks the server for the address at a coordinate and returns the untrimmed reply. On failure
	 * it returns the exception's toString, which is the exception class name followed by its
	 * message. A null check therefore cannot tell a failure from a reply. A status of 300 or above
	 * arrives the same way, because the handler's HttpResponseException is a
	 * ClientProtocolException.
	 */
	public static String getAddress(String app, Double latitude, Double longitude) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_GET_ADDRESS_REQUEST);
		
		String response = null;
		try {
			// Add Data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_APP, app));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(latitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(longitude)));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    // Execute HTTP Post Request
			ResponseHandler<String> responseHandler= new BasicResponseHandler();
		    response = httpClient.execute(httpPost, responseHandler);
		 } catch (ClientProtocolException e) {
			 response = e.toString();
		 } catch (IOException e) {
			 response = e.toString();
		 }
		return response;
	}
	
	/**
	 * Sends the same identity, send time, coordinates and pickup address as postTaxiRequest,
	 * without pickuptime, to a different script, and returns the trimmed reply. Failures,
	 * including status codes of 300 or above, come back as the exception's toString, as in
	 * getAddress.
	 */
	public static String checkTaxiRequest(String uuid, String app, Double latitude, Double longitude, String pickupAddress) {
		Log.d(TAG, "Starting Check Taxi Request: " +
				"imei = " + uuid +
				", app= " + app +
				", lat = " + latitude +
				", lng = " + longitude + 
				", pickupaddress = " + pickupAddress);

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_CHECK_TAXI_REQUEST);
		
		String result = null;
		try {
			// Add Data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_APP, app));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_UUID, uuid));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_TIME_STAMP, String.valueOf(System.currentTimeMillis())));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(latitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(longitude)));
			nameValuePairs.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_ADDRESS, pickupAddress));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    // Execute HTTP Post Request
		    ResponseHandler<String> responseHandler= new BasicResponseHandler();
		    String response = httpClient.execute(httpPost, responseHandler);
		    Log.d(TAG, "Response for Check Taxi Request: " + response);
		    // Trimmed so that trailing whitespace or a newline does not defeat comparison with the
		    // fixed reply constants.
		    result = response.trim();
		 } catch (ClientProtocolException e) {
			 result = e.toString();
		 } catch (IOException e) {
			 result = e.toString();
		 }
		return result;
	}
	
	/**
	 * Cancels the device's current ride request. The request is identified only by uuid and app,
	 * plus the send time. Returns the trimmed reply, or null when the POST fails, including for a
	 * status of 300 or above, since the handler throws in that case.
	 */
	public static String cancelRideRequest(String uuid, String app) {
		
		Log.d(TAG, "Starting to Cancel Ride Request: imei = " + uuid +
						", app = " + app);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_CANCEL_RIDE_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, uuid));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, app));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_TIME_STAMP, String.valueOf(System.currentTimeMillis())));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    String response = httpClient.execute(httpPost, responseHandler);
		    
		    Log.d(TAG, "Response for Cancel Ride Request: " + response);
		    
		    result = response.trim();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * The device identity comes from the Context through Utils, and app is the fixed
	 * Utils.APP_NAME, rather than caller arguments. Returns the raw body at any HTTP status, or
	 * null on failure.
	 */
	public static String sendPreferences(Context context,
			boolean wheelChairAccess, int numbersOfPassengers) { 
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_RIDE_PREFERENCES_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, Utils.getDeviceIMEI(context)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, Utils.APP_NAME));
			
			// wheelchair is sent in upper case, as YES or NO.
			if(wheelChairAccess)
				nameValuePair.add(new BasicNameValuePair(SERVER_STRING_WHEEL_CHAIR, SERVER_STRING_YES_UPPERCASE));
			else
				nameValuePair.add(new BasicNameValuePair(SERVER_STRING_WHEEL_CHAIR, SERVER_STRING_NO_UPPERCASE));
			
			// Sent as decimal text; no range check is made here, so 0 or a negative count goes out
			// unchanged.
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PASSENGERS, String.valueOf(numbersOfPassengers)));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * Stores an address labelled Home, with its coordinates, using action INSERT. Returns the raw
	 * body at any HTTP status, or null when the POST or the read fails.
	 */
	public static String sendHomeAddress(Context context, String address, double latitude, double longitude) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_HOME_ADDRESS_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(7);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, Utils.getDeviceIMEI(context)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, Utils.APP_NAME));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_ADDRESS, address));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_ACTION, SERVER_STRING_INSERT_UPPERCASE));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(latitude)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(longitude)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_NAME, SERVER_STRING_HOME));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * Sends the same fields as sendHomeAddress plus oldaddress, which holds the address being
	 * replaced, with action UPDATE instead of INSERT. Returns the raw body, or null on failure.
	 */
	public static String updateHomeAddress(Context context, String oldAdress, String address, double latitude, double longitude) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_HOME_ADDRESS_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(8);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, Utils.getDeviceIMEI(context)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, Utils.APP_NAME));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_ADDRESS, address));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_OLD_ADDRESS, oldAdress));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_ACTION, SERVER_STRING_UPDATE_UPPERCASE));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(latitude)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(longitude)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_NAME, SERVER_STRING_HOME));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * Posts only the app name and passes the joined reply body to Utils.JsonToAllAirPorts. Returns
	 * whatever that parser gives, or null when the POST or the read fails before parsing.
	 */
	public static List<String> getAllAirports() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_SELECT_AIRPORTS_REQUEST);
		
		List<String> airports = null; 
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, Utils.APP_NAME));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    airports = Utils.JsonToAllAirPorts(inputStreamToString(content).toString());
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return airports;
	}
	
	/**
	 * Sends an advance booking built entirely from the Booking's getters. Numeric values go
	 * through String.valueOf, so the request time is sent as its decimal text. Returns the raw
	 * body at any HTTP status, or null on failure.
	 */
	public static String sendBooking(Booking booking) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_SEND_BOOKING_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(12);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, booking.getApp()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, booking.getUuid()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_ADDRESS, booking.getPickupAddress()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(booking.getLatitude())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(booking.getLongitude())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_REQUEST_TIME, String.valueOf(booking.getRequestTime())));
			// executive is sent as the single letter t or f.
			if(booking.isExecutive())
				nameValuePair.add(new BasicNameValuePair(SERVER_STRING_EXECUTIVE, SERVER_STRING_T));
			else
				nameValuePair.add(new BasicNameValuePair(SERVER_STRING_EXECUTIVE, SERVER_STRING_F));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PASSENGERS, String.valueOf(booking.getPassengers())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_COMMENT, booking.getComment()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_AIRPORT, booking.getPickupAirport()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_DROP_OFF_ADDRESS, booking.getDropoffAdress()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_DROP_OFF_AIRPORT, booking.getDropoffAirport()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * Lists the device's open bookings by sending app and device identity, then parsing the joined
	 * body with Utils.JsonToAllOpenedBookings. Returns null if the POST or the read fails.
	 */
	public static List<Booking> getAllOpenedBookings(Context context) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_SELECT_OPENED_BOOKINGS_REQUEST);
		
		List<Booking> openedBookings = null; 
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, Utils.APP_NAME));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, Utils.getDeviceIMEI(context)));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    openedBookings = Utils.JsonToAllOpenedBookings(inputStreamToString(content).toString());
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return openedBookings;
	}
	
	/**
	 * Uses the update script with status Cancel and resends the booking's full details.
	 * request_time and old_request_time both hold this booking's time, for example 5000 and 5000,
	 * because nothing is being moved. Returns the raw body, or null on failure.
	 */
	public static String cancelBooking(Booking booking) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_UPDATE_BOOKING_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(12);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, booking.getApp()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, booking.getUuid()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_ADDRESS, booking.getPickupAddress()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(booking.getLatitude())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(booking.getLongitude())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_REQUEST_TIME, String.valueOf(booking.getRequestTime())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_OLD_REQUEST_TIME, String.valueOf(booking.getRequestTime())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_STATUS, SERVER_STRING_CANCEL));
			if(booking.isExecutive())
				nameValuePair.add(new BasicNameValuePair(SERVER_STRING_EXECUTIVE, SERVER_STRING_T));
			else
				nameValuePair.add(new BasicNameValuePair(SERVER_STRING_EXECUTIVE, SERVER_STRING_F));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PASSENGERS, String.valueOf(booking.getPassengers())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_COMMENT, booking.getComment()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_AIRPORT, booking.getPickupAirport()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_DROP_OFF_ADDRESS, booking.getDropoffAdress()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_DROP_OFF_AIRPORT, booking.getDropoffAirport()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * Takes every field from newBooking except old_request_time, which comes from oldBooking.
	 * Moving a booking from time 5000 to 9000 sends request_time 9000 and old_request_time 5000.
	 * oldBooking supplies no other value, so the old addresses or passenger count are never sent.
	 */
	public static String updateBooking(Booking oldBooking, Booking newBooking) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_UPDATE_BOOKING_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(12);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, newBooking.getApp()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, newBooking.getUuid()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_ADDRESS, newBooking.getPickupAddress()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(newBooking.getLatitude())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(newBooking.getLongitude())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_REQUEST_TIME, String.valueOf(newBooking.getRequestTime())));
			// This is the only value read from oldBooking.
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_OLD_REQUEST_TIME, String.valueOf(oldBooking.getRequestTime())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_STATUS, SERVER_STRING_UPDATE));
			if(newBooking.isExecutive())
				nameValuePair.add(new BasicNameValuePair(SERVER_STRING_EXECUTIVE, SERVER_STRING_T));
			else
				nameValuePair.add(new BasicNameValuePair(SERVER_STRING_EXECUTIVE, SERVER_STRING_F));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PASSENGERS, String.valueOf(newBooking.getPassengers())));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_COMMENT, newBooking.getComment()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_PICK_UP_AIRPORT, newBooking.getPickupAirport()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_DROP_OFF_ADDRESS, newBooking.getDropoffAdress()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_DROP_OFF_AIRPORT, newBooking.getDropoffAirport()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * Posts to the same script as the home-address calls, with action INSERT and name Home. For
	 * the same arguments, the field set and values equal what sendHomeAddress sends. Returns the
	 * raw body, or null on failure.
	 */
	public static String sendDropOffAddress(Context context, String address, double latitude, double longitude) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_DROP_OFF_ADDRESS_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(7);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, Utils.getDeviceIMEI(context)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, Utils.APP_NAME));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_ADDRESS, address));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_ACTION, SERVER_STRING_INSERT_UPPERCASE));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LATITUDE, String.valueOf(latitude)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_LONGITUDE, String.valueOf(longitude)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_NAME, SERVER_STRING_HOME));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}
	
	/**
	 * Rates a completed ride, identified by the taxi's uuid and the ride's request time, which is
	 * passed through as the ride's own string without conversion. Returns the raw body at any HTTP
	 * status, or null when the POST or the read fails.
	 */
	public static String sendRate(Context context, CompletedRide completedRide, int newRate, boolean newIsFavoriteStatus) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_RATE_RIDE_REQUEST);
		
		String result = null;
		
		try {
			// Add Data
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(6);
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_UUID, Utils.getDeviceIMEI(context)));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_APP, Utils.APP_NAME));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_TAXI_UUID, completedRide.getTaxiUUID()));
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_REQUEST_TIME, completedRide.getRequestTime()));
			// newRate is sent as decimal text, so 4 becomes "4". No range is checked here, so a
			// value such as 0 or 9 reaches the server unchanged.
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_STARS, String.valueOf(newRate)));
			// favourite is spelled true or false, unlike the t/f and YES/NO forms used elsewhere.
			nameValuePair.add(new BasicNameValuePair(SERVER_STRING_FAVOURITE, newIsFavoriteStatus ? SERVER_STRING_TRUE : SERVER_STRING_FALSE));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		    
		    // Execute HTTP Post Request
		    HttpResponse response = httpClient.execute(httpPost);
		    
		    HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
		    result = inputStreamToString(content).toString();
		 } catch (ClientProtocolException e) {
		 } catch (IOException e) {
		 }
		return result;
	}

}
