/*
 * Shows a server-side list of records that can be narrowed by a three-level filter of type, exam
 * and subject, chosen from a drawer at the end edge. Start-up first fetches the filter tree. Once
 * it holds a type, setScreens selects the first one and starts a refresh, which the listener turns
 * into a page-1 load. Refresh and load-more both go through loadRecords, which builds the request
 * from page and the three ids. The loading flag keeps the filter drawer shut until onFinish clears
 * it, and picking a level in the drawer clears the levels below it and refreshes again.
 */
package com.drarovik.burn.activity

import android.content.Context
import android.content.Intent
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.AdapterView

import com.drarovik.burn.R
import com.drarovik.burn.adapter.RecordAdapter
import com.drarovik.burn.adapter.SubjectAdapter
import com.drarovik.burn.app.App
import com.drarovik.burn.base.AdapterWrapper
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.base.DividerDecoration
import com.drarovik.burn.bean.RecordBean
import com.drarovik.burn.bean.TypeContainExamBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.utils.StringUtils2
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.view.SmartRefreshLayout
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_topic_record.*

class TopicRecordActivity : BaseActivity(), OnRefreshLoadMoreListener {

    // Wraps RecordAdapter. Its item list is the one loadRecords clears and fills, and the inner
    // adapter is cast back to RecordAdapter to pass it the current type.
    private lateinit var adapter: AdapterWrapper<Any>

    // True from the start of loadRecords until its onFinish, so the filters can't change while a
    // request runs.
    private var loading = false

    // Last page requested: refresh resets it to 1, and load-more raises it before sending.
    private var page = 1
    // Counts setScreens calls that found filters; while it is 0, onStart does not start a reload.
    private var screenLoadCount = 0
    // Filter ids sent with each record request; a null id is left out of the params, so that
    // filter is not applied.
    private var typeId: String? = null
    private var examId: String? = null
    private var subjectId: String? = null

    private var screenBeans: List<TypeContainExamBean>? = null
    // Indexes into screenBeans, that type's exam list and that exam's subjects. -1 means nothing
    // is chosen at that level, which also keeps the lower-level lists from opening.
    private var typePos = -1; private var examPos = -1; private var subjectPos = -1

    override fun initEvery() {
        super.initEvery()
        initViews()

        // Records are not requested here: the first page is requested only after setScreens has a
        // type.
        loadScreens()
    }

    override fun onStart() {
        super.onStart()
        // Reloads the list when the screen comes back to the front, but only once filters have
        // been loaded.
        if (screenLoadCount > 0) refresh.autoRefresh()
    }

    override fun onBackPressed() {
        // Back closes the filter drawer first; only a second press leaves the screen.
        if (drawer_layout.isDrawerOpen(Gravity.END)) drawer_layout.closeDrawer(Gravity.END)
        else super.onBackPressed()
    }

    override fun getContentView(): Int = R.layout.activity_topic_record

    override fun onRefresh(refreshLayout: RefreshLayout) = loadRecords(true)

    override fun onLoadMore(refreshLayout: RefreshLayout) = loadRecords(false)

    /**
     * 加载记录
     */
    private fun loadRecords(isRefresh: Boolean) {
        loading = true
        // Example: after a refresh and two load-mores page is 3, so the next load-more asks for
        // page 4.
        page = if (isRefresh) 1 else page + 1
        OkGo.get<HttpResponse<List<RecordBean>>>("https://api.exam.example/app/AfterDone/getRecord")
                .params(HttpParams().apply {
                    put("app_random_id", App.getAppRandomId())
                    put("limit", 100)
                    put("page", page)
                    typeId?.let { put("type", it) }
                    examId?.let { put("exam_id", it) }
                    subjectId?.let { put("subject_id", it) }
                })
                .tag(this)
                .execute(object : JsonCallback<HttpResponse<List<RecordBean>>>(this@TopicRecordActivity) {
                    override fun onSuccess(response: Response<HttpResponse<List<RecordBean>>>?) {
                        // The list is cleared before the empty check, so a refresh that returns no
                        // data leaves the list empty rather than showing records from the previous
                        // filter.
                        if (isRefresh) adapter.getItems().clear()
                        if (StringUtils2.isEmpty(response?.body()?.data)) return
                        adapter.getItems().addAll(response!!.body().data)
                    }

                    // Ends both indicators and redraws with whatever onSuccess or onError left in
                    // the list, then lets the filters be used again.
                    override fun onFinish() {
                        super.onFinish()
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                        adapter.notifyDataSetChanged()
                        loading = false
                    }

                    override fun onError(response: Response<HttpResponse<List<RecordBean>>>) {
                        super.onError(response)
                        // A failed load-more steps the page back, so the next one asks for it again.
                        if (isRefresh) adapter.getItems().clear() else page--
                    }
                })
    }

    /**
     * 加载筛选项
     */
    private fun loadScreens() {
        OkGo.get<HttpResponse<List<TypeContainExamBean>>>("https://api.exam.example/app/AfterDone/RecordScreen")
                .params("app_random_id", App.getAppRandomId())
                .tag(this)
                .execute(object : JsonCallback<HttpResponse<List<TypeContainExamBean>>>(this@TopicRecordActivity, true) {
                    // The filter tree goes straight to setScreens.
                    override fun onSuccess(response: Response<HttpResponse<List<TypeContainExamBean>>>) = setScreens(response.body().data!!)

                    override fun onError(response: Response<HttpResponse<List<TypeContainExamBean>>>) {
                        super.onError(response)
                        // Passing null keeps any screenBeans from an earlier load, so a failed
                        // reload does not wipe filters already shown.
                        setScreens(null)
                    }
                })
    }

    // Keeps the last good list when given null. When there are filters, it selects the first type
    // and starts a refresh with it; otherwise it clears the type and requests no records.
    private fun setScreens(list: List<TypeContainExamBean>?) {
        if (list != null) screenBeans = list
        if (StringUtils2.isEmpty(screenBeans)) {
            typePos = -1
            typeId = null
        } else {
            // Marks that filters exist, so onStart may refresh from now on.
            screenLoadCount++
            typeId = screenBeans!![0].id
            typePos = 0
            (adapter.getInnerAdapter() as RecordAdapter).setType(typeId!!.toInt())
            // Starts a refresh through the layout, which reaches onRefresh and so
            // loadRecords(true).
            refresh.autoRefresh()
        }
    }

    private fun initViews() {
        adapter = AdapterWrapper(RecordAdapter(mContext, object : RecordAdapter.OnRecordListener {
            override fun onMessage(s: String?) {
                s?.let { ToastUtils.show(it) }
            }

            override fun onDelete(data: RecordBean) {
                // Drops the deleted record from the wrapper's list.
                adapter.removeItem(data)
            }
        }))
        rv_content.layoutManager = LinearLayoutManager(mContext)
        rv_content.adapter = adapter
        rv_content.addItemDecoration(DividerDecoration(mContext, LinearLayoutManager.VERTICAL))
        refresh.setOnRefreshLoadMoreListener(this)
        iv_back_left.setOnClickListener { finish() }
        // All three switches share one handler that branches on the view id.
        ll_switch_exam.setOnClickListener { view -> showFilterOptions(view) }
        ll_switch_subject.setOnClickListener { view -> showFilterOptions(view) }
        ll_switch_type.setOnClickListener { view -> showFilterOptions(view) }

        // Locked closed, the drawer can't be swiped open, so only showDrawerList opens it.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun showFilterOptions(view: View) {
        // Taps are ignored while a record request is running.
        if (loading) return
        when (view.id) {
            R.id.ll_switch_type -> {
                tv_please_select.text = "请选择类型"
                if (!StringUtils2.isEmpty(screenBeans)) {
                    lv_content.adapter = SubjectAdapter(mContext, screenBeans!!, typePos)
                    showDrawerList(view)
                } else ToastUtils.show("暂无类型筛选！")
            }

            R.id.ll_switch_exam -> {
                tv_please_select.text = "请选择考试"
                // The exam list belongs to the chosen type, so typePos must be set first. typePos
                // is only set after screenBeans is filled, which keeps the !! from failing.
                if (typePos >= 0 && !StringUtils2.isEmpty(screenBeans!![typePos].exam)) {
                    lv_content.adapter = SubjectAdapter(mContext, screenBeans!![typePos].exam, examPos)
                    showDrawerList(view)
                } else ToastUtils.show("暂无考试筛选！")
            }

            R.id.ll_switch_subject -> {
                tv_please_select.text = "请选择科目"
                // Subjects need both a type and an exam to be chosen.
                if (!(typePos >= 0 && examPos >= 0 && !StringUtils2.isEmpty(screenBeans!![typePos].exam[examPos].subjects))) {
                    ToastUtils.show("暂无科目筛选！")
                } else {
                    lv_content.adapter = SubjectAdapter(mContext, screenBeans!![typePos].exam[examPos].subjects, subjectPos)
                    showDrawerList(view)
                }
            }
        }
    }

    // Opens the drawer and replaces the item listener each time. The listener captures the switch
    // view, so one listener handles all three levels.
    private fun showDrawerList(view: View) {
        drawer_layout.openDrawer(Gravity.END)
        lv_content.onItemClickListener = AdapterView.OnItemClickListener { parent, itemView, position, id ->
            if (drawer_layout.isDrawerOpen(GravityCompat.END)) drawer_layout.closeDrawer(GravityCompat.END)
            // The switch view that opened the drawer decides which filter is being chosen
            when (view.id) {
                R.id.ll_switch_type -> {
                    // Choosing a type resets exam and subject, because their positions index lists
                    // inside the old type. Example: with type 0, exam 2 and subject 1 chosen,
                    // picking type 1 leaves exam and subject at -1 and null.
                    typePos = position
                    typeId = screenBeans!![position].id
                    tv_switch_type.text = screenBeans!![position].name
                    (adapter.getInnerAdapter() as RecordAdapter).setType(typeId!!.toInt())
                    examPos = -1
                    examId = null
                    subjectPos = -1
                    subjectId = null
                    refresh.autoRefresh()
                }

                R.id.ll_switch_exam -> {
                    // A new exam clears the subject for the same reason, but keeps the type.
                    examPos = position
                    examId = screenBeans?.get(typePos)?.exam?.get(examPos)?.id
                    tv_switch_exam.text = screenBeans?.get(typePos)?.exam?.get(examPos)?.name
                    subjectPos = -1
                    subjectId = null
                    refresh.autoRefresh()
                }

                R.id.ll_switch_subject -> {
                    // Subject is the lowest level, so nothing below it needs resetting.
                    subjectPos = position
                    subjectId = screenBeans?.get(typePos)?.exam?.get(examPos)?.subjects?.get(subjectPos)?.id
                    tv_switch_subject.text = screenBeans?.get(typePos)?.exam?.get(examPos)?.subjects?.get(subjectPos)?.name
                    refresh.autoRefresh()
                }
            }
        }
    }

    // Launches the screen with no extras; filters start from the first type the server returns.
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, TopicRecordActivity::class.java))
        }
    }
}
