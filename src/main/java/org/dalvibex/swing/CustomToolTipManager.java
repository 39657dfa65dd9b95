package org.dalvibex.swing;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ToolTipManager;

/**
 * <p>Title: CustomToolTipManager</p>
 * <p>Description: Provides individual tooltip configuration for Dialog/
 * Frame/Window objects. Tooltip is activated only when the parent window is
 * in focus.<br>
 * The delays are not a true default, in that there is no documented default
 * of the ToolTip Manager (shared class) instance.<br>
 * If this class is enabled, it makes window-specific tooltips, otherwise the
 * currently-saved tooltip configuration is retained.<br>
 * <br>Note that this class defaults to dynamically-active.</p>
 */
public class CustomToolTipManager {
    /**
     * Invariant: while isManaging is true, the shared ToolTipManager holds this instance's delays,
     * and the saved* fields hold the values it had before this instance took over.
     */
    private Window window;
    private boolean enabled = false;
    private int dismissDelay = 0;
    private int initialDelay = 0;
    private int reshowDelay = 0;

    /**
     * The focus listener swaps the delays in and out only while enabled. When disabled, focus
     * changes leave the shared manager untouched.
     */
    WindowAdapter wa = new WindowAdapter() {
        @Override
        public void windowGainedFocus(WindowEvent e) {
            if (enabled) {
                setCustomToolTips();
            }
        }

        @Override
        public void windowLostFocus(WindowEvent e) {
            if (enabled) {
                unsetCustomToolTips();
            }
        }
    };

    /**
     * Constructs a Custom ToolTip manager for the given Window (Frame, JFrame,
     * Dialog, JDialog, etc.
     * @param window Window -- not null
     */
    public CustomToolTipManager(Window window) {
        this.window = window;
        this.enabled = false;
        // Must be false before resetToDefault so that the delays are copied from the shared
        // manager rather than from the zeroed saved fields.
        isManaging = false;
        resetToDefault(false);
        // registerListener calls setEnabled(true), so a new instance starts enabled. If the window
        // already has focus, it takes over at once.
        registerListener();
    }

    /**
     * Indicates whether this instance is managing the ToolTip
     * @return boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether this instance will manage the ToolTip of the application
     * when the associated Window is active/in focus.
     * @param enabled boolean
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            // Without focus, nothing is applied yet; the windowGainedFocus handler applies the
            // delays later.
            if (window.hasFocus()) {
                makeCurrent();
                // Set only after makeCurrent, so makeCurrent still sees false and saves the shared
                // manager's current delays first.
                isManaging = true;
            }
        }
        else if (isManaging) {
                revert();
                isManaging = false;
        }
    }

    /**
     * Shows the dismissal delay, although just how dismissed is handled is
     * totally dependent upon the intricacies of AWT
     * @return int -- # milliseconds
     */
    public int getDismissDelay() {
        return dismissDelay;
    }

    /**
     * Sets the dismissal delay, in milliseconds
     * @param dismissDelay int -- # milliseconds
     */
    public void setDismissDelay(int dismissDelay) {
        this.dismissDelay = dismissDelay;
        // While managing, the new value is pushed immediately. The saved originals are not
        // overwritten, because isManaging is already true.
        if (isManaging)
            makeCurrent();
    }

    /**
     * Shows the initial delay between mouse hovering over the control, and when
     * the tooltip will appear
     * @return int -- # milliseconds
     */
    public int getInitialDelay() {
        return initialDelay;
    }

    /**
     * Sets the initial delay for tooltip onset, in milliseconds
     * @param initialDelay int -- # milliseconds
     */
    public void setInitialDelay(int initialDelay) {
        this.initialDelay = initialDelay;
        if (isManaging)
            makeCurrent();
    }

    /**
     * Returns the "reshow" delay, or how long it takes for the tooltip to come
     * back to life after the mouse re-hovers over the same control
     * @return int -- # milliseconds
     */
    public int getReshowDelay() {
        return reshowDelay;
    }

    /**
     * Sets the delay the ToolTip takes to re-appear after the mouse has left
     * and then re-entered a given component
     * @param reshowDelay int -- # milliseconds
     */
    public void setReshowDelay(int reshowDelay) {
        this.reshowDelay = reshowDelay;
        if (isManaging)
            makeCurrent();
    }

    /**
     * Method to de-register the Window event listener
     */
    public void unregisterListener() {
        window.removeWindowFocusListener(wa);
        // Restores the saved delays if this instance was managing the tooltips.
        this.setEnabled(false);
    }

    /**
     * Method to re-register the Window event listener
     */
    public void registerListener() {
        window.addWindowFocusListener(wa);
        this.setEnabled(true);
    }

    /**
     * Function sets the internal delay parameters to the defaults as given in
     * the AWT's ToolTipManager. Typically, this is only used to initialize the
     * class. However, if this instance is currently managing the tooltips,
     * the previously saved settings are taken instead.
     * @param sendToManager boolean -- pass the resulting settings on to the
     * ToolTip manager.
     */
    public void resetToDefault(boolean sendToManager) {
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        // While managing, the shared manager holds this instance's values, so the saved originals
        // are the only record of the previous delays.
        if (isManaging) {
            dismissDelay = this.savedDismissDelay;
            initialDelay = this.savedInitialDelay;
            reshowDelay = this.savedReshowDelay;
        }
        else {
            dismissDelay = ttm.getDismissDelay();
            initialDelay = ttm.getInitialDelay();
            reshowDelay = ttm.getReshowDelay();
        }
        if (sendToManager)
            makeCurrent();
        // Cleared whether or not sendToManager was set.
        isManaging = false; //done with default swap
    }

    /**
     * Activate the settings pertinent to "this", saving the old settings - if
     * the manager is somehow happening from something other than when the
     * window comes into focus, this may cause some confusion, so those events
     * were filtered by embedding all calls into makeCurrent in methods that have
     * the isManaging variable, so that all calls to makeCurrent (this routine) are
     * properly surrounded with "isManaging" swapping
     */
    private void makeCurrent() {
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        // Saves only on the transition into managing. Repeated calls while active must not replace
        // the originals with this instance's own delays.
        if (!isManaging) {
            this.savedDismissDelay = ttm.getDismissDelay();
            this.savedInitialDelay = ttm.getInitialDelay();
            this.savedReshowDelay = ttm.getReshowDelay();
        }
        ttm.setDismissDelay(dismissDelay);
        ttm.setInitialDelay(initialDelay);
        ttm.setReshowDelay(reshowDelay);
    }

    /**
     * Sets the ToolTip manager back to the "previous" (default) values
     */
    private void revert() {
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        ttm.setDismissDelay(this.savedDismissDelay);
        ttm.setInitialDelay(this.savedInitialDelay);
        ttm.setReshowDelay(this.savedReshowDelay);
    }

    private boolean isManaging = false;
    private int savedDismissDelay = 0;
    private int savedInitialDelay = 0;
    private int savedReshowDelay = 0;

    /**
     * Programmatically set the custom tooltips for the window.<br>
     * Note that this complements unsetCustomToolTips, and should not be used
     * otherwise
     */
    public void setCustomToolTips() {
        makeCurrent();
        // The order matters: setting the flag before makeCurrent would skip saving the originals.
        isManaging = true;
    }

    /**
     * Returns the tooltip management to a default condition.<br>
     * Note that this complements setCustomToolTips, and should not be used
     * otherwise
     */
    public void unsetCustomToolTips() {
        isManaging = false;
        // Reverts unconditionally to the last saved delays, which are all 0 if makeCurrent has
        // never run.
        revert();
    }
}
