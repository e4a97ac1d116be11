/*
 * Shows an answer sheet of numbered question cells grouped by question type and closes when a cell
 * is tapped. launch passes a page and a mode in the Intent, and initEvery reads the mode, switches
 * the legend labels to match and calls loadSheets. loadSheets asks TopicUtils for the grouped
 * topics and stacks a title adapter and a five-column grid adapter for each group in one
 * DelegateAdapter. A tapped cell posts a TopicChooseEvent with that question's index on the
 * default EventBus before finishing.
 */
package com.drarovik.burn.activity.practise

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.blankj.utilcode.util.SizeUtils
import com.drarovik.burn.R
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.base.BaseSheetAdapter
import com.drarovik.burn.topic.TopicBean
import com.drarovik.burn.topic.TopicChooseEvent
import com.drarovik.burn.topic.TopicUtils
import com.drarovik.burn.view.CircleTextImageView
import com.drarovik.burn.view.NoDoubleClickListener
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_chapter_sheet.*
import org.greenrobot.eventbus.EventBus
import java.util.LinkedList

class TopicSheetAct : BaseActivity() {

    private var page = 0
    /**
     * Mode 1 colours cells by correctness; any other value only marks answered against unanswered.
     */
    private var sortType = 1
    /**
     * Filled in initEvery before loadSheets reads it, in the same order as the rows on screen.
     */
    private lateinit var adapters: MutableList<DelegateAdapter.Adapter<*>>

    companion object {
        // Both extras are read back in initEvery under the same keys "page" and "type".
        fun launch(page: Int, type: Int, context: Context) {
            val intent = Intent(context, TopicSheetAct::class.java)
            intent.putExtra("page", page)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_chapter_sheet
    }

    override fun initEvery() {
        super.initEvery()
        page = intent.getIntExtra("page", 0)
        // A missing "type" extra yields 2, the answered-only mode, not the field's initial 1.
        sortType = intent.getIntExtra("type", 2)

        // The visible legend labels must match the colours chosen in createSheetAdapter for the
        // same mode.
        if (sortType == 1) {
            tv_correct.visibility = View.VISIBLE
            tv_error.visibility = View.VISIBLE
            tv_done.visibility = View.GONE
            tv_nodone.visibility = View.VISIBLE
        } else {
            tv_correct.visibility = View.GONE
            tv_error.visibility = View.GONE
            tv_done.visibility = View.VISIBLE
            tv_nodone.visibility = View.VISIBLE
        }

        iv_back_left.setOnClickListener { finish() }
        btn_cancel.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })
        adapters = LinkedList()
        loadSheets()
    }

    fun setupRecyclerView(recyclerView: RecyclerView): DelegateAdapter {
        val layoutManager = VirtualLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        val viewPool = RecyclerView.RecycledViewPool()
        recyclerView.setRecycledViewPool(viewPool)
        // Pool sizes are keyed by the same numbers passed as the last argument to the title
        // adapter (5) and the grid adapter (3), so many grid cells can be reused across groups.
        viewPool.setMaxRecycledViews(5, 5)
        viewPool.setMaxRecycledViews(3, 500)

        val delegateAdapter = DelegateAdapter(layoutManager, false)
        recyclerView.adapter = delegateAdapter
        return delegateAdapter
    }

    /**
     * 按题型加载答题卡
     */
    private fun loadSheets() {
        val delegateAdapter = setupRecyclerView(rv_content)
        val topics = TopicUtils.getSortedTopics()
        val size = topics.size()
        for (i in 0 until size) {
            // Keys are 1-based, so a group with key 3 takes its title from typenames[2].
            adapters.add(createTypeHeader(TopicUtils.typenames[topics.keyAt(i) - 1], false))
            // Each group adds a title and a grid, so the list holds twice as many adapters as
            // there are groups.
            adapters.add(createSheetAdapter(topics.valueAt(i), sortType == 1))
        }

        delegateAdapter.setAdapters(adapters)
        // Requests a layout pass now that the adapter list has been swapped in.
        rv_content.requestLayout()
    }

    private fun createTypeHeader(title: String, highlighted: Boolean): DelegateAdapter.Adapter<*> {
        // Always one row, laid out linearly across the full width.
        return object : BaseSheetAdapter(this, LinearLayoutHelper(), R.layout.base_view_title, 1, 5) {
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                // loadSheets always passes false, so the classify block stays hidden on every
                // title.
                holder.setVisible(R.id.ll_sheet_classify, highlighted)
                holder.setText(R.id.tv_title, title)
            }
        }
    }

    private fun createSheetAdapter(beans: List<TopicBean>, showCorrectness: Boolean): DelegateAdapter.Adapter<*> {
        val helper = GridLayoutHelper(5)
        helper.setMargin(SizeUtils.dp2px(10f), 0, SizeUtils.dp2px(10f), 0)
        helper.setPadding(0, 0, 0, 0)
        helper.setVGap(2)
        helper.setHGap(0)
        // Five equal weights give each column 20 percent of the width inside the 10dp side
        // margins.
        helper.setWeights(floatArrayOf(20f, 20f, 20f, 20f, 20f))
        helper.setBgColor(Color.WHITE)

        // One cell per bean, so position indexes straight into beans.
        return object : BaseSheetAdapter(this, helper, R.layout.layout_topic_sheet_item, beans.size, 3) {
            override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
                super.onBindViewHolder(holder, position)
                val bean = beans[position]

                val name = holder.getView<CircleTextImageView>(R.id.tv_name)

                // Cells show a 1-based number, so index 0 appears as "1".
                name.setText((bean.index + 1).toString())
                // Every branch sets both fill and text colour, so a recycled cell never keeps the
                // colours of the bean it showed before.
                if (showCorrectness) {
                    if (bean.isU_status) {
                        if (bean.isCorrect) {
                            name.setFillColorResource(R.color.colorAccent)
                            name.setTextColorResource(R.color.white)
                        } else {
                            name.setFillColorResource(R.color.red)
                            name.setTextColorResource(R.color.white)
                        }
                    } else {
                        name.setFillColorResource(R.color.white)
                        name.setTextColorResource(R.color.text)
                    }
                } else {
                    if (bean.isU_status) {
                        name.setFillColorResource(R.color.textbackground)
                        name.setTextColorResource(R.color.text)
                    } else {
                        name.setFillColorResource(R.color.white)
                        name.setTextColorResource(R.color.text)
                    }
                }
                // Set again on each bind so a reused holder posts the index of its current bean,
                // not an earlier one.
                holder.itemView.setOnClickListener {
                    EventBus.getDefault().post(TopicChooseEvent(bean.index))
                    finish()
                }
            }
        }
    }
}
