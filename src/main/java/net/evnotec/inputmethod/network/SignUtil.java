/*
 * Builds request signatures and hex MD5 digests. sign sorts the parameter names case-insensitively
 * and joins the non-empty values as name=URL-encoded-value pairs, then appends the key pair. It
 * returns the uppercase hex MD5 of that UTF-8 string, using md5 and toHex for hashing and
 * formatting. encryptionMD5 is a separate byte-array variant with its own padding loop.
 */
package net.evnotec.inputmethod.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {
    /**
     * 字典排序、获得签名
     */
    public static String sign(Map<String, String> paramsMap, String key) throws Exception {
        final String KEY_NAME = "key";
        List keys = new ArrayList<String>(paramsMap.keySet());
        // Case-insensitive order puts "b" before "C". Any side rebuilding the string must sort the
        // same way, or the digest differs.
        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
        StringBuilder stringBuilder = new StringBuilder();
        for (Object sortedKey : keys) {
            String name = sortedKey.toString();
            String value = paramsMap.get(name);
            // Null or empty values are left out of the string entirely, so a parameter sent empty
            // does not affect the signature.
            if (value == null || value.length() == 0) {
                continue;
            }
            // Each pair ends with &, so the trailing key pair needs no separator of its own.
            // Example: a=1 and b="x y" with key k give a=1&b=x+y&key=k, because URLEncoder turns a
            // space into +.
            stringBuilder.append(name).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
        }
        stringBuilder.append(KEY_NAME).append("=").append(key);
        // Uppercasing turns md5's lowercase hex into 32 characters drawn from 0-9 and A-F.
        return md5(stringBuilder.toString(), "UTF-8").toUpperCase();
    }

    /**
     * Returns the lowercase, zero-padded hex MD5 of the bytes. It returns an empty string for null
     * input, and also when MD5 is unavailable, since the buffer stays empty.
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        if (byteStr == null) {
            return "";
        }
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Integer.toHexString drops leading zeros, so byte 0x0a gives "a" and needs a "0"
                // prefix to keep two characters per byte.
                if (Integer.toHexString((0xFF & byteArray[i])).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString((0xFF & byteArray[i])));
                } else {
                    md5StrBuff.append(Integer.toHexString((0xFF & byteArray[i])));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5StrBuff.toString();
    }

    /**
     * Hashes the string's bytes in the named charset. The result stays null if that charset or MD5
     * is unavailable, because resultString is assigned only on success.
     */
    public static String md5(String origin, String charsetName) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = toHex(md.digest(origin.getBytes(charsetName)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    public static String toHex(byte[] hash) {
        if (hash == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(hash.length * 2);
        int i;
        for (i = 0; i < hash.length; i++) {
            // Values below 16 are padded, for example byte 0x05 becomes "05", so non-null input
            // yields exactly two characters per byte.
            if ((hash[i] & 0xff) < 0x10)
                buf.append("0");
            buf.append(Integer.toString(hash[i] & 0xff, 16));
        }
        return buf.toString();
    }
}
