package org.talsalor.scoring.detail;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;

/**
 * An object of this class is an ordered collection of
 * DetailExceptions that should be gathered up and displayed all
 * together. 
 * 
 * @see DetailException#showDialog(Component)
 */

public class CompoundDetailException extends DetailException {
    /** The actual container */
    List<DetailException> list = new ArrayList<>();

    /**
     * Add an exception to the compound
     * 
     * @param e
     *            the exception to add
     */
    public void addException(DetailException e) {
        // Insertion order is kept and is the order of the joined message. Duplicates are not
        // filtered.
        list.add(e);
    }

    /**
     * See if there are any exceptions stored here.
     * 
     * @return true if there are any exceptions here, as opposed to the
     *         rest of the DetailException context.
     */
    public boolean hasMessages() {
        // Counts only exceptions added here, not any message from the inherited DetailException
        // state.
        return list.size() > 0;
    }

    /**
     * Returns the detail messages of this CompoundDetailException as a
     * string. Should probably return a list, or use HTML to make the
     * strings, but for now, here they are joined with \n.
     * 
     * @return joined list of messages
     */
    public String getMessage() {
        // One line per stored exception, in the order added.
        return StringUtils.join((Collection) list, "\n");
    }

    /**
     * Show a dialog about the problem(s) this CompoundDetailException
     * refers to.
     * 
     * @param parent
     *            the Component to have as a parent of the dialog. It is
     *            used as the parent by Utils.showWarningMessage().
     */
    public void showDialog(Component parent) {
        // All collected problems appear together in a single warning titled "Warning".
        Utils.showWarningMessage(parent, "Warning", getMessage());
    }
}
