/*
 * Derives a lowercase 40-character hex SHA-1 digest of the device's Android ID for DeviceStat's
 * odin field. getODIN1 reads the ID from secure settings, falling back to system settings if that
 * throws, and passes it to SHA1, which hashes its ISO-8859-1 bytes and formats them with
 * convertToHex. A failure at either stage, including a null ID, is logged and yields null.
 */
package com.elrorio.analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class ODIN {
    private static final String TAG = "ODIN";

    private static final String SHA1_ALGORITHM = "SHA-1";
    private static final String CHAR_SET = "iso-8859-1";

    public static String  getODIN1 (Context context) {
        String originalString;
        final ContentResolver cr = context.getContentResolver();
        try {
            originalString = Settings.Secure.getString(cr,Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
            try {
                originalString = Settings.System.getString(cr,Settings.System.ANDROID_ID);
            } catch(Exception ex) {
                Log.i(TAG, "Error generating ODIN-1: ",ex);
                return null;
            }
        }
        return SHA1(originalString);
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so 0xA5 gives "a5"; the
     * do-while runs twice per byte, the second pass on the low nibble.
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended before the shift, and masking with 0x0F keeps only the
            // high nibble, so -91 (0xA5) gives 10.
            int halfOfByte = (data[i] >>> 4) & 0x0F;
            int twoHalfs = 0;
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9))
                    buf.append((char) ('0' + halfOfByte));
                else
                    buf.append((char) ('a' + (halfOfByte - 10)));
                halfOfByte = data[i] & 0x0F;
            } while (twoHalfs++ < 1);
        }

        return buf.toString();
    }

    private static String SHA1(String data) {
        MessageDigest sha1 = null;
        String sha1hash = null;
        try {
            sha1 = MessageDigest.getInstance(SHA1_ALGORITHM);
            // The length is counted in chars, which equals the byte count because ISO-8859-1
            // encodes each char as one byte.
            sha1.update(data.getBytes(CHAR_SET), 0, data.length());
            byte[] sha1hashBytes = sha1.digest();
            sha1hash = convertToHex(sha1hashBytes);
        } catch (Exception e) {

            Log.i(TAG, "Error generating generating SHA-1: ",e);
        }
        return sha1hash;
    }
}
