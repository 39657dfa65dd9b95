package org.dalvibex.util;

/**
 * Thrown when the user cancels an operation, e.g. by pressing Cancel
 * in a login or selection dialog.
 */
public class OperationCancelledException extends Exception {

    public OperationCancelledException() {
        super("Operation cancelled");
    }

    /* end OperationCancelledException */
}
