package com.elrorio.adsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrorio.adsdk.richmedia.MraidBridge;
import com.elrorio.adsdk.richmedia.MraidProperties;

/**
 * A WebView for rich media ads: the ad script reaches its bridge as window.AdBridge, links go to
 * the bridge's browser, and taps are told to the listener.
 */
public class MraidView extends WebView {

	public interface Listener {
		void onEvent(MraidView view);
	}

	private Listener listener;

	private MraidBridge bridge;

	/**
	 * Starts as an empty object rather than null, so getProperties has a value before
	 * setProperties is called.
	 */
	private MraidProperties properties = new MraidProperties("{}");

	/** The width and height that expand replaced, for collapse to give back; null when not expanded. */
	private int[] collapsedSize;

	/** The thread the view was made on, the only one that may change it. */
	private final Handler viewThread = new Handler();

	/**
	 * @param scrollBars whether the view shows scroll bars
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public MraidView(Context context, boolean scrollBars) {
		super(context);
		setVerticalScrollBarEnabled(scrollBars);
		setHorizontalScrollBarEnabled(scrollBars);
		// The ad script and window.AdBridge need JavaScript.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (bridge != null)
					bridge.openInBrowser(url);
				// Returning true keeps every link out of this WebView. With no bridge set, the
				// link goes nowhere.
				return true;
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@SuppressLint("JavascriptInterface")
	public void setBridge(MraidBridge bridge) {
		this.bridge = bridge;
		// The page sees the bridge as window.AdBridge from the next page load after this call.
		addJavascriptInterface(bridge, "AdBridge");
	}

	public MraidBridge getBridge() {
		return bridge;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lifting counts, so a tap tells the listener once. The end of a drag
		// counts too.
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
			listener.onEvent(this);
		// The event still reaches the WebView, so the page gets its taps as well.
		return super.onTouchEvent(event);
	}

	public void loadHtml(String html) {
		// The HTML goes in as a string with no base URL.
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/**
	 * A page script's calls come on the WebView's bridge thread: there this posts the call to the
	 * view's own thread and answers true. On the view's thread it answers false.
	 */
	private boolean postedToViewThread(Runnable call) {
		// Loopers are compared rather than threads. The view's thread is whichever thread made
		// viewThread; Handler() takes that thread's Looper.
		if (Looper.myLooper() == viewThread.getLooper())
			return false;
		// The call runs again later on the view's thread, where this check answers false and the
		// work goes ahead.
		viewThread.post(call);
		return true;
	}

	@Override
	public void loadUrl(final String url) {
		if (postedToViewThread(new Runnable() {
			@Override
			public void run() {
				// Runs this method again on the view's thread, which this time reaches
				// super.loadUrl.
				loadUrl(url);
			}
		}))
			return;
		super.loadUrl(url);
	}

	/**
	 * Fills the parent, and loads url when one is given; {@link #collapse()} gives the old size
	 * back.
	 */
	public void expand(final String url) {
		if (postedToViewThread(new Runnable() {
			@Override
			public void run() {
				expand(url);
			}
		}))
			return;
		// The parent's own kind of layout params stays: a parent casts its children's params.
		ViewGroup.LayoutParams params = getLayoutParams();
		// Width and height are saved as they are, whether pixels or constants such as
		// WRAP_CONTENT.
		collapsedSize = new int[] { params.width, params.height };
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setLayoutParams(params);
		// With a null or empty url only the size changes.
		if (url != null && url.length() > 0)
			loadUrl(url);
	}

	public void collapse() {
		if (postedToViewThread(new Runnable() {
			@Override
			public void run() {
				collapse();
			}
		}))
			return;
		// Without an earlier expand there is nothing to restore, so a second collapse does
		// nothing.
		if (collapsedSize != null) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = collapsedSize[0];
			params.height = collapsedSize[1];
			setLayoutParams(params);
			// Cleared so the saved size is given back only once.
			collapsedSize = null;
		}
	}

	public int getPositionX() {
		int[] location = new int[2];
		// Screen coordinates, so they include the status bar and every parent's offset.
		getLocationOnScreen(location);
		return location[0];
	}

	public int getPositionY() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return location[1];
	}

	public int getPositionWidth() {
		// Pixels after layout; 0 before the view has been laid out.
		return getWidth();
	}

	public int getPositionHeight() {
		return getHeight();
	}

	/** The most the ad can take: the size of the window's root view. */
	public int getMaxAdWidth() {
		return getRootView().getWidth();
	}

	/**
	 * Like the width, 0 before the root view has been laid out.
	 */
	public int getMaxAdHeight() {
		return getRootView().getHeight();
	}

	public MraidProperties getProperties() {
		return properties;
	}

	public void setProperties(MraidProperties properties) {
		this.properties = properties;
	}
}
