/*
 * Collects user feedback: a text description capped at 400 characters, an optional phone number
 * and an optional picture. The picture comes from the gallery or the camera once storage
 * permission is granted. It is compressed with Luban, Base64-encoded and uploaded at once, and the
 * URL the server returns is kept in imageUrl and shown in the add-image view. Submitting requires
 * non-blank text; a background task then posts the text, phone and any stored image URL along with
 * the app's uid and random id. It shows the server's message and closes the screen on success. One
 * shared loading dialog covers both the image upload and the submit.
 */
package com.drarovik.burn.activity.me;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarovik.burn.R;
import com.drarovik.burn.activity.practise.MeAnswerAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.StringUtils3;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.utils.UriPathUtils;
import com.drarovik.burn.utils.img.ImageSchedulers;
import com.drarovik.burn.utils.pression.easypermissions.AfterPermissionGranted;
import com.drarovik.burn.utils.pression.easypermissions.AppSettingsDialog;
import com.drarovik.burn.utils.pression.easypermissions.PermissionUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.burn.view.dialog.SelectPicPopupWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SuggestAct extends BaseActivity implements PermissionUtils.PermissionCallbacks{

    private View backButton;  //返回按钮；
    private EditText contentEdit;  //内容；
    private TextView wordCountText;  //字数显示控件；
    private ImageView addImageView;  //添加图片
    private TextView submitButton;  //提交按钮；
    private EditText phoneEdit;  //电话；
    /**
     * Empty until an upload succeeds, and submitted as img_url, so feedback without a picture
     * sends an empty string. A later upload overwrites it.
     */
    private String imageUrl = "";  //上传成功的图片的url地址；
    private String opinion = "";  //意见内容；
    private String mobile = "";  //电话；
    /**
     * A gallery pick stores the returned content URI here. takePhoto stores the MediaStore row it
     * creates before the camera runs, because the camera writes its picture to that URI.
     */
    private Uri imageUri;   //图片资源的地址；
    private SelectPicPopupWindow picPopupWindow;  //选择图片的弹窗；

    @Override
    protected int getContentView() {
        return R.layout.activity_suggest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bindViews();
        this.setListeners();
    }

    private void bindViews(){
        this.backButton = this.findViewById(R.id.iv_back_left);
        this.contentEdit = this.findViewById(R.id.et_content);
        this.wordCountText = this.findViewById(R.id.tv_number);
        this.addImageView = this.findViewById(R.id.iv_add_img);
        this.phoneEdit = this.findViewById(R.id.et_phone);
        this.submitButton = this.findViewById(R.id.tv_submit);
    }

    private void setListeners(){
        this.backButton.setOnClickListener(v -> finish());
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            // Limit for this watcher; the counter shows maxLength minus the current length.
            private int maxLength = 400;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted by this edit, not the total length.
                LogUtil.debug("字数= " + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // 这里的s表示改变之前的内容，通常start和count组合，来判断改变的范围
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("afterTextChanged", s.toString());

                // Deleting inside afterTextChanged edits the text again and re-enters this method.
                // The second pass sees exactly 400 characters, skips the delete and updates the
                // counter. Example: pasting 30 characters into 390 gives 420, which is trimmed
                // back to 400, and the counter shows 0.
                if (s.length() > maxLength) {
                    s.delete(maxLength, s.length());
                    ToastUtils.show("最多只能输入这么多字哦！");
                }

                // For example, 150 characters leaves 250 shown.
                int leaveLength = maxLength - s.length();
                wordCountText.setText(String.valueOf(leaveLength));
            }
        });
        this.addImageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                pickImage();
            }
        });
        this.submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (!checkInput()) {
                    return;
                }
                submit();
            }
        });
    }

    /**
     * 检查数据的有效性；
     */
    private boolean checkInput() {
        // Passes once the trimmed content has a character; the phone field is not checked here.
        if (this.contentEdit.getText().toString().trim().length() > 0){
            return true;
        }else if (this.contentEdit.getText().toString().trim().length() == 0){
            ToastUtils.show("请输入相关文字描述！");
            return false;
        }else {
            ToastUtils.show("请输入正确的手机号！");
            return false;
        }
    }

    /**
     * 提交数据；
     */
    private void submit() {
        // The untrimmed text is sent, while checkInput tested the trimmed length.
        this.opinion = this.contentEdit.getText().toString();
        this.mobile = this.phoneEdit.getText().toString();
        // Dismissed in SubmitSuggestTask.onResult whichever way the task ends.
        LoadingDialog.getInstance().show(mContext,getResources().getString(R.string.uploading));
        new SubmitSuggestTask().execute();
    }

    /**
     * Carries the same request code as the requestPermissions call below, tying this method to
     * that permission request.
     */
    @AfterPermissionGranted(10001)
    private void pickImage(){
        //判断存储权限是否允许；
        if (PermissionUtils.hasPermissions(SuggestAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
            //隐藏键盘；
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The window, not the focused view: on API 28+ nothing has focus until a field is tapped.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Each click dismisses the popup first. Gallery then starts ACTION_GET_CONTENT for any
            // image under request 101, and camera goes through takePhoto under request 102; both
            // results come back in onActivityResult.
            picPopupWindow = new SelectPicPopupWindow(SuggestAct.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picPopupWindow.dismiss();
                    switch (v.getId()) {
                        case R.id.item_popupwindows_Photo://上传相片获取；
                            Intent photoIntent = new Intent();
                            photoIntent.setType("image/*");
                            photoIntent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(photoIntent, 101);
                            break;
                        case R.id.item_popupwindows_camera://拍照获取；
                            takePhoto();
                            break;
                    }
                }
            });

            picPopupWindow.showAtLocation(SuggestAct.this.<View>findViewById(R.id.llImage), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        } else {
            // Without both storage permissions no popup is shown. The system's answer comes back
            // through onRequestPermissionsResult.
            PermissionUtils.requestPermissions(SuggestAct.this, getResources().getString(R.string.rationale_storage), 10001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    @Override
    protected void onStop() {
        LogUtil.debug("onStop: ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug("onDestroy: ");
        super.onDestroy();
    }

    /**
     * 提交意见以及相关的内容
     */
    private class SubmitSuggestTask extends AsyncTask<String, Void, Boolean> {

        private String errorMessage = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread and returns true only when the server reports success.
            return submitOpinion(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            this.onResult(result);
        }

        protected Boolean submitOpinion(String... params) {
            // 获取上下文实例：
            try {
                LogUtil.debug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return false;
                }
                // 获取提交的参数：
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("uid", App.getUid());
                parameters.put("app_random_id", App.getAppRandomId());
                parameters.put("opinion", opinion);
                parameters.put("img_url", imageUrl);
                parameters.put("mobile", mobile);
                ApiClient.ApiRequest<Boolean> request = new ApiClient.ApiRequest<>(null, Boolean.class);
                HttpResponse result = request.request(getResources(), R.string.api_upload_suggest_url, parameters, mContext);
                // The server's msg is kept in errorMessage on both outcomes so that onResult can
                // toast it.
                if (result.getSuccess()){
                    errorMessage = result.getMsg();
                    LogUtil.debug("上传意见成功" + "\n" + "图片地址=" + errorMessage);
                    return true;
                }else{
                    errorMessage = result.getMsg();
                    LogUtil.debug("上传意见异常:" + result.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("异步上传意见异常:" + e.getMessage(), e);
                // An exception message may be null; onResult turns it into empty toast text.
                errorMessage = e.getMessage();
            }
            return false;
        }

        protected void onResult(Boolean isSucc) {
            LogUtil.debug("前台数据处理...");
            // Runs on the main thread and closes the loading dialog from submit. It always shows
            // the message and finishes only on success, so the form stays filled after a failure.
            LoadingDialog.getInstance().dismiss();
            ToastUtils.show(StringUtils3.nullToEmpty(errorMessage));
            if (isSucc) {
                finish();
            }
        }
    }

    private void takePhoto() {
        Intent intent=new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//点击了从相机获取图片按钮；
        ContentValues values=new ContentValues();
        // An empty MediaStore row gives the camera a URI to write the full picture to.
        // onActivityResult removes the row if no photo is taken.
        imageUri=this.mContext.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtils with this activity as the PermissionCallbacks
        // target.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, SuggestAct.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtil.debug("onPermissionsGranted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtil.debug("onPermissionsDenied:" + requestCode + ":" + perms.size());
        // The settings dialog opens only when a permission can no longer be asked for; otherwise a
        // denial just logs.
        if (PermissionUtils.somePermissionPermanentlyDenied(SuggestAct.this, perms)) {
            new AppSettingsDialog.Builder(SuggestAct.this).create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // A cancelled pick does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.info("是否进入相册返回值");
                    // A gallery result carries the chosen image URI in its data. Without data or a
                    // URI, nothing is compressed or uploaded.
                    if (data == null) {
                        ToastUtils.show("选择图片文件出错");
                        return;
                    }
                    imageUri = data.getData();
                    if (imageUri == null) {
                        ToastUtils.show("返回照片错误");
                        return;
                    }
                    try {
                        processImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("上传图片失败");
                    }
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.info("是否进入相机返回值");
                    // The camera result is read from the URI that takePhoto stored, not from data.
                    if (imageUri == null) {
                        ToastUtils.show("返回照片错误");
                        return;
                    }
                    try {
                        processImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("上传图片失败");
                    }
                } else if (imageUri != null) {
                    // No shot was taken: the empty row takePhoto inserted goes.
                    mContext.getContentResolver().delete(imageUri, null, null);
                }
                break;
            default:
                LogUtil.info("是否进入默认返回值");
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void processImage(){
        // Resolves the content URI to a file path for Luban, then shows the dialog, which stays up
        // through compression and upload.
        String path = UriPathUtils.getPath(SuggestAct.this, imageUri);
        LoadingDialog.getInstance().show(this.mContext, getString(R.string.uploading));
        Luban.with(SuggestAct.this)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(ImageSchedulers.getTargetDir())
                .filter(file -> !TextUtils.isEmpty(file) && !file.toLowerCase().endsWith(".gif"))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // Each compressed file becomes a Base64 string and is uploaded right away.
                        // The upload callback, not this one, closes the dialog.
                        String base64 = MeAnswerAct.encodeImageToBase64(file);
                        uploadImage(base64);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure ends the flow here, so the dialog opened in
                        // processImage is closed here.
                        LoadingDialog.getInstance().dismiss();
                        ToastUtils.show("上传图片失败");
                    }
                }).launch();
    }

    private void uploadImage(String imgBase64){
        Map<String,String> map = new HashMap<>();
        map.put("uid", App.getUid());
        map.put("app_random_id", App.getAppRandomId());
        map.put("pic", imgBase64);
        map.put("type", "3");
        // pic carries the whole Base64 image as a form field and type is sent as 3. tag(this)
        // marks the request with this activity so that OkGo can find it by tag.
        OkGo.<HttpResponse<Object>>post("https://api.quizbank.example/app/File/upLoadImg").tag(this).params(map).execute(new JsonCallback<HttpResponse<Object>>(mContext,true,
                "正在上传中...") {

            @Override
            public void onSuccess(Response<HttpResponse<Object>> response) {

                LoadingDialog.getInstance().dismiss();

                // A successful upload returns the image URL in msg. It is stored for the later
                // submit and loaded into the add button, so the picked picture replaces the add
                // icon.
                if (response.body().getSuccess()) {
                    imageUrl = response.body().getMsg();
                    Glide.with(mContext).load(imageUrl).into(addImageView);
                } else {
                    ToastUtils.show(response.body().getMsg());
                }
            }

            @Override
            public void onError(Response<HttpResponse<Object>> response) {
                super.onError(response);
                // Network or parse errors close the dialog and leave any earlier imageUrl
                // unchanged.
                LoadingDialog.getInstance().dismiss();
                ToastUtils.show("上传图片失败");
            }

        });
    }
}
