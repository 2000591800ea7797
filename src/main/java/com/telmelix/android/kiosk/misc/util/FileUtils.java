/*
 * Resolves the app's storage folders per catalog and removes data in two steps. Callers first
 * rename whatever must go so its name ends in ".delete": directories are renamed in place or moved
 * to the storage root, and single files go into a shared "trash.delete" folder. A background
 * thread then walks the storage root and recursively deletes every entry with that suffix. A
 * static flag shared by these cleaner threads stops ordinary requests from stacking up while one
 * runs, but forced requests start another pass anyway. Catalog folders are named by numeric
 * catalog id, with fixed sub-folder names beneath them.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {}

    /**
     * Prefers the app-specific external files directory and falls back to internal storage when
     * getExternalFilesDir returns null, for example when external storage is not mounted.
     */
    public static File getDir(Context context) {
        File dir = context.getExternalFilesDir(null);

        if (dir != null) {
            return dir;
        }

        return context.getFilesDir();
    }

    public static File getDir(Context context, String dirName) {
        File dir = getDir(context);
        if (dir == null) return null;

        // An empty name returns the base folder itself without creating anything; this is how the
        // cleaners address the storage root.
        if (TextUtils.isEmpty(dirName))
            return dir;

        // Names may contain a slash (getCatalogSubDir passes "12/images"), and mkdirs creates
        // every missing level; its result is ignored, so the returned folder may still not exist.
        File cDir = new File(dir, dirName);
        if (!cDir.exists()) {
            cDir.mkdirs();
        }

        return cDir;
    }

    /**
     * Deletes nothing itself: it only renames the target so that a later cleanDirectory pass
     * removes it. The millisecond timestamp in the new name keeps repeated removals of the same
     * name from colliding.
     */
    public static void deleteFile(Context context, File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // A directory is moved to the storage root under a name such as
                // "12.<millis>.delete"; getDir creates that path before the rename.
                file.renameTo(FileUtils.getDir(context, file.getName() + "." + System.currentTimeMillis() + ".delete"));
            } else {
                // Plain files go into "trash.delete", whose own name ends in the suffix, so the
                // cleaner removes that whole folder with everything in it.
                File deleteDir = FileUtils.getDir(context, "trash.delete");
                String fileName = file.getName() + "." + System.currentTimeMillis();
                file.renameTo(new File(deleteDir, fileName));
            }
        }
    }

    /**
     * Moves the whole catalog folder out of the way, then starts a non-forced clean, which is
     * skipped if a cleaner is already running; the renamed folder then waits for a later pass.
     */
    public static void clearData(Context context, int catalogId) {

        deleteFile(context, getDir(context, String.valueOf(catalogId)));

        FileUtils.cleanDirectory(context);
    }

    public static void clearMediaFiles(Context context, int catalogId) {

        clearData(context, catalogId);

        VideoHelper.clearData(context, catalogId);
    }

    /**
     * Removes one sub-folder of a catalog by renaming it in place to "<dirName>.<millis>.delete";
     * the cleaner reaches it by recursing into the catalog folder. If the sub-folder does not
     * exist, nothing happens and no clean starts. Passing true for isDeleteUsingThread forces a
     * new cleaner thread even while one runs.
     */
    public static void clearData(Context context, int catalogId, String dirName, boolean isDeleteUsingThread) {
        File catalogDir = FileUtils.getDir(context, String.valueOf(catalogId));
        if (catalogDir != null) {
            File file = new File(catalogDir, dirName);
            if (file.exists()) {
                file.renameTo(new File(catalogDir, dirName + "." + System.currentTimeMillis() + ".delete"));
                FileUtils.cleanDirectory(context, isDeleteUsingThread);
            }
        }
    }

    /**
     * Deletes recursively, children first and then the folder itself, because File.delete fails on
     * a non-empty directory. The results of delete are ignored, so a failed deletion leaves
     * entries behind without notice.
     */
    private static void removeDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length < 1) {
            file.delete();
            return;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                removeDir(f);
            } else {
                f.delete();
            }
        }

        file.delete();
    }

    public static void cleanDirectory(Context context) {
        cleanDirectory(context, false);
    }

    /**
     * True while an owning cleaner thread runs; it is read and written only inside
     * synchronized(FileUtils.class) in cleanDirectory(Context, boolean).
     */
    private static volatile boolean isRunning = false;

    public static void cleanDirectory(Context context, boolean deleteUsingThread) {

        // owner records whether this call started the running state, and only that thread clears
        // the flag at the end. Example: a first call sees false and owns the run; a second
        // non-forced call returns at once; a forced call during the run starts another thread with
        // owner false, which leaves the flag alone.
        final boolean owner;
        synchronized (FileUtils.class) {
            if (isRunning && !deleteUsingThread) return;

            owner = !isRunning;
            isRunning = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                cleanDirectory(FileUtils.getDir(context, ""));

                if (owner) {
                    synchronized (FileUtils.class) {
                        isRunning = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Walks the tree from the storage root. An empty folder is left in place and not descended
     * into. A folder whose own name ends with ".delete" is removed whole. Otherwise children with
     * the suffix are removed and other sub-folders are searched recursively, while plain files
     * without the suffix are kept.
     */
    private static void cleanDirectory(File file) {

        if (file == null || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length < 1) {
            return;
        }

        if (file.getName().endsWith(".delete")) {
            FileUtils.removeDir(file);
            return;
        }

        for (File f : files) {
            if (f.getName().endsWith(".delete")) {
                FileUtils.removeDir(f);
            } else if (f.isDirectory()) {
                cleanDirectory(f);
            }
        }
    }

    /**
     * Keeps only the current kiosk catalog folder, catalogs flagged as demo accounts, and the
     * trash folder. Every other top-level folder is handed to deleteFile, and a forced clean
     * follows. Nothing happens unless the clean-media setting is on.
     */
    public static void clearKioskOtherCatalogDirectory(Context context) {

        if (!SettingClient.isCleanMediaAndDatabase(context)) {
            return;
        }

        File dir = FileUtils.getDir(context, "");

        if (dir != null) {
            File[] catalogFiles = dir.listFiles();
            if (catalogFiles != null && catalogFiles.length > 0) {

                for (File f : catalogFiles) {
                    if (f == null) continue;
                    if (f.isDirectory()) {
                        String dirPath = f.getName();

                        // Folder names that parse to a positive id are looked up in the database
                        // so that demo catalogs are kept; names that are not integers skip the
                        // lookup and fall through to the comparison below.
                        try {
                            int catalogId = Integer.parseInt(dirPath);
                            if (catalogId > 0) {
                                DBCatalogModel catalog = DatabaseClient.getCatalog(context, catalogId);
                                if (catalog != null && catalog.is_account_for_demo) continue;
                            }
                        } catch (NumberFormatException e) {
                            // NOT INT VALUE
                        }

                        // The comparison is by string, so a folder named "012" is not treated as
                        // catalog 12.
                        if (!dirPath.equals(String.valueOf(SettingHelper.getKioskCatalogId(context)))
                                && !dirPath.equals("trash.delete")) {
                            deleteFile(context, f);
                        }
                    }
                }
            }
        }

        // Forced, so this pass runs even if another cleaner is active.
        cleanDirectory(context, true);
    }

    public static String getSizeInFormat(Context context, int catalogId, String dirPath) {
        File dir = FileUtils.getCatalogSubDir(context, catalogId, dirPath);
        return getSizeInFormat(getFileSize(dir, 0));
    }

    public static String getSizeInFormat(Context context, int catalogId) {
        File folder = getDir(context, String.valueOf(catalogId));

        return getSizeInFormat(getFileSize(folder, 0));
    }

    /**
     * Passing a plain file instead of a folder yields "0.00 KB", because getFileSize only counts
     * the children of a folder.
     */
    public static String getSizeInFormat(File dir) {
        return getSizeInFormat(getFileSize(dir, 0));
    }

    /**
     * Steps up by 1024 at each unit. Example: 1,572,864 bytes is 1536 KB, which is not under 1024,
     * so it becomes 1.5 MB and is formatted as "1.50 MB". String.format uses the default locale,
     * so the decimal mark can differ between devices.
     */
    public static String getSizeInFormat(long fileSize) {
        float kb = fileSize / 1024.0F;

        if (kb < 1024) {
            return String.format("%.2f", kb) + " KB";
        }

        float mb = kb / 1024;

        if (mb < 1024) {
            return String.format("%.2f", mb) + " MB";
        }

        return String.format("%.2f", (mb / 1024)) + " GB";
    }

    /**
     * The running total is threaded through the recursion: each sub-folder call receives the sum
     * so far and returns it increased by its own files. A null from list (not a folder, or
     * unreadable) returns the total unchanged.
     */
    public static long getFileSize(File dir, long fileSizeInBytes) {
        String[] children = dir.list();

        if (children == null) return fileSizeInBytes;

        for (String child : children) {
            File file = new File(dir, child);
            if (file.isDirectory()) {
                fileSizeInBytes = getFileSize(file, fileSizeInBytes);
            } else {
                fileSizeInBytes += file.length();
            }
        }

        return fileSizeInBytes;
    }

    public static File getCatalogDir(Context context, int catalogId) {
        return getDir(context, String.valueOf(catalogId));
    }

    private static final String DIR_IMAGES = "images";

    public static String getImageDirName() {
        return DIR_IMAGES;
    }

    public static File getImageDir(Context context, int catalogId) {
        return getCatalogSubDir(context, catalogId, DIR_IMAGES);
    }

    private static final String DIR_DOCUMENTS = "documents";

    public static String getDocumentDirName() {
        return DIR_DOCUMENTS;
    }

    public static File getDocumentsDir(Context context, int catalogId) {
        return getCatalogSubDir(context, catalogId, DIR_DOCUMENTS);
    }

    private static final String DIR_FILES = "files";

    public static File getFilesDir(Context context, int catalogId) {
        return getCatalogSubDir(context, catalogId, DIR_FILES);
    }

    private static final String DIR_PICASSO_CACHE = "picasso-cache";

    /**
     * Lives under the internal cache directory rather than the catalog storage root, so the
     * catalog cleaners do not walk it.
     */
    public static File getPicassoCacheDir(Context context) {

        File file = new File(context.getCacheDir(), DIR_PICASSO_CACHE);

        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    // ============= VIDEO

    private static final String DIR_VIDEOS = "videos";

    public static String getVideoDirName() {
        return DIR_VIDEOS;
    }

    public static File getVideoDir(Context context, int catalogId) {
        return getCatalogSubDir(context, catalogId, DIR_VIDEOS);
    }

    public static String getPdfDirName() {
        return DIR_PDF_FILES;
    }

    private static final String DIR_PDF_FILES = "pdf_files";

    public static File getPdfDir(Context context, int catalogId) {
        return getCatalogSubDir(context, catalogId, DIR_PDF_FILES);
    }

    private static final String DIR_WEB_ASSETS = "web_assets";

    public static File getCatalogWebAssetsDir(Context context, int catalogId) {
        return getCatalogSubDir(context, catalogId, DIR_WEB_ASSETS);
    }

    public static String getCatalogWebAssetsDirName() {
        return DIR_WEB_ASSETS;
    }

    /**
     * Example: catalog 12 with "images" resolves to "<root>/12/images", and getDir creates both
     * levels if they are missing.
     */
    private static File getCatalogSubDir(Context context, int catalogId, String dirName) {
        return getDir(context, String.valueOf(catalogId) + "/" + dirName);
    }

    public static void printCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        lsDir(cacheDir);
    }

    public static void lsDir(File dir) {
        if (dir == null) return;

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file == null) continue;
                System.out.println("file.getName() = " + file.getName());
            }
        }
    }

    /**
     * Overwrites destination from its start in 1 KB chunks. A null or missing source, or a null
     * destination, returns without doing anything. An IOException is printed and swallowed, so the
     * caller cannot tell success from failure.
     */
    public static void copyFile(File source, File destination) {

        if (source == null) return;
        if (!source.exists()) return;

        if (destination == null) return;

        try {

            if (!destination.exists()) {
                destination.createNewFile();
            }

            try (FileInputStream in = new FileInputStream(source);
                 FileOutputStream out = new FileOutputStream(destination)) {

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                out.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the existing file when one with that name is already there, otherwise a new empty
     * one; returns null for an empty name or when creation throws.
     */
    public static File createFileOnPublicDownloadDir(Context context, String fileName) {

        if (TextUtils.isEmpty(fileName)) return null;

        File dir = FileUtils.getPublicDownloadDir(context);

        File mediaFile = new File(dir, fileName);
        try {
            if (!mediaFile.exists()) {
                mediaFile.createNewFile();
            }

            return mediaFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a folder named after the app's package inside the shared Downloads directory;
     * returns null only for a null context.
     */
    public static File getPublicDownloadDir(Context context) {

        if (context == null) return null;

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                , context.getPackageName());

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Deletion runs on a background thread through ViewUtils.runOnBgThread, so it may not have
     * happened when this method returns; any exception is printed and dropped.
     */
    public static void removePublicDirData(Context mContext, final String fileName) {

        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                try {

                    File dir = getPublicDownloadDir(mContext);

                    if (dir == null) return;

                    File file = new File(dir, fileName);

                    if (file.exists()) {
                        boolean isDeleted = file.delete();
                        LogUtils.sysLog(false, TAG, "removePublicDirData delete = " + isDeleted);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Synchronous and unconditional: removes the storage root, the cache, the internal files
     * folder and the public Downloads folder, including the folders themselves, without the rename
     * step or the running flag. When external storage is unavailable, the first and third targets
     * are the same folder, and the third call finds nothing left.
     */
    public static void forceCleanStorage(Context context) {

        removeDir(FileUtils.getDir(context));

        removeDir(context.getCacheDir());

        removeDir(context.getFilesDir());

        removeDir(getPublicDownloadDir(context));
    }

    /**
     * Produces names like "file_<time>_rid_<uuid>_report.pdf"; the time text and the random id
     * make repeated calls with the same name give different results. An empty fileName uses
     * defaultName as the suffix.
     */
    public static String getFileName(String fileName, String defaultName) {

        String suffix = TextUtils.isEmpty(fileName) ? defaultName : fileName;

        return "file_"
                + TimeUtils.getCurrentTimeAsText(TimeUtils.Pattern.PATTERN_9)
                + "_rid_"
                + StringUtils.randomUUID()
                + "_"
                + suffix;
    }
}
