// Stand-in for the in-app billing helper IabHelper: no billing service; it answers unpaid, and only completeNextPurchaseForTest lets a purchase complete.
package com.raltafen.tenacioussales.InApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static String nextOrderId = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test hook: the next purchase flow (of any helper) completes with this order id instead of being cancelled. */
	public static void completeNextPurchaseForTest(String orderId) {
		nextOrderId = orderId;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
						new Inventory());
			}
		});
	}

	/** Without the test hook the user is taken to have cancelled: the listener gets a failure and no Purchase. */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		final String orderId = nextOrderId;
		nextOrderId = null;
		post(new Runnable() {
			public void run() {
				if (orderId == null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(orderId, sku));
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	/** The stand-in starts no billing screen, so no activity result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}

	/** Answers later on the main thread, as the billing service does, and not at all once disposed. */
	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed)
					answer.run();
			}
		});
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
