/*
 * Unchecked exception for entry XML that cannot be read; its only public constructor takes a
 * message.
 */
package org.dalvibex.calc;

class CalcEntryException extends RuntimeException {

    private CalcEntryException() {
    }

    public CalcEntryException(String msg) {
        super(msg);
    }
}
