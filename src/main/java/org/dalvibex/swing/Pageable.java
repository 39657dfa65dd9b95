/*
 * Declares newPage, which returns a Graphics, and getTop, which returns an int.
 */
package org.dalvibex.swing;

import java.awt.Graphics;

public interface Pageable {
    public Graphics newPage();
    public int getTop();
}
