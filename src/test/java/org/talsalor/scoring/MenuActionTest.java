package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

public class MenuActionTest {
	@Test
	public void clickingTheMenuItemRunsTheBodyWithTheItemsState() {
		final List<Boolean> seen = new ArrayList<Boolean>();
		// built as CLMenu's actions are: the owning window is not known yet
		MenuAction action = new MenuAction(null, "Only N Places (see prefs)") {
			public void menuAction(ActionEvent e) {
				seen.add(isSelected());
			}
		};
		JCheckBoxMenuItem item = action.createJCheckBoxMenuItem();
		item.doClick();
		item.doClick();
		assertEquals(List.of(true, false), seen);
	}
}
