package org.dalvibex.swing;

import java.util.HashMap;

/**
 * A mapping of strings to VersatileActions. This was made so that
 * programmers could have a little cleaner handling of implementing
 * components that can be used in both menus and buttons.
 */
public class VersatileActionMap
extends HashMap 
{
    /**
     * Add a Versatile action under the given name.
     *
     * @return the added action.
     */
    public VersatileAction addAction (String name, VersatileAction action) {
        // Replaces any action already under this name. Returning it lets creation and registration
        // share one expression.
        put (name, action);
        return action;
    }

    /**
     * Check for a mapped action.
     *
     * @return the mapped action if found else null.
     */
    public VersatileAction findAction (String name) {
        // Returns null for unknown names.
        return (VersatileAction)get(name);
    }

}
