package com.telmelix.android.kiosk.misc.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-stream and whole-file byte helpers. Every method closes the stream it is given.
 */
public class IOUtils {

    private static final String LOG_CLASS = "IOUtils";
    private static final int BUFFER_SIZE = 8192;

    private IOUtils() {
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }

    /**
     * Writes all bytes, then flushes and closes the stream.
     */
    public static void writeStream(OutputStream outputStream, byte[] data) throws IOException {
        try {
            outputStream.write(data);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Writes the text in the platform default charset after what the stream already holds (the
     * caller opens it in append mode), then closes it.
     */
    public static void append(OutputStream outputStream, String data) throws IOException {
        writeStream(outputStream, data.getBytes());
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFromFile(File file) {
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            LogUtils.ex(LOG_CLASS, "readFromFile", e);
            return null;
        }
    }

    /**
     * Replaces the file's content. Returns false when it cannot be written.
     */
    public static boolean writeIntoFile(File file, byte[] data) {
        try {
            writeStream(new FileOutputStream(file), data);
            return true;
        } catch (IOException e) {
            LogUtils.ex(LOG_CLASS, "writeIntoFile", e);
            return false;
        }
    }
}
