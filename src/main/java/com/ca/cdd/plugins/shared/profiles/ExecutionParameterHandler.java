/*
 * Adds a profile's test-source execution parameters to a service: it ensures the execution
 * parameter list exists, finds or creates the EXECUTION profile selector in it, and appends a
 * possible value for the current profileName carrying the profile's parameters, using the static
 * context inherited from ParameterHandler.
 */
package com.ca.cdd.plugins.shared.profiles;

import com.ca.rp.plugins.dto.metadata.ParameterHolder;
import com.ca.rp.plugins.dto.metadata.TestSourceServiceTemplateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionParameterHandler extends ParameterHandler {

    private static final Logger logger = LoggerFactory.getLogger(ExecutionParameterHandler.class);

    private ParameterHolder executionParameterHolder;

    public void handle(TestSourceServiceTemplateHolder service, List<ProfileParameter> executionParameters) {
        // isEmpty also covers null, so a missing list is replaced with a mutable one before the
        // selector can be appended to it.
        if (CollectionUtils.isEmpty(service.getExecutionParameters())) {
            service.setExecutionParameters(new ArrayList<>());
        }
        logger.debug("Execution Parameters found: {}", executionParameters.stream().map(p -> p.getDisplayName()).collect(Collectors.toList()));

        executionParameterHolder = getOrCreateParameterHolder(service.getExecutionParameters(), defaultProfile, ProfileConstants.EXECUTION);

        setPossibleValuesWithParameters(executionParameterHolder.getPossibleValues(), executionParameters, profileName);
    }
}
