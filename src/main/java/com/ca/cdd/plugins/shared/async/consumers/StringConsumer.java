/*
 * Collects accepted messages, each followed by the platform line separator, so getResult returns
 * every line received so far in arrival order.
 */
package com.ca.cdd.plugins.shared.async.consumers;

import java.util.function.Consumer;

public class StringConsumer implements Consumer<String> {

    private StringBuilder builder = new StringBuilder();
    private String separator = System.getProperty("line.separator");

    @Override
    public void accept(String message) {
        builder.append(message).append(separator);
    }

    public String getResult() {
        return builder.toString();
    }
}
