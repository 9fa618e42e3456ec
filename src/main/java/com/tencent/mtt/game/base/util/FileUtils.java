package com.tencent.mtt.game.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the plug-in: recursive delete, whole-file read and copy.
 */
public class FileUtils
{
    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left at the path.
     */
    public static boolean delete(File file)
    {
        // listFiles is null for a plain file or an unreadable folder, so such a path is deleted
        // directly.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        // A path that is already gone counts as deleted. A child that could not be removed keeps
        // the folder, so the answer is false.
        return file.delete() || !file.exists();
    }

    public static String readString(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static boolean copy(File src, File dst)
    {
        // Opening with append false truncates dst first. A failure part-way can leave it partly
        // written.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst, false))
        {
            byte[] buffer = new byte[32 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
