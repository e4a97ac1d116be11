/*
 * Shows a product page: reads the product passed in the intent, fetches its subject list, and lets
 * the user switch subjects from an end-side drawer, share the product or place an order. onCreate
 * runs loadIntentData, initViews, loadSubjects and setListeners in that order, because initViews
 * reads the price from data. The subject request is asynchronous. Its success callback fills the
 * drawer list and creates the chapter, mock exam and past exam fragments for the first subject,
 * and later list clicks push the chosen subject into those same three fragments. Ordering posts
 * the product id and opens the confirm page with the returned order.
 */
package com.drarovik.burn.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.drarovik.burn.R
import com.drarovik.burn.adapter.SubjectAdapter
import com.drarovik.burn.adapter.TabPagerAdapter
import com.drarovik.burn.activity.discover.ConfirmOrderAct
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.OrderResult
import com.drarovik.burn.bean.QuestionBankResult
import com.drarovik.burn.bean.SubjectBean
import com.drarovik.burn.fragment.ChapterFragment
import com.drarovik.burn.fragment.ExamFragment
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.utils.AnalyticsUtil
import com.drarovik.burn.utils.LogUtil
import com.drarovik.burn.utils.ShareUtils
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.view.NoDoubleClickListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_subject_detail_float.*

/**
 * 题库购买页面
 */

class SubjectDetailsAct : BaseActivity() {

    // Product read from the "data" extra. initViews and generateOrder dereference it with !!, so
    // the starting intent must supply it, as launch does.
    private var data: QuestionBankResult? = null
    private lateinit var mAdapter: SubjectAdapter
    // Currently selected subject. It starts as the first entry of the loaded list, is replaced on
    // each drawer click and is read when building the share URL.
    var subject: SubjectBean? = null
    // Pager pages in tab order: chapter practice, mock exam, past exams.
    private val fragments = ArrayList<Fragment>()
    private lateinit var chapterFgm: ChapterFragment
    private lateinit var mockExamFragment: ExamFragment
    private lateinit var realExamFragment: ExamFragment

    override fun getContentView(): Int {
        return R.layout.activity_subject_detail_float
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadIntentData()
        initViews()
        loadSubjects()
        setListeners()
    }

    private fun initViews() {
        tv_money.text = data!!.price
        tv_unit.text = "元/年"

        mAdapter = SubjectAdapter(this)
        lv_content.adapter = mAdapter

        drawer_layout_shop.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    private fun setListeners() {
        sbtn_change.setOnClickListener {
            drawer_layout_shop.openDrawer(GravityCompat.END)
        }

        iv_back_right.setOnClickListener {
            val url = "http://share.example/wap_share_product?id=" + data?.id + "&user_id=" + App.getUid() + "&subject_id=" + subject?.id
            ShareUtils.share(this, mContext, url, "事半功倍，全方位学习之旅，就选我",
                    tv_paper_name.text.toString(), "分享题库产品")
            AnalyticsUtil.onEvent("product_detail_share","0")
        }

        // The list only has rows after loadSubjects succeeds. That same callback creates the three
        // fragments, so they are initialized by the time a row can be clicked.
        lv_content.setOnItemClickListener { _, _, position, _ ->
            if(mAdapter.selectedPosition == position){
                //点击的是同一个科目 不做处理
            }else{
                // 修改选中科目 并重新加载Fragment数据
                subject = mAdapter.getDataItem(position) as SubjectBean
                mAdapter.selectedPosition = position
                tv_subject_name.text = subject?.name
                // "1" hides the buy bar and "0" shows it. Any other value leaves the bar as it was
                // for the previous subject.
                if(subject?.purchased == "1") {
                    //已购买
                    ll_bottom.visibility = View.GONE
                }else if(subject?.purchased == "0"){
                    ll_bottom.visibility = View.VISIBLE
                }
                // All three fragments receive the new subject directly instead of being recreated,
                // so the pager and its tabs stay as they are.
                chapterFgm.subject = subject!!
                mockExamFragment.setSubject(subject!!)
                realExamFragment.setSubject(subject!!)
                if (drawer_layout_shop.isDrawerOpen(GravityCompat.END)) {
                    drawer_layout_shop.closeDrawer(GravityCompat.END)
                }
            }
        }

        iv_back_left.setOnClickListener {
            finish()
        }
        ll_now_buy.setOnClickListener(object: NoDoubleClickListener(){

            override fun onNoDoubleClick(v: View) {
                generateOrder()
            }
        })
    }

    /*加载需要接收的数据*/

    @SuppressLint("SetTextI18n")
    private fun loadIntentData() {
        data = intent.getSerializableExtra("data") as QuestionBankResult?
        tv_paper_name.text = data?.name
        tv_chapter_number.text = "试题题数:" + data?.item_num
        tv_paper_number.text = "试题套数:" + data?.papertotal
    }

    private fun loadSubjects() {
        // The product id comes from TopicClient, which launch sets before starting this activity.
        OkGo.get<HttpResponse<List<SubjectBean>>>("https://api.example/Ftk_app/ModuleExercise/subjectList")
            .params("id",TopicClient.getInstance().productId)
            .params("app_random_id", App.getAppRandomId())
                .execute(object : JsonCallback<HttpResponse<List<SubjectBean>>>(this, true) {
                    override fun onSuccess(response: Response<HttpResponse<List<SubjectBean>>>?) {
                        // Throws if the response has no data; an empty list leaves the page with
                        // no subjects.
                        val subjects = response?.body()?.data!!
                        if (subjects.isEmpty()) return
                        // The first subject is selected by default. For example, a list of three
                        // subjects shows subjects[0] and also reveals the change-subject button
                        // below.
                        subject = subjects[0]
                        mAdapter.setData(subjects)
                        mAdapter.selectedPosition = 0
                        chapterFgm = ChapterFragment.newInstance(subjects[0])
                        // Mock exams are requested with type "2" and past exams with "1". Their
                        // order here matches the tab titles set in initFragments.
                        mockExamFragment = ExamFragment.newInstance(subjects[0], "2")
                        realExamFragment = ExamFragment.newInstance(subjects[0], "1")
                        initFragments()
                        tv_subject_name.text = subjects[0].name
                        if(subjects[0].purchased == "1") {
                            //已购买
                            ll_bottom.visibility = View.GONE
                        }else if(subjects[0].purchased == "0"){
                            ll_bottom.visibility = View.VISIBLE
                        }
                        // The change-subject button is only shown when there is more than one
                        // subject to pick from.
                        if (subjects.size>1){
                            ll_changeSubject.visibility = View.VISIBLE
                        }
                    }
                })
    }

    private fun initFragments() {
        fragments.add(chapterFgm)
        fragments.add(mockExamFragment)
        fragments.add(realExamFragment)
        vp_content.adapter = TabPagerAdapter(supportFragmentManager, fragments)
        // With three pages, a limit of 2 keeps every page's fragment alive from any position, so
        // switching tabs does not rebuild them.
        vp_content.offscreenPageLimit = 2
        tl_tabs.setupWithViewPager(vp_content)
        // Titles are set by index after setupWithViewPager, so they must follow the order in which
        // fragments were added.
        tl_tabs.getTabAt(0)?.setText("章节练习")
        tl_tabs.getTabAt(1)?.setText("模拟考试")
        tl_tabs.getTabAt(2)?.setText("历年真题")
    }

    private fun generateOrder() {
        val map = HashMap<String, String>()
        map["app_random_id"] = App.getAppRandomId()
        // The order is placed for the whole product, not for the selected subject.
        map["product_id"] = data!!.id
        OkGo.post<HttpResponse<OrderResult>>("https://api.example/Ftk_app/Order/generateOrder").params(map)
            .execute(object : JsonCallback<HttpResponse<OrderResult>>(mContext, true, "生成订单中...") {
                override fun onSuccess(response: Response<HttpResponse<OrderResult>>?) {
                    val orderResult = response?.body()?.data
                    handleOrderResult(orderResult, null)
                }
                override fun onError(response: Response<HttpResponse<OrderResult>>?) {
                    // The super call runs first. After it, only the exception message is passed on
                    // to handleOrderResult.
                    super.onError(response)
                    val msg = response?.exception?.message
                    handleOrderResult(null, msg)
                }
            })
    }

    // On success result carries the order; on error result is null and errorMessage holds the
    // exception message, which may itself be null.
    private fun handleOrderResult(result: OrderResult?, errorMessage:String?) {
        // A successful response with no data also ends up in the else branch, where errorMessage
        // is null.
        if(result!=null){
            LogUtil.debug("生成订单成功,  订单时间:" + result.adddate + " 订单编号: " + result.orderid)
            //成功生成订单 跳到确认订单页面
            val bundle = Bundle()
            bundle.putSerializable("data", result)
            openActivity(ConfirmOrderAct::class.java, bundle)
        }else{
            ToastUtils.show(errorMessage)
        }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first, so only a second press leaves the page.
        if (drawer_layout_shop.isDrawerOpen(GravityCompat.END)) {
            drawer_layout_shop.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * 启动SubjectDetailAct
         */
        @JvmStatic
        fun launch(productId:String?,context: Context,questionBankResult: QuestionBankResult){
            // Stores the product id on the shared TopicClient and clears its topic. loadSubjects
            // later reads that product id.
            TopicClient.getInstance().setProductId(productId).setmTopic(null)
            val intent = Intent(context,SubjectDetailsAct::class.java)
            // The cast selects the Serializable overload of putExtra, which matches
            // getSerializableExtra in loadIntentData.
            intent.putExtra("data",questionBankResult as java.io.Serializable)
            context.startActivity(intent)
        }
    }


}
