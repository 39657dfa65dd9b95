package org.talsalor.scoring;

import java.util.HashMap;

import org.dalvibex.swing.ZebraReporter;
import org.dalvibex.swing.ZebraRowReporter;

/**
 *  <p>
 *
 *  <tt>ZebraList</tt> contains a list of <tt>ZebraReporter</tt> objects. The
 *  list of <tt>Reporter</tt> objects is used in the Table Settings dialog to
 *  provide the user with a set of options on how to color the table.
 *
 *@see    org.dalvibex.swing.ZebraReporter
 */
public class ZebraList {
	/**
	 * Keys carry a "name:" or "desc:" prefix, so a name equal to some description does not collide
	 * with it. A repeated key overwrites the earlier reporter.
	 */
	private static HashMap map = new HashMap();
	
	/**
	 * This runs during static initialisation of list, so map must stay declared above list. Static
	 * fields initialise in textual order, and moving map below list would leave it null here.
	 */
	private final static ZebraReporter instantiate(ZebraReporter reporter) {
		map.put("name:"+reporter.toString(), reporter);
		map.put("desc:"+reporter.getDescription(), reporter);
		return reporter;
	}
  /**
   *  A list of <tt>ZebraReporter</tt> objects. They will be read and stored in
   *  the zebraOptions field of the Table Settings dialog.
   *
   *@see    org.dalvibex.swing.ZebraReporter
   */
  private final static ZebraReporter [] list = {
  	instantiate(new ZebraReporter("All lines same color")),
      instantiate( new ZebraRowReporter(1, "Alternating light/dark lines")),
      instantiate( new ZebraRowReporter(2, "Light/dark every two lines")),
      instantiate( new RowNameReporter("By score item name")) };

	/**
	 * Parallel to list: index i of each array describes the same reporter.
	 */
	public static final String [] zebraList = new String [list.length];
	public static final String [] nameList = new String [list.length];
  
  static {
	  for (int i = 0; i < zebraList.length; i++){
		zebraList[i] = list[i].getDescription();  
		nameList[i] = list[i].toString();
	  }
  }
  
  /**
   * Index 0 is the "All lines same color" reporter.
   */
  public static final ZebraReporter getNoReporter(){
	  return list[0];
  }
 
  /**
   * Calling this forces the class's static initialisation, which fills the map and the arrays.
   */
  public static void initialize(){
  }

/**
 * Returns null for an unknown name; findDescription likewise for an unknown description.
 */
public static ZebraReporter findName(String name) {
	return (ZebraReporter)map.get("name:"+name);
}

public static ZebraReporter findDescription(String desc) {
	return (ZebraReporter)map.get("desc:"+desc);
}
  
  

}
