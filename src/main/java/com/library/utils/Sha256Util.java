/*
 * Hashes a string with SHA-256 and renders the 32-byte digest as 64 lower-case hex characters.
 */
package com.library.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Util {

    private Sha256Util() {
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes; "" if the digest is unavailable.
     */
    public static String getSha256(String content) {
        try {
            // content must not be null, because getBytes is called on it before the digest is
            // taken.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros, so the byte 0x0a becomes "0a" and every byte adds
                // exactly two characters; a negative byte such as -1 prints as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
