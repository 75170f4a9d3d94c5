/*
 * Implements ServiceConnection with empty callbacks, so a binding made with it ignores both
 * connecting and disconnecting.
 */
package net.telveno.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class GeoServiceConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
}
