/*
 * Base for blocks, such as headers and footers, that SingleReport draws on its pages. Each block
 * has a location, a height and flags saying whether it prints on the first and last page.
 * SingleReport.computePageInfo reserves space from the heights, and SingleReport.print asks the
 * flags and printsOnPage before calling print with the block's vertical offset.
 */
package org.dalvibex.print;

import java.awt.Graphics2D;

public abstract class PageStructure {
    protected boolean firstPage = true;
    protected boolean lastPage = true;
    protected int pageLocation = LOCATION_TOP;
    /**
     * Starts at 0 with no setter here; subclasses assign it, and SingleReport reserves this much
     * space at the top or bottom of the page.
     */
    protected int height = 0;
    protected String name;

    public final static int LOCATION_TOP = 0;
    /**
     * SingleReport.print treats any location other than these two as an offset from the top of the
     * page.
     */
    public final static int LOCATION_BOTTOM = -1;

    public boolean printsOnFirstPage() {
        return firstPage;
    }

    public boolean printsOnLastPage() {
        return lastPage;
    }

    /**
     * Receives a one-based page number from SingleReport.print; the default here is true for every
     * page.
     */
    public boolean printsOnPage(int pageNum) {
        return true;
    }

    public int getPageLocation() {
        return pageLocation;
    }

    public int getHeight() {
        return height;
    }



    public PageStructure(int pageLocation, boolean firstPage, boolean lastPage) {
        this.pageLocation = pageLocation;
        this.firstPage =  firstPage;
        this.lastPage = lastPage;
        this.name = "PageStructure(generic)";
    }

    public PageStructure(boolean firstPage, boolean lastPage) {
        this(LOCATION_TOP, firstPage, lastPage);
    }

    public abstract void print(Graphics2D g2, int offset, int pageNumber, int pageCount);

    public String toString() {
        return name + 
            "[" +
            "firstPage = " + firstPage + ";" +
            "lastPage = " + lastPage + ";" +
            "pageLocation = " + pageLocation + ";" +
            "height = " + height + 
            "]";
    }

    public boolean equals(Object o) {
        return false;
    }

}
