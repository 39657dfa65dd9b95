/*
 * Base class for score-dialog actions. Each constructor passes the name, icons and tip on to
 * VersatileAction, and subclasses supply doAction.
 */
package org.talsalor.scoring.scores;

import java.awt.event.ActionEvent;

import org.dalvibex.swing.VersatileAction;

abstract class ScoreDialogAction extends VersatileAction {
  public ScoreDialogAction(final ScoreDialog dialog, final String name, final String icon, final String tip) {
    super(name, icon, tip);
  }

  @Override
  public abstract void doAction(ActionEvent ae);

  public ScoreDialogAction(final ScoreDialog dialog, final String name, final String icon, final String selIcon, final String unselIcon, final String tip) {
    super(name, icon, selIcon, unselIcon, tip);
  }

  public ScoreDialogAction(final ScoreDialog dialog, final String name) {
    // The name-only form passes null for both icon and tip.
    super(name, null, null);
  }
}
