/*
 * Stores and compares a random identifier kept in GUID.xml, so the program can tell whether a
 * tournament directory is the one currently configured. read parses the file in a given directory
 * and returns the text of its root tag. Both write forms save to the directory named by the
 * DATA_DIRECTORY preference. isCurrentTournament reads the file from another directory and from
 * the configured one, and compares the two values.
 */
package org.talsalor.scoring;

import java.io.File;
import java.io.FileNotFoundException;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Catcher;
import org.dalvibex.util.GUID;

public class GuidFile {
	private static final String	BASE_NAME = "GUID.xml";
	
	public static String read(String directory) throws Exception {
		XMLData data = new XMLData(new File(directory, BASE_NAME));
		data.parseFile();
		Tag t = data.getMainTag();
		// The root tag must be named GUID; any other name is rejected with an exception.
		if (! t.getTag().equals("GUID"))
			throw new Exception("Bad tag in " + BASE_NAME);
		return(String)t.getData();
	}
	
	public static void write(String guid) throws Exception {
		XMLData data = new XMLData(new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, BASE_NAME)));
		data.setMainTag(new Tag("GUID", (Attribute)null, guid));
		data.writeFile();
	}
	
	public static void write() throws Exception {
		// Saves a newly generated random GUID in place of a supplied one.
		write(new GUID("").genRandomGUID(false));
	}
	
	public static boolean isCurrentTournament(String directory) {
	/* First try to read the other tournament file
	*/
		String otherGuid = null;
		String thisGuid = null;
		try {
			// If this read throws FileNotFoundException, otherGuid stays null, so the comparison
			// below returns false.
			otherGuid = read(directory);
		} catch (FileNotFoundException fnfe) {
		} catch (Exception e) {
			Catcher.getInstance().showDialogAndExit(e);
			return false;
		}
		
	/* Next  try to access our tournament file
	*/
		try {
			thisGuid = read(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
		} catch (Exception e) {
			Catcher.getInstance().showDialogAndExit(e);
			return false;
		}
		return thisGuid.equals(otherGuid);
	}
}
