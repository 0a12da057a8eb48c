/*
 * Banner carousel adapter for a ViewPager. Each page is a new ImageView loaded from an ad map's
 * "banner_cover_url" through the application's shared imageLoader. A tap passes the map's title,
 * link type, URL and id to BusinessPageClick.toClick. With more than one ad the page count is
 * inflated and positions are wrapped with a modulo, so the pager appears to loop.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class AdPageAdapter extends PagerAdapter {// 适配器
    private Context mContext = null;
    /**
     * Display options come from BaseApplication.initDisplayImageOptions, so the context passed in
     * must have a BaseApplication as its application context.
     */
    private DisplayImageOptions optionsImage;
    private BaseApplication mApplication;
    private List<Map<String, Object>> adList;

    public AdPageAdapter(Context context,
                         List<Map<String, Object>> adList) {
        this.mContext = context;
        this.adList = adList;
        this.mApplication = (BaseApplication) context
                .getApplicationContext();
        // 获得Application中可提供的图片设置
        optionsImage = this.mApplication.initDisplayImageOptions();
    }

    @Override
    public int getCount() {
        // For example, 3 ads give 6000 pages. A single ad, or none, is returned as is, so a lone
        // banner does not scroll.
        if (adList.size() > 1) {
            return adList.size() * 2000;
        } else {
            return adList.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the ImageViews returned by instantiateItem, so comparing identity is enough.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        // With an empty list the bare ImageView is returned without being added to the container.
        if (adList.size() > 0) {
            // 循环播放，position对图片数目求余
            position = position % adList.size();
            // 导入数据
            final Map<String, Object> data = adList.get(position);

            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            String src = "";
            // Appending to "" turns a missing value into the text "null" rather than a null
            // reference.
            src += data.get("banner_cover_url");

            String image = null;
            if (!StringUtils.isEmpty(src)) {
                image = src;
            }
            mApplication.imageLoader.displayImage(image, iv, optionsImage);
            ViewParent vp = iv.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(iv);
            }
            container.addView(iv);

            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each field is forced to a string, and any value StringUtils calls empty is
                    // passed on as "".
                    String Tltle = "" + data.get("banner_title");
                    String Type = "" + data.get("banner_url_type");
                    String Url = "" + data.get("banner_url");
                    String Id = "" + data.get("banner_url_id");
                    BusinessPageClick.toClick(mContext, Type, StringUtils.isEmpty(Url) ? "" : Url, StringUtils.isEmpty(Id) ? "" : Id, StringUtils.isEmpty(Tltle) ? "" : Tltle);


                }
            });
        }
        return iv;
    }


}
