/*
 * Reads a named file under the app's files folder whole into memory and decodes it as UTF-8. A
 * missing file and any read failure both come back as an empty string.
 */
package com.mirono;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the unpacked Lua scripts from the app's files folder. */
public class LuaFileUtils {

    /** The text of files/name, or "" when it is absent or unreadable. */
    public static String readFile(String name, Context context) {
        File file = new File(context.getFilesDir(), name);
        // A folder, or a path with nothing at it, counts as absent.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded only after the whole file is read, so a multi-byte character
            // split across two buffer reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    // A close failure is ignored, because the result is already chosen by then.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
