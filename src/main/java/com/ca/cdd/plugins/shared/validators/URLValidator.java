package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException;
import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException.InvalidationReason;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * Class with several helpful methods to validate URLs.
 */
public class URLValidator {
    /**
     * Validates that a URL is well-formed.
     *
     * @param urlProperty       A {@code String} with the name of the property being verified to be presented in the
     *                          exception thrown in case of failure
     * @param urlString         A {@code String} with the URL to be verified
     */
    public static void validateURL(String urlProperty, String urlString) {
        try {
            new URL(urlString).toURI();
        } catch (MalformedURLException | URISyntaxException ex) {
            throw new PluginInvalidInputException(urlProperty, urlString, InvalidationReason.MALFORMED_URL);
        }
    }

    /**
     * Validates that a URL is well-formed and uses one of the given schemes.
     *
     * @param urlProperty       A {@code String} with the name of the property being verified. Should be presented in the
     *                          exception thrown in case of failure
     * @param urlString         A {@code String} with the URL to be verified
     * @param schemes           A {@code String[]} with the array of schemes to be checked against the URL. Only URLs
     *                          using one of those schemes will be accepted.
     *
     */
    public static void validateURL(String urlProperty, String urlString, String[] schemes) {
        // Both checks report MALFORMED_URL, so a scheme mismatch cannot be told apart from bad
        // syntax.
        validateURL(urlProperty, urlString);
        // No ALLOW_LOCAL_URLS option is given, so hosts like localhost are rejected even when the
        // scheme is allowed.
        UrlValidator urlValidator = new UrlValidator(schemes);
        if(!urlValidator.isValid(urlString)) {
            throw new PluginInvalidInputException(urlProperty, urlString, InvalidationReason.MALFORMED_URL);
        }
    }
}
