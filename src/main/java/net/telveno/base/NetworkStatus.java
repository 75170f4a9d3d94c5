/*
 * Looks up the active network on a background thread through the application's
 * ConnectivityManager, and reports online only when a network exists and is connected. The caller
 * runs execute(listener): doInBackground keeps that listener in a field, and onPostExecute, which
 * AsyncTask runs on the main thread, hands it the answer.
 */
package net.telveno.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import net.telveno.ICabzApplication;

/**
 * Checks off the main thread whether the phone has a connected network, and hands the answer to
 * the listener on the main thread.
 */
public class NetworkStatus extends AsyncTask<NetworkStatus.INetworkStatusListener, Void, Boolean>
{
    public interface INetworkStatusListener
    {
        void onNetworkStatus(boolean isOnline);
    }

    private INetworkStatusListener listener;

    @Override
    protected Boolean doInBackground(INetworkStatusListener... listeners)
    {
        listener = listeners[0];
        ConnectivityManager manager = (ConnectivityManager) ICabzApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as offline and
        // does not throw.
        return info != null && info.isConnected();
    }

    @Override
    protected void onPostExecute(Boolean isOnline)
    {
        listener.onNetworkStatus(isOnline);
    }
}
