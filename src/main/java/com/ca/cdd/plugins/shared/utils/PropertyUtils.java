/*
 * Holds settings loaded once, when the class initializes, in a single shared instance. The
 * constructor first loads the bundled settings.properties from the classpath. If a home folder is
 * found and has conf/settings.properties, that file is loaded on top of the defaults, so its keys
 * win, and the log file is then moved into the home folder's logs directory. The getters treat
 * blank values as absent, and generateMap is a standalone helper for parsing "key:value" strings.
 */
package com.ca.cdd.plugins.shared.utils;

import com.ca.rp.homefolder.HomeFolderLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class PropertyUtils {

    private final static Logger logger = LoggerFactory.getLogger(PropertyUtils.class);
    /**
     * Built eagerly; an exception from the constructor surfaces as ExceptionInInitializerError the
     * first time the class is used.
     */
    private final static PropertyUtils instance = new PropertyUtils();
    private final static String SETTINGS_PROPERTIES = "settings.properties";
    private final static String CONF = "conf";
    private final static String PROJECT_NAME = "cdd";
    private final static String LOG_FOLDER = "logs";

    private Properties properties = new Properties();

    private PropertyUtils() {
        InputStream homeSettings = null;
        String homeFolder = new HomeFolderLocator(PROJECT_NAME).getHomeFolderLocation(logger, true);

        try {
            logger.info("Home Folder = '{}' ", homeFolder);
            logger.info("Starting reading properties");
            // If the bundled resource is missing, getResourceAsStream returns null and load throws
            // NullPointerException, which the catch below turns into RuntimeException.
            try (InputStream defaults = PropertyUtils.class.getClassLoader().getResourceAsStream(SETTINGS_PROPERTIES)) {
                this.properties.load(defaults);
            }

            // Returning early keeps only the bundled defaults and leaves the log location
            // unchanged.
            if (homeFolder == null) {
                logger.info("Failed to find home folder. Using default properties.");
                return;
            }

            if (!isSettingPropertiesExist(homeFolder)) {
                logger.error("Failed to find settings.properties file in home folder = '{}'", homeFolder);
                return;
            }

            String settingsPropertiesLocation = getSettingsPropertiesLocation(homeFolder);
            logger.info("start reading properties from = '{}'", settingsPropertiesLocation);
            homeSettings = new FileInputStream(settingsPropertiesLocation);
            // Loading into the same Properties object replaces the values of keys already read
            // from the defaults.
            this.properties.load(homeSettings);
            logger.info("finished reading properties from = '{}' properties count = '{}'", settingsPropertiesLocation, properties.size());
            Path logFolderPath = Paths.get(homeFolder, LOG_FOLDER);
            // The log file is moved only after the home settings have loaded successfully.
            LogUtils.changeLogLocation(logFolderPath);
        } catch (Exception e) {
            // Any failure while loading becomes a RuntimeException that carries only the original
            // message.
            throw new RuntimeException(e.getMessage());
        } finally {
            if (homeSettings != null) {
                try {
                    homeSettings.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static PropertyUtils getInstance() {
        return PropertyUtils.instance;
    }

    /**
     * Missing, empty and whitespace-only values all come back as null.
     */
    public String getProperty(String key) {
        return !StringUtils.isBlank(this.properties.getProperty(key)) ? this.properties.getProperty(key) : null;
    }

    public Set<String> getPropertyNames() {
        return this.properties.stringPropertyNames();
    }

    /**
     * The default applies whenever getProperty returns null, which includes keys whose value is
     * blank.
     */
    public String getProperty(String key, String defaultValue) {
        String propValue = getProperty(key);
        if (StringUtils.isBlank(propValue)) {
            propValue = defaultValue;
        }
        return propValue;
    }

    /**
     * Splits each entry on colons into a key and a list of the remaining parts. For example,
     * "env:dev:qa" gives env → [dev, qa], and "a::b" gives a → ["", b]. Entries with no colon are
     * skipped. "a:" is skipped too, because split drops trailing empty strings. A repeated key
     * keeps the last entry.
     */
    public static Map<String, List<String>> generateMap(List<String> values) {
        Map<String, List<String>> map = new HashMap<>();
        if (!CollectionUtils.isEmpty(values)) {
            for (String val : values) {
                String[] splitted = val.split(":");
                if (splitted.length > 1) {
                    String key = splitted[0];
                    List<String> value = new ArrayList<>();
                    for (int i = 1; i < splitted.length; i++) {
                        value.add(splitted[i]);
                    }
                    map.put(key, value);
                }
            }
        }

        return map;
    }

    /**
     * Checks the home folder, then conf, then the settings file, and logs only the first one that
     * is missing.
     */
    private boolean isSettingPropertiesExist(String homeFolder) {
        logger.info("Start validate home folder location");
        if (!Files.exists(Paths.get(homeFolder))) {
            logger.error("Could not find home folder in = '{}'", homeFolder);
            return false;
        }
        if (!Files.exists(Paths.get(homeFolder + File.separator + CONF))) {
            logger.error("Could not find conf folder in home folder = '{}", (homeFolder + File.separator + CONF));
            return false;
        }

        String settingsPropertiesLocation = getSettingsPropertiesLocation(homeFolder);

        if (!Files.exists(Paths.get(settingsPropertiesLocation))) {
            logger.error("Could not find settings.properties file at ='{}'", settingsPropertiesLocation);
            return false;
        }
        return true;

    }

    /**
     * Builds the path by string concatenation with the platform separator, giving
     * homeFolder/conf/settings.properties.
     */
    private String getSettingsPropertiesLocation(String homeFolder) {
        return homeFolder + File.separator + CONF + File.separator + SETTINGS_PROPERTIES;
    }

}
