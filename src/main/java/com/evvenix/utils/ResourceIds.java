/*
 * Looks up resource ids by name through Resources.getIdentifier in the context's own package, with
 * one method per resource type: layout, string, drawable, style, id and color. Each returns -1
 * only when the lookup throws; a name that does not exist yields 0 from getIdentifier.
 */
package com.evvenix.utils;

import android.content.Context;

public class ResourceIds {
    public static int getLayoutId(Context context,String name) {
        int id = -1;
        try {
            // For the name "activity_main" this resolves the layout id named activity_main in the
            // package returned by getPackageName().
            id = context.getResources().getIdentifier(name,"layout",context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    public static int getStringId(Context context,String name) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name,"string",context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    public static int getDrawableId(Context context,String name) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name,"drawable",context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    public static int getStyleId(Context context,String name) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name,"style",context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    /**
     * Uses the type "id", so it finds view ids such as those declared with @+id in layouts.
     */
    public static int getViewId(Context context,String name) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name,"id",context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    public static int getColorId(Context context,String name) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name,"color",context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

}
