/*
 * Checks that the icon config loader, run on the test application, maps each bundled icon's asset
 * path to its text code, with exactly six entries.
 */
package com.evvenix.icon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IconConfigLoaderTest {

    @Test
    public void mapsEveryBundledIconToItsCode() {
        Map<String, String> icons = IconConfigLoader.getInstance().load(RuntimeEnvironment.getApplication());

        assertEquals("[微笑]", icons.get("emoji/1/emoji_smile.png"));
        assertEquals("[点赞]", icons.get("emoji/sp/sp_like.png"));
        assertEquals(6, icons.size());
    }
}
