/*
 * Lays a string out as lines that fit a fixed pixel width, using the font metrics of the Graphics
 * it was built with, and draws them page by page through a Pageable. setString resets the scan;
 * each nextChunk call then moves start and chunkEnd along the char array and clears more once the
 * rest fits. print drives that loop: it draws each chunk and asks the Pageable for a new page when
 * less than one line height remains.
 */
package org.dalvibex.swing;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class WrappedString
{
    private Pageable p = null;
    private Graphics pg = null;
    private Font f = null;
    private FontMetrics fm = null;
    private char[] strChars = null;
    private int start = 0;
    private int end = 0;
    private int chunkEnd = 0;
    private boolean more = false;
    private int left = 0;
    private int right = 0;
    private int width = 0;
    private int ascent = 0;
    private int height = 0;
    private int leading = 0;
    /**
     * True after setString or a forced mid-word break, meaning the next chunk starts exactly at
     * chunkEnd instead of skipping one separator.
     */
    private boolean breakingInToken = true;

    private static final char NEW_LINE = '\n';
    private static final char SPACE = ' ';
    private static final char TAB = '\t';

    private static final boolean DEBUG = false;

    private static final void debug(String msg) {
    	if (DEBUG) System.out.println("WrappedString: " + msg);
    }
    
    public WrappedString(Pageable p,Graphics g,int left,int right)
    {
    	this.p = p;
    	pg=g;
    	f = pg.getFont();
    	if (f == null) 
    		throw new Error("WrappedString must be constructed from a graphics with a font set.");

    	fm = pg.getFontMetrics(f);
    	this.left = left;
    	this.right = right;
    	width = right - left;
    	
    	ascent = fm.getAscent();
    	height = fm.getHeight();
    	leading = fm.getLeading();
    }
    
    public void setString(String s)
    {
    	strChars = s.toCharArray();
    	breakingInToken = true;
    	start = 0;
    	end = strChars.length;
    	chunkEnd = 0;    	
    	more = (strChars.length>0);
    }
    
    public void reinit()
    {
    	chunkEnd = 0;
    	start = 0;
    }
    
    public int print(String s,int top,int bottom)
    {
    	pg.setFont(f);    

    	setString(s);
    	debug("Printing >" + s + "<\n Top=" + top + " bottom=" + bottom);
    	
    	while(more) {    	    
    		nextChunk();
    		pg.drawChars(strChars,start,chunkEnd-start,left,top+ascent);    
    		top=top+height+leading;    	   	
    		debug("New top=" + top);
    		// Starts a new page once the room left is less than one line height; the font is set
    		// again on the new Graphics, and top moves to the page's top.
    		if ((bottom-top)<height) {    
    			pg = p.newPage();
    			pg.setFont(f);
    			top = p.getTop();
    		}
    	}
    	// Returns the y position below the last drawn line, on whichever page is current.
    	return top;		
    }

    public void nextChunk() 
    {   
    	int curWidth = 0;
    	more = true;

    	debug("Width=" + width);   
        
    	// after a normal break the separator character is skipped
    	if (!breakingInToken) {    	    		
    		start=chunkEnd+1;
    	}
    	else {    	    		
    		start=chunkEnd;
    		breakingInToken = false;
    	}
    	
    	// Keeps the last space or tab whose preceding text is narrower than width. For example,
    	// with width 50, 10-pixel chars and "ab cd ef": the space at 2 (20 px) is kept and the one
    	// at 5 (50 px) stops the scan, giving "ab"; the next call starts at 3, and "cd ef" fits.
    	for (int i=start; i<end; i++) {    		
    		switch(strChars[i]) {    		
    		case NEW_LINE:
    			curWidth = fm.charsWidth(strChars,start,i-start);		
    			if (curWidth > width) {    		    			
    				if (chunkEnd <= start) breakWithinToken();    			
    				return;    				
    			}    			
    			chunkEnd=i;    			
    			debug("New line at " + i);    			
    			return;
    		case TAB:
    		case SPACE: 
    			debug("Space or tab at " + i);
    			curWidth = fm.charsWidth(strChars,start,i-start);		    		
    			if (curWidth < width)
    				chunkEnd=i;
    			else {
    				debug("CurWidth=" + curWidth);
    				if (chunkEnd <= start) breakWithinToken();    			
    				return;
    			}
    			break;
    		}
    	}
    	  	
    	if (fm.charsWidth(strChars,start,end-start) > width) {    		  		
    		if (chunkEnd <= start) breakWithinToken(); 
    	}
    	else {
    		more = false;
    		chunkEnd=end;
    	}
    }

   
    private void breakWithinToken() {
    	int curWidth = 0;

		// Finds the first prefix wider than width and ends the chunk one char before it; with
		// width 50 and 10-pixel chars, "abcdefgh" yields "abcde".
		for (int i=start+1; i<=end; i++) {
			curWidth = fm.charsWidth(strChars,start,i-start);
			if (curWidth > width) { 				
				chunkEnd = i-1;
				breakingInToken = true;
				return;
			}
		}
	}
       
   	public String nextChunkString() {    	    	
   		nextChunk();   		
   		return new String(strChars,start,chunkEnd-start);    			
   	}
}
