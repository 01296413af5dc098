/*
 * Pins how RNUtils converts loose bridge values. getInt parses only strings and falls back to the
 * default for a number, unparsable text or null. getString falls back only for null and turns
 * anything else into its text.
 */
package com.alibaba.android.bindingx.plugin.react;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RNUtilsTest {

    @Test
    public void getIntParsesOnlyStrings() {
        assertEquals(12, RNUtils.getInt("12", 3));
        assertEquals(3, RNUtils.getInt(12, 3));
        assertEquals(3, RNUtils.getInt("twelve", 3));
        assertEquals(3, RNUtils.getInt(null, 3));
    }

    @Test
    public void getStringDefaultsOnlyForNull() {
        assertEquals("d", RNUtils.getString(null, "d"));
        assertEquals("abc", RNUtils.getString("abc", "d"));
        assertEquals("12", RNUtils.getString(12, "d"));
    }
}
