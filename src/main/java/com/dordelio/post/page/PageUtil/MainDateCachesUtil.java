/*
 * Refreshes the main screen's cached data and manages the startup wait image. GetCachesRequest
 * sends a signed POST, and on a reply that passes the check a background thread writes five list
 * strings to shared preferences. The same thread turns the brand and model arrays into rows for
 * the local brand and model stores. DownLoaderImg keeps the "wait_icon" preferences in step with
 * the image URL it is given, downloading only when that URL changes, and ToWebPage opens the
 * banner page for a non-empty link.
 */
package com.dordelio.post.page.PageUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.dordelio.post.BaseClient;
import com.dordelio.post.datebase.Datecache.BrandInfo;
import com.dordelio.post.datebase.Datecache.BrandbaseUtil;
import com.dordelio.post.datebase.Datecache.ModeInfo;
import com.dordelio.post.datebase.Datecache.ModebaseUtil;
import com.dordelio.post.page.BannerActivity;
import com.dordelio.post.utils.DownLoader.DownloadProgressListener;
import com.dordelio.post.utils.DownLoader.DownloaderConfig;
import com.dordelio.post.utils.DownLoader.WolfDownloader;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * mainActivity的页面缓存数据更新
 */

public class MainDateCachesUtil {
    /**
     * userId and openKey are used only by GetCachesRequest, for the uid parameter and the request
     * signature.
     */
    private String userId ="";
    private String openKey="";
    private BrandbaseUtil brandbaseUtil;//本地缓存品牌数据
    private ModebaseUtil modebaseUtil;//本地缓存型号数据
    /**
     * These lists and the map below are replaced on each response rather than appended to.
     */
    private List<Map<String,Object>> BrandsMap = new ArrayList<Map<String, Object>>();
    private List<Map<String,Object>> ModelsMap = new ArrayList<Map<String, Object>>();
    /**
     * Holds the last parsed reply; the worker thread reads its values from here after reqSuccess
     * returns.
     */
    private Map<String,Object> map = new HashMap<String, Object>();

    private String instrument_brands;
    private String instrument_models;
    private Context context;
    public MainDateCachesUtil(String userId ,String openKey ,Context context){
        this.userId = userId;
        this.openKey = openKey;
        this.context = context;
    }
    //获取缓存数据
    public void GetCachesRequest(){
        Map<String, String> params = new HashMap<String, String>();
        // The timestamp is in whole seconds, for example 12345678 ms becomes "12345".
        String time = "" + System.currentTimeMillis()/1000;
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        // The signature is the MD5 of userId, timestamp and openKey joined with no separator. For
        // example, user "7", time "12345" and key "k" hash the text "712345k".
        params.put("sign",  MD5.encode(userId+time+openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(context){
            @Override
            public void reqSuccess(String response) {
                map = JsonUtil.getMapForJson(response);
                // context is cast to Activity for the reply check, so it must be an Activity. Only
                // a reply that passes the check starts the parsing work.
                if (JsonUtil.pasrseMessage(map,(Activity)context)){
                    // The preference writes and database inserts run off the calling thread, and
                    // nothing reports back when they finish.
                    new Thread(){
                        public void run(){
                            // A missing key becomes the text "null" through string concatenation,
                            // and that text is what StringUtils.isEmpty then sees.
                            String trade_infos = ""+map.get("trade_infos");
                            if (!StringUtils.isEmpty(trade_infos)){
                                // Each value is saved under a preferences file and a key both
                                // named after it.
                                Mysharedpreference.mysharedpreference(context,"trade_infos",trade_infos,"trade_infos");
                            }
                            String product_classes = ""+map.get("product_classes");
                            if (!StringUtils.isEmpty(product_classes)){
                                Mysharedpreference.mysharedpreference(context,"product_classes",product_classes,"product_classes");
                            }
                            String product_necklaces = ""+map.get("product_necklaces");
                            if (!StringUtils.isEmpty(product_necklaces)){
                                Mysharedpreference.mysharedpreference(context,"product_necklaces",product_necklaces,"product_necklaces");
                            }
                            String product_tags = ""+map.get("product_tags");
                            if (!StringUtils.isEmpty(product_tags)){
                                Mysharedpreference.mysharedpreference(context,"product_tags",product_tags,"product_tags");
                            }
                            String product_need_tags = ""+map.get("product_need_tags");
                            if (!StringUtils.isEmpty(product_need_tags)){
                                Mysharedpreference.mysharedpreference(context,"product_need_tags",product_need_tags,"product_need_tags");
                            }
                            instrument_brands = ""+map.get("instrument_brands");
                            instrument_models = ""+map.get("instrument_models");
                            if (!StringUtils.isEmpty(instrument_brands)) {
                                BrandsMap = JsonUtil.getlistForJson(instrument_brands);
                                // An empty brand array means no insert is made into the brand
                                // store.
                                if (BrandsMap.size()>0) {
                                    brandbaseUtil = new BrandbaseUtil(context);
                                    List<BrandInfo> listperson = new ArrayList<BrandInfo>();
                                    for (int i = 0; i < BrandsMap.size(); i++) {
                                        String instrument_brand_nicknames = "";
                                        BrandInfo person = new BrandInfo();
                                        person.setBrand_alias("" + BrandsMap.get(i).get("instrument_brand_nickname"));
                                        person.setBrand_id("" + BrandsMap.get(i).get("instrument_brand_id"));
                                        person.setBrand_name("" + BrandsMap.get(i).get("instrument_brand_name"));
                                        try {
                                            // The nicknames array is joined with no separator, so
                                            // ["ab","cd"] gives "abcd", which becomes the brand's
                                            // search text. If the value is not valid JSON, the
                                            // search text stays empty and the brand is still
                                            // added.
                                            JSONArray array = new JSONArray("" + BrandsMap.get(i).get("instrument_brand_nicknames"));
                                            for (int d = 0; d < array.length(); d++) {
                                                instrument_brand_nicknames = instrument_brand_nicknames + array.get(d);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        person.setBrand_search(instrument_brand_nicknames);
                                        listperson.add(person);
                                    }
                                    // All brands go in with one Insert call after the loop.
                                    brandbaseUtil.Insert(listperson);
                                }
                            }
                            if (!StringUtils.isEmpty(instrument_models)) {
                                ModelsMap = JsonUtil.getlistForJson(instrument_models);
                                // Models carry only a name and an id, and an empty array skips the
                                // insert.
                                if (ModelsMap.size()>0) {
                                    modebaseUtil = new ModebaseUtil(context);
                                    List<ModeInfo> listmodeinfo = new ArrayList<ModeInfo>();
                                    for (int i = 0; i < ModelsMap.size(); i++) {
                                        ModeInfo modeinfo = new ModeInfo();
                                        modeinfo.setMode_name("" + ModelsMap.get(i).get("instrument_model_name"));
                                        modeinfo.setMode_id("" + ModelsMap.get(i).get("instrument_model_id"));
                                        listmodeinfo.add(modeinfo);
                                    }
                                    modebaseUtil.Insert(listmodeinfo);
                                }
                            }
                        }
                    }.start();
                }
            }
            // A failed request does nothing, so the stored caches stay as they were.
            @Override
            public void reqError(String error) {

            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "cache/product/create", params, volleyRequest, "cache/product/create");
    }
    //下载启动等待图

    private WolfDownloader wolfDownloader;
    /**
     * There are three outcomes. An empty PathUrl resets the wait image settings to type "0" with
     * an empty path and empty URLs, and a PathUrl equal to the stored img_url does nothing. Any
     * other URL is downloaded and recorded.
     */
    public void DownLoaderImg(final String PathUrl, final String app_boot_url) {
        if (StringUtils.isEmpty(PathUrl)) {
            String SP_Body[] = {"", "0","",""};
            String SP_Variable[] = {"wait_icon_path", "wait_icon_type","img_url","app_boot_url"};

            Mysharedpreference.mysharedpreference(context, "wait_icon", SP_Body, SP_Variable);
        } else if (!PathUrl.equals(Mysharedpreference.getstring(context, "wait_icon", "img_url"))) {
            File saveDir = null;
            // Without mounted external storage, a toast is shown and saveDir stays null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                saveDir = new File(Environment.getExternalStorageDirectory() + "/com.dordelio.post/Wait_logo/");
            } else {
                Toast.makeText(context, "SDCard不存在或者写保护", Toast.LENGTH_SHORT).show();
            }
            // The image is fetched by three threads into the Wait_logo directory; the progress,
            // failure, pause and stop callbacks are left empty.
            wolfDownloader = new DownloaderConfig()
                    .setThreadNum(3)
                    .setDownloadUrl(PathUrl)
                    .setSaveDir(saveDir)
                    .setDownloadListener(new DownloadProgressListener() {
                        @Override
                        public void onDownloadTotalSize(int totalSize) {

                        }

                        @Override
                        public void updateDownloadProgress(final int size, float percent, float speed) {

                        }

                        @Override
                        public void onDownloadSuccess(final String apkPath) {
                            // Only a finished download sets type "1" and stores the file path
                            // together with the new img_url and app_boot_url. A later call with
                            // the same URL after a failed download therefore downloads again,
                            // because the stored URL still differs.
                            String SP_Body[] = {apkPath, "1",PathUrl,app_boot_url};
                            String SP_Variable[] = {"wait_icon_path", "wait_icon_type","img_url","app_boot_url"};
                            Mysharedpreference.mysharedpreference(context, "wait_icon", SP_Body, SP_Variable);
                        }

                        @Override
                        public void onDownloadFailed() {

                        }

                        @Override
                        public void onPauseDownload() {

                        }

                        @Override
                        public void onStopDownload() {

                        }
                    }).buildWolf(context);
            // The download starts only when a network is available; otherwise nothing is fetched.
            if (NetWorkHelper.isNetworkAvailable(context)) {
                wolfDownloader.startDownload();

            }
        }
    }

    //跳转到轮播对应的页面
    public void ToWebPage(Context mContext,String url){
        // An empty link opens nothing; otherwise BannerActivity receives it as the link_url extra.
        if (!StringUtils.isEmpty(url)){
            Intent intent = new Intent(mContext, BannerActivity.class);
            intent.putExtra("link_url", url);
            mContext.startActivity(intent);
        }
    }
}
