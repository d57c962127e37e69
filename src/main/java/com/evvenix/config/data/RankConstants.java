/*
 * Static lookup tables for ranks. The first three arrays are parallel, so index 6 has name 大师,
 * sort value 1 and drawable bg_e06a46_c4px.
 */
package com.evvenix.config.data;

import com.evvenix.res.R;

public class RankConstants {
    public static String[] rankNames = {"王者", "钻石", "铂金", "黄金", "白银", "黄铜", "大师", "无段位"};
    public static int[] rankSortOrder = {0, 2, 3, 4, 5, 6, 1, 7};
    public static int[] rankColors = {R.drawable.bg_dc4647_c4px, R.drawable.bg_c261c2_c4px, R.drawable.bg_73acd7_c4px, R.drawable.bg_e4a218_c4px, R.drawable.bg_c2c2c2_c4px, R.drawable.bg_9e7740_c4px, R.drawable.bg_e06a46_c4px, R.drawable.bg_626262_c4px};
    public static String[] romanNumerals = {"I", "II", "III", "IV", "V"};
}
