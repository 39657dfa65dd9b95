/*
 * Renders ScoreField cells as labels whose font, alignment, colors, border and percent sign follow
 * the field's flags, and paints a calculator indicator over cells that ask for one.
 * getTableCellRendererComponent keeps the field it configured so that paint, which Swing calls
 * right after it, can draw the indicator for the same cell. getDefaultWidth measures a bold sample
 * label to give a column width.
 */
package org.talsalor.scoring.scores;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import org.dalvibex.calc.Calculator;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;

public class ScoreFieldRenderer extends DefaultTableCellRenderer {
	private Color bg = UIManager.getColor("Table.background");
	private Color fg = UIManager.getColor("Table.foreground");
	private Color sel_bg = UIManager.getColor("Table.background");
	private Color sel_fg = UIManager.getColor("Table.foreground");
	private Color nomod_bg = UIManager.getColor("control");
	private Color nomod_fg = UIManager.getColor("controlText");
	private Font normalFont = Prefs.getFontProperty(PrefName.TABLE_CELL_FONT);
	private Font boldFont = normalFont.deriveFont(Font.BOLD);
	private ScoreField sField = null;
	protected Border border = BorderFactory.createLineBorder(Color.black, 2);
	private static JScoreButton button = new JScoreButton();
	/**
	 * Sample text measured by getDefaultWidth; its border also serves as the border of cells that
	 * are neither selected nor focused.
	 */
	private static JLabel sizer = new JLabel("00000.00");
	private static int defaultWidth;
	
	/**
	 * Measures with the bold font so the width also fits bold cells; the result is also kept in
	 * the static defaultWidth.
	 */
	public int getDefaultWidth() {
		sizer.setFont(boldFont);
		defaultWidth = sizer.getPreferredSize().width;
		return defaultWidth; 
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel l = (JLabel) super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		if (value!=null && value instanceof ScoreField) {
			sField = (ScoreField)value;
			if (sField.shouldRenderBold()) {
				l.setFont(boldFont);
			}
			else {
				l.setFont(normalFont);
			}
			// The text gets a trailing % only for a percentage whose value is not 0.0.
			String valString = sField.toString();
			//todo should percent registration be part of the ScoreField paradigm?
			if (sField.isPercentage() && sField.getScoreValue()!=0.0) {
				valString += "%";
			}
			l.setText(valString);
			if (!sField.isApplicable()) {
				l.setHorizontalAlignment(SwingConstants.CENTER);
			}
			else {
				l.setHorizontalAlignment(SwingConstants.RIGHT);
			}
		    // Selection wins over modifiability; unselected read-only fields take the control
		    // colors, which sets them apart from editable ones.
		    l.setForeground(isSelected ? sel_fg : (sField.isModifiableByUser() ? fg : nomod_fg));
		    l.setBackground(isSelected ? sel_bg : (sField.isModifiableByUser() ? bg : nomod_bg));
	        l.setOpaque(true);
	        // Selected or focused cells get the 2-pixel black line border.
	        if (isSelected || hasFocus) {
	        	l.setBorder(border);
	        }
	        else {
	        	l.setBorder(sizer.getBorder());
	        }
		}
		else {
			l.setText("");
		}
		
		return l;
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		// Drawn after the label, so the indicator sits on top of the text.
		if (sField!=null && sField.shouldShowIndicator()) {
			Calculator.paintCalculator(g, sField.isCalculated());
		}
	}
	
}
