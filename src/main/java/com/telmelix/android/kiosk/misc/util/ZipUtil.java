/*
 * Extracts a zip archive into a directory with one static method that walks the entries in order,
 * creates folders as needed and copies each file's bytes; any IOException is logged and reported
 * as false.
 */
package com.telmelix.android.kiosk.misc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    private static final String LOG_CLASS = "ZipUtil";

    private ZipUtil() {
    }

    /**
     * Unpacks every entry of the zip into the directory, keeping the entries' folders. An entry
     * that would land outside the directory is skipped. Returns false when the zip cannot be read.
     */
    public static boolean unpackZip(File zipFile, File destDir) {
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            // The trailing separator makes the prefix test below match only paths inside the
            // directory, so a sibling such as dest2 does not pass for dest.
            String destPath = destDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    LogUtils.w(LOG_CLASS, "unpackZip", "Skipped entry " + entry.getName());
                    continue;
                }

                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made here because a zip may list a file before, or
                    // without, its directory entry.
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (OutputStream out = new FileOutputStream(file)) {
                        int length;
                        // The stream returns only the current entry's bytes, giving -1 at that
                        // entry's end.
                        while ((length = zis.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                    }
                }
                zis.closeEntry();
            }
            return true;
        } catch (IOException e) {
            LogUtils.ex(LOG_CLASS, "unpackZip", e);
            return false;
        }
    }
}
