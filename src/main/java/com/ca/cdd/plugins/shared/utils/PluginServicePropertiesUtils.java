/*
 * Reads required entries from a map of SerializablePair plugin properties, throwing
 * PluginMissingInputException that names what is missing. Both public getters go through
 * getContext, which rejects a null map or an absent item, and then reject a null or blank key or
 * value.
 */
package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PluginServicePropertiesUtils {


	private PluginServicePropertiesUtils() {
	}

	/**
	 * mapName appears only in the error for a null map; item is reported when the entry is
	 * missing.
	 */
	private static SerializablePair getContext(Map<String, SerializablePair> pluginServiceProperties, String mapName, String item) {

		if (pluginServiceProperties == null) {
			throw new PluginMissingInputException(mapName);
		}

		SerializablePair context = pluginServiceProperties.get(item);
		if (context == null) {
			throw new PluginMissingInputException(item);
		}

		return context;
	}

	public static Object getContextValue(Map<String, SerializablePair> pluginServiceProperties, String mapName, String item) {
		SerializablePair contextPair = getContext(pluginServiceProperties, mapName, item);
		Object value = contextPair.getValue();

		// Blankness is judged on toString, so a value of "  " fails and is reported as
		// "item/value".
		if (value == null || StringUtils.isBlank(value.toString())) {
			throw new PluginMissingInputException(String.format("%s/value", item));
		}

		return value;
	}

	public static Object getContextKey(Map<String, SerializablePair> pluginServiceProperties, String mapName, String item) {
		SerializablePair contextPair = getContext(pluginServiceProperties, mapName, item);
		Object value = contextPair.getKey();

		if (value == null || StringUtils.isBlank(value.toString())) {
			throw new PluginMissingInputException(String.format("%s/key", item));
		}

		return value;
	}
}
