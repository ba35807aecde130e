/*
 * Lists meal reminders in a RecyclerView with two modes, switched by the status string kept in the
 * companion object. Because that status sits in the companion object, every instance of the
 * adapter shares it. In normal mode each reminder is a clock row, and an add button is appended
 * while there are fewer than 5 reminders. In edit mode every row is an edit row and no button is
 * shown. Taps on rows are passed to onDiancanTipListener as an action string plus the reminder, or
 * plus null for the add button.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.waimai.R
import com.dorronor.waimai.model.RemindListBean
import com.dorronor.waimai.widget.DiancanTipItemView

class MyDiancanTipAdapter(context: Context) : BaseRvAdapter<RemindListBean.DataBean.RemindBean>(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            // The add button has no reminder, so the listener receives null with ADD_TIPS.
            TYPE_BTN -> {
                holder.itemView.setOnClickListener {
                    onDiancanTipListener?.invoke(ADD_TIPS, null)
                }
            }
            TYPE_CLOCK -> {
                val data = data[position]
                val itemView = holder.itemView.findViewById<DiancanTipItemView>(R.id.mDiancanTipItemView)
                itemView.setOnDiancanTipActionListener(object : DiancanTipItemView.OnDiancanTipActionListener {
                    override fun onBtnDelClicked() {
                        onDiancanTipListener?.invoke(DIANCAN_TIP_DELETE, data)
                    }

                    override fun onOpenBtnClicked() {
                        onDiancanTipListener?.invoke(DIANCAN_TIP_OPEN, data)
                    }
                })
                // A status of "1" turns the clock row's switch on; any other value turns it off.
                data?.let {
                    itemView.setClockTime(it.remind_time)
                    val remindWeekStr = getRemindWeekStr(it.remind_week)
                    itemView.setClockWeek(remindWeekStr)
                    if (it.status == "1") {
                        itemView.open()
                    } else
                        itemView.close()
                }
            }
            TYPE_EDIT -> {
                val data = data[position]
                val itemView = holder.itemView.findViewById<DiancanTipItemView>(R.id.mDiancanTipItemView)
                itemView.setOnDiancanTipActionListener(object : DiancanTipItemView.OnDiancanTipActionListener {
                    override fun onBtnDelClicked() {
                        onDiancanTipListener?.invoke(DIANCAN_TIP_DELETE, data)
                    }

                    override fun onOpenBtnClicked() {
                        onDiancanTipListener?.invoke(DIANCAN_TIP_OPEN, data)
                    }
                })
                // Edit rows show only time and days; their switch state is not set here.
                data?.let {
                    itemView.setClockTime(it.remind_time)
                    val remindWeekStr = getRemindWeekStr(it.remind_week)
                    itemView.setClockWeek(remindWeekStr)
                }

            }
        }
    }

    /**
     * Seven entries give the every-day label. Otherwise each entry is parsed as an index into
     * weeks, where 0 is Sunday, and the labels are joined with " , ". For example, ["1","3"]
     * becomes "周一 , 周三". Entries must be digit strings from 0 to 6, or parsing or indexing throws.
     */
    private fun getRemindWeekStr(remindWeek: List<String>): String {
        if (remindWeek.size == 7)
            return "每天"
        if (remindWeek.isNotEmpty()) {
            val weekStr = StringBuilder()
            // Despite its name, this flag turns true after the first day is written, so only later
            // days get the separator.
            var isFirst = false
            for (week in remindWeek) {
                val weekIndex = week.toInt()
                if (!isFirst) {
                    weekStr.append(weeks[weekIndex])
                } else
                    weekStr.append(" , " + weeks[weekIndex])
                isFirst = true
            }
            return weekStr.toString()
        }
        return ""
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return if (viewType == TYPE_CLOCK) {
            R.layout.diancantip_clock_item
        } else if (viewType == TYPE_EDIT) {
            R.layout.diancantip_clockedit_item
        } else
            R.layout.diancantip_btn_item
    }

    /**
     * In normal mode with fewer than 5 reminders, the row just past the last reminder is the add
     * button. For example, with 3 reminders, position 3 is the button and positions 0 to 2 are
     * clocks.
     */
    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        if (status == normalStatus) {
            if (data != null && data.size < 5) {
                return if (position == data.size) {
                    TYPE_BTN
                } else {
                    TYPE_CLOCK
                }
            } else
                return if (data != null) {
                    TYPE_CLOCK
                } else {
                    TYPE_BTN
                }
        } else {
            return TYPE_EDIT
        }
    }

    var onDiancanTipListener: ((type: String, data: RemindListBean.DataBean.RemindBean?) -> Unit)? = null

    /**
     * In normal mode this counts the reminders plus the button when there are fewer than 5, is
     * capped at 5 otherwise, and is 1 (the button only) when data is null. In edit mode it counts
     * the reminders, but shows nothing when there are more than 5.
     */
    override fun getItemCount(): Int {
        return if (status == normalStatus) {
            if (data != null && data.size < 5) {
                data.size.plus(1)
            } else
                if (data == null) {
                    1
                } else
                    5
        } else {
            if (data != null && data.size <= 5) {
                data.size
            } else
                0
        }
    }

    companion object {
        val TYPE_CLOCK = 0x00000010
        val TYPE_BTN = 0x00000011
        val TYPE_EDIT = 0x00000012
        val ADD_TIPS: String = "add_tips"
        val DIANCAN_TIP_DELETE: String = "diancan_tip_delete"
        val DIANCAN_TIP_OPEN: String = "diancan_tip_open"
        val weeks = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        val editStatus: String = "editstatus"
        val normalStatus: String = "normalstatus"
        /**
         * Held in the companion object, so it is shared by every adapter instance and kept across
         * them.
         */
        var status: String = "normalstatus"
    }


    fun setData(allTips: List<RemindListBean.DataBean.RemindBean>) {
        this.data.clear()
        addData(allTips)
        notifyDataSetChanged()
    }

    /**
     * Changes the shared mode, then redraws so that getItemCount and getItemViewType are read
     * again.
     */
    fun setStatus(editStatus: String) {
        status = editStatus
        notifyDataSetChanged()
    }
}
