/*
 * Base for paged team reports that hold one division or an array of them, plus a PTeam formatter.
 * Header, formatter and team code all move one vertical cursor, vpos, through willItFit. doPrint
 * walks the divisions. print sorts each division's team indexes with the subclass's sortTeams and
 * hands each team to the formatter, starting a new page and retrying when the formatter reports no
 * room. Subclasses set pt before calling super.doPrint and supply sortTeams and ready.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.dalvibex.print.PageFooter;
import org.dalvibex.print.PageHeader;
import org.dalvibex.print.SingleReport;
import org.dalvibex.print.TextStyle;
import org.dalvibex.util.FontFactory;
import org.dalvibex.util.FontInfo;
import org.talsalor.Version;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;

public abstract class PSheet extends SingleReport {
    ProbDiv[] pds;
    ProbDiv pd;
    String dateString = null;
    int headerTitleSize;
    String[] title;
    String PrintJobTitle;
    String[] footerLines;
    TextStyle footerLineStyle = null;
    boolean concatPages;
    PTeam pt;
    int vpos;
    Font pdHeaderFont;
    /**
     * When set, these teams print just before the first team of rank 2, and the list is then
     * cleared.
     */
    ArrayList<Team> highIcTeams = null;

    public PSheet(ProbDiv pd, boolean printDate) {
	this.pd = pd;
	init(printDate);
    }

    public PSheet(ProbDiv[] pds, boolean printDate) {
	this.pds = pds;
	init(printDate);
    }

    private void init(boolean printDate) {
	concatPages = false;
	if (printDate)
	    dateString = new SimpleDateFormat(
		    "MMM d, yyyy h:mm a").format(new Date());
	// With an array, pd is set to its first division at once.
	if (pds != null)
	    setPd(pds[0]);
	pdHeaderFont = FontFactory.getFont("SansSerif", Font.BOLD, 14);

	addPageStructure(pageHeader);
	addPageStructure(pageFooter);
    }

    /**
     * The page number is right-aligned on the first title line's baseline. Each title goes one
     * title-font height lower, and the space used is stored in height.
     */
    PageHeader pageHeader = new PageHeader(true, true) {
	public void print(Graphics2D g2, int pageOffset, int pageNum, int totalPages) {
	    Font titleFont = FontFactory.getFont("SansSerif", Font.BOLD, headerTitleSize);
	    Font pageNumFont = FontFactory.getFont("SansSerif", Font.PLAIN, 12);

	    FontMetrics fm = g2.getFontMetrics(titleFont);
	    int fontAscent  = fm.getMaxAscent();
	    int fontDescent = fm.getMaxDescent();
	    int fontHeight = fontDescent + fm.getLeading() + fontAscent;

	    g2.setFont(pageNumFont);
	    FontMetrics pfm = g2.getFontMetrics(pageNumFont);
	    String pageStr = "Page " + pageNum;
	    int vpos = pageOffset + fontAscent;
	    g2.drawString(pageStr, pageWidth - pfm.stringWidth(pageStr), vpos);

	    g2.setFont(titleFont);
	    for (int i = 0; i < title.length; i++) {
		g2.drawString(title[i], 0, vpos);
		vpos += fontHeight;
	    }
	    height = vpos - pageOffset;
	}
    };

    PageFooter pageFooter = new PageFooter(true, true) {
	public void print(Graphics2D g2, int pageOffset, int pageNum, int totalPages) {
	    Font credit = FontFactory.getFont("SansSerif", Font.PLAIN, 8);
	    g2.setFont(credit);
	    FontMetrics fm = g2.getFontMetrics(credit);
	    int fontDescent = fm.getMaxDescent();
	    int fontAscent = fm.getMaxAscent();
	    int fontHeight = fontAscent + fontDescent;

	    int vpos = pageOffset + fontAscent;
	    if (dateString != null) {
		String fullDateString = "Printed " + dateString;
		g2.drawString(fullDateString, pageWidth - fm.stringWidth(fullDateString), vpos);
	    }

	    if (footerLines != null) {
		setupGraphics(g2);
		FontInfo fi = new FontInfo(credit);
		fi.setGraphics(g2);
		for (int i = 0; i < footerLines.length; i++) {
		    if (footerLineStyle != null) {
			Insets padding = (Insets)footerLineStyle
			    .getAttribute("padding");
			drawText(footerLines[i],
				0 + padding.left, vpos,
				footerLineStyle);
			vpos += getTextHeight(footerLines[i],
				fi, footerLineStyle);
		    } else {
			drawText(footerLines[i], 0, vpos);
			vpos += fontHeight;
		    }
		}
	    }

            // The credit says Printed only when no date is shown, because the date line already
            // begins with it.
            String creditStr =
                (dateString == null ? "Printed " : "") +
                "Destination Imagination Scoring Program " +
                Version.getVersion() + ".";
	    g2.setFont(credit);
	    fm = g2.getFontMetrics(credit);
	    g2.drawString(creditStr, 0, vpos);
	    vpos += fontDescent;
	    height = vpos - pageOffset;
	}
    };

    /**
     * Each division after the first starts a new page unless pages are concatenated and
     * shouldStartPd reports room; the final vpos sets the page count.
     */
    public void doPrint() {
	vpos = getPageStart(0);
	if (pds != null) {
	    for(int i=0; i < pds.length; i++) {
		if (i != 0 && (!concatPages || !shouldStartPd())) {
		    vpos = newPage();
		}
		setPd(pds[i]);
		print();
	    }
	}
	else if (pd != null) {
	    setPd(pd);
	    print();
	}
	else
	    throw new Error("PSheet.doPrint called with no pd!");
	calculatePageCount(vpos);
    }

    /**
     * In concatenated mode a division header comes before the teams and is repeated with (cont.)
     * after each page break.
     */
    protected void print() {
	if (!ready())
	    throw new Error("tried to print non-ready PD.  catch beforehand!");

	int cnt = pd.getNumTeams();
	int[] orderedTeam = new int[cnt];
	sortTeams(orderedTeam);
	if (concatPages)
	    printPd(pd, false);

	for (int i = 0; i < cnt; i++) {
	    Team t = pd.getTeam(orderedTeam[i]);
	    if (okToPrintTeam(t)) {
		// High-IC teams are printed with the flag set, which the base PTeam.print rejects, so this
		// path needs a formatter that overrides it.
		if (highIcTeams != null && t.getRank() == 2) {
		    for (int n = 0; n < highIcTeams.size(); n++) {
			Team hit = highIcTeams.get(n);
			if (! printTeam(hit, true)) {
			    vpos = newPage();
			    if (concatPages)
				printPd(pd, true);
			    printTeam(hit, true);
			}
		    }
		    highIcTeams = null;
		}
		if (! printTeam(t)) {
		    vpos = newPage();
		    if (concatPages)
			printPd(pd, true);
		    i--;	    // retry this team on the new page
		}
	    }
	}
    }

    private boolean printTeam(Team t) {
	return printTeam(t, false);
    }

    private boolean printTeam(Team t, boolean printingHighIc) {
	boolean keepGoing = pt.print(t, vpos, printingHighIc);
	if (!keepGoing)
	    return false;
	return true;
    }

    // stub routine that can override if portion of held data excluded
    boolean okToPrintTeam(Team t) {
	return true;
    }

    int getPdHeaderFontHeight() {
	FontMetrics fm = g2.getFontMetrics(pdHeaderFont);
	return fm.getHeight();
    }

    /**
     * For the column-score formatter, resetting the layout makes its title rows print again under
     * this header, and three adjacent lines form a thick rule. A 20-pixel gap comes before the
     * name, whose baseline is vpos after that gap.
     */
    public boolean printPd(ProbDiv pd, boolean continued) {
	if (pt instanceof MeetSumWScoresTeam) {
	    ((MeetSumWScoresTeam)pt).resetHeader();
	    g2.drawLine(0, vpos + 4, pageWidth, vpos+4);
	    g2.drawLine(0, vpos + 5, pageWidth, vpos+5);
	    g2.drawLine(0, vpos + 6, pageWidth, vpos+6);
	}
	willItFit(20);
	int current = vpos;
	FontMetrics fm = g2.getFontMetrics(pdHeaderFont);
	Font oldFont = g2.getFont();
	g2.setFont(pdHeaderFont);
	String s = pd.getName();
	if (continued)
	    s += "  (cont.)";

        // On false, vpos has still been advanced and nothing is drawn.
        if (willItFit(fm.getHeight())) {
            g2.drawString(s, 0, current);
	    g2.setFont(oldFont);
	    return true;
	}
	else	// Would not fit
	    return false;

    }

    public int getWidth() {
	return pageWidth;
    }

    protected void setPd(ProbDiv pd) {
	this.pd = pd;
    }

    /**
     * Consulted only when concatPages is set.
     */
    public boolean shouldStartPd() {
	return true;
    }

    // increments line position and returns true if it fits
    boolean willItFit(int height) {
	// A negative height moves the cursor back, which lets shouldStartPd test without using space;
	// the cursor advances even when the check fails.
	vpos += height;
	return vpos <= getPageEnd(currPage);
    }

    abstract void sortTeams(int[] orderedTeam);
    abstract boolean ready();
}
