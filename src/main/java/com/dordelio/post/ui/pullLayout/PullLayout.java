/*
 * A scroll view that pins, fades and recolors a header bar as its content scrolls. Each scroll
 * change re-reads the top block's height as range. It keeps the bar and a secondary title in place
 * by translating them down by the scroll offset, and shows that title only once the offset passes
 * range minus bar height plus description height. The bar background goes from a gradient at the
 * top, through translucent, to opaque. titleUp and titleDown switch the header texts to black or
 * white, and the gender label follows only after setGender(true). Views are looked up in
 * onFinishInflate, so the layout must contain every id used.
 */
package com.dordelio.post.ui.pullLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.dordelio.post.R;

public class PullLayout extends ScrollView {


    private View rl_top;
    private View tv;
    private TextView tvName;
    private TextView tv_gender_zt;
    private TextView iv_back;
    private TextView tv_error_zt;
    private View selectTitle;
    private View view_desc;
    private int range;

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    private boolean gender;

    public PullLayout(Context context) {
        super(context);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVerticalScrollBarEnabled(false);
        rl_top = findViewById(R.id.my_account_top);
        tv = findViewById(R.id.my_account_back);
        tvName = (TextView) findViewById(R.id.tv_my_account_name);

        tv_gender_zt = (TextView) findViewById(R.id.tv_gender_zt);

        iv_back = (TextView) findViewById(R.id.iv_my_account_back_text);
        tv_error_zt = (TextView) findViewById(R.id.tv_error_zt);
        selectTitle = findViewById(R.id.myaccount_type1);
        view_desc = findViewById(R.id.view_desc);

    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Read on each scroll rather than at inflation, when the view has not been measured yet
        // and its height is still zero.
        range = rl_top.getHeight();
        float y = t;
        // Translating by the scroll offset cancels the scroll, so the bar and title stay fixed on
        // screen while content moves under them.
        ViewHelper.setTranslationY(tv, y);
        ViewHelper.setTranslationY(selectTitle, y);
        if (t < range - tv.getHeight() + view_desc.getHeight()) {
            selectTitle.setVisibility(View.GONE);
        } else {
            selectTitle.setVisibility(View.VISIBLE);
        }
        if (t <= 0) {
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.account_gradient));
            titleDown();
        } else if (t > 0 && t <= range - tv.getHeight()) {
            // The fade zone is range minus bar height. With range 300 and bar 100 it spans 200 px:
            // t 50 gives alpha 63 and white text, and t 150 gives alpha 191 and black text. If the
            // zone is zero this branch is never entered, so no division by zero occurs.
            float scale = (float) t / (range - tv.getHeight());
            float alpha = 255 * scale;
            tv.setBackgroundColor(Color.argb((int) alpha, 249, 249, 249));

            if (alpha > 127) {
                titleUp();
            } else {
                titleDown();
            }
        } else {
            // Beyond the fade zone the bar stays fully opaque, with dark text.
            titleUp();
            tv.setBackgroundColor(Color.argb((int) 255, 249, 249, 249));
        }
    }

    private void titleUp() {
        tvName.setTextColor(Color.BLACK);
        iv_back.setTextColor(Color.BLACK);
        tv_error_zt.setTextColor(Color.BLACK);
        if (gender) {
            tv_gender_zt.setTextColor(Color.BLACK);
        }


    }

    private void titleDown() {
        tvName.setTextColor(Color.WHITE);
        iv_back.setTextColor(Color.WHITE);
        tv_error_zt.setTextColor(Color.WHITE);
        if (gender) {
            tv_gender_zt.setTextColor(Color.WHITE);
        }
    }
}
