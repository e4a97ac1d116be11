/*
 * Runs the daily clock-in practice screen. Each time the screen starts, it posts to dailyIndex and
 * binds the avatar, the counters and the clock-in state. It then loads the current exam's subjects
 * and picks one: the id saved in shared preferences if present, otherwise the first. The fields
 * clockInState, purchased and freeTotal, plus subjectId on the TopicClient singleton, carry that
 * result to the share link and to the clock-in button. The button either refuses (already done
 * today), starts a practice in TopicActivity, or offers the shop. Subjects are switched through a
 * right-side drawer that cannot be swiped open.
 */
package com.drarovik.burn.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.widget.AdapterView
import com.azhon.appupdate.utils.SharePreUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.drarovik.burn.R
import com.drarovik.burn.adapter.SubjectAdapter
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.DailyIndexBean
import com.drarovik.burn.bean.ExamContainSubjectBean
import com.drarovik.burn.bean.SubjectBean
import com.drarovik.burn.bean.TopicParentBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.topic.TopicUtils
import com.drarovik.burn.utils.StringUtils2
import com.drarovik.burn.utils.ShareUtils
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.utils.UserUtils
import com.drarovik.burn.view.dialog.CommonDialog
import com.drarovik.burn.view.dialog.IDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_every_day_prictice.*

/**
 * 每日一练
 */
class EveryDayPricticeActivity : BaseActivity() {

    // 打卡状态：1表示打卡完成，2表示无科目可打卡，0表示未打卡
    private var clockInState = 0

    // 当前科目是否已购买
    private var purchased = false

    // 科目适配器
    private lateinit var mAdapter: SubjectAdapter

    // 是否已选中科目
    private var subjectSelected = false

    // setupViews creates mAdapter, which setupSubjects uses; it has to be assigned before any
    // subject reply arrives, or reading the lateinit property throws.
    override fun initEvery() {
        super.initEvery()
        setupViews()
    }

    override fun getContentView(): Int {
        return R.layout.activity_every_day_prictice
    }

    // Loading in onStart refreshes the counters and the clock-in state whenever the screen comes
    // back to the foreground, for example after returning from a practice in TopicActivity.
    override fun onStart() {
        super.onStart()
        requestDailyIndex()
    }

    /**
     * 设置每日一练信息
     */
    @SuppressLint("SetTextI18n")
    private fun bindDailyIndex(bean: DailyIndexBean?) {
        // 个人头像以及昵称
        Glide.with(mContext)
                .load(App.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.mrtx)
                .error(R.mipmap.mrtx)
                .into(iv_head)
        tv_nickname.text = UserUtils.getNickname(null)
        tv_date.text = TopicUtils.getCurrentDate() + "每日一练"

        // 考试名称
        tv_exam_name.text = App.getExamName()

        // On this path no subject request is made, so the drawer keeps whatever list it already
        // held, and freeTotal keeps its previous value.
        if (StringUtils2.isEmpty(bean)) {
            // 没有打卡信息
            clockInState = 0
            tv_today_clock_in_num.text = "今日打卡人数0人"
            btn_finish_clock_in.text = "未打卡"
            tv_clock_in_day_num.text = "已坚持打卡0天"
        } else {
            // freeTotal is read later by the clock-in button, which compares it against 3 to
            // decide whether a free practice is still allowed.
            freeTotal = bean?.free_total!!

            // exercised is a string flag; a value other than "1" or "0" leaves both the button
            // text and clockInState as they were before.
            if (bean?.exercised == "1") {
                btn_finish_clock_in.text = "已打卡"
                // 当前练习已结束
                clockInState = 1
            } else if (bean?.exercised == "0") {
                btn_finish_clock_in.text = "未打卡"
                // 当前练习未结束
                clockInState = 0
            }

            // The values are joined by string concatenation, so a null field shows up as the text
            // "null".
            tv_today_clock_in_num.text = "今日打卡人数" + bean?.total + "人"
            tv_clock_in_day_num.text = "已坚持打卡" + bean?.my_total + "天"

            // Chooses the subject query: a total of up to 3 with no purchase sends false
            // (exam-filtered, daily-exercise list), anything else sends true. For example, "2"
            // with purchased false sends false, and "5" sends true. On the first load purchased is
            // still false, because it is only set once a subject has been selected.
            bean?.my_total?.let {
                if (Integer.parseInt(it) <= 3) {
                    if (!purchased) {
                        requestSubjects(false)
                    } else {
                        requestSubjects(true)
                    }
                } else {
                    requestSubjects(true)
                }
            }

        }

    }


    // "0" while no daily index has loaded, so the clock-in check can parse it.
    private var freeTotal: String = "0"


    private fun requestDailyIndex() {
        OkGo.post<HttpResponse<DailyIndexBean>>("https://api.quiz.example/Quiz_app/ModuleExercise/dailyIndex")
                .tag(this)
                .params("app_random_id", App.getAppRandomId())
                .execute(object : JsonCallback<HttpResponse<DailyIndexBean>>(this, true) {

                    // The body's data may be null, which bindDailyIndex handles like a missing
                    // bean.
                    override fun onSuccess(response: Response<HttpResponse<DailyIndexBean>>?) {
                        bindDailyIndex(response?.body()?.data)
                    }

                    override fun onError(response: Response<HttpResponse<DailyIndexBean>>?) {
                        super.onError(response)
                        // After the callback's own error handling, the screen falls back to the
                        // zero/not-clocked-in display.
                        bindDailyIndex(null)
                    }

                })
    }

    /**
     * 请求考试下科目列表
     */
    private fun requestSubjects(isBuyProduct: Boolean) {
        // With isBuyProduct false, the exam id and isDailyExercise=1 are added; with true, only
        // app_random_id is sent.
        val params = HttpParams()
        params.put("app_random_id", App.getAppRandomId())
        if (!isBuyProduct) {
            params.put("id", App.getExamId())
            params.put("isDailyExercise", "1")
        }
        OkGo.get<HttpResponse<List<ExamContainSubjectBean>>>("https://api.quiz.example/Quiz_app/Assess/examSubjects")
                .params(params)
                .tag(this)
                .execute(object : JsonCallback<HttpResponse<List<ExamContainSubjectBean>>>(this) {
                    override fun onSuccess(response: Response<HttpResponse<List<ExamContainSubjectBean>>>?) {
                        val data = response?.body()?.data
                        // The reply lists exams, each with its subjects; only the current exam's
                        // subjects are kept.
                        val subjects = findSubjectsOfExam(data)
                        setupSubjects(subjects)
                    }

                    override fun onError(response: Response<HttpResponse<List<ExamContainSubjectBean>>>?) {
                        super.onError(response)
                        // A failure clears the drawer and runs the same selection path as an empty
                        // list.
                        setupSubjects(null)
                    }
                })
    }

    /**
     * 在所有考试中查找当前考试的科目列表。
     *
     * @param beans 所有考试列表。
     * @return 科目列表。
     */
    private fun findSubjectsOfExam(beans: List<ExamContainSubjectBean>?): List<SubjectBean>? {
        // Returns the subjects of the first exam whose id equals App.getExamId(). It returns null
        // when the list is null or nothing matches, and setupSubjects treats null as an empty
        // list.
        var result: List<SubjectBean>? = null
        if (beans != null) {
            for (bean in beans) {
                if (App.getExamId() == bean.id) {
                    result = bean.subjects
                    break
                }
            }
        }
        return result
    }

    /**
     * 设置科目列表。
     *
     * @param subjects 科目列表数据。
     */
    private fun setupSubjects(subjects: List<SubjectBean>?) {
        // The list is cleared first, so an empty or failed reply leaves the drawer empty instead
        // of showing the previous subjects.
        mAdapter.getDataList().clear()

        if (subjects != null) {
            mAdapter.getDataList().addAll(subjects)
        }

        // The saved id persists across launches; it is written here and when a subject is picked
        // in the drawer.
        val selectid = SharePreUtil.getString(mContext, "selectSubjectId", null)

        // 如果是第一次打开 默认选择第一个科目
        if (StringUtils2.isEmpty(selectid)) {
            // First-time case: position 0 is selected and its id is saved. When data exists, the
            // title, the TopicClient subjectId and purchased are all taken from item 0.
            mAdapter.setSelectedPosition(0)
            subjects?.firstOrNull()?.let { SharePreUtil.putString(mContext, "selectSubjectId", it.id) }
            if (mAdapter.getDataCount() > 0) {
                tv_subject_name.text = (mAdapter.getDataItem(0) as SubjectBean).name
                TopicClient.getInstance().subjectId = (mAdapter.getDataItem(0) as SubjectBean).id
                purchased = (mAdapter.getDataItem(0) as SubjectBean).purchased.equals("true")

            } else {
                // 没有科目可打卡
                clockInState = 2
            }
        } else {
            // A null list gives size 0, so the loop is skipped and the fallback below runs.
            val size = subjects?.size ?: 0
            // A match from an earlier load must not stand for this list.
            subjectSelected = false
            for (i in 0 until size) {
                // 如果不是第一次打开 则根据本地记录科目展示
                if (selectid == subjects!![i].id) {
                    subjectSelected = true
                    mAdapter.setSelectedPosition(i)
                    if (mAdapter.getDataCount() > 0) {
                        tv_subject_name.text = (mAdapter.getDataItem(i) as SubjectBean).name
                        TopicClient.getInstance().subjectId = (mAdapter.getDataItem(i) as SubjectBean).id
                        purchased = (mAdapter.getDataItem(i) as SubjectBean).purchased.equals("true")

                    } else {
                        // 没有科目可打卡
                        clockInState = 2
                    }
                }
            }
            // 如果没有选中科目，默认第一个
            if (!subjectSelected) {
                // The saved id is not in this list, so the first subject is used and its id
                // overwrites the saved one, letting the next load match directly.
                subjects?.firstOrNull()?.let { SharePreUtil.putString(mContext, "selectSubjectId", it.id) }
                mAdapter.setSelectedPosition(0)
                if (mAdapter.getDataCount() > 0) {
                    tv_subject_name.text = (mAdapter.getDataItem(0) as SubjectBean).name
                    TopicClient.getInstance().subjectId = (mAdapter.getDataItem(0) as SubjectBean).id
                    purchased = (mAdapter.getDataItem(0) as SubjectBean).purchased.equals("true")

                } else {
                    // 没有科目可打卡
                    clockInState = 2
                }
            }

        }

    }

    private fun setupViews() {
        // 退出
        iv_top_left.setOnClickListener {
            finish()
        }

        // 分享
        iv_share_right.setOnClickListener {
            // Seconds since the epoch, passed as the day parameter of the share link.
            val day = System.currentTimeMillis() / 1000
            val userId = App.getUid()
            val examId = App.getExamId()
            val subjectId = TopicClient.getInstance().subjectId
            val url = "http://share.quiz.example/wap_share_daily?day=$day&user_id=$userId&exam_id=$examId&subject_id=$subjectId"
            // The streak text currently on screen ("已坚持打卡N天") is passed along with the link.
            ShareUtils.share(this, mContext, url, tv_clock_in_day_num.text.toString(), "每天陪你进步，时刻陪你成长！", "邀请好友打卡")
        }

        // 切换科目侧滑栏
        // 关闭手势滑动
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // 科目适配器
        mAdapter = SubjectAdapter(this)
        // The adapter starts empty; setupSubjects fills it after each subject reply.
        lv_content.adapter = mAdapter
        // A pick updates the title, purchased and the TopicClient subjectId, and saves the id so
        // that later reloads reselect this subject.
        lv_content.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, _ ->
            // 如果是已经选中科目，点击无效
            if (mAdapter.getSelectedPosition() == position) return@OnItemClickListener

            val bean = mAdapter.getDataItem(position) as SubjectBean

            // 记录当前选择项
            mAdapter.setSelectedPosition(position)
            // 记录当前科目标题
            tv_subject_name.text = bean.name

            // 记录当前科目是否已购买
            purchased = bean.purchased.equals("true")

            // 记录当前科目id
            TopicClient.getInstance().subjectId = bean.id
            // Storing the id here is what the saved-id lookup in setupSubjects matches against.
            SharePreUtil.putString(mContext, "selectSubjectId", bean.id)

            if (drawer_layout.isDrawerOpen(Gravity.END))
                drawer_layout.closeDrawer(Gravity.END)

        }

        // 切换科目
        btn_switch_subject.setOnClickListener {
            // 当前考试下有科目
            if (mAdapter.getDataCount() > 0)
                // Opening is only possible from this button, because swiping the drawer is locked.
                drawer_layout.openDrawer(Gravity.END)
            else
                ToastUtils.show("没有其他科目了")
        }

        // 每日打卡
        btn_clock_in.setOnClickListener {

            // clockInState becomes 1 only when the daily index reported exercised as "1".
            if (clockInState == 1) {
                ToastUtils.show("今日打卡已完成")
                return@setOnClickListener
            } else {
                // 开始答卷
                if (Integer.parseInt(freeTotal) < 3) {
                    // Fewer than 3 free uses starts a practice whatever the purchase state. For
                    // example, freeTotal "2" starts a practice, while "3" with purchased false
                    // opens the shop dialog.
                    startPractice()
                } else {
                    if (purchased) {
                        startPractice()
                    } else {

                        CommonDialog.Builder(this).setTitle("温馨提示").setContent("您的免费打卡次数已用完，当前考试下暂无已购科目，是否前往商城购买？").setPositiveButton("前往", object : IDialog.OnClickListener {
                            override fun onClick(dialog: IDialog?) {
                                dialog?.dismiss()
                                // Confirming opens MainTabAct on tab index 1.
                                MainTabAct.launch(mContext, 1)
                            }
                        }).setNegativeButton("取消", IDialog.OnClickListener { it.dismiss() }).setCancelableOutSide(true).setCancelable(true).show()

                    }
                }


            }

        }

    }

    // Configures the TopicClient singleton and then opens TopicActivity, which takes its session
    // settings from that singleton.
    private fun startPractice() {
        val params = HashMap<String, Any>()
        val subjectId = TopicClient.getInstance().subjectId
        // No subject yet after a failed load: the server's reply is shown instead of a crash.
        params["id"] = subjectId ?: ""
        params["app_random_id"] = App.getAppRandomId()

        // The chain clears the previous topic, index, score and record id so that a fresh session
        // starts. It also points fetching and submitting at the daily-exercise endpoints, using
        // the params built above.
        TopicClient.getInstance().setmTopic(null).setIsUnified(0).setCurrentIndex(0).setUrl(R.string.api_dailyExercise).setmClass(TopicParentBean::class.java).setPam(params).setSubmit_url(R.string.api_dailyExercise_submit).setMode(14).setPracticeMode(true).setContinue(true).setTimer(0L).setOldShowAnswer(false).setRord(false).setLocation(true).setDialog(true).setRealSourceName("daily_exercise_record").setScore(0).setRecordId(null)
        startActivity(Intent(mContext, TopicActivity::class.java))


    }


    // Back first closes an open subject drawer and only leaves the screen when the drawer is shut.
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(Gravity.END)) {
            // 如果侧滑已打开，点击返回键关闭侧滑
            drawer_layout.closeDrawer(Gravity.END)
        } else
            super.onBackPressed()
    }

    companion object {
        /**
         * Puts isBuyProduct into the intent under the extra key ISBUYPRODUCT.
         */
        fun start(isBuyProduct: Boolean, activity: Activity) {
            val intent = Intent(activity, EveryDayPricticeActivity::class.java)
            intent.putExtra("ISBUYPRODUCT", isBuyProduct)
            activity.startActivity(intent)
        }
    }
}
