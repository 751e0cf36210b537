/*
 * Hashes a string with MD5 and writes each of the 16 digest bytes as two hex digits.
 */
package com.cynevex.helper;

import java.security.MessageDigest;

public class MD5Helper {
    /**
     * MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getMD5(String str) {
        try {
            byte[] digest =
                    MessageDigest.getInstance("MD5")
                            .digest(str.getBytes("utf-8"));
            StringBuilder sb =
                    new StringBuilder();
            for (byte b : digest) {
                // %02x keeps a leading zero and formats a negative byte by its low 8 bits, so 10
                // gives 0a and -1 gives ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when hashing throws, a null str included, so callers get null rather than
        // an exception.
        return null;
    }
}
