/*
 * Binds a list of post maps to list rows. Each row layout contains both a want-to-buy section and
 * a selling section, and transaction_type chooses which one is visible. When transaction_type is
 * "1", the buy section shows the type, name, description, city and view count. Any other value
 * shows the selling section with a price, a cover image sized to the screen width, the city and
 * the view count. A category number from 1 to 6 picks one of six fixed colors for the type stripe.
 * The context must be an Activity whose application context is a BaseApplication.
 */
package com.dordelio.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.loader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;

import java.util.List;
import java.util.Map;

public class BusinessFragmentListAdapter extends BaseAdapter {

    /**
     * The adapter keeps the caller's list by reference, so clearList and any outside changes act
     * on the same list.
     */
    private List<Map<String, Object>> BusinessList;

    private LayoutInflater inflater;

    private ImageLoader GlideImageLoader;

    private Activity MActivity;

    private Context mycontext = null;

    private BaseApplication mApplication;
    private DisplayImageOptions optionsImage;

    /**
     * The six colors are chosen by a category number in getView: 1 selects COLOR1 and so on up to
     * 6. For example, category 3 gives #b062a3.
     */
    private int COLOR1 = Color.parseColor("#f5a623");

    private int COLOR2 = Color.parseColor("#3786c8");

    private int COLOR3 = Color.parseColor("#b062a3");

    private int COLOR4 = Color.parseColor("#4a4a4a");

    private int COLOR5 = Color.parseColor("#ea5c67");

    private int COLOR6 = Color.parseColor("#a96930");

    /**
     * Both casts throw ClassCastException if the context is not an Activity or its application is
     * not a BaseApplication.
     */
    public BusinessFragmentListAdapter(Context context, List<Map<String, Object>> list) {
        BusinessList = list;
        mycontext = context;
        mApplication = (BaseApplication) context.getApplicationContext();
        MActivity = (Activity) context;
        optionsImage = mApplication.initDisplayImageOptions();
        GlideImageLoader = ImagePicker.getInstance().getImageLoader();
        inflater = LayoutInflater.from(context) ;
    }

    @Override
    public Map<String, Object> getItem(int i) {
        return  BusinessList.get(i) ;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * This only empties the shared list and does not call notifyDataSetChanged, so the caller must
     * do that for the ListView to refresh.
     */
    public void clearList(){
        BusinessList.clear();
    }

    @Override
    public int getCount() {
        return BusinessList.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderDiscounter holderDiscounter ;
        // The view lookups and image sizing run only when a new row is inflated. Recycled rows
        // reuse the holder stored in the tag.
        if(view==null){
            holderDiscounter = new HolderDiscounter() ;
            view = inflater.inflate(R.layout.businsspage_list_item,null) ;
            holderDiscounter.parent_commodity_type_name = (TextView) view.findViewById(R.id.parent_commodity_type_name) ;
            holderDiscounter.send_time = (TextView) view.findViewById(R.id.business_send_time) ;
            holderDiscounter.city = (TextView) view.findViewById(R.id.business_city) ;
            holderDiscounter.businss_price = (TextView) view.findViewById(R.id.businss_price);
            holderDiscounter.bussiss_description = (TextView) view.findViewById(R.id.bussiss_description) ;

            holderDiscounter.img = (ImageView) view.findViewById(R.id.business_goods_img) ;
            ViewGroup.LayoutParams params = holderDiscounter.img.getLayoutParams();
            //屏幕
            params.width = ToolUtil.getScreenWidth(mycontext) ;
            params.height = params.width ;
            holderDiscounter.bussiss_view = view.findViewById(R.id.bussiss_view) ;
            holderDiscounter.img.setLayoutParams(params);
            //求购
            holderDiscounter.want_buy_parent_commodity_type_name = (TextView) view.findViewById(R.id.want_buy_parent_commodity_type_name) ;
            holderDiscounter.want_buy_goods_name = (TextView) view.findViewById(R.id.want_buy_goods_name) ;
            holderDiscounter.want_buy_goods_dec = (TextView) view.findViewById(R.id.want_buy_goods_dec) ;
            holderDiscounter.want_buy_time = (TextView) view.findViewById(R.id.want_buy_time) ;
            holderDiscounter.want_buy_address = (TextView) view.findViewById(R.id.want_buy_address) ;
            holderDiscounter.want_to_buy_typ_bg = view.findViewById(R.id.want_to_buy_typ_bg) ;
            holderDiscounter.want_sell_bg_view = view.findViewById(R.id.want_sell_bg_view) ;
            holderDiscounter.want_buy_view = view.findViewById(R.id.want_buy_view) ;
            view.setTag(holderDiscounter) ;
        }else{
            holderDiscounter = (HolderDiscounter) view.getTag();
        }

        Map<String,Object> Data = BusinessList.get(i) ;
        // The value is compared through toString, so an Integer 1 and the String "1" both select
        // the buy layout.
        if("1".equals(Data.get("transaction_type").toString())) {
            holderDiscounter.want_buy_view.setVisibility(View.VISIBLE);
            holderDiscounter.bussiss_view.setVisibility(View.GONE);
            holderDiscounter.want_buy_parent_commodity_type_name.setText(Data.get("parent_commodity_type_name").toString());
            holderDiscounter.want_buy_goods_name.setText(Data.get("commodity_name").toString());
            // description is optional. When it is absent, the text view is cleared.
            if(Data.containsKey("description")){
                holderDiscounter.want_buy_goods_dec.setText(Data.get("description").toString());
            }else{
                holderDiscounter.want_buy_goods_dec.setText("");
            }
            holderDiscounter.want_buy_address.setText(Data.get("city").toString());
            String comment = "";
            // The view-count label is "N人看过". If ctr_num is 12 the label is "12人看过", and if
            // ctr_num is empty it falls back to "0人看过".
            if(StringUtils.isEmpty(""+Data.get("ctr_num"))){
                comment += "0人看过" ;
            }else{
                comment += Data.get("ctr_num")+ "人看过" ;
            }
            holderDiscounter.want_buy_time.setText(comment);
            // Buy rows take their color from parent_commodity_type_id, while selling rows use
            // parent_commodity_type_color. A value outside 1 to 6 sets no color, so a recycled row
            // keeps its previous background. parseInt throws NumberFormatException on text that is
            // not a number.
            switch (Integer.parseInt(Data.get("parent_commodity_type_id").toString())) {
                case 1:
                    holderDiscounter.want_to_buy_typ_bg.setBackgroundColor(COLOR1);
                    break;
                case 2:
                    holderDiscounter.want_to_buy_typ_bg.setBackgroundColor(COLOR2);
                    break;
                case 3:
                    holderDiscounter.want_to_buy_typ_bg.setBackgroundColor(COLOR3);
                    break;
                case 4:
                    holderDiscounter.want_to_buy_typ_bg.setBackgroundColor(COLOR4);
                    break;
                case 5:
                    holderDiscounter.want_to_buy_typ_bg.setBackgroundColor(COLOR5);
                    break;
                case 6:
                    holderDiscounter.want_to_buy_typ_bg.setBackgroundColor(COLOR6);
                    break;
            }

        }else{
            holderDiscounter.want_buy_view.setVisibility(View.GONE);
            holderDiscounter.bussiss_view.setVisibility(View.VISIBLE);
            holderDiscounter.parent_commodity_type_name.setText(Data.get("parent_commodity_type_name").toString());

            holderDiscounter.businss_price.setText(Data.get("price").toString());

            String comment = "";
            if(StringUtils.isEmpty(""+Data.get("ctr_num"))){
                comment += "0人看过" ;
            }else{
                comment += Data.get("ctr_num")+ "人看过" ;
            }
            holderDiscounter.send_time.setText(comment);

            holderDiscounter.city.setText(Data.get("city").toString());

            holderDiscounter.bussiss_description.setText(Data.get("commodity_name").toString());

            // The price is shown here with a leading "¥"; this is the text the row ends up
            // showing.
            holderDiscounter.businss_price.setText("¥" + Data.get("price").toString());
            // imageUrl
            String image = Data.get("cover_url").toString();
            // An empty cover URL becomes null, so the loader is given null rather than an empty
            // URI.
            if (StringUtils.isEmpty(image)) {
                image = null ;
            }
            mApplication.imageLoader.displayImage(image, holderDiscounter.img, optionsImage);
            // The same color is applied to both the row's stripe and the background of the type
            // label, so the two always match.
            switch (Integer.parseInt(Data.get("parent_commodity_type_color").toString())) {
                case 1:
                    holderDiscounter.want_sell_bg_view.setBackgroundColor(COLOR1);
                    holderDiscounter.parent_commodity_type_name.setBackgroundColor(COLOR1);
                    break;
                case 2:
                    holderDiscounter.want_sell_bg_view.setBackgroundColor(COLOR2);
                    holderDiscounter.parent_commodity_type_name.setBackgroundColor(COLOR2);
                    break;
                case 3:
                    holderDiscounter.want_sell_bg_view.setBackgroundColor(COLOR3);
                    holderDiscounter.parent_commodity_type_name.setBackgroundColor(COLOR3);
                    break;
                case 4:
                    holderDiscounter.want_sell_bg_view.setBackgroundColor(COLOR4);
                    holderDiscounter.parent_commodity_type_name.setBackgroundColor(COLOR4);
                    break;
                case 5:
                    holderDiscounter.want_sell_bg_view.setBackgroundColor(COLOR5);
                    holderDiscounter.parent_commodity_type_name.setBackgroundColor(COLOR5);
                    break;
                case 6:
                    holderDiscounter.want_sell_bg_view.setBackgroundColor(COLOR6);
                    holderDiscounter.parent_commodity_type_name.setBackgroundColor(COLOR6);
                    break;
            }
        }
        return view;
    }

    /**
     * Caches the views of both layouts, because a recycled row can switch between buy and sell
     * from one bind to the next.
     */
    private class HolderDiscounter{
        private TextView parent_commodity_type_name,send_time,city,businss_price,bussiss_description;
        private ImageView img ;
        private TextView want_buy_parent_commodity_type_name,want_buy_goods_name,want_buy_goods_dec,want_buy_time,want_buy_address;
        private View bussiss_view,want_to_buy_typ_bg,want_sell_bg_view,want_buy_view;
    }

}
