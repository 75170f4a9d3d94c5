package net.telveno;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import net.telveno.views.TaxiHere;

/*
 * This is a main activity of the program
 */
public class MainActivity extends ParentActivity {

    private static final String TAG = "MainActivity";
    Intent intent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Runs before the layout is set; the later calls from onStart are harmless because
        // runGeoService skips a service that is already running.
        runGeoService();

        // Setup View
        setContentView(R.layout.activity_main);

        findViewById(R.id.another_taxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Make sure the service runs before TaxiHere opens.
                runGeoService();
                intent = new Intent(MainActivity.this, TaxiHere.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettingsButtonClick();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        intent = null;
        runGeoService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopped when this screen stops, unless it opened TaxiHere (intent is set), which needs
        // the service and stops it itself; onStart starts it again on return.
        if (intent == null) {
            stopGeoService();
        }
    }

}
