/*
 * The example drives an asynchronous clone by polling and then updates a manifest in place. It
 * starts the clone with gitClone and polls executeCommand with the returned command id every 200
 * ms until the status leaves RUNNING. Only a FINISHED clone is then diffed from no previous commit
 * to read its head. The holders built afterwards are updated by ManifestUtils.updateManifest, and
 * the selectors and outputs that it adds are read back from those same objects.
 */
import com.ca.cdd.plugins.shared.async.CommandExecutor;
import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.async.responses.CloneResponse;
import com.ca.cdd.plugins.shared.async.utils.RepositoryUtils;
import com.ca.cdd.plugins.shared.profiles.ManifestUtils;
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

/**
 * Clones a git repository through the command executor, prints its head commit, then updates a
 * small manifest from the profiles of example/home/conf/settings.properties.
 * Arguments: a git URL or local repository path, and an optional branch.
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        String url = args[0];
        // The branch is null when omitted; GitJobsTest shows that a null branch still clones and
        // checks out the repository's files.
        String branch = args.length > 1 ? args[1] : null;

        CommandExecutor executor = CommandExecutor.getInstance();
        // The last argument includes the current time in milliseconds, so runs started at
        // different milliseconds pass different values.
        CloneResponse response = executor.gitClone(url, null, null, branch, null, "example-" + System.currentTimeMillis());
        String commandId = response.getCommandId();
        // The first response may already have ended, in which case no poll happens.
        while (response.getCommandStatus() == CommandStatus.RUNNING) {
            Thread.sleep(200);
            // Polling stops at the first non-RUNNING response because that response is kept;
            // GitJobsTest shows that polling a finished command's id again returns null.
            response = executor.executeCommand(null, commandId);
        }
        System.out.println("Clone " + response.getCommandStatus() + ": " + response.getMessage()
                + ", location: " + response.getCloneLocation());
        if (response.getCommandStatus() == CommandStatus.FINISHED) {
            // A diff from a null last commit lists no entries but still reports HEAD as the new
            // commit id.
            System.out.println("Head commit: " + RepositoryUtils.gitDiff(response.getCloneLocation(), null).getNewCommitId());
        }

        TaskServiceTemplateHolder task = new TaskServiceTemplateHolder();
        task.setServiceType("TASK");
        task.setUniqueId("runTests");
        TestSourceServiceTemplateHolder testSource = new TestSourceServiceTemplateHolder();
        testSource.setServiceType("TEST_SOURCE");
        testSource.setUniqueId("suites");
        PluginEndpointTemplateHolder endpoint = new PluginEndpointTemplateHolder();
        endpoint.setServiceType("ENDPOINT");
        PluginMetaDataHolder manifest = new PluginMetaDataHolder();
        manifest.setServices(Arrays.asList(task, testSource));
        manifest.setEndpointTemplate(endpoint);

        // The holders above are changed in place, so the getters below see the parameters this
        // call adds.
        ManifestUtils.updateManifest(manifest);

        printSelectors("Task", task.getInputParameters());
        printSelectors("Test source", testSource.getImportParameters());
        printSelectors("Test source", testSource.getExecutionParameters());
        printSelectors("Endpoint", endpoint.getParameters());
        // There is one output parameter per profile, named with the profile as suffix, e.g.
        // "result-Production" with display name "Result (Production)".
        for (ParameterHolder output : task.getOutputParameters()) {
            System.out.println("Task output parameter: " + output.getDisplayName() + " [" + output.getName() + "]");
        }
    }

    /**
     * Prints each selector's name and default, then one line per option with the names of the
     * parameters that option carries; options without parameters print "[]".
     */
    private static void printSelectors(String owner, List<ParameterHolder> selectors) {
        for (ParameterHolder selector : selectors) {
            System.out.println(owner + " selector " + selector.getName() + " (default " + selector.getDefaultValue() + ")");
            for (PossibleValue option : selector.getPossibleValues()) {
                List<String> names = new ArrayList<>();
                // Only PossibleValueWithParameters options carry nested parameters.
                if (option instanceof PossibleValueWithParameters) {
                    for (ParameterHolder parameter : ((PossibleValueWithParameters) option).getParameters()) {
                        names.add(parameter.getName());
                    }
                }
                System.out.println("  option " + option.getValue() + " " + names);
            }
        }
    }
}
