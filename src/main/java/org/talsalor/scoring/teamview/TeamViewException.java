package org.talsalor.scoring.teamview;

/**
 * TeamViewException - exception class for TeamView issues - e.g. reading XML, field extraction.
 */
class TeamViewException extends Exception {
    public TeamViewException(String msg) { super(msg); }
    /**
     * Returns only the message, without the class name, so the text reads cleanly where the
     * exception is displayed.
     */
    @Override
    public String toString() { return getMessage(); }
}
