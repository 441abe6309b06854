package com.alsatix.salestool.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashes {

    // SHA-256 em hexadecimal minúsculo, como o hash('sha256', ...) do servidor
    public static String sha256(String text) throws NoSuchAlgorithmException {
        // The 32-byte digest becomes 64 lowercase hex characters, two per byte.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps the leading zero, so byte 0x0a gives "0a" and not "a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
