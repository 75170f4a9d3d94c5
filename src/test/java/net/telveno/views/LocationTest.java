/*
 * Drives the two location screens in Robolectric. The map picker starts from the device's stored
 * coordinates and returns the position of a dragged pin. The change-address screen checks a typed
 * address, fills its fields once the user accepts, and returns the address, its point and a pickup
 * time. Each test builds its activity with setup(), so it is created, started and resumed before
 * any view is touched. It then reads the result the activity set before finishing.
 */
package net.telveno.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import net.telveno.R;
import net.telveno.TestSupport;
import net.telveno.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Application context from Robolectric, used to write the stored location and to build the
     * starting intent.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Prepares the simulated device before the context is read; the server stub it returns is
        // not needed in these tests.
        TestSupport.device();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mapPickerStartsAtTheStoredLocationAndReturnsTheDraggedPin() {
        // The picker reads this stored pair for its starting point, so the pin and camera are
        // checked against the same numbers.
        new DBHelper(app).updateconfiglatlng(TestSupport.IMEI, 51.5034, -0.1276);
        GetLocationActivity picker = Robolectric.buildActivity(GetLocationActivity.class).setup().get();
        MapView view = picker.findViewById(R.id.map);
        GoogleMap map = view.getMap();
        // Exactly one marker, the pin, is expected, at index 0.
        Marker pin = map.getMarkers().get(0);
        assertEquals(51.5034, pin.getPosition().latitude, 1e-9);
        assertEquals(-0.1276, map.getCameraPosition().target.longitude, 1e-9);

        // Moving 40 pixels right and 30 up on screen goes east and north, so both coordinates of
        // the drop point must grow.
        Point from = map.getProjection().toScreenLocation(pin.getPosition());
        Point to = new Point(from.x + 40, from.y - 30);
        // Down, move and up with increasing event times make one drag of the pin from its current
        // screen point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to.x, to.y, 0));
        // Projecting the end point back gives the expected drop position without depending on the
        // exact map scale.
        LatLng dropped = map.getProjection().fromScreenLocation(to);
        assertTrue(dropped.latitude > 51.5034 && dropped.longitude > -0.1276);

        // Confirming sets RESULT_OK, puts the pin in the pinLatitude and pinLongitude extras and
        // finishes the picker.
        picker.findViewById(R.id.btnGetLocation).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(dropped.latitude, result.getDoubleExtra("pinLatitude", 0), 1e-9);
        assertEquals(dropped.longitude, result.getDoubleExtra("pinLongitude", 0), 1e-9);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void changeAddressChecksAppliesAndReturnsAddressPointAndHour() throws Exception {
        // The start intent carries the current address and point under the activity's own keys,
        // and the address field shows that address.
        Intent start = new Intent(app, ChangeAddressActivity.class)
                .putExtra(ChangeAddressActivity.ADDRESS_KEY, "10 Downing Street, London")
                .putExtra(ChangeAddressActivity.LATITUDE_KEY, 51.5034)
                .putExtra(ChangeAddressActivity.LONGITUDE_KEY, -0.1276);
        final ChangeAddressActivity change = Robolectric.buildActivity(ChangeAddressActivity.class, start).setup().get();
        assertEquals("10 Downing Street, London", change.faddress.getText().toString());

        change.faddress.setText("Nowhere Lane");
        change.findViewById(R.id.btnCheck).performClick();
        // Checking completes asynchronously, so the test waits for the toast instead of asserting
        // at once.
        TestSupport.waitFor(() -> "Address does not exist".equals(ShadowToast.getTextOfLatestToast()));

        change.faddress.setText("London Eye");
        change.findViewById(R.id.btnCheck).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Address exists, would you like to apply it?".equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting copies the resolved parts into route, premise and establishment and replaces
        // the typed text with the full formatted address.
        apply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's button before the fields are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Belvedere Road", change.route.getText().toString());
        assertEquals("Riverside Building", change.premise.getText().toString());
        assertEquals("London Eye", change.establishment.getText().toString());
        String formatted = "London Eye, Riverside Building, Belvedere Road, London SE1 7PB, UK";
        assertEquals(formatted, change.faddress.getText().toString());

        ((Spinner) change.findViewById(R.id.pickupDate)).setSelection(2);
        // Taken before the click so the returned time can be measured against it; spinner position
        // 2 is expected to mean two hours ahead.
        long before = System.currentTimeMillis();
        change.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(() -> change.isFinishing());
        Intent result = shadowOf(change).getResultIntent();
        assertEquals(formatted, result.getStringExtra(ChangeAddressActivity.ADDRESS_KEY));
        // The returned point is the resolved place, not the one the screen started with.
        assertEquals(51.5033, result.getDoubleExtra(ChangeAddressActivity.LATITUDE_KEY, 0), 1e-9);
        assertEquals(-0.1195, result.getDoubleExtra(ChangeAddressActivity.LONGITUDE_KEY, 0), 1e-9);
        // Despite its name this holds milliseconds: the returned time minus the click time must
        // lie between 7,200,000 (two hours) and 7,260,000 (one minute more).
        long hours = result.getLongExtra(ChangeAddressActivity.TIME_KEY, 0) - before;
        assertTrue(hours >= 2 * 3600000L && hours < 2 * 3600000L + 60000);
    }
}
