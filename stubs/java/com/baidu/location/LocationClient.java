// Stand-in for the Baidu location SDK's LocationClient (location device, not available here):
// start() reports once, on the main looper, the last position Android's LocationManager knows
// (GPS, else network provider), unless stop() comes first; nothing is reported when none is known.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable report = this::report;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		main.post(report);
	}

	public void stop() {
		main.removeCallbacks(report);
	}

	private void report() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location known = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (known == null) {
			known = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (known == null) {
			return;
		}
		// Android's coordinates pass through unconverted, whereas the Baidu SDK converts them to
		// the type set by setCoorType.
		BDLocation location = new BDLocation(known.getLatitude(), known.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
