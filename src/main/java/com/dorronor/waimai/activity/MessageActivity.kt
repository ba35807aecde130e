/*
 * Shows two paged lists in one screen, notifications and chat messages, and a pair of titles picks
 * which list is visible and which endpoint is queried. Refresh resets currentPage to 1 and
 * load-more advances it. requestData posts the page number to the endpoint chosen by
 * mIsWechatShow, then replaces the visible adapter's items on page 1 or appends to them on later
 * pages. Tapping a notification opens MessageDetailActivity for a result, and coming back from it
 * refreshes the list. Marking all messages read from the right title also refreshes the list.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MessageAdapter
import com.dorronor.waimai.adapter.WechatMsgAdapter
import com.dorronor.waimai.model.MessageBean
import com.dorronor.waimai.model.MessageListBean

import java.util.Objects

import kotlinx.android.synthetic.main.activity_message.*

import org.json.JSONObject

class MessageActivity : SwipeBaseActivity() {
    /**
     * Page number sent with each request. The value 1 also makes onSuccess clear the adapter
     * before adding items.
     */
    private var currentPage = 1
    /**
     * Request code for the detail screen. onActivityResult does not compare against it, so any
     * returning activity triggers a refresh.
     */
    private val REQUEST_CODE_MESSAGE_DETAIL = 0x0012
    private lateinit var adapter: MessageAdapter
    private lateinit var chatAdapter: WechatMsgAdapter

    /**
     * True selects the chat list and its endpoint, false the message list. Only changeTitleStatus
     * sets it, and requestData reads it both when it builds the request and when the response
     * arrives.
     */
    private var mIsWechatShow: Boolean = false

    override fun initView() {
        setContentView(R.layout.activity_message)
        title_tv.setText(R.string.str_我的消息)
        title_tv.setOnClickListener { changeTitleStatus(1) }
        tv_chat_title.setOnClickListener { changeTitleStatus(2) }
        tv_right_title.setOnClickListener { readMessage() }

        rvMessage.layoutManager = LinearLayoutManager(this)
        rvChatMessage.layoutManager = LinearLayoutManager(this)

        adapter = MessageAdapter(this)
        chatAdapter = WechatMsgAdapter(this)

        rvMessage.adapter = adapter
        rvChatMessage.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL))
        rvChatMessage.adapter = chatAdapter

        // Pull-to-refresh restarts paging, so the next response replaces the list instead of
        // extending it.
        srlRefresh.setOnRefreshListener {
            currentPage = 1
            requestData()
        }
        srlRefresh.setOnLoadMoreListener {
            // Incremented before the request; a failed load-more steps it back (see onFailure).
            currentPage++
            requestData()
        }

        adapter.setOnItemClickListener(object : BaseListener<MessageBean> {
            override fun onItemClick(position: Int, bean: MessageBean) {
                startActivityForResult(MessageDetailActivity.buildIntent(this@MessageActivity, bean), REQUEST_CODE_MESSAGE_DETAIL)
            }

        })
        chatAdapter.setOnItemClickListener(object : BaseListener<MessageBean> {
            override fun onItemClick(position: Int, bean: MessageBean) {
                Log.d("MessageActivity", "点击了某一项...")
                Utils.goChatPage(this@MessageActivity, bean.order_id)
            }

        })

        back_iv.setOnClickListener { onBackPressed() }
    }

    /**
     * Status 1 highlights the message title, and any other value highlights the chat title. The
     * chosen title gets the underline drawable, 17sp text and the accent colour, and its list is
     * shown while the other is hidden. Paging then restarts at 1, and autoRefresh fires the
     * refresh listener, so requestData runs with the new endpoint.
     */
    private fun changeTitleStatus(status: Int) {
        //1表示点击的消息标题，2表示点击的聊天的标题
        val drawableBottom: Drawable = getDrawable(R.drawable.msgtitle_bottom_line) ?: return

        // setCompoundDrawables draws a drawable only with bounds already set, so its minimum size
        // is applied here first.
        drawableBottom.setBounds(0, 0, drawableBottom.minimumWidth, drawableBottom.minimumHeight)

        if (status == 1) {
            title_tv.setCompoundDrawables(null, null, null, drawableBottom)
            tv_chat_title.setCompoundDrawables(null, null, null, null)

            title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            tv_chat_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

            title_tv.setTextColor(ContextCompat.getColor(this, R.color.color_msg_title))
            tv_chat_title.setTextColor(ContextCompat.getColor(this, R.color.color_666666))

            rvMessage.visibility = View.VISIBLE
            rvChatMessage.visibility = View.GONE

            mIsWechatShow = false
        } else {
            title_tv.setCompoundDrawables(null, null, null, null)
            tv_chat_title.setCompoundDrawables(null, null, null, drawableBottom)

            title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tv_chat_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)

            title_tv.setTextColor(ContextCompat.getColor(this, R.color.color_666666))
            tv_chat_title.setTextColor(ContextCompat.getColor(this, R.color.color_msg_title))

            rvMessage.visibility = View.GONE
            rvChatMessage.visibility = View.VISIBLE

            mIsWechatShow = true
        }

        currentPage = 1
        srlRefresh.autoRefresh()
    }

    /**
     * Reloads the visible list from page 1 after any returning activity, so read state changed on
     * the detail screen shows up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        srlRefresh.autoRefresh()
    }

    /**
     * Reports RESULT_OK to the caller on every back navigation, including the back icon, which
     * routes here.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    /**
     * The first load asks for page 1 of the message endpoint, because mIsWechatShow starts false.
     */
    override fun initData() {
        requestData()
    }

    private fun requestData() {

        val param = JSONObject()
        param.put("page", currentPage)

        val url = if (mIsWechatShow) "client/waimai/msg/getmsgstatic" else "client/member/msg/msg"

        HttpUtils.postUrlWithBaseResponse(this, url, param.toString(), true, object : OnRequestSuccess<BaseResponse<MessageListBean>>() {
            override fun onSuccess(url: String?, data: BaseResponse<MessageListBean>?) {
                super.onSuccess(url, data)

                if (mIsWechatShow) {
                    //微信
                    msvMultiple.showContent()
                    // Page 1 replaces the list and later pages append. For example, a refresh
                    // clears the list and adds the page 1 items, then a load-more with currentPage
                    // 2 adds its items behind them.
                    if (currentPage == 1) {
                        chatAdapter.clearData()
                    }

                    val list = data?.data?.items
                    // An empty or missing first page shows the empty state. An empty later page
                    // leaves the items already loaded on screen.
                    if (list.isNullOrEmpty()) {
                        if (currentPage == 1)
                            msvMultiple.showEmpty()
                    } else {
                        chatAdapter.addData(list)
                    }
                    chatAdapter.notifyDataSetChanged()

                } else {
                    msvMultiple.showContent()
                    if (currentPage == 1) {
                        adapter.clearData()
                    }

                    val list = data?.data?.items
                    if (list.isNullOrEmpty()) {
                        if (currentPage == 1)
                            msvMultiple.showEmpty()
                    } else {
                        adapter.addData(list)
                    }
                    adapter.notifyDataSetChanged()
                }

            }

            // For example, a failed request for page 3 sets currentPage back to 2, so the next
            // load-more asks for page 3 again. Page 1 is never lowered.
            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                if (currentPage > 1) currentPage--
            }

            // Runs after success or failure alike and stops whichever of the refresh or load-more
            // indicators is active.
            override fun onAfter() {
                super.onAfter()
                srlRefresh.finishLoadMore()
                srlRefresh.finishRefresh()
            }
        }

        )
    }

    /**
     * With no message, sends is_all 1 and no message_id, which marks everything read. With a
     * message, sends its message_id and is_all 0. On success the list reloads from page 1.
     */
    private fun readMessage(message: MessageBean? = null) {
        val param = JSONObject()
        if (message != null) param.put("message_id", message.message_id)
        param.put("is_all", if (message == null) 1 else 0)

        HttpUtils.postUrlWithBaseResponse(this, "client/member/msg/readmsg", param.toString(), true, object : OnRequestSuccess<BaseResponse<Objects>>() {
            override fun onSuccess(url: String?, data: BaseResponse<Objects>?) {
                super.onSuccess(url, data)
                srlRefresh.autoRefresh()
            }

            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                e?.printStackTrace()
            }
        })
    }

}
