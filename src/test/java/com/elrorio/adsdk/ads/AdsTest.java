/*
 * Tests interstitial and video ads against the server's /options and /interstitial answers. Each
 * Interstitial gets a listener that appends "loaded" or "failed" to heard. requests() picks logged
 * request lines by path, so each test checks both the callbacks and how many times each endpoint
 * was hit. Some tests replace the options file first to choose the selection type and ad list.
 * Video state is read back from StorageUtils under keys built from the parameters' unique key plus
 * the placement.
 */
package com.elrorio.adsdk.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brarerio.game.dendy.TestSupport;
import com.elrorio.adsdk.ads.util.AdParametersFactory;
import com.elrorio.adsdk.ads.util.StorageUtils;
import com.elrorio.adsdk.app.InterstitialActivity;
import com.elrorio.adsdk.model.AdParameters;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private Activity activity;
	private final List<String> heard = new ArrayList<>();

	@Rule
	public final ExternalResource server = TestSupport.server();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a new Interstitial for the "interstitial" placement on each call; all of them report
	 * into the same heard list.
	 */
	private Interstitial interstitial() {
		Interstitial i = new Interstitial(activity, AdParametersFactory.create(activity, "interstitial"));
		i.setListener(new Interstitial.InterstitialListener() {
			public void onAdLoaded(Interstitial inter) { heard.add("loaded"); }
			public void onAdLoadFailed(Interstitial inter) { heard.add("failed"); }
		});
		return i;
	}

	/**
	 * Matching path + "?" keeps only requests with a query for exactly this path, so "/options"
	 * does not also catch "/optionsX".
	 */
	private List<String> requests(String path) throws Exception {
		List<String> found = new ArrayList<>();
		for (String r : TestSupport.requests())
			if (r.startsWith(path + "?"))
				found.add(r);
		return found;
	}

	@Test
	public void interstitialPreloadsSelectedAdThenShowsIt() throws Exception {
		Interstitial i = interstitial();
		i.preloadAd();
		TestSupport.waitUntil(() -> !heard.isEmpty());
		// Shown after loading: no second /interstitial request follows, and house-1 is the key the
		// default options data select.
		i.showAd();
		assertEquals("[loaded]", heard.toString());
		assertEquals(InterstitialActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, requests("/options").size());
		List<String> ads = requests("/interstitial");
		assertEquals(1, ads.size());
		assertTrue(ads.get(0).contains("keys=house-1"));
	}

	@Test
	public void interstitialFailsWithoutOptionsAndWhenRefused() throws Exception {
		// No options file makes the first show fail. The options with an empty ad list then fail
		// the preload, and both attempts fetch options again.
		TestSupport.serve("options", null);
		Interstitial i = interstitial();
		i.showAd();
		TestSupport.waitUntil(() -> heard.size() == 1);
		TestSupport.serve("options", "{\"selection\": \"RR\", \"ads\": []}");
		i.preloadAd();
		TestSupport.waitUntil(() -> heard.size() == 2);
		assertEquals("[failed, failed]", heard.toString());
		assertEquals(2, requests("/options").size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aFailedAdPassesTheNextSelectionToTheFollowingAd() throws Exception {
		TestSupport.serve("options", "{\"selection\": \"SEQ\", \"ads\": [{\"name\": \"mmedia\", \"keys\": [\"m1\"]},"
				+ " {\"name\": \"house\", \"keys\": [\"house-1\"]}]}");
		Interstitial i = interstitial();
		// The first ad in the sequence fails without an /interstitial request; the second show
		// moves on to the house ad, which loads.
		i.showAd();
		TestSupport.waitUntil(() -> heard.size() == 1);
		i.showAd();
		TestSupport.waitUntil(() -> heard.size() == 2);
		assertEquals("[failed, loaded]", heard.toString());
		assertEquals(1, requests("/interstitial").size());

		TestSupport.serve("options", "{\"selection\": \"WATERFLOW\", \"ads\": [{\"name\": \"vdopia\", \"keys\": [\"v1\"]},"
				+ " {\"name\": \"adcolony\", \"keys\": [\"c1\"]}]}");
		AdParameters params = AdParametersFactory.create(activity, "video");
		// Storage key under which the waterfall records the ad that last failed for the video
		// placement.
		String failed = params.getUniqueKey("WaterflowAdapter.KEY_FAILED") + "video";
		VideoAds.get().onStart(params, activity);
		VideoAds.get().show();
		// The first show marks the first video ad failed; the next show marks the second one.
		TestSupport.waitUntil(() -> StorageUtils.get(failed, activity) != null);
		assertEquals("vdopia[v1]", StorageUtils.get(failed, activity).toString());
		VideoAds.get().show();
		assertEquals("adcolony[c1]", StorageUtils.get(failed, activity).toString());
	}

	@Test
	public void videoShowsSelectedAdOnceStarted() throws Exception {
		// Showing before onStart is rejected.
		assertThrows(IllegalStateException.class, () -> VideoAds.get().show());
		TestSupport.serve("options", "{\"selection\": \"RR\", \"ads\": [{\"name\": \"mobfox\", \"keys\": [\"v1\"]},"
				+ " {\"name\": \"mobfox\", \"keys\": [\"v2\"]}]}");
		AdParameters params = AdParametersFactory.create(activity, "video");
		String rotation = params.getUniqueKey("RRAdapter.KEY") + "video";
		VideoAds.get().onStart(params, activity);
		VideoAds.get().show();
		// The stored rotation names the first ad after one show and the second after the next,
		// while options are fetched only once.
		TestSupport.waitUntil(() -> StorageUtils.get(rotation, activity) != null);
		assertEquals("mobfox[v1]", StorageUtils.get(rotation, activity).toString());
		VideoAds.get().show();
		assertEquals("mobfox[v2]", StorageUtils.get(rotation, activity).toString());
		List<String> options = requests("/options");
		assertEquals(1, options.size());
		assertTrue(options.get(0).contains("placement=video"));
	}
}
