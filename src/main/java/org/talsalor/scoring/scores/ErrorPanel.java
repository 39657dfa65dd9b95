/*
 * Shows a scrolling list of error messages for a score dialog. A message may carry a table cell,
 * and double-left-clicking such a message moves the ScoreTable to that cell. Adding a message
 * resizes the panel and tells the dialog to enable its error menu item, while clearMessages
 * empties the list. The static maxHeight caps the height for every panel. The width and default
 * height come from the list measured at maxRows entries.
 */
package org.talsalor.scoring.scores;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class ErrorPanel extends JPanel {
  private ScoreDialog dialog = null;
  private ScoreTable table = null;
  private JScrollPane sp = null;
  private JList list = null;
  private Vector epMsgs = new Vector();
  /**
   * A value of zero or below means no cap; a positive value replaces the height in both
   * setInitialSize and fixSize.
   */
  private static int maxHeight = -1;
  private static int maxRows = 4;

  public static void setMaxHeight(final int maxHeight) {
    ErrorPanel.maxHeight = maxHeight;
  }

  public static int getMaxHeight() {
    return ErrorPanel.maxHeight;
  }

  class ErrorItem {
    /**
     * A row or col of -1 marks a message with no cell; the double-click handler then leaves the
     * table alone.
     */
    public int row = -1;
    public int col = -1;
    public String message = "";

    public ErrorItem(final String message) {
      this(-1, -1, message);
    }

    public ErrorItem(final int row, final int col, final String message) {
      this.row = row;
      this.col = col;
      this.message = message;
    }

    @Override
    public String toString() {
      return message;
    }
  }

  public ErrorPanel(final ScoreDialog dialog, final ScoreTable tbl) {
    super(new BorderLayout());

    this.dialog = dialog;
    table = tbl;

    list = new JList();
    sp = new JScrollPane(list);
    add(sp, BorderLayout.CENTER);
    list.addMouseListener(dialog.getPopupListener());
    final MouseListener mouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
          final int index = list.locationToIndex(e.getPoint());
          // locationToIndex can return -1, so the index is checked before it is used to pick a
          // message.
          if (index >= 0 && index < epMsgs.size()) {
            final ErrorItem item = (ErrorItem)epMsgs.elementAt(index);
            if (item.row != -1 && item.col != -1) {
              table.setCurrentCell(item.row, item.col);
            }
          }
          e.consume();
        }
      }
    };
    list.addMouseListener(mouseListener);

    list.setVisibleRowCount(maxRows);
    setInitialSize();
  }

  protected void setInitialSize() {
    epMsgs.removeAllElements();
    // Fills the list with maxRows placeholder entries only to measure its preferred size, so with
    // maxRows 4 the panel is sized for four rows. The list is then emptied again.
    for (int i = 0; i < maxRows; i++) {
      epMsgs.addElement("XXX");
    }
    list.setListData(epMsgs);
    final Dimension dim = list.getPreferredSize();
    if (maxHeight > 0) {
      dim.height = maxHeight;
    }
    setPreferredSize(dim);
    epMsgs.removeAllElements();
    list.setListData(epMsgs);
  }

  protected void fixSize() {
    final Dimension dim = getSize();
    if (maxHeight > 0) {
      dim.height = maxHeight;
    }
    setSize(dim);
  }

  public void clearMessages() {
    epMsgs.removeAllElements();
    list.clearSelection();
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.ensureIndexIsVisible(0);
    list.setListData(epMsgs);
    list.setVisibleRowCount(maxRows);
    fixSize();
  }

  /**
   * Returns the scroll pane's laid-out height, falling back to its preferred height while the
   * laid-out height is still 0.
   */
  public int getCurrHeight() {
    fixSize();
    int height = sp.getSize().height;
    if (height == 0) {
      height = sp.getPreferredSize().height;
    }
    return height;
  }

  public boolean hasMessages() {
    return epMsgs.size() > 0;
  }

  public void addMessage(final String message, final int row, final int col) {
    final ErrorItem item = new ErrorItem(row, col, message);
    epMsgs.addElement(item);
    list.setListData(epMsgs);
    list.setVisibleRowCount(maxRows);
    fixSize();
    // Enables the dialog's error menu item on every add, so it reflects that at least one message
    // exists.
    dialog.setErrorMenuItem(true);
  }

  public void addMessage(final String message) {
    addMessage(message, -1, -1);
  }
}
