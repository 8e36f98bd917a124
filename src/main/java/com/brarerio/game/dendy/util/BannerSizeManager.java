/*
 * Picks an ad banner size for an available width by snapping the width down to a fixed list and
 * then looking up the height for that width.
 */
package com.brarerio.game.dendy.util;

import com.elrorio.adsdk.model.AdParameters;

public class BannerSizeManager {

	public static AdParameters.AdSize getAdSizeBanner(float width) {
		int bannerWidth = obtainBannerWidth(width);
		int bannerHeight = obtainBannerHeight(bannerWidth);
		return new AdParameters.AdSize(bannerWidth, bannerHeight);
	}

	private static int obtainBannerWidth(float width) {
		int[] widths = new int[] { 168, 192, 216, 300, 320, 468, 728, 1024 };
		int bannerWidth = 168;
		for (int i = 0; i < widths.length; i++) {
			// The widths are in ascending order, so the last one that fits wins. For example, 400
			// yields 320, and anything under 168 still yields 168.
			if (width - widths[i] >= 0) {
				bannerWidth = widths[i];
			}
		}
		return bannerWidth;
	}

	private static int obtainBannerHeight(int bannerWidth) {
		int height = 50;
		switch (bannerWidth) {
		case 168:
			height = 28;
			break;
		case 192:
			height = 53;
			break;
		case 216:
			height = 36;
			break;
		case 468:
			height = 60;
			break;
		case 728:
			height = 90;
			break;
		case 1024:
			height = 90;
			break;
		default:
			break;
		}
		return height;
	}
}
