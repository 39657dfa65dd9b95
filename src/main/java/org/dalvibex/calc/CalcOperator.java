/*
 * Defines the calculator's operators as shared constants. Each computes a two-operand result and
 * registers itself by its symbol, so findOperator can resolve symbols read back from XML. Only "="
 * is terminal: it ends a calculation and returns its first operand.
 */
package org.dalvibex.calc;

import java.util.HashMap;

public abstract class CalcOperator {

    // the string representing this object
    String op;

    /**
     * Declared before the constants because static initializers run in order and each constructor
     * puts itself into this map; a later operator with the same symbol replaces the earlier one.
     */
    static HashMap map = new HashMap();

    @SuppressWarnings({"UnusedDeclaration"})
    private CalcOperator() {
    }

    public CalcOperator(String op) {
        this.op = op;
        map.put(op, this);
    }

    public final String getOperator() {
        return op;
    }

    public boolean isTerminal() {
        return false;
    }

    /**
     * Operators are equal when their symbols match.
     */
    public boolean equals(Object o) {
        if (!(o instanceof CalcOperator))
            return false;

        return op.equals(((CalcOperator) o).op);
    }

    abstract double calculate(double value1, double value2) throws BadCalculationException;

    public static class BadCalculationException extends Exception {

        public BadCalculationException() {
            super("Error in calculation");
        }
    }

    public static CalcOperator ADD = new CalcOperator("+") {

        public double calculate(double value1, double value2) {
            return value1 + value2;
        }
    };

    public static CalcOperator SUBTRACT = new CalcOperator("-") {

        public double calculate(double value1, double value2) {
            return value1 - value2;
        }
    };

    public static CalcOperator MULTIPLY = new CalcOperator("X") {

        public double calculate(double value1, double value2) {
            return value1 * value2;
        }
    };

    public static CalcOperator DIVIDE = new CalcOperator("/") {

        // A divisor of exactly zero, including -0.0, raises BadCalculationException instead of
        // producing infinity.
        public double calculate(double value1, double value2) throws BadCalculationException {
            if (value2 == 0.0)
                throw new BadCalculationException();

            return value1 / value2;
        }
    };

    public static CalcOperator EQUALS = new CalcOperator("=") {

        public boolean isTerminal() {
            return true;
        }

        public double calculate(double value1, double value2) {
            return value1;
        }
    };

    public String toString() {
        return op;
    }

    /**
     * Returns null for an unknown symbol.
     */
    public static CalcOperator findOperator(String op) {
        return (CalcOperator) map.get(op);
    }
}
