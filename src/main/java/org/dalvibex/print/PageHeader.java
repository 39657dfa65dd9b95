/*
 * Header base that always sits at LOCATION_TOP; subclasses draw it and set its height.
 */
package org.dalvibex.print;

import java.awt.Graphics2D;

public abstract class PageHeader extends PageStructure {
    public PageHeader(boolean firstPage, boolean lastPage) {
        super(LOCATION_TOP, firstPage, lastPage);
        this.name = "PageHeader";
    }

public abstract void print(Graphics2D g2, int offset, int pageNumber, int pageCount);

}
