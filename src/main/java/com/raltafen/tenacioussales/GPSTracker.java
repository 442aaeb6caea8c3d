package com.raltafen.tenacioussales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known position of the GPS or network provider when it is created.
 */
public class GPSTracker {

	private final Context mContext;
	private Location location = null;

	public GPSTracker(Context context) {
		this.mContext = context;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) {
				try {
					if (location == null && locationManager.isProviderEnabled(provider)) {
						location = locationManager.getLastKnownLocation(provider);
					}
				} catch (Exception e) {
					// A missing location permission or provider leaves this provider out.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when an enabled provider knows a position.
	 */
	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}

	/**
	 * Offers to open the location settings. The context must be an Activity.
	 */
	public void showSettingsAlert() {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			alertDialog.setTitle(mContext.getString(R.string.app_name));
			alertDialog.setMessage("Your location is not available. Do you want to open the location settings?");
			alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					mContext.startActivity(intent);
				}
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
