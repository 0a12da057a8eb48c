/*
 * Drives the second and final step of publishing or editing a team post: a title, a description, a
 * location, up to seven images and an optional video, sent as one form. On the complete tap, media
 * moves through Qiniu uploads in a chain: the cover (when present), then the video, then the first
 * local image, then all remaining images at once. The final URLs are sent to team/add or
 * team/update. Image state lives in the static Bimp.tempSelectBitmap, which the grid adapter,
 * image picker, previewer and drag handler all share. Video state lives in VideoUpDateList as
 * [thumbnail, video path, flag], where flag "0" means a local file still to upload and "1" means
 * one already on the server. A non-empty TeamPageEditMap selects edit mode.
 */
package com.dordelio.post.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.imagepicker.Bimp;
import com.lzy.imagepicker.DataHolder;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.VideoRecord.GetFirstFrame;
import com.dordelio.post.VideoRecord.RecordPopup.MoreWindow;
import com.dordelio.post.adapter.PublishChosePhotoAdapter_N;
import com.dordelio.post.page.Fragemnt.TeamPageFragemnt;
import com.dordelio.post.page.PageUtil.PublishSecondUploadUtil;
import com.dordelio.post.ui.DragGridView;
import com.dordelio.post.ui.FGVideo.PlayActivity;
import com.dordelio.post.utils.FileUtil;
import com.dordelio.post.utils.ImageUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.QuPai.RecordResult;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.chosephoto.FileUtils;
import com.dordelio.post.utils.chosephoto.PublicWay;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles its own clicks for three views: the address row, the back arrow and the complete button.
 */
public class FindPublishSecondActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivBack;
    private TextView head_text,tvComplete, tvSelectedInfo, tvPrompt;

    private DisplayImageOptions optionsImage;//显示图片的配置
    private EditText etTitle, etDesc;

    private RelativeLayout rlAddress;
    private BaseApplication mApplication;
    public final static int FIND_REQUEST_CODE_SELECT = 70002;// 选择图片的返回码
    public final static int FIND_REQUEST_CODE_PREVIEW = 70003;// 图片预览的返回码
    private static final int RESULT_CODE_VIDEO_EDIT = 1001;//视频编辑RequestCode

    private TextView tv_publish_address;
    private String userId = "", openKey = "";
    private String choseSting;
    private DragGridView noScrollgridview;
    private PublishChosePhotoAdapter_N publishChosePhotoAdapter_n;
    private View head_more,viewPrice;
    private Typeface myTypeface;
    /**
     * A directory on external storage that initview hands to FileUtil.deleteFile each time the
     * activity is created.
     */
    private String Path = Environment.getExternalStorageDirectory() + "/Post/";
    /**
     * typeTabSting is sent as team_type. explore_tag_id is passed on to the result screen after a
     * successful request.
     */
    private String typeTabSting, explore_tag_id;
    /**
     * Request codes for the address chooser (TABVIEW_CODE) and the video player (VIDEOPAGE).
     * RECORDE_SHOW is matched in onActivityResult as a recorded-video result.
     */
    private final int TABVIEW_CODE = 3;
    private final int VIDEOPAGE = 70008;
    private final int RECORDE_SHOW = 70001;
    private MoreWindow mMoreWindow;
    private PublishSecondUploadUtil publishSecondUploadUtil;
    private GetFirstFrame getFirstFrame;
    /**
     * ReturnJobTabID is sent unchanged as tag_ids. TeamID is only filled in edit mode and is only
     * sent by TEditRequest.
     */
    private String ReturnJobTabID = "",TeamID;
    private String province = "", city = "";
    /**
     * These hold the remote cover and video URLs. They start from the edit map in edit mode and
     * are overwritten by upload callbacks.
     */
    private String video_logo = "", video_url = "";
    /**
     * The local path of the last video that uploaded successfully in this session. onClick
     * compares it with VideoUpDateList entry 1 to skip a repeat upload after a later step fails.
     */
    private String QPVideoString = "";

    /**
     * ImagePaths holds the compressed local files waiting for upload. ImgsReturn holds the final
     * URL list that becomes the urls JSON. NetworkImg holds images that are already remote (source
     * == true).
     */
    private List<Uri> ImagePaths = new ArrayList<Uri>();
    private List<String> ImgsReturn = new ArrayList<String>();
    private List<String> NetworkImg = new ArrayList<String>();
    private String JsonImgsStr = "";
    /**
     * NetworkImgIsFirst records whether grid slot 0 is a remote image, which decides whether
     * remote URLs go before or after the uploaded ones. IsfistPhoto stays true until the first
     * image upload succeeds.
     */
    private boolean NetworkImgIsFirst = false;
    private boolean IsfistPhoto = true;

    /**
     * Counts successful image uploads in the current attempt. When it reaches ImagePaths.size(),
     * the image phase is finished.
     */
    private int UpImageNum = 0;

    private static ArrayList<ImageItem> selImageList;


    /**
     * These are only set from the address chooser result, so they stay empty when the location
     * comes from MainActivity or the edit map.
     */
    private String provinceid="",cityid="";


    /**
     * Built from the JSON extra "TeamPageEditMap". Being non-null and non-empty is the single test
     * for edit mode, used in initdate, UpLoadImgsReady and ImageFinsh.
     */
    private Map<String, Object> TeamPageEditMap = new HashMap<String, Object>();

    /**
     * When filled, it holds exactly three entries: the thumbnail path or URL, the video path or
     * URL, and the flag "0" or "1". Callers read get(1) and get(2) only after checking that the
     * list is non-empty.
     */
    private List<String> VideoUpDateList = new ArrayList<String>();

    private Boolean IsRecording = false;

    /**
     * The call order matters. finid reads userId and openKey and binds the views, and initdate
     * needs both for its token requests and field writes. getFirstFrame is created last because
     * only onActivityResult uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_publish_second);
        // Registering here means the back handlers, which finish every activity in
        // PublicWay.activityList, also finish this one.
        PublicWay.activityList.add(this);
        initview();
        finid();
        onClickListener();
        initdate();
        getFirstFrame = new GetFirstFrame(this);
    }

    private void initdate() {
        Intent intent = getIntent();

        choseSting = "" + intent.getStringExtra("title");
        // Requests the video and image upload tokens up front. The uploads later read
        // publishSecondUploadUtil.auth and imgAuth, and onClick requests both tokens again on
        // every complete tap.
        publishSecondUploadUtil.GetToken(userId, openKey);
        publishSecondUploadUtil.GetQNImgToken(userId,openKey);

        typeTabSting = intent.getStringExtra("typeTabSting");

        // Whatever map JsonUtil returns here decides edit mode for the rest of the activity.
        TeamPageEditMap = JsonUtil.getMapForJson(getIntent().getStringExtra("TeamPageEditMap"));

        // The JobID extra takes precedence over ReturnJobTabID. explore_tag_id drops the first and
        // last character, so "[5,9]" becomes "5,9". A missing extra, or one shorter than two
        // characters, throws and ends in the toast plus finish().
        try {
            if(!StringUtils.isEmpty(getIntent().getStringExtra("JobID"))) {
                ReturnJobTabID = "" + getIntent().getStringExtra("JobID");
                explore_tag_id = ReturnJobTabID.substring(1, ReturnJobTabID.length() - 1);
            }else{
                ReturnJobTabID = intent.getStringExtra("ReturnJobTabID");
                explore_tag_id = ReturnJobTabID.substring(1, ReturnJobTabID.length() - 1);
            }
        }catch(Exception e){
            MyToast.showToast(FindPublishSecondActivity.this, "分类数据准备失败，请重新选择！");
            finish();
        }


        choseSting = intent.getStringExtra("title");
        tvPrompt.setText("提示：第一张图片默认为封面，长按并拖动图片可设置封面");

        etTitle.setHint("请输入标题(40个字以内)");

        etDesc.setHint("说点什么");

        // In edit mode the header, fields and location come from the map, and EditUse restores
        // images and video. Otherwise the location comes from MainActivity's static Locprovince
        // and Loccity.
        if(TeamPageEditMap!=null&&TeamPageEditMap.size()>0) {
            head_text.setText("编辑(2/2)");
            etTitle.setText("" + TeamPageEditMap.get("title"));
            etDesc.setText("" + TeamPageEditMap.get("description"));
            EditUse();
            province = "" + TeamPageEditMap.get("province");
            city = "" + TeamPageEditMap.get("city");
            TeamID = "" + TeamPageEditMap.get("team_id");
            tv_publish_address.setText(province + " " + city);
        }else{
            city = MainActivity.Loccity;
            province = MainActivity.Locprovince;
            tv_publish_address.setText(MainActivity.Locprovince + " " + MainActivity.Loccity);
            head_text.setText("发布(2/2)");
        }
        tvSelectedInfo.setText(choseSting);

    }

    /**
     * Creates the first PublishSecondUploadUtil, which sets up the shared ImagePicker, and passes
     * the Post directory to FileUtil.deleteFile.
     */
    private void initview() {
        mApplication = (BaseApplication) getApplication();
        optionsImage = mApplication.initDisplayImageOptions();
        publishSecondUploadUtil = new PublishSecondUploadUtil(FindPublishSecondActivity.this);
        publishSecondUploadUtil.initImagePicker();//图片选择器初始化
        File file = new File(Path);
        FileUtil.deleteFile(file);
    }

    private void finid() {
        selImageList = new ArrayList<ImageItem>();
        // The adapter receives Bimp.tempSelectBitmap and VideoUpDateList themselves, so every
        // later change to those lists appears after notifyDataSetChanged.
        publishChosePhotoAdapter_n = new PublishChosePhotoAdapter_N(this, optionsImage, mApplication, Bimp.tempSelectBitmap, this,VideoUpDateList);
        userId = ""
                + Mysharedpreference.getstring(FindPublishSecondActivity.this,
                "login_info", "user_id");
        openKey = ""
                + Mysharedpreference.getstring(FindPublishSecondActivity.this,
                "login_info", "open_key");
        viewPrice = findViewById(R.id.view_price);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        tvSelectedInfo = (TextView) findViewById(R.id.tv_publish_selected); //"您已选择"
        tvComplete = (TextView) findViewById(R.id.tv_publish2_complete);
        etTitle = (EditText) findViewById(R.id.et_publish_title);
        etDesc = (EditText) findViewById(R.id.et_publish_need);
        rlAddress = (RelativeLayout) findViewById(R.id.rl_publish_address);
        ivBack = (ImageView) findViewById(R.id.head_back);
        tv_publish_address = (TextView) findViewById(R.id.tv_publish_address);
        head_more = findViewById(R.id.head_more);
        head_text = (TextView)findViewById(R.id.head_text);
        myTypeface = MYTypeface.myTypeface(mApplication);
        head_more.setVisibility(View.GONE);
        tvComplete.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        noScrollgridview = (DragGridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        noScrollgridview.setAdapter(publishChosePhotoAdapter_n);
        // Replaces the instance built in initview. The token requests in initdate and onClick, and
        // the auth fields read by the uploads, all belong to this second instance.
        publishSecondUploadUtil = new PublishSecondUploadUtil(FindPublishSecondActivity.this);


    }

    private void onClickListener() {
        noScrollgridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // With n images, position n is the add tile and n + 1 is the video tile. For 3
                // images those are positions 3 and 4. Both are marked invalid for dragging, and a
                // drag only starts from an image position.
                int[] invalidItem = {Bimp.tempSelectBitmap.size(), Bimp.tempSelectBitmap.size() + 1};
                noScrollgridview.setInvalidItem(invalidItem);
                if (position < Bimp.tempSelectBitmap.size()) {
                    noScrollgridview.longClick();
                }
                return false;
            }
        });
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {


                InputMethodManager imm = (InputMethodManager) noScrollgridview.getContext().getSystemService(INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(noScrollgridview.getApplicationWindowToken(), 0);
                }


                // The grid is laid out as images at 0..n-1, then the add tile at n, then the video
                // tile. When n reaches the limit of 7 there is no add tile, so position 7 is the
                // video tile. Example: 7 images means a tap on 7 opens the video branch, not the
                // picker.
                if (arg2 == Bimp.tempSelectBitmap.size() && arg2!=7) {

                    ImagePicker.getInstance().setSelectLimit(7);
                    Intent intent = new Intent(FindPublishSecondActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, FIND_REQUEST_CODE_SELECT);
                } else if(arg2==7||arg2==Bimp.tempSelectBitmap.size()+1){//视频位
                    // Entry 1 is the video path. If one exists, the video plays with a delete
                    // option, and a RESULT_OK from that screen clears VideoUpDateList. Otherwise
                    // the MoreWindow recording menu opens, created on first use and then reused.
                    if(VideoUpDateList!=null&&VideoUpDateList.size()>0&&!StringUtils.isEmpty(VideoUpDateList.get(1))){
                        Intent intent = new Intent(FindPublishSecondActivity.this , PlayActivity.class);
                        intent.putExtra("VideoUrl",VideoUpDateList.get(1));
                        intent.putExtra("IsDelete","Delete");
                        startActivityForResult(intent, VIDEOPAGE);
                    }else {
                        if (mMoreWindow == null) {
                            mMoreWindow = new MoreWindow(FindPublishSecondActivity.this);
                            mMoreWindow.init();
                        }
                        mMoreWindow.showMoreWindow(arg1, 100);
                    }
                }else {
                    Intent intentPreview = new Intent(FindPublishSecondActivity.this, ImagePreviewDelActivity.class);
                    // The previewer reads the current list through DataHolder. Its
                    // RESULT_CODE_BACK reply replaces Bimp.tempSelectBitmap in onActivityResult.
                    DataHolder.getInstance().save(DataHolder.DH_CURRENT_IMAGE_FOLDER_ITEMS, Bimp.tempSelectBitmap);
                    intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, arg2);
                    startActivityForResult(intentPreview, FIND_REQUEST_CODE_PREVIEW);
                }


            }
        });


        noScrollgridview.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves the dragged image to the target index by swapping it step by step, so the
                // images in between shift by one. Example: [A,B,C] dragged from 0 to 2 becomes
                // [B,C,A], and B becomes the cover shown first. Drags that touch the add or video
                // tile are ignored.
                if (from < Bimp.tempSelectBitmap.size() && to < Bimp.tempSelectBitmap.size()) {
                    ImageItem temp = Bimp.tempSelectBitmap.get(from);
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(Bimp.tempSelectBitmap, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(Bimp.tempSelectBitmap, i, i - 1);
                        }
                    }
                    Bimp.tempSelectBitmap.set(to, temp);
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                }
            }
        });


    }


    //回显已有数据
    private void EditUse(){
        ImagePicker imagePicker = ImagePicker.getInstance();

        VideoUpDateList.clear();

        video_logo = ""+TeamPageEditMap.get("video_logo");
        video_url = ""+TeamPageEditMap.get("video_url");

        if(!StringUtils.isEmpty(video_logo)&&!StringUtils.isEmpty(video_url)) {
            VideoUpDateList.add(video_logo);
            VideoUpDateList.add(video_url);
            VideoUpDateList.add("1");
        }

        try {
            JSONArray array = new JSONArray(""+TeamPageEditMap.get("urls"));
            int Length = array.length();
            for(int i=0;i<Length;i++){
                if(Length>0) {
                    ImageItem takePhoto = new ImageItem();
                    Bimp.tempSelectBitmap.add(takePhoto);
                    Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size() - 1).path = "" + array.get(i);
                    Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size() - 1).source = true;
                    imagePicker.addSelectedImageItem(i,Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size() - 1),true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_publish_address: // 选择地址
                Intent intent = new Intent(FindPublishSecondActivity.this, ChooseAddress.class);
                intent.putExtra("hasCountry", "1");
                startActivityForResult(intent, TABVIEW_CODE);
                break;
            case R.id.head_back:
                onBackPressed();
                break;
            case R.id.tv_publish2_complete:
                // Both tokens are requested again on every tap, before validation runs.
                publishSecondUploadUtil.GetQNImgToken(userId,openKey);
                publishSecondUploadUtil.GetToken(userId,openKey);
                // Validation order: title, then description, then the location text still showing
                // its placeholder, then categories whose title contains "ShowTime", which need a
                // video. The first failure shows a toast and nothing uploads.
                if (etTitle.getText().toString().equals("")) {
                    MyToast.showToast(getApplicationContext(), "标题不能为空！");
                } else if(etDesc.getText().toString().equals("")){
                    MyToast.showToast(getApplicationContext(), "描述不能为空！");
                }else if(tv_publish_address.getText().toString().equals("请选择你的位置")){
                    MyToast.showToast(getApplicationContext(),"请选择地址");
                }else if(choseSting!=null&&choseSting.contains("ShowTime")&&VideoUpDateList.size()<=0){
                    MyToast.showToast(this,"ShowTime必须上传视频");
                } else {
                    // The button stays disabled until a failure callback, ImageFinsh or a request
                    // callback enables it again.
                    tvComplete.setEnabled(false);
                    // Only a local video (flag "0") with a path goes through upload. A restored
                    // video (flag "1") or no video goes straight to the image phase.
                    if(VideoUpDateList!=null&&VideoUpDateList.size()>0&&!StringUtils.isEmpty(VideoUpDateList.get(1))&&VideoUpDateList.get(2).equals("0")){//有视频
                        if(!QPVideoString.equals(VideoUpDateList.get(1))) {
                            showProgress("", "稍等上传工作正在准备！");
                            // Without a cover, the upload uses the videoPath field set by the
                            // trimmer result. With a cover, videoPath is first taken from entry 1,
                            // and the cover upload then chains into the video upload.
                            if (StringUtils.isEmpty(VideoUpDateList.get(0))) {//无封面
                                doVideoUpload(Uri.parse(videoPath));
                            } else {//有封面
                                videoPath = VideoUpDateList.get(1);
                                doVideoLogoUpload(Uri.parse(VideoUpDateList.get(0)));
                            }
                        }else{//已上传视频,无需上传
                            MyToast.showToast(this,"视频已上传");
                            UpLoadImgsReady();
                        }
                    }else{
                        UpLoadImgsReady();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Written by the upload callbacks and reset when a new video comes back from recording.
     * videoPath is the local file that doVideoUpload receives.
     */
    boolean isVideoUpload = false;//视频是否上传完
    boolean isVideoLogoUpload = false;//视频封面是否上传完
    String videoPath = "";

    /**
     * Uploads the cover with the image token under a random key. On success it builds video_logo
     * from BaseClient.QiNiuUrl plus the returned key, then starts the video upload. Failure
     * enables the button again and stops the chain. The isFinishing check stops the chain once the
     * activity is closing.
     */
    private void doVideoLogoUpload(Uri uri) {
        showProgress("", "正在上传视频封面");
        String key = IO.UNDEFINED_KEY;//random key

        PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        extra.params.put("x:a", "POST安卓图片上传");
        Context context = getApplicationContext();
        IO.putFile(context, publishSecondUploadUtil.imgAuth, key, uri, extra, new CallBack() {
            @Override
            public void onProcess(long current, long total) {
            }
            @Override
            public void onSuccess(UploadCallRet ret) {
                if (isFinishing()) {
                    return;
                }
                isVideoLogoUpload = true;
                String key = ret.getKey();
                video_logo = BaseClient.QiNiuUrl + key;
                doVideoUpload(Uri.parse(videoPath));
            }
            @Override
            public void onFailure(CallRet ret) {
                tvComplete.setEnabled(true);
                hideProgress();
                MyToast.showToast(FindPublishSecondActivity.this, "视频封面上传失败，请重试！");
            }
        });
    }


    volatile boolean uploading = false;
    /**
     * Uploads under a key from getVideoKey(6, userId, current Unix seconds) using the video token.
     * Progress is shown as whole percent: 2,500,000 of 10,000,000 bytes shows 25%. On success
     * video_url is built from QiNiuVideoUrl, QPVideoString records the local path, and the image
     * phase starts.
     */
    private void doVideoUpload(Uri uri) {
        if (!uploading) {
            showProgress("", "正在上传视频");
            String key = publishSecondUploadUtil.getVideoKey(6, userId, ""+System.currentTimeMillis()/1000);
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<String, String>();
            extra.params.put("x:a", "POST安卓视频上传");
            Context context = getApplicationContext();
            IO.putFile(context, publishSecondUploadUtil.auth, key, uri, extra, new CallBack() {
                @Override
                public void onProcess(long current, long total) {
                    int percent = (int) (current * 100 / total);
                    showProgress("", "正在上传视频" + percent + "%");
                }
                @Override
                public void onSuccess(UploadCallRet ret) {
                    uploading = false;
                    isVideoUpload = true;
                    MyToast.showToast(FindPublishSecondActivity.this,"视频上传成功");
                    String key = ret.getKey();
                    video_url=BaseClient.QiNiuVideoUrl+key;
                    QPVideoString = VideoUpDateList.get(1);
                    UpLoadImgsReady();
                }
                @Override
                public void onFailure(CallRet ret) {
                    uploading = false;
                    tvComplete.setEnabled(true);
                    hideProgress();
                    MyToast.showToast(FindPublishSecondActivity.this, "视频上传失败，请重试！");
                }
            });
        }
    }

    volatile boolean upimgloading=false;


    /**
     * Resets all per-attempt image state, then sorts the grid. Remote images (source == true) keep
     * their URL in NetworkImg. Local images are shrunk, compressed and saved, and the saved path
     * is read from FileUtils.pathString. An IOException drops that image without notice.
     */
    private void UpLoadImgsReady(){
        showProgress("","正在准备上传图片");
        ImagePaths.clear();
        ImgsReturn.clear();
        JsonImgsStr = "";
        NetworkImgIsFirst = false;
        NetworkImg.clear();
        int photo_num= Bimp.tempSelectBitmap.size();
        for (int i = 0; i < photo_num; i++) {
            if(Bimp.tempSelectBitmap.get(i).source){
                NetworkImg.add(Bimp.tempSelectBitmap.get(i).path);
                if(i==0){
                    NetworkImgIsFirst = true;
                }
            }else {
                // The file name is the current millisecond time followed by a random digit from 1
                // to 10. For example, time 123456 and random 4 give "1234564".
                String fileName = String.valueOf(System.currentTimeMillis()) + ((int) (Math.random() * 10 + 1));
                String imagePath = Bimp.tempSelectBitmap.get(i).path;
                try {
                    FileUtils.saveBitmap(ImageUtils.compressImage(Bimp.revitionImageSize(imagePath)), fileName);
                    ImagePaths.add(Uri.parse(FileUtils.pathString));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If any local file exists, only the first is uploaded now, and its success callback
        // starts the rest. With only remote images, their URLs go straight to ImageFinsh. With no
        // images at all, the request is sent with an empty urls value.
        if(ImagePaths!=null&&ImagePaths.size()>0){
            showProgress("","正在准备上传图片");
            doImgUpload(ImagePaths.get(0));
        }else{
            if(NetworkImg!=null&&NetworkImg.size()>0) {
                ImgsReturn.addAll(NetworkImg);
                ImageFinsh();
            }else if(TeamPageEditMap!=null&&TeamPageEditMap.size()>0) {
                TEditRequest("");
            }else {
                TeamAddRequest("");
            }
        }
    }

    /**
     * Starts the uploads for indexes 1 onward all at once. The first upload's success callback
     * calls it exactly once per attempt, guarded by IsfistPhoto.
     */
    private void UpLoadImgsPhoto(){
        for(int i=1;i<ImagePaths.size();i++){
            doImgUpload(ImagePaths.get(i));
        }
    }

    /**
     * Each uploaded image gets a random key and uses the image token. Uploaded URLs join
     * ImgsReturn in the order they complete, which can differ from grid order.
     */
    private void doImgUpload(Uri uri) {
        upimgloading=false;
        if(!upimgloading) {
            upimgloading = true;
            String key = IO.UNDEFINED_KEY;//random key
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<String, String>();
            extra.params.put("x:a", "POST安卓图片上传");
            Context context = getApplicationContext();
            IO.putFile(context, publishSecondUploadUtil.imgAuth, key, uri, extra, new CallBack() {
                @Override
                public void onProcess(long current, long total) {

                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    if (isFinishing()) {
                        return;
                    }

                    String key = ret.getKey();
                    upimgloading = false;

                    // On the first success the remaining uploads start. If slot 0 was remote, the
                    // remote URLs are added before this first key. Example: grid [R, L1, L2] gives
                    // [R, L1url, L2url] with the L order set by completion, while [L1, R] gives
                    // [L1url, R].
                    if(IsfistPhoto){
                        IsfistPhoto =false;
                        UpLoadImgsPhoto();
                        if(NetworkImgIsFirst){
                            ImgsReturn.addAll(NetworkImg);
                        }
                    }

                    ImgsReturn.add(BaseClient.QiNiuUrl + key);
                    UpImageNum++;
                    showProgress("","正在上传图片"+UpImageNum+" / "+ImagePaths.size());
                    // Once every local file has uploaded, remote URLs are appended when they were
                    // not already put first, and the form is sent through ImageFinsh.
                    if(UpImageNum == ImagePaths.size()){
                        if(!NetworkImgIsFirst){
                            if(NetworkImg.size() > 0) {
                                ImgsReturn.addAll(NetworkImg);
                            }
                        }
                        ImageFinsh();
                    }
                }

                @Override
                public void onFailure(CallRet ret) {
                    // A failure deletes all compressed files in this attempt and resets the
                    // counter and the first-photo flag, so the next tap rebuilds everything from
                    // the grid.
                    upimgloading = false;
                    if (isFinishing()) {
                        return;
                    }
                    for(int i=0;i<ImagePaths.size();i++){
                        FileUtil.deleteFile(ImagePaths.get(i).toString());
                    }

                    UpImageNum = 0;
                    IsfistPhoto = true;
                    tvComplete.setEnabled(true);
                    hideProgress();
                    MyToast.showToast(FindPublishSecondActivity.this, "图片上传失败，请重试！");
                }
            });
        }
    }
    /**
     * Serializes ImgsReturn as a JSON array of URL strings for the urls parameter. It resets the
     * counters so a later attempt starts clean, then sends to update or add depending on edit
     * mode.
     */
    private void ImageFinsh(){
        tvComplete.setEnabled(true);
        MyToast.showToast(FindPublishSecondActivity.this, "图片上传成功！");

        Gson gson = new Gson();
        JsonImgsStr = gson.toJson(ImgsReturn);
        UpImageNum = 0;
        IsfistPhoto = true;

        if(TeamPageEditMap!=null&&TeamPageEditMap.size()>0) {
            TEditRequest(JsonImgsStr);
        }else {
            TeamAddRequest(JsonImgsStr);
        }
    }

    private void TEditRequest(String JsonImgs) {

        // With no video in the list, both video fields are sent empty. This removes the video when
        // editing.
        if(VideoUpDateList==null||VideoUpDateList.size()<=0){
            video_logo="";
            video_url="";
        }

        String time = "" + System.currentTimeMillis() / 1000;
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("timestamp", time);
        // The signature is the MD5 of userId, the Unix time in seconds and openKey joined
        // together. The same timestamp is sent as timestamp so the server can check it.
        params.put("sign", MD5.encode(userId + time + openKey));
        params.put("team_id",TeamID);
        params.put("tag_ids", ReturnJobTabID);//tag_ids===字符串
        params.put("title", etTitle.getText().toString());
        params.put("description", etDesc.getText().toString());
        params.put("video_logo", video_logo);
        params.put("video_url", video_url);
        params.put("urls", JsonImgs);//urls====Json数组
        params.put("city", city);
        params.put("province", province);
        params.put("team_type", typeTabSting);
        params.put("city_id", cityid);
        params.put("province_id", provinceid);

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String json) {
                hideProgress();
                mApplication.baseViewLoadingdismiss();
                tvComplete.setEnabled(true);
                Map<String, Object> map = JsonUtil.getMapForJson(json);
                // On success it flags TeamPageFragemnt for refresh, clears the shared image and
                // video state, and broadcasts "data.broadcast.action". It then opens the result
                // screen with IsTEdit "true" and finishes this activity, PublicWay.TeamFirst and,
                // when set, PublicWay.TeamPageDetail.
                if (JsonUtil.pasrseMessage(map, FindPublishSecondActivity.this)) {
                    TeamPageFragemnt.TeamisChange = true;
                    VideoUpDateList.clear();
                    //清除选择的图片
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;

                    //通知关闭
                    Intent intent = new Intent("data.broadcast.action");
                    sendBroadcast(intent);


                    Intent ToResultIntent = new Intent(FindPublishSecondActivity.this, FindPublishResultActivity.class);
                    ToResultIntent.putExtra("explore_tag_id", explore_tag_id);
                    ToResultIntent.putExtra("IsTEdit" , "true");

                    startActivity(ToResultIntent);

                    FindPublishSecondActivity.this.finish();
                    PublicWay.TeamFirst.finish();

                    if(PublicWay.TeamPageDetail!=null) {
                        PublicWay.TeamPageDetail.finish();
                    }
                } else {
                    tvComplete.setEnabled(true);
                    mApplication.baseViewLoadingdismiss();
                }
            }

            @Override
            public void reqError(String error) {
                hideProgress();
                tvComplete.setEnabled(true);
                mApplication.baseViewLoadingdismiss();
            }
        };

        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "team/update", params, volleyRequest, "team/update");
    }

    /**
     * Builds the same form as TEditRequest but without team_id, and sends it to team/add. The
     * video fields are sent as they stand after the upload callbacks.
     */
    private void TeamAddRequest(String JsonImgs) {
        String time = "" + System.currentTimeMillis() / 1000;
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("team_type", typeTabSting);
        params.put("tag_ids", ReturnJobTabID);//tag_ids===字符串
        params.put("title", etTitle.getText().toString());
        params.put("description", etDesc.getText().toString());
        params.put("video_logo", video_logo);
        params.put("video_url", video_url);
        params.put("urls", JsonImgs);//urls====Json数组
        params.put("city", city);
        params.put("province", province);
        params.put("city_id", cityid);
        params.put("province_id", provinceid);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String json) {
                hideProgress();
                mApplication.baseViewLoadingdismiss();
                tvComplete.setEnabled(true);
                Map<String, Object> map = JsonUtil.getMapForJson(json);
                // Does the same cleanup as the edit path, but marks the result screen with IsTEdit
                // "false" and does not finish TeamPageDetail.
                if (JsonUtil.pasrseMessage(map, FindPublishSecondActivity.this)) {
                    TeamPageFragemnt.TeamisChange = true;
                    VideoUpDateList.clear();
                    //清除选择的图片
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;



                    //通知关闭
                    Intent intent = new Intent("data.broadcast.action");
                    sendBroadcast(intent);




                    Intent ToResultIntent = new Intent(FindPublishSecondActivity.this, FindPublishResultActivity.class);
                    ToResultIntent.putExtra("explore_tag_id", explore_tag_id);
                    ToResultIntent.putExtra("IsTEdit" , "false");

                    startActivity(ToResultIntent);

                    FindPublishSecondActivity.this.finish();
                    PublicWay.TeamFirst.finish();
                } else {
                    tvComplete.setEnabled(true);
                    mApplication.baseViewLoadingdismiss();
                }
            }
            @Override
            public void reqError(String error) {
                hideProgress();
                tvComplete.setEnabled(true);
                mApplication.baseViewLoadingdismiss();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "team/add", params, volleyRequest, "teams/add");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and previewer replies both replace the whole shared image list, so removals and
        // reorders made there carry over to the grid.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == FIND_REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(images);
                publishChosePhotoAdapter_n.notifyDataSetChanged();
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == FIND_REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(images);
                publishChosePhotoAdapter_n.notifyDataSetChanged();

            }
        }else if( resultCode == 1006) {//视频返回
            if (data != null) {

                isVideoUpload = false;
                isVideoLogoUpload = false;

                long duration = data.getLongExtra("duration", 0);

                // This local variable hides the videoPath field. The field is set later, from the
                // trimmer's result.
                String videoPath = data.getStringExtra("videoPath");
                if (duration < 10*1000) {
                    MyToast.showToast(this, "视频时长不足十秒！");
                    return;
                }
                Intent intent = new Intent(this, TrimmerActivity.class);
                intent.putExtra("duration", duration);
                intent.putExtra("EXTRA_VIDEO_PATH", videoPath);
                startActivityForResult(intent, RESULT_CODE_VIDEO_EDIT);


            }
        }
        // This check runs on its own after the chain above, so RESULT_OK replies are routed by
        // request code here.
        if (resultCode == RESULT_OK) {// 说明返回的Result_ok

            switch (requestCode) {
                case TABVIEW_CODE:
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");

                    // The ids are only filled through this branch, so TEditRequest and
                    // TeamAddRequest send them empty until the user picks an address.
                    provinceid = data.getStringExtra("provinceid");
                    cityid = data.getStringExtra("cityid");

                    tv_publish_address.setText(province + " " + city);

                    break;

                // The player returns RESULT_OK after the user deletes the video, so the video tile
                // becomes empty again.
                case VIDEOPAGE:
                    VideoUpDateList.clear();
                    break;
                case RECORDE_SHOW:
                    RecordResult result = new RecordResult(data);
                    result.getDuration();
                    VideoUpDateList.clear();
                    // Stores the first thumbnail, the file path and flag "0", marking a local
                    // video that onClick will upload.
                    VideoUpDateList.add(result.getThumbnail()[0]);
                    VideoUpDateList.add(result.getPath());
                    VideoUpDateList.add("0");
                    publishChosePhotoAdapter_n.notifyDataSetChanged();

                    break;
                case 368://annca视频
                    VideoUpDateList.clear();
                    IsRecording = true;
                    if(data!=null) {
                        // The cover is a frame taken from the returned file by GetFirstFrame.
                        // Without data the list stays empty.
                        VideoUpDateList.add(getFirstFrame.GetImagePath(data.getStringExtra("io.prirevex.annca.camera_video_file_path")));
                        VideoUpDateList.add(data.getStringExtra("io.prirevex.annca.camera_video_file_path"));
                        VideoUpDateList.add("0");
                    }
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                    break;
                case RESULT_CODE_VIDEO_EDIT:
                    IsRecording = false;
                    String thumbPath = "";
                    if (data != null) {
                        // The trimmed path also goes into the videoPath field, which doVideoUpload
                        // reads when there is no cover. An empty thumbnail is replaced by a frame
                        // extracted from the video.
                        videoPath = data.getStringExtra("videoPath");
                        thumbPath = data.getStringExtra("thumbPath");
                    }
                    VideoUpDateList.clear();
                    VideoUpDateList.add(thumbPath);
                    VideoUpDateList.add(videoPath);
                    VideoUpDateList.add("0");
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                    if (StringUtils.isEmpty(VideoUpDateList.get(0))) {
                        VideoUpDateList.clear();
                        VideoUpDateList.add(getFirstFrame.GetImagePath(videoPath));
                        VideoUpDateList.add(videoPath);
                        VideoUpDateList.add("0");
                        publishChosePhotoAdapter_n.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }

        }

    }


    /**
     * Finishes every activity registered in PublicWay.activityList and clears the static image
     * list and Bimp.max, so the next publish starts with no selection. It then broadcasts the same
     * close action as a successful request.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        VideoUpDateList.clear();
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                PublicWay.activityList.get(i).finish();
            }
        }

        //清除选择的图片
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;

        //通知关闭
        Intent intent = new Intent("data.broadcast.action");
        sendBroadcast(intent);
    }

    /**
     * Refreshes the grid so it shows the current contents of the shared lists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try{
            publishChosePhotoAdapter_n.notifyDataSetChanged();
        }
        catch(EnumConstantNotPresentException e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. It enables the complete button again and does the same
        // teardown as onBackPressed. The method returns true for every key code, so all key-down
        // events are consumed here.
        if(keyCode == 4) {//返回键

            if(tvComplete!=null){
                tvComplete.setEnabled(true);
            }

            for(int i=0;i<PublicWay.activityList.size();i++){
                if(null != PublicWay.activityList.get(i)){
                    PublicWay.activityList.get(i).finish();
                }
            }

            //清除选择的图片
            VideoUpDateList.clear();
            Bimp.tempSelectBitmap.clear();
            Bimp.max = 0;

            //通知关闭
            Intent intent = new Intent("data.broadcast.action");
            sendBroadcast(intent);
        }
        return true;
    }








}
