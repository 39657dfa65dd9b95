/*
 * Applies doSTL to the main team list, if one exists, and then to every challenge/level list in
 * STeamList's map.
 */
package org.talsalor.scoring.teamlist;

import java.util.Map;

import org.talsalor.scoring.ProbDiv;

abstract class STeamListIterator
{
    abstract void doSTL(STeamList stl);

    public void iterate()
    {
        STeamList stl = STeamList.getMainInstanceUnsafe();
        if (stl != null) {
            doSTL(stl);
        }

        Map<ProbDiv, STeamList> map = STeamList.getCLMap();
        for (Map.Entry<ProbDiv, STeamList> entry : map.entrySet()) {
            doSTL(entry.getValue());
        }
    }
}
