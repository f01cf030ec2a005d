package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException;
import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException.InvalidationReason;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Class with several validation methods for properties, to be shared across all Plugins.
 */
public class PropertiesValidator {
    /**
     * Validates that a property is present and non-blank.
     *
     * @param properties            A {@code Map} with all the properties to be validated
     * @param property              A {@code String} with the name of the property to be checked. Should be present in
     *                              {@code properties}
     */
    public static void validateMissingProperty(Map<String, String> properties, String property) {
        // Absent keys, empty strings and whitespace-only values all count as missing, so a key
        // mapped to "  " fails just like no key.
        if(StringUtils.isBlank(properties.get(property))) {
            throw new PluginMissingInputException(property);
        }
    }

    /**
     * Validates that a collection of properties are present and non-blank.
     *
     * @param properties            A {@code Map} with all the properties to be validated
     * @param toCheck               A {@code String[]} with the names of the properties to be checked. Should be present in
     *                              {@code properties}
     */
    public static void validateMissingProperties(Map<String, String> properties, String ... toCheck) {
        // Stops at the first missing property, so the exception names only that one and later
        // names go unchecked. An empty list passes.
        Arrays.stream(toCheck).forEach(prop -> validateMissingProperty(properties, prop));
    }

    /**
     * Validates that a property is present and non-blank and/or is a number.
     *
     * @param properties            A {@code Map} with all the properties to be validated
     * @param property              A {@code String} with the name of the property to be checked. Should be present in
     *                              {@code properties}
     * @param mustExist             A {@code boolean} indicating if the property must exist
     */
    public static void validatePropertyIsNumber(Map<String, String> properties, String property,
                                                boolean mustExist) {
        String value = properties.get(property);
        // An optional property left blank is accepted without any number check.
        if(StringUtils.isBlank(value)) {
            if(mustExist) {
                throw new PluginMissingInputException(property);
            }
        } else if(!NumberUtils.isNumber(value)) {
            // Reached only for a non-blank value that is not a Java number literal; forms such as
            // "1.5e3" and "0x1F" count as numbers.
            throw new PluginInvalidInputException(property, value, InvalidationReason.NOT_A_NUMBER);
        }
    }
}
