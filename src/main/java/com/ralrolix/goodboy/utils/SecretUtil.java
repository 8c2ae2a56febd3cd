package com.ralrolix.goodboy.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The key sent with an SMS code request: a digest of the phone number.
 */
public class SecretUtil {

    public static String getSecret(String phone) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("goodboy" + phone).getBytes());
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
