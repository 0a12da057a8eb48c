/*
 * Multi-select list of necklace options. Rows show "product_necklace_name" and an optional
 * description from "product_necklace_content", with a check mark on selected rows. selectPosition
 * flips a row's entry in states, keyed by position string, and keeps selectItems in step. Row 0 is
 * exclusive: picking it clears all others, and picking any other row clears row 0.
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

public class BusinessColorAdapter extends BaseAdapter {
    private List<Map<String, Object>> listMap;
    private Context context;
    private LayoutInflater inflate;
    private HashMap<String, Boolean> states;
    /**
     * Position strings of the selected rows, in the order they were picked; getSelectItem returns
     * this live list.
     */
    private List selectItems;

    public BusinessColorAdapter(Context context,
                                List<Map<String, Object>> listMap) {
        this.inflate = LayoutInflater.from(context);
        this.states = new HashMap<String, Boolean>();
        this.listMap = listMap;
        this.context = context;
        this.selectItems = new ArrayList();
    }

    public List getSelectItem() {
        return selectItems;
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
    public View getView(final int position, View recycledView, ViewGroup parent) {
        // 每次都重新创建视图，不复用 recycledView
        View convertView = inflate.inflate(R.layout.item_business_color, parent,
                false);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_description = (TextView) convertView
                .findViewById(R.id.tv_description);
        final TextView tv_correct_zt = (TextView) convertView
                .findViewById(R.id.tv_correct_zt);
        // The typeface is applied on every bind because the row view is always new.
        MYTypeface.myTypeface(context, tv_correct_zt);
        tv_name.setText("" + listMap.get(position).get("product_necklace_name"));
        // The "" prefix turns a missing value into "null", which is then shown as text. An empty
        // value hides the description.
        if (!StringUtils.isEmpty(""
                + listMap.get(position).get("product_necklace_content"))) {
            tv_description.setVisibility(View.VISIBLE);
            tv_description.setText(""
                    + listMap.get(position).get("product_necklace_content"));
        } else {
            tv_description.setVisibility(View.GONE);
        }

        // The whole row takes the click, and the captured position is the one this view was built
        // for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);
            }
        });

        if (states.get(String.valueOf(position)) != null
                && (states.get(String.valueOf(position)) == true)) {
            tv_correct_zt.setVisibility(View.VISIBLE);
        } else {
            tv_correct_zt.setVisibility(View.GONE);
            // Storing false for each row drawn lets the position-0 loop in selectPosition clear
            // every shown row.
            states.put(String.valueOf(position), false);
        }
        return convertView;
    }

    public void selectPosition(int position) {

        if (states.get(String.valueOf(position)) != null
                && (states.get(String.valueOf(position)) == true)) {
            states.put(String.valueOf(position), false);
            this.notifyDataSetChanged();// 刷新
            // remove gets a String, so it drops the entry by value, not by index.
            selectItems.remove(String.valueOf(position));

        } else {
            // With {2,5} picked, tapping 0 leaves {0}, and then tapping 3 leaves {3}.
            if (position == 0) {
                for (String key : states.keySet()) {
                    states.put(key, false);

                }
                selectItems.clear();
            } else {
                states.put(String.valueOf(0), false);
                selectItems.remove(String.valueOf(0));
            }

            states.put(String.valueOf(position), true);
            this.notifyDataSetChanged();// 刷新
            selectItems.add(String.valueOf(position));
        }

    }

}
