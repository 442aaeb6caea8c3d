package com.raltafen.tenacioussales;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The month grid of CalendarView: whole weeks from Sunday to Saturday, with each day of the month
 * showing its number and, when it has leads, their count. Cells before the 1st and after the last
 * day stay blank.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * One "yyyy-MM-dd" per cell, in cell order, for the month shown last.
	 */
	public static List<String> dayString = new ArrayList<String>();

	private static final int HIGHLIGHT = Color.rgb(255, 224, 130);

	private Context mContext;
	/**
	 * The caller's calendar: CalendarView moves it to another month and then calls refreshDays.
	 */
	private GregorianCalendar month;
	/**
	 * Cells [firstDay, firstDay + daysInMonth) are the days of the month.
	 */
	private int firstDay, daysInMonth;
	/**
	 * Lead count by "yyyy-MM-dd".
	 */
	private HashMap<String, String> leadCounts = new HashMap<String, String>();
	private String selectedDate = "";
	private View selectedView;

	public CalendarAdapter(Context c, GregorianCalendar monthCalendar) {
		mContext = c;
		month = monthCalendar;
		month.set(Calendar.DAY_OF_MONTH, 1);
		refreshDays();
	}

	/**
	 * Rebuilds the cells for the month the calendar is set to.
	 */
	public void refreshDays() {
		List<String> days = new ArrayList<String>();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		firstDay = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int cells = (firstDay + daysInMonth + 6) / 7 * 7;
		day.add(Calendar.DATE, -firstDay);
		for (int i = 0; i < cells; i++) {
			days.add(df.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
		dayString = days;
	}

	/**
	 * Takes "yyyy-MM-dd--count" entries. An entry may come several times; the first one of a date
	 * counts.
	 */
	public void setItems(ArrayList<String> items) {
		leadCounts.clear();
		for (String item : items) {
			int sep = item.indexOf("--");
			if (sep > 0) {
				String date = item.substring(0, sep).trim();
				if (!leadCounts.containsKey(date)) {
					leadCounts.put(date, item.substring(sep + 2).trim());
				}
			}
		}
	}

	/**
	 * Highlights the tapped day and clears the previous one. Blank cells are not selected.
	 */
	public void setSelected(View view) {
		Object tag = view.getTag();
		if (!(tag instanceof Integer) || !isInMonth((Integer) tag)) {
			return;
		}
		if (selectedView != null && selectedView != view) {
			selectedView.setSelected(false);
			selectedView.setBackgroundColor(Color.TRANSPARENT);
		}
		selectedView = view;
		selectedDate = dayString.get((Integer) tag);
		view.setSelected(true);
		view.setBackgroundColor(HIGHLIGHT);
	}

	private boolean isInMonth(int position) {
		return position >= firstDay && position < firstDay + daysInMonth && position < dayString.size();
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
		}
		v.setTag(position);
		TextView dayView = (TextView) v.findViewById(R.id.date);
		TextView countView = (TextView) v.findViewById(R.id.tv_leads_count);
		String date = dayString.get(position);
		boolean inMonth = isInMonth(position);
		String count = inMonth ? leadCounts.get(date) : null;

		dayView.setText(inMonth ? String.valueOf(position - firstDay + 1) : "");
		countView.setText(count != null ? count : "");

		boolean selected = inMonth && date.equals(selectedDate);
		v.setSelected(selected);
		v.setBackgroundColor(selected ? HIGHLIGHT : Color.TRANSPARENT);
		if (selected) {
			selectedView = v;
		} else if (selectedView == v) {
			selectedView = null;
		}
		return v;
	}
}
