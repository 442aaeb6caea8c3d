package com.raltafen.tenacioussales;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in server and the app from its LAUNCHER activity, lets its delays pass as Android
 * would, follows the screens it starts and prints each screen's visible texts.
 * Run: mvn -q test -Dtest=StartApp [-Demail=... -Dpassword=...] (the e-mail and password log in on the login screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void run() throws Exception
	{
		TestSupport.setUp();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(screen);
		for (int step = 0; step < 8; step++)
		{
			TestSupport.advance(6);
			Intent next = TestSupport.nextStarted();
			if (next == null)
				break;
			screen = TestSupport.open(next);
			print(screen);
			String email = System.getProperty("email");
			if (screen instanceof LoginUser && email != null)
			{
				((TextView) screen.findViewById(R.id.idUserName)).setText(email);
				((TextView) screen.findViewById(R.id.idPassword)).setText(System.getProperty("password", ""));
				screen.findViewById(R.id.btn_login).performClick();
				System.setProperty("email", "");
			}
		}
	}

	private static void print(Activity screen)
	{
		StringBuilder texts = new StringBuilder("=== " + screen.getClass().getSimpleName() + " ===\n");
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println(texts);
	}

	private static void collect(View view, StringBuilder texts)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				texts.append("  ").append(shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
