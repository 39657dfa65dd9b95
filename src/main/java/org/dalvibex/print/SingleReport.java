/*
 * Base for a report that draws itself onto one tall virtual strip in which page n covers y values
 * from n*pageHeight to (n+1)*pageHeight. For each requested page, print translates the graphics so
 * that page's slice lies in the imageable area, draws the registered page structures, then runs
 * the subclass's whole doPrint. The text helpers track currPage and use getPageEnd and newPage to
 * push text that won't fit past the footer space onto the next page's start. doPrint must leave
 * pageCount positive, usually by calling calculatePageCount.
 */
package org.dalvibex.print;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;

import org.dalvibex.swing.Utils;
import org.dalvibex.util.FontInfo;

public abstract class SingleReport implements Printable {
    class PageInfo {
        public int headerSize;
        public int footerSize;

        public PageInfo(int headerSize, int footerSize) {
            this.headerSize = headerSize;
            this.footerSize = footerSize;
        }
    }
    
    // cache page headers and footers and page info

    private PageInfo firstPage = new PageInfo(0, 0);  // header, footer sizes
    /**
     * Reserved header and footer heights for the first page, the last page and every other page,
     * rebuilt by computePageInfo.
     */
    private PageInfo lastPage = new PageInfo(0, 0);
    private PageInfo otherPage = new PageInfo(0, 0);
    private ArrayList structures = new ArrayList();

    private PageFormat pageFormat = null;
    private double margin = 0;
    protected Graphics2D g2;

    protected int pageHeight = 0;
    protected int pageWidth = 0;
    protected int currPage = 0;

    /**
     * The page being printed in this call, set by setPage; currPage is the page the text flow has
     * reached during doPrint.
     */
    protected int pageIndex = 0;
    protected int pageCount = 0;

    /**
     * Page 0 always takes firstPage, even in a one-page report. While pageCount is still 0, no
     * index matches pageCount-1, so every later page uses otherPage.
     */
    private final PageInfo getPageInfo(int pageIndex) {
        if (pageIndex == 0) {
            return firstPage;
        } else if (pageIndex == (pageCount - 1)) {
            return lastPage;
        }

        return otherPage;
    }

    /**
     * Virtual y where content starts: with pageHeight 700 and a 50-high header, page 2 starts at
     * 1400+50=1450.
     */
    public int getPageStart(int pageIndex) {
        return (pageIndex * pageHeight) + getPageInfo(pageIndex).headerSize;
    }

    /**
     * Virtual y where the footer begins: with pageHeight 700 and a 30-high footer, page 2 ends at
     * 2100-30=2070.
     */
    public int getPageEnd(int pageIndex) {
        return ((pageIndex + 1) * pageHeight) - getPageInfo(pageIndex).footerSize;
    }

    public int getPageEndFromPosition(int pos) {
        // Integer division finds the page holding pos; with pageHeight 700, pos 1500 lies on page
        // 2.
        return getPageEnd(pos / pageHeight);
    }


    private void initSingleReport(Graphics2D g2, PageFormat fmt) {
        this.g2 = g2;
        pageFormat = fmt;
        pageWidth = (int)pageFormat.getImageableWidth() - 1;
        pageHeight = (int)pageFormat.getImageableHeight();
    }

    private void setPageFormat(PageFormat fmt) {
        if (fmt != pageFormat) {
            pageFormat = fmt;
        }

        pageWidth = (int)pageFormat.getImageableWidth() - 1;
        pageHeight = (int)pageFormat.getImageableHeight();

        // Moves the origin to the imageable area's corner so that (0,0) is its top-left.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
    }

    private void setPage(int pageIndex) {
        int pStart = pageIndex * pageHeight;
        int pEnd = pStart + pageHeight - 1;

        // Shifting up by pStart places virtual y = pageIndex*pageHeight at the top of the
        // imageable area, so whole-report drawing shows only this page's slice there.
        g2.translate(0, -pStart);

        this.pageIndex = pageIndex;
    }

    public int getOrientation() {
        return PageFormat.PORTRAIT;
    }

    /**
     * startPrint reads this to set the page orientation; subclasses may override either method.
     */
    public int computeOrientation() {
        return getOrientation();
    }

    public void setupGraphics(Graphics2D g2d) {
    }

    public void atEndOfPage() {

    }

    /**
     * Runs the atEndOfPage hook, advances currPage and returns where content starts on the new
     * page, so callers continue drawing from that y.
     */
    public int newPage() {
        atEndOfPage();
        return getPageStart(++currPage);
    }

    // width of a string this font would
    // display with padding and bounding box, 
    // if it has one.
    public int getTextWidth(String text, FontInfo fi, TextStyle style) {
        int overallWidth;

        overallWidth = fi.width(text);

        if (style != null) {
            Insets padding = (Insets)style.getAttribute("padding");

            overallWidth += padding.left + padding.right;

            if (style.getAttribute("boundingBoxStroke") != null) {
                BasicStroke stroke = (BasicStroke)style.getAttribute("boundingBoxStroke");
                
                overallWidth += stroke.getLineWidth() * 2;
            }
        }

        return overallWidth;
    }

    public int getTextWidth(String text, FontInfo fi) {
        return getTextWidth(text, fi, null);
    }

    /**
     * Same sum as getTextWidth, but vertical: font height, top and bottom padding, and twice the
     * bounding box stroke width.
     */
    public int getTextHeight(String text, FontInfo fi, TextStyle style) {
        int overallHeight;

        overallHeight = fi.getHeight();

        if (style != null) {
            Insets padding = (Insets)style.getAttribute("padding");

            overallHeight += padding.top + padding.bottom;

            if (style.getAttribute("boundingBoxStroke") != null) {
                BasicStroke stroke = (BasicStroke)style.getAttribute("boundingBoxStroke");
                
                overallHeight += stroke.getLineWidth() * 2;
            }
        }

        return overallHeight;
    }

    public int getTextHeight(String text, FontInfo fi) {
        return getTextHeight(text, fi, null);
    }

    public void drawText(String text, int x, int y, int width) {

        FontMetrics fm = g2.getFontMetrics(g2.getFont());
        String s = clipString(text, fm, width);


        g2.drawString(s, x, y);
    }

    /**
     * Removes characters from the end until the string fits within width; if nothing fits, the
     * result is empty.
     */
    private String clipString(String s, FontMetrics fm, int width) {
        StringBuffer buf = new StringBuffer(s);
        int len = s.length();
        
        while ((len > 0) && (fm.stringWidth(buf.toString()) > width)) {
            len--;
            buf.deleteCharAt(len);
        }

        return buf.toString();

    }

    public void drawText(String text, int x, int y, TextStyle style) {
        drawText(text, x, y, -1, style);
    }

    /**
     * A negative width turns clipping off. The box is drawn around the string bounds, whose y is
     * relative to the baseline, widened by padding on every side. The caller's stroke is restored
     * before the text itself is drawn.
     */
    public void drawText(String fullText, int x, int y, int width, TextStyle style) {
        FontMetrics fm = g2.getFontMetrics(g2.getFont());
        Insets padding = (Insets)style.getAttribute("padding");
        Rectangle2D bbox;
        String text;

        if (width < 0) {
            text = fullText;
        } else {
            text = clipString(fullText, fm, width);
        }

        if (style.getAttribute("boundingBoxStroke") != null) {
            bbox = fm.getStringBounds(text, g2);

            Stroke prevStroke = g2.getStroke();

            g2.setStroke((Stroke)style.getAttribute("boundingBoxStroke"));

            g2.drawRect(x - padding.left,
                        (int)Math.floor(y + bbox.getY() - padding.top),
                        (int)Math.ceil(bbox.getWidth()) + padding.left + padding.right,
                        (int)Math.ceil(bbox.getHeight()) + padding.top + padding.bottom);
            g2.setStroke(prevStroke);
        }

        drawText(text, x, y);
    }

    public void drawText(String text, int x, int y) {
        g2.drawString(text, x, y);
    }

    /**
     * Each "\n"-separated part is wrapped in turn, with y passed from one to the next. An empty
     * part between newlines advances one line; trailing newlines add nothing, because split drops
     * trailing empty strings.
     */
    public int wrapText(String text, int x, int y, float width) {
        String t[] = text.split("\n");
        for (int i = 0; i < t.length; i++) {
            y = wrapTextNoLF(t[i], x, y, width);
        }

        return y;
    }

    /**
     * Returns the y where the next text should start, which may lie on a later page because
     * newPage changes currPage.
     */
    public int wrapTextNoLF(String text, int x, int y, float width) {
        // An empty line only advances by one line height. If that passes the footer, the flow
        // moves to the start of the next page instead.
        if (text.length() == 0) {
            FontMetrics fm = g2.getFontMetrics();
            int newPos = y + fm.getAscent() + fm.getDescent() + fm.getLeading();

            if (newPos > getPageEnd(currPage)) {
                return newPage();
            }
            return newPos;

        }

        Point2D.Float pen = new Point2D.Float(x, y);
        AttributedString mText = new AttributedString(text);
        AttributedCharacterIterator charIterator = mText.getIterator();
        mText.addAttribute(TextAttribute.FONT, g2.getFont(), 0, text.length());
        LineBreakMeasurer measurer =
            new LineBreakMeasurer(charIterator, g2.getFontRenderContext());

        while (measurer.getPosition() < charIterator.getEndIndex()) {
            TextLayout layout = measurer.nextLayout(width);
            // Checked before drawing, so a line whose top would fall past the footer boundary is
            // drawn on the next page.
            if ((pen.y + layout.getAscent()) > getPageEnd(currPage)) {
                // top of char won't fit, go to next page
                pen.y = newPage();
            }

            pen.y += layout.getAscent();

            // Right-to-left lines are shifted so that their right edge meets the wrapping width.
            float dx = layout.isLeftToRight() ?
                0.0F : (width - layout.getAdvance());

            layout.draw(g2, pen.x + dx, pen.y);

            // When the descent would cross the footer, the pen moves to the next page's start and
            // the descent and leading are added from there.
            if ((pen.y + layout.getDescent() + layout.getLeading()) > getPageEnd(currPage)) {
                // bottom of char won't fit, go to next page
                pen.y = newPage();
            }

            pen.y += (layout.getDescent() + layout.getLeading());
        }

        // pen is now at the place to continue text
        return (int)pen.y;

    }

    private final void reportPrinterException(PrinterException pe) {
        Utils.sendToErrorLog("Printer Exception: " + pe);
        Utils.showWarningMessage(null, "Printer Error", "An unexpected error occurred when attempting to print.\n\nPlease make sure you can print a test page.\n\nAfter the printer issue is fixed, please print\nyour report again.");
    }

    /**
     * Works like MultipleReport.startPrint, but it always shows the dialog, takes its orientation
     * from computeOrientation, and routes PrinterException to the error log and a warning.
     */
    public boolean startPrint(String jobName) {
        PrinterJob pj = PrinterJob.getPrinterJob();
        StdPageFormat pf = StdPageFormat.getInstance();

        PrintService serv = PrintServiceLookup.lookupDefaultPrintService();

        if (serv == null) {
            Utils.showInfoMessage("No default printer is defined in the OS.  Please define a default printer and try again");
            return false;
        }

        pj.setJobName(jobName);
        pf.setOrientation(computeOrientation());

        pj.setPrintable(null, pf);

        if (!pj.printDialog()) {
            Utils.showInfoMessage(jobName + " was cancelled");
            return false;
        }

        pj.setPrintable(this, pf);

        PrintService pjServ = pj.getPrintService();
        PrinterIsAcceptingJobs pas = (PrinterIsAcceptingJobs)pjServ.getAttribute(PrinterIsAcceptingJobs.class);
         
        // 0 means the printer is not accepting jobs
        if (pas.getValue() == 0) {
            Utils.showInfoMessage("Default Printer not accepting jobs");
            return false;
        }

        try {
            pj.print();

            return true;
        } catch (PrinterException pe) {
            reportPrinterException(pe);
            return false;
        }
    }

    /**
     * Takes the largest height per location. Example: a 40 header on all pages and a 60 header
     * that skips the first page give first 40, other 60, last 60. Every structure counts for
     * otherPage whatever its flags, and locations other than top and bottom reserve no space.
     */
    private void computePageInfo() {
        firstPage = new PageInfo(0, 0);
        lastPage = new PageInfo(0, 0);
        otherPage = new PageInfo(0, 0);


        Iterator it = structures.iterator();
        while (it.hasNext()) {
            PageStructure structure = (PageStructure)it.next();
            switch(structure.getPageLocation()) {
            case PageStructure.LOCATION_TOP:
                otherPage.headerSize = Math.max(otherPage.headerSize, structure.getHeight());
                if (structure.printsOnFirstPage()) {
                    firstPage.headerSize = Math.max(firstPage.headerSize, structure.getHeight());
                }
                if (structure.printsOnLastPage()) {
                    lastPage.headerSize = Math.max(lastPage.headerSize, structure.getHeight());
                }
                break;

            case PageStructure.LOCATION_BOTTOM:
                otherPage.footerSize = Math.max(otherPage.footerSize, structure.getHeight());
                if (structure.printsOnFirstPage()) {
                    firstPage.footerSize = Math.max(firstPage.footerSize, structure.getHeight());
                }
                if (structure.printsOnLastPage()) {
                    lastPage.footerSize = Math.max(lastPage.footerSize, structure.getHeight());
                }
                break;

            default:
                // do nothing
            }
        }
    }

    public int print(Graphics g, PageFormat fmt, int pageIndex) throws PrinterException {
        // Works on a copy of the printer's graphics, so the hints, translations and strokes set
        // here stay off the caller's object.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        initSingleReport(g2, fmt);
        // The hook runs before the imageable-area and page translations are applied.
        setupGraphics(g2);
        setPageFormat(fmt);
        setPage(pageIndex);

        // NO_SUCH_PAGE is returned only after some earlier call has set pageCount; before that,
        // every index is drawn.
        if ((pageCount > 0) && (pageIndex >= pageCount)) {
            return Printable.NO_SUCH_PAGE;
        }

        // Page 0 rebuilds the reserved sizes, so structures added since the last job are taken
        // into account.
        if (pageIndex == 0) {
            computePageInfo();
        }

        Iterator it = structures.iterator();
        while (it.hasNext()) {
            PageStructure structure = (PageStructure)it.next();

            // While pageCount is still 0, the last-page test cannot match, so last-page exclusions
            // take effect only after doPrint has set the count.
            if (
                ((pageIndex == 0) && !structure.printsOnFirstPage()) ||
                ((pageIndex == pageCount - 1) && !structure.printsOnLastPage()) ||
                !structure.printsOnPage(pageIndex + 1)
                ) {
                continue; // don't print on this page
            }

            int pageLocation = structure.getPageLocation();
            int pageOffset;

            if (pageLocation == PageStructure.LOCATION_TOP) {
                // A header receives the page's top edge, a footer receives getPageEnd (where the
                // footer space begins), and any other location is added to the page top as an
                // offset.
                pageOffset = pageHeight * pageIndex;
            } else if (pageLocation == PageStructure.LOCATION_BOTTOM) {
                pageOffset = getPageEnd(pageIndex);
            } else {
                pageOffset = (pageHeight * pageIndex) + pageLocation;
            }
            structure.print(g2, pageOffset, pageIndex + 1, pageCount);
        }
        
        // The text flow restarts at page 0 on every call, because doPrint draws the whole report
        // each time.
        currPage = 0;

        doPrint();

        if (pageCount <= 0) {
            throw new PrinterException(getClass().getName() +
                                       ": pageCount not set, or set incorrectly after call to doPrint()");
        }

        return Printable.PAGE_EXISTS;
    }

    protected void addPageStructure(PageStructure structure) {
        structures.add(structure);
    }
    
    /**
     * Ceiling division over pageHeight: with 700, yPos 1401 gives 2100/700=3 pages and yPos 1400
     * gives 2099/700=2. A yPos of 0 gives 0, which print rejects.
     */
    protected void calculatePageCount(int yPos) {
        pageCount = (yPos + pageHeight - 1) / pageHeight;
    }

    public int getPageCount() {
        // -1 marks an unknown count; MultipleReport treats any value up to 0 as an error.
        if (pageCount <= 0) {
            return -1;
        }

        return pageCount;
    }

    /**
     * Draws the whole report in virtual strip coordinates and must set pageCount before it
     * returns.
     */
    public abstract void doPrint();

}
