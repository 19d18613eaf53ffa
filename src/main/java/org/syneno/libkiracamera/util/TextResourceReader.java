/*
 * Reads a text asset line by line into one string, ending each line with "\n" whatever separator
 * the file used, and returns null if opening or reading throws IOException; bytes are decoded with
 * the platform default charset.
 */
package org.syneno.libkiracamera.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextResourceReader {

    public static String readAsset(Context context, String path) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(path);
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(reader);
            while (true) {
                String str = br.readLine();
                if (str == null) break;
                stringBuilder.append(str).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    /**
     * These are native, so calling one before its implementing library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native String stringFrom();

    public static native String stringFromx();

    public static native String stringFromxVerY();
}
