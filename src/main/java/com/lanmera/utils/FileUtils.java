/*
 * File helpers that report failure through their return values, false or null, instead of throwing
 * IOException. Writes create missing parent folders first and replace any existing content.
 */
package com.lanmera.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Creates the file and its folders when missing. Returns whether the file exists afterwards.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            // The path needs a folder part; for a bare file name getParentFile is null and this
            // line throws NullPointerException, which the catch below does not handle.
            file.getParentFile().mkdirs();
            // createNewFile returns false for an existing path; isFile then tells an existing file
            // (true) apart from a directory (false).
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the whole content, or null when the file is missing or unreadable.
     */
    public static StringBuilder readFile(String path, String charsetName) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 1 KB chunks into memory, so the whole file is held at once before it is
            // decoded.
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) != -1) {
                bos.write(buffer, 0, size);
            }
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so it
            // also yields null.
            return new StringBuilder(bos.toString(charsetName));
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file's content, creating its folders when missing.
     */
    public static boolean writeFile(byte[] data, String path) {
        OutputStream out = null;
        try {
            new File(path).getParentFile().mkdirs();
            // FileOutputStream truncates an existing file, so older content is never kept.
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Encodes as UTF-8; note the arguments come in the opposite order from the byte overload.
     */
    public static boolean writeFile(String path, String content) {
        try {
            return writeFile(content.getBytes("utf-8"), path);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // Returns false for a missing file or a non-empty directory.
        return new File(path).delete();
    }

    /**
     * Close errors are dropped, because the read or write result has already been decided by then.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
