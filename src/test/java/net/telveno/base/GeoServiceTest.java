/*
 * Drives GeoService under Robolectric with simulated gps fixes and broadcasts, and checks what it
 * stores through DBHelper, broadcasts to the app and posts to the DispatchServer. Each test gets a
 * fresh device from TestSupport and a config row for TestSupport.IMEI. Because the service works
 * off the main thread, every assertion on server records or stored rows waits through
 * TestSupport.waitFor.
 */
package net.telveno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.telveno.R;
import net.telveno.TestSupport;
import net.telveno.db.DBHelper;
import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;
import net.telveno.utils.Utils;
import net.telveno.views.TaxiHere;

import stubs.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class GeoServiceTest {

    private DispatchServer dispatch;
    private Context app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        dispatch = TestSupport.device();
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // GPS is enabled so that fixes simulated on it are delivered.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Inserts the config row for TestSupport.IMEI that stored() later reads the current
        // location from.
        new DBHelper(app).insertconfig(TestSupport.IMEI, "", "07123456789", null, Utils.APP_NAME, "offline", 51.5034, -0.1276);
    }

    /**
     * A gps fix with the given time, a minute after the last one on the device's clock.
     */
    private static Location fix(double lat, double lng, long time) {
        // Advancing the looper's clock also runs anything scheduled within those 61 seconds.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(time);
        // Elapsed realtime is read after the clock moves, so the fix is current on the advanced
        // clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    private IcabzLocation stored() {
        return new DBHelper(app).getCurrentLocation(TestSupport.IMEI);
    }

    @Test
    public void betterFixesAreStoredBroadcastAndPostedOnceThePickupIsAnswered() throws Exception {
        final TaxiHere taxiHere = Robolectric.buildActivity(TaxiHere.class).setup().get();
        // Waits for the pickup marker's initial snippet first, so a later change of that snippet
        // can be traced to the new fix.
        TestSupport.waitFor(() -> "10 Downing Street, London".equals(pickupSnippet(taxiHere)));
        GeoService service = Robolectric.buildService(GeoService.class).create().get();
        long now = System.currentTimeMillis();

        // The first fix must be stored, broadcast with its longitude under the extra lon, and must
        // move TaxiHere's pickup label.
        locations.simulateLocation(fix(51.5033, -0.1195, now));
        ShadowLooper.idleMainLooper();
        assertEquals(51.5033, stored().getLatitude(), 1e-9);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent fixed = sent.get(sent.size() - 1);
        assertEquals(GeoService.GEO_INTENT_FILTER, fixed.getAction());
        assertEquals(-0.1195, fixed.getDoubleExtra("lon", 0), 1e-9);
        TestSupport.waitFor(() -> "London Eye, London".equals(pickupSnippet(taxiHere)));

        // This fix is timestamped a minute before the stored one, so the stored latitude must stay
        // as it was.
        locations.simulateLocation(fix(51.5155, -0.1419, now - 60000));
        ShadowLooper.idleMainLooper();
        assertEquals(51.5033, stored().getLatitude(), 1e-9);
        // Nothing has been posted to the server yet, because no pickup response has been
        // broadcast.
        assertTrue(dispatch.fixes.isEmpty());

        // After this broadcast, a newer fix must reach the server; setPackage keeps the broadcast
        // inside the app.
        app.sendBroadcast(new Intent(TaxiHere.GET_PICKUP_RESPONSE_INTENT_FILTER).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        locations.simulateLocation(fix(51.5014, -0.1419, now + 60000));
        TestSupport.waitFor(() -> dispatch.fixes.containsKey(TestSupport.IMEI));
        // The server side records values as strings, so the latitude is compared as text.
        assertEquals("51.5014", dispatch.fixes.get(TestSupport.IMEI).get(0).get("latitude"));
        assertEquals(51.5014, stored().getLatitude(), 1e-9);
        // Called directly because the test kept no controller to destroy the service through.
        service.onDestroy();
    }

    @Test
    public void aCheckBeforeAnyFixStillPollsAndStopsWithTheService() throws Exception {
        ServiceController<GeoService> controller = Robolectric.buildService(GeoService.class).create();
        GeoService service = controller.get();
        // Sent before any fix, so the check must poll once even without a known position.
        app.sendBroadcast(new Intent(TaxiHere.CHECK_TAXI_INTENT_FILTER).setPackage(app.getPackageName()));
        TestSupport.waitFor(() -> dispatch.polls == 1);

        controller.destroy();
        try {
            // A cancelled Timer takes no more tasks.
            service.mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the check timer outlived the service");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Returns the snippet of the marker whose info window is open, or null when none is open, so
     * waitFor keeps looping.
     */
    private static String pickupSnippet(TaxiHere taxiHere) {
        GoogleMap map = ((MapView) taxiHere.findViewById(R.id.map_view)).getMap();
        for (Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                return ((TextView) marker.getInfoWindow().findViewById(R.id.snippet)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void checkTaxiPollsUntilTheRideIsCompletedThenStoresTheDropOffAndStops() throws Exception {
        ServiceController<GeoService> controller = Robolectric.buildService(GeoService.class).create();
        final GeoService service = controller.get();
        // The fix comes first so the service has a position when the ride is requested.
        locations.simulateLocation(fix(51.5034, -0.1276, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        HttpManager.postTaxiRequest(TestSupport.IMEI, Utils.APP_NAME, 51.5034, -0.1276, "10 Downing Street, London", 0);
        // The request is posted and accepted on the DispatchServer, so the check broadcast finds
        // an active ride.
        dispatch.accept(TestSupport.IMEI);

        app.sendBroadcast(new Intent(TaxiHere.CHECK_TAXI_INTENT_FILTER).setPackage(app.getPackageName()));
        TestSupport.waitFor(() -> dispatch.polls == 1);
        // An accepted ride keeps the service running after the first poll.
        assertFalse(shadowOf(service).isStoppedBySelf());

        dispatch.pickUp(TestSupport.IMEI);
        locations.simulateLocation(fix(51.5308, -0.1238, System.currentTimeMillis() + 60000));
        ShadowLooper.idleMainLooper();
        dispatch.complete(TestSupport.IMEI, 51.5308, -0.1238);
        // Each poll is run directly rather than left to the timer, so the test controls exactly
        // how many polls happen after completion.
        service.new CheckTaxiRequest().run();
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.new CheckTaxiRequest().run();
        // Only the second poll after completion stops the service; the first leaves it running.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The drop-off row appears asynchronously, so the test waits for it before reading its
        // address and area.
        TestSupport.waitFor(() -> !new DBHelper(app).getAllDropoffAddresses().isEmpty());
        FullAddress dropOff = new DBHelper(app).getAllDropoffAddresses().get(0);
        assertEquals("King's Cross Station", dropOff.getAddress());
        assertEquals("London", dropOff.getArea());
        controller.destroy();
    }
}
