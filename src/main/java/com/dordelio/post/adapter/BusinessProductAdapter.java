/*
 * Grid adapter that draws product cards from a list of server maps and reuses row views through a
 * ViewHolder. The cover height and typeface are applied only when a row view is first inflated.
 * Each bind then sets the text, the video mark and the cover image. Covers load through the
 * application's shared image loader with its cached display options.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 商品宫格：首页、分类页和精选专辑的商品卡片（封面、标题、价格、城市、视频标记）
 */
public class BusinessProductAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference: the screens add to and clear this list, then call notifyDataSetChanged.
     */
    private List<Map<String, Object>> listMap;
    private BaseApplication mApplication;
    private DisplayImageOptions optionsImage;

    public BusinessProductAdapter(Context context, List<Map<String, Object>> listMap) {
        this.context = context;
        this.listMap = listMap;
        this.inflater = LayoutInflater.from(context);
        // This cast requires the app's Application class to be BaseApplication.
        mApplication = (BaseApplication) context.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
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
            convertView = inflater.inflate(R.layout.item_business_product, parent, false);
            holder.iv_product_pic = (ImageView) convertView.findViewById(R.id.iv_product_pic);
            holder.item_video_ic = (TextView) convertView.findViewById(R.id.item_video_ic);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            // The typeface is applied once per inflated view, and recycled views keep it.
            MYTypeface.myTypeface(context, holder.item_video_ic);

            // 两列宫格，封面为正方形
            ViewGroup.LayoutParams params = holder.iv_product_pic.getLayoutParams();
            // The height is half the screen width minus 20 px; for example, a 1080 px wide screen
            // gives 520 px.
            params.height = ScreenUtils.getScreenWidth(context) / 2 - 20;
            holder.iv_product_pic.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> data = listMap.get(position);
        // Plain concatenation means a missing key shows as the text "null".
        holder.tv_title.setText(data.get("product_title") + "");
        holder.tv_price.setText("¥" + data.get("product_price"));
        holder.tv_address.setText(data.get("product_city_name") + "");

        //如果是0不显示
        if ("0".equals(data.get("has_product_video") + "") || StringUtils.isEmpty(data.get("has_product_video") + "")) {
            holder.item_video_ic.setVisibility(View.GONE);
        } else {
            holder.item_video_ic.setVisibility(View.VISIBLE);
        }

        String imageUrl = "" + data.get("product_cover_url");
        // An empty URL becomes null so the loader treats it as an empty URI instead of requesting
        // it.
        if (StringUtils.isEmpty(imageUrl)) {
            imageUrl = null;
        }
        mApplication.imageLoader.displayImage(imageUrl, holder.iv_product_pic, optionsImage);
        return convertView;
    }

    /**
     * Keeps the views found once per inflation so later binds skip findViewById.
     */
    private class ViewHolder {
        private ImageView iv_product_pic;//商品图片
        private TextView item_video_ic;//是否视频
        private TextView tv_title;//标题
        private TextView tv_price;//价格
        private TextView tv_address;//城市
    }
}
