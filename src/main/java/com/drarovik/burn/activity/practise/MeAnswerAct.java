/*
 * Lets the user report an error in a question. The user picks a category, writes a description of
 * up to 400 characters, and can attach up to four pictures from the camera or the gallery;
 * everything is sent in one POST. A picture goes from onActivityResult into the tapped slot as a
 * thumbnail, then through asynchronous Luban compression and Base64 encoding into slotPics, and
 * picsBase64 is rebuilt from that map after each success. picIndex, set by a slot click, decides
 * which slot the next result fills, and imageUri carries the camera's output location from
 * openCamera to the result. The question must arrive in the "data" extra, as start provides,
 * because submitCorrection sends its id.
 */
package com.drarovik.burn.activity.practise;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.bumptech.glide.Glide;
import com.drarovik.burn.R;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.utils.LogUtil;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.utils.UriPathUtils;
import com.drarovik.burn.utils.img.ImageSchedulers;
import com.drarovik.burn.utils.pression.easypermissions.AppSettingsDialog;
import com.drarovik.burn.utils.pression.easypermissions.AfterPermissionGranted;
import com.drarovik.burn.utils.pression.easypermissions.PermissionUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.drarovik.burn.view.dialog.SelectPicPopupWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implementing PermissionUtils.PermissionCallbacks lets this activity act as the receiver that
 * onRequestPermissionsResult hands to the permission helper.
 */
public class MeAnswerAct extends BaseActivity implements PermissionUtils.PermissionCallbacks {
    private View backButton;
    private TextView topName;
    private RadioGroup errGroup;
    private RadioButton typosRadio, answerRadio, analyRadio, titleRadio, imgRadio, restsRadio;
    private EditText contentEdit;
    private TextView numberText;
    /**
     * The four picture slots, filled in order. A slot only becomes visible once the one before it
     * has a picture.
     */
    private ImageView addImage1, addImage2, addImage3, addImage4;
    private SuperButton sureButton;
    private LinearLayout addImagesLayout;
    private SelectPicPopupWindow picPopup;
    /**
     * openCamera sets this to a new MediaStore entry that the camera writes into. A gallery result
     * replaces it with the picked content URI, and onActivityResult reads it in both branches.
     */
    private Uri imageUri;
    /**
     * The code sent as error_type, one of "1" to "6" according to the checked radio button.
     */
    private String errorType = "";
    private String content = "";
    /**
     * picIndex is the slot, "1" to "4", that the next returned picture fills. picsBase64 stays
     * null until a compression succeeds, and until then submitCorrection leaves pics out.
     */
    private String picIndex, picsBase64;
    // One picture per slot, in slot order; picsBase64 is these joined.
    private final Map<String, String> slotPics = new TreeMap<>();
    private TopicBean topic;

    /**
     * Passes the question as a Serializable under "data", matching the getSerializableExtra cast
     * in readTopic.
     */
    public static void start(Context context, TopicBean data) {
        Intent intent = new Intent(context, MeAnswerAct.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    private void findViews() {
        backButton = findViewById(R.id.iv_back_left);
        topName = findViewById(R.id.tv_top_name);
        errGroup = findViewById(R.id.rg_err);
        typosRadio = findViewById(R.id.rb_typos);
        answerRadio = findViewById(R.id.rb_answer);
        analyRadio = findViewById(R.id.rb_analy);
        titleRadio = findViewById(R.id.rb_title);
        imgRadio = findViewById(R.id.rb_img);
        restsRadio = findViewById(R.id.rb_rests);
        contentEdit = findViewById(R.id.et_content);
        numberText = findViewById(R.id.tv_number);
        addImage1 = findViewById(R.id.iv_add_img1);
        addImage2 = findViewById(R.id.iv_add_img2);
        addImage3 = findViewById(R.id.iv_add_img3);
        addImage4 = findViewById(R.id.iv_add_img4);
        sureButton = findViewById(R.id.tv_sure);
        addImagesLayout = findViewById(R.id.ll_add_images);
        // Matches the first choice, rb_typos, so a report has a category even if the user never
        // touches the group.
        errorType = "1";
    }

    private void bindListeners() {
        backButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                finish();
            }
        });
        // Each radio id maps to a fixed code string. An id not listed leaves errorType unchanged.
        errGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_typos:
                    errorType = "1";
                    break;
                case R.id.rb_answer:
                    errorType = "2";
                    break;
                case R.id.rb_analy:
                    errorType = "3";
                    break;
                case R.id.rb_title:
                    errorType = "4";
                    break;
                case R.id.rb_img:
                    errorType = "5";
                    break;
                case R.id.rb_rests:
                    errorType = "6";
                    break;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            // 400 is both the cap on the description and the starting point of the remaining-count
            // display.
            private int maxLength = 400;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count is the number of characters inserted by this one edit, not the total
                // length of the text.
                LogUtil.debug("字数= " + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("afterTextChanged", s.toString());
                // The delete cuts the text back to 400 characters, and it fires this watcher
                // again. That nested call sees exactly 400 characters and only refreshes the
                // counter, so it does not loop. For example, pasting to 405 characters leaves 400
                // and the counter shows 0.
                if (s.length() > maxLength) {
                    s.delete(maxLength, s.length());
                    ToastUtils.show("最多只能输入" + maxLength + "字哦！");
                }
                //剩余多少字可以输入
                int remainNum = maxLength - s.length();
                numberText.setText(String.valueOf(remainNum));
            }
        });
        // picIndex is set right after showPicPopup returns. That is before any picture can come
        // back in onActivityResult, so the result lands in this slot.
        addImage1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                showPicPopup();
                picIndex = "1";
            }
        });
        addImage2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                showPicPopup();
                picIndex = "2";
            }
        });
        addImage3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                showPicPopup();
                picIndex = "3";
            }
        });
        addImage4.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                showPicPopup();
                picIndex = "4";
            }
        });
        sureButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Only the description is required: the category always has a value, and pictures
                // are optional.
                content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("反馈描述内容不能为空");
                    return;
                }
                submitCorrection();
            }
        });
    }

    //上传纠错
    private void submitCorrection() {
        // The map keys are the form fields of the POST. id comes from the topic that readTopic
        // loaded in onCreate.
        Map<String, String> params = new HashMap<>();
        params.put("id", topic.getId());
        params.put("app_random_id", App.getAppRandomId());
        params.put("error_type", errorType);
        params.put("content", content);
        // TextUtils.isEmpty is true for null as well as for "", so pics is sent only after at
        // least one compression has finished.
        if (!TextUtils.isEmpty(picsBase64)) {
            params.put("pics", picsBase64);
        }

        // tag(this) links the request to this activity so that OkGo can find or cancel it by that
        // tag.
        OkGo.<HttpResponse<Object>>post("https://api.examplequiz.example/quiz_app/Item/correcting").tag(this).params(params).execute(new JsonCallback<HttpResponse<Object>>(mContext, true, "正在上传中...") {
            @Override
            public void onSuccess(Response<HttpResponse<Object>> response) {
                // The dialog cannot be closed with back or by touching outside it, so after a
                // successful submit the screen closes only through its confirm button.
                new CommonDialog.Builder(mContext)
                        .setTitle("提示")
                        .setContent("提交成功，感谢您的反馈！")
                        .setPositiveButton("确定", dialog -> {
                            dialog.dismiss();
                            finish();
                        })
                        .setCancelable(false)
                        .setCancelableOutSide(false)
                        .show();
            }

            @Override
            public void onError(Response<HttpResponse<Object>> response) {
                super.onError(response);
                // The toast is wrapped so that a missing exception or message is printed rather
                // than thrown out of the callback.
                try {
                    ToastUtils.show(response.getException().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readTopic runs first so topic is set; findViews must come before bindListeners, which
        // attaches listeners to the views it finds.
        readTopic();
        findViews();
        bindListeners();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_me_answer;
    }

    /**
     * Request code 10001 ties this annotation to the requestPermissions call below.
     */
    @AfterPermissionGranted(10001)
    private void showPicPopup() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The popup opens only when both storage permissions are granted. Otherwise a request is
        // made and nothing is shown this time, although picIndex is still set by the caller.
        if (PermissionUtils.hasPermissions(this, perms)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 得到InputMethodManager的实例
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            picPopup = new SelectPicPopupWindow(this, view -> {
                // The popup is dismissed first, whichever item was tapped. Request code 101 marks
                // the gallery pick and matches the first case in onActivityResult.
                picPopup.dismiss();
                switch (view.getId()) {
                    case R.id.item_popupwindows_camera:
                        openCamera();
                        break;
                    case R.id.item_popupwindows_Photo:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 101);
                        break;
                    default:
                        break;
                }
            });
            // 显示窗口
            picPopup.showAtLocation(this.<View>findViewById(R.id.llImage), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            PermissionUtils.requestPermissions(this, getResources().getString(R.string.rationale_storage), 10001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }


    /**
     * 手机拍照打开相机
     */
    private void openCamera() {
        //1.创建intent意图对象
        //2.执行拍照操作
        Intent intent = new Intent();
        //intent action参数含义说明:打开手机照相机，点击按钮返回当前界面
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // Inserting an empty ContentValues creates a new image row in external storage. Its URI is
        // kept in imageUri because branch 102 reads the picture from there, not from the result
        // intent.
        ContentValues value = new ContentValues();
        imageUri = mContext.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // 102 routes the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 102);
    }

    public void readTopic() {
        topic = (TopicBean) getIntent().getSerializableExtra("data");
    }

    /**
     * 重写onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches work the same way. Each shows a thumbnail in the slot picIndex names,
        // updates which slots are visible, then compresses and encodes the file for that slot.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    LogUtil.info("是否进入相册返回值");
                    if (data == null) {
                        ToastUtils.show("选择图片文件出错");
                        return;
                    }
                    // For a gallery pick the URI comes from the result intent and replaces any
                    // camera URI left in imageUri.
                    imageUri = data.getData();
                    if (imageUri == null) {
                        ToastUtils.show("返回照片错误");
                        return;
                    }
                    String url = "";
                    try {
                        // Converts the content URI into a file path, which both Glide and Luban
                        // then load.
                        url = UriPathUtils.getPath(this, imageUri);
                        switch (picIndex) {
                            case "1":
                                addImage1.setPadding(0, 0, 0, 0);
                                Glide.with(mContext)
                                        .load(url)
                                        .into(addImage1);
                                // Filling slot n reveals slot n+1: after slot 1, slots 1 and 2 are
                                // shown; after slot 2, slots 1 to 3; after slot 3, all four. Slot
                                // 4 changes nothing because there is no fifth slot.
                                setImagesVisible(addImage1, true, addImage2, true, addImage3, false, addImage4, false);
                                break;
                            case "2":
                                addImage2.setPadding(0, 0, 0, 0);
                                Glide.with(mContext)
                                        .load(url)
                                        .into(addImage2);
                                setImagesVisible(addImage1, true, addImage2, true, addImage3, true, addImage4, false);
                                break;
                            case "3":
                                addImage3.setPadding(0, 0, 0, 0);
                                Glide.with(mContext)
                                        .load(url)
                                        .into(addImage3);
                                setImagesVisible(addImage1, true, addImage2, true, addImage3, true, addImage4, true);
                                break;
                            case "4":
                                addImage4.setPadding(0, 0, 0, 0);
                                Glide.with(mContext)
                                        .load(url)
                                        .into(addImage4);
                                break;
                            default:
                                break;
                        }

                        // Compression runs asynchronously. Files under 100 KB are left as they
                        // are, and GIFs are skipped by the filter. The result is stored only in
                        // onSuccess, so a submit made before it finishes does not include the
                        // picture.
                        final String slot = picIndex;
                        // picIndex is copied before compression starts because a later slot click
                        // can change it meanwhile. The copy keeps the result bound to the slot
                        // that was actually picked.
                        Luban.with(this)
                                .load(url)
                                .ignoreBy(100)
                                .setTargetDir(ImageSchedulers.getTargetDir())
                                .filter(file -> !TextUtils.isEmpty(file) && !file.toLowerCase().endsWith(".gif")) // gif 不压缩
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                        Log.d("lengthTest", "onActivityResult: " + file.length());
                                        // The slots' pictures are joined with a comma, so two
                                        // pictures give "A,B". Picking again for the same slot
                                        // replaces its picture.
                                        slotPics.put(slot, encodeImageToBase64(file));
                                        picsBase64 = TextUtils.join(",", slotPics.values());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtils.show("图片压缩失败");
                                    }

                                    @Override
                                    public void onStart() {
                                    }
                                })
                                .launch();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    LogUtil.info("是否进入相机返回值");
                    // The camera branch ignores data and relies on the imageUri that openCamera
                    // stored before launching the camera.
                    if (imageUri == null) {
                        ToastUtils.show("返回照片错误");
                        return;
                    }
                    String url = "";
                    try {
                        url = UriPathUtils.getPath(this, imageUri);
                        switch (picIndex) {
                            case "1":
                                addImage1.setPadding(0, 0, 0, 0);
                                // Thumbnails from the camera are loaded at 80 by 80 pixels; the
                                // gallery branch lets Glide size the image to the view.
                                Glide.with(mContext)
                                        .load(url)
                                        .override(80, 80)
                                        .into(addImage1);
                                setImagesVisible(addImage1, true, addImage2, true, addImage3, false, addImage4, false);
                                break;
                            case "2":
                                addImage2.setPadding(0, 0, 0, 0);
                                Glide.with(mContext)
                                        .load(url)
                                        .override(80, 80)
                                        .into(addImage2);
                                setImagesVisible(addImage1, true, addImage2, true, addImage3, true, addImage4, false);
                                break;
                            case "3":
                                addImage3.setPadding(0, 0, 0, 0);
                                Glide.with(mContext)
                                        .load(url)
                                        .override(80, 80)
                                        .into(addImage3);
                                setImagesVisible(addImage1, true, addImage2, true, addImage3, true, addImage4, true);
                                break;
                            case "4":
                                addImage4.setPadding(0, 0, 0, 0);
                                Glide.with(mContext)
                                        .load(url)
                                        .override(80, 80)
                                        .into(addImage4);
                                break;
                            default:
                                break;
                        }

                        // The same per-slot compression and encoding as in the gallery branch.
                        final String slot = picIndex;
                        Luban.with(this)
                                .load(url)
                                .ignoreBy(100)
                                .setTargetDir(ImageSchedulers.getTargetDir())
                                .filter(file -> !TextUtils.isEmpty(file) && !file.toLowerCase().endsWith(".gif")) // gif 不压缩
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                        Log.d("lengthTest", "onActivityResult: " + file.length());
                                        slotPics.put(slot, encodeImageToBase64(file));
                                        picsBase64 = TextUtils.join(",", slotPics.values());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtils.show("图片压缩失败");
                                    }

                                    @Override
                                    public void onStart() {
                                    }
                                })
                                .launch();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                LogUtil.info("是否进入默认返回值");
                break;
        }

        // The early returns above, for missing data or a missing URI, leave the method before this
        // super call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionUtils with this activity as the receiver of the
        // grant and deny callbacks below.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        LogUtil.debug("onPermissionsGranted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        LogUtil.debug("onPermissionsDenied:" + requestCode + ":" + list.size());
        // Once a permission has been permanently denied, AppSettingsDialog is shown instead of
        // asking again.
        if (PermissionUtils.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).create().show();
        }
    }

    //图片 转化成字节==base64字符串
    public static String encodeImageToBase64(File imageFile) {


        // Stays empty if the file cannot be read, and the caller then stores an empty string for
        // that slot.
        String encodedImage = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(imageFile);
            // The buffer is sized from the file length, so the int cast limits this to files under
            // 2 GB.
            byte[] data = new byte[(int) imageFile.length()];
            fileInputStream.read(data);
            fileInputStream.close();
            // Base64.DEFAULT wraps its output with newlines, so each encoded picture contains line
            // breaks as well as the commas that separate pictures.
            encodedImage = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {

        }
        return encodedImage;
    }

    /**
     * The ImageView parameters shadow the fields of the same names, so the caller chooses which
     * views are affected. GONE also removes a view from the layout, so hidden slots take up no
     * space.
     */
    public void setImagesVisible(ImageView addImage1, boolean isVisible1,
                                 ImageView addImage2, boolean isVisible2,
                                 ImageView addImage3, boolean isVisible3,
                                 ImageView addImage4, boolean isVisible4) {
        addImage1.setVisibility(isVisible1 ? View.VISIBLE : View.GONE);
        addImage2.setVisibility(isVisible2 ? View.VISIBLE : View.GONE);
        addImage3.setVisibility(isVisible3 ? View.VISIBLE : View.GONE);
        addImage4.setVisibility(isVisible4 ? View.VISIBLE : View.GONE);
    }
}
