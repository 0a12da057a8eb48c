/*
 * Shows product titles from a list of maps, at most four rows, since MAXNUM is fixed at 4 and
 * nothing changes it. Each row has a title and a second text that gets the given typeface once
 * when the row is inflated. clearList and addItemList change the caller's list directly and need
 * notifyDataSetChanged afterwards.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;

import java.util.List;
import java.util.Map;

/**
 * @Description: 作品发布列表适配器
 */
public class BusinessPublishResultListAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater;
    private DisplayImageOptions optionsImage;
    private BaseApplication mApplication;
    private List<Map<String, Object>> BusinessListMap;
    private Typeface mytypeface;
    /**
     * Has no setter and is not set by the constructor, so the row cap is always 4.
     */
    private int MAXNUM = 4;

    public BusinessPublishResultListAdapter(Context context, List<Map<String, Object>> BusinessListMap, Typeface mytypeface) {

        this.context = context;
        this.BusinessListMap = BusinessListMap;
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
        this.mytypeface = mytypeface;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // With 6 titles, getCount returns 4. With 3, it returns 3.
        return BusinessListMap.size() > MAXNUM ? MAXNUM : BusinessListMap.size();
    }

    @Override
    public Object getItem(int position) {
        return BusinessListMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearList() {
        BusinessListMap.clear();
    }

    public void addItemList(List<Map<String, Object>> subList) {
        // Because of the cap of 4, appended items are displayed only if they fall within the first
        // four positions.
        BusinessListMap.addAll(subList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.business_publish_list_item, null);
            holder.publish_result_text = (TextView) convertView.findViewById(R.id.publish_result_text);
            holder.publish_result_to_detail = (TextView) convertView.findViewById(R.id.publish_result_to_detail);
            // The typeface is applied only to the detail text, and only once per inflated row.
            holder.publish_result_to_detail.setTypeface(mytypeface);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // This uses toString() rather than "" + value, so a row map without "product_title" throws
        // NullPointerException here.
        holder.publish_result_text.setText(BusinessListMap.get(position).get("product_title").toString());
        return convertView;
    }

    private class ViewHolder {
        private TextView publish_result_text;
        private TextView publish_result_to_detail;
    }
}
