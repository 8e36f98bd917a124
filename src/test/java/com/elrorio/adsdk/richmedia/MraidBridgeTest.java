/*
 * Tests MraidBridge against an MraidView whose loadUrl also records each URL run on the main
 * looper, with the window.ormma.fire prefix cut off. step() runs one move and checks the bridge
 * state, the view width (MATCH_PARENT when expanded, 320 otherwise) and the exact events fired.
 * Another test calls from a worker thread as page scripts do, then idles the main looper so that
 * posted work runs. The last test checks that ormma.js and the bridge agree on event names, on
 * methods exported under AdBridge and on the view-properties JSON.
 */
package com.elrorio.adsdk.richmedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.elrorio.adsdk.mediation.AdRequest;
import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.richmedia.StateMachine.State;
import com.elrorio.adsdk.widget.MraidView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MraidBridgeTest {

	/**
	 * Events fired by the bridge, e.g. "StateChangeEvent('default')"; cleared before each step.
	 */
	private final List<String> urls = new ArrayList<String>();
	private MraidView view;
	private MraidBridge bridge;

	@Before
	public void setUp() {
		view = new MraidView(RuntimeEnvironment.getApplication(), false) {
			@Override
			public void loadUrl(String url) {
				// Only what reaches the WebView on the view's own thread counts.
				super.loadUrl(url);
				// Calls made on other threads are skipped, so an entry shows that the call reached
				// the main thread.
				if (Looper.myLooper() == Looper.getMainLooper())
					urls.add(url.replace("javascript:window.ormma.fire", ""));
			}
		};
		// 320x50 is the default size that a close is expected to restore.
		view.setLayoutParams(new ViewGroup.LayoutParams(320, 50));
		// The bridge is attached after the view exists; the last test checks that the view exposes
		// it to scripts as "AdBridge".
		bridge = new MraidBridge(view, new AdRequest<Ad>(new Ad("house", null), null));
		view.setBridge(bridge);
	}

	private void step(Runnable move, State state, boolean expanded, String js) {
		urls.clear();
		move.run();
		assertEquals(state, bridge.getState());
		assertEquals(expanded ? ViewGroup.LayoutParams.MATCH_PARENT : 320, view.getLayoutParams().width);
		// The URLs are joined with spaces, so both the order and the count of events must match;
		// "" means nothing was fired.
		assertEquals(js, String.join(" ", urls));
	}

	@Test
	public void movesFollowMraidAndReachTheScript() {
		// Expected size events carry the view's width and height, read once here.
		String size = " SizeChangeEvent('" + view.getWidth() + "','" + view.getHeight() + "')";
		step(bridge::fireReady, State.DEFAULT, false, "StateChangeEvent('default') ReadyEvent()");
		step(() -> bridge.expand(null), State.EXPANDED, true, "StateChangeEvent('expanded')" + size);
		// Expanding while already expanded changes nothing and fires nothing.
		step(() -> bridge.expand(null), State.EXPANDED, true, "");
		step(bridge::close, State.DEFAULT, false, "StateChangeEvent('default')" + size);
		// A size change from DEFAULT moves to RESIZED; expanding from there still works, and close
		// returns to DEFAULT.
		step(() -> bridge.onSizeChanged(1, 1), State.RESIZED, false, "StateChangeEvent('resized')" + size);
		step(() -> bridge.expand(null), State.EXPANDED, true, "StateChangeEvent('expanded')" + size);
		step(bridge::close, State.DEFAULT, false, "StateChangeEvent('default')" + size);
		// Closing from DEFAULT hides the ad rather than doing nothing.
		step(bridge::close, State.HIDDEN, false, "StateChangeEvent('hidden')" + size);
	}

	@Test
	public void aPageScriptExpandsAndClosesFromTheBridgeThread() throws Exception {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		parent.addView(view);
		bridge.fireReady();
		urls.clear();
		// expand("") runs on the script thread; the MATCH_PARENT height shows only after the main
		// looper has run.
		fromScript(() -> bridge.expand(""), parent);
		assertEquals(State.EXPANDED, bridge.getState());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
		fromScript(bridge::close, parent);
		assertEquals(State.DEFAULT, bridge.getState());
		// Close brings back the height of 50 set in setUp.
		assertEquals(50, view.getLayoutParams().height);
		assertTrue(urls.toString(), urls.contains("StateChangeEvent('expanded')") && urls.contains("StateChangeEvent('default')"));
	}

	/** Calls as a page script does, on another thread; then the view's thread runs and measures the parent. */
	private static void fromScript(Runnable call, View parent) throws InterruptedException {
		Thread script = new Thread(call);
		script.start();
		script.join();
		// Runs what the bridge posted from the script thread; without it, the posted loadUrl calls
		// and layout changes would not have run when the asserts look.
		shadowOf(Looper.getMainLooper()).idle();
		int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		// Measures the parent at an exact 400x400 once the bridge has changed the layout params.
		parent.measure(size, size);
	}

	@Test
	public void scriptAndBridgeAgreeOnNamesAndProperties() throws Exception {
		String js = new String(getClass().getResourceAsStream("/com/elrorio/adsdk/res/ormma.js").readAllBytes(), "UTF-8");
		// Each event must appear in ormma.js as a property defined as a function.
		for (String event : new String[] { "fireReadyEvent", "fireStateChangeEvent", "fireSizeChangeEvent", "fireKeyboardChangeEvent" })
			assertTrue(event, js.contains(event + ": function"));
		assertSame(bridge, shadowOf(view).getJavascriptInterface("AdBridge"));
		// Every AdBridge.name( call in the script must match a public bridge method marked
		// @JavascriptInterface, since only those are reachable from the page.
		Matcher calls = Pattern.compile("AdBridge\\.(\\w+)\\(").matcher(js);
		while (calls.find()) {
			String name = calls.group(1);
			assertTrue(name, Arrays.stream(MraidBridge.class.getMethods()).anyMatch(m -> m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)));
		}

		// A JSON object passed to executeCommand comes back unchanged from getViewProperties.
		bridge.executeCommand("{\"useCustomClose\":true}");
		assertEquals("{\"useCustomClose\":true}", bridge.getViewProperties());
		// updateViewProperties(true) adds flag=true and keeps the earlier useCustomClose key.
		bridge.updateViewProperties(true);
		JSONObject props = (JSONObject) new JSONParser().parse(bridge.getViewProperties());
		assertEquals(true, props.get("useCustomClose"));
		assertEquals(true, props.get("flag"));
		// Text that does not parse as JSON resets the properties to an empty object instead of
		// keeping the last ones.
		bridge.executeCommand("not json");
		assertEquals("{}", bridge.getViewProperties());
	}
}
