package com.tencent.mtt.game.internal.gameplayer.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EngineUtils {

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	/**
	 * The first ".properties" file of an engine: an entry of its jar, or a file in its folder.
	 * Null when there is none or it cannot be read.
	 */
	public static Properties loadProperties(String path) {
		// Any failure, including a folder whose listFiles gives null, ends in the catch and yields
		// null.
		try {
			File file = new File(path);
			Properties properties = new Properties();
			if (file.isDirectory()) {
				// listFiles gives no fixed order, so when a folder holds several properties files,
				// which one is read is not fixed.
				for (File f : file.listFiles()) {
					if (f.getName().endsWith(".properties")) {
						InputStream in = new FileInputStream(f);
						try {
							properties.load(in);
						} finally {
							in.close();
						}
						return properties;
					}
				}
			} else {
				ZipFile zip = new ZipFile(file);
				try {
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						if (entry.getName().endsWith(".properties")) {
							// The entry stream is not closed here; closing the zip in the finally
							// block closes it.
							properties.load(zip.getInputStream(entry));
							return properties;
						}
					}
				} finally {
					zip.close();
				}
			}
		} catch (Exception e) {
		}
		// Also reached when no name ends in ".properties".
		return null;
	}
}
