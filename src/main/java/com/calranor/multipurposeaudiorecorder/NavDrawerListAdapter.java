/*
 * Adapter for the navigation drawer that never reads its item list when building rows. Each row is
 * a newly inflated drawer_list_item showing the launcher icon aligned to the start, with its title
 * hidden.
 */
package com.calranor.multipurposeaudiorecorder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        // Reports one row more than the list holds, so an empty list still shows a single row.
        // getItem at the last position reaches past the list's end.
        return navDrawerItems.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // convertView is ignored and a row is inflated on every call. Because the parent is
            // null, layout attributes on the XML root are not applied.
            View convertView2 = mInflater.inflate(R.layout.drawer_list_item, null);

            ImageView imgIcon = (ImageView) convertView2.findViewById(R.id.icon);
            TextView txtTitle = (TextView) convertView2.findViewById(R.id.title);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // START aligns the icon to the leading edge in both left-to-right and right-to-left
            // layouts.
            lp.gravity = Gravity.START;
            // setting the image resource and hiding the title
        imgIcon.setImageResource(R.drawable.ic_launcher);

            imgIcon.setLayoutParams(lp);
            txtTitle.setVisibility(View.GONE);


        return convertView2;
    }
}
