/*
 * Binds product records, each a string-keyed map, to item_my_business_grid cells showing a cover,
 * a video marker, a title, a price or a purchase-request label, and a city. Cells are recycled
 * through a holder kept in the view's tag. One-time setup at inflation applies MYTypeface to the
 * video marker and makes the top area half the screen width tall. Map values are read with + "",
 * so a missing key shows as the text "null" instead of throwing.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.dordelio.post.R;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.ScreenUtils;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class MyBusinessAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String,Object>> listMap;
    private Context context;

    public MyBusinessAdapter(Context context, List<Map<String,Object>> listMap){
        this.context=context;
        this.listMap=listMap;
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
            holder=new ViewHolder();
            // Inflating against the parent with attachToRoot false gives the cell layout params
            // from the parent without adding it, leaving the adapter view to attach it.
            convertView = inflater.inflate(R.layout.item_my_business_grid, parent,false);
            holder.view_top = convertView.findViewById(R.id.view_top);
            holder.iv_product_pic = (ImageView) convertView.findViewById(R.id.iv_product_pic);
            holder.item_video_ic = (TextView) convertView.findViewById(R.id.item_video_ic);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);

            MYTypeface.myTypeface(context,holder.item_video_ic);

            // The height is set only when a cell is first inflated, since recycled cells keep it;
            // a 1080-pixel-wide screen gives a 540-pixel top area.
            ViewGroup.LayoutParams params= holder.view_top.getLayoutParams();
            int width= ScreenUtils.getScreenWidth(context);
            params.height=width/2;
            holder.view_top.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder) convertView.getTag();
        }

        Map<String,Object> map=listMap.get(position);

        holder.tv_description.setText(map.get("product_title")+"");

        // A product_type of "2" marks a purchase request, labelled "求购" in place of a price; any
        // other value, a missing one included, shows "￥" plus product_price, so 99 gives "￥99".
        if("2".equals(map.get("product_type")+"")){
            holder.tv_price.setText("求购");
        }else {
            holder.tv_price.setText("￥" + map.get("product_price"));
        }

        holder.tv_address.setText(map.get("product_city_name")+"");

        // Only the exact string "0" hides the video marker; every other value, a missing key
        // included, shows it.
        if("0".equals(map.get("has_product_video")+"")){
            holder.item_video_ic.setVisibility(View.GONE);
        }else {
            holder.item_video_ic.setVisibility(View.VISIBLE);
        }

        String imgUrl=map.get("product_cover_url")+"";
        // The else branch clears the drawable so a recycled cell without a cover does not keep the
        // previous product's picture.
        if(!StringUtils.isEmpty(imgUrl)){

            // The context is cast to Activity on each call, so the adapter must be built with an
            // Activity or this line throws ClassCastException.
            ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, imgUrl, holder.iv_product_pic, 0, 0);
        }else {
            holder.iv_product_pic.setImageDrawable(null);
        }

        return convertView;
    }

    class ViewHolder{
       private View view_top;
       private ImageView iv_product_pic;
        private TextView item_video_ic;
        private TextView tv_description, tv_price, tv_address;
    }
}
