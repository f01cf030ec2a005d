/*
 * Provides helpers to check JSON text, read typed values at JsonPath expressions, map JsonPath
 * results onto Java types with Jackson, and parse input streams with json-simple. The extract
 * methods share one default JsonPath Configuration and parse the JSON string again on each call.
 * Several of them throw RuntimeException when a list result is null or empty, and return the first
 * element or the whole array otherwise.
 */
package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.exceptions.PluginJsonPathException;
import com.ca.cdd.plugins.shared.exceptions.PluginNonJsonException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {

    private static final Logger logger = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * A single default configuration is shared by every extract method, so all of them convert
     * results the same way.
     */
    private static final Configuration configuration = Configuration.defaultConfiguration();

    private JsonUtils() {
    }

    /**
     * Returns false instead of throwing when Jackson cannot parse the text, and logs the whole
     * input with the warning.
     */
    public static boolean isValid(String jsonInString) {
        try {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.readTree(jsonInString);
            return true;
        } catch (IOException e) {
            String msg = String.format("The following: %s is not a valid JSON String", jsonInString);
            logger.warn(msg, e);
            return false;
        }
    }

    /**
     * Reads every match as a String array and returns only the first. For example, "$[*].name" on
     * [{"name":"a"},{"name":"b"}] gives "a"; no matches throws RuntimeException.
     */
    public static String extractStringFromJsonListByPathJson(String json, String pathJson) {
        String[] read = JsonPath.using(configuration).parse(json).read(pathJson, String[].class);
        if (read.length > 0) {
            return read[0];
        }
        throw new RuntimeException("Failed to extract string from json");
    }

    /**
     * Unlike the list variants, this has no emptiness check; a missing path or an incompatible
     * value is left to JsonPath to report.
     */
    public static Integer extractIntegerFromJsonObjectByPathJson(String json, String pathJson) {
        return JsonPath.using(configuration).parse(json).read(pathJson, Integer.class);
    }

    public static Boolean extractBooleanFromJsonObjectByPathJson(String json, String pathJson) {
        return JsonPath.using(configuration).parse(json).read(pathJson, Boolean.class);
    }

    public static String extractStringFromJsonObjectByPathJson(String json, String pathJson) {
        return JsonPath.using(configuration).parse(json).read(pathJson, String.class);
    }

    public static Integer extractIntegerFromJsonListByPathJson(String json, String pathJson) {
        Integer[] read = JsonPath.using(configuration).parse(json).read(pathJson, Integer[].class);

        if (read != null && read.length > 0) {
            return read[0];
        }

        throw new RuntimeException("Failed to extract Integer from json");
    }

    /**
     * Returns the whole array rather than its first element; null or empty results throw.
     */
    public static Integer[] extractArrayOfIntegerFromJsonListByPathJson(String json, String pathJson) {
        Integer[] read = JsonPath.using(configuration).parse(json).read(pathJson, Integer[].class);

        if (read != null && read.length > 0) {
            return read;
        }

        throw new RuntimeException("Failed to extract Integer[] from json");
    }

    /**
     * ArrayUtils.isNotEmpty rejects both null and zero-length results.
     */
    public static String[] extractArrayOfStringsFromJsonListByPathJson(String json, String pathJson) {
        String[] read = JsonPath.using(configuration).parse(json).read(pathJson, String[].class);

        if (ArrayUtils.isNotEmpty(read)) {
            return read;
        }

        throw new RuntimeException("Failed to extract string[] from json");
    }

    /**
     * The result is read as a raw Map and cast unchecked to Map<String, String>. A null or empty
     * map throws RuntimeException.
     */
    public static Map<String, String> extractMapFromJsonListByPathJson(String json, String pathJson) throws PluginJsonPathException {
        Map<String, String> map = JsonPath.using(configuration).parse(json).read(pathJson, Map.class);

        if (MapUtils.isNotEmpty(map)) {
            return map;
        }

        throw new RuntimeException("Failed to extract map from json");
    }

    /**
     * Reads the path, applying the filter only when it is non-null, and turns the result into text
     * with toString. Jackson then parses that text into a List of clazz, so the result's toString
     * must produce JSON.
     */
    public static <T> List<T> listFromJson(Object json, String path, Filter filter, Class<T> clazz) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = filter == null ? JsonPath.read(json, path).toString() : JsonPath.read(json, path, filter).toString();
        return mapper.readValue(jsonString, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    /**
     * Works like listFromJson but binds the JsonPath result to a single clazz instance.
     */
    public static <T> T objectFromJson(Object json, String path, Filter filter, Class<T> clazz) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = filter == null ? JsonPath.read(json, path).toString() : JsonPath.read(json, path, filter).toString();
        return mapper.readValue(jsonString, mapper.getTypeFactory().constructType(clazz));
    }

    /**
     * Reads the whole stream as UTF-8 and parses it with json-simple. A top-level object is
     * returned as is, and a non-empty array returns its first element when that is an object.
     * Anything else, including text json-simple cannot parse, throws PluginNonJsonException
     * carrying the text.
     */
    public static JSONObject jsonObjectFromInputStream(InputStream input) {
        try {
            String inputString = IOUtils.toString(input, StandardCharsets.UTF_8);
            Object parsedJson = JSONValue.parse(inputString);

            if (parsedJson instanceof JSONObject) {
                return (JSONObject) parsedJson;
            } else if (parsedJson instanceof JSONArray && !((JSONArray) parsedJson).isEmpty()) {
                Object firstArrayElement = ((JSONArray) parsedJson).get(0);

                if (firstArrayElement instanceof JSONObject) {
                    return (JSONObject) firstArrayElement;
                }
            }

            throw new PluginNonJsonException(inputString);
        } catch (IOException e) {
            throw new PluginNonJsonException(e);
        }
    }

    /**
     * Only a top-level array is accepted; objects, scalars and unparsable text throw
     * PluginNonJsonException with the text.
     */
    public static JSONArray jsonArrayFromInputStream(InputStream input) {
        try {
            String inputString = IOUtils.toString(input, StandardCharsets.UTF_8);
            Object parsedJson = JSONValue.parse(inputString);

            if (parsedJson instanceof JSONArray) {
                return (JSONArray) parsedJson;
            }

            throw new PluginNonJsonException(inputString);
        } catch (IOException e) {
            throw new PluginNonJsonException(e);
        }
    }

    /**
     * Applies Java string escaping, so quotes, backslashes and control characters are escaped; for
     * example a"b becomes a\"b.
     */
    public static String handleEscaping(String value) {
        return StringEscapeUtils.escapeJava(value);
    }

    public static String toJsonFilterRegularExpression(String filter) {
        // No empty-filter case here, unlike DynamicValueUtils.getRegexFilter. The filter is taken
        // literally, and a null filter yields "(?i).*\Qnull\E.*".
        return String.format("(?i).*%s.*", Pattern.quote(String.valueOf(filter)));
    }
}
