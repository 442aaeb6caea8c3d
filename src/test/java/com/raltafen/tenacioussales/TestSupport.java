package com.raltafen.tenacioussales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.android.Facebook;
import com.raltafen.tenacioussales.InApp.IabHelper;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helpers: the stand-in server, AsyncTasks run on the test thread, and following started screens. */
public final class TestSupport
{
	private static PausedExecutorService tasks;

	private TestSupport() {}

	/**
	 * Starts the stand-in backend (once per JVM), puts the app's and stand-ins' statics back as a new
	 * process has them, and routes every AsyncTask through a queue that settle() runs.
	 */
	public static void setUp()
	{
		standin.Server.start();
		CommonFunctions.start_lat = CommonFunctions.start_lng = 0;
		LoginUser.daycount = null;
		SplashActivity.regId = "";
		AddLead.dest_lat = AddLead.dest_lng = "";
		Facebook.posts.clear();
		IabHelper.completeNextPurchaseForTest(null);
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Runs queued AsyncTasks and main-looper work until nothing is left. */
	public static void settle()
	{
		Looper main = Looper.getMainLooper();
		for (int round = 0; round < 50; round++)
		{
			int ran = tasks.runAll();
			shadowOf(main).idle();
			if (ran == 0 && !tasks.hasQueuedTasks())
				return;
		}
	}

	/** Runs the main looper's due work, then the queued AsyncTasks' background work only; what they post waits. */
	public static void runBackground()
	{
		shadowOf(Looper.getMainLooper()).idle();
		tasks.runAll();
	}

	/** Lets the given seconds of device time pass, running what falls due, then settles. */
	public static void advance(int seconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	/** The Intent of the next screen started since the last call, or null. */
	public static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen an Intent names, as Android would, and settles its tasks. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException
	{
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}
}
