package org.dalvibex.util;

/**
 * An exception reporting user input that is invalid and cannot be
 * accepted.  Unlike UserInputWarning, the user cannot choose to go on.
 */
public class UserInputException extends Exception {

    public UserInputException(String message) {
        super(message);
    }

    public String toString() {
        return getMessage();
    }

    /* end UserInputException */
}
