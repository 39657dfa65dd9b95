package org.dalvibex.util;

/**
 * Thrown when the user's properties file holds keys that the default
 * properties do not know.
 */
public class InvalidPropertiesException extends Exception {

    /**
     * @param badKeys the unknown keys.
     */
    public InvalidPropertiesException(String[] badKeys) {
        super("Unknown properties: " + String.join(", ", badKeys));
    }

    /* end InvalidPropertiesException */
}
