package org.dalvibex.swing;

import java.awt.LayoutManager;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 *  A Panel that uses a BoxLayout.
 */
public class BoxPanel extends JPanel {
	/**
	 * All four values are passed straight to BoxLayout; PAGED and LINED follow the component
	 * orientation.
	 */
	public static int VERTICAL = BoxLayout.Y_AXIS;
	public static int HORIZONTAL = BoxLayout.X_AXIS;
	public static int PAGED = BoxLayout.PAGE_AXIS;
	public static int LINED = BoxLayout.LINE_AXIS;

/**
 * BoxLayout throws AWTError for an axis other than its own constants.
 */
public BoxPanel(int layoutAxis) {
	setLayout(new BoxLayout(this,layoutAxis));
}
	  /**
	   * Factory method -- create a panel with a vertical box layout.
	   */
	  public static BoxPanel createVerticalBox() { return new BoxPanel(VERTICAL); }
	  /**
	   * Factory method -- create a panel with a horizontal box layout.
	   */
	  public static BoxPanel createHorizontalBox() { return new BoxPanel(HORIZONTAL); }
	  /**
	   * Factory method -- create a panel with a paged box layout.
	   */
	  public static BoxPanel createPagedBox() { return new BoxPanel(PAGED); }
	 /**
	   * Factory method -- create a panel with a lined box layout.
	   */
	  public static BoxPanel createLinedBox() { return new BoxPanel(LINED); }
	/**
	 * These private constructors hide JPanel's, so the layout can only be chosen through an axis;
	 * their arguments are ignored.
	 */
	private BoxPanel() {
		super();
	}
	private BoxPanel(LayoutManager layout) {
		super();
	}
	private BoxPanel(boolean isDoubleBuffered) {
		super();
	}
	private BoxPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super();
	}
}
