/*
 * Shows selectable labels in a RecyclerView and reports taps through OnItemClickLitener.
 * Set_Selected stores the chosen label maps and the edit flag that onBindViewHolder reads. In edit
 * mode a row is marked selected with white text when its "id" appears among the chosen maps, and
 * otherwise gets dark gray text. Set_Selected also returns the chosen ids that exist in a given
 * full list. Row text comes from each map's "/" key.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransferTypeRecyclerAdapter extends RecyclerView.Adapter<TransferTypeRecyclerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> ListMap;
    /**
     * White text marks selected rows, and COLOR2 (dark gray) marks unselected ones.
     */
    private int COLOR1 = Color.parseColor("#ffffff");
    private int COLOR2 = Color.parseColor("#4a4a4a");
    //选择的活动标签
    private List<Map<String, Object>> labelsmap = new ArrayList<Map<String, Object>>();
    private Boolean isEdit = false;
    /**
     * Reset on each bind in edit mode, it records whether the current row's id was found among the
     * chosen labels.
     */
    private Boolean IsHava = false;


    public TransferTypeRecyclerAdapter(Context context, List<Map<String, Object>> ListMap) {
        isEdit = false;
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
        View view = mInflater.inflate(R.layout.publish_choose_type_item_text, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.type_name = (TextView) view.findViewById(R.id.publish_tab_text);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.type_name.setText("" + ListMap.get(position).get("/"));


        // Outside edit mode, neither the selected state nor the text color is set here.
        if (isEdit) {
            IsHava = false;
            //判断是否选择了
            for (int i = 0; i < labelsmap.size(); i++) {
                // Ids are compared as strings, so an Integer 5 matches "5". A null id in labelsmap
                // throws on toString, while a null id in ListMap becomes "null".
                if (labelsmap.get(i).get("id").toString().equals("" + ListMap.get(position).get("id"))) {
                    IsHava = true;
                }
            }
            //选中时字体为白色，否则为深灰色
            if (IsHava) {
                holder.type_name.setSelected(true);
                holder.type_name.setTextColor(COLOR1);
            } else {
                holder.type_name.setSelected(false);
                holder.type_name.setTextColor(COLOR2);
            }
        }

        // The click listener is attached only if it was set before this row was bound.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects any moves made since
                    // binding.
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
     * labelsmap 选择的id列表
     * isEdit    是否刚进入此页面时进行选中
     * AllMap    所有互动绑定的Map
     */
    public List<String> Set_Selected(List<Map<String, Object>> labelsmap, Boolean isEdit, List<Map<String, Object>> AllMap) {
        // The adapter keeps the caller's list itself; rows reflect it only after the adapter is
        // notified.
        this.labelsmap = labelsmap;
        this.isEdit = isEdit;
        List<String> labelsids = new ArrayList<String>(); //选择的labels
        // Building a set makes each label check a lookup instead of a scan of AllMap.
        Set<String> MySet = new HashSet<>(); // 全部列表的id
        for (Map<String, Object> map : AllMap) {
            MySet.add("" + map.get("id"));
        }
        // An id is added, as a string, whenever MySet contains that id as a string.
        for (int i = 0; i < labelsmap.size(); i++) {
            // For example, AllMap ids 1, 2, 3 with labels 2, 4 give ["2"]; duplicate labels yield
            // duplicate entries.
            if (MySet.contains("" + labelsmap.get(i).get("id"))) {
                labelsids.add(labelsmap.get(i).get("id") + "");
            }
        }
        return labelsids;
    }
}
