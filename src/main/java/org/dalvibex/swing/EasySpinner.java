/*
 * A numeric JSpinner whose SpinnerNumberModel is bounded by low and high and stepped by step, with
 * a right-aligned text field. If no column count is given, the width comes from the longer printed
 * bound. A change listener pushes any value outside the bounds back to the nearer bound.
 */
package org.dalvibex.swing;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* An attempt to make a spinner component which accepts numeric
* values as input.
*/
public class EasySpinner<T extends Number>
    extends JSpinner
{
    private T currentValue, low, high, step;

    public EasySpinner(T low, T high, T step, int columns)
    {
        super(new SpinnerNumberModel(low, (Comparable) low, (Comparable) high, step));
        this.low  = low;
        this.high = high;
        this.step = step;

        // A columns value of zero or less falls back to getDefaultSize.
        resetTextField( (columns > 0) ? columns : getDefaultSize() );

	addChangeListener(
            new ChangeListener()
            {
                public void stateChanged(ChangeEvent evt)
                {
		    // Values are compared as doubles, so every Number subtype is checked the same way.
		    // Calling setValue inside this listener fires it once more, and that second call finds
		    // the value in range and does nothing.
		    double value = getCurrentValue().doubleValue();

		    if (value < low.doubleValue())
		    {
                        setValue(low);
		    }
		    else if (value > high.doubleValue())
		    {
                        setValue(high);
		    }
                }
	    } );
    }

    public EasySpinner(T low, T high, T step)
    {
        this(low, high, step, -1);
    }

    private JFormattedTextField getTextField()
    {
        JComponent editor = getEditor();
        if (editor instanceof JSpinner.DefaultEditor)
          return ((JSpinner.DefaultEditor)editor).getTextField();
        return null;
    }

    private void resetTextField(int columns)
    {
        JFormattedTextField ftf = getTextField();
        if (ftf == null)
          throw new RuntimeException("Invalid type for EasySpinner: " +
                                     low.getClass());

        ftf.setColumns(columns);
        ftf.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    private int getDefaultSize()
    {
        // Starts at one, so the field has at least one column. For example, low -5 and high 100
        // print as "-5" and "100", giving three columns; step is not counted.
        int columns = 1;
        String value = low.toString();
        columns = Math.max(columns, value.length());

        value = high.toString();
        columns = Math.max(columns, value.length());

        return columns;
    }


   /*---------------------------------------------------------------*\
                                 Utilities
   \*---------------------------------------------------------------*/

    public T getCurrentValue()
    {
        // Unchecked cast of the model's value to T.
        return (T) getValue();
    }
}
