/*
 * Feeds the drawer's ExpandableListView with one group row per NavDrawerItem, inflating
 * drawer_list_item and filling its icon and title. The group list is the same object Navigator
 * builds, since the constructor stores the reference. getChildrenCount returns 0 for every group,
 * so no child rows are shown, and getChildView just hands back convertView.
 */
package com.calranor.multipurposeaudiorecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigatorExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private ArrayList<NavDrawerItem> navDrawerItemsChild;

    public NavigatorExpandableAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems, ArrayList<NavDrawerItem> navDrawerItemsChild){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.navDrawerItemsChild = navDrawerItemsChild;
    }

    @Override
    public int getGroupCount() {
        // Group count follows the size of the list passed in, eight items as Navigator builds it.
        return navDrawerItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Zero for every group, so groups have nothing to expand and child views are never needed.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return navDrawerItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the child list by childPosition alone, ignoring which group is asked for.
        return navDrawerItemsChild.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group reports id 0, and hasStableIds returns false, so ids do not identify rows.
        return 0;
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
    public View getGroupView(int groupPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        NavDrawerItem navDrawerItem = (NavDrawerItem) getGroup(groupPosition);
        // Reuses a recycled row when given one and inflates drawer_list_item only when convertView
        // is null.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);


        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        // The icon resource comes from the item; a -1 default from the icon array would reach
        // setImageResource as-is.
        icon.setImageResource(navDrawerItem.getIcon());
        txtTitle.setText(navDrawerItem.getTitle());



        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
