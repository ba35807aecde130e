/*
 * The reminder list lives in Hawk under KEY and is loaded once into tips. Every change edits that
 * list, then save writes it back whole and hands it to the adapter again. The adapter raises add,
 * delete and on/off events through one callback; add opens AddTipDialogFragment, whose result
 * comes back through addTip. The edit button flips the adapter's shared status between normal and
 * edit.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MyDiancanTipAdapter
import com.dorronor.waimai.fragment.AddTipDialogFragment
import com.dorronor.waimai.model.RemindListBean.DataBean.RemindBean
import com.dorronor.waimai.widget.AddClockView
import com.orhanobut.hawk.Hawk

/**
 * The user's meal reminders, kept on the device: add one (AddTipDialogFragment), switch one on or
 * off, and in edit mode delete them.
 */
class DiancanTipActivity : AppCompatActivity() {
    private val adapter by lazy { MyDiancanTipAdapter(this) }
    /**
     * Starts as an empty list when nothing is stored.
     */
    private val tips: ArrayList<RemindBean> by lazy { Hawk.get(KEY, ArrayList<RemindBean>()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diancan_tip)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.点餐提醒)
        val edit = findViewById<TextView>(R.id.tv_right_title)
        // status belongs to the adapter class, not one instance, so it is reset here so that an
        // edit mode left from an earlier visit does not carry over.
        MyDiancanTipAdapter.status = MyDiancanTipAdapter.normalStatus
        edit.setText(R.string.编辑)
        edit.setOnClickListener {
            // Read before the switch: true means the list is leaving normal mode, so the button
            // then shows the done label.
            val editing = MyDiancanTipAdapter.status == MyDiancanTipAdapter.normalStatus
            adapter.setStatus(if (editing) MyDiancanTipAdapter.editStatus else MyDiancanTipAdapter.normalStatus)
            edit.setText(if (editing) R.string.完成 else R.string.编辑)
        }
        adapter.onDiancanTipListener = { type, tip ->
            when (type) {
                MyDiancanTipAdapter.ADD_TIPS -> AddTipDialogFragment.newInstance().apply {
                    onAddTipListener = this@DiancanTipActivity::addTip
                }.show(supportFragmentManager, "add_tip")
                MyDiancanTipAdapter.DIANCAN_TIP_DELETE -> {
                    tips.remove(tip)
                    save()
                }
                MyDiancanTipAdapter.DIANCAN_TIP_OPEN -> tip?.let {
                    // Any value other than "1" counts as off and becomes "1".
                    it.status = if (it.status == "1") "0" else "1"
                    save()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        adapter.setData(tips)
        // A dialog restored after a re-creation has lost its listener: it gets this screen's.
        (supportFragmentManager.findFragmentByTag("add_tip") as? AddTipDialogFragment)?.onAddTipListener = ::addTip
    }

    private fun addTip(clock: AddClockView.ClockBean) {
        tips.add(RemindBean().apply {
            // Two digits each; e.g. hour 7 and minute 5 give "07:05".
            remind_time = String.format("%02d:%02d", clock.hour, clock.minute)
            // Week positions are stored as strings; e.g. [1, 3] becomes ["1", "3"].
            remind_week = clock.allSelectedWeekPosi.map { it.toString() }
            status = "1"
        })
        save()
    }

    private fun save() {
        Hawk.put(KEY, tips)
        adapter.setData(tips)
    }

    private companion object {
        const val KEY = "diancan_tips"
    }
}
