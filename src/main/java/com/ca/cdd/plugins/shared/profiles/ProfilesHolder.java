/*
 * The profiles are built once, on the first getProfiles call, from every property name that
 * PropertyUtils exposes, and kept in a static field. The method is synchronized, so concurrent
 * first calls build only once. Later calls return the same object without rereading settings,
 * which is why ManifestUtilsTest sees the same Profile objects that updateManifest used.
 */
package com.ca.cdd.plugins.shared.profiles;

import com.ca.cdd.plugins.shared.utils.PropertyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the profiles once from the "profiles." keys of the settings, then keeps them.
 */
public class ProfilesHolder {

    private static final Logger logger = LoggerFactory.getLogger(ProfilesHolder.class);
    private static final String PROFILES_KEY = "profiles";
    private static final String DEFAULT_PROFILE_KEY = PROFILES_KEY + ".default";

    private static Profiles profiles;

    private ProfilesHolder() {
    }

    public static synchronized Profiles getProfiles() {
        if (profiles == null) {
            profiles = buildProfiles(PropertyUtils.getInstance());
            logger.debug("Profiles built from settings properties: [{}]", profiles);
        }
        return profiles;
    }

    /**
     * "profiles.default" names the default profile; any other "profiles.N...." key goes to the
     * profile with index N.
     */
    private static Profiles buildProfiles(PropertyUtils propertyUtils) {
        Profiles result = new Profiles();
        for (String key : propertyUtils.getPropertyNames()) {
            String value = propertyUtils.getProperty(key);
            if (key.equals(DEFAULT_PROFILE_KEY)) {
                result.setDefaultProfile(value);
            } else if (key.startsWith(PROFILES_KEY + ".")) {
                // For "profiles.2.task.1.name" the split gives ["profiles", "2", "task", "1",
                // "name"], so the index is 2; a non-numeric second segment makes parseInt throw
                // NumberFormatException.
                int index = Integer.parseInt(key.split("\\.")[1]);
                Profile profile = result.getProfileByIndex(index);
                // The first key seen for an index creates its profile and later keys add to it, so
                // the order of property names does not matter.
                if (profile == null) {
                    profile = new Profile(index);
                    result.addProfile(index, profile);
                }
                // The full key and the prefix go to Profile, which parses the rest;
                // ManifestUtilsTest shows an unknown service type or a bad parameter index raising
                // ManifestException.
                profile.handleProperty(key, value, PROFILES_KEY);
            }
        }
        return result;
    }
}
