/*
 * Maps challenge values from an imported table to Problems. Each row's challenge cell is supplied
 * in turn. The choices offered are a placeholder followed by the display name of every problem.
 * The result is stored keyed by the uppercased found name, so lookup ignores case.
 */
package org.talsalor.scoring;

import javax.swing.JFrame;

class ImportChallengeMapper extends ImportDataMapper {
	public ImportChallengeMapper(JFrame p) {
		super(p);
		mapperTitle = "Please map challenges";
		directions = "The pull-down titles are challenges found in your table.  Use the pull-downs to identify the challenges they represent.";
	}
	protected String getDatum() {
		String datum = dr.getData(cm.getColumn(ImportColumnMapper.challengeColumn));
		// Moves the reader forward after taking the cell, so more tells the base loop whether
		// another row remains.
		more = dr.next();
		return datum;
	}
	protected String[] getFormalNames() {
		Problem[] probs = Problem.getAllProblems();
		String[] probNames = new String[probs.length + 1];
		// Index 0 is a placeholder, and the base class treats a map value of 0 as unmapped.
		probNames[0] = "SELECT ONE";
		for (int n=1 ; n<probNames.length ; n++) {
			probNames[n] = probs[n-1].getDisplayName();
		}
		return probNames;
	}
	protected void finalize() {
		for (int n=0 ; n<foundNames.length ; n++) {
			hash.put(foundNames[n].toUpperCase(), Problem.findProblemByDisplayName(formalNames[dataMap[n]]));
		}
	}
	public Problem lookup(String key) {
		return (Problem)hash.get(key.toUpperCase());
	}
}
