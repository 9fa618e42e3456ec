/*
 * Stand-in for the browser host's FileUtils: file work done with java.io.
 */
package com.tencent.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class FileUtils {
    private static FileUtils instance;

    public static synchronized FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;
    }

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /** The file's bytes, with position() at the byte count; null when it cannot be read. */
    public static ByteBuffer read(File file) {
        try (InputStream in = openInputStream(file)) {
            return toByteArray(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** All bytes of the stream, with position() at the byte count. */
    public static ByteBuffer toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        ByteBuffer bb = ByteBuffer.wrap(out.toByteArray());
        bb.position(bb.capacity());
        return bb;
    }

    public void releaseByteBuffer(ByteBuffer buffer) {
        // buffers are not pooled here; the garbage collector takes them
    }

    public static OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs())
            throw new IOException("cannot create " + parent);
        return new FileOutputStream(file);
    }

    public static InputStream openInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }

    /** Deletes a file or a whole directory tree, never throwing. */
    public static boolean deleteQuietly(File file) {
        if (file == null)
            return false;
        try {
            if (file.isDirectory())
                cleanDirectory(file);
        } catch (Exception e) {
        }
        return file.delete();
    }

    public static boolean renameTo(File src, File dest) {
        return src.renameTo(dest);
    }

    public static long getDataFreeSpace(Context context) {
        return context.getFilesDir().getUsableSpace();
    }

    /** Deletes everything inside the directory and keeps the directory. */
    public static void cleanDirectory(File dir) throws IOException {
        if (!dir.isDirectory())
            throw new IllegalArgumentException(dir + " is not a directory");
        File[] files = dir.listFiles();
        if (files == null)
            throw new IOException("cannot list " + dir);
        for (File f : files) {
            if (!deleteQuietly(f))
                throw new IOException("cannot delete " + f);
        }
    }
}
