/*
 * Payment result screen that sends the user on to the order. The detail link and the back key both
 * finish any OrderDetailActivity held in its static field, so the user is not left on an old order
 * screen. The link then opens a fresh order screen for the same trade_id, while back sets
 * MyOrderActivity.isChange instead.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.utils.MYTypeface;

/** 支付结果 */
public class PayResultActivity extends Activity implements View.OnClickListener{
    private TextView tv_result_zt,tvToDetail;
    private ImageView ivBack;
    // 设置自定义字体
    private Typeface mytypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initView();
    }

    private void initView() {
        ivBack = (ImageView)findViewById(R.id.iv_back);
        tvToDetail = (TextView)findViewById(R.id.tv_to_detail);
        tv_result_zt = (TextView)findViewById(R.id.tv_result_zt);

        ivBack.setOnClickListener(this);
        tvToDetail.setOnClickListener(this);
        // 引入自定义的字体
        mytypeface = MYTypeface.myTypeface(getApplicationContext());
        tv_result_zt.setTypeface(mytypeface);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_to_detail:
                //跳转到订单详情页
                if(OrderDetailActivity.activity!=null) {
                    OrderDetailActivity.activity.finish();
                }
                Intent intent=new Intent(PayResultActivity.this,OrderDetailActivity.class);
                // trade_id is passed straight through from the Intent that started this screen.
                intent.putExtra("trade_id", getIntent().getStringExtra("trade_id"));
                startActivity(intent);
                finish();
                break;
        }
    }

    /** 返回时关闭订单详情页，并标记订单列表需要刷新 */
    @Override
    public void onBackPressed() {
        // super runs first and finishes this screen; the steps below still run after it.
        super.onBackPressed();
        if(OrderDetailActivity.activity!=null) {
            OrderDetailActivity.activity.finish();
        }
        MyOrderActivity.isChange=true;
    }
}
