package org.talsalor.scoring.detail;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.dalvibex.swing.Catcher;
import org.talsalor.scoring.ScoreDetail;

/**
 * This is the component that is put into the DetailDialog to support
 * the entry of data.
 * <p>
 * A PluginComponent gets initialized with the score data, and operates
 * on a private instance of the data. If the user decides to save the
 * dialog contents, the copyPluginData() method is called to copy the
 * current state of the data back to the caller
 * 
 * @see DetailDialog
 */

public class PluginComponent extends JPanel {
    /** original data */
    ScoreDetail origData;

    /** currently entered data. */
    ScoreDetail currData;

    /** is the dialog modifiable */
    boolean modifiable;

    /**
     * Get the ScoreDetail that the critter is using
     * 
     * @return the current ScoreData for the plugin panel.
     */
    protected ScoreDetail getCurrData() {
        return currData;
    }

    /**
     * constructor
     * 
     * @param detail
     *            The ScoreDetail to manipulate.
     * @param modifiable
     *            true if the data can be changed, else false
     */
    public PluginComponent(ScoreDetail detail, boolean modifiable) {
        // currData is a separate instance of the same ScoreDetail class, so edits never touch
        // origData until copyPluginData() is called.
        setLayout(new BorderLayout());
        this.modifiable = modifiable;
        origData = detail;
        try {
            currData = ScoreDetail.createInstance(detail
                    .getClass());
        } catch (Exception e) {
            Catcher.getInstance().showDialogAndExit(e);
        }
        // Fills currData from origData, so editing starts from an exact copy.
        doRevert();
    }

    /**
     * copy the internal ScoreDetail into the one supplied
     * 
     * @param detail
     *            ScoreDetail to receive the copy
     */
    public void copyPluginData(ScoreDetail detail) {
        // The copy goes from currData into detail, the opposite direction to doRevert().
        detail.copy(currData);
    }

    /**
     * @return true if the data can be updated
     */
    public boolean isModifiable() {
        return modifiable;
    }

    /**
     * change the modifiable setting for the plugin.
     * 
     * @param modifiable
     *            set this true to allow changes
     */
    public void setModifiable(boolean modifiable) {
        // Only the flag changes; the panel is not rebuilt.
        this.modifiable = modifiable;
    }

    /**
     * See if the current data differs from the original data.
     * 
     * @return true if they are different, else false
     */
    public boolean isModified() {
        // compareScore() signals a difference by throwing DetailException, so returning normally
        // means unchanged. Other exceptions propagate.
        try {
            origData.compareScore(currData);
            return false;
        } catch (DetailException e) {
            return true;
        }
    }

    /**
     * currData is ready to update the origData, the outer DetailDialog
     * is going to close. Override this if you need to do something first.
     */
    public void doOK() {
    }

    /**
     * currData is about to be discarded, if you need to do anything
     * special here is the place
     */
    public void doCancel() {
    }

    /**
     * The user wants to undo all changes made since the dialog was
     * started. You are responsible for resetting everything to its
     * initial state (as in the currData, of course).
     */
    public void doRevert() {
        // Subclasses overriding this must also reset their own fields to match currData.
        currData.copy(origData);
    }

    /**
     * Get a pointer to the outer DetailDialog, if you need it.
     * 
     * @param dlg
     *            the involved DetailDialog
     */
    public void registerDialog(DetailDialog dlg) {
    }
}
