/*
 * Shows the user's favorites in a paged, pull-to-refresh list that can be narrowed by a
 * three-level filter of exam, subject and type. The filter tree is fetched once at start into
 * screenData, and each of the three header buttons fills the end-side drawer list with one level
 * of that tree and opens it. Picking an entry in the drawer stores its index, clears every level
 * below it and reloads from page 1, so a subject needs an exam first and a type needs both. Each
 * load posts subjectId, sourceType and the page counter. The callbacks edit the adapter's items,
 * while onFinish redraws the list and stops the refresh and load-more indicators.
 */
package com.drarovik.burn.activity.practise

import android.content.Context
import android.content.Intent
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.drarovik.burn.R
import com.drarovik.burn.adapter.SubjectAdapter
import com.drarovik.burn.adapter.FavoriteItemProvider
import com.drarovik.burn.app.App
import com.drarovik.burn.base.AdapterWrapper
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.ExamContainSubjectBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.utils.StringUtils2
import com.drarovik.burn.utils.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_mycollection.*

/**
 * Description :  我的收藏
 */
class MycollectionTypeAct : BaseActivity(), OnRefreshLoadMoreListener {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Opens the screen with no extras, so every filter starts unset.
            val intent = Intent(context, MycollectionTypeAct::class.java)
            context.startActivity(intent)
        }
    }

    // Wraps FavoriteItemProvider, and its items list holds the rows that loadFavorites clears and
    // appends to.
    private lateinit var adapter: AdapterWrapper<Any>

    // 筛选条件
    private var screenData: List<ExamContainSubjectBean>? = null

    // 选择的科目id
    private var subjectId: String? = null
    // 选择的试卷类型
    private var sourceType: String? = null

    // 分页加载
    private var page = 1

    // Pull-down and the automatic refresh from onStart start again at page 1 and replace the list.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadFavorites(true)
    }

    // Load-more appends the next page to the rows already shown.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadFavorites(false)
    }

    // Views and listeners are set up before the filter tree is requested, and screenData stays
    // null until that request succeeds.
    override fun initEvery() {
        super.initEvery()
        initViews()
        loadScreenData()
    }

    // 初始化View
    private fun initViews() {
        adapter = AdapterWrapper(FavoriteItemProvider(mContext))
        rv_content.layoutManager = LinearLayoutManager(mContext)
        rv_content.adapter = adapter
        refresh.setOnRefreshLoadMoreListener(this)
        iv_back_left.setOnClickListener { finish() }
        // 考试分类
        ll_switch_exam.setOnClickListener { view ->
            showSwitchPanel(view)
        }
        // 科目
        ll_switch_subject.setOnClickListener { view ->
            showSwitchPanel(view)
        }
        // 类型
        ll_switch_type.setOnClickListener { view ->
            showSwitchPanel(view)
        }
        // 初始化侧拉 drawer_layout
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    // 选择的考试类型、科目、试卷类型
    private var selectedExamPos = -1
    // An index of -1 means nothing is chosen at that level. showSwitchPanel tests these before it
    // indexes screenData, and the drawer's click handler resets the lower ones to -1.
    private var selectedSubjectPos = -1
    private var selectedTypePos = -1

    // 显示切换条件
    private fun showSwitchPanel(view: View) {
        // All three buttons share the title view and the drawer list. Each case loads one level of
        // the tree into the adapter, together with the index already chosen at that level.
        when (view.id) {
            R.id.ll_switch_exam -> { // 考试类型
                tv_please_select.text = "请选择考试"
                if (!StringUtils2.isEmpty(screenData)) {
                    lv_content.adapter = SubjectAdapter(mContext, screenData!!, selectedExamPos)
                    showFilterList(view)
                } else {
                    ToastUtils.show("暂无考试筛选！")
                }
            }
            R.id.ll_switch_subject -> { // 科目
                tv_please_select.text = "请选择科目"
                // The index check comes first, so screenData is only indexed once an exam has been
                // picked.
                if (selectedExamPos < 0 || StringUtils2.isEmpty(screenData!![selectedExamPos].subjects)) {
                    ToastUtils.show("暂无科目筛选！")
                } else {
                    lv_content.adapter = SubjectAdapter(mContext, screenData!![selectedExamPos].subjects, selectedSubjectPos)
                    showFilterList(view)
                }
            }
            R.id.ll_switch_type -> { // 类型
                tv_please_select.text = "请选择类型"
                // A type needs both an exam and a subject. For example, with exam 0 picked but
                // subject still -1, the check stops at the second test and never reads
                // subjects[-1].
                if (selectedExamPos < 0 || selectedSubjectPos < 0 || StringUtils2.isEmpty(screenData!![selectedExamPos].subjects[selectedSubjectPos].source_type)) {
                    ToastUtils.show("暂无类型筛选！")
                } else {
                    lv_content.adapter = SubjectAdapter(mContext, screenData!![selectedExamPos].subjects[selectedSubjectPos].source_type, selectedTypePos)
                    showFilterList(view)
                }
            }
        }
    }

    // anchor 选择筛选条件的view
    private fun showFilterList(anchor: View) {
        // The drawer is locked closed in initViews, so the user cannot swipe it open, and this
        // call is the way it opens.
        drawer_layout.openDrawer(GravityCompat.END)
        // The listener is replaced each time the drawer opens, and the captured `anchor` decides
        // which level the clicked `position` sets. `position` indexes the list that
        // `showSwitchPanel` just gave to the adapter.
        lv_content.setOnItemClickListener { _, _, position, _ ->
            if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                drawer_layout.closeDrawer(GravityCompat.END)
            }
            // Picking a level clears every level below it, because the old indices point into
            // lists that no longer apply. An exam pick also sets subjectId and sourceType to null,
            // so its reload sends neither filter.
            when (anchor.id) {
                R.id.ll_switch_exam -> {
                    selectedExamPos = position
                    tv_switch_exam.text = screenData!![position].name
                    selectedSubjectPos = -1
                    subjectId = null
                    selectedTypePos = -1
                    sourceType = null
                    loadFavorites(true)
                }
                R.id.ll_switch_subject -> {
                    selectedSubjectPos = position
                    // The chosen subject's id becomes the subject_id filter that loadFavorites
                    // sends.
                    subjectId = screenData?.get(selectedExamPos)?.subjects?.get(selectedSubjectPos)?.id
                    tv_switch_subject.text = screenData?.get(selectedExamPos)?.subjects?.get(selectedSubjectPos)?.name
                    selectedTypePos = -1
                    sourceType = null
                    loadFavorites(true)
                }
                R.id.ll_switch_type -> {
                    selectedTypePos = position
                    // The request filter takes the entry's source value, while the button label
                    // shows its name.
                    sourceType = screenData?.get(selectedExamPos)?.subjects?.get(selectedSubjectPos)?.source_type?.get(selectedTypePos)?.source
                    tv_switch_type.text = screenData?.get(selectedExamPos)?.subjects?.get(selectedSubjectPos)?.source_type?.get(selectedTypePos)?.name
                    loadFavorites(true)
                }
            }
        }
    }

    // 获取收藏列表
    private fun loadFavorites(isRefresh: Boolean) {
        // For example, after pages 1 and 2 are shown, a load-more asks for page 3, and any refresh
        // or filter change starts over at 1.
        if (!isRefresh) page++ else page = 1
        val params = HttpParams()
        params.put("app_random_id", App.getAppRandomId())
        // Each request asks for up to 100 rows of the current page. subject_id and source stay
        // null while no subject or type is chosen.
        params.put("limit", 100)
        params.put("page", page)
        params.put("subject_id", subjectId)
        params.put("source", sourceType)
        OkGo.post<HttpResponse<List<Any>>>("https://api.quizbank.example/app/User/getFavoriteList")
                .params(params)
                .tag(this)
                .execute(object : JsonCallback<HttpResponse<List<Any>>>(this) {
                    override fun onSuccess(response: Response<HttpResponse<List<Any>>>) {
                        val data = response.body().data
                        // A refresh clears the old rows only once a reply arrives, so the previous
                        // list stays on screen during the request.
                        if (isRefresh) {
                            adapter.items.clear()
                        }
                        if (!StringUtils2.isEmpty(data)) {
                            adapter.items.addAll(data)
                        }
                    }

                    // onSuccess and onError only edit the items, so the redraw happens here, and
                    // both indicators are stopped whichever gesture started the load.
                    override fun onFinish() {
                        super.onFinish()
                        adapter.notifyDataSetChanged()
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }

                    override fun onError(response: Response<HttpResponse<List<Any>>>) {
                        super.onError(response)
                        // On a failed refresh the list is emptied, while a failed load-more keeps
                        // the rows already loaded and asks for the same page again next time.
                        if (isRefresh) {
                            adapter.items.clear()
                        } else {
                            page--
                        }
                    }
                })
    }

    // 筛选条件
    private fun loadScreenData() {
        // The filter tree is fetched once with type favorite and stored whole, and a failure sets
        // screenData to null.
        OkGo.post<HttpResponse<List<ExamContainSubjectBean>>>("https://api.quizbank.example/app/User/getScreenData")
                .params("app_random_id", App.getAppRandomId())
                .params("type", "favorite")
                .tag(this)
                .execute(object : JsonCallback<HttpResponse<List<ExamContainSubjectBean>>>(this) {
                    override fun onSuccess(response: Response<HttpResponse<List<ExamContainSubjectBean>>>) {
                        screenData = response.body().data
                    }

                    override fun onError(response: Response<HttpResponse<List<ExamContainSubjectBean>>>) {
                        super.onError(response)
                        screenData = null
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        // autoRefresh goes through onRefresh, so the favorites reload from page 1 with the current
        // filters every time the screen comes to the front.
        refresh.autoRefresh()
    }

    // 控制返回键退出侧拉窗口
    override fun onBackPressed() {
        // Back closes an open filter drawer first and only leaves the screen when the drawer is
        // already closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.END))
            drawer_layout.closeDrawer(GravityCompat.END)
        else super.onBackPressed()
    }

    override fun getContentView(): Int {
        return R.layout.activity_mycollection
    }

}
