/*
 * Adds a profile's test-source import parameters to a service: it ensures the import parameter
 * list exists, finds or creates the IMPORT profile selector in it, and appends a possible value
 * for the current profileName carrying the profile's parameters, using the static context
 * inherited from ParameterHandler.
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

public class ImportParameterHandler extends ParameterHandler {

    private static final Logger logger = LoggerFactory.getLogger(ImportParameterHandler.class);

    private ParameterHolder importParameterHolder;

    public void handle(TestSourceServiceTemplateHolder testSourceService, List<ProfileParameter> importParameters) {

        // isEmpty also covers null, so a missing list is replaced with a mutable one before the
        // selector can be appended to it.
        if (CollectionUtils.isEmpty(testSourceService.getImportParameters())) {
            testSourceService.setImportParameters(new ArrayList<>());
        }
        logger.debug("Import Parameters found: {}", importParameters.stream().map(p -> p.getDisplayName()).collect(Collectors.toList()));

        importParameterHolder = getOrCreateParameterHolder(testSourceService.getImportParameters(), defaultProfile, ProfileConstants.IMPORT);

        setPossibleValuesWithParameters(importParameterHolder.getPossibleValues(), importParameters, profileName);
    }
}
