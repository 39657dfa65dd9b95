package org.dalvibex.util;

/**
 * An exception to report (typically) invalid user input or where an action failed; however neither is so
 * severe that we'd really want to crash the program.
 * (If some input is invalid) in which we want to warn the user, but not forcefully halt the program.
 *
 * */
public class UserInputWarning extends Exception {

    public UserInputWarning(String message) {
        super(message);
    }

    /**
     * Printing the exception yields only the message text, without the class name.
     */
    public String toString() {
        return getMessage();
    }
}
