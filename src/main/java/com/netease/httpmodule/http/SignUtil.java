/*
 * Builds and checks an MD5 request signature. sign sorts the keys, joins the non-empty values as
 * URL-encoded pairs, appends the secret, hashes the result and upper-cases the hex. verify
 * recomputes the signature and compares it. toHex renders bytes as zero-padded hex.
 */
package com.netease.httpmodule.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 签名工具类
 */

public class SignUtil {

  public static String sign(Map<String, String> paramMap, String appsevcet) {
    List<String> paramKeyList = new ArrayList<String>(paramMap.keySet());
    // Keys are ordered case-insensitively, so b and A come out as A then b; the sort is stable, so
    // ties keep keySet order.
    Collections.sort(paramKeyList, String.CASE_INSENSITIVE_ORDER);
    StringBuilder paramSb = new StringBuilder();
    for (String key : paramKeyList) {
      String value = paramMap.get(key);
      // A null or empty value drops its key entirely, so {a=1, b=} signs the same as {a=1}.
      if (value != null && value.length() != 0) {
        try {
          paramSb.append(key).append("=")
                  .append(URLEncoder.encode(value, "UTF-8")).append("&");
        } catch (UnsupportedEncodingException e) {
          throw sneakyThrow(e);
        }
      }
    }
    // Example: {b=2, a=1} with secret s hashes the string a=1&b=2&key=s.
    return md5(paramSb.append("key=").append(appsevcet).toString(), "UTF-8")
            .toUpperCase();
  }

  public static String md5(String text, String encoding) {
    try {
      byte[] textb;
      textb = text.getBytes(encoding);
      return toHex(MessageDigest.getInstance("MD5").digest(textb));
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // Returned after printing the stack trace when MD5 or the encoding is unavailable.
    return null;
  }

  public static String toHex(byte[] hash) {
    if (hash == null) {
      return null;
    }
    StringBuffer buf = new StringBuffer(hash.length * 2);
    int i;
    for (i = 0; i < hash.length; i++) {
      // Bytes below 0x10 get a leading 0 so each byte gives two characters: 0x0a becomes 0a and -1
      // (0xff) becomes ff.
      if (((int) hash[i] & 0xff) < 0x10) {
        buf.append("0");
      }
      buf.append(Long.toString((int) hash[i] & 0xff, 16));
    }
    return buf.toString();
  }

  public static boolean verify(Map<String, String> paramsMap, String appsecret, String sign) {
    // The comparison is case-sensitive against sign's upper-case hex, so a lower-case signature
    // fails.
    return sign.equals(sign(paramsMap, appsecret));
  }

  // 不包装地重新抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original checked exception propagates; the
    // RuntimeException return type lets callers write throw.
    throw (T) thrown;
  }

}
