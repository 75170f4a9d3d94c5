/*
 * Talks to the geocoding web service in both directions: an address string becomes an
 * IcabzLocation, and coordinates become a FullAddress. Every request goes through request(), which
 * issues one GET and returns the body, and every reply passes through firstResult, which accepts
 * only status OK with at least one result. The public methods swallow failures and return null, ""
 * or an empty address. The Thread-based forms run the same blocking code on a new thread and call
 * the callback on that thread, not on the main one.
 */
package net.telveno.utils;

import java.io.IOException;
import java.net.URLEncoder;

import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forward and reverse geocoding through the Google Geocoding web service. The blocking methods
 * must run off the main thread; the callback forms start their own thread and call back on it.
 */
public class ReverseGeoLocation
{
    /**
     * The service's address; the system property icabz.geocoder points it elsewhere.
     */
    private static final String GEOCODE_URL = System.getProperty("icabz.geocoder", "https://maps.googleapis.com")
            + "/maps/api/geocode/json";

    /**
     * Receives the address, or on failure an empty one that keeps the coordinates, together with
     * the exception that caused it; the exception is null on success.
     */
    public interface GetAddressFromLocationCallback
    {
        void locationGot(FullAddress fullAddress, Exception exception);
    }

    public interface GetLocationFromAddressCallback
    {
        void locationGot(IcabzLocation location);
    }

    /**
     * Receives the raw JSON reply rather than a parsed value.
     */
    public interface GetGoogleAddressFromAddressCallback
    {
        void locationGot(String googleAddress);
    }

    /**
     * Builds a new client for each call. BasicResponseHandler returns the body for a 2xx status
     * and throws HttpResponseException, an IOException, for status 300 and above.
     */
    private static String request(String query) throws IOException
    {
        return new DefaultHttpClient().execute(new HttpGet(GEOCODE_URL + "?" + query), new BasicResponseHandler());
    }

    private static String addressRequest(String address, boolean sensor) throws IOException
    {
        // The address is URL-encoded as UTF-8, so spaces and commas are safe in the query; sensor
        // is appended as true or false.
        return request("address=" + URLEncoder.encode(address, "UTF-8") + "&sensor=" + sensor);
    }

    /**
     * The first result of a reply whose status is OK, or null.
     */
    private static JSONObject firstResult(String json) throws JSONException
    {
        JSONObject reply = new JSONObject(json);
        JSONArray results = reply.optJSONArray("results");
        // Any status other than OK gives null, as does a missing or empty results array.
        if (!"OK".equals(reply.optString("status")) || results == null || results.length() == 0)
        {
            return null;
        }
        return results.getJSONObject(0);
    }

    /**
     * Never null: the address is "" when nothing is found or the request fails. The address is
     * the first part of the formatted address, the area the locality.
     */
    public static FullAddress getFullReverseAddressFromLocation(double latitude, double longitude)
    {
        try
        {
            return reverse(latitude, longitude);
        }
        catch (Exception e)
        {
            // Any exception, from the network or from the JSON, gives an address with empty text
            // but the requested coordinates.
            return emptyAddress(latitude, longitude);
        }
    }

    private static FullAddress emptyAddress(double latitude, double longitude)
    {
        FullAddress address = new FullAddress();
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private static FullAddress reverse(double latitude, double longitude) throws IOException, JSONException
    {
        // Starts from an empty address that carries the coordinates, so a reply with no result
        // still returns the point that was asked for.
        FullAddress address = emptyAddress(latitude, longitude);
        // The coordinates go in as Java's decimal text; for example, 51.5 and -0.12 give
        // latlng=51.5,-0.12.
        String json = request("latlng=" + latitude + "," + longitude + "&sensor=true");
        JSONObject result = firstResult(json);
        if (result != null)
        {
            // Only the part before the first comma is kept, so "A, B, C" becomes "A". A missing
            // formatted_address throws, and the caller then falls back to an empty address.
            address.setAddress(result.getString("formatted_address").split(",")[0].trim());
            // The area is the locality's long name, or "" when the result has none.
            address.setArea(getComponent(result, "locality"));
        }
        return address;
    }

    /**
     * Does the same as getFullReverseAddressFromLocation on a new thread, and hands the failure on
     * instead of hiding it.
     */
    public static void getFullReverseAddressFromLocationBackground(final double latitude, final double longitude,
            final GetAddressFromLocationCallback callback)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                FullAddress address;
                Exception exception = null;
                try
                {
                    address = reverse(latitude, longitude);
                }
                catch (Exception e)
                {
                    address = emptyAddress(latitude, longitude);
                    exception = e;
                }
                // Runs on the worker thread, so a callback that touches views must post to the
                // main thread itself.
                callback.locationGot(address, exception);
            }
        }).start();
    }

    /**
     * The location of the first match, or null when there is none or the request fails.
     * sensor is the service's flag telling whether the address came from a location sensor.
     */
    public static IcabzLocation getLocationFromAddress(String address, boolean sensor)
    {
        try
        {
            // Only IOException needs catching here, because getLocationFromGoogleString already
            // turns bad JSON into null.
            return getLocationFromGoogleString(addressRequest(address, sensor));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static void getLocationFromAddress(final String address, final GetLocationFromAddressCallback callback)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Always asks with sensor false.
                callback.locationGot(getLocationFromAddress(address, false));
            }
        }).start();
    }

    /**
     * Hands on the service's JSON reply, or null when the request fails.
     */
    public static void getLocationFromAddress(final String address, final GetGoogleAddressFromAddressCallback callback)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String json = null;
                try
                {
                    json = addressRequest(address, false);
                }
                catch (IOException e)
                {
                    // The failure is printed and the callback still runs, with null.
                    e.printStackTrace();
                }
                callback.locationGot(json);
            }
        }).start();
    }

    public static IcabzLocation getLocationFromGoogleString(String json)
    {
        try
        {
            JSONObject result = firstResult(json);
            if (result == null)
            {
                return null;
            }
            // Latitude and longitude come from geometry.location; a missing key throws and is
            // caught below, giving null.
            JSONObject point = result.getJSONObject("geometry").getJSONObject("location");
            IcabzLocation location = new IcabzLocation();
            location.setLatitude(point.getDouble("lat"));
            location.setLongitude(point.getDouble("lng"));
            return location;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The long name of the first result's component of that type, or "".
     */
    private static String getComponent(JSONObject result, String type) throws JSONException
    {
        JSONArray components = result.getJSONArray("address_components");
        // Components are scanned in reply order, and the first one whose types contain the wanted
        // type wins. For example, type route on [{types:[street_number]}, {types:[route],
        // long_name:R}] gives R.
        for (int i = 0; i < components.length(); i++)
        {
            JSONObject component = components.getJSONObject(i);
            JSONArray types = component.getJSONArray("types");
            for (int j = 0; j < types.length(); j++)
            {
                if (type.equals(types.getString(j)))
                {
                    return component.getString("long_name");
                }
            }
        }
        return "";
    }

    /**
     * Shared by the route, premise and establishment helpers; any failure or missing component
     * gives "".
     */
    private static String getComponentFromGoogleAddres(String json, String type)
    {
        try
        {
            JSONObject result = firstResult(json);
            return result == null ? "" : getComponent(result, type);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String getRouteFromGoogleAddres(String json)
    {
        return getComponentFromGoogleAddres(json, "route");
    }

    public static String getPremiseFromGoogleAddres(String json)
    {
        return getComponentFromGoogleAddres(json, "premise");
    }

    public static String getEstablishmentFromGoogleAddres(String json)
    {
        return getComponentFromGoogleAddres(json, "establishment");
    }

    public static String getFormatedAddressFromGoogleAddres(String json)
    {
        try
        {
            JSONObject result = firstResult(json);
            // Unlike reverse, returns the whole formatted address, commas included.
            return result == null ? "" : result.getString("formatted_address");
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
