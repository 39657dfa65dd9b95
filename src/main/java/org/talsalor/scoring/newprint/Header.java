/*
 * Draws a page number in the upper right, then one or more title lines centered between left and
 * right, and returns the height the title lines take up.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import org.dalvibex.util.FontFactory;

public class Header{
    
    int print(String[] title,int page,Graphics pg,int top,int left,int right,int size){
	Font titleFont = FontFactory.getFont("SansSerif",Font.BOLD,size);
	Font pageNumFont = FontFactory.getFont("SansSerif", Font.PLAIN,12);
	FontMetrics fm = pg.getFontMetrics(titleFont);

	int fontAscent = fm.getMaxAscent();
	int fontDescent=fm.getMaxDescent();
	// The line step includes the font's leading, so each title line sits one full line below the
	// one before.
	int fontHeight = fontDescent + fm.getLeading()+fontAscent;
	int currHeight = top + fontAscent;
	// draw page number in upper right corner
	pg.setFont(pageNumFont);
	FontMetrics pfm = pg.getFontMetrics(pageNumFont);
	// draw page number
	String pageStr = "Page "+page;
	pg.drawString(pageStr,(right - pfm.stringWidth(pageStr)),currHeight);
	pg.setFont(titleFont);
	// the heading
	int cnt = title.length;
	int span = right - left;
	for(int i=0;i < cnt;i++){
	    int width = fm.stringWidth(title[i]);
	    // For example, a span of 500 with a title 200 wide starts at left + 150.
	    int start = left + (span - width)/2;
	    pg.drawString(title[i],start,currHeight+i*fontHeight);
	}
	// The returned height counts only the title lines, not the page number.
	return fontHeight*cnt;
    }
}
