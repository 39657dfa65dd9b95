/*
 * Collects per-division check sheets into one MultipleReport print job, with the sheet kinds
 * chosen by a selector constant; divisions with no teams are skipped.
 */
package org.talsalor.scoring.newprint;

import java.util.Date;

import org.dalvibex.print.MultipleReport;
import org.talsalor.scoring.ProbDiv;

public class MultipleCheckSheets {
    Date date = new Date();
    int numPds;
    ProbDiv[] allPds = ProbDiv.getAllProbDivs();
    MultipleReport mr;

    /**
     * These are selectors for print(int): printAll adds every kind, and each of the others adds
     * one kind.
     */
    public static final int printAll = 1;
    public static final int printLt = 2;
    public static final int printSp = 3;
    public static final int printIc = 4;

    public MultipleCheckSheets() {
	numPds = allPds.length;
	mr = new MultipleReport();
    }

    public boolean print() {
	return print(printSp);
    }

    public boolean printTC() {
	return print(printLt);
    }

    public boolean printIC() {
	return print(printIc);
    }

    /**
     * Returns false and starts no job for an unknown selector or when no division has teams. With
     * printAll, sheets are grouped by kind: TCLogSheet with false for each division, then
     * TCLogSheet with true, then ICCheckSheet.
     */
    public boolean print(int which) {
	boolean pLt = false;
	boolean pIc = false;
	boolean pSp = false;

	switch(which) {
	    case printAll:
		pLt = true;
		pSp = true;
		pIc = true;
		break;
	    case printLt:
		pLt = true;
		break;
	    case printSp:
		pSp = true;
		break;
	    case printIc:
		pIc = true;
		break;
	    default:
		System.out.println(
			"Assertion: MultipleCheckSheets.print called with bad which");
		return false;
	}

	boolean addedOne = false;
	if (pLt) {
	    for (int pdIndex = 0; pdIndex < numPds; pdIndex++) {
		ProbDiv pd = allPds[pdIndex];
		if (pd.getNumTeams() > 0) {
		    mr.addReport(new TCLogSheet(pd, false));
		    addedOne = true;
		}
	    }
	}

	if (pIc) {
	    for (int pdIndex = 0; pdIndex < numPds; pdIndex++) {
		ProbDiv pd = allPds[pdIndex];
		if (pd.getNumTeams() > 0) {
		    mr.addReport(new TCLogSheet(pd, true));
		    addedOne = true;
		}
	    }
	}

	if (pSp) {
	    for (int pdIndex = 0; pdIndex < numPds; pdIndex++) {
		ProbDiv pd = allPds[pdIndex];
		if (pd.getNumTeams() > 0) {
		    mr.addReport(new ICCheckSheet(pd));
		    addedOne = true;
		}
	    }
	}
	// startPrint runs once, after every report has been added.
	if (addedOne) {
	    mr.startPrint("MultipleCheckSheets");
	    return true;
	}

	return false;
    }
}
