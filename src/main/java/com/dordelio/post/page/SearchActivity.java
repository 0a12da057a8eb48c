/*
 * Search entry screen. Typed text is mirrored into four category rows (user, sell, need, team),
 * and each row opens SearchDetailActivity for that category. Pressing Enter, or tapping a hot or
 * history tag, opens SearchAllActivity instead. Past keywords live in one comma-joined preference
 * that saveHistoryTags appends to, initHistoryTags redraws on every onResume, and the clear button
 * empties. hotRequest fetches the hot list once from onCreate and initHotTags renders it.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.ui.FlowLayout;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private BaseApplication mApplication;
	private View ivDelete;
	private FlowLayout viewHotTags, viewHistoryTags;
	private TextView tvCancel, tvClear;
	private View viewSearching;
	private View viewUser, viewNeed, viewSell, viewTeam;
	private TextView tvSearchUser, tvSearchSell, tvSearchNeed, tvSearchTeam;
	private EditText etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		hotRequest();
		toListener();
	}

	private void initView() {
		mApplication = (BaseApplication) getApplication();
		ivDelete = findViewById(R.id.view_delete);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		viewHotTags = (FlowLayout) findViewById(R.id.search_hot);
		viewHistoryTags = (FlowLayout) findViewById(R.id.search_history);
		viewSearching = findViewById(R.id.view_searching);
		viewUser = findViewById(R.id.view_user);
		viewSell = findViewById(R.id.view_sell);
		viewNeed = findViewById(R.id.view_need);
		viewTeam = findViewById(R.id.view_team);
		tvSearchUser = (TextView) findViewById(R.id.tv_search_user);
		tvSearchSell = (TextView) findViewById(R.id.tv_search_sell);
		tvSearchNeed = (TextView) findViewById(R.id.tv_search_need);
		tvSearchTeam = (TextView) findViewById(R.id.tv_search_team);
		etSearch = (EditText) findViewById(R.id.et_search);
		viewUser.setOnClickListener(this);
		viewNeed.setOnClickListener(this);
		viewSell.setOnClickListener(this);
		viewTeam.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvClear.setOnClickListener(this);
	}

	private void toListener() {
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit shows the suggestion panel and copies the text into the four category
				// rows. afterTextChanged runs after this and hides the panel again when the field
				// is empty, so deleting the last character leaves the panel hidden.
				viewSearching.setVisibility(View.VISIBLE);
				String content = etSearch.getText().toString();
				tvSearchUser.setText(content);
				tvSearchSell.setText(content);
				tvSearchNeed.setText(content);
				tvSearchTeam.setText(content);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(etSearch.getText().toString())) {
					viewSearching.setVisibility(View.GONE);
				}
			}
		});
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key release, so one Enter press starts one search, and does nothing
				// while the field is empty.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && !StringUtils.isEmpty
						(etSearch.getText().toString())) {
					saveHistoryTags(etSearch.getText().toString());
					Intent intent = new Intent(SearchActivity.this, SearchAllActivity.class);
					intent.putExtra("keyword", etSearch.getText().toString());
					startActivity(intent);
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it as usual.
				return false;
			}
		});
	}

	// History is kept as one comma-separated preference value without duplicates
	private void saveHistoryTags(String string) {
		String history = Mysharedpreference.getstring(this, "search", "history");
		// Both the stored list and the keyword are wrapped in commas so that only whole entries
		// match. With history "abc,de", the keyword "ab" checks ",ab," against ",abc,de,", finds
		// no match, and history becomes "abc,de,ab".
		if (!("," + history + ",").contains("," + string + ",")) {
			if (StringUtils.isEmpty(history)) {
				history = string;
			} else {
				history = history + "," + string;
			}
			// Written back under the same search/history pair that getstring reads here and in
			// initHistoryTags.
			Mysharedpreference.mysharedpreference(this, "search", history, "history");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume lets a keyword saved just before opening a result screen
		// appear when the user returns.
		initHistoryTags();
	}

	private void initHistoryTags() {
		// Existing tag views are removed first so that repeated resumes do not stack duplicate
		// tags.
		viewHistoryTags.removeAllViewsInLayout();
		String history = Mysharedpreference.getstring(this, "search", "history");
		if (!StringUtils.isEmpty(history)) {
			// Entries split back out in insertion order, oldest first, so the newest keyword
			// becomes the last tag.
			String[] array = history.split(",");
			LayoutInflater mInflater = LayoutInflater.from(this);
			for (int i = 0; i < array.length; i++) {
				final TextView tv = (TextView) mInflater.inflate(
						R.layout.search_history_tags, viewHistoryTags, false);
				tv.setText(array[i]);
				viewHistoryTags.addView(tv);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// History tags open SearchAllActivity without saving again, because the
						// keyword is already stored.
						Intent intent = new Intent(SearchActivity.this, SearchAllActivity.class);
						intent.putExtra("keyword", tv.getText().toString());
						startActivity(intent);
					}
				});
			}
		}
	}

	private void initHotTags(JSONArray arr) {
		viewHotTags.removeAllViewsInLayout();
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < arr.length(); i++) {
			final TextView tv = (TextView) mInflater.inflate(
					R.layout.search_tags, viewHotTags, false);
			try {
				// If an element cannot be read as a string, the tag is still added, showing
				// whatever text the inflated layout holds.
				tv.setText(arr.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			viewHotTags.addView(tv);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike history tags, a hot tag is added to history before its search opens.
					saveHistoryTags(tv.getText().toString());
					Intent intent = new Intent(SearchActivity.this, SearchAllActivity.class);
					intent.putExtra("keyword", tv.getText().toString());
					startActivity(intent);
				}
			});
		}

	}

	private void hotRequest() {
		mApplication.baseViewLoadingshow(this);
		String userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
		String openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
		String time = "" + System.currentTimeMillis() / 1000;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("timestamp", time);
		// Uses the same signing as the other requests: MD5 of uid, seconds timestamp and open key
		// concatenated.
		params.put("sign", MD5.encode(userId + time + openKey));

		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
				this.mApplication) {

			@Override
			public void reqSuccess(String jsonAllData) {
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> successMap = JsonUtil
						.getMapForJson(jsonAllData);
				if (JsonUtil.pasrseMessage(successMap, SearchActivity.this)){
					try {
						// hotlist must be JSON array text. If parsing fails, the exception is only
						// printed and no hot tags are drawn.
						JSONArray arr = new JSONArray(successMap.get("hotlist").toString());
						initHotTags(arr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void reqError(String error) {
				// On failure only the loading view is closed, and the hot tag area stays empty.
				mApplication.baseViewLoadingdismiss();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "search/hotlist",
				params, volleyRequest, "search/hotlist");
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive too soon after a previous one are dropped, so a quick double tap cannot
		// open two result screens.
		if (!CommonUtils.isFastDoubleClick()) {
			String content = etSearch.getText().toString();
			Intent intent;
			switch (v.getId()) {
			case R.id.view_delete:
				// Clearing the text fires the TextWatcher, whose afterTextChanged hides the
				// suggestion panel.
				etSearch.setText("");
				break;
			case R.id.tv_cancel:
				finish();
				break;
			// Each category row saves the keyword and opens SearchDetailActivity with its own type
			// code: user 1, need 2, sell 3, team 4.
			case R.id.view_user:
				saveHistoryTags(content);
				intent = new Intent(this, SearchDetailActivity.class);
				intent.putExtra("keyword", content);
				intent.putExtra("type","1");
				startActivity(intent);
				break;
			case R.id.view_sell:
				saveHistoryTags(content);
				intent = new Intent(this, SearchDetailActivity.class);
				intent.putExtra("keyword", content);
				intent.putExtra("type","3");
				startActivity(intent);
				break;
			case R.id.view_need:
				saveHistoryTags(content);
				intent = new Intent(this, SearchDetailActivity.class);
				intent.putExtra("keyword", content);
				intent.putExtra("type","2");
				startActivity(intent);
				break;
			case R.id.view_team:
				saveHistoryTags(content);
				intent = new Intent(this, SearchDetailActivity.class);
				intent.putExtra("keyword", content);
				intent.putExtra("type","4");
				startActivity(intent);
				break;
			case R.id.tv_clear:
				// Stores an empty history and removes the tag views at once, so the next
				// initHistoryTags finds nothing to draw.
				Mysharedpreference.mysharedpreference(this, "search", "", "history");
				viewHistoryTags.removeAllViews();
				break;
			}
		}
	}

}
