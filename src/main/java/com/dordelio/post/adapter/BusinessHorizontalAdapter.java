/*
 * Binds a list of maps to cards in a RecyclerView, each sized to a third of the screen width minus
 * 5 px. onCreateViewHolder inflates a card, and MyViewHolder fixes its width and image height
 * once. onBindViewHolder then shows either a tag label or a price-and-city bar, depending on
 * "item_price", toggles the video icon and loads the cover. Taps are forwarded with the bound
 * position to the listener given to setOnItemClickListener, which is attached only while binding.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.ScreenUtils;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class BusinessHorizontalAdapter extends RecyclerView.Adapter<BusinessHorizontalAdapter.MyViewHolder> {
    private Context context;
    private List<Map<String,Object>> listMap;
    private BaseApplication mApplication;
    private LayoutInflater inflater;

    private DisplayImageOptions optionsImage;

    public BusinessHorizontalAdapter(Context context, List<Map<String,Object>> listMap){
        this.context = context;
        this.listMap = listMap;
        inflater = LayoutInflater.from(context);
        //全局类
        mApplication = (BaseApplication) context.getApplicationContext();
        //用于图片设置
        optionsImage = mApplication.initDisplayImageOptions();
    }

    //填充view布局
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the layout's parameters
        // without adding the view; the RecyclerView adds it itself.
        View view = inflater.inflate(R.layout.item_selection_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }
    //绑定View
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Map<String,Object> data = listMap.get(position);
        // Adding "" means a missing key shows the text "null" instead of throwing; the same
        // applies to every field read this way below.
        holder.tv_description.setText(""+data.get("item_title"));
        // A card with an empty price shows only the tag label, and one with a price shows the
        // price and city bar. Both branches set both visibilities, because a recycled holder may
        // come from the other kind of card.
        if(StringUtils.isEmpty(""+data.get("item_price"))){
            holder.tv_type.setVisibility(View.VISIBLE);
            holder.view_bottom.setVisibility(View.GONE);
            holder.tv_type.setText(""+data.get("item_tag_name"));
        }else {
            holder.tv_type.setVisibility(View.GONE);
            holder.view_bottom.setVisibility(View.VISIBLE);
            holder.tv_price.setText(""+data.get("item_price"));
            holder.tv_address.setText(""+data.get("item_city_name"));
        }
        // Only the exact text "0" hides the video icon, so a missing "has_item_video" ("null")
        // shows it.
        if("0".equals(""+data.get("has_item_video"))){
            holder.item_video_ic.setVisibility(View.GONE);
        }else {
            holder.item_video_ic.setVisibility(View.VISIBLE);
        }
        String imgurl = ""+data.get("item_cover_url");
        if(!StringUtils.isEmpty(imgurl)) {
            mApplication.imageLoader.displayImage(imgurl, holder.iv_product_pic, optionsImage);
        } else {
            // With no cover URL, any load still pending on this recycled image view is cancelled
            // and the image cleared. Otherwise the previous item's picture could appear on this
            // card.
            mApplication.imageLoader.cancelDisplayTask(holder.iv_product_pic);
            holder.iv_product_pic.setImageDrawable(null);
        }

        // Listeners are attached only when one was set before this bind, so cards bound earlier
        // get click handling only after they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this card was bound, not one looked up at
                    // tap time.
                    mOnItemClickListener.onClick(position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position);
                    // Returning false leaves the long press unconsumed, so releasing the finger
                    // can also fire onClick for the same item.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listMap.size();
    }

    //先创建一个内部类
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView  iv_product_pic;
        private TextView item_video_ic,tv_description,tv_price,tv_address,tv_type;
        private View view_bottom,view_image,root_view;

        public MyViewHolder(View convertView) {
            super(convertView);
            iv_product_pic = (ImageView) convertView.findViewById(R.id.iv_product_pic);
            item_video_ic = (TextView) convertView.findViewById(R.id.item_video_ic);
            tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            view_bottom = (View) convertView.findViewById(R.id.view_bottom);
            view_image = (View) convertView.findViewById(R.id.view_image);
            root_view = (View) convertView.findViewById(R.id.root_view);
            tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            MYTypeface.myTypeface(context,item_video_ic);
            //设置控件的宽度
            RecyclerView.LayoutParams params=new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            // Integer division of the screen width: 1080 px gives 1080/3 - 5 = 355 px per card, so
            // about three cards fit across.
            params.width = (ScreenUtils.getScreenWidth(context)/3-5);
            root_view.setLayoutParams(params);

            //设置控件的高度
            ViewGroup.LayoutParams params_image = view_image.getLayoutParams();
            // Setting the image area's height to the card width makes the picture area square, 355
            // x 355 on a 1080 px screen.
            params_image.height = (ScreenUtils.getScreenWidth(context)/3-5);
            view_image.setLayoutParams(params_image);

            ViewGroup.LayoutParams params_bottom = view_bottom.getLayoutParams();
            params_bottom.width = (ScreenUtils.getScreenWidth(context)/3-5);
            view_bottom.setLayoutParams(params_bottom);
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Both callbacks receive the adapter position captured at bind time.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
