package org.dalvibex.swing;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class implements a menu item whose check mark reflects a TriState
 * value.
 */
@SuppressWarnings("serial")
public class TriStateMenuItem extends JMenuItem implements TriStateComponent {
    
    /**
     * Constructor.  Creates the component and starts in TriState.NONE
     * by default.
     * @param text the text to be used as the menu item's label
     */
    public TriStateMenuItem(String text) {
        this(text, TriState.NONE);
    }

    /**
     * Maps true to FULL and false to NONE; no boolean yields the third state.
     */
    public TriStateMenuItem(final String text, final boolean selected) {
        this(text, selected ? TriState.FULL : TriState.NONE);
    }

    /**
     * Constructor.  Creates the component and starts in the specified mode.
     * @param text the text to be used as the menu item's label
     * @param triState the TriState to start in
     */
    public TriStateMenuItem(final String text, final TriState triState) {
        super(text, (Icon)null);
        final ButtonModel m = new TriStateModel();
        setModel(m);
        // Keeps the icon in step when the state is changed on the model directly, bypassing this
        // class.
        m.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                setIcon(TriStateIcon.getIcon(getTriState()));
            }
        });
        // The model starts at NONE, so setting NONE here fires no event; setTriState sets the icon
        // itself for that case.
        setTriState(triState);
    }

    public final TriStateModel getTriStateModel() {
        return (TriStateModel)getModel();
    }

    /**
     * Set the new state based on the specified TriState argument.
     * @param triState the new TriState to use
     */
    @Override
    public void setTriState(final TriState triState) {
        getTriStateModel().setTriState(triState);
        // The model listener updates the icon only on a real change; this call also covers an
        // unchanged state.
        setIcon(TriStateIcon.getIcon(triState));
        // Repaints synchronously instead of waiting for a queued repaint, so the new mark shows at
        // once.
        paintImmediately(getX(), getY(), getWidth(), getHeight());
    }

    public void setTriState(boolean state) {
        setTriState(state ? TriState.FULL : TriState.NONE);
    }


    /**
     * Get the current TriState value.
     */
    @Override
    public TriState getTriState() {
        return getTriStateModel().getTriState();
    }

    /**
     * Set the state based on the boolean argument.  If true it will set
     * the state to FULL.  If false it will set it to NONE.  For any
     * other state, use setTriState(TriState).
     */
    @Override
    public void setSelected(boolean b) {
        // Routed through setTriState so model and icon stay consistent; only FULL or NONE can
        // result.
        setTriState(b);
    }

    /**
     * Returns whether the current TriState counts as selected.
     */
    @Override
    public boolean isSelected() {
        return getTriState().isSelected();
    }

    /**
     * Return a string representation of this object, for debug purposes.
     */
    @Override
    public String toString() {
        return "TriStateButton[" + getTriStateModel().getTriState() +
               ";" + super.toString();
    }
}
