/*
 * Shows the cities of one province, passed in as a JSON string extra, and returns the chosen city
 * name and id, optionally after a district step in ChooseCountry. initView parses the extra into
 * list and builds parallel name and id lists. When isShowHead is "1", a 全省/市 entry with id "0"
 * goes first, so row positions run one ahead of list indexes. A click either returns the city at
 * once or, when hasCountry is "1" and the city's areas text is longer than four characters, opens
 * ChooseCountry and merges its reply in onActivityResult.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.adapter.SelectProvinceAdapter;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseCity extends BaseActivity {
    private static final int CODE_CHOOSE_ADDRESS_THREE = 1003;
    private ListView lvCity;
    private SelectProvinceAdapter selectCityAdapter;
    private View back;
    /**
     * citys and citysid line up by row position, head entry included, while list holds only the
     * parsed cities.
     */
    private List<String> citys = new ArrayList<>();
    private List<String> citysid = new ArrayList<>();//id的集合
    private List<Map<String, Object>> list;
    /**
     * The clicked city, kept so onActivityResult can add it to the district reply.
     */
    private String cityName = "";
    private String cityID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initView();
    }

    private void initView() {
        lvCity = (ListView) findViewById(R.id.listview_province_all_city);
        citys = new ArrayList<>();

        list = JsonUtil.getlistForJson(getIntent().getStringExtra("cities"));
        System.out.println("list--" + list);
        // The isShowHead extra is dereferenced directly, so callers must always pass it.
        if(getIntent().getStringExtra("isShowHead").equals("1")) {
            citys.add("全省/市");
            citysid.add("0");
        }
        System.out.println();
        // Each parsed map must carry city_name and city_id, since toString is called on both.
        for (int i = 0; i < list.size(); i++) {
            citys.add(list.get(i).get("city_name").toString());
            citysid.add(list.get(i).get("city_id").toString());
        }


        // Built with tag 0; any head entry is already part of citys.
        selectCityAdapter = new SelectProvinceAdapter(ChooseCity.this, citys, 0);
        lvCity.setAdapter(selectCityAdapter);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastDoubleClick()) {
                } else {
                    // Head row tapped: return 全省/市 with id "0" and no district.
                    if(getIntent().getStringExtra("isShowHead").equals("1")&&position==0){
                        Intent intent = new Intent();
                        intent.putExtra("city", "全省/市");
                        intent.putExtra("cityid", "0");
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                    // 显示“全省/市”表头时，list 的下标比列表位置少一
                    int listIndex = getIntent().getStringExtra("isShowHead").equals("1") ? position - 1 : position;
                    // Name and id are read by row position, and the map by listIndex; with a head
                    // row, position 2 gives citys[2], the second city, and list[1], the same city.
                    cityName = citys.get(position);
                    cityID = citysid.get(position);
                    // The areas value is judged by text length: more than four characters opens
                    // the district step, so "[]" (two characters) returns the city directly.
                    if ("1".equals(getIntent().getStringExtra("hasCountry")) &&
                            list.get(listIndex).get("areas").toString().length() > 4) {
                        Intent intent = new Intent(ChooseCity.this, ChooseCountry.class);
                        intent.putExtra("city", cityName);
                        intent.putExtra("areas", list.get(listIndex).get("areas").toString());
                        intent.putExtra("province", getIntent().getStringExtra("province"));
                        startActivityForResult(intent, CODE_CHOOSE_ADDRESS_THREE);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("city", cityName);
                        intent.putExtra("cityid", cityID);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Merges ChooseCountry's countryName and countryid with the stored city; any other reply
        // is ignored and the city list stays open.
        if (requestCode == CODE_CHOOSE_ADDRESS_THREE && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("country", data.getStringExtra("countryName"));
            intent.putExtra("countryid", data.getStringExtra("countryid"));
            intent.putExtra("city", cityName);
            intent.putExtra("cityid", cityID);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
