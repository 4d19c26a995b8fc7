/*
 * Reads a whole file into a byte array, or writes a byte array to a file. Both report failure
 * through the return value (null or false) instead of throwing.
 */
package net.evnotec.inputmethod.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileUtils {

    public static byte[] readData(File file) {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            try {
                int length = (int) randomAccessFile.length();
                // An empty file returns null, not an empty array, so callers cannot tell it apart
                // from a read error.
                if (length <= 0) {
                    return null;
                }
                byte[] data = new byte[length];
                if (randomAccessFile.read(data, 0, data.length) == -1) {
                    return null;
                }
                return data;
            } finally {
                // The file is closed in finally, so early returns do not leak it.
                randomAccessFile.close();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean writeData(File file, byte[] data) {
        try {
            // Opening without append mode replaces any existing contents.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data, 0, data.length);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
