/*
 * Runs a four-function calculator as a Swing panel. Key actions, built as fields, feed digits into
 * an entry buffer, and each operator press appends the entry, paired with that operator, to a list
 * that is re-evaluated from the start after every change. The list is evaluated strictly left to
 * right with no precedence; the result and the entry text are mirrored in the display, and a tape
 * beside the keypad records entries and totals. Shared flags for pending digits and a pending
 * decimal point decide whether an operator adds a new entry or only replaces the last one's
 * operator. The panel can also be shown in a modal dialog, after which the list is closed with "="
 * and handed out as an array.
 */
package org.dalvibex.calc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;

public class CalcEngine extends JPanel {

    /**
     * Running record at the east edge; lines are written per committed entry and per total, and a
     * blank line follows each finished calculation.
     */
    private Tape tape;
    /**
     * Text field owned by the keypad panel; it is taken from the panel, not created here.
     */
    private JTextField display;

    // Panel containing all the buttons
    private CalcPanel panel;

    // current result of the calculation and the text being entered
    protected CalcEntry holdValue = new CalcEntry();
    /**
     * Reset to "0" by a clear and overwritten with the result's text by each recalculation, so the
     * first digit of a new entry must empty it, which doDigit does while digitsEntered is false.
     */
    protected StringBuffer currDisplay = new StringBuffer();

    // display status information
    protected boolean hasDecimal = false;

    /**
     * True once a digit or decimal point has started a new entry; while false, an operator
     * replaces the last entry's operator instead of adding an entry.
     */
    protected boolean digitsEntered = false;

    // array of numbers that are in the calculator's input stream
    protected ArrayList numbers = new ArrayList();

    /**
     * Builds the keypad and tape, then binds every key action in actionList to this panel; CE and
     * AC get shift allowed first because registerKey only adds shift bindings for actions that
     * allow it at the moment it runs.
     */
    public CalcEngine() {
        super(new BorderLayout());
        panel = new CalcPanel(this);
        tape = new Tape();
        display = panel.getDisplay();
        add(panel, BorderLayout.CENTER);
        add(tape, BorderLayout.EAST);

        // init stuff
        numbers.clear();

        // can be used to clear the entry or the entire thing
        CLEAR_ENTRY.setShiftAllowed(true);
        CLEAR_ALL.setShiftAllowed(true);

        // register all of the keys right here...
        Iterator iter = actionList.iterator();
        while (iter.hasNext()) {
            CalcKeyAction action = (CalcKeyAction) iter.next();
            action.registerKey(this);
        }

        // special action for "="
        ADD.registerKey(this, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.SHIFT_MASK, true));

        // Extra bindings for the shifted keys Shift+8 (the "*" key on common US layouts) and
        // Shift+X, like the Shift+= binding above that routes to "+".
        MULTIPLY.registerKey(this, KeyStroke.getKeyStroke(KeyEvent.VK_8, KeyEvent.SHIFT_MASK, true));
        MULTIPLY.registerKey(this, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.SHIFT_MASK, true));
    }

    /**
     * Toggles every action in actionList; the panel's own enabled state is not passed on to the
     * superclass.
     */
    public void setEnabled(boolean enabled) {
        Iterator iter = actionList.iterator();
        while (iter.hasNext()) {
            CalcKeyAction action = (CalcKeyAction) iter.next();
            action.setEnabled(enabled);
        }
    }

    /**
     * Resets the entry buffer to "0" with no digits or decimal point pending; holdValue and the
     * entry list are left as they are.
     */
    private final void clearEntry() {
        currDisplay.setLength(0);
        currDisplay.append('0');
        digitsEntered = false;
        hasDecimal = false;
    }

    // a list of of key actions...
    protected ArrayList actionList = new ArrayList();

    // This is a LITTLE convoluted
    // All it does it keep track of things...
    abstract class MyCalcKeyAction extends CalcKeyAction {

        /**
         * Records one key code under the given label; the bindings themselves are made later, by
         * the engine constructor's loop over actionList.
         */
        public MyCalcKeyAction(String display, int keyCode) {
            super(display);
            addKeyCode(keyCode);
        }

        /**
         * Two-code form, used where a key exists both on the main keyboard and on the numeric
         * keypad.
         */
        public MyCalcKeyAction(String display, int keyCode1, int keyCode2) {
            super(display);
            addKeyCode(keyCode1);
            addKeyCode(keyCode2);
        }

        /**
         * Adds this action to the outer actionList, which both the constructor and setEnabled
         * iterate; an action not in that list is skipped by both.
         */
        public void init() {
            actionList.add(this);
        }
    }

    /**
     * Clears only the pending entry; it is ignored in the error state so that ERROR is not
     * replaced by a fresh "0".
     */
    public CalcKeyAction CLEAR_ENTRY = new MyCalcKeyAction("CE", KeyEvent.VK_C) {
        public void doAction(ActionEvent e) {
            if (!holdValue.isError()) {
                clearEntry();
                showCalculatedDisplay();
            }
        }
    };

    /**
     * Resets everything, then writes the cleared value with an "AC" mark to the tape, followed by
     * a blank line.
     */
    public CalcKeyAction CLEAR_ALL = new MyCalcKeyAction("AC", KeyEvent.VK_A) {
        public void doAction(ActionEvent e) {
            clearAll();
            showTape("AC");
            advanceTape();
        }
    };

    /**
     * Pressing the point with no digits pending starts the entry as "0.", not ".". A second point
     * in the same entry is ignored. The display is not refreshed here; the point appears once the
     * next digit calls showDisplay.
     */
    public CalcKeyAction DECIMAL = new MyCalcKeyAction(".", KeyEvent.VK_DECIMAL, KeyEvent.VK_PERIOD) {
        public void doAction(ActionEvent e) {
            if (!holdValue.isError() && !hasDecimal) {
                if (!digitsEntered) {
                    clearEntry();
                    digitsEntered = true;
                }
                hasDecimal = true;
                currDisplay.append('.');
            }
        }
    };

    /**
     * Each operator key hands its operator to calculate, which either commits the pending entry
     * with it or swaps the last entry's operator.
     */
    public CalcKeyAction DIVIDE = new MyCalcKeyAction("/", KeyEvent.VK_SLASH, KeyEvent.VK_DIVIDE) {
        public void doAction(ActionEvent e) {
            calculate(CalcOperator.DIVIDE);
        }
    };

    // note:  might need to redo the '*', as the shift key would have to be aligned
    public CalcKeyAction MULTIPLY = new MyCalcKeyAction("X", KeyEvent.VK_X, KeyEvent.VK_MULTIPLY) {
        public void doAction(ActionEvent e) {
            calculate(CalcOperator.MULTIPLY);
        }
    };

    public CalcKeyAction ADD = new MyCalcKeyAction("+", KeyEvent.VK_PLUS, KeyEvent.VK_ADD) {
        public void doAction(ActionEvent e) {
            calculate(CalcOperator.ADD);
        }
    };

    public CalcKeyAction SUBTRACT = new MyCalcKeyAction("-", KeyEvent.VK_MINUS, KeyEvent.VK_SUBTRACT) {
        public void doAction(ActionEvent e) {
            calculate(CalcOperator.SUBTRACT);
        }
    };

    /**
     * With digits pending, commits the entry with "=", shows the total and writes it to the tape,
     * then a blank line; for example, 5 + 3 = leaves entries [5 +, 3 =] and total 8. Without
     * digits, it turns a non-terminal last operator into "=" instead. Either way the buffer is
     * reset, so the next digit sees a terminal last entry and starts over through clearAll.
     */
    public CalcKeyAction EQUALS = new MyCalcKeyAction("=", KeyEvent.VK_EQUALS, KeyEvent.VK_ENTER) {
        public void doAction(ActionEvent e) {
            if (digitsEntered) {
                calculate(CalcOperator.EQUALS);
                display.setText(holdValue.toDisplayString());
                tape.addTape(holdValue.toString());
                advanceTape();
            } else {
                // Replace last operator.  If it is a terminal, then do nothing
                CalcEntry entry = getLastEntry();
                if (entry != null) {
                    if (!entry.getOperator().isTerminal()) {
                        // NOTE:  The only reason it calls 'recalculate' instead of 'calculate' is because
                        // the 'calculate' causes the tape to advance.  Maybe not a big deal.
                        replaceLastOperator(CalcOperator.EQUALS);
                        tape.addTape(holdValue.toString());
                        advanceTape();
                    }
                }
            }
            clearEntry();
        }
    };

    /**
     * Enter with digits pending commits the entry with "+", adding it into a running sum. VK_ENTER
     * is also one of EQUALS's codes, and registerKey unregisters a keystroke before binding it, so
     * whichever of the two registers last keeps Enter.
     */
    public CalcKeyAction ENTERKEY = new MyCalcKeyAction("=", KeyEvent.VK_ENTER) {
        public void doAction(ActionEvent e) {
            if (digitsEntered) {
                calculate(CalcOperator.ADD);
            }
        }
    };

    /**
     * Changes the last entry's operator in place, rewrites its tape line and re-evaluates the
     * whole list; it does nothing when the list is empty. For example, [5 +] followed by X with no
     * new digits becomes [5 X].
     */
    public void replaceLastOperator(CalcOperator operator) {
        CalcEntry entry = getLastEntry();
        if (entry != null) {
            entry.setOperator(operator);
            tape.changeTape(entry.toTape());
            recalculate();
        }
    }

    /**
     * Array form of the list evaluator below.
     */
    public static double recalculate(CalcEntry[] tape) throws InvalidCalculationException {
        return recalculate(Arrays.asList(tape));
    }

    /**
     * Folds the entries left to right, starting from 0 with a pending "+". Each step applies the
     * pending operator to the running value and the entry's value, then takes the entry's operator
     * as the next pending one. For example, [5 +, 3 X, 2 =] gives 0+5=5, 5+3=8, 8*2=16, so there
     * is no operator precedence. A zero divisor or an unparsable entry throws
     * InvalidCalculationException.
     */
    public static double recalculate(List entryList) throws InvalidCalculationException {
        Iterator iter = entryList.iterator();
        CalcEntry holdValue = new CalcEntry();

        while (iter.hasNext()) {
            CalcEntry entry = (CalcEntry) iter.next();

            holdValue.calculate(entry);
            if (holdValue.isError() || entry.isError()) {
                throw new InvalidCalculationException();
            }
        }
        return holdValue.getValue();
    }

    /**
     * Rebuilds holdValue from the full entry list and copies its display text into the entry
     * buffer. A failed evaluation leaves an error entry, made by parsing "ERROR", so the display
     * reads ERROR and later operators are ignored. Both pending flags are cleared, so the next
     * digit starts a new entry.
     */
    public void recalculate() {
        CalcEntry holdValue = new CalcEntry();
        try {
            holdValue = new CalcEntry(recalculate(numbers), CalcOperator.EQUALS);
        } catch (InvalidCalculationException e) {
            holdValue = new CalcEntry("ERROR", CalcOperator.EQUALS);
        }

        this.holdValue = holdValue;
        currDisplay.setLength(0);
        currDisplay.append(holdValue.toDisplayString());

        showCalculatedDisplay();

        digitsEntered = false;
        hasDecimal = false;
    }

    /**
     * Commits the pending entry with the given operator, or, when no digits were typed since the
     * last operator, only changes that operator. For example, 5 + 3 X gives entries [5 +, 3 X] and
     * display 8, while 5 + X gives [5 X] and display 5.
     */
    public void calculate(CalcOperator operator) {
        // do nothing if there's already an error condition
        if (holdValue.isError())
            return;

        // If digits are not entered, replace the last operator
        if (!digitsEntered) {
            replaceLastOperator(operator);
            recalculate();
            return;
        }

        // The entry text is parsed here; text that fails to parse marks the new entry as an error,
        // which the recalculation below turns into ERROR.
        numbers.add(new CalcEntry(currDisplay.toString(), operator));

        // Logs the entered value with its operator before recalculate overwrites currDisplay with
        // the result.
        showTape(operator.getOperator());

        recalculate();
        showCalculatedDisplay();
        digitsEntered = false;
        hasDecimal = false;
    }

    /**
     * Digit key whose label is the digit itself and whose two codes are the main-row key and the
     * keypad key.
     */
    class DigitAction extends MyCalcKeyAction {

        private int digit;

        public DigitAction(int digit, int keyCode1, int keyCode2) {
            super(String.valueOf(digit), keyCode1, keyCode2);
            this.digit = digit;
        }

        public void doAction(ActionEvent e) {
            doDigit(digit);
        }
    }

    /**
     * Indexed by digit, so each position holds the action for that digit.
     */
    public final DigitAction[] digitActions = new DigitAction[]{
        new DigitAction(0, KeyEvent.VK_0, KeyEvent.VK_NUMPAD0), new DigitAction(1, KeyEvent.VK_1,
        KeyEvent.VK_NUMPAD1), new DigitAction(2, KeyEvent.VK_2, KeyEvent.VK_NUMPAD2),
        new DigitAction(3, KeyEvent.VK_3, KeyEvent.VK_NUMPAD3), new DigitAction(4, KeyEvent.VK_4, KeyEvent.VK_NUMPAD4),
        new DigitAction(5, KeyEvent.VK_5, KeyEvent.VK_NUMPAD5), new DigitAction(6, KeyEvent.VK_6, KeyEvent.VK_NUMPAD6),
        new DigitAction(7, KeyEvent.VK_7, KeyEvent.VK_NUMPAD7), new DigitAction(8, KeyEvent.VK_8, KeyEvent.VK_NUMPAD8),
        new DigitAction(9, KeyEvent.VK_9, KeyEvent.VK_NUMPAD9)};

    /**
     * Valid digits are 0 to 9; any other index throws ArrayIndexOutOfBoundsException.
     */
    public final CalcKeyAction getDigitAction(int digit) {
        return digitActions[digit];
    }

    /**
     * Appends one digit to the entry. If the entry is just "0" with no point, the zero is dropped
     * first, so 0 then 7 gives "7", not "07". The first digit of a new entry empties the buffer,
     * which still holds the last result; if the last entry is terminal ("="), it also clears
     * everything so that a new calculation starts.
     */
    protected void doDigit(int digit) {
        if (digitsEntered && !hasDecimal && currDisplay.toString().equals("0")) {
            currDisplay.setLength(0);  // drop the leading zero
        }

        if (!digitsEntered) {

            // this should be the result of a terminal...
            // If the last addition was the equals operator..then reset...
            CalcEntry entry = getLastEntry();
            if (entry != null) {
                if (entry.getOperator().isTerminal()) {
                    clearAll();
                }
            }
            currDisplay.setLength(0);
            digitsEntered = true;
            hasDecimal = false;
        }

        currDisplay.append(String.valueOf(digit));
        showDisplay();
    }

    /**
     * Resets the result to 0 and the entry to "0", shows it and empties the entry list; the tape
     * is not touched.
     */
    public void clearAll() {
        holdValue = new CalcEntry();
        clearEntry();
        showCalculatedDisplay();
        numbers.clear();
    }

    /**
     * Display form of the entry buffer by the rules of CalcEntry.simplify; for example, "12.0"
     * becomes "12".
     */
    private final String simplifyDecimal() {
        return CalcEntry.simplify(currDisplay.toString());
    }

    /**
     * Shows the simplified entry buffer, or ERROR when the result is in error.
     */
    private void showCalculatedDisplay() {
        if (holdValue.isError()) {
            display.setText("ERROR");
        } else {
            display.setText(simplifyDecimal());
        }
    }

    /**
     * Shows the raw buffer while typing, so typing 1.0 shows "1.0" instead of the simplified "1".
     */
    private void showDisplay() {
        if (holdValue.isError()) {
            display.setText("ERROR");
        } else {
            display.setText(currDisplay.toString());
        }
    }

    /**
     * Writes the simplified entry buffer followed by the operator symbol, padded to width 3 by
     * StringUtils.pad; nothing is written in the error state.
     */
    private void showTape(String tapeOp) {
        if (holdValue.isError())
            return;

        String disp = simplifyDecimal() + StringUtils.pad(tapeOp, 3, true);
        tape.addTape(disp);
    }

    /**
     * A blank tape line separates finished calculations.
     */
    private void advanceTape() {
        tape.addTape("");
    }

    /**
     * Clears the tape and writes one line per entry, in list order; totals and blank separator
     * lines are not restored.
     */
    public void resetTape() {
        tape.reset();
        Iterator iter = numbers.iterator();
        while (iter.hasNext()) {
            CalcEntry entry = (CalcEntry) iter.next();
            tape.addTape(entry.toTape());
        }
    }

    /**
     * With digits pending, returns the value typed so far, parsed into a throwaway entry, so
     * unparsable text yields 0.0 instead of an exception. Otherwise it returns the last result, or
     * throws if that result is in error.
     */
    public double getCurrentValue() throws InvalidCalculationException {

        // This mechanism ended up being interesting...the code below creates a new CalcEntry on the fly, based
        // upon the values that are currently in the display.  This avoids the NumberFormatException

        if (digitsEntered) {
            CalcEntry entry = new CalcEntry(currDisplay.toString(), CalcOperator.EQUALS);
            return entry.getValue();
        } else {
            if (holdValue.isError()) {
                throw new InvalidCalculationException();
            } else {
                return holdValue.getValue();
            }
        }
    }

    /**
     * Last entry of the list, or null when the list is empty.
     */
    private final CalcEntry getLastEntry() {
        if (numbers.size() == 0)
            return null;

        int index = numbers.size() - 1;

        return (CalcEntry) numbers.get(index);
    }

    /**
     * Puts entry at the last position; this has no effect on an empty list.
     */
    private final void replaceLastEntry(CalcEntry entry) {
        int index = numbers.size() - 1;
        if (index >= 0) {
            numbers.set(numbers.size() - 1, entry);
        }
    }

    /**
     * Makes the list end with a terminal entry. Pending digits are committed with "=", an empty
     * list gets the current buffer as a single "=" entry, and a non-terminal last operator is
     * turned into "=", so [5 +] becomes [5 =]. In the error state the list is emptied instead.
     */
    private void terminateInputArray() {
        if (holdValue.isError()) {
            numbers.clear();
            return;
        }

        if (digitsEntered) {
            calculate(CalcOperator.EQUALS);
        }

        CalcEntry entry = getLastEntry();

        if (entry == null) {
            entry = new CalcEntry(currDisplay.toString(), CalcOperator.EQUALS);
            numbers.add(entry);
        }

        if (!entry.getOperator().isTerminal()) {
            entry.setOperator(CalcOperator.EQUALS);
            replaceLastEntry(entry);
        }
    }

    /**
     * Closes the list with "=" first, so calling it changes engine state, then returns a new array
     * of the entries.
     */
    public CalcEntry[] getInputArray() {
        terminateInputArray();

        return (CalcEntry[])
                numbers.toArray(new CalcEntry[numbers.size()]);
    }

    // for dialog
    private JDialog dialog;

    /**
     * Set true only by the OK button; Cancel sets it false, and closing the window leaves the
     * false that showDialog set.
     */
    private boolean okHit = false;

    /**
     * Builds a modal dialog whose content pane is this panel, with OK and Cancel added below the
     * keypad. Both buttons only record the choice and hide the dialog, which ends the blocking
     * setVisible call in showDialog. The dialog is built once and reused.
     */
    private void createDialog() {
        dialog = new JDialog((JFrame) null, "Calculator");

        ButtonPanel bp = new ButtonPanel();
        JButton b = new JButton("OK");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okHit = true;
                dialog.setVisible(false);
            }
        });
        bp.add(b);

        b = new JButton("Cancel");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okHit = false;
                dialog.setVisible(false);
            }
        });
        bp.add(b);

        add(bp, BorderLayout.SOUTH);
        dialog.setModal(true);
        dialog.setVisible(false);
        dialog.setContentPane(this);
        dialog.pack();

        dialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        Utils.centerWindow(dialog);

        // this is a small little opportunity to grab the focus
        display.requestFocus();
    }

    /**
     * Shows the calculator modally with a cleared state and blocks until the dialog is hidden. It
     * returns false on Cancel or close. After OK it returns whether the terminated entry list is
     * non-empty, which is false after an error because termination then empties the list; OK on an
     * untouched calculator gives [0 =] and so true.
     */
    public boolean showDialog() {

        if (dialog == null) {
            createDialog();
        }
        clearAll();
        okHit = false;
        dialog.setVisible(true);

        if (!okHit)
            return false;

        CalcEntry[] tapeList = getInputArray();
        return (tapeList != null) && (tapeList.length > 0);
    }

    /**
     * Opens the dialog and returns a text report of the entries as XML, plus the total, or the
     * exception text if the total is in error; the entries are read whichever button closed the
     * dialog.
     */
    public static String testCalculator() {

        CalcEngine engine = new CalcEngine();
        StringBuffer buf = new StringBuffer();

        engine.showDialog();

        CalcEntry[] tapeList = engine.getInputArray();

        buf.append("*** Tape Contents: ***\n");
        Iterator iter = Arrays.asList(tapeList).iterator();
        while (iter.hasNext()) {
            buf.append("  " + ((CalcEntry) iter.next()).toXMLString() + "\n");
        }
        buf.append("*** end of tape ***\n");
        buf.append("\n");

        try {
            buf.append("Total:  " + CalcEntry.simplify(engine.getCurrentValue()) + "\n");
        } catch (Exception exc) {
            buf.append(exc.toString() + "\n");
        }
        return buf.toString();
    }

    /**
     * Prints each argument beside its form after stripping leading zeros and a trailing point
     * followed by zeros, for example "007.00 = 7"; an argument made only of zeros prints as "0".
     */
    public static void main(String[] args) {
        Iterator iter = Arrays.asList(args).iterator();
        while (iter.hasNext()) {
            String start = (String) iter.next();
            String s = start;
            s = s.replaceFirst("^0+", "");
            s = s.replaceFirst("\\.0+$", "");
            if (s.length() == 0)
                s = "0";
            System.out.println(start + " = " + s);
        }
        System.exit(0);
    }
}
