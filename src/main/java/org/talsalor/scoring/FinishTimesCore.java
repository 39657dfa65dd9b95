/*
 * Gathers every non-null last IC and last TC time of every problem division, over indexes 0 to 6,
 * into one array and orders it by time through an index array. The constructor counts the times
 * first to size the arrays, then fills them in the same loop order. Each getter takes a position
 * in sorted order and looks it up through index.
 */
package org.talsalor.scoring;

/**
 * Collects the last IC and TC times of all problem divisions
 * and keeps them sorted by time.
 */
public class FinishTimesCore {
    /**
     * Captured once, when the object is built.
     */
    private ProbDiv[] allPds = ProbDiv.getAllProbDivs();
    private Times[] times;
    private int[] index;

    /**
     * One collected time together with its problem division.
     */
    class Times {
        ProbDiv pd;
        Time time;
        /**
         * Set for entries collected from getLastTc and clear for those from getLastIc.
         */
        boolean lt; // is last TC?
    }
    public FinishTimesCore() {
        int numPd = allPds.length;
        int numTimes = 0;
        for (int i=0;i<numPd;i++) {
            for  (int j=0;j<7;j++) {
                if (allPds[i].getLastIc(j) != null)
                    numTimes++;
                if (allPds[i].getLastTc(j) != null)
                    numTimes++;
            }
        }
        times = new Times[numTimes];
        index = new int[numTimes];
        numTimes = 0;
        for (int iPd = 0; iPd < numPd; iPd++) {
            ProbDiv pd = allPds[iPd];
            for  (int j=0;j<7;j++) {
                if (pd.getLastIc(j) != null) {
                    times[numTimes] = new Times();
                    times[numTimes].pd = pd;
                    times[numTimes].lt = false;
                    times[numTimes].time = new Time(pd.getLastIc(Integer.valueOf(j)));
                    numTimes++;
                }
                if (pd.getLastTc(j) != null) { // if any TCs
                    times[numTimes] = new Times();
                    times[numTimes].pd = pd;
                    times[numTimes].lt = true;
                    times[numTimes].time = new Time(pd.getLastTc(Integer.valueOf(j)));
                    numTimes++;
                }
            }
        }
        // Now sort the times.

        // First set up index and sort that
        for (int i=0;i<numTimes;i++)
            index[i] = i;
        // Exchange sort on the index array: after pass i, index[i] holds the earliest remaining
        // time. Times 10:00, 9:00, 9:30 in slots 0, 1, 2 end as index 1, 2, 0.
        for (int i=0;i<numTimes-1;i++)
            for (int j=i+1;j<numTimes;j++)
                if (times[index[i]].time.greaterThan(times[index[j]].time)) {
                    int temp = index[i];
                    index[i] = index[j];
                    index[j] = temp;
                }
    }
    public int getNumTimes() {
        return times.length;

    }
    /**
     * The displayed value is the collected time with 30 minutes added.
     */
    public String getTime(int n) {
        Time t = times[index[n]].time;
        t.addMinutes(30L);
        return t.display();
    }
    public String getName(int n) {
        return times[index[n]].pd.getName();
    }
    public String getDay(int n) {
        return times[index[n]].time.getDayOfWeek();
    }
    public String getType(int n) {
        if (times[index[n]].lt)
            return "TC";
        return "IC";
    }
}
