package com.brarerio.game.dendy;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.elrorio.adserver.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * Test help: the ad server stand-in on a copy of its sample data, with the proxy properties
 * pointing at it, and a fresh start for the app's process-wide singletons.
 */
public class TestSupport {

	/**
	 * Entries are "class#field". Boolean fields are reset to false and all others to null.
	 */
	private static final String[] SINGLETONS = {
		"com.elrorio.adsdk.mediation.AdsProvider#instance",
		"com.elrorio.adsdk.ads.util.Tracking#instance",
		"com.elrorio.adsdk.ads.util.DebugServicePermitter#instance",
		"com.elrorio.adsdk.ads.util.StorageUtils#prepared",
		"com.elrorio.adsdk.ads.util.ActivityWatcher#application",
		"com.elrorio.adsdk.ads.VideoAds#instance",
		"com.elrorio.adsdk.appwall.data.AppWallStorage#campaigns",
		"com.elrorio.analytics.EventTracker#trackerInstance",
		"com.elrorio.analytics.PersistentAnalyticsStore#instance",
		"com.elrorio.analytics.DeviceStat#deviceParams",
		"com.elrorio.analytics.DeviceStat#deviceID",
		"com.elrorio.analytics.EventTracker#advertisingID",
	};

	public static File dataDir;
	private static HttpServer server;

	/** Starts the server on a copy of stubs/ad-server/data and resets the singletons. */
	public static void start() throws Exception {
		// The reset comes before the server starts, so no singleton from an earlier test still
		// holds the old port or cached answers.
		resetSingletons();
		// Tests edit files through serve(), so they work on a temporary copy and the sample data
		// stays unchanged.
		dataDir = Files.createTempDirectory("ad-server").toFile();
		for (File f : new File("stubs/ad-server/data").listFiles())
			Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath());
		// Port 0 takes any free port. The proxy properties below route the app's HTTP traffic to
		// it.
		server = AdServer.start(dataDir, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	/** A rule that runs {@link #start()} before each test and {@link #stop()} after it. */
	public static ExternalResource server() {
		return new ExternalResource() {
			@Override
			protected void before() throws Throwable {
				start();
			}

			@Override
			protected void after() {
				stop();
			}
		};
	}

	/**
	 * Stops the server once the work the test queued has run while it still answers: the
	 * AsyncTasks, then the analytics uploads (they outlive the test otherwise).
	 */
	public static void stop() {
		try {
			// The AsyncTasks are drained before the analytics executor, because those tasks may
			// still queue uploads.
			drain(AsyncTask.SERIAL_EXECUTOR);
			Field uploads = Class.forName("com.elrorio.analytics.EventTracker").getDeclaredField("EXECUTOR");
			uploads.setAccessible(true);
			drain((Executor) uploads.get(null));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (server != null)
			server.stop(0);
		// Clearing the reference makes a second stop() a no-op.
		server = null;
	}

	private static void drain(Executor executor) throws Exception {
		// The marker task runs after everything queued before it only if the executor runs in
		// order. A wait longer than 10 s fails the test.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		executor.execute(last);
		last.get(10, TimeUnit.SECONDS);
	}

	/** Replaces (or with null, removes) a file the server answers with. */
	public static void serve(String name, String content) throws IOException {
		File file = new File(dataDir, name);
		// With null the file is deleted, so the server answers that name as missing.
		if (content == null)
			file.delete();
		else
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** The request lines the server has logged, path and query. */
	public static List<String> requests() throws IOException {
		File log = new File(dataDir, "requests.log");
		// The log exists only after the first request, so no requests give an empty list.
		return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
	}

	/** Runs the main looper and waits for background work until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The main looper is idled on every round so results posted back to the main thread
			// are delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// The condition is checked before the deadline, so it gets one final check after 10 s.
			// Then the wait fails.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			String[] parts = name.split("#");
			Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
			field.setAccessible(true);
			// A primitive boolean cannot take null, so it is reset to false.
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
		// The started collection is cleared in place rather than set to null.
		Field started = Class.forName("com.elrorio.adsdk.ads.util.ActivityWatcher").getDeclaredField("started");
		started.setAccessible(true);
		((Collection<?>) started.get(null)).clear();
	}
}
