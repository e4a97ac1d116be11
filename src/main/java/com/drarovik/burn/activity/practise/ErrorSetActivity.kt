/*
 * Lists the user's wrongly answered questions from a paged server endpoint and lets the user
 * narrow them by exam, subject and source type, chosen in order from a right-side drawer. The
 * filter tree is fetched once at start into examList, and each drawer pick stores its position,
 * clears the narrower picks, and triggers a refresh. onRefresh and onLoadMore both go through
 * loadErrorItems, which rebuilds or extends the adapter's item list. isLoading blocks filter
 * changes while a page request is in flight. The bottom button hands the loaded items to
 * TopicActivity for practice.
 */
package com.drarovik.burn.activity.practise

import android.content.Context
import android.content.Intent
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import com.drarovik.burn.R
import com.drarovik.burn.adapter.ErrorTopicAdapter
import com.drarovik.burn.adapter.SubjectAdapter
import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.app.App
import com.drarovik.burn.base.AdapterWrapper
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.ExamContainSubjectBean
import com.drarovik.burn.bean.ProblemTableResult
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.topic.TopicBean
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.topic.TopicUtils
import com.drarovik.burn.utils.StringUtils2
import com.drarovik.burn.utils.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_problemclose_list.*

class ErrorSetActivity : BaseActivity(), OnRefreshLoadMoreListener {


    // Filter tree from loadScreenData. It stays null until that request succeeds and is set back
    // to null if it fails.
    private var examList: List<ExamContainSubjectBean>? = null
    // The item list held here is the same list that loadErrorItems edits and startErrorTopic hands
    // off.
    private lateinit var adapter: AdapterWrapper<Any>
    // Sent as subject_id only when non-null, so a cleared subject drops the parameter from the
    // request.
    private var subjectId: String? = null
    private var source: String? = null
    // One-based page number. A refresh resets it to 1 and each load-more adds one.
    private var pageIndex = 1
    // The three positions use -1 for "nothing chosen". Each one indexes into the level of examList
    // above it, so a narrower position only has meaning while the wider ones are set.
    private var selectedExamPos = -1
    private var selectedSubjectPos = -1
    private var selectedTypePos = -1

    // Set for the span of a page request, from the start of loadErrorItems until its onFinish.
    private var isLoading = false

    override fun getContentView(): Int = R.layout.activity_problemclose_list

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadErrorItems(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadErrorItems(false)
    }

    override fun initEvery() {
        super.initEvery()
        initViews()
        loadScreenData()
    }

    private fun initViews() {
        adapter = AdapterWrapper(ErrorTopicAdapter(mContext))
        rv_content.layoutManager = LinearLayoutManager(mContext)
        rv_content.adapter = adapter
        refresh.setOnRefreshLoadMoreListener(this)
        iv_back_left.setOnClickListener {
            finish()
        }
        // All three filter bars share one handler, which tells them apart by view id.
        ll_switch_exam.setOnClickListener { handleSwitchClick(it) }
        ll_switch_subject.setOnClickListener { handleSwitchClick(it) }
        ll_switch_type.setOnClickListener { handleSwitchClick(it) }
        btn_bottom.setOnClickListener {
            startErrorTopic()
        }
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED) //初始为关闭状态
    }

    // TopicClient is a shared singleton, so every setting must be written here before
    // TopicActivity reads it. Nulls and zeros reset values that an earlier practice session may
    // have left behind.
    private fun startErrorTopic() {
        TopicClient.getInstance()
                .setCnID(null)
                .setCnName(null)
                .setIsUnified(-1)
                .setCurrentIndex(0)
                .setUrl(null)
                .setPam(null)
                .setSubmit_url(R.string.api_submit_my_wrong_url)
                .setMode(4)
                .setPracticeMode(true)
                .setContinue(false)
                .setTimer(0)
                .setOldShowAnswer(false)
                .setRord(false)
                .setLocation(false)
                .setDialog(true)
                .setScore(0)
                .setRealSourceId("0")
                .setRealSourceName("error_prone")
        // Passes the adapter's own list of loaded questions, not a copy, so only the pages loaded
        // so far are practised.
        TopicUtils.setTopicList(adapter.getItems() as MutableList<TopicBean>)
        val intent = Intent(mContext, TopicActivity::class.java)
        mContext.startActivity(intent)
    }

    private fun handleSwitchClick(view: View) {
        // Ignores taps while a page is loading, so the positions the pending request was built
        // from cannot change under it.
        if (isLoading) return
        when (view.id) {
            R.id.ll_switch_exam -> {
                tv_please_select.text = "请选择考试"
                if (StringUtils2.isEmpty(examList)) {
                    ToastUtils.show("暂无考试筛选！")
                } else {
                    lv_content.adapter = SubjectAdapter(mContext, examList!!, selectedExamPos)
                    showFilterList(view)
                }
            }
            R.id.ll_switch_subject -> {
                tv_please_select.text = "请选择科目"
                // The subject list can only open after an exam is picked. Without a picked exam,
                // or with an exam that has no subjects, a toast is shown instead.
                if (selectedExamPos < 0 || StringUtils2.isEmpty(examList!![selectedExamPos].subjects)) {
                    ToastUtils.show("暂无科目筛选！")
                } else {
                    lv_content.adapter = SubjectAdapter(mContext, examList!![selectedExamPos].subjects, selectedSubjectPos)
                    showFilterList(view)
                }
            }
            R.id.ll_switch_type -> {
                tv_please_select.text = "请选择类型"
                // Needs both an exam and a subject picked. For example, with exam 0 picked but
                // subject still -1, the toast is shown and the drawer stays shut.
                if (selectedExamPos < 0 || selectedSubjectPos < 0 || StringUtils2.isEmpty(examList!![selectedExamPos].subjects[selectedSubjectPos].source_type)) {
                    ToastUtils.show("暂无类型筛选！")
                } else {
                    lv_content.adapter = SubjectAdapter(mContext, examList!![selectedExamPos].subjects[selectedSubjectPos].source_type, selectedTypePos)
                    showFilterList(view)
                }
            }
        }
    }

    /**
     * 打开侧滑筛选列表
     */
    private fun showFilterList(anchor: View) {
        drawer_layout.openDrawer(Gravity.END)
        // The listener is replaced each time the drawer opens, so the captured anchor decides
        // which filter level an item click updates.
        lv_content.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (drawer_layout.isDrawerOpen(Gravity.END)) {
                drawer_layout.closeDrawer(Gravity.END)
            }
            when (anchor.id) {
                R.id.ll_switch_exam -> {
                    // Picking an exam clears subject and type, because their old positions would
                    // index into another exam's lists.
                    selectedExamPos = position
                    tv_switch_exam.text = examList!![position].name
                    selectedSubjectPos = -1
                    subjectId = null
                    selectedTypePos = -1
                    source = null
                    refresh.autoRefresh()
                }
                R.id.ll_switch_subject -> {
                    selectedSubjectPos = position
                    // For example, exam 1 and item 2 give subjectId from examList[1].subjects[2].
                    // Type is cleared because it belonged to the previous subject.
                    subjectId = examList?.get(selectedExamPos)?.subjects?.get(selectedSubjectPos)?.id
                    tv_switch_subject.text = examList?.get(selectedExamPos)?.subjects?.get(selectedSubjectPos)?.name
                    selectedTypePos = -1
                    source = null
                    refresh.autoRefresh()
                }
                R.id.ll_switch_type -> {
                    selectedTypePos = position
                    source = examList?.get(selectedExamPos)?.subjects?.get(selectedSubjectPos)?.source_type?.get(selectedTypePos)?.source
                    tv_switch_type.text = examList?.get(selectedExamPos)?.subjects?.get(selectedSubjectPos)?.source_type?.get(selectedTypePos)?.name

                    refresh.autoRefresh()
                }
            }
        }
    }

    // Builds the page request from the current filters. It either replaces the list (refresh) or
    // appends to it (load-more).
    private fun loadErrorItems(isRefresh: Boolean) {
        isLoading = true
        // For example, a refresh asks for page 1 and two later load-mores ask for pages 2 and 3.
        pageIndex = if (isRefresh) 1 else pageIndex + 1
        val params = HttpParams().apply {
            put("app_random_id", App.getAppRandomId())
            // Page size sent to the server.
            put("limit", 100)
            put("pageIndex", pageIndex)
            subjectId?.let { put("subject_id", it) }
            source?.let { put("source", it) }
        }
        val href = "https://api.quizapp.example/quiz_app/AfterDone/errorItemsList"
        OkGo.get<HttpResponse<ProblemTableResult>>(href).params(params).tag(this).execute(object : JsonCallback<HttpResponse<ProblemTableResult>>(this) {
            override fun onSuccess(response: Response<HttpResponse<ProblemTableResult>>) {
                val problemTableResult = response.body().data
                if (isRefresh) {
                    // Cleared only once the response arrives, so the old items stay visible while
                    // the refresh is pending.
                    adapter.getItems().clear()
                }
                if (!StringUtils2.isEmpty(problemTableResult.list)) {
                    adapter.getItems().addAll(problemTableResult.list)
                }
            }

            // Runs after success and after error. This is where the refresh and load-more spinners
            // stop, the list redraws, and isLoading is released.
            override fun onFinish() {
                super.onFinish()
                refresh.finishRefresh()
                refresh.finishLoadMore()
                adapter.notifyDataSetChanged()
                // The practice button is shown only when at least one question is loaded.
                btn_bottom.visibility = if (adapter.getDataCount() > 0) View.VISIBLE else View.GONE
                isLoading = false
            }

            override fun onError(response: Response<HttpResponse<ProblemTableResult>>) {
                super.onError(response)
                // A failed refresh leaves an empty list rather than results from the previous
                // filter; a failed load-more asks for the same page again next time.
                if (isRefresh) {
                    adapter.getItems().clear()
                } else {
                    pageIndex--
                }
            }
        })
    }

    // Called once from initEvery. The exam, subject and type drawers all depend on its result.
    private fun loadScreenData() {
        val href = "https://api.quizapp.example/quiz_app/User/getScreenData"
        OkGo.post<HttpResponse<MutableList<ExamContainSubjectBean>>>(href).params("app_random_id", App.getAppRandomId()).params("type", "error").tag(this)
                .execute(object : JsonCallback<HttpResponse<MutableList<ExamContainSubjectBean>>>(this) {
                    override fun onSuccess(response: Response<HttpResponse<MutableList<ExamContainSubjectBean>>>) {
                        examList = response.body().data
                    }

                    override fun onError(response: Response<HttpResponse<MutableList<ExamContainSubjectBean>>>) {
                        super.onError(response)
                        // With a null tree, the exam filter shows its empty toast and the narrower
                        // filters cannot open.
                        examList = null
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        // Reloads page 1 each time the screen becomes visible again, for example after returning
        // from TopicActivity.
        refresh.autoRefresh()
    }

    override fun onBackPressed() {
        // Back closes an open filter drawer first and leaves the screen only when no drawer is
        // open.
        if (drawer_layout.isDrawerOpen(Gravity.END)) {
            drawer_layout.closeDrawer(Gravity.END)
        } else super.onBackPressed()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, ErrorSetActivity::class.java)
            context.startActivity(intent)
        }
    }
}
