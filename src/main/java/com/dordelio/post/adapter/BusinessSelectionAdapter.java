/*
 * Binds product items to cells that are each a third of the screen width minus 20 px. A cell shows
 * either a price and city block or a tag label, chosen by whether "item_price" is empty. A video
 * icon is hidden only for an exact "0". The cover is loaded through ImagePicker's configured image
 * loader, which is handed the context cast to Activity, so this adapter must be built with an
 * Activity.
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

public class BusinessSelectionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as given. getCount and getView read it on each call, so the caller must notify after
     * changing it.
     */
    private List<Map<String, Object>> listMap;

    public BusinessSelectionAdapter(Context context, List<Map<String, Object>> listMap) {
        this.context = context;
        this.listMap = listMap;
        this.inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.item_selection_list, parent, false);
            holder.iv_product_pic = (ImageView) convertView.findViewById(R.id.iv_product_pic);
            holder.item_video_ic = (TextView) convertView.findViewById(R.id.item_video_ic);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.view_bottom = convertView.findViewById(R.id.view_bottom);
            holder.view_image = convertView.findViewById(R.id.view_image);
            holder.root_view = convertView.findViewById(R.id.root_view);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

            // The icon font is applied once at inflate, because it is the same for every cell.
            MYTypeface.myTypeface(context, holder.item_video_ic);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The cell width is screen / 3 - 20. On a 1080 px screen, that is 360 - 20 = 340 px.
            // The image block's height and the bottom block's width below use the same value,
            // which makes the picture square and the text area as wide as it.
            params.width = ScreenUtils.getScreenWidth(context) / 3 - 20;
            holder.root_view.setLayoutParams(params);

            // These params come from inflation with a parent. They are changed in place and set
            // again so the view applies the new size.
            ViewGroup.LayoutParams paramsImage = holder.view_image.getLayoutParams();
            paramsImage.height = ScreenUtils.getScreenWidth(context) / 3 - 20;
            holder.view_image.setLayoutParams(paramsImage);

            ViewGroup.LayoutParams paramsBottom = holder.view_bottom.getLayoutParams();
            paramsBottom.width = ScreenUtils.getScreenWidth(context) / 3 - 20;
            holder.view_bottom.setLayoutParams(paramsBottom);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> data = listMap.get(position);
        holder.tv_description.setText(data.get("item_title") + "");
        // Both branches set both visibilities, so a recycled cell never shows the price block and
        // the tag together.
        if (StringUtils.isEmpty("" + data.get("item_price"))) {
            holder.tv_type.setVisibility(View.VISIBLE);
            holder.view_bottom.setVisibility(View.GONE);
            holder.tv_type.setText(data.get("item_tag_name") + "");
        } else {
            holder.tv_type.setVisibility(View.GONE);
            holder.view_bottom.setVisibility(View.VISIBLE);
            holder.tv_price.setText(data.get("item_price") + "");
            holder.tv_address.setText(data.get("item_city_name") + "");
        }

        // Only an exact "0" hides the icon. A missing key gives "null", which shows it.
        if ("0".equals(data.get("has_item_video") + "")) {
            holder.item_video_ic.setVisibility(View.GONE);
        } else {
            holder.item_video_ic.setVisibility(View.VISIBLE);
        }

        String imageUrl = "" + data.get("item_cover_url");
        if (!StringUtils.isEmpty(imageUrl)) {
            // The cast throws ClassCastException if the adapter was built with a non-Activity
            // context. With an empty URL nothing is loaded.
            ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, imageUrl, holder.iv_product_pic, 0, 0);
        }
        return convertView;
    }

    /**
     * Built once per inflated cell and stored as its tag, so getView reuses the found views.
     */
    class ViewHolder {
        private ImageView iv_product_pic;//商品图片
        private TextView item_video_ic;//是否视频
        private TextView tv_address;//城市
        private TextView tv_price;//价格
        private TextView tv_description;//文字描述
        private View view_bottom, view_image, root_view;
        private TextView tv_type;//类型无价格
    }
}
