/*
 * Runs a product search by keyword and lists the results. The search button removes every space
 * from the input. If nothing is left, the old results are cleared. Otherwise the keyword is posted
 * with OkGo, and the reply fills a RecyclerView through an AdapterWrapper around a SearchAdapter.
 * tv_find is shown only while there are results to display. Pull-to-refresh is turned off, so the
 * button is the only way to start a search.
 */
package com.drarovik.burn.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.drarovik.burn.R
import com.drarovik.burn.adapter.SearchAdapter
import com.drarovik.burn.base.AdapterWrapper
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.utils.StringUtils2
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_shop_search.*

class SearchActivity : BaseActivity(), View.OnClickListener {

    private lateinit var searchAdapter: AdapterWrapper<Any>

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    override fun initEvery() {
        initViews()
    }

    private fun initViews() {
        searchAdapter = AdapterWrapper<Any>(SearchAdapter(mContext))
        rv_show_search.layoutManager = LinearLayoutManager(mContext)
        rv_show_search.adapter = searchAdapter
        // Refresh is disabled so no pull gesture can start a search without a keyword.
        refresh.setEnableRefresh(false)

        //设置监听
        iv_do_search.setOnClickListener(this)
        iv_back_left.setOnClickListener(this)
    }

    override fun getContentView(): Int {
        return R.layout.activity_shop_search
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_do_search -> {
                KeyboardUtils.hideSoftInput(this)
                // Every space is removed, including inner ones: " red pen " becomes "redpen".
                val keyword = et_search.text.toString().replace(" ".toRegex(), "")

                // Input made only of spaces becomes empty here, so the old results are cleared and
                // no request is sent.
                if (StringUtils2.isEmpty(keyword)) {
                    searchAdapter.clear()
                    tv_find.visibility = View.INVISIBLE
                    ToastUtils.showShort("请输入搜索内容！")
                    return
                }

                // Tagging the request with the activity links it to this screen, so it can be
                // found or cancelled by that tag.
                OkGo.post<HttpResponse<Any>>("https://api.quizstore.example/quiz_app/Basic/searchProduct")
                        .tag(this)
                        .params("name", keyword)
                        .execute(object : JsonCallback<HttpResponse<Any>>(mContext, true, "正在搜索中...") {
                            override fun onSuccess(response: Response<HttpResponse<Any>>) {
                                // An empty data field clears the earlier results instead of
                                // leaving them on screen.
                                if (StringUtils2.isEmpty(response.body().data)) {
                                    tv_find.visibility = View.INVISIBLE
                                    searchAdapter.clear()
                                } else {
                                    // Non-empty data is treated as a list of result items.
                                    val results = response.body().data as List<Any>
                                    tv_find.visibility = View.VISIBLE
                                    // setData replaces earlier results instead of appending to
                                    // them.
                                    searchAdapter.setData(results)
                                }
                            }

                            // This only calls the parent's onFinish, so the callback's own
                            // end-of-request handling runs unchanged.
                            override fun onFinish() {
                                super.onFinish()
                            }
                        })

            }

            R.id.iv_back_left -> finish()
        }
    }
}
