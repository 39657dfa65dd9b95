/*
 * Gives empty versions of both SearchListener callbacks, so subclasses override only the one they
 * need.
 */
package org.dalvibex.swing.event;

public abstract class SearchAdapter implements SearchListener {

    @Override
    public void searchTextChanged(SearchEvent e) {
        // stub
    }

    @Override
    public void searchModifiersChanged(SearchEvent e) {
        // stub
    }
}
