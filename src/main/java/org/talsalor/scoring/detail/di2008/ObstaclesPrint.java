/*
 * Draws a one-page obstacles worksheet for one team: a team box, an event box, a ten-column
 * obstacle header, fifteen trip rows with per-attempt scores and subtotals, and a total box. The
 * constructor stores the detail and team, then calls startPrint. doPrint does all the drawing
 * through the inherited g2 graphics, using the drawLine and drawString helpers. The embedded
 * component's paint method points g2 at its own Graphics before calling doPrint. Both ob and team
 * may be null; only the blank grid is drawn in that case.
 */
package org.talsalor.scoring.detail.di2008;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;

import org.dalvibex.print.SingleReport;
import org.dalvibex.swing.Catcher;
import org.dalvibex.util.FontFactory;
import org.dalvibex.util.FontInfo;
import org.talsalor.Version;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.Team;

/**
 * Print the obstacles worksheet for a team
 */
public class ObstaclesPrint extends SingleReport {

	private Obstacles ob;
	private Team team;
	
	/**
	 * A failure in startPrint is shown in a dialog rather than thrown to the caller.
	 */
	public ObstaclesPrint(Obstacles ob, Team t) {
		this.ob = ob;
		team = t;
		
		try {
			startPrint("Obstacles Worksheet");
		} catch (Exception e) {
			Catcher.getInstance().showDialog(e);
		}
	}
	
	public final void drawLine(int x1, int y1, int x2, int y2) {
		g2.drawLine(x1, y1, x2, y2);
	}
	
	
	/**
	 * CENTER_REVERSE positions text exactly like CENTER, but draws it with foreground and
	 * background colors swapped. doPrint uses it to mark scores that are not counted.
	 */
	enum Justify {
		LEFT,
		RIGHT,
		CENTER,
		CENTER_REVERSE
	}

	
	/**
	 * Draw a string with top left at x, y.
	 */
	public final void drawString(FontInfo fi, int x, int y, String text) {
		drawString(fi, x, y, text, Justify.LEFT, 0, 0);
	}
	
	
	/**
	 * Draw a string justified relative to the anchor point (x,y).
	 */
	public final void drawString(FontInfo fi, int x, int y, String text, Justify j) {
		drawString(fi, x, y, text, j, 0, 0);
	}
	
	
	/**
	 * Draw the string.  The justification is relative to the anchor point (x,y).
	 */
	public final void drawString(FontInfo fi, int x, int y, String text, Justify j, 
			int maxWidth, int maxHeight) {
		// Works on a copy of g2, so the clip and font set below do not carry over to later drawing
		// calls.
		Graphics2D g2d = (Graphics2D)g2.create();
		fi.setGraphics(g2d);
		// maxHeight only affects the clip. When it is zero or less, it defaults to one line of the
		// font.
		if (maxHeight <= 0) {
			maxHeight = fi.getHeight();
		}
		if (maxWidth > 0) {
			// Set clipping
			g2d.setClip(x, y, maxWidth, maxHeight); 
		}
		// Callers pass the top of the text, and adding the ascent turns it into the baseline
		// drawString expects.
		y += fi.getAscent();
		int newX=x;
		int width = fi.width(text);
		// With maxWidth > 0, x is the left edge of a box and text is aligned inside it. Text wider
		// than the box stays at x and is clipped. Otherwise x is the anchor itself. For example,
		// RIGHT at x=209 with text width 40 starts at 169. LEFT never moves x.
		switch (j) {
		case CENTER:
		case CENTER_REVERSE:
			if (maxWidth > 0) {
				if (width < maxWidth) {
					newX = x + (maxWidth-width)/2;
				}
			} else if (maxWidth <= 0) {
				newX = x - width/2;
			}
			break;
		case RIGHT:
			if (maxWidth > 0) {
				if (width < maxWidth) {
					newX = x + maxWidth-width;
				}
			} else {
				newX = x - width;
			}
			break;
		}
		g2d.setFont(fi.getFont());
		if (j == Justify.CENTER_REVERSE) {
			AttributedString as = new AttributedString(text);
			as.addAttribute(TextAttribute.SWAP_COLORS, TextAttribute.SWAP_COLORS_ON);
			g2d.drawString(as.getIterator(), newX, y);
		} else {
			g2d.drawString(text, newX, y);
		}
	}
	
	
	/**
	 * Print the score entry.
	 */
	@Override
	public void doPrint() {
		FontInfo reportHead = new FontInfo(FontFactory.getFont(Font.SANS_SERIF, Font.BOLD, 12));
		FontInfo small 		= new FontInfo(FontFactory.getFont(Font.SANS_SERIF, Font.PLAIN, 8));
		FontInfo smallb 	= new FontInfo(FontFactory.getFont(Font.SANS_SERIF, Font.BOLD, 8));
		FontInfo obtext 	= new FontInfo(FontFactory.getFont(Font.SANS_SERIF, Font.BOLD, 7));
		FontInfo normal 	= new FontInfo(FontFactory.getFont(Font.SANS_SERIF, Font.PLAIN, 10));
		FontInfo strong 	= new FontInfo(FontFactory.getFont(Font.SANS_SERIF, Font.BOLD, 10));
		
		boolean reversed = false;
		
		drawString(reportHead, 0, 0, "Challenge A: Obstacles, Of Course!");
		drawString(reportHead, 520, 0, "Raw Scores for Obstacles", Justify.RIGHT);
		
		drawLine(0, 32, 299, 32);
		drawLine(0, 64, 299, 64);
		drawLine(0, 96, 299, 96);
		
		drawLine(0, 32, 0, 96);
		drawLine(215, 32, 215, 96);
		drawLine(299, 32, 299, 96);
		drawString(small, 5, 32, "Team (Membership) #:");
		drawString(small, 221, 32, "Level:");
		drawString(small, 5, 64, "Team Manager:");
		drawString(small, 5, 80, "Team Name:");
		drawString(small, 221, 64, "Presentation Time:");

		if (team != null) {
			drawString(strong, 209, 45, team.getPassport().toString(), Justify.RIGHT);
			// Right-aligns the name inside the 141-wide box from 68 to 209 and clips anything
			// longer.
			drawString(strong, 68, 66, team.getManagerName(), Justify.RIGHT, 141, 0);
			drawString(strong, 68, 83, team.getSchool(), Justify.RIGHT, 141, 0);
			drawString(strong, 293, 45, team.getProbDiv().getDivision().getName(), Justify.RIGHT);					
			drawString(strong, 293, 77, team.getLongTermTime().display(true), Justify.RIGHT);					
		}
		
		drawLine(335, 32, 527, 32);
		drawLine(335, 96, 527, 96);
		drawLine(335, 32, 335, 96);
		drawLine(527, 32, 527, 96);
		// The printed date is the day of printing, not a stored event date.
		String dateString = new SimpleDateFormat("MMM d, yyyy").format(new Date()); 
		drawString(normal, 336, 33, "Destination Imagination", Justify.CENTER, 190, 0);
		drawString(normal, 336, 46, Master.getTitle(), Justify.CENTER, 190, 0);
		drawString(normal, 336, 62, dateString, Justify.CENTER, 190, 0);
		drawString(normal, 336, 83, Master.getLocation(), Justify.CENTER, 190, 0);

		drawLine(0, 109, 462, 109);
		drawLine(0, 122, 462, 122);
		drawLine(0, 141, 462, 141);
		drawLine(0, 154, 462, 154);
		for (int i=0; i < 12; ++i) {
			// 42 across and 45 high
			int x = i*42;
			drawLine(x, 109, x, 154);
		}
		
		drawString(small, 1, 111, "Obstacle", Justify.RIGHT, 37, 0);
		drawString(small, 1, 127, "Type", Justify.RIGHT, 37, 0);
		drawString(small, 1, 143, "Level", Justify.RIGHT, 37, 0);
		
		for (int i=0; i < 10; ++i) {
			// x is the center of obstacle column i+1; for i=0 that is 63. t is one pixel inside
			// the column's left edge, giving a 40-wide box.
			int x = 21 + (i+1)*42;
			int t = 1 + (i+1)*42;
			drawString(small, x, 111, String.valueOf(i+1), Justify.CENTER);
			if (ob != null) {
				Obstacle obstacle = ob.getObstacle(i);
				// Unused obstacle slots keep only their column number.
				if (obstacle == Obstacle.NONE) {
					continue;
				}
				drawString(obtext, t, 128, obstacle.getShortName(), Justify.CENTER, 40, 0);
				drawString(strong, x, 141, obstacle.getDifficulty().getAbbreviation(), Justify.CENTER);
			}
		}
		drawString(strong, 503, 141, "Subtotal", Justify.CENTER);


		for (int i=0; i < 16; ++i) {
			int y = 167+(i*32);
			drawLine(0, y, 462, y);
			drawLine(479, y, 527, y);
			if (i < 15) {
				drawString(smallb, 41, y+4, "Trip "+(i+1)+": ", Justify.RIGHT);
				drawString(small, 41, y+19, "O   A   S ", Justify.RIGHT);
				if (ob != null) {
					Lap lap = ob.getLap(i);
					if (!lap.isEmpty()) {
						for (int j=0; j < 10; ++j) {
							// Score and attempt text sit 2 pixels right of the column center used
							// in the header.
							int x = 23 + (j+1)*42;
							Attempt attempt = lap.getAttempt(j);
							
							Justify sJust = Justify.CENTER;
							// Any struck-out score is drawn reversed and turns on the footnote
							// below.
							if (lap.getAttemptScoreStrikeout(j)) {
								sJust = Justify.CENTER_REVERSE;
								reversed = true;
							}
							String score = lap.getAttemptScorePrint(j);
							// An empty score becomes a space with plain centering, so no reversed
							// mark is drawn for it.
							if (score.length() == 0) {
								score = " ";
								sJust = Justify.CENTER;
							}
						    drawString(strong, x, y+2, score, sJust);
						    drawString(normal, x, y+19, attempt.getAbbreviation(), Justify.CENTER);
						}
						// The subtotal column shows INC for an incomplete trip, otherwise the
						// trip's score.
						if (lap.isIncomplete()) {
						    drawString(strong, 521, y+12, "INC", Justify.RIGHT);
						} else {
							drawString(strong, 521, y+12, String.valueOf(lap.getLapScore()), Justify.RIGHT);
						}
					}
				}
			}
		}

		for (int i=0; i < 12; ++i) {
			int x = i*42;
			drawLine(x, 167, x, 647);
		}
		drawLine(479, 167, 479, 647);
		drawLine(527, 167, 527, 647);
		drawString(reportHead, 462, 668, "Total", Justify.RIGHT);
		drawString(small, 0, 685, "Destination Imagination Scoring Program "+Version.getVersion());
		if (reversed) {
			drawString(small, 0, 668, "Reversed scores indicate scores that are not counted.");
		}
		drawLine(479, 662, 527, 662);
		drawLine(479, 694, 527, 694);
		drawLine(479, 662, 479, 694);
		drawLine(527, 662, 527, 694);
		if (ob != null) {
		    // getScoreText gives INC if any entered trip is incomplete, otherwise the summed trip
		    // scores.
		    drawString(strong, 521, 668, String.valueOf(ob.getScoreText()), Justify.RIGHT);
		}

		// The worksheet always fits on a single page.
		pageCount = 1;
	}
	
	
	private JComponent comp = new JComponent() {
		@Override
		public Dimension getPreferredSize() {
			return new Dimension(pageWidth, pageHeight);
		}
		
		@Override
		public void paint(Graphics g) {
			// Redirects the shared g2 to this component's Graphics so that doPrint draws onto it.
			g2 = (Graphics2D)g;
			doPrint();
		}
	};
}
