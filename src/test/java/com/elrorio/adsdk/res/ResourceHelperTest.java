/*
 * Checks ResourceHelper's static file-name helpers on dots, path separators and null, and that
 * readFileText finds the bundled ormma.js through the application context.
 */
package com.elrorio.adsdk.res;

import static com.elrorio.adsdk.res.ResourceHelper.*;
import static org.junit.Assert.*;

import com.brarerio.game.dendy.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {
	@Rule
	public final ExternalResource server = TestSupport.server();

	@Test
	public void fileNameRules() {
		assertEquals("a.tar", stripExtension("a.tar.gz"));
		// A dot that appears only in a directory name is not an extension, so the path comes back
		// unchanged.
		assertEquals("dir.v2/file", stripExtension("dir.v2/file"));
		assertNull(stripExtension(null));
		assertEquals(3, lastExtensionIndex("a/b.png"));
		assertEquals(-1, lastExtensionIndex(null));
		// Both / and \ count as separators; in "a/b\c" the last one is the backslash at index 3.
		assertEquals(3, lastPathSeparatorIndex("a/b\\c"));
		assertEquals(-1, lastPathSeparatorIndex("abc"));
	}

	@Test
	public void readFileTextReadsPreparedBundledFile() throws Exception {
		assertTrue(readFileText("ormma.js", RuntimeEnvironment.getApplication()).contains("window.ormma"));
	}
}
