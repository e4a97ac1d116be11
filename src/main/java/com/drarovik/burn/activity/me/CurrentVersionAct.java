/*
 * Shows the installed version name and, on request, asks the server whether a newer build exists.
 * The check posts the current version code with a client tag. On success, the reply's download
 * link, update notes, version name and version number go to UpdateHelper.showUpdate.
 */
package com.drarovik.burn.activity.me;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.NewVersionInfo;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.JsonCallback;
import com.drarovik.burn.utils.AppInstallUtil;
import com.drarovik.burn.utils.AppUtils;
import com.drarovik.burn.utils.UpdateHelper;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class CurrentVersionAct extends BaseActivity {
	// 返回按钮
	private View backView;
	// 检查版本
	private TextView checkButton;
	// app当前版本textview
	private TextView versionText;
	// 当前版本号
	private int versionCode;

	@SuppressLint("SetTextI18n")
	private void initViews() {
		backView = findViewById(R.id.iv_back_left);
		checkButton = findViewById(R.id.tv_check);
		versionText = findViewById(R.id.tv_current_version);
		// If the package lookup fails, the label keeps its layout text and only the stack trace is
		// printed.
		try {
			versionText.setText("当前版本: " +
					AppInstallUtil.getVersionName(mContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setupListeners() {
		backView.setOnClickListener(v -> finish());

		checkButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				checkVersion();
			}
		});
	}

	private void checkVersion() {
		// The version code is read fresh on each check and stored in the field before it is sent
		// as a string.
		versionCode = AppUtils.getVersionCode(this);

		Map<String, String> params = new HashMap<>();
		params.put("version", String.valueOf(versionCode));
		params.put("client", "android");

		OkGo.<HttpResponse<NewVersionInfo>>post("https://api.app.example/app/Basic/versionCheck")
				.params(params)
				.tag(this).execute(new JsonCallback<HttpResponse<NewVersionInfo>>(mContext, true, "正在检查更新中...") {
			@Override
			public void onSuccess(Response<HttpResponse<NewVersionInfo>> response) {
				final NewVersionInfo data = response.body().getData();

				// The shared DownloadManager for this activity is told to show its newer-version
				// toast before UpdateHelper runs.
				com.azhon.appupdate.manager.DownloadManager.getInstance(CurrentVersionAct.this).setShowNewerToast(true);
				// The second argument is true only when the forbidden field equals the string "1";
				// any other value, including null, gives false.
				UpdateHelper.showUpdate(CurrentVersionAct.this, "1".equals(data.getForbidden()),
						data.getApk_m_url(), data.getUpdateContent(), data.getVersion_name(),
						data.getApk_version());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		setupListeners();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_current_version;
	}

}
