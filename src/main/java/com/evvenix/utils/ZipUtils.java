/*
 * Extracts each entry of a zip file under one folder and checks the entry's resolved path against
 * that folder before writing. An entry that resolves outside the folder stops the unpacking with
 * an IOException, and files already written stay in place.
 */
package com.evvenix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Zip archives. */
public class ZipUtils {

    /** Unpacks the zip at zipPath into the folder destDir (made if absent), over files already there. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        // The trailing separator makes the prefix check exact: with destDir "/data/out", an entry
        // resolving to "/data/out2/a" does not start with "/data/out/" and is rejected.
        String root = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip need not hold an entry for each folder, so the parent is made for every
                // file.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each pass of this loop copies one file.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
