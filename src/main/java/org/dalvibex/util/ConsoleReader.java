package org.dalvibex.util;

/**
 * Methods for sending information to a console.
 */
public interface ConsoleReader {
    /**
     * Prints a single line of text.
     */
    public void println(String s);

    /**
     * Close console
     */
    public void close();

    /**
     * Display a fatal error.
     */
    public void fatal(String string);

    /**
     * Capture stdout and stderr.
     */
    public void captureStreams();

    /* end ConsoleReader */
}
