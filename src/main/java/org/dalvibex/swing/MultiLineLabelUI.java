package org.dalvibex.swing;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A label look that shows the text on several lines: it breaks the text
 * at each newline and, when given a maximum width in pixels, also wraps
 * it at word boundaries to stay within that width.  The label's icon is
 * shown to the left of the text, and the lines follow the label's
 * horizontal and vertical alignment.  HTML text is left to the ordinary
 * label look.
 */
public class MultiLineLabelUI extends BasicLabelUI
{
	/** Widest a line may be, in pixels; 0 or less means no limit */
	private int maxWidth;

	public MultiLineLabelUI() {
		this(0);
	}

	public MultiLineLabelUI(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	private static boolean isHTML(JComponent c) {
		return c.getClientProperty(BasicHTML.propertyKey) != null;
	}

	/**
	 * Splits the text into the lines shown.
	 */
	protected List<String> getLines(String text, FontMetrics fm) {
		List<String> lines = new ArrayList<String>();
		if (text == null || text.length() == 0)
			return lines;
		for (String para : text.split("\n", -1)) {
			if (maxWidth <= 0 || fm.stringWidth(para) <= maxWidth) {
				lines.add(para);
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				if (line.length() > 0 && fm.stringWidth(line + " " + word) > maxWidth) {
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0)
					line.append(' ');
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	private static int textWidth(List<String> lines, FontMetrics fm) {
		int w = 0;
		for (String line : lines)
			w = Math.max(w, fm.stringWidth(line));
		return w;
	}

	public Dimension getPreferredSize(JComponent c) {
		if (isHTML(c))
			return super.getPreferredSize(c);
		JLabel label = (JLabel) c;
		FontMetrics fm = label.getFontMetrics(label.getFont());
		List<String> lines = getLines(label.getText(), fm);
		Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
		Insets insets = label.getInsets();

		int w = textWidth(lines, fm);
		int h = lines.size() * fm.getHeight();
		if (icon != null) {
			if (w > 0)
				w += label.getIconTextGap();
			w += icon.getIconWidth();
			h = Math.max(h, icon.getIconHeight());
		}
		return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
	}

	public void paint(Graphics g, JComponent c) {
		if (isHTML(c)) {
			super.paint(g, c);
			return;
		}
		JLabel label = (JLabel) c;
		FontMetrics fm = label.getFontMetrics(label.getFont());
		List<String> lines = getLines(label.getText(), fm);
		Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
		Insets insets = label.getInsets();
		int areaW = label.getWidth() - insets.left - insets.right;
		int areaH = label.getHeight() - insets.top - insets.bottom;

		// room taken by the text and the icon together
		int textW = textWidth(lines, fm);
		int textH = lines.size() * fm.getHeight();
		int blockW = textW;
		int blockH = textH;
		if (icon != null) {
			blockW += icon.getIconWidth() + (textW > 0 ? label.getIconTextGap() : 0);
			blockH = Math.max(blockH, icon.getIconHeight());
		}

		int x = insets.left + offset(horizontal(label), areaW - blockW);
		int y = insets.top + vOffset(label.getVerticalAlignment(), areaH - blockH);

		if (icon != null) {
			icon.paintIcon(c, g, x, y + (blockH - icon.getIconHeight()) / 2);
			x += icon.getIconWidth() + label.getIconTextGap();
		}

		g.setFont(label.getFont());
		int lineY = y + (blockH - textH) / 2 + fm.getAscent();
		for (String line : lines) {
			int lineX = x + offset(horizontal(label), textW - fm.stringWidth(line));
			if (label.isEnabled())
				paintEnabledText(label, g, line, lineX, lineY);
			else
				paintDisabledText(label, g, line, lineX, lineY);
			lineY += fm.getHeight();
		}
	}

	/** The label's horizontal alignment as LEFT, CENTER or RIGHT */
	private static int horizontal(JLabel label) {
		int align = label.getHorizontalAlignment();
		boolean ltr = label.getComponentOrientation().isLeftToRight();
		if (align == SwingConstants.LEADING)
			return ltr ? SwingConstants.LEFT : SwingConstants.RIGHT;
		if (align == SwingConstants.TRAILING)
			return ltr ? SwingConstants.RIGHT : SwingConstants.LEFT;
		return align;
	}

	private static int offset(int align, int room) {
		if (align == SwingConstants.RIGHT)
			return room;
		if (align == SwingConstants.CENTER)
			return room / 2;
		return 0;
	}

	private static int vOffset(int align, int room) {
		if (align == SwingConstants.TOP)
			return 0;
		if (align == SwingConstants.BOTTOM)
			return room;
		return room / 2;
	}
}
