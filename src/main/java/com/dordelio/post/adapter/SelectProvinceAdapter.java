/*
 * Feeds the address pickers a list of place names, one text row each. getView reads its text
 * through getItem, so the tag 1 offset is applied in a single place. Callers that use a click
 * position to index their own lists must subtract one when tag is 1.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;

import java.util.List;

/**
 * 地址选择的行（省、市、区）。tag 为 1 时第 0 行是“全国”，数据从第 1 行开始。
 */
public class SelectProvinceAdapter extends BaseAdapter {

    private Context context;
    private List<String> names;
    /**
     * Only the value 1 changes behaviour; any other value shows the names unchanged.
     */
    private int tag;

    public SelectProvinceAdapter(Context context, List<String> names, int tag) {
        this.context = context;
        this.names = names;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        // Example: three names with tag 1 give four rows; position 0 is "全国", position 1 maps to
        // names[0] and position 3 to names[2].
        return tag == 1 ? names.size() + 1 : names.size();
    }

    @Override
    public Object getItem(int position) {
        if (tag == 1) {
            return position == 0 ? "全国" : names.get(position - 1);
        }
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_province, parent, false);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The text comes from getItem, so the extra row and the offset stay in one place.
        viewHolder.tv_name.setText("" + getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
    }
}
