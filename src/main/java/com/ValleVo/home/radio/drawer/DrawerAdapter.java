/*
 * ArrayAdapter for the navigation drawer's rows. It inflates drawer_row when needed and fills in
 * each item's icon and title.
 */
package com.ValleVo.home.radio.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValleVo.home.radio.R;

import java.util.List;

/**
 * Shows the drawer's category rows, each with its icon and title.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.drawer_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a null convertView is inflated. attachToRoot
        // is false because the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_row, parent, false);
        }
        // Both the icon and the title are set on every call, since a recycled row still shows the
        // previous item's values.
        DrawerItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.imgDrawer)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.tvDrawer)).setText(item.getTitle());
        return convertView;
    }
}
