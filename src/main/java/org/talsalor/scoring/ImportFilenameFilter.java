/*
 * Accepts file names ending in .txt, .xls, .csv or .mdb, in any letter case.
 */
package org.talsalor.scoring;

import java.io.File;
import java.io.FilenameFilter;

public class ImportFilenameFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		String ucName = name.toUpperCase();
		return ucName.endsWith(".TXT") ||
			   ucName.endsWith(".XLS") ||
			   ucName.endsWith(".CSV") ||
			   ucName.endsWith(".MDB");
	}
}
