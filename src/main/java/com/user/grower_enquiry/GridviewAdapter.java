/*
 * Supplies the main menu grid from two parallel lists: cell n shows label n from listMenu and icon
 * n from listIcon. The cell count comes from the labels alone, so the icon list needs at least as
 * many entries as the label list, or getView throws on the extra positions.
 */
package com.user.grower_enquiry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main menu's tiles: cell n shows icon n above label n.
 */
public class GridviewAdapter extends BaseAdapter {
    /**
     * Used only to reach a LayoutInflater for new cells.
     */
    private Context context;
    private ArrayList<String> listMenu;
    private ArrayList<Integer> listIcon;

    public GridviewAdapter(Context context, ArrayList<String> listMenu, ArrayList<Integer> listIcon) {
        this.context = context;
        this.listMenu = listMenu;
        this.listIcon = listIcon;
    }

    @Override
    public int getCount() {
        return listMenu.size();
    }

    @Override
    public String getItem(int position) {
        return listMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, because items have no key of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A cell is inflated only when no recycled view is offered. Its two child views are found
        // once and kept in a Holder stored as the view's tag, so a reused view skips those
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_row, parent, false);
            holder = new Holder();
            holder.imgView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.txtView = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.imgView.setImageResource(listIcon.get(position));
        holder.txtView.setText(listMenu.get(position));
        return convertView;
    }

    /**
     * Holds the looked-up child views of one cell.
     */
    class Holder {
        ImageView imgView;
        TextView txtView;
    }
}
