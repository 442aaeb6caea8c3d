package com.raltafen.tenacioussales.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.raltafen.tenacioussales.GPSTracker;
import com.raltafen.tenacioussales.GlobalApplicationClass;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Helpers shared by every screen: toasts, connection and position checks, dates and device ids.
 */
public class CommonFunctions {

	/**
	 * The last known position, 0.0/0.0 until getGPS has found one. Callers treat exactly 0.0, 0.0
	 * as "no position".
	 */
	public static double start_lat = 0.0;
	public static double start_lng = 0.0;

	/**
	 * Server dates come as "yyyy-MM-dd HH:mm:ss"; they are shown the way the reminder picker writes
	 * its button text (day-month name-year and 24 h time).
	 */
	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DISPLAY_FORMAT = "dd-MMM-yyyy HH:mm:ss";

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	public static void toastShort(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void toastLong(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * Some callers toast from a background thread (e.g. AbstractGetNameTask.onAuthError), so the toast
	 * is then handed to the main thread.
	 */
	private static void showToast(final Context context, final String message, final int duration) {
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast.makeText(context, message, duration).show();
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, message, duration).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isConnectedToInternet(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				return info != null && info.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Stores the current position in start_lat/start_lng when one is known; otherwise they keep
	 * their previous values.
	 */
	public static void getGPS(Context context) {
		try {
			GPSTracker gps = new GPSTracker(context);
			if (gps.canGetLocation()) {
				start_lat = gps.getLatitude();
				start_lng = gps.getLongitude();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes the Dashboard that stored itself in GlobalApplicationClass.dashboardContext before
	 * opening the calling screen.
	 */
	public static void distroyDashboardActivity() {
		try {
			if (GlobalApplicationClass.dashboardContext instanceof Activity) {
				((Activity) GlobalApplicationClass.dashboardContext).finish();
			}
			GlobalApplicationClass.dashboardContext = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isEmailValid(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" to "dd-MMM-yyyy HH:mm:ss". Text that does not parse is returned as it is.
	 */
	public static String DateConversion(String date) {
		return convert(date, SERVER_FORMAT);
	}

	/**
	 * "dd/MM/yy HH:mm[:ss]" (as AllLeadsAdapter rebuilds it) to "dd-MMM-yyyy HH:mm:ss". Text that
	 * does not parse is returned as it is.
	 */
	public static String DateConversion2(String date) {
		return convert(date, "dd/MM/yy HH:mm");
	}

	private static String convert(String date, String inFormat) {
		try {
			Date parsed = new SimpleDateFormat(inFormat).parse(date.trim());
			return new SimpleDateFormat(DISPLAY_FORMAT).format(parsed);
		} catch (Exception e) {
			e.printStackTrace();
			return date;
		}
	}

	/**
	 * The last non-loopback IPv4 address of the device, or "" when there is none.
	 */
	public static String getIpAddress() {
		String ipaddrs = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						ipaddrs = inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipaddrs;
	}

	public static String getDeviceId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
