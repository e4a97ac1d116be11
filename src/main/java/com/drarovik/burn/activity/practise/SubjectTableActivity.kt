/*
 * Shows the subjects of one practice column and the content for whichever subject is picked. The
 * companion start stores the product id in TopicClient and passes a "type" extra; initEvery then
 * runs initViews before loadSubjects, because initViews reads that type and creates the lateinit
 * adapter that the load results fill. Every load, whether it succeeds or fails, ends in
 * displaySubjects. On data, displaySubjects selects the first subject and applySubject swaps a
 * fragment into fl_content. Later taps in the end drawer list go through applySubject too, and
 * selectedSubject holds the current choice for the share button.
 */
package com.drarovik.burn.activity.practise

import android.content.Context
import android.content.Intent
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import com.drarovik.burn.R
import com.drarovik.burn.adapter.SelectScreenAdapter
import com.drarovik.burn.answer.GuessTopicFragment
import com.drarovik.burn.answer.SectionPracticeFragment
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.ExamContainSubjectBean
import com.drarovik.burn.bean.SubjectBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.JsonCallback
import com.drarovik.burn.net.exception.ResponeException
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.utils.ShareUtils
import com.drarovik.burn.utils.StringUtils2
import com.drarovik.burn.utils.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_section_table_parent.*

class SubjectTableActivity : BaseActivity() {
    private lateinit var mAdapter: SelectScreenAdapter
    private var selectedSubject: SubjectBean? = null
    // Replaced from the intent in initViews. 120, 121 and 122 each pick a title, a request and a
    // fragment. With any other value no request is made, so the subject list stays empty.
    private var contentType = 121

    override fun getContentView(): Int {
        return R.layout.activity_section_table_parent
    }

    override fun initEvery() {
        super.initEvery()
        initViews()
        loadSubjects()
    }

    private fun initViews() {
        // A missing extra falls back to 121, the section practice column.
        contentType = intent.getIntExtra("type", 121)
        when (contentType) {
            120 -> {
                tv_mid_name.text = "高频错题"
                // Only column 120 hides the share button. The other columns keep it.
                iv_share_right.visibility = View.GONE
            }

            121 -> tv_mid_name.text = "章节练习"
            122 -> tv_mid_name.text = "押题栏目"
        }
        // Locking the drawer closed stops it from being swiped open. It opens only through
        // btn_more_subject, and an item tap or back closes it.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        iv_top_left.setOnClickListener {
            finish()
        }
        iv_share_right.setOnClickListener {
            // Nothing to share until a subject has been loaded
            val subject = selectedSubject ?: return@setOnClickListener
            val link = "http://tiku.example/wap_share_knowledge?user_id=${App.getUid()}&subject_id=${subject.id}"
            ShareUtils.share(this, mContext, link, "这些题会考！快上车", tv_subject_name.text.toString(), "分享章节")
        }
        mAdapter = SelectScreenAdapter(this)
        lv_content.adapter = mAdapter
        // A tap on the row that is already selected returns early, so the current fragment is not
        // rebuilt for the same subject.
        lv_content.setOnItemClickListener { _, _, position, _ ->
            if (mAdapter.getSelectedPosition() == position) {
                return@setOnItemClickListener
            }
            // The cast holds because the adapter is only filled by displaySubjects with
            // SubjectBean items.
            selectedSubject = mAdapter.getDataItem(position) as SubjectBean
            mAdapter.setSelectedPosition(position)
            applySubject(selectedSubject!!)
            if (drawer_layout.isDrawerOpen(Gravity.END)) {
                drawer_layout.closeDrawer(Gravity.END)
            }
        }
        btn_more_subject.setOnClickListener {
            // After an empty or failed load the adapter has been cleared, so a toast is shown
            // instead of an empty drawer.
            if (mAdapter.getDataCount() > 0) {
                drawer_layout.openDrawer(Gravity.END)
            } else {
                ToastUtils.show("没有其他科目了")
            }
        }
    }

    // Every subject change passes through here. It sets the visible name and stores the id in the
    // shared TopicClient before the column's fragment is built.
    private fun applySubject(bean: SubjectBean) {
        tv_subject_name.text = bean.name
        TopicClient.getInstance().setSubjectId(bean.id)
        // An unknown content type still updates the name and the stored id but places no fragment.
        when (contentType) {
            120 -> showEasyWrongFragment(bean)
            121 -> showSectionFragment(bean)
            122 -> showGuessTopicFragment(bean)
        }
    }

    // Each show method builds a new fragment on every call. If a fragment with this tag is already
    // present, replace swaps out whatever fl_content holds; otherwise the first call adds it.
    private fun showGuessTopicFragment(bean: SubjectBean) {
        val fragment = GuessTopicFragment.newInstance()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val existing = supportFragmentManager.findFragmentByTag("GUESSTOPICPROGRAMTAG")
        if (null != existing) {
            fragmentTransaction.replace(R.id.fl_content, fragment, "GUESSTOPICPROGRAMTAG")
        } else {
            fragmentTransaction.add(R.id.fl_content, fragment, "GUESSTOPICPROGRAMTAG")
        }
        fragmentTransaction.show(fragment)
        fragmentTransaction.commit()
    }

    // Unlike the guess fragment, this one receives the subject bean at creation.
    private fun showEasyWrongFragment(bean: SubjectBean) {
        val fragment = EasyWrongFragment.newInstance(bean)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val existing = supportFragmentManager.findFragmentByTag("EASYWRONGFRAGMENTTAG")
        if (null != existing) {
            fragmentTransaction.replace(R.id.fl_content, fragment, "EASYWRONGFRAGMENTTAG")
        } else {
            fragmentTransaction.add(R.id.fl_content, fragment, "EASYWRONGFRAGMENTTAG")
        }
        fragmentTransaction.show(fragment)
        fragmentTransaction.commit()
    }

    private fun loadSubjects() {
        // Columns 120 and 122 share the exam subject request, and 121 uses the module list.
        when (contentType) {
            120 -> {
                requestExamSubjects()
            }

            121 -> {
                requestModuleSubjects()
            }

            122 -> {
                requestExamSubjects()
            }
        }
    }

    private fun requestExamSubjects() {
        // Tagging the request with the activity lets OkGo find and cancel it by that tag.
        OkGo.get<HttpResponse<MutableList<ExamContainSubjectBean>?>>("https://api.example/app/Assess/examSubjects")
                .params("app_random_id", App.getAppRandomId())
                .tag(this)
                .execute(object : JsonCallback<HttpResponse<MutableList<ExamContainSubjectBean>?>>(this, true) {
                    override fun onSuccess(response: Response<HttpResponse<MutableList<ExamContainSubjectBean>?>>?) {
                        val body = response?.body()
                        // Only the subjects of the app's current exam are kept. For example, if
                        // the entries have ids 3 and 5 and the exam id is 5, the second entry's
                        // subjects are returned.
                        val subjects = findSubjectsForExam(body?.data)
                        displaySubjects(subjects, null)
                    }

                    override fun onError(response: Response<HttpResponse<MutableList<ExamContainSubjectBean>?>>?) {
                        super.onError(response)
                        val error = response?.exception?.message
                        displaySubjects(null, error)
                    }
                })
    }

    // Returns the first entry whose id matches. A null list or no match gives null, which
    // displaySubjects shows as the empty state.
    private fun findSubjectsForExam(list: List<ExamContainSubjectBean>?): List<SubjectBean>? {
        if (null != list) {
            for (examContainSubjectBean in list) {
                if (App.getExamId() == examContainSubjectBean.id) {
                    return examContainSubjectBean.subjects
                }
            }
        }
        return null
    }

    private fun requestModuleSubjects() {
        // The product id read here is the one that start stored just before launching this screen.
        OkGo.get<HttpResponse<MutableList<SubjectBean>>>("https://api.example/app/ModuleExercise/subjectList")
                .params("id", TopicClient.getInstance().getProductId())
                .params("app_random_id", App.getAppRandomId())
                .tag(this)
                .execute(object : JsonCallback<HttpResponse<MutableList<SubjectBean>>>(this, true) {
                    override fun onSuccess(response: Response<HttpResponse<MutableList<SubjectBean>>>?) {
                        val body = response?.body()
                        displaySubjects(body?.data, null)
                    }

                    override fun onError(response: Response<HttpResponse<MutableList<SubjectBean>>>?) {
                        super.onError(response)
                        val exception = response?.exception
                        // A network failure, too, ends in the empty state with its message.
                        if (exception is ResponeException) {
                            // The server's own err_message is preferred over the generic exception
                            // text when the failure is a ResponeException.
                            displaySubjects(null, exception.err_message)
                        } else {
                            displaySubjects(null, exception?.message)
                        }
                    }
                })
    }

    // Both the success and the error paths land here. In the empty branch the fragment already in
    // fl_content is left as it is; only the list and the name change.
    private fun displaySubjects(list: List<SubjectBean>?, error: String?) {
        ToastUtils.show(error)
        if (StringUtils2.isEmpty(list)) {
            mAdapter.clear()
            tv_subject_name.text = "暂无数据"
        } else {
            mAdapter.setData(list)
            // Marking row 0 as selected matches selectedSubject, so a later tap on that row is
            // ignored by the item listener.
            mAdapter.setSelectedPosition(0)
            selectedSubject = list?.get(0)
            applySubject(list!![0])
        }
    }

    private fun showSectionFragment(bean: SubjectBean) {
        val fragment = SectionPracticeFragment.newInstance(bean)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val existing = supportFragmentManager.findFragmentByTag("SECTIONFRAGMENTTAG")
        if (null != existing) {
            fragmentTransaction.replace(R.id.fl_content, fragment, "SECTIONFRAGMENTTAG")
        } else {
            fragmentTransaction.add(R.id.fl_content, fragment, "SECTIONFRAGMENTTAG")
        }
        fragmentTransaction.show(fragment)
        fragmentTransaction.commit()
    }

    companion object {
        @JvmStatic
        fun start(productId: String?, context: Context, type: Int) {
            // The product id is stored and the topic cleared before the activity starts, so
            // requestModuleSubjects sees the new product.
            TopicClient.getInstance().setProductId(productId).setmTopic(null)
            val intent = Intent(context, SubjectTableActivity::class.java)
            intent.putExtra("type", type)//获取不同栏目
            context.startActivity(intent)
        }


    }

    override fun onBackPressed() {
        // Back closes an open drawer first and finishes the screen only when the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(Gravity.END)) {
            drawer_layout.closeDrawer(Gravity.END)
            return
        }
        super.onBackPressed()
    }
}
