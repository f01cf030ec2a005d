/*
 * Merges captured profiles into a plugin manifest. For every profile, each manifest service the
 * profile also defines, matched by unique id and type, gets its URL copied onto the profile
 * service, ParameterHandler's static context loaded and ParameterHandler.handle called; the
 * endpoint template is then handled the same way when the profile has one. pickValue and
 * toCamelCase derive parameter names for the handlers.
 */
package com.ca.cdd.plugins.shared.profiles;

import com.ca.rp.plugins.dto.metadata.PluginEndpointTemplateHolder;
import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder;
import com.ca.rp.plugins.dto.metadata.PluginServiceTemplateHolder;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main manifest handler
 */
public class ManifestUtils {

    private static final Logger logger = LoggerFactory.getLogger(ManifestUtils.class);

    /**
     * Builds the manifest by checking profiles and its existing placeholders,
     * e.g. task
     */
    public static void updateManifest(PluginMetaDataHolder manifest) {
        Profiles profiles = ProfilesHolder.getProfiles();

        logger.debug("Profiles captured: [{}]", profiles);
        logger.debug("Manifest services: {}", manifest.getServices().stream().map(a->a.getName()+" ("+ a.getServiceType()+")").collect(Collectors.toList()));

        // get the manifest services and endpoint template
        List<PluginServiceTemplateHolder> services = manifest.getServices();

        PluginEndpointTemplateHolder endpointTempHolder = manifest.getEndpointTemplate();

        // the default profile of the captured profiles
        ParameterHandler.setDefaultProfile(profiles.getDefaultProfile());

        // The order in which possible values are appended to each selector follows the iteration
        // order of the profiles map.
        for (Profile profile : profiles.getMap().values()) { // iterate for each captured profile
            
            ProfileEndpointTemplate profileEndpointTemplate = profile.getEndpointTemplate();

            for (PluginServiceTemplateHolder service : services) {
                String serviceType = service.getServiceType();
                ProfileService profileService = profile.getServiceByNameAndType((String)service.getUniqueId(), serviceType);

                if (null == profileService) {
                    continue;
                }

                logger.debug("Profile Service match found: [{}] ({})", profileService.getName(), profileService.getType());

                // URL is copied onto the profile service before handling, and services the profile
                // doesn't define were skipped above.
                profileService.setUrl(service.getUrl());
                // All three setters must run before handle, which reads these statics; values left
                // from the previous service are overwritten each time.
                ParameterHandler.setProfileName(profile.getName());
                ParameterHandler.setProfileService(profileService);
                ParameterHandler.setServiceType(serviceType);

                ParameterHandler.handle(service);
            }

            if (null != profileEndpointTemplate) {//check for input parameters at endpoint template level, even if no service matched.
                ParameterHandler.setProfileName(profile.getName());
                ParameterHandler.setProfileEndpointTemplate(profileEndpointTemplate);
                // handle dispatches on this type, so the endpoint template's service type must
                // match the ENDPOINT branch there.
                ParameterHandler.setServiceType(endpointTempHolder.getServiceType());

                ParameterHandler.handle(endpointTempHolder);
            }
        }
    }

    /**
     * Returns value when not blank, else the camel-cased display name; null when both are blank.
     */
    static String pickValue(String value, String displayName) {
        return StringUtils.isNotBlank(value) ? value : toCamelCase(displayName, ' ');
    }

    /**
     * Splits on separator; the first character after a separator is uppercased and every other
     * character lowercased, e.g. URL Path with a space gives urlPath and Build Number gives
     * buildNumber. Repeated or trailing separators add nothing; blank input returns null.
     */
    public static String toCamelCase(String from, char separator) {
        if (StringUtils.isBlank(from)) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        // true while characters are lowercased; a separator makes the next character uppercase
        boolean nextUpper = true;
        for (int i = 0; i < from.length(); i++) {
            char currentChar = from.charAt(i);
            if (currentChar == separator) {
                nextUpper = false;
            } else {
                if (nextUpper) {
                    out.append(Character.toLowerCase(currentChar));
                } else {
                    out.append(Character.toUpperCase(currentChar));
                    nextUpper = true;
                }
            }
        }

        logger.debug("Value: [{}] converted to camel case: [{}]", from, out);

        return out.toString();
    }
}
