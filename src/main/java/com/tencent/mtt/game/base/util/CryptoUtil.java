/*
 * encrypt and decrypt use AES-128 in CBC mode with PKCS5 padding and a fresh 16-byte IV for each
 * encrypt call. The output of encrypt is the IV followed by the ciphertext. decrypt splits its
 * input at byte 16 in the same way, so it only reverses data that encrypt produced.
 */
package com.tencent.mtt.game.base.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex SHA-256 digests, hex HMAC-SHA256 signatures, and AES encryption of the plug-in's private
 * files (a random IV is stored in front of the data).
 */
public class CryptoUtil {
    private static final int IV_SIZE = 16;

    public static String digest(String text) {
        return toHex(sha256(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return toHex(mac.doFinal(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
        // copyOf widens the IV array with zeros to the full length, then arraycopy fills in from
        // byte 16 onward. For example, 20 data bytes give 32 sealed bytes and a 48-byte result.
        byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
        System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
        return out;
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        // Bytes 0 to 15 become the IV and the rest is deciphered. With input under 16 bytes the
        // length goes negative and doFinal throws.
        return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_SIZE))
                .doFinal(data, IV_SIZE, data.length - IV_SIZE);
    }

    /**
     * A new cipher is built on each call. The key is the first 16 bytes of the SHA-256 of the
     * class name, so renaming or moving the class changes the key and earlier encrypted data can
     * no longer be read.
     */
    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        // The key is derived from this class name, so it is the same on every run.
        byte[] key = Arrays.copyOf(sha256(CryptoUtil.class.getName().getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps the leading zero, so each byte gives exactly two characters and a SHA-256
            // result gives 64.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
