/*
 * Lays out one team's block in a score summary: a rank label, a name line and a member/manager
 * line on the left, and scores right-aligned in columns on two rows at the right. resetHeader must
 * run before a division's first print, because it reads the score count, row split and extra
 * widths from the sheet and builds the column edges in colPos. The first print after a reset also
 * draws the score titles and a rule. print reserves space through the sheet's willItFit and
 * returns false when the block does not fit.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.text.DecimalFormat;

import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.Team;

// This formats a team for the MeetSumWScores report
class MeetSumWScoresTeam extends PTeam {
    int spaceWidth;
    int columnWidth;
    int namePos;
    int nameEndPos;
    boolean onePrinted;
    MeetSumWScoresSheet sheet;

    // set in resetHeader
    int[] colPos = null;
    int mapSize = 0;
    int rowSplit = 0;

    MeetSumWScoresTeam(Graphics2D g, int r, MeetSumWScoresSheet s) {
	super(g, r);
	int memDigits = Prefs.getIntegerProperty(PrefName.PASSPORT_DIGITS1) + 
	    Prefs.getIntegerProperty(PrefName.PASSPORT_DIGITS2) + 1;
	StringBuffer mem = new StringBuffer("555555555555555");
	mem.setLength(memDigits+3);

	sheet = s;
	onePrinted = false;
	setUpFont(Font.PLAIN, 10);
	// Widths are measured on digit strings; namePos leaves room for a two-digit rank plus the T
	// and G suffixes.
	spaceWidth = fm.stringWidth("5");
	namePos = 
	    fm.stringWidth("55GT") + spaceWidth;
	// Each score column fits a ###0.00 value as wide as -555.00, plus a one-space gap.
	columnWidth = fm.stringWidth("-555.00") + spaceWidth;
    }

    public boolean print(Team t, int startPos) {
	int numLines = 2;
	boolean splitLine = false;
	boolean splitSecondLine = false;
	DecimalFormat df = new DecimalFormat("###0.00");
	g2.setFont(f);

	// Titles for scores 1 to rowSplit go on the first row and titles for rowSplit+1 to mapSize-1
	// on the second; index 0 gets no column.
	if (!onePrinted) {
	    int base = startPos + fontAscent;
	    for (int n = rowSplit; n > 0; n--) {
		String s = sheet.getScoreTitle(n);
		if (s != null)
		    g2.drawString(s, colPos[n-1] - fm.stringWidth(s), base);
	    }
	    base += fontHeight;
	    for (int n = mapSize - 1; n > rowSplit; n--) {
		String s = sheet.getScoreTitle(n);
		if (s != null)
		    g2.drawString(s, colPos[n-(rowSplit+1)] - fm.stringWidth(s), base);
	    }
	    startPos += fontHeight * 2;
	    // The two header rows are reserved after drawing, and the local startPos moves below them
	    // so the team starts under the rule.
	    sheet.willItFit(fontHeight * 2);
	    g2.drawLine(0, startPos, right, startPos);
	    onePrinted = true;
	}


	String nickname = t.getNickName();
	String school = t.getSchool();

	// Compile name
	StringBuffer buf = new StringBuffer();
	if (nickname == null || nickname.length() == 0)
	    nickname = school;

	if (nickname != null)
	    buf.append(nickname);
	if (school != null && school.length() > 0 && 
		!nickname.equalsIgnoreCase(school)) {
	    buf.append(", ");
	    buf.append(school);
	}
	if (!("".equals(t.getTown()))) {
	    buf.append(", ");
	    buf.append(t.getTown());
	}
	String nameTown = buf.toString();

	// Compile member#/manager
	buf = new StringBuffer("#");
	buf.append(t.getPassport().toInputString());
	if (! "".equals(t.getManagerName())) {
	    buf.append("  ");
	    buf.append(t.getManagerName());
	}
	String memberManager = buf.toString();

	// Text that would reach the score area pushes the scores down a row; only OK teams have
	// scores. Name overflow alone gives 3 lines, and member overflow gives 4 because it adds its
	// own line and the split.
	if (fm.stringWidth(nameTown) + namePos + 
		spaceWidth > colPos[0] - columnWidth &&
		t.getStatus() == Team.Status.OK) {
	    numLines++; 
	    splitLine = true;
	}
	if (fm.stringWidth(memberManager) + namePos + 
		spaceWidth > colPos[0] - columnWidth &&
		t.getStatus() == Team.Status.OK) {
	    numLines++; 
	    splitSecondLine = true;
	    if (!splitLine) {
		splitLine = true;
		numLines++; 
	    }
	}
	// With fontHeight 14 and 4 lines this reserves 52 pixels; on false nothing has been drawn for
	// this team.
	int usedHeight = numLines * (fontHeight - 1);
	if (!sheet.willItFit(usedHeight))
	    return false;

	int curPos = startPos + fontAscent;
	if (t.getStatus() == Team.Status.OK) {
	    String s = Integer.toString(t.getRank());
	    if (t.isTie())
		s += "T";
	    if (t.isToGoOn())
		s += "G";
	    g2.drawString( s, 0, curPos);
	}
	sheet.drawText(nameTown, namePos, curPos, right - namePos);
	sheet.drawText(memberManager, namePos, curPos + fontHeight, right - namePos);

	if (t.getStatus() == Team.Status.OK) {
	    if (splitLine)
		curPos += fontHeight - 2;
	    for (int n = rowSplit; n > 0; n--) {
		if (sheet.isValidScore(n)) {
		    String s = df.format(sheet.getScore(n, t));
		    g2.drawString(s, colPos[n-1] - fm.stringWidth(s), curPos);
		}
	    }
	    curPos += fontHeight - 2;
	    for (int n = mapSize - 1; n > rowSplit; n--)
		if (sheet.isValidScore(n)) {
		    String s = df.format(sheet.getScore(n, t));
		    g2.drawString(s, colPos[n-(rowSplit+1)] - fm.stringWidth(s), curPos);
		}
	} else {
	    g2.drawString("   --   "+ t.getLongState(), 
		    fm.stringWidth(nameTown) + namePos + 
		    spaceWidth, 
		    curPos);
	}
	return true;
    }

    /**
     * Edges run leftwards from right. With mapSize 7 and rowSplit 3 there are 3 columns, and
     * colPos[2] = right. With right 500, columnWidth 40, spaceWidth 6 and extra widths 1 at index
     * 3 and 2 at index 6, colPos[1] = 500 - 40 - 12 = 448. Column k holds top score k+1 and bottom
     * score k+1+rowSplit, so it takes the larger extra width.
     */
    public void resetHeader() {
	onePrinted = false;
	mapSize = sheet.getMapSize();
	rowSplit = sheet.getRowSplit();
	int[] extraScoreWidth = sheet.getExtraScoreWidth();

	colPos = new int[Math.max(mapSize - 1 - rowSplit, 1)];
	colPos[colPos.length-1] = right;
	for (int n = colPos.length - 1; n > 0; n--) {
	    colPos[n-1] = colPos[n] - columnWidth;
	    colPos[n-1] -= Math.max(extraScoreWidth[n+1], extraScoreWidth[n+1+rowSplit]) * spaceWidth;
	}
    }

}
