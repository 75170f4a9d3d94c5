/*
 * Exercises the settings screens opened from the main menu, each chosen by the mode extra: phone
 * details, preferences, home address and drop-off locations, plus the terms page. setUp takes the
 * dispatch server stub from TestSupport and stores a device location, so screens that geocode
 * start from a known point. Tests drive the views, wait for background work with
 * TestSupport.waitFor, and check both what the stub received and what DBHelper or Utils stored
 * locally. The helpers addTyped and addOnMap share the plus buttons' add flow. That flow opens a
 * chooser dialog whose first item takes a typed address and whose second launches the map picker.
 */
package net.telveno.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import net.telveno.MainActivity;
import net.telveno.R;
import net.telveno.TestSupport;
import net.telveno.db.DBHelper;
import net.telveno.model.PhoneConfig;
import net.telveno.utils.Utils;

import stubs.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Server stub that records riders, preferences and addresses by device id; tests read its maps
     * to see what was sent.
     */
    private DispatchServer dispatch;
    /**
     * Local database seeded before each screen opens; reads after background writes use a fresh
     * DBHelper.
     */
    private DBHelper db;
    private Context app;

    @Before
    public void setUp() throws Exception {
        dispatch = TestSupport.device();
        app = RuntimeEnvironment.getApplication();
        db = new DBHelper(app);
        db.updateconfiglatlng(TestSupport.IMEI, 51.5034, -0.1276);
    }

    /**
     * Builds Settings with the given mode in its intent and runs it to resumed, so its views are
     * ready to drive.
     */
    private Settings open(int mode) {
        return Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class).putExtra(Settings.MODE, mode))
                .setup().get();
    }

    private static String toastText() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Clearing the active network makes the screens opened afterwards treat the device as offline.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first four menu items open Settings with a mode equal to their index (0 to 3); the
        // last two open the booking list and the terms screen.
        Class<?>[] screens = {Settings.class, Settings.class, Settings.class, Settings.class,
                BookingListActivity.class, TermsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is reopened every round so the latest dialog is always a fresh menu.
            main.findViewById(R.id.btn_settings).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            // getNextStartedActivity consumes the intent, so each round sees only the screen its
            // own item started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i < 4) {
                assertEquals(i, started.getIntExtra("mode", -1));
            }
        }
    }

    @Test
    public void phoneDetailsShowsStoredNumberAndRegistersAGoodOne() throws Exception {
        // Stores a number and group so the screen has values to show on open.
        db.insertconfig(TestSupport.IMEI, "Office", "07123456789", null, Utils.APP_NAME, "offline", 51.5034, -0.1276);
        final Settings settings = open(Settings.MODE_PHONE_DETAILS);
        assertEquals("07123456789", settings.phoneNumber.getText().toString());
        assertEquals("Office", settings.phoneGroup.getText().toString());

        // The space must be removed before the number is sent and stored.
        settings.phoneNumber.setText("07987 654321");
        settings.phoneGroup.setText("iCabzDriver");
        settings.findViewById(R.id.btnChangePhoneDetails).performClick();
        TestSupport.waitFor(() -> settings.isFinishing());

        Map<String, String> rider = dispatch.riders.get(TestSupport.IMEI);
        assertEquals("07987654321", rider.get("phonenumber"));
        assertEquals("iCabzDriver", rider.get("phonegroup"));
        // The group name is also stored as the app name.
        PhoneConfig stored = new DBHelper(app).getconfig(TestSupport.IMEI);
        assertEquals("07987654321", stored.getNumber());
        assertEquals("iCabzDriver", stored.getName());
        assertEquals("iCabzDriver", stored.getAppName());
        assertEquals(app.getString(R.string.successfully_updated), toastText());
    }

    @Test
    public void phoneDetailsRejectsABadNumberAndShowsAFailedRegistration() throws Exception {
        Settings settings = open(Settings.MODE_PHONE_DETAILS);
        settings.phoneNumber.setText("12345");
        settings.findViewById(R.id.btnChangePhoneDetails).performClick();

        // A failed validation shows a custom toast: a LinearLayout with a yellow background whose
        // first child holds the message.
        LinearLayout view = (LinearLayout) ShadowToast.getLatestToast().getView();
        assertEquals(Color.YELLOW, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(app.getString(R.string.phone_should_contain), ((TextView) view.getChildAt(0)).getText().toString());
        assertFalse(settings.isFinishing());
        // A rejected number never reaches the server.
        assertTrue(dispatch.riders.isEmpty());

        // With the server down, even a valid number fails: the error toast shows and the screen
        // stays open.
        dispatch.setDown(true);
        settings.phoneNumber.setText("07123456789");
        settings.findViewById(R.id.btnChangePhoneDetails).performClick();
        TestSupport.waitFor(() -> app.getString(R.string.error).equals(toastText()));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void preferencesAreSentThenSaved() throws Exception {
        // Stored values appear on open; 3 passengers shows as position 2, so position is the count
        // minus one.
        Utils.saveWheelChairAccess(app, true);
        Utils.saveNumberOfPassengers(app, 3);
        final Settings settings = open(Settings.MODE_PREFERENCES);
        CheckBox chair = settings.findViewById(R.id.cbChairAccess);
        Spinner passengers = settings.findViewById(R.id.spPassengers);
        assertTrue(chair.isChecked());
        assertEquals(2, passengers.getSelectedItemPosition());

        chair.setChecked(false);
        // Position 5 therefore saves 6 passengers.
        passengers.setSelection(5);
        settings.findViewById(R.id.btnChangePreferences).performClick();
        // The local values are expected to change only together with the screen finishing after
        // the send.
        TestSupport.waitFor(() -> settings.isFinishing() && Utils.getNumberOfPassengers(app) == 6
                && !Utils.getWheelChairAccess(app));

        Map<String, String> sent = dispatch.preferences.get(TestSupport.IMEI);
        // The server receives the wheelchair flag as the text NO and the count as a string.
        assertEquals("NO", sent.get("wheelchair"));
        assertEquals("6", sent.get("passengers"));
    }

    @Test
    public void offlinePreferencesAndDropOffsShowTheNoConnectionToast() throws Exception {
        // The offline state holds for both screens opened in this test.
        offline();
        final Settings settings = open(Settings.MODE_PREFERENCES);
        settings.findViewById(R.id.btnChangePreferences).performClick();
        final String noConnection = app.getString(R.string.no_internet_connection);
        TestSupport.waitFor(() -> noConnection.equals(toastText()));
        assertTrue(dispatch.preferences.isEmpty());
        assertFalse(settings.isFinishing());

        // Clears the first toast so the wait below can only match a new one.
        ShadowToast.reset();
        Settings dropOffs = open(Settings.MODE_DROP_OFF_LOCATIONS);
        addTyped(dropOffs, R.id.ibPlusDropOff, "King's Cross Station");
        TestSupport.waitFor(() -> noConnection.equals(toastText()));
        assertTrue(dispatch.addresses.isEmpty());
    }

    /**
     * The typed text goes into etNewHomeAddress for both plus buttons. The main looper is idled so
     * work posted by the positive button runs before the helper returns.
     */
    private static void addTyped(Settings settings, int plus, String address) {
        settings.findViewById(plus).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        settings.etNewHomeAddress.setText(address);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Item 1 starts GetLocationActivity; its result is faked with the same pinLatitude and
     * pinLongitude extras the picker returns.
     */
    private static void addOnMap(Settings settings, int plus, double lat, double lng) {
        settings.findViewById(plus).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(GetLocationActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("pinLatitude", lat).putExtra("pinLongitude", lng));
    }

    /**
     * Returns the radio button whose text equals the label, or null when none matches.
     */
    private static RadioButton radio(RadioGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (label.equals(button.getText().toString())) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void homeAddressListsStoredPlacesOnceAndAddsTypedAndMapPoints() throws Exception {
        // Three rows are stored, but the point saved as both pickup and drop-off is listed once,
        // so two radios are expected. The pickup row flagged true is the checked home.
        db.insertPickupLocation(51.5034, -0.1276, "10 Downing Street", "London", true);
        db.insertDropoffLocation(51.5034, -0.1276, "10 Downing Street", "London", false);
        db.insertDropoffLocation(51.5033, -0.1195, "London Eye", "London", false);
        final Settings settings = open(Settings.MODE_HOME_ADDRESS);
        final RadioGroup group = settings.rgHomeAddress;
        TestSupport.waitFor(() -> group.getChildCount() == 2);
        assertTrue(radio(group, "10 Downing Street, London").isChecked());
        assertNotNull(radio(group, "London Eye, London"));

        // A typed address is listed by its own text and saved as a second pickup with its geocoded
        // latitude.
        addTyped(settings, R.id.ibPlus, "Buckingham Palace");
        assertNotNull(radio(group, "Buckingham Palace"));
        TestSupport.waitFor(() -> new DBHelper(app).getAllPickupAddresses().size() == 2);
        assertEquals(51.5014, new DBHelper(app).getAllPickupAddresses().get(1).getLatitude(), 1e-9);

        // A map point is reverse-geocoded into a "name, locality" label and added, which makes
        // four radios.
        addOnMap(settings, R.id.ibPlus, 51.5156, -0.1420);
        TestSupport.waitFor(() -> group.getChildCount() == 4);
        assertNotNull(radio(group, "Oxford Circus, London"));
        assertEquals(app.getString(R.string.new_home_address_added), toastText());

        // Adding an existing point again is refused with the address_exists toast, and the radio
        // count stays at four.
        addOnMap(settings, R.id.ibPlus, 51.5034, -0.1276);
        TestSupport.waitFor(() -> app.getString(R.string.address_exists).equals(toastText()));
        assertEquals(4, group.getChildCount());
    }

    @Test
    public void choosingAHomeSendsInsertThenUpdateAndFlagsIt() throws Exception {
        db.insertDropoffLocation(51.5034, -0.1276, "10 Downing Street", "London", false);
        db.insertDropoffLocation(51.5033, -0.1195, "London Eye", "London", false);

        // With no earlier home, the server gets an INSERT. A later choice sends an UPDATE naming
        // the old address, and only the new row stays flagged.
        chooseHome("10 Downing Street, London");
        Map<String, String> sent = dispatch.addresses.get(TestSupport.IMEI).get("10 Downing Street, London");
        assertEquals("INSERT", sent.get("action"));
        TestSupport.waitFor(() -> new DBHelper(app).isHomeAddress("10 Downing Street", "London"));

        chooseHome("London Eye, London");
        sent = dispatch.addresses.get(TestSupport.IMEI).get("London Eye, London");
        assertEquals("UPDATE", sent.get("action"));
        assertEquals("10 Downing Street, London", sent.get("oldaddress"));
        TestSupport.waitFor(() -> new DBHelper(app).isHomeAddress("London Eye", "London")
                && !new DBHelper(app).isHomeAddress("10 Downing Street", "London"));
    }

    /**
     * Opens a fresh home-address screen, waits for its two rows, checks the labelled one and
     * confirms. The screen must then finish with the success toast.
     */
    private void chooseHome(String label) throws Exception {
        final Settings settings = open(Settings.MODE_HOME_ADDRESS);
        final RadioGroup group = settings.rgHomeAddress;
        TestSupport.waitFor(() -> group.getChildCount() == 2);
        radio(group, label).setChecked(true);
        settings.findViewById(R.id.btnChangeHomeAddress).performClick();
        TestSupport.waitFor(() -> settings.isFinishing());
        assertEquals(app.getString(R.string.successfully_updated), toastText());
    }

    @Test
    public void dropOffLocationsAreListedAndAddedTypedOrOnTheMap() throws Exception {
        db.insertDropoffLocation(51.5033, -0.1195, "London Eye", "London", false);
        Settings settings = open(Settings.MODE_DROP_OFF_LOCATIONS);
        final ListView list = settings.findViewById(R.id.lvDropOffLocations);
        // One stored drop-off gives one list row.
        assertEquals(1, list.getAdapter().getCount());

        addTyped(settings, R.id.ibPlusDropOff, "King's Cross Station");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        Map<String, String> sent = dispatch.addresses.get(TestSupport.IMEI).get("King's Cross Station");
        // A typed drop-off is geocoded before it is sent; its latitude travels as a string.
        assertEquals("51.5308", sent.get("latitude"));

        // A map point is sent under its reverse-geocoded label.
        addOnMap(settings, R.id.ibPlusDropOff, 51.4701, -0.4544);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(dispatch.addresses.get(TestSupport.IMEI).containsKey("Heathrow Airport, Longford"));
        assertEquals(app.getString(R.string.successfully_updated), toastText());
    }

    @Test
    public void termsButtonsOpenTheirPages() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        // Buttons and page names pair up by index; each click must start an ACTION_VIEW intent for
        // its page under one shared base address.
        int[] buttons = {R.id.btn_terms_of_use, R.id.btn_privacy, R.id.btn_contact_us};
        String[] pages = {"terms.html", "privacy.html", "contact_us.html"};
        for (int i = 0; i < buttons.length; i++) {
            terms.findViewById(buttons[i]).performClick();
            Intent view = shadowOf(terms).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("http://www.rideapp.example/" + pages[i]), view.getData());
        }
    }
}
