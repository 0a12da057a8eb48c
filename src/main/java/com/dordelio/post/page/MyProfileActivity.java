/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, region, tags, one-line
 * description and WeChat binding. On create it reads the stored user id and open key, fetches the
 * profile from the server and fills the views. Each row click opens a popup or child activity
 * whose result lands in onActivityResult, which updates a view and the matching field. Those
 * fields are the shared state that updatePersonalInfo later posts, so edits stay local until the
 * complete button is tapped. A new avatar goes camera or gallery, then crop, then a local save,
 * and on submit is uploaded through the Qiniu SDK before the profile update; every server call is
 * signed with the MD5 of user id, a seconds timestamp and the open key.
 */
package com.dordelio.post.page;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.ChonePhoto.ClipImageActivity;
import com.dordelio.post.page.PageUtil.PublishSecondUploadUtil;
import com.dordelio.post.ui.SelectPopupWindow;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.ImageUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.Volley.VolleyUtil;
import com.dordelio.post.utils.chosephoto.FileUtils;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener; onClick dispatches on the view id of each row registered in
 * initView.
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Post/Portrait/"; // 头像保存地址


    /**
     * One request code is used for both the storage and the camera permission prompts, so
     * onRequestPermissionsResult handles them alike.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 108;

    private BaseApplication mApplication;
    private SelectPopupWindow selectPopupWindow;
    private PublishSecondUploadUtil publishSecondUploadUtil;

    /**
     * Filled from the login_info preferences in initView; together with openKey it feeds every
     * request signature, so initView must run before any request.
     */
    private String userId = "";
    private String openKey = "";
    /**
     * Tag maps parsed from the last getMemberInfo reply; used only to build the label text.
     */
    private List<Map<String, Object>> list = null;

    private TextView tvEditComplete;
    private ImageView ivBack;

    private ImageView ivHead;
    private TextView tvNick;
    private TextView tvPhone;
    private TextView tvGender;
    private TextView tvAddress;
    private TextView tvLabel;
    private TextView tvDesc;
    private TextView tvWXBind;
    private View viewHead;
    private View viewNick;
    private View viewGender;
    private View viewAddress;
    private View viewLabel;
    private View viewDesc;
    private View viewWXBind;

    /**
     * Set from has_user_weixin in getMemberInfo and changed by bind and unbind; onClick reads it
     * to choose between the unbind dialog and starting WeChat authorization.
     */
    private boolean isWXBinded = false;

    /**
     * Kept from the last authorization so weixinBind can copy openid, unionid and both tokens into
     * its request.
     */
    private Map<String, String> wxData;//微信用户的信息
    private DisplayImageOptions optionsImage;
    /**
     * Tag ids sent as indexed keys by updatePersonalInfo; starts empty, so an update before
     * choosing tags sends none.
     */
    private List<String> tag_list;

    /**
     * getMemberInfo loads the name, gender, region names, avatar URL and description, but the
     * region ids and tagids are only set in onActivityResult, so an update without a new region
     * choice sends empty ids.
     */
    private String username = "";
    private String gender = "";
    private String province = "";
    private String city = "";
    private String area = "";
    private String provinceid = "";
    private String cityid = "";
    private String countryid = "";
    private String head_icon_url = "";
    private String tagids = "";
    private String desc = "";
    /**
     * The last cropped and saved avatar; onClick uploads only when protraitPath is non-empty and
     * this file exists, and a successful upload clears protraitPath.
     */
    private File protraitFile;
    private String protraitPath;
    /**
     * Camera output target; saved in onSaveInstanceState so the REQUEST_CAPTURE result can still
     * find the photo after recreation.
     */
    private File tempFile;
    private static final int REQUEST_CAPTURE = 105;// 拍照
    private static final int REQUEST_PICK = 106; // 相册选图标记
    private static final int REQUEST_CROP_PHOTO = 107; //剪裁

    private static final int CODE_CHOOSE_ADDRESS = 101;
    private static final int CODE_CHOOSE_LABEL = 102;
    private static final int CODE_CHOOSE_NICK = 103;
    private static final int CODE_CHOOSE_DESC = 104;
    private static final int CROP = 1000;//裁剪
    /**
     * Passed as the "type" extra to ClipImageActivity.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // The camera file is restored or created first; initView must come before getMemberInfo
        // because the request needs userId, openKey and mApplication, all set there.
        createCameraTempFile(savedInstanceState);
        initView();
        initialize();
        initRequestQueue();
        getMemberInfo();
    }

    //	网络请求准备
    private void initialize() {
        initRequestQueue();
    }

    // 初始化消息队列
    private void initRequestQueue() {
        // Uses the application context rather than the activity; every stringRequestPost in this
        // class goes through this Volley setup.
        VolleyUtil.initialize(getApplicationContext());
    }

    private void initView() {
        // Views, listeners, credentials and mApplication are set up whether or not storage
        // permission has been granted yet, so getMemberInfo can use them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {//CAMERA 和 WRITE_EXTERNAL_STORAGE是与照片真正相关的权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
            userId = "" + Mysharedpreference.getstring(this, "login_info",
                    "user_id");
            openKey = "" + Mysharedpreference.getstring(this, "login_info",
                    "open_key");
            mApplication = (BaseApplication) getApplication();
            optionsImage = mApplication.initDisplayImageOptions();
            publishSecondUploadUtil = new PublishSecondUploadUtil(MyProfileActivity.this);
            // Both token requests start here, before any upload can be made; doImgUpload later
            // reads publishSecondUploadUtil.imgAuth.
            publishSecondUploadUtil.GetToken(userId, openKey);
            publishSecondUploadUtil.GetQNImgToken(userId, openKey);
            tag_list = new ArrayList<>();

            tvEditComplete = (TextView) findViewById(R.id.tv_info_complete);
            ivBack = (ImageView) findViewById(R.id.iv_info_back);
            ivHead = (ImageView) findViewById(R.id.iv_head);
            viewHead = findViewById(R.id.info_head_view);
            viewNick = findViewById(R.id.info_neck_view);
            viewGender = findViewById(R.id.info_gender_view);
            viewAddress = findViewById(R.id.info_address_view);
            viewLabel = findViewById(R.id.info_label_view);
            viewDesc = findViewById(R.id.info_description_view);
            viewWXBind = findViewById(R.id.info_wx_view);

            tvEditComplete.setOnClickListener(this);
            ivBack.setOnClickListener(this);
            viewHead.setOnClickListener(this);
            viewNick.setOnClickListener(this);
            viewGender.setOnClickListener(this);
            viewAddress.setOnClickListener(this);
            viewLabel.setOnClickListener(this);
            viewDesc.setOnClickListener(this);
            viewWXBind.setOnClickListener(this);

            tvNick = (TextView) findViewById(R.id.tv_neck);
            tvAddress = (TextView) findViewById(R.id.tv_address);
            tvPhone = (TextView) findViewById(R.id.tv_phone);
            tvGender = (TextView) findViewById(R.id.tv_gender);
            tvLabel = (TextView) findViewById(R.id.tv_label);
            tvDesc = (TextView) findViewById(R.id.tv_description);
            tvWXBind = (TextView) findViewById(R.id.tv_wx_bind);
            // Runs before the profile text is loaded and before the first layout pass, when
            // getLineCount reports 0, so this normally picks RIGHT; later setText calls do not
            // revisit it.
            if (tvDesc.getLineCount() > 1) {
                tvDesc.setGravity(Gravity.LEFT);
            } else {
                tvDesc.setGravity(Gravity.RIGHT);
            }

    }

    @Override
    public void onClick(View v) {
        // Fresh option list for whichever popup this click builds.
        List<String> list = new ArrayList<String>();
        switch (v.getId()) {
            case R.id.iv_info_back:
                onBackPressed();
                break;
            case R.id.tv_info_complete: // 提交个人信息
                // A pending cropped avatar is uploaded first and the profile update runs from its
                // success callback; otherwise the update is posted at once. The upload reads
                // FileUtils.pathString, which the crop step read into protraitPath.
                if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) { //图片
                    doImgUpload(Uri.parse(FileUtils.pathString));

                } else {
                    updatePersonalInfo();
                }
                // The OK result is set at once, before either request has answered.
                setResult(RESULT_OK);
                break;
            case R.id.info_head_view: // 修改头像
                list.clear();
                list.add("拍照");
                list.add("从相册选择");
                // Position 0 starts the camera writing into tempFile, position 1 opens the
                // gallery; both results return through onActivityResult and then go to cropping.
                selectPopupWindow = new SelectPopupWindow(this, list, new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        switch (position) {
                            case 0: // 拍照
                                selectPopupWindow.dismiss();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                startActivityForResult(intent, REQUEST_CAPTURE);
                                break;
                            case 1: // 相册选取
                                selectPopupWindow.dismiss();
                                startImagePick();

                                break;

                            default:
                                break;
                        }
                    }
                });
                // Anchored to the root layout and shown along the bottom edge, horizontally
                // centred.
                selectPopupWindow.showAtLocation((View) findViewById(R.id.person_info),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.info_neck_view: // 修改昵称
                // Renaming is allowed only when the launching intent passed canupdate_user_name as
                // "1"; any other value, including a missing extra, shows the once-only notice.
                if ("1".equals(getIntent().getStringExtra("canupdate_user_name"))) {
                    Intent intent = new Intent(this, NickEditActivity.class);
                    intent.putExtra("oldnick",
                            tvNick.getText().toString());
                    startActivityForResult(intent, CODE_CHOOSE_NICK);
                } else {
                    Toast.makeText(this, "昵称仅限修改一次", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.info_wx_view:
                // When bound, a confirm dialog leads to weixinUnbind; otherwise UMeng fetches the
                // WeChat profile and authListener passes it on to weixinBind.
                if (isWXBinded) {
                    new CustomDialog.Builder(this).setTitle("温馨提示")
                            .setMessage("是否解除绑定微信号？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    weixinUnbind();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            case R.id.info_gender_view: // 修改性别
                list.clear();
                list.add("男");
                list.add("女");
                // Each choice sets both the label and the code sent to the server, "1" for male
                // and "2" for female; getMemberInfo reads "1" the same way.
                selectPopupWindow = new SelectPopupWindow(this, list, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        switch (position) {
                            case 0: // 男
                                selectPopupWindow.dismiss();
                                tvGender.setText("男");
                                gender = "1";
                                break;
                            case 1: // 女
                                selectPopupWindow.dismiss();
                                tvGender.setText("女");
                                gender = "2";
                                break;

                            default:
                                break;
                        }
                    }
                });
                selectPopupWindow.showAtLocation((View) findViewById(R.id.person_info),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.info_address_view: // 修改所在地区
                // isFastDoubleClick filters rapid repeat taps so the address picker opens once.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, ChooseAddress.class);
                    // hasCountry "1" asks the picker for a third level; onActivityResult handles
                    // replies with one, two or three levels.
                    intent.putExtra("hasCountry", "1");
                    startActivityForResult(intent, CODE_CHOOSE_ADDRESS);
                }
                break;
            case R.id.info_description_view: // 一句话介绍
                Intent intentDesc = new Intent(this, DescriptionEditActivity.class);
                // The current description is passed in to prefill the editor.
                intentDesc.putExtra("description", desc);
                startActivityForResult(intentDesc, CODE_CHOOSE_DESC);
                break;
            case R.id.info_label_view: // 标签
                Intent intentTag = new Intent(this, ChooseTabActivity.class);
                startActivityForResult(intentTag, CODE_CHOOSE_LABEL);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the profile lookup in onClick and deleteOauth in weixinUnbind. A non-null map
     * starts a bind, while a null map is treated as the end of an unbind, so the flag and label
     * are reset here.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            wxData = data;

            if (data != null) {
                weixinBind();
            } else {
                isWXBinded = false;
                // A duration of 1 equals Toast.LENGTH_LONG.
                Toast.makeText(MyProfileActivity.this, "解绑成功", 1).show();
                tvWXBind.setText("未绑定");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(MyProfileActivity.this, "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
            System.out.println("===:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(MyProfileActivity.this, "授权取消", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Two steps: the server unbind call, then on success the removal of the local UMeng
     * authorization, whose callback in authListener resets the label.
     */
    private void weixinUnbind() {
        showProgress("", "解绑中");

        // Seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890". The same string
        // goes into timestamp and into the MD5 sign, so both must match.
        String time = System.currentTimeMillis() / 1000 + "";

        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
                mApplication) {
            @Override
            public void reqSuccess(String result) {
                System.out.println("===unbind:" + result);
                hideProgress();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // pasrseMessage judges the reply map and is given this activity; only on success
                // is the local authorization dropped.
                if (JsonUtil.pasrseMessage(map, MyProfileActivity.this)) {
                    UMShareAPI.get(MyProfileActivity.this).deleteOauth(MyProfileActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                }
            }

            @Override
            public void reqError(String error) {
                hideProgress();
                Toast.makeText(MyProfileActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/weixin/unbind",
                params, volleyRequest, "user/weixin/unbind");
    }

    private void weixinBind() {
        String time = System.currentTimeMillis() / 1000 + "";

        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        // onComplete calls this only with a non-null map, so the WeChat fields are normally added;
        // each value is whatever the UMeng map holds under that key, null if it is absent.
        if (wxData != null) {
            params.put("weixin_open_id", wxData.get("openid"));
            params.put("weixin_union_id", wxData.get("unionid"));
            params.put("weixin_access_token", wxData.get("access_token"));
            params.put("weixin_refresh_token", wxData.get("refresh_token"));
        }

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
                mApplication) {
            @Override
            public void reqSuccess(String result) {
                System.out.println("===bind:" + result);
                hideProgress();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // The flag and label switch to bound only on a reply that pasrseMessage accepts.
                if (JsonUtil.pasrseMessage(map, MyProfileActivity.this)) {
                    isWXBinded = true;
                    tvWXBind.setText("已绑定");
                    Toast.makeText(MyProfileActivity.this, "绑定微信成功", 1).show();
                }
            }

            @Override
            public void reqError(String error) {
                Toast.makeText(MyProfileActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/weixin/bind",
                params, volleyRequest, "user/weixin/bind");
    }


    /**
     * 调用相册取图片
     **/
    private void startImagePick() {
        // Both SDK branches launch the same ACTION_PICK chooser over external images; the picked
        // content URI returns as REQUEST_PICK.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored entirely, so fields and views keep their previous
        // values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_CHOOSE_ADDRESS:
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("country");
                    // The address depth follows which parts are empty. An empty city shows the
                    // province alone, an empty area shows "province-city", and otherwise all three
                    // show, as "A-B-C". The ids of absent levels are cleared.
                    if (StringUtils.isEmpty(city)) {
                        tvAddress.setText(province);
                        provinceid = data.getStringExtra("provinceid");
                        cityid = "";
                        countryid = "";
                    } else if (StringUtils.isEmpty(area)) {
                        tvAddress.setText(province + "-" + city);
                        provinceid = data.getStringExtra("provinceid");
                        cityid = data.getStringExtra("cityid");
                        countryid = "";
                    } else {
                        tvAddress.setText(province + "-" + city + "-" + area);
                        provinceid = data.getStringExtra("provinceid");
                        cityid = data.getStringExtra("cityid");
                        countryid = data.getStringExtra("countryid");
                    }
                    break;
                case CODE_CHOOSE_LABEL:
                    // The ReturnTabID JSON replaces tag_list; the display text Tabstring falls
                    // back to the placeholder when it is empty.
                    tag_list.clear();
                    tagids = data.getStringExtra("ReturnTabID");
                    tag_list = JsonUtil.getArrayLis(tagids);
                    if (!StringUtils.isEmpty(data.getStringExtra("Tabstring"))) {
                        tvLabel.setText(data.getStringExtra("Tabstring"));
                    } else {
                        tvLabel.setText("请选择标签");
                    }
                    break;
                case CODE_CHOOSE_NICK:
                    // Only the local name changes here; the server receives it on the next
                    // updatePersonalInfo.
                    username = data.getStringExtra("newnick");
                    tvNick.setText(username);
                    break;
                case CODE_CHOOSE_DESC:
                    desc = data.getStringExtra("description");
                    if (StringUtils.isEmpty(desc)) {
                        tvDesc.setText("用一句话介绍你自己");
                    } else {
                        tvDesc.setText(desc);
                    }
                    break;
                case REQUEST_CAPTURE: //拍照
                    // The photo is read back from tempFile, the file given as EXTRA_OUTPUT, rather
                    // than from the result intent.
                    gotoClipActivity(Uri.fromFile(tempFile));
                    break;
                case REQUEST_PICK:  //相册选取
                    if (resultCode == RESULT_OK) {
                        // The gallery's content URI goes straight to cropping; gotoClipActivity
                        // ignores a null URI.
                        Uri newUri = data.getData();
                        gotoClipActivity(newUri);
                    }
                    break;
                case REQUEST_CROP_PHOTO: //截图返回
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            return;
                        }
                        // The cropped image is resolved to a file path, decoded, shown, and saved
                        // again under a new name; FileUtils.pathString, read right after saving,
                        // becomes the pending avatar path.
                        String thePath = ImageUtils.getRealFilePathFromUri(getApplicationContext(), uri);
                        Bitmap bitMap = BitmapFactory.decodeFile(thePath);
                        ivHead.setImageBitmap(bitMap);
                        // The name is the millisecond time plus a number from 1 to 10: random()
                        // times 10 truncates to 0–9, and 1 is added. E.g. random 0.47 gives 4 + 1
                        // = 5, so time 1234567890123 yields "12345678901235".
                        String pathString = String.valueOf(System.currentTimeMillis()) + ((int) (Math.random() * 10) + 1);
                        FileUtils.saveBitmap(bitMap, pathString);
                        System.out.println("--" + FileUtils.pathString);
                        protraitPath = FileUtils.pathString;
                        protraitFile = new File(protraitPath);
                    }
                    break;
            }
        }
    }

    private void updatePersonalInfo() {
        showProgress("", "正在提交数据");
        String time = System.currentTimeMillis() / 1000 + "";
        // A LinkedHashMap keeps insertion order, so the fields are held in this order with sign
        // added last.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", userId);
        params.put("timestamp", time);
        // The "" prefix turns any null field into the text "null" rather than a null value.
        params.put("user_name", "" + username);
        params.put("gender", "" + gender);
        params.put("province", "" + province);
        params.put("city", "" + city);
        params.put("area", "" + area);
        params.put("province_id", "" + provinceid);
        params.put("city_id", "" + cityid);
        params.put("area_id", "" + countryid);
        params.put("head_icon_url", "" + head_icon_url);
        // Each tag id becomes an indexed key; e.g. ids ["3","7"] add tag_ids[0]=3 and
        // tag_ids[1]=7. An empty list adds no tag keys.
        for (int i = 0; i < tag_list.size(); i++) {
            params.put("tag_ids[" + i + "]", "" + tag_list.get(i));
        }
        params.put("user_description", "" + desc);
        // Signed with the same MD5 of uid, timestamp and open key as the other requests.
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
                mApplication) {
            @Override
            public void reqSuccess(String result) {
                hideProgress();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // On an accepted reply the stored chat token, nickname and avatar URL in
                // login_info are refreshed, MainActivity.isChange is set, a fresh profile fetch
                // starts and the screen closes.
                if (JsonUtil.pasrseMessage(map, MyProfileActivity.this)) {
                    Mysharedpreference.mysharedpreference(MyProfileActivity.this,
                            "login_info",
                            "" + map.get("rongyun_token"), "rongyun_token");
                    Mysharedpreference.mysharedpreference(MyProfileActivity.this,
                            "login_info", username,
                            "user_nickname");
                    Mysharedpreference.mysharedpreference(MyProfileActivity.this,
                            "login_info", head_icon_url,
                            "user_avatar_url");
                    MainActivity.isChange = true;
                    getMemberInfo();
                    finish();
                }
            }

            @Override
            public void reqError(String error) {
                hideProgress();
                Toast.makeText(MyProfileActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL
                        + "user/userinfo/update", params, volleyRequest,
                "userinfoupdate");
    }


    /**
     * 获取个人信息
     */
    private void getMemberInfo() {
        // The id is sent under both user_id and uid, and only uid, timestamp and open key go into
        // the sign.
        Map<String, String> params = new HashMap<String, String>();
        String time = System.currentTimeMillis() / 1000 + "";
        params.put("user_id", userId);
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
                mApplication) {
            @Override
            public void reqSuccess(String result) {
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, MyProfileActivity.this)) {
                    // Each value becomes text through a "" prefix; an absent key becomes the text
                    // "null" and is shown as is.
                    username = "" + map.get("user_name");
                    gender = "" + map.get("gender");
                    province = "" + map.get("province");
                    city = "" + map.get("city");
                    area = "" + map.get("area");
                    head_icon_url = "" + map.get("head_icon_url");
                    desc = "" + map.get("user_description");

                    if ("1".equals("" + map.get("has_user_weixin"))) {
                        isWXBinded = true;
                        tvWXBind.setText("已绑定");
                    } else {
                        isWXBinded = false;
                        tvWXBind.setText("未绑定");
                    }
                    if (StringUtils.isEmpty(desc)) {
                        tvDesc.setText("用一句话介绍你自己");
                    } else {
                        tvDesc.setText(desc);
                    }
                    tvNick.setText(username);
                    tvPhone.setText("" + map.get("user_mobile"));
                    // Any gender other than "1", including an empty or unknown value, shows as
                    // female.
                    if ("1".equals(gender)) {
                        tvGender.setText("男");
                    } else {
                        tvGender.setText("女");
                    }

                    // Same depth rule as in onActivityResult: province alone, province-city, or
                    // all three joined by dashes.
                    if (StringUtils.isEmpty(city)) {
                        tvAddress.setText(province);
                    } else if (StringUtils.isEmpty(area)) {
                        tvAddress.setText(province + "-" + city);
                    } else {
                        tvAddress.setText(province + "-" + city + "-" + area);
                    }

                    // Tag names are joined with commas in reply order; e.g. names A, B, C give
                    // "A,B,C", and no tags leave an empty label.
                    list = JsonUtil.getlistForJson(map.get("tags").toString());
                    String tags = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            tags = "" + list.get(i).get("name");
                        } else {
                            tags = tags + "," + list.get(i).get("name");
                        }
                    }
                    tvLabel.setText(tags);

                    String image = "" + map.get("head_icon_url");
                    // An empty avatar URL is passed to the image loader as null instead of "".
                    if (StringUtils.isEmpty(image)) {
                        image = null;
                    }
                    mApplication.imageLoader.displayImage(image, ivHead, optionsImage);
                }
            }

            // Errors are ignored; the views keep their layout defaults.
            @Override
            public void reqError(String error) {

            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL
                        + "user/userinfo", params, volleyRequest,
                "getuserinfo");
    }


    /**
     * The crop screen returns as REQUEST_CROP_PHOTO; a null URI is dropped and no crop starts.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", type);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);//发起截图请求
    }


    /**
     * 用当前时间给取得的图片命名
     */
    private void createCameraTempFile(Bundle savedInstanceState) {
        // A tempFile saved by onSaveInstanceState is used first, so a photo taken before
        // recreation is still found; otherwise a new .jpg named by the current millisecond time
        // goes under image/ on external storage.
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        }
    }

    private static String checkDirPath(String dirPath) {
        // An empty path returns "" without touching the file system; otherwise the directory tree
        // is created if missing and the same path is returned.
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    //上传固定头像
    volatile boolean upimgloading = false;

    /*
     * 上传头像图片
     */
    private void doImgUpload(Uri uri) {
        showProgress("", "正在上传图片");
        upimgloading = false;
        if (!upimgloading) {
            upimgloading = true;
            // The key actually stored is read back from the success reply rather than chosen here.
            String key = IO.UNDEFINED_KEY;
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<String, String>();
            // Sent as a custom "x:" variable along with the file.
            extra.params.put("x:a", "POST安卓图片上传");

            Context context = getApplicationContext();

            // imgAuth is the upload token requested in initView; progress callbacks are not used.
            IO.putFile(context, publishSecondUploadUtil.imgAuth, key, uri, extra, new CallBack() {

                @Override
                public void onProcess(long current, long total) {
                }

                @Override
                public void onFailure(CallRet ret) {
                    // protraitPath is left set on failure, so tapping complete again retries the
                    // upload.
                    upimgloading = false;
                    hideProgress();
                    MyToast.showToast(MyProfileActivity.this, "图片上传失败，请重试！");
                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    String key = ret.getKey();
                    upimgloading = false;
                    // E.g. a reply key "abc" makes head_icon_url BaseClient.QiNiuUrl + "abc",
                    // which updatePersonalInfo then sends.
                    head_icon_url = BaseClient.QiNiuUrl + key;

                    updatePersonalInfo();
                    showProgress("", "图片上传完成");
                    // Clearing both paths means a later complete tap skips the upload unless a new
                    // avatar is cropped.
                    FileUtils.pathString = "";
                    protraitPath = "";
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Either permission prompt lands here; only the first grant result is checked, and an
        // empty result array, as from an interrupted prompt, counts as failure.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyToast.showToast(this, "授权成功");
            } else {
                MyToast.showToast(this, "授权失败");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 保存当前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera target so createCameraTempFile restores the same file after the
        // activity is recreated, e.g. while the camera app is in front.
        outState.putSerializable("tempFile", tempFile);
    }

}
