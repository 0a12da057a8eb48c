/*
 * Collects a want-to-buy post (title, description, contact, category, region, up to four tags, up
 * to seven photos and an optional video) and submits it as a create or update request. onCreate
 * reads the login values, binds views and adapters, then fills the form either from an
 * "EditorString" JSON extra or from the current location, and finally loads the cached tags.
 * Submission runs as a chain of callbacks: video cover upload, then video upload, then compression
 * and upload of local photos to Qiniu, then a signed Volley POST. The photo selection lives in
 * Bimp.tempSelectBitmap, which the picker screens also read, and the video state lives in
 * WantVideoUpDateList; ClearPage empties both when the page is left or the post succeeds.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.dordelio.post.adapter.PublishTypeRecyclerAdapter;
import com.dordelio.post.common.Contant;
import com.dordelio.post.page.PageUtil.PublishSecondUploadUtil;
import com.dordelio.post.ui.DragGridView;
import com.dordelio.post.ui.FGVideo.PlayActivity;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.FileUtil;
import com.dordelio.post.utils.ImageUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.QuPai.RecordResult;
import com.dordelio.post.utils.SpacesItemDecoration;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 求购发布页面
 **/
public class WantToBuyPublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the image picker grid and the preview/delete screen; onActivityResult
     * tells their replies apart by result codes 1004 and 1005, each paired with one of these
     * codes.
     */
    private static final int FIND_REQUEST_CODE_SELECT  = 70002;
    private static final int FIND_REQUEST_CODE_PREVIEW = 70003;
    /**
     * Request code for the trimming screen; its RESULT_OK reply carries the trimmed video path and
     * its thumbnail path.
     */
    private static final int RESULT_CODE_VIDEO_EDIT    = 1001;
    private BaseApplication        mApplication;
    private DisplayImageOptions    optionsImage;
    private String                 userId                 = "";
    private String                 openKey                = "";
    private TextView               head_back, head_text;
    private View                   classification_view;
    private View                   want_to_buy_address_view;
    private View                   want_to_buy_publish_submit_view;
    private DragGridView           noScrollgridview;
    private EditText               etTitle, etDesc;
    private TextView               classification_text, address_text;
    private EditText               want_buy_phone;
    /**
     * COLOR1 paints a selected tag label and COLOR2 an unselected one in the tag row.
     */
    private int                    COLOR1                 = Color.parseColor("#ffffff");
    private int                    COLOR2                 = Color.parseColor("#4a4a4a");
    /**
     * product_class_id and product_style_id come from the category picker or from the edited post;
     * product_id is sent only when editing.
     */
    private String                 product_class_id;
    private String                 product_style_id;
    private String                 product_id;
    private String                 city, province;
    private RecyclerView           TradelabelRecyclerView;
    private GetFirstFrame          getFirstFrame;
    private PublishTypeRecyclerAdapter     publishTypeRecyclerAdapter;
    private PublishSecondUploadUtil        publishSecondUploadUtil;
    private PublishChosePhotoAdapter_N     publishChosePhotoAdapter_n;
    /**
     * Request codes for recording, the category picker, the region picker and the video player;
     * these are handled only when the reply is RESULT_OK.
     */
    private final int RECORDE_SHOW      = 70001, CHOOSETEPYPAGE = 70004, TABVIEW_CODE = 70005, VIDEOPAGE = 70006;
    private       TextView classification_2, address_text_2;
    private       MoreWindow mMoreWindow;
    /**
     * Remote cover and video URLs sent with the post; the uploads fill them, or the edited post
     * does, and they are reset to empty whenever no video is attached.
     */
    private       String                               video_logo   = "", video_url = "";
    /**
     * Holds the product_tag_id strings of the selected tags, at most four, in selection order;
     * each one becomes an indexed product_tag_ids parameter.
     */
    private List<String>               Type               = new ArrayList<>();
    /**
     * Backs the tag row; it is filled once from the cached tag list.
     */
    private List<Map<String, Object>> TradelabelMap      = new ArrayList<Map<String, Object>>();
    /**
     * Compressed copies of the local photos that still have to be uploaded.
     */
    private List<Uri>          ImagePaths      = new ArrayList<>();
    /**
     * Final photo URLs in the order they are posted; the first one is used as the cover.
     */
    private List<String>       ImgsReturn      = new ArrayList<>();
    /**
     * Photos that are already remote; they are reused as they are and never uploaded.
     */
    private List<String>       NetworkImg      = new ArrayList<>();
    /**
     * True when the first selected photo is already remote, so the remote URLs are placed before
     * the uploaded ones instead of after them.
     */
    private boolean NetworkImgIsFirst = false;
    private String                   JsonImgsStr          = "";
    /**
     * Stays true until the first photo upload succeeds, and that success starts the other uploads;
     * it is reset after a failure or a finish.
     */
    private boolean IsfistPhoto    = true;
    /**
     * Local path of the last camera video that uploaded successfully; a submit with the same path
     * skips the upload.
     */
    private String  QPVideoString = "";
    private String provinceid      = "", cityid = "";
    /**
     * Counts finished photo uploads and is compared with ImagePaths.size() to detect the end of
     * the batch.
     */
    private int     UpImageNum     = 0;
    private String         phone = "";
    /**
     * True when the page edits an existing post; it selects the update endpoint, adds product_id
     * and preselects the old tags.
     */
    private Boolean IsEdit        = false;
    private List<Map<String, Object>> labelsmap         = new ArrayList<>();
    private Map<String, Object>       WantToBuyEditorMap = new HashMap<>();
    /**
     * Video state as three strings: index 0 is the cover path or URL, index 1 the video path or
     * URL, and index 2 is "0" for a new local video that must be uploaded or "1" for the edited
     * post's video, which is sent unchanged. An empty list means no video.
     */
    private List<String> WantVideoUpDateList = new ArrayList<>();
    /**
     * True when the video came from the camera result (request code 368) and false after trimming;
     * it decides which upload check the submit uses.
     */
    private Boolean IsRecording   = false;
    /**
     * Record which parts of the current trimmed video are already uploaded, so a retry after a
     * failure resumes with the missing part; both flags are reset when a new video is chosen.
     */
    boolean        isVideoUpload     = false;
    boolean        isVideoLogoUpload = false;
    /**
     * Local path of the video to upload; the trimming result sets it, or the submit handler sets
     * it for a camera video.
     */
    String         videoPath         = "";
    /**
     * uploading guards the video upload and upimgloading the photo upload; both are cleared inside
     * the upload callbacks.
     */
    volatile boolean uploading   = false, upimgloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Login values are read before findid because findid already requests the upload tokens
        // with userId and openKey; initview must come after findid because it uses the views and
        // the photo adapter created there.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
        phone = "" + Mysharedpreference.getstring(this, "login_info", "phone");
        setContentView(R.layout.activity_want_to_buy_publish);
        mApplication = (BaseApplication) getApplication();
        optionsImage = mApplication.initDisplayImageOptions();
        getFirstFrame = new GetFirstFrame(this);
        findid();
        initview();
    }

    /**
     * A non-empty "EditorString" extra switches the page to edit mode: the parsed JSON map fills
     * every field, the old tag list goes into labelsmap for RegisterRequest_tab, and EditUse loads
     * the old photos and video. Without that extra, the header shows the publish title and the
     * region comes from the location held in MainActivity.
     */
    private void SelectDisplay() {
        if(!StringUtils.isEmpty(getIntent().getStringExtra("EditorString"))){
            WantToBuyEditorMap = JsonUtil.getMapForJson(getIntent().getStringExtra("EditorString"));
            IsEdit = true;

            head_text.setText("编辑求购");
            etTitle.setText(""+ WantToBuyEditorMap.get("commodity_name"));
            etDesc.setText(""+ WantToBuyEditorMap.get("description"));
            address_text.setText(WantToBuyEditorMap.get("province")+" "+WantToBuyEditorMap.get("city"));
            // The values are concatenated with "", so a missing key becomes the text "null"
            // instead of a null reference; city and province are sent unchanged unless a new
            // region is picked.
            city = ""+WantToBuyEditorMap.get("city");
            province = ""+WantToBuyEditorMap.get("province");
            want_buy_phone.setText(""+WantToBuyEditorMap.get("contact"));
            classification_text.setText(WantToBuyEditorMap.get("parent_commodity_type_name")+" | "+WantToBuyEditorMap.get("commodity_type_name"));
            product_class_id = ""+WantToBuyEditorMap.get("parent_commodity_type_id");
            product_style_id = ""+WantToBuyEditorMap.get("commodity_type_id");
            product_id = ""+WantToBuyEditorMap.get("transaction_id");

            labelsmap = JsonUtil.getlistForJson(""+WantToBuyEditorMap.get("labels"));

            EditUse();
        }else {
            IsEdit = false;

            head_text.setText("发布求购");
            address_text.setText(MainActivity.Locprovince+" "+MainActivity.Loccity);
            city = MainActivity.Loccity;
            province = MainActivity.Locprovince;
        }
        // In edit mode product_id is always a non-null string after the concatenation above, so
        // this fallback to the "transaction_id" extra only applies to a new post.
        if(product_id == null && getIntent().getStringExtra("transaction_id") != null){
            product_id = getIntent().getStringExtra("transaction_id");
        }

    }

    /**
     * Creates the upload helper, sets up the image picker through it, and binds the views and the
     * photo adapter; it must run before initview.
     */
    private void findid() {
        // Both upload tokens are requested when the page opens: imgAuth is used for covers and
        // photos, and auth for the video. The submit handler requests them again.
        publishSecondUploadUtil = new PublishSecondUploadUtil(this);
        publishSecondUploadUtil.GetQNImgToken(userId, openKey);
        publishSecondUploadUtil.GetToken(userId, openKey);
        publishSecondUploadUtil.initImagePicker();

        // Empties the working directory at Contant.Path each time the page opens.
        File file = new File(Contant.Path);
        FileUtil.deleteFile(file);


        head_back = (TextView) this.findViewById(R.id.head_back);
        classification_2 = (TextView) this.findViewById(R.id.classification_2);
        address_text_2 = (TextView) this.findViewById(R.id.address_text_2);

        head_text = (TextView) this.findViewById(R.id.head_text);
        noScrollgridview = (DragGridView) this.findViewById(R.id.noScrollgridview);
        want_to_buy_publish_submit_view = this.findViewById(R.id.want_to_buy_publish_submit_view);

        classification_view = this.findViewById(R.id.classification_view);
        classification_text = (TextView) this.findViewById(R.id.classification_text);
        want_to_buy_address_view = this.findViewById(R.id.want_to_buy_address_view);
        address_text = (TextView) this.findViewById(R.id.address_text);
        TradelabelRecyclerView = (RecyclerView) this.findViewById(R.id.type_recycler);
        etTitle = (EditText) this.findViewById(R.id.et_publish_title);
        etDesc = (EditText) this.findViewById(R.id.et_publish_need);
        want_buy_phone = (EditText) this.findViewById(R.id.want_buy_phone);
        // The grid adapter is given the shared selection list and WantVideoUpDateList; the code
        // below changes these lists and then calls notifyDataSetChanged to show the change.
        publishChosePhotoAdapter_n = new PublishChosePhotoAdapter_N(this, optionsImage, mApplication,
                Bimp.tempSelectBitmap, this,WantVideoUpDateList);

    }

    private void initview() {
        // The contact field starts with the phone number saved at login; edit mode overwrites it
        // in SelectDisplay.
        want_buy_phone.setText(phone);
        want_to_buy_publish_submit_view.setEnabled(true);
        //相片
        noScrollgridview.setSelector(new ColorDrawable(0)); // 去点击后黄色效果
        noScrollgridview.setAdapter(publishChosePhotoAdapter_n);
        //相片
        MYTypeface.myTypeface(this, head_back, classification_2, address_text_2);
        // Tags are shown in one horizontally scrolling row, with SpacesItemDecoration(10) between
        // the items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //布局管理器
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        TradelabelRecyclerView.setLayoutManager(layoutManager);
        //设置适配器
        publishTypeRecyclerAdapter = new PublishTypeRecyclerAdapter(this, TradelabelMap);
        TradelabelRecyclerView.addItemDecoration(new SpacesItemDecoration(10));
        TradelabelRecyclerView.setAdapter(publishTypeRecyclerAdapter);

        // Listeners are attached before SelectDisplay, and RegisterRequest_tab runs last because
        // it needs IsEdit and labelsmap from SelectDisplay to preselect the tags.
        PublishonClickListener();
        classification_view.setOnClickListener(this);
        want_to_buy_address_view.setOnClickListener(this);
        want_to_buy_publish_submit_view.setOnClickListener(this);
        head_back.setOnClickListener(this);

        SelectDisplay();

        RegisterRequest_tab();
    }

    @Override
    public void onClick(View v) {
        // The back button asks for confirmation through ToChoose; the category and region views
        // open pickers whose answers arrive in onActivityResult.
        switch (v.getId()) {
            case R.id.head_back:
                ToChoose();
                break;
            case R.id.classification_view://商品分类
                Intent intent = new Intent(this, BusinessPubishGenreActivity.class);
                startActivityForResult(intent, CHOOSETEPYPAGE);
                break;
            case R.id.want_to_buy_address_view:
                Intent intent_ = new Intent(this, ChooseAddress.class);
                intent_.putExtra("hasCountry", "1");
                startActivityForResult(intent_, TABVIEW_CODE);
                break;
            case R.id.want_to_buy_publish_submit_view:
                // Tokens are fetched again before each submit, because the uploads below read
                // imgAuth and auth from the helper.
                publishSecondUploadUtil.GetQNImgToken(userId,openKey);
                publishSecondUploadUtil.GetToken(userId,openKey);
                // The checks run in this order and stop at the first empty field with a toast;
                // category and region are checked by their label text.
                if (etTitle.getText().toString().equals("")) {
                    MyToast.showToast(this, "标题不能为空！");
                } else if (etDesc.getText().toString().equals("")) {
                    MyToast.showToast(this, "描述不能为空！");
                } else if (want_buy_phone.getText().toString().equals("")) {
                    MyToast.showToast(this, "联系方式不能为空！");
                } else if (classification_text.getText().toString().equals("")) {
                    MyToast.showToast(this, "请选择求购分类");
                } else if (address_text.getText().toString().equals("")) {
                    MyToast.showToast(this, "请选择地址");
                } else {
                    // The button stays disabled for the whole upload chain; the failure callbacks
                    // of each upload and both request callbacks enable it again.
                    want_to_buy_publish_submit_view.setEnabled(false);
                    // A video is uploaded only when one is present and its flag at index 2 is "0";
                    // an edited post's video (flag "1") goes straight to the photo step and keeps
                    // its old URLs.
                    if(WantVideoUpDateList.size() > 0 && !StringUtils.isEmpty(WantVideoUpDateList.get(0)) && WantVideoUpDateList.get(2).equals("0")){
                        // For a camera video, QPVideoString tells whether this file was already
                        // uploaded; for a trimmed video, the two flags let a retry continue where
                        // the last attempt stopped. Example: the cover succeeded and the video
                        // failed, so isVideoLogoUpload is true and the next submit calls only
                        // doVideoUpload.
                        if(IsRecording){
                            if(!QPVideoString.equals(WantVideoUpDateList.get(1))){
                                showProgress("", "稍等上传工作正在准备！");
                                videoPath = WantVideoUpDateList.get(1);
                                doVideoLogoUpload(Uri.parse(WantVideoUpDateList.get(0)));
                            }else {
                                MyToast.showToast(this,"视频已上传");
                                UpLoadImgsReady();
                            }
                        }else {
                            if(!isVideoLogoUpload){//上传视频封面
                                doVideoLogoUpload(Uri.parse(WantVideoUpDateList.get(0)));
                            }else {
                                if(!isVideoUpload){//上传视频
                                    doVideoUpload(Uri.parse(videoPath));
                                }else {
                                    MyToast.showToast(this,"视频已上传");
                                    UpLoadImgsReady();
                                }
                            }
                        }
                    }else {
                        UpLoadImgsReady();
                    }
                }
                break;
        }
    }

        /**
         * 上传视频封面到七牛，成功后继续上传视频
         */
        private void doVideoLogoUpload(Uri uri) {
            // The key is left undefined and the image token imgAuth is used, as for the photos.
            // The success handler does nothing once the activity is finishing, which ends the
            // chain there.
            showProgress("", "正在上传视频封面");

            String key = IO.UNDEFINED_KEY;
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<>();
            extra.params.put("x:a", "POST安卓图片上传");

            Context context = getApplicationContext();
            // 上传
            IO.putFile(context, publishSecondUploadUtil.imgAuth, key, uri, extra,
                    new CallBack() {

                        @Override
                        public void onProcess(long current, long total) {
                        }

                        @Override
                        public void onSuccess(UploadCallRet ret) {
                            if(!isFinishing()){
                                // The flag is set first so that a later retry skips the cover; the
                                // URL is the fixed Qiniu base followed by the key the upload
                                // returns.
                                isVideoLogoUpload = true;
                                String key = ret.getKey();
                                video_logo = BaseClient.QiNiuUrl + key;
                                doVideoUpload(Uri.parse(videoPath));
                            }
                        }

                        @Override
                        public void onFailure(CallRet ret) {
                            want_to_buy_publish_submit_view.setEnabled(true);
                            hideProgress();
                            MyToast.showToast(WantToBuyPublishActivity.this, "视频封面上传失败，请重试！");
                        }
                    });

    }

    /**
     * The key is built by the helper from userId and the current time in seconds, and the video
     * token auth is used. Success records the URL, remembers the uploaded path in QPVideoString
     * and moves on to the photo step.
     */
    private void doVideoUpload(Uri uri) {
        if(!uploading){
            showProgress("", "正在上传视频");

            String key = publishSecondUploadUtil.getVideoKey(6,userId,""+System.currentTimeMillis()/1000);
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<>();
            extra.params.put("x:a", "POST安卓视频上传");

            Context context = getApplicationContext();
            // 上传

            IO.putFile(context, publishSecondUploadUtil.auth, key, uri, extra, new CallBack() {


                @Override
                public void onProcess(long current, long total) {
                    // Progress as a whole percent: for example, current 512 of total 2048 gives
                    // 512 * 100 / 2048 = 25. Multiplying before dividing keeps the integer result
                    // from dropping to 0.
                    int percent = (int) (current * 100 / total);
                    showProgress("", "正在上传视频" + percent + "%");
                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    uploading = false;
                    isVideoUpload = true;
                    MyToast.showToast(WantToBuyPublishActivity.this,"视频上传成功");
                    String key = ret.getKey();
                    video_url = BaseClient.QiNiuVideoUrl + key;
                    // For a camera video, this lets the next submit with the same file skip the
                    // upload.
                    QPVideoString = WantVideoUpDateList.get(1);
                    UpLoadImgsReady();
                }

                @Override
                public void onFailure(CallRet ret) {
                    uploading = false;
                    want_to_buy_publish_submit_view.setEnabled(true);
                    hideProgress();
                    MyToast.showToast(WantToBuyPublishActivity.this, "视频上传失败，请重试！");
                }
            });
        }

    }



    /**
     * Grid positions 0 to size-1 are photos, position size is the add cell and the position after
     * it is the video cell; with seven photos, position 7 is handled as the video cell.
     */
    private void PublishonClickListener() {
        noScrollgridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The two cells after the photos are marked as not draggable, and drag mode starts
                // only when a photo is long-pressed.
                int[] noDragItem= {Bimp.tempSelectBitmap.size(), Bimp.tempSelectBitmap.size() + 1};
                noScrollgridview.setInvalidItem(noDragItem);
                if  (position <Bimp.tempSelectBitmap.size()){
                    noScrollgridview.longClick();
                }
                return false;
            }
        });

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The keyboard is hidden first, before the picker, the preview, the player or the
                // popup opens.
                InputMethodManager imm = (InputMethodManager) noScrollgridview.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(noScrollgridview.getApplicationWindowToken(), 0);
                }
                // Example with 3 photos: position 3 opens the picker limited to 7, position 4
                // plays or picks a video, and positions 0 to 2 open the preview. With 7 photos,
                // position 7 goes to the video branch.
                if (arg2 == Bimp.tempSelectBitmap.size() && arg2 != 7) {
                    ImagePicker.getInstance().setSelectLimit(7);
                    Intent intent = new Intent(WantToBuyPublishActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, FIND_REQUEST_CODE_SELECT);
                } else {
                    if (arg2 == 7 || arg2 == Bimp.tempSelectBitmap.size() + 1){
                        // When a video is set, the player opens with delete enabled, and its
                        // RESULT_OK reply (VIDEOPAGE) clears the video. Without a video, the
                        // record popup is created once and reused.
                        if(WantVideoUpDateList != null && WantVideoUpDateList.size() > 0 && !StringUtils.isEmpty(WantVideoUpDateList.get(1))){
                            Intent intent = new Intent(WantToBuyPublishActivity.this, PlayActivity.class);
                            intent.putExtra("IsDelete","Delete");
                            intent.putExtra("VideoUrl",WantVideoUpDateList.get(1));
                            startActivityForResult(intent,VIDEOPAGE);
                        }else {
                            if (mMoreWindow == null) {
                                mMoreWindow = new MoreWindow(WantToBuyPublishActivity.this);
                                mMoreWindow.init();
                            }
                            mMoreWindow.showMoreWindow(arg1, 100);
                        }
                    } else {
                        Intent intentPreview = new Intent(WantToBuyPublishActivity.this, ImagePreviewDelActivity.class);
                        // The preview screen reads the selection through DataHolder, and its reply
                        // (result code 1005) replaces the selection.
                        DataHolder.getInstance().save("dh_current_image_folder_items", Bimp.tempSelectBitmap);
                        intentPreview.putExtra("selected_image_position", arg2);
                        startActivityForResult(intentPreview, FIND_REQUEST_CODE_PREVIEW);
                    }
                }
            }
        });

        noScrollgridview.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves the dragged photo from "from" to "to" by adjacent swaps, shifting the
                // photos in between by one place. Example: from 0 to 2 swaps 0-1, then 1-2, so
                // A,B,C becomes B,C,A. Drops outside the photo range are ignored.
                if (from < Bimp.tempSelectBitmap.size() && to < Bimp.tempSelectBitmap.size()) {
                    ImageItem temp = Bimp.tempSelectBitmap.get(from);
                    //直接交互item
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

        // Tapping a tag toggles it, and a fifth selection is refused with a toast. The tag id is
        // added to or removed from Type, and the adapter receives the new selection through
        // SetFlag.
        publishTypeRecyclerAdapter.setOnItemClickLitener(new PublishTypeRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, TextView textView, int position) {
                if (textView.isSelected()) {
                    textView.setSelected(false);
                    textView.setTextColor(COLOR2);
                    // Removal goes by value, the id string, not by position in Type.
                    Type.remove("" + TradelabelMap.get(position).get("product_tag_id"));
                    publishTypeRecyclerAdapter.SetFlag(Type);

                } else {
                    if (Type.size() < 4) {
                        textView.setSelected(true);
                        textView.setTextColor(COLOR1);
                        Type.add("" + TradelabelMap.get(position).get("product_tag_id"));
                        publishTypeRecyclerAdapter.SetFlag(Type);
                    } else {
                        MyToast.showToast(WantToBuyPublishActivity.this, "标签最多只能选择4个");
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched first on the result code: 1004 from the picker and 1005 from the
        // preview replace the photo selection, and 1006 delivers a chosen video. A second check
        // then handles RESULT_OK by request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            if (data != null && requestCode == FIND_REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(images);
                publishChosePhotoAdapter_n.notifyDataSetChanged();
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == FIND_REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(images);
                publishChosePhotoAdapter_n.notifyDataSetChanged();
            }
        }else if (resultCode == 1006) {//视频的选择
            if (data != null ) {
                // A new video resets both upload flags, so nothing from the previous video counts
                // as uploaded. Videos shorter than ten seconds (10 * 1000 ms) are refused; longer
                // ones go to the trimming screen with their duration and path.
                isVideoUpload     = false;
                isVideoLogoUpload = false;
                long     duration = data.getLongExtra("duration",0);
                // This local videoPath hides the field of the same name; the field is set only
                // when the trim result returns.
                String          videoPath = data.getStringExtra("videoPath");

                if(duration < 10 * 1000){
                    MyToast.showToast(WantToBuyPublishActivity.this,"视频时长不足十秒！");
                }else {
                    Intent intent = new Intent(this,TrimmerActivity.class);
                    intent.putExtra("duration",duration);
                    intent.putExtra("EXTRA_VIDEO_PATH",videoPath);
                    startActivityForResult(intent,RESULT_CODE_VIDEO_EDIT);
                }
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE_VIDEO_EDIT:
                    // A trimmed video is marked as not recorded and stored with flag "0" as a new
                    // upload; when data is null, the cover stays "" and the field keeps its old
                    // path.
                    IsRecording = false;
                    String thumbPath = "";
                    if (data != null) {
                        videoPath = data.getStringExtra("videoPath");
                        thumbPath = data.getStringExtra("thumbPath");
                    }
                    WantVideoUpDateList.clear();
                    WantVideoUpDateList.add(thumbPath);
                    WantVideoUpDateList.add(videoPath);
                    WantVideoUpDateList.add("0");
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                    break;
                case RECORDE_SHOW:
                    // The recorder result supplies its first thumbnail as the cover and its file
                    // path as the video.
                    RecordResult sursult = new RecordResult(data);
                    sursult.getDuration();
                    WantVideoUpDateList.clear();
                    WantVideoUpDateList.add(sursult.getThumbnail()[0]);
                    WantVideoUpDateList.add(sursult.getPath());
                    WantVideoUpDateList.add("0");
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                    break;
                case 368:
                    // Camera result: the cover is taken from the video's first frame, and
                    // IsRecording switches the submit to the QPVideoString check.
                    WantVideoUpDateList.clear();
                    IsRecording = true;
                    if (data != null) {
                        WantVideoUpDateList.add(getFirstFrame.GetImagePath(data.getStringExtra("io.prirevex.annca.camera_video_file_path")));
                        WantVideoUpDateList.add(data.getStringExtra("io.prirevex.annca.camera_video_file_path"));
                        WantVideoUpDateList.add("0");
                    }
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                    break;
                case CHOOSETEPYPAGE: //商品分类
                    // The category title is kept only when it is non-empty, but both ids are
                    // always replaced by the returned values.
                    String title = data.getStringExtra("title");
                    if (!StringUtils.isEmpty(title)) {
                        classification_text.setText(title);
                    }
                    product_class_id = data.getStringExtra("product_class_id");
                    product_style_id = data.getStringExtra("product_style_id");
                    break;
                case TABVIEW_CODE:
                    // The ids are sent as city_id and province_id; they stay empty unless a region
                    // is picked here.
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    provinceid = data.getStringExtra("provinceid");
                    cityid = data.getStringExtra("cityid");

                    address_text.setText(province+" "+city);
                    break;
                case VIDEOPAGE:
                    WantVideoUpDateList.clear();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Redraws the grid each time the page returns to the front, since the selection and video
        // lists may have changed while another screen was on top.
        super.onResume();
        try {
            publishChosePhotoAdapter_n.notifyDataSetChanged();
        } catch (EnumConstantNotPresentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back re-enables the submit button and goes through ToChoose, which may ask before
        // leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (want_to_buy_publish_submit_view != null) {
                want_to_buy_publish_submit_view.setEnabled(true);
            }
            ToChoose();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Every exit through here clears the photo and video selection and sends the broadcast
        // through ClearPage.
        super.onBackPressed();
        ClearPage();
        finish();
    }

    private void RegisterRequest_tab() {
        // Tags come from the cached "product_need_tags" JSON, not from a request, and nothing is
        // shown when the cache is empty. In edit mode, Set_Selected returns the ids of the old
        // labels, and these become the initial Type.
        String product_need_tags = Mysharedpreference.getstring(this, "product_need_tags", "product_need_tags");//发布标签
        if (!StringUtils.isEmpty(product_need_tags)) {
            TradelabelMap.addAll(JsonUtil.getlistForJson(product_need_tags));

            if(IsEdit){
                Type.addAll(publishTypeRecyclerAdapter.Set_Selected(labelsmap,true,TradelabelMap));
                publishTypeRecyclerAdapter.SetFlag(Type);
            }

            publishTypeRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void UpLoadImgsReady() {
        //照片
        ImagePaths.clear();
        ImgsReturn.clear();
        JsonImgsStr = "";
        NetworkImgIsFirst = false;
        NetworkImg.clear();
        int photo_num = Bimp.tempSelectBitmap.size();
        for (int i = 0; i < photo_num; i++) {
            if(Bimp.tempSelectBitmap.get(i).source){
                NetworkImg.add(Bimp.tempSelectBitmap.get(i).path);
                if (i == 0) {
                    NetworkImgIsFirst = true;
                }
            }else {
                // The name is the current milliseconds followed by a number from 1 to 10; for
                // example, a random 0.37 gives (int)(3.7) + 1 = 4.
                String fileName = String.valueOf(System.currentTimeMillis()) + ((int) (Math.random() * 10) + 1);
                String imagePath = Bimp.tempSelectBitmap.get(i).path;
                try {
                    FileUtils.saveBitmap(ImageUtils.compressImage(Bimp.revitionImageSize(imagePath)), fileName);
                    // FileUtils.pathString is read right after saveBitmap to find the saved file;
                    // a photo whose save throws is left out of the upload.
                    ImagePaths.add(Uri.parse(FileUtils.pathString));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        if (ImagePaths != null && ImagePaths.size() > 0) {
            showProgress("", "正在准备上传图片");
            doImgUpload(ImagePaths.get(0));
        } else {
            if(NetworkImg != null && NetworkImg.size() > 0){
                ImgsReturn.addAll(NetworkImg);
                ImageFinsh();
            }else {
                BuyPublishRequest(ImgsReturn,"");
            }
        }
    }

    /**
     * Starts the uploads for every local photo after the first one in this loop; their URLs are
     * appended as each one finishes.
     */
    private void UpLoadImgsPhoto() {
        for (int j = 1; j < ImagePaths.size(); j++) {
            doImgUpload(ImagePaths.get(j));
        }
    }

    /**
     * Uploads one compressed photo with the image token. Each success appends its URL and raises
     * the count; the first success also starts the other uploads. Once the count reaches
     * ImagePaths.size(), ImageFinsh sends the post. Example: 3 local photos plus a remote one that
     * is not first give counts 1, 2 and 3, and then the remote URL is appended.
     */
    private void doImgUpload(Uri uri) {
        upimgloading = false;
        if(!upimgloading){
            upimgloading = true;
            String key = IO.UNDEFINED_KEY;
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<>();
            extra.params.put("x:a", "POST安卓图片上传");

            Context context = getApplicationContext();
            // 上传
            IO.putFile(context, publishSecondUploadUtil.imgAuth, key, uri, extra,
                    new CallBack() {

                        @Override
                        public void onProcess(long current, long total) {
                        }

                        @Override
                        public void onSuccess(UploadCallRet ret) {
                            if(!isFinishing()){
                                String key = ret.getKey();
                                upimgloading = false;
                                if (IsfistPhoto) {
                                    IsfistPhoto = false;
                                    UpLoadImgsPhoto();
                                    // When the first selected photo was remote, all remote URLs
                                    // are added before the first uploaded URL, so the cover,
                                    // ImgsReturn[0], stays that remote photo.
                                    if (NetworkImgIsFirst) {
                                        ImgsReturn.addAll(NetworkImg);
                                    }
                                }
                                ImgsReturn.add(BaseClient.QiNiuUrl + key);
                                UpImageNum += 1;
                                showProgress("", "正在上传图片" + UpImageNum + " / " + ImagePaths.size());
                                // The count is compared with ImagePaths.size() and not with the
                                // whole selection, because remote photos are never uploaded.
                                if (UpImageNum == ImagePaths.size()) {
                                    if (!NetworkImgIsFirst) {
                                        if(NetworkImg.size() > 0){
                                            ImgsReturn.addAll(NetworkImg);
                                        }
                                    }
                                    ImageFinsh();
                                }
                            }
                        }

                        @Override
                        public void onFailure(CallRet ret) {
                            // A failed photo deletes all compressed copies, resets the counter and
                            // the first-photo flag, and re-enables the button so the whole batch
                            // can be retried.
                            upimgloading = false;
                            if(!isFinishing()){
                                for (int i = 0; i < ImagePaths.size(); i++) {
                                    FileUtil.deleteFile(ImagePaths.get(i).toString());
                                }
                                UpImageNum = 0;
                                IsfistPhoto = true;
                                want_to_buy_publish_submit_view.setEnabled(true);
                                hideProgress();
                                MyToast.showToast(WantToBuyPublishActivity.this, "图片上传失败，请重试！");
                            }

                        }
                    });
        }


    }

    private void ImageFinsh() {
        // Stores the URL list as JSON in JsonImgsStr and resets the upload counters for a later
        // submit. It then sends the post with the first URL as the cover, or "" when there is
        // none.
        hideProgress();
        want_to_buy_publish_submit_view.setEnabled(true);
        Gson gson = new Gson();
        JsonImgsStr = gson.toJson(ImgsReturn);
        UpImageNum = 0;
        IsfistPhoto = true;
        want_to_buy_publish_submit_view.setEnabled(true);
        if(WantVideoUpDateList == null || WantVideoUpDateList.size() <= 0){
            video_logo = "";
            video_url = "";
        }
        if(ImgsReturn != null && ImgsReturn.size() > 0){
            BuyPublishRequest(ImgsReturn,ImgsReturn.get(0));
        }else {
            BuyPublishRequest(ImgsReturn,"");
        }

        mApplication.baseViewLoadingdismiss();
    }

    /**
     * Builds the form in a LinkedHashMap so the parameters keep insertion order. Lists go out as
     * indexed keys; for example, two tags give product_tag_ids[0] and product_tag_ids[1]. The sign
     * is the MD5 of userId, the timestamp in seconds and openKey concatenated, using the same
     * timestamp that is sent as the timestamp parameter.
     */
    private void BuyPublishRequest(List<String> imgjson,String CoverUrl) {
        if(WantVideoUpDateList == null || WantVideoUpDateList.size() <= 0){
            video_logo = "";
            video_url = "";
        }
        showProgress("", "正在提交数据，请稍等");
        String time = "" + System.currentTimeMillis() / 1000;

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();


        // product_id is sent only for updates, and the endpoint below is chosen by the same flag.
        if(IsEdit){
            params.put("product_id", product_id);
        }
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("product_cover_url", CoverUrl);
        params.put("product_style_id", product_style_id);
        params.put("product_class_id", product_class_id);
        params.put("product_title", "" + etTitle.getText());
        params.put("product_content", "" + etDesc.getText());
        params.put("product_mobile", "" + want_buy_phone.getText());
        params.put("product_video_cover_url", video_logo);
        params.put("product_video_url", video_url);
        params.put("product_city_name", city);
        params.put("product_province_name", province);
        params.put("city_id", cityid);
        params.put("province_id", provinceid);
        for (int i = 0; i < Type.size(); i++) {
            params.put("product_tag_ids[" + i + "]", Type.get(i));
        }
        for (int i = 0; i < imgjson.size(); i++) {
            params.put("product_pics[" + i + "]", "" + imgjson.get(i));
        }
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                hideProgress();
                mApplication.baseViewLoadingdismiss();
                want_to_buy_publish_submit_view.setEnabled(true);
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                // Only a response accepted by pasrseMessage leads on. The result page gets the
                // category id, the edit flag as "true" or "false", and product type "2". Then the
                // selection is cleared, every activity in PublicWay.activityList that is not
                // already finishing is finished, and this one is finished too.
                if (JsonUtil.pasrseMessage(map, WantToBuyPublishActivity.this)) {
                    Intent ToPublishSuccessPage = new Intent(WantToBuyPublishActivity.this, BusinessPublishResultActivity.class);
                    ToPublishSuccessPage.putExtra("product_style_id", product_style_id);
                    ToPublishSuccessPage.putExtra("IsEdit", ""+String.valueOf(IsEdit));
                    ToPublishSuccessPage.putExtra("product_type", "2");
                    startActivity(ToPublishSuccessPage);
                    ClearPage();

                    for (int i = 0; i < PublicWay.activityList.size(); i++) {
                        if (null != PublicWay.activityList.get(i)) {
                            if (!PublicWay.activityList.get(i).isFinishing()) {
                                PublicWay.activityList.get(i).finish();
                            }
                        }
                    }
                    finish();
                }
            }

            @Override
            public void reqError(String error) {
                // Only re-enables the button and hides the progress, so the form stays filled for
                // a retry.
                want_to_buy_publish_submit_view.setEnabled(true);
                hideProgress();
            }
        };
        if(IsEdit){
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/need/update", params, volleyRequest, "product/need/update");
        }else {
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/need/create", params, volleyRequest, "product/need/create");
        }
    }

    /**
     * 清除已选的图片和视频，并发送广播
     **/
    private void ClearPage() {
        // The grid and the picker read these same lists, and Bimp.max is reset to 0 along with
        // them.
        WantVideoUpDateList.clear();
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        Intent intent = new Intent("data.broadcast.action");
        sendBroadcast(intent);
    }

    private void ToChoose() {
        // Leaves at once when the category, title and description are all empty; otherwise a
        // dialog asks first, with a message worded for editing or for a new post. The phone field
        // and the photos are not checked here.
        if (StringUtils.isEmpty("" + classification_text.getText()) &&
                StringUtils.isEmpty("" + etTitle.getText()) &&
                StringUtils.isEmpty("" + etDesc.getText())) {
            onBackPressed();
        } else {
            new CustomDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage((IsEdit ? "是否放弃编辑？" : "是否放弃当前输入内容？"))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    private void EditUse() {
        // The video list gets flag "1", so the submit keeps the old URLs instead of uploading, and
        // video_logo and video_url are preset to them. Each URL in the "urls" JSON array becomes
        // an ImageItem marked source true, so UpLoadImgsReady passes it on as a remote URL, and
        // each is registered as selected in the ImagePicker. A JSON error is only logged.
        ImagePicker imagePicker = ImagePicker.getInstance();
        WantVideoUpDateList.clear();
        WantVideoUpDateList.add(""+ WantToBuyEditorMap.get("video_logo"));
        WantVideoUpDateList.add(""+ WantToBuyEditorMap.get("video_url"));
        WantVideoUpDateList.add("1");
        video_logo = ""+ WantToBuyEditorMap.get("video_logo");
        video_url = ""+ WantToBuyEditorMap.get("video_url");
        JSONArray imgArray;
        try {
            imgArray = new JSONArray(""+ WantToBuyEditorMap.get("urls"));
            int Length = imgArray.length();
            for (int i = 0; i < Length; i++) {
                if( Length > 0){
                    ImageItem takePhoto = new ImageItem();
                    Bimp.tempSelectBitmap.add(takePhoto);
                    Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size()-1).path = ""+imgArray.get(i);
                    Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size()-1).source = true;
                    imagePicker.addSelectedImageItem(i,Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size()-1),true );
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
