/*
 * Lets the user choose which fields appear as columns and in what order, using an "available" list
 * and a "shown" list. Arrow buttons move the selected entries between the lists, or up and down
 * within the shown list. enableButtons refreshes the arrows after each transfer or load.
 * setVisibleColumns fills the shown list from a field array and puts every other field from
 * ScoringField.getAllFields in the available list, and getVisibleColumns reads the shown order
 * back. A hide-empty checkbox is carried alongside.
 */
package org.talsalor.scoring.teamlist;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.ArrowPanel;
import org.dalvibex.swing.LRArrowPanel;

public class STeamListColumns extends JPanel
{
    JList availableFields = new JList();
    JList visibleFields = new JList();
    ArrowPanel upDownPanel;
    LRArrowPanel leftRightPanel;
    JCheckBox hideEmpty = null;

    public STeamListColumns(String name)
    {
        // The rows are a title spanning the width, two headings, then the available list,
        // left/right arrows, shown list and up/down arrows, and last the checkbox.
        super(new MigLayout("top, center, gapy 10!", "", ""));

        ListSelectionModel lm = new DefaultListSelectionModel();
        JScrollPane sp = new JScrollPane(availableFields);
        // Both lists get the same fixed cell width, wide enough for the longest field name, so
        // their width stays the same as entries move.
        int longest = getLongestFieldWidth();

        lm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        availableFields.setSelectionModel(lm);
        availableFields.setVisibleRowCount(6);
        availableFields.setFixedCellWidth(longest);

        add(new JLabel("Columns displayed for " + name, JLabel.CENTER), "span, center, wrap");
        add(new JLabel("Available columns", JLabel.LEFT), "center, sgx fields, growx");
        // "skip" leaves the arrow column empty, so this heading sits above the shown list.
        add(new JLabel("Columns shown in order", JLabel.LEFT),
                "center, skip, sgx fields, wrap");

        // The shared size group "fields" keeps the two scroll panes the same size.
        add(sp, "sg fields, growx, growy");
        leftRightPanel = new LRArrowPanel() {
            public void doCommandRight() {
                transfer(availableFields, visibleFields);
            }

            public void doCommandLeft() {
                transfer(visibleFields, availableFields);
            }
        };
        leftRightPanel.setToolTipText(0, "Add columns");
        leftRightPanel.setToolTipText(1, "Remove columns");
        add(leftRightPanel, "align center 50%, gapright 10px, gapleft 10px");
        lm = new DefaultListSelectionModel();
        lm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sp = new JScrollPane(visibleFields);
        visibleFields.setSelectionModel(lm);

        visibleFields.setVisibleRowCount(6);
        visibleFields.setFixedCellWidth(longest);

        add(sp, "sg fields, growx, growy");
        upDownPanel = new ArrowPanel(false, false, true, true) {
            public void doCommandUp() {
                moveFields(-1);
            }

            public void doCommandDown() {
                moveFields(1);
            }
        };
        add(upDownPanel, "align center 50%, growy, wrap");
        hideEmpty = new JCheckBox("Hide empty columns");
        add(hideEmpty, "span, left, gaptop 10px, wrap");
    }

    /** Returns the width needed for the longest field based on current font. */
    public static int getLongestFieldWidth()
    {
        JLabel label = new JLabel("");
        // The empty label's width is the floor when there are no fields; 10 pixels of padding are
        // added to the widest name.
        int width = label.getPreferredSize().width;
        CommonField list[] = ScoringField.getAllFields();
        for (int i = 0; i < list.length; i++) {
            label.setText(list[i].toString());
            width = Math.max(width, (int) label.getPreferredSize().width);
        }
        return width + 10;
    }

    /**
     * Up and down stay enabled whenever the shown list has entries, even with nothing selected;
     * moveFields then gets no indices and changes nothing.
     */
    protected void enableButtons()
    {
        Vector avail = getListData(availableFields);
        Vector visible = getListData(visibleFields);

        // 0: add button, 1: remove button
        leftRightPanel.setEnabled(0, avail.size() > 0);
        leftRightPanel.setEnabled(1, visible.size() > 0);

        // 2: up button, 3: down button
        upDownPanel.setEnabled(2, visible.size() > 0);
        upDownPanel.setEnabled(3, visible.size() > 0);
    }

    /**
     * Moves the selected entries of fromList to the end of toList in selection order: available
     * [A, B, C] with A and C selected becomes [B], and A, C are appended to the other list. Both
     * lists get new data and lose their selection.
     */
    protected void transfer(JList fromList, JList toList)
    {
        Object[] data = fromList.getSelectedValues();

        Vector fromVec = getListData(fromList);
        Vector toVec = getListData(toList);

        for (int i = 0; i < data.length; i++)
            fromVec.remove(data[i]);

        toVec.addAll(Arrays.asList(data));

        fromList.setListData(fromVec);
        fromList.clearSelection();
        toList.setListData(toVec);
        toList.clearSelection();

        enableButtons();
    }

    /**
     * Shifts every selected shown entry one place, -1 up or +1 down, and reselects the entries at
     * their new positions; an entry whose move would leave the list stays put.
     */
    protected void moveFields(int direction)
    {
        int[] index = visibleFields.getSelectedIndices();
        Vector vList = getListData(visibleFields);

        for (int k = 0; k < index.length; k++) {
            // Moving down handles the last selected index first, and moving up the first, so each
            // entry clears its target before its neighbour arrives. Example: [A, B, C, D] with B
            // and C moving down gives [A, B, D, C], then [A, D, B, C], with selection 2 and 3.
            int i = (direction > 0) ? (index.length - 1 - k) : k;
            int newIndex = (index[i] + direction);
            if ((newIndex >= 0) && (newIndex < vList.size())) {
                Object obj = vList.get(index[i]);
                vList.remove(index[i]);
                vList.add(newIndex, obj);
                index[i] += direction;
            }
        }
        visibleFields.setListData(vList);
        visibleFields.setSelectedIndices(index);
    }

    public Vector getListData(JList list)
    {
        Vector v = new Vector();
        ListModel lm = list.getModel();
        for (int i = 0; i < lm.getSize(); i++) {
            v.add(lm.getElementAt(i));
        }
        return v;
    }

    public void setVisibleColumns(CommonField[] fields)
    {
        // The available list keeps the order of ScoringField.getAllFields minus the shown fields,
        // matched by equals.
        Vector v = new Vector(Arrays.asList(ScoringField.getAllFields()));
        for (int i = 0; i < fields.length; i++)
            v.remove(fields[i]);

        availableFields.setListData(v);
        availableFields.clearSelection();

        // The shown list takes the array in its given order.
        visibleFields.setListData(fields);
        visibleFields.clearSelection();

        enableButtons();
    }

    public CommonField[] getVisibleColumns()
    {
        Vector<?> vector = getListData(visibleFields);
        // Returns the shown entries in display order; an empty list yields an empty array.
        CommonField[] fields = (CommonField[]) vector.toArray(new CommonField[vector.size()]);
        return fields;
    }

    public boolean getHideEmpty()
    {
        return hideEmpty.isSelected();
    }

    public void setHideEmpty(boolean selected)
    {
        hideEmpty.setSelected(selected);
    }
}
