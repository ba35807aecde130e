/*
 * Callbacks that the native screen hosting the web page implements. BasicJSInterface forwards each
 * decoded bridge call to the matching method here, always on the main thread and only when an
 * implementation was supplied.
 */
package com.dorronor.mall.web;

import com.dorronor.common.model.ShareTypeBean;
import com.dorronor.common.model.WebPaymentJson;
import com.dorronor.mall.model.NavigationInfoBean;
import com.dorronor.mall.model.WebMenuJsonBean;
import com.dorronor.mall.web.pojo.GoodsInfoBean;
import com.dorronor.mall.web.pojo.NativOrderMethodBean;
import com.dorronor.mall.web.pojo.PaymentInfoBean;
import com.dorronor.mall.web.pojo.RightButtonConfigBean;
import com.dorronor.mall.web.pojo.ShopInfoBean;
import com.dorronor.mall.web.pojo.WebShareInfoBean;

import java.util.List;

public interface WebInterface {
    void appNativeGetLocation();

    void appNativeLoginApp();

    void appNativeSetTitle(String name);

    void appNativeGetNavigationInfo(NavigationInfoBean navigationInfo);

    /**
     * Receives the ArrayList decoded for appConfigNativeNavigationBarButton; through the bridge it
     * is never null, because a null decoded value makes invokeMethod look for a no-argument
     * method.
     */
    void configRightButton(List<RightButtonConfigBean> rightButtonConfig);

    void appNativePreviewImages(List<String> photos);

    void appNativeGetWebTopMenuInfo(WebMenuJsonBean webMenuJsonBean);

    void appNativePushToShopHomePage(ShopInfoBean shopInfo);

    void appNativePushToShopYellowPage(ShopInfoBean shopInfo);

    void appNativeShareInfo(WebShareInfoBean shareInfo);

    /**
     * Gets only the url field of the decoded UrlBean, not the bean itself.
     */
    void appNativeLoadLinkUrl(String url);

    void appNativeGoBackToNativePage();

    void appNativeGoBackToHomePage();

    void appNativeReloadWebViewCurrentPage();

    /**
     * Called for the page function appNativeOrderAction with the decoded NativOrderMethodBean.
     */
    void mallOrderOperation(NativOrderMethodBean orderMethodBean);

    void appNativePushToShopDetail(ShopInfoBean shopInfoBean);

    void appNativeShareWithType(ShareTypeBean share_type);

    void appNativePushToProductDetail(GoodsInfoBean goodsInfoBean);

    void appNativePayOrderWithInfo(PaymentInfoBean paymentInfo);

    void appNativePayByCode(WebPaymentJson paymentInfoJson);

    void appNativeCloseWeb();
}
