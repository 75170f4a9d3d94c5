/*
 * Shows a map centred on the device's stored current location, asks whether to be picked up there,
 * posts a taxi request and follows the ride until it completes. onCreate reads the location from
 * DBHelper and resolves an address, either from the pickup-locations table or by reverse
 * geocoding, then useSavedInstanse either restores an earlier request or shows the person marker
 * with Yes/No buttons. Yes leads to pickupUser and PostTaxiAsyncTask. A confirmed request starts a
 * Timer that runs CheckTaxiRequest every GeoService.POLL_TIME, and each server reply redraws
 * markers, shows dialogs, or ends in the rating block. The request flags, mTaxi and the alert
 * state go into the saved-instance Bundle and come back through useSavedInstanse. Several fields
 * are written on background threads and read on the UI thread, and every UI change from those
 * threads goes through runOnUiThread or mHandler.
 */
package net.telveno.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.telveno.MainActivity;
import net.telveno.ParentActivity;
import net.telveno.R;
import net.telveno.base.GeoService;
import net.telveno.base.HttpManager;
import net.telveno.db.DBHelper;
import net.telveno.model.CabCompany;
import net.telveno.model.CompletedRide;
import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;
import net.telveno.model.PhoneConfig;
import net.telveno.model.Taxi;
import net.telveno.utils.OnInfoWindowElemTouchListener;
import net.telveno.utils.ReverseGeoLocation;
import net.telveno.utils.Utils;

/**
 * The screen has three phases, driven by three flags. First the user chooses a pickup point. Then
 * mIsTaxiPickUpRequestPosted is true while the post is in flight. Finally
 * mIsTaxiPickUpRequestPostedAndGetResponse and mIsTaxiOnWay are true while the request is
 * confirmed and being polled. The lifecycle methods read these flags to decide whether GeoService
 * keeps running.
 */
public class TaxiHere extends ParentActivity {

    private static final String TAG = "TaxiHere";
    /**
     * Bundle keys written by onSaveInstanceState and read back by useSavedInstanse. The current
     * taxi is stored separately, as JSON under the literal key "taxi".
     */
    private static final String EXTRA_GET_PICK_UP_RESPONSE = "get_pick_up_response";
    private static final String EXTRA_IS_TAXI_PICKUP_REQUEST_POSTED = "is_taxi_pickup_request_posted";
    private static final String EXTRA_IS_TAXI_ON_WAY = "is_taxi_on_way";
    private static final String EXTRA_ALERT_MESSAGE = "alert_message";
    private static final String EXTRA_IS_ALERT_MESSAGE_SHOWN = "is_alert_message_shown";
    /**
     * Passed when opening location settings from buildAlertMessageNoGps. onActivityResult has no
     * case for this code, so a RESULT_OK for it falls to default and does nothing.
     */
    private static final int REQUEST_CODE_ENABLE_GPS_PROVIDER = 0;
    private static final int REQUEST_CODE_ENABLE_NETWORK = 1;
    /**
     * Broadcast by onDestroy, with the pickup address as the "pickupaddress" extra, when the
     * screen is left for good while a taxi is still on its way.
     */
    public static final String CHECK_TAXI_INTENT_FILTER = "net.telveno.checktaxi";
    /**
     * Broadcast 5000 ms after a request is confirmed, and again on restore or restart while the
     * confirmed flag is set.
     */
    public static final String GET_PICKUP_RESPONSE_INTENT_FILTER = "net.telveno.getpickupresponse";
    /**
     * Request code for ChangeAddressActivity. Its result carries "address_key", "lat_key",
     * "long_key" and "time_key".
     */
    public static final int GET_LOCATION_RESULT = 10;
    /**
     * Request code for the contact picker opened from the info-window button. Its result ends in
     * sendMessage.
     */
    public static final int SEND_SMS_RESULT = 1;


    DBHelper mDBHelper = null;
    String mIMEI = null;
    /**
     * Built at most once and then reused. Each poll that repeats the no-cabs reply only re-shows
     * it if it is not already visible, so dialogs do not stack.
     */
    private AlertDialog noCabsDialog;
    /**
     * Starts true and is set false by isphoneregistered when no number is stored. It is set true
     * again only after a successful registration reply.
     */
    private boolean isPhoneRegistered = true;
    private boolean isDialogShown = false;
    private boolean isLocationReceived = false;
    /**
     * The last taxi parsed from a poll or restored from the Bundle. onSaveInstanceState writes it
     * out when it is non-null.
     */
    Taxi mTaxi = null;
    IcabzLocation mCurrentLocation = null;
    String mTaxiDetails = null;
    /**
     * First holds the raw reply from postTaxiRequest. PostTaxiAsyncTask then replaces it with the
     * parsed confirmation text, which becomes the person marker's snippet and is compared against
     * in getInfoContents.
     */
    String mTaxiConfirmation = null;
    String mCheckTaxiJSONResponse = null;
    String mPickupAddress = null;
    String mAlertMessage = null;
    /**
     * Works as "horn not yet played". It starts true, and locateManAndTaxiOnMap plays the sound
     * and sets it false. Because it is saved and restored, the horn sounds once per taxi-on-way
     * phase, across rotation as well.
     */
    Boolean mIsAlertMessageShown = true;
    MediaPlayer mPlayer = null;
    /**
     * Collects every person marker that locateManOnMap adds.
     */
    List<Marker> mOverlays;
    /**
     * Replaced per taxi by getIconForTaxiColor. Its bounds are reset each time so it can be drawn
     * into a bitmap of its intrinsic size.
     */
    Drawable mIconTaxi = null;
    Drawable mIconPerson = null;
    CustomMapView mMapView = null;
    /**
     * Created anew by each startCheckTaxiRequests, because a cancelled Timer cannot schedule
     * again.
     */
    Timer mTimer = null;
    private Handler mHandler = new Handler();
    /**
     * Set only when the server confirms the request, and cleared by cancelCurrentRide and addFav.
     * While it is true, onStop leaves GeoService running, onStart re-broadcasts
     * GET_PICKUP_RESPONSE_INTENT_FILTER, and the Yes/No buttons stay hidden.
     */
    private boolean mIsTaxiPickUpRequestPostedAndGetResponse = false;
    /**
     * True while polling reports a taxi. It decides whether onDestroy hands off with a broadcast
     * or stops GeoService, and whether location updates redraw the pickup question.
     */
    public boolean mIsTaxiOnWay = false;
    /**
     * Set inside doInBackground when the post starts, and cleared when a confirmation arrives. It
     * also hides Yes/No while the post is in flight.
     */
    private boolean mIsTaxiPickUpRequestPosted = false;
    /**
     * A task can execute only once, so pickupUser swaps in a new one once this one has left
     * PENDING. attach points the task at the activity whose views it updates.
     */
    private PostTaxiAsyncTask mPostTaxiAsyncTask = null;
    private AlertDialog mCancelRideAlertDialog = null;
    /**
     * Registered in onResume and unregistered in onPause, so location updates only reach this
     * screen while it is in the foreground.
     */
    private LocationReceivedBroadcastReceiver mLocationBroadcastReceiver = new LocationReceivedBroadcastReceiver();
    /**
     * Written by the polling thread when the server reports a finished ride. addFav reads it later
     * to send the rating.
     */
    private CompletedRide mCompletedRide;
    private RelativeLayout mBlockCompletedRide;
    private TextView mTextRideDistance;
    private TextView mTextRideFare;
    private ImageButton mBtnStar1;
    private ImageButton mBtnStar2;
    private ImageButton mBtnStar3;
    private ImageButton mBtnStar4;
    private ImageButton mBtnStar5;
    /**
     * Stays 0 until a star is pressed, then holds 1 to 5. addFav sends whatever value it holds at
     * that moment.
     */
    private int mTaxiRate = 0;
    private  GoogleMap map;
    /**
     * The most recently resolved address. The info-window Yes button and the post-registration
     * retry both pass it to pickupUser.
     */
    FullAddress lastFullAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder configuration so onRegisterButtonClick has a status value. isphoneregistered
        // replaces it with the one stored for this device.
        mPhoneConfig = new PhoneConfig();
        mPhoneConfig.setStatus("offline");

        setContentView(R.layout.activity_taxihere);
        // Kept in a field because the Bundle is only applied once the address is known, and that
        // can happen later in a geocoding callback.
        savedInst = savedInstanceState;

        //retrieve PostTaskAsyncTask from previous configuration if any
        // and attach it to current activity
        mPostTaxiAsyncTask = (PostTaxiAsyncTask) getLastNonConfigurationInstance();
        if (mPostTaxiAsyncTask == null) {
            mPostTaxiAsyncTask = new PostTaxiAsyncTask();
        }
        // Links the task to this instance. onPostExecute finds the views and flags to update
        // through this link.
        mPostTaxiAsyncTask.attach(this);
        mBlockCompletedRide = findViewById(R.id.relative_layout_completed_ride);
        mTextRideDistance = findViewById(R.id.text_view_ride_distance);
        mTextRideFare = findViewById(R.id.text_view_ride_fare);
        mBtnStar1 = findViewById(R.id.rate_star_1);
        mBtnStar2 = findViewById(R.id.rate_star_2);
        mBtnStar3 = findViewById(R.id.rate_star_3);
        mBtnStar4 = findViewById(R.id.rate_star_4);
        mBtnStar5 = findViewById(R.id.rate_star_5);

        mOverlays = new ArrayList<Marker>();

        // isStateSaved turns true only in onSaveInstanceState, and false again in onStart.
        // onDestroy uses it to tell a state-saving teardown apart from leaving the screen.
        isStateSaved = false;
        mMapView = findViewById(R.id.map_view);
        // The MapView has to receive the activity lifecycle calls. onCreate is forwarded here, and
        // onResume, onPause and onDestroy are forwarded further down.
        mMapView.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff. Without map services
        // there is no map to set up, so the screen closes.
        try {
            MapsInitializer.initialize(this);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            finish();
            return;
        }
        MapWrapperLayout mapWrapperLayout = findViewById(R.id.mapWrapperLayout);

        map = mMapView.getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);


        mapWrapperLayout.init(map, (int) Utils.dpToPixels(this, 59));

        // Returning null from getInfoWindow keeps the default window frame and fills it with
        // getInfoContents. Info-window content is drawn as a static image, so the buttons below
        // only react through the touch listeners and the wrapper registration at the end of this
        // method.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker infoMarker) {
                // A fresh view is inflated on every call, so the listeners and visibility below
                // are set again each time the window is shown.
                View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                TextView title = v.findViewById(R.id.title);
                TextView snippet = v.findViewById(R.id.snippet);

                final View anchor = v.findViewById(R.id.anchor);
                Button btnYes = anchor.findViewById(R.id.btn_yes);
                Button btnNo = anchor.findViewById(R.id.btn_no);
                final Button markerBtn = v.findViewById(R.id.btn_marker);

                // Yes closes the window and posts the pickup for lastFullAddress. If the listener
                // has no marker, it falls back to the marker this window was built for.
                btnYes.setOnTouchListener(new OnInfoWindowElemTouchListener(btnYes,
                        getResources().getDrawable(R.drawable.btn_default_normal_holo_light),
                        getResources().getDrawable(R.drawable.btn_default_pressed_holo_light)) {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {
                        if (marker != null) {
                            marker.hideInfoWindow();
                        } else {
                            infoMarker.hideInfoWindow();
                        }
                        pickupUser(lastFullAddress);
                    }
                });
                // No opens ChangeAddressActivity with the current address and coordinates. The
                // chosen place comes back to onActivityResult as GET_LOCATION_RESULT, which posts
                // the pickup directly.
                btnNo.setOnTouchListener(new OnInfoWindowElemTouchListener(btnNo,
                        getResources().getDrawable(R.drawable.btn_default_normal_holo_light),
                        getResources().getDrawable(R.drawable.btn_default_pressed_holo_light)) {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {
                        if (marker != null) {
                            marker.hideInfoWindow();
                        } else {
                            infoMarker.hideInfoWindow();
                        }
                        Intent intent = new Intent(TaxiHere.this, ChangeAddressActivity.class);
                        intent.putExtra("address_key", mPickupAddress);
                        intent.putExtra("lat_key", mCurrentLocation.getLatitude());
                        intent.putExtra("long_key", mCurrentLocation.getLongitude());
                        startActivityForResult(intent, GET_LOCATION_RESULT);

                    }
                });
                // Acts only on ACTION_UP and returns true for every event, so the touch is
                // consumed. With a ready SIM it opens the contact picker, and the picked contact's
                // number then receives an SMS.
                markerBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                            int simState = telMgr.getSimState();
                            switch (simState) {
                                case TelephonyManager.SIM_STATE_READY:
                                    Intent i = new Intent(Intent.ACTION_PICK);
                                    i.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                    startActivityForResult(i, SEND_SMS_RESULT);
                                    break;
                                default:
                                    Toast.makeText(TaxiHere.this, "Sim card does not available", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                        return true;
                    }
                });

                title.setText(infoMarker.getTitle());
                snippet.setText(infoMarker.getSnippet());

                // The share button appears only on the pickup marker while a taxi is on its way,
                // which is the marker whose snippet is mTaxiConfirmation, or on the
                // passenger-on-board marker. The taxi marker's snippet is mTaxiDetails, so it
                // normally hides the button.
                if ((TextUtils.equals(infoMarker.getSnippet(), mTaxiConfirmation) && mIsTaxiOnWay) ||
                        TextUtils.equals(infoMarker.getSnippet(), "Passenger on board")) {
                    markerBtn.setVisibility(View.VISIBLE);
                } else {
                    markerBtn.setVisibility(View.GONE);
                }
                // While a request is being posted or has its response, Yes/No are hidden so the
                // same pickup cannot be posted twice from the window.
                if(mIsTaxiPickUpRequestPosted || mIsTaxiPickUpRequestPostedAndGetResponse) {
                    anchor.setVisibility(View.GONE);
                } else {
                    anchor.setVisibility(View.VISIBLE);
                }

                // Hands the marker and the button to the map view, and the whole window view to
                // the wrapper layout below. This is what lets touches on the drawn window reach
                // the listeners.
                mMapView.setMarkerWithInfoWindow(infoMarker, markerBtn, map);
                // to handle button touch

                mapWrapperLayout.setMarkerWithInfoWindow(infoMarker, v);

                return v;
            }
        });

        mIconPerson = getResources().getDrawable(R.drawable.man);
        mIconTaxi = getResources().getDrawable(R.drawable.car);

        mIconTaxi.setBounds(0, 0, mIconTaxi.getIntrinsicWidth(), mIconTaxi.getIntrinsicHeight());

        // The current location is looked up by the device id from Utils. It is dereferenced
        // straight away, so DBHelper has to return an object here.
        mIMEI = Utils.getDeviceIMEI(this);
        mDBHelper = new DBHelper(this);
        mCurrentLocation = mDBHelper.getCurrentLocation(mIMEI);

        LatLng point = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        // Zoom 16 is set only here and in locateManAndTaxiOnMap. Later moves in locateManOnMap
        // keep whatever zoom the user has.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));

        findViewById(R.id.btn_cancel_current_ride).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCurrentRide();
            }
        });

        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsButtonClick();
            }
        });
        // The pickup question and any state restore happen only after the address is known.
        getAddressAndShowDialog();


    }

    Bundle savedInst;

    /**
     * Tries the cached address in the pickup-locations table first and falls back to background
     * reverse geocoding. Exactly one of the two paths sets mPickupAddress and lastFullAddress and
     * then calls useSavedInstanse once.
     */
    private void getAddressAndShowDialog() {

        FullAddress fullAddress = mDBHelper.getAddressFromPickupLocations(mCurrentLocation);
        if (fullAddress == null) {
            Log.d(TAG, "get address for location " + mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude() + " from GeoCoder");
            ReverseGeoLocation.getFullReverseAddressFromLocationBackground(
                    mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude(),
                    new ReverseGeoLocation.GetAddressFromLocationCallback() {
                        @Override
                        public void locationGot(FullAddress fullAddress, Exception e) {
                            // The exception argument is not checked. fullAddress is dereferenced
                            // directly.
                            mPickupAddress = fullAddress.getFullAddressString();
                            lastFullAddress = fullAddress;
                            useSavedInstanse(savedInst);
                        }
                    });
        }
        // Written as a second if rather than an else. The geocoding branch does not change
        // fullAddress, so only one branch runs.
        if (fullAddress != null) {


            mPickupAddress = fullAddress.getFullAddressString();
            lastFullAddress = fullAddress;
            useSavedInstanse(savedInst);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled by request code. A cancelled address change is
        // handled in the else branch at the end.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GET_LOCATION_RESULT:
                    // Stops LocationReceivedBroadcastReceiver from overwriting the place the user
                    // just chose.
                    notUpdateLocation = true;
                    FullAddress fullAddress = new FullAddress();
                    fullAddress.setAddress(data.getStringExtra("address_key"));

                    // Missing extras default to 0. A time of 0 makes PostTaxiAsyncTask use the
                    // current time instead.
                    mCurrentLocation.setLatitude(data.getDoubleExtra("lat_key", 0));
                    mCurrentLocation.setLongitude(data.getDoubleExtra("long_key", 0));
                    mTime = data.getLongExtra("time_key", 0);
                    // The new FullAddress carries only the address text. pickupUser stores it as a
                    // pickup location only when that text is non-empty.
                    pickupUser(fullAddress);

                    break;
                case SEND_SMS_RESULT:
                    Cursor cursor = null;
                    String phoneNumber = "";
                    List<String> allNumbers = new ArrayList<String>();
                    int phoneIdx = 0;
                    try {
                        Uri result = data.getData();
                        String id = result.getLastPathSegment();
                        // Reads the contact id from the last path segment of the picked contact
                        // URI and queries every phone row for that contact.
                        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                        phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
                        if (cursor.moveToFirst()) {
                            // Collects every number. phoneNumber is left holding the last one
                            // read, and any exception is swallowed before the finally block runs.
                            while (cursor.isAfterLast() == false) {
                                phoneNumber = cursor.getString(phoneIdx);
                                allNumbers.add(phoneNumber);
                                cursor.moveToNext();
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Built in finally, so the number choice runs even after a failed query.
                        // In that case the list is empty and only the error toast appears.
                        final CharSequence[] items = allNumbers.toArray(new String[allNumbers.size()]);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Choose a number");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Dashes are removed before sending. For example, "020-7946-0000"
                                // is sent as "02079460000".
                                sendMessage(items[item].toString().replace("-", ""));
                            }
                        });
                        AlertDialog alert = builder.create();
                        // With two or more numbers the user chooses. Otherwise the one number
                        // read is used directly, and with none nothing is sent.
                        if (allNumbers.size() > 1) {
                            alert.show();
                        } else if (phoneNumber.length() > 0) {
                            sendMessage(phoneNumber.replace("-", ""));

                        }
                        // The error toast appears when no number was read, including after a
                        // failed query. With two or more numbers the dialog is shown and no toast
                        // appears.
                        if (phoneNumber.length() == 0) {
                            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == GET_LOCATION_RESULT) {
            // Backing out of ChangeAddressActivity without a result returns to MainActivity and
            // closes this screen.
            activityClearTop(this);
        }
    }

    /**
     * Sends the message_text template, filled with the device id, to the given number without sent
     * or delivery intents. The success toast means only that sendTextMessage did not throw.
     */
    private void sendMessage(String phone) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phone, null, String.format(getString(R.string.message_text),
                    Utils.getDeviceIMEI(getApplicationContext())), null, null);
            Toast.makeText(this, "Message has been sent!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private boolean notUpdateLocation;
    private long mTime;


    /**
     * isphoneregistered runs first. If no number is stored, it opens the registration dialog and
     * clears isPhoneRegistered, so nothing is posted now. A successful registration calls
     * pickupUser again. The GPS prompt, by contrast, does not stop the request below.
     */
    private void pickupUser(final FullAddress fullAddress) {
        isphoneregistered();


        if (isPhoneRegistered) {
            // From here on, GeoService updates no longer move the pickup point or redraw the
            // question marker.
            notUpdateLocation = true;
            playAudio(R.raw.cabalert);
            mPickupAddress = fullAddress.getFullAddressString();
            // The pickup location is saved on its own thread so the database write stays off the
            // UI thread. It is skipped when the address text is empty.
            if(!TextUtils.isEmpty(fullAddress.getAddress())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mDBHelper.insertPickupLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
                                fullAddress.getAddress(), fullAddress.getArea(), false);
                    }
                }).start();
            }
            // An AsyncTask instance can run only once, so a later post gets a new task.
            if (mPostTaxiAsyncTask.getStatus() != AsyncTask.Status.PENDING) {
                mPostTaxiAsyncTask = new PostTaxiAsyncTask();
                mPostTaxiAsyncTask.attach(this);
            }
            mPostTaxiAsyncTask.execute();
            // Replaces the question marker with a "Taxi requested" marker whose window stays
            // closed.
            locateManOnMap(mCurrentLocation);

        }
    }


    /**
     * Restores the request flags and alert state from the Bundle. If the request was confirmed, it
     * also shows the cancel button, schedules the pickup-response broadcast and resumes polling.
     * Any saved taxi is redrawn. On a fresh start, or when no request was pending, the pickup
     * question is shown instead.
     */
    private void useSavedInstanse(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restarts GeoService only when there is a Bundle. On a fresh start, onStart runs it
            // anyway.
            runGeoService();
            mIsTaxiPickUpRequestPosted = savedInstanceState.getBoolean(EXTRA_IS_TAXI_PICKUP_REQUEST_POSTED);
            mIsTaxiPickUpRequestPostedAndGetResponse = savedInstanceState.getBoolean(EXTRA_GET_PICK_UP_RESPONSE);
            mIsTaxiOnWay = savedInstanceState.getBoolean(EXTRA_IS_TAXI_ON_WAY);

            mIsAlertMessageShown = savedInstanceState.getBoolean(EXTRA_IS_ALERT_MESSAGE_SHOWN);
            mAlertMessage = savedInstanceState.getString(EXTRA_ALERT_MESSAGE);

            if (mIsTaxiPickUpRequestPostedAndGetResponse) {
                findViewById(R.id.btn_cancel_current_ride).setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent(GET_PICKUP_RESPONSE_INTENT_FILTER));
                    }
                }, 5000);
                // Polling restarts because onDestroy cancelled the previous Timer before the
                // configuration change.
                startCheckTaxiRequests();
            }
            String taxiString = savedInstanceState.getString("taxi");
            if (taxiString != null) {

                mTaxi = Utils.jsonToTaxi(taxiString);
                // The status "TaxiOnRoute" shows both the taxi and the pickup point. Any other
                // status shows the passenger-on-board marker; no status, as in polling, neither.
                if ("TaxiOnRoute".equals(mTaxi.getStatus())) {
                    locateManAndTaxiOnMap(mTaxi);
                } else if (mTaxi.getStatus() != null) {
                    locatePassangerOnBoardOnMap(mTaxi);
                }

            }


        }

        // Examples: with no Bundle, the question marker is shown. With a Bundle where
        // mIsTaxiPickUpRequestPosted is true, it is skipped, so the question is not asked again
        // while that post is running.
        if (savedInstanceState == null || (savedInstanceState != null && !mIsTaxiPickUpRequestPosted && !mIsTaxiPickUpRequestPostedAndGetResponse)) {
            locateManOnMap(mCurrentLocation, getString(R.string.pickup_question), mPickupAddress, true);
        }
    }

    /**
     * Pins the dialog window to the bottom centre with zero offsets by changing its attributes
     * object in place.
     */
    private void setDialogPosition(Dialog dialog) {
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        wmlp.x = 0;
        wmlp.y = 0;
    }

    @Override
    public void onDestroy() {
        // Runs first, then the database is closed and the player released, before deciding what
        // happens to GeoService.
        mMapView.onDestroy();
        // Null when onCreate closed the screen before opening the database.
        if (mDBHelper != null) {
            mDBHelper.close();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        if (mCancelRideAlertDialog != null && mCancelRideAlertDialog.isShowing()) {
            mCancelRideAlertDialog.dismiss();
        }
        // Stops polling on every teardown. A configuration change restarts it through
        // useSavedInstanse.
        cancelCheckTaxiRequests();
        // When the screen is left for good while a taxi is coming, GeoService is not stopped. The
        // pickup address is handed off in a CHECK_TAXI_INTENT_FILTER broadcast instead. In all
        // other cases GeoService is stopped.
        if (mIsTaxiOnWay && !isStateSaved) {
            sendBroadcast(new Intent(CHECK_TAXI_INTENT_FILTER).putExtra("pickupaddress", mPickupAddress));
        } else {
            stopGeoService();
        }
        super.onDestroy();
    }

    boolean isStateSaved = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isStateSaved = true;
        outState.putBoolean(EXTRA_IS_TAXI_PICKUP_REQUEST_POSTED, mIsTaxiPickUpRequestPosted);
        outState.putBoolean(EXTRA_GET_PICK_UP_RESPONSE, mIsTaxiPickUpRequestPostedAndGetResponse);
        outState.putBoolean(EXTRA_IS_ALERT_MESSAGE_SHOWN, mIsAlertMessageShown);
        outState.putString(EXTRA_ALERT_MESSAGE, mAlertMessage);
        outState.putBoolean(EXTRA_IS_TAXI_ON_WAY, mIsTaxiOnWay);
        if (mTaxi != null) {
            outState.putString("taxi", Utils.taxiToJson(mTaxi));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visible again, so a state saved while stopped no longer stands for a teardown.
        isStateSaved = false;
        // Runs on every start, so GeoService is active whenever the screen is visible.
        runGeoService();
        // After returning to a confirmed request, the pickup-response broadcast is sent again
        // after 5000 ms.
        if (mIsTaxiPickUpRequestPostedAndGetResponse) {

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent(GET_PICKUP_RESPONSE_INTENT_FILTER));
                }
            }, 5000);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // While a confirmed request is open, GeoService keeps running in the background. Otherwise
        // it is stopped until onStart.
        if (!mIsTaxiPickUpRequestPostedAndGetResponse) {
            stopGeoService();
        }
    }

    /**
     * Clears every marker, then draws one person marker and centres the camera on it at the
     * current zoom. Everything runs through runOnUiThread because the Timer thread and background
     * callbacks also call this.
     */
    private void locateManOnMap(final IcabzLocation currentLocation, final String title, final String snippet, final boolean showMarker) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.clear();
                LatLng point = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                MarkerOptions overlayitem = new MarkerOptions()
                        .position(point)
                        .title(title)
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.man));

                Marker marker = map.addMarker(overlayitem);
                mOverlays.add(marker);
                if (showMarker) {
                    marker.showInfoWindow();
                }
                map.moveCamera(CameraUpdateFactory.newLatLng(point));
            }
        });
    }

    /**
     * Marks the point as requested, without opening the info window.
     */
    private void locateManOnMap(final IcabzLocation currentLocation) {
        locateManOnMap(currentLocation, "Taxi Pick Up from Here.", "Taxi requested", false);
    }

    /**
     * Draws only the passenger-on-board marker at the taxi's reported position. Its snippet is the
     * text getInfoContents matches to show the share button.
     */
    private void locatePassangerOnBoardOnMap(final Taxi taxi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.clear();
                LatLng passPoint = new LatLng(taxi.getLatitude(), taxi.getLongitude());

                MarkerOptions cabOverlayItem = new MarkerOptions()
                        .position(passPoint)
                        .title("Taxi")
                        .snippet("Passenger on board")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.passenger));

                map.addMarker(cabOverlayItem);
                map.moveCamera(CameraUpdateFactory.newLatLng(passPoint));
            }
        });
    }

    /**
     * Converts the therein seconds into minutes and seconds. For example, 125 gives mins = 2 and
     * secs = "5", padded to "05", so the text reads "2:05". Nothing is drawn unless the taxi has a
     * non-empty registration number.
     */
    private void locateManAndTaxiOnMap(final Taxi taxi) {

        int mins = taxi.getTherein() / 60;

        String secs = String.valueOf(taxi.getTherein() - (mins * 60));
        if (secs.length() == 1) {
            secs = "0" + secs;
        }

        mTaxiDetails = "Colour: " + taxi.getColor() +
                "\nMake: " + taxi.getMake() +
                "\nReg No: " + taxi.getRegNumber() +
                "\nThere in: " + mins + ":" + secs + " mins";
        if (taxi.getRegNumber() != null && !taxi.getRegNumber().equals("")) {

            // Kept in mAlertMessage so it is saved with the Bundle and shown by the toast below.
            mAlertMessage = "Taxi on Way:\n" + mTaxiDetails;

            if (mIsAlertMessageShown) {
                playAudio(R.raw.vespa_horn);
                mIsAlertMessageShown = false;
            }
            // mHandler was created with the activity on the UI thread, so the toast appears there
            // even when this runs on the polling thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TaxiHere.this, mAlertMessage, Toast.LENGTH_LONG).show();
                }
            });
            final LatLng manPoit = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            final LatLng taxiPoint = new LatLng(taxi.getLatitude(), taxi.getLongitude());

            // The icon is picked by colour name and sized to its intrinsic bounds before it is
            // drawn into a bitmap.
            mIconTaxi = getIconForTaxiColor(taxi.getColor());
            mIconTaxi.setBounds(0, 0, mIconTaxi.getIntrinsicWidth(), mIconTaxi.getIntrinsicHeight());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.clear();

                    // The marker API takes a bitmap descriptor, so the drawable is rendered onto
                    // an ARGB bitmap of its own size.
                    Bitmap bitmap = Bitmap.createBitmap(mIconTaxi.getIntrinsicWidth(), mIconTaxi.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    mIconTaxi.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

                    mIconTaxi.draw(canvas);

                    MarkerOptions overlayItemTaxi = new MarkerOptions()
                            .position(taxiPoint)
                            .title("Your Taxi is on Route.")
                            .snippet(mTaxiDetails)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    map.addMarker(overlayItemTaxi);

                    MarkerOptions overlayitemMan = new MarkerOptions()
                            .position(manPoit)
                            .title("Taxi From: " + mPickupAddress)
                            .snippet(mTaxiConfirmation)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.man));

                    map.addMarker(overlayitemMan);


                    Location locationA = new Location("man");

                    locationA.setLatitude(manPoit.latitude);
                    locationA.setLongitude(manPoit.longitude);

                    Location locationB = new Location("taxi");

                    locationB.setLatitude(taxiPoint.latitude);
                    locationB.setLongitude(taxiPoint.longitude);

                    // Above 500 m the camera fits both points with 100 px padding, but only once
                    // the view has a measured width. If the width is 0, the camera does not move.
                    // Otherwise it centres on the midpoint at zoom 16. For example, points 300 m
                    // apart are centred at zoom 16.
                    if (locationA.distanceTo(locationB) > 500) {

                        //create boundingbox only if taxi is more than 500 meters from the user
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(manPoit);
                        builder.include(taxiPoint);
                        LatLngBounds bounds = builder.build();
                        if (mMapView.getWidth() != 0) {
                            int padding = 100;
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mMapView.getWidth(), mMapView.getHeight(), padding);
                            map.moveCamera(cu);
                        }
                    } else {
                        LatLng center = new LatLng((manPoit.latitude + taxiPoint.latitude) / 2, (manPoit.longitude + taxiPoint.longitude) / 2);
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
                    }
                }
            });
        }
    }

    /**
     * Matches are exact and case-sensitive, and "Gray", "Grey" and "Silver" share one icon. Any
     * other name, such as "red", gets the plain car icon.
     */
    private Drawable getIconForTaxiColor(String color) {
        if (color.equals("Red")) {
            return getResources().getDrawable(R.drawable.red48x48);
        } else if (color.equals("Blue")) {
            return getResources().getDrawable(R.drawable.blue48x48);
        } else if (color.equals("Green")) {
            return getResources().getDrawable(R.drawable.green48x48);
        } else if (color.equals("Gray") || color.equals("Grey") || color.equals("Silver")) {
            return getResources().getDrawable(R.drawable.grey48x48);
        } else if (color.equals("Yellow")) {
            return getResources().getDrawable(R.drawable.yellow48x48);
        } else if (color.equals("Darkgreen")) {
            return getResources().getDrawable(R.drawable.darkgreen48x48);
        } else if (color.equals("Lightblue")) {
            return getResources().getDrawable(R.drawable.lightblue48x48);
        } else if (color.equals("White")) {
            return getResources().getDrawable(R.drawable.white48x48);
        } else if (color.equals("Brown")) {
            return getResources().getDrawable(R.drawable.brown48x48);
        } else if (color.equals("Black")) {
            return getResources().getDrawable(R.drawable.black48x48);
        } else if (color.equals("Orange")) {
            return getResources().getDrawable(R.drawable.orange48x48);
        } else {
            return getResources().getDrawable(R.drawable.car);
        }
    }

    private void startCheckTaxiRequests() {
        CheckTaxiRequest checkTaxi = new CheckTaxiRequest();

        // schedule task
        mTimer = new Timer();
        // The first check runs at once, with delay 0, and then every GeoService.POLL_TIME ms on
        // the Timer's own thread.
        mTimer.schedule(checkTaxi, 0, GeoService.POLL_TIME);
    }

    /**
     * Cancel stops future runs. A run already in progress finishes, even when the task cancels its
     * own Timer from inside run. mTimer keeps the dead Timer until the next start replaces it.
     */
    private void cancelCheckTaxiRequests() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * Each run re-reads the stored location, sends a check request and sorts the reply in a fixed
     * order. The order is: exact no-cabs reply, company list, completed ride, "Requested", the two
     * decline replies, then any other JSON object as a taxi. Replies that fit none of these are
     * ignored until the next poll.
     */
    class CheckTaxiRequest extends TimerTask {
        @Override
        public void run() {
            mCurrentLocation = mDBHelper.getCurrentLocation(mIMEI);
            mCheckTaxiJSONResponse = HttpManager.checkTaxiRequest(mIMEI, Utils.APP_NAME,
                    mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mPickupAddress);
            // Compared against the exact full reply text. The dialog's OK button ends polling and
            // returns to MainActivity. Until then polling goes on, and each repeat only re-shows
            // the same dialog.
            if (TextUtils.equals("{\"Result\":\"Cab Companies\",\"0\":{\"Operator\":\"iCabz Not Operating In this Area\",\"Telephone\":\"Sorry No Local Cabs in Area\"}}",
                    mCheckTaxiJSONResponse)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(noCabsDialog == null) {
                            noCabsDialog = new AlertDialog.Builder(TaxiHere.this)
                                    .setTitle(R.string.no_cabs_in_area)
                                    .setMessage(R.string.sorry_no_cabs_in_area)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mIsTaxiOnWay = false;
                                            cancelCheckTaxiRequests();
                                            activityClearTop(TaxiHere.this);
                                        }
                                    }).create();
                        }
                        if(!noCabsDialog.isShowing()) {
                            noCabsDialog.show();
                        }
                    }
                });
                return;
            }

            List<CabCompany> cabCompanies = Utils.jsonToCabCompanies(mCheckTaxiJSONResponse);
            // A company list means no taxi was assigned. Polling stops, and the list dialog offers
            // numbers to call.
            if (cabCompanies != null) {
                showCompaniesAlert(cabCompanies, TaxiHere.this);
                mIsTaxiOnWay = false;
                cancelCheckTaxiRequests();
                return;
            }
            mCompletedRide = Utils.jsonToCompletedRide(mCheckTaxiJSONResponse);
            // A finished ride stops polling, puts the person marker back, hides the cancel button
            // and shows the rating block with the distance. The fare text is set but then hidden.
            // The drop-off is recorded on a separate thread.
            if (mCompletedRide != null) {
                mIsTaxiOnWay = false;
                cancelCheckTaxiRequests();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        locateManOnMap(mCurrentLocation);
                        findViewById(R.id.btn_cancel_current_ride).setVisibility(View.GONE);

                        mBlockCompletedRide.setVisibility(View.VISIBLE);
                        mTextRideDistance.setText(getString(R.string.ride_distance) + " " + mCompletedRide.getDrivingdistance() + " miles");
                        mTextRideFare.setText(getString(R.string.rec_fare) + " " + mCompletedRide.getFare());
                        mTextRideFare.setVisibility(View.GONE);
                    }
                });
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.insertToDBNewDropoffLocation(TaxiHere.this, mDBHelper);
                    }
                }).start();
            } else if (mCheckTaxiJSONResponse.equals("{\"Result\":\"Requested\"}")) {

                mAlertMessage = getString(R.string.booking_confirmed_taxi_requested);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaxiHere.this, mAlertMessage, Toast.LENGTH_LONG).show();
                    }
                });

            } else if (mCheckTaxiJSONResponse.equals("{\"Result\":\"Declined by Driver\"}")) {

                mIsTaxiOnWay = false;
                mAlertMessage = getString(R.string.sorry_driver_declined);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaxiHere.this, mAlertMessage, Toast.LENGTH_LONG).show();
                        locateManOnMap(mCurrentLocation);
                    }
                });
            } else if (mCheckTaxiJSONResponse.equals("{\"Result\":\"Declined by Driver 2\"}")) {

                mIsTaxiOnWay = false;
                cancelCheckTaxiRequests();
                mAlertMessage = getString(R.string.sorry_driver_declined_2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(null, mAlertMessage, R.drawable.red_sign_alert);
                    }
                });
            } else if (mCheckTaxiJSONResponse.startsWith("{")) {
                mIsTaxiOnWay = true;
                try {

                    mTaxi = Utils.jsonToTaxi(mCheckTaxiJSONResponse);
                    if (mTaxi.getStatus() != null) {
                        if (mTaxi.getStatus().equals("TaxiOnRoute")) {
                            locateManAndTaxiOnMap(mTaxi);
                        } else {
                            locatePassangerOnBoardOnMap(mTaxi);
                        }
                    }
                    if (mTaxi.isBlackCab()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaxiHere.this, "Black Cab, meter Off, Fare same as Private Hire", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * A non-zero icon sets the "Alert" title and the icon, and a non-null title then replaces that
     * title. The dialog cannot be dismissed by back, and OK returns to MainActivity.
     */
    private void showAlert(
            String title,
            String msg,
            int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                activityClearTop(TaxiHere.this);
            }
        });
        if (icon != 0) {
            builder.setTitle("Alert");
            builder.setIcon(icon);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);

        builder.create().show();
    }

    /**
     * Asks for confirmation first. Yes stops GeoService and polling and clears the confirmed flag
     * before the cancel request is sent, so these are already off even if the server call fails.
     */
    private void cancelCurrentRide() {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setIcon(R.drawable.icabz48);
        alert_box.setTitle(getString(R.string.cancel_current_ride));
        alert_box.setMessage(R.string.confirm_cancel_current_ride);
        alert_box.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Void>() {
                    private String response = null;
                    private ProgressDialog cancelRideDialog = new ProgressDialog(TaxiHere.this);

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        stopGeoService();
                        cancelCheckTaxiRequests();
                        mIsTaxiPickUpRequestPostedAndGetResponse = false;

                        cancelRideDialog.setMessage(getString(R.string.cancelling_ride));
                        cancelRideDialog.setCancelable(false);
                        cancelRideDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        response = HttpManager.cancelRideRequest(mIMEI, Utils.APP_NAME);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (cancelRideDialog != null) {
                            cancelRideDialog.dismiss();
                        }
                        if (response != null) {
                            // Either reply text closes the screen. Any other non-null reply is
                            // shown to the user as it is, and the ride screen stays open.
                            if (response.equals("{\"Result\":\"Ride Request Cancelled\"}") || response.equals("No Cabs in Area")) {
                                activityClearTop(TaxiHere.this);
                            } else {
                                Toast.makeText(TaxiHere.this, response, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(TaxiHere.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        });
        alert_box.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        // Stored so onDestroy can dismiss it if it is still showing.
        mCancelRideAlertDialog = alert_box.create();
        mCancelRideAlertDialog.show();

    }


    /**
     * Handles the GeoService location broadcast. It refreshes the pickup point and its address,
     * stores the address as a pickup location, and redraws the question marker while no taxi is on
     * its way. Once notUpdateLocation is set, every update is ignored.
     */
    private class LocationReceivedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (notUpdateLocation) return;
            // A stored latitude or longitude of exactly 0 is treated as having no fix, and the
            // previous mCurrentLocation is kept. Either way, the address lookup below uses
            // mCurrentLocation.
            if (mDBHelper.getCurrentLocation(mIMEI).getLatitude() != 0 && mDBHelper.getCurrentLocation(mIMEI).getLongitude() != 0) {
                mCurrentLocation = mDBHelper.getCurrentLocation(mIMEI);
            }

            ReverseGeoLocation.getFullReverseAddressFromLocationBackground(
                    mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude(),
                    new ReverseGeoLocation.GetAddressFromLocationCallback() {
                        @Override
                        public void locationGot(final FullAddress fullAddress, Exception e) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    mDBHelper.insertPickupLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
                                            fullAddress.getAddress(),
                                            fullAddress.getArea(),
                                            false);
                                    if (!mIsTaxiOnWay) {
                                        TaxiHere.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                        locateManOnMap(mCurrentLocation, getString(R.string.pickup_question),
                                                fullAddress.getFullAddressString(), true);
                                            }
                                        });
                                    }
                                    // The address fields are updated after the marker is queued. A
                                    // Yes tap in between could still see the previous
                                    // lastFullAddress.
                                    mPickupAddress = fullAddress.getFullAddressString();
                                    lastFullAddress = fullAddress;
                                }
                            }).start();
                        }
                    });
        }
    }

    /**
     * Posts the pickup in the background and acts on the reply on the UI thread. A null reply, or
     * an empty parsed confirmation, returns to MainActivity with an error toast. A blacklist reply
     * gives an alert and a company list gives the list dialog. Three known refusal texts each get
     * their own message. Any other text counts as a confirmation.
     */
    private class PostTaxiAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by attach. As an inner class the task also reaches the fields of the activity that
         * created it, and those are the ones read without the activity. prefix.
         */
        TaxiHere activity = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Set on the background thread. getInfoContents reads it on the UI thread to hide
            // Yes/No.
            activity.mIsTaxiPickUpRequestPosted = true;
            // A time of 0 means no time came back from ChangeAddressActivity, so the current time
            // is used. A time set once is reused by later posts.
            if(mTime == 0) {
                mTime = System.currentTimeMillis();
            }
            mTaxiConfirmation = HttpManager.postTaxiRequest(mIMEI, Utils.APP_NAME,
                     mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude(), mPickupAddress, mTime);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mTaxiConfirmation != null) {

                if (mTaxiConfirmation.equals("{\"Result\":\"BlackListed\"}")) {

                    showAlert(null, getString(R.string.sorry_icabz_cant_get_car), 0);

                } else {

                    List<CabCompany> cabCompanies = Utils.jsonToCabCompanies(mTaxiConfirmation);
                    if (cabCompanies != null) {

                        showCompaniesAlert(cabCompanies, activity);

                    } else {
                        // The raw reply is replaced by its parsed confirmation text. From here on,
                        // mTaxiConfirmation is compared as plain text.
                        mTaxiConfirmation = Utils.jsonToRideConfirmationString(mTaxiConfirmation);

                        if (mTaxiConfirmation != null && !TextUtils.isEmpty(mTaxiConfirmation)) {
                            // The no-cabs text returns to MainActivity at once. The other two
                            // refusal texts show an alert whose OK button does the same.
                            if(mTaxiConfirmation.equals("Sorry you know No Cabs in Area")) {
                                Toast.makeText(activity, activity.getString(R.string.sorry_no_cabs_in_area), Toast.LENGTH_LONG).show();
                                activityClearTop(activity);
                            } else if(mTaxiConfirmation.equals("We are sorry we can not help you at this time.")) {
                                showAlert(null, getApplicationContext().getString(R.string.sorry_we_can_not_help), 0);
                            }else if(mTaxiConfirmation.equals("Sorry, iCabz is not operating in your Area yet!")) {
                                showAlert(getString(R.string.icabz_not_operating_in_area), getString(R.string.icabz_not_operating_in_area_msg), 0);
                            }else {
                            // Anything else is a confirmation. It shows the cancel button, swaps
                            // the posting flag for the confirmed flag, keeps GeoService running,
                            // schedules the pickup-response broadcast, starts polling and marks
                            // the point as requested.
                            Toast.makeText(activity, "Your taxi request is confirmed", Toast.LENGTH_LONG).show();
                            activity.findViewById(R.id.btn_cancel_current_ride).setVisibility(View.VISIBLE);
                            activity.mIsTaxiPickUpRequestPostedAndGetResponse = true;
                            activity.mIsTaxiPickUpRequestPosted = false;
                            runGeoService();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendBroadcast(new Intent(GET_PICKUP_RESPONSE_INTENT_FILTER));
                                }
                            }, 5000);
                            startCheckTaxiRequests();
                            activity.locateManOnMap(activity.mCurrentLocation);
                        }
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);

                            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_LONG).show();
                            activity.finish();
                        }
                    }
                }
            } else {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }

        void detach() {
            activity = null;
        }

        void attach(TaxiHere activity) {
            this.activity = activity;
        }
    }

    /**
     * Safe to call from the polling thread because the dialog is built inside runOnUiThread. The
     * dialog cannot be dismissed by back, and Cancel returns to MainActivity when an activity is
     * given.
     */
    private void showCompaniesAlert(final List<CabCompany> cabCompanies, final Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(TaxiHere.this);
                builderSingle.setTitle(getString(R.string.local_cab_companies));

                View dialogView = getLayoutInflater().inflate(R.layout.companies_dialog, null);

                ListView listView = dialogView.findViewById(R.id.listView);

                CompaniesAdapter adapter = new CompaniesAdapter(getApplicationContext());
                for (CabCompany company : cabCompanies) {
                    adapter.add(company);
                }
                listView.setAdapter(adapter);
                builderSingle.setView(dialogView);

                builderSingle.setCancelable(false);

                builderSingle.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity != null) {
                                    activityClearTop(activity);
                                }
                            }
                        });

                builderSingle.show();
            }
        });
    }

    /**
     * Reuses row views through ViewHolderCompany. Tapping a number places a call only when the SIM
     * is ready, and shows a toast otherwise.
     */
    class CompaniesAdapter extends ArrayAdapter<CabCompany> {
        public CompaniesAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderCompany viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolderCompany();
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.companies_item, null);

                viewHolder.name = convertView.findViewById(R.id.textView);
                viewHolder.number = convertView.findViewById(R.id.textView2);

                // The holder is stored in the tag so recycled rows skip the findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderCompany) convertView.getTag();
            }

            final CabCompany company = getItem(position);
            viewHolder.name.setText(company.getName());
            viewHolder.number.setText(company.getPhoneNumber());
            // The listener is set again on every bind, so a recycled row calls the company
            // currently shown in it.
            viewHolder.number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    int simState = telMgr.getSimState();
                    switch (simState) {
                        case TelephonyManager.SIM_STATE_READY:
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + company.getPhoneNumber()));
                            startActivity(callIntent);
                            break;
                        default:
                            Toast.makeText(TaxiHere.this, "Sim card does not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return convertView;
        }
    }

    static class ViewHolderCompany {
        TextView name;
        TextView number;
    }

    /**
     * Releases any earlier player first, so only one sound plays and each player is freed before
     * it is replaced.
     */
    private void playAudio(int id) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = MediaPlayer.create(this, id);
        mPlayer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        //mapview should be called in onResume and onPause
        mMapView.onResume();
        // Listens for the action string "net.telveno.base.GeoService", which is the location
        // broadcast handled by LocationReceivedBroadcastReceiver.
        registerReceiver(mLocationBroadcastReceiver, new IntentFilter("net.telveno.base.GeoService"));
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // unregisterReceiver throws if the receiver is not registered, so the failure is only
        // logged.
        try {
            unregisterReceiver(mLocationBroadcastReceiver);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Star n sets mTaxiRate to n and fills stars 1 to n with the star drawable, leaving the rest
     * as star_blue. For example, star 3 fills stars 1 to 3 and leaves 4 and 5 blue.
     */
    public void rate(View v) {
        switch (v.getId()) {
            case R.id.rate_star_1:
                mTaxiRate=1;
                mBtnStar1.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                mBtnStar3.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                mBtnStar4.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                mBtnStar5.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                break;
            case R.id.rate_star_2:
                mTaxiRate=2;
                mBtnStar1.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar2.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar3.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                mBtnStar4.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                mBtnStar5.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                break;
            case R.id.rate_star_3:
                mTaxiRate=3;
                mBtnStar1.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar2.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar3.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar4.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                mBtnStar5.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                break;
            case R.id.rate_star_4:
                mTaxiRate=4;
                mBtnStar1.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar2.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar3.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar4.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar5.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
                break;
            case R.id.rate_star_5:
                mTaxiRate=5;
                mBtnStar1.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar2.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar3.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar4.setImageDrawable(getResources().getDrawable(R.drawable.star));
                mBtnStar5.setImageDrawable(getResources().getDrawable(R.drawable.star));
                break;
            default: break;
        }
    }

    /**
     * Clears both ride flags before finishing, so onDestroy stops GeoService instead of sending
     * the CHECK_TAXI broadcast. The rating and the favourite choice are sent on a background
     * thread, and the screen then returns to MainActivity.
     */
    public void addFav(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Context context = getApplicationContext();
        mIsTaxiPickUpRequestPostedAndGetResponse = false;
        mIsTaxiOnWay = false;

        switch (v.getId()) {
            case R.id.fav_yes:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpManager.sendRate(context, mCompletedRide, mTaxiRate, true);
                    }
                }).start();
                startActivity(intent);
                finish();
                break;
            case R.id.fav_no:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpManager.sendRate(context, mCompletedRide, mTaxiRate, false);
                    }
                }).start();
                startActivity(intent);
                finish();
                break;
            default: break;
        }
    }

    /**
     * Returns to an existing MainActivity, clearing the activities above it, and closes the given
     * activity.
     */
    private void activityClearTop(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * Reloads this device's config. With no stored number it clears isPhoneRegistered and opens
     * the number dialog. With a number but no GPS provider on, it shows the GPS prompt and leaves
     * isPhoneRegistered as it was.
     */
    private void isphoneregistered() {

        mIMEI = Utils.getDeviceIMEI(this);
        mPhoneConfig = mDBHelper.getconfig(mIMEI);
        mPhoneConfig.setAppName(Utils.APP_NAME);
        if(mPhoneConfig.getNumber() == null ||
                TextUtils.isEmpty(mPhoneConfig.getNumber())
                ) {
            isPhoneRegistered = false;
            // The dialog does not block. getPhoneNumber returns the number held when the dialog
            // opens, and the number the user types is stored later by the Next button.
            mPhoneConfig.setNumber(getPhoneNumber());

        } else if(!Utils.isAnyGPSProviderEnabled(this)) {

            buildAlertMessageNoGps();

        }
    }

    /**
     * Yes opens the system location settings with a request code. No closes this screen.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.enable_gps))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_ENABLE_GPS_PROVIDER);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * The positive button is given a null listener and a new one is attached in onShow, so an
     * invalid number keeps the dialog open. A non-zero validation result is used as a string
     * resource id in a yellow toast.
     */
    private String getPhoneNumber() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.register_phone_title));
        alert.setMessage(getString(R.string.register_phone_text));
        alert.setCancelable(false);
        final EditText phoneNumber = new EditText(this);

        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);

        alert.setView(phoneNumber);
        alert.setPositiveButton(getString(R.string.next), null);
        final AlertDialog alertDialog = alert.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String enteredNumber = phoneNumber.getEditableText().toString();
                        int validation = Utils.phoneValidation(enteredNumber);

                        if (validation != 0) {
                            LinearLayout layout = new LinearLayout(TaxiHere.this);
                            layout.setBackgroundColor(Color.YELLOW);

                            TextView tv = new TextView(TaxiHere.this);
                            tv.setTextColor(Color.BLACK);
                            tv.setTextSize(18);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

                            tv.setText(validation );
                            layout.addView(tv);

                            Toast toast = new Toast(TaxiHere.this);
                            toast.setView(layout);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.show();
                        }else {

                            // Only digits are kept. For example, "+44 (20) 7946" is stored as
                            // "44207946". Registration then starts.
                            mPhoneConfig.setNumber(enteredNumber.replaceAll("[^0-9]", ""));
                            alertDialog.dismiss();
                            onRegisterButtonClick();
                        }
                    }

                });
            }
        });
        alertDialog.show();
        Utils.showKeyboard(phoneNumber);
        return mPhoneConfig.getNumber();
    }

    private PhoneConfig mPhoneConfig;
    /**
     * Registers the number, name, device id and app name together with the current location. If no
     * location is known, a new IcabzLocation is used.
     */
    private void onRegisterButtonClick() {

        new AsyncTask<Void, Void, Void>() {
            IcabzLocation currentLoc;
            private String response = null;
            private ProgressDialog sendingToServerDialog = new ProgressDialog(TaxiHere.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                sendingToServerDialog.setMessage(getString(R.string.sending_to_server));
                sendingToServerDialog.setCancelable(false);
                sendingToServerDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                if (mCurrentLocation != null) {
                    currentLoc = mCurrentLocation;

                } else {
                    currentLoc = new IcabzLocation();
                }
                response = HttpManager.registerPhone(
                        mPhoneConfig.getNumber(),
                        mPhoneConfig.getName(),
                        mIMEI,
                        mPhoneConfig.getAppName(),
                        currentLoc.getLatitude(),
                        currentLoc.getLongitude());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (sendingToServerDialog != null) {
                    try {
                        sendingToServerDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only this exact reply counts as success. The config is saved off the UI thread,
                // then the pickup is retried on it.
                if (response != null && response.equals("{\"Result\":\"User Updated 1\"}")) {

                    isPhoneRegistered = true;
                    isDialogShown = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The config is saved with the same location that was sent for
                            // registration.
                            mDBHelper.insertconfig(mIMEI,
                                    mPhoneConfig.getName(),
                                    mPhoneConfig.getNumber(),
                                    mPhoneConfig.getAppId(),
                                    Utils.APP_NAME,
                                    mPhoneConfig.getStatus(),
                                    currentLoc.getLatitude(),
                                    currentLoc.getLongitude());

                            // Back on the UI thread: pickupUser may show a dialog and starts
                            // the request task and the sound.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pickupUser(lastFullAddress);
                                }
                            });
                        }
                    }).start();
                    isDialogShown = false;
                } else {
                    Toast.makeText(TaxiHere.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }

        }.execute();
    }
}
