/*
 * Shows product classes as an expandable list, each group carrying a name, a cover image and a
 * JSON string of its styles. Every group has exactly one child, a grid of that class's styles with
 * an extra "全部" entry at the front. Tapping a grid cell puts the chosen class and style into a
 * result Intent and finishes the hosting Activity. setPosition stores an earlier choice so that
 * the matching grid highlights it when it is built. The context must be an Activity whose
 * application context is a BaseApplication.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.ui.RoundImageView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类功能描述:商家详情搜索过滤
 */

public class BusinessFilterTypeAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Map<String, Object>> listMap ;
    private LayoutInflater inflater;
    private GridViewForScrollView ChildGrid;
    /**
     * Holds the grid adapter made by the most recent getChildView call; each call replaces it.
     */
    private BusinessBuyTypeAdapter adapter;
    private BaseApplication mApplication;
    private DisplayImageOptions optionsImage;

    // 每个子项
    private int product_class_item = -1;
    /**
     * A value of -1 in either field means no preselection. getChildView highlights a cell only
     * when product_class_item equals the group being built and product_style_item is not -1.
     */
    private int product_style_item = -1;

    /**
     * Casts the application context to BaseApplication to reach its shared image loader. The
     * display options are fetched once here and reused for every cover image.
     */
    public BusinessFilterTypeAdapter(Context context, List<Map<String, Object>> listMap) {
        this.context = context;
        this.listMap = listMap;
        inflater = LayoutInflater.from(context);
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
    }

    @Override
    public int getGroupCount() {
        return listMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The whole style grid is a single child row, so childPosition is always 0 for every
        // group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listMap.get(groupPosition) ;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listMap.get(groupPosition).get(childPosition) ;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder1 holder = null;
        if (convertView == null) {
            holder = new ViewHolder1();
            // Inflating against parent with attach set to false gives the row its layout params
            // without adding it to the list.
            convertView = inflater.inflate(R.layout.business_pubish_paren_item,parent,false) ;
            holder.text = (TextView) convertView.findViewById(R.id.Type) ;
            holder.Img_ = (ImageView) convertView.findViewById(R.id.help_img) ;
            holder.business_publis_img = (RoundImageView)convertView.findViewById(R.id.business_publis_img) ;
            holder.down_view = convertView.findViewById(R.id.down_view) ;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder1) convertView.getTag();
        }
        // String concatenation turns a missing value into the text "null" instead of throwing.
        holder.text.setText(""+listMap.get(groupPosition).get("product_class_name")) ;
        String image = ""+listMap.get(groupPosition).get("product_class_cover_url") ;
        // An empty cover URL becomes null, so the loader is given null rather than an empty URI.
        if(StringUtils.isEmpty(image)){
            image = null ;
        }
        mApplication.imageLoader.displayImage(image,holder.business_publis_img,optionsImage);
        // When the group is expanded, the arrow is marked selected and the divider is hidden
        // because the child grid follows directly below.
        if (isExpanded) {
            holder.Img_.setSelected(true);
            holder.down_view.setVisibility(View.GONE);
        } else {
            holder.down_view.setVisibility(View.VISIBLE);
            holder.Img_.setSelected(false);
        }
        // This runs after the expanded check, so the last group never shows a divider whatever its
        // state.
        if(groupPosition == listMap.size()-1){
            holder.down_view.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder1 {
        TextView text;
        ImageView Img_;
        RoundImageView business_publis_img ;
        View down_view ;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new grid and a new adapter are built on each call.
        View view = inflater.inflate(R.layout.business_buy_filter_view, null);
        ChildGrid = (GridViewForScrollView) view.findViewById(R.id.business_pubilsh_child_grid);
        View view_line = view.findViewById(R.id.view_line);
        if (groupPosition == listMap.size()-1){
            view_line.setVisibility(View.GONE);
        }
        // The "全部" entry sits at index 0 with an empty style id, which shifts every grid position
        // by one against product_styles. For example, grid position 2 is the second style in the
        // JSON, and that shifted position is what gets reported as product_style_item.
        List<Map<String, Object>> childMap2 = new ArrayList() ;
        Map<String, Object> map = new HashMap<>() ;
        map.put("product_style_id","") ;
        map.put("product_style_name","全部") ;
        childMap2.add(map) ;
        // product_styles is stored as a string and is parsed again every time the child is built.
        childMap2.addAll(JsonUtil.getlistForJson(""+listMap.get(groupPosition).get("product_styles"))) ;
        adapter = new BusinessBuyTypeAdapter(context, childMap2);
        ChildGrid.setAdapter(adapter);
        ChildGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent() ;
                intent.putExtra("product_class_id",""+listMap.get(groupPosition).get("product_class_id")) ;
                intent.putExtra("product_style_id",""+childMap2.get(position).get("product_style_id")) ;
                intent.putExtra("product_class_item",""+groupPosition) ;
                intent.putExtra("product_style_item",""+position) ;
                // The "全部" cell has an empty style id, so its label falls back to the class name.
                // For example, choosing "全部" under a class named A returns "A", while choosing a
                // style named B returns "B".
                if(StringUtils.isEmpty(""+childMap2.get(position).get("product_style_id"))){
                    intent.putExtra("product_class",""+listMap.get(groupPosition).get("product_class_name")) ;
                }else{
                    intent.putExtra("product_class",""+childMap2.get(position).get("product_style_name")) ;
                }
                ((Activity)context).setResult(Activity.RESULT_OK,intent);
                ((Activity)context).finish();
            }
        });

        // The highlight is applied after setAdapter so that it acts on the adapter now attached to
        // this grid.
        if(product_class_item==groupPosition&&product_style_item!=-1){
            adapter.selectPosition(product_style_item);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Call this before the list builds its child views. Child views that were built earlier keep
     * their old highlight until the list builds them again.
     */
    public void setPosition(int product_class_item,int product_style_item){
        this.product_class_item = product_class_item ;
        this.product_style_item = product_style_item ;
    }
}
