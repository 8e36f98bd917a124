package com.brarerio.game.dendy.util;

import com.elrorio.adsdk.model.AdParameters;

public class BannerSizeManager {

	/**
	 * Pairs the widest listed banner that fits into width with its height. For example, a width of
	 * 400 gives 320x50.
	 */
	public static AdParameters.AdSize getAdSizeBanner(float width) {
		int ActualX = ObtainBannerWidth(width);
		int ActualY = ObtainBannerHeight(ActualX);
		AdParameters.AdSize adSize = new AdParameters.AdSize(ActualX, ActualY);
		return adSize;
	}

	private static int ObtainBannerWidth(float width) {
		int[] Mass = new int[] { 168, 192, 216, 300, 320, 468, 728, 1024 };
		// Falls back to 168 when width is below every size, so the result can be wider than width.
		int buf = 168;
		for (int i = 0; i < 8; i++) {
			if (width - Mass[i] >= 0) {
				buf = Mass[i];
			}
		}
		return buf;
	}

	private static int ObtainBannerHeight(int bannerWidth) {
		// Widths 300 and 320 keep this default of 50.
		int Height = 50;
		switch (bannerWidth) {
		case 168:
			Height = 28;
			break;
		case 192:
			Height = 53;
			break;
		case 216:
			Height = 36;
			break;
		case 468:
			Height = 60;
			break;
		case 728:
			Height = 90;
			break;
		case 1024:
			Height = 90;
			break;
		default:
			break;
		}
		return Height;
	}
}
