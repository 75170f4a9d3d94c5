/*
 * Drives the taxi request screen against the dispatch server stub, from the pickup info window
 * through polling, declines, cancels, rating, SMS tracking and recreation. Most tests register a
 * phone number and open the screen through open(), which waits for the pickup marker's info
 * window. Taps on that window go through the map wrapper layout, at the screen point where the
 * window is drawn. requested() takes a test to a confirmed request. After that, the stub's accept,
 * pickUp, complete and decline calls change the ride, and poll() runs one CheckTaxiRequest so the
 * screen reacts. The controller field holds the current screen so tearDown and openAndSayYes can
 * destroy it before another opens, and so tests can recreate it.
 */
package net.telveno.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import net.telveno.MainActivity;
import net.telveno.R;
import net.telveno.TestSupport;
import net.telveno.base.GeoService;
import net.telveno.base.HttpManager;
import net.telveno.db.DBHelper;
import net.telveno.utils.Utils;

import stubs.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class TaxiHereTest {

    /**
     * Pickup label expected for the default stored point, both in the window and in later markers
     * and broadcasts.
     */
    private static final String DOWNING_STREET = "10 Downing Street, London";

    private DispatchServer dispatch;
    private Context app;
    /**
     * Null until open() runs; each open replaces it, and recreate() keeps using it.
     */
    private ActivityController<TaxiHere> controller;

    @Before
    public void setUp() throws Exception {
        dispatch = TestSupport.device();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Skips a screen that is already destroyed, as happens when a test tore it down itself or
        // a recreate chain ended in destroy.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void registered(double lat, double lng) {
        // A stored number lets Yes post the request directly; with only a location stored, Yes
        // first asks for a number.
        new DBHelper(app).insertconfig(TestSupport.IMEI, "", "07123456789", null, Utils.APP_NAME, "offline", lat, lng);
    }

    private TaxiHere open() throws Exception {
        controller = Robolectric.buildActivity(TaxiHere.class).setup();
        final TaxiHere taxiHere = controller.get();
        // The open pickup info window marks the screen as ready for taps.
        TestSupport.waitFor(() -> shownMarker(taxiHere) != null);
        return taxiHere;
    }

    private static GoogleMap map(TaxiHere taxiHere) {
        return ((CustomMapView) taxiHere.findViewById(R.id.map_view)).getMap();
    }

    /**
     * Null when no marker has its info window open.
     */
    private static Marker shownMarker(TaxiHere taxiHere) {
        for (Marker marker : map(taxiHere).getMarkers()) {
            if (marker.isInfoWindowShown()) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Taps a button of the shown info window where the map draws it, through MapWrapperLayout.
     */
    private static void tapInWindow(TaxiHere taxiHere, int buttonId) {
        Marker marker = shownMarker(taxiHere);
        View window = marker.getInfoWindow();
        View button = window.findViewById(buttonId);
        // Starts at the button's centre and adds each ancestor's left and top up to the window
        // root, giving the centre in window coordinates.
        int x = button.getWidth() / 2;
        int y = button.getHeight() / 2;
        for (View v = button; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // The window is drawn centred over the marker, with its bottom 59dp above the marker
        // point. For example, a marker at x 300 with a 200-pixel window puts the window's left
        // edge at 200, so a button centred at 50 inside it sits at 250.
        Point at = map(taxiHere).getProjection().toScreenLocation(marker.getPosition());
        x += at.x - window.getWidth() / 2;
        y += at.y - window.getHeight() - (int) Utils.dpToPixels(taxiHere, 59);
        tap(taxiHere, x, y);
    }

    private static void tap(TaxiHere taxiHere, int x, int y) {
        View wrapper = taxiHere.findViewById(R.id.mapWrapperLayout);
        // Down then up at one point makes a click; idling runs whatever the click posted.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void waitForToast(final String text) throws Exception {
        TestSupport.waitFor(() -> ShadowToast.showedToast(text));
    }

    private TaxiHere requested() throws Exception {
        registered(51.5034, -0.1276);
        final TaxiHere taxiHere = open();
        tapInWindow(taxiHere, R.id.btn_yes);
        waitForToast("Your taxi request is confirmed");
        // The Timer's first check runs at once; later ones are this test's own.
        waitForToast(app.getString(R.string.booking_confirmed_taxi_requested));
        return taxiHere;
    }

    /**
     * One check of the ride, on its own thread as the Timer runs it.
     */
    private static void poll(TaxiHere taxiHere) throws Exception {
        // CheckTaxiRequest is an inner Runnable of TaxiHere. Running it on its own thread and
        // joining keeps its server call off the main thread and finished before the looper is
        // idled.
        Thread check = new Thread(taxiHere.new CheckTaxiRequest());
        check.start();
        check.join();
        ShadowLooper.idleMainLooper();
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent next;
        // Drains started intents, skipping those with no component or another class; returns null
        // when none matches. Skipped intents are consumed too.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void pickupWindowShowsTheAddressAndYesRegistersThePhoneFirst() throws Exception {
        // With both providers off, the screen asks for GPS after the request is confirmed.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Only a location is stored, with no number, so Yes opens the registration dialog.
        new DBHelper(app).updateconfiglatlng(TestSupport.IMEI, 51.5034, -0.1276);
        final TaxiHere taxiHere = open();
        View window = shownMarker(taxiHere).getInfoWindow();
        assertEquals(app.getString(R.string.pickup_question), ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals(DOWNING_STREET, ((TextView) window.findViewById(R.id.snippet)).getText().toString());
        // Changing the stored point and sending the geo broadcast makes the window's snippet
        // follow the new address.
        new DBHelper(app).updateconfiglatlng(TestSupport.IMEI, 51.5033, -0.1195);
        app.sendBroadcast(new Intent(GeoService.GEO_INTENT_FILTER));
        TestSupport.waitFor(() -> "London Eye, London".equals(shownMarker(taxiHere).getSnippet()));

        tapInWindow(taxiHere, R.id.btn_yes);
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = (EditText) shadowOf(register).getView();
        // A five-digit number fails validation with the yellow toast, and the dialog stays up.
        number.setText("12345");
        register.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LinearLayout toast = (LinearLayout) ShadowToast.getLatestToast().getView();
        assertEquals(Color.YELLOW, ((ColorDrawable) toast.getBackground()).getColor());
        assertEquals(app.getString(R.string.phone_should_contain), ((TextView) toast.getChildAt(0)).getText().toString());
        assertTrue(register.isShowing());

        // The valid number is sent and stored without its space and used for the request, for
        // which the stub assigns a taxi.
        number.setText("07123 456789");
        register.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Your taxi request is confirmed");
        assertFalse(register.isShowing());
        assertEquals(app.getString(R.string.enable_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("07123456789", dispatch.riders.get(TestSupport.IMEI).get("phonenumber"));
        assertEquals("07123456789", new DBHelper(app).getconfig(TestSupport.IMEI).getNumber());
        assertEquals("AB12 CDE", dispatch.taxiOf(TestSupport.IMEI));
        assertEquals("Taxi requested to pick you up from London Eye, London", taxiHere.mTaxiConfirmation);
        assertEquals(View.VISIBLE, taxiHere.findViewById(R.id.btn_cancel_current_ride).getVisibility());
    }

    @Test
    public void noOpensChangeAddressAndItsResultIsThePickupPosted() throws Exception {
        registered(51.5034, -0.1276);
        final TaxiHere taxiHere = open();
        // No opens the change-address screen with the current pickup; that screen's result is then
        // posted as the pickup, with the chosen time.
        tapInWindow(taxiHere, R.id.btn_no);
        // An hour ahead, taken as the time the change-address screen would return.
        long inAnHour = System.currentTimeMillis() + 3600000L;
        Intent change = nextStarted(taxiHere, ChangeAddressActivity.class);
        assertEquals(DOWNING_STREET, change.getStringExtra(ChangeAddressActivity.ADDRESS_KEY));
        assertEquals(51.5034, change.getDoubleExtra(ChangeAddressActivity.LATITUDE_KEY, 0), 1e-9);

        shadowOf(taxiHere).receiveResult(change, Activity.RESULT_OK, new Intent()
                .putExtra(ChangeAddressActivity.ADDRESS_KEY, "Oxford Circus, Oxford Street, London W1B 3AG, UK")
                .putExtra(ChangeAddressActivity.LATITUDE_KEY, 51.5155)
                .putExtra(ChangeAddressActivity.LONGITUDE_KEY, -0.1419)
                .putExtra(ChangeAddressActivity.TIME_KEY, inAnHour));
        waitForToast("Your taxi request is confirmed");
        waitForToast(app.getString(R.string.booking_confirmed_taxi_requested));
        assertEquals("EF34 GHI", dispatch.taxiOf(TestSupport.IMEI));
        // Finishing the ride lets the completed-ride reply show that the posted request time is
        // the one returned from change-address.
        dispatch.accept(TestSupport.IMEI);
        dispatch.pickUp(TestSupport.IMEI);
        dispatch.complete(TestSupport.IMEI, 51.5308, -0.1238);
        String completed = HttpManager.checkTaxiRequest(TestSupport.IMEI, Utils.APP_NAME, 51.5308, -0.1238, "");
        assertEquals(String.valueOf(inAnHour), Utils.jsonToCompletedRide(completed).getRequestTime());
    }

    @Test
    public void eachReplyToTheRequestGetsItsAnswer() throws Exception {
        // Each block sets a server state or location, opens a fresh screen and presses Yes;
        // dispatch.reset() clears the state between blocks.
        dispatch.blacklist(TestSupport.IMEI);
        assertEquals(app.getString(R.string.sorry_icabz_cant_get_car), shadowOf(alertAfterYes(51.5034, -0.1276)).getMessage());
        dispatch.reset();

        // This location yields an alert listing two local companies, each row showing a name and a
        // number.
        AlertDialog companies = alertAfterYes(51.4700, -0.4543);
        assertEquals(app.getString(R.string.local_cab_companies), shadowOf(companies).getTitle());
        ListView list = shadowOf(companies).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Airport Runners", ((TextView) first.findViewById(R.id.textView)).getText().toString());
        assertEquals("020 7946 0002", ((TextView) first.findViewById(R.id.textView2)).getText().toString());

        assertEquals(app.getString(R.string.icabz_not_operating_in_area), shadowOf(alertAfterYes(53.4808, -2.2426)).getTitle());

        // A request already posted for the device straight through HttpManager makes the next Yes
        // get the sorry_we_can_not_help message.
        HttpManager.postTaxiRequest(TestSupport.IMEI, Utils.APP_NAME, 51.5034, -0.1276, DOWNING_STREET, 0);
        assertEquals(app.getString(R.string.sorry_we_can_not_help), shadowOf(alertAfterYes(51.5034, -0.1276)).getMessage());
        dispatch.reset();

        // At 0,0, and later with the server down, the screen toasts, starts MainActivity and
        // finishes itself.
        TaxiHere nowhere = openAndSayYes(0, 0);
        waitForToast(app.getString(R.string.sorry_no_cabs_in_area));
        assertNotNull(nextStarted(nowhere, MainActivity.class));
        assertTrue(nowhere.isFinishing());

        dispatch.setDown(true);
        TaxiHere failed = openAndSayYes(51.5034, -0.1276);
        waitForToast(app.getString(R.string.error));
        assertNotNull(nextStarted(failed, MainActivity.class));
        assertTrue(failed.isFinishing());
    }

    private TaxiHere openAndSayYes(double lat, double lng) throws Exception {
        // Destroys the previous screen and clears dialogs and toasts so that the latest ones come
        // from the new screen.
        tearDown();
        registered(lat, lng);
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        TaxiHere taxiHere = open();
        tapInWindow(taxiHere, R.id.btn_yes);
        return taxiHere;
    }

    private AlertDialog alertAfterYes(double lat, double lng) throws Exception {
        openAndSayYes(lat, lng);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pollingFollowsTheRideToTheRatingWhichIsSent() throws Exception {
        TaxiHere taxiHere = requested();
        // After accept, one poll puts the taxi at marker index 0 and the pickup at index 1, and
        // toasts the taxi details and arrival time.
        dispatch.accept(TestSupport.IMEI);
        poll(taxiHere);
        assertTrue(taxiHere.mIsTaxiOnWay);
        assertEquals(2, map(taxiHere).getMarkers().size());
        Marker taxi = map(taxiHere).getMarkers().get(0);
        assertEquals("Your Taxi is on Route.", taxi.getTitle());
        assertEquals(51.5040, taxi.getPosition().latitude, 1e-9);
        assertEquals("Taxi From: " + DOWNING_STREET, map(taxiHere).getMarkers().get(1).getTitle());
        assertTrue(ShadowToast.showedToast("Taxi on Way:\nColour: Black\nMake: London Taxi TX4\nReg No: AB12 CDE\nThere in: 0:21 mins"));
        assertTrue(ShadowToast.showedToast("Black Cab, meter Off, Fare same as Private Hire"));

        dispatch.pickUp(TestSupport.IMEI);
        poll(taxiHere);
        assertEquals("Passenger on board", map(taxiHere).getMarkers().get(0).getSnippet());

        // Completion ends the ride view: the summary appears with the distance, and cancel is
        // hidden.
        dispatch.complete(TestSupport.IMEI, 51.5308, -0.1238);
        poll(taxiHere);
        assertFalse(taxiHere.mIsTaxiOnWay);
        assertEquals(View.VISIBLE, taxiHere.findViewById(R.id.relative_layout_completed_ride).getVisibility());
        assertEquals(app.getString(R.string.ride_distance) + " 1.9 miles",
                ((TextView) taxiHere.findViewById(R.id.text_view_ride_distance)).getText().toString());
        assertEquals(View.GONE, taxiHere.findViewById(R.id.btn_cancel_current_ride).getVisibility());

        // Four stars and favourite yes send a rating carrying the taxi id, and the screen then
        // returns to MainActivity.
        taxiHere.findViewById(R.id.rate_star_4).performClick();
        taxiHere.findViewById(R.id.fav_yes).performClick();
        TestSupport.waitFor(() -> dispatch.ratings.containsKey(TestSupport.IMEI));
        Map<String, String> rating = dispatch.ratings.get(TestSupport.IMEI).get(0);
        assertEquals("4", rating.get("stars"));
        assertEquals("true", rating.get("favourite"));
        assertEquals("TX-001", rating.get("taxiuuid"));
        assertNotNull(nextStarted(taxiHere, MainActivity.class));
        assertTrue(taxiHere.isFinishing());
    }

    @Test
    public void aDeclineReturnsToThePickupAndASecondEndsTheRide() throws Exception {
        TaxiHere taxiHere = requested();
        // A first decline toasts and redraws the pickup marker while the stub assigns another
        // taxi. A second decline ends in an alert whose OK finishes the screen.
        dispatch.decline(TestSupport.IMEI);
        poll(taxiHere);
        assertEquals(app.getString(R.string.sorry_driver_declined), ShadowToast.getTextOfLatestToast());
        assertEquals("Taxi Pick Up from Here.", map(taxiHere).getMarkers().get(0).getTitle());
        assertEquals("EF34 GHI", dispatch.taxiOf(TestSupport.IMEI));

        dispatch.decline(TestSupport.IMEI);
        poll(taxiHere);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sorry_driver_declined_2), shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(taxiHere.isFinishing());
    }

    @Test
    public void cancellingTheRideReturnsToTheMainScreen() throws Exception {
        TaxiHere taxiHere = requested();
        cancel(taxiHere);
        // A confirmed cancel clears the taxi on the server and returns to MainActivity.
        assertEquals(null, dispatch.taxiOf(TestSupport.IMEI));

        tearDown();
        // A screen with no request, its cancel button forced visible, still returns to
        // MainActivity on cancel.
        TaxiHere again = open();
        again.findViewById(R.id.btn_cancel_current_ride).setVisibility(View.VISIBLE);
        cancel(again);

        // A refused cancel keeps the screen, and Yes in the pickup window posts again.
        tearDown();
        ShadowToast.reset();
        final TaxiHere refused = requested();
        // With the server down, the cancel fails and the screen stays. Once the server is back,
        // tapping the pickup marker reopens its window, and Yes meets the request that still
        // exists, so sorry_we_can_not_help is expected.
        dispatch.setDown(true);
        refused.findViewById(R.id.btn_cancel_current_ride).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(app.getString(R.string.error));
        assertFalse(refused.isFinishing());
        dispatch.setDown(false);
        Point at = map(refused).getProjection().toScreenLocation(map(refused).getMarkers().get(0).getPosition());
        tap(refused, at.x, at.y);
        tapInWindow(refused, R.id.btn_yes);
        final String sorry = app.getString(R.string.sorry_we_can_not_help);
        TestSupport.waitFor(() -> sorry.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /**
     * Clicks cancel, confirms the dialog, and waits until the screen finishes and MainActivity has
     * been started.
     */
    private static void cancel(final TaxiHere taxiHere) throws Exception {
        taxiHere.findViewById(R.id.btn_cancel_current_ride).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> taxiHere.isFinishing());
        assertNotNull(nextStarted(taxiHere, MainActivity.class));
    }

    /**
     * The phones of the contacts 7 (one number) and 8 (two numbers).
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Builds a one-column cursor of phone numbers chosen by the first selection argument; any
         * other id gives an empty cursor. Projection, selection and order are ignored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DATA});
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[] {"07700-900123"});
            } else if ("8".equals(args[0])) {
                cursor.addRow(new Object[] {"07700-900001"});
                cursor.addRow(new Object[] {"07700-900002"});
            }
            return cursor;
        }

        /**
         * The other operations do nothing, since the tests only query.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sendTrackTextsThePickedContactWhileTheTaxiIsOnItsWay() throws Exception {
        // Serves Contacts under the contacts authority so the picked contact's numbers come from
        // it. The SIM is marked ready before the screen opens.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        TaxiHere taxiHere = requested();
        taxiHere.findViewById(R.id.btn_settings).performClick();
        // Six menu items while no taxi is on its way; once one is, a seventh item (index 6) sends
        // the track to a contact.
        assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        dispatch.accept(TestSupport.IMEI);
        poll(taxiHere);
        // Expected SMS body: the message_text template filled with the device id.
        String message = String.format(app.getString(R.string.message_text), TestSupport.IMEI);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // Tapping the pickup marker opens its window with the anchor hidden; the window's marker
        // button starts the contact picker.
        Marker pickup = map(taxiHere).getMarkers().get(1);
        Point at = map(taxiHere).getProjection().toScreenLocation(pickup.getPosition());
        tap(taxiHere, at.x, at.y);
        assertEquals(View.GONE, pickup.getInfoWindow().findViewById(R.id.anchor).getVisibility());
        tapInWindow(taxiHere, R.id.btn_marker);
        // Contact 7's only number is texted directly, with its dashes removed.
        pickContact(taxiHere, 7);
        assertEquals("07700900123", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(message, sms.getLastSentTextMessageParams().getText());

        taxiHere.findViewById(R.id.btn_settings).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(6);
        // Contact 8 has two numbers, so a chooser lists both, and item 1 sends to the second.
        pickContact(taxiHere, 8);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choose.getListView().getAdapter().getCount());
        shadowOf(choose).clickOnItem(1);
        assertEquals("07700900002", sms.getLastSentTextMessageParams().getDestinationAddress());

        // Recreated (a rotation) while the taxi is on its way; no poll answers meanwhile.
        dispatch.setDown(true);
        // Without any poll answer, the taxi marker and its arrival snippet come back from saved
        // state, and no info window is open.
        taxiHere = controller.recreate().get();
        assertEquals("Your Taxi is on Route.", map(taxiHere).getMarkers().get(0).getTitle());
        assertTrue(map(taxiHere).getMarkers().get(0).getSnippet().endsWith("There in: 0:21 mins"));
        assertEquals(null, shownMarker(taxiHere));
    }

    @Test
    public void aRideOutlivesRecreationAndLeavingTheScreenHandsItsChecksToGeoService() throws Exception {
        TaxiHere taxiHere = requested();
        dispatch.accept(TestSupport.IMEI);
        poll(taxiHere);
        dispatch.setDown(true);
        // A taxi reply without a status, which polling leaves undrawn.
        taxiHere.mTaxi.setStatus(null);
        // Recreation draws no marker for a taxi without a status but keeps the cancel button,
        // since a ride is still held.
        taxiHere = controller.recreate().get();
        assertTrue(map(taxiHere).getMarkers().isEmpty());
        assertEquals(View.VISIBLE, taxiHere.findViewById(R.id.btn_cancel_current_ride).getVisibility());

        // Sent to the background with its state saved, brought back, then left.
        controller.pause().stop().saveInstanceState(new Bundle()).start().resume();
        // Destroying the screen broadcasts CHECK_TAXI_INTENT_FILTER carrying the pickup address;
        // the loop keeps the last such broadcast.
        controller.pause().stop().destroy();
        Intent check = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (TaxiHere.CHECK_TAXI_INTENT_FILTER.equals(sent.getAction())) {
                check = sent;
            }
        }
        assertNotNull(check);
        assertEquals(DOWNING_STREET, check.getStringExtra("pickupaddress"));
    }

    /**
     * Consumes the ACTION_PICK intent and answers with a contact URI ending in the given id, which
     * matches the rows Contacts serves.
     */
    private static void pickContact(TaxiHere taxiHere, int contact) {
        Intent pick = shadowOf(taxiHere).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(taxiHere).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact))));
    }
}
