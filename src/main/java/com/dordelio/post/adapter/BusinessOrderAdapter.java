/*
 * Shows a single-choice list of "order_name" texts, with the chosen row in red and its marker
 * visible. states maps each position, as a string, to whether that row is selected. selectPosition
 * resets every recorded entry to false, marks one row true and asks the list to redraw. getView
 * inflates a new row on every call and reads its look from states.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.utils.MYTypeface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusinessOrderAdapter extends BaseAdapter {
    private LayoutInflater inflate;
    private Context context;
    private List<Map<String,Object>> listMap;
    /**
     * Keys are String.valueOf(position). A missing key means not selected, and only rows already
     * drawn or selected have entries.
     */
    private HashMap<String,Boolean> states;
    private int COLOR1 =  Color.parseColor("#4A4A4A");
    private int COLOR2 =  Color.parseColor("#DD3333");
    public BusinessOrderAdapter(Context context, List<Map<String,Object>> listMap) {
        this.inflate=LayoutInflater.from(context);
        this.states=new HashMap<String,Boolean>();
        this.listMap = listMap;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listMap.size();
    }

    @Override
    public Object getItem(int position) {
        return listMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no view state carries
        // over between items.
        View view = inflate.inflate(R.layout.item_report_user, parent, false);
        TextView tvError = (TextView) view.findViewById(R.id.tv_error);
        TextView tv_correct_zt = (TextView) view.findViewById(R.id.tv_correct_zt);
        MYTypeface.myTypeface(context,tv_correct_zt);
        tvError.setText(""+listMap.get(position).get("order_name"));
        // A missing or false entry draws the row unselected and records false, so the position now
        // has an entry in states.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            tvError.setTextColor(COLOR1);
            tv_correct_zt.setVisibility(View.GONE);
            states.put(String.valueOf(position), false);
        }else {
            tvError.setTextColor(COLOR2);
            tv_correct_zt.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Example: with "0" true, selectPosition(2) sets "0" to false and then "2" to true, so only
     * one row is ever marked.
     */
    public void selectPosition(int position){
        Set<String> key = states.keySet();
        for (Iterator it = key.iterator(); it.hasNext();) {
            String s = (String) it.next();
            states.put(s, false);
        }
        // Written after the reset loop, so the chosen position ends up true even if it already had
        // an entry.
        states.put(String.valueOf(position), true);
        notifyDataSetChanged();
    }

}
