/*
 * Lets the user pick up to four tags from a server-supplied list and returns the picks to the
 * calling activity. onCreate shows a loading view and posts a signed request to user/tags. The
 * response's tags array is inflated into one TextView per tag inside the flow layout. Each tag's
 * click listener toggles its selection, consulting SetSelectedNum for the four-tag cap and
 * updating the TypeIds and TypeStrings lists. The complete button builds the result from those
 * lists, so they, not the view states, decide what is returned.
 */
package com.dordelio.post.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.ui.FlowLayout;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择标签页面
 *
 */

@SuppressLint("ResourceAsColor")
public class ChooseTabActivity extends BaseActivity implements View.OnClickListener {

	private FlowLayout TabListView;
	private BaseApplication mApplication;
	private View back, complete;
	/**
	 * Holds the tag views; each loop pass adds the same inner list, so index 0 reaches every tag
	 * view in server order.
	 */
	private List<List<TextView>> listTe = null;
	/**
	 * White text marks a selected tag, and the COLOR2 grey marks an unselected one.
	 */
	private int COLOR1 = Color.parseColor("#ffffff");
	private int COLOR2 = Color.parseColor("#4a4a4a");

	private String ReturnTabString;
	private String ReturnTabID = "[";

	/**
	 * Ids and names of the selected tags in the order they were picked; a deselect removes the
	 * first equal string from each list.
	 */
	private List<String> TypeIds = new ArrayList<>();
	private List<String> TypeStrings = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		setContentView(R.layout.choosetab_activity);
		findid();
		// The loading view stays up until either request callback dismisses it.
		mApplication.baseViewLoadingshow(this);
		InitRequest();

	}

    private void findid() {
        back = findViewById(R.id.back);
        complete = findViewById(R.id.complete);
        TabListView = (FlowLayout) findViewById(R.id.tab_list_view);
        listTe = new ArrayList<>();
        back.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
	private void InitRequest() {
        String userId = Mysharedpreference.getstring(this, "login_info",
                "user_id");
        String openKey = Mysharedpreference.getstring(this, "login_info",
                "open_key");
        Map<String, String> params = new HashMap<String, String>();
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        // The signature is the MD5 of user id, timestamp in seconds and stored open key
        // concatenated in that order.
        params.put("sign", MD5.encode(userId + time + openKey));

		VolleyHandler<String> volleyRequest = (new VolleyHandler<String>(
				mApplication) {
			@Override
			@SuppressWarnings("unchecked")
			public void reqSuccess(String response) {
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> map = JsonUtil.getMapForJson(response);
				// Tags are only built when pasrseMessage accepts the response; otherwise the
				// layout stays empty.
				if (JsonUtil.pasrseMessage(map, ChooseTabActivity.this)) {
					List<Map<String, Object>> ItemList = (List<Map<String, Object>>) JsonUtil
							.getlistForJson(map.get("tags").toString());
					mFlowLayouinitData(ItemList);
				}
			}

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        });
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/tags",
                params, volleyRequest, "Tags");
    }

	@SuppressLint("InflateParams")
	private void mFlowLayouinitData(final List<Map<String, Object>> mapsize) {

		List<TextView> teList = new ArrayList<>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Each item is inflated against the flow layout with attach false so the item layout's
		// params apply, then added explicitly in server order.
		for (int i = 0; i < mapsize.size(); i++) {
			TextView tv = (TextView) mInflater.inflate(
					R.layout.choose_tab_item_text, TabListView, false);
			tv.setText("" + mapsize.get(i).get("name"));
			TabListView.addView(tv);
			teList.add(tv);

			final int finalI = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Deselecting always succeeds; selecting first asks SetSelectedNum whether
					// fewer than four tags are already selected.
					if (tv.isSelected()) {
						tv.setSelected(false);
						tv.setTextColor(COLOR2);
						TypeIds.remove("" + mapsize.get(finalI).get("id"));
						TypeStrings.remove(""
								+ mapsize.get(finalI).get("name"));
					} else {
						if (SetSelectedNum(mapsize)) {
							tv.setSelected(true);
							tv.setTextColor(COLOR1);
							TypeIds.add("" + mapsize.get(finalI).get("id"));
							TypeStrings
									.add("" + mapsize.get(finalI).get("name"));
						} else {
							MyToast.showToast(getApplicationContext(),
									"标签最多只能选择4个！");
						}

					}
				}
			});

			listTe.add(teList);
		}
	}

	/**
	 * Counts selected views among the first mapsize.size() entries of the shared view list and
	 * allows another pick while the count is under four: with three selected it returns true, with
	 * four it returns false and the caller shows a toast.
	 */
	private boolean SetSelectedNum(List<Map<String, Object>> mapsize) {
		int j = 0;
		for (int i = 0; i < mapsize.size(); i++) {
			if (listTe.get(0).get(i).isSelected()) {
				j++;
			}
		}
		if (j < 4) {
			return true;
		}
		return false;
	}

	private String setSelected_check(List<Map<String, Object>> mapsize) {
		String TabString = "";
		ReturnTabID = "";
		int j = mapsize.size();
		for (int i = 0; i < j; i++) {
			if (listTe.get(0).get(i).isSelected()) {
				if (StringUtils.isEmpty(TabString)) {
					TabString = TabString + listTe.get(0).get(i).getText();
					ReturnTabID = ReturnTabID + "[" + mapsize.get(i).get("id");
				} else {
					TabString = TabString + "," + listTe.get(0).get(i).getText();
					ReturnTabID = ReturnTabID + "," + mapsize.get(i).get("id");
				}
			}
		}
		ReturnTabID = ReturnTabID + "]";
		return TabString;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.complete:
			// Names are joined with commas in pick order, so picking "a" then "b" gives "a,b", and
			// no picks give an empty string.
			String TabString = "";
			for (int i = 0; i < TypeStrings.size(); i++) {
				if (i == 0) {
					TabString += TypeStrings.get(i);
				} else {
					TabString += ("," + TypeStrings.get(i));
				}
			}
			final Intent intent = new Intent();
			intent.putExtra("Tabstring", "" + TabString);
			// TypeIds is turned into text by List.toString, so ids 3 and 7 picked in that order
			// become "[3, 7]".
			intent.putExtra("ReturnTabID", "" + TypeIds);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
