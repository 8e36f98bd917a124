/*
 * Resolves this app's resources by name, splits file-name paths, and loads text and images from
 * the classpath, local storage (through StorageUtils) or assets. Both image loaders decode a
 * bitmap and redraw it at density / 1.5 of its pixel size. createButtonBackground builds on
 * loadScaledDrawable, while createDefaultBackground draws rounded rectangles instead. Every
 * storage read calls StorageUtils.prepare before StorageUtils.resolve.
 */
package com.elrorio.adsdk.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.elrorio.adsdk.ads.util.IoUtils;
import com.elrorio.adsdk.ads.util.StorageUtils;
import com.elrorio.adsdk.widget.RoundRectDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceHelper {

	public static final char EXTENSION_SEPARATOR = '.';

	private static final char UNIX_SEPARATOR = '/';

	private static final char WINDOWS_SEPARATOR = '\\';



    /**
     * Converts density-independent pixels to whole pixels with the display metrics, rounding to
     * the nearest int; for example 9 dp at density 2.0 gives 18.
     */
    public static int dpToPx(Context context,float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

	/**
	 * Prepares storage, then reads the whole resolved file as text; the finally block closes the
	 * stream even when reading throws, and any IOException reaches the caller.
	 */
	public static String readFileText(String path, Context context) throws IOException {
		StorageUtils.prepare(context);
		String result;
		FileInputStream in = null;
		try {
			in = new FileInputStream(StorageUtils.resolve(path,context));
			result = IoUtils.readToString(in);
		} finally {
			IoUtils.closeQuietly(in);
		}
		return result;
	}

	/**
	 * Returns the larger index of the last '/' or '\\', so mixed separators both count; "a/b\\c"
	 * gives 3, and a null or separator-free name gives -1.
	 */
	public static int lastPathSeparatorIndex(String fileName) {
		if (fileName == null) {
			return -1;
		}
		int lastUnixPos = fileName.lastIndexOf(UNIX_SEPARATOR);
		int lastWindowsPos = fileName.lastIndexOf(WINDOWS_SEPARATOR);
		return Math.max(lastUnixPos, lastWindowsPos);
	}

	public static int lastExtensionIndex(String fileName) {
		if (fileName == null) {
			return -1;
		}
		int extensionPos = fileName.lastIndexOf(EXTENSION_SEPARATOR);
		int lastSeparator = lastPathSeparatorIndex(fileName);
		// A dot that comes before the last separator belongs to a directory, not to the file:
		// "dir.v1/file" gives -1, while "a/b.png" gives 3.
		return lastSeparator > extensionPos ? -1 : extensionPos;
	}

	/**
	 * Removes only the last extension, so "icons/close.png" becomes "icons/close" and "a.b.png"
	 * becomes "a.b"; names without an extension come back unchanged, and null stays null.
	 */
	public static String stripExtension(String fileName) {
		if (fileName == null) {
			return null;
		}
		int index = lastExtensionIndex(fileName);
		if (index == -1) {
			return fileName;
		} else {
			return fileName.substring(0, index);
		}
	}

	public static int getAnimResId(String name, Context context) {
		return getResourceId(name, "anim", context);
	}

	public static int getLayoutResId(String name, Context context) {
		return getResourceId(name, "layout", context);
	}

	public static int getDrawableResId(String fileName, Context context) {
		return getResourceId(fileName, "drawable", context);
	}

	public static int getIdResId(String fileName, Context context) {
		return getResourceId(fileName, "id", context);
	}

	/**
	 * The extension is stripped first, so "close.png" resolves to the drawable resource "close".
	 */
	public static Drawable getDrawableFromName(String name, Context context) {
		Resources res = context.getResources();
		return res.getDrawable(getResourceId(stripExtension(name), "drawable",
				context));
	}

	/**
	 * Looks the name up in this app's own package; getIdentifier returns 0 when nothing matches.
	 */
	public static int getResourceId(String name, String type, Context context) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * Reads from the classpath under the fixed package directory; returns null when no such entry
	 * exists.
	 */
	public static InputStream openResourceStream(String fileName) {
		return ResourceHelper.class.getResourceAsStream("/com/elrorio/adsdk/res/"
				+ fileName);
	}

	/**
	 * Tries the classpath first and falls back to local storage; if opening the file fails, the
	 * stream stays null, decoding yields null, and the method returns null.
	 */
	public static Drawable loadScaledDrawable(String fileName, Context context) {
		InputStream stream = openResourceStream(fileName);
		Bitmap bitmap = null;
		try {
			if (stream==null){
				StorageUtils.prepare(context);
				try {
					stream = new FileInputStream(StorageUtils.resolve(fileName,context));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap = BitmapFactory.decodeStream(stream);
			if (bitmap == null)
				return null;
			// scale by density / 1.5
			float dens = context.getResources().getDisplayMetrics().density;
			// Scales by density / 1.5, so at density 1.5 the size is unchanged, and at 3.0 a 90x40
			// image becomes 180x80; Math.max keeps each side at least 1 so createBitmap never gets
			// zero.
			int height = Math
					.max(1, Math.round(bitmap.getHeight() * dens / 1.5f));
			int width = Math.max(1, Math.round(bitmap.getWidth() * dens / 1.5f));

			Bitmap dst = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			float scaleX = (float) width / bitmap.getWidth();
			float scaleY = (float) height / bitmap.getHeight();
			Matrix transform = new Matrix();
			float px = width / 2F;
			float py = height / 2F;
			// Scaling about the destination centre while drawing the source centred on that same
			// point makes the scaled image fill dst exactly; the filter flag smooths the
			// resampling.
			transform.setScale(scaleX, scaleY, px, py);
			Canvas canvas = new Canvas(dst);
			canvas.setMatrix(transform);
			canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2F, py
					- bitmap.getHeight() / 2F, new Paint(
					Paint.FILTER_BITMAP_FLAG));
			return new BitmapDrawable(context.getResources(), dst);
		} finally {
			// Closes whichever stream was opened, whether it came from the classpath or from
			// storage.
			IoUtils.closeQuietly(stream);
		}
	}
    /**
     * Reads from the app's assets. If nothing decodes, it falls back to the drawable resource
     * named by the stripped file name, and that fallback is returned without density scaling.
     */
    public static Drawable loadAssetDrawable(String fileName, Context context) {
        AssetManager assetManager=context.getAssets();
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            try {
                stream = assetManager.open(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null){
                Resources res =context.getResources();
                return res.getDrawable(res.getIdentifier(stripExtension(fileName), "drawable",context.getPackageName()));
            }
            // scale by density / 1.5
            float dens = context.getResources().getDisplayMetrics().density;
            int height = Math.max(1, Math.round(bitmap.getHeight() * dens / 1.5f));
            int width = Math.max(1, Math.round(bitmap.getWidth() * dens / 1.5f));

            Bitmap dst = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            float scaleX = (float) width / bitmap.getWidth();
            float scaleY = (float) height / bitmap.getHeight();
            Matrix transform = new Matrix();
            float px = width / 2F;
            float py = height / 2F;
            transform.setScale(scaleX, scaleY, px, py);
            Canvas canvas = new Canvas(dst);
            canvas.setMatrix(transform);
            canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2F, py
                    - bitmap.getHeight() / 2F, new Paint(
                    Paint.FILTER_BITMAP_FLAG));
            return new BitmapDrawable(context.getResources(), dst);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }
	/**
	 * The pressed entry is added first because StateListDrawable uses the first state set that
	 * matches; in the other order the plain enabled image would always win.
	 */
	public static Drawable createButtonBackground(Context context,
			String background, String backgroundOnPress) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed }, loadScaledDrawable(
				backgroundOnPress, context));
		states.addState(new int[] { android.R.attr.state_enabled },
				loadScaledDrawable(background, context));
		return states;
	}

	public static Drawable createDefaultBackground(Context context) {
		StateListDrawable states = new StateListDrawable();

		// Both states share a 9 dp corner radius converted to pixels and differ only in fill
		// colour.
		float radius = dpToPx(context, 9);
		states.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed }, new RoundRectDrawable(
				Color.parseColor("#EAE5E5"), 0, radius));
		states.addState(new int[] { android.R.attr.state_enabled },
				new RoundRectDrawable(Color.WHITE, 0, radius));
		return states;
	}
}
