/*
 * Downloads a file in fixed-size byte ranges and saves each range as a numbered part file, so an
 * interrupted download can resume from the parts already on disk. The public entry point moves the
 * work off the main thread. doTask then checks for a finished file, counts the usable leading
 * parts and has downloadParts fetch the rest. createFile joins the parts in name order, checks the
 * total length and SHA-256, and removes the parts folder. Progress, errors and the final file go
 * through Callback, and a download or assembly failure calls onError and stops before onComplete.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.restclient.RestClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadFileUtils {

    private static final boolean DEBUG = false;

    /**
     * 1 MB in bytes
     */
    private static final int MAX_BYTES = (1000 * 1000);

    /**
     * Null or incomplete info is reported through onError and no work starts. When called on the
     * main looper, the whole task is queued on APIThread with the given thread type. From any
     * other thread it runs synchronously, so the callbacks arrive on the calling thread.
     */
    public static void downloadFileInParts(final Context context, final DownloadInfo downloadInfo, final Callback callback, APIThread.THREAD_TYPE thread_type) {
        if (downloadInfo == null || downloadInfo.inValid()) {
            errorCallback(callback, "downloadFileInParts", "Incorrect Download Info");
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                APIThread.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        doTask(context, downloadInfo, callback);
                    }
                }, 1, thread_type);
            } else {
                doTask(context, downloadInfo, callback);
            }
        }
    }

    private static void doTask(Context context, final DownloadInfo downloadInfo, final Callback callback) {
        // Progress is reported as 0 first, then the catalog directory and its dirName subdirectory
        // are created if they are missing.
        updateProgress(callback, 0, downloadInfo.fileSize);

        File appCatalogDir = FileUtils.getCatalogDir(context, downloadInfo.catalog_id);
        if (!appCatalogDir.exists()) {
            appCatalogDir.mkdirs();
        }

        File dir = new File(appCatalogDir, downloadInfo.dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = getFile(dir, downloadInfo);
        // A final file that already has exactly the expected length counts as done. It is reported
        // complete without downloading anything or re-checking its SHA-256.
        if (file.exists()) {
            if (file.length() == downloadInfo.fileSize) {
                completeTask(context, dir, file, downloadInfo, callback);
                return;
            }
        }

        // Part files live in a folder next to the final file, named after fileName. createFile
        // deletes this folder only after a successful assembly.
        File partDir = new File(dir, "parts-" + downloadInfo.fileName);
        if (!partDir.exists()) {
            partDir.mkdirs();
        }

        // Counts the leading run of complete parts so the download resumes after them. If they
        // already add up to fileSize, only the assembly step is needed.
        DownloadFileCountInfo downloadFileCountInfo = writeIntoBufferAndGetCount(partDir, downloadInfo);
        int count = downloadFileCountInfo.count;
        long downloadSize = downloadFileCountInfo.fileSize;


        if (downloadSize == downloadInfo.fileSize) {
            createFileAndCompleteTask(context, dir, partDir, downloadInfo, callback);
        } else {
            doTaskDownload(context, dir, partDir, count, downloadSize, downloadInfo, callback);
        }
    }

    private static void doTaskDownload(Context mContext, File dir, File partDir, int count, long downloadSize, final DownloadInfo downloadInfo, final Callback callback) {
        // A false result means downloadParts has already reported the error, so assembly is
        // skipped.
        if (!downloadParts(partDir, count, downloadSize, downloadInfo, callback)) {
            return;
        }

        createFileAndCompleteTask(mContext, dir, partDir, downloadInfo, callback);
    }

    private static void createFileAndCompleteTask(Context mContext, File dir, File partDir, final DownloadInfo downloadInfo, final Callback callback) {
        File file = createFile(mContext, dir, partDir, downloadInfo, callback);
        // createFile reports its own error before returning null, so nothing more is sent here.
        if (file == null) {
            return;
        }

        completeTask(mContext, dir, file, downloadInfo, callback);
    }

    private static void completeTask(Context mContext, File dir, File file, DownloadInfo downloadInfo, Callback callback) {
        // Passing fileSize for both values makes updateProgress report exactly 100 before
        // onComplete.
        updateProgress(callback, downloadInfo.fileSize, downloadInfo.fileSize);

        if (callback != null) {
            callback.onComplete(dir, file);
        }
    }

    /**
     * Walks the sorted part files and accepts each one that is exactly MAX_BYTES long or that
     * brings the total to fileSize, stopping at the first other size. Example with fileSize
     * 2,500,000: parts of 1,000,000, 1,000,000 and 500,000 give count 3 and 2,500,000 bytes. If
     * the third part holds only 300,000 bytes, the loop breaks with count 2 and 2,000,000, so part
     * .0003 is fetched again and overwritten.
     */
    private static DownloadFileCountInfo writeIntoBufferAndGetCount(File partDir, final DownloadInfo downloadInfo) {
        DownloadFileCountInfo downloadFileCountInfo = new DownloadFileCountInfo();
        ArrayList<File> files = getDownloadedPartFiles(partDir, downloadInfo);
        if (files == null || files.isEmpty()) {
            return downloadFileCountInfo;
        }

        long totalLength = 0;
        for (File partFile : files) {
            try {
                InputStream inputStream = new FileInputStream(partFile);
                byte[] writeBuffer = IOUtils.readStream(inputStream);

                int length = writeBuffer.length;
                // Every earlier accepted part is exactly MAX_BYTES, so totalLength equals the
                // bytes before this part, and only a short part that ends the file passes the sum
                // test.
                if(length != MAX_BYTES && (length + totalLength) != downloadInfo.fileSize) {
                    break;
                }

                downloadFileCountInfo.count++;
                totalLength += MAX_BYTES;
                downloadFileCountInfo.fileSize += length;

            } catch (FileNotFoundException e) {
                // A part that cannot be read is not counted, and the loop goes on to the next
                // file.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return downloadFileCountInfo;
    }

    /**
     * Keeps only names that start with fileName and end in a dot followed by a positive integer,
     * like the fileName + ".0001" names that downloadParts writes. A suffix that does not parse
     * becomes 0 and the file is dropped. Returns null rather than an empty list when the folder is
     * empty, cannot be listed or has no match.
     */
    private static ArrayList<File> getDownloadedPartFiles(File partDir, final DownloadInfo downloadInfo) {
        File[] files = partDir.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        } else {
            ArrayList<File> allFiles = new ArrayList<>();
            for (File file : files) {
                String name = file.getName();
                if(name.startsWith(downloadInfo.fileName) && name.contains(".")){
                    String ext;
                    ext = name.substring(name.lastIndexOf(".") + 1);
                    int value = 0;
                    try {
                        value = Integer.parseInt(ext);
                    } catch (Exception e) {
                    }

                    if (value > 0) {
                        allFiles.add(file);
                    }
                }
            }

            if(allFiles.isEmpty()){
                return null;
            }

            // Plain string order equals part order because downloadParts zero-pads the index to
            // four digits, so .0002 sorts before .0010. An index above 9999 gains a fifth digit,
            // and .10000 would then sort before .9999.
            Collections.sort(allFiles, new Comparator<File>() {
                @Override
                public int compare(File file, File file2) {
                    return file.getName().compareTo(file2.getName());
                }
            });

            return allFiles;
        }
    }

    /**
     * Rewrites the target file from the start with each part appended in order. The result is
     * accepted only if the copied byte count equals fileSize and its SHA-256 matches. Any failure
     * goes to onError and returns null, and the parts folder stays on disk for another attempt.
     */
    private static File createFile(Context context, File dir, File partDir, final DownloadInfo downloadInfo, Callback callback) {

        File file = getFile(dir, downloadInfo);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                errorCallback(callback, "createFile", e.getMessage());
                return null;
            }
        }

        long copiedByte = 0;
        try {
            // Opening without append truncates any earlier content, so a stale or partial final
            // file is replaced.
            OutputStream out = new FileOutputStream(file);
            try {
                ArrayList<File> files = getDownloadedPartFiles(partDir, downloadInfo);

                if (files != null && !files.isEmpty()) {
                    long length;
                    byte[] writeBuffer;

                    for (File partFile : files) {
                        writeBuffer = IOUtils.readFromFile(partFile);
                        out.write(writeBuffer);

                        length = writeBuffer.length;
                        copiedByte += length;
                    }
                }

                out.flush();
            } finally {
                out.close();
            }

            if (copiedByte != downloadInfo.fileSize) {
                errorCallback(callback, "createFile", "File size not matched" + "[size - " + downloadInfo.fileSize + " downloaded - " + copiedByte + "]");
                return null;
            }

            // This rereads the whole assembled file. An expected hash that differs only in letter
            // case also fails, because the comparison is case-sensitive.
            if (!FileAlgorithmUtils.equalsSHA256(downloadInfo.sha256, file)) {
                errorCallback(callback, "createFile", "File sha256 not matched");
                return null;
            }

            //delete parts folder
            FileUtils.deleteFile(context, partDir);

            //remove old files
            FileUtils.cleanDirectory(context, true);

        } catch (FileNotFoundException e) {
            errorCallback(callback, "createFile", e.getMessage());
            return null;
        } catch (IOException e) {
            errorCallback(callback, "createFile", e.getMessage());
            return null;
        }

        return file;
    }

    private static File getFile(File mainDir, final DownloadInfo downloadInfo) {
        // The final file uses fileNameWithExt, while part names and the parts folder use fileName.
        return new File(mainDir, downloadInfo.fileNameWithExt);
    }

    /**
     * Fetches one range per pass, starting at part index startFileCount and byte offset
     * startLength, and writes each response as the next numbered part. Returns false after onError
     * when a request or a write fails. Returns true when the byte total reaches fileSize or an
     * empty response arrives, and createFile's size check then catches a short download.
     */
    private static boolean downloadParts(File partDir, int startFileCount, long startLength, final DownloadInfo downloadInfo, Callback callback) {
        long startIndex, endIndex, partialByte;
        int fileCount = startFileCount;
        long downloadedByte = startLength;
        boolean complete;

        do {
            String fileName;
            complete = false;

            startIndex = MAX_BYTES * fileCount;
            // The right side of the comparison reduces to MAX_BYTES, so partialByte is the smaller
            // of the remaining bytes and MAX_BYTES. Example: resuming fileSize 2,500,000 with
            // count 2 and 2,000,000 bytes gives startIndex 2,000,000, partialByte 500,000 and
            // endIndex 2,500,000.
            partialByte = (downloadInfo.fileSize - downloadedByte) < (startIndex + MAX_BYTES - startIndex) ? (downloadInfo.fileSize - downloadedByte) : MAX_BYTES;
            endIndex = startIndex + partialByte;
            // Incrementing before naming makes the first part .0001, which getDownloadedPartFiles
            // needs because it drops index 0.
            fileCount++;

            byte[] response;

            try {
                // A file smaller than one range is requested with both bounds 0. Every other
                // request asks for the inclusive byte range startIndex to endIndex - 1, for
                // example 2,000,000 to 2,499,999.
                if (startIndex == 0 && endIndex < MAX_BYTES) {
                    response = RestClient.getInstance().get(downloadInfo.url, downloadInfo.userAgent, 0, 0);
                } else {
                    response = RestClient.getInstance().get(downloadInfo.url, downloadInfo.userAgent, startIndex, endIndex - 1);
                }
            } catch (Exception e) {
                errorCallback(callback, "downloadParts", e.getMessage());
                return false;
            }


            if (response != null && response.length > 0) {
                fileName = downloadInfo.fileName + "." + String.format("%04d", fileCount);
                final File file = new File(partDir, fileName);
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    IOUtils.writeStream(new FileOutputStream(file), response);
                } catch (IOException e) {
                    errorCallback(callback, "downloadParts", e.getMessage());
                    return false;
                }

                // downloadedByte follows the real response length and drives both the remaining
                // size and the stop test. The next startIndex comes from the part count alone.
                downloadedByte += response.length;
                updateProgress(callback, downloadedByte, downloadInfo.fileSize);

                if (downloadedByte >= downloadInfo.fileSize) {
                    complete = true;
                }
            } else {
                // empty response: stop and let the size check decide
                complete = true;
            }
        } while (!complete);

        return true;
    }

    private static void updateProgress(Callback callback, long downloadedByte, long fileSize) {
        // Converts the byte counts to a rounded percentage, so 1,000,000 of 2,500,000 gives 40.
        // Zero, negative or over-full values report 0.
        if (callback != null) {
            int progress = 0;
            if (downloadedByte > 0 && fileSize > 0 && downloadedByte <= fileSize) {
                float value = (1.0f * downloadedByte) / fileSize;
                progress = Math.round(value * 100);
            }

            callback.onProgress(progress);
        }
    }

    private static void errorCallback(Callback callback, String header, String message) {
        // Messages take the form header{message}, for example createFile{File sha256 not matched}.
        if (callback != null) {
            callback.onError(header + "{" + message + "}");
        }
    }

    /**
     * Methods are invoked on the thread that runs the download task. After onError the task stops,
     * so onComplete does not follow it.
     */
    public interface Callback {
        void onProgress(int progress);

        void onError(String error);

        void onComplete(File dir, File file);
    }

    /**
     * Describes one download, and inValid must return false before any work starts.
     */
    public static class DownloadInfo {

        public final int catalog_id;
        public final String dirName;
        public final String url;
        public final String fileName;
        public final String fileNameWithExt;
        public final String sha256;
        public final long fileSize;

        /**
         * Optional and not checked by inValid. It is passed with every range request.
         */
        private String userAgent;

        public DownloadInfo(int catalog_id, String dirName, String url, String fileName, String fileNameWithExt, String sha256, long fileSize) {
            this.catalog_id = catalog_id;
            this.dirName = dirName;
            this.url = url;
            this.fileName = fileName;
            this.fileNameWithExt = fileNameWithExt;
            this.sha256 = sha256;
            this.fileSize = fileSize;
        }

        /**
         * True when catalog_id is not positive, any text field is null or empty, or fileSize is
         * below 1.
         */
        public boolean inValid() {
            return catalog_id <= 0 ||
                    TextUtils.isEmpty(dirName) ||
                    TextUtils.isEmpty(url) ||
                    TextUtils.isEmpty(fileName) ||
                    TextUtils.isEmpty(fileNameWithExt) ||
                    TextUtils.isEmpty(sha256) ||
                    fileSize < 1;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public String toString() {
            return "DownloadInfo{" +
                    "catalog_id=" + catalog_id +
                    ", dirName='" + dirName + '\'' +
                    ", url='" + url + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", fileNameWithExt='" + fileNameWithExt + '\'' +
                    ", sha256='" + sha256 + '\'' +
                    ", fileSize=" + fileSize +
                    ", userAgent='" + userAgent + '\'' +
                    '}';
        }
    }

    /**
     * Result of the resume scan: how many leading parts are usable and how many bytes they hold
     * together.
     */
    private static class DownloadFileCountInfo {
        int count;
        long fileSize;

        @Override
        public String toString() {
            return "DownloadFileCountInfo{" +
                    "count=" + count +
                    ", fileSize=" + fileSize +
                    '}';
        }
    }
}
