/*
 * Keeps a cached copy of the provinces address data in shared preferences and refreshes it from
 * the server. JudgeAddressData decides whether to fetch. addressRequest sends the POST, hands the
 * provinces text to the screen named by CallbackTepy, and stores that text with a timestamp that
 * the next check compares against. The context must be an Activity, and for those two callback
 * names it must be the matching screen class.
 */
package com.dordelio.post.page.PageUtil;

import android.app.Activity;
import android.content.Context;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.page.ChooseAddress;
import com.dordelio.post.page.ChooseProvince;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GetAddressDate {
    private Context context ;
    private BaseApplication mApplication;
    public GetAddressDate(Context context ,BaseApplication mApplication){
        this.context = context;
        this.mApplication = mApplication;
    }

    /**
     * With no cached entry it always fetches; otherwise it fetches only when the stored timestamp
     * is at least seven days old.
     */
    public void JudgeAddressData(final String CallbackTepy){
        if (Mysharedpreference.content_pankong(context,"AddressCachesData","AddressCachesData")){
            long diff = 0;
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String NewTimeDate = sDateFormat.format(new java.util.Date());
            String OldTimeDate = Mysharedpreference.getstring(context,"AddressCachesData","TimeDate");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d1 = df.parse(NewTimeDate);
                // Both values are second-precision strings in the same pattern, so their
                // difference is in milliseconds. If the stored text fails to parse, diff stays 0
                // and no request is made.
                Date d2 = df.parse(OldTimeDate);
                diff = d1.getTime()-d2.getTime();
            }catch (ParseException e) {
                e.printStackTrace();
            }
            // 缓存超过7天则重新请求
            if(diff>=1000L*60*60*24*7){
                addressRequest(CallbackTepy);
            }
        }else{
            addressRequest(CallbackTepy);
        }
    }
    private void addressRequest(final String CallbackTepy){
        // The loading view is shown, and dismissed on success, only when a callback type is given,
        // so background refreshes show nothing; an error dismisses it regardless.
        if (!StringUtils.isEmpty(CallbackTepy)){
            mApplication.baseViewLoadingshow(context);
        }
        Map<String, String> params = new HashMap<String, String>();
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication){
            @Override
            public void reqSuccess(String response) {
                if (!StringUtils.isEmpty(CallbackTepy)){
                    mApplication.baseViewLoadingdismiss();
                }
                Map<String,Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map,(Activity)context)){
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String TimeDate = sDateFormat.format(new java.util.Date());
                    // Appending "" turns a null CallbackTepy into "null", so these comparisons
                    // never throw.
                    if ("ChooseAddress".equals(CallbackTepy+"")){
                        ChooseAddress activity = (ChooseAddress)context;
                        activity.initAddress(map.get("provinces")+"");
                    }
                    if ("ChooseProvince".equals(CallbackTepy+"")){
                        ChooseProvince activity = (ChooseProvince)context;
                        activity.initAddress(map.get("provinces")+"");
                    }
                    // The response time, not the request time, becomes the base for the cache age
                    // check.
                    Mysharedpreference.mysharedpreference(context,"AddressCachesData",new String[]{map.get("provinces")+"",TimeDate},new String[]{"AddressCachesData","TimeDate"});
                }
            }
            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURLTest + "cache/caches", params, volleyRequest, "cache/caches");
    }
}
