/*
 * Shows the signed-in user's paged takeaway orders in a pull-to-refresh list and turns taps on
 * order actions into server requests or screen launches. Refresh resets page to 1 and load-more
 * increments it; both call requestData, whose reply lands in the shared onSuccess, which picks a
 * branch by API path and, for the list path, hands the items to BindViewByData to replace or
 * append mOrederDataList. Every action handler resolves its tapped position against
 * mOrederDataList, so positions must index that current list. The isFresh flag marks a list
 * request in flight, and mPayOrderId carries a started payment across to the EventBus payment
 * event.
 */
package com.dorronor.waimai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.classic.common.MultipleStatusView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.dorronor.common.dialog.TipDialog;
import com.dorronor.common.model.OrderdetailModel;
import com.dorronor.common.model.ProductModle;
import com.dorronor.common.model.RefreshEvent;
import com.dorronor.common.model.Response_OrderFragment;
import com.dorronor.common.model.SharedResponse;
import com.dorronor.common.model.ShopOrderModel;
import com.dorronor.common.utils.Api;
import com.dorronor.common.utils.BaseResponse;
import com.dorronor.common.utils.HttpUtils;
import com.dorronor.common.utils.OnRequestSuccess;
import com.dorronor.common.utils.OnRequestSuccessCallback;
import com.dorronor.common.utils.SaveCommodityUtils;
import com.dorronor.common.utils.ToastUtil;
import com.dorronor.common.utils.Utils;
import com.dorronor.mall.activity.WebActivity;
import com.dorronor.waimai.MyApplication;
import com.dorronor.waimai.R;
import com.dorronor.waimai.activity.ApplyForRefundActivity;
import com.dorronor.waimai.activity.LookMerchantEvaluationActivity;
import com.dorronor.waimai.activity.MerchantEvaluationActivity;
import com.dorronor.waimai.activity.OrderDetailsActivity;
import com.dorronor.waimai.activity.OrderDetailsGMSActivity;
import com.dorronor.waimai.activity.SearchOrderActivity;
import com.dorronor.waimai.activity.ShopActivity;
import com.dorronor.waimai.activity.ToPayNewActivity;
import com.dorronor.waimai.adapter.WaiMaiOrderAdapter;
import com.dorronor.waimai.model.MineFunctionsBean;
import com.dorronor.waimai.widget.MySlideRecyclerViewWithStatus;
import com.lzy.okgo.OkGo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRequestSuccessCallback so it can pass itself as the callback for the list, delete
 * and order-action requests; requestRefund and loadFunctions use their own callbacks, so their
 * replies never reach the onSuccess switch below.
 */
public class WaimaiOrderWithTitleFragment extends WaiMai_BaseFragment implements OnRequestSuccessCallback {
    public static final String TAG = WaimaiOrderWithTitleFragment.class.getSimpleName();

    @BindView(R.id.multiplestatusview)
    MultipleStatusView statusview;
    @BindView(com.yimiaoss.waimai.R.id.content_view)
    MySlideRecyclerViewWithStatus orderReclcleView;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.iv_search)
    ImageView mIvSearch;
    private Unbinder unbinder;
    /**
     * Set just before requestData posts and cleared in BindViewByData or requestFailed; while set,
     * scrollToTop does nothing and a downward scroll of more than 10 px ends the refresh
     * indicator.
     */
    boolean isFresh = false;
    private WaiMaiOrderAdapter orderAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based page last requested; BindViewByData reads it to choose between replacing the list
     * (page 1) and appending to it (page above 1).
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter; every position reported by an adapter click is used as
     * an index into it.
     */
    private ArrayList<ShopOrderModel> mOrederDataList = new ArrayList<>();
    private int mPostion;
    /**
     * Order id set by Topay and consumed once by onMessageEvent, so a payment event that does not
     * follow a Topay from this list is ignored.
     */
    private String mPayOrderId;
    /**
     * Starts true and is only written in onHiddenChanged, where it is read right after being set.
     */
    private boolean isVisible=true;
    /**
     * Request code that lets onActivityResult recognise the result coming back from
     * ApplyForRefundActivity.
     */
    private static final int REQUEST_CODE_REFUND = 0x12;

    /**
     * Stores hasTitle in the arguments so initView can read it after recreation; only when it is
     * true is the toolbar shown and the root padded for the status bar.
     */
    public static WaimaiOrderWithTitleFragment newInstance(boolean hasTitle) {

        WaimaiOrderWithTitleFragment f = new WaimaiOrderWithTitleFragment();
        Bundle args = new Bundle();
        args.putBoolean("hasTitle", hasTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_waimai_order, null);
        // Binding and EventBus registration happen here; the matching unbind is in onDestroyView
        // and the unregister in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        // Defaults to showing the title when no arguments were set, for example when the fragment
        // is built with its no-argument constructor instead of newInstance.
        boolean hasTitle = true;
        if (args != null) {
            hasTitle = args.getBoolean("hasTitle", true);
        }
        toolbar.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        int statusBarHeight = Utils.getStatusBarHeight(getContext());
        // With the toolbar shown, the root is padded by the status bar height so the toolbar sits
        // below it; without the toolbar no padding is applied.
        if (hasTitle) {
            llRoot.setPadding(0, statusBarHeight, 0, 0);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // Back navigation finishes the whole host activity, not only this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tvTitle.setText("订单");
        mIvSearch.setVisibility(View.VISIBLE);
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchOrderActivity.class);
                startActivity(intent);
            }
        });

        orderAdapter = new WaiMaiOrderAdapter(getActivity());
        // The order adapter is wrapped in LRecyclerViewAdapter for the refresh header and
        // load-more footer, which is why BindViewByData notifies both adapters after each data
        // change.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(orderAdapter);
        orderReclcleView.setAdapter(mLRecyclerViewAdapter);
        orderReclcleView.setLayoutManager(new
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Delete sends only the order id and reports to this fragment's onSuccess, whose delete
        // branch refreshes the list on success and closes the slide-delete view whatever the
        // outcome.
        orderAdapter.setOnOrderOptListener(new WaiMaiOrderAdapter.OnOrderOptListener() {
            @Override
            public void onOrderDel(String orderId) {
                JSONObject param = new JSONObject();
                try {
                    param.put("order_id", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtils.postUrl(getContext(), "client/waimai/order/delete",
                        param.toString(), false, WaimaiOrderWithTitleFragment.this);
            }
        });
        orderReclcleView.setHeaderViewColor(R.color.themColor, R.color.themColor, R.color.background);
        orderReclcleView.setFooterViewColor(R.color.themColor, R.color.themColor, R.color.background);
        orderReclcleView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        orderReclcleView.setRefreshProgressStyle(22);
        orderReclcleView.setLoadingMoreProgressStyle(22);
        orderAdapter.setOnClickListener(new WaiMaiOrderAdapter.OnClickListener() {
            @Override
            public void OnClick(String MSG, int postion) {
                // The tapped position is kept for the actions below. It is only valid while the
                // list keeps the same order.
                mPostion = postion;
                // Reminder, confirm, chargeback and kefu all go through orderConfirm with their
                // own API path; action keys not listed here fall to default and do nothing.
                switch (MSG) {
                    case "reminder": {//催单
                        orderConfirm("确认催单", "client/waimai/order/remind", postion);
                        break;
                    }
                    case "confirm": {//确认收货

                        orderConfirm("确认收货", "client/waimai/order/confirm", postion);
                        break;
                    }
                    case "CancleOrder": {//取消订单
                        orderConfirm("取消订单", "client/waimai/order/chargeback", postion);
                        break;
                    }
                    case "CancleOrder2": {//取消订单，不弹确认框
                        // An empty title makes orderConfirm post the chargeback at once, with no
                        // dialog.
                        orderConfirm("", "client/waimai/order/chargeback", postion);
                        break;
                    }
                    case "topay": {//付款
                        Topay(postion);
                        break;
                    }
                    case "again": {//再来一单
                        ShopCreatOrder(postion);
                        break;
                    }
                    case "kefu": {//申请客服介入
                        orderConfirm("申请客服介入", "client/waimai/order/kefu", postion);
                        break;
                    }
                    case "refundorder": {//退单
                        ShopOrderModel mOrdermodel = mOrederDataList.get(postion);
                        // The refund screen returns the reason and order id in its result, and
                        // onActivityResult then posts the refund, so the request is sent only
                        // after that screen closes with RESULT_OK.
                        startActivityForResult(
                                ApplyForRefundActivity.buildIntent(getContext(), mOrdermodel.getOrder_id(), mOrdermodel.phone),
                                REQUEST_CODE_REFUND);
                        break;
                    }
                    case "toevaluate": {//评价
                        // Evaluation first collects the order's unique products on a background
                        // thread and only then opens the evaluation screen.
                        getDistinctedProducts(mOrederDataList.get(postion));
                        break;
                    }
                    case "lookevaluate": {//查看评价
                        Intent intent = new Intent(getContext(), LookMerchantEvaluationActivity.class);
                        intent.putExtra("comment_id", mOrederDataList.get(postion).comment_id);
                        intent.putExtra("peitype", mOrederDataList.get(postion).getPei_type());
                        startActivity(intent);
                        break;
                    }

                    case "goShop": {
                        Intent intent = new Intent(getContext(), ShopActivity.class);
                        intent.putExtra(ShopActivity.SHOP_ID, mOrederDataList.get(postion).getShop_id());
                        startActivity(intent);
                        break;
                    }
                    case "all": {//所有可以进入订单详情的点击事件都会来到这里
                        Intent intent = new Intent();
                        // The detail screen depends on the configured map provider:
                        // OrderDetailsActivity for GAODE and OrderDetailsGMSActivity for GOOGLE,
                        // both given the order id under the same key.
                        if (MyApplication.MAP.equals(Api.GAODE)) {
                            intent.setClass(getContext(), OrderDetailsActivity.class);
                        } else if (MyApplication.MAP.equals(Api.GOOGLE)) {
                            intent.setClass(getContext(), OrderDetailsGMSActivity.class);
                        }
                        intent.putExtra(OrderDetailsActivity.ORDER_ID, mOrederDataList.get(postion).order_id);
                        getContext().startActivity(intent);
                        break;
                    }
                    case "refund_detail": {
                        startActivity(WebActivity.buildIntent(getContext(), mOrederDataList.get(postion).getRefund_url()));
                        break;
                    }
                    default:
                        break;
                }

            }

        });

        /**
         * 滑动listener（上滑下滑）
         */
        orderReclcleView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
                // A downward drag of more than 10 px while a list request is in flight stops the
                // refresh indicator with a count of 0 and renotifies the adapter; isFresh itself
                // stays set until the reply or failure arrives.
                if (isFresh && distanceY > 10) {
                    orderReclcleView.refreshComplete(0);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    OkGo.getInstance().cancelTag(this);
                }
            }

            @Override
            public void onScrollStateChanged(int state) {
            }
        });


        /**
         * 刷新
         */
        orderReclcleView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is cleared before the request so old rows disappear at once, and
                // page goes back to 1 so BindViewByData replaces mOrederDataList instead of
                // appending.
                orderAdapter.clear();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                page = 1;
                requestData(page);
            }
        });
        orderReclcleView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is incremented before the request; if that page comes back empty,
                // BindViewByData marks the list as having no more data and page keeps the higher
                // value.
                page++;
                requestData(page);
            }
        });
        statusview.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error state runs the same refresh path as pulling down, and fast
                // double taps are dropped.
                if (!Utils.isFastDoubleClick()) {
                    orderReclcleView.refresh();
                }
            }
        });
    }



    /**
     * 跳转到评价页面
     * @param products
     */
    private void goToEvaluation(ArrayList<ProductModle> products,ShopOrderModel model){
        for (ProductModle bean : products) {
            Log.e(TAG, "goToEvaluation: " + bean.getProduct_name());
        }
        // Copies the order's display and scoring fields together with the deduplicated products
        // into the object passed to the evaluation screen under the "model" extra.
        MerchantEvaluationActivity.OrderInfoBean data = new MerchantEvaluationActivity.OrderInfoBean();
        data.shop_logo = model.shop_logo;
        data.shop_title = model.shop_title;
        data.products = products;
        data.time = model.time;
        data.order_id = model.order_id;
        data.spend_number = model.spend_number;
        data.jifen_total = model.jifen_total;
        data.pei_type = model.pei_type;
        data.default_shop_score = model.default_shop_score;
        data.default_peisong_score = model.default_peisong_score;
        Intent intent = new Intent(getContext(), MerchantEvaluationActivity.class);
        intent.putExtra("model", data);
        startActivity(intent);
    }

    /**
     * 按照商品的id来去重
     * @param model
     */
    @SuppressLint("CheckResult")
    private void getDistinctedProducts(ShopOrderModel model){
        ArrayList<OrderdetailModel.ProductBean> products = model.products;
        // An order with a null or empty product group list opens nothing.
        if (products==null||products.size()==0){
            return;
        }
        // Drops groups whose product list is null or empty, flattens the rest, keeps the first
        // product for each product id and collects them; for example groups [A1, B2] and [A1, C3]
        // give [A1, B2, C3]. The result is delivered on the main thread, and if every group is
        // dropped goToEvaluation still runs with an empty list.
        Observable.fromIterable(products)
                .filter(product-> product.getProduct()!= null && product.getProduct().size()>0)
                .flatMap(product -> Observable.fromIterable(product.getProduct()))
                .distinct(ProductModle::getProduct_id)
                .toList(ArrayList<ProductModle>::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> goToEvaluation(data,model));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume with a token reloads the list from page 1 through a refresh and fetches app
        // info again; with no token nothing is loaded.
        if (!TextUtils.isEmpty(Api.TOKEN)) {
            orderReclcleView.refresh();
            loadFunctions();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again with a token it reloads like onResume; without a token it sends the
        // user to login whether the fragment is being shown or hidden.
        isVisible = !hidden;
        if (isVisible && !TextUtils.isEmpty(Api.TOKEN)) {
            orderReclcleView.refresh();
            loadFunctions();
        } else if (TextUtils.isEmpty(Api.TOKEN)) {
            Utils.goLogin(getContext());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK refund result that carries data goes on; requestRefund then refuses a
        // missing reason.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REFUND && data != null) {
            String reason = data.getStringExtra(ApplyForRefundActivity.INTENT_PARAM_REASON);
            String order_id = data.getStringExtra(ApplyForRefundActivity.INTENT_PARAM_ORDERID);
            requestRefund(order_id, reason);
        }
    }


    private void loadFunctions() {
        // Stores the returned paotui_order_link value in Hawk under "runOrderLink", replacing any
        // value saved by an earlier call.
        HttpUtils.postUrlWithBaseResponse(getContext(), "client/app/info", "", false
                , new OnRequestSuccess<BaseResponse<MineFunctionsBean>>() {

                    @Override
                    public void onSuccess(String api, BaseResponse<MineFunctionsBean> response) {
                        super.onSuccess(api, response);
                        // A response without data throws here.
                        Hawk.put("runOrderLink", response.getData().getPaotui_order_link());
                    }
                });
    }

    private void Topay(int postion) {
        ShopOrderModel mOrdermodel = mOrederDataList.get(postion);
        Intent intent = new Intent(getActivity(), ToPayNewActivity.class);
        // The amount string is parsed as a double, so an amount that is not numeric throws here
        // before the payment screen opens.
        intent.putExtra(ToPayNewActivity.MONEY, Double.parseDouble(mOrdermodel.getAmount()));
        intent.putExtra(ToPayNewActivity.ORDER_ID, mOrdermodel.getOrder_id());
        intent.putExtra(ToPayNewActivity.FROM, ToPayNewActivity.TO_WAIMAI);
        // Remembered so that onMessageEvent can open this order's details when a payment success
        // event arrives.
        mPayOrderId = mOrdermodel.getOrder_id();
        // Deadline in milliseconds: (pay_ltime minutes × 60 + dateline seconds) × 1000; for
        // example pay_ltime 15 and dateline 1000 give (900 + 1000) × 1000 = 1900000.
        intent.putExtra("countdownTime", (Utils.parseInt(mOrdermodel.pay_ltime) * 60 + Utils.parseLong(mOrdermodel.dateline)) * 1000);
        startActivity(intent);

    }

    private void requestRefund(String orderId, String reason) {

        // Only a null reason is refused here; an empty reason is still sent.
        if (reason == null) {
            ToastUtil.show("理由不能为空！");
            return;
        }

        JSONObject object;
        try {
            object = new JSONObject();
            object.put("order_id", orderId);
            object.put("reason", reason);
            String param = object.toString();
            // Success refreshes the list, and the server message is shown whether or not the
            // refund was accepted.
            HttpUtils.postUrl(getActivity(), "client/waimai/order/payback", param, true, new OnRequestSuccessCallback() {
                @Override
                public void onSuccess(String api, String result) {
                    SharedResponse response = new Gson().fromJson(result, SharedResponse.class);
                    if (response.error.equals("0")) {
                        ToastUtil.show(response.message);
                        orderReclcleView.refresh();
                    } else {
                        ToastUtil.show(response.message);
                    }
                }

                @Override
                public void onBeforeAnimate() {

                }

                @Override
                public void onErrorAnimate() {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the order id to the given action path; the reply comes back to onSuccess, which
     * maps that path to its branch.
     */
    private void dealWithOrder(String url, String orderId) {
        JSONObject putData;
        try {
            putData = new JSONObject();
            putData.put("order_id", orderId);
            String param = putData.toString();
            HttpUtils.postUrl(getActivity(), url, param, true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void orderConfirm(String title, String url, int position) { //订单确认
        if (TextUtils.isEmpty(title)) {
            dealWithOrder(url, mOrederDataList.get(position).order_id);
        } else {
            // The request is sent only from the positive button and the negative one does nothing;
            // the order id is read from mOrederDataList when the button is tapped, not when the
            // dialog opens.
            TipDialog tip = new TipDialog(getContext(), new TipDialog.setTipDialogCilck() {
                @Override
                public void setPositiveListener() {
                    dealWithOrder(url, mOrederDataList.get(position).order_id);
                }

                @Override
                public void setNegativeListener() {

                }
            });
            tip.setMessage(title);
            tip.setSettextcolor(new TipDialog.TipPositiveAndtipNegativecolor() {
                @Override
                public void settingAllcolor(TextView mTxtpositive, TextView mTxtnegative) {
                    // The positive view reads "confirm" and sends the request; the negative one
                    // reads "cancel".
                    mTxtpositive.setText("确认");
                    mTxtnegative.setText("取消");
                }
            });
            tip.show();
        }
    }

    private void ShopCreatOrder(int postion) {//再来一单
        // The shop's saved cart is cleared before the order is checked, so it is emptied even when
        // the reorder then fails with a toast.
        SaveCommodityUtils.clearShopCart(mOrederDataList.get(postion).getShop_id());
        ArrayList<OrderdetailModel.ProductBean> products = mOrederDataList.get(postion).products;
        // Reorder only proceeds for an order with exactly one product group; any other shape,
        // including null, shows an error toast.
        if (products != null && products.size() == 1) {
            ArrayList<ProductModle> product = products.get(0).getProduct();
            ArrayList<ProductModle> productModles = new ArrayList<>();
            for (ProductModle productModle : product) {
                // Products whose huangou_id parses to a number above 0 are left out of the list
                // passed to ShopActivity.
                if (Utils.parseInt(productModle.getHuangou_id()) > 0) {
                    continue;
                }
                productModles.add(productModle);
            }
            Intent intent = new Intent(getActivity(), ShopActivity.class);
            intent.putExtra(ShopActivity.SHOP_ID, mOrederDataList.get(postion).getShop_id());
            intent.putExtra(ShopActivity.ORDER_AGAIN, productModles);
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), R.string.mall_程序出错, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestData(int page) {
        JSONObject putData;
        try {
            putData = new JSONObject();
            putData.put("page", page);
            String param = putData.toString();
            // Set before posting; BindViewByData or requestFailed clears it once the reply or
            // failure comes back.
            isFresh = true;
            HttpUtils.postUrl(getActivity(), "client/waimai/order/index", param, true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Stops the refresh indicator, shows the error state and clears isFresh; it runs for list
     * error replies, for any exception in onSuccess and for network error callbacks.
     */
    private void requestFailed() {
        orderReclcleView.refreshComplete(0);
        statusview.showError();
        isFresh = false;
    }

    @Override
    public void onSuccess(String api, String result) {
        try {
            // Maps the API path to a branch code; a path not listed keeps -1 and reaches the
            // default branch, which does nothing.
            int code = -1;
            Gson gson = new Gson();
            switch (api) {
                case "client/waimai/order/index":
                    code = 1;
                    break;
                case "client/waimai/order/remind":
                    code = 3;
                    break;
                case "client/waimai/order/confirm":
                    code = 4;
                    break;
                case "client/waimai/order/chargeback":
                    code = 2;
                    break;
                case "client/waimai/order/kefu":
                    code = 5;
                    break;
                case "client/waimai/order/delete":
                    code = 0;
                    break;
            }
            SharedResponse response;
            Response_OrderFragment response_restaurant;
            switch (code) {
                case 0:
                    Log.d(TAG, "onSuccess: 删除订单 == " + result);
                    // The delete branch compares with "0".equals, so a missing error field counts
                    // as failure instead of throwing.
                    response_restaurant = gson.fromJson(result, Response_OrderFragment.class);
                    if ("0".equals(response_restaurant.error)) {
                        ToastUtil.show(response_restaurant.message);
                        orderReclcleView.refresh();
                    } else {
                        ToastUtil.show(response_restaurant.message);
                    }
                    orderReclcleView.hideSlideDeleteView();
                    break;
                case 1:
                    response_restaurant = gson.fromJson(result, Response_OrderFragment.class);
                    // A non-zero error code is passed to Utils.exit, its message is shown, and the
                    // list switches to the error state.
                    if (response_restaurant.error.equals("0")) {
                        BindViewByData(response_restaurant.data.items);
                    } else {
                        Utils.exit(getActivity(), response_restaurant.error);
                        ToastUtil.show(response_restaurant.message);
                        requestFailed();
                    }
                    break;
                case 2:
                    response = gson.fromJson(result, SharedResponse.class);
                    // After a successful chargeback the list is reloaded by calling requestData
                    // with page 1 directly, without clearing the adapter first; BindViewByData
                    // then replaces the list.
                    if (response.error.equals("0")) {
                        page = 1;
                        requestData(page);
                    } else {
                        Utils.exit(getActivity(), response.error);
                        ToastUtil.show(response.message);
                    }
                    break;
                case 3:
                    response = gson.fromJson(result, SharedResponse.class);
                    if (response.error.equals("0")) {
                        ToastUtil.show("催单成功");
                        orderReclcleView.refresh();
                    } else {
                        Utils.exit(getActivity(), response.error);
                        ToastUtil.show(response.message);
                    }
                    break;
                case 4:
                    response = gson.fromJson(result, SharedResponse.class);
                    if (response.error.equals("0")) {
                        ToastUtil.show(response.message);
                        orderReclcleView.refresh();
                    } else {
                        Utils.exit(getActivity(), response.error);
                        ToastUtil.show(response.message);
                    }
                    break;
                case 5:
                    response = gson.fromJson(result, SharedResponse.class);
                    if (response.error.equals("0")) {
                        ToastUtil.show("申请成功耐心等待！");
                        orderReclcleView.refresh();
                    } else {
                        ToastUtil.show(response.message);
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Any exception while parsing or binding a reply, whatever its path, shows a generic
            // toast and puts the list into the error state.
            ToastUtil.show("出现异常");
            requestFailed();
        }
    }

    private void BindViewByData(ArrayList<ShopOrderModel> data) {
        statusview.showContent();
        // Page 1 replaces the list and shows the empty state when nothing came back; a later page
        // appends, and an empty later page marks the end, e.g. page 3 with 0 items sets no-more
        // and leaves the list unchanged.
        if (page == 1) {
            mOrederDataList.clear();
            mOrederDataList.addAll(data);
            if (mOrederDataList.size() <= 0) {
                statusview.showEmpty();
            }
        } else if (page > 1) {
            if (data.size() > 0) {
                mOrederDataList.addAll(data);
            } else {
                orderReclcleView.setNoMore(true);
            }
        }
        orderAdapter.setDataList(mOrederDataList);
        orderAdapter.notifyDataSetChanged();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        // refreshComplete is given this page's item count, not the total number of rows.
        orderReclcleView.refreshComplete(data.size());
        isFresh = false;
    }

    @Override
    public void onBeforeAnimate() {

    }

    /**
     * Network-level failure of any request sent with this fragment as callback ends up in the list
     * failure handling, even for order actions.
     */
    @Override
    public void onErrorAnimate() {
        requestFailed();
    }


    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
        // Acts only on the weixin_pay_success message and only when Topay has stored an order id.
        if (event.getmMsg().equals("weixin_pay_success")) {
            if (mPayOrderId == null) {
                return;
            }
            Intent intent = new Intent();
            if (MyApplication.MAP.equals(Api.GAODE)) {
                intent.setClass(getContext(), OrderDetailsActivity.class);
            } else if (MyApplication.MAP.equals(Api.GOOGLE)) {
                intent.setClass(getContext(), OrderDetailsGMSActivity.class);
            }
            // Uses the order id stored when payment was started from this list.
            intent.putExtra(OrderDetailsActivity.ORDER_ID, mPayOrderId);
            // Cleared before launching so that a repeated payment event finds null and returns
            // early.
            mPayOrderId = null;
            startActivity(intent);

        }
    }

    /**
     * 滚动到顶部并刷新 —— 若正在刷新中则不处理
     */
    public void scrollToTop() {
        // Ignored while a list request is in flight, so a second tap does not restart loading or
        // scrolling.
        if (!isFresh) {
            orderReclcleView.smoothScrollToPosition(0);
            orderReclcleView.refresh();
        }
    }
}
