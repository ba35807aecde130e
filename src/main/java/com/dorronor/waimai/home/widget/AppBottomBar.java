/*
 * Builds a row of equally wide bottom-bar tabs from an AppFooterBean.ConfigBean and, alongside the
 * tabs, builds the list of fragments the host pages through. setItemList takes the colours, then
 * recursionCreateBySize fills mFragments (resolving tabs 1 and 2 from their links via
 * getFragmentForLink), inflates one view per content item and wires its click handler.
 * mCurrentView and mCurrentState always name the highlighted tab; each click, reset and
 * restoreStated repaints through dark and bright, which read darkColor and brightColor. The
 * listener decides whether a click really switches tabs.
 */
package com.dorronor.waimai.home.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dorronor.common.fragment.AggregationMineFragment;
import com.dorronor.mall.fragment.MallFragment;
import com.dorronor.waimai.R;
import com.dorronor.waimai.fragment.AllCateIndexFragment;
import com.dorronor.waimai.fragment.LivePageFragment;
import com.dorronor.waimai.fragment.NewWebFragment;
import com.dorronor.waimai.fragment.WaiMai_ShopCarFragment;
import com.dorronor.waimai.fragment.WaimaiOrderWithTitleFragment;
import com.dorronor.common.fragment.AllOrderTypeFragment;
import com.dorronor.waimai.home.fragment.NewHomeFragment;
import com.dorronor.waimai.model.AppFooterBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppBottomBar extends LinearLayout {


    /**
     * Tab views keyed 0..size-1 in insertion order, so keyAt(index) equals index and lines up with
     * the content list.
     */
    private SparseArrayCompat<View> mItemViews;
    private OnItemClickListener mListener;
    private View mCurrentView;
    private Context mContext;
    private String brightColor;
    private String darkColor;
    /**
     * Content item of the highlighted tab, kept with mCurrentView so the pair can be repainted by
     * bright at any time.
     */
    private AppFooterBean.ConfigBean.ContentBean mCurrentState;
    /**
     * Content list from the last setItemList call, kept so reset can repaint without the caller
     * passing it again.
     */
    private List<AppFooterBean.ConfigBean.ContentBean> mResetState;

    private NewHomeFragment mNewHomeFragment = new NewHomeFragment();
    private List<Fragment> mFragments;
    private WaiMai_ShopCarFragment mMaiShopCarFragment = new WaiMai_ShopCarFragment();
    private WaimaiOrderWithTitleFragment mWaimaiOrderF = WaimaiOrderWithTitleFragment.newInstance(true);
    private Fragment mNewMineFragment = new AggregationMineFragment();

    /**
     * Holds the most recent web fragment made by getFragmentForLink; each new one replaces it.
     */
    private Fragment mWebFragment;

    public AppBottomBar(Context context) {
        this(context, null);
    }

    public AppBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mFragments = new ArrayList<>();
        mItemViews = new SparseArrayCompat<>();

        setBackgroundColor(Color.WHITE);


    }

    /**
     * Must be called before any click, reset or restoreStated, because it sets the colours and the
     * tab state they read. Calling it twice appends more views and fragments to those already
     * present.
     */
    public void setItemList(AppFooterBean.ConfigBean data) {
        darkColor = data.getColor_nochecked();
        brightColor = data.getColor_checked();
        List<AppFooterBean.ConfigBean.ContentBean> content = data.getContent();

        recursionCreateBySize(content);
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }


    /**
     * @hide 规定底部只能显示三个和四个
     */
    private void recursionCreateBySize(List<AppFooterBean.ConfigBean.ContentBean> content) {
        // A list of exactly 3 gives home, order and mine fragments. For 4 or more, items 1 and 2
        // are resolved from their links and four fragments are added no matter how many items
        // there are. A list of 0 to 2 adds no fragments, but a view is still made for each item.
        int size = content.size();
        mResetState = content;
        if (size == 3) {
            mFragments.add(mNewHomeFragment);
            mFragments.add(mWaimaiOrderF);
            mFragments.add(mNewMineFragment);
        } else if (size >= 4) {

            mFragments.add(mNewHomeFragment);
            // A null result means the item is a cart item or has no link. Slot 1 then falls back
            // to the shopping-car fragment and slot 2 to the order fragment.
            Fragment fragmentForLink = getFragmentForLink(content.get(1).getLink(), content.get(1).getDefaultX());
            mFragments.add(fragmentForLink == null ? mMaiShopCarFragment : fragmentForLink);
            fragmentForLink = getFragmentForLink(content.get(2).getLink(), content.get(2).getDefaultX());
            mFragments.add(fragmentForLink == null ? mWaimaiOrderF : fragmentForLink);

            mFragments.add(mNewMineFragment);
        }


        for (int i = 0; i < size; i++) {

            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_bar, this, false);
            AppFooterBean.ConfigBean.ContentBean cbb = content.get(i);

            // A tap on the already highlighted tab, or with no listener set, skips the loop and
            // only repaints the current tab.
            inflate.setOnClickListener(v -> {
                if (mListener != null && v != mCurrentView) {
                    int childCount = mItemViews.size();
                    for (int index = 0; index < childCount; index++) {
                        int ll_id = mItemViews.keyAt(index);
                        View view = mItemViews.get(ll_id);
                        AppFooterBean.ConfigBean.ContentBean cis = content.get(index);

                        // Only the tapped tab is passed to the listener. Every other tab is
                        // darkened, including the one highlighted before.
                        if (v == view) {
                            boolean click = mListener.onClick(view, index, cis);
                            // A false return leaves the current tab unchanged. The bright call
                            // after the loop then re-highlights the tab that was just darkened, so
                            // the bar looks as if nothing happened.
                            if (click) {
                                mCurrentView = view;
                                mCurrentState = cis;
                            }
                        } else {
                            dark(view, cis);
                        }


                    }
                }

                bright(mCurrentView, mCurrentState);
            });
            // The first item starts highlighted and every other item starts dark.
            if (i == 0) {
                bright(inflate, cbb);
                mCurrentView = inflate;
                mCurrentState = cbb;
            } else {
                dark(inflate, cbb);
            }
            // Width 0 with weight 1 splits the bar evenly, e.g. four tabs each take a quarter of
            // it.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(inflate, params);
            mItemViews.put(i, inflate);
        }

    }


    /**
     * Gives null when the link is empty or defaultX is "cart". Otherwise the checks run in this
     * order: the waimai order page, the all-orders page, categories, a micropage with a trailing
     * number, the live page, and a web page as the fallback.
     */
    private Fragment getFragmentForLink(String link, String defaultX) {


        if (!TextUtils.isEmpty(link) && !"cart".equals(defaultX)) {
            if (link.contains("waimai/ucenter/order/index")) {
                return mWaimaiOrderF;
            }
            if (link.contains("ucenter/order/all")) {
                return new AllOrderTypeFragment();
            }
            // This test reads the link before .html is stripped, so the stripping below does not
            // change it.
            boolean submit = false;
            if (link.contains("waimai/micropage/detail") || link.contains("shoppingHome?micropage_id")) {
                submit = true;
            }
            // This is a regex, so the dot matches any character and every match is removed. For
            // example, "…/micropage/detail/123.html" becomes "…/micropage/detail/123".
            Pattern p = Pattern.compile(".html");
            Matcher m = p.matcher(link);
            if (m.find()) {
                link = m.replaceAll("");
            }
            // Matches the run of digits at the end of the stripped link. "…/detail/123" yields
            // "123".
            Pattern pattern = Pattern.compile("\\d{1,100}$");
            Matcher matcher = pattern.matcher(link);

            //跳转到分类
            if (link.contains("willing/categories")) {
                return new AllCateIndexFragment();
            }

            // A micropage link without trailing digits falls through to the live-page check and
            // then to a web fragment.
            if (submit && matcher.find()) {
                String group = matcher.group();
                MallFragment mallFragment = new MallFragment();
                Bundle bd = new Bundle();
                bd.putString("pageId", group);
                mallFragment.setArguments(bd);
                return mallFragment;
            }

            if (link.contains("life/live/pages/index/index")) {
                LivePageFragment livef = new LivePageFragment();
                Bundle bb = new Bundle();
                bb.putString("from", "main");
                livef.setArguments(bb);
                return livef;
            }
            // Gets the link with .html removed, not the link as given.
            mWebFragment = NewWebFragment.newInstance(link);
            return mWebFragment;
        }

        return null;


    }

    /**
     * @hide 等会儿必须要恢复状态
     */

    public void restoreStated() {
        // Re-applies the highlight to the current tab, e.g. after something else has repainted the
        // row.
        bright(mCurrentView, mCurrentState);
    }


    /**
     * darkColor is a hex string without the leading '#', which is added here before parsing.
     */
    private void dark(View v, AppFooterBean.ConfigBean.ContentBean c) {
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_icon);
        TextView textView = (TextView) v.findViewById(R.id.tv_label);
        Glide.with(mContext).asBitmap().load(c.getIcon_nochecked()).into(imageView);
        textView.setText(c.getTitle());
        textView.setTextColor(Color.parseColor("#" + darkColor));

    }

    private void bright(View v, AppFooterBean.ConfigBean.ContentBean c) {
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_icon);
        TextView textView = (TextView) v.findViewById(R.id.tv_label);
        Glide.with(mContext).asBitmap().load(c.getIcon_checked()).into(imageView);
        textView.setText(c.getTitle());
        textView.setTextColor(Color.parseColor("#" + brightColor));
    }

    public interface OnItemClickListener {
        boolean onClick(View item, int currentPisition, AppFooterBean.ConfigBean.ContentBean cbb);
    }

    /**
     * The first child view is highlighted and becomes current, and every other tab is darkened.
     * The listener is not called.
     */
    public void reset() {
        int childCount = mItemViews.size();
        View childAt = getChildAt(0);
        for (int index = 0; index < childCount; index++) {
            int ll_id = mItemViews.keyAt(index);

            View view = mItemViews.get(ll_id);
            AppFooterBean.ConfigBean.ContentBean cis = mResetState.get(index);

            if (childAt == view) {
                bright(view, cis);
                mCurrentView = view;
                mCurrentState = cis;
            } else {
                dark(view, cis);
            }
        }

    }

    public List<Fragment> getFragments() {
        return mFragments;
    }
}
