/*
 * Builds a date-and-time dialog in code, without a layout file. set24HourFormat and setDate must
 * be called before showDialog, because showDialog reads both fields when it builds the pickers.
 * The Set button reads both pickers into a new Calendar with seconds and milliseconds zeroed,
 * dismisses the dialog and passes that moment to onSet. onSet splits it into names and 12- and
 * 24-hour fields for the listener. The Cancel button and the back key both end in
 * listener.onCancel.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date picker and a time picker. "Set" hands the chosen moment to the listener,
 * split into the fields the caller may need; "Cancel" only calls onCancel.
 */
public class CustomDateTimePicker {

	public interface ICustomDateTimeListener {
		/**
		 * monthNumber is 0-based (January = 0), hour24 is 0-23 and hour12 is 1-12; sec is always 0.
		 */
		public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
				String monthFullName, String monthShortName, int monthNumber, int date,
				String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min,
				int sec, String AM_PM);

		public void onCancel();
	}

	private final Activity activity;
	private final ICustomDateTimeListener listener;
	private boolean is24HourView = true;
	/**
	 * Now, unless setDate replaces it; its hour of day seeds the time picker whether or not the
	 * 12-hour view is shown.
	 */
	private Calendar calendar = Calendar.getInstance();

	public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void set24HourFormat(boolean is24HourFormat) {
		is24HourView = is24HourFormat;
	}

	/**
	 * The moment the pickers start from; null means now.
	 */
	public void setDate(Calendar date) {
		// Only the millisecond value is taken, so later changes to the caller's Calendar do not
		// move the pickers.
		calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTimeInMillis(date.getTimeInMillis());
		}
	}

	public void showDialog() {
		try {
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			final DatePicker datePicker = new DatePicker(activity);
			// With no change listener, the date is read only when Set is pressed.
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			final TimePicker timePicker = new TimePicker(activity);
			timePicker.setIs24HourView(is24HourView);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

			Button cancel = new Button(activity);
			cancel.setText("Cancel");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onCancel();
				}
			});
			Button set = new Button(activity);
			set.setText("Set");
			set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing focus makes a picker take a value still being typed into one of its
					// fields before the getters read it.
					datePicker.clearFocus();
					timePicker.clearFocus();
					Calendar selected = Calendar.getInstance();
					// set leaves the current millisecond in place, so the next line zeroes it; two
					// picks of the same minute then give equal times.
					selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
							timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
					selected.set(Calendar.MILLISECOND, 0);
					// The listener receives a dialog that is already dismissed, so it does not
					// need to close it.
					dialog.dismiss();
					onSet(dialog, selected);
				}
			});

			LinearLayout buttons = new LinearLayout(activity);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Zero width with weight 1 splits the row evenly between the two buttons; Set gets its
			// own copy of these params.
			LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			buttons.addView(cancel, half);
			buttons.addView(set, new LinearLayout.LayoutParams(half));

			LinearLayout content = new LinearLayout(activity);
			content.setOrientation(LinearLayout.VERTICAL);
			content.addView(datePicker);
			content.addView(timePicker);
			content.addView(buttons);
			// The ScrollView keeps the buttons reachable when both pickers do not fit on the
			// screen.
			ScrollView scroll = new ScrollView(activity);
			scroll.addView(content);

			dialog.setContentView(scroll);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					listener.onCancel();
				}
			});
			dialog.show();
		} catch (Exception e) {
			// A failure while building or showing the dialog is only printed, and neither listener
			// method is called.
			e.printStackTrace();
		}
	}

	private void onSet(Dialog dialog, Calendar selected) {
		Date date = selected.getTime();
		int hour24 = selected.get(Calendar.HOUR_OF_DAY);
		// Calendar.HOUR is 0 at midnight and at noon, and that 0 is shown as 12: 00:15 gives
		// hour24 0, hour12 12 and AM, while 12:30 gives 12, 12 and PM.
		int hour12 = selected.get(Calendar.HOUR) == 0 ? 12 : selected.get(Calendar.HOUR);
		// The month and weekday names follow the default locale; in English, a March date gives
		// "March", "Mar" and monthNumber 2.
		listener.onSet(dialog, selected, date, selected.get(Calendar.YEAR),
				new SimpleDateFormat("MMMM").format(date), new SimpleDateFormat("MMM").format(date),
				selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
				new SimpleDateFormat("EEEE").format(date), new SimpleDateFormat("EEE").format(date),
				hour24, hour12, selected.get(Calendar.MINUTE), 0,
				selected.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
	}
}
