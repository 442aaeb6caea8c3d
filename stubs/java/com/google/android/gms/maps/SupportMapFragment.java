// Stand-in for the Google Maps Android API's SupportMapFragment: a support Fragment whose view lists its GoogleMap's markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rows = new LinearLayout(inflater.getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		map.showIn(rows);
		ScrollView view = new ScrollView(inflater.getContext());
		view.addView(rows);
		return view;
	}
}
