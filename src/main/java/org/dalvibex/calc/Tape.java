/*
 * Shows a calculator tape as a scrolling, single-selection list with one line per entry. Each line
 * is the entry's value followed by its operator padded to width 3. The value is either simplified
 * from String.valueOf or formatted by a cached DecimalFormat that setNumDigits chooses. setTape
 * rebuilds the whole list, addTape appends a line and scrolls to it, and changeTape rewrites the
 * last line in place.
 */
package org.dalvibex.calc;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.dalvibex.swing.FastTextListRenderer;
import org.dalvibex.swing.MutableList;
import org.dalvibex.text.DFormatCache;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.FontFactory;

public class Tape extends JPanel
{
  private MutableList list;
  private JScrollPane sp;
  private DecimalFormat dfmt = null;

  /**
   * Read only by the constructor, so setTapeFont affects only Tapes built after it is called.
   */
  private static Font tapeFont = FontFactory.getFont("Monospaced", Font.PLAIN, 8);

  public Tape()
  {
    super(new BorderLayout());
    list = new MutableList();
    list.setFont(tapeFont);
    list.setCellRenderer(new FastTextListRenderer(list, 100));
    // The prototype value fixes each cell's size from one sample string instead of from every row.
    list.setPrototypeCellValue("888888888888 MM");
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sp = new JScrollPane(list);
    add(sp, "Center");
    list.clear();
  }

  public void setNumDigits(int num)
  {
    // A negative count clears the format, so formatCalcEntry falls back to the simplified plain
    // value.
    dfmt = num < 0 ? null : DFormatCache.getDecimalFormat(num);
  }

  public String formatCalcEntry(CalcEntry entry)
  {
    StringBuffer buf = new StringBuffer();

    if (dfmt == null)
      buf.append(CalcEntry.simplify(String.valueOf(entry.getValue())));
    else
      buf.append(dfmt.format(entry.getValue()));

    buf.append(StringUtils.pad(entry.getOperator().toString(), 3, true));
    return buf.toString();
  }

  public void setTape(String header, CalcEntry[] array)
  {
    reset();

    // A null or empty array shows a placeholder line, and the header is left out.
    if ((array == null) || (array.length <= 0))
    {
      addTape("** no calc **");
    }
    else
    {
      addTape(header);

      for (int i=0; i < array.length; i++)
        addTape(formatCalcEntry(array[i]));
    }
  }

  public void reset()
  {
    list.clear();
  }

  public void addTape(String text)
  {
    // The count taken before the add is the index of the new line, which is then scrolled into
    // view.
    int size = list.getListCount();
    list.addElement(text);
    list.ensureIndexIsVisible(size);
  }

  public void changeTape(String text)
  {
    int size = list.getListCount() - 1;

    // On an empty list this is -1, and nothing is changed.
    if (size >= 0)
    {
      list.setElementAt(text, size);
      list.ensureIndexIsVisible(size);
    }
  }

  /**
   * Unlike reset, this leaves a separator line in the list.
   */
  public void clear()
  {
    list.clear();
    addTape("====================");
  }

  public static void setTapeFont(Font f)
  {
    tapeFont = f;
  }
}
