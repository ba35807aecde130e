package com.dorronor.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dorronor.common.activity.CommonOrderListActivity;
import com.dorronor.mall.activity.AllCateIndexActivity;
import com.dorronor.mall.activity.BargainGoodsDetailsActivity;
import com.dorronor.mall.activity.CommonActivityListActivity;
import com.dorronor.mall.activity.IndexActivity;
import com.dorronor.mall.activity.MallActivity;
import com.dorronor.mall.activity.MallShopHomeActivity;
import com.dorronor.mall.activity.MallShopListActivity;
import com.dorronor.mall.activity.MyBargainActivity;
import com.dorronor.mall.activity.MyPintuanActivity;
import com.dorronor.mall.activity.MyQianggouActivity;
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity;
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity;
import com.dorronor.mall.activity.WebActivity;
import com.dorronor.waimai.MyApplication;
import com.dorronor.waimai.activity.LiveActivity;
import com.dorronor.waimai.activity.MainActivity;
import com.dorronor.waimai.activity.MessageActivity;
import com.dorronor.waimai.activity.NewBusinessListActivity;
import com.dorronor.waimai.activity.OrderDetailsActivity;
import com.dorronor.waimai.activity.ShopActivity;
import com.dorronor.waimai.activity.WaiMaiActivity;
import com.dorronor.waimai.mine.activity.ReceiveAddressActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JHRoute {

    private static final String PATH_PINTUAN = "pintuan";
    /**
     * The three product segments below are compared with the word right after /willing/ in
     * matchMallProduct.
     */
    private static final String PATH_Q_PRODUCT = "qProduct";
    private static final String PATH_B_PRODUCT = "bProduct";
    private static final String PATH_T_PRODUCT = "tProduct";
    /**
     * Values of the type query parameter, compared in matchMallProductList and matchMallOrderList.
     */
    private static final String TYPE_BARGAIN = "cut";
    private static final String TYPE_PINTUAN = "tuan";
    private static final String TYPE_QIANGGOU = "qiang";

    /**
     * Returns true only when a native key or a mall pattern opened a screen; the mini program and
     * web fallbacks still run but return false.
     */
    public static boolean route(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Log.e("route", url);
        // A url without the Api.ROUTE_URL prefix becomes an empty route here, so params[0] is ""
        // and isNative fails, leaving only the later branches.
        String route = splitDomainName(url);
        String[] params = splitParameter(route);


        if (isNative(params[0])) {
            navigationTo(MyApplication.getContext(), params);
            return true;
        }

        // Mall matching uses the whole url rather than the stripped route, so a /willing/ link is
        // recognised whatever its prefix.
        if (matchMallLink(url)) return true;

        if (url.startsWith("wxapp://")) {
            jumpToWxMiniProgram(url);
        } else {
            jumpToWeb(MyApplication.getContext(), url);
        }

        return false;
    }

    /**
     * 跳转到微信小程序
     */
    private static void jumpToWxMiniProgram(String url) {
        String appId = MyApplication.WX_APP_ID;
        IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.context, appId);
        String userName;
        String path;
        if (url.lastIndexOf("://") == 5) {
            userName = url.substring(url.indexOf("wxapp://") + 8);
            path = "";
        } else {
            userName = url.substring(url.indexOf("wxapp://") + 8, url.lastIndexOf("://"));
            path = url.substring(url.lastIndexOf("://") + 2);
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                          //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    /**
     * 路由打开
     *
     * @param url 路由链接
     * @return 将url路由打开，并且返回是否导航
     */
    public static boolean route(String url, boolean isNavi) {
        // Unlike route(String), there is no empty check, no mall matching and no web or mini
        // program fallback: a non-native link opens nothing and the caller's isNavi comes back
        // unchanged.
        Log.e("route", url);
        String route = splitDomainName(url);
        String[] params = splitParameter(route);

        if (isNative(params[0])) {
            navigationTo(MyApplication.getContext(), params);
            return true;
        }

        return isNavi;
    }


    /**
     * 匹配商城路由
     */
    private static boolean matchMallLink(String url) {
        // Everything from the first ".html" on is dropped, so "…/willing/shop?id=7.html?from=x" is
        // matched as "…/willing/shop?id=7".
        String[] split = url.split("\\.html");
        String unionUrl = split[0];

        // All six matchers run before any result is checked, so matchMallOrderList's login test
        // runs even when an earlier intent wins; the first non-null intent in the order product,
        // shop, home, shop list, product list, order list is started.
        Intent routeProduct = matchMallProduct(unionUrl);
        Intent routeShop = matchMallShop(unionUrl);
        Intent routeHome = matchMallHome(unionUrl);
        Intent routeShopList = matchMallShopList(unionUrl);
        Intent routeOrderList = matchMallOrderList(unionUrl);
        Intent routeProductList = matchMallProductList(unionUrl);

        if (routeProduct != null) {
            // setFlags replaces any flags the builder set with FLAG_ACTIVITY_NEW_TASK, which
            // starting from the application context needs.
            routeProduct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(routeProduct);
            return true;
        }

        if (routeShop != null) {
            routeShop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(routeShop);
            return true;
        }
        if (routeHome != null) {
            routeHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(routeHome);
            return true;
        }

        if (routeShopList != null) {
            routeShopList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(routeShopList);
            return true;
        }

        if (routeProductList != null) {
            routeProductList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(routeProductList);
            return true;
        }

        if (routeOrderList != null) {
            routeOrderList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(routeOrderList);
            return true;
        }
        return false;
    }

    private static Intent matchMallProduct(String unionUrl) {
        // Group 1 is the word right after /willing/ and group 2 the whole trailing digit run after
        // a literal '?': for "/willing/tProduct?id=88" the lazy .*? stops at "id=", giving
        // "tProduct" and "88". A url not ending in digits, or any other word, yields null.
        Pattern patten = Pattern.compile("/willing/(\\w*)\\?.*?(\\d+)$");
        Matcher matcher = patten.matcher(unionUrl);

        Intent routeProduct = null;
        if (matcher.find()) {
            String equalsString = matcher.group(1);
            String productId = matcher.group(2);
            switch (equalsString) {
                case PATH_T_PRODUCT:
                    routeProduct = PintuanGoodsDetailsActivity.buildIntent(MyApplication.getContext(), productId, null, null);
                    break;
                case PATH_B_PRODUCT:
                    routeProduct = BargainGoodsDetailsActivity.buildIntent(MyApplication.getContext(), productId, null);
                    break;
                case PATH_Q_PRODUCT:
                // A plain "product" segment opens the same detail screen as qProduct.
                case "product":
                    routeProduct = QiangGouGoodsDetailActivity.buildIntent(MyApplication.getContext(), productId, null);
                    break;
            }
        }
        return routeProduct;
    }

    private static Intent matchMallShop(String unionUrl) {
        Pattern patten = Pattern.compile("/willing/(\\w*)\\?.*?(\\d+)$");
        Matcher matcher = patten.matcher(unionUrl);

        Intent routeShop;
        if (matcher.find()) {
            String equalsString = matcher.group(1);
            String shopId = matcher.group(2);
            // Both "shopEnter" and "shop" open the shop home with the trailing digits as shopId,
            // e.g. "/willing/shop?id=7" gives "7".
            if ("shopEnter".equals(equalsString)) {
                routeShop = new Intent(MyApplication.getContext(), MallShopHomeActivity.class);
                routeShop.putExtra("shopId", shopId);
                return routeShop;
            } else if ("shop".equals(equalsString)) {
                routeShop = new Intent(MyApplication.getContext(), MallShopHomeActivity.class);
                routeShop.putExtra("shopId", shopId);
                return routeShop;
            }

        }
        return null;
    }

    private static Intent matchMallProductList(String unionUrl) {
        //type={qiang|tuan|cut}
        Pattern patten = Pattern.compile("/willing/(\\w*)\\??(.*)$");
        Matcher matcher = patten.matcher(unionUrl);
        Intent routeProductList = null;
        if (matcher.find()) {
            String equalsString = matcher.group(1);
            String parameters = matcher.group(2);

            String cateId = null;
            String type = null;
            // The '=' is optional and the first match anywhere in the parameters wins; in the
            // example cateId becomes "3".
            Pattern patternCate = Pattern.compile("cate_id=?(\\d+)");
            Matcher matcherCate = patternCate.matcher(parameters);
            if (matcherCate.find()) {
                cateId = matcherCate.group(1);
            }

            // \w+ stops at '&', so the example yields "tuan", which maps to the groupBuy title
            // below.
            Pattern patternType = Pattern.compile("type=?(\\w+)");
            Matcher matcherType = patternType.matcher(parameters);
            if (matcherType.find()) {
                type = matcherType.group(1);
            }

            if ("productList".equals(equalsString)) {
                // cateId stays null when the url has no cate_id.
                routeProductList = AllCateIndexActivity.buildIntent(MyApplication.getContext(), cateId);
            } else if ("list".equals(equalsString)) {
                // A "list" link without a type parameter returns null, leaving matchMallLink to
                // try the remaining matchers.
                if (!TextUtils.isEmpty(type)) {
                    // 未知类型按抢购处理
                    String title = "rushToBuy";
                    switch (type) {
                        case TYPE_QIANGGOU:
                            title = "rushToBuy";
                            break;
                        case TYPE_PINTUAN:
                            title = "groupBuy";
                            break;
                        case TYPE_BARGAIN:
                            title = "bargainList";
                            break;
                    }
                    routeProductList = CommonActivityListActivity.buildItent(MyApplication.getContext(), title, cateId, "");
                }
            }

        }
        return routeProductList;
    }

    private static Intent matchMallShopList(String unionUrl) {
        Pattern patten = Pattern.compile("/willing/(\\w*)\\?.*?(\\d+)$");
        Matcher matcher = patten.matcher(unionUrl);
        Intent routeUrl;
        if (matcher.find()) {
            String equalsString = matcher.group(1);
            String cate_id = matcher.group(2);
            // The trailing digits become cateId, e.g. "/willing/shopList?cate_id=4" gives "4".
            if ("shopList".equals(equalsString)) {
                routeUrl = new Intent(MyApplication.getContext(), MallShopListActivity.class);
                routeUrl.putExtra("cateId", cate_id);
                return routeUrl;
            }
        }
        return null;
    }

    private static Intent matchMallOrderList(String unionUrl) {
        // Group 2 is only the final run of word characters, so "type=cut" yields "cut". Compared
        // with TYPE_PINTUAN, "tuan" is matched, not PATH_PINTUAN "pintuan".
        Pattern patten = Pattern.compile("/willing/(pintuan/list|alllist)\\?.*?(\\w+)$");
        Matcher matcher = patten.matcher(unionUrl);
        if (matcher.find()) {
            String group2 = matcher.group(2);
            // The login check comes before the type test, so while logged out any matching url,
            // whatever its last word, opens the login screen; when logged in, a last word other
            // than cut, tuan or qiang gives null.
            if (!Auth.hasLogin()) {
                Intent loginIntent = Utils.getLoginIntent(MyApplication.context);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return loginIntent;
            }

            if (TYPE_BARGAIN.equals(group2)) {
                return new Intent(MyApplication.context, MyBargainActivity.class);
            } else if (TYPE_PINTUAN.equals(group2)) {
                return new Intent(MyApplication.context, MyPintuanActivity.class);
            } else if (TYPE_QIANGGOU.equals(group2)) {
                return new Intent(MyApplication.context, MyQianggouActivity.class);
            }
        }
        return null;
    }

    private static Intent matchMallHome(String unionUrl) {

        // Only urls containing one of these four fragments count as a mall page.
        boolean isMall = unionUrl.contains("waimai/micropage/detail") || unionUrl.contains("shoppingHome?micropage_id")
                || unionUrl.contains("life/pages/index") || unionUrl.contains("post/pages/index/allchannel");

        // find picks the last 1 to 40 letters or digits, so "…/waimai/micropage/detail?id=ab12"
        // gives pageId "ab12", a longer run keeps only its last 40, and a url ending in any other
        // character, such as '/', yields null.
        Pattern pattern = Pattern.compile("[A-Za-z0-9]{1,40}$");
        Matcher matcher = pattern.matcher(unionUrl);
        if (matcher.find() && isMall) {
            Intent routeHome = new Intent(MyApplication.getContext(), MallActivity.class);
            routeHome.putExtra("pageId", matcher.group());
            return routeHome;
        }
        return null;
    }

    public static String splitDomainName(String route) {
        // Any url without this prefix maps to "", which isNative rejects.
        if (route.startsWith(Api.ROUTE_URL)) {
            route = route.substring(Api.ROUTE_URL.length(), route.length());
        } else {
            route = "";
        }
        return route;
    }


    public static String[] splitParameter(String route) {

        // The ".html" and everything after it are dropped first, e.g. "waimai/shop/detail-12.html"
        // becomes "waimai/shop/detail-12".
        String[] routeSplit = route.split("\\.html");

        String url = routeSplit[0];

        // Every '#', ',' and '?' is deleted rather than split on, so
        // "life/pages/index/allchannel?id=waimai" becomes the key
        // "life/pages/index/allchannelid=waimai" that isNative lists.
        Pattern p = Pattern.compile("[#,?]+");
        Matcher m = p.matcher(url);
        url = m.replaceAll("");

        // params[1] stays null unless the route contains a '-'.
        String[] params = new String[2];

        // Only the text before the first '-' becomes the key and the text between the first and
        // second '-' the argument: "waimai/shop/detail-12" gives {"waimai/shop/detail", "12"}, and
        // for "a-b-c" the "c" is dropped.
        if (url.contains("-")) {
            String[] urlReplace = url.split("-", -1);
            String url0 = urlReplace[0];
            params[0] = splitLastSlash(url0);
            params[1] = urlReplace[1];
            // Log.e with a null message throws. The split keeps a trailing empty piece, so
            // "a/-" gives an empty urlReplace[1].
            Log.e("params", params[1]);
        } else {
            params[0] = splitLastSlash(url);
        }

        return params;
    }

    public static String splitLastSlash(String routeUrl) {
        // Removes a single trailing '/', so "waimai/index/" becomes "waimai/index" while "a//"
        // keeps one slash.
        Pattern p = Pattern.compile("/$");
        Matcher m = p.matcher(routeUrl);
        return m.replaceAll("");
    }


    public static boolean isNativeLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Runs the same steps as route's first check but opens nothing.
        String route = splitDomainName(url);
        String[] params = splitParameter(route);
        return isNative(params[0]);
    }

    public static boolean isNative(String linkAndParams) {
        Log.e("isNative", linkAndParams);
        // Keys are compared exactly, after splitParameter has removed the prefix, ".html", '#',
        // ',' and '?' and the '-' argument; route returns true for each key accepted here, so a
        // key needs a case in navigationTo to open a screen.
        switch (linkAndParams) {
            case "waimai/index":
            case "life/pages/index/allchannelid=waimai":
            case "willing/productList":
            case "waimai/micropage/detail":
            case "shoplist/index":
            case "waimai/shop/detail":
            case "willing/alllist":
            case "passport/login":
            case "waimai/shoplist/index":
            case "life/live/pages/index/index":
            case "willing/categories":
            case "waimai/ucenter/order/detail":
            case "waimai/ucenter/addr/index":
            case "waimai/ucenter/order/index":
            case "waimai/ucenter/msg/index":
            case "shoppingHome?micropage_id":


                return true;
            default:
                return false;
        }
    }


    /**
     * 路由到Link
     */
    public static void navigationTo(Context context, String[] params) {

        String link = params[0];
        Log.e("link", link);
        String routeParams = "";
        // Arrays from splitParameter always have two slots, so routeParams is params[1], which is
        // null when the link had no '-'; the cases below then put a null extra.
        if (params.length > 1) {
            routeParams = params[1];
        }

        Intent intent = new Intent();
        // The context route passes is the application context, which can start an activity only
        // with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A key with no case here starts nothing and reports nothing.
        switch (link) {
            //外卖首页
            case "waimai/index":
                intent.setClass(context, MainActivity.class);
                context.startActivity(intent);
                break;
            case "life/pages/index/allchannelid=waimai":
                intent.setClass(context, WaiMaiActivity.class);
                context.startActivity(intent);
                break;

            //商品列表
            case "willing/productList":
                intent.setClass(context, IndexActivity.class);
                context.startActivity(intent);
                break;
            //商品分类
            case "willing/categories":
                intent.setClass(context, AllCateIndexActivity.class);
                context.startActivity(intent);
                break;
            //商城首页
            case "waimai/micropage/detail":
                intent.setClass(context, MallActivity.class);
                // The argument after '-' is the page id, e.g. "waimai/micropage/detail-5" gives
                // "5".
                intent.putExtra("pageId", routeParams);
                context.startActivity(intent);
                break;

            //分类列表
            case "shoplist/index":
            case "waimai/shoplist/index":
                intent.setClass(context, NewBusinessListActivity.class);
                intent.putExtra("cate_id", routeParams);
                context.startActivity(intent);
                break;
            //商家详情
            case "waimai/shop/detail":
                intent.setClass(context, ShopActivity.class);
                intent.putExtra(ShopActivity.SHOP_ID, routeParams);
                context.startActivity(intent);
                break;
            //商城订单列表
            case "willing/alllist":
                Intent mallOrderIntent = CommonOrderListActivity.buildIntent(context, CommonOrderListActivity.ORDER_TYPE_MALL);
                mallOrderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mallOrderIntent);
                break;
            //登录
            case "passport/login":
                context.startActivity(Utils.getLoginIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            //直播列表
            case "life/live/pages/index/index":
                intent.setClass(context, LiveActivity.class);
                context.startActivity(intent);
                break;
            //外卖订单列表
            case "waimai/ucenter/order/index":
                // For this and the later login-only cases, the login screen opens instead when
                // Auth.hasLogin() is false, and nothing here reopens the requested screen after
                // login.
                if (Auth.hasLogin()) {
                    Intent orderIntent = CommonOrderListActivity.buildIntent(context, CommonOrderListActivity.ORDER_TYPE_WAIMAI);
                    orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(orderIntent);
                } else {
                    context.startActivity(Utils.getLoginIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;

            //地址列表
            case "waimai/ucenter/addr/index":
                if (Auth.hasLogin()) {
                    //地址列表
                    intent.setClass(context, ReceiveAddressActivity.class);
                    intent.putExtra("is_mine", true);
                    context.startActivity(intent);
                } else {
                    context.startActivity(Utils.getLoginIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;

            case "waimai/ucenter/order/detail":
                //订单详情
                if (Auth.hasLogin()) {
                    intent.setClass(context, OrderDetailsActivity.class);
                    intent.putExtra(OrderDetailsActivity.ORDER_ID, routeParams);
                    context.startActivity(intent);
                } else {
                    context.startActivity(Utils.getLoginIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "waimai/ucenter/msg/index":

                if (Auth.hasLogin()) {
                    intent.setClass(context, MessageActivity.class);
                    context.startActivity(intent);
                } else {
                    context.startActivity(Utils.getLoginIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                break;

        }
    }

    public static void jumpToWeb(Context context, String routeUrl) {
        // The whole url, prefix included, is passed unchanged, and no flag is added here.
        context.startActivity(WebActivity.buildIntent(context, routeUrl));
    }

}
