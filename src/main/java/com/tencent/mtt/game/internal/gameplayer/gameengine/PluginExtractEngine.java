/*
 * Installs engine pages by extracting ZIP archives into per-page folders under the app's
 * files/plugins directory, and then builds the engine from the config's jar path and library
 * directory. setupFiles installs the pages in order and stops at the first failure. installPlugin
 * extracts into a _tmp folder, renames it to the final folder, records the path on the page
 * according to its type, and posts toasts on the main thread. extractZip refuses any entry that
 * resolves outside the target folder.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.base.util.FileUtils;
import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.smtt.gameengine.IGameEngine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginExtractEngine extends GameEngineBase {

    public PluginExtractEngine(Context context, EngineConfig info, EngineCallback callback) {
        super(context, info, callback);
    }

    /**
     * Extract a ZIP archive, preserving directory structure.
     * Extracted files get mode 644, directories 755.
     *
     * @param inFile    input file
     * @param outFolder output folder
     * @return Success or failure.
     */
    public static boolean extractZip(InputStream inFile, File outFolder) {
        ZipInputStream in = null;
        boolean success = false;

        try {
            in = new ZipInputStream(new BufferedInputStream(inFile));

            ZipEntry entry;

            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    File outFile = new File(outFolder, entry.getName());
                    // An entry such as "../x" resolves outside the folder and fails the whole
                    // extraction, and files already written stay in place.
                    if (!isInside(outFolder, outFile)) {
                        return false;
                    }
                    // Creates the folders of an entry whose directories were not listed as entries
                    // of their own.
                    outFile.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(outFile, false);

                    // Each file entry gets a fresh 32 KB buffer.
                    byte[] buffer = new byte[32 * 1024];
                    try {
                        while (true) {
                            // -1 marks the end of the current entry, not of the whole archive.
                            int read_ret = in.read(buffer);
                            if (read_ret == -1) {
                                break;
                            }
                            out.write(buffer, 0, read_ret);
                        }
                    } catch (IOException ioe) {
                        return false;
                    } finally {
                        try {
                            out.close();
                        } catch (Exception e) {
                            // A return inside finally replaces any result from the try block.
                            return false;
                        }
                    }

                    try {
                        GameSystemImpl.getInstance().chmod(outFile, "644");
                    } catch (Exception e) {
                        return false;
                    }

                } else {
                    File outFile = new File(outFolder, entry.getName());
                    if (!isInside(outFolder, outFile)) {
                        return false;
                    }
                    outFile.mkdirs();
                    GameSystemImpl.getInstance().chmod(outFile, "755");
                }
            }

            // Reached only after every entry has been written and had its mode set.
            success = true;

        } catch (Exception e) {
            // Any exception, including canonical path errors from isInside or a failing chmod,
            // fails the extraction.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // A failed close turns even a finished extraction into false.
                    return false;
                }
            }
        }

        return success;
    }

    // 防止条目路径跳出目标目录
    private static boolean isInside(File folder, File file) throws IOException {
        String root = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator keeps a sibling such as "/a/outX" from matching a root of "/a/out"; the
        // path equal to the root itself is accepted.
        return path.equals(root) || path.startsWith(root + File.separator);
    }


    @Override
    protected boolean setupFiles() {
        // With no pages, nothing is installed and the result is true.
        EngineConfig.PluginItem[] items = pluginInfo.getPages();

        if (items != null) {
            for (final EngineConfig.PluginItem item : items) {
                String filename = EngineConfig.resolvePath(item.name);
                //从asset目录或文件解压插件
                if (!installPlugin(item.name, filename, item)) {
                    // Pages installed before the failing one stay installed.
                    return false;
                }
            }
        }

        return true;
    }

    public boolean installPlugin(final String name, String filename, EngineConfig.PluginItem item) {
        // install plugin content
        if (filename == null || filename.length() == 0 || pluginInfo == null) {
            return false;
        }

        String dest = context.getFilesDir().getAbsolutePath() + "/plugins/com.tencent.qb.plugin." + item.name + File.separator;
        File destFile = new File(dest);
        File tmpFile = new File(context.getFilesDir().getAbsolutePath() + "/plugins/com.tencent.qb.plugin." + item.name + "_tmp" + File.separator);

        // The old install is removed first, so a later failure leaves no installed copy of the
        // page.
        if (destFile.exists()) {
            FileUtils.delete(destFile);
        }

        InputStream in = null;
        try {
            // When the temp folder already exists it is deleted here; the mkdirs calls in
            // extractZip create folders again as entries are written.
            if (tmpFile.exists()) {
                FileUtils.delete(tmpFile);
            } else {
                tmpFile.mkdirs();
            }

            // A leading "/" marks an absolute file path; anything else is opened as an asset name.
            if (filename.startsWith("/")) {
                in = new FileInputStream(new File(filename));
            } else {
                in = context.getAssets().open(filename);
            }

            if (in != null) {
                // Only a fully extracted archive is moved to dest; a failed extraction or move
                // fails the install.
                if (!extractZip(in, tmpFile) || !tmpFile.renameTo(destFile)) {
                    return false;
                }
            }

            // Type 1 sets localPath, type 2 builtinPath, and any other type sets both.
            if (item.type == 1) {
                item.localPath = dest;
            } else if (item.type == 2) {
                item.builtinPath = dest;
            } else {
                item.localPath = dest;
                item.builtinPath = dest;
            }

            // A Toast needs a Looper thread, and posting to the main looper lets installPlugin run
            // on any thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "本地引擎" + name, Toast.LENGTH_LONG).show();
                }
            });
        } catch (IOException ioe) {
            // An IOException from opening the source fails the install; the stream is closed in
            // finally.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }

        // On success a second toast follows the per-page one.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "使用内置: " + pluginInfo.getVersion(), Toast.LENGTH_LONG).show();
            }
        });
        return true;
    }

    @Override
    protected IGameEngine createEngine() {
        return instantiateEngine(pluginInfo.getJarPath(), pluginInfo.getLibDir());
    }

}
