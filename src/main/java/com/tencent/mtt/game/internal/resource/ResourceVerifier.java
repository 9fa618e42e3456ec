package com.tencent.mtt.game.internal.resource;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mtt.game.base.impl.GameSystemImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.jar.JarFile;

/**
 * Hash and archive checks of resource packages and installed resources.
 */
public class ResourceVerifier {

    /**
     * The whole package against the hash the server gave, in hex: SHA-1, or MD5 when the value has
     * an MD5's length (the game center names the field an MD5).
     */
    public static boolean verifyFileHash(File file, String expected) {
        // A missing expected hash fails the check rather than skipping it.
        if (TextUtils.isEmpty(expected)) {
            return false;
        }
        // 32 hex characters is an MD5; a SHA-1 is 40, so any other length is compared as SHA-1.
        if (expected.length() == 32) {
            return expected.equalsIgnoreCase(GameSystemImpl.getInstance().md5File(file));
        }
        byte[] digest = digest(file, "SHA-1");
        if (digest == null) {
            return false;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x on a byte gives its unsigned value, so -1 becomes "ff" and each byte is exactly
            // two characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(expected);
    }

    /**
     * The package opens as a jar (zip) archive with at least one entry.
     */
    public static boolean verifyArchive(File file) {
        try (JarFile jar = new JarFile(file)) {
            // An empty archive fails, just as one that does not open.
            return jar.entries().hasMoreElements();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One installed resource against its jar-manifest "SHA1-Digest" (Base64 of the SHA-1).
     */
    public static boolean verifyEntryHash(File file, String digest) {
        byte[] sha1 = digest(file, "SHA-1");
        // Base64 of a 20-byte SHA-1 is 28 characters; NO_WRAP and trim keep line ends out of the
        // comparison.
        return sha1 != null && !TextUtils.isEmpty(digest)
                && Base64.encodeToString(sha1, Base64.NO_WRAP).equals(digest.trim());
    }

    private static byte[] digest(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // Reads in 32 KB chunks, so a large package is never held in memory whole.
            byte[] buffer = new byte[32 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return md.digest();
        } catch (Exception e) {
            // Any read or algorithm error yields null, which every caller treats as a failed
            // check.
            return null;
        }
    }
}
