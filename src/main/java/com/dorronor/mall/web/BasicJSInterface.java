/*
 * Carries calls from web pages into native screens. A page calls appNativeMethod with a JSON
 * envelope that names a function. The envelope's params are decoded with the Gson type that
 * getMethodParamType maps to that name. The call is then posted to the main thread, where
 * invokeMethod finds the method of the same name on this object by reflection. Each target method
 * forwards to the WebInterface given at construction and skips the call when it is null. The
 * optional Gate is consulted on the main thread just before each page call runs, and two helpers
 * go the other way by running named JavaScript functions in a WebView.
 */
package com.dorronor.mall.web;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dorronor.common.model.ShareTypeBean;
import com.dorronor.common.model.WebPaymentJson;
import com.dorronor.mall.ToastUtil;
import com.dorronor.mall.model.NavigationInfoBean;
import com.dorronor.mall.model.WebMenuJsonBean;
import com.dorronor.mall.web.pojo.GoodsInfoBean;
import com.dorronor.mall.web.pojo.NativMethodBean;
import com.dorronor.mall.web.pojo.NativOrderMethodBean;
import com.dorronor.mall.web.pojo.PaymentInfoBean;
import com.dorronor.mall.web.pojo.RightButtonConfigBean;
import com.dorronor.mall.web.pojo.ShopInfoBean;
import com.dorronor.mall.web.pojo.UrlBean;
import com.dorronor.mall.web.pojo.WebShareInfoBean;
import com.dorronor.waimai.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 这个类只负责: 1.注册本地方法 2.检查方法参数是否支持
 * 3.抽象成调用方JS时的名称 -》 调用本地方法时的名称
 */
public class BasicJSInterface {
    public static final String TAG = "BasicJSInterface";
    private WebInterface webInterface;
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so every reflective call runs on the UI thread even though
     * JavaScript bridge calls arrive on a WebView background thread.
     */
    private final android.os.Handler handler;
    /**
     * Null means every page call runs; it is read when each posted call executes, so a later
     * setGate also affects calls already queued.
     */
    private Gate gate;

    /** Says, when a page's call is carried out, whether the page shown may use the bridge. */
    public interface Gate {
        boolean allows();
    }

    public void setGate(Gate gate) {
        this.gate = gate;
    }

    public BasicJSInterface(WebInterface webInterface) {
        this.webInterface = webInterface;
        handler = new android.os.Handler(Looper.getMainLooper());
    }

    /**
     * Takes the method name and the params JSON separately instead of one envelope, then decodes
     * and dispatches through the same getMethodParamType and invokeMethod path; a parse failure
     * leaves the param null.
     */
    public void NativeInvokeMethod(String methodName, String params) {
        Object paramObject = null;
        Type paramType = getMethodParamType(methodName);
        if (paramType != null) {
            try {
                paramObject = gson.fromJson(params, paramType);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.debugShow(R.string.数据解析异常);
            }
        }

        // Copied into an effectively final local because the lambda cannot capture paramObject,
        // which the try block may reassign.
        Object finalParamObject = paramObject;
        handler.post(() -> {
            try {
                invokeMethod(methodName, finalParamObject);
            } catch (NoSuchMethodException
                    | InvocationTargetException
                    | IllegalAccessException e) {
                e.printStackTrace();
                ToastUtil.debugShow(R.string.调用本地方法出错);
            }
        });
    }

    /**
     * Reads only the "function_name" key, so {"function_name":"appNativeSetTitle",...} yields
     * "appNativeSetTitle" and a missing key yields null; the text must parse as a JSON object or
     * getAsJsonObject throws.
     */
    private String getMethodName(String params) {
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        JsonElement fun_name_value = jsonObject.get("function_name");
        return fun_name_value != null ? fun_name_value.getAsString() : null;
    }

    /**
     * 方法的参数, 都用以下方法维护
     */
    public Type getMethodParamType(String methodName) {
        Type paramType = null;
        // Names not listed, such as appNativeCloseWeb or appNativeGoBackToHomePage, return null,
        // so nothing is decoded and invokeMethod looks for the no-argument method. Each entry must
        // equal the runtime class of the decoded object that the target method declares, because
        // the lookup matches that class exactly.
        switch (methodName) {
            case "appNativeGetWebTopInfo":
                Log.d(TAG, "getMethodParamType: 走进来了");
                paramType = WebMenuJsonBean.class;
                break;
            case "appNativeLoadLinkUrl":
                paramType = new TypeToken<UrlBean>() {}.getType();
                break;
            case "appNativeGetNavigationInfo":
                paramType = NavigationInfoBean.class;
                break;
            case "appNativePayByCode":
                paramType = new TypeToken<WebPaymentJson>() {}.getType();
                break;
            case "appNativePayOrderWithInfo":
                paramType = new TypeToken<PaymentInfoBean>() {}.getType();
                break;
            case "appConfigNativeNavigationBarButton":
                // Gson builds an ArrayList for this TypeToken, so param.getClass() is ArrayList
                // and matches the declared parameter of appConfigNativeNavigationBarButton.
                paramType = new TypeToken<ArrayList<RightButtonConfigBean>>() {}.getType();
                break;
            case "appNativeShareInfo":
                paramType = new TypeToken<WebShareInfoBean>() {}.getType();
                break;
            case "appNativePreviewImages":
                paramType = new TypeToken<ArrayList<String>>() {}.getType();
                break;
            case "appNativeOrderAction":
                paramType = new TypeToken<NativOrderMethodBean>() {}.getType();
                break;
            case "appNativePushToProductDetail":
                paramType = GoodsInfoBean.class;
                break;
            case "appNativePushToShopHomePage":
                paramType = ShopInfoBean.class;
                break;
            case "appNativeShareWithType":
                paramType = ShareTypeBean.class;
                break;
            case "appNativePushToShopDetail":
                paramType = ShopInfoBean.class;
                break;
            case "appNativePushToShopYellowPage":
                paramType = ShopInfoBean.class;
                break;
            case "appNativeSetTitle":
                paramType = String.class;
                break;
        }
        return paramType;
    }

    /**
     * Resolves the target by name and arity. A non-null param selects the one-argument method
     * whose parameter type is exactly param's runtime class, and null selects the no-argument
     * method. getDeclaredMethod searches only the runtime class, not superclasses or parameter
     * supertypes, so any mismatch raises NoSuchMethodException, which the callers turn into a
     * debug toast. Example: "appNativeGoBackToHomePage" with null finds
     * appNativeGoBackToHomePage().
     */
    public void invokeMethod(String methodName, Object param)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method;
        Class<? extends BasicJSInterface> aClass = this.getClass();
        if (param != null) {
            method = aClass.getDeclaredMethod(methodName, param.getClass());
        } else {
            method = aClass.getDeclaredMethod(methodName);
        }
        // Required because several targets are private; without it invoke throws
        // IllegalAccessException.
        method.setAccessible(true);

        if (param == null) {
            method.invoke(this);
        } else {
            method.invoke(this, param);
        }
    }

    /**
     * Called by page JavaScript on a WebView worker thread. The name is extracted, the whole
     * envelope is decoded into NativMethodBean, its params field is decoded with the mapped type,
     * and the call is posted to the main thread. An empty or missing function name stops with a
     * debug toast before anything is posted.
     */
    @JavascriptInterface
    public void appNativeMethod(String params) {
        Log.e(TAG, params);
        String methodName = getMethodName(params);

        if (TextUtils.isEmpty(methodName)) {
            ToastUtil.debugShow(R.string.方法名参数为null);
            return;
        }
        Log.e(TAG, "appNativeMethod: " + methodName);

        NativMethodBean invokeMethod = gson.fromJson(params, NativMethodBean.class);

        Object paramObject = null;
        Type paramType = getMethodParamType(methodName);
        if (paramType != null) {
            try {
                // On a parse failure paramObject stays null. The lookup then looks for a
                // no-argument method, and for targets that take a param it fails with
                // NoSuchMethodException.
                paramObject = gson.fromJson(invokeMethod.params, paramType);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.debugShow(R.string.数据解析异常);
            }
        }

        Object finalParamObject = paramObject;
        handler.post(() -> {
            // Checked when the call runs rather than when it arrives. A call queued while one page
            // was shown is dropped if the gate refuses at execution time.
            if (gate != null && !gate.allows()) {
                return;
            }
            try {
                invokeMethod(methodName, finalParamObject);
            } catch (NoSuchMethodException
                    | InvocationTargetException
                    | IllegalAccessException e) {
                e.printStackTrace();
                ToastUtil.debugShow(R.string.调用本地方法出错);
            }
        });
    }

    /**
     * The targets below are reached only through invokeMethod. Each name must match a
     * getMethodParamType case, or take no parameters, for the reflective lookup to find it.
     */
    private void appNativeGetWebTopInfo(WebMenuJsonBean webMenuJsonBean) {
        Log.d(TAG, "appNativeGetWebTopInfo: " + webMenuJsonBean);
        if (this.webInterface != null) {
            webInterface.appNativeGetWebTopMenuInfo(webMenuJsonBean);
        }
    }

    private void appNativePushToShopDetail(ShopInfoBean shopInfoBean) {
        if (this.webInterface != null) {
            webInterface.appNativePushToShopDetail(shopInfoBean);
        }
    }

    private void appNativePushToShopHomePage(ShopInfoBean shopInfoBean) {
        if (this.webInterface != null) {
            webInterface.appNativePushToShopHomePage(shopInfoBean);
        }
    }

    private void appNativeShareWithType(ShareTypeBean shareTypeBean) {
        if (this.webInterface != null) {
            webInterface.appNativeShareWithType(shareTypeBean);
        }
    }

    private void appNativePushToProductDetail(GoodsInfoBean goodsInfoBean) {
        if (this.webInterface != null) {
            webInterface.appNativePushToProductDetail(goodsInfoBean);
        }
    }

    private void appNativeOrderAction(NativOrderMethodBean orderMethodBean) {
        Log.e(TAG, "appNativeOrderAction: " + orderMethodBean.order_function);
        if (this.webInterface != null) {
            webInterface.mallOrderOperation(orderMethodBean);
        }
    }

    public void appConfigNativeNavigationBarButton(ArrayList<RightButtonConfigBean> rightButtonConfig) {
        Log.e(TAG, "appConfigNativeNavigationBarButton: " + rightButtonConfig.size());
        if (this.webInterface != null) {
            webInterface.configRightButton(rightButtonConfig);
        }
    }

    public void appNativeShareInfo(WebShareInfoBean shareInfo) {
        if (this.webInterface != null && shareInfo != null) {
            webInterface.appNativeShareInfo(shareInfo);
        }
        Log.e(TAG, "appNativeShareInfo: ");
    }

    private void appNativePushToShopYellowPage(ShopInfoBean name) {
        if (this.webInterface != null) {
            webInterface.appNativePushToShopYellowPage(name);
        }
    }

    public void appNativePayOrderWithInfo(PaymentInfoBean payInfo) {
        if (this.webInterface != null) {
            webInterface.appNativePayOrderWithInfo(payInfo);
        }
        Log.e(TAG, "appNativePayOrderWithInfo: ");
    }

    public void appNativeGoBackToNativePage() {
        if (this.webInterface != null) {
            webInterface.appNativeGoBackToNativePage();
        }
        Log.e(TAG, "appNativeGoBackToNativePage: ");
    }

    public void appNativeGoBackToHomePage() {
        if (this.webInterface != null) {
            webInterface.appNativeGoBackToHomePage();
        }
        Log.e(TAG, "appNativeGoBackToHomePage: ");
    }

    public void appNativeReloadWebViewCurrentPage() {
        if (this.webInterface != null) {
            webInterface.appNativeReloadWebViewCurrentPage();
        }
        Log.e(TAG, "appNativeReloadWebViewCurrentPage: ");
    }

    public void appNativeGetLocation() {
        if (this.webInterface != null) {
            webInterface.appNativeGetLocation();
        }
        Log.e(TAG, "appNativeGetLocation: ");
    }

    public void appNativePreviewImages(ArrayList<String> photos) {
        if (this.webInterface != null) {
            webInterface.appNativePreviewImages(photos);
        }
        Log.e(TAG, "appNativePreviewImages: " + photos.size());
    }

    /**
     * Only the url field of the decoded UrlBean is forwarded; the whole bean is logged afterwards.
     */
    public void appNativeLoadLinkUrl(UrlBean url) {
        if (this.webInterface != null) {
            webInterface.appNativeLoadLinkUrl(url.url);
        }
        Log.e(TAG, "appNativeLoadLinkUrl: " + url);
    }

    public void appNativeLoginApp() {
        if (this.webInterface != null) {
            webInterface.appNativeLoginApp();
        }
    }

    public void appNativeSetTitle(String name) {
        if (this.webInterface != null) {
            webInterface.appNativeSetTitle(name);
        }
    }

    /**
     * Through invokeMethod this method only receives a non-null object, because a null param
     * selects the no-argument lookup instead.
     */
    public void appNativePayByCode(WebPaymentJson payJsonStr) {
        if (this.webInterface != null) {
            if (payJsonStr == null) return;
            webInterface.appNativePayByCode(payJsonStr);
        }
    }


    public void appNativeGetNavigationInfo(NavigationInfoBean navigationInfo) {
        if (this.webInterface != null) {
            if (navigationInfo == null) return;
            webInterface.appNativeGetNavigationInfo(navigationInfo);
        }

    }

    public void appNativeCloseWeb() {
        if (this.webInterface != null) {
            webInterface.appNativeCloseWeb();
        }
    }

    /**
     * Runs the page's jsGobackBeforePage function; the null callback discards its result.
     * evaluateJavascript must be called on the UI thread.
     */
    public void jsGobackBeforePage(WebView webview) {
        webview.evaluateJavascript("javascript:jsGobackBeforePage()", null);
    }

    /**
     * The values are inserted unquoted, so "120.1" and "30.2" become appSetJSLocation(120.1,30.2),
     * and the page receives them as numbers rather than strings.
     */
    public void appSetJSLocation(WebView webview, String Longitude, String Latitude) {
        webview.evaluateJavascript(String.format("javascript:appSetJSLocation(%s,%s)", Longitude,
                Latitude), null);
    }
}
