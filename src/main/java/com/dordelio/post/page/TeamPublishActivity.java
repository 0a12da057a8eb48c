/*
 * Lets the user pick one tag for a team post from one of two groups, music-playing tags and Q&A
 * tags, both fetched from the team/tags endpoint, and then opens FindPublishSecondActivity with
 * that choice. onCreate builds the views first and then starts the signed request; the response
 * fills PlayMusicList and AnswersList, and the tab held in typeTabSting decides which of them the
 * one shared adapter shows. WantTeam and FindMusicians switch tabs by clearing the current choice
 * and refilling that adapter, while grid taps record the tapped tag in chonesString, chonesID and
 * editorMap2. A non-empty "TeamPageEditMap" extra turns on edit mode: team_type fixes the tab, the
 * tab buttons are locked, and a dialog offers to go straight to the next step with the earlier
 * tag.
 */
package com.dordelio.post.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.TeamPublishAdapter;
import com.dordelio.post.common.Contant;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.chosephoto.PublicWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamPublishActivity extends BaseActivity implements View.OnClickListener {
    private BaseApplication mApplication;
    private ImageView ivBack;
    private TextView tvNext, tvTeam, tvBansman, tvJob,tag_description;
    private View head_more;
    /**
     * Holds TEAM_TYPE_PLAY_MUICE (0) or TEAM_TYPE_FIND_TEAM (1); grid taps and the response both
     * use it to pick a list, and it is passed on to the next screen as a string.
     */
    private int typeTabSting = 0;
    private String returnStyleTabID = "[";
    private int COLOR1 = Color.parseColor("#ffffff");
    private int COLOR2 = Color.parseColor("#4a4a4a");
    private TextView head_text;
    /**
     * The same adapter serves both tabs, so switching tabs swaps its contents instead of swapping
     * adapters.
     */
    private TeamPublishAdapter PlayMusic;
    private GridViewForScrollView JobGridview;
    /**
     * Both lists stay empty until reqSuccess replaces them, so a tab switch made before the
     * response arrives shows an empty grid.
     */
    private List<Map<String, Object>> PlayMusicList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> AnswersList = new ArrayList<Map<String, Object>>();
    private boolean Radio = true;
    private int TEAM_TYPE_PLAY_MUICE = 0;
    private int TEAM_TYPE_FIND_TEAM = 1;
    /**
     * chonesString is the display title, a tab prefix plus tag_name; while it is empty, tv_next
     * refuses to continue. chonesID wraps the tag id in brackets, so tag id 15 becomes "[15]".
     */
    private String chonesString = "", chonesID = "";

    /**
     * Carries Title and JobID to the next screen. Edit mode seeds it from intent extras, and each
     * grid tap overwrites JobID.
     */
    private Map<String, Object> editorMap2 = new HashMap<String, Object>();
    /**
     * A non-empty map means edit mode; onClick checks its size to lock both tab buttons.
     */
    private Map<String, Object> TeamPageEditMap = new HashMap<String, Object>();
    private String TeamPageEditString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BaseApplication) getApplication();

        setContentView(R.layout.activity_team_publish_2);
        // Puts this instance in the static PublicWay.TeamFirst field, where it stays referenced
        // after this method returns.
        PublicWay.TeamFirst = this;
        initView();
        // The loading view is dismissed in both reqSuccess and reqError, so a failed request does
        // not leave it on screen.
        mApplication.baseViewLoadingshow(TeamPublishActivity.this);
        // The request starts after initView(), so in edit mode the tab is chosen before any tags
        // arrive; reqSuccess then fills the grid according to the current tab.
        InitRequest();

    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.head_back);
        tvNext = (TextView) findViewById(R.id.tv_next);
        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        head_more = findViewById(R.id.head_more);
        tvTeam = (TextView) findViewById(R.id.tv_team);
        tvBansman = (TextView) findViewById(R.id.tv_bansman);
        head_text = (TextView) findViewById(R.id.head_text);
        JobGridview = (GridViewForScrollView) findViewById(R.id.tab_list_view_job);
        tvJob = (TextView) findViewById(R.id.tv_job);
        tag_description = (TextView) findViewById(R.id.tag_description);

        // The adapter starts over the still-empty PlayMusicList and is built with the application
        // context rather than the activity.
        PlayMusic = new TeamPublishAdapter(this.getApplicationContext(), PlayMusicList);
        JobGridview.setAdapter(PlayMusic);
        head_more.setVisibility(View.GONE);
        tvTeam.setOnClickListener(this);
        tvBansman.setOnClickListener(this);
        GridViewOnClickListener();

        // The default highlight is on tvTeam, which matches the starting typeTabSting of 0.
        setTopSelected(tvTeam, tvBansman);

        if (!(StringUtils.isEmpty(getIntent().getStringExtra("TeamPageEditMap")))) {
            TeamPageEditString = getIntent().getStringExtra("TeamPageEditMap");
            TeamPageEditMap = JsonUtil.getMapForJson(TeamPageEditString);

            editorMap2.put("Title", getIntent().getStringExtra("Title"));
            editorMap2.put("JobID", getIntent().getStringExtra("JobID"));
            // Only a team_type of "0" selects the music tab. Any other value selects the Q&A tab,
            // and so does a missing key, because concatenation turns null into "null".
            if ("0".equals("" + TeamPageEditMap.get("team_type"))) {
                WantTeam();
            } else {
                FindMusicians();
            }
            head_text.setText("编辑（1/2）");
            if (StringUtils.isEmpty("" + editorMap2.get("Title"))) {
                MyToast.showToast(TeamPublishActivity.this, "分类数据丢失，请重新选择！");
            } else {
                // Only chonesID is seeded here; chonesString stays empty, so tv_next still needs a
                // new tap. The dialog's "下一步" button is the path that reuses the earlier tag.
                chonesID = "" + editorMap2.get("JobID");
                new CustomDialog.Builder(TeamPublishActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("您选择的是：\n" + editorMap2.get("Title"))
                    .setPositiveButton("重新选择", new DialogInterface.OnClickListener() {
                        // This handler has an empty body, so the user stays on this screen to
                        // choose again.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setNegativeButton("下一步", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(TeamPublishActivity.this, FindPublishSecondActivity.class);
                            // 跳转
                            intent.putExtra("TEPY", "1");
                            // In edit mode the tab sent on is the stored team_type, not
                            // typeTabSting; the lowercase and capitalized keys get the same
                            // values, as in onClick.
                            intent.putExtra("typeTabSting", "" + TeamPageEditMap.get("team_type"));
                            intent.putExtra("title", "" + editorMap2.get("Title"));
                            intent.putExtra("ReturnJobTabID", "" + editorMap2.get("JobID"));

                            intent.putExtra("Title", "" + editorMap2.get("Title"));
                            intent.putExtra("JobID", "" + editorMap2.get("JobID"));
                            intent.putExtra("TeamPageEditMap", TeamPageEditString);
                            startActivity(intent);
                        }
                    }).create().show();
            }
        } else {
            head_text.setText(R.string.title_team_publish);
        }

    }

    // 设置列表点击事件的方法
    private void GridViewOnClickListener() {
        JobGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list of the current tab, which is the list the adapter was
                // last filled from. For example, tapping a music tag whose tag_id is 15 sets
                // chonesID to "[15]" and the title to "玩音乐：" plus its tag_name.
                if (typeTabSting == TEAM_TYPE_PLAY_MUICE) {
                    // 玩音乐点击获得的值
                    chonesString = "玩音乐：" + PlayMusicList.get(position).get("tag_name").toString();
                    chonesID = "[" + PlayMusicList.get(position).get("tag_id").toString() + "]";
                    tag_description.setText(PlayMusicList.get(position).get("tag_description").toString());
                    editorMap2.put("JobID", chonesID);
                } else {
                    // 答疑点击获得的值
                    chonesString = "答疑：" + AnswersList.get(position).get("tag_name").toString();
                    chonesID = "[" + AnswersList.get(position).get("tag_id").toString() + "]";
                    tag_description.setText(AnswersList.get(position).get("tag_description").toString());
                    editorMap2.put("JobID", chonesID);
                }

                // Turns off the clean-up flag that the tab switches set, marks the tapped cell as
                // selected, and then redraws the grid.
                PlayMusic.setCleanUp(false);
                PlayMusic.setSeclection(position);
                PlayMusic.notifyDataSetChanged();
            }
        });

    }

    private void InitRequest(){
        // The sign is the MD5 of uid, timestamp and open_key joined in that order. The timestamp
        // is in whole seconds, so 1234567890 ms becomes "1234567".
        String userId = "" + Mysharedpreference.getstring(TeamPublishActivity.this, "login_info", "user_id");
        String openKey = "" + Mysharedpreference.getstring(TeamPublishActivity.this, "login_info", "open_key");
        String ts = "" + System.currentTimeMillis() / 1000;

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("timestamp", ts);
        params.put("sign", MD5.encode(userId + ts + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication){
            @Override
            public void reqSuccess(String data) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(data);
                // The lists are replaced only when JsonUtil.pasrseMessage accepts the response;
                // otherwise they keep their earlier contents.
                if (JsonUtil.pasrseMessage(map, TeamPublishActivity.this)) {
                    Map<String, Object> TagMap = JsonUtil.getMapForJson(map.get("tags").toString());
                    // 玩音乐
                    PlayMusicList = JsonUtil.getlistForJson(TagMap.get("playmusics").toString());
                    // 答疑
                    AnswersList = JsonUtil.getlistForJson(TagMap.get("answers").toString());

                    // The current tab in typeTabSting picks which list the grid shows on first
                    // load, because WantTeam() or FindMusicians() may have run while both lists
                    // were still empty.
                    if(typeTabSting == TEAM_TYPE_FIND_TEAM)
                        PlayMusic.addItemList(AnswersList);
                    else
                        PlayMusic.addItemList(PlayMusicList);

                    PlayMusic.notifyDataSetChanged();
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        // The last argument tags the request with the same path that the URL ends in.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "team/tags", params, volleyRequest, "team/tags");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:// 返回主页
                onBackPressed();
                break;
            case R.id.tv_next: // 发表--下一步-->>
                // 点击发表,弹出话题发表
                if (StringUtils.isEmpty(chonesString)) {
                    // With no tag chosen, the toast shows tvJob's prompt, which WantTeam or
                    // FindMusicians set to suit the current tab.
                    MyToast.showToast(TeamPublishActivity.this, tvJob.getText().toString());
                } else {
                    String TagsID = "" + editorMap2.get("JobID");
                    // Sets the global photo limit to 1 before the next screen opens.
                    Contant.MaxPhotos = 1;
                    Intent intent = new Intent(this, FindPublishSecondActivity.class);
                    // Disabling the button stops a second tap from opening the next screen twice;
                    // onResume enables it again when the user returns.
                    tvNext.setEnabled(false);
                    intent.putExtra("TEPY", "1");
                    intent.putExtra("typeTabSting", "" + typeTabSting);

                    intent.putExtra("title", chonesString);
                    intent.putExtra("ReturnJobTabID", chonesID);

                    intent.putExtra("Title", "" + editorMap2.get("Title"));
                    intent.putExtra("JobID", "" + editorMap2.get("JobID"));
                    intent.putExtra("TeamPageEditMap", TeamPageEditString);
                    startActivity(intent);
                }
                break;
            case R.id.tv_team: // 我要找团
                // In edit mode the tab is fixed by team_type, so both tab buttons only show a
                // toast.
                if (TeamPageEditMap != null && TeamPageEditMap.size() > 0) {
                    MyToast.showToast(TeamPublishActivity.this, "编辑不能修改该选项！");
                } else {
                    WantTeam();
                }
                break;
            case R.id.tv_bansman:// 我要找乐手
                if (TeamPageEditMap != null && TeamPageEditMap.size() > 0) {
                    MyToast.showToast(TeamPublishActivity.this, "编辑不能修改该选项！");
                } else {
                    FindMusicians();
                }
                break;
        }

    }

    // 设置顶部button的高亮
    private void setTopSelected(TextView tv1, TextView tv2) {
        // The selected button gets the selected state and white text (COLOR1), and the other loses
        // it and gets dark gray (COLOR2).
        tv1.setSelected(true);
        tv1.setTextColor(COLOR1);

        tv2.setSelected(false);
        tv2.setTextColor(COLOR2);
    }

    @Override
    protected void onResume() {
        // Enables tv_next again after the disable done in onClick, so coming back here allows
        // another attempt.
        if (tvNext !=null)
            tvNext.setEnabled(true);
        super.onResume();
    }

    private void WantTeam() {
        // Only chonesString is cleared; chonesID and the JobID in editorMap2 keep their old
        // values, but the empty title still blocks tv_next until a new tap.
        chonesString = "";
        tag_description.setText("");
        tvJob.setText("请选择您分享的类型标签");
        // 我要找团-数据整理
        setTopSelected(tvTeam, tvBansman);
        typeTabSting = TEAM_TYPE_PLAY_MUICE;
        // Clears before refilling so the other tab's tags do not remain. When the list has not
        // arrived yet, the grid is left empty and reqSuccess fills it later.
        PlayMusic.clearList();
        if (PlayMusicList != null && PlayMusicList.size() > 0) {
            PlayMusic.addItemList(PlayMusicList);
        }
        PlayMusic.notifyDataSetChanged();
        // The clean-up flag is set after the refresh, and the next grid tap turns it off again.
        PlayMusic.setCleanUp(true);

    }

    /**
     * Mirrors WantTeam but uses AnswersList, the Q&A prompt and typeTabSting 1.
     */
    private void FindMusicians() {
        chonesString = "";
        tag_description.setText("");
        tvJob.setText("请选择您的问题分类");
        // 我要找乐手-数据整理
        setTopSelected(tvBansman, tvTeam);
        typeTabSting = TEAM_TYPE_FIND_TEAM;
        PlayMusic.clearList();
        if (AnswersList != null && AnswersList.size() > 0) {
            PlayMusic.addItemList(AnswersList);
        }
        PlayMusic.notifyDataSetChanged();
        PlayMusic.setCleanUp(true);
    }

}
