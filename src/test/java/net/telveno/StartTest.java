package net.telveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowAlertDialog;

import net.telveno.base.GeoService;

import org.acra.ACRA;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsWithGeoServiceAndOpensTheSettingsMenu() throws Exception {
        TestSupport.device();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ICabzApplication);
        assertNotNull(ICabzApplication.getInstance());
        assertNotNull(ACRA.getErrorReporter());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(GeoService.class.getName(), service.getComponent().getClassName());

        main.findViewById(R.id.btn_settings).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals(6, items.getAdapter().getCount());
        assertEquals("Phone details", items.getAdapter().getItem(0));
    }
}
