/*
 * Encrypts and decrypts strings with AES in CBC mode, using a caller-supplied key and the fixed IV
 * string, and exchanges ciphertext as Base64 text. Because the cipher runs without padding,
 * Encrypt zero-fills the plaintext to a whole block and Decrypt trims the result. Both print the
 * stack trace and return null on any failure.
 */
package com.library.utils;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static final String TRANSFORMATION = "AES/CBC/NoPadding";
    public static String IV = "0123456789abcdef";//设置向量

    private AesUtil() {

    }

    public static String Decrypt(String content, String key) throws Exception {
        try {
            byte[] contentByte = Base64.decode(content.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key bytes must be a valid AES key length of 16, 24 or 32, or init throws, which
            // is caught and yields null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            AlgorithmParameterSpec mAlgorithmParameterSpec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, mAlgorithmParameterSpec);
            byte[] deByte = cipher.doFinal(contentByte);
            // trim strips the zero bytes Encrypt appended, along with any whitespace at either end
            // of the original text.
            return new String(deByte).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String Encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = content.getBytes();
            int plaintextLength = dataBytes.length;
            // Rounds up to the next block multiple: with a 16-byte block, 20 bytes become 20 + (16
            // - 4) = 32, and the extra 12 stay zero.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            AlgorithmParameterSpec mAlgorithmParameterSpec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, mAlgorithmParameterSpec);
            byte[] ecByte = cipher.doFinal(plaintext);
            return new String(Base64.encode(ecByte, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
