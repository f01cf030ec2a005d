/*
 * Checked exception, unlike the plugin exceptions, whose message is the given entity name.
 */
package com.ca.cdd.plugins.shared.exceptions;

public class XmlEntityNotFoundException extends Exception {

    public XmlEntityNotFoundException(String entityName) {
        super(entityName);
    }
}
