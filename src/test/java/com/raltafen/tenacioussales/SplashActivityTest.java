/*
 * Checks which screen the splash starts after its delay for each session and account state. With
 * no session, or when push registration fails, it goes to login. A live account goes to the
 * dashboard and an expired trial to subscription. A deleted account goes to login with the user id
 * cleared, and a newer server version leads to the upgrade screen. nextScreenFor stores a user id
 * only when it is positive and checks that nothing starts before the delay ends.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Store;

/** The start job: the splash screen routes by the stored session and the backend's account check. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	private AppPreferences prefs;

	@Before
	public void setUp()
	{
		TestSupport.setUp();
		Store.reset();
		prefs = new AppPreferences(RuntimeEnvironment.getApplication());
	}

	private String nextScreenFor(int userId)
	{
		if (userId > 0)
			prefs.setUserId(String.valueOf(userId));
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.settle();
		// Nothing may start before the delay; advance(5) then lets it pass.
		assertEquals(null, TestSupport.nextStarted());
		TestSupport.advance(5);
		Intent next = TestSupport.nextStarted();
		return next.getComponent().getShortClassName();
	}

	@Test
	public void noSessionGoesToLogin()
	{
		assertEquals(".LoginUser", nextScreenFor(0));
	}

	@Test
	public void failingPushRegistrationStillLeavesTheSplash()
	{
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
		// without its package entry, the push client's manifest check throws
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(RuntimeEnvironment.getApplication().getPackageName());
		splash.setup();
		TestSupport.advance(5);
		assertEquals(".LoginUser", TestSupport.nextStarted().getComponent().getShortClassName());
	}

	@Test
	public void liveAccountGoesToDashboard()
	{
		assertEquals(".Dashboard", nextScreenFor(Store.userId("sam.carter@example.com")));
	}

	@Test
	public void trialOverGoesToSubscription()
	{
		assertEquals(".Subscription", nextScreenFor(Store.userId("lena.fischer@example.com")));
	}

	@Test
	public void deletedAccountGoesToLoginWithSessionCleared()
	{
		int userId = Store.userId("sam.carter@example.com");
		Store.markDeleted(userId);
		assertEquals(".LoginUser", nextScreenFor(userId));
		// The deleted account's session is cleared to an empty string, not null.
		assertEquals("", prefs.getUserId());
	}

	@Test
	public void newerServerVersionOpensUpgradeAndStorePage() throws Exception
	{
		// The splash still goes to login; it is opening LoginUser that starts AppVersionUpgrade.
		Store.setLatestVersion(2);
		assertEquals(".LoginUser", nextScreenFor(0));
		Activity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginUser.class));
		Intent next = TestSupport.nextStarted();
		assertEquals(".AppVersionUpgrade", next.getComponent().getShortClassName());
		Activity upgrade = TestSupport.open(next);
		upgrade.findViewById(R.id.btn_upgrade).performClick();
		// The upgrade button opens the market URI taken from the string resource.
		assertEquals(login.getString(R.string.market_tenacioussales), TestSupport.nextStarted().getDataString());
	}
}
