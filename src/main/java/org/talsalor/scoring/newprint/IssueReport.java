/*
 * Prints a report of team comments, covering either every team with comments or only those flagged
 * as issues. The constructor records the mode and a single timestamp, registers the header and
 * footer, and starts the print job. doPrint then walks every problem division and its teams. For
 * each team that passes the filter, it draws a bold heading line and then the wrapped comment
 * text. It starts a new page whenever little room is left.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.dalvibex.print.PageFooter;
import org.dalvibex.print.PageHeader;
import org.dalvibex.print.SingleReport;
import org.dalvibex.util.FontFactory;
import org.talsalor.Version;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.Time;

/** Issue Report.
 *  Generate report which lists comments for all teams, or unresolved teams.
 */
public class IssueReport extends SingleReport {

    private int right;
    private int vpos, bottom;
    // general positioning
    private int margin;
    /**
     * Captured once in the constructor, so every page header shows the same print time.
     */
    private Time time=null;
    private boolean allIssues=false;
    /**
     * Tracks whether the current page already has a team, which decides whether the gap before the
     * next heading is a full spacing or just a baseline offset.
     */
    private boolean teamOnThisPage=false;

    public IssueReport(boolean all) {
    	allIssues=all;
        time = Time.now();
        addPageStructure(pageHeader);
        addPageStructure(pageFooter);
        startPrint((allIssues ? "All" : "Unresolved")+"IssuesReport");
    }

    PageHeader pageHeader = new PageHeader(true, true) {
		public void print(Graphics2D g2, int pageOffset, int pageNum, int totalPages) {
			Font oldFont = g2.getFont();
			Font f = FontFactory.getFont(Font.SANS_SERIF, Font.BOLD, 14);
			g2.setFont(f);
			FontMetrics fm = g2.getFontMetrics();
            int leading = fm.getLeading();
            // The title line encodes the mode: "All" when allIssues is set, otherwise
            // "Unresolved".
            g2.drawString((allIssues ? "All" : "Unresolved")+" Issues Report, "+time.display()+" Page "+pageNum, 0, pageOffset+fm.getAscent());
            int newPos = pageOffset+fm.getHeight()+leading;
			// The rule sits one leading below the text block, and two leadings are then added
			// below it. height therefore reports the whole header span measured from pageOffset.
			g2.drawLine(0, newPos+leading, pageWidth, newPos+leading);
			newPos += 2*leading;
			g2.setFont(oldFont);
			height = newPos - pageOffset;
		}
	};

	PageFooter pageFooter = new PageFooter(true, true) {
		public void print(Graphics2D g2, int pageOffset, int pageNum, int totalPages){
            Font footer = FontFactory.getFont(Font.SANS_SERIF, Font.PLAIN, 12);
            g2.setFont(footer);
            FontMetrics fm = g2.getFontMetrics(footer);
            int fontDescent = fm.getMaxDescent();
            int fontAscent = fm.getMaxAscent();
            // The reserved space uses the 12-point font's maximum ascent plus maximum descent,
            // although the credit line itself is drawn in the 8-point font.
            int fontHeight = fontAscent + fontDescent;
            int vpos = pageOffset+fontAscent;
            String creditStr = "Printed by the Destination Imagination Scoring Program "+Version.getVersion()+".";
			Font credit = FontFactory.getFont(Font.SANS_SERIF, Font.PLAIN, 8);
			g2.setFont(credit);
			fm = g2.getFontMetrics(credit);
            g2.drawString(creditStr,0, vpos);
            vpos += fontDescent;
			height = (vpos - pageOffset);
		}
	};

    public void doPrint(){
        Font bold = FontFactory.getFont(Font.SANS_SERIF, Font.BOLD, 12);
        Font plain = FontFactory.getFont(Font.SANS_SERIF, Font.PLAIN, 11);
        g2.setFont(bold);
        // These metrics come from the bold 12-point font and drive all vertical spacing, including
        // around the plain comment text.
        FontMetrics fm = g2.getFontMetrics();
        ProbDiv pd[] = ProbDiv.getAllProbDivs();
        vpos = getPageStart(0);
        bottom = getPageEnd(0);
        for(int i=0;i<pd.length;i++){
            Team team[] = pd[i].getAllTeams();
            for(int j=0;j<team.length;j++){
                Team t=team[j];
                // Teams without comments are always skipped; in unresolved mode a team also needs
                // isIssue().
                if(t.hasComments() && (t.isIssue() || allIssues)){
                    // The room check runs only before each team's heading; 40 or fewer units left
                    // before the page end forces a new page.
                    if((bottom - vpos) <= 40){
                       vpos = newPage();
                       teamOnThisPage=false;
                       bottom = getPageEnd(currPage);
                    }
                    String comment = t.getComments();
                    // A later team on the same page sits two line heights below the previous
                    // comment's end; the first team on a page only drops one ascent so its
                    // baseline clears the page top.
                    if(teamOnThisPage){
                        vpos += 2*(fm.getHeight()+fm.getLeading());
                    } else {
                        vpos += fm.getAscent();
                        teamOnThisPage=true;
                    }
                    g2.setFont(bold);
                    g2.drawString(pd[i].getName()+" "+t.getPassport().toString()+" "+t.getSchool(), 0, vpos);
                    vpos += fm.getLeading();
                    g2.setFont(plain);
                    // The comment wraps with an indent of 10 across the page width, and the
                    // returned position becomes the running vpos.
                    vpos = wrapText(comment, 10, vpos, pageWidth);
                }
           }
        }
        calculatePageCount(vpos);
    }



}
