// Stand-in for the Google Maps Android API's GoogleMap: no renderer; it keeps the markers, camera target and info-window listener, and lists the markers as rows.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;
	private OnInfoWindowClickListener infoWindowClickListener;
	private LinearLayout rows;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		if (rows != null)
			addRow(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** Shows every marker as a row of rows, and each marker added later too. */
	void showIn(LinearLayout rows) {
		this.rows = rows;
		rows.removeAllViews();
		for (Marker marker : markers)
			addRow(marker);
	}

	/** A row shows the marker's title over its snippet; tapping it is a tap on the marker's info window. */
	private void addRow(final Marker marker) {
		TextView row = new TextView(rows.getContext());
		row.setText(marker.getTitle() + "\n" + marker.getSnippet());
		row.setPadding(16, 16, 16, 16);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		rows.addView(row);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
