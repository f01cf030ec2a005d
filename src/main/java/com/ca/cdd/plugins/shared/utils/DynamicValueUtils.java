package com.ca.cdd.plugins.shared.utils;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DynamicValueUtils {

	private static final String INVALID_NAME_REGEX = ".*[?%/\\\\<>:|*].*";

	public static String getRegexFilter(String filter) {
		// Null or empty filter matches anything; "dev" becomes "(?i).*\Qdev\E.*", a case-insensitive
		// contains-match that takes the filter's characters literally.
		return StringUtils.isEmpty(filter) ? ".*" : String.format("(?i).*%s.*", Pattern.quote(filter));
	}

	public static void validateInvalidChars(String fieldValue, String fieldName) {
		if ((fieldValue != null) && fieldValue.matches(INVALID_NAME_REGEX)) {
			throw new RuntimeException(String.format("Please enter a value for property [%s] using alphanumeric characters only", fieldName));
		}
	}

}
