/*
 * Checks that the PropertyUtils singleton gives "home" for "greeting" and a default for blank or
 * absent keys, and how generateMap parses colon-separated entries.
 */
package com.ca.cdd.plugins.shared.utils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PropertyUtilsTest {

    @Test
    void homeSettingsOverrideBundledOnesAndBlankGivesDefault() {
        PropertyUtils properties = PropertyUtils.getInstance();
        assertEquals("home", properties.getProperty("greeting"));
        assertEquals("fallback", properties.getProperty("blank.value", "fallback"));
        assertEquals("fallback", properties.getProperty("absent", "fallback"));
    }

    @Test
    void generateMapSplitsEntriesOnColons() {
        // "env:a:b" becomes env mapped to [a, b]; "plain" and "x:" are both left out.
        assertEquals(Collections.singletonMap("env", Arrays.asList("a", "b")),
                PropertyUtils.generateMap(Arrays.asList("env:a:b", "plain", "x:")));
        assertEquals(Collections.emptyMap(), PropertyUtils.generateMap(null));
    }
}
