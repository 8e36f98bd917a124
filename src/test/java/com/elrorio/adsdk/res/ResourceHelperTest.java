package com.elrorio.adsdk.res;

import static com.elrorio.adsdk.res.ResourceHelper.*;
import static org.junit.Assert.*;

import com.brarerio.game.dendy.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	@After
	public void tearDown() {
		TestSupport.stop();
	}

	@Test
	public void fileNameRules() {
		assertEquals("a.tar", stripExtension("a.tar.gz"));
		assertEquals("dir.v2/file", stripExtension("dir.v2/file"));
		assertNull(stripExtension(null));
		assertEquals(3, lastExtensionIndex("a/b.png"));
		assertEquals(-1, lastExtensionIndex(null));
		assertEquals(3, lastPathSeparatorIndex("a/b\\c"));
		assertEquals(-1, lastPathSeparatorIndex("abc"));
	}

	@Test
	public void readFileTextReadsPreparedBundledFile() throws Exception {
		assertTrue(readFileText("ormma.js", RuntimeEnvironment.getApplication()).contains("window.ormma"));
	}
}
