/*
 * Unchecked plugin exception whose message asks the user to check the given property.
 */
package com.ca.cdd.plugins.shared.exceptions;

public class PluginDependentValueNotFound extends GenericPluginException {

    public PluginDependentValueNotFound(String property){
        super("Could not retrieve values, please check " + property);
    }
}
