/*
 * Renders wallet history records from maps as list rows showing type, time, status and a signed
 * amount. getView inflates each row once, caches its four TextViews in a holder kept as the view's
 * tag, and then fills them. A purse_archive_type of "1" means income, with the status hidden. Any
 * other type is a withdrawal, whose status text and color depend on purse_archive_status.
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

import java.util.List;
import java.util.Map;

/**
 * 钱包详情适配器
 *
 */

public class WalletDetailAdapter extends BaseAdapter {

    private List<Map<String, Object>> listMap;
    private LayoutInflater inflater;

    public WalletDetailAdapter(Context context, List<Map<String, Object>> listMap) {
        this.listMap = listMap;
        inflater = LayoutInflater.from(context);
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_wallet_detail, null);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_detail_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> data = listMap.get(position);
        // Prefixing "" lets both a numeric 1 and the string "1" match, and turns null into "null",
        // which falls into the withdrawal branch.
        if ("1".equals(""+data.get("purse_archive_type"))) {
            holder.tvType.setText("收入");
            holder.tvStatus.setVisibility(View.GONE);
            // For example, a cost of 20.5 shows as "+20.5"; the value is printed as stored,
            // without formatting.
            holder.tvMoney.setText("+"+data.get("purse_archive_cost"));
        } else {
            holder.tvType.setText("提现");
            holder.tvMoney.setText("-"+data.get("purse_archive_cost"));
            // Visibility is set in both branches because a recycled row may have hidden the
            // status.
            holder.tvStatus.setVisibility(View.VISIBLE);
            // Statuses 1 and 3 are gray and 2 is red; any other code keeps the text and color from
            // the layout or from a recycled row.
            if ("1".equals(""+data.get("purse_archive_status"))) {
                holder.tvStatus.setText("已处理");
                holder.tvStatus.setTextColor(Color.parseColor("#9B9B9B"));
            } else if ("2".equals(""+data.get("purse_archive_status"))) {
                holder.tvStatus.setText("处理中");
                holder.tvStatus.setTextColor(Color.parseColor("#DD3333"));
            } else if ("3".equals(""+data.get("purse_archive_status"))) {
                holder.tvStatus.setText("已驳回");
                holder.tvStatus.setTextColor(Color.parseColor("#9B9B9B"));
            }
        }
        // The time is shown as stored, and a missing value shows as "null".
        holder.tvTime.setText(""+data.get("purse_archive_action_at"));
        return convertView;
    }

    private class ViewHolder {
        private TextView tvType, tvTime, tvStatus, tvMoney;
    }
}
