/*
 * Shows a list of countries, one text row each, from a list of string maps. The constructor stores
 * the list and fetches a LayoutInflater. getView then reads each map's "country_name" entry into
 * R.id.country_name of an R.layout.countrylist_item row.
 */
package com.raltafen.tenacioussales.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltafen.tenacioussales.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> countrylistitem;
	Context context;
	HashMap<String, String> countrymap;
	/**
	 * Static, so each new adapter replaces the inflater that every instance shares.
	 */
	private static LayoutInflater inflater = null;

	public CountryAdapter(Context context,
			ArrayList<HashMap<String, String>> countrylist) {
		this.context = context;
		countrylistitem = countrylist;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return countrylistitem.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the country map at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not read.
		View v = inflater.inflate(R.layout.countrylist_item, null);
		Viewholder mHolder = new Viewholder();
		mHolder.textview = (TextView) v.findViewById(R.id.country_name);
		v.setTag(mHolder);
		// Overwritten on each getView call, so it holds only the most recently bound row.
		countrymap = countrylistitem.get(position);
		mHolder.textview.setText(countrymap.get("country_name"));
		return v;
	}

	public class Viewholder {
		private TextView textview;
		
	}

}
