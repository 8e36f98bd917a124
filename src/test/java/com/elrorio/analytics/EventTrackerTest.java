/*
 * Tests EventTracker from end to end. Events go out as /analytics requests to the test server;
 * when it is down they are kept in PersistentAnalyticsStore and later resent by
 * SendAnalyticsDataTask. Flurry and Kochava calls are read back from android.util.Log under their
 * tags. The ANDROID_ID secure setting is written before each test, so device_id and the odin hash
 * can be checked. hit() scans TestSupport.requests() for the /analytics request of one event and
 * decodes its query, and log() lists the messages under one tag.
 */
package com.elrorio.analytics;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.brarerio.game.dendy.TestSupport;
import com.elrorio.adserver.AdServer;
import com.elrorio.analytics.EventTracker.Event;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Written into Settings.Secure in setUp, so device_id and odin have known expected values.
	 */
	private static final String ANDROID_ID = "9774d56d682e549c";
	private EventTracker tracker;

	@Rule
	public final ExternalResource server = TestSupport.server();

	@Before
	public void setUp() throws Exception {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		tracker = EventTracker.getInstance(ctx);
	}

	@Test
	public void hitsReachTheServerOrWaitStoredUntilItAnswers() throws Exception {
		// The DOWNLOAD event goes out with the name "d", and the space in "7 b" must survive URL
		// encoding.
		tracker.sendEvent(Event.DOWNLOAD, params("aff", "7 b"));
		// The platform=ios value given here is expected to come out as android in the request.
		tracker.sendEvent("custom", params("Step", "2", "platform", "ios"));
		// Waits until both requests have arrived and the store holds no pending hits, meaning both
		// were sent and then removed.
		TestSupport.waitUntil(() -> hit("d") != null && hit("custom") != null && store().getHits().isEmpty());
		Map<String, String> d = hit("d"), c = hit("custom");
		assertEquals("7 b", d.get("aff"));
		assertEquals(ANDROID_ID, d.get("device_id"));
		assertEquals("medium", d.get("ad_type"));
		assertEquals("google", d.get("market"));
		assertEquals("2", c.get("Step"));
		assertEquals("android", c.get("platform"));

		// With the server stopped, the impression cannot go out: the tracker logs "hit not sent"
		// under Analytics and keeps the hit in the store with event "i".
		TestSupport.stop();
		tracker.sendEvent(Event.IMPRESSION, null);
		TestSupport.waitUntil(() -> log("Analytics").stream().anyMatch(m -> m.startsWith("hit not sent")));
		assertEquals("i", store().getHits().values().iterator().next().get("event"));
		// Restarts on the same proxy port and data directory, so the resent request lands where
		// hit() reads requests.
		HttpServer again = AdServer.start(TestSupport.dataDir, Integer.getInteger("http.proxyPort"));
		try {
			// Runs the resend task on this thread; finally stops the server even if the task
			// throws.
			new SendAnalyticsDataTask(ctx).run();
		} finally {
			again.stop(0);
		}
		assertTrue(store().getHits().isEmpty());
		assertEquals(ANDROID_ID, hit("i").get("device_id"));
		// The expected odin is the SHA-1 of the id's ISO-8859-1 bytes as 40 lowercase hex digits.
		// BigInteger(1, ...) reads the digest as positive, and %040x keeps leading zeros.
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(ANDROID_ID.getBytes("ISO-8859-1"));
		assertEquals(String.format("%040x", new BigInteger(1, sha)), hit("i").get("odin"));
	}

	@Test
	public void flurryWaitsForTheSessionAndKochavaGetsTheClickToken() throws Exception {
		// No activity has started yet, so there is no Flurry session and a timed event throws
		// IllegalStateException.
		try {
			tracker.startTimedEvent("level", null);
			fail("no session");
		} catch (IllegalStateException expected) {
		}
		tracker.sendEvent(Event.CLICK, params("Click", "ok", "placement", "top"));
		tracker.sendEvent("custom", params("Step", "2"));
		// Events sent before the session are held back, so nothing is logged yet.
		assertTrue(log("FlurryAgent").isEmpty());
		// Starting an activity logs the session start with the key, then the two held events:
		// custom first, then CLICK.
		tracker.activityStart(Robolectric.buildActivity(Activity.class).get());
		List<String> flurry = log("FlurryAgent");
		assertEquals(3, flurry.size());
		assertEquals("onStartSession dendy-flurry-key", flurry.get(0));
		assertTrue(flurry.get(1).startsWith("logEvent custom {"));
		assertTrue(flurry.get(2).startsWith("logEvent CLICK {") && flurry.get(2).contains("event=cl"));
		// Cuts out the device_params value, up to the next comma or brace of the map's text. With
		// split limit -1 an empty value still counts, so each &-pair must have exactly one '='.
		String deviceParams = flurry.get(2).replaceAll(".*device_params=([^,}]*).*", "$1");
		for (String pair : deviceParams.split("&"))
			assertEquals(pair, 2, pair.split("=", -1).length);
		assertTrue(deviceParams, deviceParams.contains("platform=android"));
		// Kochava gets CLICK as event "regular_" plus the click value and the upper-cased
		// placement, and custom parameters as name and value.
		assertTrue(log("kochava").contains("event event regular_OK_TOP"));
		assertTrue(log("kochava").contains("event Step 2"));

		tracker.startTimedEvent("level", null);
		assertEquals("logEvent level {} timed=true", log("FlurryAgent").get(3));
		// Nine parameters are accepted, but a tenth makes sendEvent throw IllegalStateException.
		Map<String, String> many = params("1", "", "2", "", "3", "", "4", "", "5", "", "6", "", "7", "", "8", "", "9", "");
		tracker.sendEvent("custom", many);
		many.put("10", "");
		try {
			tracker.sendEvent("custom", many);
			fail("more than ten parameters");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void downloadGoesOutOnceWithTheInstallReferrer() throws Exception {
		assertNull(InstallReferrerReceiver.getReferrer(ctx));
		new InstallReferrerReceiver().onReceive(ctx,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=wall"));
		tracker.activityStart(Robolectric.buildActivity(Activity.class).get());
		// The second call must not log another DOWNLOAD.
		tracker.sendDownloadIfNeeded("aff1", "pub1", "app1");
		tracker.sendDownloadIfNeeded("aff1", "pub1", "app1");
		List<String> downloads = log("FlurryAgent").stream().filter(m -> m.startsWith("logEvent DOWNLOAD"))
				.collect(Collectors.toList());
		assertEquals(1, downloads.size());
		for (String part : new String[] { "referrer=utm_source=wall", "aff=aff1", "pub=pub1", "app=app1" })
			assertTrue(downloads.get(0), downloads.get(0).contains(part));
		assertEquals(3, ValuesUtils.getCallCount("dwnld", ctx));
		assertEquals(1, ValuesUtils.getCallCount("other", ctx));
	}

	private PersistentAnalyticsStore store() {
		return PersistentAnalyticsStore.get(ctx);
	}

	/**
	 * Fills a mutable HashMap from alternating keys and values, so a test can later add a key; an
	 * odd count would throw ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		return map;
	}

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** The /analytics request of that event, its query values decoded. */
	private static Map<String, String> hit(String event) throws Exception {
		for (String line : TestSupport.requests()) {
			if (!line.startsWith("/analytics?"))
				continue;
			Map<String, String> query = new HashMap<String, String>();
			// substring(11) drops the 11 characters of "/analytics?"; split("=", 2) keeps any '='
			// inside a value; values are URL-decoded, so "7+b" becomes "7 b".
			for (String kv : line.substring(11).split("&")) {
				String[] p = kv.split("=", 2);
				query.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
			}
			// The first matching request wins; null when there is none yet, which waitUntil polls
			// for.
			if (event.equals(query.get("event")))
				return query;
		}
		return null;
	}
}
