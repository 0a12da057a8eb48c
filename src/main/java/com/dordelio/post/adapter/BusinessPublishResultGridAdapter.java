/*
 * Shows product cards from a list of maps, at most maxnum of them. Each card has a cover image,
 * title, price and city, plus a video icon that is hidden when "has_product_video" is "0" or
 * empty. clearList and addItemList change the caller's list directly and do not refresh the view,
 * so notifyDataSetChanged has to follow them.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * @Description:作品发布成功grid数据绑定
 */
public class BusinessPublishResultGridAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater;
    private DisplayImageOptions optionsImage;
    private BaseApplication mApplication;
    /**
     * Shared with the caller, so edits made through this adapter are visible to the caller too,
     * and the reverse.
     */
    private List<Map<String, Object>> BusinessGridMap;
    private Typeface mytypeface;
    /**
     * The 4 is only a starting value. The constructor always replaces it with the maxnum argument.
     */
    private int MAXNUM=4;

    public BusinessPublishResultGridAdapter(Context context, List<Map<String, Object>> BusinessGridMap, Typeface mytypeface,int maxnum) {

        this.context = context;
        this.BusinessGridMap = BusinessGridMap;
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
        this.mytypeface = mytypeface;
        inflater = LayoutInflater.from(context);
        this.MAXNUM=maxnum;

    }

    @Override
    public int getCount() {
        // Caps the card count. With 7 items and maxnum 4, four cards show; with 2 items, two show.
        // Positions past the cap are never requested, so the extra items stay in the list unseen.
        return BusinessGridMap.size()>MAXNUM?MAXNUM:BusinessGridMap.size();
    }

    @Override
    public Object getItem(int position) {
        return BusinessGridMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Empties the caller's list as well, since the adapter keeps that list and not a copy.
     */
    public void clearList() {
        BusinessGridMap.clear();
    }

    public void addItemList(List<Map<String, Object>> subList) {

        // Adds to the end. Because of the cap in getCount, only items that land within the first
        // maxnum positions are displayed.
        BusinessGridMap.addAll(subList);
    }




    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.business_publish_grid_item, null);
            holder.result_img = (ImageView) convertView.findViewById(R.id.result_img);
            holder.result_ic = (TextView) convertView.findViewById(R.id.result_ic);
            holder.result_title = (TextView) convertView.findViewById(R.id.result_title);
            holder.result_address_text = (TextView) convertView.findViewById(R.id.result_address_text);
            holder.result_price = (TextView) convertView.findViewById(R.id.result_price);
            // The typeface is set once per inflated view, since it is the same for every card.
            holder.result_ic.setTypeface(mytypeface);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // "" + value turns a missing cover URL into text. The loader is called only when
        // StringUtils.isEmpty rejects that text.
        String result_img = BusinessGridMap.get(position).get("product_cover_url")+"";
        if(!StringUtils.isEmpty(result_img))
        {
            mApplication.imageLoader.displayImage(result_img, holder.result_img,
                    optionsImage);
        }


        holder.result_title.setText(BusinessGridMap.get(position).get("product_title")+"");
        holder.result_price.setText(BusinessGridMap.get(position).get("product_price")+"");
        holder.result_address_text.setText(BusinessGridMap.get(position).get("product_city_name")+"");

        //如果是0不显示
        String has_product_video = StringUtils.isEmpty(BusinessGridMap.get(position).get("has_product_video")+"")?"0":BusinessGridMap.get(position).get("has_product_video")+"";
        if("0".equals(has_product_video)){
            holder.result_ic.setVisibility(View.GONE);
        }else{
            holder.result_ic.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    private class ViewHolder {
        private ImageView result_img;
        private TextView result_ic;
        private TextView result_title;
        private TextView result_price;
        private TextView result_address_text;

    }


}
