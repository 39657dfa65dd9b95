/*
 * Orders TeamInfo records by a list of fields, with the first field most significant. compare
 * walks the fields in order, swaps the operands for descending fields and stops at the first
 * difference. addField puts a field in front, and the sort methods leave the data untouched while
 * no field is set.
 */
package org.talsalor.scoring.teamlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class STeamDefaultSorter implements Comparator<TeamInfo>
{
    protected List<CommonField> sortFields = new ArrayList<CommonField>();

    @Override
    public int compare(TeamInfo ti1, TeamInfo ti2)
    {
        // With no fields, compare returns 0 and every pair ties.
        int comp = 0;
        for (CommonField tf : sortFields) {
            Comparable c1 = ti1.getObject(tf);
            Comparable c2 = ti2.getObject(tf);
            if (tf.isAscending()) {
                comp = c1.compareTo(c2);
            } else {
                comp = c2.compareTo(c1);
            }
            if (comp != 0) {
                break;
            }
        }
        return comp;
    }

    public void clear()
    {
        sortFields.clear();
    }

    public void addField(CommonField tf, boolean ascending)
    {
        // Example: with fields [A, B, C], adding B drops B and C to leave [A], and then the new B
        // goes in front to give [B, A].
        int existing = sortFields.indexOf(tf);
        if (existing >= 0) {
            ListIterator<CommonField> iter = sortFields.listIterator(existing);

            // remove the existing occurrence and every field after it
            while (iter.hasNext()) {
                iter.next();
                iter.remove();
            }
        }

        // insert at the beginning of the list so it becomes the main sort field
        CommonField newtf = (CommonField) tf.clone();
        newtf.setAscending(ascending);
        sortFields.add(0, newtf);
    }

    public boolean isEmpty()
    {
        return sortFields.size() == 0;
    }
    
    public void sort(List<TeamInfo> data)
    {
        if (!isEmpty()) {
            Collections.sort(data, this);
        }
    }

    public void sort(TeamInfo[] data)
    {
        if (!isEmpty()) {
            Arrays.sort(data, this);
        }
    }

    /**
     * Returns the most recently added field, which decides the order first, or null when no field
     * is set.
     */
    public CommonField getMainSortField()
    {
        if (sortFields.size() == 0) {
            return null;
        } else {
            return (CommonField) sortFields.get(0);
        }
    }
}
