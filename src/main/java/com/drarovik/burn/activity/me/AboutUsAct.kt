/*
 * Shows the about-us layout and makes its back arrow finish the activity, which returns to the
 * screen beneath it.
 */
package com.drarovik.burn.activity.me

import com.drarovik.burn.R
import com.drarovik.burn.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsAct : BaseActivity() {
    override fun initEvery() {
        super.initEvery()
        initBackButton()
    }
    private fun initBackButton() {
        iv_back_left.setOnClickListener {
            finish()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_about_us
    }
}
