/*
 * Lets the user pick a province, then a city and an optional district through ChooseCity, or take
 * the current device location, and returns the choice to the caller as a result Intent with name
 * and id extras. Province rows come from a JSON string cached in shared preferences; initAddress
 * parses it into parallel name and id lists plus the raw map list. A click either returns at once
 * when the province has no cities, or launches ChooseCity for a result and relays its extras in
 * onActivityResult. Meanwhile one AMap location request runs, and its callback is posted to
 * mHandler, which fills the location row and the Loc* fields that complete() returns when that row
 * is tapped.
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
 * 选择省份的\选择收货地址
 *
 */
public class ChooseAddress extends BaseActivity implements  AMapLocationListener, View.OnClickListener {
    /**
     * Request code for the ChooseCity step; onActivityResult only acts on a RESULT_OK reply that
     * carries this code.
     */
    private static final int CODE_CHOOSE_ADDRESS_TWO = 1002;
    private ListView lvProvince;
    private SelectProvinceAdapter selectProvinceAdapter;
    private View back;
    private String countryStr, cityStr, provinceName;
    private String provinceid,countryid,cityid;
    /**
     * Parallel to list: index i of provinceValues, provinceID and list all describe the same
     * province, which the click handler relies on when it maps a row position to an index.
     */
    private List<String> provinceValues = new ArrayList<>();
    private List<String> provinceID = new ArrayList<>();

    private BaseApplication mApplication;
    /**
     * Null until initAddress runs; the ListView only gets an adapter, and so clickable rows,
     * inside initAddress.
     */
    private List<Map<String, Object>> list;
    private TextView LocationText;
    private View viewLocation;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Location names with the 省 and 市 characters stripped; they stay empty until the first fix
     * arrives, so complete() returns empty names if the row is tapped earlier.
     */
    private String Locprovince="",Loccity="",Locarea="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);

        // Ids start as empty strings and are only replaced by a province click or a ChooseCity
        // reply.
        provinceid = "";
        countryid="";
        cityid="";
        provinceValues = new ArrayList<>();

        // initView must run first: it sets mApplication and lvProvince, which the GetAddressDate
        // call and initAddress then use.
        initView();
        String adressDate = Mysharedpreference.getstring(this, "AddressCachesData", "AddressCachesData");
        // With no cached JSON the list is left empty and GetAddressDate is given this page's name;
        // with a cache the list is built at once and GetAddressDate is still called, with an empty
        // name.
        if(StringUtils.isEmpty(adressDate)){
            new GetAddressDate(this, mApplication).JudgeAddressData("ChooseAddress");
        }else{
            initAddress(adressDate);
            new GetAddressDate(this, mApplication).JudgeAddressData("");
        }



    }

    /**
     * Binds the views and listeners, wires province clicks, then starts the location request and
     * posts message 0 so the location row reads as in progress.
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
                // Clicks in quick succession fall into the empty branch and are ignored.
                if (CommonUtils.isFastDoubleClick()) {
                } else {
                    // With tag "1", row 0 is treated as a head row and province index is position
                    // - 1; for example, tapping position 3 reads index 2. Tapping the head returns
                    // RESULT_OK with no data Intent.
                    if ("1".equals(getIntent().getStringExtra("tag"))) {
                        if (position == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            provinceName = provinceValues.get(position - 1);
                            provinceid=provinceID.get(position - 1);
                            // The cities value is turned back into text and passed on whole; an
                            // empty value or "[]" means the province has no cities.
                            String cities = list.get(position - 1).get("cities").toString();
                            // No cities: the province is returned right away with empty city and
                            // district names and ids.
                            if (StringUtils.isEmpty(cities) || cities.equals("[]")) {
                                Intent intent = new Intent();
                                intent.putExtra("country", "");
                                intent.putExtra("city", "");
                                intent.putExtra("province", provinceName);
                                intent.putExtra("provinceid", provinceID.get(position - 1));
                                intent.putExtra("countryid", "");
                                intent.putExtra("cityid", "");
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // Otherwise ChooseCity is opened for a result; hasCountry is
                                // passed through from this page's caller.
                                Intent intent = new Intent(ChooseAddress.this, ChooseCity.class);
                                intent.putExtra("province", provinceName);
                                intent.putExtra("cities", cities);
                                intent.putExtra("hasCountry", getIntent().getStringExtra("hasCountry"));
                                // isShowHead "1" makes ChooseCity put its own whole-province entry
                                // first.
                                intent.putExtra("isShowHead", "1");
                                startActivityForResult(intent, CODE_CHOOSE_ADDRESS_TWO);
                            }
                        }

                    } else {
                        // Without tag "1" there is no head row, so row positions equal list
                        // indexes.
                        provinceName = provinceValues.get(position);
                        provinceid=provinceID.get(position);
                        String cities = list.get(position).get("cities").toString();

                        if (StringUtils.isEmpty(cities) || cities.equals("[]")) {
                            Intent intent = new Intent();
                            intent.putExtra("country", "");
                            intent.putExtra("city", "");
                            intent.putExtra("province", provinceName);
                            intent.putExtra("provinceid", provinceID.get(position));
                            intent.putExtra("countryid", "");
                            intent.putExtra("cityid", "");
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(ChooseAddress.this, ChooseCity.class);
                            intent.putExtra("province", provinceName);
                            intent.putExtra("cities", cities);
                            intent.putExtra("hasCountry", getIntent().getStringExtra("hasCountry"));
                            // isShowHead "0": ChooseCity lists only the cities, with no head
                            // entry.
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

        // Message 0 shows the locating text until the first fix replaces it.
        mHandler.sendEmptyMessage(0);

    }

    /**
     * Built with the no-argument constructor during field initialisation, so it uses the creating
     * thread's Looper; dispatchMessage is overridden, so every message goes straight to this
     * switch.
     */
    Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) { // 定义一个Handler，用于处理定位结果与UI间通讯
            switch (msg.what) {

                case 0:
                    LocationText.setText("正在定位......");

                    break;

                case 1:
                    // Message 1 carries the AMapLocation posted by onLocationChanged.
                    AMapLocation loc = (AMapLocation) msg.obj;

                    Utils.getLocationStr(loc);
                    // Province and city names lose their 省 and 市 characters for display and for
                    // the Loc* fields; for example 广东省 becomes 广东.
                    LocationText.setText(loc.getProvince().replace("省", "") + " \t" + loc.getCity().replace("市", "") + " \t" + loc.getDistrict());
                    Locprovince = loc.getProvince().replace("省", "");
                    Loccity = loc.getCity().replace("市", "");
                    Locarea = loc.getDistrict();

                    // Coordinates are stored as strings in static Contant fields, which outlive
                    // this activity.
                    Contant.lng=loc.getLongitude()+"";
                    Contant.lat =loc.getLatitude()+"";


                    // After the first fix the client is destroyed and nulled, so no further
                    // updates arrive and onDestroy skips it.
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

        // Relays ChooseCity's reply: city and district come from it, while the province name and
        // id are the ones stored before ChooseCity was launched. A cancelled or other reply is
        // ignored and this page stays open.
        if (resultCode == RESULT_OK && requestCode == CODE_CHOOSE_ADDRESS_TWO) {
            Intent intent = new Intent();

            countryStr = data.getStringExtra("country");
            cityStr = data.getStringExtra("city");
            countryid=data.getStringExtra("countryid");
            cityid=data.getStringExtra("cityid");

            intent.putExtra("country", countryStr);
            intent.putExtra("city", cityStr);
            intent.putExtra("province", provinceName);
            intent.putExtra("provinceid", provinceid);
            intent.putExtra("countryid", countryid);
            intent.putExtra("cityid", cityid);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    @Override
    public void onLocationChanged(AMapLocation loc) {
        // A null location is dropped; any other is handed to mHandler as message 1 so the UI
        // update runs on the handler's thread.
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
        // The client may already be gone, because the handler destroys it after the first fix.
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
     * If countryStr is empty, no ChooseCity reply has been stored, so the detected location names
     * are returned with empty ids. Otherwise the stored names and ids are returned.
     */
    private void complete() {
        Intent intent = new Intent();

        if(StringUtils.isEmpty(countryStr)){
            intent.putExtra("country", Locarea);
            intent.putExtra("city", Loccity);
            intent.putExtra("province", Locprovince);
            intent.putExtra("provinceid", "");
            intent.putExtra("countryid", "");
            intent.putExtra("cityid", "");

        }else {
            intent.putExtra("country", countryStr);
            intent.putExtra("city", cityStr);
            intent.putExtra("province", provinceName);
            intent.putExtra("provinceid", provinceid);
            intent.putExtra("countryid", countryid);
            intent.putExtra("cityid", cityid);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Tapping the location row returns a result through complete().
            case R.id.view_location:
                complete();
                break;


            default:
                break;
        }

    }


    /**
     * Parses the cached JSON into list and fills the name and id lists in the same order from
     * province_name and province_id; values become text with +"", so a missing key gives the text
     * null. The adapter tag is 1 when the intent's tag extra is "1" and 0 otherwise.
     */
    public void initAddress(String adressDate){
        list = JsonUtil.getlistForJson(adressDate);
        for(int i=0;i<list.size();i++){
            provinceValues.add(list.get(i).get("province_name")+"");
            provinceID.add(list.get(i).get("province_id")+"");
        }
        int tag = 0;
        if ("1".equals(getIntent().getStringExtra("tag"))) {
            tag = 1;
        } else {
            tag = 0;
        }
        selectProvinceAdapter = new SelectProvinceAdapter(ChooseAddress.this, provinceValues, tag);
        lvProvince.setAdapter(selectProvinceAdapter);
        selectProvinceAdapter.notifyDataSetChanged();
    }
}
