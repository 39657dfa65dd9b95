package org.dalvibex.swing.event;

import java.util.EventListener;

/**
 * One callback for each SearchEvent kind: text change or modifier change. Extend SearchAdapter to
 * implement only one of them.
 */
public interface SearchListener extends EventListener {
    /**
     * Text has changed
     */
    public void searchTextChanged(SearchEvent e);

    /**
     * Modifiers have changed
     */
    public void searchModifiersChanged(SearchEvent e);
}
