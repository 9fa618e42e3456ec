/*
 * File helpers the game layer goes through: the files directory, text reads, streams, quiet
 * delete, rename, chmod, free disk space and clearing a directory. Byte compression sits here too,
 * with decompress taking what compress produced.
 */
package com.tencent.mtt.game.base.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IFileSystem
{
    File getFilesDir(Context context);

    String readFileText(File file);

    OutputStream openOutputStream(File file) throws IOException;

    InputStream openInputStream(File file) throws IOException;

    boolean deleteFileQuietly(File file);

    boolean renameFile(File srcFile, File destFile);

    void chmod(File file, String permit);

    long getFreeDiskSpace(Context context);

    /**
     * Unlike the other helpers, it declares IOException, so callers must catch it.
     */
    boolean clearDirectory(File file) throws IllegalArgumentException, IOException;

    byte[] compress(byte[] data);

    byte[] decompress(byte[] compressData);
}
