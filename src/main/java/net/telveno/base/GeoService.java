/*
 * Runs as an Android service that listens for GPS and network fixes, keeps the best fix so far,
 * writes its coordinates to the device's config row through DBHelper and broadcasts them within
 * the app under GEO_INTENT_FILTER. After a pickup-response broadcast arrives, each fix that
 * Utils.isBetterLocation accepts is also posted to the server on a new thread. A check-taxi
 * broadcast reverse-geocodes the stored location into mPickupAddress and then starts a timer that
 * queries the server every POLL_TIME. A "Completed" reply cancels that timer, records a drop-off
 * location in the background and stops the service, and onDestroy removes location updates and
 * both receivers.
 */
package net.telveno.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.telveno.db.DBHelper;
import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;
import net.telveno.model.PhoneConfig;
import net.telveno.utils.ReverseGeoLocation;
import net.telveno.utils.Utils;

/**
 * GeoService - fetch Geolocation information and store it to database
 */
public class GeoService extends Service {

    private static final String TAG = "GeoService";

    /**
     * Milliseconds: used as the minimum interval for location updates, as the Timer period and as
     * the time window passed to Utils.isBetterLocation.
     */
    public static final long POLL_TIME = 30000; // every 30 seconds
    public static final String GEO_INTENT_FILTER = "net.telveno.base.GeoService";

    /**
     * Check-taxi timer, replaced on each check-taxi broadcast and stopped by
     * cancelCheckTaxiRequests.
     */
    Timer mTimer = null;
    /**
     * Null until the first accepted fix; CheckTaxiRequest falls back to the database while it is
     * null.
     */
    Location mCurrentBestLocation = null;
    LocationManager mLocationManager = null;
    private ICabzLocationListener mGeoLocationListener;
    private PhoneConfig mPhoneConfig;
    DBHelper mDBHelper = null;
    String mIMEI = null;

    /**
     * Empty until the reverse-geocode callback sets it, and sent with every taxi check.
     */
    private String mPickupAddress = "";
    private Timer mPollTimer;
    /**
     * Guards startlocation, stoplocation and onDestroy so updates are neither requested twice nor
     * removed when none are active.
     */
    private boolean mIsLocationServiceRunning = false;
    private boolean mIsPolling = false;
    /**
     * Only the pickup receiver sets this, so once true it stays true for the life of the service.
     */
    private boolean mIsTaxiPickUpRequestPostedAndGetResponse = false;

    // marks that the pickup request got its response;
    // from then on every better location fix is posted to the server
    private BroadcastReceiver mPickupTaxiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            mIsTaxiPickUpRequestPostedAndGetResponse = true;
        }
    };

    // resolves the pickup address from the last stored location
    // and then checks the taxi request every POLL_TIME
    private BroadcastReceiver checkTaxiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // check taxi
            final IcabzLocation lastUsersLocation =
                    mDBHelper.getCurrentLocation(Utils.getDeviceIMEI(getApplicationContext()));

            // The lookup runs in the background, so the check timer starts only after the callback
            // has delivered an address.
            ReverseGeoLocation.getFullReverseAddressFromLocationBackground(
                    lastUsersLocation.getLatitude(),
                    lastUsersLocation.getLongitude(),
                    new ReverseGeoLocation.GetAddressFromLocationCallback() {

                        @Override
                        public void locationGot(FullAddress fullAddress, Exception exception) {
                            mPickupAddress = fullAddress.getFullAddressString();

                            CheckTaxiRequest checkTaxi = new CheckTaxiRequest();
                            // A timer left from an earlier broadcast is cancelled before it is
                            // replaced.
                            cancelCheckTaxiRequests();
                            // A cancelled java.util.Timer cannot schedule new tasks, so a fresh
                            // instance is needed each time.
                            mTimer = new Timer();
                            // With a delay of 0 the first check runs at once, then every 30 s on
                            // the timer's own thread.
                            mTimer.schedule(checkTaxi, 0, POLL_TIME);
                        }
                    }
            );


        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        mDBHelper = new DBHelper(this);
        mIMEI = Utils.getDeviceIMEI(this);

        mPhoneConfig = mDBHelper.getconfig(mIMEI);

        // Gives the config a fallback name and an offline status, so later server posts carry
        // non-empty values.
        if (mPhoneConfig.getAppName() == null || TextUtils.isEmpty(mPhoneConfig.getAppName())) {
            mPhoneConfig.setAppName("GeoMobile");
            mPhoneConfig.setStatus("offline");
        }

        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        mGeoLocationListener = new ICabzLocationListener();

        // request gps readings every POLL_TIME
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    GeoService.POLL_TIME,
                    10,
                    mGeoLocationListener);
        }

        // start network listener
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    GeoService.POLL_TIME,
                    10,
                    mGeoLocationListener);
        }

        // Set whether or not either provider was enabled, so startlocation does nothing until
        // stoplocation clears the flag.
        mIsLocationServiceRunning = true;

        registerAppReceiver(mPickupTaxiReceiver, "net.telveno.getpickupresponse");
        registerAppReceiver(checkTaxiReceiver, "net.telveno.checktaxi");
    }

    // registers a receiver for broadcasts sent from within this app
    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // From API 33, RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching these
        // receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    // start listen location
    public void startlocation() {
        if (!mIsLocationServiceRunning) {
            // getProviders(true) returns only the providers that are currently enabled.
            List<String> providers = mLocationManager.getProviders(true);
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, POLL_TIME, 10, mGeoLocationListener);
            }
            mIsLocationServiceRunning = true;
        }
    }

    // stop listen location
    public void stoplocation() {
        Log.d(TAG, "stoplocation");
        if (mIsLocationServiceRunning) {
            // removeUpdates detaches this listener from every provider at once.
            mLocationManager.removeUpdates(mGeoLocationListener);
            mIsLocationServiceRunning = false;
        }
    }

    @Override
    public void onDestroy() {
        // stop updating user location
        if (mIsLocationServiceRunning) {
            mLocationManager.removeUpdates(mGeoLocationListener);
        }
        // Both receivers are registered once in onCreate, so each unregister call here matches
        // exactly one registration.
        unregisterReceiver(mPickupTaxiReceiver);
        unregisterReceiver(checkTaxiReceiver);
        cancelCheckTaxiRequests();
    }

    @Override
    public void onStart(Intent intent, int startid) {
    }

    // start timer
    private void startpollTimer() {

        // Any running updates stay active, because startlocation does nothing while the running
        // flag is set.
        startlocation();
        mPollTimer = new Timer();
        mPollTimer.schedule(new TimerTask() {
            public void run() {
                poll_locations();
            }
        }, 0, POLL_TIME);

    }

    // toggles location listening on each poll
    private void poll_locations() {

        // Alternates on each 30 s tick: a tick at 0 s starts listening and sets mIsPolling, the
        // tick at 30 s stops listening, the tick at 60 s starts it again.
        if (mIsPolling) {
            stoplocation();
            mIsPolling = false;
        } else {
            startlocation();
            mIsPolling = true;
        }
    }

    private void updateWithNewLocation(Location location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
        }
    }

    // listen changes of user location
    private class ICabzLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(final Location fix) {
            // difference between system time and gps time
            if (fix.getProvider().equals(LocationManager.GPS_PROVIDER) && timeAsynchron == 0) {
                long time = System.currentTimeMillis();
                timeAsynchron = time - fix.getTime();
            }

            // Reloads the config from the database while the app name is missing, and falls back
            // to Utils.APP_NAME if it is still empty.
            if (mPhoneConfig.getAppName() == null || TextUtils.isEmpty(mPhoneConfig.getAppName())) {
                mPhoneConfig = mDBHelper.getconfig(mIMEI);
                if (mPhoneConfig.getAppName() == null || TextUtils.isEmpty(mPhoneConfig.getAppName())) {
                    mPhoneConfig.setAppName(Utils.APP_NAME);
                    mPhoneConfig.setStatus("offline");
                }
            }

            // Fixes that are rejected here change nothing: no post, no database write and no
            // broadcast.
            if (Utils.isBetterLocation(fix, mCurrentBestLocation, POLL_TIME)) {
                mCurrentBestLocation = fix;
                if (mIsTaxiPickUpRequestPostedAndGetResponse) {
                    // The network call runs on its own thread so that the listener callback does
                    // not wait for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpManager.postLocationData(
                                    mIMEI,
                                    fix.getLatitude(),
                                    fix.getLongitude(),
                                    fix.getAccuracy(),
                                    fix.getAltitude(),
                                    fix.getAccuracy(),
                                    fix.getSpeed(),
                                    fix.getBearing(),
                                    fix.getTime() / 1000,
                                    mPhoneConfig.getAppName(),
                                    mPhoneConfig.getStatus()
                            );
                        }
                    }).start();
                }

                mDBHelper.updateconfiglatlng(mIMEI, fix.getLatitude(), fix.getLongitude());

                Intent fixReceivedIntent = new Intent();
                fixReceivedIntent.setAction(GEO_INTENT_FILTER);
                // setPackage limits delivery of this broadcast to receivers in this app.
                fixReceivedIntent.setPackage(getPackageName());
                fixReceivedIntent.putExtra("lat", fix.getLatitude());
                fixReceivedIntent.putExtra("lon", fix.getLongitude());
                sendBroadcast(fixReceivedIntent);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Every provider status is accepted without any action.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }
    }

    /**
     * Static, so the measured offset is shared by every instance of the service and kept across
     * restarts within the same process.
     */
    public static long timeAsynchron = 0;


    /**
     * cancel stops future runs and purge drops the cancelled tasks; mTimer stays non-null, and
     * calling this again only repeats the cancel.
     */
    private void cancelCheckTaxiRequests() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    class CheckTaxiRequest extends TimerTask {

        @Override
        public void run() {
            // Before this service's first fix, the location stored in the config is sent.
            IcabzLocation stored = mCurrentBestLocation == null ? mDBHelper.getCurrentLocation(mIMEI) : null;
            String result = HttpManager.checkTaxiRequest(
                    mIMEI, Utils.APP_NAME,
                    stored != null ? stored.getLatitude() : mCurrentBestLocation.getLatitude(),
                    stored != null ? stored.getLongitude() : mCurrentBestLocation.getLongitude(),
                    mPickupAddress
            );

            // Only this exact response text ends polling; any other reply leaves the timer
            // running.
            if (result.equals("{\"Result\":\"Completed\"}")) {
                // When called from inside its own task, cancel lets this run finish and stops
                // every later one.
                cancelCheckTaxiRequests();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.insertToDBNewDropoffLocation(GeoService.this, mDBHelper);
                    }
                }).start();

                // stopSelf leads to onDestroy, which removes the location updates and unregisters
                // both receivers.
                stopSelf();
            }
        }
    }
}
