/*
 * Tests the app wall data. AppWallFetchTask hands the raw /appwall body to its callback.
 * AppWallParser turns it into campaigns, leaving out installed packages and saving the wall's
 * settings to storage and the "PREFERENCE" preferences. The quiz and URL parsers are checked on
 * inline JSON.
 */
package com.elrorio.adsdk.appwall.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.brarerio.game.dendy.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private String wall;

	@Rule
	public final ExternalResource server = TestSupport.server();

	@Before
	public void setUp() throws Exception {
		// Expectations are read from the served copy, so they follow whatever the sample data
		// holds.
		wall = new String(Files.readAllBytes(new File(TestSupport.dataDir, "appwall").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void fetchHandsTheAppWallToTheCallback() throws Exception {
		assertEquals(wall, fetch());
		assertTrue(TestSupport.requests().contains("/appwall?incent=true&type=app"));
		TestSupport.serve("appwall", null);
		// With the file gone, the callback still gets a value: the empty string.
		assertEquals("", fetch());
	}

	@Test
	public void campaignsLeaveOutInstalledAppsAndKeepTheWallSettings() throws Exception {
		AppWallStorage storage = AppWallSettings.getInstance().getStorage();
		SharedPreferences prefs = ctx.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		storage.setCampaigns(AppWallParser.parseCampaigns(wall, ctx));
		// Nothing installed yet: all three campaigns in their served order, and no install
		// preference.
		assertEquals(Arrays.asList("Star Pilot", "Tank Battle", "Brick Breaker"), titles(storage.getCampaigns()));
		assertNull(prefs.getString("install", null));

		PackageInfo bricks = new PackageInfo();
		bricks.packageName = "com.example.bricks";
		shadowOf(ctx.getPackageManager()).installPackage(bricks);
		// Turning incent off and replacing the "Free games" text shows where each stored setting
		// comes from after the next parse.
		String changed = wall.replace("\"incent\": true", "\"incent\": false").replace("Free games", "Quiz");
		// Brick Breaker is left out now that its package is installed.
		assertEquals(Arrays.asList("Tank Battle", "Star Pilot"), titles(AppWallParser.parseCampaigns(changed, ctx)));
		assertEquals("allow", prefs.getString("install", null));
		assertFalse(storage.getIncent());
		assertFalse(prefs.getBoolean("incent", true));
		assertEquals("Quiz", storage.getUserId());
		assertEquals(changed, prefs.getString("json", null));
	}

	@Test
	public void quizScreensAndAppWallUrlAreParsed() {
		List<QuizScreen> screens = AppWallParser.parseScreens("{\"delay\": \"2\", \"screens\": ["
				+ "{\"title\": \"Age\", \"quiz\": {\"key\": \"select\", \"select_items\": [\"18\", \"30\"]}},"
				+ "{\"title\": \"Name\", \"quiz\": {\"key\": \"name\"}}]}");
		assertEquals(Arrays.asList("18", "30"), screens.get(0).getSelectItems());
		// A quiz without select_items yields null rather than an empty list.
		assertNull(screens.get(1).getSelectItems());
		assertEquals("http://ads.example:1628/appwall_ad",
				AppWallParser.parseAppWallUrl("{\"appwall\": \"http://ads.example:1628/appwall_ad\"}"));
		// Text that is not JSON gives the empty string, not an exception.
		assertEquals("", AppWallParser.parseAppWallUrl("not json"));
	}

	/**
	 * The one-element array lets the callback lambda hand back the first string it receives;
	 * waitUntil idles the main looper until it arrives.
	 */
	private String fetch() throws Exception {
		String[] got = new String[1];
		new AppWallFetchTask(data -> got[0] = data[0]).execute();
		TestSupport.waitUntil(() -> got[0] != null);
		return got[0];
	}

	private static List<String> titles(List<Campaign> campaigns) {
		return campaigns.stream().map(Campaign::getTitle).collect(Collectors.toList());
	}
}
