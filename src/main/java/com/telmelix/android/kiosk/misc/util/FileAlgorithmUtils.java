/*
 * Computes MD5 or SHA-256 digests of a file or a string as lowercase hex and compares them with
 * expected values. Both digest paths return an empty string when the algorithm is unavailable or
 * the file cannot be read. Because the expected value must be non-empty, the equals checks then
 * report a mismatch.
 */
package com.telmelix.android.kiosk.misc.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileAlgorithmUtils {

    private FileAlgorithmUtils(){}

    private enum FileAlgorithm {
        MD5("MD5"),
        SHA256("SHA-256");

        private String algorithm;

        FileAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    /**
     * Needs a non-empty expected value and an existing file, otherwise it returns false. The
     * comparison is case-sensitive, so an uppercase hex value never matches.
     */
    public static boolean equalsMD5(String md5, File file) {
        if (!TextUtils.isEmpty(md5) && file != null && file.exists()) {
            return md5.equals(getAlgorithmMD5(file));
        } else {
            return false;
        }
    }

    public static boolean equalsSHA256(String sha256, File file) {
        if (!TextUtils.isEmpty(sha256) && file != null && file.exists()) {
            return sha256.equals(getAlgorithmSHA56(file));
        } else {
            return false;
        }
    }

    public static String getAlgorithmMD5(File file) {
        return calculateDigest(FileAlgorithm.MD5, file);
    }

    public static String getAlgorithmMD5(String pattern) {
        return calculateDigest(FileAlgorithm.MD5, pattern);
    }

    public static String getAlgorithmSHA56(File file) {
        return calculateDigest(FileAlgorithm.SHA256, file);
    }

    public static String getAlgorithmSHA56(String pattern) {
        return calculateDigest(FileAlgorithm.SHA256, pattern);
    }

    private static String calculateDigest(FileAlgorithm algorithm, String pattern) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algorithm.algorithm);
        } catch (NoSuchAlgorithmException e) {
        }
        if (digest == null) {
            return "";
        }

        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
        // encoding.
        digest.update(pattern.getBytes());
        return bytesToHexString(digest.digest());
    }

    private static String calculateDigest(FileAlgorithm algorithm, File file) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance(algorithm.algorithm);
        } catch (NoSuchAlgorithmException e) {

        }
        if (digest == null) {
            return "";
        }

        // Reads in 1024-byte blocks so memory stays fixed whatever the file size. read returns -1
        // at end of stream, which ends the loop.
        byte[] byteBuffer = new byte[1024];
        int len;
        try {
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(byteBuffer)) > 0) {
                digest.update(byteBuffer, 0, len);
            }

            in.close();
        } catch (IOException e) {
            return "";
        }

        return bytesToHexString(digest.digest());
    }

    /**
     * Each byte becomes two hex digits. Masking with 0xFF stops negative bytes from
     * sign-extending, and a single digit is zero-padded, so 0x0A gives 0a.
     */
    private static String bytesToHexString(byte[] digest) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {
            String s = Integer.toHexString(digest[i] & 0xFF);
            if (s.length() == 1)
                sb.append('0');
            sb.append(s);
        }

        return sb.toString();
    }
}
