/*
 * Shows a date picker panel with month and year combo boxes and a Today button above a grid of day
 * labels; the chosen date lives in the year, month and day fields. The combo listeners, the Today
 * button and setDate first update those fields, then call newCalendar to rebuild the grid and
 * setControls to bring the combos in line. Mouse presses and arrow keys only move the highlight
 * between existing day labels and set day, without rebuilding the grid. getSelectedDate turns the
 * three fields into a Date with hour, minute and second zeroed.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class CalendarField extends JPanel
{
  //------------ FIELDS


  Font font = null;                     // default label font

  /**
   * First year of the year combo's window; 0 means not set yet, and updateYears then takes the
   * current year.
   */
  private int baseYear = 0;
  private int year = 0;                 // four-digit
  private int month = 0;                // 1-12
  private int day = 0;                  // 1-31

  protected Color highlightColor = null;
  protected Color normalColor = null;

  // When these are non-null, then use them instead of getXXX() methods to derive these values
  private Color unselectedBackground = null;
  private Color unselectedForeground = null;

  private JLabel curDay = null;         // currently selected day
  private JPanel calPanel = null;
  private JPanel calendar = null;
  private JComboBox months = null;
  private JComboBox years = null;
  private JButton today = null;
  private Border noFocusBorder = null;
  private Border calFocusBorder = null;

  /**
   * Days per month indexed by month-1; February holds 28, and getNumDays and isValidDate add the
   * leap day.
   */
  private static int ndays[] = {31,28,31,30,31,30,31,31,30,31,30,31};
  /**
   * Indexed by getDayOfWeek's result, so index 0 heads the first grid column and matches the
   * offset newCalendar uses for day 1.
   */
  private static String dayHeaders[] = {" Su "," Mo "," Tu "," We "," Th "," Fr "," Sa "};
  private static String monthNames[] = {"January","February","March","April","May","June","July","August","September","October","November",
    "December"};

  private static final int NUM_YEARS_TO_DISPLAY = 5;
  /**
   * Static and shared by all instances; the static block fills it with the current year and the
   * next four, and updateYears replaces it when a longer list is needed.
   */
  private static String yearList[] = new String[NUM_YEARS_TO_DISPLAY];


  //------------ CONSTRUCTOR


  public CalendarField(int y, int m, int d)
  {
    year = y;
    month = m;
    day = d;
    
    // An invalid date, such as the 0,0,0 passed by main, falls back to the current date.
    if (!isValidDate())
    {
      setToday();
    }

    setBorder( BorderFactory.createCompoundBorder(new EtchedBorder(), getBorder()) );


    // A throwaway label supplies the look-and-feel's default label font for the day labels.
    JLabel l = new JLabel("foo");
    font = l.getFont();


    normalColor = (Color)UIManager.getColor("text");
    highlightColor = (Color)UIManager.getColor("textHighlight");

    noFocusBorder = new EmptyBorder(1, 2, 1, 2);
    calFocusBorder = BorderFactory.createCompoundBorder(new EmptyBorder(0, 1, 0, 1), LineBorder.createBlackLineBorder());
    
    calendar = new JPanel();
    calendar.setLayout(new BoxLayout(calendar, BoxLayout.X_AXIS));
    
    // Use ComboBox for entering month
    months = new JComboBox(monthNames);
    months.setEditable(false);
    months.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The combo index is zero-based while month is 1-12. Day is clamped so that, for
          // example, day 31 becomes 30 when April is picked.
          month = months.getSelectedIndex() + 1;
          if (day > getNumDays())
          {
            day = getNumDays();
          }
          
          newCalendar();
          setControls();
        }
      });
    calendar.add(months);
    
    // And ComboBox for entering year
    years = new JComboBox(yearList);
    updateYears();
    years.setEditable(false);
    years.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            String s = (String)years.getSelectedItem();
            // A null or non-numeric selection makes parseInt throw, and year keeps its previous
            // value.
            year = Integer.parseInt(s);
          }
          catch (Exception ex2) { /* ignore */ }
          
          if (day > getNumDays())
          {
            day = getNumDays();
          }
          
          newCalendar();
          setControls();
        }
      });
    calendar.add(years);
    
    calendar.add( Box.createHorizontalGlue() );
    
    // And a 'today' JButton that jumps to the current date
    today = new JButton("Today");
    today.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          setToday();
          newCalendar();
          setControls();
        }
      });
    calendar.add(today);

   
    // Assemble the parts
    setLayout( new BorderLayout() );

    add(calendar, BorderLayout.NORTH);

    //************************************************
    //****          THE DAYS OF THE MONTH         ****
    //************************************************
    calPanel = new JPanel(new GridLayout(7,0)) 
      {
        // Lets the grid panel take keyboard focus so CalKeyAdapter receives the arrow keys.
        public boolean isFocusTraversable()
        {
          return true;
        }
      };
    calPanel.setBorder(noFocusBorder);
    add(calPanel, BorderLayout.CENTER);
    
    calPanel.addKeyListener( new CalKeyAdapter() );
    calPanel.addFocusListener( new CalFocusAdapter() );

    // Tab order: month, year, today button, then the day grid
    months.setNextFocusableComponent(years);
    years.setNextFocusableComponent(today);
    today.setNextFocusableComponent(calPanel);

    // Builds the year list, the day grid and the combo selections; the grid stays empty until this
    // runs.
    setDate(year, month, day);
  }

  private void updateYears()
  {
    // Saved because rebuilding the combo model can change its selection and run the years
    // listener, which rewrites year and day.
    int saveYear = year;
    int saveDay = day;
    
    int numYearsToDisplay = NUM_YEARS_TO_DISPLAY;
    
    Calendar c = new GregorianCalendar();
    int thisYear = c.get(Calendar.YEAR);
    
    if (baseYear==0)
    {
      baseYear = thisYear;
    }
    
    // A selected year four or more years back needs a longer list; for example, year = thisYear-6
    // gives 9 entries.
    if (thisYear - year >= numYearsToDisplay-1)
    {
      // Extend the list so it reaches from the selected year past the current one
      numYearsToDisplay = (thisYear - year) + 3;
      yearList = new String[numYearsToDisplay];
    }
    
    // The list is rebuilt only when year leaves baseYear..baseYear+3, and the new window starts
    // one year before year. Continuing the example, with baseYear = thisYear the list becomes
    // thisYear-7 through thisYear+1.
    if (year < baseYear || year > baseYear+3)
    {
      // We've jumped out of the current window, so update the ones we've got
      baseYear = year-1;
      
      DefaultComboBoxModel model = (DefaultComboBoxModel)years.getModel();
      model.removeAllElements();
      
      int y = baseYear;
      for (int i=0; i<numYearsToDisplay; i++)
      {
        yearList[i] = String.valueOf( y++ );
        model.addElement( yearList[i] );
      }
    }
    
    year = saveYear;
    day = saveDay;
    years.setSelectedItem( String.valueOf(saveYear) );
    
  }

  //------------ METHODS


  public Font getFont()
  {
    // Returns the font given to the day labels, not the panel's inherited font. setFont only
    // stores it; labels pick it up the next time they are restyled.
    return font;
  }


  public void setFont(Font f)
  {
    font = f;
  }


  /**
   * A Zeller-style congruence whose result indexes dayHeaders. January and February count as
   * months 11 and 12 of the previous year, with b the year within the century and c the century.
   * 700, a multiple of 7, keeps the sum non-negative, because -2*c can outweigh the other terms
   * and Java's % keeps a negative sign.
   */
  private static int getDayOfWeek(int y, int m, int d)
  {
    int z,b,c;

    if (m<3)
    {
      z = m+10;
      b =(y-1) % 100;
      c = (y-1)/100;
    }
    else
    {
      z = m-2;
      b =(y) % 100;
      c = (y)/100;
    }

    int w = (700 + ((26*z-2)/10) + d + b + (b/4) + (c/4) - 2*c ) % 7;
    return w;
  }


  /**
   * Reads the month and year fields, so month must be 1-12 or the array lookup fails.
   */
  private final int getNumDays()
  {
    // for February in a leap year, return 29 days
    if (month==2 && isLeap(year))
    {
      return 29;
    }

    return ndays[month-1];
  }


  private static final void print(int y, int m, int d)
  {
    StringBuffer msg = new StringBuffer( String.valueOf(d) );
    msg.append("-");
    msg.append(monthNames[m-1]);
    msg.append("-");
    msg.append( String.valueOf(y) );
    msg.append(" = ");
    msg.append(dayHeaders[getDayOfWeek(y,m,d)]);

    System.out.println(msg);
  }


  /**
   * Each later test overrides the earlier one. 1900 is divisible by 4 and 100 but not 400, so it
   * gives false; 2000 ends true.
   */
  public static boolean isLeap(int year)
  {
    boolean flag = false;

    // repeats every four years
    if (year%4==0)
    {
      flag = true;
    }

    // unless the year is divisible by 100, in which case it's not a leap year
    if (year%100==0)
    {
      flag = false;
    }

    // unless, of course, if the year is a multiple of 400, then add it back in
    if (year%400==0)
    {
      flag = true;
    }

    return flag;
  }


  public final boolean isValidDate()
  {
    // Years before 1900 are rejected outright, and the month range check also guards the ndays
    // lookup below.
    if (year < 1900
      || month < 1 || month > 12
      || day < 1 || day > 31)
    {
      return false;
    }

    // February in a leap year has one extra day
    if (month==2 && isLeap(year))
    {
      return (day <= ndays[month-1]+1);
    }

    return (day <= ndays[month-1]);
  }

  /**
   * As a field initializer this exists before the constructor body creates any day label. It moves
   * the highlight to the pressed label and reads the day back from the label's text.
   */
  private MouseAdapter mouseAdapter = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        Component c = e.getComponent();
        if (c instanceof JLabel)
        {
          JLabel l = (JLabel)c;

          if (curDay != null)
          {
            normalLabel(curDay);
          }
          selectedLabel(curDay = l);

          // Labels carry the number plus a trailing space, hence the trim.
          String dayStr = l.getText().trim();
          try
          {
            day = Integer.parseInt(dayStr);
          }
          catch (Exception x) { /* shouldn't happen */ }

          e.consume();
        }
      }
    };




  /**
   * The 31 day labels are made once and reused by every newCalendar, so each one has this single
   * listener.
   */
  private final JLabel dayLabel(int num)
  {
    JLabel l = new JLabel( String.valueOf(num) + " ", JLabel.RIGHT );
    l.setOpaque(true);

    l.addMouseListener(mouseAdapter);

    return l;
  }


  /**
   * Overridden, together with setForeground, so that colours set on the field style the day and
   * header labels rather than the panel itself.
   */
  public void setBackground(Color c)
  {
    unselectedBackground = c;
  }
  

  public void setForeground(Color c)
  {
    unselectedForeground = c;
  }


  private void normalLabel(JLabel l)
  {
    l.setBackground( unselectedBackground==null ?
      getBackground() : unselectedBackground);

    l.setForeground( unselectedForeground==null ?
      getForeground() : unselectedForeground);

    l.setBorder(noFocusBorder);
    l.setFont(font);

    l.setOpaque(true);
  }


  private JLabel emptyLabel(String text)
  {
    JLabel l = new JLabel(text, JLabel.RIGHT);
    l.setBorder(noFocusBorder);
    l.setFont(font);

    l.setBackground( unselectedBackground==null ?
      getBackground() : unselectedBackground);

    l.setOpaque(true);

    return l;
  }


  /**
   * Uses the look-and-feel's table focus-cell border and colours to mark the selected day.
   */
  private void selectedLabel(JLabel l)
  {
    l.setBackground(highlightColor);

    l.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
    l.setForeground(UIManager.getColor("Table.focusCellForeground"));
    l.setBackground(UIManager.getColor("Table.focusCellBackground"));
    l.setFont(font);
  }


  private JLabel[] dayLabels = null;


  static 
  {
    Calendar c = new GregorianCalendar();
    int y = c.get(Calendar.YEAR);
    for (int i=0; i<NUM_YEARS_TO_DISPLAY; i++)
    {
      yearList[i] = String.valueOf( y++ );
    }
  }


  public void newCalendar()
  {
    // dnum is the weekday column of day 1. Starting num at 1-dnum leaves dnum blank cells; for
    // example, dnum=3 makes -2, -1 and 0 blanks and puts day 1 under " We ".
    int dnum = getDayOfWeek(year,month,1);
    int num=1-dnum;
    int max = getNumDays();

    // Drops the old headers and cells; the reusable day labels are added again below.
    calPanel.removeAll();

    JLabel l;

    for (int i=0; i<7; i++)
    {
      l = emptyLabel( dayHeaders[i] );
      calPanel.add(l);
    }

    if (dayLabels == null)
    {
      dayLabels = new JLabel[31];
      for (int i=0; i<31; i++)
      {
        dayLabels[i] = dayLabel(i+1);
      }
    }

    // Six rows of seven cover any month, since a 31-day month starting in the last column ends in
    // the sixth row.
    for (int i=0; i<6; i++)
    {
      for (int j=0; j<7; j++)
      {
        if (num >= 1 && num <= max)
        {
          l = dayLabels[ num-1 ];

          // curDay must point at the highlighted label so the mouse and key handlers can restore
          // it to normal.
          if (num==day)
          {
            curDay = l;
            selectedLabel(l);
          }
          else
          {
            normalLabel(l);
          }
        }
        else
        {
          l = emptyLabel(" ");
        }

        calPanel.add(l);

        num++;
      }
    }

    // Changing children needs this so the layout is recomputed and the grid repainted.
    calPanel.invalidate();
    calPanel.validate();
    calPanel.repaint();
  }

  
  private void setToday()
  {
    Calendar c = new GregorianCalendar();

    year = c.get(Calendar.YEAR);
    month = c.get(Calendar.MONTH) + 1;      // zero-based
    day = c.get(Calendar.DAY_OF_MONTH);
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer(80);

    buf.append("CalendarField[year=");
    buf.append( String.valueOf(year) );

    buf.append(",month=");
    buf.append( String.valueOf(month) );

    buf.append(",day=");
    buf.append( String.valueOf(day) );

    buf.append("]");

    return buf.toString();
  }


  private void setControls()
  {
    months.setSelectedItem(monthNames[month-1]);
    years.setSelectedItem( String.valueOf(year) );
  }


  public Date getSelectedDate()
  {
    Calendar c = new GregorianCalendar();
    c.set(year, month-1, day, 0, 0, 0);  // month is zero-based for Calendar
    return c.getTime();
  }


  /**
   * Validates like the constructor, then runs updateYears before newCalendar and setControls so
   * the year combo already holds year when setControls selects it.
   */
  public void setDate(int y, int m, int d)
  {
    year = y;
    month = m;
    day = d;

    if (!isValidDate())
    {
      setToday();
    }
    
    updateYears();
    newCalendar();
    setControls();
  }


  public void setDate(java.util.Date d)
  {
    Calendar c = new GregorianCalendar();
    c.setTime(d);
    setDate( c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH) );
  }


  class CalKeyAdapter extends KeyAdapter
  {
    /**
     * Needs dayLabels filled by newCalendar and d in 1..getNumDays; the callers below check the
     * range.
     */
    private void newDay(int d)
    {
      if (curDay != null)
      {
        normalLabel(curDay);
      }

      curDay = dayLabels[d - 1];
      selectedLabel(curDay);

      day = d;
    }

    public void keyPressed(KeyEvent e)
    {
      // Moves stay inside the current month. For example, Up from day 3 would give -4, so nothing
      // happens and the event is not consumed.
      switch (e.getKeyCode())
      {
        case KeyEvent.VK_LEFT:
          if (day > 1)
          {
            newDay(day - 1);
            e.consume();
          }
          return;

        case KeyEvent.VK_RIGHT:
          if (day < getNumDays())
          {
            newDay(day + 1);
            e.consume();
          }
          return;

        case KeyEvent.VK_UP:
          if (day - 7 > 0)
          {
            newDay(day - 7);
            e.consume();
          }
          return;

        case KeyEvent.VK_DOWN:
          if (day + 7 <= getNumDays())
          {
            newDay(day + 7);
            e.consume();
          }
          return;
      }
    }

  }


  class CalFocusAdapter extends FocusAdapter
  {
    public void focusGained(FocusEvent e)
    {
      // Swaps to the line border so the grid shows when it holds keyboard focus.
      calPanel.setBorder(calFocusBorder);
    }

    public void focusLost(FocusEvent e)
    {
      calPanel.setBorder(noFocusBorder);
    }
  }


  public static void main(String args[])
  {
    // Manual test: the modal dialog blocks in show until it is closed, then the chosen date is
    // printed. 0,0,0 is invalid, so the picker opens on today.
    JDialog f = new JDialog((JFrame)null, "CalendarField Test");
    f.setModal(true);

    CalendarField cf = new CalendarField(0,0,0);

    JPanel p = new JPanel(new BorderLayout());
    p.add(cf, BorderLayout.CENTER);

    f.setContentPane(p);
    f.pack();
    f.show();

    Date d = cf.getSelectedDate();
    SimpleDateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd @ h:mm a");
    System.out.println("Selected date:  " + dfmt.format(d));

    System.exit(0);
  }


}
