/*
 * Footer base that always sits at LOCATION_BOTTOM; subclasses draw it and set its height.
 */
package org.dalvibex.print;

import java.awt.Graphics2D;

public abstract class PageFooter extends PageStructure {
    public PageFooter(boolean firstPage, boolean lastPage) {
        super(LOCATION_BOTTOM, firstPage, lastPage);
        this.name = "PageFooter";
    }

  public abstract void print(Graphics2D g2, int offset, int pageNumber, int pageCount);
}
