/*
 * On each group expansion, walks every group in the owning activity's list. It collapses each
 * group other than the one just expanded, doing so only while the list reports that expanded group
 * as open. The group count comes from the activity's adapter.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.widget.ExpandableListView;

class SingleGroupExpandListener implements ExpandableListView.OnGroupExpandListener
{
    final ProblemHelpActivity activity;

    SingleGroupExpandListener(ProblemHelpActivity activity)
    {
        this.activity = activity;
    }

    /**
     * onGroupExpand
     *
     * @param groupPosition groupPosition
     */
    public void onGroupExpand(int groupPosition)
    {
        int count = activity.adapter.getGroupCount();
        for (int i = 0; i < count; i++)
        {
            if (i == groupPosition)
            {
                continue;
            }
            if (activity.expandableList.isGroupExpanded(groupPosition))
            {
                activity.expandableList.collapseGroup(i);
            }
        }
    }
}
