/*
 * Single-choice list of product styles. Each cell shows "product_style_name" and swaps its colors
 * when selected. selectPosition flips one position, clears all others and records it in
 * selectedItem. clear resets every state and refreshes. states is keyed by position string.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessBuyTypeAdapter extends BaseAdapter {
    private List<Map<String, Object>> listMap;
    private Context context;
    private LayoutInflater inflate;
    /**
     * -1 means nothing is selected; otherwise it holds the chosen position.
     */
    private int selectedItem = -1;
    private HashMap<String, Boolean> states;
    /**
     * Unselected cells use COLOR1 text on the tv_border drawable, and the selected cell uses
     * COLOR2 text on a COLOR1 background.
     */
    private int COLOR1 = Color.parseColor("#4A4A4A");
    private int COLOR2 = Color.parseColor("#F9F9F9");

    public BusinessBuyTypeAdapter(Context context,
                                  List<Map<String, Object>> listMap) {
        this.listMap = listMap;
        this.context = context;
        this.inflate = LayoutInflater.from(context);
        states = new HashMap<String, Boolean>();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void clear() {
        selectedItem = -1;
        for (String key : states.keySet()) {
            states.put(key, false);
        }
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.item_business_filter_type,
                    parent, false);
        }
        // There is no holder, so the TextView is looked up on every bind, including on recycled
        // views.
        TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
        tv_type.setText("" + listMap.get(position).get("product_style_name"));
        if ((states.get(String.valueOf(position)) != null)
                && (states.get(String.valueOf(position)) == true)) {
            tv_type.setTextColor(COLOR2);
            tv_type.setBackgroundColor(COLOR1);
        } else {
            tv_type.setTextColor(COLOR1);
            tv_type.setBackgroundResource(R.drawable.tv_border);
            // Each unselected cell that is drawn stores false, so the reset loops in clear and
            // selectPosition reach it.
            states.put(String.valueOf(position), false);
        }
        return convertView;
    }

    public void selectPosition(int position) {

        if (states.get(String.valueOf(position)) != null
                && (states.get(String.valueOf(position)) == true)) {

            // Tapping the selected cell again deselects it and resets selectedItem to -1.
            selectedItem = -1;
            states.put(String.valueOf(position), false);
            this.notifyDataSetChanged();// 刷新

        } else {
            selectedItem = position;
            // Only keys already present are reset. Positions never drawn have no key and already
            // count as unselected.
            for (String key : states.keySet()) {
                states.put(key, false);
            }
            states.put(String.valueOf(position), true);
            this.notifyDataSetChanged();// 刷新
        }

    }
}
