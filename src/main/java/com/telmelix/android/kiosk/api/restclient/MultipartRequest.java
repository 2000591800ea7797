/*
 * Builds a multipart/form-data request body in memory. Each add call appends one part to a shared
 * ByteArrayOutputStream: first the boundary delimiter and header lines, then the content, then a
 * line break. finish writes the closing delimiter and returns all accumulated bytes. Parts appear
 * in call order, and finish must come last because it closes the stream and ends the body.
 */
package com.telmelix.android.kiosk.api.restclient;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

public class MultipartRequest {
    /**
     * Built from the creation time in milliseconds, for example apiclient-1000. The caller must
     * send this same value in the Content-Type header along with the body.
     */
    public final String boundary;

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private ByteArrayOutputStream outputStream;
    private String charset;

    public MultipartRequest() {
        this("UTF-8");
    }

    public MultipartRequest(String charset) {
        this.charset = charset;
        boundary = "apiclient-" + System.currentTimeMillis();
        outputStream = new ByteArrayOutputStream();
    }

    /**
     * Appends a raw name: value line at the current position in the body, with no boundary or part
     * of its own.
     */
    public void addHeaderField(String name, String value) {
        write( name + ": "+ value + LINE_END);
    }

    /**
     * Adds a form field to the request
     *
     * @param name  field name
     * @param value field value
     */
    public void addText(String name, String value) throws IOException {
        // A null or empty name or value adds nothing, so no empty part is emitted.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }

        write(TWO_HYPHENS + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write("Content-Type: text/plain; charset=" + charset + LINE_END);
        write(LINE_END);
        // Only the value is encoded in the chosen charset; header lines go through write, which
        // uses the platform default charset.
        byte[] valueBytes = value.getBytes(charset);
        outputStream.write(valueBytes, 0, valueBytes.length);
        write(LINE_END);
        flush();
    }

    private void write(String data) {
        byte[] bytes = data.getBytes();
        outputStream.write(bytes, 0, bytes.length);
    }

    private void flush() throws IOException {
        outputStream.flush();
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName  name attribute in <input type="file" name="..." />
     * @param uploadFile a File to be uploaded
     *
     * @throws IOException
     */
    public void addFile(String fieldName, File uploadFile)
            throws IOException {
        String fileName = uploadFile.getName();
        write(TWO_HYPHENS + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + fileName + "\"" + LINE_END);
        // The part's content type is guessed only from the file name's extension, not from the
        // file's contents.
        write("Content-Type: "
                + URLConnection.guessContentTypeFromName(fileName) + LINE_END);
        write("Content-Transfer-Encoding: binary" + LINE_END);
        write(LINE_END);
        flush();

        // The file is copied in 4096-byte chunks into the in-memory body, so the whole file ends
        // up in memory; the finally block closes it even if a read fails.
        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            flush();
        } finally {
            inputStream.close();
        }

        write(LINE_END);
        flush();
    }

    /**
     * Completes the multipart body and returns it.
     *
     * @return the request body in byte[]
     * @throws IOException
     */
    public byte[] finish() throws IOException {
        // Adds a line break ahead of the closing --boundary-- delimiter that ends the body.
        write(LINE_END);

        /* End of multipart/form-data. */
        write(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);

        // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still returns
        // everything written.
        outputStream.close();
        return outputStream.toByteArray();
    }
}
