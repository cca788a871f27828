package com.huawei.android.hwshare.ui.hwsync;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.instantshare.R;

import java.util.List;

/**
 * Expandable list over the activity's parallel lists: group i shows questions[i] and expands into
 * the strings of answers[i].
 */
class ProblemHelpAdapter implements ExpandableListAdapter
{
    final ProblemHelpActivity activity;

    ProblemHelpAdapter(ProblemHelpActivity activity)
    {
        this.activity = activity;
    }

    /**
     * getChild
     *
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @return Object
     */
    public Object getChild(int groupPosition, int childPosition)
    {
        // Positions past the end of either list yield null instead of throwing; negative positions
        // are not checked.
        if (groupPosition < activity.answers.size())
        {
            List<String> answer = activity.answers.get(groupPosition);
            if (childPosition < answer.size())
            {
                return answer.get(childPosition);
            }
        }
        return null;
    }

    /**
     * getChildId
     *
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @return long
     */
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    /**
     * getChildView
     *
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild   isLastChild
     * @param convertView   convertView
     * @param parent        parent
     * @return View
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent)
    {
        View childView;
        // A fresh view is inflated on every call and convertView is not reused; the last child of
        // a group gets its own layout.
        if (isLastChild)
        {
            childView = activity.getLayoutInflater().inflate(
                    R.layout.tips_item_expandablelistview_child_2, null);
        }
        else
        {
            childView = activity.getLayoutInflater().inflate(
                    R.layout.tips_item_expandablelistview_child, null);
        }
        TextView childTextView = (TextView) childView.findViewById(R.id.tv_child);
        // Out-of-range positions leave the inflated text as the layout defines it.
        if (groupPosition < activity.answers.size())
        {
            List<String> answer = activity.answers.get(groupPosition);
            if (childPosition < answer.size())
            {
                childTextView.setText(answer.get(childPosition));
            }
        }
        return childView;
    }

    /**
     * getChildrenCount
     *
     * @param groupPosition groupPosition
     * @return int
     */
    public int getChildrenCount(int groupPosition)
    {
        // A group without an answers entry has zero children.
        if (groupPosition < activity.answers.size())
        {
            return activity.answers.get(groupPosition).size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * getCombinedChildId
     *
     * @param groupId groupId
     * @param childId childId
     * @return long
     */
    public long getCombinedChildId(long groupId, long childId)
    {
        // Combined ids are always 0, so they do not tell items apart.
        return 0;
    }

    /**
     * getCombinedGroupId
     *
     * @param groupId groupId
     * @return long
     */
    public long getCombinedGroupId(long groupId)
    {
        return 0;
    }

    /**
     * getGroup
     *
     * @param groupPosition groupPosition
     * @return Object
     */
    public Object getGroup(int groupPosition)
    {
        if (groupPosition < activity.questions.size())
        {
            return activity.questions.get(groupPosition);
        }
        else
        {
            return null;
        }
    }

    /**
     * getGroupCount
     *
     * @return int
     */
    public int getGroupCount()
    {
        return activity.questions.size();
    }

    /**
     * getGroupId
     *
     * @param groupPosition groupPosition
     * @return long
     */
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    /**
     * getGroupView
     *
     * @param groupPosition groupPosition
     * @param isExpanded    isExpanded
     * @param convertView   convertView
     * @param parent        parent
     * @return View
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent)
    {
        View groupView;
        // Expanded and collapsed groups use separate layouts, with the up and down arrow
        // respectively.
        if (isExpanded)
        {
            groupView = activity.getLayoutInflater().inflate(
                    R.layout.tips_item_expandablelistview_group_2, null);
            ImageView arrowImageView = (ImageView) groupView.findViewById(R.id.arrow);
            arrowImageView.setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.ic_arrow_up));

        }
        else
        {
            groupView = activity.getLayoutInflater().inflate(
                    R.layout.tips_item_expandablelistview_group, null);
            ImageView arrowImageView = (ImageView) groupView.findViewById(R.id.arrow);
            arrowImageView.setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.ic_arrow_down));
        }
        TextView groupTextView = (TextView) groupView.findViewById(R.id.tv_group);
        groupTextView.setText(activity.questions.get(groupPosition));
        return groupView;
    }

    /**
     * hasStableIds
     *
     * @return boolean
     */
    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * isChildSelectable
     *
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @return boolean
     */
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * isEmpty
     *
     * @return boolean
     */
    public boolean isEmpty()
    {
        // Always reports non-empty, even when questions is empty.
        return false;
    }

    /**
     * onGroupCollapsed
     *
     * @param groupPosition groupPosition
     */
    public void onGroupCollapsed(int groupPosition)
    {

    }

    /**
     * onGroupExpanded
     *
     * @param groupPosition groupPosition
     */
    public void onGroupExpanded(int groupPosition)
    {
    }

    /**
     * registerDataSetObserver
     *
     * @param dataSetObserver DataSetObserver
     */
    public void registerDataSetObserver(DataSetObserver dataSetObserver)
    {
    }

    /**
     * areAllItemsEnabled
     *
     * @return boolean
     */
    public boolean areAllItemsEnabled()
    {
        // Reports not all items enabled, while isChildSelectable returns true for every child.
        return false;
    }

    /**
     * unregisterDataSetObserver
     *
     * @param dataSetObserver DataSetObserver
     */
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver)
    {

    }
}
