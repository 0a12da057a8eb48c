/*
 * Converts between JSON text and maps, lists and strings with org.json and Gson, and reads the
 * server's code field to decide whether a reply counts as success. Parsing helpers print failures
 * and return null, an empty list or a partial list rather than throwing, so callers must check the
 * result. pasrseMessage also triggers navigation or a toast for non-success codes as a side
 * effect.
 */
package com.dordelio.post.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.page.CompleteMessageActivity;
import com.dordelio.post.page.RegisterActivityNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * 把json字符串转成map
     *
     * @param jsonStr
     * @return
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        // Null or empty input returns null, as does any parse failure below.
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // Only top-level keys are converted; nested objects and arrays stay as JSONObject
                // and JSONArray values.
                value = jsonObject.get(key);
                if (value == null) {
                    valueMap.put(key, "");
                } else {
                    valueMap.put(key, value);
                }
            }
            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把json数组字符串转成map列表
     *
     * @param jsonStr
     * @return
     */
    public static List<Map<String, Object>> getlistForJson(String jsonStr) {
        JSONArray jsonArray;
        List<Map<String, Object>> list = null;
        try {
            // If this parse fails the list is still null and null is returned.
            jsonArray = new JSONArray(jsonStr);
            list = new ArrayList<Map<String, Object>>();

            JSONObject jsonObj;
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object throws ClassCastException, caught below, so the
                // elements before it come back as a partial list.
                jsonObj = (JSONObject) jsonArray.get(i);
                list.add(getMapForJson(jsonObj.toString()));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将列表转换成json数组格式
     *
     * @param list
     * @return
     */
    public static String getJsonForList(List list) {
        // Elements are joined through their toString with no quoting, so a list of 1 and 2 yields
        // [1,2]; an empty list yields [].
        String json = "[";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                json += list.get(i);
            } else {
                json += "," + list.get(i);
            }
        }
        return json + "]";
    }

    /**
     * 将map转换成json格式
     *
     * @param map
     * @return
     */
    public static String getJsonForMap(Map<String, Object> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    public static ArrayList<String> getlist(JSONArray jsonArray, String video_url) {
        ArrayList<String> list = new ArrayList<String>();

        // A non-empty video_url is placed first, ahead of the array entries.
        if (!StringUtils.isEmpty(video_url)) {
            list.add(video_url);
        }

        int json_size = jsonArray.length();
        for (int i = 0; i < json_size; i++) {
            try {
                // Each entry is turned into text with "" +, so numbers and nested values become
                // their string forms.
                list.add("" + jsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static ArrayList<String> getlist(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<String>();
        int json_size = jsonArray.length();
        for (int i = 0; i < json_size; i++) {
            try {
                list.add("" + jsonArray.get(i));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 根据json串的code值弹出对应提示语
     *
     * @param map      json串转成的map
     * @param activity 相应的activity对象
     * @return true 能取到对应的值，且code为0
     */
    public static boolean pasrseMessage(Map<String, Object> map, Activity activity) {
        if (activity == null || map == null || map.size() <= 0) {
            return false;
        }
        // Building the code with "" + accepts a numeric or string code alike: integer 0 becomes
        // "0", and a missing code becomes "null", which falls to the toast.
        String code = "" + map.get("code");
        boolean isTrue = false;
        switch (code) {
            case "-2":
                //弹出手机登录页面
                Intent intent_login = new Intent(activity, RegisterActivityNew.class);
                activity.startActivity(intent_login);
                activity.overridePendingTransition(R.anim.activity_open, 0);
                break;
            // Code -7 is accepted silently: no screen, no toast, and false is returned.
            case "-7":

                break;
            case "-3":
                //跳转至完善注册信息
                Intent intent_complete = new Intent(activity, CompleteMessageActivity.class);
                activity.startActivity(intent_complete);
                break;
            case "-4":
                // BaseActivity.activity is a static reference; when it is null, code -4 does
                // nothing visible.
                if (BaseActivity.activity != null) {
                    BaseActivity.activity.moreDeviceLogin(activity, "" + map.get("message"));
                }
                break;
            case "0":
                isTrue = true;
                break;
            default:
                MyToast.showToast(activity, "" + map.get("message"));
                break;
        }
        return isTrue;
    }


    /**
     * 解析json串为集合
     *
     * @param str
     * @return
     */
    public static ArrayList<String> getArrayLis(String str) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // A parse failure leaves the list empty instead of returning null.
            JSONArray jsonArray = new JSONArray(str);
            int json_size = jsonArray.length();
            for (int i = 0; i < json_size; i++) {
                list.add("" + jsonArray.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
