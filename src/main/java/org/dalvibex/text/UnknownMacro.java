/*
 * Checked exception whose toString reports the message kept in its own field, prefixed by
 * "UnknownMacro: ".
 */
package org.dalvibex.text;

public class UnknownMacro extends Exception {
    String message = null;

    public UnknownMacro(String message) {
        this.message = message;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("UnknownMacro: ");
        buf.append(message);
        return buf.toString();
    }

}
