/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding, using the UTF-8 bytes
 * of a string as the key. Any failure is returned as null, not thrown.
 */
package net.evnotec.inputmethod.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密
 *
 */
public class AESUtil {
    /**
     * 加密
     *
     * @param data 需要加密的内容
     * @param key  加密秘钥
     * @return 加密结果，失败时为null
     */
    public static byte[] encrypt(byte[] data, String key) {
        try {
            // 这里Key 可以是16/24/32字节。   字节数越多，安全系数越高
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is a zero-filled block of the cipher's block size. decrypt builds the same
            // IV, so the two methods only pair with each other.
            instance.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(new byte[instance.getBlockSize()]));
            // Padding always rounds up to a whole 16-byte block. A 20-byte input gives 32 bytes,
            // and a 16-byte input also gives 32.
            return instance.doFinal(data);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 解密
     *
     * @param data 需要解密的内容
     * @param key  解密秘钥
     * @return 解密结果，失败时为null
     */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[instance.getBlockSize()]));
            // Data not made by encrypt with the same key usually fails the padding check, which
            // gives null.
            return instance.doFinal(data);
        } catch (Exception ex) {
            return null;
        }
    }
}
