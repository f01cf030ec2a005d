package com.ca.cdd.plugins.shared.exceptions;

/**
 * Plugin exception indicating supplied input is invalid
 */
public class PluginInvalidInputException extends GenericPluginException {

    /**
     * Reasons indicating invalid input
     */
    public enum InvalidationReason {

        /**
         * Each reason's text is appended after "Reason:" in the exception message.
         */
        VALUE_NOT_IN_ENUMERATION("value is not in enumeration"), MALFORMED_URL("URL is malformed"), BAD_FORMATTED_VALUE("value has bad format"), NOT_A_NUMBER("value is not a number");

        private String message;

        InvalidationReason(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Construct an new invalid input exception
     * @param property the input property
     * @param value the invalid value
     * @param reason the invalidation reason
     */
    public PluginInvalidInputException(String property, String value, InvalidationReason reason) {
        // Example: property "port", value "abc" and NOT_A_NUMBER give "Property [port] got invalid
        // value [abc]. Reason: value is not a number".
        this(String.format("Property [%s] got invalid value [%s]. Reason: %s", property, value, reason.getMessage()));
    }

     /**
      * Package-private so subclasses in this package can pass a fully built message.
      */
     PluginInvalidInputException(String message) {
        super(message);
    }

}
