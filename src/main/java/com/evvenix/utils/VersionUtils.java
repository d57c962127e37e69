/*
 * Exposes the device's API level through getSdkInt and groups named int constants in the nested
 * Levels class; each member carries @Priority2 with level 6 instead of the default 4.
 */
package com.evvenix.utils;

import android.os.Build;

@Priority2(level = 6)
public class VersionUtils {
    
    @Priority2(level = 6)
    public static int getSdkInt() {
    	
        // Build.VERSION.SDK_INT is the API level of the platform the app is running on, fixed for
        // the life of the process.
        return Build.VERSION.SDK_INT;
        
    }
    
    /**
     * android sdk等级
     */
    @Priority2(level = 6)
    public static class Levels {
        /**
         * BASE_CODE stands apart from LEVEL_1 to LEVEL_17, each of which equals its own suffix, so
         * LEVEL_9 is 9.
         */
        @Priority2(level = 6)
        public final static int BASE_CODE = 10000;

    	@Priority2(level = 6)
        public final static int LEVEL_1 = 1;
        
    	@Priority2(level = 6)
        public final static int LEVEL_2 = 2;
        
    	@Priority2(level = 6)
        public final static int LEVEL_3 = 3;
        
    	@Priority2(level = 6)
        public final static int LEVEL_4 = 4;
        
    	@Priority2(level = 6)
        public final static int LEVEL_5 = 5;
        
    	@Priority2(level = 6)
        public final static int LEVEL_6 = 6;
                
    	@Priority2(level = 6)
        public final static int LEVEL_7 = 7;
    
    	@Priority2(level = 6)
        public final static int LEVEL_8 = 8;
        
    	@Priority2(level = 6)
        public final static int LEVEL_9 = 9;

    	@Priority2(level = 6)
        public final static int LEVEL_10 = 10;
        
    	@Priority2(level = 6)
        public final static int LEVEL_11 = 11;
        
    	@Priority2(level = 6)
        public final static int LEVEL_12 = 12;
    
    	@Priority2(level = 6)
        public final static int LEVEL_13 = 13;
        
    	@Priority2(level = 6)
        public final static int LEVEL_14 = 14;
        
    	@Priority2(level = 6)
        public final static int LEVEL_15 = 15;
    	
    	@Priority2(level = 6)
        public final static int LEVEL_16 = 16;

    	@Priority2(level = 6)
        public final static int LEVEL_17 = 17;
    }
}
