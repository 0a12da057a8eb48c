/*
 * Loads the products published by one user and shows them in a grid; a tap opens
 * WantSellDetailActivity for that product. onCreateView inflates the layout, initView wires the
 * grid to listmap through BusinessProductAdapter, and toRequest uses the host Activity's user_id
 * extra to pick whose products to load. The signed POST reply is appended to listmap, and an empty
 * result shows the full-height base_reload view. The request runs each time the view is created.
 */
package com.dordelio.post.page.Fragemnt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragment;
import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessProductAdapter;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人主页 -> 交易：该用户发布的商品
 */
public class MyTradeFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so initView and toRequest can use it.
     */
    private Activity mActivity;
    private BaseApplication mApplication;
    private GridView gridTrade;
    private BusinessProductAdapter tradeAdapter;
    private View view = null;
    /**
     * Shared with the adapter by reference; the request callback appends to it and then notifies
     * the adapter.
     */
    private List<Map<String, Object>> listmap = null;
    /**
     * Stays hidden until a successful reply leaves the list empty.
     */
    private View base_reload;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_trade, container, false);
        initView();
        toRequest();
        return view;
    }

    private void initView() {
        mApplication = (BaseApplication) mActivity.getApplication();

        base_reload = view.findViewById(R.id.base_reload);
        // 空页面撑满屏幕高度，盖住下方空白
        ViewGroup.LayoutParams params = base_reload.getLayoutParams();
        // Uses the full screen height, so the empty view fills the page even when the grid has no
        // rows.
        params.height = ToolUtil.getScreenHeight(getActivity());
        base_reload.setLayoutParams(params);
        base_reload.setVisibility(View.GONE);

        gridTrade = (GridView) view.findViewById(R.id.my_account_trade_grid);
        gridTrade.setFocusable(false);
        // A new list each time the view is created, so a recreated view does not keep rows from an
        // earlier request.
        listmap = new ArrayList<Map<String, Object>>();
        tradeAdapter = new BusinessProductAdapter(mActivity, listmap);
        gridTrade.setAdapter(tradeAdapter);
        gridTrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, WantSellDetailActivity.class);
                    // The product's product_id is sent to the detail screen under the key
                    // transaction_id.
                    intent.putExtra("transaction_id", "" + listmap.get(position).get("product_id"));
                    startActivity(intent);
                }
            }
        });
    }

    private void toRequest() {
        // 宿主页面带 user_id 时显示该用户的商品，否则显示自己的
        if (StringUtils.isEmpty(mActivity.getIntent().getStringExtra("user_id"))) {
            // Without a user_id extra, the logged-in user's id from login_info is used, so the
            // page shows the user's own products.
            tradeListRequest("" + Mysharedpreference.getstring(mActivity, "login_info", "user_id"));
        } else {
            tradeListRequest(mActivity.getIntent().getStringExtra("user_id"));
        }
    }

    /**
     * 请求该用户发布的商品
     */
    private void tradeListRequest(String user_id) {
        // The signing identity is always the logged-in user, even when user_id names someone else.
        String userId = "" + Mysharedpreference.getstring(mActivity, "login_info", "user_id");
        String openKey = "" + Mysharedpreference.getstring(mActivity, "login_info", "open_key");
        String timestamp = "" + System.currentTimeMillis() / 1000;

        Map<String, String> allParams = new HashMap<String, String>();
        allParams.put("user_id", user_id);
        allParams.put("uid", userId);
        allParams.put("timestamp", timestamp);
        // sign is the MD5 of uid, the timestamp in seconds and open_key joined with no separator;
        // for uid 42 at timestamp 1000 the input is "421000" followed by open_key.
        allParams.put("sign", MD5.encode(userId + timestamp + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(final String result) {
                Map<String, Object> jsonMap = JsonUtil.getMapForJson(result);
                // Nothing is added unless pasrseMessage accepts the reply.
                if (JsonUtil.pasrseMessage(jsonMap, getActivity())) {
                    List<Map<String, Object>> newmap = JsonUtil.getlistForJson("" + jsonMap.get("products"));
                    if (newmap != null) {
                        // Replies are appended, not swapped in; listmap is emptied only when the
                        // view is recreated.
                        listmap.addAll(newmap);
                    }
                    tradeAdapter.notifyDataSetChanged();
                    // The check runs after appending, so the placeholder shows only when the user
                    // has no products at all.
                    if (listmap.size() == 0)
                        base_reload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        // "publishproducts" is the request tag handed to VolleyHttpRequest with the POST.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "personal/publish/products", allParams, volleyRequest, "publishproducts");
    }
}
