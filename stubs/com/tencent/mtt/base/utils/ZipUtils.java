/*
 * Stand-in for the browser host's ZipUtils: zlib compression with java.util.zip.
 */
package com.tencent.mtt.base.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtils {
    /** The first len bytes of data, compressed. */
    public static byte[] compress(byte[] data, int len) {
        Deflater deflater = new Deflater();
        deflater.setInput(data, 0, len);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished())
            out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return out.toByteArray();
    }

    /** The decompressed bytes, or null when the data is not compressed data. */
    public static byte[] decompress(byte[] data) {
        if (data == null)
            return null;
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    return null;
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
