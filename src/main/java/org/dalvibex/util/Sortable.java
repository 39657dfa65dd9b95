package org.dalvibex.util;

/**
 * An object that can be put in order by QuickSort.
 */
public interface Sortable {
    /**
     * Compares this object with another.
     *
     * @param o the object to compare with.
     * @return negative, zero or positive as this object comes before,
     *         together with, or after o.
     */
    public int compare(Object o);

    /* end Sortable */
}
