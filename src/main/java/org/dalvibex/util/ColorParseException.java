package org.dalvibex.util;

/**
 * Exception thrown when there is an error parsing a color
 * string.
 */
class ColorParseException extends IllegalArgumentException {
    /**
     * Private and always throwing, so every instance must carry a message.
     */
    private ColorParseException() {
        throw new Error("ColorParseException() called!");
    }

    public ColorParseException(String mesg) {
        super(mesg);
    }

    /* end ColorParseException */
}
