/*
 * Static helpers for the app: comparing location fixes, reading system services and the cached
 * device id, toggling the soft keyboard, validating phone numbers into string resource ids,
 * storing ride preferences, and converting server JSON into model objects and a Taxi back into
 * JSON. Most parsers return null rather than throwing on empty or malformed text, so callers test
 * for null. insertToDBNewDropoffLocation ties several together: it reads this device's location
 * from the database, reverse-geocodes it and writes the address back.
 */
package net.telveno.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.telveno.R;
import net.telveno.base.GeoService;
import net.telveno.base.HttpManager;
import net.telveno.db.DBHelper;
import net.telveno.model.Booking;
import net.telveno.model.CabCompany;
import net.telveno.model.CompletedRide;
import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;
import net.telveno.model.Taxi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
    public static final String TAG = "Utils";
    public static final boolean DEBUG_MODE = true;

    public static String APP_NAME = "iCabz";

    /**
     * Filled by the first getDeviceIMEI call and reused by every later call for the life of the
     * process. While it is still null, each call asks TelephonyManager again.
     */
    private static String imei = null;

    /**
     * Decides on time first and on accuracy second. postTime is the window in milliseconds within
     * which a fix counts as about as recent as the current one; it must not be null, since it is
     * unboxed. location and its provider must be non-null, because getProvider() is called on them
     * before any check.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation, Long postTime)
    {
        // Returns true if the given new location is better than the current best location fix.
        if (currentBestLocation == null)
        {
            // A new location is always better than no location
            return true;
        }
        else
        {
            // When one fix is gps and the other network, GeoService.timeAsynchron is added if the
            // new fix is the gps one and subtracted if it is the network one. Any other provider
            // pair leaves the times unshifted.
            long timeAsync = 0;
            if (location.getProvider().equals("gps") && currentBestLocation.getProvider().equals("network"))
            {
                timeAsync = GeoService.timeAsynchron;
            }
            else if (location.getProvider().equals("network") && currentBestLocation.getProvider().equals("gps"))
            {
                timeAsync = -GeoService.timeAsynchron;
            }

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime() + timeAsync;
            // Example with postTime 120000: a new fix 130000 ms later gives true at once, and one
            // 130000 ms earlier gives false. A delta of 5000 falls through to the accuracy checks
            // with isNewer true.
            boolean isSignificantlyNewer = timeDelta > postTime;
            boolean isSignificantlyOlder = timeDelta < -postTime;
            boolean isNewer = timeDelta > 0;

            // If it's been more than postTime since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer)
            {
                return true;
                // If the new location is more than postTime older, it must be worse
            }
            else if (isSignificantlyOlder)
            {
                return false;
            }

            // Check whether the new location fix is more or less accurate
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            // getAccuracy() is a radius in metres, so a positive delta means the new fix is worse.
            // The cast truncates toward zero: radii of 10.5 and 10.2 give 0, which counts as
            // neither more nor less accurate. Significantly less accurate means more than 200
            // metres larger.
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            // Check if the old and new location are from the same provider
            boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and accuracy
            if (isMoreAccurate)
            {
                // Inside the time window a smaller radius wins even when the new fix is slightly
                // older.
                return true;
            }
            else if (isNewer && !isLessAccurate)
            {
                return true;
            }
            else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
            {
                // A newer fix that is less accurate by at most 200 metres is still taken, but only
                // when both fixes come from the same provider.
                return true;
            }
            return false;
        }
    }

    /**
     * Null-safe equality: two null providers count as the same, and one null does not.
     */
    private static boolean isSameProvider(String provider1, String provider2)
    {
        if (provider1 == null)
        {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public static boolean isAnyGPSProviderEnabled(Context con)
    {
        LocationManager locManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Only the first successful call's Context is used for the lookup; later calls return the
     * cached value.
     */
    public static String getDeviceIMEI(Context con)
    {
        if (imei == null)
        {
            TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        return imei;
    }

    public static void showKeyboard(final EditText view)
    {
        // Posted to the view's message queue, so it runs on the view's thread after the messages
        // already queued there, not inside the caller's current step.
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) (view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

            }
        });
    }

    public static void hideKeyboard(Context con, EditText view)
    {
        InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Expects one object whose Result is "Cab Companies". Every other key holding an object
     * becomes a CabCompany built from its Operator and Telephone fields, and optString gives an
     * empty string for a missing one. Keys with non-object values are skipped. A missing or
     * different Result, or null or unparsable text, gives null.
     */
    public static List<CabCompany> jsonToCabCompanies(String res)
    {
        List<CabCompany> allCabcompanies = null;

        try
        {
            JSONObject json = new JSONObject(res);
            if ("Cab Companies".equals(json.getString("Result")))
            {
                allCabcompanies = new ArrayList<CabCompany>();

                Iterator<String> iter = json.keys();
                while (iter.hasNext())
                {
                    String key = iter.next();

                    if (!key.equals("Result"))
                    {
                        JSONObject jobj = json.optJSONObject(key);
                        if (jobj != null)
                        {
                            CabCompany cabCompany = new CabCompany();
                            cabCompany.setName(jobj.optString("Operator"));
                            cabCompany.setPhoneNumber(jobj.optString("Telephone"));
                            allCabcompanies.add(cabCompany);
                        }
                    }
                }
                // Turning an empty list into null lets callers treat "no companies" the same way
                // as a failed parse.
                if (allCabcompanies.isEmpty())
                {
                    allCabcompanies = null;
                }
            }
        }
        catch (Exception e)
        {
        }
        return allCabcompanies;
    }

    /**
     * Finds the first {"Ride Confirmatiion" in the raw text and parses from there, so leading
     * non-JSON text is tolerated. For example, OK{"Ride Confirmatiion":"Yes"} gives start 2 and
     * returns Yes. If the marker is absent, indexOf gives -1 and substring throws; the outer catch
     * turns that into null, as it does for null input.
     */
    public static String jsonToRideConfirmationString(String res)
    {
        String result = null;
        try
        {
            int start = res.indexOf("{\"Ride Confirmatiion\"");
            String rideConfimation = res.substring(start);

            if (rideConfimation != null && !rideConfimation.equals(""))
            {
                try
                {
                    JSONObject json = new JSONObject(rideConfimation);
                    if (json.has("Ride Confirmatiion"))
                    {
                        result = json.getString("Ride Confirmatiion");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            return result;
        }
        return result;
    }

    /**
     * Sets each field only when its key is present, so absent keys keep the Taxi defaults.
     * blackcab maps "t" to true and anything else, or a missing key, to false, the encoding
     * taxiToJson writes. Null or empty text, or a value of the wrong type such as a non-numeric
     * latitude, gives null rather than a partly filled Taxi.
     */
    public static Taxi jsonToTaxi(String res)
    {
        Taxi taxi = new Taxi();
        if (res != null && !res.equals(""))
        {
            try
            {
                JSONObject json = new JSONObject(res);
                if (json.has("taxicolour"))
                {
                    taxi.setColor(json.getString("taxicolour"));
                }

                if (json.has("taximake"))
                {
                    taxi.setMake(json.getString("taximake"));
                }

                if (json.has("taxiregno"))
                {
                    taxi.setRegNumber(json.getString("taxiregno"));
                }

                if (json.has("latitude"))
                {
                    taxi.setLatitude(json.getDouble("latitude"));
                }

                if (json.has("longitude"))
                {
                    taxi.setLongitude(json.getDouble("longitude"));
                }

                if (json.has("therein"))
                {
                    taxi.setTherein(json.getInt("therein"));
                }

                if (json.has("status"))
                {
                    taxi.setStatus(json.getString("status"));
                }

                if (json.has("blackcab"))
                {
                    if (json.getString("blackcab").equals("t"))
                    {
                        taxi.setBlackCab(true);
                    }
                    else
                    {
                        taxi.setBlackCab(false);
                    }
                }
                else
                {
                    taxi.setBlackCab(false);
                }

                return taxi;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns 0 when the number is acceptable, otherwise the resource id of the message to show.
     * The checks run in this order and the first failure wins. The pattern must match the whole
     * string and allows leading plus signs, then only digits, parentheses and spaces.
     */
    public static int phoneValidation(String number)
    {
        String pattern = "[+]*[0-9() ]*";

        if (!number.matches(pattern))
        {
            return R.string.phone_inappropriate;
        }

        // An international prefix is rejected even if the rest would pass, so +44 7700 900123
        // gives phone_without_code.
        if (number.startsWith("+"))
        {
            return R.string.phone_without_code;
        }

        // Only the digits are counted. (07700) 900 123 strips to 07700900123, which has 11 digits
        // and starts with 07, so it returns 0. An empty string passes the pattern and fails here
        // with phone_should_contain.
        String digits = number.replaceAll("[^0-9]", "");

        if (!(digits.length() == 11))
        {
            return R.string.phone_should_contain;
        }

        if (!digits.startsWith("07"))
        {
            return R.string.phone_should_starts_with_07;
        }

        return 0;
    }

    /**
     * Writes the same keys jsonToTaxi reads, with blackcab as "t" or "f". If any put throws, for
     * example on a NaN coordinate that JSONObject rejects, the result stays "{}".
     */
    public static String taxiToJson(Taxi taxi)
    {
        JSONObject json = new JSONObject();

        String jsonString = "{}";

        try
        {
            json.put("taxicolour", taxi.getColor());
            json.put("taximake", taxi.getMake());
            json.put("taxiregno", taxi.getRegNumber());
            json.put("latitude", taxi.getLatitude());
            json.put("longitude", taxi.getLongitude());
            json.put("status", taxi.getStatus());
            json.put("therein", taxi.getTherein());
            json.put("blackcab", taxi.isBlackCab() ? "t" : "f");
            jsonString = json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonString;
    }

    public static void saveWheelChairAccess(Context con, boolean access)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        // commit writes synchronously on the calling thread, and its success flag is ignored; the
        // passenger count below is saved the same way.
        prefs.edit().putBoolean("wheel_chair_access", access).commit();
    }

    public static boolean getWheelChairAccess(Context con)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        return prefs.getBoolean("wheel_chair_access", false);
    }

    public static void saveNumberOfPassengers(Context con, int num)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        prefs.edit().putInt("number_of_passengers", num).commit();
    }

    public static int getNumberOfPassengers(Context con)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        // Four passengers is assumed until a value has been saved.
        return prefs.getInt("number_of_passengers", 4);
    }

    /**
     * Looks up this device's stored current location by the cached device id, then
     * reverse-geocodes it in the background. All database work happens in the callback, once the
     * address is known, and it uses the coordinates of the location read here.
     */
    public static void insertToDBNewDropoffLocation(final Context con, final DBHelper helper)
    {
        final IcabzLocation loc = helper.getCurrentLocation(getDeviceIMEI(con));
        ReverseGeoLocation.getFullReverseAddressFromLocationBackground(loc.getLatitude(), loc.getLongitude(),
                new ReverseGeoLocation.GetAddressFromLocationCallback() {

                    @Override
                    public void locationGot(FullAddress fullAddr, Exception e)
                    {
                        boolean res = helper.insertDropoffLocation(loc.getLatitude(), loc.getLongitude(),
                                fullAddr.getAddress(), fullAddr.getArea(), false);
                        // When insertDropoffLocation returns false and the address matches the
                        // stored home address, the home entry is refreshed with these coordinates
                        // both on the server through HttpManager and in the local database.
                        if (!res)
                        {
                            if (helper.isHomeAddress(fullAddr.getAddress(), fullAddr.getArea()))
                            {
                                HttpManager.updateHomeAddress(con, fullAddr.getFullAddressString(),
                                        fullAddr.getFullAddressString(), loc.getLatitude(), loc.getLongitude());
                                helper.updateHomeAddressCoordinates(fullAddr, loc.getLatitude(),
                                        loc.getLongitude());
                            }
                        }
                    }
                });
    }

    /**
     * Expects a JSON array of objects, each with an airport string. An empty array gives an empty
     * list. Null or empty text, or any element without airport, gives null and drops the entries
     * already read.
     */
    public static List<String> JsonToAllAirPorts(String res)
    {
        List<String> allAirportsFromDatabase = new ArrayList<String>();
        if (res != null && !res.equals(""))
        {
            try
            {
                JSONArray jsonArray = new JSONArray(res);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    allAirportsFromDatabase.add(jsonArray.getJSONObject(i).getString("airport"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                allAirportsFromDatabase = null;
            }
        }
        else
        {
            allAirportsFromDatabase = null;
        }
        return allAirportsFromDatabase;
    }

    /**
     * Every field is required in each element: a missing key throws JSONException and the whole
     * result becomes null. executive maps "t" to true and anything else to false. latitude,
     * longitude and request_time are read as strings and then parsed; a non-numeric one throws
     * NumberFormatException, which this catch does not handle, so it reaches the caller.
     */
    public static List<Booking> JsonToAllOpenedBookings(String res)
    {
        List<Booking> allOpenedBookings = new ArrayList<Booking>();
        if (res != null && !res.equals(""))
        {
            try
            {
                JSONArray jsonArray = new JSONArray(res);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    Booking booking = new Booking();
                    booking.setDropoffAdress(obj.getString("dropoffaddress"));
                    if (obj.getString("executive").equals("t"))
                    {
                        booking.setExecutive(true);
                    }
                    else
                    {
                        booking.setExecutive(false);
                    }
                    booking.setDropoffAirport(obj.getString("dropoffairport"));
                    booking.setPickupAddress(obj.getString("pickupaddress"));
                    booking.setPickupAirport(obj.getString("pickupairport"));
                    booking.setComment(obj.getString("comment"));
                    booking.setLatitude(Double.valueOf(obj.getString("latitude")));
                    booking.setLongitude(Double.valueOf(obj.getString("longitude")));
                    booking.setPassengers(obj.getString("passengers"));
                    booking.setRequestTime(Long.valueOf(obj.getString("request_time")));

                    allOpenedBookings.add(booking);

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                allOpenedBookings = null;
            }
        }
        else
        {
            allOpenedBookings = null;
        }
        return allOpenedBookings;
    }

    /**
     * Returns the Error value when the response has one. Otherwise it returns null, including for
     * text that is not a JSON object.
     */
    public static String jsonToErrorMessage(String res)
    {
        String error = null;
        if (res != null && !res.equals(""))
        {
            try
            {
                JSONObject json = new JSONObject(res);
                if (json.has("Error"))
                {
                    error = json.getString("Error");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return error;
    }

    /**
     * Builds a CompletedRide only when Result is exactly Completed and drivingdistance, Fare with
     * a capital F, taxiuuid and request_time are all present. Anything else, such as a Result of
     * Pending, gives null.
     */
    public static CompletedRide jsonToCompletedRide(String res)
    {
        CompletedRide completedRide = null;
        if (res != null && !res.equals(""))
        {
            try
            {
                JSONObject json = new JSONObject(res);
                if (json.has("Result"))
                {
                    if (json.getString("Result").equals("Completed") && json.has("drivingdistance")
                            && json.has("Fare") && json.has("taxiuuid") && json.has("request_time"))
                    {
                        completedRide = new CompletedRide();
                        completedRide.setDrivingdistance(json.getString("drivingdistance"));
                        completedRide.setFare(json.getString("Fare"));
                        completedRide.setRequestTime(json.getString("request_time"));
                        completedRide.setTaxiUUID(json.getString("taxiuuid"));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return completedRide;
    }
    
    /**
     * Scales by the display density: at density 2.0, 16 dp gives 32 pixels. The result is a float
     * and is not rounded.
     */
    public static float dpToPixels(Context context, float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
