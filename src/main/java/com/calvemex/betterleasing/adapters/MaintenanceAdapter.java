/*
 * Adapts a list of group titles and a map from each title to its children for an
 * ExpandableListView. Group rows use the stock expandable item layout and child rows the stock
 * single-line layout. One helper fills both, writing String.valueOf of the item into text1, so a
 * child shows its toString. Ids are plain positions, and no child can be selected.
 */
package com.calvemex.betterleasing.adapters;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Group titles, each over the requests stored under it in childList.
 */
public class MaintenanceAdapter extends BaseExpandableListAdapter {

    private Fragment fragment;
    private List<String> groupList;
    private HashMap<String, List<Object>> childList;

    public MaintenanceAdapter(Fragment fragment, List<String> groupList, HashMap<String, List<Object>> childList) {
        this.fragment = fragment;
        this.groupList = groupList;
        this.childList = childList;
    }

    /**
     * Inflates a row only when the list gives no view to reuse; a reused view from the same layout
     * already has text1, so only the text is reset.
     */
    private View row(int layout, View convertView, ViewGroup parent, Object value) {
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(value));
        return convertView;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no entry in the map counts as having zero children.
        List<Object> children = childList.get(groupList.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and hasStableIds returning false tells the list that these ids
        // change whenever the data does.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_expandable_list_item_1, convertView, parent, getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_list_item_1, convertView, parent, getChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
