package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel showing the software license under the given copyright line,
 * with the text wrapped to the given width.
 */
public class LicensePanel extends JPanel
{
	/**
	 * Number of text lines that the scroll pane's preferred height is sized to show; text beyond
	 * it scrolls.
	 */
	private static final int ROWS = 16;

	private static final String LICENSE =
		"Permission is hereby granted, free of charge, to any person obtaining a "
		+ "copy of this software and associated documentation files (the "
		+ "\"Software\"), to deal in the Software without restriction, including "
		+ "without limitation the rights to use, copy, modify, merge, publish, "
		+ "distribute, sublicense, and/or sell copies of the Software, and to "
		+ "permit persons to whom the Software is furnished to do so, subject to "
		+ "the following conditions:\n\n"
		+ "The above copyright notice and this permission notice shall be included "
		+ "in all copies or substantial portions of the Software.\n\n"
		+ "THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS "
		+ "OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF "
		+ "MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. "
		+ "IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY "
		+ "CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF CONTRACT, "
		+ "TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE "
		+ "SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE.";

	public LicensePanel(String copyright, int width) {
		// BorderLayout with the pane in CENTER lets the scroll pane fill whatever room the panel
		// is given.
		super(new BorderLayout());

		JTextArea text = new JTextArea(copyright + "\n\n" + LICENSE);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		text.setCaretPosition(0);

		// With no horizontal scroll bar, line wrap fits the text to the viewport width instead of
		// widening the text area.
		JScrollPane sp = new JScrollPane(text,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Measured with the text area's own font, so the height matches the lines shown; with a
		// 15-pixel line height this is 16 * 15 = 240 pixels.
		int height = ROWS * text.getFontMetrics(text.getFont()).getHeight();
		sp.setPreferredSize(new Dimension(width, height));
		add(sp, BorderLayout.CENTER);
	}
}
