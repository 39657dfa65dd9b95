package org.dalvibex.swing;

import javax.swing.JOptionPane;

/**
 * <P>This is used as the name and type in a message dialog.
 * Please see {@link MessageUtils}.
 *
 */
public enum MsgType {


    ERROR("Error", JOptionPane.ERROR_MESSAGE),
    WARNING("Warning", JOptionPane.WARNING_MESSAGE),
    INFORMATION ("Information", JOptionPane.INFORMATION_MESSAGE),
    /**
     * PLAIN carries no title text, so its one-argument dialogs have an empty title.
     */
    PLAIN ("", JOptionPane.PLAIN_MESSAGE);

    /**
     * Both defaults are always replaced by the constructor.
     */
    private String title = "";
    private int optionType = JOptionPane.PLAIN_MESSAGE;

    MsgType(String title, int optionType) {
        this.title = title;
        this.optionType = optionType;
    }

    public String getTitle() {
        return title;
    }

    public int getOptionType() {
        return optionType;
    }

}
