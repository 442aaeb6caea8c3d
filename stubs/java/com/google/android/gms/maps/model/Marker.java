// Stand-in for the Google Maps Android API's Marker: a marker added to the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String title;
	private final String snippet;

	public Marker(MarkerOptions options) {
		title = options.title;
		snippet = options.snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
