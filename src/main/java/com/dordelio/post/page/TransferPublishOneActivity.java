/*
 * Runs the first screen of publishing a transfer listing. The screen collects a category,
 * condition, brand, model, prices, up to seven images and one optional video, and shows a live
 * guarantee fee for the price. The images sit in the shared static list Bimp.tempSelectBitmap, and
 * the video is a three-slot list; both are handed to the grid adapter and shown again after each
 * notifyDataSetChanged. The Next button runs a chain of callbacks: video cover upload, then video
 * upload, then image uploads, then ImageFinsh, which packs every value into a map for
 * TransferPublishSecondActivity. When the intent carries "EditorString", an existing product's
 * values and media are loaded into the same fields first.
 */
package com.dordelio.post.page;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dordelio.post.adapter.PublishChosePhotoAdapter_N;
import com.dordelio.post.common.Contant;
import com.dordelio.post.page.PageUtil.PublishSecondUploadUtil;
import com.dordelio.post.ui.DragGridView;
import com.dordelio.post.ui.FGVideo.PlayActivity;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.FileUtil;
import com.dordelio.post.utils.ImageUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.QuPai.RecordResult;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.chosephoto.FileUtils;
import com.dordelio.post.utils.chosephoto.PublicWay;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import io.github.prirevex.annca.Annca;
import io.github.prirevex.annca.internal.configuration.AnncaConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 转让发布第一步
 */
public class TransferPublishOneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "login_info" preferences in onCreate and sent with every upload-token request.
     */
    private String userId = "";
    private String openKey = "";
    private BaseApplication mApplication;
    private DisplayImageOptions optionsImage;//图片显示参数
    /**
     * Request codes for startActivityForResult; onActivityResult matches on the same constants to
     * tell which picker answered.
     */
    private final int RECORDE_SHOW = 70001;
    private final int CHOOSETEPYPAGE = 70004;
    private final int CONDITIONVIEW = 70005;
    private final int BRANDVIEW = 70006;
    private final int MODELVIEW = 70007;
    private final int VIDEOPAGE = 70008;
    private TextView head_back;//返回
    private TextView detailsOperation;//操作
    private DragGridView noScrollgridview;//网格布局
    private View classification_view;//分类
    private TextView classification_text;//分类文本
    private EditText etPrice;//现在价格
    private EditText etOriginPrice;//原价价格
    private TextView tvGuarantee;//担保费
    private View condition_view;//成色
    private TextView condition_text;//成色
    private View brand_view;//品牌
    private TextView brand_text;//品牌
    private View model_view;//型号
    private TextView model_text;//型号
    private TextView transfer_publish_next;
    private TextView classification_zticon;
    private TextView brand_zticon;
    private TextView model_zticon;
    private TextView condition_zticon;
    private TextView tv_guarantee_info_zt;
    private PublishSecondUploadUtil publishSecondUploadUtil;
    private String product_class_id = "";
    private String product_style_id = "";
    private String product_necklace_id = "";
    private String brand_id = "";
    private String brand_name = "";
    private String model_id = "";

    private PublishChosePhotoAdapter_N publishChosePhotoAdapter_n;
    /**
     * Collected in ImageFinsh and passed whole to the second step as the Serializable
     * "BusinessDeliverMap" extra.
     */
    private Map<String, Object> PublishSecondMap = new HashMap<>();
    /**
     * Static, so the decoded add-picture bitmap is reachable without a reference to this activity;
     * it is decoded again on each onCreate.
     */
    public static Bitmap bimap;
    private List<Uri> ImagePaths = new ArrayList<>();//七牛图片上传所需要的数据集合
    /**
     * Final ordered image URLs (remote plus newly uploaded) that ImageFinsh serialises to JSON;
     * element 0 becomes the cover.
     */
    private List<String> ImgsReturn = new ArrayList<>();
    /**
     * Paths of images that are already remote (ImageItem.source true), which are reused without
     * uploading.
     */
    private List<String> NetworkImg = new ArrayList<>();
    /**
     * True when the first grid image is remote, so those remote URLs are put before the uploaded
     * ones in ImgsReturn.
     */
    private boolean NetworkImgIsFirst = false;
    private String JsonImgsStr = "";
    /**
     * Marks the first upload success of a round; only that callback starts the remaining uploads,
     * so each file after the first is started once.
     */
    private boolean IsfistPhoto = true;
    /**
     * Count of finished image uploads in the current round; the round ends when it equals
     * ImagePaths.size().
     */
    private int UpImageNum = 0;
    private String video_logo = "";//视频封面上传成功后返回的路径
    private String video_url = "";//视频上传返回的路径

    /**
     * Local path of the last video uploaded, compared on Next so the same recording is not
     * uploaded twice.
     */
    private String QPVideoString = "";

    private String product_cover_url = "'";//封面

    private Map<String, Object> DetailMap = new HashMap<>();
    private Boolean IsEdit = false;
    private GetFirstFrame getFirstFrame;

    private String videoPath = "";

    /**
     * Whole edit payload parsed from "EditorString"; its "product" entry is parsed again into
     * DetailMap.
     */
    private Map<String, Object> TransfrtPublishEditorMap = new HashMap<>();
    private String TransfrtPublishString = "";

    /**
     * Holds up to three slots: [0] cover image path, [1] video path or URL, [2] "0" for a new
     * recording or "1" for a video loaded from an existing product. Empty means no video.
     */
    private List<String> VideoUpDateList = new ArrayList<>();

    /**
     * Fee settings parsed from the "trade_infos" preference; Calculate treats empty values as 0.
     */
    private String trade_rate;
    private String trade_rate_min;
    private String trade_rate_max;
    private TextView head_text;
    private CustomDialog.Builder DownLoadbuilder;

    /**
     * Screen-on flag is added before super.onCreate so it is set while the window is being set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_publish_one);
        // Registered in PublicWay.activityList with other screens, which lets code holding that
        // list reach this instance.
        PublicWay.activityList.add(this);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.add_picture);
        getFirstFrame = new GetFirstFrame(this);
        MainActivity.page_action = "";
        mApplication = (BaseApplication) getApplication();
        optionsImage = mApplication.initDisplayImageOptions();
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");

        // Only parsed when the preference is non-empty; otherwise the three rate strings stay null
        // and Calculate skips them.
        String trade_infos = Mysharedpreference.getstring(this, "trade_infos", "trade_infos");
        if (!StringUtils.isEmpty(trade_infos)) {
            Map<String, Object> trade_infosmap = JsonUtil.getMapForJson(trade_infos);
            trade_rate = "" + trade_infosmap.get("trade_rate");
            trade_rate_min = "" + trade_infosmap.get("trade_rate_min");
            trade_rate_max = "" + trade_infosmap.get("trade_rate_max");
        }
        // The guarantee explanation screen opens 200 ms later on every visit until the
        // "guaranteePrompt" preference holds "1".
        if (!"1".equals(Mysharedpreference.getstring(this, "guaranteePrompt", "guaranteePrompt")))
            handler.sendEmptyMessageDelayed(1, 200);
        // Order matters: finid binds views and builds the adapter, initview attaches it,
        // SelectDisplay may fill fields and Bimp (and triggers Calculate), and the listeners are
        // added last.
        finid();
        initview();
        SelectDisplay();
        PublishonClickListener();
    }


    /**
     * Message 1, posted from onCreate, opens GuaranteeActivity with a slide-in animation and no
     * exit animation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Intent intent = new Intent(TransferPublishOneActivity.this, GuaranteeActivity.class);
                startActivity(intent);
                overridePendingTransition(com.dordelio.post.R.anim.activity_open, 0);
            }
        }
    };

    /**
     * 控件找id
     **/
    private void finid() {
        // Asks for the image and video upload tokens, which are later read as imgAuth and auth;
        // Next asks again before uploading.
        publishSecondUploadUtil = new PublishSecondUploadUtil(this);
        publishSecondUploadUtil.GetQNImgToken(userId, openKey);
        publishSecondUploadUtil.GetToken(userId, openKey);
        publishSecondUploadUtil.initImagePicker();
        // Clears whatever is stored under Contant.Path before this screen starts.
        File file = new File(Contant.Path);
        FileUtil.deleteFile(file);
        classification_view = findViewById(R.id.classification_view);

        head_back = (TextView) findViewById(R.id.head_back);
        classification_zticon = (TextView) findViewById(R.id.classification_zticon);
        brand_zticon = (TextView) findViewById(R.id.brand_zticon);
        model_zticon = (TextView) findViewById(R.id.model_zticon);
        condition_zticon = (TextView) findViewById(R.id.condition_zticon);
        tv_guarantee_info_zt = (TextView) findViewById(R.id.tv_guarantee_info_zt);
        head_text = (TextView) findViewById(R.id.head_text);
        detailsOperation = (TextView) findViewById(R.id.details_operation);
        noScrollgridview = (DragGridView) findViewById(R.id.noScrollgridview);
        classification_text = (TextView) findViewById(R.id.classification_text);
        etPrice = (EditText) findViewById(R.id.et_price);
        etOriginPrice = (EditText) findViewById(R.id.et_origin_price);
        tvGuarantee = (TextView) findViewById(R.id.tv_guarantee);
        condition_view = findViewById(R.id.condition_view);
        condition_text = (TextView) findViewById(R.id.condition_text);
        brand_view = findViewById(R.id.brand_view);
        model_view = findViewById(R.id.model_view);
        brand_text = (TextView) findViewById(R.id.brand_text);
        model_text = (TextView) findViewById(R.id.model_text);
        transfer_publish_next = (TextView) findViewById(R.id.transfer_publish_next);
        //设置字体
        MYTypeface.myTypeface(this, head_back, classification_zticon, brand_zticon, model_zticon, condition_zticon,
                tv_guarantee_info_zt);
        // The adapter is handed Bimp.tempSelectBitmap and VideoUpDateList; this activity changes
        // those same lists and then calls notifyDataSetChanged instead of passing new data.
        publishChosePhotoAdapter_n = new PublishChosePhotoAdapter_N(TransferPublishOneActivity.this,
                optionsImage,
                mApplication,
                Bimp.tempSelectBitmap,
                TransferPublishOneActivity.this,
                VideoUpDateList);
    }

    /**
     * 判断页面显示状态：编辑 发布
     **/
    private void SelectDisplay() {
        // Edit mode is chosen only when "EditorString" is non-empty; it hides the
        // switch-to-wanted-ad button and loads the product's values.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("EditorString"))) {
            TransfrtPublishString = getIntent().getStringExtra("EditorString");
            TransfrtPublishEditorMap = JsonUtil.getMapForJson(TransfrtPublishString);
            IsEdit = true;
            detailsOperation.setVisibility(View.GONE);
            // The "product" entry is turned back into text with + "" and parsed again, because
            // getMapForJson takes a string.
            DetailMap = JsonUtil.getMapForJson(TransfrtPublishEditorMap.get("product") + "");
            head_text.setText("编辑转让");
            brand_name = DetailMap.get("product_brand_name") + "";
            brand_text.setText(brand_name);
            model_text.setText(DetailMap.get("product_model_name") + "");
            condition_text.setText(DetailMap.get("product_necklace_name") + "");
            classification_text.setText(DetailMap.get("product_class_name") + "|" + DetailMap.get("product_style_name"));
            etPrice.setText(DetailMap.get("product_price") + "");
            String product_price_origin = DetailMap.get("product_price_origin") + "";
            // An original price of "0" is shown as blank, so the optional field looks unset.
            etOriginPrice.setText(product_price_origin.equals("0") ? "" : product_price_origin);
            brand_id = DetailMap.get("product_brand_id") + "";
            model_id = DetailMap.get("product_model_id") + "";
            product_necklace_id = DetailMap.get("product_necklace_id") + "";
            product_style_id = DetailMap.get("product_style_id") + "";
            // Calculate runs here because the loaded price is already in etPrice; EditUse then
            // loads the video and pictures.
            Calculate();
            EditUse();
        } else {
            IsEdit = false;
            detailsOperation.setVisibility(View.VISIBLE);
            head_text.setText("发布转让");
            detailsOperation.setText("求购");
        }
    }

    /**
     * 初始化内容
     **/
    private void initview() {
        DownLoadbuilder = new CustomDialog.Builder(TransferPublishOneActivity.this);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        noScrollgridview.setAdapter(publishChosePhotoAdapter_n);

        head_back.setOnClickListener(this);
        detailsOperation.setOnClickListener(this);
        classification_view.setOnClickListener(this);
        tv_guarantee_info_zt.setOnClickListener(this);
        condition_view.setOnClickListener(this);
        brand_view.setOnClickListener(this);
        model_view.setOnClickListener(this);
        transfer_publish_next.setOnClickListener(this);
    }

    /**
     * 点击操作
     **/
    @Override
    public void onClick(View v) {
        // Back and the wanted-ad switch both go through ToChoose, which asks for confirmation when
        // anything has been entered.
        switch (v.getId()) {
            case R.id.head_back://返回
                ToChoose(true);
                break;
            case R.id.details_operation://切换到求购
                ToChoose(false);
                break;
            case R.id.classification_view://选择分类
                Intent intent = new Intent(this, BusinessPubishGenreActivity.class);
                startActivityForResult(intent, CHOOSETEPYPAGE);
                break;
            case R.id.tv_guarantee_info_zt://担保费说明
                Intent intent1 = new Intent(this, BannerActivity.class);
                intent1.putExtra("title", "POST平台担保服务说明");
                intent1.putExtra("link_url", "http://www.app.example/product/create/fee/agreement/");
                intent1.putExtra("type", false);
                startActivity(intent1);
                break;
            case R.id.condition_view://选择成色
                Intent intent3 = new Intent(this, PublishConditionActivity.class);
                startActivityForResult(intent3, CONDITIONVIEW);
                break;
            case R.id.brand_view://选择品牌
                Intent intent4 = new Intent(this, PublishBrandActivity.class);
                startActivityForResult(intent4, BRANDVIEW);
                break;
            case R.id.model_view://选择型号
                Intent intent5 = new Intent(this, PublishModelActivity.class);
                startActivityForResult(intent5, MODELVIEW);
                break;
            case R.id.transfer_publish_next://点击下一步
                // Tokens are requested again on each press, so uploads in this click use fresh
                // values.
                publishSecondUploadUtil.GetQNImgToken(userId, openKey);
                publishSecondUploadUtil.GetToken(userId, openKey);
                // Checks run in order and stop at the first failure: category, condition, price
                // present, price at least 10, at least one image. Brand, model and original price
                // are optional.
                if (StringUtils.isEmpty(classification_text.getText() + "")) {
                    MyToast.showToast(this, "请选择分类");
                } else if (StringUtils.isEmpty(condition_text.getText() + "")) {
                    MyToast.showToast(this, "请选择成色");
                } else if (StringUtils.isEmpty(etPrice.getText() + "")) {
                    MyToast.showToast(this, "请填写价格");
                } else if (Double.parseDouble(etPrice.getText().toString()) < 10) {
                    MyToast.showToast(getApplicationContext(), "发布商品的价格不能少于10元");
                } else if (Bimp.tempSelectBitmap.size() <= 0) {
                    MyToast.showToast(this, "发布转让必须上传图片");
                } else {
                    // Disabled to block a second press while uploads run; it is enabled again by
                    // every failure callback and by ImageFinsh.
                    transfer_publish_next.setEnabled(false);
                    // 有新录制且未上传的视频时先上传视频，再上传图片
                    if (VideoUpDateList.size() > 0 && !StringUtils.isEmpty(VideoUpDateList.get(0))
                            && VideoUpDateList.get(2).equals("0")) {
                        // Equal paths mean this recording already went up in an earlier attempt,
                        // so only the images are uploaded.
                        if (!QPVideoString.equals(VideoUpDateList.get(1))) {
                            showProgress("", "稍等上传工作正在准备！");
                            videoPath = VideoUpDateList.get(1);
                            doVideoLogoUpload(Uri.parse(VideoUpDateList.get(0)));
                        } else {
                            MyToast.showToast(this, "视频已上传");
                            UpLoadImgsReady();
                        }
                    } else {
                        UpLoadImgsReady();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the video cover with the image token and an undefined key, so the server picks the
     * key. On success it sets video_logo and starts the video upload; on failure it re-enables
     * Next.
     */
    private void doVideoLogoUpload(Uri localFile) {
        showProgress("", "正在上传视频封面");
        String key = IO.UNDEFINED_KEY;
        final PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        extra.params.put("x:a", "POST安卓图片上传");
        Context context = getApplicationContext();
        IO.putFile(context, publishSecondUploadUtil.imgAuth, key, localFile, extra, new CallBack() {
            @Override
            public void onProcess(long current, long total) {
            }

            @Override
            public void onSuccess(UploadCallRet ret) {
                // Skipped when the activity is finishing, so no further upload starts after the
                // screen is closed.
                if (!isFinishing()) {
                    String key = ret.getKey();
                    video_logo = BaseClient.QiNiuUrl + key;
                    doVideoUpload(Uri.parse(videoPath));
                }
            }

            @Override
            public void onFailure(CallRet ret) {
                transfer_publish_next.setEnabled(true);
                hideProgress();
                MyToast.showToast(TransferPublishOneActivity.this, "视频封面上传失败，请重试！");
            }
        });
    }

    volatile boolean uploading = false;

    /**
     * Uploads the file at videoPath with the video token under a key built by getVideoKey from the
     * user id and the current Unix seconds. Success moves on to the image uploads.
     */
    private void doVideoUpload(Uri localFile) {
        if (!uploading) {
            showProgress("", "正在上传视频");
            String key = publishSecondUploadUtil.getVideoKey(6, userId, "" + (System.currentTimeMillis() / 1000));
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<String, String>();
            extra.params.put("x:a", "POST安卓视频上传");
            Context context = getApplicationContext();
            IO.putFile(context, publishSecondUploadUtil.auth, key, localFile, extra, new CallBack() {

                @Override
                public void onProcess(long current, long total) {
                    // Percentage is computed in long arithmetic before the cast; for example 50 of
                    // 200 bytes gives 100 * 50 / 200 = 25.
                    int progress = (int) (100 * current / total);
                    showProgress("", "正在上传视频" + progress + "%");
                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    uploading = false;
                    MyToast.showToast(TransferPublishOneActivity.this, "视频上传成功");
                    // 上传成功
                    String key = ret.getKey();
                    video_url = BaseClient.QiNiuVideoUrl + key;
                    // Records which local file was uploaded, so a later Next with the same path
                    // skips the video.
                    QPVideoString = VideoUpDateList.get(1);
                    UpLoadImgsReady();

                }

                @Override
                public void onFailure(CallRet ret) {
                    uploading = false;
                    transfer_publish_next.setEnabled(true);
                    hideProgress();
                    MyToast.showToast(TransferPublishOneActivity.this, "视频上传失败，请重试！");
                }
            });
        }
    }


    /**
     * 点击事件
     **/
    private void PublishonClickListener() {
        // Long press marks the last two positions (the add cell and the video cell) as not
        // draggable; only a real image position starts drag mode. Returning false lets the normal
        // click handling continue.
        noScrollgridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int[] item = {Bimp.tempSelectBitmap.size(), Bimp.tempSelectBitmap.size() + 1};
                //进入编辑模式 去掉添加图标
                noScrollgridview.setInvalidItem(item);
                if (position < Bimp.tempSelectBitmap.size()) {
                    noScrollgridview.longClick();
                }
                return false;
            }
        });
        // Hides the keyboard first, then chooses the action by grid position. With 3 images,
        // position 3 is the add cell and position 4 is the video cell.
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                InputMethodManager imm = (InputMethodManager) noScrollgridview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(noScrollgridview.getApplicationWindowToken(), 0);
                }
                // At 7 images the add cell is not shown as a picker target: position 7 equals the
                // list size, so this branch is skipped and the video branch takes it.
                if (arg2 == Bimp.tempSelectBitmap.size() && arg2 != 7) //选择图片
                {
                    // Caps selection at 7, matching the position rule above.
                    ImagePicker.getInstance().setSelectLimit(7);
                    Intent intent = new Intent(TransferPublishOneActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, 70002);
                } else if (arg2 == 7 || arg2 == (Bimp.tempSelectBitmap.size() + 1)) {
                    // An existing video (slot 1 non-empty) opens the player with delete enabled;
                    // otherwise the Annca recorder starts.
                    if (VideoUpDateList != null && VideoUpDateList.size() > 0 && !StringUtils.isEmpty(VideoUpDateList.get(1))) {
                        Intent intent = new Intent(TransferPublishOneActivity.this, PlayActivity.class);
                        intent.putExtra("VideoUrl", VideoUpDateList.get(1));
                        intent.putExtra("IsDelete", "Delete");
                        startActivityForResult(intent, VIDEOPAGE);
                    } else {
                        final int REQUEST_CODE_RECORD_ANNCA = 368;
                        final AnncaConfiguration.Builder video = new AnncaConfiguration.Builder(TransferPublishOneActivity.this, REQUEST_CODE_RECORD_ANNCA);
                        video.setMediaAction(100);
                        video.setMediaQuality(13);
                        // The camera is launched only when CAMERA permission is already granted;
                        // otherwise the tap does nothing.
                        if (ActivityCompat.checkSelfPermission
                                (TransferPublishOneActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            new Annca(video.build()).launchCamera();
                        }
                    }
                } else {
                    // Any other position is an image. The list is handed to the preview screen
                    // through DataHolder, together with the tapped index.
                    Intent intentPreview = new Intent(TransferPublishOneActivity.this, ImagePreviewDelActivity.class);
                    DataHolder.getInstance().save("dh_current_image_folder_items", Bimp.tempSelectBitmap);
                    intentPreview.putExtra("selected_image_position", arg2);
                    startActivityForResult(intentPreview, 70003);
                }
            }
        });
        noScrollgridview.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves an item by stepping adjacent swaps. For example from 1 to 3 swaps (1,2)
                // then (2,3), so the item ends at index 3 and the ones between shift left by one.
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
                    // Reasserts the moved item at the target index after the swaps, then refreshes
                    // the grid.
                    Bimp.tempSelectBitmap.set(to, temp);
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                }
            }
        });
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the price to two decimals. For example "12.345": the dot is at 2, the
                // limit is 5, and 5 < 6, so the text becomes "12.34". A leading ".5" becomes
                // "0.5".
                String temp = s.toString();
                if (temp.contains(".")) {
                    int posDot = temp.indexOf(".");
                    if (posDot == 0) {
                        temp = "0" + temp;
                        // setText makes this watcher run again with the new text, which passes
                        // without change, before this call continues.
                        etPrice.setText(temp);
                    }
                    int lenposDot = posDot + 3;
                    if (lenposDot < temp.length()) {
                        temp = temp.substring(0, lenposDot);
                        etPrice.setText(temp);
                    }
                    // Cursor is moved to the end after any rewrite, or else the edit leaves it at
                    // the start.
                    etPrice.setSelection(temp.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fee is recomputed on every change, including the ones CleanView and
                // SelectDisplay make.
                Calculate();
            }
        });
    }

    /**
     * 页面回调
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        // The image picker and preview return their own result codes, each paired with the request
        // code used when they were opened. Either one replaces the shared image list with the
        // returned items.
        super.onActivityResult(requestCode, resultCode, Data);

        if (resultCode == 1004) {
            if (Data != null && requestCode == 70002) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) Data.getSerializableExtra("extra_result_items");
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(images);
                publishChosePhotoAdapter_n.notifyDataSetChanged();
            }
        } else if (resultCode == 1005) {
            if (Data != null && requestCode == 70003) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) Data.getSerializableExtra("extra_image_items");
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(images);
                publishChosePhotoAdapter_n.notifyDataSetChanged();
            }
        }

        // -1 is Activity.RESULT_OK, sent by the selection screens for category, condition, brand,
        // model, recording and video playback.
        if (resultCode == -1) {
            switch (requestCode) {
                case CHOOSETEPYPAGE://选择类型
                    if (!StringUtils.isEmpty(Data.getStringExtra("title"))) {
                        String title = Data.getStringExtra("title");
                        classification_text.setText(title);
                        product_class_id = Data.getStringExtra("product_class_id");
                        product_style_id = Data.getStringExtra("product_style_id");
                    }
                    break;
                case CONDITIONVIEW://选择成色
                    if (!StringUtils.isEmpty(Data.getStringExtra("product_necklace_id"))) {
                        product_necklace_id = Data.getStringExtra("product_necklace_id");
                        condition_text.setText(Data.getStringExtra("product_necklace_name"));
                    }
                    break;
                case BRANDVIEW://选择品牌
                    // Brand id is reset first, so a result without an id clears an earlier choice;
                    // the display text and the name sent to the next step are separate extras.
                    brand_id = "";
                    if (!StringUtils.isEmpty(Data.getStringExtra("brand_id"))) {
                        brand_id = Data.getStringExtra("brand_id");
                    }
                    brand_text.setText(Data.getStringExtra("brand_display"));
                    brand_name=Data.getStringExtra("brand_name");
                    break;
                case MODELVIEW://选择型号
                    model_id = "";
                    if (!StringUtils.isEmpty(Data.getStringExtra("model_id"))) {
                        model_id = Data.getStringExtra("model_id");
                    }
                    model_text.setText(Data.getStringExtra("model_name"));
                    break;
                case RECORDE_SHOW://录制上传
                    RecordResult recordResult = new RecordResult(Data);
                    recordResult.getDuration();
                    // Fills the three video slots from the recorder result: first thumbnail, file
                    // path, and "0" to mark it as new and needing upload.
                    VideoUpDateList.clear();
                    VideoUpDateList.add(recordResult.getThumbnail()[0]);
                    VideoUpDateList.add(recordResult.getPath());
                    VideoUpDateList.add("0");
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                    break;
                // Matches REQUEST_CODE_RECORD_ANNCA; the cover slot is filled from the recorded
                // file's first frame. A null intent leaves the video list empty.
                case 368:
                    VideoUpDateList.clear();
                    if (Data != null) {
                        VideoUpDateList.add(getFirstFrame.GetImagePath(Data.getStringExtra("io.prirevex.annca.camera_video_file_path")));
                        VideoUpDateList.add(Data.getStringExtra("io.prirevex.annca.camera_video_file_path"));
                        VideoUpDateList.add("0");
                    }
                    publishChosePhotoAdapter_n.notifyDataSetChanged();
                    break;
                // Returning OK from the player, opened with delete enabled, removes the video.
                case VIDEOPAGE:
                    VideoUpDateList.clear();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 点击返回键
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through ToChoose so unsaved input is confirmed first. true is returned
        // for every key code, so the default key handling is not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (transfer_publish_next != null)
                transfer_publish_next.setEnabled(true);
            ToChoose(true);
        }
        return true;
    }

    /**
     * 点击返回键
     **/
    @Override
    public void onBackPressed() {
        // Finishing also wipes the shared static image list and Bimp.max, which keeps them from
        // appearing on the next publish screen.
        super.onBackPressed();
        transfer_publish_next.setEnabled(true);
        ClearPage();
        finish();
    }

    /**
     * 清空已选的图片和视频
     **/
    private void ClearPage() {
        VideoUpDateList.clear();
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        // Broadcasts "data.broadcast.action" after clearing, so receivers of that action can react
        // to the reset.
        Intent intent = new Intent("data.broadcast.action");
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the shared lists when returning from other screens that may have changed
        // them.
        publishChosePhotoAdapter_n.notifyDataSetChanged();
    }

    /**
     * 计算担保费
     **/
    private void Calculate() {
        // Two decimals with HALF_UP, for example 12.345 is shown as "12.35".
        DecimalFormat df = new DecimalFormat("######0.00");     //保留两位小数
        df.setRoundingMode(RoundingMode.HALF_UP);
        double min = 0;
        // min and max are divided by 100 and the rate by 10000. For example rate "150", min "500",
        // max "5000" with price 1000 gives 1000 * 0.015 = 15, which lies between 5 and 50, so
        // "15.00" is shown.
        if (!StringUtils.isEmpty(trade_rate_min)) min = Double.parseDouble(trade_rate_min) / 100;
        double max = 0;
        if (!StringUtils.isEmpty(trade_rate_max)) max = Double.parseDouble(trade_rate_max) / 100;
        double rate = 0;
        if (!StringUtils.isEmpty(trade_rate)) rate = Double.parseDouble(trade_rate) / 10000;
        // An empty price or a lone "." cannot be parsed, so the placeholder text is shown in light
        // grey instead.
        if (StringUtils.isEmpty(etPrice.getText().toString()) || ".".equals(etPrice.getText().toString())) {
            tvGuarantee.setText("正在计算中...");
            tvGuarantee.setTextColor(Color.parseColor("#DEDEDE"));
        } else {
            double price = Double.parseDouble(etPrice.getText().toString());
            double result = price * rate;
            if(result<min){
                result = min;
            }else if(result>max){
                result = max;
            }
            tvGuarantee.setText(df.format(result) + "");
            tvGuarantee.setTextColor(Color.parseColor("#4A4A4A"));
        }
    }

    /**
     * 点击取消发布转让
     **/
    private void ToChoose(final Boolean IsBack) {
        // Only when every field, the image list and the video list are all empty does it act at
        // once; anything entered brings up a confirmation dialog, worded for edit or for new
        // input.
        if (StringUtils.isEmpty(classification_text.getText() + "") && StringUtils.isEmpty(brand_text.getText() + "")
                && StringUtils.isEmpty(model_text.getText() + "") && StringUtils.isEmpty(condition_text.getText() + "")
                && StringUtils.isEmpty(etPrice.getText() + "") && StringUtils.isEmpty(etOriginPrice.getText() + "")
                && Bimp.tempSelectBitmap.size() <= 0 && VideoUpDateList.size() <= 0) {
            // IsBack true closes through onBackPressed; false clears this screen and opens the
            // wanted-ad publish screen in its place.
            if (IsBack) {
                onBackPressed();
            } else {
                CleanView();
                ClearPage();
                Intent intent = new Intent(this, WantToBuyPublishActivity.class);
                startActivity(intent);
            }
        } else {
            new CustomDialog.Builder(TransferPublishOneActivity.this)
                    .setTitle("温馨提示")
                    .setMessage(IsEdit ? "是否放弃编辑？" : "是否放弃当前输入内容？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (IsBack) {
                                onBackPressed();
                            } else {
                                CleanView();
                                ClearPage();
                                Intent intent = new Intent(TransferPublishOneActivity.this, WantToBuyPublishActivity.class);
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * 清除内容
     **/
    private void CleanView() {
        // Clearing etPrice fires its watcher, so the fee label returns to the placeholder.
        classification_text.setText("");
        brand_text.setText("");
        model_text.setText("");
        etPrice.setText("");
        condition_text.setText("");
        etOriginPrice.setText("");
    }


    /**
     * 开始上传图片逻辑
     **/
    private void UpLoadImgsReady() {
        // Resets all per-round upload state, so an attempt after a failure starts clean.
        ImagePaths.clear();
        ImgsReturn.clear();
        UpImageNum = 0;
        IsfistPhoto = true;
        JsonImgsStr = "";
        NetworkImgIsFirst = false;
        NetworkImg.clear();
        int photo_num = Bimp.tempSelectBitmap.size();
        for (int i = 0; i < photo_num; i++) {
            // Remote items go to NetworkImg; local ones are downscaled, compressed, saved under a
            // new name and queued in ImagePaths.
            if (Bimp.tempSelectBitmap.get(i).source) {
                NetworkImg.add(Bimp.tempSelectBitmap.get(i).path);
                if (i == 0) NetworkImgIsFirst = true;
            } else {
                // Name is the current milliseconds plus a random digit from 1 to 10.
                String fileName = String.valueOf(System.currentTimeMillis()) + ((int) (Math.random() * 10) + 1);
                String imagePath = Bimp.tempSelectBitmap.get(i).path;
                try {
                    FileUtils.saveBitmap(ImageUtils.compressImage(Bimp.revitionImageSize(imagePath)), fileName);
                    ImagePaths.add(Uri.parse(FileUtils.pathString));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // Local files are uploaded starting with the first one. When there are none, the remote
        // URLs are used as they are and the upload step is skipped.
        if (ImagePaths != null && ImagePaths.size() > 0) {
            showProgress("", "正在准备上传图片");
            doImgUpload(ImagePaths.get(0));
        } else if (NetworkImg != null && NetworkImg.size() > 0) {
            ImgsReturn.addAll(NetworkImg);
            ImageFinsh();
        } else {
            MyToast.showToast(this, "转让必须上传图片");
        }
    }

    volatile boolean upimgloading = false;

    /**
     * Uploads one file with the image token. The first success starts the rest through
     * UpLoadImgsPhoto, and the success that brings the count to ImagePaths.size() calls
     * ImageFinsh.
     */
    private void doImgUpload(final Uri localFile) {
        upimgloading = false;
        if (!upimgloading) {
            upimgloading = true;
            String key = IO.UNDEFINED_KEY;
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<>();
            extra.params.put("x:a", "POST安卓图片上传");
            Context context = getApplicationContext();
            IO.putFile(context, publishSecondUploadUtil.imgAuth, key, localFile, extra, new CallBack() {

                @Override
                public void onProcess(long current, long total) {
                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    if (!isFinishing()) {
                        String key = ret.getKey();
                        upimgloading = false;
                        // Example: items [remote A, local B, local C] make NetworkImgIsFirst true,
                        // so A is added before the first uploaded URL, and uploaded URLs follow in
                        // the order their uploads finish.
                        if (IsfistPhoto) {
                            IsfistPhoto = false;
                            UpLoadImgsPhoto();
                            if (NetworkImgIsFirst) ImgsReturn.addAll(NetworkImg);
                        }
                        ImgsReturn.add(BaseClient.QiNiuUrl + key);
                        UpImageNum++;
                        showProgress("", "正在上传图片" + UpImageNum + " / " + ImagePaths.size());
                        if (UpImageNum == ImagePaths.size()) {
                            // When the first grid item was local, the remote URLs are appended
                            // after all uploaded ones.
                            if (!NetworkImgIsFirst && NetworkImg.size() > 0)
                                ImgsReturn.addAll(NetworkImg);
                            ImageFinsh();
                        }
                    }
                }

                @Override
                public void onFailure(CallRet ret) {
                    upimgloading = false;
                    if (!isFinishing()) {
                        // Any failure deletes every saved compressed file of this round and ends
                        // the round; Next is enabled again to retry.
                        for (int i = 0; i < ImagePaths.size(); i++) {
                            FileUtil.deleteFile(ImagePaths.get(i).toString());
                        }
                        transfer_publish_next.setEnabled(true);
                        hideProgress();
                        MyToast.showToast(TransferPublishOneActivity.this, "图片上传失败，请重试！");
                    }
                }
            });
        }
    }

    /**
     * 多图片上传
     **/
    private void UpLoadImgsPhoto() {
        // Starts at index 1 because index 0 is the upload whose success called this.
        for (int i = 1; i < ImagePaths.size(); i++) {
            doImgUpload(ImagePaths.get(i));
        }
    }

    /**
     * 上传成功回调
     **/
    private void ImageFinsh() {
        // Ends the upload chain: it serialises ImgsReturn to JSON, fills PublishSecondMap and
        // opens the second step, passing the edit payload on.
        hideProgress();
        transfer_publish_next.setEnabled(true);
        MyToast.showToast(this, "图片上传成功！");
        Gson gson = new Gson();
        JsonImgsStr = gson.toJson(ImgsReturn);
        UpImageNum = 0;
        IsfistPhoto = true;
        transfer_publish_next.setEnabled(true);
        // With no video in the list, stale video URLs from an earlier round are cleared.
        if (VideoUpDateList == null || VideoUpDateList.size() <= 0) {
            video_logo = "";
            video_url = "";
        }
        // Cover is the first URL in ImgsReturn, which follows the ordering rules set during the
        // upload.
        product_cover_url = StringUtils.isEmpty(ImgsReturn.get(0)) ? "" : ImgsReturn.get(0);
        PublishSecondMap.put("classification_text", classification_text.getText() + "");
        PublishSecondMap.put("brand_text", brand_name);
        // The placeholder "无型号" is sent as an empty model.
        PublishSecondMap.put("model_text", model_text.getText().toString().equals("无型号") ? "" : model_text.getText().toString());
        PublishSecondMap.put("condition_text", condition_text.getText() + "");
        PublishSecondMap.put("product_necklace_id", product_necklace_id);
        PublishSecondMap.put("brand_id", brand_id);
        PublishSecondMap.put("model_id", model_id);
        PublishSecondMap.put("product_style_id", product_style_id);
        PublishSecondMap.put("etPrice", etPrice.getText() + "");
        PublishSecondMap.put("etOriginPrice", etOriginPrice.getText() + "");
        PublishSecondMap.put("tvGuarantee", tvGuarantee.getText() + "");
        PublishSecondMap.put("images", JsonImgsStr);
        PublishSecondMap.put("video_logo", video_logo);
        PublishSecondMap.put("video_url", video_url);
        PublishSecondMap.put("product_cover_url", product_cover_url);
        // product_id is added only in edit mode, taken from the loaded product.
        if (IsEdit) PublishSecondMap.put("product_id", DetailMap.get("product_id") + "");
        Intent intent = new Intent(TransferPublishOneActivity.this, TransferPublishSecondActivity.class);
        Bundle bundle = new Bundle();
        // The HashMap is put into the bundle as Serializable and read by the second step under
        // "BusinessDeliverMap".
        bundle.putSerializable("BusinessDeliverMap", (Serializable) PublishSecondMap);
        intent.putExtra("bundle", bundle);
        intent.putExtra("EditorString", TransfrtPublishString);
        startActivity(intent);
        mApplication.baseViewLoadingdismiss();
    }

    /**
     * 编辑时载入已有的视频和图片
     **/
    private void EditUse() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Fills the video slots from the product with flag "1", which Next reads as not needing
        // upload.
        VideoUpDateList.clear();
        VideoUpDateList.add(DetailMap.get("product_video_cover_url") + "");
        VideoUpDateList.add(DetailMap.get("product_video_url") + "");
        VideoUpDateList.add("1");

        video_logo = DetailMap.get("product_video_cover_url") + "";
        video_url = DetailMap.get("product_video_url") + "";
        video_logo = StringUtils.isEmpty(video_logo) ? "" : video_logo;
        video_url = StringUtils.isEmpty(video_url) ? "" : video_url;
        try {
            // Each picture URL becomes an ImageItem with source true, so UpLoadImgsReady reuses it
            // without uploading.
            JSONArray array = new JSONArray(DetailMap.get("product_pics") + "");
            int Length = array.length();
            for (int i = 0; i < Length; i++) {
                if (Length > 0) {
                    ImageItem takePhoto = new ImageItem();
                    Bimp.tempSelectBitmap.add(takePhoto);
                    Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size() - 1).path = array.get(i) + "";
                    Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size() - 1).source = true;
                    // Also registered as selected in the ImagePicker at the same index, so the
                    // picker starts with the existing pictures selected.
                    imagePicker.addSelectedImageItem(i, Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size() - 1), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
