/*
 * Tests how a loaded interstitial reaches the screen. setUp serves "<b>Play</b>" as the
 * interstitial body and builds a created and started Activity, with an Interstitial whose listener
 * records "loaded" or "failed" in events. The tests follow showAd into InterstitialActivity, which
 * gets the wrapped HTML, the ad and the parameters as extras. They also follow showIfHome into a
 * system overlay window, and InterstitialActivity itself through link clicks and closing. hit()
 * finds the /interstitial and /analytics requests each step should log.
 */
package com.elrorio.adsdk.mediation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brarerio.game.dendy.TestSupport;
import com.elrorio.adsdk.ads.Interstitial;
import com.elrorio.adsdk.ads.util.AdParametersFactory;
import com.elrorio.adsdk.app.InAppBrowserActivity;
import com.elrorio.adsdk.app.InterstitialActivity;
import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.model.InterstitialAd;
import com.elrorio.adsdk.res.ResourceHelper;
import com.elrorio.adsdk.widget.SystemAlertWindow;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class InterstitialRendererTest {

	private final List<String> events = new ArrayList<String>();
	private ActivityController<Activity> controller;
	private Interstitial inter;

	@Rule
	public final ExternalResource server = TestSupport.server();

	@Before
	public void setUp() throws Exception {
		TestSupport.serve("interstitial", "<b>Play</b>");
		// The listener is set between create and start, so it is in place before the activity is
		// started.
		controller = Robolectric.buildActivity(Activity.class).create();
		inter = new Interstitial(controller.get(), AdParametersFactory.create(controller.get(), "interstitial"));
		inter.setListener(new Interstitial.InterstitialListener() {
			public void onAdLoaded(Interstitial i) { events.add("loaded"); }
			public void onAdLoadFailed(Interstitial i) { events.add("failed"); }
		});
		controller.start();
	}

	/**
	 * True when a logged request for path carries every given pair as a whole query token:
	 * "/analytics?event=i&network=house" hits for "event=i" but not for "event=".
	 */
	static boolean hit(String path, String... pairs) throws Exception {
		for (String r : TestSupport.requests())
			if (r.startsWith(path + "?") && Arrays.asList(r.substring(path.length() + 1).split("&")).containsAll(Arrays.asList(pairs)))
				return true;
		return false;
	}

	@Test
	public void houseInterstitialStartsItsActivityAndTracksImpression() throws Exception {
		inter.showAd();
		// peekNextStartedActivity leaves the intent queued for the getNextStartedActivity call
		// below.
		TestSupport.waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
		String html = intent.getStringExtra("ad_data");
		// A fragment body is wrapped in a full page that centres it in a table cell.
		assertTrue(html, html.startsWith("<html>") && html.contains("<td align=\"center\" valign=\"middle\"><b>Play</b>"));
		assertEquals("house", ((InterstitialAd) intent.getSerializableExtra("ad")).getName());
		assertEquals(AdParameters.ScreenOrientation.PORTRAIT, ((AdParameters) intent.getSerializableExtra("params")).getScreenOrientation());
		assertEquals(Arrays.asList("loaded"), events);
		// The /interstitial request is already logged when the activity starts. The impression
		// event, tagged with the network and key, may arrive later, hence the wait.
		assertTrue(hit("/interstitial", "network=house", "keys=house-1"));
		TestSupport.waitUntil(() -> hit("/analytics", "event=i", "network=house", "reg1=house-1"));
	}

	@Test
	public void missingInterstitialFailsAndStartsNothing() throws Exception {
		TestSupport.serve("interstitial", null);
		inter.showAd();
		TestSupport.waitUntil(() -> !events.isEmpty());
		assertEquals(Arrays.asList("failed"), events);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void showIfHomeShowsOverlayOnlyWhenNoActivityIsStarted() throws Exception {
		String page = "<html><body>Full page</body></html>";
		TestSupport.serve("interstitial", page);
		inter.preloadAd();
		TestSupport.waitUntil(() -> events.contains("loaded"));
		// No overlay appears while the activity is started, nor after stop while overlays are not
		// yet allowed.
		inter.showIfHome();
		assertNull(overlay());
		controller.stop();
		inter.showIfHome();
		assertNull(overlay());
		// With overlay permission granted and a new ad loaded, showIfHome adds an application
		// overlay window whose WebView holds the page as served, and it starts no activity. The
		// window's second child closes it.
		ShadowSettings.setCanDrawOverlays(true);
		inter.preloadAd();
		TestSupport.waitUntil(() -> events.size() == 2);
		inter.showIfHome();
		SystemAlertWindow window = overlay();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
		assertEquals(page, shadowOf((WebView) window.getChildAt(0)).getLastLoadDataWithBaseURL().data);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		window.getChildAt(1).performClick();
		assertNull(overlay());
	}

	/**
	 * Scans the views Robolectric recorded on the application's WindowManager and returns the
	 * first SystemAlertWindow, or null.
	 */
	private SystemAlertWindow overlay() {
		Object wm = controller.get().getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v instanceof SystemAlertWindow)
				return (SystemAlertWindow) v;
		return null;
	}

	@Test
	public void interstitialActivityShowsHtmlOpensLinksAndCloses() throws Exception {
		// Builds by hand the intent that showAd sends, with the same three extras.
		Intent intent = new Intent(controller.get(), InterstitialActivity.class).putExtra("ad_data", "<p>Ad</p>")
				.putExtra("ad", new InterstitialAd("house", Arrays.asList("house-1"))).putExtra("params", inter.getParams());
		Activity activity = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
		ViewGroup window = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) window.getChildAt(0);
		assertEquals("<p>Ad</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		String url = "http://ads.example:1628/landing";
		// Returning true means the activity handles the link itself, here by opening
		// InAppBrowserActivity with the URL and logging a click event.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(url, browser.getStringExtra("url"));
		TestSupport.waitUntil(() -> hit("/analytics", "event=cl", "network=house"));

		// Child 1 of the window is the close button, beside the WebView at child 0.
		View close = window.getChildAt(1);
		assertPressedDiffers(close.getBackground());
		close.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonBackgroundFromFilesHasPressedState() {
		// The same file serves both states, so the check rests on the pressed and normal states
		// giving different Drawable objects.
		assertPressedDiffers(ResourceHelper.createButtonBackground(controller.get(), "placeholder.png", "placeholder.png"));
	}

	/**
	 * Reads the current drawable with and without state_pressed and requires two distinct objects;
	 * assertNotSame compares identity, not content.
	 */
	private static void assertPressedDiffers(Drawable bg) {
		bg.setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled });
		Drawable pressed = bg.getCurrent();
		bg.setState(new int[] { android.R.attr.state_enabled });
		assertNotNull(pressed);
		assertNotNull(bg.getCurrent());
		assertNotSame(pressed, bg.getCurrent());
	}
}
