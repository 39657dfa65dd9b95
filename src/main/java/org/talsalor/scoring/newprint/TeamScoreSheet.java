package org.talsalor.scoring.newprint;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Date;
import java.util.zip.CRC32;

import org.dalvibex.print.PageFooter;
import org.dalvibex.print.PageHeader;
import org.dalvibex.print.SingleReport;
import org.dalvibex.print.TextStyle;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.FontFactory;
import org.dalvibex.util.FontInfo;
import org.dalvibex.util.QuickSort;
import org.talsalor.Version;
import org.talsalor.scoring.AppraisedScore;
import org.talsalor.scoring.Appraiser;
import org.talsalor.scoring.DeductionScore;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.Score;
import org.talsalor.scoring.ScoreDescription;
import org.talsalor.scoring.Team;

/**
 *  This class prints a team score sheet from the given team and
 *  problem objects. Some of the scores may still not be entered, since the
 *  scorers turn in their sheets with score spaces left blank.
 **/
public class TeamScoreSheet extends SingleReport
{
  final static int EXTRA_LEADING = 2;	

  private FontInfo appraiserHead = null;
  private FontInfo teamHead = null;
  private FontInfo normal = null;
  private FontInfo strong = null;
  private FontInfo emphasis =  null;
  private int left = 0;		/* Left side of printing */
  private int right = 0;	/* Right side of printing */
  private int top = 0;		/* Top of printing */
  private Date date = null;	/* Date printed or generated */
  private ScoreDescription sdesc[] = null;
  private Team t = null;
  private ProbDiv pd = null;
  private Problem problem;
  private int column[] = null;
  private int dedColumn[] = null;
  private Appraiser appraisers[] = null;
  private int numAppraisers = 0;
  private boolean hasDeductions = false;
  private int scoreWidth = 0;
  private Dimension dims = null;
  private boolean compressed = false;
  private boolean preliminary = false;
  private boolean isTC = true;
  private boolean appraiserReport = false;
  private boolean scoreRoomReport = false;
  private boolean printingScores = false;
  private boolean warningMessageOut = false;

  private int yPos;

  /**
   *  Constructor for a team printout.
   *  @param	t		Team to be printed.
   *  @param	appraiserCopy	True means print an appraiser's score report
   *  @param	teamCopy	True means print a team report
   **/
  public TeamScoreSheet(Team t, boolean appraiserCopy, boolean teamCopy)
  {
    this(t, true, appraiserCopy, teamCopy, false, true);
  }

  /**
   *  Constructor for a team printout.
   *  @param	t		Team to be printed.
   *  @param	appraiserCopy	True means print an appraiser's score report
   *  @param	teamCopy	True means print a team report
   *  @param	selfStart	True means start the print process.
   **/
  public TeamScoreSheet(Team t, boolean appraiserCopy, boolean teamCopy, boolean selfStart)
  {
    this(t, true, appraiserCopy, teamCopy, false, selfStart);
  }

  /**
   *  Constructor for a team printout.
   *  @param	t		Team to be printed.
   *  @param	appraiserCopy	True means print an appraiser's score report
   *  @param	teamCopy	True means print a team report
   *  @param	scoreRoomCopy	True means print a score room report
   *  @param	selfStart	True means start the print process.
   **/
  public TeamScoreSheet(Team t, boolean appraiserCopy, boolean teamCopy, boolean scoreRoomCopy,
				boolean selfStart)
  {
    this(t, true, appraiserCopy, teamCopy, scoreRoomCopy, selfStart);
  }

  /**
   *  Constructor for a team printout.
   *  @param	t		Team to be printed.
   *  @param	isTC		True iff this is a score sheet for a Team Challenge
   *  @param	appraiserCopy	True means print an appraiser's score report
   *  @param	teamCopy	True means print a team report
   *  @param	scoreRoomCopy	True means print a score room report
   *  @param	selfStart	True means start the print process.
   **/
  public TeamScoreSheet(Team t, boolean isTC, boolean appraiserCopy, boolean teamCopy, 
		boolean scoreRoomCopy, boolean selfStart)
  {
    // First, do we have the scores?
    if( ! Prefs.hasDebugFeature("poscores"))
      { if(isTC ? t.isLongTermIncomplete() : t.isInstantIncomplete())
        { Utils.showWarningMessage(
	       "Please complete entering this team's\n"+
	       "scores before printing this report.");
          // Returning here leaves the fonts and team unset, so nothing is printed.
          return;
        }
      }

    this.isTC = isTC;
    problem = t.getProbDiv().getProblem(isTC);
    // An instant challenge with a generic problem has no score sheet.
    if(!isTC && problem.isGeneric())
      return;

    sdesc = problem.getAllScoreItems();
    preliminary = Prefs.getBooleanProperty(PrefName.PRELIMINARY);
    addPageStructure(pageHeader);
    addPageStructure(pageFooter);

    date = new Date();
    this.t = t;
    pd = t.getProbDiv();
    hasDeductions = t.hasDeductions(isTC);
    teamHead = new FontInfo(FontFactory.getFont("SansSerif", Font.BOLD, 12));
    appraiserHead = new FontInfo(FontFactory.getFont("SansSerif", Font.ITALIC, 12));
    normal = new FontInfo(FontFactory.getFont("SansSerif", Font.PLAIN, 10));
    strong = new FontInfo(FontFactory.getFont("SansSerif", Font.BOLD, 12));
    emphasis = new FontInfo(FontFactory.getFont("SansSerif", Font.ITALIC, 10));

    try
      {
        appraisers = pd.getSortedAppraisers(isTC);

        // Copies print in the order team, appraiser, score room on this one object, each by
        // flipping the report flags before startPrint. The flags are never reset, so the score
        // room copy must stay last. A false startPrint skips every later copy.
        if(teamCopy)
          {
            appraiserReport = false;
            if(selfStart)
              if(!startPrint("TeamScoreSheet"))
                return;
          }

        if(appraiserCopy)
          {
            appraiserReport = true;
            if(selfStart)
              if(!startPrint("AppraiserScoreSheet"))
                return;
          }

        if(scoreRoomCopy)
          {
            scoreRoomReport = true;
            appraiserReport = true;
            if(selfStart)
              if(!startPrint("ScoreRoomScoreSheet"))
                return;
          }
    }
    catch(Exception e)
      {
	Catcher.getInstance().showDialog(e);
      }
  }

  public PageHeader pageHeader = new PageHeader(true, true)
    {
      public void print(Graphics2D g2, int pageOffset, int pageNo, int totalPages)
	{
	  FontInfo fi = null;
	  int yPos = pageOffset;

	  right = pageWidth;
	  if(appraiserReport){
	    fi = appraiserHead;
	  } else {
	    fi = teamHead;
	  }

	  fi.setGraphics(g2);
	  yPos += fi.getAscent();

	  g2.setFont(fi.getFont());

	  if(preliminary)
	    {
              String prelimString = "PRELIMINARY!";
              String explainString = "-data entry not double checked-";

              drawText(prelimString, left, yPos);
              int prelimWidth = fi.width(prelimString);
              int curLeft = left+prelimWidth;
              int curRight = right-prelimWidth;
              drawText(prelimString, curRight, yPos);
              int explainWidth = fi.width(explainString);
              // Centres the explanation between the two warnings. Example: left 0, right 500,
              // warning width 100, explanation width 200 gives 150.
              int explainLeft = (curRight-curLeft-explainWidth)/2+curLeft;
              drawText(explainString, explainLeft, yPos);
              yPos += fi.getHeight();
	    }

	  TextStyle outlineText = new TextStyle();
	  outlineText.setAttribute("boundingBoxStroke",  new BasicStroke());
	  Insets padding = (Insets) outlineText.getAttribute("padding");

	  /* Print width depends on whether this is an appraiser's sheet or not */
	  int curRight;
          if(!isTC)
            {
              curRight = right - getTextWidth("IC Score Room Report", fi, outlineText);
	      drawText("IC Score Room Report", curRight+padding.left, yPos, outlineText);
            }
          else if(scoreRoomReport)
	    {
	      curRight = right - getTextWidth("Score Room Report", fi, outlineText);
	      drawText("Score Room Report", curRight+padding.left, yPos, outlineText);
	    }
	  else if(appraiserReport)
	    {
              curRight = right - getTextWidth("Appraisers' Report", fi, outlineText);
	      drawText("Appraisers' Report", curRight+padding.left, yPos, outlineText);
	    }
	  else
	    {
              curRight = right - getTextWidth("Team Report", fi, outlineText);
	      drawText("Team Report", curRight+padding.left, yPos, outlineText);
	    }
	  String school = t.getSchool();
	  int rowWidth = curRight-left-2;
	  drawText("(" + t.getPassport().toString() + ") " + school, left, yPos, rowWidth);

	  yPos += fi.getHeight();

	  String nn = t.getNickName();
	  // The nickname is printed only when it adds something beyond the school name, ignoring case.
	  if(nn != null && nn.length() > 0 && !nn.equalsIgnoreCase(school))
	    {
	      drawText(nn, left, yPos, right - left);
	      yPos += fi.getHeight();
	    }
	  
	  drawText(pd.getName(), left, yPos, curRight - left);
	  g2.setFont(normal.getFont());
	  if(pageNo == 1)
	    {
	      /* print the criteria times */
              if(isTC)
                {
                  String timesStr = "Time scores given to team:";
                  // Leaves 40 units at the right for the 38-unit line, where the time scores are
                  // written by hand on page 1.
                  curRight = right - 40 - normal.width(timesStr);
                  drawText(timesStr, curRight, yPos, right-curRight);
                }
	      g2.drawLine(right - 38, yPos, right, yPos);
	    }
	  else
	    {
	      String pageStr = "Page " + pageNo;
	      // Reserves the width of a two-digit page number so the label stays right-aligned.
	      curRight = right - normal.width("Page 02");
	      drawText(pageStr, curRight, yPos, right - curRight);
	    }
	      
	  yPos += fi.getHeight();
    
	  String tmn = t.getManagerName();

	  // An empty manager name skips the line entirely.
	  if(!"".equals(tmn))
	    {
	      g2.setFont(fi.getFont());
	      drawText(tmn, left, yPos);
	      yPos += fi.getHeight();
	    }

	  // The top is only taken while the score grid is printing. Headers for the trailing text
	  // pages leave it alone.
	  if(printingScores)
	    top = yPos; /* position of top of score grid */

	  // The superclass uses this height to place the body below the header.
	  height = yPos - pageOffset;
	}
    };

  PageFooter pageFooter = new PageFooter(true, true) 
    {
      public void print(Graphics2D g2, int pageOffset, int pageNum, int totalPages)
	{
	  // The footer measures its own fonts each time, independent of the compressed body fonts.
	  Font footer = FontFactory.getFont("SansSerif", Font.PLAIN, 12);
	  g2.setFont(footer);
	  FontMetrics fm = g2.getFontMetrics(footer);
	  int fontDescent = fm.getMaxDescent();
	  int fontAscent = fm.getMaxAscent();
	  int fontHeight = fontAscent + fontDescent;

	  int vpos = pageOffset + fontAscent;

	  String creditStr = "Destination Imagination Scoring Program " + Version.getVersion();
	  Font credit = FontFactory.getFont("SansSerif", Font.PLAIN, 8);
	  g2.setFont(credit);
	  fm = g2.getFontMetrics(credit);

	  FontInfo fi = new FontInfo(credit);
	  fi.setGraphics(g2);

	  g2.drawString(creditStr, 0, vpos);

	  DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, 
					DateFormat.SHORT);

          String printedDate = df.format(date);

	  // The print date is right-aligned against the same right edge as the header.
	  int curRight = right - fi.width(printedDate);
	  drawText(printedDate, curRight, vpos);

	  vpos += fontDescent;
	  height = vpos - pageOffset;
	}
    };
			
  private final static int TABLE_LEFT_INDENT = 25;

  private boolean computeColumns()
  {
    // Must match the offset in doPrint and the count in finishGrids. Appraiser Team Challenge
    // reports carry Max, Score and "USS sco" before the appraiser columns, and other reports carry
    // only Max and Score.
    int appraiserOffset;
    if(appraiserReport && isTC)
      appraiserOffset = 3;
    else
      appraiserOffset = 2;

    // Compute the columns
    if(appraisers != null && appraiserReport)
      { 
        // The appraisers are sorted again here, so the column order matches the order used for
        // per-appraiser check digits.
        QuickSort.sort(appraisers);
        numAppraisers = appraisers.length;
      }
    else
      numAppraisers = 0;
    
    // Columns are laid out right to left from pageWidth, one scoreWidth apart. Example: pageWidth
    // 500, scoreWidth 40, team report with no appraisers gives column {420, 460}, and a deduction
    // column lands at 380.
    column = new int[numAppraisers + appraiserOffset];

    if(hasDeductions)
      dedColumn = new int[appraiserReport ? 2 : 1];

    // Find the score with the greatest possible width and use that for all.
    int maxPrec = 0;
    for(int i = 0; i < sdesc.length; i++)
      {  
        if(sdesc[i].isDisplayable(pd.getScoreEntryMode()))
          maxPrec = Math.max(sdesc[i].getFractionalDigits(), maxPrec);
      }

    // Be a stickler and figure out how wide?
    Score dummy = new Score(maxPrec, 0, 10);
    // The sample value sets the minimum column width, and any real score at or above it widens the
    // column further so the largest printed value still fits.
    dummy.setValue(compressed ? 99.999999 : 999.999999);

    Score sc = null;
    double v = 0;
    double dummyValue = dummy.getValue();
    for(int i = 0; i < sdesc.length; i++)
      {
	sc = t.getScore(i, isTC);
        if((v = sc.getValue(sdesc[i], 2, isTC)) >= dummyValue)
          {
            dummy.setValue(v);
            dummyValue = v;
          }
      }

    scoreWidth = strong.width(dummy.toString()) + 2;

    // Now account for having to print appraisers too
    column[column.length-1] = pageWidth - scoreWidth;
    for(int i = column.length-2; i>=0; i--)
      {
	column[i] = column[i+1] - scoreWidth;
      }

    // Set up team totals (extra column for appraiser copy)
    if(hasDeductions)
      {
	if(appraiserReport)
	  {
	    dedColumn[1] = column[0] - scoreWidth;
	    dedColumn[0] = dedColumn[1] - scoreWidth;
	  }
	else		/* Team report: one less column */
	  {
	    dedColumn[0] = column[0] - scoreWidth;
	  }

        // Titles need at least 80 units left of the first score column, otherwise the layout is
        // retried in compressed form.
        if(dedColumn[0] < left + 80) // 80 == big enough for a sentence or two
          return retryComputeColumns();

      }

    if(column[0] < left + 80) // 80 == big enough for a sentence or two
      return retryComputeColumns();

    return true;
  }

  private boolean retryComputeColumns()
  {
    // Only one retry is made, with smaller fonts and a narrower sample width. A second failure
    // returns false, and doPrint still prints with overlapping columns after a single warning.
    if(compressed)
      return false;
      
    normal = new FontInfo(
        FontFactory.getFont("SansSerif", Font.PLAIN, 8));
    strong = new FontInfo(
        FontFactory.getFont("SansSerif", Font.BOLD, 9));
      
    // The new FontInfo objects measure nothing until they get the current graphics, so this must
    // run before computeColumns measures widths again.
    setupGraphics(g2);

    compressed = true;

    return computeColumns();
  }

  /*
   *  Get the orientation of this report-- landscape when many appraiser columns are needed.
   *  @return		Integer specifying how this report should be printed.
   */
  public int getOrientation()
  {
    return computeOrientation();
  }

  /*
   *  Get the orientation of this report-- landscape when many appraiser columns are needed.
   *  @return		Integer specifying how this report should be printed.
   */
  public int computeOrientation()
  {
    // Wide appraiser reports turn landscape when appraisers plus the two deduction columns exceed
    // 6.
    if(appraiserReport)
     if(appraisers.length+(hasDeductions?2:0) > 6)
      return PageFormat.LANDSCAPE;
     else
      return PageFormat.PORTRAIT;
    else
      return PageFormat.PORTRAIT;
  }

  /**
   *  Do the actual printing of the page. Called by the super class.
   **/
  public void doPrint()
  {
    FontInfo fi = null;
    int page = 1;	/* Page number */
    top = 0;		/* Top of page */
    left = 0;
    right = pageWidth;

    yPos = getPageStart(0);  /* Set up header */

    if(!computeColumns())
    {
      if(!warningMessageOut)
      {
        Utils.showWarningMessage(
                "There are more appraisers than the program supports.\n" +
                "If you can reduce your margins, try that. Otherwise,\n" +
                "please let the Developers know that they need to improve the program.");
        warningMessageOut = true;
      }
    }

    // While true, the page header records the top of the score grid on each new page, so grid
    // lines restart below the header.
    printingScores = true;

    // What's the offset? Appraiser header report has to accomodate 
    // max score and real score for time scores
    int appraiserOffset;
    if(appraiserReport && isTC)
      appraiserOffset = 3;
    else
      appraiserOffset = 2;

    fi = normal;
    g2.setFont(fi.getFont());

    printColumnHeaders(appraiserOffset, fi); 

    top = yPos;

    // Now print the details
    int previousAttr = -1;
    int titleRight = hasDeductions ? dedColumn[0] : column[0];
    DeductionScore deductions[] = null;
    DeductionScore scaledDeductions[] = null;

    if(hasDeductions)
    {
      deductions = t.getDeductions(isTC);
      scaledDeductions = new DeductionScore[deductions.length];
    }
    
    for(int i = 0; i < sdesc.length; i++)
    {
      ScoreDescription sd = sdesc[i];
      Score score = (Score) t.getScore(i, isTC);

      // An item is shown only if it is a leaf or display-only and printing is not prohibited for
      // this report type. forcePrinting overrides both tests.
      if( ( sd.prohibitPrinting(appraiserReport)
            || ! ( sd.isLeaf(pd.getScoreEntryMode()) || sd.isDisplayOnly(pd.getScoreEntryMode()) ) )
          && ! sd.forcePrinting(appraiserReport))
        continue;

      // The font changes only when the attribute changes. fi also sets this row's ascent and
      // spacing. An unknown attribute stops printing with an Error.
      switch(sd.getTitleAttribute()) {
      
      /* Use normal style */
      case 0:
	if(previousAttr != 0)
	{
	  fi = normal;
	  g2.setFont(fi.getFont());
	  previousAttr = 0;
	}
      break;
      
      /* Use strong style */
      case 1:
	if(previousAttr != 1)
	{
	  fi = strong;
	  g2.setFont(fi.getFont());
	  previousAttr = 1;
	}
      break;

      /* Use emphasis style */
      case 2:
	if(previousAttr != 2)
	{
	  fi = emphasis;
	  g2.setFont(fi.getFont());
	  previousAttr = 2;
	}
      break;

      default:
	throw new Error("Bad title attribute");

      }
 
      // Draw the little line for sub-sections.
      g2.drawLine(left, yPos, right, yPos);

      yPos += fi.getAscent();
      
      int hpos = left+2;

      // Each indentation level shifts the title 10 units right.
      hpos += sd.getIndentation()*10;
      
      drawText(sd.getName(), hpos, yPos, titleRight-hpos-2);
      
      // Draw actual deduction
      double max = sd.getMaxForDisplay(pd);

      if(hasDeductions)
      {
        double ded = deductions[i].getValue();
        if(ded != 0.0)
        {
	  scaledDeductions[i] = new DeductionScore(deductions[i]);

          double scaledDed;

	  // A percentage deduction is applied to the item's own score. Example: 10 percent of a score
	  // of 40 prints 4.0. The raw figure with "%" goes in the second deduction column.
	  if(deductions[i].isPercentage())
	    scaledDed = ded*score.getValue(sd, 2, isTC)/100.0;
	  else
	    scaledDed = deductions[i].getValue(sd, 2, isTC);

          scaledDeductions[i].setValue(scaledDed);
          
          String s = scaledDeductions[i].toString();
          int slen = fi.width(s);

          // Right-aligns text in its column with one unit of margin. The same formula is used for
          // every score cell.
          drawText(s, dedColumn[0] + scoreWidth - (slen+1), yPos);

          if(appraiserReport && isTC)
          {
            s = Double.toString(ded);
            if(deductions[i].isPercentage())
              s += "%";
            slen = fi.width(s);
    
            drawText(s, dedColumn[1] + scoreWidth - (slen+1), yPos);
          }
        }
      }
      
      
      // A maximum of 0 or Double.MIN_VALUE prints as blank.
      String s = (max == 0.0 || max == Double.MIN_VALUE) ? " " : ("" + max);
      int slen = fi.width(s);
      drawText(s, column[0] + scoreWidth - (slen+1), yPos);

      s = score.toString(sdesc[i], 2, isTC);

      slen = fi.width(s);
      
      drawText(s, column[1] + scoreWidth - (slen+1), yPos);

      // Draw the "real score" column if this is a time score and we are
      // doing an appraiser's report
      if(appraiserReport && isTC && sdesc[i].isLeaf(pd.getScoreEntryMode()))
        {
          s = score.toString();

          slen = fi.width(s);
          drawText(s, column[2] + scoreWidth - (slen+1), yPos);
        }

      if(sd.isLeaf(pd.getScoreEntryMode()) && numAppraisers > 0)
	{
	  // Once appraiser columns exist, every leaf must hold per-appraiser scores.
	  if(!(score instanceof AppraisedScore))
	    throw new Error("Appraiser leaf is not Appr. Score");

	  AppraisedScore as = (AppraisedScore) score;

	  // Print each appraiser's scores in its own column
	  for(int n = 0; n < numAppraisers; n++)
	    {
	      score = as.getScore(appraisers[n]);
	      // An appraiser with no score for this item leaves the cell blank.
	      if(score == null)
		continue;

	      s = score.toString();
  
	      slen = fi.width(s);
	      drawText(s, column[n + appraiserOffset] + scoreWidth - (slen+1), yPos);
	    }
	}

      yPos += fi.getAdjust();

      // Start a new page once the bottom of the page is reached
      if(getPageEndFromPosition(yPos) <= yPos) 
      {
       finishGrids();
       yPos = newPage();
       printColumnHeaders(appraiserOffset, fi);
       top = yPos;
      }
    }

    if(scoreRoomReport)
      {
	// The layout is fixed: [0] is the team digit, [1] the deductions digit, and [2] onward one per
	// appraiser in sorted order. A length mismatch stops printing with an Error.
	CRC32 digits[] = t.calculateCheckDigits(isTC);

	if(digits.length != (numAppraisers+2))
	  throw new Error("digits.length (" + digits.length + 
			  ") != numAppraisers +2 (" + (numAppraisers+2) + ")");

	fi = emphasis;

	g2.setFont(fi.getFont());
	yPos += fi.getAdjust();
	g2.drawLine(left, yPos, right, yPos);
	yPos += fi.getAscent();
        drawText("Check digits", left+2, yPos, titleRight-left-4);

	// digits[1] is the deductions checkdigit
	if(hasDeductions)
	  {
	    String s = Utils.makeCheckDigits(digits[1].getValue());
	    int slen = fi.width(s);
	    
	    drawText(s, dedColumn[0] + scoreWidth - (slen+1), yPos);
	  }


	// digits[0] is the team check digit
	for(int n = 0; n < numAppraisers; n++)
	  {
	    String s = Utils.makeCheckDigits(digits[0].getValue());
	    int slen = fi.width(s);

	    drawText(s, column[1] + scoreWidth - (slen+1), yPos);
	  }

	for(int n = 0; n < numAppraisers; n++)
	  {
	    String s = Utils.makeCheckDigits(digits[n+2].getValue());
	    int slen = fi.width(s);

	    drawText(s, column[n+appraiserOffset] + scoreWidth - (slen+1), yPos);
	  }

        yPos += fi.getAdjust();
        // Breaks the page when less than one row of space remains.
        if(getPageEndFromPosition(yPos) - yPos < fi.getAdjust()) 
	  {
	    finishGrids();
	    yPos = newPage();
	    printColumnHeaders(appraiserOffset, fi);
	    top = yPos;
	  }
      }

    // Skips closing a grid that has no rows since its top, such as right after a page break.
    if(yPos != top)
      finishGrids();

    printingScores = false;

    // Now print the deductions entered, and appraiser reminders, if present
    boolean subHeadOut = false;

    DeductionScore deds[] = t.getDeductions(isTC);
    if(deds.length != 0)
      yPos += 10;

    for(int i = 0; i < deds.length; i++)
    {
      Score s = t.getScore(i, isTC);

      // Deductions are indexed in step with sdesc. An item is listed only if it has a reason, an
      // entered deduction, or is itself a deduction item with a nonzero entered score.
      if(!deds[i].hasReason() && !deds[i].isEntered() &&
	 (!sdesc[i].isDeduction() || !s.isEntered() || s.getValue() == 0.0))
	continue;

      if(!subHeadOut)
      {
        g2.setFont(strong.getFont());
	yPos = wrapText("Reasons for unusual scores:\n", 0, yPos, pageWidth);
        g2.setFont(normal.getFont());
	subHeadOut = true;
      }

      yPos += 10;
      yPos = wrapText(sdesc[i].getName(), 0, yPos, pageWidth);
      if(deds[i].isEntered())
        {
          StringBuffer line = new StringBuffer("*** DEDUCTION: ");
          // Uses the value scaled in the grid when one was computed, otherwise the deduction as
          // entered.
          line.append((scaledDeductions != null && scaledDeductions[i] != null
                       ? scaledDeductions[i] : deds[i]).toString()); 
	  line.append(" ***");
	  yPos = wrapText(line.toString(), 0, yPos, pageWidth);
	}
      if(sdesc[i].isDeduction() && s.isEntered() && s.getValue() != 0.0)
        {
	  StringBuffer line = new StringBuffer("*** DEDUCTION: ");
	  line.append(s.toString());
	  line.append(" ***");
	  yPos = wrapText(line.toString(), 0, yPos, pageWidth);
        }
      if(deds[i].hasReason())
	{
          StringBuffer line = new StringBuffer(deds[i].getReason());
	  line.append("\n");
	  yPos = wrapText(line.toString(), 0, yPos, pageWidth);
	}
    }

    /* Print appraiser reminders, if present and if this is an appraiser report */
    if(appraiserReport)
    {
      subHeadOut = false;
      for(int i = 0; i < sdesc.length; i++)
      {
        Score score = (Score) t.getScore(i, isTC);

        if(score.hasTickler())
        {
  	  if(!subHeadOut)
	  {
	    yPos += 10;
            g2.setFont(strong.getFont());
	    yPos = wrapText("Appraiser's item reminders:", 0, yPos, pageWidth);
            g2.setFont(normal.getFont());
	    subHeadOut = true;
	  }
	  yPos = wrapText(sdesc[i].getName() + ": " + score.getTickler(), 0, yPos, pageWidth);
        }
      }
    }
    // The page count is taken only on the first pass, from the final position.
    if(pageIndex == 0)
      calculatePageCount(yPos);
  }

  private void printColumnHeaders(int appraiserOffset, FontInfo fi)
  {
    // Print the score column headings
    if(hasDeductions)
    {
      drawText("Ded",    dedColumn[0], yPos);
      if(appraiserReport && isTC)
        drawText("USS ded", dedColumn[1], yPos);
    }
    drawText("Max",    column[0], yPos);
    drawText("Score",  column[1],      yPos);
    if(appraiserReport && isTC)
      drawText("USS sco", column[2], yPos);

    for(int i = 0; i < numAppraisers; i++)
    {
      // Appraiser ids are clipped to one score column width.
      drawText(appraisers[i].getId(), column[i + appraiserOffset], yPos, scoreWidth);
    }
 
    yPos += fi.getAdjust(); 
  }

  void finishGrids()
  {
    g2.drawLine(left, top, left, yPos);
    g2.drawLine(left, yPos, right, yPos);
    g2.drawLine(right, top, right, yPos);

    // Draws one line per column entry, the same count computeColumns allocated.
    for(int i = 0; i < (numAppraisers + (appraiserReport && isTC ? 3 : 2)); i++)
      g2.drawLine(column[i], top, column[i], yPos);

    if(hasDeductions)
      {
        g2.drawLine(dedColumn[0], top, dedColumn[0], yPos);
        if(appraiserReport)
          g2.drawLine(dedColumn[1], top, dedColumn[1], yPos);
      }
  }

  public void setupGraphics(Graphics2D g2d)
  {
    teamHead.setGraphics(g2d);
    appraiserHead.setGraphics(g2d);
    normal.setGraphics(g2d);
    strong.setGraphics(g2d);
    emphasis.setGraphics(g2d);
  }

}
