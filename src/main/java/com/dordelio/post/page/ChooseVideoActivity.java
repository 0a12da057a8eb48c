/*
 * Queries the media store for external videos, newest first, and lists each one by display name
 * and mm:ss length in a stock two-line row. Each row's map keeps the file path and the raw
 * duration, and a tap returns both with result code 1006 rather than RESULT_OK, so the caller must
 * check for that code. With no videos, the empty view is shown.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择本地视频（MoreWindow 打开）：列出媒体库中的视频，选中后以结果码 1006 返回 duration（毫秒）和 videoPath
 */
public class ChooseVideoActivity extends BaseActivity {
	/**
	 * Passed to setResult in place of RESULT_OK.
	 */
	private static final int RESULT_CODE_VIDEO = 1006;

	/**
	 * Filled once in onCreate and shared with the SimpleAdapter; row positions index it directly
	 * when an item is tapped.
	 */
	private List<Map<String, Object>> videos = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_video);
		findViewById(R.id.choose_video_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.choose_video_list);
		listView.setEmptyView(findViewById(R.id.choose_video_empty));

		// The getters below read columns by index (0 DATA, 1 DISPLAY_NAME, 2 DURATION), so this
		// projection's order must not change.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION},
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		// When the query returns null the list stays empty and the empty view shows.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long duration = cursor.getLong(2);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("path", cursor.getString(0));
				map.put("name", cursor.getString(1));
				map.put("duration", duration);
				// Duration is in milliseconds: 125000 gives 2 minutes and 5 seconds, shown as
				// "02:05"; minutes are not folded into hours, so 6000000 shows "100:00".
				map.put("time", String.format("%02d:%02d", duration / 1000 / 60, duration / 1000 % 60));
				videos.add(map);
			}
			cursor.close();
		}
		listView.setAdapter(new SimpleAdapter(this, videos, android.R.layout.simple_list_item_2,
				new String[]{"name", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The boxed Long unboxes to the long extra the caller reads as duration.
				intent.putExtra("duration", (Long) videos.get(position).get("duration"));
				intent.putExtra("videoPath", (String) videos.get(position).get("path"));
				setResult(RESULT_CODE_VIDEO, intent);
				finish();
			}
		});
	}
}
