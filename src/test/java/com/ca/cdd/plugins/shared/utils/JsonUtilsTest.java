/*
 * Exercises JsonUtils' JSONPath helpers against one fixed JSON string. Single-value helpers read
 * one node by path, list helpers return the first match or every match as an array, and an empty
 * match is expected to throw. A document parsed with json-simple is then mapped into Item objects,
 * with and without a filter.
 */
package com.ca.cdd.plugins.shared.utils;

import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.Filter;

import java.util.Collections;
import java.util.List;

import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonUtilsTest {

    /**
     * The two items differ in id, name and ok, so indexes and filters can tell them apart; "meta"
     * is a nested object for the map case.
     */
    private static final String JSON = "{\"title\":\"runs\",\"count\":2,\"meta\":{\"k\":\"v\"},"
            + "\"items\":[{\"id\":1,\"name\":\"a\",\"ok\":true},{\"id\":2,\"name\":\"b\",\"ok\":false}]}";

    /**
     * Target type for listFromJson and objectFromJson; its public fields share the names of each
     * item's keys, and the test reads them back after mapping.
     */
    public static class Item {
        public int id;
        public String name;
        public boolean ok;
    }

    @Test
    void pathExtractions() {
        assertEquals("runs", JsonUtils.extractStringFromJsonObjectByPathJson(JSON, "$.title"));
        assertEquals(2, JsonUtils.extractIntegerFromJsonObjectByPathJson(JSON, "$.count"));
        assertTrue(JsonUtils.extractBooleanFromJsonObjectByPathJson(JSON, "$.items[0].ok"));
        // The list variants of the single-value helpers are expected to give the first match:
        // "$.items[*].name" matches "a" and "b", and "a" comes back.
        assertEquals("a", JsonUtils.extractStringFromJsonListByPathJson(JSON, "$.items[*].name"));
        assertEquals(1, JsonUtils.extractIntegerFromJsonListByPathJson(JSON, "$.items[*].id"));
        assertArrayEquals(new Integer[]{1, 2}, JsonUtils.extractArrayOfIntegerFromJsonListByPathJson(JSON, "$.items[*].id"));
        assertArrayEquals(new String[]{"a", "b"}, JsonUtils.extractArrayOfStringsFromJsonListByPathJson(JSON, "$.items[*].name"));
        // A nested object comes back as a Map and is compared by contents with a one-entry map, so
        // the concrete map type does not matter.
        assertEquals(Collections.singletonMap("k", "v"), JsonUtils.extractMapFromJsonListByPathJson(JSON, "$.meta"));
    }

    @Test
    void emptyResultThrows() {
        // The filter id > 5 matches no item, so the helper is expected to throw with this exact
        // message rather than return an empty array.
        RuntimeException empty = assertThrows(RuntimeException.class,
                () -> JsonUtils.extractArrayOfStringsFromJsonListByPathJson(JSON, "$.items[?(@.id > 5)].name"));
        assertEquals("Failed to extract string[] from json", empty.getMessage());
        assertThrows(RuntimeException.class, () -> JsonUtils.extractIntegerFromJsonListByPathJson(JSON, "$.items[?(@.id > 5)].id"));
    }

    /**
     * The document is parsed as HttpUtils parses a response, whose objects print as JSON.
     */
    @Test
    void listAndObjectFromParsedDocument() throws Exception {
        Object document = JSONValue.parse(JSON);
        // A null filter with a plain path maps every item in document order, so index 1 is the
        // item named "b".
        List<Item> all = JsonUtils.listFromJson(document, "$.items", null, Item.class);
        assertEquals(2, all.size());
        assertEquals("b", all.get(1).name);
        // The "?" placeholder in the path takes the Filter passed alongside; only the item with ok
        // true, id 1, passes.
        List<Item> ok = JsonUtils.listFromJson(document, "$.items[?]", Filter.filter(Criteria.where("ok").is(true)), Item.class);
        assertEquals(1, ok.size());
        assertEquals(1, ok.get(0).id);
        assertEquals(2, JsonUtils.objectFromJson(document, "$.items[1]", null, Item.class).id);
    }
}
