/*
 * Lets the user edit a pickup address, confirm it through geocoding and return it with coordinates
 * and a pickup time. The caller's address and coordinates arrive as intent extras, and the form
 * splits the address into route, premise, establishment and full-address fields. Both buttons join
 * the fields into one query and geocode it through a callback. Check fills the fields only if the
 * user agrees, while OK fills them and finishes with the address, latitude, longitude and time as
 * the result. A pinned map location handled in onActivityResult is reverse-geocoded by an inner
 * task into the full-address field, and every path writes the shared address and coordinate
 * fields.
 */
package net.telveno.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import net.telveno.R;
import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;
import net.telveno.utils.ReverseGeoLocation;

public class ChangeAddressActivity extends BaseActivity {

    /**
     * Extra keys: the first three are read from the launching intent, and all four are written to
     * the result bundle.
     */
    public static final String LATITUDE_KEY =  "lat_key";
    public static final String LONGITUDE_KEY = "long_key";
    public static final String ADDRESS_KEY = "address_key";
    public static final String TIME_KEY = "time_key";

    private static final int REQUEST_CODE_GET_LOCATION = 22;

    EditText premise, establishment, route, faddress;
    /**
     * Replaced on each geocoding request; the callback dismisses whichever instance was created
     * last.
     */
    ProgressDialog gettingAddressDialog;

    private Spinner mSpinner;
    private Button mOk, check;
    private String address;
    private double lon;
    /**
     * Hold the last coordinates resolved by any path, starting from the caller's extras.
     */
    private double lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pickup_address);

        if (getIntent() != null) {
            address = getIntent().getStringExtra(ADDRESS_KEY);
            // A missing extra gives 0 for each coordinate and null for the address.
            lat = getIntent().getDoubleExtra(LATITUDE_KEY, 0);
            lon = getIntent().getDoubleExtra(LONGITUDE_KEY, 0);

        }

        route = findViewById(R.id.et_route);
        premise = findViewById(R.id.et_premise);
        establishment = findViewById(R.id.et_establishment);
        faddress = findViewById(R.id.et_address);

        mSpinner = findViewById(R.id.pickupDate);
        mOk = findViewById(R.id.btnOk);
        check = findViewById(R.id.btnCheck);

        // Spinner positions map to hour offsets: position 0 is now and positions 1 to 3 are that
        // many hours ahead, which the OK path uses for the pickup time.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_spinner);
        adapter.add("Now");
        for (int i = 1; i < 4; i++) {
            // Produces In 1 hour, In 2 hours and In 3 hours; the plural s is added only above one.
            adapter.add(String.format("In %d hour%s", i, i > 1 ? "s" : ""));
        }
        mSpinner.setAdapter(adapter);

        faddress.setText(address);

        // Check only confirms the address and offers to apply it; OK applies it and returns to the
        // caller.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnAddPickUpAddressClick(createAddressString(), true);
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnAddPickUpAddressClick(createAddressString(), false);
            }
        });

    }

    /**
     * Shows a progress dialog on the UI thread, then geocodes the entered text through a callback.
     * Each UI step inside the callback is posted through runOnUiThread, so it works whichever
     * thread delivers the callback.
     */
    private void onBtnAddPickUpAddressClick(String enteredAddress, final boolean isCheck) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gettingAddressDialog = new ProgressDialog(ChangeAddressActivity.this);
                gettingAddressDialog.setTitle(R.string.getting_address_for_location);
                gettingAddressDialog.setMessage(getString(R.string.wait_get_location));
                gettingAddressDialog.show();
            }
        });

        ReverseGeoLocation.getLocationFromAddress(enteredAddress, new ReverseGeoLocation.GetGoogleAddressFromAddressCallback() {

            public void locationGot(final String gaddress) {
                Log.d("gtest", "address = " + gaddress);

                // A null location means the reply held no usable coordinates, and the address is
                // reported as nonexistent.
                IcabzLocation location = ReverseGeoLocation.getLocationFromGoogleString(gaddress);
                if (location != null) {
                    // Stored before branching, so both the Check and the OK path update the shared
                    // coordinates.
                    lat = location.getLatitude();
                    lon = location.getLongitude();

                    if (isCheck) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gettingAddressDialog.dismiss();
                                showExistAlert(gaddress);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gettingAddressDialog.dismiss();
                                // Fills the fields first, so address holds the formatted address
                                // that the result carries.
                                setAddress(gaddress);
                                int pos = mSpinner.getSelectedItemPosition();
                                // Pickup time is now plus the spinner position in hours; position
                                // 2 adds 2 * 3,600,000 = 7,200,000 ms.
                                long time = System.currentTimeMillis() + pos * 60 * 60 * 1000;
                                Bundle res = new Bundle();
                                res.putString(ADDRESS_KEY, address);
                                res.putDouble(LATITUDE_KEY, lat);
                                res.putDouble(LONGITUDE_KEY, lon);
                                res.putLong(TIME_KEY, time);
                                Intent data = new Intent();
                                data.putExtras(res);
                                setResult(RESULT_OK, data);
                                finish();

                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            gettingAddressDialog.dismiss();
                            Toast.makeText(ChangeAddressActivity.this, "Address does not exist", Toast.LENGTH_SHORT).show();

                        }
                    });

                }

            }
        });
    }

    /**
     * Asks before applying a checked address. Only the positive button fills the form, and neither
     * button returns to the caller.
     */
    private void showExistAlert(final String gaddress) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Address exists, would you like to apply it?");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAddress(gaddress);
                dialog.dismiss();

            }
        });
        builder.show();

    }

    /**
     * Splits the geocoding reply into the four form fields, then reads address back from the
     * full-address field so it matches what the user sees.
     */
    private void setAddress(String gaddress) {
        route.setText(ReverseGeoLocation.getRouteFromGoogleAddres(gaddress));
        premise.setText(ReverseGeoLocation.getPremiseFromGoogleAddres(gaddress));
        establishment.setText(ReverseGeoLocation.getEstablishmentFromGoogleAddres(gaddress));
        faddress.setText(ReverseGeoLocation.getFormatedAddressFromGoogleAddres(gaddress));

        this.address = faddress.getEditableText().toString();

    }

    /**
     * Builds the query from each non-empty part not already contained in the full address, each
     * followed by a comma, then the full address. A route Main St with full address 5 Oak Ave
     * gives Main St,5 Oak Ave, while a route already inside the full address is left out. All
     * empty fields give an empty string.
     */
    private String createAddressString() {
        String checkAddress = "";
        String fullAddressText = faddress.getText().toString();
        if (!TextUtils.isEmpty(route.getText().toString()) && !fullAddressText.contains(route.getText().toString()))
            checkAddress += route.getText().toString() + ",";
        if (!TextUtils.isEmpty(premise.getText().toString()) && !fullAddressText.contains(premise.getText().toString()))
            checkAddress += premise.getText().toString() + ",";
        if (!TextUtils.isEmpty(establishment.getText().toString()) && !fullAddressText.contains(establishment.getText().toString()))
            checkAddress += establishment.getText().toString() + ",";
        if (!TextUtils.isEmpty(faddress.getText().toString()))
            checkAddress += fullAddressText;

        return checkAddress;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a pin returned with OK under this request code; each coordinate defaults to
        // 0 when its extra is missing.
        if (requestCode == REQUEST_CODE_GET_LOCATION && resultCode == RESULT_OK) {
            // Get pinned location
            IcabzLocation location = new IcabzLocation();
            location.setLatitude(data.getDoubleExtra("pinLatitude", 0));
            location.setLongitude(data.getDoubleExtra("pinLongitude", 0));
            (new GetAddressAsyncTask(location)).execute();
        }
    }

    /**
     * Reverse-geocodes one pinned location off the UI thread and writes the result into the
     * full-address field and the shared coordinates.
     */
    class GetAddressAsyncTask extends AsyncTask<Void, Void, FullAddress> {

        /**
         * A separate dialog from the activity's field of the same name, created when the task is
         * built.
         */
        ProgressDialog gettingAddressDialog = new ProgressDialog(ChangeAddressActivity.this);

        IcabzLocation location;

        GetAddressAsyncTask(IcabzLocation location) {
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            gettingAddressDialog.setTitle(getString(R.string.pick_up_address));
            gettingAddressDialog.setMessage(getString(R.string.getting_address_for_location));
            gettingAddressDialog.show();
        }

        @Override
        protected FullAddress doInBackground(Void... params) {
            return ReverseGeoLocation.getFullReverseAddressFromLocation(location.getLatitude(), location.getLongitude());
        }

        @Override
        protected void onPostExecute(FullAddress result) {
            if (gettingAddressDialog != null) {
                gettingAddressDialog.dismiss();
            }

            // An empty address resets both coordinates to 0 and leaves the form as it was.
            if (TextUtils.isEmpty(result.getAddress())) {
                lat = lon = 0;
                Toast.makeText(ChangeAddressActivity.this,
                        getString(R.string.address_not_found_try_again), Toast.LENGTH_LONG).show();
            } else {
                // Set only when an address came back; the pinned coordinates become lat and lon.
                address = result.getFullAddressString();
                faddress.setText(address);
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
        }

    }
}
