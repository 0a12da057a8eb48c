/*
 * Fills a ListView with two kinds of rows from a list of maps: rows whose "transaction_type" is
 * "1" show the want-to-buy section, and every other row shows the section with price, city and
 * cover image. getView inflates a row only when none is offered for reuse, caches its child views
 * in a HolderDiscounter stored as the view tag, and sizes the image square to the screen width at
 * that moment. A reused row keeps whatever its previous item set unless this item overwrites it.
 * The list is kept by reference, so clearList empties the caller's list as well.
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

public class BusinessFragmentListAdapter_N extends BaseAdapter {
    private Activity MActivity;
    private Context mycontext = null;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list change what getCount
     * and getView report.
     */
    private List<Map<String, Object>> BusinessList;
    //主界面列表内容填充使用
    private  LayoutInflater inflater;
    //全局类
    private BaseApplication mApplication;
    private ImageLoader GlideImageLoader;
    //用于图片设置
    private DisplayImageOptions optionsImage;
    /**
     * COLOR1 to COLOR6 are picked by the category numbers 1 to 6 in both getView branches. Any
     * other number leaves the background as it was, which on a reused row is the previous item's
     * colour.
     */
    private int COLOR1 =  Color.parseColor("#f5a623");
    private int COLOR2 =  Color.parseColor("#3786c8");
    private int COLOR3 =  Color.parseColor("#b062a3");
    private int COLOR4 =  Color.parseColor("#4a4a4a");
    private int COLOR5 =  Color.parseColor("#ea5c67");
    private int COLOR6 =  Color.parseColor("#a96930");


    //构造函数
    public BusinessFragmentListAdapter_N(Context context, List<Map<String, Object>> BusinessList) {
        this.BusinessList = BusinessList;
        mycontext = context;
        mApplication = (BaseApplication) context.getApplicationContext();
        MActivity = (Activity)context;
        // The image options come from the application, so rows here are displayed with the same
        // settings as other lists that use initDisplayImageOptions.
        optionsImage = mApplication.initDisplayImageOptions();
        GlideImageLoader = ImagePicker.getInstance().getImageLoader();
        inflater = LayoutInflater.from(context);
    }


    @Override
    public Map<String, Object> getItem(int position) {
        return BusinessList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Only empties the shared list and does not call notifyDataSetChanged, so the list view keeps
     * its old rows until the caller notifies it.
     */
    public void clearList(){
        BusinessList.clear();
    }

    @Override
    public int getCount() {
        return BusinessList.size();
    }

    /**
     * Caches the lookups for both row sections, so a reused row needs no findViewById calls.
     */
    private class HolderDiscounter{
        private TextView parent_commodity_type_name, send_time, city, businss_price, bussiss_description,want_buy_parent_commodity_type_name,want_buy_goods_name,want_buy_goods_dec,want_buy_time,want_buy_address;
        private ImageView img;
        private View bussiss_view,want_to_buy_typ_bg,want_sell_bg_view,want_buy_view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        HolderDiscounter holderDiscounter;
        // A fresh row is built only when the list offers no view to reuse. The tag set below is
        // what the else branch reads back.
        if(convertView == null){
            holderDiscounter = new HolderDiscounter();
            convertView = inflater.inflate(R.layout.businsspage_list_item,null);
            holderDiscounter.parent_commodity_type_name = (TextView) convertView.findViewById(R.id.parent_commodity_type_name);
            holderDiscounter.send_time = (TextView) convertView.findViewById(R.id.business_send_time);
            holderDiscounter.city = (TextView) convertView.findViewById(R.id.business_city);
            holderDiscounter.businss_price = (TextView) convertView.findViewById(R.id.businss_price);
            holderDiscounter.bussiss_description = (TextView) convertView.findViewById(R.id.bussiss_description);
            holderDiscounter.img = (ImageView) convertView.findViewById(R.id.business_goods_img);
            holderDiscounter.bussiss_view = (View) convertView.findViewById(R.id.bussiss_view);
            holderDiscounter.want_buy_parent_commodity_type_name = (TextView) convertView.findViewById(R.id.want_buy_parent_commodity_type_name);
            holderDiscounter.want_buy_goods_name = (TextView) convertView.findViewById(R.id.want_buy_goods_name);
            holderDiscounter.want_buy_goods_dec = (TextView) convertView.findViewById(R.id.want_buy_goods_dec);
            holderDiscounter.want_buy_time = (TextView) convertView.findViewById(R.id.want_buy_time);
            holderDiscounter.want_buy_address = (TextView) convertView.findViewById(R.id.want_buy_address);
            holderDiscounter.want_to_buy_typ_bg = (View) convertView.findViewById(R.id.want_to_buy_typ_bg);
            holderDiscounter.want_sell_bg_view = (View) convertView.findViewById(R.id.want_sell_bg_view);
            holderDiscounter.want_buy_view = (View) convertView.findViewById(R.id.want_buy_view);
            //通过屏幕实际宽度来设定图片View的实际大小,用于具有相同外观列表展示时图片的尺寸统一
            ViewGroup.LayoutParams params = holderDiscounter.img.getLayoutParams();
            // The image gets the full screen width and the same height, so a 1080 px wide screen
            // gives a 1080 x 1080 image on every row.
            params.width = ToolUtil.getScreenWidth(mycontext);
            params.height = params.width;
            holderDiscounter.img.setLayoutParams(params);
            convertView.setTag(holderDiscounter);
        }else {
            holderDiscounter = (HolderDiscounter) convertView.getTag();
        }
        //先判断是什么类型，展示不同的view布局内容
        Map<String,Object> Data = (Map<String, Object>) BusinessList.get(position);
        // "transaction_type" must be present, because toString on a missing value throws
        // NullPointerException. Only the exact text "1" selects the want-to-buy layout, and the
        // two visibility calls swap which section shows.
        if(Data.get("transaction_type").toString().equals("1")){
            holderDiscounter.want_buy_view.setVisibility(View.VISIBLE);
            holderDiscounter.bussiss_view.setVisibility(View.GONE);
            // This branch needs "parent_commodity_type_name", "commodity_name", "city" and a
            // numeric "parent_commodity_type_id". Any of them missing throws NullPointerException.
            holderDiscounter.want_buy_parent_commodity_type_name.setText(Data.get("parent_commodity_type_name").toString());
            holderDiscounter.want_buy_goods_name.setText(Data.get("commodity_name").toString());
            // description is optional. When it is absent, the text view is cleared.
            if(Data.containsKey("description")){
                holderDiscounter.want_buy_goods_dec.setText(Data.get("description").toString());
            }else {
                holderDiscounter.want_buy_goods_dec.setText("");
            }
            holderDiscounter.want_buy_address.setText(Data.get("city").toString());
            String str3="";
            // Adding "" turns a missing "ctr_num" into the text "null" instead of throwing;
            // StringUtils.isEmpty decides whether that counts as empty. A value of 12 gives
            // "12人看过".
            if(StringUtils.isEmpty(""+Data.get("ctr_num"))){
                str3 +="0人看过";
            }else {
                str3 +=Data.get("ctr_num")+"人看过";
            }
            holderDiscounter.want_buy_time.setText(str3);
            // Integer.parseInt throws NumberFormatException if the id is not a whole number, for
            // example "2.0".
            switch (Integer.parseInt(Data.get("parent_commodity_type_id").toString())){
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
                default:
                    break;
            }
        }else {
            holderDiscounter.want_buy_view.setVisibility(View.GONE);
            holderDiscounter.bussiss_view.setVisibility(View.VISIBLE);
            // The sell branch needs "parent_commodity_type_name", "price", "city",
            // "commodity_name", "cover_url" and a numeric "parent_commodity_type_color".
            holderDiscounter.parent_commodity_type_name.setText(Data.get("parent_commodity_type_name").toString());
            holderDiscounter.businss_price.setText(Data.get("price").toString());
            String str3="";
            if(StringUtils.isEmpty(""+Data.get("ctr_num"))){
                str3 +="0人看过";
            }else {
                str3 +=Data.get("ctr_num")+"人看过";
            }
            holderDiscounter.send_time.setText(str3);
            holderDiscounter.city.setText(Data.get("city").toString());
            holderDiscounter.bussiss_description.setText(Data.get("commodity_name").toString());
            // Replaces the plain price set above, so a price of 25 finally shows as "¥25".
            holderDiscounter.businss_price.setText("¥"+Data.get("price").toString());
            String imgurl = Data.get("cover_url").toString();
            // An empty URL is passed to the loader as null, so the loader handles it as an empty
            // URI under optionsImage. The call still runs, so the image view gets a new display
            // task rather than keeping a reused row's request.
            if(StringUtils.isEmpty(imgurl))
                imgurl = null;
            mApplication.imageLoader.displayImage(imgurl, holderDiscounter.img, optionsImage);
            // Unlike the want-to-buy branch, the colour here comes from
            // "parent_commodity_type_color" and paints both the strip and the category label.
            switch (Integer.parseInt(Data.get("parent_commodity_type_color").toString())){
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
                default:
                    break;
            }
        }
        return convertView;
    }

}
