package org.dalvibex.swing;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * This panel organizes rows of GUI components.
 * It's similar to a GridBagLayout, but with many of the normal
 * GridBag constraints handled automatically in order to simplify usage.
 * Using this class, you specify which columns should end up having extra
 * space allocated to them - not all the hairy details of residual
 * vertical space padding.
 */

public class GridPanel extends JPanel {
    private GridBagConstraints c = new GridBagConstraints();
    private GridBagLayout layout = new GridBagLayout();
    private int hgap = DEFAULT_HGAP;
    private int vgap = DEFAULT_VGAP;
    private int currRow = 0;
    private double currWeight = 1.0;
    private double totalWeight = 1.0;
    private boolean defaultExpand = true;
    private boolean[] defaultExpandArr = null;
    private final boolean DEBUG = false;

    public static final Component SPACER = new Canvas();
    public static final int DEFAULT_HGAP = 4;
    public static final int DEFAULT_VGAP = 10;

    /**
     * Create a new GridPanel with all of the default settings.
     */
    public GridPanel() {
	this(DEFAULT_HGAP, DEFAULT_VGAP);
    }

    /**
     * Create a new GridPanel with specified horizontal and vertical gaps
     * (measured in pixels).
     */
    public GridPanel(int hgap, int vgap) {
	setLayout(layout);
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.ipadx = 0;
	c.ipady = 0;
	c.weightx = 1.0;
	c.weighty = currWeight;
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.WEST;
	setGaps(hgap, vgap);
    }

    /**
     * Create a grid panel with one initial line being added
     * with the given components.
     */
    public GridPanel(Component... comp) {
	this();
	addLine(comp);
    }

    /**
     * Create a grid panel with one initial line being added
     * with the given components.
     */
    public GridPanel(ArrayList list) {
	this();
	addLine(list);
    }

    /**
     * Create a grid panel with a set of initial lines being added.
     */
    public GridPanel(Component[][] comp) {
	this();
	addLine(comp);
    }

    /**
     * Change the horizontal and vertical gaps between components (in pixels).
     */
    public void setGaps(int hgap, int vgap) {
	this.hgap = hgap;
	this.vgap = vgap;
	c.insets = new Insets(hgap / 2, vgap / 2, hgap - hgap / 2, vgap - vgap / 2);
    }

    /**
     * Return the horizontal gap in pixels.
     */
    public int getHgap() {
	return hgap;
    }

    /**
     * Set the horizontal gap in pixels.
     */
    public void setHgap(int gap) {
	setGaps(gap, vgap);
    }

    /**
     * Return the vertical gap in pixels.
     */
    public int getVgap() {
	return vgap;
    }

    /**
     * Set the vertical gap in pixels.
     */
    public void setVgap(int gap) {
	setGaps(hgap, gap);
    }

    /**
     * Return the current row weight for contained GUI components.
     */
    public double getCurrWeight() {
	return currWeight;
    }

    /**
     * Set the current row weight for contained GUI components.
     */
    public void setCurrWeight(double newWeight) {
	currWeight = newWeight;
    }

    /**
     * Return the sum of all of the current row weights for contained GUI components.
     */
    public double getTotalWeight() {
	return totalWeight;
    }

    /**
     * Returns true if individual columns will be expanded
     * into extra space unless specifically instructed not
     * to.
     */
    public boolean getDefaultExpand() {
	return defaultExpand;
    }

    /**
     * Sets whether individual columns will be expanded
     * into extra space unless specifically instructed not
     * to.
     */
    public void setDefaultExpand(boolean expand) {
	defaultExpand = expand;
    }

    /**
     * Set whether individual columns will be expanded
     * into extra space.  Note that passing true/false
     * for each column is optional, and merely indicates
     * the desired "default" expansion order.
     */
    public void setDefaultExpand(boolean[] expand) {
	defaultExpandArr = expand;
    }

    private final boolean getExpand(boolean[] expand, int index) {
	if (expand == null) {
	    return defaultExpand;
	} else if (index < expand.length) {
	    return expand[index];
	} else if ((defaultExpandArr != null) && (index < defaultExpandArr.length)) {
	    return defaultExpandArr[index];
	} else {
	    return defaultExpand;
	}
    }

    /**
     * Add a line of components.  A null component makes the preceding
     * component span one more column.
     */
    public void addLine(Component[] comp, boolean[] expand) {
	c.gridy = currRow++;
	c.gridwidth = 1;
	c.weighty = currWeight;
	totalWeight += currWeight;
	Component last = null;
	for (int i = 0; i < comp.length; i++) {
	    if (comp[i] == null) {
		c.gridwidth++;
	    } else {
		if ((last != null) && (c.gridwidth > 1)) {
		    c.fill = getExpand(expand, c.gridx) ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
		    layout.setConstraints(last, c);
		    c.gridwidth = 1;
		}
		if (i == (comp.length - 1)) {
		    c.gridwidth = GridBagConstraints.REMAINDER;
		}
		c.gridx = i;
		c.fill = getExpand(expand, i) ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
		last = comp[i] == SPACER ? null : comp[i];
		if (last != null) {
		    layout.setConstraints(last, c);
		    super.add(last);
		}
	    }
	}

	if ((last != null) && (comp[comp.length - 1] == null)) {
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    c.fill = getExpand(expand, c.gridx) ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
	    layout.setConstraints(last, c);
	}
    }

    public void addLine(Component... components) {
	addLine(components, null);
    }

    public void addLine(ArrayList arrGUI) {
	addLine(arrGUI, null);
    }

    public void addLine(ArrayList arrGUI, boolean[] expand) {
	Component[] arr = new Component[arrGUI.size()];
	arrGUI.toArray(arr);
	addLine(arr, expand);
    }

    public void addLine(Component[][] compArr) {
	for (int i = 0; i < compArr.length; i++) {
	    addLine(compArr[i]);
	}
    }

    /**
     * Add a line containing a single component.  This is sort of like adding
     * a component at the start of a line, followed by an unusually long number of
     * spacers.  If expand is true, then vertical as well as horizontal space will be allocated for this component.
     */
    public void addLine(Component comp, boolean expand) {
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.gridx = 0;
	c.gridy = currRow++;
	c.fill = expand ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
	c.weighty = currWeight;
	totalWeight += currWeight;
	if (comp == SPACER) {
	    comp = new JLabel(" ");
	}
	layout.setConstraints(comp, c);
	super.add(comp);
    }

    public void addLine(Component comp) {
	addLine(comp, true);
    }

    public void addSeparator() {
	addLine(new JSeparator());
    }

    public void removeAll() {
	super.removeAll();
	currRow = 0;
	totalWeight = 0;
    }
}
