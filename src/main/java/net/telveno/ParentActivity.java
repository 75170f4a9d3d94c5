/*
 * Base activity for the app's screens that starts and stops GeoService and shows a settings menu
 * dialog. runGeoService checks the running-services list first, so it only calls startService when
 * GeoService isn't already listed, while stopGeoService stops it without any check.
 * onSettingsButtonClick builds a list dialog from the array_settings resource. When the activity
 * is a TaxiHere whose mIsTaxiOnWay flag is set, it appends a send-track entry. Each tapped
 * position maps to a Settings mode, the booking list, the terms screen, or a contact pick for
 * sending an SMS.
 */
package net.telveno;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telveno.base.GeoService;
import net.telveno.views.BaseMapActivity;
import net.telveno.views.BookingListActivity;
import net.telveno.views.Settings;
import net.telveno.views.TaxiHere;
import net.telveno.views.TermsActivity;

/**
 * Parent activity with geo service control and the settings menu.
 */
public class ParentActivity extends BaseMapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Skips startService when GeoService already appears among running services, so repeated calls
     * from lifecycle hooks don't send extra start commands.
     */
    public void runGeoService() {
        if (!isMyServiceRunning()) {
            startService(new Intent(this, GeoService.class));
        }
    }

    /**
     * No running check is needed here, because stopping a service that isn't running has no
     * effect.
     */
    public void stopGeoService() {
        stopService(new Intent(this, GeoService.class));
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name, and Integer.MAX_VALUE asks for the whole list
        // rather than a capped number of entries.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (GeoService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    protected void onSettingsButtonClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings);
        CharSequence[] items = getResources()
                .getStringArray(R.array.array_settings);

        // Sending track button will be shown only for TaxiHere
        if (this instanceof TaxiHere) {
            // Copies into a mutable list because the resource array has a fixed length, then
            // converts back to an array for setItems.
            if (((TaxiHere) this).mIsTaxiOnWay) {
                List<CharSequence> listItems = new ArrayList<CharSequence>(
                        Arrays.asList(items));
                listItems.add(getString(R.string.send_track_btn));
                items = listItems.toArray(new CharSequence[listItems.size()]);
            }
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                // Positions depend on the order of entries in array_settings, so reordering that
                // resource changes which screen each tap opens.
                switch (which) {
                    case 0:
                        intent = new Intent(ParentActivity.this, Settings.class);
                        intent.putExtra(Settings.MODE, Settings.MODE_PHONE_DETAILS);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(ParentActivity.this, Settings.class);
                        intent.putExtra(Settings.MODE, Settings.MODE_PREFERENCES);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(ParentActivity.this, Settings.class);
                        intent.putExtra(Settings.MODE, Settings.MODE_HOME_ADDRESS);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(ParentActivity.this, Settings.class);
                        intent.putExtra(Settings.MODE, Settings.MODE_DROP_OFF_LOCATIONS);
                        startActivity(intent);
                        break;
                    // Opens the booking list without a mode extra, unlike the Settings cases
                    // above.
                    case 4:
                        intent = new Intent(ParentActivity.this, BookingListActivity.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(ParentActivity.this, TermsActivity.class);
                        startActivity(intent);
                        break;
                    case 6:
                        TelephonyManager telMgr =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // The contact pick for SMS starts only with a ready SIM; otherwise a toast
                        // is shown and nothing is started.
                        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("vnd.android.cursor.dir/contact");
                            // TaxiHere's onActivityResult takes this pick by its request code.
                            startActivityForResult(intent, TaxiHere.SEND_SMS_RESULT);
                        } else {
                            Toast.makeText(ParentActivity.this, "Sim card does not available", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        // A new dialog is created and shown on each call, and nothing keeps a reference to it.
        AlertDialog settingsDialog = builder.create();
        settingsDialog.show();
    }
}
