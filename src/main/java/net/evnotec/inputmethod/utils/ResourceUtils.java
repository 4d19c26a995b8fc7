/*
 * Reads an asset or a file fully into a byte array, sizing the buffer from available(). It returns
 * null if the stream is empty, cannot be opened, or fails to read.
 */
package net.evnotec.inputmethod.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class ResourceUtils {

    public static byte[] readAssetData(AssetManager assets, String fileName) {
        try {
            // A missing asset makes open throw. The catch below turns that into null.
            InputStream file = assets.open(fileName);
            if (file == null) {
                return null;
            }

            int length = file.available();
            // When available() reports zero, the result is null even if the source has data.
            if (length <= 0) {
                return null;
            }
            byte[] data = new byte[length];

            // A single read fills the buffer. Only end-of-stream (-1) is treated as failure.
            if (file.read(data, 0, data.length) == -1) {
                return null;
            }
            file.close();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    public static byte[] readFile(File file) {
        try {
            // Reads the same way as readAssetData, but from a file on disk.
            InputStream inputStream = new FileInputStream(file);
            int length = inputStream.available();
            if (length <= 0) {
                return null;
            }
            byte[] data = new byte[length];
            if (inputStream.read(data, 0, data.length) == -1) {
                return null;
            }
            inputStream.close();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }
}
