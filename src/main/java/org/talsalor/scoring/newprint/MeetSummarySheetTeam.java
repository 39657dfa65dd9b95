/*
 * Prints one line per team for the meet summary: a rank label, then the member number, then the
 * name with school and town, in columns measured from the current font.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.Graphics2D;

import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.Team;

// This formats a team with rank for the meet summary report
class MeetSummarySheetTeam extends PTeam {
    int spaceWidth;
    int namePos;
    int memPos;
    boolean onePrinted;
    MeetSummarySheet sheet;
    int numPlaceOrder;

    MeetSummarySheetTeam(Graphics2D g, int r, PSheet s) {
	super(g, r);
	sheet = (MeetSummarySheet) s;
	numPlaceOrder = MeetSummarySheet.getNumPlaceOrder();
	onePrinted = false;
	setUpFont(Font.PLAIN, 12);
	spaceWidth = fm.stringWidth("5");

    }

    /**
     * For example, passport digit settings 5 and 3 give memDigits 9, so the member column is sized
     * for eleven '5' characters and starts after room for a two-digit rank with T and G.
     */
    private void setWidths() {
	int memDigits = Prefs.getIntegerProperty(PrefName.PASSPORT_DIGITS1) + 
	Prefs.getIntegerProperty(PrefName.PASSPORT_DIGITS2) + 1;
	memPos =  
	    0 + fm.stringWidth("55GT") + spaceWidth;
	StringBuffer mem = new StringBuffer("5555555555555555555");
	mem.setLength(memDigits+2);
	namePos = memPos +
	    fm.stringWidth(mem.toString()) + spaceWidth;

    }

    public boolean print(Team t, int startPos) {
	String nickname = t.getNickName();
	String school = t.getSchool();

	// Compile name
	StringBuffer buf = new StringBuffer();
	// The widths are recomputed on each call from the current preferences.
	setWidths();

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

	// Each team takes one font height; on false the sheet starts a new page and calls again.
	int usedHeight = fontHeight;
	if (!sheet.willItFit(usedHeight))
	    return false;

	g2.setFont(f);
	int curPos = startPos;
	// Ranks beyond the count of places to rank get no label; the sheet's sort receives the same
	// count.
	if (t.getRank() <= numPlaceOrder) {
	    String s = Integer.toString(t.getRank());
	    if (t.isTie())
		s += "T";
	    if (t.isToGoOn())
		s += "G";
	    g2.drawString( s, 0, curPos);
	}
	g2.drawString("#" + t.getPassport().toString(), memPos, curPos);
	g2.drawString(nameTown, namePos, curPos);
	return true;
    }

}
