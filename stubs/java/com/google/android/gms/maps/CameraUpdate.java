// Stand-in for the Google Maps Android API's CameraUpdate: the point the camera is to centre on.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
