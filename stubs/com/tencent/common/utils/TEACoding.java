/*
 * Stand-in for the browser host's TEACoding: the public TEA block cipher (64-bit blocks, 128-bit key,
 * 32 cycles, delta 0x9E3779B9, big-endian words), written from its published description. The data is
 * padded PKCS#5-style to whole blocks, each block is enciphered on its own, and the ciphertext is
 * written as lower-case hex, then Base64.
 */
package com.tencent.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class TEACoding {
    private final int[] k = new int[4];

    /** The key is taken as 16 bytes: a shorter key is padded with zeros, a longer one cut. */
    public TEACoding(byte[] key) {
        byte[] key16 = Arrays.copyOf(key, 16);
        for (int i = 0; i < 4; i++)
            k[i] = word(key16, i * 4);
    }

    private static int word(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }

    private static void put(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++)
            b[off + i] = (byte) (v >>> (24 - 8 * i));
    }

    byte[] encrypt(byte[] data) {
        int pad = 8 - data.length % 8;
        byte[] out = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(out, data.length, out.length, (byte) pad);
        for (int off = 0; off < out.length; off += 8) {
            int v0 = word(out, off), v1 = word(out, off + 4), sum = 0;
            for (int i = 0; i < 32; i++) {
                sum += 0x9E3779B9;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            put(out, off, v0);
            put(out, off + 4, v1);
        }
        return out;
    }

    public String encode2HexBase64(byte[] data) {
        return Base64.encode(Md5Utils.hex(encrypt(data)).getBytes(StandardCharsets.US_ASCII));
    }
}
