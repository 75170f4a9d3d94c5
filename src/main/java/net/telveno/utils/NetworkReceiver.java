package net.telveno.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import net.telveno.base.NetworkStatus;

public class NetworkReceiver extends BroadcastReceiver
{

    /**
     * Shared by every receiver instance, as is the running flag below: Android makes a new
     * receiver for each broadcast.
     */
    static Timer timer;
    private static boolean isTimerRunning = false;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        new NetworkStatus().execute(new NetworkStatus.INetworkStatusListener()
        {

            @Override
            public void onNetworkStatus(boolean isOnline)
            {
                if (!isOnline)
                {
                    if (!isTimerRunning)
                    {
                        // Made here, on the main thread like every status callback, since an
                        // earlier callback may have cancelled and dropped the last one.
                        if (timer == null)
                        {
                            timer = new Timer("bTimer");
                        }
                        // While offline, broadcasts "network_intent" at once and then every 10000
                        // ms, until an online status cancels the timer.
                        timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                context.sendBroadcast(new Intent("network_intent"));
                            }
                        }, 0, 10000);

                        isTimerRunning = true;
                    }
                }
                else
                {
                    if (isTimerRunning)
                    {
                        // A cancelled Timer cannot schedule again, so it is dropped here and
                        // recreated when the phone is next found offline.
                        timer.cancel();
                        timer = null;
                        isTimerRunning = false;
                    }
                }
            }
        });
    }
}
