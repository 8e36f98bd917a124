/*
 * Tests the ad selection rules and small helpers. Selection state persists through StorageUtils
 * under keys derived from the parameters, so a fresh AdSelector continues where an earlier one
 * stopped. The three ads a, b and c each carry one key, which pick() returns. Further tests cover
 * parameters read from app strings, locale-independent names, size fitting, age counting and
 * stream helpers.
 */
package com.elrorio.adsdk.ads.util;

import static com.elrorio.adsdk.model.AdOptions.SelectionType.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdOptions;
import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.model.AdParameters.AdSize;
import com.elrorio.adsdk.richmedia.StateMachine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
	private Context ctx;
	private AdParameters params;
	private final List<Ad> ads = Arrays.asList(ad("a"), ad("b"), ad("c"));

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		params = AdParametersFactory.create(ctx, "interstitial");
	}

	private static Ad ad(String key) {
		return new Ad("house", Collections.singletonList(key));
	}

	private AdSelector<Ad> selector(AdOptions.SelectionType type) {
		return AdSelector.create(new AdOptions<>(type, ads), params, ctx, "interstitial");
	}

	private static String pick(AdSelector<Ad> s) {
		return s.select().getKeys().get(0);
	}

	private static AdSize size(int w, int h) {
		return new AdSize(w, h);
	}

	@Test
	public void roundRobinContinuesAcrossSelectorsAndWraps() {
		// Round robin gives a then b, and fresh selectors carry on with c and wrap to a. A null ad
		// list selects null.
		AdSelector<Ad> s = selector(RR);
		assertEquals("a", pick(s));
		assertEquals("b", pick(s));
		assertEquals("c", pick(selector(RR)));
		assertEquals("a", pick(selector(RR)));
		assertNull(AdSelector.create(new AdOptions<Ad>(RR, null), params, ctx, "interstitial").select());
	}

	@Test
	public void sequentialAndWaterfallSkipFailedAd() {
		for (AdOptions.SelectionType type : new AdOptions.SelectionType[] { SEQ, WATERFLOW }) {
			AdSelector<Ad> s = selector(type);
			assertEquals(type.name(), "a", pick(s));
			// After a fails, b is chosen; once c fails instead, a is chosen again, so only the
			// latest failure is skipped.
			s.reportFailed(ads.get(0));
			assertEquals(type.name(), "b", pick(selector(type)));
			s.reportFailed(ads.get(2));
			assertEquals(type.name(), "a", pick(s));
		}
		AdSelector<Ad> s = selector(WATERFLOW);
		s.reportFailed(ads.get(0));
		// The failure time is moved back by hand: four minutes ago a is still skipped, six minutes
		// ago it is chosen again.
		String timeKey = params.getUniqueKey("WaterflowAdapter.KEY_FAILEDtime") + "interstitial";
		StorageUtils.put(System.currentTimeMillis() - 4 * 60000L, timeKey, ctx);
		assertEquals("b", pick(s));
		StorageUtils.put(System.currentTimeMillis() - 6 * 60000L, timeKey, ctx);
		assertEquals("a", pick(s));
	}

	@Test
	public void parametersAndAdTypeComeFromAppStrings() {
		AdParameters p = AdParametersFactory.create(ctx, "video");
		assertEquals(Arrays.asList("1", "1", "cw", "video"),
				Arrays.asList(p.getAffId(), p.getPublisherId(), p.getAppKey(), p.getPlacementKey()));
		assertEquals("medium", StringUtils.getAdType(ctx));
		Locale locale = Locale.getDefault();
		// Under Turkish case rules 'I' lowercases to a dotless i, so these names must come out the
		// same there as elsewhere.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			assertEquals("medium", StringUtils.getAdType(ctx));
			assertEquals("hidden", StateMachine.State.HIDDEN.getJavascriptName());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void sizeFinderKeepsFittingSizesLargestFirst() {
		// A size fits only if both sides fit, and the larger area wins. For 400x100, 300x250 is
		// too tall and 728x90 too wide, leaving 320x50. For 1000x300 all fit, and the top two by
		// area are 300x250 (75000) and 728x90 (65520).
		SizeBasedAdFinder f = new SizeBasedAdFinder(Arrays.asList(size(320, 50), size(300, 250), size(728, 90)));
		assertEquals(size(320, 50), f.findBest(size(400, 100)));
		assertEquals(size(728, 90), f.findBest(size(728, 90)));
		assertEquals(Arrays.asList(size(300, 250), size(728, 90)), f.findTop(size(1000, 300), 2));
		// Nothing fits 100x40 or a width of 200, and a count of zero asks for nothing.
		assertNull(f.findBest(size(100, 40)));
		assertTrue(f.findTop(size(200, 300), 3).isEmpty());
		assertTrue(f.findTop(size(1000, 300), 0).isEmpty());
	}

	@Test
	public void ageCountsWholeYears() {
		// Null gives -1. A date 24 years back gives 24; one day later the birthday is still to
		// come, giving 23; and a date in the future gives a negative age.
		assertEquals(-1, AgeUtils.calculateAge(null));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -24);
		assertEquals(24, AgeUtils.calculateAge(c.getTime()));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(23, AgeUtils.calculateAge(c.getTime()));
		c.add(Calendar.YEAR, 26);
		assertTrue(AgeUtils.calculateAge(c.getTime()) < 0);
	}

	@Test
	public void ioUtilsReadsUtf8AndClosesQuietly() throws IOException {
		// 4200 bytes of two- and three-byte UTF-8 sequences that must decode back to the same 2100
		// characters.
		String text = "\u0414\u0435\u043d\u0434\u0438 \u2713".repeat(300);
		assertEquals(text, IoUtils.readToString(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
		// Null is accepted, and an IOException thrown by close is swallowed.
		IoUtils.closeQuietly(null);
		IoUtils.closeQuietly(() -> { throw new IOException("close"); });
	}
}
