/*
 * Small file helpers that report success as a boolean instead of throwing: makeDirs ensures a
 * directory exists, and writeFile copies a whole stream into a file.
 */
package com.library.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    private FileUtil() {
    }

    public static boolean makeDirs(String dirPath) {
        File dir = new File(dirPath);
        // An existing directory counts as success; otherwise mkdirs also creates missing parents,
        // and false means the directory could not be made.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Copies the stream into the file; the stream is closed.
     */
    public static boolean writeFile(File file, InputStream stream, boolean append) {
        // Both streams are try-with-resources variables, so they close even when a read or write
        // throws; with append false the file is truncated first.
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream; each chunk of up to 8192 bytes is written
            // with its actual length len.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
