/*
 * Feeds a ViewPager with banner images built from maps, one ImageView per page. Tapping a page
 * opens its target through BusinessPageClick. With more than one banner the page count is
 * multiplied so paging looks endless, and instantiateItem maps each page back to a banner with a
 * modulo. Images load through the application's shared image loader.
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

/**
 * 发现ViewPage适配器
 *
 */
public class TeamViewPageAdapter extends PagerAdapter {

    private Context mContext = null;
    private List<Map<String, Object>> adList;
    private BaseApplication mApplication;
    private DisplayImageOptions optionsImage;

    public TeamViewPageAdapter(Context mContext, List<Map<String, Object>> adList) {
        super();
        this.mContext = mContext;
        this.adList = adList;
        this.mApplication = (BaseApplication) mContext.getApplicationContext();
        optionsImage = mApplication.initDisplayImageOptions();
    }

    /**
     * Three banners give 6000 pages, while zero or one banner gives exactly that many pages, so a
     * single banner does not scroll.
     */
    @Override
    public int getCount() {
        // 设置成最大，使用户看不到边界
        return adList.size()>1 ? adList.size() * 2000 : adList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page is its ImageView itself, so an identity comparison matches a page to its view.
        return arg0 == arg1;
    }

    /**
     * Removes the ImageView that instantiateItem returned for this page.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    /**
     * 载入图片进去，用当前的position除以图片数组长度取余数是关键
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView iv = new ImageView(mContext);
        // With an empty list the blank ImageView is returned without being added to the container.
        if (adList.size() > 0) {
            // For example, position 4 with 3 banners shows banner 1.
            final int i = position % adList.size();
            final Map<String, Object> data = adList.get(i);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            String image= data.get("banner_cover_url").toString();
            // An empty URL is handed to the image loader as null rather than as an empty string.
            if(StringUtils.isEmpty(image))
                image=null;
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
                    //此位置添加广告位点击事件
                    String Tltle=data.get("banner_title")+"";
                    String Type=data.get("banner_url_type")+"";
                    String Url=data.get("banner_url")+"";
                    String Id=data.get("banner_url_id")+"";

                    BusinessPageClick.toClick(mContext,Type,
                            StringUtils.isEmpty(Url)?"":Url,
                            StringUtils.isEmpty(Id)?"":Id,
                            StringUtils.isEmpty(Tltle)?"":Tltle);
                }
            });
        }
        return iv;
    }
}
