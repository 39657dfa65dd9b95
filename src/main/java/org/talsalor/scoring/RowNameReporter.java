package org.talsalor.scoring;

import org.dalvibex.swing.ZebraReporter;

/** A row reporter that sets up isDark() to group scores the rows that belong
 * together (such as Story, Tools, Technique, etc.
 */
public class RowNameReporter extends ZebraReporter {
   /**
    * One entry per row name. It stays null until setRowNames is called, and isDark throws until
    * then.
    */
   private boolean[] darkMap;

	public RowNameReporter(String desc) {
		super(desc);
	}

	public void setRowNames(String[] rowNames) {
		darkMap = new boolean[rowNames.length];

		// A key can never equal "XXX", because the pattern captures leading digits (optionally
		// after "ST"), a prefix ending in whitespace, or nothing. So the first row always flips
		// dark to false.
		String lastKey = "XXX",
		       key;
		boolean dark = true;

      for (int i=0; i< rowNames.length; ++i) {
			/* rows sharing the same leading key form one shaded group */
			key = rowNames[i].replaceAll(ROW_NAME_PATTERN,"$1");
			// Shading toggles only when the key changes, so adjacent groups alternate. The same
			// key in non-adjacent rows starts a new group.
			if (!key.equals(lastKey)) {
                dark = !dark; 
			 }
         darkMap[i] = dark;
         lastKey = key;
		}
	}

	public boolean isDark(int row) {
		if (darkMap == null) throw new Error("darkMap not set");
		// Rows outside the mapped range are drawn light instead of failing.
		if (row < 0 || row >= darkMap.length) return false;
		return darkMap[row];
	}

    /** generate unique string representation, for equals/hashCode 
      * @return String
      */
    public String toString() {return "RowName";}

    /** generate hash code 
      * @return int
      */
    public int hashCode() {return toString().hashCode();}

    /** test for equality of this reporter and another object (assumed to be
      * a reporter of like type) 
      * @param o the object to test for equivalence.
      * @return boolean true of both objects are implicitly equivalent.
     */
    public boolean equals(Object o) {return o != null && getClass() == o.getClass();}


	 static final private String ROW_NAME_PATTERN = "^((ST *)?\\d+|(.*?\\s))?.*$";

    public static void main (String args[]) {
        String[] rowNames = {
					"Large zone 1 ball count",      "Large zone 2 ball count",
					"Large zone 3 ball count",      "Medium zone 1 ball count",
					"Medium zone 2 ball count",     "Medium zone 3 ball count",
					"Small zone 1 ball count",      "Small zone 2 ball count",
					"Small zone 3 ball count",      "2a. Delivery Device: Technical Innovation",
					"2b. Delivery Device: Creative Use of Materials",
					"2c. Delivery Device: Overall Precision",
					"2d. Ball Return Device: Design, Sconstruction, Tech Innovation",
					"3a. Creativity of the Story",
					"3b. Includes theme of going away and coming back",
					"3c. Integration of Devices and Send / Return of Balls into Story",
					"ST 1a. Creativity and Originality",
					"ST 1b. Quality, Workmanship or Effort",
					"ST 2a. Creativity and Originality",
					"ST 2b. Quality, Workmanship or Effort",
					"Conduct Deductions"
					};

		  String lastRow  = "XXX";
        boolean lastDark = true;

        for (int i=0; i< rowNames.length; ++i) {

            /* print the leading key extracted from each row name */
            String key = rowNames[i].replaceAll("^((ST )?\\d+)?.*$", "$1");

            // This pattern has no whitespace alternative, so word-led rows such as "Conduct
            // Deductions" print an empty key.
            System.out.println("<" + key + ">  " + rowNames[i]);
        }
         System.exit(0);
    }


	 
}
