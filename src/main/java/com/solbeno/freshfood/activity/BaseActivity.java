/*
 * Base screen for activities that load data over the network, with a loading dialog, an offline
 * prompt and a "load failed" prompt. Subclasses call loadData, which checks connectivity and then
 * either runs their loadNetData or, 50 ms later, shows a full-screen refresh popup over
 * R.id.llayoutOverView. The retry button on either popup calls loadData again. Response handlers
 * call isSuccess, which also closes the loading dialog. The mIsActivityAlive flag, cleared in
 * onDestroy, stops the dialog and the reload popup from being touched once the activity is gone.
 */
package com.solbeno.freshfood.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.dialog.LoadingDialog;
import com.solbeno.freshfood.interfaces.IDataLoad;
import com.solbeno.freshfood.volley.manager.RequestManager;
import com.solbeno.util.AppUtil;
import com.solbeno.util.Cookie;
import com.solbeno.util.ToastUtils;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements
        IDataLoad {

    public static final String tag = "tags";
    public App mApp;
    public Activity mActivity;
    protected Context mContext;
    protected Cookie mCookie;
    protected View mView;
    /**
     * 加载对话框
     */
    LoadingDialog loadingDialog;
    /**
     * Message 0 is the delayed "show offline prompt" signal posted by loadData; onDestroy removes
     * any pending one.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadLocalData();
            }
            super.handleMessage(msg);
        }
    };
    private PopupWindow mPopupWindow;
    private PopupWindow mReloadPopupWindow;
    /**
     * Read by closeProgress and showReloadDialog so that neither acts on a destroyed window.
     */
    private boolean mIsActivityAlive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // The dialog exists only after this point, so showProgress and isProgressShow must not be
        // called before onCreate has run.
        loadingDialog = new LoadingDialog(this, R.style.AlertDialog);

        mCookie = new Cookie(mContext);
        mIsActivityAlive = true;
    }

    public void showProgress() {
        loadingDialog.show();
    }

    public void closeProgress() {
        if (mIsActivityAlive && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean isProgressShow() {
        return loadingDialog.isShowing();
    }

    /**
     * 请求数据
     */
    protected void loadData() {

        // The shared network flag is refreshed on every call, so other screens reading
        // App.mHasNetwork see the latest state.
        App.mHasNetwork = AppUtil.isNetworkConnected(mContext);
        if (App.mHasNetwork) {
            loadNetData();
        } else {
            // Removing a pending message first collapses several quick offline calls into a single
            // popup 50 ms after the last one.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    /**
     * 显示无网络时的刷新提示
     */
    protected void loadLocalData() {

        // The popup is anchored on this view; layouts without R.id.llayoutOverView get no offline
        // prompt at all.
        mView = findViewById(R.id.llayoutOverView);
        if (mView != null) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.over_view_tips, null);

            // Any popup already on screen is dismissed before a new one replaces the reference, so
            // only one stays visible.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, false);
            mPopupWindow.showAtLocation(mView, Gravity.TOP, 0, 0);
            mPopupWindow.setOutsideTouchable(true);

            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            view.findViewById(R.id.btnRefresh).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();

                            // Retry reads the connection again, so while still offline the popup
                            // simply reappears.
                            loadData();
                        }
                    });
        }
    }

    public void showReloadDialog() {
        mView = findViewById(R.id.llayoutOverView);
        if (mIsActivityAlive && mView != null) {
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.over_view_tips, null);

            if (mReloadPopupWindow != null && mReloadPopupWindow.isShowing()) {
                mReloadPopupWindow.dismiss();
                mReloadPopupWindow = null;
            }
            // Height is the screen height minus 132 pixels, so a 1920-pixel-high screen gets a
            // 1788-pixel popup and the top strip stays uncovered.
            mReloadPopupWindow = new PopupWindow(contentView,
                    LayoutParams.MATCH_PARENT, getResources()
                    .getDisplayMetrics().heightPixels - 132, false);
            mReloadPopupWindow.showAtLocation(mView, Gravity.TOP, 0, 0);
            mReloadPopupWindow.setOutsideTouchable(true);

            mReloadPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            contentView.findViewById(R.id.btnRefresh).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mReloadPopupWindow.dismiss();

                            loadData();
                        }
                    });
            TextView title = (TextView) contentView
                    .findViewById(R.id.textTitle);
            // Same layout as the offline prompt, but with the title changed to the fetch-failure
            // text.
            title.setText(R.string.get_data_fail);
        }
    }

    protected boolean isReloadPopWindowShow() {

        // After hideReload the reference is kept but isShowing is false, so this returns false.
        return mReloadPopupWindow != null && mReloadPopupWindow.isShowing();
    }

    protected void hideReload() {
        if (mReloadPopupWindow != null) {
            mReloadPopupWindow.dismiss();

        }
    }

    /**
     * Closes the loading dialog for every response, whether it succeeded or not. A missing
     * "success" key counts as failure. For example, {"success":false,"msg":"x"} shows a toast "x"
     * and returns false, while {"success":true} returns true. An empty or missing "msg" gives no
     * toast.
     */
    protected boolean isSuccess(JSONObject response) {

        boolean result = false;
        closeProgress();
        System.out.println("arg0>>>>>>>>>>>>" + response.toString());
        Log.e("jdoe", "arg0=" + response.toString());
        if (response.optBoolean("success", false)) {
            result = true;
        } else {
            String error = response.optString("msg", null);
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.showShort(mContext, error);
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared first so that closeProgress and showReloadDialog do nothing from
        // here on, and a queued offline popup is dropped. Requests tagged with this activity are
        // cancelled last.
        mIsActivityAlive = false;
        mHandler.removeMessages(0);
        if (mReloadPopupWindow != null && mReloadPopupWindow.isShowing()) {
            mReloadPopupWindow.dismiss();
            mReloadPopupWindow = null;
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;

        }
        RequestManager.cancelAll(BaseActivity.this);
    }
}
