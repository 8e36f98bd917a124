/*
 * getAdSizeBanner returns the widest banner whose width fits, together with its height. 400 gives
 * 320x50, 319.5 falls just short of 320 and gives 300x50, 728 fits exactly, and 100, below all of
 * them, still gets the smallest, 168x28.
 */
package com.brarerio.game.dendy.util;

import static com.brarerio.game.dendy.util.BannerSizeManager.getAdSizeBanner;
import static org.junit.Assert.assertEquals;

import com.elrorio.adsdk.model.AdParameters.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerSizeManagerTest {
	@Test
	public void picksWidestFittingBannerWithItsHeight() {
		assertEquals(new AdSize(320, 50), getAdSizeBanner(400));
		assertEquals(new AdSize(300, 50), getAdSizeBanner(319.5f));
		assertEquals(new AdSize(728, 90), getAdSizeBanner(728));
		assertEquals(new AdSize(168, 28), getAdSizeBanner(100));
	}
}
