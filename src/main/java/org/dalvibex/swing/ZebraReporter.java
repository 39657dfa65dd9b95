/*
 * Default row-shading policy that marks no row as dark and carries a description. Subclasses
 * override isDark and toString. Equality and hash follow the class and toString, so plain
 * instances are equal whatever their descriptions.
 */
package org.dalvibex.swing;

public class ZebraReporter {

    private String desc;

    @SuppressWarnings("unused")
    private ZebraReporter() {
    }

    public ZebraReporter(String desc) {
        this.desc = desc;
    }

    public final String getDescription() {
        return desc;
    }

    public boolean isDark(int row) {
        return false;
    }

    /**
     * Stub method: Override in subclasses.
     */
    public void setRowNames(String[] rowNames) {
    }

    @Override
    public String toString() {
        return "NoZebra";
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Only the runtime class is compared; the description is ignored.
        return getClass() == o.getClass();
    }
}
