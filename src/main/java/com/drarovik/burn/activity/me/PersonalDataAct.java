/*
 * Shows and edits the user's profile: stored values are loaded into the form, a new avatar can be
 * picked from the gallery or camera, and edited text fields are sent to the server when the screen
 * stops. The avatar path runs showPhotoPicker, then openCamera or a gallery intent, then
 * onActivityResult, compressAndUpload (Luban, then base64) and uploadAvatar. The text path runs
 * onStop, then UpdateProfileTask, which on success writes values back through AnalyticsUtil and
 * posts a LoginEvent. The string fields below are the shared profile state that every path reads
 * and writes. initViews must run before initListeners.
 */
package com.drarovik.burn.activity.me;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.burn.R;
import com.drarovik.burn.activity.BindPhoneAct;
import com.drarovik.burn.activity.ChangPhoneAct;
import com.drarovik.burn.activity.practise.MeAnswerAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.event.LoginEvent;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.AnalyticsUtil;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.StringUtils3;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.utils.UriPathUtils;
import com.drarovik.burn.utils.img.ImageSchedulers;
import com.drarovik.burn.utils.pression.easypermissions.AfterPermissionGranted;
import com.drarovik.burn.utils.pression.easypermissions.PermissionUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.burn.view.dialog.SelectPicPopupWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Description:个人资料
 */
public class PersonalDataAct extends BaseActivity implements PermissionUtils.PermissionCallbacks {

    private ImageView backButton, headImage;
    private EditText nicknameEdit, ageEdit, qqEdit;
    private TextView nameText, phoneText;
    private RadioButton manRadio, womanRadio;
    private LinearLayout rootLayout;
    private LinearLayout changePhoneLayout;
    private View divider1, divider2, divider3;
    private SelectPicPopupWindow picPopupWindow;
    /**
     * Set by openCamera to the MediaStore row the camera writes into, or by a gallery or camera
     * result; compressAndUpload reads it, and case 102 deletes the row when no photo was taken.
     */
    private Uri photoUri;

    /**
     * Working copy of the profile, filled by loadUserData and changed by the radio listeners,
     * onStop and uploadAvatar. UpdateProfileTask sends these values and, on success, stores all of
     * them except mobile.
     */
    private String mobile = "";
    private String gender = "";
    private String age = "";
    private String realName = "";
    private String nickname = "";
    private String avatarUrl = "";
    private String qq = "";

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_data;
    }

    /**
     * Every view it touches comes from initViews, so this must run after it, as initEvery does.
     */
    private void initListeners() {
        backButton.setOnClickListener(v -> finish());
        headImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showPhotoPicker();
            }
        });
        // Gender changes as soon as a radio is clicked; the three text fields are only read back
        // in onStop.
        manRadio.setOnClickListener(v -> gender = "男");
        womanRadio.setOnClickListener(v -> gender = "女");
        // onStart reloads the phone text, so a number bound or changed on these screens shows when
        // the user returns.
        changePhoneLayout.setOnClickListener(v -> {
            //未绑定手机号时跳转绑定手机号
            if (StringUtils2.isEmpty(App.getPhone())) {
                Intent i = new Intent(this, BindPhoneAct.class);
                i.putExtra("type", 3);
                startActivity(i);
            } else {
                startActivity(new Intent(this, ChangPhoneAct.class));
            }
        });
        // Each field tints its own underline: the primary colour while focused, the divider colour
        // otherwise. The same pattern repeats for age (divider2) and QQ (divider3).
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    divider1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    divider1.setBackgroundColor(getResources().getColor(R.color.devideLine));
                }
            }
        });
        ageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    divider2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    divider2.setBackgroundColor(getResources().getColor(R.color.devideLine));
                }
            }
        });
        qqEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    divider3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    divider3.setBackgroundColor(getResources().getColor(R.color.devideLine));
                }
            }
        });
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The camera writes the full-size picture to the empty row inserted here, because its Uri
        // is passed as EXTRA_OUTPUT. Request code 102 must match the camera case in
        // onActivityResult. If insert returns null, that case reports a photo error.
        Intent imageCaptureIntent = new Intent();
        imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        photoUri = mContext.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(imageCaptureIntent, 102);
    }

    @Override
    protected void initEvery() {
        // Views must be bound before listeners are attached; initViews also fills the form through
        // loadUserData.
        super.initEvery();
        initViews();
        initListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back_left);
        headImage = findViewById(R.id.iv_head);
        nicknameEdit = findViewById(R.id.et_nickname);
        nameText = findViewById(R.id.tv_name);
        manRadio = findViewById(R.id.rb_man);
        womanRadio = findViewById(R.id.rb_woman);
        ageEdit = findViewById(R.id.et_age);
        qqEdit = findViewById(R.id.et_qq);
        phoneText =findViewById(R.id.tv_phone);
        divider1 = findViewById(R.id.view1);
        divider2 = findViewById(R.id.view2);
        divider3 = findViewById(R.id.view3);
        rootLayout = findViewById(R.id.rl_act_conversation);
        changePhoneLayout = findViewById(R.id.ll_changePhone);
        loadUserData();
    }

    /**
     * Reads each value by key through AnalyticsUtil. Keys such as "qqm" and "moblie" must match
     * the keys the rest of the app writes; onUpdateResult uses the same ones.
     */
    private void loadUserData() {
        avatarUrl = AnalyticsUtil.getInstance(mContext).getString("userpic");
        realName = AnalyticsUtil.getInstance(mContext).getString("realname");
        gender = AnalyticsUtil.getInstance(mContext).getString("gender");
        age = AnalyticsUtil.getInstance(mContext).getString("age");
        nickname = AnalyticsUtil.getInstance(mContext).getString("nickname");
        qq = AnalyticsUtil.getInstance(mContext).getString("qqm");
        mobile = AnalyticsUtil.getInstance(mContext).getString("moblie");
        // When no avatar URL is stored, Glide is not called and the layout's own image stays.
        if (!StringUtils3.isEmpty(avatarUrl)) {
            Glide.with(mContext).load(avatarUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.mrtx).error(R.mipmap.mrtx).bitmapTransform(new Transformation[]{new CropCircleTransformation(Glide.get(mContext).getBitmapPool())}).into(headImage);
        }
        // Empty, "男" or "0" check the male radio and any other value checks the female one, so the
        // form always has one choice selected.
        if (StringUtils3.isEmpty(gender) || "男".equals(gender) || gender.equals("0")) {
            manRadio.setChecked(true);
        } else {
            womanRadio.setChecked(true);
        }
        nicknameEdit.setText(nickname);
        nameText.setText(realName);
        ageEdit.setText(age);
        qqEdit.setText(qq);
        phoneText.setText(mobile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 101 (gallery) and 102 (camera) are the request codes used by showPhotoPicker and
        // openCamera.
        switch (requestCode) {
            //从相册获取图片
            case 101:
                // A gallery pick must return an Intent that carries a Uri; otherwise a toast is
                // shown and nothing is uploaded.
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.debug("是否进入相册返回值");
                    if (data == null) {
                        ToastUtils.show("选择图片文件出错");
                        return;
                    }
                    photoUri = data.getData();
                    if (photoUri == null) {
                        ToastUtils.show("返回照片错误");
                        return;
                    }
                    // Exceptions from compression set-up are printed and shown, and the upload is skipped.
                    try {
                        compressAndUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("上传头像失败");
                    }
                }
                break;
            //从相机获取图片
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.debug("是否进入相机返回值");
                    //相机未返回数据时沿用拍照前指定的输出地址
                    if (!StringUtils2.isEmpty(data) && data.getData() != null) {
                        photoUri = data.getData();
                    }
                    if (photoUri == null) {
                        ToastUtils.show("返回照片错误");
                        return;
                    }
                    try {
                        compressAndUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("上传头像失败");
                    }
                } else if (photoUri != null) {
                    // No shot was taken: the empty row openCamera inserted goes.
                    mContext.getContentResolver().delete(photoUri, null, null);
                }
                break;
            default:
                LogUtil.debug("是否进入默认返回值");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 压缩并上传图片
     */
    private void compressAndUpload() {
        // The picked or captured Uri is turned into a file path, because Luban loads images by
        // path.
        String path = UriPathUtils.getPath(this, photoUri);

        // Luban runs asynchronously after launch(), so errors raised in its callbacks don't reach
        // the try blocks in onActivityResult. ignoreBy(100) passes files under 100 KB through
        // uncompressed, and the filter also leaves GIFs and empty paths uncompressed.
        Luban.with(this)
                .load(path)//传入图片的路径
                .ignoreBy(100)
                .setTargetDir(ImageSchedulers.getTargetDir())
                .filter(iamgePath -> !TextUtils.isEmpty(iamgePath) && !iamgePath.toLowerCase().endsWith(".gif") )//不压缩gif图片
                .setCompressListener(new OnCompressListener() {//回调函数
                    @Override
                    public void onSuccess(File file) {
                        // The compressed file becomes a base64 string, which is sent as the "pic"
                        // form field.
                        String image = MeAnswerAct.encodeImageToBase64(file);
                        uploadAvatar(image);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show("上传头像失败");
                    }
                }).launch();
    }

    /**
     * 上传用户头像
     */
    private void uploadAvatar(String image) {
        // Form fields for the image upload: user id, app random id, the base64 image and type "2".
        // tag(this) lets requests be cancelled by this activity as the tag.
        Map params = new HashMap<>();
        params.put("uid", App.getUid());
        params.put("app_random_id", App.getAppRandomId());
        params.put("pic", image);
        params.put("type", "2");
        OkGo.<HttpResponse<Object>>post("https://api.quizbank.example/app/File/upLoadImg")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<HttpResponse<Object>>(mContext, true, "正在上传中...") {
                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {
                        // On success the response msg carries the new image URL; on failure it
                        // carries the error text shown in the toast.
                        if (response.body().getSuccess()) {
                            // avatarUrl is only updated in memory here; it is stored under
                            // "userpic" when UpdateProfileTask later succeeds.
                            avatarUrl = response.body().getMsg();
                            LogUtil.info("图片地址\n" + avatarUrl);
                            Glide.with(mContext).load(avatarUrl).placeholder(R.mipmap.mrtx).error(R.mipmap.mrtx).bitmapTransform(new Transformation[]{new CropCircleTransformation(Glide.get(mContext).getBitmapPool())}).into(headImage);
                            // This event carries only the new picture, so other listeners can
                            // refresh the avatar before the profile itself is saved.
                            LoginEvent event = new LoginEvent();
                            event.updated = true;
                            event.userPic = avatarUrl;
                            EventBus.getDefault().post(event);
                        } else {
                            ToastUtils.show(response.body().getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        ToastUtils.show("上传头像失败");
                    }
                });
    }

    /**
     * 选择头像图片
     */
    @AfterPermissionGranted(10001)
    private void showPhotoPicker() {
        // The picker opens only when both storage permissions are held. Otherwise the request
        // below runs with code 10001, which must match the @AfterPermissionGranted value.
        boolean hasStoragePermissions = PermissionUtils.hasPermissions(PersonalDataAct.this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        // Hides the keyboard so it doesn't cover the popup.
        if (hasStoragePermissions) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window, not the focused view: on API 28+ nothing has focus until a field is tapped.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            //实例化SelectPicPopupWindow
            picPopupWindow = new SelectPicPopupWindow(PersonalDataAct.this, v -> {
                // The popup closes before its choice is handled; a click on neither item just
                // closes it.
                picPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.item_popupwindows_Photo:
                        // The gallery path asks for any image type, and its result comes back
                        // under request code 101.
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 101);
                        break;
                    case R.id.item_popupwindows_camera:
                        openCamera();
                        break;
                    default:
                        break;
                }
            });
            //显示窗口
            picPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            // The rationale string explains the request; a granted result is tied back to this
            // method through request code 10001.
            PermissionUtils.requestPermissions(PersonalDataAct.this,
                    getResources().getString(R.string.rationale_storage),
                    10001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils sorts the result into onPermissionsGranted or onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, PersonalDataAct.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs. On a grant, the annotation on showPhotoPicker is what ties the result back to
        // opening the picker.
        LogUtil.verbose("onPermissionsGranted");
    }

    /**
     * Denial is left unhandled, so the picker simply stays closed.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onStop() {
        // The edited text is copied into the shared fields before the task starts, because the
        // task reads those fields rather than the views. The task runs on every stop, whether or
        // not anything changed.
        nickname = nicknameEdit.getText().toString();
        age = ageEdit.getText().toString();
        qq = qqEdit.getText().toString();
        new UpdateProfileTask().execute();
        super.onStop();
    }

    /**
     * 异步线程修改个人资料
     */
    private class UpdateProfileTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled by updateProfile on each failure path and shown as a toast by onUpdateResult. It
         * may be the network-failure string, the server's msg, or an exception's message.
         */
        private String errorMessage = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // The request runs here, off the main thread; onPostExecute then hands the Boolean
            // back on the main thread.
            return updateProfile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUpdateResult(result);
        }

        /**
         * The params argument is not used; every value comes from the activity's fields. Example:
         * a reply of {"success":false,"msg":"x"} sets errorMessage to "x" and returns false, while
         * {"success":true} returns true. A reply with neither success nor msg makes getString
         * throw, and the catch then keeps the exception's message.
         */
        protected Boolean updateProfile(String... params) {
            try {
                LogUtil.info("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                // Without a network it fails early with the network-failure string and sends no
                // request.
                if ((app == null) || (!app.isNetworkAvailable())) {
                    LogUtil.info("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return false;
                }
                Map<String, Object> postParams = new HashMap<>();
                //设置参数
                postParams.put("app_random_id", App.getAppRandomId());
                postParams.put("gender", gender);
                postParams.put("age", age);
                postParams.put("qqm", qq);
                postParams.put("nickname", nickname);
                // Reads the URL from a string resource and blocks until the reply text arrives,
                // which is why it runs only in doInBackground.
                String dataJson = ApiClient.requestString(getResources(), R.string.api_update_data_url, postParams);
                JSONObject json = new JSONObject(dataJson);
                if (json.has("success") && json.getBoolean("success")) {
                    LogUtil.info("修改个人资料成功" + errorMessage);
                    return true;
                }
                errorMessage = json.getString("msg");
            } catch (Exception e) {
                LogUtil.error("修改个人资料异常:" + e.getMessage(), e);
                errorMessage = e.getMessage();
            }
            return false;
        }

        protected void onUpdateResult(Boolean reuslt) {
            // Only a saved profile is broadcast and stored; on failure the fields in memory keep
            // the edits, but nothing is stored.
            if (reuslt) {
                // The event carries the full profile, including the avatar URL set by an earlier
                // upload, so listeners can refresh every field.
                LoginEvent event = new LoginEvent();
                event.updated = true;
                event.realName = realName;
                event.gender = gender;
                event.age = age;
                event.nickname = nickname;
                event.qq = qq;
                event.userPic = avatarUrl;
                //通过EventBus发送消息
                EventBus.getDefault().post(event);
                // Writes back under the same keys loadUserData reads, so the next visit shows the
                // saved values. The mobile number is not written here.
                AnalyticsUtil.getInstance(mContext).putString("userpic", avatarUrl);
                AnalyticsUtil.getInstance(mContext).putString("realname", realName);
                AnalyticsUtil.getInstance(mContext).putString("gender", gender);
                AnalyticsUtil.getInstance(mContext).putString("age", age);
                AnalyticsUtil.getInstance(mContext).putString("nickname", nickname);
                AnalyticsUtil.getInstance(mContext).putString("qqm", qq);
            } else {
                ToastUtils.show(errorMessage);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so this replaces the number shown by loadUserData with the current
        // App.getPhone() value, including after returning from the bind or change screens.
        phoneText.setText(App.getPhone());
    }
}
