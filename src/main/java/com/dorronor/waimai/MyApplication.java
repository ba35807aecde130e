package com.dorronor.waimai;

import android.app.Application;
import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

/**
 * The application: keeps the application context for the code that has no other, and sets up
 * Hawk (unencrypted) before any screen reads it.
 */
public class MyApplication extends Application {

    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Hawk.init(context).setEncryption(new NoEncryption()).build();
    }
}
