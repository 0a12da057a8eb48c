/*
 * Horizontal tag chips for the publish page. Each bind colors a tag by whether its id is in the
 * selected-id list. Clicks go to the page's listener with the tag's text view and its current
 * position. The page owns both lists and rebinds after changing them. Set_Selected only computes
 * an initial selection and does not touch adapter state.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordelio.post.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布页的交易标签（横向）。标签来自缓存的 product_tags / product_need_tags，
 * 每项 product_tag_id、product_tag_name；选中的 id 由页面通过 SetFlag 告知。
 */
public class PublishTypeRecyclerAdapter extends RecyclerView.Adapter<PublishTypeRecyclerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Held by reference, so tags the page adds show up after notifyDataSetChanged.
     */
    private List<Map<String, Object>> ListMap;
    private int COLOR1 = Color.parseColor("#ffffff");
    private int COLOR2 = Color.parseColor("#4a4a4a");
    //已选择的标签id
    private List<String> flag = new ArrayList<String>();

    public PublishTypeRecyclerAdapter(Context context, List<Map<String, Object>> ListMap) {
        mInflater = LayoutInflater.from(context);
        this.ListMap = ListMap;
    }

    //点击接口
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, TextView typeName, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_publish_type, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.type_name = (TextView) view.findViewById(R.id.publish_type_text);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Ids and names are turned into strings by concatenation, so numeric and text ids from
        // JSON compare alike.
        holder.type_name.setText("" + ListMap.get(position).get("product_tag_name"));

        //选中时字体为白色，否则为深灰色
        if (flag.contains("" + ListMap.get(position).get("product_tag_id"))) {
            holder.type_name.setSelected(true);
            holder.type_name.setTextColor(COLOR1);
        } else {
            holder.type_name.setSelected(false);
            holder.type_name.setTextColor(COLOR2);
        }

        // The listener must be set before binding; rows bound earlier get no click handler until
        // they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from the bound
                    // position, so a row that has moved since binding reports where it is now.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.type_name, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ListMap.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView type_name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 页面记录的已选标签id，重新绑定时按它显示选中状态
     */
    public void SetFlag(List<String> flag) {
        // This stores the caller's own list, so later edits to it show after the next
        // notifyDataSetChanged.
        this.flag = flag;
    }

    /**
     * labelsmap 编辑时已有的标签
     * isEdit    是否刚进入此页面时进行选中
     * AllMap    全部标签
     * 返回已有标签中仍在全部标签里的id
     */
    public List<String> Set_Selected(List<Map<String, Object>> labelsmap, Boolean isEdit, List<Map<String, Object>> AllMap) {
        // Keeps the ids from labelsmap that also appear in AllMap, once each, in labelsmap order;
        // for example, labels 3, 5, 3 against all tags 1, 3 give ["3"]. isEdit must not be null
        // because it is unboxed, and AllMap must not be null when labelsmap is not.
        List<String> labelsids = new ArrayList<String>();
        if (!isEdit || labelsmap == null) {
            return labelsids;
        }
        for (int i = 0; i < labelsmap.size(); i++) {
            String id = "" + labelsmap.get(i).get("product_tag_id");
            for (int j = 0; j < AllMap.size(); j++) {
                if (id.equals("" + AllMap.get(j).get("product_tag_id")) && !labelsids.contains(id)) {
                    labelsids.add(id);
                }
            }
        }
        return labelsids;
    }
}
