package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.text.DecimalFormat;

import org.talsalor.scoring.Team;

class ScoreSheetTeam extends PTeam {

	int spaceWidth;
	int columnWidth;
	int[] colPos = null;
	
	int namePos;
	int nameEndPos;
	int mapSize;
	int rowSplit;
	
	boolean onePrinted;
	
	ScoreSheet sheet;
	
	ScoreSheetTeam(Graphics2D g, int r, ScoreSheet s) {
		super(g, r);
		sheet = s;
		onePrinted = false;

		setUpFont(Font.PLAIN,12);
		spaceWidth = fm.stringWidth("5");
		// The name starts after room for a rank label such as a two-digit rank with the T and G
		// marks.
		namePos = fm.stringWidth("55GT") + spaceWidth;
		columnWidth = fm.stringWidth("5555.00") + spaceWidth;
		
		mapSize = s.getMapSize();               // layout Map goes from 1 to n.  0 not used
		rowSplit = s.getRowSplit();
		int[] extraScoreWidth = sheet.getExtraScoreWidth();  // also runs from 1 to n

		// Right edges of the score columns, one per second-row slot (at least one). Example:
		// mapSize 8, rowSplit 3 gives 4 columns, with the last at the page's right edge.
		colPos = new int[Math.max(mapSize - 1 - rowSplit, 1)];
		colPos[colPos.length-1] = right;
		// This is effectively a layout map in the opposite direction
		for (int n = colPos.length - 1; n > 0; n--) {
			colPos[n-1] = colPos[n] - columnWidth;
			//note extraWidth[0] not used 
			//TODO can't we add one to n to line these up?
			colPos[n-1] -=  Math.max(extraScoreWidth[n+1], extraScoreWidth[n+1+rowSplit])* spaceWidth;
			// each column is shared by one score of each row, so it is widened
			// for the wider of the two; the print method must use the same rowSplit
		}
	}

	@Override
	public boolean print(Team t,int startPos) {
		return print(t, startPos, false);
	}
	
	@Override
	public boolean print(Team t,int startPos, boolean printingHighestIc) {
		
		int usedHeight;
		int curPos;

		int numLines = 1;
		boolean splitLine = false;
		boolean splitSecondLine = false;
		DecimalFormat df = new DecimalFormat("###0.00");
		DecimalFormat df4 = new DecimalFormat("###0.0000");
		
 		g2.setFont(f);

		int base;
		String s;


		/*
		 * First time thru print column titles for scores and line across
		 */
		if (!onePrinted) {
			base = startPos + fontAscent;
			// Slot n of the first row uses colPos[n-1], so a first row shorter than the second
			// leaves the last column empty.
			for (int n = rowSplit; n > 0; n--) {  // reverse order of recording which is in col order,
				s = sheet.getScoreTitle(n);
				sheet.drawText(s, colPos[n-1] - fm.stringWidth(s), base);
			} 
			
			if (sheet.getSecondRow() ) {
				base += fontHeight;
				startPos += fontHeight;
				sheet.willItFit(fontHeight);
				
				for (int n = mapSize - 1; n > rowSplit; n--) {   
					// the second row may be one column longer than the first
					s = sheet.getScoreTitle(n);
					sheet.drawText(s, colPos[n-(rowSplit+1)] - fm.stringWidth(s), base);
				}
			} 
			startPos += fontHeight + 5;
			sheet.willItFit(fontHeight+5);
			g2.drawLine(0, startPos, right, startPos);
			onePrinted = true;
		}		

		String nickname = t.getNickName();
		String school = t.getSchool();
		StringBuffer buf = new StringBuffer ();
		if (nickname == null || nickname.length() == 0) {
			nickname = school;
		}
		if (nickname != null) {
			buf.append(nickname);
		}
		if (school != null && school.length() > 0 &&
				!nickname.equalsIgnoreCase(school)) {
			buf.append(", "); buf.append(school);
		}
		if (!"".equals(t.getTown())) {
			buf.append(", "); buf.append(t.getTown());
		}
		String nameTown = buf.toString();
		buf = new StringBuffer ("#");
		buf.append(t.getPassport().toInputString());
		if (!"".equals(t.getManagerName())) {
			buf.append("  ");
			buf.append(t.getManagerName());
		}
		String memberManager = buf.toString();

		/* name and town always print, comp, status, etc don't */
		numLines++; // for rank and/or status
		// The name must end before the left edge of the first score column. Only OK teams print
		// scores, so only they split.
		if (fm.stringWidth(nameTown) + namePos + spaceWidth > colPos[0] - columnWidth
				&& t.getStatus() == Team.Status.OK) {
			numLines++;
			splitLine = true;
		}
		if (fm.stringWidth(memberManager) + namePos + spaceWidth > colPos[0] - columnWidth
				&& t.getStatus() == Team.Status.OK) {
			numLines++;
			splitSecondLine = true;
			// A long second line also pushes the scores down, so splitLine is forced and its line
			// counted as well.
			if (!splitLine) {
				splitLine = true;
				numLines++;
			}
		}
		
		
		// Example: an OK team with no split uses 2 lines, with first-row scores beside the name
		// and second-row scores beside the passport line.
		usedHeight = 5 + numLines * fontHeight;
		if (!sheet.willItFit(usedHeight)) {
			// Clearing this makes the column titles print again with the next attempt, which is
			// expected on a new page.
			onePrinted = false;
			return false;
		}
		curPos = startPos + fontAscent + 5;
		if (t.getStatus() == Team.Status.OK) {
			if (printingHighestIc) {
				s = "Hi IC";
			} else {
				s = Integer.toString(t.getRank());
				if (t.isTie()) {
					s += "T";
				}
				if (t.isToGoOn()) {
					s += "G";
				}
			}
			g2.drawString(s, 0, curPos);
		}
		sheet.drawText(nameTown, namePos, curPos, right - namePos);
		sheet.drawText(memberManager, namePos, curPos + fontHeight, right - namePos);
		if (t.getStatus() == Team.Status.OK) {
			if (splitLine) {
				curPos += fontHeight;
			} 
			if (splitSecondLine) {
				curPos += fontHeight;
			}
			
			for (int n = rowSplit; n > 0; n--) {
				if (sheet.isValidScore(n)) {
				// Items with four fractional digits print four decimals; all others print two.
				if (sheet.getFracDigits(n) == 4) {
					s = df4.format(sheet.getScore(n,t));
				} else {
					s = df.format(sheet.getScore(n,t));
				}
					g2.drawString(s, colPos[n-1] - fm.stringWidth(s), curPos);
				}
			}
			curPos += fontHeight;

			for (int n = mapSize - 1; n > rowSplit; n--) {
				if (sheet.isValidScore(n)) {
				if (sheet.getFracDigits(n) == 4) {
					s = df4.format(sheet.getScore(n,t));
				} else {
					s = df.format(sheet.getScore(n,t));
				}
					g2.drawString(s, colPos[n-(rowSplit+1)] - fm.stringWidth(s), curPos);
				}
			} 
		} else {
			// not OK: status follows the name
			g2.drawString("   --   " + t.getLongState(), fm.stringWidth(nameTown) + namePos + spaceWidth, curPos );
		}

		// Rule under the block reserved above, whatever the number of lines actually used.
		g2.drawLine(0, startPos + usedHeight, right, startPos + usedHeight);
		
	return true;
	
	}
	
}
