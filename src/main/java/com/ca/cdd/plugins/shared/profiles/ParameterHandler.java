/*
 * Turns profile parameters into manifest metadata: for a task, test source or endpoint it keeps
 * one profile selector parameter per kind and appends to it one possible value per profile
 * carrying that profile's parameters. Callers set the static context (default profile, profile
 * name, profile service or endpoint template, service type) and then call handle, which passes the
 * work to a subclass picked by service type. Subclasses read profileName and defaultProfile from
 * the same statics, so every instance and call sees whatever values were set last.
 */
package com.ca.cdd.plugins.shared.profiles;

import com.ca.rp.plugins.dto.metadata.ParameterHolder;
import com.ca.rp.plugins.dto.metadata.PluginEndpointTemplateHolder;
import com.ca.rp.plugins.dto.metadata.PossibleValue;
import com.ca.rp.plugins.dto.metadata.PossibleValueWithParameters;
import com.ca.rp.plugins.dto.metadata.TaskServiceTemplateHolder;
import com.ca.rp.plugins.dto.metadata.TemplateHolder;
import com.ca.rp.plugins.dto.metadata.TestSourceServiceTemplateHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base parameter handler
 */
public class ParameterHandler {

    private static final Logger logger = LoggerFactory.getLogger(ParameterHandler.class);

    /**
     * Static context loaded by ManifestUtils before each handle call; serviceType picks the
     * branch, and profileService or profileEndpointTemplate supplies the parameter lists.
     */
    private static String serviceType;
    private static ProfileService profileService;
    /**
     * Package-visible for subclasses: profileName names each possible value and suffixes parameter
     * names, defaultProfile becomes the selector's default value.
     */
    static String profileName;
    static String defaultProfile;
    private static ProfileEndpointTemplate profileEndpointTemplate;

    public static void setServiceType(String serviceType) {
        ParameterHandler.serviceType = serviceType;
    }

    public static void setProfileService(ProfileService profileService) {
        ParameterHandler.profileService = profileService;
    }

    /**
     * Sets the current profile name
     */
    public static void setProfileName(String profileName) {
        ParameterHandler.profileName = profileName;
    }

    /**
     * Sets the the default profile name
     */
    public static void setDefaultProfile(String defaultProfile) {
        ParameterHandler.defaultProfile = defaultProfile;
    }

    public static void setProfileEndpointTemplate(ProfileEndpointTemplate profileEndpointTemplate) {
        ParameterHandler.profileEndpointTemplate = profileEndpointTemplate;
    }


    /**
     * Handles profiles by reading its service information
     */
    public static void handle(TemplateHolder service) {

        // Case-insensitive; serviceType must be set before this call, and a type matching none of
        // the branches leaves the service unchanged. Each cast assumes the holder matches its
        // type.
        if (serviceType.equalsIgnoreCase("task")) {

            TaskServiceTemplateHolder task = (TaskServiceTemplateHolder) service;

            // get the task input parameters
            List<ProfileParameter> inputParameters = profileService.getTaskInputParameters();
            // Null or empty lists are skipped, so the profile adds no value to that selector.
            if (CollectionUtils.isNotEmpty(inputParameters)) {
                InputParameterHandler inputParameterHandler = new InputParameterHandler();
                inputParameterHandler.handle(task, inputParameters);
            }

            // get the task output parameters
            List<ProfileParameter> outputParameters = profileService.getTaskOutputParameters();
            // Inputs and outputs both put their selector into the task's input parameter list,
            // keyed by ProfileConstants.INPUT and OUTPUT respectively.
            if (CollectionUtils.isNotEmpty(outputParameters)) {
                OutputParameterHandler outputParameterHandler = new OutputParameterHandler();
                outputParameterHandler.handle(task, outputParameters);
            }
        } else if (serviceType.equalsIgnoreCase("test_source")) {

            TestSourceServiceTemplateHolder testSourceService = (TestSourceServiceTemplateHolder) service;

            List<ProfileParameter> importParameters = profileService.getImportParameters();
            if (CollectionUtils.isNotEmpty(importParameters)) {
                ImportParameterHandler importParameterHandler = new ImportParameterHandler();
                importParameterHandler.handle(testSourceService, importParameters);
            }

            List<ProfileParameter> executionParameters = profileService.getExecutionParameters();
            if (CollectionUtils.isNotEmpty(executionParameters)) {
                ExecutionParameterHandler executionParameterHandler = new ExecutionParameterHandler();
                executionParameterHandler.handle(testSourceService, executionParameters);
            }
        } else if (serviceType.equalsIgnoreCase("ENDPOINT")) {
            PluginEndpointTemplateHolder endpoint = (PluginEndpointTemplateHolder) service;

            // Reads profileEndpointTemplate, not profileService, so setProfileEndpointTemplate
            // must be called first.
            List<ProfileParameter> profileEndpointInputParameters = profileEndpointTemplate.getEndpointInputParameters();
            if (CollectionUtils.isNotEmpty(profileEndpointInputParameters)) {

                InputParameterHandler inputParameterHandler = new InputParameterHandler();
                inputParameterHandler.handle(endpoint, profileEndpointInputParameters);
            }
        }
    }

    /**
     * Looks for the selector whose unique id is type followed by ProfileConstants.PROFILE, so all
     * profiles handled for one target and type share a selector and the first match wins. If none
     * exists a new one is appended, so parameters must be mutable, which the subclasses ensure.
     */
    protected ParameterHolder getOrCreateParameterHolder(List<ParameterHolder> parameters, String defaultProfile, String type) {

        // search if it was previously inserted
        for (ParameterHolder parameterHolder : parameters) {
            if (parameterHolder.getUniqueId().toString().equals(type + ProfileConstants.PROFILE)) {
                return parameterHolder;
            }
        }

        // create new as it wasn't found
        ParameterHolder parameter = createProfileParameterHolder(defaultProfile, type);
        parameters.add(parameter);

        return parameter;
    }

    /**
     * Default value is the default profile; display name is the type with its first letter
     * capitalized, a space and PROFILE; possible values start as a new mutable list so profiles
     * can be appended.
     */
    protected ParameterHolder createProfileParameterHolder(String defaultProfile, String type) {
        ParameterHolder parameterHolder = new ParameterHolder();
        parameterHolder.setDefaultValue(defaultProfile);
        parameterHolder.setDisplayName(StringUtils.capitalize(type) + " " + ProfileConstants.PROFILE);
        parameterHolder.setName(type + ProfileConstants.PROFILE);
        parameterHolder.setUniqueId(type + ProfileConstants.PROFILE);
        parameterHolder.setDescription(String.format(ProfileConstants.PROFILE_DESCRIPTION, type));
        parameterHolder.setType("string");
        parameterHolder.setIsOptional(false);
        parameterHolder.setPossibleValues(new ArrayList<>());

        logger.debug("[{}] parameter created.", parameterHolder.getDisplayName());

        return parameterHolder;
    }

    /**
     * Adds one possible value named after the profile, holding a new ParameterHolder per profile
     * parameter in the same order.
     */
    protected void setPossibleValuesWithParameters(List<PossibleValue> possibleValues, List<ProfileParameter> parameters, String profileName) {
        PossibleValueWithParameters possibleValue = new PossibleValueWithParameters();
        possibleValue.setValue(profileName);

        List<ParameterHolder> parameterHolders = new ArrayList<>(parameters.size());
        for (ProfileParameter parameter : parameters) {

            ParameterHolder parameterHolder = new ParameterHolder();
            parameterHolder.setDisplayName(parameter.getDisplayName());
            parameterHolder.setDescription(parameter.getDescription());

            // if name is blank, generate one from display name
            String nameUniqueId = ManifestUtils.pickValue(parameter.getName(), parameter.getDisplayName());
            // Suffix keeps ids unique across profiles: blank name, display name Build Number and
            // profile prod give buildNumber-prod, and a name already ending in -prod is kept. If
            // both names are blank the id stays null.
            if (StringUtils.isNotBlank(nameUniqueId) && !nameUniqueId.endsWith("-" + profileName)) {
                nameUniqueId = nameUniqueId + "-" + profileName;
            }

            parameterHolder.setName(nameUniqueId);
            parameterHolder.setUniqueId(nameUniqueId);
            parameterHolder.setDefaultValue(parameter.getDefaultValue());
            // Only true, in any case, parses as true; null, yes or 1 make the parameter required.
            parameterHolder.setIsOptional(Boolean.parseBoolean(parameter.getIsOptional()));
            parameterHolder.setType(parameter.getType());

            parameterHolders.add(parameterHolder);

            logger.debug("Parameter: [{}] added to Profile: [{}].", parameterHolder.getDisplayName(), profileName);
        }

        possibleValue.setParameters(parameterHolders);
        possibleValues.add(possibleValue);
    }
}
