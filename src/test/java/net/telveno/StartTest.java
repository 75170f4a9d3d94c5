/*
 * Starts the application and its launcher screen under Robolectric and checks start-up from end to
 * end. The application instance and ACRA reporter must exist, and MainActivity must start
 * GeoService. The another_taxi button must open TaxiHere without any service being stopped while
 * the main screen stops, and the settings button must open a six-item list dialog.
 */
package net.telveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.telveno.base.GeoService;
import net.telveno.views.TaxiHere;

import org.acra.ACRA;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsWithGeoServiceAndOpensTheSettingsMenu() throws Exception {
        TestSupport.device();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ICabzApplication);
        assertNotNull(ICabzApplication.getInstance());
        assertNotNull(ACRA.getErrorReporter());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // getNextStartedService returns the oldest recorded start, so GeoService must be the first
        // service MainActivity starts.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(GeoService.class.getName(), service.getComponent().getClassName());

        // TaxiHere opens over the main screen, which then stops: the service TaxiHere needs stays.
        main.findViewById(R.id.another_taxi).performClick();
        assertEquals(TaxiHere.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop();
        // Null means MainActivity stopped no service while it was paused and stopped.
        assertNull(shadowOf(main).getNextStoppedService());
        // Brought back to resumed so that the settings click below happens on an active screen.
        controller.start().resume();

        main.findViewById(R.id.btn_settings).performClick();
        // getLatestDialog returns the dialog shown last, which has to be the menu opened by the
        // click.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals(6, items.getAdapter().getCount());
        assertEquals("Phone details", items.getAdapter().getItem(0));
    }
}
