/*
 * String keys and state values shared across the plugins; as interface fields they are implicitly
 * public static final, so any class can read them without an instance.
 */
package com.ca.cdd.plugins.shared;

public interface SharedConstants {
    String FILTER_KEY = "filter";
    String MAX_RESULTS = "max_results";
    String EXECUTION_START_TIME = "executionStartTime";
    String EXECUTION_END_TIME = "executionEndTime";
    String COMMAND_ID = "commandId";
    String STATE = "state";
    String CLONING = "cloning";
    String CLONE_FINISHED = "clone_finished";
    String FINISHED = "finished";
    String CLONE_LOCATION = "clone_location";
    String JOB_ID = "jobId";
    /**
     * Dotted key, unlike the flat keys around it.
     */
    String TEST_SUITE_ID_KEY = "test_source.test_suite_id";
    String RUN_TEST_COMMAND_ID = "run_test_command_id";
    String BRANCH = "branch";
    String ROOT_FOLDER = "rootFolder";
    String ROOT_PROJECT_LOCATION = "root_project_location";
}
