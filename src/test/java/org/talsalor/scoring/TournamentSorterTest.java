/*
 * Checks the sort order of the Tournament Summary table without any files: challenges parse from
 * XML strings, two levels and four challenge-levels are built in memory in mixed order, and header
 * clicks reach the JTable header as mouse events. Rows are read through the model as
 * "level/challenge", and the totals row stays last whatever the order.
 */
package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.dalvibex.miniXML.XMLData;
import org.dalvibex.props.PropIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TournamentSorterTest {
	@TempDir
	File dir;

	/**
	 * One challenge tag parsed into a Problem.
	 */
	private Problem challenge(String tag) throws Exception {
		XMLData data = new XMLData();
		data.parseString(tag);
		return Problem.parse(data.getMainTag());
	}

	private static void clickHeader(JTable table, int column) {
		JTableHeader header = table.getTableHeader();
		Rectangle r = header.getHeaderRect(column);
		// One left click at the centre of the column's header rectangle, as a user clicks.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	/** each row of the Tournament Summary as "level/challenge" */
	private static List<String> rows(TournamentTableModel model) {
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < model.getRowCount(); row++)
			rows.add(model.getValueAt(row, TournamentTableModel.DIV_COL) + "/"
					+ model.getValueAt(row, TournamentTableModel.PROBLEM_COL));
		return rows;
	}

	@AfterEach
	public void forgetTournament() {
		ProbDiv.reinit();
		Problem.reinit();
		Division.reinit();
		// Cleared, so a later class that sets the directory only when none is set makes its own.
		System.clearProperty(PropIO.DIPREFS_DIR);
	}

	@Test
	public void clickingAColumnHeaderSortsTheChallengesAndKeepsTheTotalsRowLast() throws Exception {
		System.setProperty(PropIO.DIPREFS_DIR, dir.getPath());
		Prefs.initialize();
		Problem tech = challenge("<challenge shortName=\"Tech\" code=\"A\" type=\"tc\">Technical</challenge>");
		Problem sci = challenge("<challenge shortName=\"Sci\" code=\"B\" type=\"tc\">Scientific</challenge>");
		Problem ic = challenge("<challenge shortName=\"GenericIC\" type=\"ic\" generic=\"true\">Generic Instant Challenge</challenge>");
		Division elem = new Division(1, "Elementary", "E", true, "Regional");
		Division middle = new Division(2, "Middle", "M", true, "Regional");
		// Created out of order, so any order the table shows comes from its sorting.
		new ProbDiv(tech, ic, middle);
		new ProbDiv(sci, ic, elem);
		new ProbDiv(tech, ic, elem);
		new ProbDiv(sci, ic, middle);

		TournamentTableModel model = new TournamentTableModel();
		JTable table = new JTable(model);
		model.init(table); // opens sorted by challenge
		assertEquals(List.of("E/Scientific", "M/Scientific", "E/Technical", "M/Technical", "/Tournament Summary"),
				rows(model));

		clickHeader(table, TournamentTableModel.PROBLEM_COL);
		// A click on the challenge column reverses the order: Technical before Scientific, and
		// within each, M before E.
		assertEquals(List.of("M/Technical", "E/Technical", "M/Scientific", "E/Scientific", "/Tournament Summary"),
				rows(model));

		clickHeader(table, TournamentTableModel.DIV_COL);
		// A click on the level column puts E before M, each with Scientific before Technical.
		assertEquals(List.of("E/Scientific", "E/Technical", "M/Scientific", "M/Technical", "/Tournament Summary"),
				rows(model));
	}
}
