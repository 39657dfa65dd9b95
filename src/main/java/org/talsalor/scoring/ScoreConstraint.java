package org.talsalor.scoring;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.swing.Catcher;

/**
   This class represents a constraint on the range of allowed values
   for a particular Score object.
 */
public class ScoreConstraint extends Taggable
{
  /**
   * Copied by copy() but never set by any constructor or parser here; MUST_MATCH is rejected
   * wherever it is reached.
   */
  private int[] mustMatch;
  private int type;
  private double minValue;
  private double maxValue;
  private double[] exact;
  private double[] maxByLevel;
  private String[] mustMatchIds;
  /**
   * Stays UNSPECIFIED unless a parsed tag carries a TournamentType attribute; toString appends an
   * abbreviation only for other values.
   */
  private Master.TournamentType tType = Master.TournamentType.UNSPECIFIED;

  /**
   * These codes index typeNames, so their order and the array's order must stay in step.
   */
  public static final int TYPE_INVALID = 0;
  public static final int MUST_MATCH = 1;
  public static final int EXACT = 2;
  public static final int MIN_MAX = 3;
  public static final int NORMAL_MIN_MAX = 4;
  public static final int MIN = 5;
  public static final int MAX = 6;
  public static final int MAX_BY_LEVEL = 7;

  /**
   * Severities are ordered: validate returns the highest reached, and ERROR stops further
   * checking.
   */
  public static final int SUCCESS = 0;
  public static final int WARNING = 1;
  public static final int WARNING_ZERO = 2;
  public static final int ERROR = 3;

  /**
   * Keyed by the Type attribute text; the keys equal typeNames entries, so a tag written by
   * createTag parses back through this table.
   */
  public static Hashtable<String,ConstraintMethod> hash = new Hashtable<String,ConstraintMethod>();

  private static DecimalFormat dfmt;
  private static DecimalFormat dfmt2;
  public static final String[] typeNames;

  /**
   * The hash field initializer runs before this block because it comes first, so setupMethods
   * finds a table to fill.
   */
  static 
  {
    setupMethods();
    dfmt = new DecimalFormat("##0");
    dfmt2 = new DecimalFormat("##0.0");
    typeNames = new String[]
    {
        "Invalid",
        "MustMatch",
        "Exact",
        "MinMax",
        "NormalMinMax",
        "Min",
        "Max",
        "MaxByLevel"
      };
  }		
  /**
   * Throws a plain Exception with a message, so the string constructor's catch can show it in its
   * dialog.
   */
  private final String nextToken(StringTokenizer st)
    throws Exception
  {
    if (!st.hasMoreTokens())
      throw new Exception("Not enough ScoreDescription tokens in constraint\n");
    return st.nextToken().trim();
  }

  /**
     This constructor creates a new constraint taken from a
     StringTokenizer. The string should be in the following format
     Type value [value] where Type is one of the following 
     "Exact" - The value must be one of the listed values.
     "MinMax" - The value must be between these two values.
     "Normal" - The value should normally be between these two values.
     "Min" - The value must be at least this value.
     "Max" - The value must be at most this value.
     "MaxByLevel" - A maximum value for each level.
     Parsing problems are reported in a dialog.

     @param st A StringTokenizer containing the above string.
   */
  public ScoreConstraint(StringTokenizer st)
  {
    // Read without nextToken, outside the try: an empty tokenizer throws NoSuchElementException to
    // the caller instead of showing a dialog.
    String cType = st.nextToken();

    try
    {
      // The type is set before the values are parsed, so a parse failure leaves that type with the
      // defaults 0 or null, and an unknown word leaves TYPE_INVALID.
      if (cType.equalsIgnoreCase("Exact"))
      {
        type = EXACT;
        // Counted before the loop, so every remaining token is taken; none gives an empty array,
        // which makes every score fail.
        int numLeft = st.countTokens();

        exact = new double[numLeft];

        for (int i = 0; i < numLeft; i++)
          exact[i] = Double.valueOf(nextToken(st)).doubleValue();
      }
      else if (cType.equalsIgnoreCase("MinMax"))
      {
        type = MIN_MAX;
        minValue = Double.valueOf(nextToken(st)).doubleValue();
        maxValue = Double.valueOf(nextToken(st)).doubleValue();
      }
      else if (cType.equalsIgnoreCase("Normal"))
      {
        type = NORMAL_MIN_MAX;
        minValue = Double.valueOf(nextToken(st)).doubleValue();
        maxValue = Double.valueOf(nextToken(st)).doubleValue();
      }
      else if (cType.equalsIgnoreCase("Min"))
      {
        type = MIN;
        minValue = Double.valueOf(nextToken(st)).doubleValue();
      }
      else if (cType.equalsIgnoreCase("Max"))
      {
        type = MAX;
        maxValue = Double.valueOf(nextToken(st)).doubleValue();
      }
      else if (cType.equalsIgnoreCase("MaxByLevel"))
      {
        type = MAX_BY_LEVEL;
        int numLeft = st.countTokens();

        maxByLevel = new double[numLeft];

        for (int i = 0; i < numLeft; i++)
          maxByLevel[i] = Double.valueOf(nextToken(st)).doubleValue();
      }
      else
        JOptionPane.showMessageDialog(null,
                                      "Unknown constraint type: " + cType,
                                      "Score Description Error",
                                      JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(null,
                                    e.getMessage(),
                                    "Score description parsing problem",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * A hard constraint is MAX 0 to 10; a soft one is NORMAL_MIN_MAX 1 to 10.
   */
  public ScoreConstraint(boolean hard)
  {
    type = hard ? MAX : NORMAL_MIN_MAX;
    minValue = hard ? 0 : 1;
    maxValue = 10;
  }

  /**
   * Gives each type its defaults; TYPE_INVALID and MUST_MATCH reach the default branch and throw.
   */
  public ScoreConstraint(int type)
  {
    this.type = type;
    switch (type)
    {
      case EXACT:
        exact = new double[] { 0 };
        break;
      case MIN_MAX:
        this.minValue = 0;
        this.maxValue = 10;
        break;

      case NORMAL_MIN_MAX:
        this.minValue = 1;
        this.maxValue = 10;
        break;
      case MIN:
        this.minValue = 0;
        break;
      case MAX:
        this.maxValue = 10;
        break;
      case MAX_BY_LEVEL:
        maxByLevel = new double[] { 0 };
        break;
      default:
        throw new Error("Unknown type for ScoreContraint: " + type);
    }
  }

  public ScoreConstraint(ScoreConstraint from)
  {
    copy(from);
  }

  public ScoreConstraint(Tag tag)
    throws Exception
  {
    // A missing Type attribute fails in getMandatoryAttribute; an unknown one fails below.
    ConstraintMethod cons = hash.get(tag.getMandatoryAttribute("Type"));

    if (cons == null)
      throw new Exception("Unexpected Constraint Type: " +
                          tag.getAttribute("Type"));

    cons.parseTag(this,tag);
    String tTypeStr = tag.getAttribute("TournamentType");
    if (tTypeStr != null)
      tType = Enum.valueOf(Master.TournamentType.class, tTypeStr);
    else
      tType = Master.TournamentType.UNSPECIFIED;
  }

  /**
     Does a deep copy of the from constraint to this.

     @param from The ScoreConstraint to be copied.
   */
  public void copy(ScoreConstraint from)
  {
    type = from.type;
    minValue = from.minValue;
    maxValue = from.maxValue;
    tType = from.tType;

    if (from.mustMatch != null)
    {
      mustMatch = new int[from.mustMatch.length];
      for (int i = 0; i < from.mustMatch.length; i++)
        mustMatch[i] = from.mustMatch[i];
    }
    else mustMatch = null;

    // Always cleared, even when from has ids; only the int matches are carried over.
    mustMatchIds = null;

    if (from.exact != null)
    {
      exact = new double[from.exact.length];
      for (int i = 0; i < from.exact.length; i++)
        exact[i] = from.exact[i];
    }
    else
      exact = null;

    if (from.maxByLevel != null)
    {
      maxByLevel = new double[from.maxByLevel.length];
      for (int i = 0; i < from.maxByLevel.length; i++)
        maxByLevel[i] = from.maxByLevel[i];
    }
    else
      maxByLevel = null;
  }

  public void fixIds(Hashtable hash)
  {
    if (type == MUST_MATCH)
      throw new Error("MUST_MATCH no longer supported");
  }

  /**
     This method validates a score against this constraint.

     @param score The score to validate, may be different from score.getValue()
     because this may hide information that may be "added" to
     the score.

     @param scoreIndex The index of the ScoreInfoObject associated
     with this score.

     @param message The message buffer to put this constraint's error
     message in.

     @param prevSeverity the severity level of other constraints
     already processed.

     @param sd the ScoreDescription associated with this constraint
     that contains the scale necessary for properly interpreting the
     constraint values

     @param pd the prob/div this score is attached to (used only for
     MAX_BY_LEVEL constraint type)

     @return The highest severity of errors encountered in this
     constraint; severity is SUCCESS, or greater.
   */
  public int validate(Score score, int scoreIndex, StringBuffer message,
                      int prevSeverity, ScoreDescription sd, ProbDiv pd,
                      int entryMode)
  {
    // A constraint that already failed is not checked again, and no message is added.
    if (prevSeverity == ERROR)
      return ERROR;

    boolean oneOut = false;
    boolean unscoredFound = false;
    // Only a scale of exactly 1.0 keeps maxValue; any other scale uses 30 as the upper bound for
    // MIN_MAX, NORMAL_MIN_MAX and MAX, e.g. maxValue 10 at scale 2 becomes 30. minValue is never
    // scaled.
    double localMax = sd.getUssScale(entryMode) == 1.0 ? maxValue : 30.0;	
    switch (type)
    {
      case MIN_MAX:
        if (score.compareTo(minValue) < 0 ||
            score.compareTo(localMax) > 0)
        {
          message.append("The score ");
          message.append(score);
          message.append(" is out of the required range of ");
          message.append(dfmt.format(minValue));
          message.append(" to ");
          message.append(dfmt.format(localMax));
          return ERROR;
        }
        break;

      case NORMAL_MIN_MAX:
        if (score.compareTo(minValue) < 0 ||
            score.compareTo(localMax) > 0)
        {
          message.append("The score ");
          message.append(score);
          message.append(" is unusual. The normal range is ");
          message.append(dfmt.format(minValue));
          message.append(" to ");
          message.append(dfmt.format(localMax));

          // A zero outside the normal range gets its own severity, so callers can treat it apart
          // from other unusual values.
          if (score.getValue() == 0)
            return WARNING_ZERO;
          else
            return WARNING;
        }
        break;

      case MIN:
        if (score.compareTo(minValue) < 0)
        {
          message.append("The score ");
          message.append(score);
          message.append(" must be greater than or equal to ");
          message.append(dfmt.format(minValue));
          return ERROR;
        }
        break;

      case MAX:
      {	int status = -1;
        // MAX ignores minValue; the allowed range is 1 to localMax, plus 0 as a warning. With
        // localMax 10: 11 and 0.5 give ERROR, 0 gives WARNING_ZERO, 5 passes.
        if (score.compareTo(localMax) > 0 ||
            score.compareTo(1.0) < 0)
        {
          message.append("\nCurrent score: ");
          message.append(score);
          message.append("\nThe range is 0 or 1 - ");
          message.append(dfmt.format(localMax));
          message.append(".");
          message.append("\nIf the score is 0, all appraisers must agree on the 0 score.");
          if(score.compareTo(localMax) > 0 ||
             score.compareTo(0.0) < 0 ||
             (score.compareTo(1.0) < 0 && score.compareTo(0.0) != 0))
          {
             status = ERROR;
          }
          else if (score.getValue() == 0)
             status = WARNING_ZERO;
          else
             status = WARNING;
          return status;
        }
        break;
      }
      case MAX_BY_LEVEL:
      {	
        Integer lvl = pd.getLevelInfo().getCompLevelNum();
        // A stored limit of 0 means the level has no limit. The level number must be a valid index
        // into maxByLevel.
        if (score.compareTo(maxByLevel[lvl.intValue()]) > 0 &&
           maxByLevel[lvl.intValue()] != 0)
        {
           message.append("The score ");
           message.append(score);
           message.append(" must be less than or equal to ");
           message.append(dfmt.format(maxByLevel[lvl.intValue()]));
           return ERROR;
        }
        break;
      }

      case MUST_MATCH:
        throw new Error("MUST_MATCH no longer supported");

      case EXACT:
        for (int i = 0; i < exact.length; i++)
        {
          // A match passes without raising the severity.
          if (score.compareTo(exact[i]) == 0)
            return prevSeverity; 
        }
        
        message.append(score);
        message.append(" doesn't match one of the following values:\n  ");

        for (int i = 0; i < exact.length; i++)
        {
          if (oneOut)
            message.append(", ");

          // Roll-up method 7 lists the values truncated to int; otherwise one decimal is shown
          // when entry allows fractional digits.
          if (sd.getRollUpMethod() == 7)
            message.append((int) exact[i]);
          else if(sd.getEntryFractionalDigits() > 0)
            message.append(dfmt2.format(exact[i]));
          else
            message.append(dfmt.format(exact[i]));

          oneOut = true;
        }
        return ERROR; 

      default:
        message.append("ScoreConstraint.validate(): This can never happen! Type=" + type);
        return ERROR;
    }
    // Passing constraints hand back the earlier severity unchanged.
    return prevSeverity;
  }

  /**
     Appends a short description of this constraint to buf; depending
     on the kind of constraint, this may be just the range.

     @param buf A StringBuffer to append our representation to.

     @param pd The ProbDiv associated with this constraint.  This is
     only used for MAX_BY_LEVEL constraints, where it determines the
     level within the ProbDiv.

     @return The constraint type.
   */
  public int toDisplayString(StringBuffer buf, ProbDiv pd)
  {
    switch (type)
    {
      case EXACT:
        buf.append("[");
        for (int i = 0; i < exact.length; i++)
        {
          if (i > 0)
            buf.append(",");

          // Whole values print without a fraction, e.g. 10.0 as "10" and 2.5 as "2.5"; the same
          // rule is used for min and max below.
          int value = (int) exact[i];
          if (value == exact[i]) 
            buf.append(value);
          else
            buf.append(exact[i]);
        }
        buf.append("]");
        break;

      case MIN_MAX:
      case NORMAL_MIN_MAX:
      case MIN:
      case MAX:
        buf.append("(");

        // MAX shows 1 as the lower bound even though minValue is 0, matching the range validate
        // enforces.
        if (type == MAX)
          buf.append("1");
        else
        {
          int value = (int) minValue;
          if (value == minValue) 
            buf.append(value);
          else
            buf.append(minValue);
        }

        buf.append("-");

        if (type != MIN)
        {
          int value = (int) maxValue;
          if (value == maxValue) 
            buf.append(value);
          else
            buf.append(maxValue);
        }
        else
          buf.append("  ");

        buf.append(")");
        break;
      case MAX_BY_LEVEL:
        buf.append("(0-");
        // Printed as a raw double, e.g. "(0-10.0)"; the level number must index maxByLevel.
        buf.append(maxByLevel[pd.getLevelInfo().getCompLevelNum()]);
        buf.append(")");
        break;
      default:
        buf.append("ERROR: UNKNOWN CONSTRAINT TYPE: ");
        buf.append(type);
        break;
    }
    return type;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("    type=");
    // A type outside 0 to 7 throws ArrayIndexOutOfBoundsException here; TYPE_INVALID reaches the
    // default branch and throws Error.
    buf.append(typeNames[type]);

    buf.append("\n    values=");

    switch (type)
    {
      case MUST_MATCH:
        throw new Error("MUST_MATCH no longer supported");
      case EXACT:
        for (int i = 0; i < exact.length; i++)
        {
          buf.append(exact[i]);
          buf.append(" ");
        }
        break;		

      case NORMAL_MIN_MAX:		
      case MIN_MAX:
        buf.append(minValue);
        buf.append(" ");
        buf.append(maxValue);
        break;
      case MAX:
        buf.append("... ");
        buf.append(maxValue);
        break;
      case MIN:
        buf.append(minValue);
        buf.append(" ...");
        break;
      case MAX_BY_LEVEL:
        for (int i = 0; i < maxByLevel.length; i++)
        {
          // Zero entries mean no limit and are left out; maxByLevel and allowed_levels share
          // indexes.
          if (maxByLevel[i] > 0)
          {
            buf.append(Master.allowed_levels[i]);
            buf.append("-");
            buf.append(maxByLevel[i]);
            buf.append(" ");
          }
        }
        break;
      default:
        throw new Error("Unknown constraint type in ScoreConstraint.toString()");
    }
    if (tType != Master.TournamentType.UNSPECIFIED)
    {
      buf.append(" (");
      buf.append(tType.getAbbr());
      buf.append(")");
    }
    return buf.toString();
  }
  
  /**
   * Returns the TournamentType object associated with the current score
   * constraint.
   * 
   * @return The tournament type; TournamentType.UNSPECIFIED by default.
   */
  public Master.TournamentType getTournamentType()
  {
    return tType;
  }

  public String getDesc()
  {
    StringBuffer buf = new StringBuffer();

    switch (type)
    {
      case MUST_MATCH:
        throw new Error("MUST_MATCH not supported in ScoreConstraint");
      case EXACT:
        buf.append ("Valid values:");
        for (int i = 0; i < exact.length; ++i)
        {
          buf.append(' ');
          buf.append(String.valueOf(exact[i]));
          if (i + 1 < exact.length)
          {
            buf.append(',');
          }
        }
        break;		

      case MIN_MAX:
        buf.append ("Must be in range ");
        buf.append(String.valueOf(minValue));
        buf.append(" to ");
        buf.append(String.valueOf(maxValue));
        break;

      case NORMAL_MIN_MAX:
        buf.append ("Warn if not in range ");
        buf.append(String.valueOf(minValue));
        buf.append(" to ");
        buf.append(String.valueOf(maxValue));
        break;

      case MIN:
        buf.append ( "Must be greater than or equal to ");
        buf.append(String.valueOf(minValue));
        break;

      case MAX:
        buf.append ("Must be less than or equal to ");
        buf.append(String.valueOf(maxValue));
        break;

      case MAX_BY_LEVEL:
        for (int i = 0; i < maxByLevel.length; i++)
        {
          if (maxByLevel[i] > 0)
          {
            buf.append(Master.allowed_levels[i]);
            buf.append("<=");
            buf.append(maxByLevel[i]);
            buf.append(" ");
          }
        }
        break;

      default:
        throw new Error("Impossible error (type=" + type + ")");
    }

    return buf.toString();
  }

  public Tag createTag()
  {
    ArrayList<Tag> v = new ArrayList<Tag>();
    ArrayList<Attribute> av = new ArrayList<Attribute>();

    try
    {
      av.add(new Attribute("Type",typeNames[type]));
      switch (type)
      {
        case MUST_MATCH:
          throw new Error ("MUST_MATCH no longer supported");
        case MIN_MAX:
        case NORMAL_MIN_MAX:
        // MIN_MAX and NORMAL_MIN_MAX write Max, then fall through to also write Min; MAX stops
        // after Max.
        case MAX:
          av.add(new Attribute("Max",String.valueOf(maxValue)));
          if (type == MAX)
            break;
        case MIN:
          av.add(new Attribute("Min",String.valueOf(minValue)));
          // Range types carry no subtags, only attributes.
          v = null;
          break;

        case EXACT:
          for (int i = 0; i < exact.length; i++)
            v.add (new Tag("Value",Attribute.NONE,String.valueOf(exact[i])));
          break;

        case MAX_BY_LEVEL:
          for (int i = 0; i < maxByLevel.length; i++)
            v.add (new Tag(Master.allowed_levels[i],Attribute.NONE,
                           String.valueOf(maxByLevel[i])));
          break;
      }
      return new Tag("Constraint",av,v);
    }
    catch (Exception e)
    {
      // Errors are shown in a dialog and null is returned, so callers must handle null.
      Catcher.getInstance().showDialog(e);
      return null;
    }
  }

  private static void setupMethods()
  {
    hash.put("Exact",new ConstraintMethod()
    {
      public void parseTag(ScoreConstraint sc, Tag tag)
      throws Exception
      {
        sc.type = EXACT;
        // Sized by the count of Value subtags; non-tag data is skipped, and any other subtag name
        // throws.
        sc.exact = new double[tag.countSubTags("Value")];
        int count = 0;

        Iterator iter = tag.getTagData();

        while (iter.hasNext())
        {
          Object obj = iter.next();
          if (obj instanceof Tag)
          {
            Tag t = (Tag)obj;
            if (!t.getTag().equals("Value"))
            {
              throw new Exception("ScoreConstraint expected subtag <Value>; got <" +
                                  t.getTag() + ">");
            }
            sc.exact[count++] = Double.valueOf(t.getDataString()).
            doubleValue();
          }
        }
      }
    });

    hash.put("MinMax",new ConstraintMethod()
    {
      public void parseTag(ScoreConstraint sc, Tag tag)
      throws Exception
      {
        sc.type = MIN_MAX;
        sc.minValue = Double.valueOf(tag.getMandatoryAttribute("Min")).
                      doubleValue();

        sc.maxValue = Double.valueOf(tag.getMandatoryAttribute("Max")).
                      doubleValue();
      }
    });

    hash.put("NormalMinMax",new ConstraintMethod()
    {
      public void parseTag(ScoreConstraint sc, Tag tag)
      throws Exception
      {
        sc.type = NORMAL_MIN_MAX;
        sc.minValue = Double.valueOf(tag.getMandatoryAttribute("Min")).
                      doubleValue();

        sc.maxValue = Double.valueOf(tag.getMandatoryAttribute("Max")).
                      doubleValue();
      }
    });

    hash.put("Min",new ConstraintMethod()
    {
      public void parseTag(ScoreConstraint sc, Tag tag)
      throws Exception
      {
        sc.type = MIN;
        sc.minValue = Double.valueOf(tag.getMandatoryAttribute("Min")).
                      doubleValue();
      }
    });

    hash.put("Max",new ConstraintMethod()
    {
      public void parseTag(ScoreConstraint sc, Tag tag)
      throws Exception
      {
        sc.type = MAX;
        // Set explicitly to match the hard-constraint constructor, since the tag carries no Min.
        sc.minValue = 0.;
        sc.maxValue = Double.valueOf(tag.getMandatoryAttribute("Max")).
                      doubleValue();
      }
    });

    hash.put("MaxByLevel",new ConstraintMethod()
    {
      public void parseTag(ScoreConstraint sc, Tag tag)
      throws Exception
      {
        sc.type = MAX_BY_LEVEL;
        Integer levels = Master.allowed_levels.length;
        // Always one slot per allowed level; levels without a subtag stay 0, meaning no limit, and
        // unknown subtag names are ignored.
        sc.maxByLevel = new double[levels.intValue()];

        Iterator iter = tag.getTagData();

        while (iter.hasNext())
        {
          Object obj = iter.next();
          if (obj instanceof Tag)
          {
            Tag t = (Tag)obj;
            for (int i = 0; i < levels.intValue(); i++)
            {
              if (t.getTag().equals(Master.allowed_levels[i]))
                sc.maxByLevel[i] = Double.valueOf(t.getDataString()).
                                   doubleValue();
            }
          }
        }
      }
    });
  }

  /**
   * Return the constraint type. The values for this are as follows:<br>
   * <code>EXACT, MIN_MAX, NORMAL_MIN_MAX, MIN
   * MAX, MAX_BY_LEVEL.</code>
   */
  public final int getType()
  {
    return type;
  }
  
  /**
   * Set the constraint type. The values for this are as follows:<br>
   * <code>EXACT, MIN_MAX, NORMAL_MIN_MAX, MIN
   * MAX, MAX_BY_LEVEL.</code>
   * 
   * @throws Error
   *             if the value passed in is not one of the valid constraint type
   *             values listed above.
   */
  public final void setType(int type)
  {
    switch (type)
    {
      case EXACT:
      case MIN_MAX:
      case NORMAL_MIN_MAX:
      case MIN:
      case MAX:
      case MAX_BY_LEVEL:
        // Only the code changes: arrays and bounds stay as they were, so switching to EXACT or
        // MAX_BY_LEVEL needs setExact or setMaxByLevel too.
        this.type = type;
        return;
      default:
        throw new Error("ScoreConstraint.setType() called with invalid type: " +
                        type);
    }
  }

  /**
   * Returns true if this constraint is a soft constraint. This only
   * applies to constraints of type NORMAL_MIN_MAX.
   */
  public final boolean isSoftConstraint()
  {
    return type == NORMAL_MIN_MAX;
  }

  // Type-specific methods

  /**
   * Returns the exact values array <code>exact.</code> To use this
   * method, the type must be <code>EXACT</code>.
   * 
   * @throws Error
   *             If the constraint type does not match.
   */
  public double[] getExact()
  {
    if (type != EXACT)
      throw new Error("ScoreConstraint.getExact() called for type " +
                      typeNames[type]);
    return exact;
  }
  
  /**
   * Sets the exact values array <code>exact.</code> To use this method,
   * the type must be <code>EXACT</code>.
   * 
   * @throws Error
   *             If the constraint type does not match.
   */
  public void setExact(double[] v)
  {
    if (type != EXACT)
      throw new Error("ScoreConstraint.setExact() called for type " +
                      typeNames[type]);
    // Stores the caller's array itself, so later changes to it are seen here; getExact hands out
    // the same reference.
    exact = v;
  }

  /**
   * Returns the max by level values array <code>maxByLevel.</code> To
   * use this method, the type must be <code>MAX_BY_LEVEL</code>.
   * 
   * @throws Error
   *             If the constraint type does not match.
   */
  public double[] getMaxByLevel()
  {
    if (type != MAX_BY_LEVEL)
      throw new Error("ScoreConstraint.getMaxByLevel() called for type " +
                      typeNames[type]);
    return maxByLevel;
  }
  
  /**
   * Sets the max by level values array <code>maxByLevel.</code> To use
   * this method, the type must be <code>MAX_BY_LEVEL</code>.
   * 
   * @throws Error
   *             If the constraint type does not match.
   */
  public void setMaxByLevel(double[] v)
  {
    if (type != MAX_BY_LEVEL)
      throw new Error("ScoreConstraint.setMaxByLevel() called for type " +
                      typeNames[type]);
    maxByLevel = v;
  }

  /**
   * Returns the minimum score value <code>minValue.</code> To use this
   * method, the type must be <code>MIN_MAX NORMAL_MIN_MAX</code> or
   * MIN.
   * 
   * @throws Error
   *             If the constraint type does not match.
   */
  public double getMinValue()
  {
    if (type != MIN_MAX && type != NORMAL_MIN_MAX && type != MIN)
      throw new Error("ScoreConstraint.getMinValue() called for type " +
                      typeNames[type]);
    return minValue;
  }
  
  /**
   * Sets the minimum score value <code>minValue.</code> To use this
   * method, the type must be <code>MIN_MAX NORMAL_MIN_MAX</code> or
   * MIN.
   * 
   * @throws Error
   *             If the constraint type does not match.
   */
  public void setMinValue(double v)
  {
    if (type != MIN_MAX && type != NORMAL_MIN_MAX && type != MIN)
      throw new Error("ScoreConstraint.setMinValue() called for type " +
                      typeNames[type]);
    minValue = v;
  }
  
  /**
   * Returns the Maximum score value <code>maxValue.</code> To use this
   * method, the type must be <code>MIN_MAX NORMAL_MIN_MAX</code> or
   * MAX.
   * 
   * @throws Error
   *             If the constraint type does not match.
   */
  public double getMaxValue()
  {
    if (type != MIN_MAX && type != NORMAL_MIN_MAX && type != MAX)
      throw new Error("ScoreConstraint.getMaxValue() called for type " +
                      typeNames[type]);
    return maxValue;
  }
  
  /**
   * Sets the Maximum score value <code>maxValue.</code> To use this
   * method, the type must be <code>MIN_MAX NORMAL_MIN_MAX</code> or
   * MAX.
   * 
   * @throws Error
   *             If the constraint type does not match.
   */
  public void setMaxValue(double v)
  {
    if (type != MIN_MAX && type != NORMAL_MIN_MAX && type != MAX)
      throw new Error("ScoreConstraint.setMaxValue() called for type " +
                      typeNames[type]);
    maxValue = v;
  }

  /**
     Returns the value to use as the displayed maximum for this
     constraint.
  */
  public double getMaxForDisplay(ProbDiv pd)
  {
    switch (type)
    {
      case MIN_MAX:
      case MAX:
        return maxValue;
      // Types with no fixed upper bound report 0.
      case NORMAL_MIN_MAX:
        return 0;
      case MIN:
        return 0;
      case EXACT:
        // Double.MIN_VALUE is the smallest positive double, so an empty array returns that value.
        double s = Double.MIN_VALUE;
        if (exact == null)
          throw new Error("ScoreConstraint.getMaxForDisplay found null exact array.");
        for (int i = 0; i < exact.length; i++)
          if (exact[i] > s)
            s = exact[i];
        return s;
      case MAX_BY_LEVEL:
        if (maxByLevel == null)
          throw new Error("ScoreConstraint.getMaxForDisplay found null maxByLevel array.");
        return maxByLevel[pd.getLevelInfo().getCompLevelNum()];
      default:		
        throw new Error("ScoreConstraint.getMaxForDisplay found unsupported type.");
    }
  }
}
