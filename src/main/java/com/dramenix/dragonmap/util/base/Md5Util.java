package com.dramenix.dragonmap.util.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * MD5 digests and the app's signing certificate.
 */
public class Md5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(out);
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text ("" for null).
     */
    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            return toHex(digest(text.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("deprecation")
    private static Signature[] signatures(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return signatures == null ? new Signature[0] : signatures;
        } catch (Exception e) {
            e.printStackTrace();
            return new Signature[0];
        }
    }

    /**
     * The first signing certificate as lower-case hex (Signature.toCharsString), the "app
     * signature" part of signed requests; "" when the package has none.
     */
    public static String appSignature(Context context) {
        Signature[] signatures = signatures(context);
        return signatures.length == 0 ? "" : toHex(signatures[0].toByteArray());
    }

    /**
     * Lower-case hex MD5 of the signing certificate(s), as compared with the expected value at
     * start. A package without signatures gives the MD5 of no bytes, which matches no
     * certificate's.
     */
    public static String getSignatureMd5(Context context) {
        Signature[] signatures = signatures(context);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (Signature signature : signatures) {
                md.update(signature.toByteArray());
            }
            return toHex(md.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
