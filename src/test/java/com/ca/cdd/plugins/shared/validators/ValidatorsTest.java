/*
 * Covers the shared input checks: PropertiesValidator for present and numeric properties,
 * URLValidator for well-formed URLs and allowed schemes, and DynamicValueUtils for allowed
 * characters and the regex built from a filter string. Failure cases assert the exception type and
 * often the exact message, so changing message text breaks these tests.
 */
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.utils.DynamicValueUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidatorsTest {

    @Test
    void missingBlankAndNonNumericProperties() {
        // One map serves all cases: a valid url, a whitespace-only value, a non-numeric port and a
        // timeout in exponent form.
        Map<String, String> properties = new HashMap<>();
        properties.put("url", "https://example.com");
        properties.put("blank", "  ");
        properties.put("port", "abc");
        properties.put("timeout", "1.5e3");

        // Only presence is checked here, so the non-numeric port passes.
        PropertiesValidator.validateMissingProperties(properties, "url", "port");
        // The message names blank and not absent, so a whitespace-only value counts as missing and
        // a single name is reported.
        assertEquals("Property [blank] is missing", assertThrows(PluginMissingInputException.class,
                () -> PropertiesValidator.validateMissingProperties(properties, "url", "blank", "absent")).getMessage());
        assertThrows(PluginMissingInputException.class, () -> PropertiesValidator.validateMissingProperty(properties, "absent"));

        // "1.5e3" is accepted, so numbers in exponent form count, not only integers.
        PropertiesValidator.validatePropertyIsNumber(properties, "timeout", true);
        // With the required flag false a blank value is skipped; with it true, in the next
        // assertion, the same value throws as missing.
        PropertiesValidator.validatePropertyIsNumber(properties, "blank", false);
        assertThrows(PluginMissingInputException.class, () -> PropertiesValidator.validatePropertyIsNumber(properties, "blank", true));
        assertEquals("Property [port] got invalid value [abc]. Reason: value is not a number",
                assertThrows(PluginInvalidInputException.class,
                        () -> PropertiesValidator.validatePropertyIsNumber(properties, "port", false)).getMessage());
    }

    @Test
    void malformedUrlsAndSchemesNotAllowed() {
        String[] schemes = {"http", "https"};
        URLValidator.validateURL("url", "https://example.com/repo", schemes);
        assertEquals("Property [url] got invalid value [no url]. Reason: URL is malformed",
                assertThrows(PluginInvalidInputException.class, () -> URLValidator.validateURL("url", "no url")).getMessage());
        // With no schemes given, a well-formed ftp URL passes; the same URL fails once only http
        // and https are allowed.
        URLValidator.validateURL("url", "ftp://example.com/repo");
        assertThrows(PluginInvalidInputException.class, () -> URLValidator.validateURL("url", "ftp://example.com/repo", schemes));
    }

    @Test
    void invalidCharactersAndRegexFilter() {
        // A hyphen is accepted and null passes without error, while a slash fails with a message
        // naming the property.
        DynamicValueUtils.validateInvalidChars("release-1", "name");
        DynamicValueUtils.validateInvalidChars(null, "name");
        RuntimeException invalid = assertThrows(RuntimeException.class, () -> DynamicValueUtils.validateInvalidChars("a/b", "name"));
        assertEquals("Please enter a value for property [name] using alphanumeric characters only", invalid.getMessage());

        // An empty filter gives the match-all pattern; "dev" is expected to match "MyDevBranch"
        // despite the capital D and the text around it, but not "main".
        assertEquals(".*", DynamicValueUtils.getRegexFilter(""));
        assertTrue("MyDevBranch".matches(DynamicValueUtils.getRegexFilter("dev")));
        assertFalse("main".matches(DynamicValueUtils.getRegexFilter("dev")));
    }
}
