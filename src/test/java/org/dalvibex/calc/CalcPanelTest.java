package org.dalvibex.calc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

public class CalcPanelTest {
	private static Rectangle key(CalcPanel panel, String text) {
		for (Component c : panel.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return c.getBounds();
		}
		throw new AssertionError("no key " + text);
	}

	@Test
	public void spanningKeysCoverTheCellsTheyAreGiven() {
		CalcEngine engine = new CalcEngine();
		CalcPanel panel = (CalcPanel) engine.getComponent(0);
		panel.setSize(panel.getPreferredSize().width + 40, panel.getPreferredSize().height + 30);
		panel.doLayout();

		// "=" is "4 3 2 1": the last column, rows 4 and 5
		Rectangle equals = key(panel, "=");
		Rectangle minus = key(panel, "-");
		Rectangle one = key(panel, "1");
		Rectangle point = key(panel, ".");
		assertEquals(minus.x, equals.x);
		assertEquals(minus.width, equals.width);
		assertEquals(one.y, equals.y);
		assertEquals(point.y + point.height, equals.y + equals.height);

		// "0" is "5 0 1 2": columns 0 and 1 of the last row
		Rectangle zero = key(panel, "0");
		assertEquals(one.x, zero.x);
		assertEquals(point.x, zero.x + zero.width);
		assertEquals(point.y, zero.y);

		// the display, "0 0 1 4", spans the whole width above the keys
		Rectangle display = panel.getDisplay().getBounds();
		assertEquals(one.x, display.x);
		assertEquals(equals.x + equals.width, display.x + display.width);
		assertTrue(display.y + display.height <= key(panel, "AC").y);
	}
}
