/*
 * List adapter for product brands with multi-select, where row 0 is an exclusive choice. Each row
 * shows the brand name, plus "/content" when content is present, and a check mark whose visibility
 * follows the states map keyed by position string. Clicking a row calls selectPosition, which
 * flips that key, refreshes the list and keeps selectItem in step.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessBlankAdapter extends BaseAdapter {
    private List<Map<String, Object>> listMap;
    private Context context;
    private LayoutInflater inflate;
    /**
     * Position strings of the chosen rows, such as "0" or "3", in the order they were picked.
     * getSelectItem hands out this live list.
     */
    private List selectItem;
    /**
     * Keyed by String.valueOf(position); an absent key counts as unselected.
     */
    private HashMap<String, Boolean> states;

    public BusinessBlankAdapter(Context context,
                                List<Map<String, Object>> listMap) {
        this.inflate = LayoutInflater.from(context);
        this.states = new HashMap<String, Boolean>();
        this.listMap = listMap;
        this.context = context;
        this.selectItem = new ArrayList();
    }

    public List getSelectItem() {
        return selectItem;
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
        final ViewHoldler holdler;
        if (convertView == null) {
            holdler = new ViewHoldler();
            convertView = inflate.inflate(R.layout.item_business_blank, parent,
                    false);
            holdler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holdler.tv_correct_zt = (TextView) convertView
                    .findViewById(R.id.tv_correct_zt);
            MYTypeface.myTypeface(context, holdler.tv_correct_zt);
            convertView.setTag(holdler);
        } else {
            holdler = (ViewHoldler) convertView.getTag();
        }
        // Name N with content C shows "N/C", and empty content shows just N.
        if (StringUtils.isEmpty("" + listMap.get(position).get("product_brand_content"))) {
            holdler.tv_name.setText("" + listMap.get(position).get("product_brand_name"));
        } else {
            holdler.tv_name.setText(listMap.get(position).get(
                    "product_brand_name")
                    + "/"
                    + listMap.get(position).get("product_brand_content"));
        }

        // The listener is replaced on each bind so it captures the row's current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);
            }
        });

        if (states.get(String.valueOf(position)) != null
                && (states.get(String.valueOf(position)) == true)) {
            holdler.tv_correct_zt.setVisibility(View.VISIBLE);
        } else {
            holdler.tv_correct_zt.setVisibility(View.GONE);
            // Drawing an unselected row stores false, so every shown position gets a key for the
            // position-0 loop in selectPosition to clear.
            states.put(String.valueOf(position), false);
        }
        return convertView;
    }

    private class ViewHoldler {
        private TextView tv_name;
        private TextView tv_correct_zt;
    }

    public void selectPosition(int position) {

        // Tapping a selected row deselects it. remove gets a String, so it removes by value, not
        // by index.
        if (states.get(String.valueOf(position)) != null
                && (states.get(String.valueOf(position)) == true)) {
            states.put(String.valueOf(position), false);
            this.notifyDataSetChanged();// 刷新
            selectItem.remove(String.valueOf(position));

        } else {
            // Choosing row 0 clears every other pick, and choosing any other row drops row 0. With
            // {1,3} picked, tapping 0 leaves {0}, and then tapping 2 leaves {2}.
            if (position == 0) {
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                selectItem.clear();
            } else {
                states.put(String.valueOf(0), false);
                selectItem.remove(String.valueOf(0));
            }
            states.put(String.valueOf(position), true);
            this.notifyDataSetChanged();// 刷新
            selectItem.add(String.valueOf(position));
        }

    }
}
