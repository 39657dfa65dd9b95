/*
 * Keeps a static list in which index i holds a DecimalFormat with exactly i decimal places. The
 * list grows on demand, so each precision is built once and then reused.
 */
package org.dalvibex.text;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Have a DecimalFormat class with as many decimal places as necessary be quickly available
 **/
public class DFormatCache {

  private static ArrayList cache = new ArrayList();
  static {
    checkCache(3);
  }

  private DFormatCache() {
  }

  private static void checkCache(int numDigits) {
    if (numDigits >= cache.size()) {
      StringBuffer buf;
      // Adds every missing index from the current size up to numDigits. For example, size 4 and
      // numDigits 6 adds the patterns with 4, 5 and 6 zeros.
      for (int i=cache.size(); i<=numDigits; i++) {
	if (i == 0) {
	  cache.add(new DecimalFormat("####0"));
	} else {
	  buf = new StringBuffer("###0.");
	  for (int j=0; j<i; j++) {
	    buf.append("0");
	  }
	  cache.add(new DecimalFormat(buf.toString()));
	}
      }
    }
  }

  public static DecimalFormat getDecimalFormat(int digits) {
    checkCache(digits);
    // A negative digits value skips growth, so get throws IndexOutOfBoundsException.
    return (DecimalFormat)cache.get(digits);
  }

}
