/*
 * Copies the bundled style asset into the app's files folder on the first call and returns that
 * file's path; later calls find the file and skip the copy.
 */
package com.allatia.shanqi.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The map's custom style: the asset style_json.data copied to the app's files, where the map reads it.
 */
public class MapStyleUtils {

    private static final String STYLE_FILE = "style_json.data";

    public static String getMapStylePath(Context context) {
        File file = new File(context.getFilesDir(), STYLE_FILE);
        // If the copy throws, the error is only printed and the path is still returned.
        if (!file.exists()) {
            try {
                InputStream in = context.getAssets().open(STYLE_FILE);
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * True for null, empty or whitespace-only text such as "  ".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
