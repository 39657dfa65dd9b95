/*
 * Prints one team's block on a raw score sheet: before the first team, a header of score titles
 * and a rule; then the school and passport line, followed by every leaf score in as many rows as
 * the columns need. The constructor fixes the column grid from the page width, and print reuses it
 * for each team. Print returns false without drawing the team when sheet.willItFit rejects the
 * block's height.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.text.DecimalFormat;

import org.talsalor.scoring.Team;

class RawScoreSheetTeam extends PTeam {

	int spaceWidth;
	int columnWidth;
	int columnNumberPad;
	int numColumns;
	int numLines = 2;
	
	int namePos;
	int nameEndPos;
	
	boolean onePrinted;
	
	RawScoreSheet sheet;
	
	RawScoreSheetTeam (Graphics2D g, int r, RawScoreSheet s) {
		super(g, r);
		sheet = s;
		onePrinted = false;

		setUpFont(Font.PLAIN,12);
		spaceWidth = fm.stringWidth("5");
		
		// A column is wide enough for a sample negative score or for the widest title, plus one
		// digit's width.
		columnWidth = fm.stringWidth("-555.00") + spaceWidth;
		for (int n = 0; n < sheet.numLeafScores; n++) {
			int titleWidth = fm.stringWidth( sheet.getScoreTitle(n)) + spaceWidth;
			columnWidth = Math.max(columnWidth, titleWidth);
		}	
		// Half the space left beside the sample number, so right-aligned scores sit off the column
		// edge.
		columnNumberPad = (columnWidth - fm.stringWidth("-555.00")) / 2;
		int maxColumns = right/columnWidth;
		// If the page width is 600 and a column is 60, 10 columns fit; with 7 scores each column
		// then widens to 600/7 = 85.
		if (maxColumns >= sheet.numLeafScores ) {
			numColumns = sheet.numLeafScores;
			columnWidth = right / numColumns;
		} else {
			numColumns = maxColumns;
			// With 25 scores in 10 columns, 25/10+1 = 3, and 10*2 != 25 gives 4 lines: the name
			// line plus three score rows. With 20 scores the count stays at 3.
			numLines = (sheet.numLeafScores / numColumns) + 1;
			if (numColumns * (numLines - 1) != sheet.numLeafScores) {
				numLines++;
			}
		}
	}
	
	@Override
	public boolean print(Team t,int startPos) {

		boolean splitLine = false;
		DecimalFormat df = new DecimalFormat("###0.00");
		
		g2.setFont(f);

		int base;
		int colPos;
		String s;


		if (!onePrinted) {
			base = startPos + fontAscent;
			colPos = 0;
			for (int n = 0; n < sheet.numLeafScores; n++ ) {
				s = sheet.scoreTitles[n];
				g2.drawString(s, colPos + (columnWidth - fm.stringWidth(s))/2, base);
				colPos += columnWidth;
				// The last column of a row moves drawing down one line.
				if (n % numColumns == numColumns - 1) {
					base += fontHeight;
					startPos += fontHeight;	
					sheet.willItFit(fontHeight);
					colPos = 0;
				}
			}
			startPos += fontHeight + 5;
			sheet.willItFit(fontHeight+5);
			g2.drawLine(0, startPos, right, startPos);
			onePrinted = true;
		}
		
		
		String namePass = t.getSchool() + ", " + t.getPassport().toString();
		// The 5-pixel gap matches the one added to curPos below.
		int usedHeight = 5 + numLines * fontHeight;
		if (!sheet.willItFit(usedHeight)) {
			return false;
		}
		int curPos = startPos + fontAscent + 5;
		g2.drawString(namePass, 0, curPos);
		curPos += fontHeight;
		
		if (t.getStatus() == Team.Status.OK) {
			colPos = 0;
			for (int n = 0; n < sheet.numLeafScores; n++) {
				s = df.format( sheet.getScore(n,t));
				g2.drawString(s, colPos + (columnWidth - (fm.stringWidth(s) + columnNumberPad)), curPos);	
				colPos += columnWidth;
				if (n % numColumns == numColumns -1) {
					curPos += fontHeight;
					startPos += fontHeight;
					colPos = 0;
				}	
			}
		} else {
			// not OK: only the status is printed
			g2.drawString("***" + t.getLongState() + "***", 0, curPos );
		}
		
	return true;
	
	}
	
}
