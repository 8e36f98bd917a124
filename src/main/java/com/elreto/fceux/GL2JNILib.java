/*
 * Bridges Java and the native "nes" library. Static helpers read image assets, checksum pixel data
 * and build a storage path. Instance natives drive the native side: init, step, pause, state
 * saving, twelve buttons and volume. All asset and path helpers use MainActivity.sInstance, so it
 * must be set before they are called.
 */
package com.elreto.fceux;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.brarerio.game.dendy.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class GL2JNILib {

	static {
		// The library is loaded once when the class is initialized, before any native method can
		// be called.
		System.loadLibrary("nes");
	}

	public static int getImageWidthInAsset(String strFileName) {
		int nWidth = -1;
		try {
			AssetManager assetManager = MainActivity.sInstance.getAssets();
			InputStream is = assetManager.open(strFileName);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This decodes only the image header, so outWidth is read without allocating the
			// bitmap. The method returns -1 if the asset cannot be opened.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			nWidth = options.outWidth;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nWidth;
	}

	public static int getImageHeightInAsset(String strFileName) {
		// Uses the same bounds-only decode as the width helper, and returns -1 when opening fails.
		int nHeight = -1;
		try {
			AssetManager assetManager = MainActivity.sInstance.getAssets();
			InputStream is = assetManager.open(strFileName);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			nHeight = options.outHeight;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nHeight;
	}

	public static int[] getImageFromAsset(String strFileName) {
		int[] pixels = null;
		try {
			// Get input stream
			AssetManager assetManager = MainActivity.sInstance.getAssets();
			InputStream inputStream = assetManager.open(strFileName);
			Bitmap bm = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			// Get pixels
			int width = bm.getWidth();
			int height = bm.getHeight();
			// Pixels are stored row by row as ARGB ints with a stride equal to the width, so pixel
			// (x, y) is at y * width + x. On IOException the result is null.
			pixels = new int[width * height];
			bm.getPixels(pixels, 0, width, 0, 0, width, height);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pixels;
	}

	public static long crc32(int[] array) {
		CRC32 checksum = new CRC32();
		for (int byteVal : array) {
			// update(int) feeds only the low eight bits of each value, so each pixel contributes
			// one byte, not four.
			checksum.update(byteVal);
		}
		return checksum.getValue();
	}

	public static String getExternalStorageDirectory() {
		// Yields the external storage root followed by /Android/data/ and the package name.
		// Nothing here creates the directory.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + MainActivity.sInstance.getPackageName();
	}

	public native void init(AssetManager assetMgr, int inScreenWidth,
			int inScreenHeight, String inIntroPath, String inRomPath,
			boolean soundEnable, boolean useHDImage);

	public native void step();

	public native void setPause(boolean enable, String path);

	public native void saveState(String path);

	public native void button1TouchDown();

	public native void button2TouchDown();

	public native void button3TouchDown();

	public native void button4TouchDown();

	public native void button5TouchDown();

	public native void button6TouchDown();

	public native void button7TouchDown();

	public native void button8TouchDown();

	public native void button9TouchDown();

	public native void button10TouchDown();

	public native void button11TouchDown();

	public native void button12TouchDown();

	public native void button1TouchUp();

	public native void button2TouchUp();

	public native void button3TouchUp();

	public native void button4TouchUp();

	public native void button5TouchUp();

	public native void button6TouchUp();

	public native void button7TouchUp();

	public native void button8TouchUp();

	public native void button9TouchUp();

	public native void button10TouchUp();

	public native void button11TouchUp();

	public native void button12TouchUp();

	public native void changeVolume(int volume);
}
