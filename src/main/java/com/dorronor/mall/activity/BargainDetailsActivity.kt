/*
 * Shows a bargain (price-cut) detail page for the log id passed in the intent, using
 * BargainDetailsViewModel to fetch and publish the data. onCreate reads the id, binds the views
 * and attaches observers, then asks the view model for the data. One observer switches the
 * multi-status view between content, empty and error. The other passes each non-null
 * BargainDetailBean to initData, which fills the goods block, the cut tip and price, the avatar
 * grid and the user list in turn.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife

import com.classic.common.MultipleStatusView
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.model.BargainDetailBean
import com.dorronor.mall.model.BargainUserInfoBean
import com.dorronor.mall.viewmodel.BargainDetailsViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_bargain_details.*

/**
 * Description:这个界面用网页
 */
@Deprecated("这个界面用网页")
class BargainDetailsActivity : AppCompatActivity() {
    val TAG = BargainDetailsActivity::class.java.simpleName

    // Assigned in onCreate before initObserver, which reads it, so it must not be touched earlier.
    lateinit var detailsViewModel: BargainDetailsViewModel
    // 多种状态的 View 的切换
    @BindView(com.yimiaoss.waimai.R.id.msvMultiple)
    lateinit var msvMultiple: MultipleStatusView
    // When the extra is missing this stays null and no request is made, so the page keeps whatever
    // state the view model already holds.
    var logId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bargain_details)
        logId = intent.getStringExtra(INTENT_PARAM_LOGID)
        Log.e(TAG,logId?:"")
        detailsViewModel = ViewModelProviders.of(this).get(BargainDetailsViewModel::class.java)
        // Binding happens after setContentView, because ButterKnife looks msvMultiple up in the
        // inflated content.
        ButterKnife.bind(this)
        initObserver()
        logId?.let { detailsViewModel.requestBargainId(it) }
    }

    private fun initObserver() {
        // Maps each ViewState to a MultipleStatusView panel; any value other than the three listed
        // also shows the error panel.
        detailsViewModel.state.observe(this, Observer {
            when (it) {
                ViewState.STATE_CONTENT -> {
                    msvMultiple.showContent()
                }
                ViewState.STATE_EMPTY -> {
                    msvMultiple.showEmpty()
                }
                ViewState.STATE_ERROR -> {
                    msvMultiple.showError()
                } else -> {
                msvMultiple.showError()
            }
            }
        })
        // Null data is ignored, leaving the previous views in place.
        detailsViewModel.bargainDetailsData.observe(this, Observer {
            if (it!=null){
                initData(it)
            }
        })
    }

    private fun initData(bargainDetailBean: BargainDetailBean) {
        val productInfo = bargainDetailBean.product_info
        setGoodsInfo(productInfo)
        setCutInfo(bargainDetailBean)
        val userInfo = bargainDetailBean.userinfo
        setUserInfo(userInfo)
    }

    // Clears llUser first so that repeated data replaces the rows instead of adding to them; each
    // user gets one inflated row holding a round avatar and the nickname.
    private fun setUserInfo(userInfo: List<BargainUserInfoBean>) {
        llUser.removeAllViews()
        val context = this
        val layoutInflater = LayoutInflater.from(context)
        userInfo.forEach {
            var headUrl = it.photo
            //砍价用户信息的详情
            val userView = layoutInflater.inflate(R.layout.mall_item_cut_info_layout,llUser,false)
            Utils.LoadCircslPicture(context,headUrl,userView.findViewById(R.id.ciHeadIcon))
            var tvName = userView.findViewById<TextView>(R.id.tv_name)
            tvName.text = it.nickname
            llUser.addView(userView)
        }

    }

    private fun setCutInfo(bargainDetailBean: BargainDetailBean) {
        // 砍价详情
        var tvBargainTip = findViewById<TextView>(R.id.tvBargainTip)
        val cutNum = bargainDetailBean.cut_number
        val cutPrice = bargainDetailBean.cut_price
        // The tip string is formatted with the cut count and cut price, and both are then searched
        // for in the result to colour them.
        val str = getString(R.string.mall_cut_tip,cutNum,cutPrice)
        val builder = SpannableStringBuilder()
        builder.append(str)
        // indexOf returns the first match only; a match at index 0, or no match (-1), leaves that
        // part uncoloured.
        val cutNumIndex = str.indexOf(cutNum)
        val cutPriceIndex = str.indexOf(cutPrice)
        val context = this
        val priceForegroundColorSpan =ForegroundColorSpan(ContextCompat.getColor(context, R.color.mall_color_F54343))
        if (cutNumIndex>0){
            builder.setSpan(priceForegroundColorSpan,cutNumIndex,cutNumIndex + cutNum.length,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (cutPriceIndex>0){
            // A new span object is needed here, because setting the same span instance again would
            // move it off the cut count instead of adding a second highlight.
            builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.mall_color_F54343)),cutPriceIndex,cutPriceIndex + cutPrice.length,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvBargainTip.text = builder
        // 砍价结果
        var tvPriceAfterBargain = findViewById<TextView>(R.id.tvPriceAfterBargain)
        var builderAfter = SpannableStringBuilder()
        builderAfter.append(getString(R.string.mall_砍成价))
        val priceForegroundColorSpan2 =ForegroundColorSpan(ContextCompat.getColor(context, R.color.mall_color_F54343))
        // The colour span covers only the appended formatted price, not the leading label.
        builderAfter.append(moneyFormat(bargainDetailBean.product_info.yu_price),priceForegroundColorSpan2,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvPriceAfterBargain.text = builderAfter
        // 数量
        val numInt = toIntValue(bargainDetailBean.number)
        var list = getImages(bargainDetailBean)
        // 先移除所有子控件
        llImages.removeAllViews()
        // Up to 10 slots go in one row. Above that the list is split after index numInt/2. For
        // example, 11 gives cutIndex 5, so row one holds slots 0 to 5 and row two holds slots 6 to
        // 10.
        if (numInt<=10){
            addImageToContainer(list, llImages)
        }else {
            var cutIndex = numInt/2
            var images1 = LinearLayout(context)
            addImageToContainer(list.subList(0, cutIndex+1),images1)
            var images2 = LinearLayout(context)
            addImageToContainer(list.subList(cutIndex+1,list.size),images2)
            llImages.addView(images1)
            llImages.addView(images2)
        }
    }
    // 添加到容器中
    private fun addImageToContainer(list: List<ImageView>,container:ViewGroup) {
        for (imageView in list){
            container.addView(imageView)
        }
    }

    // 创建控件
    private fun getImages(bargainDetailBean: BargainDetailBean): List<ImageView>{
        var list = mutableListOf<ImageView>()
        var userInfo = bargainDetailBean.userinfo
        val context = this
        val layoutInflater = LayoutInflater.from(context)
        val numInt = toIntValue(bargainDetailBean.number)
        for (index in 0 until numInt){
            val userView = layoutInflater.inflate(R.layout.mall_item_pintuan_image_layout,llImages,false)
            // The item layout's root must be an ImageView, or this cast throws.
            val imageView = (userView as ImageView)
            if (index<userInfo.size){
                val bean = userInfo[index]
                Utils.LoadCircslPicture(context,bean.photo,imageView)
            }else{
                imageView.setImageResource(R.mipmap.mall_icon_default_head)
            }
            list.add(imageView)
        }
        return list
    }

    private fun setGoodsInfo(productInfoBean: BargainDetailBean.ProductInfoBean) {
        // 商品图片
        Utils.LoadStrPicture(this,productInfoBean.photo,findViewById<ImageView>(R.id.ivGoodsPic))
        var tvGoodsName = findViewById<TextView>(R.id.tvGoodsName)
        tvGoodsName.text = productInfoBean.title
        var tvGoodsPrice = findViewById<TextView>(R.id.tvGoodsPrice)
        var sp1 = SpannableString(moneyFormat(productInfoBean.yu_price))
        // Sets the first character of the formatted current price to 14dp, since the true flag
        // means dip units.
        sp1.setSpan(AbsoluteSizeSpan(14,true), 0,1,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvGoodsPrice.text = sp1
        var tvGoodsOldPrice = findViewById<TextView>(R.id.tvGoodsOldPrice)
        var sp2 = SpannableString(moneyFormat(productInfoBean.price))
        // The strike-through spans the whole formatted original price.
        sp2.setSpan(StrikethroughSpan(),0,sp2.length,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvGoodsOldPrice.text = sp2
    }
    companion object {
        // 传入活动的id
        const val INTENT_PARAM_LOGID = "logId"
        /**
         * Builds the only intent this screen reads, carrying the log id under INTENT_PARAM_LOGID.
         */
        fun buildIntent(context: Context, logId: String): Intent {
            val intent = Intent(context, BargainDetailsActivity::class.java)
            intent.putExtra(INTENT_PARAM_LOGID, logId)
            return intent
        }
    }
}
