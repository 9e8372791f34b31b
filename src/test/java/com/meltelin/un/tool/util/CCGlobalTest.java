/*
 * Checks, through boundary cases, the Wi-Fi name test that tells whether the phone is on a
 * camera's network, and the extension helper.
 */
package com.meltelin.un.tool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCGlobalTest {

    @Test
    public void wifiNameMustEndInCdrPrefixAndOneToSixteenWordCharacters() {
        // Any text, including a space, may come before the accepted prefix, and the next name
        // shows that more than one prefix is accepted.
        assertTrue(CCGlobal.isWifiMatchDevice("AB CDR-x1"));
        assertTrue(CCGlobal.isWifiMatchDevice("车叮咚记录仪-A1"));
        // The part after the prefix needs one to sixteen word characters: none, a hyphen, or
        // seventeen digits all fail, and null gives false rather than throwing.
        assertFalse(CCGlobal.isWifiMatchDevice("CDR-"));
        assertFalse(CCGlobal.isWifiMatchDevice("CDR-a-b"));
        assertFalse(CCGlobal.isWifiMatchDevice("CDR-12345678901234567"));
        assertFalse(CCGlobal.isWifiMatchDevice("HomeWifi"));
        assertFalse(CCGlobal.isWifiMatchDevice(null));
    }

    @Test
    public void extensionIsTextAfterLastDotOrTheWholeName() {
        // Only the last dot counts. A trailing dot or no dot gives the whole name back, and null
        // gives an empty string.
        assertEquals("mp4", CCGlobal.getExtensionName("a.b.mp4"));
        assertEquals("a.", CCGlobal.getExtensionName("a."));
        assertEquals("abc", CCGlobal.getExtensionName("abc"));
        assertEquals("", CCGlobal.getExtensionName(null));
    }
}
