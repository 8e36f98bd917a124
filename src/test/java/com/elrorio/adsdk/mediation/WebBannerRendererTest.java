/*
 * Robolectric tests that drive WebBannerRenderer through a served ad. load() serves the given HTML
 * under the name "ad" and builds a renderer for a house ad with banner parameters, whose listener
 * records each callback as a string in events. It then starts loading and waits for the first
 * event. The tests check the HTML handed to the WebView, its layout algorithm, the ready script
 * and the request query. They also check that a followed link reports a click and opens
 * InAppBrowserActivity with the ad and URL.
 */
package com.elrorio.adsdk.mediation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarerio.game.dendy.TestSupport;
import com.elrorio.adsdk.ads.util.AdParametersFactory;
import com.elrorio.adsdk.app.InAppBrowserActivity;
import com.elrorio.adsdk.model.Ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebBannerRendererTest {

	/**
	 * Callback names in arrival order, e.g. "received house" then "click"; load() waits until this
	 * list is non-empty.
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity activity;
	private WebView view;

	@Rule
	public final ExternalResource server = TestSupport.server();

	@Before
	public void setUp() throws Exception {
		// setup() takes the activity through create, start and resume, so it can serve as the
		// renderer's context and record the activities it starts.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String load(String html) throws Exception {
		TestSupport.serve("ad", html);
		WebBannerRenderer renderer = new WebBannerRenderer();
		// The house ad (keys ["house-1"]) goes with banner placement parameters; the first test
		// looks for network=house, keys=house-1 and placement=banner in the /ad request.
		renderer.init(activity, new AdRequest<Ad>(new Ad("house", Arrays.asList("house-1")), AdParametersFactory.create(activity, "banner")),
				new AdListener<Ad>() {
					public void onAdReceived(AdResult<Ad> r) { events.add("received " + r.getAd().getName()); }
					public void onAdReceiveFailed(AdResult<Ad> r) { events.add("failed"); }
					public void onClick(AdResult<Ad> r) { events.add("click"); }
					public void onDismiss(AdResult<Ad> r) { events.add("dismiss"); }
				});
		// The WebView is the first child of the renderer's view group and is taken before loading,
		// so the shadow checks read what the renderer handed it.
		view = (WebView) ((ViewGroup) renderer.getView()).getChildAt(0);
		renderer.startLoading();
		// Blocks until any callback arrives, success or failure; only then is the loaded data
		// read.
		TestSupport.waitUntil(() -> !events.isEmpty());
		// Null when the renderer never called loadDataWithBaseURL, which is what the failure test
		// expects.
		return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private static String script(String name) throws Exception {
		// Reads a bundled script as UTF-8 from the classpath resource folder, so the expected
		// markup can be built from it.
		return new String(WebBannerRendererTest.class.getResourceAsStream("/com/elrorio/adsdk/res/" + name).readAllBytes(), "UTF-8");
	}

	@Test
	public void bannerIsWrappedWithScriptsLoadedAndLinksOpenTheBrowser() throws Exception {
		String ad = "<div>Dendy</div>";
		String data = load(ad);
		// A bare fragment is expected inside a full page whose head ends with one script tag
		// holding ormma.js and then mraid.js.
		String scripts = "<script language=\"javascript\">" + script("ormma.js") + script("mraid.js") + "</script></head>";
		assertTrue(data, data.startsWith("<html><head>") && data.contains(scripts) && data.indexOf(ad) > data.indexOf("<body>"));
		// A fragment gets SINGLE_COLUMN, while a full page keeps NORMAL.
		assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, view.getSettings().getLayoutAlgorithm());
		assertEquals("javascript:window.ormma.fireReadyEvent()", shadowOf(view).getLastLoadedUrl());
		assertEquals(Arrays.asList("received house"), events);
		assertTrue(InterstitialRendererTest.hit("/ad", "network=house", "keys=house-1", "placement=banner"));

		String url = "http://ads.example:1628/landing";
		// Returning true means the WebView does not navigate itself; a click event and a started
		// intent follow instead.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		assertEquals(Arrays.asList("received house", "click"), events);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("house", ((Ad) intent.getSerializableExtra("ad")).getName());
		// Building the browser from the captured intent alone shows that the intent carries enough
		// to load the landing URL.
		Activity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pageWithHeadGetsScriptsInItsHead() throws Exception {
		// This page already has a head, so the scripts go right after <head>, ahead of the page's
		// own script tag, and the rest is kept as is.
		String data = load("<html><head><script src=\"mraid.js\"></script></head><body>X</body></html>");
		assertEquals("<html><head><script language=\"javascript\">" + script("ormma.js") + script("mraid.js")
				+ "</script><script src=\"mraid.js\"></script></head><body>X</body></html>", data);
		assertEquals(WebSettings.LayoutAlgorithm.NORMAL, view.getSettings().getLayoutAlgorithm());
	}

	@Test
	public void serverErrorFailsWithoutLoading() throws Exception {
		// Serving null is expected to end in onAdReceiveFailed with nothing loaded into the
		// WebView.
		assertNull(load(null));
		assertEquals(Arrays.asList("failed"), events);
	}
}
