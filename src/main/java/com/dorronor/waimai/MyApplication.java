/*
 * Holds process-wide statics that other screens read and write: the application context, the map
 * choice, the WeChat app id and the errand tip amounts, which MainActivity replaces from
 * client/app/info. onCreate fills these and starts the libraries, and Hawk is built before the
 * saved token is read from it.
 */
package com.dorronor.waimai;

import android.app.Application;
import android.content.Context;

import com.dorronor.common.utils.Api;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import org.litepal.LitePal;

import java.util.ArrayList;

/**
 * The application: keeps the application context for the code that has no other, and sets up
 * Hawk (unencrypted) before any screen reads it.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate has run.
     */
    public static Context context;

    /** The map in use: Api.GAODE or Api.GOOGLE. */
    public static String MAP = Api.GAODE;
    /** WeChat open platform app id, from the string resource wx_app_id. */
    public static String WX_APP_ID;
    /** The errand tip amounts offered when ordering an errand again. */
    public static ArrayList<String> runXiaoFei = new ArrayList<>();

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Hawk.init(context).setEncryption(new NoEncryption()).build();
        WX_APP_ID = getString(R.string.wx_app_id);
        JVerificationInterface.init(this);
        LitePal.initialize(this);
        // The login of the last run.
        Api.TOKEN = Hawk.get("user_token");
    }
}
