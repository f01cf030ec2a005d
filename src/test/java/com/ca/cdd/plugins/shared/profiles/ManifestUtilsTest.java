/*
 * The test checks that updateManifest adds profile-driven selectors only to services whose type
 * and unique id appear in the profiles, and leaves others untouched. It also checks that
 * Profile.handleProperty rejects malformed keys. The profiles come from ProfilesHolder's cached
 * instance, so the Profile queried after the update is the same one the update used.
 */
package com.ca.cdd.plugins.shared.profiles;

import com.ca.rp.plugins.dto.metadata.ParameterHolder;
import com.ca.rp.plugins.dto.metadata.PluginEndpointTemplateHolder;
import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder;
import com.ca.rp.plugins.dto.metadata.PossibleValue;
import com.ca.rp.plugins.dto.metadata.PossibleValueWithParameters;
import com.ca.rp.plugins.dto.metadata.TaskServiceTemplateHolder;
import com.ca.rp.plugins.dto.metadata.TestSourceServiceTemplateHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The profiles come from the test home's conf/settings.properties: Production, the default, and
 * Staging, which has no execution parameters.
 */
class ManifestUtilsTest {

    /**
     * Reduces parameters to their names for compact list comparisons.
     */
    private static List<String> names(List<ParameterHolder> parameters) {
        return parameters.stream().map(ParameterHolder::getName).collect(Collectors.toList());
    }

    /**
     * Renders each option as its value, followed by its parameter names in brackets when it has
     * any, e.g. "Production[timeOut-Production]"; it also asserts that every selector defaults to
     * Production.
     */
    private static List<String> options(ParameterHolder selector) {
        assertEquals("Production", selector.getDefaultValue());
        List<String> options = new ArrayList<>();
        for (PossibleValue option : selector.getPossibleValues()) {
            options.add(option.getValue() + (option instanceof PossibleValueWithParameters
                    ? names(((PossibleValueWithParameters) option).getParameters()).toString() : ""));
        }
        return options;
    }

    @Test
    void updateManifestAddsProfileSelectorsToMatchingServices() {
        TaskServiceTemplateHolder task = new TaskServiceTemplateHolder();
        task.setServiceType("TASK");
        task.setUniqueId("runTests");
        // The URL is set so getServiceByUrl can find this service afterwards.
        task.setUrl("/tasks/run");
        TestSourceServiceTemplateHolder testSource = new TestSourceServiceTemplateHolder();
        testSource.setServiceType("TEST_SOURCE");
        testSource.setUniqueId("suites");
        // A task with unique id "deploy" has no profile entries, so it stays unchanged.
        TaskServiceTemplateHolder otherTask = new TaskServiceTemplateHolder();
        otherTask.setServiceType("TASK");
        otherTask.setUniqueId("deploy");
        PluginEndpointTemplateHolder endpoint = new PluginEndpointTemplateHolder();
        endpoint.setServiceType("ENDPOINT");
        PluginMetaDataHolder manifest = new PluginMetaDataHolder();
        manifest.setServices(Arrays.asList(task, testSource, otherTask));
        manifest.setEndpointTemplate(endpoint);

        ManifestUtils.updateManifest(manifest);

        // The task gets two selectors: inputProfile, whose options carry per-profile parameters,
        // and outputProfile, whose options carry none.
        assertEquals(Arrays.asList("inputProfile", "outputProfile"), names(task.getInputParameters()));
        ParameterHolder input = task.getInputParameters().get(0);
        assertEquals(Arrays.asList("Production[timeOut-Production]", "Staging[timeOut-Staging]"), options(input));
        // This is Production's timeOut parameter, the first parameter of the first option, with
        // default "60" and marked optional.
        ParameterHolder timeOut = ((PossibleValueWithParameters) input.getPossibleValues().get(0)).getParameters().get(0);
        assertEquals("60", timeOut.getDefaultValue());
        assertTrue(timeOut.getIsOptional());
        assertEquals(Arrays.asList("Production", "Staging"), options(task.getInputParameters().get(1)));
        assertEquals(Arrays.asList("result-Production", "result-Staging"), names(task.getOutputParameters()));
        // Output display names add the profile name in parentheses.
        assertEquals("Result (Staging)", task.getOutputParameters().get(1).getDisplayName());

        assertEquals(Arrays.asList("Production[folder-Production]", "Staging[folder-Staging]"),
                options(testSource.getImportParameters().get(0)));
        // Only Production is offered because Staging defines no execution parameters.
        assertEquals(Arrays.asList("Production[browser-Production]"), options(testSource.getExecutionParameters().get(0)));
        assertEquals(Arrays.asList("Production[region-Production]", "Staging[region-Staging]"),
                options(endpoint.getParameters().get(0)));
        assertNull(otherTask.getInputParameters());

        // These lookups succeed with "staging" and "RUNTESTS", so profile names and task ids are
        // matched without regard to case here.
        Profile staging = ProfilesHolder.getProfiles().getProfileByName("staging");
        assertEquals("runTests", staging.getTaskService("RUNTESTS").getName());
        assertEquals("suites", staging.getTestSourceService("suites").getName());
        // Lookup by URL returns the very same object as lookup by id.
        assertSame(staging.getTaskService("runTests"), staging.getServiceByUrl("/tasks/run"));
        // runTests is a task, so it is not found among content services.
        assertNull(staging.getContentService("runTests"));
    }

    @Test
    void badServiceTypeOrParameterIndexIsRejected() {
        // The profile has index 1, and each key below uses prefix "p" followed by that index.
        Profile profile = new Profile(1);
        // "job" is not a service type, and the message names it in brackets.
        ManifestException type = assertThrows(ManifestException.class,
                () -> profile.handleProperty("p.1.job.1.name", "x", "p"));
        assertTrue(type.getMessage().contains("[job]"), type.getMessage());
        // The service index "one" is not numeric.
        assertThrows(ManifestException.class,
                () -> profile.handleProperty("p.1.task.one.name", "x", "p"));
        assertThrows(ManifestException.class,
                () -> profile.handleProperty("p.1.task.1.input.parameters.x.name", "x", "p"));
        // Parameter index 0 is rejected, while "x" above fails as non-numeric, so parameter
        // indices start at 1.
        assertThrows(ManifestException.class,
                () -> profile.handleProperty("p.1.task.1.input.parameters.0.name", "x", "p"));
        // "other" is not an accepted parameter group for an endpoint.
        assertThrows(ManifestException.class,
                () -> profile.handleProperty("p.1.endpoint.1.other.parameters.1.name", "x", "p"));
    }
}
