/*
 * Builds a font chooser from three single-selection lists and a sample label. A shared listener
 * copies each list's selection into the name, style and size fields and repaints the sample with
 * getSelectedFont. setSelectedFont works the other way: it loads the fields from a font and
 * selects the matching list entries, while the updating flag keeps the listener quiet.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel for choosing a font: lists of the installed font families,
 * the styles and the usual sizes, a caption saying what the font is
 * used for, and a sample of the chosen font.
 */
public class FontSelector extends JPanel
{
	/**
	 * STYLES and STYLE_VALUES match by index; for example, index 3 ("Bold Italic") maps to
	 * Font.BOLD | Font.ITALIC.
	 */
	private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};
	private static final int[] STYLE_VALUES = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};
	private static final Integer[] SIZES = {6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 24, 28, 32, 36};
	private static final String SAMPLE = "AaBbYyZz 0123456789";

	private JList familyList = new JList(FontList.getFonts());
	private JList styleList = new JList(STYLES);
	private JList sizeList = new JList(SIZES);
	private JLabel sample = new JLabel(SAMPLE, SwingConstants.CENTER);

	/**
	 * These fields keep the current choice. A list with nothing selected leaves its field
	 * unchanged.
	 */
	private String name;
	private int style;
	private int size;
	/**
	 * Without this flag, clearing the family list would fire the listener while the style list
	 * still showed the old style, and the new style field would be overwritten.
	 */
	private boolean updating = false;

	public FontSelector(Font initial, String description) {
		super(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		add(new JLabel(description), BorderLayout.NORTH);

		JPanel lists = new JPanel(new BorderLayout(5, 0));
		lists.add(listPanel("Font", familyList), BorderLayout.CENTER);
		JPanel right = new JPanel(new GridLayout(1, 2, 5, 0));
		right.add(listPanel("Style", styleList));
		right.add(listPanel("Size", sizeList));
		lists.add(right, BorderLayout.EAST);
		add(lists, BorderLayout.CENTER);

		sample.setBorder(BorderFactory.createTitledBorder("Sample"));
		sample.setPreferredSize(new Dimension(100, 60));
		add(sample, BorderLayout.SOUTH);

		ListSelectionListener listener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Events during a mouse drag, and those raised by setSelectedFont, are ignored.
				if (updating || e.getValueIsAdjusting())
					return;
				if (familyList.getSelectedValue() != null)
					name = (String) familyList.getSelectedValue();
				if (styleList.getSelectedIndex() >= 0)
					style = STYLE_VALUES[styleList.getSelectedIndex()];
				if (sizeList.getSelectedValue() != null)
					size = ((Integer) sizeList.getSelectedValue()).intValue();
				sample.setFont(getSelectedFont());
			}
		};
		familyList.addListSelectionListener(listener);
		styleList.addListSelectionListener(listener);
		sizeList.addListSelectionListener(listener);

		setSelectedFont(initial);
	}

	private static JPanel listPanel(String title, JList list) {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(8);
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel(title), BorderLayout.NORTH);
		p.add(new JScrollPane(list), BorderLayout.CENTER);
		return p;
	}

	public void setSelectedFont(Font font) {
		if (font == null)
			return;
		name = font.getName();
		style = font.getStyle();
		size = font.getSize();

		updating = true;
		try {
			familyList.clearSelection();
			// getName may return a face name that is not listed as a family. In that case the
			// font's family is selected instead.
			familyList.setSelectedValue(name, true);
			if (familyList.getSelectedValue() == null) {
				familyList.setSelectedValue(font.getFamily(), true);
				// If neither name is listed, name keeps the font's own name, so getSelectedFont
				// still rebuilds the font.
				if (familyList.getSelectedValue() != null)
					name = font.getFamily();
			}
			styleList.clearSelection();
			for (int i = 0; i < STYLE_VALUES.length; i++) {
				if (STYLE_VALUES[i] == style)
					styleList.setSelectedIndex(i);
			}
			sizeList.clearSelection();
			// A size missing from SIZES, such as 15, leaves no size selected, but the size field
			// keeps 15.
			sizeList.setSelectedValue(Integer.valueOf(size), true);
		} finally {
			updating = false;
		}
		// The listener was muted above, so the sample has to be updated here.
		sample.setFont(getSelectedFont());
	}

	public Font getSelectedFont() {
		return new Font(name, style, size);
	}
}
