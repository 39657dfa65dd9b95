package org.dalvibex.util;

import java.util.Comparator;

/**
 * Sorts arrays in place, in ascending order.
 */
public class QuickSort {

    private QuickSort() {
    }

    /**
     * Sorts objects by their own compare method.
     */
    public static void sort(Sortable[] a) {
        sort(a, (x, y) -> ((Sortable) x).compare(y), 0, a.length - 1);
    }

    /**
     * Sorts strings in their natural order.
     */
    public static void sort(String[] a) {
        sort(a, (x, y) -> ((String) x).compareTo((String) y), 0, a.length - 1);
    }

    private static void sort(Object[] a, Comparator<Object> c, int lo, int hi) {
        while (lo < hi) {
            Object pivot = a[(lo + hi) >>> 1];
            int i = lo;
            int j = hi;
            while (i <= j) {
                while (c.compare(a[i], pivot) < 0) {
                    i++;
                }
                while (c.compare(a[j], pivot) > 0) {
                    j--;
                }
                if (i <= j) {
                    Object tmp = a[i];
                    a[i++] = a[j];
                    a[j--] = tmp;
                }
            }
            // Recurse into the smaller part, loop on the larger one
            if (j - lo < hi - i) {
                sort(a, c, lo, j);
                lo = i;
            } else {
                sort(a, c, i, hi);
                hi = j;
            }
        }
    }

    /* end QuickSort */
}
