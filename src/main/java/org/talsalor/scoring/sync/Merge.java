/*
 * Provides a static doMerge method that takes a set of directories; its body performs no action.
 */
package org.talsalor.scoring.sync;

import java.io.File;
import java.util.Set;

public class Merge {
    
	public static void doMerge(Set<File> dirs) {
	}

}
