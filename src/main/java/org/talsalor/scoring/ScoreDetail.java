package org.talsalor.scoring;

import org.dalvibex.miniXML.Tag;
import org.talsalor.scoring.detail.DetailException;
import org.talsalor.scoring.detail.PluginComponent;

/**
 * <p>
 * <blockquote>
 * Represents additional data for a particular score that is stored in 
 * a manner appropriate to a particular sport.
 * </p></blockquote>  The class specific data is stored in a Tag that is
 * returned by the getTagData() routine.
 */
public abstract class ScoreDetail
{
  public String toString()
  {
    return "ScoreDetail: " + getPluginName();
  }
  
  public int hashCode()
  {
    // Built from the plugin name only, which keeps it consistent with equals.
    return toString().hashCode();
  }
  
  /**
   * Equality depends on the plugin name alone, so two details of one plugin with different data
   * are equal.
   */
  public boolean equals( Object o )
  {
    if ( !(o instanceof ScoreDetail) )
      return false;
      
    if ( o == null )
      return false;
    
    return getPluginName().equals( ((ScoreDetail)o).getPluginName() );
  }
 
  /**
   * Create an instance of a ScoreDetail class
   */
  public static ScoreDetail createInstance( Class c )
  throws Exception
  {
    return ScoreDetail.validatePlugin( c );
  }
  
  /**
   * Create an instance of a ScoreDetail class
   */
  public static ScoreDetail createInstance( String s )
  throws Exception
  {    
    return ScoreDetail.validatePlugin( s );
  }
  
  /**
   * Validate that particular class is a class that we can use as a 
   * ScoreDetail plugin.
   */
  public static ScoreDetail validatePlugin( String s )
  throws Exception
  {    
    // Class.forName throws ClassNotFoundException for an unknown name.
    Class<?> c = Class.forName( s );
    return ScoreDetail.validatePlugin( c );
  }
  
  /**
   * Validate that particular class is a class that we can use as a 
   * ScoreDetail plugin.
   */
  public static ScoreDetail validatePlugin( Class<?> c )
  throws Exception
  {  
    // Needs an accessible no-argument constructor; the instance is cleared before it is returned.
    Object obj = c.newInstance();
    if ( obj instanceof ScoreDetail )
    {
      ScoreDetail sd = (ScoreDetail)obj;
      sd.clear();
      return sd;
    }
    else
      throw new DetailException( "Not a ScoreDetail class: " + c );
  }
 
  public abstract String getPluginName();
  
  /**
   * Get the name of the main tag used to store this data in
   * the meet file.
   */
  public abstract String getMainTag();
  
  /**
   * Reset (or initialize) the ScoreDetail
   */
  public abstract void clear();
  
  /**
   * Do a deep copy of the data in this detail object
   */
  public abstract void copy( ScoreDetail from );
  
  /**
   * Get the tag data that we have
   */
  public abstract Tag getTagData();
  
  /**
   * Set a tag of data into this detail class
   */
  public abstract void setTagData( Tag data )
  throws Exception;
  
  /**
   * Returns a calculated sport-specific score value from the data
   * that the detail represents.
   */
  public abstract double calculateScoreValue()
  throws DetailException;
  
  /**
   * Returns the calculated score, showing a dialog and returning -1
   * if the calculation fails.
   */
  public double getCalculatedScore()
  {
    // Shows a dialog on failure; getScore returns the same -1 silently. A failure cannot be told
    // apart from a real score of -1.
    try
    {
      return calculateScoreValue();
    }
    catch ( DetailException de )
    {
      de.showDialog( null );
      return -1;
    }
  }
  
  public double getScore()
  {
    try
    {
      return calculateScoreValue();
    }
    catch ( DetailException de )
    {
      return -1;
    }
  }
  
  /**
   * Check the data for its validity and completeness.
   */
  public boolean isValidAndComplete()
  {
    // Defaults to true; subclasses with their own checks override it.
    return true;
  }
  
  /**
   * Print out the score detail in the print out of scores
   */
  public abstract void printData( Team t );
  
  /**
   * Create a plugin to insert this scoring detail into the 
   * panel used to enter scores for a team
   */
  public abstract PluginComponent createEntryPanel( boolean integratedWithScore );
  
  /**
   * Compare the values of two detail objects to see if they
   * appear to be the same, if they are not then throw an
   * exception
   */
  public abstract void compareScore( ScoreDetail sd ) 
  throws DetailException;
  
  
  public abstract boolean isEmpty();
}
