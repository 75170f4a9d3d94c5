/*
 * Base activity that broadcasts a connectivity-change action when created, then shows a short
 * toast for each NETWORK_INTENT broadcast it receives while resumed.
 */
package net.telveno.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {
	public static final String NETWORK_INTENT = "network_intent";
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(BaseActivity.this, "No connection to the Internet", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onResume() {
		// The receiver is registered here and removed in onPause, so toasts appear only while the
		// activity is in the foreground; the pairing matters because unregistering a receiver that
		// is not registered throws.
		registerReceiver(receiver, new IntentFilter(NETWORK_INTENT));
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    unregisterReceiver(receiver);
	    super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent("icabz.CONNECTIVITY_CHANGE");
		sendBroadcast(intent);
	}
}
