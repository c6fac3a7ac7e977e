/*
 * Opens a named asset through the context's AssetManager and can read it whole into a string.
 */
package com.ssd.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files of the app's assets.
 */
public final class AssetsUtils {

    private AssetsUtils() {
    }

    /**
     * The caller owns the returned stream and must close it; a missing asset throws IOException.
     */
    public static InputStream getFileInputStream(Context context, String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }

    /**
     * The whole asset as a UTF-8 string.
     */
    public static String getAllFileData(Context context, String fileName) throws IOException {
        // Try-with-resources closes the stream even when reading throws. Bytes are copied in
        // 4096-byte chunks until read returns -1, so an empty asset yields an empty string.
        try (InputStream inputStream = getFileInputStream(context, fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
