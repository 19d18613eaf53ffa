/*
 * Reads a text file from the app assets or the file system into one string and parses it with Gson
 * into the requested class. Any failure along the way yields null instead of an exception.
 */
package com.cynefen.videoeditor.theme.blend;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ThemeJsonReader {
    /**
     * Returns null when path is empty, context is null, the text read is empty, or parsing throws;
     * an unreadable file arrives here as an empty or partial string.
     */
    public static <T> T loadJson(Context context, String path, boolean isAssetsPath, Class<T> cls) {
        T t = null;
        if (!TextUtils.isEmpty(path) && context != null) {
            try {
                Gson gson = new Gson();
                String resStr;
                if (isAssetsPath) {
                    resStr = readAsset(path, context);
                } else {
                    resStr = readFile(path, context);
                }

                if (!TextUtils.isEmpty(resStr)) {
                    t =  gson.fromJson(resStr, cls);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    private static String readFile(String path, Context context) {
        StringBuilder buf = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(
                            new File(path))));
            String line = null;
            // readLine strips line breaks, and the lines are joined with nothing between them.
            while ((line = bfReader.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * On IOException the text read so far is returned, which is empty if opening the asset failed.
     */
    private static String readAsset(String path, Context context) {
        StringBuilder buf = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(assetManager.open(path)));
            String line = null;
            while ((line = bfReader.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
}
