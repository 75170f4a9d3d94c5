/*
 * Pins down Utils rules in three areas. Phone numbers are checked against ordered rules that
 * return 0 or the string resource of the first failure. Locations are compared by age, accuracy,
 * provider and GeoService.timeAsynchron. Dispatch server replies are parsed into model objects, or
 * null when a reply does not have the expected shape.
 */
package net.telveno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import net.telveno.R;
import net.telveno.base.GeoService;
import net.telveno.base.HttpManager;
import net.telveno.model.CabCompany;
import net.telveno.model.CompletedRide;
import net.telveno.model.Taxi;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void phoneValidationNamesTheFirstFailedRule() {
        // Brackets and spaces are accepted. A hyphen gives phone_inappropriate, a +44 prefix gives
        // phone_without_code, ten digits give phone_should_contain, and an 01 prefix gives
        // phone_should_starts_with_07.
        assertEquals(0, Utils.phoneValidation("(07123) 456 789"));
        assertEquals(R.string.phone_inappropriate, Utils.phoneValidation("07123-456789"));
        assertEquals(R.string.phone_without_code, Utils.phoneValidation("+447123456789"));
        assertEquals(R.string.phone_should_contain, Utils.phoneValidation("0712345678"));
        assertEquals(R.string.phone_should_starts_with_07, Utils.phoneValidation("01234 567890"));
    }

    /**
     * Builds a location with only provider, time in ms and accuracy set; every other field keeps
     * its default.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location fix = new Location(provider);
        fix.setTime(time);
        fix.setAccuracy(accuracy);
        return fix;
    }

    @Test
    public void aFixIsBetterWhenNewerOrMoreAccurate() {
        long t = 1000000;
        Location best = fix("gps", t, 20);
        // A null current location always loses. With a 30 s window, a reading 40 s newer wins even
        // at accuracy 500, and one 40 s older loses even at accuracy 1.
        assertTrue(Utils.isBetterLocation(best, null, 30000L));
        assertTrue(Utils.isBetterLocation(fix("gps", t + 40000, 500), best, 30000L));
        assertFalse(Utils.isBetterLocation(fix("gps", t - 40000, 1), best, 30000L));
        // Inside the window accuracy decides: 10 beats 20 even when 1 s older, and equal accuracy
        // wins when newer. A newer reading that is 80 worse still wins from the same provider but
        // loses from another; one that is 280 worse loses, as does one that is older and worse.
        assertTrue(Utils.isBetterLocation(fix("gps", t - 1000, 10), best, 30000L));
        assertTrue(Utils.isBetterLocation(fix("gps", t + 1000, 20), best, 30000L));
        assertTrue(Utils.isBetterLocation(fix("gps", t + 1000, 100), best, 30000L));
        assertFalse(Utils.isBetterLocation(fix("network", t + 1000, 100), best, 30000L));
        assertFalse(Utils.isBetterLocation(fix("gps", t + 1000, 300), best, 30000L));
        assertFalse(Utils.isBetterLocation(fix("gps", t - 1000, 30), best, 30000L));

        // With timeAsynchron at 35000, provider outweighs accuracy at equal times: gps at 500
        // beats network at 20, but network at 1 does not beat gps. The static field is reset in
        // finally so other tests see 0.
        GeoService.timeAsynchron = 35000;
        try {
            assertTrue(Utils.isBetterLocation(fix("gps", t, 500), fix("network", t, 20), 30000L));
            assertFalse(Utils.isBetterLocation(fix("network", t, 1), fix("gps", t, 20), 30000L));
        } finally {
            GeoService.timeAsynchron = 0;
        }
    }

    @Test
    public void serverRepliesAreReadByTheirRules() {
        // Company entries come from the object values of the reply, and the string value under "x"
        // is skipped. A reply with no entries gives null rather than an empty list.
        List<CabCompany> companies = Utils.jsonToCabCompanies(
                "{\"Result\":\"Cab Companies\",\"0\":{\"Operator\":\"City Cars\",\"Telephone\":\"020 1\"},\"x\":\"y\"}");
        assertEquals(1, companies.size());
        assertEquals("City Cars", companies.get(0).getName());
        assertEquals("020 1", companies.get(0).getPhoneNumber());
        // The named reply constants run through the same parser: the no-cabs reply yields one
        // entry, and the requested reply yields null.
        assertEquals(1, Utils.jsonToCabCompanies(HttpManager.JSON_RESPONSE_NO_CABZ).size());
        assertNull(Utils.jsonToCabCompanies("{\"Result\":\"Cab Companies\"}"));
        assertNull(Utils.jsonToCabCompanies(HttpManager.JSON_RESPONSE_REQUESTED));
        assertNull(Utils.jsonToCabCompanies("{\"Ride Confirmatiion\":\"ok\"}"));

        // A leading character before the JSON object is tolerated when reading the confirmation
        // text.
        assertEquals("Taxi from A", Utils.jsonToRideConfirmationString("1{\"Ride Confirmatiion\":\"Taxi from A\"}"));
        assertNull(Utils.jsonToRideConfirmationString(HttpManager.JSON_RESPONSE_BLACKLISTED));

        Taxi taxi = Utils.jsonToTaxi("{\"taxicolour\":\"Red\",\"taxiregno\":\"AB1\",\"latitude\":51.5,\"therein\":125,"
                + "\"status\":\"TaxiOnRoute\",\"blackcab\":\"true\"}");
        assertEquals("Red", taxi.getColor());
        // Absent keys leave fields null, "therein" is read as an int, and the black-cab flag is
        // true for "t" but false for "true".
        assertNull(taxi.getMake());
        assertEquals(125, taxi.getTherein());
        assertFalse(taxi.isBlackCab());
        assertTrue(Utils.jsonToTaxi("{\"blackcab\":\"t\"}").isBlackCab());
        // Non-JSON text and the empty string both give null.
        assertNull(Utils.jsonToTaxi("Completed"));
        assertNull(Utils.jsonToTaxi(""));
        // taxiToJson writes the keys jsonToTaxi reads, so registration, status, therein and the
        // black-cab flag all survive a round trip.
        Taxi back = Utils.jsonToTaxi(Utils.taxiToJson(taxi));
        assertEquals("AB1", back.getRegNumber());
        assertEquals("TaxiOnRoute", back.getStatus());
        assertEquals(125, back.getTherein());
        taxi.setBlackCab(true);
        assertTrue(Utils.jsonToTaxi(Utils.taxiToJson(taxi)).isBlackCab());

        CompletedRide ride = Utils.jsonToCompletedRide(
                "{\"Result\":\"Completed\",\"drivingdistance\":\"1.9\",\"Fare\":\"6.02\",\"taxiuuid\":\"TX\",\"request_time\":\"99\"}");
        // Completed-ride fields stay the strings that were sent, while the bare completed and
        // declined replies give null.
        assertEquals("1.9", ride.getDrivingdistance());
        assertEquals("6.02", ride.getFare());
        assertEquals("TX", ride.getTaxiUUID());
        assertEquals("99", ride.getRequestTime());
        assertNull(Utils.jsonToCompletedRide(HttpManager.JSON_RESPONSE_COMPLETED));
        assertNull(Utils.jsonToCompletedRide(HttpManager.JSON_RESPONSE_DECLINED));

        // Only an "Error" key yields a message; other replies and plain text give null.
        assertEquals("Booking not found", Utils.jsonToErrorMessage("{\"Error\":\"Booking not found\"}"));
        assertNull(Utils.jsonToErrorMessage(HttpManager.JSON_RESPONSE_BOOKING_CHANGE_ACCEPTED));
        assertNull(Utils.jsonToErrorMessage("No Cabs in Area"));
    }
}
