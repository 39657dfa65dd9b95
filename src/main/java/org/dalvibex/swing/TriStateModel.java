package org.dalvibex.swing;

import java.awt.event.ItemEvent;

import javax.swing.JToggleButton;

/**
 * This model handles a tri-state value.  It extends the
 * JToggleButton.ToggleButtonModel class by keeping a TriState instead of
 * a plain boolean.  The full state is only returned by the getTriState
 * method; the boolean methods report TriState.isSelected().
 */
@SuppressWarnings("serial")
public class TriStateModel extends JToggleButton.ToggleButtonModel {
    /**
     * Holds the real state; isSelected reads this, not the inherited selected flag of
     * ToggleButtonModel.
     */
    private TriState triState;

    /**
     * Constructor.  Sets up the model with the supposition that the default
     * mode is NONE.
     */
    public TriStateModel() {
        triState = TriState.NONE;
    }

    /**
     * The pressed state is handled by the toggle button model.
     */
    @Override
    public void setPressed(boolean b) {
        super.setPressed(b);
    }

    /**
     * Exposes the full tri-state functionality of this model.  If you don't
     * care about the extra states, then you should call isSelected or use
     * this in the following manner:
     *    if (model.getTriState() == TriState.FULL) { ...
     *    if (model.getTriState().isSelected()) { ...
     * @return the current state
     */
    public TriState getTriState() {
        return triState;
    }

    /**
     * This method exposes the full tri-state capabilities of this model.  If
     * you just want to toggle between full or none, then you should call
     * setSelected(boolean) or use setTriState as follows:
     *    model.setTriState(TriState.convertBoolean(someBoolean));
     * @param s the new state
     */
    public void setTriState(final TriState s) {
        // No events fire for an unchanged state, so listeners see only real transitions.
        if (triState == s) {
            return;
        }

        triState = s;
        // The change event fires before the item event; the item event reports SELECTED or
        // DESELECTED from the new state's isSelected, with this model as the item.
        fireStateChanged();
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, triState.isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    /**
     * You should use setTriState if you care about the extra states.
     * The boolean is converted to a TriState as follows:
     *
     * TriState state = TriState.convertBoolean(selected);
     * @param b the new state as a boolean
     */
    @Override
    public void setSelected(boolean b) {
        // Replaces the inherited boolean handling so every selection change goes through the
        // tri-state and its events.
        setTriState(TriState.convertBoolean(b));
    }

    /**
     * You should use getTriState if you care about the extra states.
     * @return the current state as given by TriState.isSelected()
     */
    @Override
    public boolean isSelected() {
        return triState.isSelected();
    }
}
