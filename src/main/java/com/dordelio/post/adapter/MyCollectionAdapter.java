/*
 * Binds a list of favourited products, each a string-keyed map, to rows that show the cover image,
 * the time it was favourited, the title and the price. Each row can remove its favourite. Tapping
 * a row's delete icon opens a confirmation dialog, and confirming calls ToCollection. ToCollection
 * posts a signed toggle request and, on a success response, drops the matching row from the list
 * and refreshes the view. The adapter keeps the caller's list object itself, so those removals
 * change the caller's data. The context must be an Activity, and a BaseActivity once the list
 * becomes empty.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class MyCollectionAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference; rows are removed from it in place.
     */
    private List<Map<String, Object>> listMap;
    private LayoutInflater inflater;
    private Context context;

    public MyCollectionAdapter(Context context, List<Map<String, Object>> listMap) {
        this.context = context;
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

    /**
     * Reuses the ViewHolder stored in a recycled row's tag, so findViewById and the icon typeface
     * run only when a row is first inflated; every field is then rebound for the current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_collection, parent, false);
            holder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_delete_ic = (TextView) convertView.findViewById(R.id.tv_delete_ic);
            MYTypeface.myTypeface(context, holder.tv_delete_ic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> data = listMap.get(position);
        holder.tv_time.setText(StringUtils.getTimeDateString("" + data.get("product_favorited_at")));
        // Missing keys become the text "null" through "" + rather than throwing.
        holder.tv_title.setText("" + data.get("product_title"));
        holder.tv_price.setText("" + data.get("product_price"));
        String image = "" + data.get("product_cover_url");
        if (!StringUtils.isEmpty(image)) {
            ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, image, holder.iv_product_img,
                    0, 0);
        } else {
            // Clearing the drawable keeps a recycled row from still showing the previous row's
            // picture.
            holder.iv_product_img.setImageDrawable(null);
        }

        // The listener is replaced on every bind so it captures this row's position and map, not
        // those of the row the view showed before.
        holder.tv_delete_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle("温馨提示");
                builder.setMessage("是否取消收藏该商品？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the positive button; the negative button's handler does
                        // nothing.
                        ToCollection(position, "" + data.get("product_id"));
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
        return convertView;
    }

    //添加/取消收藏
    public void ToCollection(final int position, final String product_id) {
        // Time is in whole seconds; the sign is the MD5 of uid, timestamp and open_key joined in
        // that order, e.g. uid "7", timestamp "100" and key "k" are hashed as "7100k".
        String time = "" + System.currentTimeMillis() / 1000;
        // If getstring returns null, the "" + prefix turns it into the text "null" rather than a
        // null value.
        String userId = "" + Mysharedpreference.getstring(context, "login_info", "user_id");
        String openKey = "" + Mysharedpreference.getstring(context, "login_info", "open_key");
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", product_id);
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(context) {

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> RequestMap = JsonUtil.getMapForJson(response);
                // Only a response that pasrseMessage accepts changes the list; reqError is empty,
                // so a failed request leaves the row in place.
                if (JsonUtil.pasrseMessage(RequestMap, (Activity) context)) {
                    // Only the confirmed removal in getView calls this, so success drops the row
                    // holding this product_id, wherever earlier removals have moved it.
                    for (int i = listMap.size() - 1; i >= 0; i--) {
                        if (product_id.equals("" + listMap.get(i).get("product_id"))) {
                            listMap.remove(i);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                    // When the last favourite is gone, the hosting BaseActivity is asked to show
                    // its reload view with argument 1; the cast throws if the context is another
                    // kind of Activity.
                    if (listMap.size() == 0) {
                        ((BaseActivity) context).showReloadViewLoading(1);
                    }
                    MyToast.showToast(context, "取消收藏成功");
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        // Posted to the accessURL_New base, with the endpoint path also passed as the last
        // argument.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/favorite/toggle", params, volleyRequest,
                "product/favorite/toggle");

    }

    private class ViewHolder {
        private ImageView iv_product_img;
        private TextView tv_title;
        private TextView tv_price;
        private TextView tv_delete_ic;
        private TextView tv_time;
    }

}
