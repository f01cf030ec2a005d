/*
 * Adds a profile's input parameters to either a task or the endpoint template. Both overloads
 * follow the same path: make sure the target parameter list exists, find or create the INPUT
 * profile selector in it, then append a possible value for the current profileName holding that
 * profile's parameters. profileName and defaultProfile come from the static context inherited from
 * ParameterHandler.
 */
package com.ca.cdd.plugins.shared.profiles;

import com.ca.rp.plugins.dto.metadata.ParameterHolder;
import com.ca.rp.plugins.dto.metadata.PluginEndpointTemplateHolder;
import com.ca.rp.plugins.dto.metadata.TaskServiceTemplateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputParameterHandler extends ParameterHandler {

    private static final Logger logger = LoggerFactory.getLogger(InputParameterHandler.class);

    private ParameterHolder inputParameterHolder;

    public void handle(TaskServiceTemplateHolder task, List<ProfileParameter> inputParameters) {
        // Null or empty lists are replaced by a new mutable list so getOrCreateParameterHolder can
        // append the selector.
        if (CollectionUtils.isEmpty(task.getInputParameters())) {
            task.setInputParameters(new ArrayList<>());
        }
        logger.debug("Input Parameters found: {}", inputParameters.stream().map(p -> p.getDisplayName()).collect(Collectors.toList()));

        inputParameterHolder = getOrCreateParameterHolder(task.getInputParameters(), defaultProfile, ProfileConstants.INPUT);

        setPossibleValuesWithParameters(inputParameterHolder.getPossibleValues(), inputParameters, profileName);
    }

    /**
     * Same steps against the endpoint's parameters list, so each profile with endpoint inputs adds
     * one value to the endpoint's selector.
     */
    public void handle(PluginEndpointTemplateHolder endpoint, List<ProfileParameter> profileEndpointInputParameters) {
        if (CollectionUtils.isEmpty(endpoint.getParameters())) {
            endpoint.setParameters(new ArrayList<>());
        }
        logger.debug("Endpoint Input Parameters found: {}", profileEndpointInputParameters.stream().map(p -> p.getDisplayName()).collect(Collectors.toList()));

        inputParameterHolder = getOrCreateParameterHolder(endpoint.getParameters(), defaultProfile, ProfileConstants.INPUT);

        setPossibleValuesWithParameters(inputParameterHolder.getPossibleValues(), profileEndpointInputParameters, profileName);
    }
}
