/*
 * Keeps a page layout as one letter-size paper whose printable area is inset by a uniform margin,
 * given in inches and stored in points (72 per inch). A shared instance is built when the class
 * loads, and every size or orientation change reapplies the stored margin. The layout can be saved
 * as text with toString and read back with parse, or replaced by the paper the user picks in the
 * platform page dialog. Orientation is always forced to portrait.
 */
package org.dalvibex.print;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import org.dalvibex.util.ValueParser;

public class StdPageFormat extends PageFormat {
	public static final DoublePair LETTER_PAGE = new DoublePair(8.5d, 11d);
	public static final String DEFAULT = "DEFAULT";
	public static final Double DEFAULT_MARGIN = 0.5;
	
	/**
	 * Negative sentinel stored by setMargins; while it is set, setMargins and setOrientation leave
	 * the paper's printable area unchanged.
	 */
	public static final Double NO_MARGIN_OVERRIDE = -1.0;
	/**
	 * Field initializers run before the constructor body, so setNewSize already sees currentMargin
	 * as 0.5 when it applies the margin.
	 */
	protected static StdPageFormat instance = new StdPageFormat(LETTER_PAGE);
	public Double currentMargin = DEFAULT_MARGIN;
	
	// All we allow is a "target" size - either as
	// a custom, size, or a "standard" letter, etc. 
	
	private StdPageFormat(DoublePair size) {
		setNewSize(size.d1,size.d2);
	}
	
	private final double UNITS = 72.0;
	public static final String CLASS_ID = "StdPageFormat:";
	
	
	/**
	 * 
	 * @param margin
	 * 	Requested margin in inches - converted to points when applied;
	 * 	a negative value only records that no margin override is set
	 */
	public void setMargins(double margin) {
		if (margin<0) {
			this.currentMargin = NO_MARGIN_OVERRIDE;
			return;
		}
		this.currentMargin = margin;
		// Inches to points: a 0.5 margin on 612x792 letter paper gives an area of 36,36,540,720.
		margin *= UNITS;
		Paper p = this.getPaper();
		p.setImageableArea(margin,margin,p.getWidth()-2*margin,p.getHeight()-2*margin);
		this.setPaper(p);
	}
	
	private void setNewSize(double width, double height) {
		Paper p = new Paper();
		width = width * UNITS;
		height = height * UNITS;
		p.setSize(width,height);
		this.setPaper(p);
		// The paper must be set before the margin, because setMargins reads the current paper's
		// width and height.
		this.setMargins(currentMargin);
		this.setOrientation(PageFormat.PORTRAIT);
	}
	
	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		// With the sentinel margin, this call returns without touching the paper.
		this.setMargins(currentMargin); // base margin
	}
	
	public void clone(PageFormat pf) {
		this.setPaper(pf.getPaper());
		// Calls the base setOrientation so the margin is not reapplied and the copied printable
		// area stays as it is.
		super.setOrientation(pf.getOrientation());
	}
	
	
	public static StdPageFormat getInstance() {
		return instance;
	}
	
	private static final String SEP = " / ";

	@Override
    public String toString() {
		Paper p = this.getPaper();
		// Produces e.g. "StdPageFormat:612.0,792.0 / 36.0,36.0,540.0,720.0", which parse reads
		// back.
		return CLASS_ID + 
		   this.getWidth()  + "," + this.getHeight() + SEP + 
		   p.getImageableX() + "," + p.getImageableY() + "," +
		   p.getImageableWidth() + "," + p.getImageableHeight();
		
	}
	
	public static boolean isDefault(String s) {
		return s.equalsIgnoreCase(DEFAULT);
	}
	
	public void setDefaultValues() {
		this.resetDefault();
		this.setMargins(DEFAULT_MARGIN);
	}
	
	public void parse(String s) throws IllegalArgumentException {
		if (isDefault(s)) {
			setDefaultValues();
			return;
		}
		if (!s.startsWith(CLASS_ID))
			throw new IllegalArgumentException(CLASS_ID + s);
		try {
			String[] oparts = s.substring(CLASS_ID.length()).split(SEP);
			if (oparts.length != 2) throw new IllegalArgumentException(s);
			DoublePair size = DoublePair.parse(oparts[0]);
			String[] parts  = oparts[1].split(",");
			if (parts.length != 4)
				throw new IllegalArgumentException("Four doubles required");
			Paper p = new Paper();
			p.setSize(size.d1,size.d2);
			p.setImageableArea(ValueParser.parseDouble(parts[0]),
			ValueParser.parseDouble(parts[1]),
			ValueParser.parseDouble(parts[2]),
			ValueParser.parseDouble(parts[3]));
			// Orientation goes first: its margin reapplication acts on the old paper, and the
			// parsed paper that replaces it keeps its exact printable area.
			this.setOrientation(PageFormat.PORTRAIT);
			this.setPaper(p);
		} catch (Exception e) {
			// Every failure, including the checks above and parse errors, is rethrown as
			// IllegalArgumentException carrying the input text.
			throw new IllegalArgumentException(s + ":" + e);
		}	
	}
	
	private double getMarginLeft() {
		return this.getImageableX();
	}
	
	private double getMarginTop() {
		return this.getImageableY();
	}
	
	private double getMarginRight()  {
		// Right margin = width - (x + width of area), e.g. 612 - (36 + 540) = 36 points.
		return this.getWidth() - (this.getImageableX() + this.getImageableWidth());
	}
	
	private double getMarginBottom()  {
		return this.getHeight() - (this.getImageableY() + this.getImageableHeight());
	}
	
	public String toDebugString() {
		return "DEBUG: " + 
		"size=" + this.getWidth() + "," + this.getHeight() + " " + 
		"tm=" + this.getMarginTop()/UNITS + " " +
		"lm=" + this.getMarginLeft()/UNITS + " " +	
		"bm=" + this.getMarginBottom()/UNITS + " " +
		"rm=" + this.getMarginRight()/UNITS;		
	}
	

	public void showPageSetupDialog(PrinterJob pjob) {
		if (pjob==null) {
			pjob = PrinterJob.getPrinterJob();
			pjob.validatePage(this);
		}
		// If the dialog is cancelled, pageDialog returns this same object; otherwise it returns a
		// new format.
		PageFormat fmt = pjob.pageDialog( this);
		fmt.setOrientation(PageFormat.PORTRAIT);
		// Only the paper (size and printable area) is copied from the dialog result, and
		// currentMargin is not updated.
		this.setPaper(fmt.getPaper());
	}
	
	public void resetDefault() {
		Paper p = new Paper();
		p.setSize(8.5*72.0, 11.0*72);
		this.setPaper(p);
	}
	
	
	public static void main(String[] args) {
		StdPageFormat fmt = StdPageFormat.getInstance();
		System.out.println("Before:   " + fmt.toDebugString());
		fmt.showPageSetupDialog(PrinterJob.getPrinterJob());
		System.out.println("After:    " + fmt.toDebugString());
		String save = fmt.toString();
	
		fmt.resetDefault();
		fmt.setOrientation(PageFormat.PORTRAIT);
		System.out.println("Reset:    " + fmt.toDebugString());
		
		fmt.parse(save);
		System.out.println("Restored: " + fmt.toDebugString());
		System.exit(0);
	}
}
