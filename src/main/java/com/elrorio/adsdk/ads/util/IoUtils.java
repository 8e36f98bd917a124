/*
 * Stream helpers. copy moves bytes in 1024-byte chunks until end of stream, then flushes the
 * target. readToString copies a stream into memory and decodes it as UTF-8. closeQuietly closes
 * and swallows any IOException.
 */
package com.elrorio.adsdk.ads.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

	private static final int BUFFER_SIZE = 1024;
	
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copy(InputStream from, OutputStream to) throws IOException {
		if (from == null) {
			LogWriter.writeError("ADERROR","null from");
		}
		if (to == null) {
			LogWriter.writeError("ADERROR","null to");
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		for (int bytesRead = from.read(buffer); bytesRead != -1; bytesRead = from
				.read(buffer)) {
			to.write(buffer, 0, bytesRead);
		}
		to.flush();
	}

	public static String readToString(InputStream stream)
			throws IOException {
		if (stream == null) {
			LogWriter.writeError(
					"ADERROR", "streamToString argument is==null !!! ");
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			copy(stream, out);
			// The whole stream is buffered before decoding, so a multi-byte UTF-8 character split
			// across two chunks is still decoded intact.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			closeQuietly(out);
		}
	}
}
