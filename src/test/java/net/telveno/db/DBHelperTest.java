/*
 * Exercises DBHelper against the Robolectric application database, with a new helper for each
 * test. It checks four areas: the single config row and its stored location; the pickup and
 * dropoff address tables with their uniqueness and home rules; ride status calls that move rows
 * between cursor queries; and messages and locations filtered by type or status. Results are read
 * through model getters or through cursors, and the count helper closes each cursor after reading
 * it.
 */
package net.telveno.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void setUp() {
        // Each test builds a new helper, and the config test's first read expects no stored row,
        // which gives latitude 0.
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes ownership of the cursor: the row count is read before close because a closed cursor
     * can no longer be queried, and every caller passes a cursor it never uses again.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void configKeepsOneRowAndItsLocation() {
        assertEquals(0, db.getCurrentLocation("imei-1").getLatitude(), 0);
        // Updating the location before any insert still stores it: the latitude reads back as 51.5
        // while the phone number stays null.
        db.updateconfiglatlng("imei-1", 51.5, -0.1);
        assertEquals(51.5, db.getCurrentLocation("imei-1").getLatitude(), 0);
        assertNull(db.getconfig("imei-1").getNumber());

        db.insertconfig("imei-1", "Office", "07123456789", "7", "iCabz", "offline", 51.6, -0.2);
        // The second insert replaces the row rather than adding one: afterwards the first id reads
        // a null number, and only the second id has the number and app id.
        db.insertconfig("imei-2", "Home", "07987654321", "8", "iCabz", "offline", 52.0, -1.0);
        assertNull(db.getconfig("imei-1").getNumber());
        assertEquals("07987654321", db.getconfig("imei-2").getNumber());
        assertEquals("8", db.getconfig("imei-2").getAppId());

        // Only the second id's row exists, so this update matches nothing: the first id reads
        // latitude 0, and the second keeps 52.0 instead of 53.0.
        db.updateconfiglatlng("imei-1", 53.0, -2.0);
        assertEquals(0, db.getCurrentLocation("imei-1").getLatitude(), 0);
        assertEquals(52.0, db.getCurrentLocation("imei-2").getLatitude(), 0);
    }

    @Test
    public void addressesAreUniqueByAddressAndAreaWithOneHomePerTable() {
        assertTrue(db.insertPickupLocation(51.5, -0.1, "10 Downing Street", "London", true));
        // Uniqueness is on address plus area: the same pair is refused even with other coordinates
        // and home flag, while the same address in a new area is accepted below.
        assertFalse(db.insertPickupLocation(52.0, -1.0, "10 Downing Street", "London", false));
        assertTrue(db.insertPickupLocation(51.5, -0.1, "10 Downing Street", "Westminster", true));
        List<FullAddress> pickups = db.getAllPickupAddresses();
        assertEquals(2, pickups.size());
        // Only one home per table: inserting the second row as home clears the flag on the first,
        // so only index 1 keeps it.
        assertFalse(pickups.get(0).isHome());
        assertTrue(pickups.get(1).isHome());

        IcabzLocation at = new IcabzLocation();
        at.setLatitude(51.5);
        at.setLongitude(-0.1);
        assertEquals("10 Downing Street", db.getAddressFromPickupLocations(at).getAddress());
        // Coordinates must match exactly; moving the latitude by 0.1 returns null.
        at.setLatitude(51.6);
        assertNull(db.getAddressFromPickupLocations(at));

        assertTrue(db.insertDropoffLocation(51.5, -0.1, "London Eye", "London", false));
        assertFalse(db.insertDropoffLocation(51.5, -0.1, "London Eye", "London", true));
        FullAddress eye = db.getAllDropoffAddresses().get(0);
        db.updateDropoffAddressAsHome(eye);
        // Marking the dropoff row as home in both tables removes home from the second pickup row.
        // The dropoff table still holds a single row afterwards.
        db.updatePickupAddressAsHome(eye);
        assertTrue(db.isHomeAddress("London Eye", "London"));
        assertFalse(db.isHomeAddress("10 Downing Street", "Westminster"));
        assertEquals(1, count(db.getAllDropoffAddressesCursor()));

        db.updateHomeAddressCoordinates(eye, 51.51, -0.12);
        assertEquals(51.51, db.getAllDropoffAddresses().get(0).getLatitude(), 0);
    }

    @Test
    public void ridesAreStampedByStatus() {
        db.inserttaxi_rides(1000L, "imei-1", "07123456789", 51.5, -0.1, "10 Downing Street", "London", null, "requested");
        db.inserttaxi_rides(2000L, "imei-1", "07123456789", 51.5, -0.1, "London Eye", "London", null, "requested");
        assertEquals(2, count(db.getopentaxi_rides()));

        // Each status call moves ride 1000 between queries: on route after the update, on hire
        // after pickup, and out of the open list after dropoff, which leaves only ride 2000 open.
        db.update_taxi_ride(1000L, "taxionroute");
        assertEquals(1, count(db.gettaxionroute_rides()));
        db.pickup_taxi_ride(1000L);
        assertEquals(0, count(db.gettaxionroute_rides()));
        assertEquals(1, count(db.gettaxionhire_rides()));
        db.dropoff_taxi_ride(1000L, "51.53", "-0.12");
        assertEquals(1, count(db.getopentaxi_rides()));
        // Called with no ride id, this also removes the remaining open ride.
        db.delete_taxi_ride();
        assertEquals(0, count(db.getopentaxi_rides()));
    }

    @Test
    public void messagesAndLocationsAreKeptByTime() throws Exception {
        db.insertmessages("info", "b", "second");
        // The short sleeps give each insert a distinct time, so the row orders asserted below do
        // not depend on ties.
        Thread.sleep(2);
        db.insertmessages("info", "a", "first");
        Thread.sleep(2);
        db.insertmessages("alert", "c", "third");
        Cursor all = db.getAllmessages();
        all.moveToFirst();
        // The first row overall is the earliest insert, and its column 0 value is the key later
        // passed to deletemessage.
        assertEquals("second", all.getString(all.getColumnIndex("description")));
        long first = all.getLong(0);
        all.close();
        Cursor info = db.getAllMessagesForType("info");
        info.moveToFirst();
        // Within the type filter, the later info row comes first and the alert row is excluded,
        // leaving two rows.
        assertEquals("a", info.getString(info.getColumnIndex("title")));
        assertEquals(2, count(info));
        db.deletemessage(first);
        assertEquals(2, count(db.getAllmessages()));
        // Deleting by that key removes one of the three rows, and asking for its details then
        // returns an empty cursor.
        assertEquals(0, count(db.getMessageDetails(first)));

        db.insertlocations(51.5, -0.1, 5f, 10.0, 5f, 0f, 0f, "new");
        Thread.sleep(2);
        db.insertlocations(51.6, -0.2, 5f, 10.0, 5f, 0f, 0f, "sent");
        // Rows are filtered by their status string; deleting the "new" rows leaves the "sent" row
        // in place.
        Cursor fresh = db.getAllLocations("new");
        assertEquals(1, fresh.getCount());
        fresh.moveToFirst();
        assertEquals(51.5, fresh.getDouble(fresh.getColumnIndex("latitude")), 0);
        fresh.close();
        db.deleteAllLocations("new");
        assertEquals(0, count(db.getAllLocations("new")));
        assertEquals(1, count(db.getAllLocations("sent")));
    }
}
