/*
 * Tests the app wall screen that StartupActivity opens. setUp captures that launch intent, with
 * its action and header texts, and each test builds ChooseInstallTypeActivity from it while the
 * server answers /appwall. One test checks the rows: installed apps are left out, the rest follow
 * payout order, and a tap opens the landing page and logs a conversion. The other checks that a
 * drop in rows after an install sends the user on to MainActivity once, and that later walls go on
 * at once.
 */
package com.elrorio.adsdk.adpath;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarerio.game.dendy.MainActivity;
import com.brarerio.game.dendy.StartupActivity;
import com.brarerio.game.dendy.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChooseInstallTypeActivityTest {

	private Intent wall;

	@Rule
	public final ExternalResource server = TestSupport.server();

	@Before
	public void setUp() throws Exception {
		wall = shadowOf(Robolectric.setupActivity(StartupActivity.class)).getNextStartedActivity();
	}

	@Test
	public void listsCampaignsByPayoutLeavesInstalledOutAndTracksTap() throws Exception {
		// Installed before the wall loads, so Tank Battle is missing from the rows checked below.
		install("com.example.tankbattle");
		// Every icon.png reference in the served wall now names missing.png, which the server has
		// no file for.
		TestSupport.serve("appwall", new String(Files.readAllBytes(new File(TestSupport.dataDir, "appwall").toPath()),
				StandardCharsets.UTF_8).replace("icon.png", "missing.png"));
		Activity a = Robolectric.buildActivity(ChooseInstallTypeActivity.class, wall).setup().get();
		// Three campaigns in the served data, less the installed one.
		TestSupport.waitUntil(() -> rows(a).size() == 2);
		// Two missing icons leave the client's connections free for the tap's request.
		TestSupport.waitUntil(() -> TestSupport.requests().stream().filter(r -> r.equals("/missing.png")).count() == 2);
		// Collected depth first: the three header texts from the intent, then each row's title and
		// description, with Star Pilot's row first.
		assertEquals(Arrays.asList("Text one", "Text two", "Text three", "Star Pilot",
				"Fly through the asteroid belt.", "Brick Breaker", "Break every brick."),
				texts(a.findViewById(android.R.id.content), new ArrayList<>()));

		rows(a).get(0).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://ads.example:1628/landing", view.getDataString());
		TestSupport.waitUntil(() -> TestSupport.requests().stream()
				.anyMatch(r -> r.matches("/analytics\\?(.*&)?event=adpath_conv(&.*)?") && r.contains("Star")));
	}

	@Test
	public void goesOnOnceAnInstallShrinksTheWallAndAtOnceAfterwards() throws Exception {
		ActivityController<ChooseInstallTypeActivity> c = Robolectric.buildActivity(ChooseInstallTypeActivity.class, wall).setup();
		// With nothing installed, all three campaigns show.
		TestSupport.waitUntil(() -> rows(c.get()).size() == 3);
		install("com.example.bricks");
		// Installing the bricks package leaves fewer rows; the pause and resume cycles follow, and
		// the activity must end up finishing.
		c.pause().resume().pause().resume();
		TestSupport.waitUntil(() -> c.get().isFinishing());
		// The fetch of the second resume comes back after the wall went on.
		CountDownLatch fetched = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in order, so once this countdown runs, every fetch queued
		// before it has finished. The next idle delivers its result.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		TestSupport.waitUntil(() -> fetched.getCount() == 0);
		TestSupport.waitUntil(() -> true);
		assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// A second null start shows the late fetch did not start MainActivity again.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// The install gate sees other apps on Android 11 and later only with this permission.
		assertTrue(Arrays.asList(c.get().getPackageManager().getPackageInfo(c.get().getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.QUERY_ALL_PACKAGES));

		// A fresh instance finishes during setup and goes straight to MainActivity, so the wall's
		// outcome outlives the first instance.
		Activity again = Robolectric.buildActivity(ChooseInstallTypeActivity.class, wall).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static List<View> rows(Activity a) {
		// Child 3 of the root layout is the scroll container, and its first child holds one view
		// per campaign row; a layout change breaks this path.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3);
		ViewGroup list = (ViewGroup) scroll.getChildAt(0);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
		return rows;
	}

	/**
	 * Pre-order walk that appends each TextView's text to out, in child order.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
