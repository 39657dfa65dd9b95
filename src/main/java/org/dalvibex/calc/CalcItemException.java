/*
 * Checked exception whose message is the given text prefixed with "CalcItemException: ".
 */
package org.dalvibex.calc;

@SuppressWarnings({"serial"})
public class CalcItemException extends Exception {

    private CalcItemException() {
    }

    public CalcItemException(String msg) {
        super("CalcItemException: " + msg);
    }
}
