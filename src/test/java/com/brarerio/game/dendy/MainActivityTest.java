/*
 * Robolectric tests for the emulator screen and the GL2JNILib asset helpers. The first test builds
 * the activity, drops a 16-byte ROM into the external storage directory, and pulls the renderer
 * out of the GLSurfaceView to drive it by hand. It then sends touches and a volume key. Each pause
 * writes state.sav as space-separated key=value pairs, which state() reads back to check what the
 * activity recorded. The second test reads the intro image asset directly and checks the answers
 * for an asset that does not exist.
 */
package com.brarerio.game.dendy;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elreto.fceux.GL2JNILib;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Before each test the rule resets the SDK singletons and starts the ad server on a fresh data
	 * copy. After it, queued AsyncTasks and analytics uploads are drained before the server stops.
	 */
	@Rule
	public final ExternalResource server = TestSupport.server();

	@Test
	public void emulatorDrawsTakesButtonsAndVolumeAndSavesOnPause() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		File dir = new File(GL2JNILib.getExternalStorageDirectory());
		// Sixteen zero bytes; the saved state later reports this file's path as rom and 16 as
		// romsize.
		Files.write(new File(dir, "rom.nes").toPath(), new byte[16]);
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The renderer sits in GLSurfaceView's private mRenderer field, so reflection lets the
		// test call onSurfaceChanged and onDrawFrame itself.
		Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) f.get(root.getChildAt(0));
		r.onSurfaceChanged(null, 320, 240);
		// This first pause writes a baseline frame count, so the later check counts only the two
		// draws below: a baseline of N must read N + 2.
		c.pause();
		long frames = Long.parseLong(state(dir).get("frames"));

		c.resume();
		r.onDrawFrame(null);
		r.onDrawFrame(null);
		// Button 1 goes down and up, and button 5 goes down and is then cancelled, so both end up
		// released. Button 12 stays held through the pause, and 2048 (1 << 11) is the single bit
		// left in buttons.
		touch(root, 1, MotionEvent.ACTION_DOWN);
		touch(root, 1, MotionEvent.ACTION_UP);
		touch(root, 5, MotionEvent.ACTION_DOWN);
		touch(root, 5, MotionEvent.ACTION_CANCEL);
		touch(root, 12, MotionEvent.ACTION_DOWN);
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 3, the volume-up key must be consumed (onKeyDown returns true), and the
		// saved volume reads 4.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		c.pause();

		Map<String, String> s = state(dir);
		assertEquals(frames + 2, Long.parseLong(s.get("frames")));
		assertEquals("2048", s.get("buttons"));
		assertEquals("4", s.get("volume"));
		assertEquals("256x240", s.get("intro"));
		assertEquals(Long.toHexString(GL2JNILib.crc32(GL2JNILib.getImageFromAsset("intro.png"))), s.get("crc"));
		assertEquals("1", s.get("paused"));
		assertEquals(new File(dir, "rom.nes").getPath(), s.get("rom"));
		assertEquals("16", s.get("romsize"));
	}

	@Test
	public void assetHelpersReadTheIntroAndAnswerMissingAssets() {
		Robolectric.buildActivity(MainActivity.class).create();
		assertEquals(256, GL2JNILib.getImageWidthInAsset("intro.png"));
		assertEquals(240, GL2JNILib.getImageHeightInAsset("intro.png"));
		int[] px = GL2JNILib.getImageFromAsset("intro.png");
		assertEquals(256 * 240, px.length);
		CRC32 crc = new CRC32();
		for (int p : px) {
			// Every pixel is the same value, and the expected checksum feeds CRC32 the low byte of
			// each pixel in order, which GL2JNILib.crc32 must match.
			assertEquals(0xFF203080, p);
			crc.update(p & 0xFF);
		}
		assertEquals(crc.getValue(), GL2JNILib.crc32(px));
		assertEquals(-1, GL2JNILib.getImageWidthInAsset("missing.png"));
		assertEquals(-1, GL2JNILib.getImageHeightInAsset("missing.png"));
		assertNull(GL2JNILib.getImageFromAsset("missing.png"));
	}

	/**
	 * Looks the button up by its Integer tag and sends a one-pointer event at (0, 0) with zero
	 * times.
	 */
	private static void touch(ViewGroup root, int button, int action) {
		root.findViewWithTag(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * Splits the trimmed file on single spaces and each token at its first '=', so a value may
	 * itself contain '='. A token without '=' makes substring throw.
	 */
	private static Map<String, String> state(File dir) throws Exception {
		Map<String, String> m = new HashMap<>();
		for (String kv : Files.readString(new File(dir, "state.sav").toPath()).trim().split(" "))
			m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		return m;
	}
}
