/*
 * Hosts two fragments, one for businesses and one for finds, in the publish_content container,
 * with two tabs and an indicator bar under each. changeFragment creates a fragment the first time
 * its tab is chosen and afterwards only hides and shows the existing instances, so each fragment
 * keeps its state across switches. An intent extra "type" equal to "1" opens on the find tab; any
 * other value, or none, opens on the business tab. Page statistics start in onResume and end in
 * onPause, and the top-right button opens MyCollectionActivity.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseFragmentActivity;
import com.dordelio.post.R;
import com.dordelio.post.page.Fragemnt.MyBusinessFragment;
import com.dordelio.post.page.Fragemnt.MyFindFragment;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的发布界面
 */
public class MyPublishActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tv_title, tv_submit;
    private ImageView iv_back;
    private MyBusinessFragment businessFragment;       //我的商家
    private MyFindFragment findFragment;               //我的发现
    private FragmentManager mFragmentManager;
    /**
     * Index last passed to changeFragment, -1 before the first switch.
     */
    public int mIndex = -1;      //记录当前选中的Index
    public static final int BUSINESSPAGE = 0;
    public static final int FINDPAGE = 1;

    private TextView tvBusiness, tvFind;
    private View vBusiness, vFind;
    /**
     * COLOR1 is the dark indicator of the selected tab and COLOR2 the light one of the other tab.
     */
    private int COLOR1 = Color.parseColor("#4A4A4A");
    private int COLOR2 = Color.parseColor("#FFF9F9F9");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initView();
        // Only the find tab's start sets indicator colors here; when the business tab opens first,
        // its indicator colors are whatever the layout gives.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("type"))
                && "1".equals(getIntent().getStringExtra("type"))) {
            vFind.setBackgroundColor(COLOR1);
            vBusiness.setBackgroundColor(COLOR2);
            changeFragment(FINDPAGE);
        } else changeFragment(BUSINESSPAGE);
    }

    @Override
    protected void onResume() {
        // Starting the page and timing here and ending them in onPause keeps each visible period
        // measured once.
        MobclickAgent.onPageStart("MyPublishActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("MyPublishActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void initView() {
        MainActivity.page_action = "";
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        tv_title.setText("我发布的");
        // The right-hand text view shows a string resource at 20sp in black with the custom
        // typeface; tapping it opens MyCollectionActivity.
        tv_submit.setText(R.string.collection_void_icon);
        tv_submit.setTextColor(Color.parseColor("#000000"));
        tv_submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        tv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        MYTypeface.myTypeface(this, tv_submit);

        mFragmentManager = getSupportFragmentManager();

        tvBusiness = (TextView) findViewById(R.id.tv_business);
        tvFind = (TextView) findViewById(R.id.tv_find);

        vBusiness = findViewById(R.id.view_business);
        vFind = findViewById(R.id.view_find);

        tvBusiness.setOnClickListener(this);
        tvFind.setOnClickListener(this);
    }


    /**
     * Each call hides every fragment already created, then adds or shows the chosen one, so only
     * one is visible. An index other than 0 or 1 leaves all hidden but still sets mIndex.
     */
    public void changeFragment(int index) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (index) {
            case 0:
                if (businessFragment == null) {
                    businessFragment = new MyBusinessFragment();
                    transaction.add(R.id.publish_content, businessFragment);
                } else transaction.show(businessFragment);
                break;
            case 1:
                if (findFragment == null) {
                    findFragment = new MyFindFragment();
                    transaction.add(R.id.publish_content, findFragment);
                } else transaction.show(findFragment);
                break;
        }
        mIndex = index;
        // commitAllowingStateLoss doesn't throw if the activity state has already been saved; such
        // a commit can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        if (businessFragment != null) transaction.hide(businessFragment);
        if (findFragment != null) transaction.hide(findFragment);
    }


    @Override
    public void onClick(View v) {
        // The fast-double-click guard applies to every button, including tab switches.
        if (CommonUtils.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                Intent intent = new Intent(this, MyCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_business:
                // The indicator colors are set here before switching, because changeFragment
                // itself changes no tab styling.
                vBusiness.setBackgroundColor(COLOR1);
                vFind.setBackgroundColor(COLOR2);
                changeFragment(BUSINESSPAGE);
                break;
            case R.id.tv_find:
                vBusiness.setBackgroundColor(COLOR2);
                vFind.setBackgroundColor(COLOR1);
                changeFragment(FINDPAGE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
