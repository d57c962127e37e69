package com.evvenix.icon;

import android.content.Context;

import com.evvenix.utils.AssetCopier;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The bundled expression icons: each folder under assets/emoji holds the images and an emoji.txt
 * of "file,code" lines (e.g. "emoji_smile.png,[微笑]").
 */
public class IconConfigLoader {

    private static final String EMOJI_DIR = "emoji";
    private static final String LIST_FILE = "emoji.txt";

    private static final IconConfigLoader instance = new IconConfigLoader();

    public static IconConfigLoader getInstance() {
        return instance;
    }

    /** Asset path of each icon (emoji/1/emoji_smile.png) to its code, in the lists' order. */
    public Map<String, String> load(Context context) {
        Map<String, String> icons = new LinkedHashMap<>();
        String[] folders;
        try {
            folders = context.getAssets().list(EMOJI_DIR);
        } catch (IOException e) {
            return icons;
        }
        if (folders == null) {
            return icons;
        }
        Set<String> seen = new LinkedHashSet<>();
        for (String entry : folders) {
            // Entries are the folders' names; some asset managers list the files below them.
            String folder = entry.split("/", 2)[0];
            if (!seen.add(folder)) {
                continue;
            }
            String dir = EMOJI_DIR + "/" + folder + "/";
            for (String line : AssetCopier.readAsset(context, dir + LIST_FILE).split("\n")) {
                String[] pair = line.trim().split(",", 2);
                if (pair.length == 2 && pair[0].length() > 0) {
                    icons.put(dir + pair[0], pair[1]);
                }
            }
        }
        return icons;
    }
}
