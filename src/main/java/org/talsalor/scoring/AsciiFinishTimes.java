/*
 * Writes FinishTimes.txt in the data directory, listing each time from FinishTimesCore with its
 * name and type. The time is right-aligned in a 10-character column, and the file ends with a
 * version and timestamp footer. The constructor does all the work and reports success or failure
 * in a message dialog.
 */
package org.talsalor.scoring;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

import org.talsalor.Version;

public class AsciiFinishTimes {

   public AsciiFinishTimes() {
      FinishTimesCore core = new FinishTimesCore();
      try {
         PrintWriter out = new PrintWriter(
                 new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(
                           Prefs.prependDirectory(PrefName.DATA_DIRECTORY, "FinishTimes.txt") ), "UTF-8") ) );

         out.println(Master.getTitle() + " Finish Times Report");
         out.println();
         for (int i=0; i<core.getNumTimes(); i++) {
            String timeStr = core.getTime(i);
            StringBuffer s = new StringBuffer("          ");
            // Right-aligns the time to end at column 8. Example: "9:30" is inserted at 4, fills
            // columns 4 to 7, and setLength drops the spaces pushed past 10.
            s.insert(8-timeStr.length(),timeStr);
            s.setLength(10);
            out.print(s);
            out.println(core.getName(i) + "  " + core.getType(i));
         }
         out.println("\nPrinted by the DI Scoring Program version " + Version.getVersion() + "\n at " + 
               new java.util.Date().toString() + ".\n");

         out.close();
         JOptionPane.showMessageDialog(null, "Created FinishTimes.txt", "Created", JOptionPane.INFORMATION_MESSAGE);
      }
      catch (IOException e) {
         JOptionPane.showMessageDialog(null, 
              "Error creating FinishTimes.txt: " + e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
      }

   }
   
}//class
