/*
 * Carries either search text or a list of search modifiers in one string field, with the AWT event
 * id telling which kind it is. Modifiers are stored as one string joined with the delimiter and
 * split again when read. The constructors accept only the id that matches their data type, and the
 * setters can switch a reused event from one kind to the other.
 */
package org.dalvibex.swing.event;

import java.awt.AWTEvent;

import org.dalvibex.text.StringUtils;

/**
 * Event for string-based searches: either the search text changed, or the
 * search modifiers changed. Modifiers are stored joined by DELIMITER.
 */
public class SearchEvent extends AWTEvent {

    public static final int SEARCH_TEXT_CHANGED = 0;
    public static final int SEARCH_MODIFIERS_CHANGED = 1;
    public static final String DELIMITER = "%%";
    String searchData;

    /**
     * @param source
     * @param id
     *            must be SEARCH_TEXT_CHANGED
     * @param data
     * @throws RuntimeException
     *             if the id is not SEARCH_TEXT_CHANGED
     */
    public SearchEvent(Object source, int id, String data) {
        super(source, id);
        // A String payload is valid only for a text-changed id.
        if (id != SEARCH_TEXT_CHANGED) {
            throw new RuntimeException("Invalid text SearchEvent id: " + id);
        }
        searchData = data;
    }

    public SearchEvent(Object source, int id, String[] data) {
        super(source, id);
        // An array payload is valid only for a modifiers-changed id.
        if (id != SEARCH_MODIFIERS_CHANGED) {
            throw new RuntimeException("Invalid modifier SearchEvent id: " + id);
        }
        setSearchModifiers(data);
    }

    public String getSearchData() {
        return searchData;
    }

    public void setSearchData(String data) {
        searchData = data;
    }

    public void setSearchModifiers(String[] columns) {
        searchData = StringUtils.join(columns, DELIMITER);
    }

    public static SearchEvent createTextEvent(Object source, String text) {
        return new SearchEvent(source, SEARCH_TEXT_CHANGED, text);
    }

    public static SearchEvent createModifiersEvent(Object source, String[] modifiers) {
        return new SearchEvent(source, SEARCH_MODIFIERS_CHANGED, modifiers);
    }

    public String[] getSearchModifiers() {
        // Null data gives an empty array. "a%%b" gives ["a", "b"], and an empty string gives a
        // single empty element.
        return searchData == null ? new String[0] : searchData.split(DELIMITER);
    }

    /**
     * @param searchData
     *            the searchData to set
     */
    public void setTextChanged(String searchData) {
        this.searchData = searchData;
        // id is AWTEvent's protected field, so assigning it here changes what isSearchTextEvent
        // and isModifiersEvent report.
        id = SEARCH_TEXT_CHANGED;
    }

    public void setModifiersChanged(String[] modifiers) {
        setSearchModifiers(modifiers);
        id = SEARCH_MODIFIERS_CHANGED;
    }

    public boolean isSearchTextEvent() {
        return id == SEARCH_TEXT_CHANGED;
    }

    public boolean isModifiersEvent() {
        return id == SEARCH_MODIFIERS_CHANGED;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("SearchEvent: ");
        if (isSearchTextEvent()) {
            buf.append("SEARCH_TEXT_CHANGED: ");
            buf.append(searchData);
        }
        else if (isModifiersEvent()) {
            buf.append("SEARCH_MODIFIERS_CHANGED: ");
            // Modifiers are shown separated by commas instead of the delimiter.
            buf.append(searchData.replaceAll("%%", ","));
        }
        else {
            buf.append("Unknown Type!");
        }
        return buf.toString();
    }
}
