/*
 * Runs the advance-booking screens against the DispatchServer stub returned by
 * TestSupport.device(). Bookings can be posted directly through HttpManager; BookingListActivity
 * loads and shows them, and BookingInsertActivity creates or edits one, checking its fields in
 * order and reporting each failed check by toast. List loads and sends finish asynchronously, so
 * each step waits with TestSupport.waitFor or idles the main looper. A RESULT_OK passed back to
 * the list makes it reload, and the stub's recorded booking maps show the exact field values sent.
 */
package net.telveno.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.telveno.R;
import net.telveno.TestSupport;
import net.telveno.base.HttpManager;
import net.telveno.db.DBHelper;
import net.telveno.model.Booking;
import net.telveno.utils.Utils;

import stubs.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * One hour in ms. Bookings are placed 1, 5 and 30 hours ahead so they fall on either side of
     * the two-hour edit limit.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private DispatchServer dispatch;
    private Context app;

    @Before
    public void setUp() throws Exception {
        dispatch = TestSupport.device();
        app = RuntimeEnvironment.getApplication();
        // Stores a config location for the test device id; the pick-up-from-here test reads this
        // value when it sends.
        new DBHelper(app).updateconfiglatlng(TestSupport.IMEI, 51.5034, -0.1276);
    }

    /**
     * Posts a booking straight to the stub and asserts the reply starts with the success constant,
     * so lists have data without driving the form. The dropoff address is left empty and only the
     * dropoff airport is set.
     */
    private static Booking booking(long requestTime, String pickup, String airport) {
        Booking booking = new Booking();
        booking.setApp(Utils.APP_NAME);
        booking.setUuid(TestSupport.IMEI);
        booking.setPickupAddress(pickup);
        booking.setLatitude(51.5034);
        booking.setLongitude(-0.1276);
        booking.setRequestTime(requestTime);
        booking.setExecutive(true);
        booking.setPassengers("3");
        booking.setComment("Two suitcases");
        booking.setPickupAirport(airport);
        booking.setDropoffAdress("");
        booking.setDropoffAirport("Gatwick");
        assertTrue(HttpManager.sendBooking(booking).startsWith(HttpManager.JSON_RESPONSE_BOOKING_SUCCESS));
        return booking;
    }

    /**
     * Loading is asynchronous: for zero rows it waits for the empty-list text to become visible,
     * otherwise for the adapter to hold exactly that many rows.
     */
    private BookingListActivity openList(final int rows) throws Exception {
        final BookingListActivity list = Robolectric.buildActivity(BookingListActivity.class).setup().get();
        final ListView view = list.findViewById(R.id.list_view_opened_bookings);
        TestSupport.waitFor(() -> rows == 0
                ? list.findViewById(R.id.text_view_no_one_booking).getVisibility() == View.VISIBLE
                : view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Clicks a list row and then an item of the dialog it opens; in these tests item 0 edits and
     * item 1 cancels.
     */
    private static void tapRow(BookingListActivity list, int row, int action) {
        ListView view = list.findViewById(R.id.list_view_opened_bookings);
        view.performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    /**
     * Waits until the airport spinner has an adapter and the date field is filled, which marks the
     * form as loaded.
     */
    private BookingInsertActivity openInsert(Intent intent) throws Exception {
        final BookingInsertActivity insert = Robolectric.buildActivity(BookingInsertActivity.class, intent).setup().get();
        final Spinner airports = insert.findViewById(R.id.spinner_pick_up_airports);
        TestSupport.waitFor(() -> airports.getAdapter() != null
                && ((TextView) insert.findViewById(R.id.edit_text_date)).getText().length() > 0);
        return insert;
    }

    @Test
    public void listShowsOpenBookingsOrTheEmptyTextAndCancelsARow() throws Exception {
        // With no bookings the empty text shows.
        openList(0);
        long time = System.currentTimeMillis() + 5 * HOUR;
        booking(time, "", "Heathrow");

        BookingListActivity list = openList(1);
        View row = ((ListView) list.findViewById(R.id.list_view_opened_bookings)).getAdapter().getView(0, null, null);
        // With an empty pickup address, the row shows the pickup airport in the address field.
        assertEquals("Heathrow", ((TextView) row.findViewById(R.id.text_view_pick_up_address)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.text_view_request_date)).getText().length() > 0);

        tapRow(list, 0, 1);
        final View empty = list.findViewById(R.id.text_view_no_one_booking);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Cancelling shows the accepted toast, brings back the empty text and leaves the stub's
        // list for this id empty.
        assertEquals(app.getString(R.string.cancel_opened_booking_accepted), ShadowToast.getTextOfLatestToast());
        assertTrue(dispatch.bookings.get(TestSupport.IMEI).isEmpty());
    }

    @Test
    public void aTapEditsABookingMoreThanTwoHoursAheadAndTheChangeIsListed() throws Exception {
        // The booking 1 hour ahead becomes row 0 and the 30-hour one row 1, so the first tap hits
        // the two-hour limit.
        long soon = System.currentTimeMillis() + HOUR;
        long later = System.currentTimeMillis() + 30 * HOUR;
        booking(soon, "10 Downing Street, London", "None");
        booking(later, "Oxford Circus, London", "None");
        BookingListActivity list = openList(2);

        tapRow(list, 0, 0);
        // A refused edit shows a toast and starts no activity.
        assertEquals(app.getString(R.string.booking_cannot_be_edited), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        tapRow(list, 1, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The edit intent carries MODE_UPDATE, and the form is filled from the old booking: pickup
        // address, dropoff airport, executive flag, passenger count and comment.
        assertEquals(BookingListActivity.MODE_UPDATE, edit.getIntExtra(BookingListActivity.MODE, 0));
        BookingInsertActivity insert = openInsert(edit);
        assertEquals("Oxford Circus, London", ((TextView) insert.findViewById(R.id.text_view_add_pick_up_address)).getText().toString());
        assertEquals("Gatwick", ((Spinner) insert.findViewById(R.id.spinner_drop_off_airports)).getSelectedItem());
        assertTrue(((CheckBox) insert.findViewById(R.id.check_box_executive)).isChecked());
        assertEquals("3", ((Spinner) insert.findViewById(R.id.spinner_passengers)).getSelectedItem());
        assertEquals("Two suitcases", ((EditText) insert.findViewById(R.id.edit_text_comments)).getText().toString());

        ((EditText) insert.findViewById(R.id.edit_text_comments)).setText("Child seat");
        insert.findViewById(R.id.btn_send_booking).performClick();
        // A successful update finishes the form with RESULT_OK and a toast.
        TestSupport.waitFor(() -> insert.isFinishing());
        assertEquals(app.getString(R.string.booking_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(insert).getResultCode());

        // Passing the result back makes the list reload, and the edited comment appears on row 1.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        final ListView view = list.findViewById(R.id.list_view_opened_bookings);
        TestSupport.waitFor(() -> "Child seat".equals(((Booking) view.getAdapter().getItem(1)).getComment()));
    }

    @Test
    public void insertChecksItsFieldsThenSendsTheWholeBooking() throws Exception {
        BookingListActivity list = openList(0);
        list.findViewById(R.id.btn_add_booking).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        final BookingInsertActivity insert = openInsert(add);
        Spinner pickupAirports = insert.findViewById(R.id.spinner_pick_up_airports);
        // The airport list from the stub has three entries, with "None" selected by default.
        assertEquals(3, pickupAirports.getAdapter().getCount());
        assertEquals("None", pickupAirports.getSelectedItem());

        insert.findViewById(R.id.edit_text_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A past date is written as year-month-day but fails the two-hour lead check, which is the
        // first rule reported.
        date.updateDate(2020, Calendar.JANUARY, 2);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2020-01-02", ((TextView) insert.findViewById(R.id.edit_text_date)).getText().toString());
        send(insert, R.string.time_less_than_2_hours);

        insert.findViewById(R.id.edit_text_date).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A date next year clears the time check. The time picker writes 12-hour text, and the
        // next missing field reported is the pickup address.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.MARCH, 4);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        insert.findViewById(R.id.edit_text_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("9:30 AM", ((TextView) insert.findViewById(R.id.edit_text_time)).getText().toString());
        send(insert, R.string.enter_pick_up_address);

        insert.findViewById(R.id.text_view_add_pick_up_address).performClick();
        // Address dialog item 0 takes typed text. Once the typed pickup is accepted, the dropoff
        // address becomes the next failed check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(typed).getView()).setText("Oxford Circus");
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final TextView pickup = insert.findViewById(R.id.text_view_add_pick_up_address);
        TestSupport.waitFor(() -> "Oxford Circus".equals(pickup.getText().toString()));
        send(insert, R.string.enter_drop_off_address);

        insert.findViewById(R.id.text_view_add_drop_off_address).performClick();
        // Item 1 opens GetLocationActivity; its result carries pin coordinates in the pinLatitude
        // and pinLongitude extras, which the form turns into the displayed address text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(insert).getNextStartedActivity();
        assertEquals(GetLocationActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(insert).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("pinLatitude", 51.5309).putExtra("pinLongitude", -0.1239));
        final TextView dropoff = insert.findViewById(R.id.text_view_add_drop_off_address);
        TestSupport.waitFor(() -> "King's Cross Station, London".equals(dropoff.getText().toString()));

        ((CheckBox) insert.findViewById(R.id.check_box_executive)).setChecked(true);
        ((Spinner) insert.findViewById(R.id.spinner_passengers)).setSelection(1);
        ((EditText) insert.findViewById(R.id.edit_text_comments)).setText("Wheelchair");
        ((Spinner) insert.findViewById(R.id.spinner_drop_off_airports)).setSelection(1);
        // Passenger selection 1 is sent as "2", the executive flag as "t", and dropoff airport
        // selection 1 as the second airport name.
        insert.findViewById(R.id.btn_send_booking).performClick();
        TestSupport.waitFor(() -> insert.isFinishing());
        assertEquals("Your Advance Booking from: Oxford Circus is Confirmed", ShadowToast.getTextOfLatestToast());

        Map<String, String> sent = dispatch.bookings.get(TestSupport.IMEI).get(0);
        assertEquals("Oxford Circus", sent.get("pickupaddress"));
        // The sent latitude is not typed by the user; it is a coordinate resolved for the typed
        // pickup text.
        assertEquals("51.5155", sent.get("latitude"));
        assertEquals("t", sent.get("executive"));
        assertEquals("2", sent.get("passengers"));
        assertEquals("Wheelchair", sent.get("comment"));
        assertEquals("None", sent.get("pickupairport"));
        assertEquals("King's Cross Station, London", sent.get("dropoffaddress"));
        assertEquals("Heathrow", sent.get("dropoffairport"));
        Calendar when = Calendar.getInstance();
        // request_time is epoch ms; read back in the default time zone, it gives 9 o'clock in
        // March.
        when.setTimeInMillis(Long.parseLong(sent.get("request_time")));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.MARCH, when.get(Calendar.MONTH));

        // Returning RESULT_OK to the list reloads it with the new booking.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        final ListView view = list.findViewById(R.id.list_view_opened_bookings);
        TestSupport.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 1);
    }

    /**
     * Clicks send, runs the queued main-looper work, then checks that the latest toast equals the
     * given string resource.
     */
    private void send(BookingInsertActivity insert, int toast) {
        insert.findViewById(R.id.btn_send_booking).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickupFromHereUsesTheStoredLocationAndIsRefusedFarFromAnyTaxi() throws Exception {
        // Pick-up-from-here uses the stored config location. At this position the stub answers
        // with no cabs, so nothing is recorded and the form stays open.
        new DBHelper(app).updateconfiglatlng(TestSupport.IMEI, 51.1537, -0.1821);
        final BookingInsertActivity insert = openInsert(new Intent(app, BookingInsertActivity.class));
        ((CheckBox) insert.findViewById(R.id.check_box_pick_up_from_here)).setChecked(true);
        ((Spinner) insert.findViewById(R.id.spinner_drop_off_airports)).setSelection(1);
        insert.findViewById(R.id.btn_send_booking).performClick();
        final String refused = app.getString(R.string.no_cabs_for_booking);
        TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dispatch.bookings.get(TestSupport.IMEI) == null || dispatch.bookings.get(TestSupport.IMEI).isEmpty());
        assertFalse(insert.isFinishing());

        // The location is read again on the next send: after it is moved back, the booking is
        // accepted with the stub's address text and the stored latitude.
        new DBHelper(app).updateconfiglatlng(TestSupport.IMEI, 51.5034, -0.1276);
        insert.findViewById(R.id.btn_send_booking).performClick();
        TestSupport.waitFor(() -> insert.isFinishing());
        assertEquals("Your Advance Booking from: 10 Downing Street, London is Confirmed", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = dispatch.bookings.get(TestSupport.IMEI).get(0);
        assertEquals("10 Downing Street, London", sent.get("pickupaddress"));
        assertEquals("51.5034", sent.get("latitude"));
    }

    @Test
    public void withoutTheAirportListAnEditOpensWithNoneAndItsChecksRun() throws Exception {
        Booking old = booking(System.currentTimeMillis() + 30 * HOUR, "Oxford Circus, London", "Heathrow");
        // With the stub down the airport list cannot load, yet the edit form still opens, showing
        // "None" for the dropoff airport instead of the old value.
        dispatch.setDown(true);
        BookingInsertActivity insert = openInsert(new Intent(app, BookingInsertActivity.class)
                .putExtra(BookingListActivity.MODE, BookingListActivity.MODE_UPDATE)
                .putExtra(BookingInsertActivity.OLD_BOOKING, old));
        assertEquals("Oxford Circus, London", ((TextView) insert.findViewById(R.id.text_view_add_pick_up_address)).getText().toString());
        assertEquals("None", ((Spinner) insert.findViewById(R.id.spinner_drop_off_airports)).getSelectedItem());
        // The old booking has no dropoff address, and with the airport reset to "None" the dropoff
        // check fails.
        send(insert, R.string.enter_drop_off_address);
    }

    @Test
    public void bookingAndAirportJsonRules() {
        String row = "{\"pickupaddress\":\"A\",\"latitude\":\"51.5\",\"longitude\":\"-0.1\",\"request_time\":\"1000\","
                + "\"executive\":\"%s\",\"passengers\":\"2\",\"comment\":\"c\",\"pickupairport\":\"None\","
                + "\"dropoffaddress\":\"B\",\"dropoffairport\":\"Gatwick\"}";
        // executive is true only for "t", and "true" reads as false; request_time and latitude
        // arrive as strings and are parsed to numbers.
        List<Booking> bookings = Utils.JsonToAllOpenedBookings("[" + String.format(row, "t") + "," + String.format(row, "true") + "]");
        assertEquals(2, bookings.size());
        assertTrue(bookings.get(0).isExecutive());
        assertEquals(false, bookings.get(1).isExecutive());
        assertEquals(1000L, bookings.get(0).getRequestTime());
        assertEquals(51.5, bookings.get(0).getLatitude(), 0);
        // A row with missing fields makes the whole result null, as does an empty reply, while an
        // empty array gives an empty list.
        assertNull(Utils.JsonToAllOpenedBookings("[{\"pickupaddress\":\"A\"}]"));
        assertNull(Utils.JsonToAllOpenedBookings(""));
        assertTrue(Utils.JsonToAllOpenedBookings("[]").isEmpty());

        // Airport names are taken in order from each "airport" value; a missing key, null input or
        // non-JSON text all give null.
        assertEquals(List.of("None", "Heathrow"), Utils.JsonToAllAirPorts("[{\"airport\":\"None\"},{\"airport\":\"Heathrow\"}]"));
        assertNull(Utils.JsonToAllAirPorts("[{\"name\":\"None\"}]"));
        assertNull(Utils.JsonToAllAirPorts(null));
        assertNull(Utils.JsonToAllAirPorts("<html>"));
    }
}
