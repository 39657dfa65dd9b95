package org.dalvibex.util;

/**
 * An exception that requires the user's
 * input MUST match the correct pattern.
 **/
 
public class UserInputMustMatchWarning extends Exception{
    /** Message to display. */
    private String msg = null;
    
    /**
    * Construct the exception with the message to display.
    **/
    public UserInputMustMatchWarning(String msg) {
        // msg is not passed to the superclass, so getMessage() returns null and only toString
        // yields the text.
        this.msg = msg;
    }
    
    /**
    * Return the message for the exception.
    **/
    public String toString() {
        return msg;
    }    
}
