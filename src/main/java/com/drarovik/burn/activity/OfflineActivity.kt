/*
 * Shows the papers returned by UserManager in a list and lets the user switch into a selection
 * mode to select or delete them. The list uses an AdapterWrapper around an OfflineAdapter, and
 * each selection action goes to that inner adapter before the wrapper is told to redraw. The
 * header button flips editMode, shows or hides the select-all row and the delete button, and
 * clears any selection. The select-all icon is reset by hand after each action that can change the
 * selection.
 */
package com.drarovik.burn.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.drarovik.burn.R
import com.drarovik.burn.adapter.OfflineAdapter
import com.drarovik.burn.base.AdapterWrapper
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.PaperBean
import com.drarovik.burn.utils.UserManager
import kotlinx.android.synthetic.main.activity_offline.*

class OfflineActivity : BaseActivity() {

    // true while papers can be selected for deletion
    private var editMode = false

    // Wraps an OfflineAdapter, which the handlers reach through getInnerAdapter and a cast.
    private lateinit var offlineAdapter: AdapterWrapper<PaperBean>

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, OfflineActivity::class.java))
        }
    }

    override fun initEvery() {
        // initViews must run first because loadData uses the lateinit offlineAdapter, which would
        // throw if it were read before assignment.
        initViews()
        loadData()
    }

    private fun loadData() {
        offlineAdapter.addData(UserManager.getInstance().getPaperList())
    }

    private fun initViews() {
        offlineAdapter = AdapterWrapper<PaperBean>(OfflineAdapter(this))
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = offlineAdapter

        iv_back_left.setOnClickListener { finish() }
        tv_back_right.setOnClickListener {
            editMode = !editMode
            tv_back_right.text = if (editMode) "取消" else "删除"
            ll_choose_all.visibility = if (editMode) View.VISIBLE else View.GONE
            btn_delete.visibility = if (editMode) View.VISIBLE else View.GONE
            (offlineAdapter.getInnerAdapter() as OfflineAdapter).selectAll(false)
            (offlineAdapter.getInnerAdapter() as OfflineAdapter).setEditMode(editMode)
            // The selection was just cleared, so the select-all icon goes back to its unchecked
            // image to match.
            iv_all.setImageResource(R.mipmap.mr_wgx)
            // Notifying the wrapper redraws every row, so items pick up the new edit mode and
            // cleared checks.
            offlineAdapter.notifyDataSetChanged()
        }

        ll_choose_all.setOnClickListener {
            val paperAdapter = offlineAdapter.getInnerAdapter() as OfflineAdapter
            // Passing the negated allSelected toggles the selection: if all rows are already
            // selected they are all cleared, otherwise they are all selected.
            paperAdapter.selectAll(!paperAdapter.allSelected)
            offlineAdapter.notifyDataSetChanged()
            // allSelected is read after selectAll, so the icon shows the new state.
            iv_all.setImageResource(if (paperAdapter.allSelected) R.mipmap.hover_gx else R.mipmap.mr_wgx)
        }

        btn_delete.setOnClickListener {
            (offlineAdapter.getInnerAdapter() as OfflineAdapter).deleteSelected()
            // After deletion the select-all icon is reset to unchecked.
            iv_all.setImageResource(R.mipmap.mr_wgx)
            offlineAdapter.notifyDataSetChanged()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_offline
    }
}
