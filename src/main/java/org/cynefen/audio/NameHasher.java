/*
 * Returns the MD5 of the key's UTF-8 bytes as 32 lowercase hex characters; if that fails, it
 * returns the decimal String hashCode, which can be negative.
 */
package org.cynefen.audio;

import java.security.MessageDigest;

/**
 * Turns a cache key into a file-name-safe hex MD5 string.
 */
public final class NameHasher {

    public static String hash(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
