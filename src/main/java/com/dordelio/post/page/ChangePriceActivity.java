/*
 * Lets the user change a trade's price. It shows the old price from the "price" extra, and on
 * submit it posts the typed value with the "trade_id" extra to trade/price/update. On an accepted
 * response it shows a toast, sets RESULT_OK and finishes, so a caller that started it for a result
 * can refresh. On an error only the loading overlay closes and the screen stays open for another
 * try.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class ChangePriceActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_old_price;    //原始价格
    private EditText et_new_price;   //新价格
    private TextView tv_submit;   //提交按钮

    private BaseApplication mApplication;

    private String userId ="";
    private String openKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price);

        initView();
    }

    private void initView(){
        mApplication = (BaseApplication) getApplicationContext();
        // Unlike the other screens, these have no "" + prefix, so a missing preference stays null;
        // the uid parameter and the sign text then both contain "null".
        userId = Mysharedpreference.getstring(ChangePriceActivity.this, "login_info", "user_id");
        openKey = Mysharedpreference.getstring(ChangePriceActivity.this, "login_info", "open_key");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_old_price = (TextView) findViewById(R.id.tv_old_price);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_new_price = (EditText) findViewById(R.id.et_new_price);
        tv_old_price.setText(getIntent().getStringExtra("price"));
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // Each tap sends a new request; there is no repeat-tap check on this screen.
                priceRequest();
                break;
        }
    }

    private void priceRequest() {
        mApplication.baseViewLoadingshow(ChangePriceActivity.this);
        Map<String, String> params = new HashMap<>();
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("trade_id", getIntent().getStringExtra("trade_id"));
        // The typed text is sent as it is, with no local check, so the server response alone
        // decides whether the price is accepted.
        params.put("trade_price", et_new_price.getText().toString());
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqSuccess(String result) {
                // The overlay is closed before the response is parsed, so a rejected response
                // leaves the form open for editing.
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, ChangePriceActivity.this)) {
                    Toast.makeText(ChangePriceActivity.this, "价格修改成功！", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set only on this accepted path; backing out or failing leaves
                    // the default result.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "trade/price/update", params, volleyRequest, "trade/price/update");

    }
}
