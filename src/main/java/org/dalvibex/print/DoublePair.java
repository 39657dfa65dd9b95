/*
 * Holds two doubles and converts them to and from the text form "d1,d2". toString writes that form
 * and parse reads it back through ValueParser.
 */
package org.dalvibex.print;

import org.dalvibex.util.ValueParser;

class DoublePair {
    double d1;
    double d2;

    public DoublePair(double d1, double d2) {
        this.d1 = d1;
        this.d2 = d2;
    }

    public DoublePair(DoublePair p) {
        clone(p);
    }

    public void clone(DoublePair p) {
        d1 = p.d1;
        d2 = p.d2;
    }

    public String toString() {
        return String.valueOf(d1) + "," + String.valueOf(d2);
    }

    /**
     * A string without exactly one comma is rejected, and so is "1," because split drops the empty
     * trailing part. Any parse failure is rethrown as IllegalArgumentException carrying the whole
     * input.
     */
    public static DoublePair parse(String s) throws IllegalArgumentException {
        String[] parts = s.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException("DoublePair.parse: " + s);
        }
        
        try {
            double d1 = ValueParser.parseDouble(parts[0]); 
            double d2 = ValueParser.parseDouble(parts[1]);
            return new DoublePair(d1, d2);
        } catch (Exception e) {
            throw new IllegalArgumentException("DoublePair.parse: " + s);
        }
    }
}
