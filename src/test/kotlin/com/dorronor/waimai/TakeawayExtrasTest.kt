/*
 * Exercises several takeaway screens under Robolectric: the remark editor, the followed-shop live
 * list and a shop's replay page, pickup address picking, a shop card's member red packet, meal
 * reminders, search recommendations and the full-screen item photo. Each test starts its screen
 * through launch and reaches views by id, or by their text through the byText helper. It then
 * checks toasts, dialogs, returned result Intents, the next started Intent or rows in the server
 * state. Dialog fragments are found by their tag and read through their view.
 */
package com.dorronor.waimai

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dorronor.AppTestBase
import com.dorronor.common.model.ShopDetail
import com.dorronor.waimai.activity.AddRemarkActivity
import com.dorronor.waimai.activity.DiancanTipActivity
import com.dorronor.waimai.activity.LiveActivity
import com.dorronor.waimai.activity.LiveReplayActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.SelectZiTiAddressActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ShopActivityCardActivity
import com.dorronor.waimai.activity.ShopDetailActivity
import com.dorronor.waimai.widget.VerticalPageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class TakeawayExtrasTest : AppTestBase() {

    /**
     * The Robolectric application serves as the Context for the Intents and buildIntent calls
     * here.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A depth-first search that returns the first TextView, this view included, whose text equals
     * the argument exactly, or null if there is none.
     */
    private fun View.byText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).byText(text) }
        else -> null
    }

    /**
     * Works only for rows that are currently bound; an unbound position gives a null holder, and
     * !! then fails the test.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fails if no fragment has that tag, since null can't be cast to DialogFragment; requireView
     * also throws if the dialog has no view yet.
     */
    private fun dialogView(activity: FragmentActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    @Test
    fun j1_remarkTagsCounterAndQuickPhrase() {
        // The two phrases passed to buildIntent become the tags, and the remark starts empty, so
        // the counter shows the full 50.
        val remark = launch(AddRemarkActivity::class.java, AddRemarkActivity.buildIntent(app, arrayListOf("少放辣", "不要葱"))).get()
        assertEquals("还可输入50字", remark.text(R.id.tvLength))
        // Confirming with an empty remark must show a toast instead of returning a result.
        remark.findViewById<View>(R.id.tv_right_title).performClick()
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast())
        val tags = remark.findViewById<TagFlowLayout>(R.id.tfl_remark)
        tags.getChildAt(1).performClick()
        // A tapped tag is appended with a leading space: " 不要葱" is 4 characters, which takes the
        // counter from 50 down to 46.
        assertEquals(" 不要葱", remark.text(R.id.etRemark))
        assertEquals("还可输入46字", remark.text(R.id.tvLength))
        remark.findViewById<View>(R.id.tv_add_quick).performClick()
        waitFor(200)
        val quick = dialogView(remark, "quick_text")
        // The surrounding spaces are typed on purpose. The final remark holds " 多放醋", so the
        // phrase is stored trimmed and then appended with the usual leading space.
        quick.findViewById<EditText>(R.id.et_content).setText(" 多放醋 ")
        quick.findViewById<View>(R.id.tv_add).performClick()
        // The new phrase is added as a third tag at the end of the flow layout.
        assertEquals(3, tags.childCount)
        tags.getChildAt(2).performClick()
        remark.findViewById<View>(R.id.tv_right_title).performClick()
        // The confirmed remark comes back as the "remark" extra together with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(remark).resultCode)
        assertEquals(" 不要葱 多放醋", shadowOf(remark).resultIntent.getStringExtra("remark"))
    }

    @Test
    fun j3_followedShopsStreamsReplaysAndFollow() {
        login()
        val live = launch(LiveActivity::class.java, Intent(app, LiveActivity::class.java)).get()
        val list = live.findViewById<RecyclerView>(R.id.mRvList)
        // For this login the server lists two followed shops.
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("老王快餐后厨直播", list.row(0).findViewById<TextView>(R.id.tv_liveTitle).text.toString())
        assertEquals("已关注", list.row(0).findViewById<TextView>(R.id.mTvAttention).text.toString())
        // The logo tap starts the replay page; its Intent is launched, and both screens then stay
        // open side by side.
        list.row(0).findViewById<View>(R.id.mIvShoplogo).performClick()

        val replay = launch(LiveReplayActivity::class.java, nextStarted(live)).get()
        val rows = replay.findViewById<RecyclerView>(R.id.mRvReplayList)
        waitFor { rows.adapter!!.itemCount == 3 }
        assertEquals("2人已关注", replay.text(R.id.mShopSubDesc))
        // Loading more must add nothing, because the three replays are the whole list.
        replay.findViewById<SmartRefreshLayout>(R.id.srlMain).autoLoadMore()
        waitFor(300)
        assertEquals(3, rows.adapter!!.itemCount)
        // The button text changes to "关注", and live_subs is left with one row.
        replay.findViewById<View>(R.id.mShopSubBtn).performClick()
        waitFor { replay.text(R.id.mShopSubBtn) == "关注" }
        assertEquals(1, server.state().rows("live_subs").size)

        // The live list hasn't reloaded since the replay page's change, so this tap works from row
        // 0's stale state and must end in a toast.
        list.row(0).findViewById<View>(R.id.mTvAttention).performClick()
        waitFor(300)
        assertEquals("未关注该店铺", ShadowToast.getTextOfLatestToast())
        replay.findViewById<View>(R.id.mShopSubBtn).performClick()
        waitFor { replay.text(R.id.mShopSubBtn) == "已关注" }
        // The tap on row 1 must leave one list item without a tv_liveTitle, while live_subs keeps
        // its single row.
        list.row(1).findViewById<View>(R.id.mTvAttention).performClick()
        waitFor { list.adapter!!.itemCount == 1 && list.row(0).findViewById<View>(R.id.tv_liveTitle) == null }
        assertEquals(1, server.state().rows("live_subs").size)
    }

    @Test
    fun j3_followTappedAgainBeforeTheListReloadsFollowsAgain() {
        login()
        val live = launch(LiveActivity::class.java, Intent(app, LiveActivity::class.java)).get()
        val list = live.findViewById<RecyclerView>(R.id.mRvList)
        waitFor { list.adapter!!.itemCount == 2 }
        val follow = list.row(0).findViewById<TextView>(R.id.mTvAttention)
        follow.performClick()
        // Waits only for the button text to change, not for the list to reload, so the second tap
        // hits the same row view.
        waitFor { follow.text.toString() == "关注" }
        follow.performClick()
        // The second tap must add a subscription again, which brings live_subs to two rows.
        waitFor { server.state().rows("live_subs").size == 2 }
        assertEquals(2, server.state().rows("live_subs").size)
    }

    @Test
    fun j4_pickupAddressComesBackAsTheResult() {
        // With "12" passed as the current choice, row 1 must show its select mark once loaded.
        val pick = launch(SelectZiTiAddressActivity::class.java, SelectZiTiAddressActivity.buildIntent(app, "1", "12")).get()
        val list = pick.findViewById<RecyclerView>(R.id.rvList)
        waitFor { list.adapter!!.itemCount == 2 }
        // The extra pause lets the rows bind after the count arrives, before their marks are read.
        waitFor(100)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.iv_select).visibility)
        // Picking row 0 and confirming returns "11", read back from the result Intent through
        // getResult.
        list.row(0).performClick()
        pick.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("11", SelectZiTiAddressActivity.getResult(shadowOf(pick).resultIntent))

        // With "3" and no current choice, the confirm button must end up hidden. A fixed wait is
        // used because there is no count to wait for.
        val none = launch(SelectZiTiAddressActivity::class.java, SelectZiTiAddressActivity.buildIntent(app, "3", null)).get()
        waitFor(300)
        assertEquals(View.GONE, none.findViewById<View>(R.id.btnConfirm).visibility)
    }

    @Test
    fun j5_shopCardUpgradesAVipRedPacketOnce() {
        login()
        val shop = launch(ShopActivity::class.java, Intent(app, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, "1")).get()
        // A fixed wait lets the shop page load its detail before the card header is tapped.
        waitFor(500)
        shop.findViewById<View>(R.id.card_headview).performClick()
        // The card page is launched from the Intent the shop page started, so it gets exactly the
        // extras the shop page put in.
        val card = launch(ShopActivityCardActivity::class.java, nextStarted(shop)).get()
        assertEquals("老王快餐", card.text(R.id.mTvshopName))
        assertEquals("会员专享红包", card.text(R.id.mTvRedPackTitle))
        card.findViewById<View>(R.id.mTvRedPackGet).performClick()
        // Waits for any dialog to show; its rvList holds the shop's red packets.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val packets = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvList)
        waitFor(100)
        // Row 1 already reads "已领", while row 0 can still be taken.
        assertEquals("已领", packets.row(1).findViewById<TextView>(R.id.tv_get).text.toString())
        packets.row(0).findViewById<View>(R.id.tv_get).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "领取成功" }
        // The taken packet is checked in the server state: hongbao 1 must now carry shop_id "1".
        assertEquals("1", server.state().find("hongbao", "hongbao_id", "1")["shop_id"].asString)

        // A fresh shop page and card must show "已领" on the button, so the taken state comes from
        // the server and not from the first card's views.
        val again = launch(ShopActivity::class.java, Intent(app, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, "1")).get()
        waitFor(500)
        again.findViewById<View>(R.id.card_headview).performClick()
        assertEquals("已领", launch(ShopActivityCardActivity::class.java, nextStarted(again)).get().text(R.id.mTvRedPackGet))

        // After logging in as the second user, the same card button opens a tip dialog with tvOpen
        // instead of the packet list.
        login("13800000002", "654321")
        card.findViewById<View>(R.id.mTvRedPackGet).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvOpen) != null }
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("开通会员，得20元红包", tip.findViewById<TextView>(R.id.tvHbTitle).text.toString())
        tip.findViewById<View>(R.id.tvOpen).performClick()
        // tvOpen starts a page whose url extra must end with the package path.
        assertTrue(nextStarted(card)!!.getStringExtra("url")!!.endsWith("waimai/hongbaopackage/index.html"))
    }

    @Test
    fun j5_shopCardOfAShopWithoutMemberRedPacketOpens() {
        val shop = launch(ShopActivity::class.java, Intent(app, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, "1")).get()
        waitFor(500)
        shop.findViewById<View>(R.id.card_headview).performClick()
        // member_hongbao is set to null on the ShopDetail read from the Intent, and the card
        // launched from that Intent must then hide mllRedpackage.
        val intent = nextStarted(shop)!!.apply { (getSerializableExtra("shop_detail") as ShopDetail).member_hongbao = null }
        val card = launch(ShopActivityCardActivity::class.java, intent).get()
        assertEquals("老王快餐", card.text(R.id.mTvshopName))
        assertEquals(View.GONE, card.findViewById<View>(R.id.mllRedpackage).visibility)
    }

    @Test
    fun j7_mealRemindersAddToggleAndAtMostFive() {
        val tips = launch(DiancanTipActivity::class.java, Intent(app, DiancanTipActivity::class.java)).get()
        val list = tips.findViewById<RecyclerView>(R.id.rv_list)
        // The last row is the add entry. Each add taps it, which opens the add_tip dialog, then
        // sets the time, taps the named days and finally taps "完成".
        fun add(hour: Int, vararg days: String) {
            list.row(list.adapter!!.itemCount - 1).performClick()
            waitFor(200)
            val clock = dialogView(tips, "add_tip")
            // The TimePicker is mAddClockView's second child; minute is fixed at 30, so every
            // added row reads hour:30.
            clock.findViewById<View>(R.id.mAddClockView).let { v ->
                ((v as ViewGroup).getChildAt(1) as TimePicker).apply { this.hour = hour; minute = 30 }
                days.forEach { v.byText(it)!!.performClick() }
                v.byText("完成")!!.performClick()
            }
            waitFor(200)
        }
        add(12, "周一", "周三")
        // One reminder plus the trailing add row.
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(list.row(0).byText("12:30") != null && list.row(0).byText("周一 , 周三") != null)
        list.row(0).byText("已开启")!!.performClick()
        waitFor(100)
        assertTrue(list.row(0).byText("已关闭") != null)
        // Selecting all seven days is shown as "每天" rather than as a joined list of day names.
        add(7, "周日", "周一", "周二", "周三", "周四", "周五", "周六")
        assertTrue(list.row(1).byText("每天") != null)
        // Three more adds make five reminders. The count stays at 5 because the add row is no
        // longer shown once five exist, which puts the fifth reminder at position 4.
        add(8); add(9); add(10)
        assertEquals(5, list.adapter!!.itemCount)
        assertTrue(list.row(4).byText("10:30") != null)
        // tv_right_title switches the rows to offer "删除", and deleting one drops the count to 4.
        tips.findViewById<View>(R.id.tv_right_title).performClick()
        waitFor(100)
        list.row(0).byText("删除")!!.performClick()
        waitFor(100)
        assertEquals(4, list.adapter!!.itemCount)
        // Tapping the title again brings the add row back, so the count is 5.
        tips.findViewById<View>(R.id.tv_right_title).performClick()
        waitFor(100)
        assertEquals(5, list.adapter!!.itemCount)
    }

    @Test
    fun j7_reminderDialogRestoredAfterRecreationStillAdds() {
        val controller = launch(DiancanTipActivity::class.java, Intent(app, DiancanTipActivity::class.java))
        // On the empty list row 0 is the add row, so this tap opens the add_tip dialog.
        controller.get().findViewById<RecyclerView>(R.id.rv_list).row(0).performClick()
        waitFor(200)
        // recreate destroys and rebuilds the activity. The fragment manager restores the dialog,
        // and its done button must still add to the new activity's list.
        controller.recreate()
        waitFor(200)
        val tips = controller.get()
        dialogView(tips, "add_tip").findViewById<View>(R.id.mAddClockView).byText("完成")!!.performClick()
        waitFor(200)
        // One new reminder plus the add row.
        assertEquals(2, tips.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)
    }

    @Test
    fun j9_searchPageRecommendsShopsThatOpen() {
        val search = launch(NewSearchActivity::class.java, Intent(app, NewSearchActivity::class.java)).get()
        val shops = search.findViewById<RecyclerView>(R.id.rv_recommend_shop)
        // Waits for three recommended shops, then pauses briefly so the rows bind before row 0 is
        // read.
        waitFor { shops.adapter!!.itemCount == 3 }
        waitFor(100)
        assertEquals("便利蜂超市", shops.row(0).findViewById<TextView>(R.id.tv_title).text.toString())
        // Tapping tv_next_shops must keep three shops in the list.
        search.findViewById<View>(R.id.tv_next_shops).performClick()
        assertEquals(3, shops.adapter!!.itemCount)
        // A shop row starts a page with that row's SHOP_ID, and row 1 holds shop "1".
        shops.row(1).performClick()
        assertEquals("1", nextStarted(search)!!.getStringExtra(ShopActivity.SHOP_ID))
    }

    @Test
    fun j11_itemPhotoOpensFullScreenAndCloses() {
        val shop = launch(ShopActivity::class.java, Intent(app, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, "2")).get()
        // A longer fixed wait, because the shop page must fill VerticalPageView's current list
        // before row 1 can be tapped.
        waitFor(800)
        (shop.findViewById<VerticalPageView>(R.id.vpvList).getCurrentContentView() as RecyclerView).row(1).performClick()
        val item = launch(ShopDetailActivity::class.java, nextStarted(shop)).get()
        // Tapping the goods picture shows the dialog fragment tagged "photo".
        item.findViewById<View>(R.id.iv_goods).performClick()
        waitFor(200)
        val photo = dialogView(item, "photo")
        assertTrue((item.supportFragmentManager.findFragmentByTag("photo") as DialogFragment).dialog!!.isShowing)
        // Tapping the photo dismisses the dialog and removes the fragment, so the tag lookup
        // returns null.
        photo.findViewById<View>(R.id.iv_photo).performClick()
        waitFor(200)
        assertEquals(null, item.supportFragmentManager.findFragmentByTag("photo"))
    }
}
