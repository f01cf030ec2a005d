/*
 * Checks how PluginServicePropertiesUtils reads one SerializablePair from a properties map:
 * getContextValue returns the pair's value and getContextKey its key. Each kind of missing input
 * throws PluginMissingInputException with a message naming what is missing.
 */
package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PluginServicePropertiesUtilsTest {

    @Test
    void valueAndKeyOfAnItem() {
        Map<String, SerializablePair> properties = new HashMap<>();
        properties.put("repo", new SerializablePair("main", "https://example.com/repo.git"));
        // Both halves are a single space, to show that blank strings count as missing.
        properties.put("blank", new SerializablePair(" ", " "));

        assertEquals("https://example.com/repo.git", PluginServicePropertiesUtils.getContextValue(properties, "context", "repo"));
        assertEquals("main", PluginServicePropertiesUtils.getContextKey(properties, "context", "repo"));

        // A null map is reported under the context name, while an absent entry in the next
        // assertion is reported under the item name.
        assertEquals("Property [context] is missing", assertThrows(PluginMissingInputException.class,
                () -> PluginServicePropertiesUtils.getContextValue(null, "context", "repo")).getMessage());
        assertEquals("Property [other] is missing", assertThrows(PluginMissingInputException.class,
                () -> PluginServicePropertiesUtils.getContextKey(properties, "context", "other")).getMessage());
        // For a blank pair the message joins the item name with the blank half, giving
        // "blank/value" or "blank/key".
        assertEquals("Property [blank/value] is missing", assertThrows(PluginMissingInputException.class,
                () -> PluginServicePropertiesUtils.getContextValue(properties, "context", "blank")).getMessage());
        assertEquals("Property [blank/key] is missing", assertThrows(PluginMissingInputException.class,
                () -> PluginServicePropertiesUtils.getContextKey(properties, "context", "blank")).getMessage());
    }
}
