/*
 * Checks start-up. The application object must be NesApplication, log "init" under the AdSDK tag,
 * and leave a non-empty adsdk/ormma.js in its files directory. The first StartupActivity launch
 * hands off to ChooseInstallTypeActivity with the action and three text extras, finishes itself,
 * and sends one download event to /analytics. A second launch must not send another.
 */
package com.brarerio.game.dendy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.elrorio.adsdk.adpath.ChooseInstallTypeActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Rule
	public final ExternalResource server = TestSupport.server();

	@Test
	public void applicationTurnsOnSdkLoggingAndStorage() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(ctx instanceof NesApplication);
		// ShadowLog keeps the Log calls made during application start, so the check works after
		// the fact.
		assertTrue(ShadowLog.getLogsForTag("AdSDK").stream().anyMatch(l -> l.msg.equals("init")));
		assertTrue(new File(ctx.getFilesDir(), "adsdk/ormma.js").length() > 0);
	}

	@Test
	public void firstStartSendsDownloadOnceAndOpensTheWall() throws Exception {
		StartupActivity first = Robolectric.setupActivity(StartupActivity.class);
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(ChooseInstallTypeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("com.brarerio.game.dendy.MainActivity", next.getStringExtra("APPWALL_ACTION"));
		assertEquals("Text one", next.getStringExtra("PARAMETER_ONE"));
		assertEquals("Text two", next.getStringExtra("PARAMETER_TWO"));
		assertEquals("Text three", next.getStringExtra("PARAMETER_THREE"));
		assertTrue(first.isFinishing());
		TestSupport.waitUntil(() -> downloads() == 1);
		assertTrue(TestSupport.requests().stream().anyMatch(r -> r.contains("event=d") && r.contains("app=dendy")));

		// The sleep plus one looper pass give a second download request time to reach the log
		// before the count is checked again.
		Robolectric.setupActivity(StartupActivity.class);
		Thread.sleep(500);
		TestSupport.waitUntil(() -> true);
		assertEquals(1, downloads());
	}

	private static long downloads() throws Exception {
		// Counts /analytics requests whose query holds event=d as a whole parameter:
		// "/analytics?app=dendy&event=d" counts, "/analytics?event=dl" does not.
		return TestSupport.requests().stream().filter(r -> r.matches("/analytics\\?(.*&)?event=d(&.*)?")).count();
	}
}
