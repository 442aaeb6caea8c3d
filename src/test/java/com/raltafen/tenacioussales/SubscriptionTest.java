/*
 * Drives the Subscription screen for a seeded user whose trial is over, stored as logged in with
 * admin id 1. The open helper builds the screen, adding istrialover only when asked. Notices are
 * read from the latest dialog's txt_message, and alert messages through the AlertDialog shadow.
 * Purchases go through IabHelper's test hook. Without it the buy attempt reports no purchase; with
 * it a payment is recorded in Store, preferences take the payment's expiry, and a receipt mail
 * arrives later.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raltafen.tenacioussales.InApp.IabHelper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** The subscription jobs: the trial, expiry and days-left notices, logout, the FAQ, and buying through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest
{
	private AppPreferences prefs;
	private int lena;

	@Before
	public void setUp()
	{
		TestSupport.setUp();
		Store.reset();
		lena = Store.userId("lena.fischer@example.com");
		prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		prefs.setUserId("" + lena);
		prefs.setAdminId("1");
	}

	private ActivityController<Subscription> open(boolean trialOver)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Subscription.class);
		// The extra is added only when true, so otherwise it is absent rather than false.
		if (trialOver)
			i.putExtra("istrialover", true);
		ActivityController<Subscription> c = Robolectric.buildActivity(Subscription.class, i).setup();
		TestSupport.settle();
		return c;
	}

	private static String notice()
	{
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString();
	}

	private static String alertText()
	{
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static void click(Activity a, int label)
	{
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
		// This clicks the first view showing the label and throws if there is none.
		found.get(0).performClick();
		TestSupport.settle();
	}

	private static void press(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		TestSupport.settle();
	}

	private static String nextScreen()
	{
		return TestSupport.nextStarted().getComponent().getShortClassName();
	}

	@Test
	public void trialOverShowsNoticeAndNoBack()
	{
		Subscription s = open(true).get();
		assertEquals("30 Days limit is now over.Purchase to get benefits.", notice());
		// The back button is made INVISIBLE, not GONE, so it keeps its space in the header.
		assertEquals(View.INVISIBLE, s.findViewById(R.id.btn_header_back).getVisibility());
	}

	@Test
	public void subscriberSeesDaysLeftByServerDateOrExpiredNotice()
	{
		Store.addPayment(lena, 40);
		prefs.setIsSubscribed(true);
		// The screen counts days from this stored expiry, so a 40-day payment shows "40 days".
		prefs.setExpiryDateOfSubscription(Store.payments().get(0).get("expiry"));
		open(false);
		assertEquals("40 days", notice());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_show).performClick();
		assertEquals(".Dashboard", nextScreen());

		// The expired flag is set while isSubscribed stays true, and reopening shows the expired
		// notice instead of days left.
		prefs.setIsSubscribedExpired(true);
		open(false);
		assertEquals("Your purchase is expired. Purchase again to get benefits.", notice());
	}

	@Test
	public void faqOpensFromSubscriptionAndQuestionsToggleAnswers() throws Exception
	{
		Subscription s = open(false).get();
		click(s, R.string.lbl_subscription_faq);
		Activity faq = TestSupport.open(TestSupport.nextStarted());
		assertTrue(faq instanceof SubscriptionFAQ);
		faq.findViewById(R.id.que3).performClick();
		assertEquals(View.VISIBLE, faq.findViewById(R.id.answ3).getVisibility());
		// Only the clicked question's answer is shown; a second click on it hides it again.
		assertEquals(View.GONE, faq.findViewById(R.id.answ1).getVisibility());
		faq.findViewById(R.id.que3).performClick();
		assertEquals(View.GONE, faq.findViewById(R.id.answ3).getVisibility());
	}

	@Test
	public void unpaidPurchaseAttemptSubscribesNobody()
	{
		Subscription s = open(true).get();
		click(s, R.string.lbl_buy_subscription);
		assertEquals("No Purchase Made", alertText());
		// A failed purchase leaves no payment and no subscribed flag, and the neutral button still
		// goes to the Dashboard.
		assertTrue(Store.payments().isEmpty());
		assertFalse(prefs.isSubscribed());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(".Dashboard", nextScreen());
	}

	@Test
	public void paidPurchaseRecordsPaymentMailsReceiptAndSubscribes() throws Exception
	{
		// The next purchase completes with this order id, which must show up in the payment and
		// the receipt.
		IabHelper.completeNextPurchaseForTest("GPA.0001");
		ActivityController<Subscription> c = open(true);
		click(c.get(), R.string.lbl_buy_subscription);
		assertEquals("You have been subscribed for One Year!", alertText());
		List<Map<String, String>> paid = Store.payments();
		assertEquals(1, paid.size());
		assertEquals("GPA.0001", paid.get(0).get("orderId"));
		assertEquals("" + lena, paid.get(0).get("userId"));
		assertTrue(prefs.isSubscribed());
		assertEquals(paid.get(0).get("expiry"), prefs.getExpiryDateOfSubscription());
		// The mail is sent off the test thread, so this polls up to 100 times 50 ms, which is 5
		// seconds.
		for (int i = 0; i < 100 && Store.mails().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals("lena.fischer@example.com", Store.mails().get(0).to);
		assertTrue(Store.mails().get(0).body.contains("GPA.0001"));

		// Back on the screen, checkUserStatus now reports the subscription: days left instead of the trial notice.
		c.pause().stop().restart().start().resume();
		TestSupport.settle();
		// The expected count is the days from today to one year ahead, which is 365 or 366 when a
		// 29 February falls in between.
		assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusYears(1)) + " days", notice());
	}
}
