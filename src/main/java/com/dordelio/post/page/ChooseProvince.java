/*
 * A province picker like ChooseAddress, but its result carries province, city and district extras
 * without separate id extras. On the list paths the province extra holds the province id; on the
 * location path it holds a name. Cached province JSON is parsed by initAddress into names, ids and
 * raw maps. A click returns at once for a province with no cities, or opens ChooseCity for a
 * result and relays its city and district. A one-shot AMap location request feeds mHandler, and
 * tapping the location row returns the detected names or the last relayed choice through
 * complete().
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.adapter.SelectProvinceAdapter;
import com.dordelio.post.common.Contant;
import com.dordelio.post.page.PageUtil.GetAddressDate;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择省份
 *
 */
public class ChooseProvince extends BaseActivity implements  AMapLocationListener, View.OnClickListener {
    /**
     * Request code for the ChooseCity step, matched in onActivityResult.
     */
    private static final int CODE_CHOOSE_ADDRESS_TWO = 1002;
    private ListView lvProvince;
    private SelectProvinceAdapter selectProvinceAdapter;
    private View back;
    /**
     * provinceName and provinceId are set on each province click; countryStr and cityStr only
     * after a ChooseCity reply.
     */
    private String countryStr, cityStr, provinceName, provinceId, countryId, cityId;
    private List<String> provinceValues = new ArrayList<>();
    private List<String> provinceIds = new ArrayList<>();
    private BaseApplication mApplication;
    private List<Map<String, Object>> list;


    private TextView LocationText;
    private View viewLocation;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private String Locprovince="",Loccity="",Locarea="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);

        // Fresh lists on each onCreate, so initAddress always appends to empty lists.
        provinceValues = new ArrayList<>();
        provinceIds = new ArrayList<>();

        initView();
        String adressDate = Mysharedpreference.getstring(this, "AddressCachesData", "AddressCachesData");
        // Without cached JSON only GetAddressDate is called, with this page's name, and the list
        // stays empty; with a cache the list is built and GetAddressDate is not called.
        if(StringUtils.isEmpty(adressDate)){
            new GetAddressDate(this, mApplication).JudgeAddressData("ChooseProvince");
        }else{
            initAddress(adressDate);
        }
    }

    /**
     * Binds the views, wires province clicks, then starts the location request and posts message 0
     * for the in-progress text.
     */
    private void initView() {
        mApplication = (BaseApplication) getApplicationContext();
        lvProvince = (ListView) findViewById(R.id.listview_choose_province);
        LocationText = (TextView) findViewById(R.id.location_text);
        viewLocation = findViewById(R.id.view_location);
        viewLocation.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastDoubleClick()) {
                } else {
                    // With tag "1", row 0 is a head row that returns RESULT_OK with no data; other
                    // rows map to index position - 1. This branch always opens ChooseCity, even
                    // for a province without cities.
                    if ("1".equals(getIntent().getStringExtra("tag"))) {
                        if (position == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            provinceName = provinceValues.get(position - 1);
                            provinceId = provinceIds.get(position - 1);
                            Intent intent = new Intent(ChooseProvince.this, ChooseCity.class);
                            // The province extra sent to ChooseCity holds the id, not the name;
                            // the cities value is turned into text with +"", so a missing key
                            // gives the text null rather than an exception.
                            intent.putExtra("province", provinceId);
                            intent.putExtra("cities", (list.get(position - 1).get("cities")+""));
                            intent.putExtra("hasCountry", getIntent().getStringExtra("hasCountry"));
                            intent.putExtra("isShowHead", "1");
                            startActivityForResult(intent, CODE_CHOOSE_ADDRESS_TWO);
                        }

                    } else {
                        provinceName = provinceValues.get(position);
                        provinceId = provinceIds.get(position);
                        // toString is used here, so this branch needs a cities value in every map.
                        String cities= list.get(position).get("cities").toString();
                        if(StringUtils.isEmpty(cities)||cities.equals("[]")){
                            Intent intent = new Intent();
                            intent.putExtra("country","");
                            intent.putExtra("city","");
                            // The result's province extra is the province id, with empty city and
                            // district.
                            intent.putExtra("province", provinceIds.get(position));
                            setResult(RESULT_OK, intent);
                            finish();

                        }else {
                            Intent intent = new Intent(ChooseProvince.this, ChooseCity.class);
                            intent.putExtra("province", provinceId);
                            intent.putExtra("cities", (list.get(position).get("cities") + ""));
                            intent.putExtra("hasCountry", getIntent().getStringExtra("hasCountry"));
                            intent.putExtra("isShowHead", "0");
                            startActivityForResult(intent, CODE_CHOOSE_ADDRESS_TWO);
                        }
                    }

                }
            }
        });


        //定位
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        // 设置定位参数
        initOption();
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();

        // Shows the locating text until message 1 arrives.
        mHandler.sendEmptyMessage(0);

    }

    /**
     * Dispatches on the creating thread's Looper: message 0 sets the waiting text, and message 1
     * applies a location fix.
     */
    Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) { // 定义一个Handler，用于处理定位结果与UI间通讯
            switch (msg.what) {

                case 0:
                    LocationText.setText("正在定位......");

                    break;

                case 1:
                    AMapLocation loc = (AMapLocation) msg.obj;

                    Utils.getLocationStr(loc);
                    // The 省 and 市 characters are stripped before display and storage.
                    LocationText.setText(loc.getProvince().replace("省", "") + " \t" + loc.getCity().replace("市", "") + " \t" + loc.getDistrict());
                    Locprovince = loc.getProvince().replace("省", "");
                    Loccity = loc.getCity().replace("市", "");
                    Locarea = loc.getDistrict();

                    // The fix is also stored as strings in static Contant fields.
                    Contant.lng=loc.getLongitude()+"";
                    Contant.lat =loc.getLatitude()+"";


                    // One fix is enough: the client is torn down so onDestroy finds it null.
                    if (null != locationClient) {
                        locationClient.onDestroy();
                        locationClient = null;
                        locationOption = null;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays city and district from ChooseCity together with the stored province id; no city
        // or district ids are forwarded.
        if (resultCode == RESULT_OK && requestCode == CODE_CHOOSE_ADDRESS_TWO) {
            Intent intent = new Intent();
            countryStr = data.getStringExtra("country");
            cityStr = data.getStringExtra("city");
            intent.putExtra("country", countryStr);
            intent.putExtra("city", cityStr);
            intent.putExtra("province", provinceId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // A null location is skipped; others reach the UI through mHandler as message 1.
        if (loc != null) {

            Message msg = mHandler.obtainMessage();
            msg.obj = loc;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null here if a fix already arrived.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
    /**
     * 初始化定位参数配置
     */
    private void initOption() {
        locationOption.setNeedAddress(true);
    }
    /**
     * Returns the detected location names when no ChooseCity reply is stored; otherwise the stored
     * province name with the relayed city and district.
     */
    private void complete() {
        Intent intent = new Intent();

        if(StringUtils.isEmpty(countryStr)){
            intent.putExtra("country", Locarea);
            intent.putExtra("city", Loccity);
            intent.putExtra("province", Locprovince);
        }else {
            intent.putExtra("country", countryStr);
            intent.putExtra("city", cityStr);
            intent.putExtra("province", provinceName);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // The location row ends the page through complete().
            case R.id.view_location:
                complete();
                break;


            default:
                break;
        }

    }

    /**
     * Reads the province name from the "province" key and the id from "province_id"; +"" turns a
     * missing value into the text null. The adapter tag is 1 only for a tag extra of "1".
     */
    public void initAddress(String adressDate){
        list = JsonUtil.getlistForJson(adressDate);

        for(int i=0;i<list.size();i++){
            provinceValues.add(list.get(i).get("province")+"");
            provinceIds.add(list.get(i).get("province_id")+"");
        }

        int tag = 0;
        if ("1".equals(getIntent().getStringExtra("tag"))) {
            tag = 1;
        } else {
            tag = 0;
        }
        selectProvinceAdapter = new SelectProvinceAdapter(ChooseProvince.this, provinceValues, tag);
        lvProvince.setAdapter(selectProvinceAdapter);
        selectProvinceAdapter.notifyDataSetChanged();
    }
}
