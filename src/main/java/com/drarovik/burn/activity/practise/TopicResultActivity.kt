/*
 * Shows the report for a finished quiz. It has a score ring with right, wrong and time counts,
 * then either a line chart of past reports or a tabbed chart and data panel, then an answer sheet
 * grouped by question type whose cells reopen questions for review. The caller hands over the
 * TopicResultEvent as a sticky EventBus event through start. Registering in initEvery delivers it
 * to getEvent, and onSaveInstanceState and onCreate carry it and the TopicClient fields across
 * recreation. setupAdapters stacks vlayout sub-adapters in one RecyclerView, and each block binds
 * from both the event and the TopicClient singleton. Reviews configure TopicClient in mode 13
 * before launching TopicActivity; the error review parks the full list in behindTopic, and onStart
 * puts it back.
 */
package com.drarovik.burn.activity.practise

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.drarovik.burn.R
import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.base.BaseSheetAdapter
import com.drarovik.burn.fragment.ChartFragment
import com.drarovik.burn.fragment.DataFragment
import com.drarovik.burn.topic.TopicBean
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.topic.TopicResultEvent
import com.drarovik.burn.topic.TopicUtils
import com.drarovik.burn.utils.ShareUtils
import com.drarovik.burn.utils.StringUtils2
import com.drarovik.burn.utils.TimeFormat
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.view.CircleProgress
import com.drarovik.burn.view.CircleTextImageView
import com.drarovik.burn.view.NoDoubleClickListener
import com.drarovik.burn.view.ScrollLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.LinkedList

import kotlinx.android.synthetic.main.activity_topic_result.*

import lecho.lib.hellocharts.gesture.ZoomType
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.ValueShape
import lecho.lib.hellocharts.model.Viewport
import lecho.lib.hellocharts.view.LineChartView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicResultActivity : BaseActivity() {
    /**
     * Set only by getEvent or from saved state. When neither supplies it, bindScoreInfo and
     * setupProgress throw on their !! checks.
     */
    private var resultEvent: TopicResultEvent? = null
    /**
     * Assigned in setupClickListeners just before setupAdapters fills it, so reading it any
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapters: MutableList<DelegateAdapter.Adapter<*>>
    private var layoutManager: ScrollLinearLayoutManager? = null
    /**
     * Created on first demand in showChart and then kept, so switching tabs hides and shows the
     * same two instances instead of adding new ones.
     */
    private var chartFragment: Fragment? = null
    private var dataFragment: Fragment? = null
    /**
     * Launch mode from the intent extra. Only readIntentAndInit reads it, to decide whether the
     * share button stays visible.
     */
    private var mode = 0
    /**
     * Subject name from the intent, used in the share title as "<subName>-测评报告".
     */
    var subName: String? = ""
        private set

    /**
     * Seven x-axis labels at positions 0 to 6, which matches the 0..6 horizontal range of the
     * chart viewports.
     */
    private val axisLabels = arrayOf("1", "2", "3", "4", "5", "6", "7")
    /**
     * Reused buffers: bindLineChart clears and refills all three on each bind, so rebinding the
     * chart item never stacks duplicate points.
     */
    private val axisValues = ArrayList<AxisValue>()
    private val scorePoints = ArrayList<PointValue>()
    private val ratePoints = ArrayList<PointValue>()

    companion object {
        // Posts the event as sticky before the activity starts, so it is still on the bus when the
        // new instance registers. The caller is finished, so pressing back skips it.
        fun start(activity: Activity, event: TopicResultEvent, mode: Int) {
            EventBus.getDefault().postSticky(event)
            TopicClient.getInstance().setGradingstate(false)
            val intent = Intent(activity, TopicResultActivity::class.java)
            intent.putExtra("subName", TopicClient.getInstance().cnName)
            intent.putExtra("mode", mode)
            activity.startActivity(intent)
            activity.finish()
        }
    }


    /**
     * Because the subscriber is sticky and uses MAIN, registering from the main thread in
     * initEvery delivers the stored event inside the register call itself. resultEvent is
     * therefore set before readIntentAndInit and the adapters read it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getEvent(event: TopicResultEvent) {
        resultEvent = event
        // Removing the sticky copy keeps a later registration from receiving this event again; the
        // activity holds its own reference from here on.
        EventBus.getDefault().removeStickyEvent(event)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recreated, the bus has no event left to hand, so the saved copy is taken before
        // initEvery builds the adapters; onRestoreInstanceState comes only after them.
        resultEvent = savedInstanceState?.get("data") as TopicResultEvent?
        // After a process death TopicClient starts empty, yet the ring, the sheet, 全站最高 and the
        // share link read it.
        @Suppress("UNCHECKED_CAST")
        val topics = savedInstanceState?.get("topics") as ArrayList<TopicBean>?
        if (topics != null && TopicClient.getInstance().topic == null) {
            // Runs only when the singleton has no list, so a live process keeps its current state.
            // The saved topScore may be null, which is why it is read through a nullable cast.
            TopicClient.getInstance().setmTopic(topics).setScore(savedInstanceState!!.getInt("score"))
                    .setPracticeMode(savedInstanceState.getBoolean("practiceMode"))
                    .setTopScore(savedInstanceState.get("topScore") as Int?)
                    .setRealSourceName(savedInstanceState.getString("realSourceName"))
                    .setRecordId(savedInstanceState.getString("recordId"))
            // TopicUtils gets the same list back, since onSaveInstanceState saves from TopicUtils
            // rather than from TopicClient.
            TopicUtils.setTopicList(topics)
        }
        // All restoring is done before this call, so whatever super.onCreate sets in motion
        // already sees the event and the client state.
        super.onCreate(savedInstanceState)
    }

    override fun initEvery() {
        super.initEvery()
        // This runs before readIntentAndInit because mode 14 and the adapters read resultEvent,
        // and only getEvent or the saved copy taken in onCreate set it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        readIntentAndInit()
        // setupClickListeners also creates the adapter list and runs setupAdapters, so the whole
        // report is built here once per creation.
        setupClickListeners()

    }

    // 读取Intent并初始化
    private fun readIntentAndInit() {
        subName = intent.getStringExtra("subName")
        mode = intent.getIntExtra("mode", 0)
        // 以下模式隐藏分享按钮
        when (mode) {
            // Modes 15, 4 and 16 always hide sharing. Mode 14 hides it only when the event's
            // status is 0, so a null event (status null, not 0) leaves the button visible.
            15, 4, 16 -> iv_share_right.visibility = View.GONE
            14 -> if (resultEvent?.status == 0) iv_share_right.visibility = View.GONE
        }
        Log.d("vvv", "  -  $subName")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // This callback runs after onStart, when the adapters are already built. It only fills the
        // field for later readers such as the fragments created in showChart, and it keeps any
        // copy onCreate already took.
        if (resultEvent == null)
            resultEvent = savedInstanceState?.get("data") as TopicResultEvent?
    }

    // 事件监听器设置
    private fun setupClickListeners() {
        iv_top_back.setOnClickListener { finish() }
        iv_share_right.setOnClickListener {
            // The share link is assembled at click time from TopicClient's realSourceName and
            // recordId plus the user id, so it reflects whatever the client holds at that moment,
            // including values restored in onCreate.
            val url = "http://tiku.example/wap_share_report?source=${TopicClient.getInstance().realSourceName}&record_id=${TopicClient.getInstance().recordId}&user_id=${App.getUid()}"
            ShareUtils.share(this, mContext, url, "知识掌握多少？正确率多高？快来看看吧!", "$subName-测评报告", "分享我的测评")
        }
        sbt_check_all.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                openAllTopics()
            }
        })

        sbt_check_error.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                openErrorTopics()
            }
        })

        // A fresh list on every call. setupAdapters appends blocks in display order and hands the
        // list to the DelegateAdapter.
        adapters = LinkedList()
        setupAdapters()

        // 处理消息提示
        resultEvent?.let {
            it.msg?.let { msg ->
                ToastUtils.show(msg)
            }
        }
    }
    // 打开错题
    private fun openErrorTopics() {
        val list = TopicUtils.getErrorTopics()
        // When StringUtils2.isEmpty reports no errors, only a toast appears and no screen opens.
        if (StringUtils2.isEmpty(list)) {
            ToastUtils.show("没有错题")
        } else {
            // The full list is stashed in behindTopic before setmTopic swaps in the error list.
            // onStart restores it when this screen comes back, and meanwhile onSaveInstanceState
            // saves the TopicUtils copy instead of the swapped one.
            val topic = TopicClient.getInstance().topic
            TopicClient.getInstance()
                    .setUrl(null)
                    .setSubmit_url(null)
                    .setPam(null)
                    .setBehindTopic(topic)
                    .setmTopic(list)
                    .setCurrentIndex(0)
                    .setTimer(0)
                    .setMode(13)
                    .setDialog(false)
            mContext.startActivity(Intent(mContext, TopicActivity::class.java))
        }
    }

    // 设置RecyclerView和LayoutManager
    private fun setupRecycler(recycler: RecyclerView): DelegateAdapter {
        // 创建和设置LayoutManager
        layoutManager = ScrollLinearLayoutManager(this)
        // The DelegateAdapter below is constructed with this same manager, so the recycler must
        // use it too; the field keeps the reference.
        recycler.layoutManager = layoutManager

        // 创建并配置RecycledViewPool
        val pool = RecyclerView.RecycledViewPool().apply {
            // Per-view-type pool capacities. The keys 8, 2, 1, 5 and 3 are the same numbers passed
            // last to the BaseSheetAdapter constructors below. Key 3, which the grid cells use,
            // gets 500 slots because a sheet has one cell per question. Key 9, used by the line
            // chart, has no entry and keeps the pool's default limit.
            setMaxRecycledViews(8, 2)
            setMaxRecycledViews(2, 1)
            setMaxRecycledViews(1, 1)
            setMaxRecycledViews(5, 5)
            setMaxRecycledViews(3, 500)
        }
        recycler.setRecycledViewPool(pool)

        // 创建并设置DelegateAdapter
        val adapter = DelegateAdapter(layoutManager, false)
        recycler.adapter = adapter

        return adapter
    }
    // 设置Adapter
    private fun setupAdapters() {
        val delegateAdapter = setupRecycler(rv_content)
        // 获取分类数据
        val mapTitles = TopicUtils.getSortedTopics()

        adapters.apply {
            // Display order: the info block, at most one chart block, the sheet header, then a
            // title and a grid for each question type.
            add(createInfoAdapter(resultEvent))
            val reportBeans = resultEvent?.reportBeans
            // reportBeans takes precedence. When both reports and knows are present, only the line
            // chart is added; when neither is, no chart block appears.
            if (!StringUtils2.isEmpty(reportBeans)) {
                add(createLineChartAdapter(resultEvent))
            } else if (!StringUtils2.isEmpty(resultEvent?.knows)) {
                add(createChartAdapter(resultEvent))
            }
            add(createSheetHeadAdapter())
            // 动态添加每个分类的标题和表格
            for (i in 0 until mapTitles.size()) {
                val type = mapTitles.keyAt(i)
                val topics = mapTitles.valueAt(i)
                // A key of 0, or one beyond typenames' size, throws ArrayIndexOutOfBoundsException
                // here.
                val typeName = TopicUtils.typenames[type - 1]

                // Every section title is added with isVisible false, which hides its
                // ll_sheet_classify row.
                add(createTitleAdapter(typeName, false))
                add(createSheetAdapter(topics))
            }
        }
        delegateAdapter.setAdapters(adapters)
        rv_content.requestLayout()
    }

    /**
     * id is the container to add into; type is the checked radio id. Each fragment is created once
     * and afterwards only shown or hidden. For example, the first chart call adds chartFragment;
     * tapping data hides it and adds dataFragment; tapping chart again reuses the first one. Any
     * other id commits an empty transaction.
     */
    private fun showChart(id: Int, type: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        when (type) {
            R.id.rb_data -> {
                chartFragment?.let { fragmentTransaction.hide(it) }
                if (dataFragment == null) {
                    dataFragment = DataFragment.newInstance(resultEvent)
                    fragmentTransaction.add(id, dataFragment)
                }
                fragmentTransaction.show(dataFragment)
            }

            R.id.rb_chart -> {
                dataFragment?.let { fragmentTransaction.hide(it) }
                if (chartFragment == null) {
                    chartFragment = ChartFragment.newInstance(resultEvent)
                    fragmentTransaction.add(id, chartFragment)
                }
                fragmentTransaction.show(chartFragment)
            }

        }
        fragmentTransaction.commit()
    }

    private fun bindChartTabs(event: TopicResultEvent?, holder: ViewHolder) {
        val rgTabs = holder.getView<RadioGroup>(R.id.rg_chart_data)
        // Forces the chart tab on every bind. This runs before the listener is attached, so it
        // does not go through the listener.
        showChart(R.id.fl_content, R.id.rb_chart)
        rgTabs.setOnCheckedChangeListener { _, checkedId ->
            showChart(R.id.fl_content, checkedId)
        }
    }

    // 创建折线图表适配器
    private fun createLineChartAdapter(event: TopicResultEvent?): DelegateAdapter.Adapter<*> {
        return object : BaseSheetAdapter(this, LinearLayoutHelper(), R.layout.include_linechart_layout, 1, 9) {
            override fun bindItem(holder: ViewHolder, index: Int) {
                super.bindItem(holder, index)
                // This block is added only when setupAdapters found reportBeans, so event is
                // expected to be non-null; the !! throws otherwise.
                bindLineChart(event!!, holder)
            }
        }
    }

    // 创建图表适配器
    private fun createChartAdapter(event: TopicResultEvent?): DelegateAdapter.Adapter<*> {
        return object : BaseSheetAdapter(this, LinearLayoutHelper(), R.layout.include_chart_layout, 1, 2) {
            override fun bindItem(holder: ViewHolder, index: Int) {
                super.bindItem(holder, index)
                bindChartTabs(event, holder)
            }
        }
    }

    // 创建信息适配器
    private fun createInfoAdapter(event: TopicResultEvent?): DelegateAdapter.Adapter<*> {
        return object : BaseSheetAdapter(this, LinearLayoutHelper(), R.layout.include_info_layout, 1, 8) {
            override fun bindItem(holder: ViewHolder, index: Int) {
                super.bindItem(holder, index)
                bindScoreInfo(event, holder)
            }
        }
    }

    // 创建表格头部适配器
    private fun createSheetHeadAdapter(): DelegateAdapter.Adapter<*> {
        // The header block has nothing to bind beyond what the base class does.
        return object : BaseSheetAdapter(this, LinearLayoutHelper(), R.layout.include_sheet_head_layout, 1, 1) {
            override fun bindItem(holder: ViewHolder, index: Int) {
                super.bindItem(holder, index)
            }
        }
    }

    // 创建标题适配器
    private fun createTitleAdapter(title: String, isVisible: Boolean): DelegateAdapter.Adapter<*> {
        return object : BaseSheetAdapter(this, LinearLayoutHelper(), R.layout.base_view_title, 1, 5) {
            override fun bindItem(holder: ViewHolder, index: Int) {
                super.bindItem(holder, index)
                holder.setVisible(R.id.ll_sheet_classify, isVisible)
                holder.setText(R.id.tv_title, title)
            }
        }
    }

    // 创建表格Adapter
    private fun createSheetAdapter(topics: List<TopicBean>): DelegateAdapter.Adapter<*> {
        // Five equal columns (weights of 20 each sum to 100), a vertical gap of 2 between rows, no
        // gap between columns, and a white background.
        val gridLayoutHelper = GridLayoutHelper(5).apply {
            setMargin(0, 0, 0, 0)
            setPadding(0, 0, 0, 0)
            setVGap(2)
            setHGap(0)
            setWeights(floatArrayOf(20f, 20f, 20f, 20f, 20f))
            setBgColor(Color.WHITE)
        }

        // One grid item per question in this type group. index is the position within topics, not
        // the question number.
        return object : BaseSheetAdapter(this, gridLayoutHelper, R.layout.layout_topic_sheet_item, topics.size, 3) {
            @SuppressLint("RecyclerView")
            override fun bindItem(holder: ViewHolder, index: Int) {
                super.bindItem(holder, index)
                val topic = topics[index]
                val textView = holder.getView<CircleTextImageView>(R.id.tv_name)
                // topic.index is zero-based across the whole list, so a cell shows the overall
                // number. For example, the third question overall reads "3" even when it comes
                // first in its group.
                textView.setText((topic.index + 1).toString())

                // Three looks: answered and correct fills colorAccent, answered and wrong fills
                // red, both with white text and border. Unanswered is white with the notRespond
                // border and the text colour.
                if (topic.isU_status) {
                    textView.setTextColorResource(R.color.white)
                    textView.setBorderColorResource(R.color.white)
                    if (topic.isCorrect) {
                        textView.setFillColorResource(R.color.colorAccent)
                    } else {
                        textView.setFillColorResource(R.color.red)
                    }
                } else {
                    textView.setBorderColorResource(R.color.notRespond)
                    textView.setFillColorResource(R.color.white)
                    textView.setTextColorResource(R.color.text)
                }

                holder.itemView.setOnClickListener {
                    // Opens by whole-list index, so TopicActivity lands on the same question the
                    // cell shows.
                    openTopicAt(topic.index)
                }
            }
        }
    }

    // 打开指定题目
    private fun openTopicAt(index: Int) {
        // The topic list is left as it is, so the review walks the full list starting at index.
        // url, submit url and pam are cleared, the timer is 0, mode is 13 and no dialog is shown,
        // all set on the singleton before startActivity.
        TopicClient.getInstance()
                .setUrl(null)
                .setSubmit_url(null)
                .setPam(null)
                .setCurrentIndex(index)
                .setTimer(0)
                .setMode(13)
                .setDialog(false)
        mContext.startActivity(Intent(mContext, TopicActivity::class.java))
    }

    // 打开全部题目
    private fun openAllTopics() {
        // Same setup as openTopicAt, starting from index 0.
        TopicClient.getInstance()
                .setUrl(null)
                .setSubmit_url(null)
                .setPam(null)
                .setCurrentIndex(0)
                .setTimer(0)
                .setMode(13)
                .setDialog(false)
        mContext.startActivity(Intent(mContext, TopicActivity::class.java))
    }



    override fun onStart() {
        super.onStart()
        // After an error review, behindTopic still holds the full list, so it is put back as the
        // current list and then cleared. When behindTopic is empty, nothing changes.
        val list = TopicClient.getInstance().behindTopic
        if (!StringUtils2.isEmpty(list)) {
            TopicClient.getInstance().setmTopic(list).setBehindTopic(null)
        }
    }


    @SuppressLint("SetTextI18n")
    private fun bindScoreInfo(event: TopicResultEvent?, holder: ViewHolder) {
        // Nullable lookup: the ring is set up only when the bound layout contains cp_progress.
        val progress: CircleProgress? = holder.getView(R.id.cp_progress)
        if (progress != null) {
            setupProgress(event, progress)
        }


        // The span from 2 to length - 1 colours just the number. For 12 correct, "答对12题" has
        // length 5, so indices 2..4 cover "12".
        val correctNumText = "答对${event?.correct_num}题"
        val correctNumSpan = SpannableString(correctNumText)
        val correctColor = ContextCompat.getColor(mContext, R.color.colorAccent)
        correctNumSpan.setSpan(ForegroundColorSpan(correctColor), 2, correctNumSpan.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.getView<TextView>(R.id.tv_correct_num).text = correctNumSpan


        // Wrong count is completion_num minus correct_num; for example, 20 completed and 12
        // correct give "答错8题". The event and both counts must be non-null, or the !! throws.
        val wrongNumText = "答错${event!!.completion_num!! - event.correct_num!!}题"
        val wrongNumSpan = SpannableString(wrongNumText)
        val incorrectColor = ContextCompat.getColor(mContext, R.color.red)
        wrongNumSpan.setSpan(ForegroundColorSpan(incorrectColor), 2, wrongNumSpan.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.getView<TextView>(R.id.tv_wrong_num).text = wrongNumSpan

        // Time and top score are shown only for a positive use_time, and their texts are filled
        // only in that case.
        holder.getView<LinearLayout>(R.id.ll_exam_mode).visibility = if (event.use_time <= 0) View.GONE else View.VISIBLE
        if (holder.getView<LinearLayout>(R.id.ll_exam_mode).visibility == View.VISIBLE) {
            val timeText = "用时:${TimeFormat.formatTime(event.use_time)}"
            val timeSpan = SpannableString(timeText)
            val timeColor = ContextCompat.getColor(mContext, R.color.colorAccent)
            // Start 3 skips "用时:", so only the formatted time is coloured.
            timeSpan.setSpan(ForegroundColorSpan(timeColor), 3, timeSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.getView<TextView>(R.id.tv_time).text = timeSpan


            // topScore comes from TopicClient rather than the event, so after recreation it is the
            // value onCreate restored. Start 4 below skips "全站最高".
            val topScoreText = "全站最高${TopicClient.getInstance().topScore}"
            val topScoreSpan = SpannableString(topScoreText)
            val topScoreColor = ContextCompat.getColor(mContext, R.color.colorAccent)
            topScoreSpan.setSpan(ForegroundColorSpan(topScoreColor), 4, topScoreSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.getView<TextView>(R.id.tv_top_score).text = topScoreSpan
        }


    }

    private fun setupProgress(event: TopicResultEvent?, progress: CircleProgress) {
        // With no positive total score, or in practice mode, the ring shows correct answers out of
        // TopicClient's list size; otherwise it shows event.score out of TopicClient's score. In
        // both branches a getPercent result of 60 or more picks the green colour pair, and
        // anything lower picks the red pair. For example, 12 correct out of 20 topics calls
        // setData(12f, 20f, true, ...).
        if (TopicClient.getInstance().score <= 0 || TopicClient.getInstance().isPracticeMode) {
            if (TopicUtils.getPercent(event!!.correct_num!!.toDouble(), TopicClient.getInstance().topic.size) >= 60) {
                progress.setData(
                        event.correct_num!!.toFloat(),
                        TopicClient.getInstance().topic.size.toFloat(),
                        true,
                        intArrayOf(ContextCompat.getColor(mContext, R.color.one_green_color),
                                ContextCompat.getColor(mContext, R.color.colorAccent))
                )
            } else {
                progress.setData(
                        event.correct_num!!.toFloat(),
                        TopicClient.getInstance().topic.size.toFloat(),
                        true,
                        intArrayOf(ContextCompat.getColor(mContext, R.color.one_red_color),
                                ContextCompat.getColor(mContext, R.color.red))
                )
            }
        } else {
            if (TopicUtils.getPercent(event!!.score!!, TopicClient.getInstance().score) >= 60) {
                progress.setData(
                        event.score!!.toFloat(),
                        TopicClient.getInstance().score.toFloat(),
                        false,
                        intArrayOf(ContextCompat.getColor(mContext, R.color.one_green_color),
                                ContextCompat.getColor(mContext, R.color.colorAccent))
                )
            } else {
                progress.setData(
                        event.score!!.toFloat(),
                        TopicClient.getInstance().score.toFloat(),
                        false,
                        intArrayOf(ContextCompat.getColor(mContext, R.color.one_red_color),
                                ContextCompat.getColor(mContext, R.color.red))
                )
            }
        }

    }


    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            // The event and the client fields are saved together under the keys onCreate reads
            // back. topScore goes in as Serializable so a null value survives and matches
            // onCreate's nullable cast.
            outState.putSerializable("data", resultEvent)
            // TopicUtils keeps the whole list while a review has swapped TopicClient's for its own.
            outState.putSerializable("topics", ArrayList(TopicUtils.getTopicList()))
            // Stored with putInt because onCreate reads this key back with getInt.
            outState.putInt("score", TopicClient.getInstance().score.toInt())
            outState.putBoolean("practiceMode", TopicClient.getInstance().isPracticeMode)
            outState.putSerializable("topScore", TopicClient.getInstance().topScore)
            outState.putString("realSourceName", TopicClient.getInstance().realSourceName)
            outState.putString("recordId", TopicClient.getInstance().recordId)
        }
    }


    private fun bindLineChart(event: TopicResultEvent, holder: ViewHolder) {
        val lineChartView = holder.getView<LineChartView>(R.id.lineChart)
        val lineChartViewUp = holder.getView<LineChartView>(R.id.lineChartUp)

        val reportBeans = event.reportBeans
        // 初始化坐标轴标签
        axisValues.clear()
        // Rebuilt on every bind from axisLabels: positions 0..6 labelled "1" to "7".
        axisLabels.indices.forEach { i ->
            axisValues.add(AxisValue(i.toFloat()).setLabel(axisLabels[i]))
        }

        ratePoints.clear()
        scorePoints.clear()
        // Highest raw value seen. In score mode it sets the viewport top.
        var maxRate: Float = 0f
        reportBeans.let { beans ->
            beans.indices.forEach { i ->
                val pointValue = PointValue()
                // Score mode (event.isScore) plots each report's score, otherwise its rate. Every
                // value is rounded up to one decimal, so 72.34 becomes 72.4.
                val score = if (event.isScore) beans[i].score!! else beans[i].rate!!
                val roundedScore = BigDecimal(score).setScale(1, RoundingMode.UP)

                pointValue.set(i.toFloat(), roundedScore.toFloat())
                // Only the last report also gets a point in ratePoints, so the upper chart shows
                // that single point. It sits at the same x, 0.1 lower before rounding, and is
                // labelled "正确率:" with the rounded value.
                if (i == beans.size - 1) {
                    pointValue.setLabel(if (event.isScore) "$roundedScore" else "$roundedScore%")
                    val rateValue = PointValue()
                    rateValue.set(i.toFloat(), BigDecimal(score - 0.1).setScale(1, RoundingMode.UP).toFloat())
                    ratePoints.add(rateValue.setLabel("正确率:$roundedScore%"))
                } else {
                    pointValue.setLabel(if (event.isScore) "$roundedScore" else "$roundedScore%")
                }

                if (score > maxRate) {
                    maxRate = score.toFloat()
                }

                scorePoints.add(pointValue)
            }
        }

        val scoreLines = mutableListOf<Line>().apply {
            add(Line(scorePoints).apply {
                setColor(Color.parseColor("#FF9F9E"))
                setShape(ValueShape.CIRCLE)
                setCubic(false)
                setFilled(false)
                setPointColor(Color.parseColor("#FC4D55"))
                setHasLabels(true)
                setHasLabelsOnlyForSelected(false)
                setHasLines(true)
                setStrokeWidth(2)
                setHasPoints(true)
                setPointRadius(4)
            })
        }
        val scoreChartData: LineChartData = LineChartData(scoreLines).apply {
            setValueLabelBackgroundEnabled(false)
            setValueLabelsTextColor(Color.RED)
        }

        val rateLines = mutableListOf<Line>().apply {
            add(Line(ratePoints).apply {
                setColor(Color.parseColor("#FF9F9E"))
                setShape(ValueShape.CIRCLE)
                setCubic(false)
                setFilled(false)
                setPointColor(Color.parseColor("#FC4D55"))
                setHasLabels(true)
                setHasLabelsOnlyForSelected(false)
                setHasLines(true)
                setStrokeWidth(2)
                setHasPoints(true)
                setPointRadius(4)
            })
        }
        // The upper chart's line has the same style, but its chart data keeps the default label
        // background and colour.
        val rateChartData = LineChartData(rateLines)

        // 设置下层图表数据
        val axisX = Axis().apply {
            setTextColor(Color.parseColor("#333333"))
            setValues(axisValues)
            setHasLines(true)
            setLineColor(Color.parseColor("#E7E7E7"))
            setMaxLabelChars(2)
        }

        val axisY = Axis().apply {
            setMaxLabelChars(4)
        }

        val axisValuesLow = ArrayList<AxisValue>()
        // Score mode leaves the y-axis values automatic. Rate mode fixes six ticks, i * 20 for i
        // in 0..5, labelled 0% through 100%.
        if (event.isScore) {
            axisY.apply {
                setHasSeparationLine(false)
                setTextColor(Color.parseColor("#333333"))
                setLineColor(Color.parseColor("#E7E7E7"))
                setHasLines(true)
                setInside(true)
            }
        } else {
            // 百分比刻度 0%..100%
            for (i in 0..5) {
                axisValuesLow.add(AxisValue(i * 20f).setLabel("${i * 20}%"))
            }

            axisY.apply {
                setHasSeparationLine(false)
                setTextColor(Color.parseColor("#333333"))
                setLineColor(Color.parseColor("#E7E7E7"))
                setHasLines(true)
                setInside(true)
                setValues(axisValuesLow)
            }
        }

        scoreChartData.apply {
            setAxisXBottom(axisX)
            setAxisYLeft(axisY)
        }

        // 设置上层图表数据
        val axisTopX = Axis().apply {
            // Text and grid lines use a colour with zero alpha, so the upper chart's x labels and
            // lines draw invisibly.
            setTextColor(Color.parseColor("#00000000"))
            setValues(axisValues)
            setHasLines(true)
            setLineColor(Color.parseColor("#00000000"))
            setMaxLabelChars(2)
        }

        val axisTopY = Axis().apply {
            setMaxLabelChars(4)
        }

        if (event.isScore) {
            axisTopY.apply {
                setHasSeparationLine(false)
                setLineColor(Color.parseColor("#00000000"))
                setTextColor(Color.parseColor("#333333"))
                setLineColor(Color.parseColor("#E7E7E7"))
                setHasLines(false)
                setInside(false)
            }
        } else {
            axisTopY.apply {
                setHasSeparationLine(false)
                setTextColor(Color.parseColor("#333333"))
                setLineColor(Color.parseColor("#E7E7E7"))
                setHasLines(false)
                setInside(false)
                setValues(axisValuesLow)
            }
        }

        rateChartData.apply {
            setAxisXBottom(axisTopX)
            setAxisYLeft(axisTopY)
        }

        // 设置图表视图
        lineChartView.apply {
            lineChartData = scoreChartData
            // Automatic viewport calculation is off, so the viewports set below stay as given
            // instead of being recomputed from the data.
            setViewportCalculationEnabled(false)
            isInteractive = true
            maxZoom = 0.5f
        }
        // 两个图表共用的视口，复制自下层图表的最大视口
        val viewport = Viewport(lineChartView.maximumViewport)
        viewport.bottom = 0f
        if (event.isScore) {
            viewport.top = maxRate + 1
        } else {
            viewport.top = 100f
        }
        viewport.left = 0f
        viewport.right = 6f
        // Viewport(left, top, right, bottom) gives x 0..6 and y 0..100. It is applied after the
        // maximum viewport, and this later setCurrentViewport call is the one that stands.
        val initialViewport = Viewport(0f, 100f, 6f, 0f)

        lineChartView.apply {
            zoomType = ZoomType.HORIZONTAL
            setMaxZoom(2f)
            setMaximumViewport(viewport)
            setCurrentViewport(viewport)
            setCurrentViewport(initialViewport)
            isZoomEnabled = false
        }

        // The upper chart gets the same viewport objects and the same settings, so both charts map
        // x and y identically.
        lineChartViewUp.apply {
            lineChartData = rateChartData
            setViewportCalculationEnabled(false)
            isInteractive = true
            maxZoom = 0.5f
            zoomType = ZoomType.HORIZONTAL
            setMaxZoom(2f)
            setMaximumViewport(viewport)
            setCurrentViewport(viewport)
            setCurrentViewport(initialViewport)
            isZoomEnabled = false
        }

    }

    // Unregistered here: a closed report left registered would take the next report's sticky event.
    override fun onDestroy() {
        // Pairs with the register in initEvery. super.onDestroy runs after the subscriber is
        // removed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Layout for the activity; the kotlinx synthetic views used above, such as rv_content and
     * iv_share_right, resolve against it.
     */
    override fun getContentView(): Int = R.layout.activity_topic_result
}
