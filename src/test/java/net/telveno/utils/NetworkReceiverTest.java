/*
 * Drives NetworkReceiver's offline notice through Robolectric's connectivity shadow. With no
 * active network, the receiver shows a toast and keeps broadcasting "network_intent" from a static
 * timer; a connected answer clears that timer and the broadcasts stop. The second test lets
 * receiver answers queue on the main looper out of step with the broadcasts, to check that the
 * latest answer decides whether the notice runs.
 */
package net.telveno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import net.telveno.TestSupport;
import net.telveno.views.TermsActivity;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    /**
     * Counts only the "network_intent" broadcasts recorded by the shadow application, ignoring the
     * connectivity broadcasts the tests send themselves.
     */
    private static int networkIntents() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("network_intent".equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void offlineNoticeRepeatsEveryTenSecondsUntilTheNetworkIsBack() throws Exception {
        TestSupport.device();
        final Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(TermsActivity.class).setup();
        TestSupport.waitFor(() -> "No connection to the Internet".equals(ShadowToast.getTextOfLatestToast()));
        // Two notices within twelve seconds show that the notice repeats rather than firing once.
        TestSupport.waitFor(() -> networkIntents() >= 2, 12000);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A connected Wi-Fi answer sets the static timer to null; the broadcast count must then
        // stay unchanged over the next 200 ms.
        TestSupport.waitFor(() -> NetworkReceiver.timer == null);
        int sent = networkIntents();
        Thread.sleep(200);
        assertEquals(sent, networkIntents());
        assertTrue(sent >= 2);
    }

    @Test
    public void anOfflineAnswerAfterAnOnlineOneStartsTheNoticeAgain() throws Exception {
        TestSupport.device();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Each status is read at once, and its answer waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        receive(app);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receive(app);
        TestSupport.waitFor(() -> networkIntents() >= 1);
        final int sent = networkIntents();

        // Two broadcasts before either answer: online, then offline again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Unlike receive, this call does not idle the looper, so its online answer is still queued
        // when the offline broadcast arrives. Both answers then run in order, and the offline one
        // must start the notice again.
        new NetworkReceiver().onReceive(app, new Intent());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receive(app);
        TestSupport.waitFor(() -> networkIntents() > sent);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        receive(app);
        // A single online answer leaves no timer running.
        assertNull(NetworkReceiver.timer);
    }

    private static void receive(Context app) {
        // Idling the main looper runs the answer posted by onReceive before the test reads any
        // state.
        new NetworkReceiver().onReceive(app, new Intent());
        ShadowLooper.idleMainLooper();
    }
}
