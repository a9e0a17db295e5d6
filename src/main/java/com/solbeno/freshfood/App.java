package com.solbeno.freshfood;

import android.app.Application;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.data.User;
import com.solbeno.freshfood.tomain.Item;
import com.solbeno.freshfood.volley.manager.RequestManager;
import com.solbeno.util.AppUtil;
import com.solbeno.util.Cookie;

import java.util.ArrayList;

/**
 * Holds process-wide state in static fields that every screen reads; all of it is set up once per
 * process in onCreate.
 */
public class App extends Application {

    public static String mBaseUrl;
    /**
     * Starts true, is read in onCreate and again each time a screen loads its data
     * (BaseActivity.loadData, BaseFragment.loadData).
     */
    public static boolean mHasNetwork = true;
    public static Config config = new Config();
    public static User mUser = new User();
    public static ArrayList<Item> mSortList = new ArrayList<Item>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 用于初始化Volley RequestQueue 请勿删除
        RequestManager.init(getApplicationContext());
        // ShareSDK
        ShareSDK.initSDK(this);
        // init server url
        Cookie ck = new Cookie(this);
        // Defaults to null, so mBaseUrl stays null until a "base_url" value has been stored.
        mBaseUrl = ck.getShare().getString(Constant.BASE_URL, null);
        // RequestUrl.init is called only when a non-empty base URL was stored.
        if (!TextUtils.isEmpty(mBaseUrl)){
            RequestUrl.init("");
        }
        // network info
        mHasNetwork = AppUtil.isNetworkConnected(this);
    }

}
