/*
 * Prints several SingleReport objects as one print job with consecutive page numbers. addReport
 * queues each report with a provisional page count of one, and startPrint hands this object to a
 * PrinterJob, which then calls print for each page. print maps the job-wide page index to a report
 * and its local page through findReport, delegates the drawing, then stores that report's real
 * page count so later indexes map correctly. The report list and these counts are the state shared
 * between calls.
 */
package org.dalvibex.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Iterator;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;

import org.dalvibex.swing.Utils;

public class MultipleReport implements Printable {
    /**
     * ReportInfo entries in print order; the sum of their pageCount values defines the job's page
     * numbering.
     */
    private Vector reportList;
    /**
     * Applied to the shared StdPageFormat in startPrint; PORTRAIT unless setOrientation changes
     * it.
     */
    private int orientation;

    public MultipleReport() {
        orientation = PageFormat.PORTRAIT;
        reportList = new Vector();
    }

    /**
     * pageIndex is written by findReport: it is the page within this report that the latest lookup
     * resolved to.
     */
    protected class ReportInfo {
        public SingleReport report;
        public PageFormat format;
        public int pageCount;
        public int pageIndex;

        public ReportInfo(SingleReport report, PageFormat format, int pageCount) {
            this.report = report;
            this.format = format;
            this.pageCount = pageCount;
            this.pageIndex = 0;
        }

        public ReportInfo(SingleReport report, int pageCount) {
            this(report, null, pageCount);
        }

        public ReportInfo(SingleReport report) {
            this(report, null, 0);
        }
    }


    public boolean startPrint(String jobName) {
        return startPrint(jobName, true);
    }

    public boolean startPrint(String jobName, boolean showDialog) {

        PrinterJob pj = PrinterJob.getPrinterJob();
        StdPageFormat pf = StdPageFormat.getInstance();

        // Only the existence of a default service is checked here; the printer chosen in the
        // dialog is checked for accepting jobs further down.
        PrintService serv = PrintServiceLookup.lookupDefaultPrintService();

        if (serv == null) {
            Utils.showInfoMessage("No default printer is defined in the OS.  Please define a default printer and try again");
            return false;
        }

        pj.setJobName(jobName);
        pf.setOrientation(orientation);

        // The dialog runs with no Printable attached; this object becomes the job's Printable only
        // after the user confirms.
        pj.setPrintable(null, pf);

        if (showDialog) {
            if (!pj.printDialog()) {
                Utils.showInfoMessage(jobName + " was cancelled");
                return false;
            }
        }

        pj.setPrintable(this, pf);

        PrintService pjServ = pj.getPrintService();
        PrinterIsAcceptingJobs pas = (PrinterIsAcceptingJobs)pjServ.getAttribute(PrinterIsAcceptingJobs.class);
         
        // 0 means the printer is not accepting jobs
        if (pas.getValue() == 0) {
            Utils.showInfoMessage("Default Printer not accepting jobs");
            return false;
        }

        // Any exception from the job, not only PrinterException, is reported as a message and
        // turns into false.
        try {
            pj.print();
            
            return true;
        } catch (Exception e) {
            Utils.showInfoMessage("Printer unavailable or " + jobName + " was cancelled");

            return false;
        }
    }

    /**
     * Subtracts each report's count until the index falls inside one, e.g. counts 3 and 1 with
     * page 3: 3-3=0 lands on the second report's page 0; page 4 runs past both and gives null,
     * which print turns into NO_SUCH_PAGE.
     */
    private ReportInfo findReport(int pageIndex) {
        ReportInfo info;
        int origIndex = pageIndex;
        Iterator iter = reportList.iterator();
        while (iter.hasNext()) {
            info = (ReportInfo)iter.next();
            if ((pageIndex - info.pageCount) < 0) {
                info.pageIndex = pageIndex;
                return info;
            }

            pageIndex -= info.pageCount;
        }

        return null;
    }

    /**
     * With no reports, or an index past all counted pages, the job ends. A report that does not
     * confirm the page, or has no page count afterwards, is an error.
     */
    public int print(Graphics g, PageFormat fmt, int pageIndex) throws PrinterException {
        Graphics2D g2 = (Graphics2D)g.create();
        ReportInfo curr;
        
        if (reportList.size() == 0) {
            return Printable.NO_SUCH_PAGE;
        }

        curr = findReport(pageIndex);

        if (curr == null) {
            return Printable.NO_SUCH_PAGE;
        }

        try {
            if (curr.report.print(g, fmt, curr.pageIndex) != Printable.PAGE_EXISTS) {
                throw new PrinterException(curr.report.getClass().getName() +
                                           ": did not report PAGE_EXISTS for page " + curr.pageIndex);
            }

            // The provisional count of 1 is replaced by the report's own count once its first page
            // has been drawn; until then, later job pages map as if this report had one page.
            curr.pageCount = curr.report.getPageCount();

            if (curr.pageCount <= 0) {
                throw new PrinterException(curr.report.getClass().getName() +
                                           ": pageCount not set, or set incorrectly after call to doPrint()");
            }

            return Printable.PAGE_EXISTS;
        } catch (PrinterException pe) {
            // The error is shown to the user and also rethrown so the PrinterJob stops.
            Utils.showErrorMessage(pe.toString());
            throw pe;
        }
    }
    
    public void addReport(SingleReport report) {
        // A count of 1 lets findReport reach the report's first page before its real count is
        // known.
        ReportInfo info = new ReportInfo(report, 1);
        reportList.add(info);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation; 
    }
}
