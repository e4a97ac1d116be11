/*
 * Screen where the user sets a password: tapping next reads and trims the input, rejects anything
 * under six characters, then posts it with the app random id to the personal-data endpoint. The
 * back arrow, system back and a successful save all launch MainTabAct with 0 and finish this
 * activity. The trimmed value is kept in a field so the request sends exactly what was validated.
 */
package com.drarovik.burn.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drarovik.burn.R
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.view.ClearEditText
import com.drarovik.burn.view.NoDoubleClickListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

class BindPhone2Act : BaseActivity() {
    /**
     * Written by validatePassword and read by submitPassword, which runs only after validation
     * passes.
     */
    private var password: String = ""

    override fun getContentView(): Int {
        return R.layout.activity_bindphone2
    }

    override fun initEvery() {
        super.initEvery()
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.iv_back_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                navigateToMainTab()
            }
        })
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (validatePassword()) {
                    submitPassword()
                }
            }
        })
    }

    /**
     * Back never returns to the previous screen; it always goes to the main tab.
     */
    override fun onBackPressed() {
        navigateToMainTab()
    }

    // The new password is typed into the et_phone field
    private fun validatePassword(): Boolean {
        val passwordStr = findViewById<ClearEditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
        password = passwordStr
        // Five characters or fewer fail: after trimming, "abc12" (5) is rejected and "abc123" (6)
        // passes, so "  abc12 " also fails.
        if (passwordStr.length <= 5) {
            ToastUtils.show("密码长度不能少于6位")
            return false
        }
        return true
    }

    private fun submitPassword() {
        OkGo.post<HttpResponse<Any?>?>("https://api.quizapp.example/App/User/modify_personal_data")
                .tag(this)
                .params("app_random_id", App.getAppRandomId())
                .params("PassWord", password)
                .execute(object : JsonCallback<HttpResponse<Any?>?>(mContext, true, "正在设置密码中...") {
                    override fun onSuccess(response: Response<HttpResponse<Any?>?>) {
                        // When success is false, a toast is shown and the screen stays open so the
                        // user can retry.
                        if (response.body()!!.success!!) {
                            navigateToMainTab()
                        } else {
                            ToastUtils.show("设置密码失败")
                        }
                    }

                    override fun onError(response: Response<HttpResponse<Any?>?>) {
                        // Keeps JsonCallback's own error handling, then adds the failure toast.
                        super.onError(response)
                        ToastUtils.show("设置密码失败")
                    }
                })
    }

    private fun navigateToMainTab() {
        MainTabAct.launch(mContext, 0)
        // Removes this screen so returning from the main tab does not land here again.
        finish()
    }
}
