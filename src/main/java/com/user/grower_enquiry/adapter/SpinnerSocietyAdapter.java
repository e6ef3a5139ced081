/*
 * Feeds a list of society records to a spinner: getCount sizes the list from jsonList, and getView
 * fills one row per position with that society's name and code. Rows are recycled through a Holder
 * kept as the view tag, so inflation and view lookups happen only for new rows.
 */
package com.user.grower_enquiry.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.user.grower_enquiry.R;
import com.user.grower_enquiry.model.SoceityModel;

import java.util.List;

public class SpinnerSocietyAdapter extends BaseAdapter {
    List<SoceityModel> jsonList;
    private static final String TAG = "SpinnerSocietyAdapter";
    private Context context;
    public SpinnerSocietyAdapter(Context context , List<SoceityModel> jsonList){
        this.jsonList = jsonList;
        this.context = context;

    }

    /**
     * Leaves jsonList and context unset, so the adapter needs the other constructor before a
     * spinner calls getCount or getView.
     */
    public SpinnerSocietyAdapter() {

    }

    @Override
    public int getCount() {
        return jsonList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.soceity_list_row_item ,parent,false);
            holder = new Holder();
            holder.tvSpinner = (TextView) convertView.findViewById(R.id.tvSpinner);
            holder.tvSpinnerValue = (TextView) convertView.findViewById(R.id.tvSpinnerValue);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        // Any exception while filling the row, such as a position past the list's end, is printed
        // and the row is returned with whatever text it already had.
        try {

            holder.tvSpinner.setText(jsonList.get(position).getSocName());
            holder.tvSpinnerValue.setText(jsonList.get(position).getSocCode());
            Log.d(TAG, "getView: "+jsonList.get(position).getSocCode());
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return convertView;
    }
    class Holder{
        TextView tvSpinner;
        TextView tvSpinnerValue;
    }
}
