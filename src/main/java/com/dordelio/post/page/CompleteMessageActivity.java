/*
 * Collects a user's profile (avatar, nickname, gender, address and tags) and posts it to the
 * server as a signed request. onCreate builds the screen only once storage permission is held;
 * otherwise it asks for it and the grant handler restarts the activity. The avatar comes from a
 * stored URL, the camera or the gallery, goes through ClipImageActivity, and is saved as a local
 * file through FileUtils.saveBitmap. On submit, that file is uploaded to Qiniu with the token held
 * by PublishSecondUploadUtil, and the success callback calls ToRegister. A one-shot AMap location
 * fix and the address picker both write the shared province, city and area fields; whichever
 * arrives last wins.
 */
package com.dordelio.post.page;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.ChonePhoto.ClipImageActivity;
import com.dordelio.post.page.PageUtil.PublishSecondUploadUtil;
import com.dordelio.post.ui.SelectPopupWindow;
import com.dordelio.post.utils.ImageUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for every tappable view and as the AMap location listener;
 * location results are passed on to mHandler before any view is touched.
 */
public class CompleteMessageActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener{
    /**
     * Read from the "login_info" preferences in initView and used to request the upload token;
     * ToRegister reads its own fresh copies.
     */
    private String userId = "";
    private String openKey = "";
    private TextView tv_submit;
    private TextView tv_name_prompt;
    private TextView tv_back_ic;
    private ImageView image_face;
    private EditText UserName;
    private View sex_choose;
    private ImageView Sex_img;
    private TextView UserPhone;
    private TextView UserAdress;
    private TextView UserTepy;
    private TextView sex_text;
    private View tab_view;
    private View complete;
    private RelativeLayout chooseAddress;
    private DisplayImageOptions optionsImage;
    /**
     * Local avatar file. Submit refuses to continue unless it exists; it is set when the stored
     * avatar finishes loading and again after each crop.
     */
    private File protraitFile;
    private BaseApplication baseApplication;
    /**
     * True until a profile save is rejected or errors; onClick uses it to choose between uploading
     * the image and saving the profile again.
     */
    private boolean isSeccess = true;
  /**
   * Request code for ChooseTabActivity; its result fills UserTepy and tag_list.
   */
  private final  int TABVIEW_CODE=3;
    /**
     * Taken from the "phone" intent extra when that is non-empty, else from preferences; shown in
     * UserPhone and sent as "mobile" by uploadImg.
     */
    private String phone_str = "";

    /**
     * Tag ids returned by ChooseTabActivity; ToRegister sends each one as user_tag_ids[i].
     */
    private List<String> tag_list;
    //头像的临时图片
    private String protraitPath;

    //头像文件
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Post/Portrait/";
    /**
     * Both values come from preferences; a nickname of "POST" is treated as having no profile yet.
     */
    private String user_nickname = "";
    private String user_avatar_url = "";
    /**
     * Filled either by the location handler or by the address picker. Submit needs province to be
     * non-empty.
     */
    private String province = "";
    private String city = "";
    private String area = "";
    /**
     * The gender picker sets this to "1" or "2".
     */
    private String gender="2"; //1=男，2=女
    /**
     * Sent as user_avatar_url. It is set from the stored avatar, from the Qiniu key after an
     * upload, or from the uploadImg response.
     */
    private String head_icon_url = "";
    /**
     * COLOR1 colours the gender text for female, COLOR2 for male.
     */
    private int COLOR1 = Color.parseColor("#DD3333");
    private int COLOR2 = Color.parseColor("#4a4a4a");

    //请求相册
    private static final int REQUEST_PICK = 106;
    //请求照相
    private static final int REQUEST_CAPTURE = 105;
    //请求裁切图片
    private static final int REQUEST_CROP_PHOTO = 107;
    //开始裁切
    private static final int CROP = 200;
    //剪切的类型
    private int type = 1;

    /**
     * One field serves both pickers; each tap builds a new window, and its item listener dismisses
     * it.
     */
    private SelectPopupWindow selectPopupWindow;
    /**
     * Camera output target. It is kept in the saved instance state so the capture result still
     * points at the file the camera wrote.
     */
    private File tempFile;
    //权限获取
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 108;
    private int CAMERA_REQUEST_CODE = 109;

    private int ACCESS_COARSE_LOCATION_REQUEST_CODE = 1010;
    private int ACCESS_FINE_LOCATION_REQUEST_CODE = 1011;


    //选择地址请求码
    private static final int CODE_CHOOSE_ADDRESS_ONE = 1001;
    //地址id
    private String provinceid = "";
    /**
     * Ids from the address picker, sent by ToRegister. A location fix leaves them unchanged.
     */
    private String cityid = "";
    private String countryid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without storage permission the layout is never set, so no view exists until the grant
        // handler restarts the activity.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }else {
            // Camera and location requests are made only on this path, each independently, and
            // setup continues without waiting for their results.
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
            }
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},ACCESS_COARSE_LOCATION_REQUEST_CODE);
            }
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},ACCESS_FINE_LOCATION_REQUEST_CODE);
            }

            setContentView(R.layout.activity_consummate);
            createCameraTempFile(savedInstanceState);
            baseApplication = (BaseApplication) getApplication();
            optionsImage = baseApplication.initDisplayImageOptions();
            // initView comes last because it uses the layout, baseApplication and optionsImage set
            // just above.
            initialize();
            initRequestQueue();
            initView();
        }


    }

    private void initialize() {
        initRequestQueue();
    }

    private void initRequestQueue() {
        VolleyUtil.initialize(getApplicationContext());
    }

    /**
     * Wires the screen: it reads login data, starts the upload-token request, binds views and
     * listeners, prefills the stored nickname, avatar and phone, and starts locating.
     */
    private void initView() {
        userId = Mysharedpreference.getstring(this,"login_info", "user_id");
        openKey = Mysharedpreference.getstring(this,"login_info", "open_key");
        publishSecondUploadUtil=new PublishSecondUploadUtil(this);
        // doImgUpload later reads imgAuth from this same instance, so it is created here before
        // any submit can happen.
        publishSecondUploadUtil.GetQNImgToken(userId, openKey);
        tag_list = new ArrayList<String>();
        complete = findViewById(R.id.complete);
        UserName = (EditText) findViewById(R.id.user_name);
        UserAdress = (TextView) findViewById(R.id.user_address);
        UserPhone = (TextView) findViewById(R.id.user_phone);
        UserTepy = (TextView) findViewById(R.id.user_tepy);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_name_prompt = (TextView) findViewById(R.id.tv_name_prompt);
        tv_back_ic = (TextView)findViewById(R.id.tv_back_ic);

        image_face = (ImageView) findViewById(R.id.image_face);
        chooseAddress = (RelativeLayout) findViewById(R.id.choose_address);
        tab_view = findViewById(R.id.tab_view);
        sex_choose = findViewById(R.id.sex_choose);
        sex_text = (TextView) findViewById(R.id.sex_text);
        Sex_img = (ImageView)findViewById(R.id.image_girlorboy);

        chooseAddress.setOnClickListener(this);
        complete.setOnClickListener(this);
        image_face.setOnClickListener(this);
        tab_view.setOnClickListener(this);
        sex_choose.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_back_ic.setOnClickListener(this);

        user_nickname = Mysharedpreference.getstring(CompleteMessageActivity.this,"login_info", "user_nickname");
        user_avatar_url = Mysharedpreference.getstring(CompleteMessageActivity.this,"login_info", "user_avatar_url");

        if (!StringUtils.isEmpty(user_nickname) && !"POST".equals(user_nickname)) {
            UserName.setText(user_nickname);
        }
        // This condition also tests user_nickname, so a "POST" nickname hides the stored avatar as
        // well.
        if (!StringUtils.isEmpty(user_avatar_url) && !"POST".equals(user_nickname)) {

            head_icon_url = user_avatar_url;
            baseApplication.imageLoader.displayImage(head_icon_url, image_face, optionsImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The name is the current millis followed by a number from 1 to 10:
                    // (int)(random*10) gives 0..9, plus 1.
                    String fileName = String.valueOf(System.currentTimeMillis()) + ((int) (Math.random() * (10))+1);
                    if (bitmap !=null) {
                        FileUtils.saveBitmap(bitmap, fileName);
                        // FileUtils.pathString is static and set by saveBitmap, so it is read at
                        // once. Submit uploads from that same static path, which makes the loaded
                        // avatar usable without a new pick.
                        protraitPath = FileUtils.pathString;
                        protraitFile=new File(protraitPath);

                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        // An empty or missing extra falls back to the phone stored at login.
        if (StringUtils.isEmpty(getIntent().getStringExtra("phone"))) {
            phone_str = Mysharedpreference.getstring(CompleteMessageActivity.this,"login_info", "phone");
        } else {
            phone_str = getIntent().getStringExtra("phone");
        }
        UserPhone.setText(phone_str);
        MYTypeface.myTypeface(this,tv_back_ic);

        //添加监听，验证昵称的合法性
        UserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The prompt is display only; submit checks for an empty nickname again on its
                // own.
                if (StringUtils.isEmpty(s.toString())) {
                    tv_name_prompt.setVisibility(View.VISIBLE);
                    tv_name_prompt.setText("昵称不能为空");
                } else if (isNameUsed()) {
                    tv_name_prompt.setVisibility(View.VISIBLE);
                    tv_name_prompt.setText("该昵称已被使用");
                } else {
                    tv_name_prompt.setVisibility(View.GONE);
                }
            }
        });
        // The listener and the options are set before startLocation so the first fix reaches
        // onLocationChanged with address data.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption= new AMapLocationClientOption();
        //设置定位模式为Battery_Saving，低功耗模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		//设置定位监听
        locationClient.setLocationListener(this);
		//设置定位参数
		initOption();
        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();
        // Shows the locating text until a fix, sent as message 1, replaces it.
        mHandler.sendEmptyMessage(0);
    }

    private boolean isNameUsed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // A fresh list per click, filled only by the two picker cases.
        List<String> list = new ArrayList<>();
        switch (v.getId()) {
            case R.id.tv_submit:
                // The || short-circuits, so protraitFile is read only when protraitPath is
                // non-empty. Both are set together.
                if (StringUtils.isEmpty(protraitPath)||!protraitFile.exists()) {
                    MyToast.showToast(getApplicationContext(),"请选择头像！");
                    return;
                }
                if (StringUtils.isEmpty(UserName.getText().toString())) {
                    MyToast.showToast(getApplicationContext(),"昵称不能输入为空！");
                    return;
                }
                if (StringUtils.isEmpty(UserPhone.getText().toString())) {
                    MyToast.showToast(getApplicationContext(),"手机号不能为空！");
                    return;
                }
                if (StringUtils.isEmpty(UserAdress.getText().toString())) {
                    MyToast.showToast(getApplicationContext(),"地址不能为空！");
                    return;
                }
                // The prompt text shown in the address field counts as no address, and so does a
                // locating text or a failed fix, which leave no province.
                if ("请选择地区".equals(UserAdress.getText().toString()) || StringUtils.isEmpty(province)) {
                    MyToast.showToast(getApplicationContext(),"地址不能为空！");
                    return;
                }
                if (StringUtils.isEmpty(UserTepy.getText().toString())) {
                    MyToast.showToast(getApplicationContext(),"标签必须选择！");
                    return;
                }
                if(StringUtils.isEmpty(gender)){
                    MyToast.showToast(getApplicationContext(),"请选择性别！");
                    return;
                }
                // isSeccess stays true until the profile save is rejected or fails. After that, the
                // next submit skips the image upload and calls ToRegister directly, reusing the
                // head_icon_url from the earlier upload.
                if (isSeccess) {
                    // Uploads the file at FileUtils.pathString, which saveBitmap set along with
                    // protraitPath.
                    doImgUpload(Uri.parse(FileUtils.pathString));
                } else {
                    ToRegister();
                }
                break;
            case R.id.tv_back_ic:
                finish();
                break;
            case R.id.complete:
                finish();
                break;
            case R.id.image_face:
                list.clear();
                list.add("拍照");
                list.add("从相册选择");
                selectPopupWindow = new SelectPopupWindow(this,list,new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position){
                            case 0:
                                /**创建拍照**/
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes to tempFile, and the REQUEST_CAPTURE branch
                                // reads tempFile instead of the result intent.
                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                startActivityForResult(intentFromCapture, REQUEST_CAPTURE);
                                selectPopupWindow.dismiss();
                                break;
                            case 1:
                                /**从相册获取**/
                                startImagePick();
                                selectPopupWindow.dismiss();
                                break;
                        }
                    }
                });
                // Anchored to the root layout, at the bottom and centred horizontally.
                selectPopupWindow.showAtLocation((View) findViewById(R.id.consummate), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                break;
            case R.id.sex_choose:
                list.clear();
                list.add("男");
                list.add("女");
                // Position 0 sets gender "1" with COLOR2 and a selected icon; position 1 sets "2"
                // with COLOR1 and an unselected icon.
                selectPopupWindow = new SelectPopupWindow(this, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position){
                            case 0:
                                selectPopupWindow.dismiss();
                                sex_text.setText("男");
                                sex_text.setTextColor(COLOR2);
                                gender = "1";
                                Sex_img.setSelected(true);
                                break;
                            case 1:
                                selectPopupWindow.dismiss();
                                sex_text.setText("女");
                                sex_text.setTextColor(COLOR1);
                                gender = "2";
                                Sex_img.setSelected(false);

                                break;
                        }
                    }
                });
                selectPopupWindow.showAtLocation((View) findViewById(R.id.consummate), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                break;
            case R.id.choose_address:
                Intent intent=new Intent(this,ChooseAddress.class);
                intent.putExtra("hasCountry", "1");
                 // The picker's province, city, country and their ids come back in
                 // CODE_CHOOSE_ADDRESS_ONE.
                 startActivityForResult(intent, CODE_CHOOSE_ADDRESS_ONE);
                break;
            case R.id.tab_view:
                Intent intent1=new Intent(this,ChooseTabActivity.class);
                startActivityForResult(intent1, TABVIEW_CODE);
                break;

        }
    }
    /**
     * startActivityForResult退回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child activity leaves every field as it was.
        if (resultCode == RESULT_OK) {// 只有返回数据，才进行处理
            switch (requestCode) {
                case TABVIEW_CODE:
                    if (!StringUtils.isEmpty(data.getStringExtra("Tabstring"))) {
                        UserTepy.setText(data.getStringExtra("Tabstring"));
                        UserTepy.setTextColor(Color.parseColor("#4A4A4A"));
                    }
                    // ReturnTabID is a JSON array string; JsonUtil.getArrayLis turns it into the
                    // new tag_list.
                    String tagids=data.getStringExtra("ReturnTabID");
                    tag_list.clear();
                    System.out.println("--" + tagids);
                    tag_list = JsonUtil.getArrayLis(tagids);
                    break;
                case REQUEST_CAPTURE:
                    // The camera saved its image into tempFile, which now goes to the cropper.
                    gotoClipActivity(Uri.fromFile(tempFile));
                    break;
                case REQUEST_PICK:
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();
                        gotoClipActivity(uri);
                    }
                    break;
                case REQUEST_CROP_PHOTO:
                    // The cropped image is decoded, shown and saved again under a new name, so
                    // protraitPath, protraitFile and FileUtils.pathString all point to the cropped
                    // copy.
                    Uri uri = data.getData();
                    if (uri != null) {
                        String cropImagePath = ImageUtils.getRealFilePathFromUri(
                                getApplicationContext(), uri);
                        Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                        image_face.setImageBitmap(bitMap);
                        String fileName = String.valueOf(System.currentTimeMillis()) + ((int) (Math.random() * (10))+1);
                        FileUtils.saveBitmap(bitMap,fileName);
                        protraitPath = FileUtils.pathString;
                        protraitFile=new File(protraitPath);

                    }
                    break;
                // The text shows as many levels as came back. For province "A", city "B" and an
                // empty country it shows "A-B" and sets provinceid and cityid; countryid keeps its
                // earlier value.
                case CODE_CHOOSE_ADDRESS_ONE:
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("country");
                    if(StringUtils.isEmpty(city)){
                        UserAdress.setText(province);
                        provinceid = data.getStringExtra("provinceid");
                    } else if(StringUtils.isEmpty(area)) {
                        UserAdress.setText(province + "-" + city);
                        provinceid = data.getStringExtra("provinceid");
                        cityid = data.getStringExtra("cityid");

                    } else {
                        UserAdress.setText(province + "-" + city + "-" + area);
                        provinceid = data.getStringExtra("provinceid");
                        cityid = data.getStringExtra("cityid");
                        countryid = data.getStringExtra("countryid");
                    }

                    break;
            }
        }

    }

    /**
     * @function 从相册中取图片
     */
    private void startImagePick() {
        // Wrapped in a chooser; the picked content Uri comes back under REQUEST_PICK and goes to
        // the cropper.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "请选择图片"),
                REQUEST_PICK);
    }

    /**
     * @function 设置图片并且 设置用户信息
     */
    private void ToRegister() {
        // Posts the profile; the callbacks close this screen on success or clear isSeccess on
        // failure.
        baseApplication.baseViewLoadingshow(CompleteMessageActivity.this);
        String userId = Mysharedpreference.getstring(this,"login_info", "user_id");
        String openKey = Mysharedpreference.getstring(this,"login_info", "open_key");

        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The timestamp is in seconds. The sign is MD5 of userId + time + openKey; for uid "12",
        // time "1000" and key "k" it hashes "121000k".
        String time =  "" + System.currentTimeMillis() / 1000;
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId+time+openKey));
        params.put("user_nickname", UserName.getText().toString());
        params.put("user_gender", gender);
        params.put("user_avatar_url", head_icon_url);
        params.put("province_name", province);
        if (StringUtils.isEmpty(city)) {
            params.put("city_name", "");
        } else {
            params.put("city_name", city);
        }
        if (StringUtils.isEmpty(area)) {
            params.put("area_name", "");
        } else {
            params.put("area_name", area);
        }
        // Tags ["3","8"] become user_tag_ids[0]=3 and user_tag_ids[1]=8; an empty list adds none.
        for (int i = 0; i < tag_list.size(); i++) {
            params.put("user_tag_ids[" + i + "]", ""+tag_list.get(i));
        }
        params.put("province_id", "" + provinceid);
        params.put("city_id", "" + cityid);
        params.put("area_id", "" + countryid);
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(baseApplication) {
            @Override
            public void reqSuccess(String response) {
                baseApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                // pasrseMessage decides success. On success the returned chat token, nickname and
                // avatar URL are stored, has_user_info is set to "1", and the screen closes.
                if (JsonUtil.pasrseMessage(map,CompleteMessageActivity.this)) {
                    Mysharedpreference.mysharedpreference(CompleteMessageActivity.this,"login_info", "" + map.get("rongyun_token"), "rongyun_token");
                    Mysharedpreference.mysharedpreference(CompleteMessageActivity.this,"login_info", "" + map.get("user_nickname"), "user_nickname");
                    Mysharedpreference.mysharedpreference(CompleteMessageActivity.this,"login_info", "" + map.get("user_avatar_url"), "user_avatar_url");
                    Mysharedpreference.mysharedpreference(CompleteMessageActivity.this,"login_info", "1", "has_user_info");
                    finish();


                } else {
                    hideProgress();
                    // Clearing the flag makes the next submit call ToRegister again with the
                    // head_icon_url already uploaded.
                    isSeccess = false;
                }

            }

            @Override
            public void reqError(String error) {
                baseApplication.baseViewLoadingdismiss();
                // Both the application loader and this activity's progress are closed, so no
                // spinner is left showing after the error.
                hideProgress();
                isSeccess = false;
            }
        };
        // Posts to accessURL_New + "user/info/save", using the same path as the request tag.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/info/save", params,volleyRequest, "user/info/save");
    }

    /**
     * @funcation 从调用系统的裁切界面跳转至程序内的裁切界面
     * @param uri:拍照或相册得到的图片的相对路径
     */
    public void gotoClipActivity(Uri uri) {
        // A result with no Uri stops here and leaves the current avatar in place.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        // The crop type (1) goes to ClipImageActivity; its result returns as REQUEST_CROP_PHOTO.
        intent.putExtra("type", type);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * 创建临时文件
     *
     * @param savedInstanceState
     */
    private void createCameraTempFile(Bundle savedInstanceState) {
        // After recreation the earlier file is reused, so a capture that ended during recreation
        // is still found. Otherwise a new <external storage>/image/<millis>.jpg is chosen.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            tempFile = new File(checkDirPath(Environment
                    .getExternalStorageDirectory().getPath()
                    + "/image/"), System.currentTimeMillis()
                    + ".jpg");
        }
    }

    /**
     * Returns the same path after creating any missing directories; an empty path gives "".
     */
    private static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    private PublishSecondUploadUtil publishSecondUploadUtil;
    /**
     * Marks an upload in progress; both upload callbacks clear it.
     */
    volatile boolean upimgloading=false;
    private void doImgUpload( Uri uri) {
        showProgress("", "正在上传图片");
        upimgloading=false;
        if (!upimgloading) {
            upimgloading=true;
            String key = IO.UNDEFINED_KEY;//自动生成key
            PutExtra extra = new PutExtra();
            extra.params = new HashMap<String, String>();
            // A Qiniu custom parameter, sent with the file as an "x:"-prefixed variable.
            extra.params.put("x:a", "POST安卓图片上传");

            Context context=getApplicationContext();
            // The application context is used for the upload.
            IO.putFile(context, publishSecondUploadUtil.imgAuth, key, uri, extra, new CallBack() {
                @Override
                public void onProcess(long current, long total) {
                }
                @Override
                public void onSuccess(UploadCallRet ret) {
                    String key = ret.getKey();
                    upimgloading = false;
                    // The public URL is QiNiuUrl followed by the key that Qiniu returned.
                    head_icon_url = BaseClient.QiNiuUrl+key;
                    System.out.println("===head_icon_url:" + head_icon_url);
                    // ToRegister runs before FileUtils.pathString is cleared. A repeated submit
                    // after a failed save calls ToRegister again, not doImgUpload.
                    ToRegister();
                    showProgress("","图片上传完成");
                    FileUtils.pathString = "";
                }
                @Override
                public void onFailure(CallRet ret) {

                    // isSeccess is left alone, so the next submit tries the upload again.
                    upimgloading = false;
                    hideProgress();
                    MyToast.showToast(CompleteMessageActivity.this, "图片上传失败，请重试！");

                }
            });
        }
    }
    /*****************动态申请SD卡权限****************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request is handled here; a denial shows a toast and leaves the screen
        // without a layout.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==WRITE_EXTERNAL_STORAGE_REQUEST_CODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                MyToast.showToast(this,"授权成功");
                // The layout is only set up when storage permission is held at creation, so the
                // screen starts again now that it is.
                startActivity(getIntent());
                finish();
            } else {
                MyToast.showToast(this,"授权失败");
            }
        }
    }

    /**
     * A second upload path: it sends protraitFile with the phone as "mobile" to
     * user/avatar/upload, takes image_url from the reply and then calls ToRegister. A rejected
     * reply or an error only closes the loader.
     */
    public void uploadImg() {
        final HashMap<String,String> params = new HashMap<>();
        params.put("mobile",phone_str);
        baseApplication.baseViewLoadingshow(this);
        if (protraitPath != null) {
            VolleyHttpRequest.uploadImg(BaseClient.accessURL_New + "user/avatar/upload",protraitFile, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    baseApplication.baseViewLoadingdismiss();
                    Map<String, Object> mapForJson = JsonUtil.getMapForJson(s);
                    if (JsonUtil.pasrseMessage(mapForJson,CompleteMessageActivity.this)) {
                        head_icon_url = mapForJson.get("image_url").toString();
                        ToRegister();

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    baseApplication.baseViewLoadingdismiss();
                    Log.i("test", "error,response = " + volleyError.getMessage());

                }
            }
                    , params);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only calls super; tempFile is restored in onCreate through createCameraTempFile.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * activity进行横竖屏切换的时候，系统会自动销毁activity
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with createCameraTempFile, which reads the "tempFile" key back.
        outState.putSerializable("tempFile", tempFile);
    }
    //定位调用方法
    //声明定位回调监听器
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    //定位成功后回调函数
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The fix is passed to mHandler as message 1 so views are updated in dispatchMessage.
        if (null != aMapLocation) {
            Message msg = mHandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }
    /**
     * 初始化定位参数配置
     */
    private void initOption() {
        // 进行参数配置
        locationOption.setNeedAddress(true);

    }
    /**
     * Overrides dispatchMessage, not handleMessage, so each message goes straight into this switch
     * on the thread that created the handler.
     */
    Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UserAdress.setText("正在定位中......");
                    break;

                case 1:
                    //获取地址区
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    // The province suffix "省" and the city suffix "市" are removed before display
                    // and sending; district is kept as given.
                    province = aMapLocation.getProvince().replace("省","");
                    city = aMapLocation.getCity().replace("市","");
                    area = aMapLocation.getDistrict();
                    UserAdress.setText(province+"-"+city+"-"+area);
                    if (null != locationClient) {
                        // The client is destroyed after the first fix, so no later fix overwrites
                        // the fields, such as an address the user picked afterwards.
                        locationClient.onDestroy();
                        locationClient = null;
                        locationOption = null;
                    }

                    break;

                default:
                    break;
            }
        }
    };
    //在activity执行onDestroy时销毁定位客户端
    @Override
    protected void onDestroy() {
        // Releases the client only if the handler has not already done so; the null check prevents
        // a second onDestroy call.
        super.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }



    }
