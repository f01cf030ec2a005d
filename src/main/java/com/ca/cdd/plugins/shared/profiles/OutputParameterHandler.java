/*
 * Registers a profile's task output parameters. It finds or creates the OUTPUT profile selector in
 * the task's input parameter list and adds a plain possible value named after the profile, with no
 * parameters attached; the outputs themselves are appended to the task's output parameter list as
 * holders whose names and display names carry the profile name. Each ProfileParameter's name is
 * rewritten in place.
 */
package com.ca.cdd.plugins.shared.profiles;

import com.ca.rp.plugins.dto.metadata.ParameterHolder;
import com.ca.rp.plugins.dto.metadata.PossibleValue;
import com.ca.rp.plugins.dto.metadata.TaskServiceTemplateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputParameterHandler extends ParameterHandler {

    private static final Logger logger = LoggerFactory.getLogger(OutputParameterHandler.class);

    private ParameterHolder outputParameterHolder;

    public void handle(TaskServiceTemplateHolder task, List<ProfileParameter> outputParameters) {
        // Ensures a mutable list exists so the selector lookup can append to it.
        if (CollectionUtils.isEmpty(task.getInputParameters())) {
            task.setInputParameters(new ArrayList<>());
        }
        logger.debug("Output Parameters found: {}", outputParameters.stream().map(p -> p.getDisplayName()).collect(Collectors.toList()));

        outputParameterHolder = getOrCreateParameterHolder(task.getInputParameters(), defaultProfile, ProfileConstants.OUTPUT);

        setPossibleValues(outputParameterHolder.getPossibleValues(), profileName);

        // The returned list replaces the task's output list and holds the outputs of every profile
        // handled so far.
        task.setOutputParameters(getOutputParameters(task.getOutputParameters(), profileName, outputParameters));
    }

    private static void setPossibleValues(List<PossibleValue> possibleValues, String profileName) {
        PossibleValue possibleValue = new PossibleValue();
        possibleValue.setValue(profileName);

        possibleValues.add(possibleValue);
    }

    private static List<ParameterHolder> getOutputParameters(List<ParameterHolder> manifestOutputParameters, String profileName, List<ProfileParameter> outputParameters) {

        // Null or empty input gets a fresh list; otherwise the existing list is appended to in
        // place.
        if (CollectionUtils.isEmpty(manifestOutputParameters)) {
            manifestOutputParameters = new ArrayList<>();
        }

        for (ProfileParameter parameter : outputParameters) {
            ParameterHolder parameterHolder = new ParameterHolder();
            parameterHolder.setDisplayName(parameter.getDisplayName() + " (" + profileName + ")");

            String nameUniqueId = ManifestUtils.pickValue(parameter.getName(), parameter.getDisplayName());
            // Display name Build Number with a blank name and profile prod gives name and id
            // buildNumber-prod and display name Build Number (prod).
            if (StringUtils.isNotBlank(nameUniqueId) && !nameUniqueId.endsWith("-" + profileName)) {
                nameUniqueId = nameUniqueId + "-" + profileName;
            }

            // Writing the suffixed name back means a later pass finds it already ending in the
            // suffix and leaves it unchanged.
            parameter.setName(nameUniqueId);
            parameterHolder.setName(nameUniqueId);
            parameterHolder.setUniqueId(nameUniqueId);
            parameterHolder.setDescription(parameter.getDescription());
            parameterHolder.setIsOptional(false);
            parameterHolder.setIsMutuallyExclusiveValues(true);
            manifestOutputParameters.add(parameterHolder);

            logger.debug("Output Parameter: [{}] added to Profile: [{}].", parameterHolder.getDisplayName(), profileName);
        }

        return manifestOutputParameters;
    }
}
