/*
 * Shows a centred horizontal row of labels, each with a legend and either checkIcon or
 * uncheckIcon; nothing in this class listens for clicks, so the row only displays state. Every
 * constructor ends in resetAll, which stores the legends, copies the flags and calls
 * refillBoxPanel. Each setter changes one value and then rebuilds the whole row the same way.
 */
package org.dalvibex.swing;

import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

public class MultipleCheckMark extends BoxPanel {
    private static Icon checkIcon = Utils.loadImageIcon("amber3/check13-nobox.png");
    private static Icon uncheckIcon = new BlankIcon(13);

    private String[] legends;
    private boolean[] values;
    private int checkMarkGap = 10;

    private static final boolean[] initializeBooleanArray(int size) {
	boolean[] bArray = new boolean[size];
	Arrays.fill(bArray, false);

	return bArray;
    }

    /**
     * Pads or cuts the list to size, and every element used must be a Boolean or the cast throws;
     * a null list gives all false, e.g. [true] with size 3 gives [true, false, false].
     */
    private static final boolean[] createBooleanArray(List list, int size) {
	boolean[] bArray = new boolean[size];
	for (int i = 0; i < size; i++) {
	    if (list != null && i < list.size()) {
		bArray[i] = ((Boolean) list.get(i)).booleanValue(); 
	    } else {
		bArray[i] = false;
	    }
        }
	return bArray;
    }

    /**
     * Every element must be a String, or toArray throws ArrayStoreException.
     */
    private static final String[] createStringArray(List list) {
	return (String []) list.toArray(new String[list.size()]);
    }

    public MultipleCheckMark() {
	this (new String[] { "DUMMY" }, new boolean[] { true });
    }

    public MultipleCheckMark(String[] legends) {
	this(legends, initializeBooleanArray(legends.length));
    }

    public MultipleCheckMark(List legends) {
	this(legends, initializeBooleanArray(legends.size()));
    }

    public MultipleCheckMark(List legends, boolean[] values) {
	this(createStringArray(legends), values);
    }

    public MultipleCheckMark(List legends, List values) {
	this(createStringArray(legends), createBooleanArray(values, legends.size()));
    }

    public MultipleCheckMark(String[] legends, boolean[] values) {
	super(HORIZONTAL);

	resetAll(legends, values);
    }

    private void refillBoxPanel() {
	removeAll();
	add(Box.createHorizontalGlue());

	// Struts go only between items, so three legends give glue, item, strut, item, strut, item,
	// glue, and the two glues keep the row centred.
	for (int i = 0; i < legends.length; i++) {
	    add(createItemMark(legends[i], values[i]));
	    if (i < legends.length - 1) {
		add(Box.createHorizontalStrut(checkMarkGap));
	    }
	}

	add(Box.createHorizontalGlue());

	// Lays the row out at once, so the new labels show without waiting for a later layout pass.
	invalidate();
	validate();
    }

    public int getCheckMarkGap() {
	return checkMarkGap;
    }

    /**
     * The struts get their size when they are built, so the row is rebuilt to apply the new gap.
     */
    public void setCheckMarkGap(int checkMarkGap) {
	this.checkMarkGap = checkMarkGap;

	refillBoxPanel();
    }

    public String getLegend(int index) {
	return legends[index];
    }

    public void setLegend(int index, String legend) {
	legends[index] = legend;
	refillBoxPanel();
    }

    public boolean isSelected(int index) {
	return values[index];
    }

    public void setSelected(int index, boolean selected) {
	values[index] = selected;
	refillBoxPanel();
    }

    private static final JLabel createItemMark(String msg, boolean isSelected) {
	JLabel l = new JLabel(isSelected? checkIcon : uncheckIcon, JLabel.CENTER); 
	if (msg != null && msg.length() > 0) {
	    l.setText(msg);
	}

	return l;
    }

    /**
     * The legends array is kept, not copied, so setLegend also writes into the caller's array. The
     * flags are copied into a new array sized to legends, so extra flags are dropped and missing
     * ones become false.
     */
    public void resetAll(String[] legends, boolean[] values) {
	this.legends = legends;
	this.values = new boolean[legends.length];

	for (int i = 0; i < legends.length; i++) {
	    if (i < values.length) {
		this.values[i] = values[i];
	    } else {
		this.values[i] = false;
	    }
	}

	refillBoxPanel();
    }

    public void resetAll(List legends, List values) {
	resetAll(createStringArray(legends), createBooleanArray(values, legends.size()));
    }
}
