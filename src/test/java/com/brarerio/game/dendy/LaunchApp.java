package com.brarerio.game.dendy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start with Robolectric as its host: the ad server stand-in serves, NesApplication and
 * StartupActivity start, then each screen the app asks for, as Android would start it. Prints
 * each screen's class and the texts it shows. Not part of the test run (its name ends in no
 * "Test"); run it with: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Rule
	public final ExternalResource server = TestSupport.server();

	@Test
	public void launch() throws Exception {
		Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		print(activity);
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
			Class<?> screen = Class.forName(next.getComponent().getClassName());
			activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
			// Let the screen's background loading finish before reading it.
			Thread.sleep(1000);
			TestSupport.waitUntil(() -> true);
			print(activity);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
