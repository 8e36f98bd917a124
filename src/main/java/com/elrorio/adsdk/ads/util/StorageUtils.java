package com.elrorio.adsdk.ads.util;

import android.content.Context;

import com.elrorio.adsdk.res.ResourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * The SDK's files in the app's private storage: the bundled scripts and images, and values kept
 * under a key.
 */
public class StorageUtils {

	private static final String TAG = "StorageUtils";

	/** What the SDK bundles under /com/elrorio/adsdk/res/ on the class path. */
	private static final String[] BUNDLED_FILES = { "ormma.js", "mraid.js", "placeholder.png" };

	/**
	 * The flag is set only after the loop, so a file that failed to copy is not retried in this
	 * process. The flag is not stored, so each new process copies the files again.
	 */
	private static boolean prepared = false;

	public static void initialize(Context context) {
		prepare(context);
	}

	/**
	 * Copies the bundled files into storage once per process, so they can be read as files.
	 */
	public static synchronized void prepare(Context context) {
		if (prepared)
			return;
		for (String name : BUNDLED_FILES) {
			InputStream in = ResourceHelper.openResourceStream(name);
			OutputStream out = null;
			try {
				// Overwrites any earlier copy, so the files always match what is bundled with the
				// running code.
				out = new FileOutputStream(resolve(name, context));
				IoUtils.copy(in, out);
			} catch (IOException e) {
				AdLog.error(TAG, LogWriter.getStackTrace(e));
			} finally {
				// out is still null when the FileOutputStream could not be opened; both streams
				// are closed either way.
				IoUtils.closeQuietly(in);
				IoUtils.closeQuietly(out);
			}
		}
		prepared = true;
	}

	/**
	 * The file at the given path inside the SDK's storage folder, which is created when missing.
	 */
	public static File resolve(String path, Context context) {
		File dir = new File(context.getFilesDir(), "adsdk");
		// The result of mkdirs is ignored. If it fails, the File is still returned and the later
		// write fails instead.
		dir.mkdirs();
		return new File(dir, path);
	}

	/**
	 * The value kept under key, or null when there is none or it cannot be read.
	 */
	public static synchronized Object get(String key, Context context) {
		File file = valueFile(key, context);
		// A missing file is the normal "no value" case and is not logged.
		if (!file.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			AdLog.error(TAG, LogWriter.getStackTrace(e));
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * Keeps a Serializable value under key, replacing the one before.
	 */
	public static synchronized void put(Object value, String key, Context context) {
		ObjectOutputStream out = null;
		try {
			// The old file is replaced in place. A write that fails midway can leave a partial
			// file, which get then reads as null.
			out = new ObjectOutputStream(new FileOutputStream(valueFile(key, context)));
			out.writeObject(value);
		} catch (IOException e) {
			AdLog.error(TAG, LogWriter.getStackTrace(e));
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	private static File valueFile(String key, Context context) {
		// values lives inside the adsdk folder, next to the bundled files.
		File dir = resolve("values", context);
		dir.mkdirs();
		// URLEncoder turns "/" and other path characters into %XX, so every key becomes a single
		// file name; for example, "a/b" becomes "a%2Fb". The one-argument encode uses the
		// platform's default charset.
		return new File(dir, URLEncoder.encode(key));
	}
}
