/*
 * Feed adapter for purchase-need posts. Each row fills a recycled ViewHolder with the poster's
 * nickname and avatar, the formatted creation time with the city, the need's title and content, a
 * class and style tag, and its view count. The avatar loads through ImagePicker's configured image
 * loader. Tapping the avatar opens the poster's account through InterfaceUtils with "user_id".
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
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class BusinessBuyClassesAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because getView casts it to Activity for the image loader.
     */
    private Context context;
    private List<Map<String, Object>> listMap;
    private LayoutInflater inflater;

    public BusinessBuyClassesAdapter(Context context,
                                     List<Map<String, Object>> listMap) {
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewholder;
        if (view == null) {
            viewholder = new ViewHolder();
            // Inflating against the parent with attachToRoot false gives the row root its layout
            // params without adding it twice.
            view = inflater.inflate(R.layout.item_buy_classes, parent, false);
            viewholder.item_head_img = (ImageView) view
                    .findViewById(R.id.item_head_img);
            viewholder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewholder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewholder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewholder.tv_description = (TextView) view
                    .findViewById(R.id.tv_description);
            viewholder.tv_tag_name = (TextView) view
                    .findViewById(R.id.tv_tag_name);
            viewholder.tv_read_num = (TextView) view
                    .findViewById(R.id.tv_read_num);
            viewholder.tv_read_icon = (TextView) view
                    .findViewById(R.id.tv_read_icon);
            // The typeface is set once, when the holder is created; tv_read_icon gets no text in
            // getView.
            MYTypeface.myTypeface(context, viewholder.tv_read_icon);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        final Map<String, Object> data = listMap.get(position);
        viewholder.tv_name.setText("" + data.get("user_nickname"));
        // The text is the formatted "product_need_created_at", two spaces, then
        // "product_need_city_name". A missing city shows as "null".
        viewholder.tv_time.setText(StringUtils.getTimeDateString(""
                + data.get("product_need_created_at"))+"  " +  data.get("product_need_city_name"));
        viewholder.tv_title.setText("" + data.get("product_need_title"));
        viewholder.tv_description.setText("" + data.get("product_need_content"));
        // Class name C and style name S give "C | S".
        viewholder.tv_tag_name.setText(data.get("product_class_name") +" | "+data.get("product_style_name"));
        viewholder.tv_read_num.setText("" + data.get("product_need_ctr_count"));
        String head_img = "" + data.get("user_avatar_url");
        // The old image is cleared first so a recycled row doesn't keep the previous poster's
        // avatar while the new one loads or when the URL is empty.
        viewholder.item_head_img.setImageDrawable(null);
        if (!StringUtils.isEmpty(head_img)) {
            ImagePicker.getInstance()
                    .getImageLoader()
                    .displayImage((Activity) context, head_img,
                            viewholder.item_head_img, 0, 0);
        }

        // The listener is reset on each bind so the captured map belongs to the row now shown.
        viewholder.item_head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterfaceUtils.toMyAccount(context, "" + data.get("user_id") );
            }
        });
        return view;
    }

    /**
     * Caches one row's views on its tag so getView skips the lookups on reuse.
     */
    private class ViewHolder {
        private ImageView item_head_img;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_title;
        private TextView tv_description;
        private TextView tv_tag_name;
        private TextView tv_read_num;
        private TextView tv_read_icon;

    }
}
