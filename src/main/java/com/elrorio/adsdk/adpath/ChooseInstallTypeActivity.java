package com.elrorio.adsdk.adpath;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrorio.adsdk.ads.util.Tracking;
import com.elrorio.adsdk.appwall.data.AppWallCallback;
import com.elrorio.adsdk.appwall.data.AppWallFetchTask;
import com.elrorio.adsdk.appwall.data.AppWallParser;
import com.elrorio.adsdk.appwall.data.AppWallSettings;
import com.elrorio.adsdk.appwall.data.Campaign;
import com.elrorio.adsdk.res.ResourceHelper;
import com.elrorio.adsdk.widget.AsyncImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app wall: shows the campaigns to install and goes on to the screen named by APPWALL_ACTION
 * once an app of the wall was installed or the wall has nothing left to install.
 */
public class ChooseInstallTypeActivity extends Activity {

	private static final String EXTRA_APPWALL_ACTION = "APPWALL_ACTION";
	private static final String EXTRA_PARAMETER_ONE = "PARAMETER_ONE";
	private static final String EXTRA_PARAMETER_TWO = "PARAMETER_TWO";
	private static final String EXTRA_PARAMETER_THREE = "PARAMETER_THREE";

	private LinearLayout campaignList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		// A missing extra gives null, which shows as an empty text.
		content.addView(newText(getIntent().getStringExtra(EXTRA_PARAMETER_ONE)));
		content.addView(newText(getIntent().getStringExtra(EXTRA_PARAMETER_TWO)));
		content.addView(newText(getIntent().getStringExtra(EXTRA_PARAMETER_THREE)));

		campaignList = new LinearLayout(this);
		campaignList.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(campaignList);
		// Height 0 with weight 1: the list takes the space left under the three texts and scrolls
		// within it.
		content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(content);
	}

	/**
	 * Goes on at once when an app of the wall was installed; else fetches the wall again, so coming
	 * back after an install re-checks.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Checked before any fetch, so once install is allowed the wall is passed without a
		// network call.
		if (isInstallAllowed()) {
			goOn();
			return;
		}
		// A new fetch starts on every resume.
		new AppWallFetchTask(new AppWallCallback() {
			@Override
			public void onDataReceived(String... data) {
				// A fetch that comes back while the wall is finishing has gone on already.
				if (isFinishing())
					return;
				// data[0] is the fetched text; it is empty when the fetch failed.
				List<Campaign> campaigns = AppWallParser.parseCampaigns(data[0], ChooseInstallTypeActivity.this);
				AppWallSettings.getInstance().getStorage().setCampaigns(campaigns);
				// An empty list also goes on, so the user is never left on a wall with nothing to
				// pick.
				if (isInstallAllowed() || campaigns.isEmpty()) {
					goOn();
				} else {
					// The list shown is the one read back from storage, not the one just parsed.
					showCampaigns(AppWallSettings.getInstance().getStorage().getCampaigns());
				}
			}
		}).execute();
	}

	/**
	 * True once AppWallParser has written install = allow to the PREFERENCE preferences.
	 */
	private boolean isInstallAllowed() {
		return "allow".equals(getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("install", null));
	}

	/**
	 * Starts the activity named by APPWALL_ACTION and closes the wall.
	 */
	private void goOn() {
		// setClassName with a Context uses this app's package, so APPWALL_ACTION must name a class
		// of this app.
		startActivity(new Intent().setClassName(this, getIntent().getStringExtra(EXTRA_APPWALL_ACTION)));
		finish();
	}

	private TextView newText(String text) {
		TextView view = new TextView(this);
		view.setText(text);
		return view;
	}

	/**
	 * Replaces the list with one row per campaign: its icon, title and description.
	 */
	private void showCampaigns(List<Campaign> campaigns) {
		// Cleared first, because each resume can call this again.
		campaignList.removeAllViews();
		int iconSize = ResourceHelper.dpToPx(this, 48);
		for (final Campaign campaign : campaigns) {
			AsyncImageView icon = new AsyncImageView(this);
			icon.loadImage(new Uri[] { Uri.parse(campaign.getIcon()) });

			LinearLayout texts = new LinearLayout(this);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.addView(newText(campaign.getTitle()));
			texts.addView(newText(campaign.getDescription()));

			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCampaign(campaign);
				}
			});
			campaignList.addView(row);
		}
	}

	/**
	 * Tracks the conversion and opens the campaign's link.
	 */
	private void openCampaign(Campaign campaign) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", campaign.getTitle());
		params.put("packagename", campaign.getPackageName());
		params.put("link", campaign.getLink());
		Tracking.getInstance(this).trackEvent(Tracking.EventType.ADPATH_CONV, params);
		// Tracking runs first, so the event is sent even when startActivity then throws because no
		// app can open the link.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLink())));
	}
}
