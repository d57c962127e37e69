package com.evvenix.support.component.util;

import com.evvenix.utils.ZipUtils;

/**
 * Unpacks the compressed script archives shipped in assets (the default video parser).
 */
public class LZMA {

    /** Unpacks the archive at archivePath into the folder outDir: 0 on success, -1 on failure. */
    public static int decompress(String archivePath, String outDir) {
        try {
            ZipUtils.unzip(archivePath, outDir);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
