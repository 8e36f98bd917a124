/*
 * Shows a banner ad as HTML in an MraidView inside a FrameLayout, which getView returns. init must
 * run before startLoading, because it builds the container, the web view and its MraidBridge.
 * startLoading runs a WebBannerLoader that fetches the ad through AdsProvider. When the ad
 * arrives, the loader chooses the layout algorithm, wraps the HTML with the ormma.js and mraid.js
 * scripts, and loads it. The loadTask field marks a load in flight: the loader clears it on result
 * or error, and release cancels it and destroys the view. Clicks from the view's listener and from
 * links opened by the bridge are both reported as listener.onClick.
 */
package com.elrorio.adsdk.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elrorio.adsdk.ads.util.AdLog;
import com.elrorio.adsdk.ads.util.ResultWorker;
import com.elrorio.adsdk.ads.util.WebViewHelper;
import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdParameters.AdSize;
import com.elrorio.adsdk.res.ResourceHelper;
import com.elrorio.adsdk.richmedia.MraidBridge;
import com.elrorio.adsdk.widget.MraidView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebBannerRenderer extends BaseBannerRenderer {

	/**
	 * Matches a script tag that loads "mraid.js", with any whitespace around "src" and "=", for
	 * example <script src = "mraid.js"></script>. A match selects the NORMAL layout algorithm.
	 */
	private static final Pattern MRAID_PATTERN = Pattern.compile("<script\\s*src\\s*=\\s*\"mraid.js\"\\s*>\\s*</script>");

	private Context context;
	
	private AdRequest<Ad> request;
	
	private AdListener<Ad> listener;
	
	private FrameLayout container;
	
	private MraidView webView;
	
	private MraidBridge bridge;
	
	private WebBannerLoader loadTask;
	
	public static class WebBannerException extends Exception {
		private static final long serialVersionUID = 5030782700863176311L;

		public WebBannerException() {
			super();
		}
		public WebBannerException(String message, Throwable cause) {
			super(cause);
		}
		public WebBannerException(String message) {
			super(message);
		}
	}

	/**
	 * Plain fragments become a full document: centering CSS, a no-zoom viewport tag, both bridge
	 * scripts inline, and the fragment inside two centering divs. Full documents get the scripts
	 * inserted right after their first head tag. If a script file cannot be read, the error is
	 * logged and the script element is kept with whatever was read.
	 */
	protected String wrapHtml(String data) throws WebBannerException {
		String finalData = data;
		if (!finalData.contains("<html")) {
			StringBuffer buffer = new StringBuffer();
		    buffer.append("<html><head>");
		    // USE A TABLE LAYOUT TO CENTER CONTENT IN BROWSER
	        buffer.append("<style>*{margin:0;padding:0} .outer {"
	        		+ "\tdisplay: table;"
	        		+ "\tposition: absolute;"
	        		+ "\theight: 100%;"
	        		+ "\twidth: 100%;"
	        		+ "} .middle {"
	        		+ "\tdisplay: table-cell;"
	        		+ "\tvertical-align: middle;"
	        		+ "}</style>");

		    // APPEND AUTO SCALE META TAG
			buffer.append("<meta name=\"viewport\" content=\"user-scalable=no, width=device-width, height=device-height\"/>" + "<style>body{margin: 0px; padding: 0px;}</style>");
	        // INSERT ORMMA BRIDGE, MRAID
	        buffer.append("<script language=\"javascript\">");
	        try {
				buffer.append(ResourceHelper.readFileText("ormma.js", context));
				buffer.append(ResourceHelper.readFileText("mraid.js", context));

			} catch (FileNotFoundException e) {
				AdLog.error("Interstitial", e.getLocalizedMessage());
			} catch (IOException e) {
				e.printStackTrace();
			}
	        buffer.append("</script>");
	        // END INSERTION

		    buffer.append("</head>");
		    buffer.append("\t<body>");
		    // PUT USER HTML CONTENT INSIDE THE CENTERING DIVS
		    buffer.append("<div class=\"outer\">");
		    buffer.append("<div class=\"middle\">");
		    buffer.append(data);
		    // END CENTERING DIVS
		    buffer.append("</div>");
		    buffer.append("</div>");
		    buffer.append("\t</body>");
		    buffer.append("</html>");
		    finalData = buffer.toString();
		} else {
			// <head> element already exists, let's modify it to insert our bridge scripts.
			StringBuffer buffer = new StringBuffer();
	        buffer.append("<script language=\"javascript\">");
	        try {
				buffer.append(ResourceHelper.readFileText("ormma.js", context));
				buffer.append(ResourceHelper.readFileText("mraid.js", context));

			} catch (FileNotFoundException e) {
                AdLog.error("Interstitial", e.getLocalizedMessage());
            } catch (IOException e) {
                e.printStackTrace();
            } 
	        buffer.append("</script>");
			
			// Matches "<head>" and "<head >" but not a head tag with attributes. With no match,
			// the document is returned without the scripts.
			Pattern p = Pattern.compile("<head\\s*>");
			Matcher m = p.matcher(finalData);
			// quoteReplacement keeps "$" and "\" characters in the script text literal, so they
			// are not read as group references.
			finalData = m.replaceFirst(Matcher.quoteReplacement("<head>" + buffer.toString()));
		}
		
		return finalData;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init(Context context, AdRequest<Ad> request, AdListener<Ad> listener) {
		super.init(context, request, listener);
		this.context = context;
		this.request = request;
		this.listener = listener;

		container = new FrameLayout(context);
		// The container is at least 50dp tall, even before the ad loads.
		container.setMinimumHeight(ResourceHelper.dpToPx(context, 50));
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.setLayoutParams(containerParams);
		
		webView = new MraidView(context, false);
        webView.setListener(new MraidView.Listener() {
			@Override
			public void onEvent(MraidView e) {
				if (WebBannerRenderer.this.listener != null)
					WebBannerRenderer.this.listener.onClick(WebBannerRenderer.this);
			}
		});
		// Links opened by the ad count as clicks: the browser is opened first, then the listener
		// is told.
		bridge = new MraidBridge(webView, request) {
			@Override
			public void openInBrowser(String link) {
				super.openInBrowser(link);
				if (WebBannerRenderer.this.listener != null) {
					WebBannerRenderer.this.listener.onClick(WebBannerRenderer.this);
				}
			}
		};
        webView.setBridge(bridge);

		FrameLayout.LayoutParams layoutParams = null;
		// Scale-to-fit fills the container. Otherwise the view gets the ad size converted from dp,
		// and AdSize.DEFAULT falls back to 320x50.
		if (request.getParameters().isScaleToFit()) {
			layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			AdSize adSize = request.getParameters().getSize();
			if (adSize.equals(AdSize.DEFAULT)) {
				adSize = AdSize.BANNER_320x50;
			}
			layoutParams = new FrameLayout.LayoutParams(ResourceHelper.dpToPx(context, adSize.getWidth()), 
					ResourceHelper.dpToPx(context, adSize.getHeight()));
		}
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		webView.setLayoutParams(layoutParams);
		container.addView(webView);
	}
	
	@Override
	public void startLoading() {
		if (loadTask == null) {
			loadTask = new WebBannerLoader();
			loadTask.start();
		}
	}
	
	/**
	 * Loads the URL only when no fetch is in flight, so it does not race a pending ad load.
	 */
	void loadUrlIfIdle(String url) {
		if (loadTask == null) {
			webView.loadUrl(url);
		}
	}
	
	@Override
	public View getView() {
		return container;
	}

	@Override
	public void onPause() {
		
	}

	/**
	 * Nulls the context and listener, destroys the web view and cancels any load in flight. The
	 * listener argument is not used.
	 */
	@Override
	public void release(AdListener<Ad> listener) {
		context = null;
		this.listener = null;
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
	}

	/**
	 * Runs the ad fetch in the background and feeds the returned HTML into the web view built by
	 * init.
	 */
	private class WebBannerLoader extends ResultWorker {

		protected AdsProvider.Result fetchAd() throws Exception {
			return AdsProvider.getInstance(context).loadAd(getAd(), WebBannerRenderer.this.request.getParameters());
		}
		
		protected void onResult(AdsProvider.Result result) {
			// Clearing the task first lets startLoading and loadUrlIfIdle act again after this
			// result, whether it succeeds or fails.
			loadTask = null;
			try {
				String data = (String) result.getData().get(AdsProvider.EXTRA_AD_DATA);
		
				// MRAID creatives keep the NORMAL layout, while other HTML is laid out in a single
				// column. Both get a wide viewport.
				if (MRAID_PATTERN.matcher(data).find()) {
					webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				} else {
					webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				}
	
				webView.getSettings().setUseWideViewPort(true);
				String modifiedData = wrapHtml(data);

				webView.loadHtml(modifiedData);
				// The helper is told the content is loaded before the listener hears that the ad
				// was received.
				WebViewHelper.onContentLoaded(webView);	
				listener.onAdReceived(WebBannerRenderer.this);
				
	
			} catch (WebBannerException e) {
				listener.onAdReceiveFailed(WebBannerRenderer.this);
			}
		}

		@Override
		protected void onError(Exception e) {
			// Clearing the task lets a later startLoading retry after the failure.
			loadTask = null;
			listener.onAdReceiveFailed(WebBannerRenderer.this);
		}

		@Override
		protected void onResult(Object result) {
			// Forwards the untyped ResultWorker callback to the typed overload.
			onResult((AdsProvider.Result) result);
		}
		
		@Override
		protected Object doInBackground() throws Exception {
			return fetchAd();
		}
		
	}

}
