package org.talsalor.scoring.sync;

import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;

/**
 * Class to be used to record performance results if user preferences permit doing so.
 */
public class DMSPerformanceTimer {

	long startTimeMillis = 0;
	long lastReportMillis = 0;
	StringBuffer reportString = null;

	/**
	 * @param rs The text that gets accumulated with the per-record or per-ProbDiv results.
	 */
	public DMSPerformanceTimer(StringBuffer rs) {
		startTimeMillis = System.currentTimeMillis();
		lastReportMillis = startTimeMillis;
		reportString = rs;
	}

	/**
	 * Does nothing unless the performance preference is on. Each line shows seconds since the
	 * previous record and since construction, e.g. records 1.5 s and 4 s after start print "2.50 /
	 * 4.00". A null isTC leaves out the TC/IC tag.
	 */
	public void record(ProbDiv pd, Boolean isTC, String activity) {
		if (!Prefs.getBooleanProperty(PrefName.DMS_REPORT_PERFORMANCE))
			return;

		long currentTimeMillis = System.currentTimeMillis();

		double dTime = (currentTimeMillis - lastReportMillis) / 1000.0;
		double elapsedTime = (currentTimeMillis - startTimeMillis) / 1000.0;

		reportString.append(String.format("%7.2f / %7.2f - %s %s: %s\n",
				dTime,
				elapsedTime,
				pd.getProblem().getCode() + " / " + pd.getDivision().getName(),
				isTC == null ? "" : String.format("(%s)", isTC ? "TC" : "IC"),
				activity));
		lastReportMillis = currentTimeMillis;
	}

}
