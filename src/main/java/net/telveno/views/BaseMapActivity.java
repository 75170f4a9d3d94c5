/*
 * Same behavior as BaseActivity, but built on the support-library FragmentActivity: it broadcasts
 * the connectivity-change action on creation and shows a long toast for each NETWORK_INTENT
 * broadcast received while resumed.
 */
package net.telveno.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public abstract class BaseMapActivity extends FragmentActivity {
	public static final String NETWORK_INTENT = "network_intent";
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(BaseMapActivity.this, "No connection to the Internet", Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent("icabz.CONNECTIVITY_CHANGE");
		// This broadcast is sent on every creation, including recreation after a configuration
		// change, and before onResume registers the receiver.
		sendBroadcast(intent);
	}
	
	@Override
	protected void onResume() {
		registerReceiver(receiver, new IntentFilter(NETWORK_INTENT));
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    unregisterReceiver(receiver);
	    super.onPause();
	}
}
