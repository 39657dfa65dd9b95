/*
 * Shades rows in alternating bands of base rows each. Equality and hash depend on base only.
 */
package org.dalvibex.swing;

public class ZebraRowReporter extends ZebraReporter {
    private int base;

    public ZebraRowReporter(int base, String desc) {
        super(desc);
        this.base = base;
    }

    @Override
    public boolean isDark(int row) {
        // For base 2, row % 4 gives 0 to 3, so rows 0 and 1 are light and rows 2 and 3 are dark.
        return (row % (base * 2)) > base - 1;
    }

    @Override
    public String toString() {
        return "ZebraRowReporter%%" + base;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (getClass() == o.getClass()) {
            return ((ZebraRowReporter) o).base == base;
        }
        return false;
    }
}
