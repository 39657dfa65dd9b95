/*
 * Prints one team's appraiser feedback sheet. It lists the team's score comments, then its issue
 * comment if there is one. The header and footer objects are built as field initializers, so they
 * exist before the constructor registers them and starts the print job. doPrint pairs each
 * deduction score with the score description at the same index. It tracks a running y position
 * that each wrapText call advances, and it ends with that position so the page count can be worked
 * out.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.dalvibex.print.PageFooter;
import org.dalvibex.print.PageHeader;
import org.dalvibex.print.SingleReport;
import org.dalvibex.swing.Catcher;
import org.dalvibex.util.FontFactory;
import org.dalvibex.util.FontInfo;
import org.talsalor.Version;
import org.talsalor.scoring.DeductionScore;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.ScoreDescription;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.Time;

/** 
Prints a team's score-related comments and its open or closed issue
for the appraisers.
*/

public class AppFeedbackSheet extends SingleReport {

  static final int EXTRA_LEADING = 2;

  /**
   * Only appraiserHead, normal and strong are assigned, all in the constructor.
   */
  private FontInfo appraiserHead = null;
  private FontInfo normal = null;
  private FontInfo strong = null;
  private FontInfo emphasis = null;

  private Team team = null;
  private DeductionScore[] scores = null;
  private boolean isTC = false;
  private int left = 0;
  /**
   * doPrint sets this again to the current pageWidth before it lays anything out.
   */
  private int right = pageWidth;

  private ProbDiv pd = null;

  /**
   * A null scores array is allowed: doPrint then loads the team's deductions for the chosen
   * long-term or instant mode.
   */
  public AppFeedbackSheet(Team team, DeductionScore[] scores, boolean isTC) {
    appraiserHead = new FontInfo( FontFactory.getFont("SansSerif", Font.ITALIC, 16) );
    normal = new FontInfo( FontFactory.getFont ("SansSerif", Font.PLAIN, 12) );
    strong = new FontInfo( FontFactory.getFont("SansSerif", Font.BOLD, 12) );

    this.scores = scores;
    this.team = team;
    this.isTC = isTC;

    pd = team.getProbDiv();

    // Java runs the field initializers before this body, so pageHeader and pageFooter are already
    // built here.
    addPageStructure(pageHeader);
    addPageStructure(pageFooter);

    try {
      // Any exception from starting the job goes to the shared error dialog and is not thrown on
      // to the caller.
      startPrint("AppraiserFeedbackSheet");
    }catch(Exception ex) {
      Catcher.getInstance().showDialog(ex);
    }
  }

  private PageHeader pageHeader = new PageHeader(true, true) {
    public void print(Graphics2D g2, int pageOffset, int pageNo, int totalPages) {
      FontInfo fi = null;
       fi = appraiserHead;
      fi.setGraphics(g2);

      pageOffset += fi.getAscent();
      g2.setFont(fi.getFont());
      // The school name and passport are left-aligned; the title on the same baseline is
      // right-aligned by subtracting its width from right.
      g2.drawString(team.getSchool() + " (" + team.getPassport().toString() + ")", left, pageOffset);
      // Page 1 shows just the title; page 3, for example, gets " p.3" added.
      String title = "Appraisers' Feedback" + (pageNo > 1 ? " p." + pageNo : "");
      g2.drawString(title, right - fi.width(title), pageOffset);
      pageOffset += fi.getHeight();
      g2.drawString(pd.getName(), left, pageOffset);
      String printedTime = "Printed at: " + Time.now().emit();
      // The print time uses the 12-point plain font, so its width is measured with normal after
      // normal gets the graphics.
      g2.setFont(normal.getFont());
      normal.setGraphics(g2);
      g2.drawString(printedTime, right - normal.width(printedTime), pageOffset);
      height = pageOffset + fi.getHeight();
    }
  };

  PageFooter pageFooter = new PageFooter(true,true){
    public void print(Graphics2D g2, int pageOffset, int pageNum, int totalPages) {
      // The baseline and the reserved height come from the 12-point metrics, even though the
      // credit line is drawn in 8 point.
      Font footer = FontFactory.getFont("SansSerif",Font.PLAIN,12);
      g2.setFont(footer);
      FontMetrics fm = g2.getFontMetrics(footer);
      int fontDescent = fm.getMaxDescent();
      int fontAscent = fm.getMaxAscent();
      int fontHeight = fontAscent+fontDescent;
      int vpos = pageOffset+fontAscent;

      String creditStr = "Printed by the Destination Imagination Scoring Program "+Version.getVersion() +".";
      Font credit = FontFactory.getFont("SansSerif",Font.PLAIN,8);
      g2.setFont(credit);
      fm = g2.getFontMetrics(credit);
      g2.drawString(creditStr,0,vpos);

      vpos += fontDescent;
      height = vpos-pageOffset;
    }
  };

  public void doPrint() {
    // The descriptions are indexed in step with scores, so sdesc must hold at least as many
    // entries as scores in the same order.
    ScoreDescription[] sdesc = pd.getProblem(isTC).getAllScoreItems();

    right = pageWidth;
    appraiserHead.setGraphics(g2);
    normal.setGraphics(g2);
    strong.setGraphics(g2);
    normal.setGraphics(g2);
    g2.setFont(normal.getFont());

    int yPos = getPageStart(0);

    boolean sectionHeaderOut = false;

    // Do the scores-related items:

    if (scores == null) scores = team.getDeductions(isTC);

    for (int i = 0; i < scores.length ; i++) {
      if (scores[i].hasReason()) {
        // The section heading is drawn once, just before the first score that has a reason, and
        // not at all if none have one.
        if (!sectionHeaderOut) {
          sectionHeaderOut = true;
          strong.setGraphics(g2);
          g2.setFont(strong.getFont());
          yPos = wrapText("This team has the following score-related comments", 0, yPos, right);
          yPos += 5;
        }
        g2.setFont(strong.getFont());
        // Each comment prints the item name in bold, then the reason wrapped in the plain font,
        // then a 5-unit gap.
        yPos = wrapText(sdesc[i].getName()+": ", 0, yPos, right);
        g2.setFont(normal.getFont());
        yPos = wrapText(scores[i].getReason(), 0, yPos, right);
        yPos += 5;
      }
    }

    // Then any non-score-related comment items:

    if (team.hasComments()) {
      // The divider line only appears when the score section above it was printed.
      if (sectionHeaderOut) {
        g2.drawLine(left, yPos, right, yPos);
        yPos += 5;
      }
      // The heading says "open" when the team is marked as an issue and "closed" otherwise.
      yPos = wrapText("This team has the following "+((team.isIssue()) ? "open" : "closed")+" issue:", 0, yPos, right);
      yPos += 5;
      yPos = wrapText(team.getComments(), 0, yPos, right);
    }

    calculatePageCount(yPos);
  }
}
