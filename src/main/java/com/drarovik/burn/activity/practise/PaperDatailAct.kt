/*
 * Shows one exam paper's details and starts answering it in practice or exam mode. The companion
 * start() loads the paper's ids into the shared TopicClient singleton, then opens this screen with
 * "offline" and "data" extras. initEvery reads the flag, builds the views, and then fills the
 * screen either from the PaperBean in the extras or from a network request. Both routes end in
 * showPaper, which sets the duration and score. The two mode buttons read these values in
 * startTopic, which configures TopicClient, opens TopicActivity and closes this screen.
 */
package com.drarovik.burn.activity.practise

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import com.drarovik.burn.R
import com.drarovik.burn.adapter.TopicAdapter
import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.PaperBean
import com.drarovik.burn.bean.TopicIntroduceBean
import com.drarovik.burn.bean.TopicParentBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.utils.ShareUtils
import com.drarovik.burn.utils.StringUtils3
import com.drarovik.burn.view.NoDoubleClickListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_paper_datail.*
import kotlinx.android.synthetic.main.paper_detail_lvhead.*
import java.util.ArrayList
import java.util.HashMap

class PaperDatailAct : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_paper_datail
    }

    /**
     * 试卷时长（分钟）
     */
    private var duration: Int = 0
    /**
     * 总分
     */
    private var score: Int = 0

    /**
     * Set from the intent extra before anything else runs. It decides both where the paper comes
     * from and how much TopicClient state startTopic rewrites.
     */
    private var offline: Boolean = false

    private lateinit var adapter: TopicAdapter
    /**
     * The adapter holds this same list, so it is only cleared and refilled in place, and every
     * change is followed by notifyDataSetChanged.
     */
    private val topics = ArrayList<TopicIntroduceBean>()

    private fun initViews() {
        //返回
        iv_top_back.setOnClickListener { finish() }
        //分享
        iv_share_right.setOnClickListener {
            // The link carries the cnID that start() stored in TopicClient, and the title is
            // whatever showPaper last put in tv_paper_name.
            ShareUtils.share(
                this,
                mContext,
                "http://tiku.example/wap_share_paper?id=" + TopicClient.getInstance().cnID,
                "紧扣命题趋势，还原一个真实的考场体验，提分点我！",
                tv_paper_name.text.toString(),
                "分享试卷"
            )
        }

        // The header must be added here, before the adapter is set; its views (cv_details, tv_*
        // fields) come from the paper_detail_lvhead synthetic import.
        lv_content.addHeaderView(View.inflate(mContext, R.layout.paper_detail_lvhead, null))

        /**
         * 考试
         */
        btn_exam_mode.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                startTopic(false)
            }
        })
        /**
         * 练习
         */
        btn_practice_mode.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                startTopic(true)
            }
        })
        adapter = TopicAdapter(mContext, topics)
        lv_content.adapter = adapter
    }

    /**
     * true-练习模式 false-考试模式
     */
    private fun startTopic(practiceMode: Boolean) {
        if (offline) {//离线模式
            // Offline, only the mode, class, timer and score are set; the loaded topic, URL and
            // index already in TopicClient are kept. The timer is in milliseconds and is set only
            // in exam mode, e.g. a duration of 90 gives 90*60*1000 = 5,400,000, while practice
            // gives 0.
            TopicClient.getInstance().setPracticeMode(practiceMode)
                .setmClass(TopicParentBean::class.java)
                .setContinue(false)//是否是续着做
                .setTimer((if (!practiceMode) duration * 60 * 1000 else 0).toLong())
                .setDialog(true)
                .setScore(score)
            startActivity(Intent(mContext, TopicActivity::class.java))
            finish()
        } else {
            val params = HashMap<String, Any>()
            params["app_random_id"] = App.getAppRandomId()
            params["id"] = TopicClient.getInstance().cnID
            // Online, the previous topic is cleared and the index reset to 0, and TopicActivity is
            // given the URL and params to fetch questions and the URL for submitting the record.
            TopicClient.getInstance().setmTopic(null).setPracticeMode(practiceMode)
                .setIsUnified(-1)
                .setCurrentIndex(0)
                .setmClass(TopicParentBean::class.java)
                .setUrl(R.string.api_paper_home_url)
                .setPam(params)
                .setSubmit_url(R.string.api_paper_record_url)
                .setContinue(false)//是否是续着做
                .setTimer((if (!practiceMode) duration * 60 * 1000 else 0).toLong())
                .setOldShowAnswer(false)//是否展示答案
                .setRord(true)
                .setLocation(false)
                .setDialog(true)
                .setScore(score)
            startActivity(Intent(mContext, TopicActivity::class.java))
            // Finishing means leaving TopicActivity does not return to this detail screen.
            finish()
        }
    }

    override fun initEvery() {
        //读取离线模式标记
        readOfflineFlag()
        //初始化视图
        initViews()
        // readOfflineFlag must run first because this branch reads the flag, and initViews must
        // run before showPaper because showPaper uses the lateinit adapter.
        if (offline) {
            showPaper(intent.getSerializableExtra("data") as PaperBean?)
        } else {
            loadPaper()
        }
    }

    /**
     * 加载试卷信息
     */
    private fun loadPaper() {
        // The request sends the same cnID and app random id that startTopic later passes to the
        // question URL.
        OkGo.get<HttpResponse<PaperBean>>("https://api.quizapp.example/Ftk_app/Discover/paperIntroduce").tag(this).params(
            "id",
            TopicClient.getInstance().cnID
        ).params("app_random_id", App.getAppRandomId()).execute(
            object : JsonCallback<HttpResponse<PaperBean>>(this, true) {
                override fun onSuccess(response: Response<HttpResponse<PaperBean>>?) {
                    showPaper(response?.body()?.data)
                }

                override fun onError(response: Response<HttpResponse<PaperBean>>?) {
                    super.onError(response)
                    // A failed request is shown like a missing paper: the list is emptied and the
                    // details card hidden.
                    showPaper(null)
                }
            }
        )
    }

    /**
     * 读取数据来源
     */
    private fun readOfflineFlag() {
        offline = intent.getBooleanExtra("offline", false)
    }


    @SuppressLint("SetTextI18n")
    private fun showPaper(paper: PaperBean?) {
        if (topics.size > 0) topics.clear()

        // With no paper, the duration and score keep their earlier values. An empty time gives 120
        // minutes, and " 90 " is trimmed to 90. A score of "100.5" becomes 100 and an empty score
        // becomes 120.
        if (null != paper) {
            topics.addAll(paper.children)
            //试卷时长，缺省为120分钟
            duration = if (StringUtils3.isEmpty(paper.time)) 120 else (paper.time).trim { it <= ' ' }.toInt()
            score = if (StringUtils3.isEmpty(paper.score)) 120 else (paper.score).toDouble().toInt()
            cv_details.visibility = View.VISIBLE
            tv_paper_name.text = paper.name
            tv_type.text = "类型：" + paper.typename
            tv_year.text = "年份：" + paper.year + "年"
            tv_score.text = "总分：" + score + "分"
            tv_time.text = "时长：" + duration + "分钟"
            tv_participation.text = "题数：" + paper.item_num + "题"
            tv_top_score.text = "最高分：" + paper.max_score + "分"
            // toIntOrNull passes null to TopicClient when max_score is not a whole number.
            TopicClient.getInstance().setTopScore(paper.max_score.toIntOrNull())
            tv_total_people.text = "共" + paper.user_num + "人做过"
        } else {
            cv_details.visibility = View.GONE
        }
        // This runs on both branches, so an empty or failed load also refreshes the list.
        adapter.notifyDataSetChanged()
    }

    /**
     * The screen should be opened through start, since share, loadPaper and startTopic all read
     * the cnID it stores; a null record leaves every id null.
     */
    companion object {
        /**
         * 启动试卷详情界面
         */
        fun start(context: Context, record: PaperBean?, offline: Boolean) {
            //设置答题客户端信息
            TopicClient.getInstance().setSubjectId(record?.subject_id)
                .setRealSourceId(record?.id)//真实来源id
                .setRealSourceName("paper_record")//真实来源表
                .setCnName(record?.name)//当前章节的名称
                .setCnID(record?.id).setMode(2)

            // These two extras are the ones readOfflineFlag and initEvery read back.
            val intent = Intent(context, PaperDatailAct::class.java)
            intent.putExtra("offline", offline)
            intent.putExtra("data", record)
            context.startActivity(intent)
        }
    }
}
