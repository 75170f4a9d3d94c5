/*
 * Provides shared set-up for the Robolectric tests. device() starts StandIns, clears the
 * DispatchServer's state and configures the phone's permission, device id and media player.
 * waitFor runs the main looper until a condition holds. Tests call device() first, usually in
 * @Before, and use the returned DispatchServer to drive and inspect the server side.
 */
package net.telveno;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import stubs.DispatchServer;
import stubs.StandIns;

/**
 * What every run does as the host: the stand-ins on 127.0.0.1, the device's IMEI and its sounds.
 */
public final class TestSupport {
    /**
     * Device id given to the telephony service, and the key the tests use for the rider's rows and
     * server records.
     */
    public static final String IMEI = "356938035643809";

    private TestSupport() {
    }

    /**
     * Starts the stand-ins with no state left from an earlier test, and sets up the device.
     */
    public static DispatchServer device() throws Exception {
        DispatchServer dispatch = StandIns.start();
        // Clears what earlier tests left on the same DispatchServer, so each test starts empty.
        dispatch.reset();
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the device id is set, since reading it requires READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Every media source reports a 200 ms duration and no preparation delay, so the app's
        // sounds can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        return dispatch;
    }

    /**
     * Runs the main looper until the condition holds, letting background threads and AsyncTasks
     * finish; fails after ten seconds, or the given milliseconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs the callbacks that background work has posted to the main thread, so their
            // results become visible to the condition.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met at the deadline still passes. With
            // the default 10000 ms and 20 ms sleeps, that is about 500 rounds at most.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
