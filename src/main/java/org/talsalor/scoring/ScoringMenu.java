/*
 * Menu that keeps a link to its owning ScoringMenuBar; only the two-argument constructor is public
 * and sets the title.
 */
package org.talsalor.scoring;

import javax.swing.JMenu;

public class ScoringMenu extends JMenu {
    ScoringMenuBar mbar;

    @SuppressWarnings("unused")
    private ScoringMenu() {
        ;
    }

    @SuppressWarnings("unused")
    private ScoringMenu(String name) {
        ;
    }

    public ScoringMenu(ScoringMenuBar mbar, String name) {
        super(name);
        this.mbar = mbar;
    }

}
